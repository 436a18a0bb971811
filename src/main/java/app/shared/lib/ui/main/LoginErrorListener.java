package app.shared.lib.ui.main;

import com.mivinex.syndoclib.ui.main.MainActivity;

import d.a.b.q.a;
import d.a.b.u;

/**
 * A failed login with stored credentials leaves the user on the pager.
 */
public final class LoginErrorListener implements a {
    public final MainActivity activity;

    public LoginErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(u error) {
        activity.initViewPager();
    }
}
