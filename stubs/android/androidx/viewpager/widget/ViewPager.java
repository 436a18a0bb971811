// Stand-in for AndroidX ViewPager.
package androidx.viewpager.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FrameLayout showing one page at a time from a FragmentStatePagerAdapter. The page
 * fragments' views are added to this view (their container, found by this view's id); only the
 * current page's view is visible. A swipe across it moves one page; the current page is kept when
 * the activity is recreated.
 */
public class ViewPager extends FrameLayout {
    public FragmentStatePagerAdapter adapter;
    public int current;
    /** Pages are swiped up and down instead of left and right. */
    public boolean vertical;
    public float downX;
    public float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        adapter.populate(this, current);
        showCurrent();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != current) {
            current = item;
            adapter.populate(this, current);
            showCurrent();
        }
    }

    /** Makes the current page's view the only visible child. */
    public void showCurrent() {
        View page = adapter == null ? null : adapter.view(current);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == page ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }

    /** Keeps the current page when the activity is recreated. */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("current", current);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        if (adapter != null) {
            setCurrentItem(bundle.getInt("current"));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(event)) {
            setCurrentItem(current + ((vertical ? event.getY() - downY : event.getX() - downX) < 0 ? 1 : -1));
        }
        return true;
    }

    /** Whether the finger has moved, since it went down, further along the paging axis than across. */
    public boolean isSwipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        float along = Math.abs(vertical ? event.getY() - downY : event.getX() - downX);
        float across = Math.abs(vertical ? event.getX() - downX : event.getY() - downY);
        return along > ViewConfiguration.get(getContext()).getScaledTouchSlop() && along > across;
    }
}
