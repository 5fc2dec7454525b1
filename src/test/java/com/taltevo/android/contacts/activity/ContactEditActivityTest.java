/*
 * Runs the contact form from the contacts screen as Ada. She adds a member to a department, opens
 * the new contact's page, edits the email there and then deletes the contact from the form. Each
 * form or page is shown from the intent its caller started for a result, and its result is handed
 * back to that caller before the caller is checked again. chooseDepartment is shared by both tests
 * and picks a department under the company in the chooser that the form opens. The second test
 * opens the form directly with Ben's phone, which is refused with a dialog.
 */
package com.taltevo.android.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin adds a member to a department, edits and deletes it; a phone that is a member already is refused. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void add_edit_delete() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.waitForText(contacts, "Ben Baker");

        shadowOf(contacts).clickMenuItem(R.id.menu_add_contact);
        ShadowActivity.IntentForResult adding = shadowOf(contacts).getNextStartedActivityForResult();
        Activity edit = AppStart.show(adding.intent);
        AppStart.type(edit, R.id.et_name, "Dan Du");
        AppStart.type(edit, R.id.et_phone, "13900000004");
        chooseDepartment(edit, "Sales");
        shadowOf(edit).clickMenuItem(R.id.menu_action_add);
        SocialTesting.handBack(contacts, adding, edit);
        SocialTesting.clickRow(contacts, "Dan Du");

        ShadowActivity.IntentForResult opening = shadowOf(contacts).getNextStartedActivityForResult();
        Activity info = AppStart.show(opening.intent);
        // The page shows the phone with its middle masked, so 13900000004 is looked for as
        // 139****0004.
        SocialTesting.waitForText(info, "139****0004");
        shadowOf(info).clickMenuItem(R.id.menu_action_edit);
        ShadowActivity.IntentForResult editing = shadowOf(info).getNextStartedActivityForResult();
        edit = AppStart.show(editing.intent);
        AppStart.type(edit, R.id.et_email, "dan@orion.test");
        shadowOf(edit).clickMenuItem(R.id.menu_action_edit);
        SocialTesting.handBack(info, editing, edit);
        SocialTesting.waitForText(info, "dan@orion.test");

        // The page is edited a second time only to reach the delete button on the form.
        shadowOf(info).clickMenuItem(R.id.menu_action_edit);
        editing = shadowOf(info).getNextStartedActivityForResult();
        edit = AppStart.show(editing.intent);
        edit.findViewById(R.id.tv_delete_contact).performClick();
        SocialTesting.chooseInDialog("删除");
        SocialTesting.handBack(info, editing, edit);
        assertTrue(info.isFinishing());
        // Once the page's result reaches the contact list, the test waits for Dan's row to go.
        SocialTesting.handBack(contacts, opening, info);
        StandIn.waitFor(() -> SocialTesting.findText(contacts.getWindow().getDecorView(), "Dan Du") == null);
    }

    @Test
    public void phoneOfAMember_isRefused() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity edit = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), ContactEditActivity.class));
        AppStart.type(edit, R.id.et_name, "Benny");
        AppStart.type(edit, R.id.et_phone, SocialTesting.BEN);
        chooseDepartment(edit, "Sales");
        shadowOf(edit).clickMenuItem(R.id.menu_action_add);
        // The refusal comes as a dialog after the server answers, so the test waits for one to be
        // showing before confirming it.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        SocialTesting.chooseInDialog("确定");
        // After the dialog is confirmed, the form must still be open.
        assertTrue(!edit.isFinishing());
    }

    /** Picks the company's department in the chooser the form opens, as the form gets it back. */
    private static void chooseDepartment(Activity edit, String department) {
        edit.findViewById(R.id.tv_setting_department).performClick();
        ShadowActivity.IntentForResult choosing = shadowOf(edit).getNextStartedActivityForResult();
        Activity chooser = AppStart.show(choosing.intent);
        View company = SocialTesting.waitForText(chooser, "Orion Works");
        // Climbs from the company's name to the row that holds the button for entering its
        // sub-departments.
        while (company.findViewById(R.id.linear_enter_sub_departments) == null) {
            company = (View) company.getParent();
        }
        company.findViewById(R.id.linear_enter_sub_departments).performClick();
        // Idles so the sub-department list is in place before one of its rows is clicked.
        AppStart.idle();
        SocialTesting.clickRow(chooser, department);
        SocialTesting.handBack(edit, choosing, chooser);
        // The form shows the picked department once the chooser's result is back.
        SocialTesting.waitForText(edit, department);
    }
}
