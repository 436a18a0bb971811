package app.dashboard.listeners;

import android.content.DialogInterface;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Shared dialog handler whose click does nothing. Use the single instance.
 */
public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener instance = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (DashboardActivity.dropboxAuthSucceeded) {
        }
    }
}
