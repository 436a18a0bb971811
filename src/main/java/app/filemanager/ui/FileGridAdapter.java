/*
 * Turns a list of FileEntry into grid cells showing an icon and the name; the icon comes from
 * FileListAdapter.icon, so grid and list views choose icons the same way.
 */
package app.filemanager.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Items of the icon view: a folder or file icon over the name.
 */
public class FileGridAdapter extends ArrayAdapter<FileEntry> {
    public FileGridAdapter(FileManagerActivity activity, ArrayList<FileEntry> files) {
        // Resource id 0 because getView inflates its own cell layout.
        super(activity, 0, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry file = getItem(position);
        // A recycled view is reused; only a null one is inflated, with attachToRoot false so the
        // grid attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_grid_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.fileGridIcon)).setImageResource(FileListAdapter.icon(file));
        ((TextView) convertView.findViewById(R.id.fileGridName)).setText(file.name);
        return convertView;
    }
}
