package com.taltevo.android.vendor.modual.park;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.account.DataInitialFragment;
import com.taltevo.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;

import standin.server.Account;
import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the parking, reservation, pay and device tests: the stand-in (the seeded
 * company's people as users of Tech Park, the pay server), logging on (AppStart), routes and started screens,
 * taps as a finger does them, photos picked, and the phone's WeChat app.
 */
public final class ParkTesting {

    /** A staff member of the park's company (Tech Park); ADA also lets cars out. */
    public static final String ADA = "13900000001";
    public static final String CAI = "13900000003";

    private ParkTesting() {
    }

    public static StandInServer start() throws IOException {
        // a new process: the local broadcasts reach no receiver of the last test's screens (its pay screens)
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        StandInServer server = AppStart.start(ADA, "13900000002", CAI);
        String[][] names = {{ADA, "Ada Admin"}, {"13900000002", "Ben Baker"}, {CAI, "Cai Chen"}};
        for (String[] name : names) {
            Account account = server.part(CoreEndpoints.class).account(name[0]);
            account.profile.addProperty("nickName", name[1]);
        }
        server.part(ContactEndpoints.class).linkScenes();
        return server;
    }

    /**
     * Logs on (AppStart), then loads the user's scenes as the main screen does (its
     * DataInitialFragment) until their company (in Tech Park) is the current scene. The main screen itself is shown
     * only for an item the user taps on it (item): its tab fragments sit in one main screen at a time.
     */
    public static void logOn(String phone) {
        AppStart.logOn(phone);
        AppStart.forgetStarted();
        AppStart.show(new Intent(RuntimeEnvironment.getApplication(), FragmentLaunch.class)
                .putExtra("fragmentName", DataInitialFragment.class.getName()));
        StandIn.waitFor(() -> EntityHelper.getEntityContextId() != 0);
        AppStart.forgetStarted();
    }

    /** Taps the job's item on the main screen (AppStart.tapItem) and shows the screen it opened. */
    public static Activity item(String label) {
        AppStart.tapItem(label);
        return showNext();
    }

    /** Opens the route as the app does and shows the screen it started. */
    public static Activity open(String url) {
        Router.open(RuntimeEnvironment.getApplication(), url);
        return showNext();
    }

    /** Shows the next screen the app starts (waiting for it). */
    public static Activity showNext() {
        return showNextController().get();
    }

    /** As showNext, with the controller that moves the screen through its life (pause, resume). */
    public static ActivityController<? extends Activity> showNextController() {
        Intent[] next = new Intent[1];
        // waits for the screen; an app outside (WeChat, Alipay, a browser) is only asked to start: not shown here
        StandIn.waitFor(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null
                    && next[0].getComponent().getClassName().startsWith("com.taltevo.");
        });
        return controller(next[0]);
    }

    public static Activity show(Intent intent) {
        return controller(intent).get();
    }

    private static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity shows a view whose text contains this. */
    public static View waitForText(Activity activity, String text) {
        return waitForText(activity.getWindow().getDecorView(), text);
    }

    public static View waitForText(View root, String text) {
        return waitFor(root, text, false);
    }

    private static View waitFor(View root, String text, boolean exact) {
        View[] found = new View[1];
        try {
            StandIn.waitFor(() -> (found[0] = findText(root, text, exact)) != null);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            texts(root, shown);
            throw new AssertionError("no \"" + text + "\" among" + shown);
        }
        return found[0];
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static View findText(View view, String text, boolean exact) {
        return SocialTesting.find(view, text, exact);
    }

    /** The window of the dialog shown last (waiting for one). */
    public static View dialog() {
        return dialogShown().getWindow().getDecorView();
    }

    /** The dialog shown last (waiting for one). */
    public static android.app.Dialog dialogShown() {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a view showing exactly this text, then taps it as a finger does (see tap(View)). */
    public static void tap(Activity activity, String text) {
        tap(waitFor(activity.getWindow().getDecorView(), text, true));
    }

    /** Waits until the dialog shown last (a showing one) shows a text containing this. */
    public static View waitForDialogText(String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (found[0] = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, false)) != null);
        return found[0];
    }

    /** Waits for the text in the dialog shown last, then taps it. */
    public static void tapInDialog(String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (found[0] = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text, true)) != null);
        tap(found[0]);
    }

    /** The tap lands on the nearest clickable view or list row around the view, as a finger's does. */
    public static void tap(View view) {
        // once the view's click guard takes the tap (the app ignores a view's repeats within 200 ms)
        View target = view;
        while (target != null) {
            if (target.isClickable() && target.hasOnClickListeners()) {
                Guards.waitForItem(target);
                target.performClick();
                idle();
                return;
            }
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                if (list.getOnItemClickListener() instanceof OnMildItemClickListener) {
                    Guards.waitForTap(target);
                }
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** Types into the text field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The user picks a photo in the picker the activity opened: it is written where the app asked
     * ("out-path") and the picker answers OK.
     */
    public static void pickPhoto(Activity activity) throws IOException {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", new java.io.File(picker.intent.getStringExtra("out-path")));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** The phone has the WeChat app (signed as WeChat is), so the pay screens offer WeChat pay. */
    public static void installWeChat() throws Exception {
        Class<?> comm = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm");
        Field signature = comm.getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat returns from a payment to the app's WXPayEntryActivity with this result code. */
    public static void weChatAnswers(int errCode) throws Exception {
        Bundle extras = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.toBundle(extras);
        String content = "pay";
        int sdkVersion = 0x27000D00;
        Class<?> checksum = Class.forName("com.tencent.mm.opensdk.channel.a.a");
        byte[] sum = (byte[]) checksum.getMethod("a", String.class, int.class, String.class)
                .invoke(null, content, sdkVersion, "com.tencent.mm");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", sum);
        intent.putExtra("_wxapi_command_type", 5);
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        idle();
    }
}
