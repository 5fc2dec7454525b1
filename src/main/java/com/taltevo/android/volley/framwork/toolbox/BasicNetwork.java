/*
 * Volley's network layer, built here only over this package's HurlStack.
 */
package com.taltevo.android.volley.framwork.toolbox;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    public BasicNetwork(HurlStack httpStack) {
        super(httpStack);
    }
}
