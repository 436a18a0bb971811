/*
 * Asks for a folder name in an empty text dialog, and once checkName accepts the name, sends
 * createFolder for the current folder.
 */
package app.core.common.ui.actions.dialogs;

import android.text.InputType;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Creates a folder of the entered name in the current folder.
 */
public class CreateFolderController extends InputController {

    public CreateFolderController(FileManagerActivity activity) {
        super(activity);
        // Emptying files makes send target the current folder, not any selected item or the item
        // the menu was opened for.
        files.clear();
    }

    public void start() {
        show(R.string.dialog_create_folder, R.string.dialog_folder_name, "", InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void confirm(String text) {
        String name = text.trim();
        if (checkName(input, name)) {
            send("createFolder", dialog, "name", name);
        }
    }
}
