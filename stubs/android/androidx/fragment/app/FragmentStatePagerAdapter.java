// Stand-in for AndroidX FragmentStatePagerAdapter.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of a pager, one fragment each. Subclasses give getItem(int) (a new fragment for a
 * position) and getCount(). The pager calls populate(container, current): the current page and its
 * neighbours are added to the fragment manager with the container as their parent (pages it
 * restored when the activity was recreated are taken back), pages further away are removed (made
 * anew when they come back), and the current page becomes the primary one (setUserVisibleHint(true),
 * the others
 * setUserVisibleHint(false)).
 */
public abstract class FragmentStatePagerAdapter {
    public final FragmentManager mFragmentManager;
    /** The page fragments by position; null where a page is not added. */
    public final ArrayList<Fragment> mFragments = new ArrayList<>();
    /** The page shown. */
    public Fragment mCurrentPrimaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.mFragmentManager = fm;
    }

    /** A new fragment for the page at position. */
    public abstract Fragment getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /** Keeps the pages next to current added in container (its id names it), current as primary. */
    public void populate(ViewGroup container, int current) {
        android.app.FragmentTransaction transaction = mFragmentManager.frameworkManager.beginTransaction();
        int count = getCount();
        for (int i = 0; i < Math.max(count, mFragments.size()); i++) {
            boolean keep = i < count && Math.abs(i - current) <= 1;
            Fragment fragment = i < mFragments.size() ? mFragments.get(i) : null;
            if (keep && fragment == null) {
                // A page the fragment manager restored (the activity was recreated) is taken back.
                String tag = "pager:" + container.getId() + ":" + i;
                fragment = (Fragment) mFragmentManager.frameworkManager.findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = getItem(i);
                    transaction.add(container.getId(), fragment, tag);
                }
                fragment.setUserVisibleHint(false);
                while (mFragments.size() <= i) {
                    mFragments.add(null);
                }
                mFragments.set(i, fragment);
                fragment.mFragmentManager = mFragmentManager;
            } else if (!keep && fragment != null) {
                mFragments.set(i, null);
                transaction.remove(fragment);
            }
        }
        Fragment shown = current < mFragments.size() ? mFragments.get(current) : null;
        if (shown != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (shown != null) {
                shown.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = shown;
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The view of the page at position, or null while it has none. */
    public View view(int position) {
        Fragment fragment = position < mFragments.size() ? mFragments.get(position) : null;
        return fragment == null ? null : fragment.getView();
    }
}
