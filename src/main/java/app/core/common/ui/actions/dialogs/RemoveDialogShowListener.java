package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.view.View;

/**
 * Takes over the remove button, so that the dialog stays open until the service has deleted the
 * items.
 */
public final class RemoveDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final RemoveController controller;

    public RemoveDialogShowListener(RemoveController controller) {
        this.controller = controller;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        controller.remove();
    }
}
