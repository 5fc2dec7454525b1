/*
 * Runs each DataSync action from DS_SYNC_GROUPS to DS_SYNC_ADDRESSES in turn, then reads the
 * caches. It looks for Orion Works among the active groups and for entity 5001 under both the
 * enterprise and organization codes. It also looks for the org-5001 token among the cached scenes.
 */
package com.taltevo.android.services;

import android.content.Context;

import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.user.UserCurrentEntityType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The four syncs the screens start (clubs list: groups; enterprise messages: families and
     * companies; main drawer: scenes; address list: addresses) fill their caches from the server.
     */
    @Test
    public void syncsFillTheCaches() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Context context = RuntimeEnvironment.getApplication();
        String enterprise = UserCurrentEntityType.ENTERPRISE.getCode();
        String organization = UserCurrentEntityType.ORGANIZATION.getCode();
        // The enterprise entry is checked empty first, so the later hit must come from the syncs
        // and not from log-on.
        assertNull(EntityCache.get(context, enterprise, 5001L));

        // Walks every int from the groups constant to the addresses constant. Each startService
        // queues one action, and runService runs the data_sync service before the next action is
        // queued.
        for (int action = DataSync.DS_SYNC_GROUPS; action <= DataSync.DS_SYNC_ADDRESSES; action++) {
            DataSync.startService(context, action);
            StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        }

        List<String> groups = new ArrayList<>();
        for (GroupDTO group : GroupCacheSupport.getAllActiveGroup(context)) {
            groups.add(group.getName());
        }
        // The cached names go into the failure message, so a miss shows what the sync did store.
        assertTrue(groups.toString(), groups.contains("Orion Works"));
        assertEquals("Orion Works", EntityCache.get(context, enterprise, 5001L).getDisplayName());
        assertEquals("Orion Works", EntityCache.get(context, organization, 5001L).getDisplayName());
        List<String> scenes = new ArrayList<>();
        for (SceneDTO scene : SceneCache.getAll(context)) {
            scenes.add(scene.getSceneToken());
        }
        assertTrue(scenes.toString(), scenes.contains("org-5001"));
    }
}
