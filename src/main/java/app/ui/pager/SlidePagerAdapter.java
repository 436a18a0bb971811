package app.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.auth.ui.AuthPagerFragment;
import app.auth.ui.ForgotPasswordFragment;
import app.auth.ui.LoginFragment;
import app.auth.ui.ResetPasswordFragment;
import app.auth.ui.SignupFragment;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    public SlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Pages: intro slides, login, forgot password, reset password, sign-up. The auth listeners
    // move between them by offset (forgot +1 is reset, reset -2 is login).
    @Override
    public Fragment getItem(int position) {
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
    public int getCount() {
        return 5;
    }
}
