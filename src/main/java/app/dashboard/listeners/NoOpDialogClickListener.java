package app.dashboard.listeners;

import android.content.DialogInterface;

/**
 * For dialog buttons that need no action beyond the dialog's own dismissal.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    public NoOpDialogClickListener() {}

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
