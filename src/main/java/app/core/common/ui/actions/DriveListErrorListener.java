package app.core.common.ui.actions;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * The drive list could not be fetched: a refused session logs in again when a network is up,
 * otherwise a toast says why.
 */
public final class DriveListErrorListener implements Response.ErrorListener {
    public final FileManagerActivity activity;

    public DriveListErrorListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        boolean online = activity.isNetworkAvailable();
        if (online && error instanceof AuthFailureError) {
            activity.autoLogin();
        } else {
            Toast.makeText(activity, online ? R.string.could_not_fetch_drive_list : R.string.no_internet_available,
                    Toast.LENGTH_LONG).show();
        }
    }
}
