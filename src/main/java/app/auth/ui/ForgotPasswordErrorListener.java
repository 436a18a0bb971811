/*
 * Volley error callback for ForgotPasswordFragment's reset-code request. On any failure it hides
 * the fragment's progress overlay, if one was created, and reveals the status text
 * forgot_password_textview2.
 */
package app.auth.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivinex.merlin.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ForgotPasswordErrorListener implements Response.ErrorListener {
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordErrorListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        FrameLayout progressHolder = fragment.progressHolder;
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
        // The fragment's context is cast to Activity, so the fragment must still be attached.
        TextView textView = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
        textView.setVisibility(View.VISIBLE);
    }
}
