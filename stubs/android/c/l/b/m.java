// Stand-in for AndroidX Fragment under its shrunk name, on the framework's android.app.Fragment.
package c.l.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * U onCreateView, O onAttach, C0 setUserVisibleHint, j0 onStop, l getActivity, G getString,
 * D0 startActivity; E the fragment manager that added it, P set when j0 ran to the end.
 */
public class m extends Fragment {
    /** The fragment manager a transaction or pager added this fragment to; null before. */
    public c0 E;
    /** Set by j0(), as the real Fragment's onStop marks that it was called. */
    public boolean P;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return U(inflater, container, savedInstanceState);
    }

    /** onCreateView: the fragment's view, or null for none. */
    public View U(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        O(context);
    }

    /** onAttach. */
    public void O(Context context) {
        super.onAttach(context);
    }

    /** setUserVisibleHint: the pager calls it with true for the page shown, false for the others. */
    public void C0(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        j0();
        super.onStop();
    }

    /** onStop. */
    public void j0() {
        P = true;
    }

    /** getActivity. */
    public final Activity l() {
        return getActivity();
    }

    /** getString. */
    public final String G(int resId) {
        return getString(resId);
    }

    /** startActivity. */
    public void D0(Intent intent) {
        startActivity(intent);
    }
}
