/*
 * Renames the selected item when its dialog's button is pressed: the typed name is trimmed and,
 * only once checkName accepts it, sent as newName with the rename action.
 */
package app.core.common.ui.actions.dialogs;

import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Renames the selected item; FileManagerActivity builds its dialog.
 */
public class RenameController extends ProgressController {
    public View view;
    public AlertDialog dialog;

    public RenameController(FileManagerActivity activity) {
        super(activity);
    }

    public void rename(EditText newName) {
        // Example: "  a.txt " becomes "a.txt" before it is checked.
        String name = newName.getText().toString().trim();
        if (checkName(newName, name)) {
            send("rename", dialog, "newName", name);
        }
    }
}
