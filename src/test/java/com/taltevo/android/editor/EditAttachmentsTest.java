/*
 * Drives a post's pictures from the forum editor under Robolectric. Two PNG files are written into
 * DCIM/Camera on external storage and listed by the Media provider, which is registered for the
 * MediaStore authority so the album's folder list and grid find them. The test picks both pictures
 * in the grid and hands the results back through the folder list to the editor. It answers the
 * camera intent by writing into the Uri the editor supplied, then opens the viewer from the editor
 * and from the posted topic's detail page. viewer() reads the oldest recorded start, so
 * forgetStarted runs before each tap that should open it.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.ImageChooserGridActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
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
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures in a post: two picked from the album (folder list, then the folder's grid), one
 * taken with the camera (the camera app writes the file the editor asked for), viewed full screen
 * in the editor and again in the posted topic's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAttachmentsTest {

    /**
     * Set by ForumTesting.start inside the test and stopped after it.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The phone's media store: the pictures in DCIM/Camera. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can fill both slots while the registered instance reads them; query
         * emits one row per slot, in slot order.
         */
        static final String[] pictures = new String[2];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same answer whatever its uri, projection, selection or order: a
            // single DATA column holding both paths.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String p : pictures) {
                cursor.addRow(new Object[]{p});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Each uri reports image/png, matching the PNGs that write() produces.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void write(OutputStream out) throws IOException {
        // try-with-resources closes the given stream even if compress throws, so callers pass in a
        // freshly opened stream.
        try (OutputStream o = out) {
            // A blank 160x120 ARGB bitmap; PNG is lossless, so the quality value of 100 does not
            // change the bytes written.
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private static String camera(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The return of mkdirs is ignored because the folder already exists on the second call.
        dir.mkdirs();
        File file = new File(dir, name);
        write(new FileOutputStream(file));
        // This absolute path is what Media.query hands out as DATA.
        return file.getAbsolutePath();
    }

    /**
     * Sends only an ACTION_DOWN at (5,5) and no UP, then idles, so the preview must react to the
     * down event itself; performClick would not deliver one.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.idle();
    }

    private static Activity viewer() {
        // Pops the oldest recorded start, asserts that it targets ImageViewerActivity, and creates
        // that activity from the Intent. Any earlier start still queued would fail the assertion.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        return AppStart.show(started);
    }

    @Test
    public void albumAndCameraPicturesViewedFullScreen() throws Exception {
        // FileProvider keeps each authority's folders in a static cache, which in this JVM may
        // still hold an earlier test's (deleted) storage folders
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the reflective read pass Java's access checks, and get(null) works
        // because the field is static.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        server = ForumTesting.start();
        // Both files are written before the provider is registered, so its first query already
        // lists them.
        Media.pictures[0] = camera("IMG_001.png");
        Media.pictures[1] = camera("IMG_002.png");
        // Registered under MediaStore.AUTHORITY, so the album's content-resolver queries reach
        // Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        ForumTesting.logOn(server, ForumTesting.ANN);
        Activity editor = ForumTesting.item("发帖");
        ShadowActivity shadow = shadowOf(editor);

        // the album: the Camera folder, then both of its pictures
        editor.findViewById(R.id.media_type_chooser).performClick();
        ForumTesting.chooseInDialog(editor.getString(R.string.picture_album));
        // The album is started for a result, and that request is kept so its result can be handed
        // back later.
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        Activity folders = AppStart.show(album.intent);
        SocialTesting.clickRow(folders, "Camera");
        ShadowActivity.IntentForResult folder = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(ImageChooserGridActivity.class.getName(), folder.intent.getComponent().getClassName());
        Activity grid = AppStart.show(folder.intent);
        GridView cells = (GridView) grid.findViewById(R.id.image_multi_chooser_grid);
        // The grid is measured and laid out by hand at 1080 wide so that its cells exist as
        // children. Two cells are expected, one per picture.
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cells.layout(0, 0, 1080, cells.getMeasuredHeight());
        assertEquals(2, cells.getChildCount());
        // Child 1 of each cell is its checkbox. After each click the grid is laid out again so the
        // cells show the changed state before the next cell is read.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) cells.getChildAt(i)).getChildAt(1).performClick();
            AppStart.idle();
            cells.layout(0, 0, 1080, cells.getMeasuredHeight());
        }
        // The second cell's box being checked confirms that the clicks went through after the grid
        // was laid out again.
        assertTrue(((CheckBox) ((ViewGroup) cells.getChildAt(1)).getChildAt(1)).isChecked());
        grid.findViewById(R.id.image_multi_chooser_bt_confirm).performClick();
        // Results go back in the reverse order of the starts: from the grid to the folder list,
        // then from the folder list to the editor.
        SocialTesting.handBack(folders, folder, grid);
        SocialTesting.handBack(editor, album, folders);

        // the camera writes the picture where the editor asked
        Guards.waitForTap(editor.findViewById(R.id.media_type_chooser));
        editor.findViewById(R.id.media_type_chooser).performClick();
        ForumTesting.chooseInDialog(editor.getString(R.string.picture_camera));
        ShadowActivity.IntentForResult photo = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // EXTRA_OUTPUT carries the Uri the editor created. A PNG is written through the content
        // resolver, and RESULT_OK with no data Intent is returned, as a camera app does after
        // writing to that Uri.
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(editor.getContentResolver().openOutputStream(output));
        shadow.receiveResult(photo.intent, Activity.RESULT_OK, null);
        AppStart.idle();

        // full screen in the editor: three pictures (and the cell that adds more)
        List<View> previews = new java.util.ArrayList<>();
        collect(editor.getWindow().getDecorView(), previews);
        // Four previews: the three pictures plus the cell that adds more; the one at index 2 is
        // touched.
        assertEquals(4, previews.size());
        AppStart.forgetStarted();
        touch(previews.get(2));
        Activity full = viewer();
        assertEquals(3, ((ViewPager) full.findViewById(R.id.image_viewer_vp)).getAdapter().getCount());

        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText("花园里的樱花开了");
        fields.get(1).setText("拍了几张");
        shadow.clickMenuItem(R.id.menu_forum_send);
        // Sending finishes the editor once the post goes through, and the server's topic must then
        // carry all three attachments.
        StandIn.waitFor(editor::isFinishing);
        JsonObject topic = ForumTesting.topic(server, "花园里的樱花开了");
        assertEquals(3, topic.getAsJsonArray("attachments").size());

        // full screen in the detail page
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + topic.get("id").getAsLong());
        SocialTesting.waitForText(detail, "拍了几张");
        // The first GridLayout in the detail page holds the pictures. Clicking child 1 must open
        // the viewer on page 1 of 3.
        ViewGroup pictures = SocialTesting.find(detail, android.widget.GridLayout.class);
        AppStart.forgetStarted();
        pictures.getChildAt(1).performClick();
        Activity shown = viewer();
        ViewPager pager = (ViewPager) shown.findViewById(R.id.image_viewer_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Walks the view tree depth-first and adds only shown views whose id is preview, so hidden
     * cells are not counted and the order follows the tree.
     */
    private static void collect(View view, List<View> previews) {
        if (view.getId() == R.id.preview && view.isShown()) {
            previews.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), previews);
            }
        }
    }
}
