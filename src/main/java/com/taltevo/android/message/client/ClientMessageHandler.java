package com.taltevo.android.message.client;

import com.taltevo.rest.rpc.PduFrame;

/**
 * One step of a frame pipeline: returns the frame for the next handler, or null to stop.
 */
public interface ClientMessageHandler {
    PduFrame onClientMessage(PduFrame frame);
}
