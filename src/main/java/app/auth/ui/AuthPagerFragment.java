/*
 * Shows a vertical ViewPager2 whose pages come from an ImageSlideAdapter bound to this fragment,
 * starting on page 0. Each visibility-hint change, once a fragment manager is set, clears sign-up
 * errors through SignupFragment's static views.
 */
package app.auth.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

import androidx.viewpager2.widget.ViewPager2;

import com.mivinex.merlin.R;

import app.ui.pager.ImageSlideAdapter;

public class AuthPagerFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The manager check skips the clearing before the fragment has been added.
        if(this.mFragmentManager != null) {
            SignupFragment.clearErrors();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wrapper, container, false);
        ViewPager2 viewPager = view.findViewById(R.id.verticalViewPager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(new ImageSlideAdapter(this));
        viewPager.setCurrentItem(0);

        return view;
    }
}
