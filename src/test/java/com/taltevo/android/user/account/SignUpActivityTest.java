/*
 * Tests signing up from the log-on screen. The main test opens the agreement link from the
 * protocol text and picks two regions in turn from the region picker. It then gets a code for a
 * Singapore number and signs up, which must start MainActivity, log on and store the password
 * digest on the server. The second test checks that a registered phone gets no code and that a
 * wrong code neither finishes the screen nor logs on. startedAfterAnswer and waitForCodeSent run
 * the main looper until the app has reacted to the server.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.vendor.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up from the logon screen with the SMS code, and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private static final String PHONE = "13900000031";
    /**
     * Registered on the server by AppStart.start(TAKEN), so asking a code for it is refused.
     */
    private static final String TAKEN = "13900000039";
    /**
     * Eight digits, sent with Singapore's +65 code once that region is picked.
     */
    private static final String ABROAD = "81234567";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signUpWithTheSmsCodeLogsOn() throws Exception {
        server = AppStart.start();
        Activity logon = AppStart.launch();
        logon.findViewById(R.id.tv_regist).performClick();
        Activity signUp = ServicesTesting.next();

        TextView protocol = (TextView) signUp.findViewById(R.id.tv_protocol);
        Spanned text = (Spanned) protocol.getText();
        // The first clickable span of the protocol text opens the agreement page.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(protocol);
        Intent agreement = startedAfterAnswer();
        // The page is served from the server's base URL, the base the app was pointed at.
        assertEquals(server.getBaseUrl() + "/docs/agreement.html", agreement.getStringExtra(UrlHandler.KEY_URL));

        // the region picker shows in place of the phone icon: Hong Kong picked, then Singapore
        View region = signUp.findViewById(R.id.layout_region_code);
        assertTrue(region.isShown() && !signUp.findViewById(R.id.iv_phone).isShown());
        // Each pair is a row to click in the picker and the code the form must then show. Picking
        // twice shows that the second pick replaces the first.
        for (String[] picked : new String[][]{{"Hong Kong", "+852"}, {"Singapore", "+65"}}) {
            Guards.waitForTap(region);
            region.performClick();
            ShadowActivity.IntentForResult started = shadowOf(signUp).getNextStartedActivityForResult();
            // The picker started for a result is shown as its own activity, so its rows can be
            // clicked.
            Activity regions = AppStart.show(started.intent);
            SocialTesting.clickRow(regions, picked[0]);
            // Hands the picker's result back to the sign-up screen that asked for it.
            SocialTesting.handBack(signUp, started, regions);
            assertEquals(picked[1], ((TextView) signUp.findViewById(R.id.tv_region_code)).getText().toString());
        }
        // Clears the activities started so far, so the first one startedAfterAnswer finds later is
        // the one the sign-up starts.
        AppStart.forgetStarted();
        // a Singapore number (eight digits, no mainland number) gets the code
        AppStart.type(signUp, R.id.et_phone, ABROAD);
        signUp.findViewById(R.id.btn_vcode_triggle).performClick();
        // The toast must name "+65 " and the number, which shows that the picked region went with
        // the request.
        waitForCodeSent("+65 " + ABROAD);
        AppStart.type(signUp, R.id.et_vcode, AppStart.lastCode(server, ABROAD));
        AppStart.type(signUp, R.id.et_password, "newpass1");
        signUp.findViewById(R.id.btn_sign_up).performClick();

        // The sign-up's answer starts MainActivity, and the screen finishes.
        assertEquals(MainActivity.class.getName(), startedAfterAnswer().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
        assertTrue(LocalPreferences.isLoggedIn(signUp));
        // The last log-on account is kept as the bare eight digits, without the region code.
        assertEquals(ABROAD, LocalPreferences.getString(signUp, "pref_key_last_logon_account", ""));
        // The server holds the password's SHA-256 digest, not the password typed.
        assertEquals(EncryptUtils.digestSHA256("newpass1"), server.part(CoreEndpoints.class).account(ABROAD).password);
    }

    /** A registered phone gets no code and the code button unlocks; a wrong code does not log on. */
    @Test
    public void aRegisteredPhoneOrAWrongCodeDoesNotSignUp() throws Exception {
        server = AppStart.start(TAKEN);
        AppStart.launch().findViewById(R.id.tv_regist).performClick();
        Activity signUp = ServicesTesting.next();
        TextView trigger = (TextView) signUp.findViewById(R.id.btn_vcode_triggle);
        AppStart.type(signUp, R.id.et_phone, TAKEN);
        trigger.performClick();
        // The refusal arrives as a toast once the looper has delivered the server's answer.
        StandIn.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(trigger.isEnabled());
        // The trigger is enabled again and shows its plain text, not a countdown.
        assertEquals(signUp.getString(R.string.vcode_get), trigger.getText().toString());
        // No code was written to the server log for the registered phone.
        assertFalse(server.logLines().toString().contains("verification code for"));

        AppStart.type(signUp, R.id.et_phone, PHONE);
        // The trigger was just used, so the test waits until it takes a tap again.
        Guards.waitForTap(trigger);
        trigger.performClick();
        waitForCodeSent("+86 " + PHONE);
        // Types "111111" if the real code is "000000" and "000000" otherwise, so the code is wrong
        // in every case.
        AppStart.type(signUp, R.id.et_vcode, "000000".equals(AppStart.lastCode(server, PHONE)) ? "111111" : "000000");
        AppStart.type(signUp, R.id.et_password, "newpass1");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());
        assertFalse(LocalPreferences.isLoggedIn(signUp));
    }

    /** Waits until the screen has the answer to its code request (it says where the code went): sign-up needs it. */
    private static void waitForCodeSent(String phone) {
        // String.valueOf turns a missing toast into "null", so the check is false until a toast
        // shows.
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("验证码已发送至 " + phone));
    }

    private static Intent startedAfterAnswer() {
        // peek leaves the intent queued and get removes it, so the intent returned is the one the
        // wait saw.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
