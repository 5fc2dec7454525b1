package com.taltevo.android.volley.vendor.tools;

/**
 * Debug output of a request or an answer.
 */
public class Formater2 {

    public static void outJsonObject(String title, String tag, String url, String json) {
        Logger.d("Volley", title + tag + " " + url + "\n" + json);
    }
}
