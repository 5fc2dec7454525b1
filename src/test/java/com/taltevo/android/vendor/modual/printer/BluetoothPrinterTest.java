/*
 * Checks that a print call from a web page reaches the Bluetooth printer. The test pairs one
 * printer with Robolectric's adapter, opens the shop page and invokes the printer feature through
 * the JavaScript bridge. It then builds the printer service the app asked for and picks the
 * printer in the chooser. Once the service's work thread is connected, a reader thread drains the
 * socket's output sink into a buffer, and the test waits until the receipt text appears in it. The
 * service is destroyed and the server stopped after the test.
 */
package com.taltevo.android.vendor.modual.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.taltevo.android.browser.MyWebView;
import com.taltevo.android.browser.features.Bridge;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;
import com.taltevo.android.vendor.modual.printer.common.WorkService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shop page prints an order receipt on the paired Bluetooth printer: the app starts its
 * printer service, the user picks the printer, the receipt goes out as ESC/POS over the
 * Bluetooth socket (read back from Robolectric's socket).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

    /**
     * The order handed to the page's print call. The checks look for its shop name, order number,
     * an item, the buyer's address and the note; the second content group has no items.
     */
    private static final String ORDER = "{\"shopName\":\"Park Cafe\",\"shopContact\":\"0755-1234\",\"orderNo\":\"NO.20240007\","
            + "\"orderTime\":\"2024-05-06 12:30\",\"orderContent\":[{\"name\":\"Drinks\",\"items\":[{\"content\":\"Latte\","
            + "\"amount\":\"2\",\"money\":\"36.00\"}]},{\"name\":\"Gifts\"}],\"deliverFee\":{\"name\":\"Delivery\",\"money\":\"3.00\"},"
            + "\"payment\":{\"method\":\"Paid\",\"money\":\"39.00\"},\"buyer\":{\"name\":\"Cai\",\"phone\":\"13900000003\","
            + "\"address\":\"Block A 501\"},\"note\":\"less ice\"}";

    private StandInServer server;
    /**
     * Null until the print call has led to building the service, which is why stop checks it.
     */
    private ServiceController<WorkService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void pagePrintsOrder_onThePairedPrinter() throws Exception {
        server = ParkTesting.start();
        ParkTesting.logOn(ParkTesting.ADA);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("DP-58");
        // A single bonded device named DP-58, the name the chooser row is tapped by.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

        Activity page = ParkTesting.open("zl://browser/i?url=" + server.getBaseUrl() + "/web/shop-orders.html");
        MyWebView webView = find(page.getWindow().getDecorView());
        String url = StandIn.loadedPage(server, webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        Bridge bridge = (Bridge) shadowOf(webView).getJavascriptInterface(MyWebView.JS_NAMESPACE);
        // The order goes in as a quoted JSON string, not an object, under content, with print type
        // 1.
        bridge.invoke("printer", "print", "{\"cbId\":1,\"arg\":{\"type\":1,\"content\":" + org.json.JSONObject.quote(ORDER) + "}}");
        // Runs the main looper so that the work the print call posted is carried out.
        ParkTesting.idle();

        // the system creates the printer service the app started, then the chooser shows
        service = Robolectric.buildService(WorkService.class).create();
        Activity chooser = ParkTesting.showNext();
        assertTrue(chooser instanceof ChoosePrinterActivity);
        ParkTesting.tap(chooser, "DP-58");

        StandIn.waitFor(() -> WorkService.workThread.isConnected());
        // The sink is an input stream of what the app writes to the socket.
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Copies the sink into printed on its own thread, since reads block. The thread ends when
        // read gives no bytes or throws, and the lock on printed is shared with the waiting check
        // below.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (java.io.IOException e) {
                // the printer was disconnected
            }
        });
        // Set as a daemon, so a read still blocked at the end does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();

        StandIn.waitFor(() -> chooser.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("连接成功"));
        StandIn.waitFor(() -> {
            synchronized (printed) {
                // The bytes are decoded as GBK, and the texts checked are ASCII, which GBK encodes
                // byte for byte. The note is awaited as the sign that the receipt has come
                // through.
                return new String(printed.toByteArray(), java.nio.charset.Charset.forName("GBK")).contains("less ice");
            }
        });
        String receipt = new String(printed.toByteArray(), java.nio.charset.Charset.forName("GBK"));
        assertTrue(receipt, receipt.contains("Park Cafe"));
        assertTrue(receipt, receipt.contains("NO.20240007"));
        assertTrue(receipt, receipt.contains("Latte"));
        assertTrue(receipt, receipt.contains("Block A 501"));
    }

    /**
     * Reads the private socket field of the service's static work thread, whose shadow holds the
     * written bytes.
     */
    private static BluetoothSocket socket() throws Exception {
        Field field = WorkService.WorkThread.class.getDeclaredField("socket");
        field.setAccessible(true);
        return (BluetoothSocket) field.get(WorkService.workThread);
    }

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
}
