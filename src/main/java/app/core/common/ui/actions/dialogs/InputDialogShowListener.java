package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.view.View;

/**
 * Takes over the confirm button of an input dialog, so that the dialog stays open until the text
 * passes its checks and the service has done the operation.
 */
public final class InputDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final InputController controller;

    public InputDialogShowListener(InputController controller) {
        this.controller = controller;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        controller.confirm(controller.input.getText().toString());
    }
}
