/*
 * Checks that group rows cached by the data sync are kept per account. The test creates a second
 * account on the server with a SHA-256 digest of AppStart.PASSWORD and runs the sync as Ada. It
 * then switches users and reopens the group chats list each time. groupChats opens that screen
 * through SocialTesting.item, and names collects the GroupDTO names in its adapter.
 */
package com.taltevo.android.cache.provider;

import android.app.Activity;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.rest.group.GroupDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {

    /**
     * Login of the extra account, used both to create it and to log on as it.
     */
    private static final String OTHER = "13900000031";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The group chats screen shows the groups the sync cached for the logged-on user only: another
     * user on the same phone sees none of them, and they are there again when their owner returns.
     */
    @Test
    public void cachedRowsBelongToTheirAccount() throws Exception {
        server = SocialTesting.start();
        standin.server.Account other = server.part(standin.server.CoreEndpoints.class).createAccount(OTHER,
                com.taltevo.android.tools.EncryptUtils.digestSHA256(AppStart.PASSWORD));
        // a neighbour in Garden Court
        other.profile.addProperty("nickName", "Olga");
        // The extra account gets current community 1001.
        other.currentCommunityId = 1001L;
        SocialTesting.logOn(SocialTesting.ADA);
        ListView list = groupChats();
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        // Waits until the sync filled the list, then requires exactly the one group.
        StandIn.waitFor(() -> !names(list).isEmpty());
        assertEquals(Collections.singletonList("Orion Works"), names(list));

        SocialTesting.logOn(OTHER);
        // The other user on the same phone sees an empty list.
        assertEquals(Collections.emptyList(), names(groupChats()));

        SocialTesting.logOn(SocialTesting.ADA);
        // Back as Ada, the group shows again without another sync.
        assertEquals(Collections.singletonList("Orion Works"), names(groupChats()));
    }

    private static ListView groupChats() {
        Activity screen = SocialTesting.item("群聊");
        return (ListView) screen.findViewById(R.id.list_nc);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Adapter items that are not GroupDTO are skipped, so only group names are compared.
            if (row instanceof GroupDTO) {
                names.add(((GroupDTO) row).getName());
            }
        }
        return names;
    }
}
