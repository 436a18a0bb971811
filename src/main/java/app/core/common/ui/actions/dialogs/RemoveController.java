/*
 * Sends the delete action for the selected items; dialog must be set before the dialog shows,
 * since RemoveDialogShowListener reads its positive button from it.
 */
package app.core.common.ui.actions.dialogs;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Deletes the selected items; FileManagerActivity builds its dialog.
 */
public class RemoveController extends ProgressController {
    public View view;
    public AlertDialog dialog;

    public RemoveController(FileManagerActivity activity) {
        super(activity);
    }

    public void remove() {
        send("delete", dialog);
    }
}
