/*
 * ServicesTesting.ADA opens "公告管理", waits until the options menu offers menu_new, picks "Tech
 * Park" as the scope through a chooser started for result, fills in title and body, and sends. The
 * new bulletin must then be listed when the item is opened again. ServicesTesting.BEN sees the
 * same bulletin, and offersCreate confirms his menu lacks menu_new.
 */
package com.taltevo.android.vendor.modual.bulletinmanage.fragment;

import android.app.Activity;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bulletin management: Ada, who may publish, writes a bulletin for the park; it shows in the
 * organisation's bulletins, where Ben (who may not publish) reads it without the create action.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinManageFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /**
     * True only when the options menu holds menu_new. It is polled with StandIn.waitFor before
     * clicking, and asserted false for the account that may not publish.
     */
    private static boolean offersCreate(Activity bulletins) {
        return OaTesting.optionsMenu(bulletins).findItem(R.id.menu_new) != null;
    }

    @Test
    public void publisherCreatesBulletinWithScope_othersReadIt() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity bulletins = ServicesTesting.item("公告管理");
        StandIn.waitFor(() -> offersCreate(bulletins));
        shadowOf(bulletins).clickMenuItem(R.id.menu_new);
        Activity editor = ServicesTesting.next();

        SocialTesting.tapOn(editor, editor.findViewById(R.id.editer_sub_menu_content));
        // The scope row must start an activity for result. That chooser is shown with
        // AppStart.show, a row is clicked there, and handBack delivers the result to the editor,
        // which must then display "Tech Park".
        ShadowActivity.IntentForResult choosing = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the scope row opens nothing", choosing);
        Activity scope = AppStart.show(choosing.intent);
        SocialTesting.clickRow(scope, "Tech Park");
        SocialTesting.handBack(editor, choosing, scope);
        SocialTesting.waitForText(editor, "Tech Park");
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText("停水通知");
        fields.get(1).setText("周六上午停水");
        shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(editor::isFinishing);
        // The item is opened anew after the editor finishes, and the listed bulletin is read from
        // that fresh screen.
        SocialTesting.waitForText(ServicesTesting.item("公告管理"), "停水通知");

        ServicesTesting.logOn(ServicesTesting.BEN);
        Activity read = ServicesTesting.item("公告管理");
        SocialTesting.waitForText(read, "停水通知");
        // The bulletin is visible to this account, but the create action is not.
        assertFalse(offersCreate(read));
    }
}
