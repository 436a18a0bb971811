// Stand-in for AndroidX AppCompatActivity, on the framework Activity.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import c.b.c.a;
import c.b.c.m;
import c.l.b.c0;

/**
 * p() its fragment manager, t() its delegate (t().z(toolbar) makes the toolbar its action bar),
 * u() its action bar. It takes AppCompatDelegate's default night mode when created.
 */
public class AppCompatActivity extends Activity {
    public m delegate;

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

    /** getSupportFragmentManager. */
    public c0 p() {
        return new c0(getFragmentManager());
    }

    /** getDelegate. */
    public m t() {
        if (delegate == null) {
            delegate = new m(this);
        }
        return delegate;
    }

    /** getSupportActionBar: null until a toolbar is set. */
    public a u() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }
}
