/*
 * Each test opens the attachment/detail route for owner 501 with businessType 1, taps
 * "price-list.txt", and presses btn_view. Each then checks the file under FileManager.getFilesDir:
 * it is written in the normal case, and it is absent, with a download_failed toast, when the
 * server has lost the file or answers a range with an unknown total. The first test also opens
 * owner 1 with businessType 0 and expects "programme.txt" in that list.
 */
package com.taltevo.android.vendor.modual.attachment;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.StandInServer;
import standin.server.Uploads;

import static org.junit.Assert.assertFalse;

/** A provider's attachments (route attachment/detail), one downloaded; businessType 0 goes to an event's. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentListActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void listAndDownloadAttachments() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.open("zl://attachment/detail?ownerId=501&businessType=1");
        ServicesTesting.tap(list, "price-list.txt");
        Activity info = ServicesTesting.next();
        info.findViewById(R.id.btn_view).performClick();
        File file = new File(FileManager.getFilesDir(info), "price-list.txt");
        // The download runs in the background, so the test waits for the file instead of asserting
        // that it exists.
        StandIn.waitFor(file::exists);

        Activity event = ServicesTesting.open("zl://attachment/detail?ownerId=1&businessType=0");
        ServicesTesting.waitForText(event, "programme.txt");
    }

    @Test
    public void attachmentGoneFromServerFailsToDownload() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // the content server no longer has the file: it answers 404
        server.part(Uploads.class).files.replaceAll(f -> f != null && f.name.equals("price-list.txt") ? null : f);
        Activity list = ServicesTesting.open("zl://attachment/detail?ownerId=501&businessType=1");
        ServicesTesting.tap(list, "price-list.txt");
        Activity info = ServicesTesting.next();
        info.findViewById(R.id.btn_view).performClick();
        StandIn.waitFor(() -> info.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileManager.getFilesDir(info), "price-list.txt").exists());
    }

    @Test
    public void rangeWithAnUnknownTotalFailsToDownload() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // the content server answers ranges but gives no total length
        server.onRaw("/files", (exchange, path, params, type, body) -> {
            exchange.getResponseHeaders().set("Content-Range", "bytes 0-0/*");
            StandInServer.send(exchange, 206, "text/plain", new byte[]{'P'});
        });
        Activity list = ServicesTesting.open("zl://attachment/detail?ownerId=501&businessType=1");
        ServicesTesting.tap(list, "price-list.txt");
        Activity info = ServicesTesting.next();
        info.findViewById(R.id.btn_view).performClick();
        StandIn.waitFor(() -> info.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the toast, no partial file may remain under the download name.
        assertFalse(new File(FileManager.getFilesDir(info), "price-list.txt").exists());
    }
}
