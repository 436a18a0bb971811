// Stand-in for AndroidX AppCompatDelegate (its night mode).
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * setDefaultNightMode(MODE_NIGHT_YES / NO) sets the day/night resources of the app's activities.
 * An AppCompatActivity takes the mode when created; created activities that show the other mode
 * are recreated, unless finishing. An activity's delegate sets its action bar.
 */
public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    /** The default night mode; -1 (follow the system) until set. */
    public static int nightMode = -1;
    /** The created, not yet destroyed, AppCompatActivities of the running application. */
    static ArrayList<Activity> activities = new ArrayList<>();
    static Application application;

    /** Makes the toolbar the activity's action bar. */
    public abstract void setSupportActionBar(Toolbar toolbar);

    public static void setDefaultNightMode(int mode) {
        nightMode = mode;
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing() && !showsNightMode(activity)) {
                activity.recreate();
            }
        }
    }

    /** The configuration's night flag the default mode asks for. */
    static int uiModeNight() {
        return nightMode == MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
    }

    /** Whether the activity's resources follow the default mode (always, when it follows the system). */
    static boolean showsNightMode(Activity activity) {
        return nightMode != MODE_NIGHT_YES && nightMode != MODE_NIGHT_NO
                || (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == uiModeNight();
    }

    /** Puts the default mode into a newly created activity's resources and theme. */
    static void apply(Activity activity) {
        if (activity.getApplication() != application) {
            // A new application (a new test run in the same process) starts a new list.
            application = activity.getApplication();
            activities = new ArrayList<>();
        }
        activities.add(activity);
        if (showsNightMode(activity)) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | uiModeNight();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        try {
            // The theme was applied with the old configuration: apply it again.
            activity.getTheme().applyStyle(activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).getThemeResource(), true);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
