/*
 * Tests the profile editor opened from the main screen's account tab. Before the app starts,
 * user() sets a nickname and a current community on the server's account. openProfile opens the
 * main screen, selects tab 2 and taps the nickname to open the editor. The tests change text
 * fields, gender, birthday, avatar, phone and password, then check the server's account or the
 * screens. The helpers edit, newPhoneStep and confirmNewPhone each chain several screens and wait
 * on the server's log or the account. field() reads the profile as strings, or null when a key is
 * absent.
 */
package com.taltevo.android.user.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Map;

import standin.server.Account;
import standin.server.AccountEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each field of my profile, edited from the account tab, is saved on the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileEditorActivityTest {

    private static final String PHONE = "13900000033";
    /**
     * The phone the account is moved to. It is also typed in the appeal form.
     */
    private static final String NEW_PHONE = "13900000043";

    private StandInServer server;

    @After
    public void stop() {
        // MainTesting.stop gets the server this test started, so every test sets server first.
        MainTesting.stop(server);
    }

    /** A user who finished the account info after signing up, living in Garden Court. */
    static Account user(StandInServer server, String phone, String nickName) {
        // The account is changed on the server before the app logs on, so the app loads it already
        // set.
        Account account = server.part(CoreEndpoints.class).account(phone);
        account.profile.addProperty("nickName", nickName);
        account.currentCommunityId = 1001L;
        return account;
    }

    /** The profile editor as the account tab opens it (a tap on the user's name). */
    static Activity openProfile(String phone, String nickName) {
        MainActivity main = MainTesting.openMain(phone);
        MainTesting.selectTab(main, 2);
        // The tap finds the account tab's view by the nickname's text, so the nickname here must
        // match the one given to user().
        ServicesTesting.tap(main, nickName);
        return ServicesTesting.next();
    }

    @Test
    public void everyFieldIsSavedAndShownAgain() throws Exception {
        server = AppStart.start(PHONE);
        Account account = user(server, PHONE, "Nina");
        Activity profile = openProfile(PHONE, "Nina");

        // Each edit waits for the server's account field to equal the typed text before the next
        // row is opened.
        edit(profile, R.id.info_name, account, "nickName", "Nina Ng");
        edit(profile, R.id.info_profession, account, "occupation", "Teacher");
        edit(profile, R.id.info_briefDesc, account, "statusLine", "Hello there");
        profile.findViewById(R.id.info_sex).performClick();
        Activity sex = ServicesTesting.next();
        sex.findViewById(R.id.sex_female).performClick();
        // The gender screen's result goes back to the profile screen, which sends it to the
        // server; female is saved as "2".
        ServicesTesting.returnResult(profile, sex);
        StandIn.waitFor(() -> "2".equals(field(account, "gender")));
        profile.findViewById(R.id.info_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) Screen.dialog();
        // The month given to updateDate is zero-based, so 4 is May and the saved birthday starts
        // with "1990-05-12".
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is null until the first save, so it is checked before startsWith.
        StandIn.waitFor(() -> field(account, "birthday") != null && field(account, "birthday").startsWith("1990-05-12"));


        profile.findViewById(R.id.info_portrait).performClick();
        ServicesTesting.tapInDialog(profile.getString(R.string.picture_album));
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        // The album intent names an "out-path" extra. The test writes a 400x400 JPEG there and
        // reports RESULT_OK, doing the picker's part.
        try (FileOutputStream out = new FileOutputStream(album.intent.getStringExtra("out-path"))) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> field(account, "avatarUrl") != null);

        // A new instance from the same intent loads the profile again, so it shows what was saved,
        // not what was typed.
        Activity again = AppStart.show(profile.getIntent());
        assertEquals("Nina Ng", text(again, R.id.name));
        assertEquals("Teacher", text(again, R.id.profession));
        assertEquals("Hello there", text(again, R.id.briefDesc));
        assertEquals(again.getString(R.string.female), text(again, R.id.sex));
        // The birthday is shown exactly as the server holds it.
        assertEquals(field(account, "birthday"), text(again, R.id.birthday));
    }

    /** A code to the old phone, then the new phone and its code (this build hides the region picker). */
    @Test
    public void changeThePhoneWithACodeToEachPhone() throws Exception {
        server = AppStart.start(PHONE);
        Account account = user(server, PHONE, "Nina");
        Activity profile = openProfile(PHONE, "Nina");
        // newPhoneStep leaves a code sent to NEW_PHONE, and confirmNewPhone confirms it.
        Activity fresh = newPhoneStep(server, profile);
        confirmNewPhone(server, account, profile, fresh);
    }

    /** The phone the code went to becomes the account's, even when the field was changed after the send. */
    @Test
    public void thePhoneTheCodeWentToIsSavedThoughTheFieldChanged() throws Exception {
        server = AppStart.start(PHONE);
        Account account = user(server, PHONE, "Nina");
        Activity profile = openProfile(PHONE, "Nina");
        Activity fresh = newPhoneStep(server, profile);
        // The field is changed after the code went out, yet confirmNewPhone still expects
        // NEW_PHONE, the phone the code was sent to, on the account.
        AppStart.type(fresh, R.id.et_phone, "13900000053");
        confirmNewPhone(server, account, profile, fresh);
    }

    /** A profile without a gender takes the one picked. */
    @Test
    public void aGenderIsPickedForAProfileWithoutOne() throws Exception {
        server = AppStart.start(PHONE);
        Account account = user(server, PHONE, "Nina");
        // The removal comes before openProfile, so the editor opens on a profile without a gender.
        account.profile.remove("gender");
        Activity profile = openProfile(PHONE, "Nina");
        profile.findViewById(R.id.info_sex).performClick();
        Activity sex = ServicesTesting.next();
        sex.findViewById(R.id.sex_male).performClick();
        ServicesTesting.returnResult(profile, sex);
        // Male is saved as "1".
        StandIn.waitFor(() -> "1".equals(field(account, "gender")));
    }

    /** The appeal, from the old phone's step, when that phone is lost. */
    @Test
    public void appealWhenTheOldPhoneIsLost() throws Exception {
        server = AppStart.start(PHONE);
        user(server, PHONE, "Nina");
        Activity profile = openProfile(PHONE, "Nina");
        profile.findViewById(R.id.info_phone).performClick();
        Activity old = ServicesTesting.next();
        old.findViewById(R.id.btn_change).performClick();
        TextView link = (TextView) old.findViewById(R.id.tv_appeal);
        Spanned spanned = (Spanned) link.getText();
        // The first clickable span of the appeal text opens the appeal form.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
        Activity appeal = ServicesTesting.next();
        AppStart.type(appeal, R.id.et_old_phone, PHONE);
        AppStart.type(appeal, R.id.et_new_phone, NEW_PHONE);
        AppStart.type(appeal, R.id.et_name, "Nina Ng");
        AppStart.type(appeal, R.id.et_email, "nina@mail.example");
        AppStart.type(appeal, R.id.et_remark, "Phone stolen");
        appeal.findViewById(R.id.btn_confirm).performClick();
        // The form finishes once it has been sent, and only then is the server's list read.
        StandIn.waitFor(appeal::isFinishing);

        // The first appeal the server received; the form's fields arrive as oldIdentifier,
        // newIdentifier and email.
        Map<String, String> sent = server.part(AccountEndpoints.class).appeals.get(0);
        assertEquals(PHONE, sent.get("oldIdentifier"));
        assertEquals(NEW_PHONE, sent.get("newIdentifier"));
        assertEquals("nina@mail.example", sent.get("email"));
    }

    /** The confirmation and the old password must match; then the new one is set. */
    @Test
    public void changeThePassword() throws Exception {
        server = AppStart.start(PHONE);
        user(server, PHONE, "Nina");
        Activity profile = openProfile(PHONE, "Nina");
        profile.findViewById(R.id.info_password).performClick();
        Activity password = ServicesTesting.next();
        TextView confirm = (TextView) password.findViewById(R.id.et_passwd_new_cfm);
        AppStart.type(password, R.id.et_passwd, "wrongone");
        AppStart.type(password, R.id.et_passwd_new, "changed7");
        AppStart.type(password, R.id.et_passwd_new_cfm, "changed8");
        // The done action on the confirm field submits the form. With the two new passwords
        // different, it only sets an error on that field.
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(password.getString(R.string.toast_sign_in_passwd_unconherence), String.valueOf(confirm.getError()));
        AppStart.type(password, R.id.et_passwd_new_cfm, "changed7");
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With matching new passwords but a wrong old one, the request is sent; the server logs
        // setPassword answered with 10002 and the screen stays.
        StandIn.waitFor(() -> server.logLines().toString().contains("/user/setPassword -> 10002"));
        assertFalse(password.isFinishing());

        // AppStart.PASSWORD is the account's password, so this try is accepted and the screen
        // finishes.
        AppStart.type(password, R.id.et_passwd, AppStart.PASSWORD);
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StandIn.waitFor(password::isFinishing);
        // The server keeps the SHA-256 digest of the new password.
        assertEquals(EncryptUtils.digestSHA256("changed7"), server.part(CoreEndpoints.class).account(PHONE).password);
    }

    /** The old phone's code step, from the profile's phone row; gives the new phone's step, a code sent to NEW_PHONE. */
    private static Activity newPhoneStep(StandInServer server, Activity profile) {
        // The old phone's screen wants a code sent to the current phone before it opens the new
        // phone's screen.
        profile.findViewById(R.id.info_phone).performClick();
        Activity old = ServicesTesting.next();
        old.findViewById(R.id.btn_change).performClick();
        old.findViewById(R.id.tv_vcode_triggle).performClick();
        // The server log line for the code is the sign that it has been sent, so lastCode can read
        // it.
        StandIn.waitFor(() -> server.logLines().toString().contains("verification code for " + PHONE));
        AppStart.type(old, R.id.et_vcode, AppStart.lastCode(server, PHONE));
        old.findViewById(R.id.btn_confirm).performClick();
        Activity fresh = ServicesTesting.next();
        // Opening the new phone's step finishes the old phone's screen.
        assertTrue(old.isFinishing());
        AppStart.type(fresh, R.id.et_phone, NEW_PHONE);
        fresh.findViewById(R.id.tv_vcode_triggle).performClick();
        // The caller gets the new phone's screen only after the code for NEW_PHONE is logged.
        StandIn.waitFor(() -> server.logLines().toString().contains("verification code for " + NEW_PHONE));
        return fresh;
    }

    /** Confirms NEW_PHONE's code: the account, the saved logon account and the profile show NEW_PHONE. */
    private static void confirmNewPhone(StandInServer server, Account account, Activity profile, Activity fresh) {
        // The code is always the one sent to NEW_PHONE, whatever the phone field holds now.
        AppStart.type(fresh, R.id.et_vcode, AppStart.lastCode(server, NEW_PHONE));
        fresh.findViewById(R.id.btn_confirm).performClick();
        StandIn.waitFor(fresh::isFinishing);

        // The account, the saved last log-on account and the profile's phone row must all hold
        // NEW_PHONE.
        assertEquals(NEW_PHONE, account.phone);
        assertEquals(NEW_PHONE, LocalPreferences.getString(fresh, "pref_key_last_logon_account", ""));
        // The profile row shows the phone masked by ProfileUtils.hidePhone, so the expected text
        // goes through it too.
        assertEquals(ProfileUtils.hidePhone(NEW_PHONE), text(profile, R.id.phone));
    }

    private static void edit(Activity profile, int row, Account account, String field, String text) {
        profile.findViewById(row).performClick();
        Activity editor = ServicesTesting.next();
        AppStart.type(editor, R.id.editor_text, text);
        // Saving from the menu finishes the editor; its result then goes back to the profile
        // screen.
        shadowOf(editor).clickMenuItem(R.id.menu_action_save);
        ServicesTesting.returnResult(profile, editor);
        // Waits until the server's field equals the typed text; field() gives null until then, and
        // equals handles that.
        StandIn.waitFor(() -> text.equals(field(account, field)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String field(Account account, String name) {
        // getAsString gives numbers such as gender as text, so callers compare with "1" or "2".
        return account.profile.has(name) ? account.profile.get(name).getAsString() : null;
    }
}
