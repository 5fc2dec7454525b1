/*
 * Checks the daily work report from the list through to resubmission, against the server that
 * ServicesTesting.start returns and with ServicesTesting.CAI logged on. The test first checks how
 * the report kinds are laid out, then writes text and picks a receiver in a form whose lifecycle
 * it drives itself. It destroys that form and reopens it to find both values restored. On the
 * reopened form it chooses yesterday, writes a camera photo through the output uri the app
 * supplied, and submits. It then checks the server's submitted list and the 我提交的 tab. The server
 * field is set by the test and passed to ServicesTesting.stop after it.
 */
package com.taltevo.android.oa.workreport.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.server.StandInServer;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A daily report: the text and the receiver stay as a draft when the form is left; a photo is
 * added and the report sent; it opens, and shows among my submitted reports, whence it opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportWriteReportFragmentTest {

    private StandInServer server;

    /**
     * Runs after each test, whether it passed or failed, so the server the test started is always
     * passed to ServicesTesting.stop.
     */
    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void draftKept_photoAdded_reportSent() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity main = ServicesTesting.item("工作汇报");
        // the report kinds fill the page
        SocialTesting.waitForExact(main, "日报");
        // The list must be taller than half the window's decor view, so with a 1920-pixel decor
        // view it needs more than 960 pixels.
        assertTrue(main.findViewById(R.id.rv_workreport_table_list).getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        // a kind's row opens its form from a finger anywhere along it
        OaTesting.tapRowEnd(main.findViewById(R.id.rv_workreport_table_list), "月报");
        SocialTesting.waitForText(ServicesTesting.next(), "本月完成");

        SocialTesting.clickRow(main, "日报");
        // The form comes back as an ActivityController rather than a bare activity, so the test
        // can run its pause, stop and destroy itself further down.
        ActivityController<? extends Activity> first = OaTesting.showKept();
        Activity form = first.get();
        // the day chooser on top, 提交 under the form
        assertTrue(Screen.top(form.findViewById(R.id.wrwrdv_workreport_write_report_type))
                < Screen.top(form.findViewById(R.id.tv_workreport_write_report_submit)));
        OaTesting.write(form, "今日完成", "完成了报表");
        SocialTesting.clickRow(form, "添加");
        // The receiver picker is started for a result: the intent is taken from the shadow, shown
        // through AppStart, and its result is returned to the form by handBack.
        ShadowActivity.IntentForResult picking = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = AppStart.show(picking.intent);
        SocialTesting.clickRow(picker, OaTesting.ADA_NAME);
        picker.findViewById(R.id.tv_confirm).performClick();
        SocialTesting.handBack(form, picking, picker);
        SocialTesting.waitForText(form, OaTesting.ADA_NAME);
        // The form is torn down here, so the text and receiver found on the reopened form below
        // can only come from the kept draft.
        first.pause().stop().destroy();

        // Earlier starts are cleared before the row is tapped again, so the screen read next is
        // the newly opened form.
        AppStart.forgetStarted();
        SocialTesting.clickRow(main, "日报");
        Activity again = ServicesTesting.next();
        SocialTesting.waitForText(again, "完成了报表");
        SocialTesting.waitForText(again, OaTesting.ADA_NAME);
        // yesterday's report: 昨日 tapped by its word shows chosen (unlike 今日) with yesterday's date
        TextView yesterday = (TextView) SocialTesting.waitForExact(again, "昨日");
        ServicesTesting.tap(yesterday);
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, so on the first of a month this gives the
        // previous month's last day. MM and dd pad both to two digits, matching the form's label.
        day.add(Calendar.DATE, -1);
        SocialTesting.waitForText(again, new SimpleDateFormat("MM月dd日").format(day.getTime()));
        // Only a text-colour difference from 今日 is required, not a particular colour.
        assertNotEquals(yesterday.getCurrentTextColor(), ((TextView) SocialTesting.waitForExact(again, "今日")).getCurrentTextColor());
        again.findViewById(R.id.media_type_chooser).performClick();
        OaTesting.chooseInDialog(again.getString(R.string.picture_camera));
        ShadowActivity.IntentForResult camera = shadowOf(again).getNextStartedActivityForResult();
        // The test plays the camera app: it writes an 80×60 PNG to the uri given in EXTRA_OUTPUT
        // and then reports RESULT_OK with null data. The app must therefore read the photo from
        // its own uri.
        try (OutputStream out = again.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Runs the work posted while the result is handled before the submit tap.
        AppStart.idle();
        AppStart.forgetStarted();
        again.findViewById(R.id.tv_workreport_write_report_submit).performClick();

        Activity sent = ServicesTesting.next();
        SocialTesting.waitForText(sent, "完成了报表");
        SocialTesting.waitForText(main, OaTesting.ADA_NAME);
        // The server's submitted-reports answer for this user must contain a /files/ path, showing
        // the photo went up with the report.
        assertTrue(SocialTesting.call(server, ServicesTesting.CAI, "/workReport/listSubmittedWorkReportsVal").toString().contains("/files/"));
        // 我提交的: the list fills the page, its row reads title first and opens by a finger at its end
        ServicesTesting.tap(main, "我提交的");
        View submitted = main.findViewById(R.id.rv_workreport_reporter_list);
        // The submitted list fills asynchronously after the tab tap, so the test polls for the row
        // before measuring.
        StandIn.waitFor(() -> SocialTesting.exact(submitted, "日报") != null);
        assertTrue(submitted.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        View daily = SocialTesting.exact(submitted, "日报");
        // The receiver view is looked up in the title's own parent, so both positions come from
        // the same row.
        assertTrue(Screen.top(daily) < Screen.top(((View) daily.getParent()).findViewById(R.id.tv_workreport_reporter_list_reciver)));
        OaTesting.tapRowEnd(submitted, "日报");
        SocialTesting.waitForText(ServicesTesting.next(), "完成了报表");
    }
}
