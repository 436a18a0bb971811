// Stand-in for AndroidX LinearLayoutManager.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Lines a RecyclerView's items up in a row (HORIZONTAL) or a column (VERTICAL). Reversed layout
 * (the app passes false) is not offered.
 */
public class LinearLayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public final int orientation;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
