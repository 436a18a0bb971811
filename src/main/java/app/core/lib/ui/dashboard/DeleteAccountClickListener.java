/*
 * Opens a confirmation for deleting the whole account, with the text of the clicked view as its
 * message. The view must be a TextView, since it is cast to one and its text copied; confirming
 * hands over to DeleteAccountDialogListener.
 */
package app.core.lib.ui.dashboard;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.dashboard.listeners.DeleteAccountDialogListener;
import app.dashboard.listeners.NoopDialogClickListener;

/**
 * Asks before deleting the user's whole account, with the clicked label as the question. OK runs
 * DeleteAccountDialogListener; cancel only closes the dialog.
 */
public final class DeleteAccountClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.delete_account);
        builder.P.mMessage = ((TextView) view).getText();
        builder.setPositiveButton(R.string.ok, new DeleteAccountDialogListener(activity));
        // The shared no-op instance relies on the dialog closing by itself after a button press.
        builder.setNegativeButton(R.string.cancel, NoopDialogClickListener.INSTANCE);
        builder.create().show();
    }

    public DeleteAccountClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
