package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.view.View;

/**
 * Takes over the save button, so that the dialog stays open until the service has stored the
 * text.
 */
public final class EditDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final EditController controller;

    public EditDialogShowListener(EditController controller) {
        this.controller = controller;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        controller.save();
    }
}
