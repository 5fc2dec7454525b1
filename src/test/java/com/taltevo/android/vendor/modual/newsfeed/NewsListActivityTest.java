/*
 * Checks the news screens reached from the launchpad, as MIA against a StandInServer. The list
 * shows only MIA's community news. The detail counts each read, toggles a like and posts a
 * comment, and each change is checked by asking the server directly through
 * SocialTesting.response. The flash list is opened both from the launchpad and as a fragment
 * created with a blank parameter.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;
import com.taltevo.android.vendor.main.fragment.NewsFlashListFragment;
import com.taltevo.android.vendor.modual.newsflash.NewsFlashListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The news list of the community, a news item's detail with a like (a second tap takes it back)
 * and a comment, and the news flash list, each opened from the launchpad.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    /**
     * Assigned by each test so the After method stops that test's server.
     */
    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void listDetailLikeCommentAndFlash() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.tap(main, "News");
        Activity list = AppStart.showNext();
        assertTrue(list instanceof NewsListActivity);
        ServicesTesting.waitForText(list, "Garden fair this weekend");
        assertTrue(ServicesTesting.shows(list, "New bus line"));
        // This item must not be listed for MIA's community.
        assertFalse(ServicesTesting.shows(list, "Tech talk on Friday"));

        ServicesTesting.tap(list, "New bus line");
        Activity detail = AppStart.showNext();
        ServicesTesting.waitForText(detail, "New bus line");
        // each read is counted: the first, then a refresh
        android.widget.TextView views = (android.widget.TextView) detail.findViewById(R.id.tv_browse);
        StandIn.waitFor(() -> "1".equals(views.getText().toString()));
        ((NewsInDetailActivity) detail).onRefresh();
        StandIn.waitFor(() -> "2".equals(views.getText().toString()));
        ServicesTesting.tap(detail.findViewById(R.id.tv_like));
        // The like count rises from 0 to 1.
        StandIn.waitFor(() -> "1".equals(((android.widget.TextView) detail.findViewById(R.id.tv_like)).getText().toString()));
        // A quick second tap is ignored, so wait until the like button accepts taps again.
        Guards.waitForTap(detail.findViewById(R.id.tv_like));
        ServicesTesting.tap(detail.findViewById(R.id.tv_like));
        // The second tap takes the like back: 1 goes to 0.
        StandIn.waitFor(() -> "0".equals(((android.widget.TextView) detail.findViewById(R.id.tv_like)).getText().toString()));
        // Asks the server as MIA for news-2 itself, so the unlike is shown to have reached the
        // server and not only the screen.
        assertEquals(0, SocialTesting.response(server, MainTesting.MIA, "/news/getNewsDetailInfo", "newsToken", "news-2")
                .getAsJsonObject().get("likeCount").getAsInt());
        EditText input = (EditText) detail.findViewById(R.id.et_forum_input_content);
        input.setText("See you on the bus");
        // The send action on the keyboard posts the comment.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ServicesTesting.waitForText(detail, "See you on the bus");
        JsonArray comments = SocialTesting.response(server, MainTesting.MIA, "/comment/listComments", "ownerToken", "news-2")
                .getAsJsonObject().getAsJsonArray("commentDtos");
        // Exactly one comment was stored for news-2.
        assertEquals(1, comments.size());

        // The main activity still holds the launchpad, so the flash entry is tapped there.
        ServicesTesting.tap(main, "Flash");
        Activity flash = AppStart.showNext();
        assertTrue(flash instanceof NewsFlashListActivity);
        ServicesTesting.waitForText(flash, "Garden fair this weekend");
    }

    /** The news flash tab whose combo param is left blank ("newsflash{param: }") lists the news. */
    @Test
    public void flashTabWithBlankParamListsNews() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        // The first argument is passed as true and the parameter as a single space.
        NewsFlashListFragment flash = NewsFlashListFragment.newInstance(true, " ");
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, flash).commitNow();
        // The fragment loads its list after it is added, so the wait repeats until the news item
        // shows in its view.
        StandIn.waitFor(() -> ServicesTesting.findText(flash.getView(), "Garden fair this weekend") != null);
    }
}
