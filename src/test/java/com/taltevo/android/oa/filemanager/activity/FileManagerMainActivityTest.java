/*
 * Drives the file manager screens under Robolectric against a server that each test starts and the
 * @After method stops. The main test walks from a catalog to a folder to a file, reads the file
 * the viewer's WebView loads, and downloads it. It then opens a second catalog's file, which
 * previews without the download item, and opens a third file through search. The other tests hold
 * the catalog request until search is open, and open a preview route for a file the server does
 * not have. The helpers read views and Robolectric shadows, not the activities' fields.
 */
package com.taltevo.android.oa.filemanager.activity;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.taltevo.android.R;
import com.taltevo.android.oa.filemanager.FileManagerConstants;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file manager: a catalog, its folder (with its date) and a file previewed and saved; a file of a catalog
 * without download permission only previewed; a file found by search.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerMainActivityTest {

    /**
     * Assigned at the start of each test, so that stop() ends the server that test started.
     */
    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The file the viewer previews (a web view on the decrypted copy), once it shows. */
    private static File previewed(Activity viewer) {
        // A one-element array lets the lambda keep the view it found, since a lambda cannot assign
        // a local variable. waitFor retries until the WebView exists and has loaded a URL, and the
        // file is built from that URL's path only.
        WebView[] web = new WebView[1];
        StandIn.waitFor(() -> (web[0] = SocialTesting.find(viewer, WebView.class)) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null);
        return new File(Uri.parse(shadowOf(web[0]).getLastLoadedUrl()).getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Before the options menu is created the menu is null, and the item can exist but be hidden,
     * so each case counts as no download.
     */
    private static boolean offersDownload(Activity viewer) {
        Menu menu = shadowOf(viewer).getOptionsMenu();
        return menu != null && menu.findItem(R.id.menu_action_download) != null
                && menu.findItem(R.id.menu_action_download).isVisible();
    }

    /** Whether the row's icon sits beside its name (not above it). */
    private static boolean iconBeside(View name, int icon) {
        // Climbs from the name view through its parents until one contains the icon id, which is
        // the row holding both. The icon must sit in some ancestor, or the walk runs past the
        // views.
        View row = name;
        while (row.findViewById(icon) == null) {
            row = (View) row.getParent();
        }
        // The icon counts as beside the name while the name's top is above the icon's bottom edge.
        // With the icon at top 100 and height 48, a name at top 120 passes, but a name at top 160,
        // below the icon, fails.
        return Screen.top(name) < Screen.top(row.findViewById(icon)) + row.findViewById(icon).getHeight();
    }

    @Test
    public void browsePreviewAndDownload_byCatalogPermission_andSearch() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // Opens the file manager from the item with this label, after logging on with the CAI
        // account.
        Activity main = ServicesTesting.item("文件管理");
        // the toolbar on top of the catalogs, and of a catalog's folders; each icon beside its name
        assertTrue(Screen.top(main.findViewById(R.id.tb_filemanager_toolbar)) < Screen.top(SocialTesting.waitForText(main, "公司制度")));
        assertTrue(iconBeside(SocialTesting.waitForText(main, "公司制度"), R.id.iv_filemanager_index_icon));

        SocialTesting.clickRow(main, "公司制度");
        // next() returns the activity that the row click started.
        Activity catalog = ServicesTesting.next();
        // Waiting for the catalog's timestamp confirms the folder list came back before its rows
        // are measured.
        SocialTesting.waitForText(catalog, "2023-06-02 09:00");
        assertTrue(Screen.top(catalog.findViewById(R.id.tb_filemanager_toolbar)) < Screen.top(SocialTesting.waitForText(catalog, "人事")));
        assertTrue(iconBeside(SocialTesting.waitForText(catalog, "人事"), R.id.iv_filemanager_directory_icon));
        SocialTesting.clickRow(catalog, "人事");
        Activity folder = ServicesTesting.next();
        SocialTesting.waitForText(folder, "2023-07-10 11:20");
        assertTrue(iconBeside(SocialTesting.waitForText(folder, "考勤制度.txt"), R.id.iv_filemanager_file_icon));
        SocialTesting.clickRow(folder, "考勤制度.txt");
        Activity viewer = ServicesTesting.next();
        assertEquals("上班时间9:00", read(previewed(viewer)));
        // The download item appears only once the menu is built, so the test waits for it before
        // clicking.
        StandIn.waitFor(() -> offersDownload(viewer));
        shadowOf(viewer).clickMenuItem(R.id.menu_action_download);
        // The downloaded copy is looked up by the file's own name under the constant downloads
        // directory, and its text is compared.
        assertEquals("上班时间9:00", read(new File(FileManagerConstants.FILE_MANAGER_EXTERNAL_STORAGE_DIRECTORY_DOWNLOADS_PATH, "考勤制度.txt")));

        // Goes back to the main activity, which is still open, to choose the second catalog.
        SocialTesting.clickRow(main, "财务资料");
        Activity locked = ServicesTesting.next();
        SocialTesting.clickRow(locked, "报销流程.txt");
        Activity readOnly = ServicesTesting.next();
        assertEquals("先填表", read(previewed(readOnly)));
        // The preview still works here, but the download item is absent or hidden, so download
        // depends on the catalog and preview does not.
        assertFalse(offersDownload(readOnly));

        // The hint container has to be tapped first to bring up the search view. setQuery with
        // submit set to true then sends the query.
        main.findViewById(R.id.linear_filemanager_search_hint_container).performClick();
        ((SearchView) main.findViewById(R.id.sv_filemanager_searchview)).setQuery("手册", true);
        SocialTesting.clickRow(main, "员工手册.txt");
        assertEquals("欢迎加入", read(previewed(ServicesTesting.next())));
    }

    /** Search opened while the catalogs still load: back from it shows the catalogs that came meanwhile. */
    @Test
    public void searchOpenedWhileCatalogsLoad_backShowsThem() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        CountDownLatch searchOpen = new CountDownLatch(1);
        // Keeps the server's own handler so that the replacement can delegate to it once search is
        // open.
        StandInServer.Handler catalogs = server.handler("/fileManagement/listAvailableFileCatalogs");
        // Replaces the catalog endpoint so its answer is held until search opens. If the 20-second
        // await times out it returns false and the handler answers anyway, so the test does not
        // hang.
        server.on("/fileManagement/listAvailableFileCatalogs", c -> {
            try {
                searchOpen.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, because the handler lambda cannot throw
                // the checked exception.
                throw new AssertionError(e);
            }
            return catalogs.handle(c);
        });
        Activity main = ServicesTesting.item("文件管理");
        main.findViewById(R.id.linear_filemanager_search_hint_container).performClick();
        // Releases the held catalog response only after the search view is open.
        searchOpen.countDown();
        // The response counts as arrived once the app has cached it under this preferences key;
        // the empty default means nothing is stored yet.
        StandIn.waitFor(() -> !LocalPreferences.getString(main, "list_file_catalog_response", "").isEmpty());

        // Back from search must show the catalogs that arrived meanwhile, not the empty-catalog
        // text.
        main.onBackPressed();
        SocialTesting.waitForText(main, "公司制度");
        assertFalse(ServicesTesting.shows(main, "你还没加入目录"));
    }

    /** A file the server no longer has (a notice's attachment, opened by its route) fails to load instead of showing empty. */
    @Test
    public void missingFileFailsToLoad() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // The server URL of a file it does not have, Base64-encoded without line wraps; it is also
        // URL-encoded below because Base64 can contain '+', '/' and '='.
        String url = Base64.encodeToString((server.getBaseUrl() + "/files/999/gone.txt").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Activity viewer = ServicesTesting.open("zl://file-management/preview-details?name=gone.txt&operationType=1&contentUrl="
                + URLEncoder.encode(url, "UTF-8") + "&contentUri=" + URLEncoder.encode(Base64.encodeToString("cs://999".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "UTF-8"));
        // Passes only when the failure text appears, not a blank preview.
        SocialTesting.waitForText(viewer, "加载失败");
    }
}
