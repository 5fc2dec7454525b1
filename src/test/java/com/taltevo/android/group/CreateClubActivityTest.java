package com.taltevo.android.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** From My clubs, creating a club with its avatar, name, category (picked from the operator's) and description; a club the operator audits waits, and its creator may cancel it. */
@RunWith(RobolectricTestRunner.class)
public class CreateClubActivityTest {

    /**
     * Set at the start of each test; stop shuts it down.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Answers the activity the screen started last with RESULT_OK and the given data, without
     * showing that activity.
     */
    private static void answer(Activity activity, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Ben's Chess Club with Ada in it; Ada logs on and opens 我的俱乐部. */
    private Activity openMyClubs() throws Exception {
        // Once Ada is in a club, the club tab shows 我的俱乐部.
        long chess = ClubTabFragmentTest.club(server, SocialTesting.BEN, "Chess Club", 0);
        SocialTesting.call(server, SocialTesting.ADA, "/group/requestToJoin", "groupId", String.valueOf(chess));
        SocialTesting.logOn(SocialTesting.ADA);
        // The storage permissions are granted so the album choice in pickAvatar can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SocialTesting.waitForText(ClubTabFragmentTest.clubTab(), "我的俱乐部").performClick();
        return SocialTesting.showNext(MyClubActivity.class);
    }

    /** The avatar row, 从相册选择, and the album writes a picture at the path it was given. */
    private static void pickAvatar(Activity create) throws Exception {
        create.findViewById(R.id.layout_avatar).performClick();
        SocialTesting.chooseInDialog("从相册选择");
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        // The picker's intent names an out-path; a 40 by 40 PNG is written there, as the album
        // would.
        try (FileOutputStream out = new FileOutputStream(new File(picker.intent.getStringExtra("out-path")))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, null);
    }

    /** Name Photo Walks, category Arts, a description, then 完成. */
    private static void fillAndComplete(Activity create) throws Exception {
        create.findViewById(R.id.layout_name).performClick();
        // The name and description editors are answered with a result extra.
        answer(create, new Intent().putExtra("result", "Photo Walks"));
        create.findViewById(R.id.layout_category).performClick();
        ShadowActivity.IntentForResult categoryChooser = shadowOf(create).getNextStartedActivityForResult();
        // The category chooser is shown so that its real result code and intent can be passed back
        // to the create screen.
        Activity categories = AppStart.show(categoryChooser.intent);
        SocialTesting.clickRow(categories, "Arts");
        shadowOf(create).receiveResult(categoryChooser.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        create.findViewById(R.id.layout_desc).performClick();
        answer(create, new Intent().putExtra("result", "Walks with cameras"));
        shadowOf(create).clickMenuItem(R.id.menu_complete);
    }

    @Test
    public void createWithACategory_thenItIsAmongMyClubs() throws Exception {
        server = SocialTesting.start();
        Activity mine = openMyClubs();
        shadowOf(mine).clickMenuItem(R.id.menu_action_create_club);
        Activity create = SocialTesting.showNext(CreateClubActivity.class);
        pickAvatar(create);

        fillAndComplete(create);

        // Polls the public clubs of club type 0 until one carries the Arts category in its JSON.
        StandIn.waitFor(() -> SocialTesting.response(server, SocialTesting.ADA, "/group/listPublicGroups", "clubType", "0")
                .toString().contains("\"categoryName\":\"Arts\""));
        SocialTesting.waitForText(mine, "Photo Walks");
    }

    /** The album opened for the avatar once more and left: the club is created with the avatar picked before. */
    @Test
    public void avatarPickedThenAlbumLeft_theClubIsStillCreated() throws Exception {
        server = SocialTesting.start();
        Activity mine = openMyClubs();
        shadowOf(mine).clickMenuItem(R.id.menu_action_create_club);
        Activity create = SocialTesting.showNext(CreateClubActivity.class);
        pickAvatar(create);
        // Waits out the row's click guard, which would otherwise swallow this second tap.
        Guards.waitForTap(create.findViewById(R.id.layout_avatar));
        create.findViewById(R.id.layout_avatar).performClick();
        SocialTesting.chooseInDialog("从相册选择");
        // The second album visit is cancelled; the picture from the first visit must still be
        // used.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        fillAndComplete(create);
        SocialTesting.waitForText(mine, "Photo Walks");
    }

    @Test
    public void anAuditedClub_waits_andItsCreatorCancelsIt() throws Exception {
        server = SocialTesting.start();
        // Club type 1 is the kind the operator audits, so this club is created pending.
        long guild = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "1",
                "joinPolicy", "0", "descriptionType", "0", "name", "Makers Guild").get("id").getAsLong();

        SocialTesting.logOn(SocialTesting.ADA);
        // Opens the club's page directly by its route.
        Activity detail = SocialTesting.open("zl://group/d?groupId=" + guild + "&privateFlag=0");
        SocialTesting.waitForText(detail, "审核中");
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        SocialTesting.chooseInDialog("取消申请");
        SocialTesting.chooseInDialog("确定");
        // The club is gone once looking it up on the server throws an ApiError.
        StandIn.waitFor(() -> {
            try {
                server.part(GroupEndpoints.class).group(guild);
                return false;
            } catch (StandInServer.ApiError e) {
                return true;
            }
        });
    }
}
