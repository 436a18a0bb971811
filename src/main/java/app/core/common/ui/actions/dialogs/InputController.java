package app.core.common.ui.actions.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Base of the controllers whose dialog asks for one text (a name, a password or a folder path),
 * checks it and sends the operation.
 */
public abstract class InputController extends ProgressController {
    public EditText input;
    public Spinner drives;
    public AlertDialog dialog;

    public InputController(FileManagerActivity activity) {
        super(activity);
    }

    /**
     * Shows the dialog; title also names its confirm button.
     */
    public void show(int title, int hint, String text, int inputType) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_input, activity.rootView, false);
        input = view.findViewById(R.id.dialogInput);
        drives = view.findViewById(R.id.dialogDrive);
        input.setInputType(inputType);
        input.setHint(hint);
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(title, null);
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.setOnShowListener(new InputDialogShowListener(this));
        dialog.show();
    }

    /**
     * Checks the entered text and sends the operation, or shows what is wrong.
     */
    public abstract void confirm(String text);
}
