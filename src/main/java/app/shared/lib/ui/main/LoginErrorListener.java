package app.shared.lib.ui.main;

import com.mivinex.syndoclib.ui.main.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed login with stored credentials leaves the user on the pager.
 */
public final class LoginErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    public LoginErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.initViewPager();
    }
}
