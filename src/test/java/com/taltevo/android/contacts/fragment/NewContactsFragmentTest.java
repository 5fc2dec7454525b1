/*
 * As Ada, browses the company's contacts and saves a picture of the drawn list. She then searches
 * by name and ends the search with back, and narrows the list to one department from the title's
 * popup. The second test logs on Ben, who is no admin, opens Cai's page and checks which menu
 * items the contacts screen and the page show. Rows that should disappear are awaited with
 * findText returning null rather than asserted at once.
 */
package com.taltevo.android.contacts.fragment;

import android.app.Activity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.SearchHintBar;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company's contacts: all of them (drawn), found by name (back ends the search), and those of one department; admin items for admins only. */
@RunWith(RobolectricTestRunner.class)
public class NewContactsFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void browse_search_byDepartment() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.waitForText(contacts, "Ben Baker");
        SocialTesting.waitForText(contacts, "Cai Chen");
        // The picture goes to target/contacts.png, relative to the directory the test runs in.
        Screen.save(contacts.getWindow().getDecorView(), new File("target/contacts.png"));

        SocialTesting.find(contacts, SearchHintBar.class).performClick();
        EditText search = (EditText) contacts.getWindow().getDecorView().findViewById(R.id.search_src_text);
        assertTrue(search.isShown());
        search.setText("Ben");
        // Searching for Ben must drop Cai from the list before Ben's row is checked.
        StandIn.waitFor(() -> SocialTesting.findText(contacts.getWindow().getDecorView(), "Cai Chen") == null);
        SocialTesting.waitForText(contacts, "Ben Baker");
        // back ends the search first: the screen stays, with all its contacts again
        contacts.onBackPressed();
        assertFalse(contacts.isFinishing() || search.isShown());
        SocialTesting.waitForText(contacts, "Cai Chen");

        contacts.findViewById(R.id.relative_title_container).performClick();
        // Clicking the title opens the department list as a popup window, which is read back from
        // the application's shadow.
        PopupWindow departments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SocialTesting.clickRowIn(departments.getContentView(), "Sales");
        // Choosing Sales hides Ben and keeps Cai, so Cai is in Sales and Ben is not.
        StandIn.waitFor(() -> SocialTesting.findText(contacts.getWindow().getDecorView(), "Ben Baker") == null);
        SocialTesting.waitForText(contacts, "Cai Chen");
    }

    @Test
    public void aMemberWhoIsNoAdmin_getsNoAdminItems() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.BEN);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.clickRow(contacts, "Cai Chen");
        Activity info = AppStart.showNext();
        SocialTesting.waitForText(info, "Cai Chen");
        // At least two admin checks must have returned 200 in the server's log, and the looper
        // must have idled, before the menus are read.
        StandIn.waitFor(() -> server.logLines().stream().filter(l -> l.contains("/ui/user/checkContactAdmin -> 200")).count() >= 2);
        AppStart.idle();
        Menu menu = shadowOf(contacts).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_contacts_view).isVisible());
        assertFalse(menu.findItem(R.id.menu_add_contact).isVisible());
        assertFalse(menu.findItem(R.id.menu_manage_admin).isVisible());
        // Ben may view contacts but gets no add, manage-admin or edit items.
        assertFalse(shadowOf(info).getOptionsMenu().findItem(R.id.menu_action_edit).isVisible());
    }
}
