package app.core.lib.ui.dashboard;

import android.view.View;
import android.widget.TextView;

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
        c.b.c.h.a builder = new c.b.c.h.a(activity, R.style.CustomAlertDialogLight);
        builder.e(R.string.delete_account);
        builder.a.f = ((TextView) view).getText();
        builder.d(R.string.ok, new DeleteAccountDialogListener(activity));
        builder.c(R.string.cancel, NoopDialogClickListener.INSTANCE);
        builder.a().show();
    }

    public DeleteAccountClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
