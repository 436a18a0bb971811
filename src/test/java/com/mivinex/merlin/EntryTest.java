/*
 * Drives MainActivity under Robolectric and checks what each kind of start leads to. A first run
 * writes default preferences and shows the slide pager, and an accepted stored login jumps to
 * DashboardActivity. Menu items open MainWebview with a "url" extra, and an isDeleteAccount extra
 * raises an alert. Each test builds its own activity through setup() and reads started intents
 * from the shadow, which records them without launching them. The helpers prefs, started and
 * string come from LoginTest, and StandIn.start runs before every test.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.LoginTest.prefs;
import static com.mivinex.merlin.LoginTest.started;
import static com.mivinex.merlin.LoginTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager2.widget.ViewPager2;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;
import com.mivinex.syndoclib.ui.main.MainWebview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity, the launcher: first start, stored login, the info menu and MainWebview, the deleted-account alert. */
@RunWith(AppTestRunner.class)
public class EntryTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void firstStartWritesDefaultsAndSlidesAct() {
        // setup() takes the activity through create, start and resume, so the first-start defaults
        // are already stored when the assertions below read them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The null fallback in each getString means a key MainActivity never wrote fails the
        // assertion instead of matching a default.
        assertEquals("en", prefs(R.string.lang_pref_name).getString("languageCode", null));
        assertEquals("date", prefs(R.string.col_pref_name).getString("columnCode", null));
        assertEquals("no", prefs(R.string.freq_pref_name).getString("frequencyCode", null));
        assertEquals("no", prefs(R.string.freq_sync_pref_name).getString("frequencySyncCode", null));
        assertEquals("no", prefs(R.string.auto_refresh_pref_name).getString("autoRefreshOption", null));
        // Username, password and FTP username are stored as empty strings rather than left absent,
        // while the role starts at silver.
        assertEquals("", prefs(R.string.username_pref).getString("username", null));
        assertEquals("silver", prefs(R.string.role_pref).getString("role", null));
        assertEquals("", prefs(R.string.password_pref).getString("password", null));
        assertEquals("", prefs(R.string.ftp_pref_name).getString("ftpUsername", null));

        // The horizontal pager starts on page 0, which holds the vertical slides; page 1 holds the
        // login form, as the check after setCurrentItem(1) shows.
        assertEquals(0, activity.horizontalViewPager.getCurrentItem());
        ViewPager2 slides = activity.findViewById(R.id.verticalViewPager);
        assertTrue(slides.isShown());
        assertEquals(0, slides.getCurrentItem());
        // adapter is read as a field of the ViewPager2 and view(i) gives the page at i; clicking
        // the first slide's image starts MainWebview with the about-us URL.
        slides.adapter.view(0).findViewById(R.id.imageView).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebview.class.getName(), about.getComponent().getClassName());
        assertEquals(string(R.string.about_us), about.getStringExtra("url"));

        // On the second slide the image click sends the slides back to 0 and leaves the horizontal
        // pager where it was.
        slides.setCurrentItem(1);
        slides.adapter.view(1).findViewById(R.id.imageView).performClick();
        assertEquals(0, slides.getCurrentItem());
        assertEquals(0, activity.horizontalViewPager.getCurrentItem());

        activity.horizontalViewPager.setCurrentItem(1);
        // The login page exists only some time after setCurrentItem returns, so the test waits for
        // the username field before checking it is shown.
        StandIn.waitFor(() -> activity.findViewById(R.id.loginUsername) != null);
        assertTrue(activity.findViewById(R.id.loginUsername).isShown());
        assertTrue(activity.findViewById(R.id.loginPassword).isShown());

        // Recreated (as after a rotation), the first slide still opens "about us"
        ViewPager2 restored = controller.recreate().get().findViewById(R.id.verticalViewPager);
        restored.adapter.view(0).findViewById(R.id.imageView).performClick();
        // After recreate, controller.get() returns the new instance, so the started intent is read
        // from its shadow.
        assertEquals(string(R.string.about_us), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void storedLoginOpensDashboardAndRefusedOneShowsPager() throws Exception {
        // A new user name per call keeps this signup from clashing with users made by other tests.
        String user = StandIn.newUserName();
        LoginTest.signupOverHttp(user, "secret12");
        // commit() writes synchronously, so MainActivity finds the stored login during its own
        // setup.
        prefs(R.string.login_pref_name).edit().putString("username", user).putString("password", "secret12").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With an accepted login the pager is never built, so the field stays null and the
        // activity finishes after starting the dashboard.
        assertNull(activity.horizontalViewPager);
        Intent dashboard = started(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(user, dashboard.getStringExtra("username"));
        // A new signup carries the silver role, and the logged-in name is copied into the username
        // preference.
        assertEquals("silver", dashboard.getStringExtra("role"));
        assertEquals(user, prefs(R.string.username_pref).getString("username", null));

        // Only the password changes, so the login is refused and MainActivity falls back to its
        // pager; the pager appears after the refused reply arrives, hence the wait.
        prefs(R.string.login_pref_name).edit().putString("password", "changed12").commit();
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> refused.horizontalViewPager != null);
        assertTrue(refused.findViewById(R.id.verticalViewPager).isShown());
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    @Test
    public void menuOpensInfoPagesAndWebviewMenuGoesOnAndHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and urls are parallel arrays: the menu item at index i must open MainWebview with
        // the URL at the same index, so an added item needs an entry in both at the same place.
        int[] items = {R.id.aboutUs, R.id.termsAndConditions, R.id.privacyPolicy, R.id.help, R.id.faq, R.id.feedback, R.id.blog};
        int[] urls = {R.string.about_us, R.string.terms_and_conditions, R.string.privacy_policy, R.string.help,
                R.string.faq, R.string.feedback, R.string.blog};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainWebview.class.getName(), page.getComponent().getClassName());
            assertEquals(string(urls[i]), page.getStringExtra("url"));
        }

        Intent help = new Intent(activity, MainWebview.class).putExtra("url", string(R.string.help));
        MainWebview webview = Robolectric.buildActivity(MainWebview.class, help).setup().get();
        // MainWebview loads its url extra into the WebView, read back as the shadow's last loaded
        // URL.
        assertEquals(string(R.string.help), shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(shadowOf(webview).clickMenuItem(R.id.blog));
        assertEquals(string(R.string.blog), shadowOf(webview).getNextStartedActivity().getStringExtra("url"));
        assertTrue(shadowOf(webview).clickMenuItem(R.id.home));
        // The home item in MainWebview's menu leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(webview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletedAccountShowsAlert() {
        // The extra alone triggers the alert during setup; getLatestAlertDialog returns the last
        // alert Robolectric saw created.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isDeleteAccount", true)).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(string(R.string.account_alert), shadowOf(alert).getTitle());
        assertEquals(string(R.string.your_account_has_been_deleted), shadowOf(alert).getMessage());
    }
}
