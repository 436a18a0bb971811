/*
 * A dialog button listener that does nothing, for dialogs whose button only needs to close them.
 */
package app.dashboard.listeners;

import android.content.DialogInterface;

final public class NoopDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * One shared instance, since the listener holds no state.
     */
    public static final NoopDialogClickListener INSTANCE = new NoopDialogClickListener();

    // The click is ignored
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
