package com.taltevo.android.volley.vendor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;
import com.taltevo.android.volley.vendor.tools.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;
import standin.server.Uploads;

import static org.junit.Assert.assertEquals;

/** An image upload through UploadRequest: compressed, posted to the content server, answer parsed. */
@RunWith(RobolectricTestRunner.class)
public class UploadRequestTest {

    private StandInServer server;

    @After
    public void tearDown() {
        // The server is created inside the test, so stopping it here still shuts it down when an
        // assertion fails part way.
        server.stop();
    }

    @Test
    public void imageIsCompressedUploadedAndServedBack() throws Exception {
        server = StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Account account = server.part(CoreEndpoints.class).createAccount("13800000002", "digest");
        Preferences.logonSuccess(context, server.issueToken(account), server.getHostPort(), null);

        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The anonymous callback can only capture effectively final locals, so a one-element array
        // carries the response back to the test thread.
        final UploadRestResponse[] answer = new UploadRestResponse[1];
        new UploadRequest(context, photo.getPath(), new UploadRestCallback() {
            @Override
            public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
                answer[0] = response;
            }

            @Override
            public void onUploadFailed(UploadRequest request, String errDesc) {
                throw new AssertionError("upload failed " + errDesc);
            }
        }).call();
        // The answer arrives through the callback rather than from call(), so the assertions wait
        // until a response has been stored.
        StandIn.waitFor(() -> answer[0] != null);

        assertEquals(200, (int) answer[0].getErrorCode());
        List<Uploads.StoredFile> files = server.part(Uploads.class).files;
        assertEquals("cs://" + files.size() + "/image/photo.png", answer[0].getResponse().getUri());
        Uploads.StoredFile stored = files.get(files.size() - 1);
        assertEquals("photo.png", stored.name);
        assertEquals(account.id, stored.ownerId);
        try (InputStream in = new URL(answer[0].getResponse().getUrl()).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            // The original is 2000 pixels wide, so a served width of 1000 shows the upload was
            // scaled down to half before posting.
            assertEquals(1000, served.getWidth());
        }
    }
}
