package com.taltevo.android.group;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonElement;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A club's settings: editing them, handing the creator role on, leaving, dissolving. */
@RunWith(RobolectricTestRunner.class)
public class ClubSettingActivityTest {

    /**
     * Set at the start of each test; stop shuts it down.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The club's settings, from the menu of its page (shown to its creator only). */
    private static Activity settings(String club) {
        Activity detail = ClubTabFragmentTest.openClub(club);
        // Waiting for the club's name ensures the page has loaded its club before its menu is
        // checked.
        SocialTesting.waitForText(detail, club);
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(detail).clickMenuItem(R.id.menu_settings);
        return SocialTesting.showNext(ClubSettingActivity.class);
    }

    /** The club's field as the stand-in has it; null while it has none (or no such club). */
    private String field(long club, String name) {
        try {
            // A missing field, an ApiError, or a club that no longer exists all give null, so a
            // test can wait for a dissolved club to vanish.
            JsonElement value = server.part(GroupEndpoints.class).group(club).get(name);
            return value == null ? null : value.getAsString();
        } catch (StandInServer.ApiError e) {
            return null;
        }
    }

    @Test
    public void descriptionCategoryAndApproval_areSaved() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        SocialTesting.logOn(SocialTesting.ADA);
        Activity settings = settings("Chess Club");

        settings.findViewById(R.id.layout_desc).performClick();
        // The description row starts its editor for a result; that editor is shown, filled in, and
        // its result returned to the settings.
        ShadowActivity.IntentForResult editing = shadowOf(settings).getNextStartedActivityForResult();
        Activity editor = AppStart.show(editing.intent);
        AppStart.type(editor, R.id.et_desc, "Openings and endgames");
        shadowOf(editor).clickMenuItem(R.id.menu_action_done);
        SocialTesting.handBack(settings, editing, editor);
        StandIn.waitFor(() -> "Openings and endgames".equals(field(club, "description")));

        settings.findViewById(R.id.layout_category).performClick();
        // The category chooser is shown the same way, and the row tapped there becomes its result.
        ShadowActivity.IntentForResult choosing = shadowOf(settings).getNextStartedActivityForResult();
        Activity categories = AppStart.show(choosing.intent);
        SocialTesting.clickRow(categories, "Sports");
        SocialTesting.handBack(settings, choosing, categories);
        StandIn.waitFor(() -> "Sports".equals(field(club, "categoryName")));

        ((SwitchCompat) settings.findViewById(R.id.verify_switch_compat)).performClick();
        StandIn.waitFor(() -> "1".equals(field(club, "joinPolicy")));
    }

    /** The system recreates the settings while the album is open: the picture picked there still becomes the avatar. */
    @Test
    public void avatarPickedWhileTheSettingsAreRecreated_isSaved() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        SocialTesting.logOn(SocialTesting.ADA);
        // The storage permissions are granted up front so the album choice can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A controller of its own is built from the settings' intent so the screen can be
        // recreated later.
        ActivityController<ClubSettingActivity> settings = Robolectric.buildActivity(ClubSettingActivity.class,
                settings("Chess Club").getIntent()).setup();
        settings.get().findViewById(R.id.layout_avatar).performClick();
        SocialTesting.chooseInDialog("从相册选择");
        ShadowActivity.IntentForResult picker = shadowOf(settings.get()).getNextStartedActivityForResult();
        // The picker's intent names an out-path; the test writes a 40 by 40 PNG there, as the
        // album would.
        try (FileOutputStream out = new FileOutputStream(new File(picker.intent.getStringExtra("out-path")))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes to the recreated instance, so the pending pick has to survive the
        // recreation.
        shadowOf(settings.recreate().get()).receiveResult(picker.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> field(club, "avatar") != null);
    }

    @Test
    public void leave_transferTheCreatorRole_dissolve() throws Exception {
        server = SocialTesting.start();
        long chess = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 0);
        long hiking = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Hiking Club", 0);
        // Chess Club's join policy is 0, so each request makes Ben and Cai members at once.
        for (String phone : new String[]{SocialTesting.BEN, SocialTesting.CAI}) {
            SocialTesting.call(server, phone, "/group/requestToJoin", "groupId", String.valueOf(chess));
        }
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        long cai = SocialTesting.uid(server, SocialTesting.CAI);

        SocialTesting.logOn(SocialTesting.CAI);
        Activity detail = ClubTabFragmentTest.openClub("Chess Club");
        SocialTesting.waitForText(detail, "Chess Club");
        // Cai is a member but not the creator, so the page must not offer the settings item.
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        SocialTesting.chooseInDialog("退出");
        SocialTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> !members(chess).contains(cai));

        SocialTesting.logOn(SocialTesting.ADA);
        // The transfer row opens the member list; choosing Ben and confirming hands the creator
        // role to him.
        settings("Chess Club").findViewById(R.id.transfer_authority_container).performClick();
        Activity members = AppStart.showNext();
        SocialTesting.clickRow(members, "Ben Baker");
        SocialTesting.chooseInDialog("确定");
        // Polls the club as Ben until his member role reads 4.
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/group/get", "groupId", String.valueOf(chess))
                .get("memberRole").getAsLong() == 4);

        Activity hikingSettings = settings("Hiking Club");
        shadowOf(hikingSettings).clickMenuItem(R.id.menu_more);
        SocialTesting.chooseInDialog("解散");
        SocialTesting.chooseInDialog("确定");
        // The club has gone once field returns null for its name.
        StandIn.waitFor(() -> field(hiking, "name") == null);
    }

    private java.util.List<Long> members(long club) {
        // An ApiError becomes an AssertionError so the waitFor lambda above fails the test.
        try {
            return server.part(GroupEndpoints.class).memberIds(club);
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }
}
