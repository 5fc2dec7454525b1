/*
 * Tests that start from the main screen with Ann signed in. Three topics are posted first, and Ann
 * favourites Bob's badminton topic through the server. From the account tab, "我的发帖" must list only
 * her own topic and "我的收藏" only the favourite. From the first tab, the topic list shows each
 * subject above its text, and its search menu finds the badminton topic by a lower-case query. The
 * @After method stops the server through MainTesting.
 */
package com.taltevo.android.forum.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My posts and my favourite posts, from the account tab's "我的发帖" (shown as the operator's
 * system info says) and "我的收藏" rows, and searching posts: the category list's search menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PostShotsFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void myPostsMyFavouritesAndSearch() throws Exception {
        server = ForumTesting.start();
        ForumTesting.post(server, ForumTesting.ANN, "subject", "求推荐钢琴老师", "content", "孩子六岁");
        // Bob's badminton topic id is kept so Ann can favourite it below.
        long bobs = ForumTesting.post(server, ForumTesting.BOB, "subject", "周日Badminton约起", "content", "会所球场");
        ForumTesting.post(server, ForumTesting.BOB, "subject", "车位出租", "content", "地下二层");
        SocialTesting.call(server, ForumTesting.ANN, "/user/userFavorite", "targetId", String.valueOf(bobs), "targetType", "topic");
        MainActivity main = MainTesting.openMain(ForumTesting.ANN);
        MainTesting.selectTab(main, 2);
        AppStart.forgetStarted();
        ServicesTesting.tap(main, "我的发帖");
        Activity mine = AppStart.show(next());
        SocialTesting.waitForText(mine, "求推荐钢琴老师");
        // the list fills the page
        assertTrue(mine.findViewById(R.id.list_shots).getHeight() > mine.getWindow().getDecorView().getHeight() / 2);
        assertNull(SocialTesting.findText(mine.getWindow().getDecorView(), "周日Badminton约起"));
        // a tap on the loading footer under the rows opens nothing
        ListView shots = (ListView) mine.findViewById(R.id.list_shots);
        // The footer is the last adapter position, count - 1, below the topic rows; clicking it by
        // position with a null view must start nothing, so next() returns null.
        int footer = shots.getCount() - 1;
        shots.performItemClick(null, footer, shots.getItemIdAtPosition(footer));
        assertNull(next());

        ServicesTesting.tap(main, "我的收藏");
        Activity favourites = AppStart.show(next());
        SocialTesting.waitForText(favourites, "周日Badminton约起");
        assertNull(SocialTesting.findText(favourites.getWindow().getDecorView(), "求推荐钢琴老师"));
        AppStart.forgetStarted();
        SocialTesting.clickRow(favourites, "周日Badminton约起");
        // Tapping a favourite opens the normal post detail screen.
        assertEquals(PostDetailActivity.class.getName(), next().getComponent().getClassName());

        MainTesting.selectTab(main, 0);
        AppStart.tapItem(main, "话题");
        Activity list = ServicesTesting.next();
        View subject = SocialTesting.waitForText(list, "车位出租");
        // a post's subject above its text
        assertTrue(Screen.top(subject) < Screen.top(SocialTesting.waitForText(list, "地下二层")));
        shadowOf(list).clickMenuItem(R.id.search);
        Activity search = AppStart.show(next());
        // the search box above the results
        assertTrue(Screen.top(search.findViewById(R.id.txt_search)) < Screen.top(search.findViewById(R.id.list_shots)));
        ((EditText) search.findViewById(R.id.txt_search)).setText("badminton");
        View found = SocialTesting.waitForText(search, "周日Badminton约起");
        // and its text
        SocialTesting.waitForText(search, "会所球场");
        // a result's title above its author
        assertTrue(Screen.top(found) < Screen.top(SocialTesting.findText(search.getWindow().getDecorView(), "Bob")));
        // The other topic by Bob is not returned, so the search matches on subject or text rather
        // than on the author.
        assertNull(SocialTesting.findText(search.getWindow().getDecorView(), "车位出租"));
        SocialTesting.clickRow(search, "周日Badminton约起");
        assertEquals(PostDetailActivity.class.getName(), next().getComponent().getClassName());
    }
}
