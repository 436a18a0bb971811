/*
 * Shows a destination path dialog prefilled with the current folder's path, with a drive spinner.
 * The spinner lists the activity's accounts that are neither multi-account views nor device
 * storage, and targets keeps those accounts in the same order as the spinner names. On confirm the
 * chosen drive's name and provider replace the current folder's. The path is refused when it is
 * empty, or when it names the same folder on the same account. The action and title fields let
 * MoveController reuse this flow.
 */
package app.core.common.ui.actions.dialogs;

import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;
import java.util.Objects;

import app.filemanager.ui.DriveAccount;
import app.filemanager.ui.FileEntry;

/**
 * Copies the items into the folder path entered, on the drive chosen (the current one at first).
 */
public class CopyController extends InputController {
    public final String action;
    public final int title;
    public final ArrayList<DriveAccount> targets = new ArrayList<>();

    public CopyController(FileManagerActivity activity) {
        this(activity, "copy", R.string.dialog_copy);
    }

    public CopyController(FileManagerActivity activity, String action, int title) {
        super(activity);
        this.action = action;
        this.title = title;
    }

    public void start() {
        show(title, R.string.dialog_destination_path, activity.currentFolder().path, InputType.TYPE_CLASS_TEXT);
        ArrayList<String> names = new ArrayList<>();
        for (DriveAccount account : activity.accounts) {
            // Device storage ("internal", "external") is no drive of the service
            if (!activity.multiAccountViews.contains(account.providerType)
                    && !"internal".equalsIgnoreCase(account.providerType) && !"external".equalsIgnoreCase(account.providerType)) {
                targets.add(account);
                names.add(account.displayName);
            }
        }
        drives.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
        // indexOf gives -1 when the current account is not among the targets, and Math.max then
        // falls back to the first drive.
        drives.setSelection(Math.max(0, names.indexOf(activity.accountName)));
        drives.setVisibility(View.VISIBLE);
    }

    @Override
    public void confirm(String text) {
        String path = text.trim();
        FileEntry folder = activity.currentFolder();
        String account = folder.accountName;
        String provider = activity.provider;
        int position = drives.getSelectedItemPosition();
        // The spinner gives a negative position when nothing is selected, as with no drives. Then
        // the current folder's account and the activity's provider are kept.
        if (position >= 0) {
            account = targets.get(position).displayName;
            provider = targets.get(position).providerType;
        }
        if (path.isEmpty()) {
            input.setError(activity.getString(R.string.dialog_path_required));
        } else if (path.equals(folder.path) && Objects.equals(account, folder.accountName)) {
            input.setError(activity.getString(R.string.dialog_same_folder));
        } else {
            send(action, dialog, "destinationAccount", account, "destinationProvider", provider,
                    "destinationPath", path);
        }
    }
}
