// Stand-in for the Dropbox SDK's security alert OK-button listener.
package com.dropbox.core.android;

import android.content.DialogInterface;

/** Closes the dialog. */
public class SecurityAlertOkListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
