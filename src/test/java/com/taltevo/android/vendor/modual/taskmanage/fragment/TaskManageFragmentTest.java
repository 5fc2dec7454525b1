/*
 * Runs task management for three users against the services server. Cai's two repair posts go to
 * the server directly, with category 1004, embedded app 27 and taskStatus 1 in the embedded JSON.
 * Ada assigns one of them; Ben then sees it in his list and takes the other from the grab list.
 * tasks() opens the launchpad item and the community, and process() opens a task's detail and then
 * its processing screen. choose() and assign() fill the processing screen's rows: they show the
 * picker from the intent the screen started for a result and hand the pick back. The done menu
 * item saves, and the screen finishing shows the save went through. The last check asks the server
 * for Ben's tasks with taskStatus 2.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Org tasks: Cai reports two repairs; Ada, who manages all tasks, assigns one to Ben as a private
 * one in progress; Ben, a repairer, finds it in his list (not the free one) and grabs the other.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManageFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The launchpad's task management, then the user's community. */
    private static Activity tasks() {
        // The launchpad item first lists communities; the user's one, Tech Park, opens the task
        // list.
        Activity communities = ServicesTesting.item("任务管理");
        SocialTesting.clickRow(communities, "Tech Park");
        return ServicesTesting.next();
    }

    /** Opens the task from the list and its processing screen. */
    private static Activity process(Activity list, String task) {
        OaTesting.tapListRow(list, task);
        Activity detail = ServicesTesting.next();
        // The pending label comes from the app's resources, so the match follows whatever the
        // strings hold.
        String pending = list.getString(R.string.task_manage_status_pending);
        // the state of the task takes taps once the task is loaded as opened from task management
        StandIn.waitFor(() -> OaTesting.exact(detail.getWindow().getDecorView(), pending).hasOnClickListeners());
        OaTesting.exact(detail.getWindow().getDecorView(), pending).performClick();
        return ServicesTesting.next();
    }

    /** Picks a value of a row of the processing screen, tapping the row's label; the row then shows the value. */
    private static void choose(Activity processing, int row, int label, String value) {
        SocialTesting.clickRow(processing, processing.getString(label));
        // Robolectric does not run the picker; the test takes the intent started for a result and
        // shows it itself.
        ShadowActivity.IntentForResult picking = shadowOf(processing).getNextStartedActivityForResult();
        Activity values = AppStart.show(picking.intent);
        SocialTesting.clickRow(values, value);
        // handBack gives the picker's result to the processing screen, which then fills the row.
        SocialTesting.handBack(processing, picking, values);
        AppStart.forgetStarted();
        // Searches only the row's own view, so the value found belongs to that row.
        assertNotNull(SocialTesting.exact(processing.findViewById(row), value));
    }

    /**
     * Like choose, but the person list must be confirmed from its menu before the pick is handed
     * back.
     */
    private static void assign(Activity processing, String person) {
        SocialTesting.clickRow(processing, processing.getString(R.string.task_manage_personnel_selection));
        ShadowActivity.IntentForResult picking = shadowOf(processing).getNextStartedActivityForResult();
        Activity picker = AppStart.show(picking.intent);
        SocialTesting.clickRow(picker, person);
        shadowOf(picker).clickMenuItem(R.id.menu_confirm);
        SocialTesting.handBack(processing, picking, picker);
        AppStart.forgetStarted();
        assertNotNull(SocialTesting.exact(processing.findViewById(R.id.layout_personnel_selection), person));
    }

    @Test
    public void managerAssignsATask_repairerGrabsAnother() throws Exception {
        server = ServicesTesting.start();
        for (String repair : new String[]{"3楼灯坏了", "水管漏水"}) {
            // Both posts are created the same way, so the split between the lists below comes only
            // from Ada's assigning.
            ForumTesting.post(server, ServicesTesting.CAI, "subject", repair, "content", repair, "contentCategory", "1004",
                    "embeddedAppId", "27", "embeddedJson", "{\"taskStatus\":1}");
        }

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity all = tasks();
        Activity processing = process(all, "3楼灯坏了");
        // Assigns Ben first, then sets the status to processing and the category to private.
        assign(processing, OaTesting.BEN_NAME);
        choose(processing, R.id.layout_status_change, R.string.task_manage_status_change, processing.getString(R.string.task_manage_status_processing));
        choose(processing, R.id.layout_task_category, R.string.task_manage_category, processing.getString(R.string.task_manage_category_private));
        shadowOf(processing).clickMenuItem(R.id.menu_action_done);
        StandIn.waitFor(processing::isFinishing);

        ServicesTesting.logOn(ServicesTesting.BEN);
        Activity mine = tasks();
        SocialTesting.waitForText(mine, "3楼灯坏了");
        // Ben's list holds only the task assigned to him; the unassigned one waits in the grab
        // list.
        assertFalse(ServicesTesting.shows(mine, "水管漏水"));
        shadowOf(mine).clickMenuItem(R.id.menu_grab_task);
        Activity free = ServicesTesting.next();
        SocialTesting.waitForText(free, "水管漏水");
        assertFalse(ServicesTesting.shows(free, "3楼灯坏了"));
        Activity grabbing = process(free, "水管漏水");
        // Ben assigns the grabbed task to himself, with the same status but no category change.
        assign(grabbing, OaTesting.BEN_NAME);
        choose(grabbing, R.id.layout_status_change, R.string.task_manage_status_change, grabbing.getString(R.string.task_manage_status_processing));
        shadowOf(grabbing).clickMenuItem(R.id.menu_action_done);
        StandIn.waitFor(grabbing::isFinishing);
        // Asks the server directly, as Ben, for his tasks with taskStatus 2; both the assigned and
        // the grabbed subject must be in its answer.
        String bens = SocialTesting.call(server, ServicesTesting.BEN, "/ui/org/listMyTaskPostsByScene", "taskStatus", "2").toString();
        assertTrue(bens.contains("3楼灯坏了") && bens.contains("水管漏水"));
    }
}
