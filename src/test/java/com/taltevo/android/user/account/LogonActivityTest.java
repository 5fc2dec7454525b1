/*
 * Tests the log-on screen against the in-process server. One test covers the form's own check for
 * an empty password and then the server's refusal of a wrong password, counting the log-on
 * requests in the server log. The other covers the permission request on the first start, refused.
 * Each test sets server, which the After method stops.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogonActivityTest {

    private static final String PHONE = "13900000037";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The form refuses an empty password without asking the server; a wrong one shows the server's error. */
    @Test
    public void emptyPasswordRefusedWrongPasswordShowsServerError() throws Exception {
        server = AppStart.start(PHONE);
        Activity logon = AppStart.launch();
        AppStart.type(logon, R.id.et_phone, PHONE);
        logon.findViewById(R.id.btn_sign_in).performClick();
        // The toast is there right after the click, without running the looper, because the empty
        // password never leaves the form.
        assertEquals(logon.getString(R.string.sign_in_no_password), ShadowToast.getTextOfLatestToast());

        // The same button is clicked again, so the test waits until it takes a tap.
        Guards.waitForTap(logon.findViewById(R.id.btn_sign_in));
        // The "not-" prefix makes the password differ from the account's in every case.
        AppStart.type(logon, R.id.et_password, "not-" + AppStart.PASSWORD);
        logon.findViewById(R.id.btn_sign_in).performClick();
        // The server's error text comes back as a toast only once the main looper has delivered
        // the answer, hence the wait.
        StandIn.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one log-on POST shows that the empty-password try sent nothing.
        assertEquals(1, server.logLines().stream().filter(l -> l.startsWith("POST /user/logon")).count());
        assertFalse(logon.isFinishing());
        assertFalse(LocalPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    /** The first start asks for the permissions; refused, the app still shows its log-on form. */
    @Test
    public void permissionsRefusedStillShowsForm() throws Exception {
        server = AppStart.start();
        // Opened the way the launcher does, so this is the first start, which asks for permissions
        // before any form is shown.
        Activity logon = AppStart.show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LogonActivity.class.getName()));
        assertNull(logon.findViewById(R.id.btn_sign_in));
        ShadowActivity.PermissionsRequest request = shadowOf(logon).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains("android.permission.CAMERA"));

        // One PERMISSION_DENIED for each requested permission, so the results array has the same
        // length as the permission names.
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The test calls the callback itself with the request's own code, and the form must show
        // afterwards.
        logon.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertTrue(logon.findViewById(R.id.btn_sign_in).isShown());
    }
}
