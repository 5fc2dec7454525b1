package com.taltevo.android.group;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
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

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Creating a club with its avatar, name, category (picked from the operator's) and description. */
@RunWith(RobolectricTestRunner.class)
public class CreateClubActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    private static void answer(Activity activity, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void createWithACategory_thenItIsAmongMyClubs() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity create = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), CreateClubActivity.class)
                .putExtra("key_type", (byte) 0));

        create.findViewById(R.id.layout_avatar).performClick();
        SocialTesting.chooseInDialog("从相册选择");
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        try (FileOutputStream out = new FileOutputStream(new File(picker.intent.getStringExtra("out-path")))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, null);

        create.findViewById(R.id.layout_name).performClick();
        answer(create, new Intent().putExtra("result", "Photo Walks"));
        create.findViewById(R.id.layout_category).performClick();
        ShadowActivity.IntentForResult categoryChooser = shadowOf(create).getNextStartedActivityForResult();
        Activity categories = AppStart.show(categoryChooser.intent);
        SocialTesting.clickRow(categories, "Arts");
        shadowOf(create).receiveResult(categoryChooser.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        create.findViewById(R.id.layout_desc).performClick();
        answer(create, new Intent().putExtra("result", "Walks with cameras"));
        shadowOf(create).clickMenuItem(R.id.menu_complete);

        StandIn.waitFor(() -> SocialTesting.response(server, SocialTesting.ADA, "/group/listPublicGroups", "clubType", "0")
                .toString().contains("\"categoryName\":\"Arts\""));
        MyClubActivity.actionActivity(create, (byte) 0);
        SocialTesting.waitForText(AppStart.showNext(), "Photo Walks");
    }
}
