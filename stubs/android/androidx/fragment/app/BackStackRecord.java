// Stand-in for AndroidX BackStackRecord.
package androidx.fragment.app;

/**
 * A transaction on one fragment manager, run as a framework FragmentTransaction. Detach then
 * attach makes the fragment's view anew.
 */
public final class BackStackRecord extends FragmentTransaction {
    public final FragmentManager mManager;

    public BackStackRecord(FragmentManager manager) {
        this.mManager = manager;
    }

    @Override
    public int commit() {
        android.app.FragmentTransaction transaction = mManager.frameworkManager.beginTransaction();
        for (Op op : mOps) {
            if (op.mCmd == OP_DETACH) {
                transaction.detach(op.mFragment);
            } else if (op.mCmd == OP_ATTACH) {
                transaction.attach(op.mFragment);
            } else {
                throw new IllegalArgumentException("Unknown fragment op " + op.mCmd);
            }
        }
        return transaction.commit();
    }
}
