/*
 * Drives POS peripherals the way the shop page's script would. The @Before method opens the POS
 * item's WebViewActivity, finds its MyWebView, and checks the loaded url. It fires onPageFinished
 * itself, then takes the Bridge registered under MyWebView.JS_NAMESPACE. Each call invokes the
 * bridge with a fresh cbId; answer then polls the last evaluated JavaScript until the callback for
 * that id appears, and can broadcast printer status while it waits. Results are checked three
 * ways: bytes written to device files under ShadowSTSerialPort.device, a USB printer's command
 * record reached by reflection through the pos feature object, and the callback text itself.
 */
package com.taltevo.android.pos;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.EditText;

import com.android.print.sdk.PrinterInstance;
import com.taltevo.android.R;
import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shop page on the POS drives its peripherals through the JS API: what reaches the
 * devices is read back from their stand-ins (the board's UART file, the price display's serial
 * file, the USB printer's record). As in the forum's WebPageTest, the test plays the page's
 * script: it calls the app's bridge object and reads the callback the app evaluates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.landetia.sdk", shadows = ShadowSTSerialPort.class)
public class PosWebPageTest {

    /**
     * Broadcast action carrying the receipt printer's status in its state extra. It is sent both
     * by answer and by the early-answer test.
     */
    private static final String PRINTER_STATUS = "android.intent.action.ESCSTATUS";

    private StandInServer server;
    private WebViewActivity page;
    private MyWebView webView;
    private Bridge bridge;
    /**
     * Incremented before every invoke, so each call waits for its own id and never matches an
     * earlier callback. JUnit builds a new instance per test, so it starts from zero each time.
     */
    private int callbackId;

    @Before
    public void openShopPage() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.ADA);
        page = (WebViewActivity) ParkTesting.item("POS");
        webView = find(page.getWindow().getDecorView());
        String url = StandIn.loadedPage(server, webView);
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/web/pos.html"));
        // Robolectric's WebView loads no page, so the test fires the client's onPageFinished
        // itself to run the app's page-finished handling.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        bridge = (Bridge) shadowOf(webView).getJavascriptInterface(MyWebView.JS_NAMESPACE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void customerDisplay_cashDrawer_andReceiptPrinter() throws Exception {
        // Actions and params pair by index, nine of each. The third param carries the display text
        // and the seventh the receipt line. Passing true makes the printer answer every status
        // query with state 0.
        String result = call("pos", "pos", "{\"vendorId\":0,"
                + "\"actions\":[\"DMLOpen\",\"DMLClear\",\"DMLWriteString\",\"DMLDisplay\",\"CDOpen\",\"EPOpen\",\"EPStringCmd\",\"EPClose\",\"DMLClose\"],"
                + "\"params\":[{},{},{\"text_utf8\":\"TOTAL 12.50\",\"line\":0,\"xOffset\":0,\"yOffset\":0,\"font\":16},{},{},{},"
                + "{\"str\":\"Receipt No.7 12.50\",\"time\":0},{},{}]}", true);
        assertTrue(result, result.contains("\"code\":0"));

        // Every write to the board's UART file is read back in one piece. contains checks only
        // that each sequence appears somewhere, not their order.
        byte[] uart = Files.readAllBytes(ShadowSTSerialPort.device("/dev/ttyMT1").toPath());
        assertTrue(contains(uart, "TOTAL 12.50".getBytes("GBK")));                        // customer display (channel 3)
        assertTrue(contains(uart, new byte[]{(byte) 0xFE, 0, 0, 4, 1}));                   // cash drawer opened (channel 4)
        assertTrue(contains(uart, new byte[]{(byte) 0xFE, 0, 2, 2, 0x6F, 0x0C, (byte) 0xFF})); // printer status asked
        assertTrue(contains(uart, "Receipt No.7 12.50\n".getBytes("GBK")));               // printed (channel 2)

        // the printer reports no paper: the page is told
        result = call("pos", "pos", "{\"vendorId\":0,\"actions\":[\"EPOpen\",\"EPStatus\"],\"params\":[{},{}]}", 0x04);
        assertTrue(result, result.contains("打印机缺纸"));
    }

    @Test
    public void priceDisplay_andUsbReceiptPrinter() throws Exception {
        // The price-display file is created before the call, and its absolute path is passed as
        // the port.
        File display = ShadowSTSerialPort.device("dev/ttyS3");
        display.getParentFile().mkdirs();
        display.createNewFile();
        String result = call("pos", "pos", "{\"vendorId\":1,\"actions\":[\"JWPOpenSerial\",\"JWPUpdatePrice\"],"
                + "\"params\":[{\"port\":\"" + display.getAbsolutePath() + "\",\"baudRate\":9600},{\"price\":\"36.80\"}]}", false);
        assertTrue(result, result.contains("\"code\":0"));
        byte[] shown = Files.readAllBytes(display.toPath());
        // The price characters must appear in one run with the bytes the test expects around them.
        assertTrue(contains(shown, new byte[]{0x1B, 0x51, 0x41, '3', '6', '.', '8', '0', 0x0D}));

        // no USB printer attached
        result = call("pos", "pos", "{\"vendorId\":1,\"actions\":[\"JWPOpenUsbPrinter\"],\"params\":[{}]}", false);
        // Asked before any USB device is registered, so the app must report that no printer was
        // found.
        assertTrue(result, result.contains("no usb printer"));

        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The serial reader stub returns the same serial the builder was given.
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 7, 1, 2, "JaWest", "Receipt Printer",
                "1.0", new android.hardware.usb.UsbConfiguration[0], "P-1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P-1";
                    }
                });
        // The second argument grants the app permission for the device.
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
        result = call("pos", "pos", "{\"vendorId\":1,\"actions\":[\"JWPOpenUsbPrinter\",\"JWPInitPrinter\",\"JWPSetFont\",\"JWPPrintText\"],"
                + "\"params\":[{},{},{\"width\":1,\"height\":1,\"bold\":1,\"underline\":0},{\"text\":\"Order 7 paid 36.80\"}]}", false);
        assertTrue(result, result.contains("\"code\":0"));
        // Reflection walks from the pos feature object into its fields jaWestPos,
        // jaWestUsbPrintHelper and printerInstance. The record lists the commands in the order
        // sent, so the list comparison also checks their order.
        PrinterInstance instance = (PrinterInstance) field(field(field(posApi(), "jaWestPos"), "jaWestUsbPrintHelper"), "printerInstance");
        assertEquals(Arrays.asList("init", "font:1,1,1,0", "text:Order 7 paid 36.80"), instance.getRecord());
    }

    @Test
    public void scannerDialog_andScanHead() {
        // keyboard-wedge scanner: 18 digits end the scan
        int id = ++callbackId;
        bridge.invoke("pos", "scanWatcherDialog", "{\"cbId\":" + id + ",\"arg\":{}}");
        // Idling lets the dialog show before it is looked up.
        ParkTesting.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_scan)).setText("690123456789012345");
        // No printer is involved, so answer sends no status broadcasts.
        String result = answer(id, false, 0);
        assertTrue(result, result.contains("\"desc\":\"690123456789012345\""));
        assertTrue(!dialog.isShowing());

        // closed without a scan
        id = ++callbackId;
        bridge.invoke("pos", "scanWatcherDialog", "{\"cbId\":" + id + ",\"arg\":{}}");
        ParkTesting.idle();
        // Closing without a scan must still call back, with code -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        result = answer(id, false, 0);
        assertTrue(result, result.contains("\"code\":-1"));

        // the hardware scan head: each scan the scanner service broadcasts reaches the page
        id = ++callbackId;
        bridge.invoke("idata", "listener", "{\"cbId\":" + id + ",\"arg\":{}}");
        ParkTesting.idle();
        // Sent with value, length and decodetime extras, and the page's callback must carry the
        // value.
        page.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892")
                .putExtra("length", 13).putExtra("decodetime", 40L));
        result = answer(id, false, 0);
        assertTrue(result, result.contains("\"value\":\"6901234567892\""));
    }

    @Test
    public void printerAnswersBeforeTheAppWaits() throws Exception {
        int id = ++callbackId;
        bridge.invoke("pos", "pos", "{\"cbId\":" + id + ",\"arg\":{\"vendorId\":0,\"actions\":[\"EPOpen\",\"EPStatus\"],\"params\":[{},{}]}}");
        ParkTesting.idle();
        File uart = ShadowSTSerialPort.device("/dev/ttyMT1");
        // While the test holds the monitor of the uPos object, any app code synchronizing on that
        // object stays blocked. The status answer is therefore broadcast and handled before that
        // code can run.
        synchronized (field(posApi(), "uPos")) {
            // the status is asked, and the printer answers once, before the app's thread waits
            StandIn.waitFor(() -> uart.length() > 0);
            page.sendBroadcast(new Intent(PRINTER_STATUS).putExtra("state", 0));
            ParkTesting.idle();
        }
        String result = answer(id, false, 0);
        assertTrue(result, result.contains("\"code\":0"));
    }

    private String call(String feature, String method, String arg, boolean printerAnswers) {
        // Maps true to printer state 0 and false to -1, which turns off the status answers.
        return call(feature, method, arg, printerAnswers ? 0 : -1);
    }

    /** Calls taltevo.FEATURE.METHOD(arg); the receipt printer (when printerState >= 0) answers every status query so. */
    private String call(String feature, String method, String arg, int printerState) {
        int id = ++callbackId;
        bridge.invoke(feature, method, "{\"cbId\":" + id + ",\"arg\":" + arg + "}");
        // Any printerState of 0 or more turns on answering with that state.
        return answer(id, printerState >= 0, printerState);
    }

    private String answer(int id, boolean printerAnswers, int printerState) {
        ShadowWebView web = shadowOf(webView);
        // An array, so the polling lambda can change it. Starting at 0 makes the first poll
        // broadcast at once.
        long[] next = {0};
        StandIn.waitFor(() -> {
            // Broadcasts at most once every 300 ms: after a broadcast at time t, polls before
            // t+300 send nothing.
            if (printerAnswers && System.currentTimeMillis() > next[0]) {
                // the board broadcasts the printer's status after it was asked
                page.sendBroadcast(new Intent(PRINTER_STATUS).putExtra("state", printerState));
                next[0] = System.currentTimeMillis() + 300;
            }
            String js = web.getLastEvaluatedJavascript();
            // The quote after the id keeps id 1 from matching a callback for id 12.
            return js != null && js.startsWith("taltevo$callback.on('" + id + "'");
        });
        return web.getLastEvaluatedJavascript();
    }

    private Object posApi() throws Exception {
        // Reads the bridge's page field, then that page's features map, and takes the entry keyed
        // by the feature name.
        Map<?, ?> features = (Map<?, ?>) field(field(bridge, "page"), "features");
        return features.get("pos");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so the loop climbs to
        // superclasses to find inherited private fields. The most-derived declaration wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /**
     * Depth-first in child order, so the first MyWebView found wins. Returns null when the tree
     * holds none.
     */
    private static MyWebView find(android.view.View view) {
        if (view instanceof MyWebView) {
            return (MyWebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                MyWebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean contains(byte[] all, byte[] part) {
        // Tries every start where part still fits, so a 5-byte array and 2-byte part test starts 0
        // to 3. An empty part matches at 0, and a part longer than the array never enters the
        // loop.
        for (int i = 0; i + part.length <= all.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(all, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }
}
