/*
 * Keyboard action listener for the sign-up form. The Done action calls attemptSignup and returns
 * true as consumed; any other action id returns false for default editor handling.
 */
package app.auth.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    public final SignupFragment fragment;

    public PasswordEditorActionListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            fragment.attemptSignup();
            return true;
        }
        return false;
    }
}
