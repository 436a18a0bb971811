package com.mivinex.merlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivinex.syndoclib.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The launcher activity starts in its host: intro slides first, the login form one page on. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartShowsIntroThenLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.horizontalViewPager);
        assertEquals(0, pager.getCurrentItem());
        View intro = activity.findViewById(R.id.verticalViewPager);
        assertNotNull(intro);
        assertTrue(intro.isShown());

        pager.setCurrentItem(1);
        StandIn.waitFor(() -> activity.findViewById(R.id.loginUsername) != null);
        assertTrue(activity.findViewById(R.id.loginUsername).isShown());
        assertTrue(activity.findViewById(R.id.loginPassword).isShown());
    }
}
