/*
 * Drives the reminder screens with the ADA and BEN accounts. It creates a category shared with a
 * member chosen in a picker activity, then creates, edits and ticks a reminder through fill,
 * searches for it, and has the second account subscribe. A second test reorders reminders through
 * the list's ItemTouchHelper callback and runs the sort service, then checks the order on the
 * server. A third checks that the category form's Done item turns off when the name is cleared.
 * The reminders activity is held in an ActivityController so the test can pause and resume it
 * after each form finishes and before reading its list.
 */
package com.taltevo.android.oa.remind.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.taltevo.android.R;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.oa.remind.service.OARemindSortService;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders: Ada makes a category shared with Ben and a weekly reminder in it, edits it, ticks it
 * done (the next week's one follows) and finds it by search; Ben sees it among Ada's and subscribes.
 * Reminders dragged into a new order keep it.
 */
@RunWith(RobolectricTestRunner.class)
public class OARemindMainActivityTest {

    /**
     * Menu item ids passed to clickMenuItem. Id 1 opens a new category in the category manager and
     * a new reminder in the reminders list.
     */
    private static final int MENU_NEW = 1;
    private static final int MENU_SEARCH = 2;

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The chooser under the bar on top of the reminders. */
    private static View chooser(Activity reminders, String bar) {
        // Clicking the bar opens a PopupWindow. The application's latest popup is taken, so no
        // other popup may open in between.
        SocialTesting.clickRow(reminders, bar);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private static void fill(Activity form, String description, String date, int repeat, String category) {
        EditText[] inputs = new EditText[2];
        // The form's inputs are direct children of the content view's root and are found by type
        // in layout order. The first EditText is the description and the second is the date. The
        // first Spinner is the repeat and the second is the category. The arrays hold two of each
        // type, so the layout must not have more.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0, k = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                inputs[k++] = (EditText) fields.getChildAt(i);
            }
        }
        inputs[0].setText(description);
        inputs[1].setText(date);
        Spinner[] spinners = new Spinner[2];
        for (int i = 0, k = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof Spinner) {
                spinners[k++] = (Spinner) fields.getChildAt(i);
            }
        }
        // repeat is a position in the first spinner's adapter, not a value of its own.
        spinners[0].setSelection(repeat);
        Spinner categories = spinners[1];
        // The categories load later, so the test waits until the name is offered. Each matching
        // position is then selected, so with duplicates the last one wins.
        StandIn.waitFor(() -> offers(categories, category));
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (category.equals(categories.getAdapter().getItem(i))) {
                categories.setSelection(i);
            }
        }
        SocialTesting.clickRow(form, "保存");
        // Saving finishes the form; the caller then pauses and resumes the kept reminders
        // activity.
        StandIn.waitFor(form::isFinishing);
    }

    @Test
    public void sharedCategory_weeklyReminderDone_colleagueSubscribes() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        AppStart.tapItem(ServicesTesting.main(), "日程");
        ActivityController<? extends Activity> home = OaTesting.showKept();
        Activity reminders = home.get();

        // a category shared with Ben
        chooser(reminders, "全部日程").findViewById(R.id.relative_oa_remind_category_tab_manager).performClick();
        Activity manager = ServicesTesting.next();
        shadowOf(manager).clickMenuItem(MENU_NEW);
        Activity category = ServicesTesting.next();
        ((EditText) category.findViewById(R.id.et_oa_remind_category_name)).setText("项目");
        // Waits for more than two colour views, so that the child at index 2 exists before it is
        // clicked.
        ViewGroup colours = category.findViewById(R.id.linear_oa_remind_color_container);
        StandIn.waitFor(() -> colours.getChildCount() > 2);
        colours.getChildAt(2).performClick();
        // Tapping the last members cell starts the picker for a result. Its intent is shown as a
        // real activity, BEN is picked and confirmed, and the result is handed back to the
        // category form.
        OaTesting.tapLastCell(category.findViewById(R.id.nsgv_oa_remind_members));
        ShadowActivity.IntentForResult picking = shadowOf(category).getNextStartedActivityForResult();
        Activity picker = AppStart.show(picking.intent);
        SocialTesting.clickRow(picker, OaTesting.BEN_NAME);
        picker.findViewById(R.id.tv_confirm).performClick();
        SocialTesting.handBack(category, picking, picker);
        AppStart.forgetStarted();
        SocialTesting.waitForText(category, OaTesting.BEN_NAME);
        shadowOf(category).clickMenuItem(R.id.menu_action_done);
        StandIn.waitFor(category::isFinishing);

        // a weekly reminder in it, edited, then done
        shadowOf(reminders).clickMenuItem(MENU_NEW);
        // Repeat position 2, in the category just created. The same values are sent again below
        // with only the description changed.
        fill(ServicesTesting.next(), "周会", "2030-01-07 10:00", 2, "项目");
        // The pause and resume run the kept activity through onResume after the form finishes,
        // before its rows are read.
        home.pause().resume();
        AppStart.forgetStarted();
        SocialTesting.clickRow(reminders, "周会");
        fill(ServicesTesting.next(), "项目周会", "2030-01-07 10:00", 2, "项目");
        home.pause().resume();
        View title = SocialTesting.waitForExact(reminders, "项目周会");
        ((View) title.getParent()).findViewById(R.id.cb_oa_remind_state).performClick();
        // Two visible titles mean that the ticked reminder and the one that comes after it are
        // both listed.
        StandIn.waitFor(() -> countTitles(reminders.getWindow().getDecorView(), "项目周会") == 2);

        shadowOf(reminders).clickMenuItem(MENU_SEARCH);
        Activity search = ServicesTesting.next();
        ((SearchView) search.findViewById(R.id.sv_oa_remind_search)).setQuery("周会", true);
        SocialTesting.waitForText(search, "项目周会");

        // Ben among Ada's reminders
        ServicesTesting.logOn(ServicesTesting.BEN);
        Activity bens = ServicesTesting.item("日程");
        View people = chooser(bens, "全部日程");
        // The right-hand title switches the chooser to people. idle() runs the pending work before
        // a person is chosen.
        people.findViewById(R.id.tv_oa_remind_category_tab_right_title).performClick();
        AppStart.idle();
        OaTesting.chooseIn(people, OaTesting.ADA_NAME);
        SocialTesting.clickRow(bens, "项目周会");
        Activity shared = ServicesTesting.next();
        SocialTesting.waitForText(shared, OaTesting.ADA_NAME);
        shared.findViewById(R.id.relative_oa_remind_add).performClick();
        // Subscribing is confirmed when the remove view becomes shown.
        StandIn.waitFor(() -> shared.findViewById(R.id.tv_oa_remind_remove).isShown());
    }

    private static boolean offers(Spinner spinner, String item) {
        // The adapter can still be null while the categories load, because this runs inside
        // waitFor's retries.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void remindersDraggedIntoANewOrder_keepIt() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        AppStart.tapItem(ServicesTesting.main(), "日程");
        ActivityController<? extends Activity> home = OaTesting.showKept();
        Activity reminders = home.get();
        // Creates the two reminders in this order with repeat position 0, so the drag below has to
        // reverse them.
        for (String title : new String[]{"交周报", "订会议室"}) {
            shadowOf(reminders).clickMenuItem(MENU_NEW);
            fill(ServicesTesting.next(), title, "2030-01-07 10:00", 0, "工作");
            home.pause().resume();
            AppStart.forgetStarted();
        }
        View first = SocialTesting.waitForExact(reminders, "交周报");
        View second = SocialTesting.waitForExact(reminders, "订会议室");

        // the first dragged below the second, as the touch helper moves and drops a row
        RecyclerView list = SocialTesting.find(reminders.getWindow().getDecorView(), RecyclerView.class);
        // The ItemTouchHelper is attached as the list's first item decoration. Its private
        // mCallback field is read by reflection.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder from = list.findContainingViewHolder(first);
        // onMove, then clearView, are the calls the helper makes during a drag and at the drop.
        // This runs the app's move and drop code without touch events.
        drag.onMove(list, from, list.findContainingViewHolder(second));
        drag.clearView(list, from);
        // Runs the sort service by its class name, since the reorder is sent from that service.
        StandIn.runService(OARemindSortService.class.getName());

        // the service's sort request reaches the server in the background
        StandIn.waitFor(() -> {
            // Status "0" lists ADA's reminders. The order holds only if the second title is
            // present and comes before the first. If the first title is missing, its indexOf is -1
            // and the check fails.
            String mine = SocialTesting.call(server, ServicesTesting.ADA, "/remind/listSelfReminds", "status", "0").toString();
            return mine.indexOf("订会议室") >= 0 && mine.indexOf("订会议室") < mine.indexOf("交周报");
        });
    }

    /** A new category's name typed, then deleted again: Done goes off (also with extras but no name). */
    @Test
    public void categoryNameTypedThenDeleted_doneIsOff() throws Exception {
        server = ServicesTesting.start();
        // The extra is given as false, so the form opens with delete allowed.
        Activity category = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), OARemindAddCategoryActivity.class)
                .putExtra(OARemindAddCategoryActivity.KEY_REMIND_CATEGORY_DENY_DELETE, false));
        EditText name = category.findViewById(R.id.et_oa_remind_category_name);
        name.setText("项目");
        // idle() after each setText lets the text change reach the options menu before the menu is
        // checked.
        AppStart.idle();
        name.setText("");
        AppStart.idle();
        assertFalse(shadowOf(category).getOptionsMenu().findItem(R.id.menu_action_done).isEnabled());
    }

    private static int countTitles(View view, String text) {
        // Counts one for a view that has the title id, is shown and has exactly this text, then
        // adds the counts of all its children.
        int n = view.getId() == R.id.tv_oa_remind_title && view.isShown()
                && ((android.widget.TextView) view).getText().toString().equals(text) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += countTitles(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }
}
