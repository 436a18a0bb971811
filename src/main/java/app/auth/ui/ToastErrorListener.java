package app.auth.ui;

import android.app.Activity;
import android.widget.Toast;

import com.mivinex.merlin.R;

import d.a.b.q.a;
import d.a.b.u;

public final class ToastErrorListener implements a {
    public final SignupFragment fragment;
    public final Activity activity;

    public ToastErrorListener(SignupFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void a(u error) {
        Toast.makeText(activity, fragment.G(R.string.generic_error), Toast.LENGTH_LONG).show();
        fragment.hideProgress();
    }
}
