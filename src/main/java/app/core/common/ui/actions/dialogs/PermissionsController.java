package app.core.common.ui.actions.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;
import java.util.Map;

import app.filemanager.ui.PermissionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sharing of the selected item: PermissionsTask lists the users it is shared with, the names or
 * e-mails typed into the users list are added with the rights chosen, and a sharing link can be had.
 * FileManagerActivity builds its dialog.
 */
public class PermissionsController extends ProgressController {
    public final String provider;
    public final ArrayList<String> users = new ArrayList<>();
    public PermissionAdapter adapter;
    public View view;
    public ListView sharedWithList;
    public View progressHolder;
    public AlertDialog dialog;

    public PermissionsController(FileManagerActivity activity) {
        super(activity);
        provider = file.provider == null ? activity.provider : file.provider;
    }

    /**
     * Shares the item with the users (names or e-mails) entered; with none there is nothing to
     * change.
     */
    public void change(boolean read, boolean write, boolean signInRequired, boolean sendInvitation, String message) {
        JSONArray shares = new JSONArray();
        for (String user : users) {
            if (!user.trim().isEmpty()) {
                shares.put(new JSONObject(Map.of("user", user.trim(), "read", read, "write", write)));
            }
        }
        if (shares.length() == 0) {
            dialog.dismiss();
        } else if (!read && !write) {
            Toast.makeText(activity, R.string.dialog_rights_required, Toast.LENGTH_LONG).show();
        } else {
            send("updatePermissions", dialog, "users", shares, "signInRequired", signInRequired,
                    "sendInvitation", sendInvitation, "message", message);
        }
    }
}
