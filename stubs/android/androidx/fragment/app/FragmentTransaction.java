// Stand-in for AndroidX FragmentTransaction.
package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Ops gathered by addOp(op) and detach(fragment), run by commit().
 */
public abstract class FragmentTransaction {
    public static final int OP_DETACH = 6;
    public static final int OP_ATTACH = 7;

    public final ArrayList<Op> mOps = new ArrayList<>();

    public void addOp(Op op) {
        mOps.add(op);
    }

    /** The fragment's view is destroyed and it leaves the screen. */
    public FragmentTransaction detach(Fragment fragment) {
        addOp(new Op(OP_DETACH, fragment));
        return this;
    }

    /** Runs the ops on the main thread soon after; returns the framework's commit id. */
    public abstract int commit();

    /** One op: the command (OP_DETACH, OP_ATTACH) and the fragment. */
    public static final class Op {
        public final int mCmd;
        public final Fragment mFragment;

        public Op(int cmd, Fragment fragment) {
            this.mCmd = cmd;
            this.mFragment = fragment;
        }
    }
}
