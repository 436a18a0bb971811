/*
 * Shows the login screen when the logout request fails, so the user leaves the file manager even
 * without a server reply.
 */
package app.filemanager.actions;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LogoutErrorListener implements Response.ErrorListener {
    public final FileManagerActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.showLoginScreen();
    }

    public LogoutErrorListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
