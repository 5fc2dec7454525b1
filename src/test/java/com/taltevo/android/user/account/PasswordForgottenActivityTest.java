/*
 * Resets a forgotten password from the log-on screen's link. A code is sent to the phone, and a
 * wrong code must keep the first step visible. The code the server logged then opens the second
 * step, and the new password is set twice. The reset must not log the user on, and a later log-on
 * with the new password must. Each wait runs the main looper, because the answers arrive there.
 */
package com.taltevo.android.user.account;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten password with an SMS code, then logging on with the new one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordForgottenActivityTest {

    private static final String PHONE = "13900000032";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void resetWithTheSmsCodeThenLogOnWithTheNewPassword() throws Exception {
        server = AppStart.start(PHONE);
        Activity logon = AppStart.launch();
        logon.findViewById(R.id.tv_password_forgetten).performClick();
        Activity reset = ServicesTesting.next();
        AppStart.type(reset, R.id.et_phone, PHONE);
        reset.findViewById(R.id.btn_vcode_triggle).performClick();
        // the screen has the answer (it says where the code went; the stand-in writes the code before it answers)
        StandIn.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("验证码已发送至 +86 " + PHONE));

        // a wrong code keeps the first step
        AppStart.type(reset, R.id.et_vcode, "000000".equals(AppStart.lastCode(server, PHONE)) ? "111111" : "000000");
        // The code typed just above differs from the sent one in every case: "111111" if the
        // server logged "000000", otherwise "000000".
        reset.findViewById(R.id.btn_next_step).performClick();
        StandIn.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.VISIBLE, reset.findViewById(R.id.layout_first_step).getVisibility());

        // lastCode reads from the server the code it sent to this phone, the same one a real user
        // would get by SMS.
        AppStart.type(reset, R.id.et_vcode, AppStart.lastCode(server, PHONE));
        // The next-step button was just clicked, so the test waits until it takes a tap again.
        Guards.waitForTap(reset.findViewById(R.id.btn_next_step));
        reset.findViewById(R.id.btn_next_step).performClick();
        // The second step shows only after the server has accepted the code, so its visibility is
        // awaited, not asserted.
        StandIn.waitFor(() -> reset.findViewById(R.id.layout_second_step).getVisibility() == android.view.View.VISIBLE);
        AppStart.type(reset, R.id.et_password, "brandnew9");
        AppStart.type(reset, R.id.et_password_cfm, "brandnew9");
        reset.findViewById(R.id.btn_done).performClick();
        StandIn.waitFor(reset::isFinishing);
        // Finishing the reset screen leaves the user logged off, so the next log-on has to use the
        // new password.
        assertFalse(LocalPreferences.isLoggedIn(reset));

        AppStart.logOn(PHONE, "brandnew9");
        assertTrue(LocalPreferences.isLoggedIn(reset));
    }
}
