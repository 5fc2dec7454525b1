package com.taltevo.android.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;
import standin.server.Uploads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A picture a web page offers goes to the download manager, into the camera folder; when the
     * download manager is done the app tells so and has the file scanned. (Other files go to the
     * app's own folder, which Robolectric's download manager refuses as not a standard folder.)
     */
    @Test
    public void pagePictureDownloadedToCameraFolder() throws Exception {
        server = AppStart.start("13900000027");
        Uploads uploads = server.part(Uploads.class);
        String url = uploads.urlOf(uploads.store("file", "poster.jpg", "JPEG poster".getBytes(StandardCharsets.UTF_8),
                server.part(CoreEndpoints.class).account("13900000027").id));
        AppStart.logOn("13900000027");
        AppStart.showNext();
        AppStart.forgetStarted();
        WebView page = find(SocialTesting.open("zl://browser/i?displayName=Station&url=" + server.getBaseUrl()
                + "/web/station.html").getWindow().getDecorView());

        shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", "image/jpeg", 11);

        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "poster.jpg");
        assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
        // The download manager's part: it fetches the file, then says it is done.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppStart.idle();

        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals("JPEG poster", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
