/*
 * Handles a failed accounts request for the dashboard activity by hiding its progress indicator.
 * It then either logs in again or shows a toast. The network check runs only for an
 * AuthFailureError; every other error goes straight to the generic drive-list message.
 */
package app.dashboard.listeners;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class AccountsErrorListener implements Response.ErrorListener {

    /**
     * Dashboard whose progress indicator, login and wrapped activity this listener drives.
     */
    public final DashboardActivity activity;

    public AccountsErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Progress is hidden first, on every path including the early return. Only an AuthFailureError
     * with an active network logs in again with the stored credentials and shows no toast.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        final DashboardActivity activity = this.activity;
        activity.hideProgress();
        int messageResID;
        Activity context;
        boolean hasNetworkConnection;
        if (error instanceof AuthFailureError) {
            // The connectivity service is taken from the wrapped Android activity, not from the
            // dashboard object itself.
            final ConnectivityManager connectivityManager = (ConnectivityManager) activity.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so null here means
            // offline and the toast says no internet instead of retrying the login.
            hasNetworkConnection = activeNetwork != null;
            if (hasNetworkConnection) {
                // The early return skips the toast, because a new login attempt is under way.
                activity.loginWithStoredCredentials();
                return;
            } else {
                context = activity.activity;
                messageResID = R.string.no_internet_available;
            }
        } else {
            context = activity.activity;
            messageResID = R.string.could_not_fetch_drive_list;
        }
        Toast.makeText(context, activity.getString(messageResID), Toast.LENGTH_LONG).show();
    }
}
