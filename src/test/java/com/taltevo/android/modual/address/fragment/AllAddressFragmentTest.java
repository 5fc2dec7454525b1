/*
 * Covers the user's address list. The first test claims Block B 302 in Garden Court by stepping
 * the editor through four pickers, each answered by pick. It syncs the list, opens the row's
 * members and leaves through two confirm dialogs. It then checks that the server family is empty
 * and that the account keeps no family- scenes. The second test, for the seeded Ben, leaves Orion
 * Works and checks that relinking contacts gives Ben no org- scene.
 */
package com.taltevo.android.modual.address.fragment;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Account;
import standin.server.AddressEndpoints;
import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My addresses: claim one (city, community, building, apartment), see its members, leave it. */
@RunWith(RobolectricTestRunner.class)
public class AllAddressFragmentTest {

    /**
     * The only account that the server is started with in the first test.
     */
    private static final String PHONE = "13900000052";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void claimAnApartmentSeeItsMembersThenLeave() throws Exception {
        server = AppStart.start(PHONE);
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Vera");
        account.currentCommunityId = 1001L;
        AppStart.tapItem(MainTesting.openMain(PHONE), "认证");
        Activity addresses = ServicesTesting.next();
        // The empty-state text, shown before any address is claimed.
        ServicesTesting.waitForText(addresses, "No home address yet");

        ServicesTesting.tap(addresses, "Add a home address");
        Activity editor = ServicesTesting.next();
        // The city picker comes from the editor opening; each later picker is started by tapping a
        // layout.
        pick(editor, "Riverside");
        editor.findViewById(R.id.layout_community).performClick();
        pick(editor, "Garden Court");
        editor.findViewById(R.id.layout_building).performClick();
        pick(editor, "Block B");
        editor.findViewById(R.id.layout_apt).performClick();
        pick(editor, "302");
        editor.findViewById(R.id.tv_submit).performClick();
        StandIn.waitFor(editor::isFinishing);
        // the editor has the addresses synced again, as the app's data sync service does
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");

        // Takes the first family the server holds; the checks that follow confirm it is the
        // claimed one.
        AddressEndpoints.Family family = server.part(AddressEndpoints.class).families.values().iterator().next();
        assertEquals("Block B", family.building);
        // The claimant's entry is 3 right after submitting.
        assertEquals(Byte.valueOf((byte) 3), family.members.get(account.id));
        // The home row is two parents above its address text.
        View row = (View) ServicesTesting.waitForText(addresses, "Block B 302").getParent().getParent();
        row.findViewById(R.id.option_members).performClick();
        Activity members = ServicesTesting.next();
        ServicesTesting.waitForText(members, "Vera");

        // The same row is used again after the members screen has opened.
        row.findViewById(R.id.option_leave_community).performClick();
        // Leaving raises two confirm dialogs in turn, and both must be tapped.
        ServicesTesting.tapInDialog(addresses.getString(R.string.button_confirm));
        ServicesTesting.tapInDialog(addresses.getString(R.string.button_confirm));
        // Waits until the server family is empty and the row has left the screen.
        StandIn.waitFor(() -> family.members.isEmpty() && ServicesTesting.findText(addresses.getWindow().getDecorView(), "Block B 302") == null);
        assertTrue(account.scenes.stream().noneMatch(s -> s.getSceneToken().startsWith("family-")));
    }

    @Test
    public void leaveMyCompany() throws Exception {
        server = ServicesTesting.start();
        Account ben = server.part(CoreEndpoints.class).account(ServicesTesting.BEN);
        AppStart.tapItem(MainTesting.openMain(ServicesTesting.BEN), "认证");
        Activity addresses = ServicesTesting.next();
        // the list has the addresses synced, as the system runs the app's data sync service
        StandIn.runService("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        // The company row is one parent above its name, unlike the home row.
        View row = (View) ServicesTesting.waitForText(addresses, "Orion Works").getParent();

        ServicesTesting.tap(row.findViewById(R.id.option_leave_company));
        ServicesTesting.tapInDialog(addresses.getString(R.string.button_confirm));
        StandIn.waitFor(() -> ServicesTesting.findText(addresses.getWindow().getDecorView(), "Orion Works") == null);
        // no longer a contact: linking the companies' contacts to their scenes gives Ben none back
        server.part(ContactEndpoints.class).linkScenes();
        assertTrue(ben.scenes.stream().noneMatch(s -> s.getSceneToken().startsWith("org-")));
    }

    /** Picks the row in the screen the editor started for a result, and hands the result back. */
    private static void pick(Activity editor, String text) {
        // Idling first lets the editor start its next picker before the request is read.
        AppStart.idle();
        // Each call takes the next started-for-result request, so the pickers are consumed in
        // order.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = AppStart.show(started.intent);
        ServicesTesting.tap(picker, text);
        StandIn.waitFor(picker::isFinishing);
        // Hands the picker's result back to the editor, and then idles so the editor shows the
        // pick.
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppStart.idle();
    }
}
