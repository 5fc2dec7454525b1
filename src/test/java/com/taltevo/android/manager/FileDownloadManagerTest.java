/*
 * Drives the POS item's WebView download listener and then does the download manager's work by
 * hand. It reads the DownloadManager.Request the app queued, fetches that request's URI itself,
 * marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE with the request's id.
 * AppStart.idle then lets the app react, and the tests check the toast, the app's last broadcast
 * and the file on disk. Each test starts its own server, and the @After method stops it.
 */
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
import com.taltevo.android.vendor.modual.park.ParkTesting;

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

    /**
     * Assigned at the start of each test so that stop() can shut down the server that test
     * started.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A file a web page (the POS item's) offers goes to the download manager: a PDF into the app's
     * own folder (the one FileManager keeps files in), a picture into the camera folder; when the
     * download manager is done the app tells so and has the file scanned.
     */
    @Test
    public void pageFilesDownloadedIntoTheirFolders() throws Exception {
        server = ParkTesting.start();
        Uploads uploads = server.part(Uploads.class);
        // The ADA account's id is stored as the owner of every uploaded file.
        long owner = server.part(CoreEndpoints.class).account(ParkTesting.ADA).id;
        ParkTesting.logOn(ParkTesting.ADA);
        // find walks the POS item's decor view tree to reach the page whose download listener the
        // app set.
        WebView page = find(ParkTesting.item("POS").getWindow().getDecorView());
        Context context = RuntimeEnvironment.getApplication();
        // The shadow records each enqueued request and numbers them from 0 in order, which the id
        // arithmetic below depends on.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

        // Each row holds the file name, the MIME type, the public directory name for
        // getExternalStoragePublicDirectory, and the content. The content's length doubles as the
        // reported size.
        String[][] files = {{"guide.pdf", "application/pdf", "taltevo/Android_CShiDai/files", "%PDF-1.4 guide"},
                {"poster.jpg", "image/jpeg", Environment.DIRECTORY_DCIM, "JPEG poster"}};
        for (String[] file : files) {
            // The bytes are stored on the server first, so the URL handed to the page points at
            // real content.
            String url = uploads.urlOf(uploads.store("file", file[0], file[3].getBytes(StandardCharsets.UTF_8), owner));
            // Calls the listener as the page would on a link, with an empty user agent and content
            // disposition.
            shadowOf(page).getDownloadListener().onDownloadStart(url, "", "", file[1], file[3].length());

            // The newest request is count - 1: 0 for the PDF row, then 1 for the JPEG row.
            long id = downloads.getRequestCount() - 1;
            DownloadManager.Request request = downloads.getRequest(id);
            File target = new File(Environment.getExternalStoragePublicDirectory(file[2]), file[0]);
            // For the JPEG row this means DCIM/poster.jpg under external storage.
            assertEquals(Uri.fromFile(target), shadowOf(request).getDestination());
            // The download manager's part: it fetches the file, then says it is done.
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, target.toPath());
            }
            // The status is set first and the completion broadcast with this id follows, the same
            // order a finished download would produce.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Runs the pending main-looper work, so the receiver's toast and broadcast exist
            // before the assertions.
            AppStart.idle();

            assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // The app's most recent broadcast must carry the downloaded file's URI as its data.
            assertEquals(Uri.fromFile(target), sent.get(sent.size() - 1).getData());
            // The content must come back byte for byte from the server into the target file.
            assertEquals(file[3], new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        }
    }

    /** Two downloads at once, the first ends while the second runs: each end is told once. */
    @Test
    public void eachOfTwoDownloadsToldOnce() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.ADA);
        WebView page = find(ParkTesting.item("POS").getWindow().getDecorView());
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (String name : new String[]{"guide.pdf", "notes.pdf"}) {
            // Two requests are queued, ids 0 and 1, and neither file is fetched because only the
            // completion handling is under test.
            shadowOf(page).getDownloadListener().onDownloadStart(server.getBaseUrl() + "/files/" + name, "", "", "application/pdf", 10);
        }
        // Toasts from startup are counted first so that only the ones that follow are compared.
        int toasts = ShadowToast.shownToastCount();
        for (long id = 0; id < 2; id++) {
            shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            AppStart.idle();
            // The expected count is baseline + 1 after id 0 and baseline + 2 after id 1. A
            // repeated toast for id 0 on the second broadcast would make the count baseline + 3.
            assertEquals(toasts + id + 1, ShadowToast.shownToastCount());
        }
    }

    /**
     * Depth-first search in child order. The first WebView found wins, and null means the subtree
     * has none.
     */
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
