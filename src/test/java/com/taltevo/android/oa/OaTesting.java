package com.taltevo.android.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the OA tests beside ServicesTesting's: tapping the shown view whose text is exactly
 * this; a pause between two taps on one button (its listener drops taps within 200 ms).
 */
public final class OaTesting {

    /** The names ServicesTesting gives its users. */
    public static final String ADA_NAME = "Ada Admin";
    public static final String BEN_NAME = "Ben Baker";

    private OaTesting() {
    }

    public static void tapExactly(Activity activity, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = exact(activity.getWindow().getDecorView(), text)) != null);
        ServicesTesting.tap(found[0]);
    }

    /**
     * Shows the screen the app started last and keeps its controller, so the test can close it as
     * the back key does.
     */
    public static ActivityController<? extends Activity> showKept() {
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            AppStart.idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The input of the form row titled so (the first one after its title). */
    public static EditText input(Activity form, String title) {
        View row = SocialTesting.waitForText(form, title);
        while (row.getParent() instanceof ViewGroup) {
            row = (View) row.getParent();
            EditText input = SocialTesting.find(row, EditText.class);
            if (input != null) {
                return input;
            }
        }
        throw new AssertionError("no input for " + title);
    }

    /** Taps the last cell of a grid (its add cell). */
    public static void tapLastCell(GridView grid) {
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).performClick();
        AppStart.idle();
    }

    /** Taps the row of a list that shows this text, as a finger on the row does. */
    public static void tapListRow(Activity activity, String text) {
        View row = SocialTesting.waitForText(activity, text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppStart.idle();
    }

    /** The options menu the screen offers now, created and prepared as its action bar does it. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Writes the text of a multi-line field of a form in the editor its row opens. */
    public static void write(Activity form, String title, String text) {
        ServicesTesting.tap(form, title);
        ShadowActivity.IntentForResult editing = shadowOf(form).getNextStartedActivityForResult();
        Activity editor = AppStart.show(editing.intent);
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.menu_action_done);
        SocialTesting.handBack(form, editing, editor);
        AppStart.forgetStarted();
    }

    /** Taps the entry with this text in the dialog shown last, once a dialog shows it. */
    public static void chooseInDialog(String text) {
        try {
            waitForDialog(text);
        } catch (AssertionError e) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog shows " + text + ": " + dialog
                    + (dialog == null ? "" : " " + Screen.text(dialog.getWindow().getDecorView())));
        }
        ForumTesting.chooseInDialog(text);
    }

    private static void waitForDialog(String text) {
        StandIn.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && exact(layOut(dialog.getWindow().getDecorView()), text) != null;
        });
    }

    /** Taps the row showing this text in a popup's view, once the popup, laid out, shows it. */
    public static void chooseIn(View popup, String text) {
        StandIn.waitFor(() -> exact(layOut(popup), text) != null);
        SocialTesting.clickRowIn(popup, text);
    }

    /** A finger on the list near its right end, level with the row that shows this text. */
    public static void tapRowEnd(View list, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = exact(list, text)) != null);
        View row = found[0];
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        SocialTesting.tap(list, list.getWidth() - 16, row.getTop() + row.getHeight() / 2f);
    }

    /** Lays the view out as a phone screen would (windows that Robolectric does not lay out). */
    private static View layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    public static View exact(View view, String text) {
        return SocialTesting.exact(view, text);
    }
}
