package com.taltevo.android.support.qrcode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.group.ClubDetailActivity;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.message.group.GroupChatQrCodeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning codes from pictures in the album (the scan item, then the album button): a club's QR
 * card (shown from the club's page) opens the club to join, a link opens the page, a product's bar
 * code opens the page the server has for it; a private group's code (shown from the group's details)
 * opens the group's join page.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** In the scanner (opened from its launchpad item), picks the picture in the album; the scanner decodes it in the background. */
    private static Activity scan(Activity scanner, String picture) {
        Guards.waitForTap(scanner, R.id.menu_qrcode_from_gallery);
        shadowOf(scanner).clickMenuItem(R.id.menu_qrcode_from_gallery);
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        AppStart.forgetStarted();
        ArrayList<Image> chosen = new ArrayList<>();
        chosen.add(new Image(picture));
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", chosen));
        return scanner;
    }

    private static boolean started(Class<?> service) {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(service.getName()));
    }

    private static void waitForService(Class<?> service) {
        StandIn.waitFor(() -> started(service));
        StandIn.runService(service.getName());
    }

    /**
     * Picks the photos in the scanner, one after the other, until it reads one (it starts the
     * code's service), as a user does when it says it found no code.
     */
    private static void scanPhotos(Activity scanner, String[] photos) {
        for (String photo : photos) {
            ShadowToast.reset();
            scan(scanner, photo);
            StandIn.waitFor(() -> started(QRCodeService.class) || "未能扫描到二维码/条码".equals(ShadowToast.getTextOfLatestToast()));
            if (started(QRCodeService.class)) {
                return;
            }
        }
        throw new AssertionError("the scanner read no photo of the code");
    }

    @Test
    public void clubCardOfANeighbourScannedFromAPicture_opensTheClubToJoin() throws Exception {
        server = SocialTesting.start();
        long club = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", "0", "name", "Book Club").get("id").getAsLong();
        SocialTesting.logOn(SocialTesting.BEN);
        Activity detail = SocialTesting.open("zl://group/d?groupId=" + club);
        SocialTesting.waitForText(detail, "Book Club");
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        ForumTesting.chooseInDialog("二维码");
        String[] photos = photos((ImageView) AppStart.showNext().findViewById(R.id.qrcode_image));

        SocialTesting.logOn(SocialTesting.CAI);
        scanPhotos(SocialTesting.item("扫一扫"), photos);
        waitForService(QRCodeService.class);
        AppStart.showNext(); // the scanned code's action, handed on
        Activity page = AppStart.showNext();
        assertEquals(ClubDetailActivity.class, page.getClass());
        SocialTesting.waitForText(page, "Book Club");
        page.findViewById(R.id.tv_join).performClick();
        StandIn.waitFor(() -> isMember(club, SocialTesting.CAI));
    }

    /**
     * A private group's code, shown from the group's details: the scanning neighbour's app opens the
     * group's join page, whose script (run here as in WebPageTest) joins him; the chat opens.
     */
    @Test
    public void groupCodeScannedFromAPicture_joinsTheGroup() throws Exception {
        server = SocialTesting.start();
        long group = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Book Club")
                .get("id").getAsLong();
        SocialTesting.logOn(SocialTesting.ADA);
        shadowOf(SocialTesting.open("zl://conversation/open?type=2&id=" + group)).clickMenuItem(R.id.menu_conversation_member);
        AppStart.showNext().findViewById(R.id.layout_qrcode).performClick();
        String[] photos = photos((ImageView) SocialTesting.showNext(GroupChatQrCodeActivity.class).findViewById(R.id.iv_qrcode));

        SocialTesting.logOn(SocialTesting.BEN);
        scanPhotos(SocialTesting.item("扫一扫"), photos);
        waitForService(QRCodeService.class);
        AppStart.showNext(); // the scanned code's action, handed on
        WebViewActivity page = (WebViewActivity) AppStart.showNext();
        Uri url = Uri.parse(page.getIntent().getStringExtra("key_url"));
        assertEquals(server.getBaseUrl() + "/web/group-join.html", url.toString().substring(0, url.toString().indexOf('?')));
        MyWebView web = SocialTesting.find(page, MyWebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, url.toString());
        ((Bridge) shadowOf(web).getJavascriptInterface(MyWebView.JS_NAMESPACE)).invoke("group", "joinInGroupChat", "{\"cbId\":1,\"arg\":{\"groupId\":"
                + url.getQueryParameter("groupId") + ",\"inviterId\":" + url.getQueryParameter("inviterId") + "}}");
        StandIn.waitFor(() -> isMember(group, SocialTesting.BEN) && page.isFinishing());
        assertEquals(ConversationActivity.class, AppStart.showNext().getClass());
    }

    @Test
    public void linkAndBarCodeScannedFromPictures_openTheirPages() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);

        Activity scanner = scan(ForumTesting.item("扫一扫"), picture("https://example.org/notice", BarcodeFormat.QR_CODE, 300, 300));
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/notice", page.getStringExtra("key_url"));
        scanner.finish();

        Activity barcodeScanner = scan(ForumTesting.item("扫一扫"), picture("6901234567892", BarcodeFormat.EAN_13, 400, 200));
        waitForService(CheckBarcodeService.class);
        StandIn.waitFor(barcodeScanner::isFinishing);
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.getBaseUrl() + "/web/shop.html", page.getStringExtra("key_url"));
    }

    @Test
    public void badOrUnknownCodes_showTheFailurePageOrTheServersWord() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        Application app = RuntimeEnvironment.getApplication();

        // a wrong check digit: the server is not asked
        scan(ForumTesting.item("扫一扫"), picture("6901234567893", BarcodeFormat.CODE_128, 400, 200));
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent failure = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), failure.getComponent().getClassName());
        assertEquals(app.getString(R.string.scan_barcode_fail), failure.getStringExtra("KEY_EMPTY_MSG"));
        assertFalse(started(CheckBarcodeService.class));

        // a right bar code the server has no page for
        scan(ForumTesting.item("扫一扫"), picture("4006381333931", BarcodeFormat.EAN_13, 400, 200));
        waitForService(CheckBarcodeService.class);
        StandIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the app's own code of a card the server no longer has
        scan(ForumTesting.item("扫一扫"), picture(CodeUtils.stringToBase64(server.getBaseUrl() + "/qr?qrid=qr404"), BarcodeFormat.QR_CODE, 300, 300));
        waitForService(QRCodeService.class);
        StandIn.waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** A right 8-digit product bar code is checked with the server, not refused as a wrong code. */
    @Test
    public void eightDigitBarCodeScannedFromAPicture_isCheckedWithTheServer() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);

        scan(ForumTesting.item("扫一扫"), picture("55123457", BarcodeFormat.EAN_8, 400, 200));
        waitForService(CheckBarcodeService.class);
        assertTrue(server.logLines().stream().anyMatch(l -> l.startsWith("POST /barcode/checkBarcode")));
    }

    /** The app's own code scanned while the server cannot be reached: the scanner says the connection failed. */
    @Test
    public void cardScannedWhileTheServerIsUnreachable_tellsTheConnectionFailed() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);

        scan(ForumTesting.item("扫一扫"), picture(CodeUtils.stringToBase64(server.getBaseUrl() + "/qr?qrid=qr1"), BarcodeFormat.QR_CODE, 300, 300));
        StandIn.waitFor(() -> started(QRCodeService.class));
        server.stop();
        StandIn.runService(QRCodeService.class.getName());
        StandIn.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean isMember(long group, String phone) {
        try {
            return server.part(GroupEndpoints.class).memberIds(group).contains(SocialTesting.uid(server, phone));
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Photos, in the phone's storage, of the code the screen shows (once it shows one): at the
     * screen's size, then nearer and further. The scanner misses the finder patterns of a few codes
     * at one size, and the code holds the stand-in's address, whose port changes from run to run.
     */
    private static String[] photos(ImageView code) throws Exception {
        // the code's picture (the screen shows an empty one until the code came)
        StandIn.waitFor(() -> code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap() != null);
        Bitmap shown = ((BitmapDrawable) code.getDrawable()).getBitmap();
        float[] sizes = {1, 0.75f, 1.5f};
        String[] photos = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "code-photo-" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createScaledBitmap(shown, Math.round(shown.getWidth() * sizes[i]), Math.round(shown.getHeight() * sizes[i]), true)
                        .compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos[i] = file.getPath();
        }
        return photos;
    }

    /** A picture of the code in the phone's storage. */
    private static String picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), format + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        return file.getPath();
    }
}
