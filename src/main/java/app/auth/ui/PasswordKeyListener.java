/*
 * Hardware-key listener for the sign-up password field that submits through attemptSignup once per
 * Enter press.
 */
package app.auth.ui;

import android.view.KeyEvent;
import android.view.View;

public final class PasswordKeyListener implements View.OnKeyListener {
    public final SignupFragment fragment;

    public PasswordKeyListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        // Enter key-down is consumed; submit on key-up of Enter or D-pad center.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            // For example, Enter down returns true without submitting, and Enter up submits. D-pad
            // center down, and any other key, return false.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                fragment.attemptSignup();
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
