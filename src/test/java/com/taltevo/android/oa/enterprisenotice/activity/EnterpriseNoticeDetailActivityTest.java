/*
 * Reads two notices as CAI and checks the list's layout, each notice's text, and its watermark.
 * watermarked compares the notice body's background bitmap with one that the app's
 * EnterpriseNoticeHelper draws for a given text on a fresh 100 by 100 probe view. The test
 * therefore follows the helper's own drawing rather than fixed pixels. The public notice is
 * compared with the helper's drawing for an empty text, and the confidential one with the text
 * EnterpriseNoticeUtil builds from CAI's name and phone.
 */
package com.taltevo.android.oa.enterprisenotice.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeHelper;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeUtil;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** Enterprise notices: the list, a public notice (its text and date), and a confidential one under the reader's watermark. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseNoticeDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** Whether the notice's body lies on the watermark the screen's helper draws for this text. */
    private static boolean watermarked(Activity notice, String text) {
        Drawable shown = notice.findViewById(R.id.linear_enterprise_notice_content).getBackground();
        View probe = new View(notice);
        // The probe gets layout params and bounds before the helper draws its background on it.
        probe.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        probe.layout(0, 0, 100, 100);
        EnterpriseNoticeHelper.setWaterMarkText(text, probe);
        Bitmap expected = ((BitmapDrawable) probe.getBackground()).getBitmap();
        // Bitmap.sameAs compares dimensions, config and pixels; a background that is not a
        // BitmapDrawable counts as not matching.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().sameAs(expected);
    }

    @Test
    public void readNotices_confidentialOneCarriesMyNameAndPhone() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.item("公告");
        // the list fills the page; a row's title above its summary
        View title = SocialTesting.waitForExact(list, "春节放假通知");
        // The list must take more than half of the window's height.
        assertTrue(list.findViewById(R.id.rv_enterprise_notice_list).getHeight() > list.getWindow().getDecorView().getHeight() / 2);
        // A row's title must sit above its summary text.
        assertTrue(Screen.top(title) < Screen.top(SocialTesting.waitForExact(list, "放假安排")));

        SocialTesting.clickRow(list, "春节放假通知");
        Activity open = ServicesTesting.next();
        SocialTesting.waitForExact(open, "2月9日至2月17日放假。");
        SocialTesting.waitForExact(open, "2024-01-26");
        SocialTesting.waitForText(open, "行政部");
        // Polled, as the background may be set after the screen has opened.
        StandIn.waitFor(() -> watermarked(open, ""));

        // The list screen stays open beneath the first notice, so the next row is clicked on it
        // directly.
        SocialTesting.clickRow(list, "薪资调整（机密）");
        Activity secret = ServicesTesting.next();
        SocialTesting.waitForText(secret, "调整方案见附件");
        StandIn.waitFor(() -> watermarked(secret, EnterpriseNoticeUtil.parseWaterMarkText("Cai Chen", ServicesTesting.CAI)));
    }
}
