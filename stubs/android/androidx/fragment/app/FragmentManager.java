// Stand-in for AndroidX FragmentManager.
package androidx.fragment.app;

/**
 * The framework's android.app.FragmentManager of an activity (or the child fragments of a
 * fragment).
 */
public class FragmentManager {
    public final android.app.FragmentManager frameworkManager;

    public FragmentManager(android.app.FragmentManager frameworkManager) {
        this.frameworkManager = frameworkManager;
    }
}
