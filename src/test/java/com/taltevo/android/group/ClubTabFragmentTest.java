package com.taltevo.android.group;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertNull;

/** The club tab: all clubs for a user in none, search by name, and one's own clubs. */
@RunWith(RobolectricTestRunner.class)
public class ClubTabFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    static Activity clubTab() {
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), FragmentLaunch.class)
                .putExtra("fragmentName", ClubTabFragment.class.getName())
                .putExtra("key_type", (byte) 0).putExtra("key_index", false).putExtra("key_title", "俱乐部"));
    }

    static long club(StandInServer server, String phone, String name, int joinPolicy) throws Exception {
        return SocialTesting.call(server, phone, "/group/create", "privateFlag", "0", "clubType", "0",
                "joinPolicy", String.valueOf(joinPolicy), "name", name).get("id").getAsLong();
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
        MyClubActivity.actionActivity(clubTab(), (byte) 0);
        Activity mine = AppStart.showNext();
        SocialTesting.waitForText(mine, "Chess Club");
        SocialTesting.waitForText(mine, "Hiking Club");
    }
}
