package app.core.lib.ui.dashboard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.dashboard.listeners.DeleteAccountDialogListener;
import app.dashboard.listeners.NoOpDialogClickListener;

/**
 * Asks before deleting the user's whole account, with the clicked label as the question. OK runs
 * DeleteAccountDialogListener; cancel only closes the dialog.
 */
public final class DeleteAccountClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View view) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_account)
                .setMessage(((TextView) view).getText())
                .setPositiveButton(R.string.ok, new DeleteAccountDialogListener(activity))
                .setNegativeButton(R.string.cancel, NoOpDialogClickListener.INSTANCE)
                .show();
    }

    public DeleteAccountClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
