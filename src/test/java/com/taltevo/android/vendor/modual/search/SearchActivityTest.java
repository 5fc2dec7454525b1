package com.taltevo.android.vendor.modual.search;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
