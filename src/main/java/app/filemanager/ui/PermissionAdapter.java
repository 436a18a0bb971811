package app.filemanager.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.mivinex.merlin.R;

import java.util.ArrayList;

/**
 * Rows of the users to share with: the e-mail typed into a row is written back into the list.
 */
public class PermissionAdapter extends ArrayAdapter<String> {
    public final ArrayList<String> users;

    public PermissionAdapter(Context context, ArrayList<String> users) {
        super(context, 0, users);
        this.users = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            EditText email = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.filemanager_permission_row, parent, false);
            // Rows are recycled, so the watcher reads the row's current position from the tag.
            email.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    int row = (Integer) email.getTag();
                    if (row < users.size()) {
                        users.set(row, s.toString());
                    }
                }
            });
            convertView = email;
        }
        convertView.setTag(position);
        ((EditText) convertView).setText(getItem(position));
        return convertView;
    }
}
