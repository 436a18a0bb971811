/*
 * Shows groups as a list of checkboxes, one per DropboxGroup. Ticking a box writes its state back
 * to that group's checked field, so the caller reads the choices from the list it passed in.
 */
package app.filemanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mivinex.merlin.R;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<DropboxGroup> {
    public GroupListAdapter(Context context, ArrayList<DropboxGroup> groups) {
        // Resource 0 is never used, because getView inflates its own row layout.
        super(context, 0, groups);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DropboxGroup group = getItem(position);
        // A recycled row is reused instead of inflating a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_dropbox_groups_list_item, parent, false);
        }
        CheckBox checkBox = convertView.findViewById(R.id.dropboxGroupCheckbox);
        checkBox.setText(group.displayName);
        // The listener is replaced on every bind, so a recycled row updates the group now at this
        // position.
        checkBox.setOnClickListener(view -> {
            group.checked = checkBox.isChecked();
        });
        return convertView;
    }
}
