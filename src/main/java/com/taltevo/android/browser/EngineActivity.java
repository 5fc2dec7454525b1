package com.taltevo.android.browser;

import android.os.Bundle;

import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.support.json.JSONObject;

/**
 * Shows a page given as "start_mode" and "content": mode 7 is a plain URL, mode 0 a launch JSON
 * whose "url" is loaded.
 */
public class EngineActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String content = getIntent().getStringExtra("content");
        String url = content;
        if (content != null && getIntent().getIntExtra("start_mode", 0) != MyWebView.START_MODE_URL) {
            url = new JSONObject(content).getString("url", null);
        }
        getIntent().putExtra("key_url", url);
        super.onCreate(savedInstanceState);
    }
}
