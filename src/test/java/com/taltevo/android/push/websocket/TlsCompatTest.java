/*
 * Checks how TlsCompat.degrade maps an access point by its first argument. Kind 0 gives a ws URL
 * ending in /client with the port kept, and kind 1 gives one ending in /pusher with port 443 taken
 * to 80. Kind 2 returns the input unchanged, and a null access point stays null.
 */
package com.taltevo.android.push.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WebSocket addresses that the message client and the push service connect to. */
@RunWith(RobolectricTestRunner.class)
public class TlsCompatTest {

    @Test
    public void accessPointsBecomeClientAndPusherAddresses() {
        assertEquals("ws://10.0.2.2:8080/client", TlsCompat.degrade(0, "10.0.2.2:8080"));
        assertEquals("ws://host:80/pusher", TlsCompat.degrade(1, "host:443"));
        assertEquals("host:443", TlsCompat.degrade(2, "host:443"));
        assertNull(TlsCompat.degrade(0, (String) null));
    }
}
