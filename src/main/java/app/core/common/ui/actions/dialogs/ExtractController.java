package app.core.common.ui.actions.dialogs;

import android.text.InputType;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Extracts the archive into a new folder of the entered name (the archive's name at first) in the
 * current folder.
 */
public class ExtractController extends InputController {

    public ExtractController(FileManagerActivity activity) {
        super(activity);
    }

    public void start() {
        int dot = file.name.lastIndexOf('.');
        show(R.string.dialog_extract, R.string.dialog_folder_name, dot > 0 ? file.name.substring(0, dot) : file.name,
                InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void confirm(String text) {
        String name = text.trim();
        if (checkName(input, name)) {
            send("extract", dialog, "name", name);
        }
    }
}
