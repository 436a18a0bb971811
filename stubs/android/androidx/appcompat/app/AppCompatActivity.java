// Stand-in for AndroidX AppCompatActivity, on the framework Activity.
package androidx.appcompat.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Its delegate sets its action bar (getDelegate().setSupportActionBar(toolbar)). It takes
 * AppCompatDelegate's default night mode when created.
 */
public class AppCompatActivity extends Activity {
    public AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.apply(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.activities.remove(this);
        super.onDestroy();
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegateImpl(this);
        }
        return delegate;
    }

    /** Null until a toolbar is set. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
