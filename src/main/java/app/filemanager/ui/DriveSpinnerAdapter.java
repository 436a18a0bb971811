package app.filemanager.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The drive spinner: the selected title is cut to visibleLength characters plus "...", the
 * drop-down shows the full titles.
 */
public class DriveSpinnerAdapter extends ArrayAdapter<String> {
    public final int visibleLength;

    public DriveSpinnerAdapter(Context context, int resource, List<String> titles, int visibleLength) {
        super(context, resource, titles);
        this.visibleLength = visibleLength;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        String title = getItem(position);
        view.setText(title.length() > visibleLength ? title.substring(0, visibleLength) + "..." : title);
        return view;
    }
}
