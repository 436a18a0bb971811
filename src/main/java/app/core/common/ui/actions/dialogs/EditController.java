package app.core.common.ui.actions.dialogs;

import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Edits a text file: EditFileTask loads its text into content, save stores the edited text.
 * FileManagerActivity builds its dialog.
 */
public class EditController extends ProgressController {
    public View view;
    public EditText content;
    public AlertDialog dialog;

    public EditController(FileManagerActivity activity) {
        super(activity);
    }

    public void save() {
        send("saveFile", dialog, "content", content.getText().toString());
    }
}
