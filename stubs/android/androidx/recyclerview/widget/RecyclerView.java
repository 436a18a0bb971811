// Stand-in for AndroidX RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.database.Observable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A HorizontalScrollView around one LinearLayout (a row, or a column as the LinearLayoutManager
 * says) holding a view holder for every item of the adapter. When the adapter's data changes
 * (notifyDataSetChanged()) every item is made and bound again. scrollToPosition(position) scrolls to
 * an item, smoothScrollToPosition(position) likewise, animated.
 */
public class RecyclerView extends HorizontalScrollView {
    public final LinearLayout items;
    public Adapter adapter;
    /** The item to scroll to at the next layout, or -1. */
    public int scrollTarget = -1;
    public boolean smoothScroll;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        addView(items);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        items.setOrientation(layoutManager.orientation == LinearLayoutManager.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.mObservable.unregisterObserver(this);
        }
        this.adapter = adapter;
        adapter.mObservable.registerObserver(this);
        adapter.onAttachedToRecyclerView(this);
        bind();
    }

    /** Makes and binds a view holder for every item. */
    @SuppressWarnings("unchecked")
    public void bind() {
        items.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(items, 0);
            adapter.onBindViewHolder(holder, position);
            items.addView(holder.itemView);
        }
    }

    public void scrollToPosition(int position) {
        scrollTarget = position;
        smoothScroll = false;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        scrollTarget = position;
        smoothScroll = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scrollTarget >= 0 && scrollTarget < items.getChildCount()) {
            View item = items.getChildAt(scrollTarget);
            // Least move that brings the whole item into view.
            int x = Math.min(item.getLeft(), Math.max(getScrollX(), item.getRight() - getWidth()));
            if (smoothScroll) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
        scrollTarget = -1;
    }

    /** Makes a holder for each item (onCreateViewHolder) and fills it (onBindViewHolder). */
    public abstract static class Adapter<VH extends ViewHolder> {
        /** Notifies the RecyclerViews showing this adapter. */
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Called when a RecyclerView starts showing this adapter; nothing by default. */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }
    }

    /** The RecyclerViews showing an adapter. */
    public static class AdapterDataObservable extends Observable<RecyclerView> {
        /** Each RecyclerView makes and binds its items again. */
        public void notifyChanged() {
            for (RecyclerView recyclerView : new ArrayList<>(mObservers)) {
                recyclerView.bind();
            }
        }
    }

    /** Holds an item's view. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
