/*
 * Keyboard action listener for the login form. The Done action calls attemptLogin and returns true
 * as consumed; any other action returns false and is left to default handling.
 */
package app.auth.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final LoginFragment fragment;

    public LoginEditorActionListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            fragment.attemptLogin();
            return true;
        }
        return false;
    }
}
