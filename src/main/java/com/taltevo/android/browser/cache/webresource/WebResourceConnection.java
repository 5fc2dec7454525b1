/*
 * Wraps a single GET for a web resource behind an abstract connection, so that callers can connect
 * and read the status, headers and body without knowing the transport. The base class serializes
 * connect, stream and length access, and it caches the body stream. The default implementation
 * builds a URLConnection from the request's source url and applies timeouts, the eTag, cookie and
 * user agent from the Intent extras, and any configured custom headers. Failures come back as
 * negative codes rather than exceptions.
 */
package com.taltevo.android.browser.cache.webresource;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

abstract public class WebResourceConnection {
    private static final String TAG = WebResourceConnection.class.getSimpleName();
    public static final String HTTP_HEAD_FILED_USER_AGENT = "User-Agent";
    public static final String HTTP_HEAD_FIELD_COOKIE = "Cookie";
    public static final String HTTP_HEAD_FIELD_CONTENT_TYPE = "Content-Type";
    public static final String CUSTOM_HEAD_FILED_ETAG = "eTag";

    /**
     * origin params
     */
    protected final WebResourceRequest webResourceRequest;
    /**
     * This is never null, because the constructor substitutes an empty Intent; the header lookups
     * below can therefore call getStringExtra without checks.
     */
    protected final Intent intent;

    /**
     * The response body stream.
     */
    protected BufferedInputStream responseStream;

    /*
     * API
     */
    public WebResourceConnection(WebResourceRequest request, Intent intent) {
        this.webResourceRequest = request;
        this.intent = (intent == null) ? new Intent() : intent;
    }


    /**
     * Synchronized on the connection so that only one thread runs internalConnect at a time; the
     * result is 0 on success or a negative code.
     */
    public synchronized int connect() {
        return internalConnect();
    }

    protected abstract int internalConnect();


    public abstract void disconnect();

    /**
     * The stream is created once and then reused, so every caller reads from the same position. A
     * failed creation leaves it null, and the next call tries again.
     */
    public synchronized BufferedInputStream getResponseStream() {
        if (responseStream == null) {
            responseStream = internalGetResponseStream();
        }
        return responseStream;
    }

    protected abstract BufferedInputStream internalGetResponseStream();

    public synchronized int getContentLength() {
        return internalGetContentLength();
    }

    protected abstract int internalGetContentLength();

    public abstract int getResponseCode();

    public abstract Map<String, List<String>> getResponseHeaderFields();

    public abstract String getResponseHeaderField(String key);


    /**
     * Default transport built on java.net.URLConnection. connectionImpl is null when the url is
     * empty or malformed, and every method below then returns its failure value: -1, null or 0.
     */
    public static class WebResourceConnectionDefaultImpl extends WebResourceConnection {
        /*
         * origin params
         */
        protected final URLConnection connectionImpl;

        /*
         * Create connection.
         */
        public WebResourceConnectionDefaultImpl(WebResourceRequest request, Intent intent) {
            super(request, intent);

            this.connectionImpl = createConnection();
            initConnection(this.connectionImpl);
        }

        protected URLConnection createConnection() {
            URLConnection conn = null;

            String connectTo = webResourceRequest.srcUrl;

            if (TextUtils.isEmpty(connectTo))
                return conn;

            try {
                URL url = new URL(connectTo);
                conn = url.openConnection();
                // Redirects are not followed, so a 3xx status reaches getResponseCode as it is
                // instead of the redirected body.
                if (conn!=null && conn instanceof HttpURLConnection) {
                    ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
                }
            } catch (Throwable e) {
                // Any failure while building the URL or opening the connection yields a null
                // connection rather than an exception.
                if(conn != null) {
                    conn = null;
                }
            }

            return conn;
        }

        /**
         * Returns false only when there is no connection. Headers must be set here, before
         * connect, because URLConnection rejects request properties once connected.
         */
        protected boolean initConnection(URLConnection conn) {
            if (conn != null) {
                WebResourceConnectionConfig config = webResourceRequest.connectionConfig;

                conn.setConnectTimeout(config.CONNECT_TIMEOUT_MILLIS);
                conn.setReadTimeout(config.READ_TIMEOUT_MILLIS);

                String customETag = intent.getStringExtra(CUSTOM_HEAD_FILED_ETAG);
                // A missing eTag still sends an empty If-None-Match header.
                customETag = (customETag != null)?customETag:"";

                conn.setRequestProperty("If-None-Match", customETag);

                // This sets a literal "method" header; the HTTP verb itself stays the
                // URLConnection default, GET.
                conn.setRequestProperty("method", "GET");
                // Because gzip is requested, internalGetResponseStream checks the Content-Encoding
                // and unwraps gzip bodies itself.
                conn.setRequestProperty("Accept-Encoding", "gzip");
                conn.setRequestProperty("Accept-Language", "zh-CN,zh;");


                // Custom headers are applied after the defaults, so a custom header with the same
                // name replaces the default value.
                if (config.customRequestHeaders != null && config.customRequestHeaders.size() != 0) {
                    for (Map.Entry<String, String> item : config.customRequestHeaders.entrySet()) {
                        conn.setRequestProperty(item.getKey(), item.getValue());
                    }
                }

                String cookie = intent.getStringExtra(HTTP_HEAD_FIELD_COOKIE);
                if (!TextUtils.isEmpty(cookie)){
                    conn.setRequestProperty(HTTP_HEAD_FIELD_COOKIE, cookie);
                }

                conn.setRequestProperty(HTTP_HEAD_FILED_USER_AGENT, intent.getStringExtra(HTTP_HEAD_FILED_USER_AGENT));

                return true;
            }
            return false;
        }

