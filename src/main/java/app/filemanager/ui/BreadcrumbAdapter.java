/*
 * Lets the user step back up a folder path shown as breadcrumbs in a RecyclerView. Each bound
 * crumb shows its name and, except the first, an arrow. Clicking a crumb drops every later crumb
 * from the shared list, redraws, has the FileManagerActivity load that folder and scrolls to the
 * new last crumb. The context must be a FileManagerActivity, and the adapter must be attached to a
 * RecyclerView before any click.
 */
package app.filemanager.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Shows a path as a row of crumbs. The items list is shared and is truncated in place when a crumb
 * is clicked, and the clicked crumb's folder is listed.
 */
public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.BreadcrumbHolder> {
    public BreadcrumbAdapter(Context context, ArrayList<FileEntry> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so a crumb click can scroll the list.
        this.recyclerView = recyclerView;
    }

    @Override
    public BreadcrumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filemanager_breadcrumb_item, parent, false);
        return new BreadcrumbHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(final BreadcrumbHolder holder, int position) {
        final FileEntry item = items.get(position);
        holder.label.setText(item.name);
        // The root crumb has no arrow before it.
        if (position == 0) {
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        holder.label.setOnClickListener(v -> {
            // Clicking the last crumb does nothing. With 4 crumbs, clicking position 1 clears
            // positions 2 and 3, loads items[1] and scrolls to index 1.
            if (items.size() > (position + 1)) {
                items.subList(position + 1, items.size()).clear();
                // The whole list is redrawn, so every crumb is bound again and its listener gets
                // its current position.
                notifyDataSetChanged();
                ((FileManagerActivity) context).loadFolder(items.get(position));
                recyclerView.smoothScrollToPosition(items.size() - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Cast to FileManagerActivity on click.
     */
    public final Context context;
    /**
     * The caller's list, changed in place on click.
     */
    public final ArrayList<FileEntry> items;
    /**
     * Null until the adapter is attached.
     */
    public RecyclerView recyclerView;

    /**
     * Holds one crumb's label and the arrow before it.
     */
    public static class BreadcrumbHolder extends RecyclerView.ViewHolder {
        public final TextView label;
        public final ImageView arrowView;

        public BreadcrumbHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.breadcrumbText);
            arrowView = itemView.findViewById(R.id.breadcrumbArrow);
        }
    }
}
