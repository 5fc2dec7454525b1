package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the workflow tests: opening a case from my tasks or my applications, its more buttons. */
public final class WorkflowTesting {

    private WorkflowTesting() {
    }

    /** The logged-on user's to-do case with this title, opened from my tasks. */
    public static Activity openTodo(String title) {
        Activity tasks = ServicesTesting.item("我的任务");
        ServicesTesting.tap(tasks, title);
        return ServicesTesting.next();
    }

    /** The logged-on user's own case with this title, opened from my applications. */
    public static Activity openMine(String title) {
        MyTaskApplyActivity.actionActivity(RuntimeEnvironment.getApplication());
        Activity mine = ServicesTesting.next();
        ServicesTesting.tap(mine, title);
        return ServicesTesting.next();
    }

    /** Taps a button of the case that sits under "更多". */
    public static void more(Activity detail, String button) {
        Guards.waitForTap(SocialTesting.waitForExact(detail, "更多"));
        SocialTesting.clickRow(detail, "更多");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StandIn.waitFor(() -> SocialTesting.exact(popup, button) != null);
        Guards.waitForTap(SocialTesting.exact(popup, button));
        SocialTesting.clickRowIn(popup, button);
    }

    /** Agrees in the to-do case and passes it to the next handler, picked by name. */
    public static void agreeAndPass(Activity detail, String next) {
        SocialTesting.clickRow(detail, "同意");
        Activity fire = ServicesTesting.next();
        fire.findViewById(R.id.handler_container).performClick();
        Activity handlers = ServicesTesting.next();
        SocialTesting.waitForText(handlers, next);
        handlers.findViewById(R.id.checkbox).performClick();
        shadowOf(handlers).clickMenuItem(R.id.menu_confirm);
        SocialTesting.waitForText(fire, next);
        shadowOf(fire).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(fire::isFinishing);
    }
}
