package com.taltevo.android.plugin.wifi.rest;

import com.taltevo.rest.RestResponseBase;

/**
 * A network check reached its page.
 */
public class CheckNetworkRestResponse extends RestResponseBase {
}
