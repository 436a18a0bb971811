/*
 * Volley error callback for SignupFragment requests. It shows generic_error as a long toast on the
 * given activity, then hides the fragment's progress indicator through hideProgress.
 */
package app.auth.ui;

import android.app.Activity;
import android.widget.Toast;

import com.mivinex.merlin.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ToastErrorListener implements Response.ErrorListener {
    public final SignupFragment fragment;
    public final Activity activity;

    public ToastErrorListener(SignupFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, fragment.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        fragment.hideProgress();
    }
}
