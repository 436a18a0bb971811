package app.filemanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

import app.core.common.FileUtils;

/**
 * Rows of the file list: icon, name and the column under the header, which is the source drive in
 * the multi-account views, else the date, size or owner as the stored column code says.
 */
public class FileListAdapter extends ArrayAdapter<FileEntry> {
    public final FileManagerActivity activity;
    public final String columnCode;

    public FileListAdapter(Context context, ArrayList<FileEntry> files, String columnCode) {
        // Resource id 0 because getView inflates its own row layout.
        super(context, 0, files);
        this.activity = (FileManagerActivity) context;
        this.columnCode = columnCode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileEntry file = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_file_row, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.fileRowIcon)).setImageResource(icon(file));
        ((TextView) convertView.findViewById(R.id.fileRowName)).setText(file.name);
        String column = activity.isSharedAccountView ? file.accountName
                : "date".equalsIgnoreCase(columnCode) ? file.date
                : "size".equalsIgnoreCase(columnCode) ? ("dir".equals(file.type) ? "" : size(file.size))
                : file.owner;
        ((TextView) convertView.findViewById(R.id.fileRowColumn)).setText(column);
        return convertView;
    }

    public static int icon(FileEntry file) {
        return "dir".equals(file.type) ? android.R.drawable.ic_menu_agenda : android.R.drawable.ic_menu_edit;
    }

    /**
     * Sizes from the service come in bytes; device files are already formatted.
     */
    public static String size(String size) {
        try {
            return FileUtils.formatSize(Long.parseLong(size));
        } catch (NumberFormatException e) {
            return size;
        }
    }
}
