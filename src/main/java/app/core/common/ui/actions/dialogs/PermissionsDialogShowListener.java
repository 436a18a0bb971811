/*
 * When the dialog is shown, sets this listener as the positive button's click handler. A click
 * then reads the four checkboxes and the message text and passes them to the controller's change,
 * rather than closing the dialog by default.
 */
package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Takes over the change button, so that the dialog stays open until the users entered pass their
 * checks and the service has shared the item with them.
 */
public final class PermissionsDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final PermissionsController controller;
    public final CheckBox read;
    public final CheckBox write;
    public final CheckBox signInRequired;
    public final CheckBox sendInvitation;
    public final EditText message;

    public PermissionsDialogShowListener(PermissionsController controller, CheckBox read, CheckBox write,
                                         CheckBox signInRequired, CheckBox sendInvitation, EditText message) {
        this.controller = controller;
        this.read = read;
        this.write = write;
        this.signInRequired = signInRequired;
        this.sendInvitation = sendInvitation;
        this.message = message;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The button can be fetched only once the dialog is shown, which is why this is done in
        // onShow. Setting the handler here replaces AlertDialog's default one, which would dismiss
        // the dialog on every click.
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        controller.change(read.isChecked(), write.isChecked(), signInRequired.isChecked(), sendInvitation.isChecked(),
                message.getText().toString());
    }
}
