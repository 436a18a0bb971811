// Stand-in for AndroidX AppCompatDelegate under a second name.
package c.b.c;

/**
 * The night mode of androidx.appcompat.app.AppCompatDelegate (setDefaultNightMode,
 * MODE_NIGHT_YES, MODE_NIGHT_NO).
 */
public abstract class AppCompatDelegate extends androidx.appcompat.app.AppCompatDelegate {
}