        @Override
        synchronized protected int internalConnect() {
            int returnCode = -1;
            // A non-HTTP connection or a null connectionImpl skips connecting and returns -1.
            if(connectionImpl instanceof HttpURLConnection) {
                final HttpURLConnection httpURLConnection = (HttpURLConnection) connectionImpl;

                try {
                    httpURLConnection.connect();
                    returnCode = 0;
                } catch (Throwable e) {
                    String errorMsg = e.getMessage();
                    ELog.e(TAG, "connect error:" + errorMsg);

                    // Errors map to codes. A SocketTimeoutException, or a message containing
                    // "timeoutexception", gives -902. Other IOExceptions give -901, a
                    // NullPointerException gives -903, and anything else keeps -1.
                    if (e instanceof IOException) {
                        if (e instanceof SocketTimeoutException) {
                            returnCode = -902;
                        } else if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.contains("timeoutexception"))) {
                            returnCode = -902;
                        } else {
                            returnCode = -901;
                        }
                    } else if (e instanceof NullPointerException) {
                        returnCode = -903;
                    }
                }
            }
            return returnCode;
        }

        @Override
        public void disconnect() {
            if(connectionImpl instanceof HttpURLConnection) {
                final HttpURLConnection httpURLConnection = (HttpURLConnection) connectionImpl;

                // On the main thread the disconnect is handed to the app thread pool, so this call
                // returns at once and the close happens later.
                if(Looper.myLooper() == Looper.getMainLooper()){
                    // keep network work off the main thread
                    TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Void>() {
                        @Override
                        public Void run(ThreadPool.JobContext jc) {
                            try {
                                httpURLConnection.disconnect();
                            } catch (Throwable e) {
                                ELog.e(TAG, "disconnect error:" + e.getMessage());
                            }
                            return null;
                        }
                    });
                } else {
                    try {
                        httpURLConnection.disconnect();
                    } catch (Exception e) {
                        ELog.e(TAG, "disconnect error:" + e.getMessage());
                    }
                }

            }
        }

        @Override
        protected BufferedInputStream internalGetResponseStream() {
            // Repeats the base class's cache check; a failure leaves responseStream null so the
            // next call can retry.
            if (responseStream == null) {
                if (connectionImpl != null) {
                    try {
                        InputStream rawStream = connectionImpl.getInputStream();
                        // A gzip-encoded body is wrapped in GZIPInputStream so readers get
                        // decompressed bytes, while getContentLength still reports the header
                        // value, which is the compressed size.
                        if ("gzip".equalsIgnoreCase(connectionImpl.getContentEncoding())) {
                            responseStream = new BufferedInputStream(new GZIPInputStream(rawStream));
                        } else {
                            responseStream = new BufferedInputStream(rawStream);
                        }
                    } catch (Throwable e) {
                        ELog.e(TAG, "getResponseStream error:" + e.getMessage() + ".");
                        responseStream = null;
                    }
                }
            }
            return responseStream;
        }

        @Override
        protected int internalGetContentLength() {
            // Gives 0 without a connection, and URLConnection's -1 when the length is unknown.
            return (connectionImpl != null) ? connectionImpl.getContentLength() : 0;
        }

        @Override
        public int getResponseCode() {
            // HttpURLConnection.getResponseCode connects on its own if connect was not called.
            // Failures use the same code mapping as internalConnect.
            int returnCode = -1;
            if(connectionImpl instanceof HttpURLConnection) {
                try {
                    returnCode = ((HttpURLConnection) connectionImpl).getResponseCode();
                } catch (Throwable e) {
                    String errorMsg = e.getMessage();
                    ELog.e(TAG, "getResponseCode error:" + errorMsg);

                    if (e instanceof IOException) {
                        if (e instanceof SocketTimeoutException) {
                            returnCode = -902;
                        } else if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.contains("timeoutexception"))) {
                            returnCode = -902;
                        } else {
                            returnCode = -901;
                        }
                    } else if (e instanceof NullPointerException) {
                        returnCode = -903;
                    }
                }
            }
            return returnCode;
        }

        @Override
        public Map<String, List<String>> getResponseHeaderFields() {
            return connectionImpl == null ? null : connectionImpl.getHeaderFields();
        }

        @Override
        public String getResponseHeaderField(String key) {
            // The key is looked up in lower case, so it matches only where the header map uses
            // lower-case keys. Several values are joined with commas, e.g. "a" and "b" give "a,b".
            Map<String, List<String>> headFildes = getResponseHeaderFields();
            if (headFildes == null || headFildes.size() == 0)
                return null;

            List<String> values = headFildes.get(key.toLowerCase());
            if (values != null && values.size() != 0) {
                StringBuilder stringBuilder = new StringBuilder(values.get(0));
                for (int i = 1, size = values.size(); i < size; i++) {
                    stringBuilder.append(',');
                    stringBuilder.append(values.get(i));
                }
                return stringBuilder.toString();
            }

            return null;
        }
    }
}
