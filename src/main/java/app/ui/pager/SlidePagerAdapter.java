package app.ui.pager;

import c.l.b.c0;
import c.l.b.j0;
import c.l.b.m;

import app.auth.ui.AuthPagerFragment;
import app.auth.ui.ForgotPasswordFragment;
import app.auth.ui.LoginFragment;
import app.auth.ui.ResetPasswordFragment;
import app.auth.ui.SignupFragment;

public class SlidePagerAdapter extends j0 {

    public SlidePagerAdapter(c0 fm) {
        super(fm);
    }

    // Pages: intro slides, login, forgot password, reset password, sign-up. The auth listeners
    // move between them by offset (forgot +1 is reset, reset -2 is login).
    @Override
    public m l(int position) {
        switch (position) {
            case 0:
                return new AuthPagerFragment();
            case 1:
                return new LoginFragment();
            case 2:
                return new ForgotPasswordFragment();
            case 3:
                return new ResetPasswordFragment();
            default:
                return new SignupFragment();
        }
    }

    // Number of pages
    @Override
    public int c() {
        return 5;
    }
}
