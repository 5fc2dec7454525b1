/*
 * Volley's HttpURLConnection stack under this package's name, unchanged.
 */
package com.taltevo.android.volley.framwork.toolbox;

public class HurlStack extends com.android.volley.toolbox.HurlStack {
}
