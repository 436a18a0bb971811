// Stand-in for AndroidX Fragment, on the framework's android.app.Fragment.
package androidx.fragment.app;

/** mFragmentManager is the fragment manager that added it. */
public class Fragment extends android.app.Fragment {
    /** The fragment manager a transaction or pager added this fragment to; null before. */
    public FragmentManager mFragmentManager;
}
