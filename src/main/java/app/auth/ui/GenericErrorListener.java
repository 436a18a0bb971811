package app.auth.ui;

import android.widget.Toast;

import com.mivinex.merlin.R;

import d.a.b.q.a;
import d.a.b.u;

public final class GenericErrorListener implements a {
    public final LoginFragment fragment;

    public GenericErrorListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(u error) {
        fragment.hideProgress();
        Toast.makeText(fragment.l(), fragment.G(R.string.generic_error), Toast.LENGTH_LONG).show();
    }
}
