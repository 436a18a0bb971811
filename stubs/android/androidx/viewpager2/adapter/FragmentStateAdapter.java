// Stand-in for AndroidX FragmentStateAdapter (viewpager2).
package androidx.viewpager2.adapter;

import c.l.b.c0;
import c.l.b.j0;
import c.l.b.m;

/**
 * The pages of a ViewPager2 as child fragments of the fragment that shows the pager. Subclasses
 * give l(int) (createFragment) and c() (getItemCount).
 */
public abstract class FragmentStateAdapter extends j0 {
    public FragmentStateAdapter(m fragment) {
        super(new c0(fragment.getChildFragmentManager()));
    }
}
