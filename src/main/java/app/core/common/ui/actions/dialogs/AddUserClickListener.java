package app.core.common.ui.actions.dialogs;

import android.view.View;

/**
 * Adds an empty row to the users list, where the e-mail of a user to share with is typed.
 */
public final class AddUserClickListener implements View.OnClickListener {
    public final PermissionsController controller;

    public AddUserClickListener(PermissionsController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.users.add("");
        controller.adapter.notifyDataSetChanged();
    }
}
