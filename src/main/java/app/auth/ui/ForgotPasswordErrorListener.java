package app.auth.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivinex.merlin.R;

import d.a.b.q.a;
import d.a.b.u;

public final class ForgotPasswordErrorListener implements a {
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordErrorListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(u error) {
        FrameLayout progressHolder = fragment.progressHolder;
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
        TextView textView = ((Activity) fragment.context).findViewById(R.id.forgot_password_textview2);
        textView.setVisibility(View.VISIBLE);
    }
}
