// Stand-in for AndroidX FragmentStatePagerAdapter under its shrunk name.
package c.l.b;

import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of a pager, one fragment each. Subclasses give l(int) (getItem: a new fragment for a
 * position) and c() (getCount). The pager calls e(container, current): the current page and its
 * neighbours are added to the fragment manager with the container as their parent (pages it
 * restored when the activity was recreated are taken back), pages further away are removed (made
 * anew when they come back), and the current page becomes the primary one (C0(true), the others
 * C0(false)).
 */
public abstract class j0 {
    public final c0 a;
    /** The page fragments by position; null where a page is not added. */
    public final ArrayList<m> b = new ArrayList<>();
    /** The page shown. */
    public m primary;

    public j0(c0 fm) {
        this.a = fm;
    }

    /** getItem: a new fragment for the page at position. */
    public abstract m l(int position);

    /** getCount: the number of pages. */
    public abstract int c();

    /** Keeps the pages next to current added in container (its id names it), current as primary. */
    public void e(ViewGroup container, int current) {
        FragmentTransaction transaction = a.a.beginTransaction();
        int count = c();
        for (int i = 0; i < Math.max(count, b.size()); i++) {
            boolean keep = i < count && Math.abs(i - current) <= 1;
            m fragment = i < b.size() ? b.get(i) : null;
            if (keep && fragment == null) {
                // A page the fragment manager restored (the activity was recreated) is taken back.
                String tag = "pager:" + container.getId() + ":" + i;
                fragment = (m) a.a.findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = l(i);
                    transaction.add(container.getId(), fragment, tag);
                }
                fragment.C0(false);
                while (b.size() <= i) {
                    b.add(null);
                }
                b.set(i, fragment);
                fragment.E = a;
            } else if (!keep && fragment != null) {
                b.set(i, null);
                transaction.remove(fragment);
            }
        }
        m shown = current < b.size() ? b.get(current) : null;
        if (shown != primary) {
            if (primary != null) {
                primary.C0(false);
            }
            if (shown != null) {
                shown.C0(true);
            }
            primary = shown;
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** The view of the page at position, or null while it has none. */
    public View view(int position) {
        m fragment = position < b.size() ? b.get(position) : null;
        return fragment == null ? null : fragment.getView();
    }
}
