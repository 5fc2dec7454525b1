package com.taltevo.android.group;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The club tab of the association home: all clubs for a user in none, search by name, and one's own clubs. */
@RunWith(RobolectricTestRunner.class)
public class ClubTabFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The association home as its launchpad item opens it, on its clubs tab. */
    static Activity clubTab() {
        Activity home = SocialTesting.item("Association");
        View tab = SocialTesting.waitForExact(home, "俱乐部");
        while (!(tab.getParent().getParent() instanceof TabLayout)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        AppStart.idle();
        return home;
    }

    /** A club's page as the user opens it from the club tab: from its row, or from My clubs once in a club. */
    static Activity openClub(String name) {
        Activity tab = clubTab();
        View root = tab.getWindow().getDecorView();
        StandIn.waitFor(() -> SocialTesting.findText(root, "我的俱乐部") != null || SocialTesting.findText(root, name) != null);
        if (SocialTesting.findText(root, "我的俱乐部") != null) {
            SocialTesting.findText(root, "我的俱乐部").performClick();
            tab = SocialTesting.showNext(MyClubActivity.class);
        }
        SocialTesting.clickRow(tab, name);
        return SocialTesting.showNext(ClubDetailActivity.class);
    }

    static long club(StandInServer server, String phone, String name, int joinPolicy) throws Exception {
        return SocialTesting.call(server, phone, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", String.valueOf(joinPolicy), "descriptionType", "0", "name", name).get("id").getAsLong();
    }

    /**
     * The Clubs and Guilds items: the approved public clubs of their club type in the user's community
     * (the operator's seeded ones from the start), titled with the item; a user's guild waits for the
     * operator's audit.
     */
    @Test
    public void clubsAndGuildsItems_listTheirType() throws Exception {
        server = SocialTesting.start();
        club(server, SocialTesting.ADA, "Chess Club", 0);
        SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "1",
                "joinPolicy", "0", "descriptionType", "0", "name", "Makers Guild");
        SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", "0", "descriptionType", "0", "name", "Go Club", "visibleRegionId", "1002");
        // the operator's club stays when its last member leaves
        SocialTesting.call(server, SocialTesting.CAI, "/group/requestToJoin", "groupId", "1901");
        SocialTesting.call(server, SocialTesting.CAI, "/group/leave", "groupId", "1901");

        SocialTesting.logOn(SocialTesting.BEN);
        Activity clubs = SocialTesting.item("Clubs");
        SocialTesting.waitForText(clubs, "Chess Club");
        SocialTesting.waitForText(clubs, "Park Runners");
        assertNull(SocialTesting.findText(clubs.getWindow().getDecorView(), "Tech Park Software Guild"));
        assertEquals("搜索Clubs", ((AppCompatActivity) clubs).getSupportActionBar().getTitle().toString());
        Activity guilds = SocialTesting.item("Guilds");
        SocialTesting.waitForText(guilds, "Tech Park Software Guild");
        assertNull(SocialTesting.findText(guilds.getWindow().getDecorView(), "Chess Club"));
        assertNull(SocialTesting.findText(guilds.getWindow().getDecorView(), "Makers Guild"));
        SocialTesting.clickRow(guilds, "Tech Park Software Guild");
        SocialTesting.waitForText(SocialTesting.showNext(ClubDetailActivity.class), "Tech Park Software Guild");

        // a resident of Garden Court is offered the clubs of his own community, not Tech Park's
        Account dan = server.part(CoreEndpoints.class).createAccount("13900000021", EncryptUtils.digestSHA256(AppStart.PASSWORD));
        dan.profile.addProperty("nickName", "Dan");
        dan.currentCommunityId = 1001L;
        SocialTesting.logOn("13900000021");
        clubs = SocialTesting.item("Clubs");
        SocialTesting.waitForText(clubs, "Chess Club");
        assertNull(SocialTesting.findText(clubs.getWindow().getDecorView(), "Park Runners"));
        assertNull(SocialTesting.findText(clubs.getWindow().getDecorView(), "Go Club"));
    }

    @Test
    public void allClubs_search_andMyClubs() throws Exception {
        server = SocialTesting.start();
        club(server, SocialTesting.ADA, "Chess Club", 0);
        club(server, SocialTesting.ADA, "Hiking Club", 0);

        SocialTesting.logOn(SocialTesting.BEN);
        Activity tab = clubTab();
        SocialTesting.waitForText(tab, "Chess Club");
        SocialTesting.waitForText(tab, "Hiking Club");
        tab.findViewById(R.id.layout_search).performClick();
        Activity search = AppStart.showNext();
        EditText query = (EditText) search.findViewById(R.id.search_src_text);
        query.setText("Chess");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SocialTesting.waitForText(search, "Chess Club");
        assertNull(SocialTesting.findText(search.getWindow().getDecorView(), "Hiking Club"));

        SocialTesting.logOn(SocialTesting.ADA);
        SocialTesting.waitForText(clubTab(), "我的俱乐部").performClick();
        Activity mine = AppStart.showNext();
        SocialTesting.waitForText(mine, "Chess Club");
        SocialTesting.waitForText(mine, "Hiking Club");
    }
}
