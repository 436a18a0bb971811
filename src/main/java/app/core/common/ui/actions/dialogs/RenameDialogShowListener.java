package app.core.common.ui.actions.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Takes over the rename button, so that the dialog stays open until the new name passes its
 * checks and the service has renamed the item.
 */
public final class RenameDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final RenameController controller;
    public final EditText newName;

    public RenameDialogShowListener(RenameController controller, EditText newName) {
        this.controller = controller;
        this.newName = newName;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        controller.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        controller.rename(newName);
    }
}
