// Stand-in for AndroidX FragmentManager under its shrunk name.
package c.l.b;

import android.app.FragmentManager;

/**
 * The framework's android.app.FragmentManager of an activity (or the child fragments of a
 * fragment), in field a.
 */
public class c0 {
    public final FragmentManager a;

    public c0(FragmentManager a) {
        this.a = a;
    }
}
