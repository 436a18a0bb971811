// Stand-in for the Dropbox SDK's security alert OK-button listener under its shrunk name.
package d.b.a.h;

import android.content.DialogInterface;

/** Closes the dialog. */
public class a implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
