/*
 * Payload class with no fields; Gson encodes an instance of it as an empty JSON object.
 */
package com.taltevo.rest.rpc;

public class HeartbeatPdu {
}
