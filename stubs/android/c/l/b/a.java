// Stand-in for AndroidX BackStackRecord under its shrunk name.
package c.l.b;

import android.app.FragmentTransaction;

/**
 * A transaction on one fragment manager, run as a framework FragmentTransaction. Detach then
 * attach (op 7) makes the fragment's view anew.
 */
public final class a extends l0 {
    public final c0 manager;

    public a(c0 manager) {
        this.manager = manager;
    }

    @Override
    public int c() {
        FragmentTransaction transaction = manager.a.beginTransaction();
        for (l0.a op : ops) {
            if (op.a == 6) {
                transaction.detach(op.b);
            } else if (op.a == 7) {
                transaction.attach(op.b);
            } else {
                throw new IllegalArgumentException("Unknown fragment op " + op.a);
            }
        }
        return transaction.commit();
    }
}
