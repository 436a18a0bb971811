/*
 * Volley error callback for LoginFragment requests. It hides the progress indicator through
 * hideProgress and shows generic_error as a long toast, whatever the error.
 */
package app.auth.ui;

import android.widget.Toast;

import com.mivinex.merlin.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class GenericErrorListener implements Response.ErrorListener {
    public final LoginFragment fragment;

    public GenericErrorListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.hideProgress();
        Toast.makeText(fragment.getActivity(), fragment.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }
}
