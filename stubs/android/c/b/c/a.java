// Stand-in for AndroidX ActionBar under its shrunk name.
package c.b.c;

import android.app.ActionBar;

/**
 * Over the framework's android.app.ActionBar: m(boolean) setDisplayHomeAsUpEnabled,
 * n(boolean) setDisplayShowTitleEnabled.
 */
public class a {
    public final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void m(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void n(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }
}
