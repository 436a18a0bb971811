// Stand-in for AndroidX FragmentTransaction under its shrunk name.
package c.l.b;

import java.util.ArrayList;

/**
 * Ops gathered by b(op) and j(fragment), run by c() (commit).
 */
public abstract class l0 {
    public final ArrayList<a> ops = new ArrayList<>();

    /** Adds an op. */
    public void b(a op) {
        ops.add(op);
    }

    /** detach: the fragment's view is destroyed and it leaves the screen (op 6). */
    public l0 j(m fragment) {
        b(new a(6, fragment));
        return this;
    }

    /** commit: runs the ops on the main thread soon after; returns the framework's commit id. */
    public abstract int c();

    /** One op: a the command (6 detach, 7 attach), b the fragment. */
    public static final class a {
        public final int a;
        public final m b;

        public a(int cmd, m fragment) {
            this.a = cmd;
            this.b = fragment;
        }
    }
}
