// Stand-in for AndroidX AppCompatDelegate under its shrunk name.
package c.b.c;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

/**
 * The delegate of one activity: z(toolbar) makes the toolbar the activity's action bar
 * (setSupportActionBar); static y(mode) is setDefaultNightMode.
 */
public class m extends AppCompatDelegate {
    public final Activity activity;

    public m(Activity activity) {
        this.activity = activity;
    }

    public static void y(int mode) {
        setDefaultNightMode(mode);
    }

    public void z(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }
}
