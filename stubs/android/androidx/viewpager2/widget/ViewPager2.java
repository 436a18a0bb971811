// Stand-in for AndroidX ViewPager2.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of ViewPager, given its pages by a FragmentStateAdapter (setAdapter), swiped
 * left/right or, with ORIENTATION_VERTICAL, up/down.
 */
public class ViewPager2 extends ViewPager {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        vertical = orientation == ORIENTATION_VERTICAL;
    }
}
