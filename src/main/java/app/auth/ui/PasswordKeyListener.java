package app.auth.ui;

import android.view.KeyEvent;
import android.view.View;

public final class PasswordKeyListener implements View.OnKeyListener {
    public final SignupFragment fragment;

    public PasswordKeyListener(SignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean handled = true;
        // Enter key-down is consumed; submit on key-up of Enter or D-pad center.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || i != KeyEvent.KEYCODE_ENTER) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP
                    && (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER)) {
                fragment.attemptSignup();
            } else {
                handled = false;
            }
        }
        return handled;
    }
}
