/*
 * Checks that the home launchpad builds the operator's layout from the server and that its items
 * act when tapped. One test stops the server and reopens main to see the launchpad again from what
 * was kept. Another posts a topic as LEO, then checks every widget's content and the screen each
 * tap opens. Two more alter server answers, to give a widget title an icon and to grow the banner
 * count after a context change. They do this by taking the existing handler from server.handler
 * and registering a wrapper with server.on that calls it and changes its result. count is a
 * recursive view search.
 */
package com.taltevo.android.modual.launchpad;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.forum.activity.PostDetailActivity;
import com.taltevo.rest.banner.BannerDTO;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.taltevo.android.sdk.widget.ObservableScrollView;
import com.taltevo.android.sdk.widget.viewpagerindicator.CyclicCirclePageIndicator;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;
import com.taltevo.android.vendor.main.fragment.LaunchpadFragment;
import com.taltevo.android.vendor.modual.communitymap.activity.CommunityMapActivity;
import com.taltevo.android.vendor.modual.newsfeed.NewsInDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home launchpad shows the widgets of the operator's layout (banners, app grid,
 * bulletins, news flash, news, activity and shop feeds, topics) with the content of the user's
 * community, and a tap opens what the item names.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPadLayoutControllerTest {

    /**
     * Assigned at the start of each test and passed to MainTesting.stop after it.
     */
    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    /** Without the server (it stopped), the main screen opened again shows the launchpad it had. */
    @Test
    public void cachedLaunchpadShowsWhenTheServerIsGone() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.waitForText(main, "Hotlines");
        // The server is gone from here on, so what the next main shows must come from what the
        // first one kept.
        MainTesting.stop(server);

        // A second main is built from a plain intent, and the finally block destroys it even when
        // an assertion fails.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        try {
            ServicesTesting.waitForText(again.get(), "Hotlines");
            // The bulletin is kept along with the launchpad items.
            assertTrue(ServicesTesting.shows(again.get(), "Water off on Monday"));
        } finally {
            again.pause().stop().destroy();
        }
    }

    @Test
    public void widgetsShowTheSceneAndItemsOpenTheirAction() throws Exception {
        server = MainTesting.start();
        // LEO posts the topic before main opens, so the first load of the topics widget can
        // include it.
        SocialTesting.response(server, MainTesting.LEO, "/ui/forum/newTopicByScene", "subject", "Lift queue at lunch",
                "content", "Take the stairs", "contentCategory", "1001");
        MainActivity main = MainTesting.openMain(MainTesting.LEO);

        ServicesTesting.waitForText(main, "Spring Garden Fair");
        ServicesTesting.waitForText(main, "Corner Cafe");
        // Searches are scoped to the launchpad's scroll view where a text may also appear on other
        // tabs.
        android.view.View launchpad = SocialTesting.find(main, ObservableScrollView.class);
        StandIn.waitFor(() -> ServicesTesting.findText(launchpad, "Lift queue at lunch") != null);
        for (String text : new String[]{"Services", "Meeting rooms", "Lift check in Tower 1"}) {
            assertTrue(text, ServicesTesting.shows(main, text));
        }
        // the news widget and the news flash widget each list the park's news
        assertEquals(2, count(main.getWindow().getDecorView(), "Tech talk on Friday"));
        ViewPager banners = SocialTesting.find(launchpad, ViewPager.class);
        // The server has one banner; clicking the pager's only child opens the community map.
        assertEquals(1, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        assertTrue(ServicesTesting.next() instanceof CommunityMapActivity);

        ServicesTesting.tap(main, "Map");
        assertTrue(ServicesTesting.next() instanceof CommunityMapActivity);

        ServicesTesting.tap(main, "Tech talk on Friday");
        Activity news = ServicesTesting.next();
        assertTrue(news instanceof NewsInDetailActivity);

        ServicesTesting.tap(ServicesTesting.findText(launchpad, "Lift queue at lunch"));
        assertTrue(ServicesTesting.next() instanceof PostDetailActivity);
        ServicesTesting.tap(main, "Corner Cafe");
        // A web item opens with its address passed in the KEY_URL extra, here the server's base
        // URL plus the page path.
        assertEquals(server.getBaseUrl() + "/web/cafe.html", ServicesTesting.next().getIntent().getStringExtra(UrlHandler.KEY_URL));
        // the shop feed's link opens the shops page
        android.view.View shops = ServicesTesting.findText(launchpad, "Shops");
        // Climbs from the Shops label until an ancestor holds a tv_more view, which is the shop
        // feed's own link.
        while (shops.findViewById(com.taltevo.android.R.id.tv_more) == null) {
            shops = (android.view.View) shops.getParent();
        }
        ServicesTesting.tap(shops.findViewById(com.taltevo.android.R.id.tv_more));
        assertEquals(server.getBaseUrl() + "/web/shops.html", ServicesTesting.next().getIntent().getStringExtra(UrlHandler.KEY_URL));
    }

    @Test
    public void widgetTitleShowsItsIcon() throws Exception {
        server = MainTesting.start();
        // the operator gives the app grid's title an icon
        String api = "/ui/launchpad/getLastLaunchPadLayoutByScene";
        StandInServer.Handler layout = server.handler(api);
        server.on(api, c -> {
            // The original handler builds the layout; a null result passes through unchanged.
            LaunchPadLayoutDTO l = (LaunchPadLayoutDTO) layout.handle(c);
            return l == null ? null : server.make(LaunchPadLayoutDTO.class, "id", l.getId(), "name", l.getName(), "versionCode", l.getVersionCode(),
                    "layoutJson", l.getLayoutJson().replace("\"title\":\"Services\"", "\"title\":\"Services\",\"iconUrl\":\"" + server.getBaseUrl() + "/icon.png\""));
        });
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        android.view.View title = ServicesTesting.waitForText(main, "Services");
        // The icon is looked up next to the title, in the title's parent.
        assertTrue(((android.view.View) title.getParent()).findViewById(com.taltevo.android.R.id.iv_icon).isShown());
    }

    @Test
    public void moreBannersAfterAContextChange_widenTheDots() throws Exception {
        server = MainTesting.start();
        String api = "/ui/banner/getBannersByScene";
        StandInServer.Handler banners = server.handler(api);
        // A one-element array so the handler lambda can read a flag the test flips later.
        boolean[] more = {false};
        server.on(api, c -> {
            // The original handler's list is extended in place; the count reaching 3 means it
            // returns one banner of its own.
            @SuppressWarnings("unchecked") List<BannerDTO> list = (List<BannerDTO>) banners.handle(c);
            if (more[0]) {
                list.add(server.make(BannerDTO.class, "id", 7L, "name", "Summer fair"));
                list.add(server.make(BannerDTO.class, "id", 8L, "name", "Gym opens"));
            }
            return list;
        });
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.waitForText(main, "Hotlines");
        View launchpad = SocialTesting.find(main, ObservableScrollView.class);
        ViewPager pager = SocialTesting.find(launchpad, ViewPager.class);
        StandIn.waitFor(() -> pager.getAdapter() != null);
        // Idling before the flag flips lets the first banner load finish, so only the refresh
        // below sees three.
        AppStart.idle();
        // the scene changes (as after a switch of community) and the server now has three banners
        more[0] = true;
        // onContextChanged is called on each LaunchpadFragment among the main fragment's children,
        // making them fetch the scene again.
        for (Fragment tab : main.getMainFragment().getChildFragmentManager().getFragments()) {
            if (tab instanceof LaunchpadFragment) {
                ((LaunchpadFragment) tab).onContextChanged();
            }
        }
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 3);
        AppStart.idle();
        View dots = SocialTesting.find(launchpad, CyclicCirclePageIndicator.class);
        // Expected width is 9 dp per banner times density, within 1 px; at density 1.0 that is 27
        // px, at 2.0 it is 54.
        assertEquals(3 * 9 * main.getResources().getDisplayMetrics().density, dots.getWidth(), 1);
    }

    private static int count(android.view.View view, String text) {
        // A view counts 1 only if it is a shown TextView whose text equals the target exactly;
        // hidden copies add nothing.
        int n = view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().equals(text) ? 1 : 0;
        // The loop runs only for ViewGroups and adds each child's count recursively.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
