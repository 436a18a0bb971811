package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;

/**
 * Cancel of the remove dialog: nothing is deleted and the selection ends.
 */
public final class RemoveCancelListener implements DialogInterface.OnClickListener {
    public final RemoveController controller;

    public RemoveCancelListener(RemoveController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        controller.activity.clearSelection();
    }
}
