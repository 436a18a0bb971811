/*
 * Exercises MainActivity's forgot-password and reset-password pages, reusing LoginTest's helpers.
 * The reset code is read from the service's printed output rather than the app: System.out is teed
 * into a buffer while the code is requested, and the six digits are pulled out of it. The reset
 * page is then taken through its local checks, a wrong code, and a reply that arrives while the
 * login page is shown. Finally the right code returns the pager to the login page, where the new
 * password opens the dashboard. Clicks go through send, which picks the visible pager child
 * because both pages share the button id.
 */
package com.mivinex.merlin;

import static com.mivinex.merlin.LoginTest.FORGOT;
import static com.mivinex.merlin.LoginTest.LOGIN;
import static com.mivinex.merlin.LoginTest.RESET;
import static com.mivinex.merlin.LoginTest.error;
import static com.mivinex.merlin.LoginTest.open;
import static com.mivinex.merlin.LoginTest.string;
import static com.mivinex.merlin.LoginTest.type;
import static com.mivinex.merlin.LoginTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Forgot password (a reset code by e-mail, here on the service's output) and reset password pages. */
@RunWith(AppTestRunner.class)
public class PasswordRecoveryTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    /** Clicks the send button of the page shown (forgot and reset pages share its id). */
    static void send(MainActivity activity) {
        // The loop keeps the last child whose visibility is VISIBLE. If none is visible, page
        // stays null and the click throws a NullPointerException.
        View page = null;
        for (int i = 0; i < activity.horizontalViewPager.getChildCount(); i++) {
            View child = activity.horizontalViewPager.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                page = child;
            }
        }
        page.findViewById(R.id.send_link).performClick();
    }

    /**
     * Overwrites all three fields on every call, so each check in the test changes exactly one
     * input.
     */
    static void reset(MainActivity activity, String code, String password, String confirm) {
        type(activity, R.id.resetCode, code);
        type(activity, R.id.resetNewPassword, password);
        type(activity, R.id.resetConfirmPassword, confirm);
        send(activity);
    }

    @Test
    public void forgotPasswordChecksFieldsAndRefusesUnknownUser() throws Exception {
        String user = StandIn.newUserName();
        LoginTest.signupOverHttp(user, "secret12");
        MainActivity activity = open(new Intent(), FORGOT);
        type(activity, R.id.forgotEmail, "");
        send(activity);
        assertEquals(string(R.string.invalid_email), error(activity, R.id.forgotTextInputLayoutEmail));
        // A non-empty address without an @ gets incorrect_email, while the empty one above got
        // invalid_email.
        type(activity, R.id.forgotEmail, "nobody.example.com");
        send(activity);
        assertEquals(string(R.string.incorrect_email), error(activity, R.id.forgotTextInputLayoutEmail));
        type(activity, R.id.forgotEmail, user + "@example.com");
        type(activity, R.id.forgotUsername, " ");
        send(activity);
        assertNull(error(activity, R.id.forgotTextInputLayoutEmail));
        assertEquals(string(R.string.invalid_username), error(activity, R.id.forgotTextInputLayoutUsername));

        // A name not matching the email's user passes the local checks but is refused by the
        // service. The status text shows and the pager stays on FORGOT.
        type(activity, R.id.forgotUsername, user + "x");
        send(activity);
        waitShown(activity, R.id.forgot_password_textview2);
        assertEquals(FORGOT, activity.horizontalViewPager.getCurrentItem());
    }

    @Test
    public void resetWithCodeThenLogInWithNewPassword() throws Exception {
        String user = StandIn.newUserName();
        LoginTest.signupOverHttp(user, "secret12");
        MainActivity activity = open(new Intent(), FORGOT);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Tee keeps the console output while copying it into log. The PrintStream flushes
        // automatically, and the finally restores System.out even if the wait times out.
        System.setOut(new PrintStream(new Tee(out, log), true));
        try {
            type(activity, R.id.forgotEmail, user + "@example.com");
            type(activity, R.id.forgotUsername, user);
            send(activity);
            // A successful request turns the pager to the reset page.
            StandIn.waitFor(() -> activity.horizontalViewPager.getCurrentItem() == RESET);
        } finally {
            System.setOut(out);
        }
        // newUserName gives only lowercase letters and digits, so the user name needs no regex
        // quoting. The group captures exactly six digits.
        Matcher m = Pattern.compile("reset code for " + user + ": (\\d{6})").matcher(log.toString());
        assertTrue(m.find());
        String code = m.group(1);

        // The code is checked first: a blank code gets invalid_code.
        reset(activity, " ", "newsecret1", "newsecret1");
        assertEquals(string(R.string.invalid_code), error(activity, R.id.resetTextInputLayoutCode));
        // With a code present, its error clears and the short new password is reported.
        reset(activity, code, "short", "newsecret1");
        assertNull(error(activity, R.id.resetTextInputLayoutCode));
        assertEquals(string(R.string.invalid_password), error(activity, R.id.resetTextInputLayoutNewPassword));
        // The confirmation gets the same invalid_password check on its own.
        reset(activity, code, "newsecret1", "short");
        assertEquals(string(R.string.invalid_password), error(activity, R.id.resetTextInputLayoutConfirmPassword));
        // Two valid but different passwords give invalid_confirm_password.
        reset(activity, code, "newsecret1", "newsecret2");
        assertEquals(string(R.string.invalid_confirm_password), error(activity, R.id.resetTextInputLayoutConfirmPassword));

        // Chooses a six-digit code that surely differs from the real one: "000001" if the real
        // code is "000000", else "000000".
        reset(activity, code.equals("000000") ? "000001" : "000000", "newsecret1", "newsecret1");
        waitShown(activity, R.id.reset_password_textview2);
        assertEquals(RESET, activity.horizontalViewPager.getCurrentItem());
        // Left for the login page while the reply is pending: the gone reset page gets no reply
        reset(activity, "x", "newsecret1", "newsecret1");
        activity.horizontalViewPager.setCurrentItem(LOGIN);
        // waitFor idles the main looper during this second, so the reply is handled while the
        // login page is current.
        long replied = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > replied);
        activity.horizontalViewPager.setCurrentItem(RESET);

        // The right code and matching passwords send the pager back to LOGIN, where the new
        // password has to work.
        reset(activity, code, "newsecret1", "newsecret1");
        StandIn.waitFor(() -> activity.horizontalViewPager.getCurrentItem() == LOGIN);
        LoginTest.login(activity, user, "newsecret1", false);
        Intent dashboard = LoginTest.started(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    }

    /** Copies the service's output to the console and to the log the test reads. */
    static class Tee extends OutputStream {
        final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
