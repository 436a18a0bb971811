// Stand-in for AndroidX LinearLayoutManager.
package androidx.recyclerview.widget;

/**
 * Lines a RecyclerView's items up in a row (orientation 0) or a column (1). Reversed layout (the
 * app passes false) is not offered.
 */
public class LinearLayoutManager {
    public final int orientation;

    public LinearLayoutManager(int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
