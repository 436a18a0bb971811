// Stand-in for AndroidX FragmentStateAdapter (viewpager2).
package androidx.viewpager2.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The pages of a ViewPager2 as child fragments of the fragment that shows the pager. Subclasses
 * give createFragment(int) and getItemCount().
 */
public abstract class FragmentStateAdapter extends FragmentStatePagerAdapter {
    public FragmentStateAdapter(Fragment fragment) {
        super(new FragmentManager(fragment.getChildFragmentManager()));
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return getItemCount();
    }
}
