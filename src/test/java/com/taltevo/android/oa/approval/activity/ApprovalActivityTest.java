/*
 * Runs an expense claim end to end against the StandInServer. CAI picks the claim type, the form's
 * computed total is checked, and a submit with the title empty must be refused with a toast. Every
 * field kind is then filled and the claim is submitted, and ADA opens it from her tasks; the
 * detail must show each value, drawn by its kind. Pickers that would leave the form are not run:
 * chooser finds an attachment row's add button, and handBack delivers a prepared result to the
 * screen the form started last. shown picks the visible copy of a view id that several views
 * share.
 */
package com.taltevo.android.oa.approval.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing an approval type, filling each kind of field of its form (the total follows its
 * formula; the picture is uploaded) and submitting it; an empty required field is refused. The
 * approver reads each field drawn for its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void fillAndSubmitAnExpenseClaim_emptyTitleIsRefused() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity home = ServicesTesting.item("审批");
        ServicesTesting.tap(home, "发起审批");
        Activity types = ServicesTesting.next();
        ServicesTesting.tap(types, "费用报销");
        Activity form = ServicesTesting.next();

        // each field's label beside its input, on one line
        View label = SocialTesting.waitForText(form, "单价");
        // assertEquals with a delta: the label's top and the input's top may differ by at most the
        // label's height, which puts them on one line.
        assertEquals(Screen.top(label), Screen.top(OaTesting.input(form, "单价")), label.getHeight());
        OaTesting.input(form, "单价").setText("3");
        OaTesting.input(form, "数量").setText("2");
        // Idle lets the form's listeners recompute the total, so the computed field must read 6
        // from 3 and 2.
        AppStart.idle();
        assertEquals("6", OaTesting.input(form, "合计").getText().toString());

        // Submitting with the title still empty must show a toast and keep the form open.
        OaTesting.tapExactly(form, "提交");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        OaTesting.input(form, "标题").setText("出差打车");
        ServicesTesting.tap(form.findViewById(R.id.tv_edit_text_building_content));
        // The building is chosen in one dialog and then confirmed in a second.
        OaTesting.chooseInDialog("A栋-101");
        OaTesting.chooseInDialog("确定");
        ServicesTesting.tap(form, "日期");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServicesTesting.tap(form, "类型");
        // Several views in the window share tv_confirm; shown returns the one that is visible.
        ServicesTesting.tap(shown(form.getWindow().getDecorView(), R.id.tv_confirm));
        OaTesting.input(form, "项目").setText("打车");
        OaTesting.input(form, "金额").setText("6");
        // The picture row's add button asks for a source; choosing the album starts a picker whose
        // result is handed back as a list of Image under files.
        chooser(form, "票据").performClick();
        OaTesting.chooseInDialog(form.getString(R.string.picture_album));
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(ForumTesting.picture("ticket.png")));
        handBack(form, new Intent().putParcelableArrayListExtra("files", images));
        chooser(form, "附件").performClick();
        // The attachment result is a JSON array of file name and uri under jsonString.
        handBack(form, new Intent().putExtra("jsonString", "[{\"fileName\":\"invoice.pdf\",\"uri\":\"cs://1/invoice.pdf\"}]"));
        SocialTesting.waitForText(form, "invoice.pdf");
        // The earlier submit tap was on this same button, so the test waits until Guards reports
        // it can be tapped again.
        Guards.waitForTap(SocialTesting.waitForExact(form, "提交"));
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);

        // the approver reads every field in the case
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity tasks = ServicesTesting.item("我的任务");
        ServicesTesting.tap(tasks, "费用报销");
        Activity detail = ServicesTesting.next();
        for (String value : new String[]{"出差打车", "A栋", "交通", "打车", "invoice.pdf", "Cai"}) {
            SocialTesting.waitForText(detail, value);
        }
        // each drawn for its kind (the picture, the file's name, the sub-form's entry), none as JSON
        View picturesLabel = SocialTesting.waitForExact(detail, "票据");
        // The label's parent holds both the label and the picture list.
        View pictures = (View) picturesLabel.getParent();
        // The recycler view is looked up again on each poll and must hold exactly the one uploaded
        // picture.
        StandIn.waitFor(() -> pictures.findViewById(R.id.recycler_view) instanceof RecyclerView
                && ((RecyclerView) pictures.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        assertTrue(Screen.top(picturesLabel) < Screen.top(pictures.findViewById(R.id.recycler_view)));
        SocialTesting.waitForExact(detail, "invoice.pdf");
        SocialTesting.waitForExact(detail, "打车");
        // No text on the detail may contain a brace, so no field is shown as raw JSON.
        assertNull(SocialTesting.findText(detail.getWindow().getDecorView(), "{"));
    }

    /** The add button of the form's attachment row titled so. */
    private static View chooser(Activity form, String title) {
        // Climbs from the title's text view until its parent contains media_type_chooser; the loop
        // relies on such an ancestor existing.
        View row = SocialTesting.waitForText(form, title);
        while (((View) row.getParent()).findViewById(R.id.media_type_chooser) == null) {
            row = (View) row.getParent();
        }
        return ((View) row.getParent()).findViewById(R.id.media_type_chooser);
    }

    /** The screen the form started last hands back this result. */
    private static void handBack(Activity form, Intent result) {
        // Answers the last start-for-result with RESULT_OK and the given intent, then forgets
        // recorded starts so a later next does not return this one.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppStart.forgetStarted();
        AppStart.idle();
    }

    /**
     * Depth-first search in child order for the first view with this id that is shown; hidden
     * views with the same id are passed over, and null comes back when none is shown.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
