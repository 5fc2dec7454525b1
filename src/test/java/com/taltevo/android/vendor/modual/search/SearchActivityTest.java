package com.taltevo.android.vendor.modual.search;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;
import com.taltevo.rest.ui.user.ContentBriefDTO;
import com.taltevo.rest.ui.user.SearchContentsBySceneReponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Global search from the information flow: a keyword finds news, topics and apps of the
 * community (in any case), grouped by type, and a topic found opens; an empty keyword searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void keywordFindsContentByTypeAndOpensIt() throws Exception {
        server = MainTesting.start();
        // a plain topic as the app's post editor sends it (embedded app 0)
        SocialTesting.response(server, MainTesting.MIA, "/ui/forum/newTopicByScene", "subject", "Moved bus stop",
                "content", "Now at the north gate", "embeddedAppId", "0");
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        MainTesting.selectTab(main, 1);
        ServicesTesting.tap(main, "搜索");
        Activity search = AppStart.showNext();
        ServicesTesting.waitForText(search, "话题");

        EditText keyword = (EditText) search.findViewById(R.id.search_src_text);
        keyword.requestFocus();
        // the focus Robolectric keeps for the window (a finger in the field)
        org.robolectric.Shadows.shadowOf(search).setCurrentFocus(keyword);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        keyword.setText("BUS");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppStart.showNext();
        assertTrue(results instanceof SearchCategoryListActivity);
        ServicesTesting.waitForText(results, "Moved bus stop");
        assertTrue(ServicesTesting.shows(results, "New bus line"));
        assertFalse(ServicesTesting.shows(results, "Garden fair"));

        ServicesTesting.tap(results, "Moved bus stop");
        assertTrue(AppStart.showNext() instanceof PostDetailActivity);
    }

    /** In a type's list a new keyword pages on, also after an earlier keyword's results all came. */
    @Test
    public void newKeywordOfATypePagesOn() throws Exception {
        server = MainTesting.start();
        // the news of "garden" come in two pages, the second at anchor 2
        StandInServer.Handler search = server.handler("/ui/user/searchContentsByScene");
        server.on("/ui/user/searchContentsByScene", c -> !"garden".equals(c.param("keyword")) ? search.handle(c)
                : server.make(SearchContentsBySceneReponse.class, "nextPageAnchor", c.param("pageAnchor") == null ? 2L : null,
                "dtos", Collections.singletonList(server.make(ContentBriefDTO.class, "contentType", "news", "id", 1L,
                        "subject", c.param("pageAnchor") == null ? "Garden fair this weekend" : "Garden fair photos"))));
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        MainTesting.selectTab(main, 1);
        ServicesTesting.tap(main, "搜索");
        ServicesTesting.tap(AppStart.showNext(), "资讯");
        SearchDetailsListActivity news = (SearchDetailsListActivity) AppStart.showNext();
        EditText keyword = (EditText) news.findViewById(R.id.search_src_text);
        org.robolectric.Shadows.shadowOf(news).setCurrentFocus(keyword);
        keyword.setText("bus");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServicesTesting.waitForText(news, "New bus line");
        keyword.setText("garden");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServicesTesting.waitForText(news, "Garden fair this weekend");

        // a finger drags the list to its end
        ListView list = (ListView) news.findViewById(R.id.lv_result);
        news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        news.onScroll(list, 0, list.getCount(), list.getCount());
        ServicesTesting.waitForText(news, "Garden fair photos");
    }
}
