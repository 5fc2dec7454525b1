/*
 * Payload class with no fields; Gson encodes it as an empty JSON object.
 */
package com.taltevo.rest.rpc.client;

public class StoredMessageIndicationPdu {
}
