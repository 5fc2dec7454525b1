/*
 * Serves cached JavaScript, CSS and image files to the web view from local storage. On a miss it
 * schedules a background fetch through the inherited flow_connection, so that a later request can
 * be served locally. The file is found by the engine runtime's url identifier plus the file
 * extension.
 */
package com.taltevo.android.browser.cache.webresource;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;

import java.io.InputStream;

import org.apache.commons.io.Charsets;

public class StandardWebResourceSession extends WebResourceSession {

    private static String TAG = StandardWebResourceSession.class.getSimpleName();

    public StandardWebResourceSession(WebResourceConnectionConfig connectionConfig) {
        super(connectionConfig);
    }

    @Override
    protected WebResourceResponse onRequestResource(final String url) {
        // Only these extensions are intercepted; any other extension returns null, which lets the
        // web view load the resource normally.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension.equals("js") || extension.equals("css") || WebResourceFileUtils.isFileExtensionImage(extension)){
            String id = WebResourceEngine.getInstance().getRuntime().generateUrlIdentifier(url);
            String path = WebResourceFileUtils.getResourcePath(id, extension);
            InputStream is = WebResourceFileUtils.readFileInputStream(path);
            if(is != null) {
                // The body is labeled UTF-8 for every type, images included.
                return new WebResourceResponse(WebResourceUtils.getMime(url), Charsets.UTF_8.name(), is);
            }

            // not cached yet: fetch it in the background for later requests
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(WebResourceEngine.getInstance().getRuntime().getContext()) {
                @Override
                protected Object doInBackground(Object target, Object... params) {
                    StandardWebResourceSession.this.flow_connection(url);
                    return null;
                }
            });
        }

        // A miss also returns null, so the current request goes to the network while the
        // background fetch runs.
        return null;
    }
}
