/*
 * Performs one HTTP request for a resource through a WebResourceConnection and exposes its status,
 * headers and body. The constructor passes the cookie, user agent and eTag to the connection in an
 * Intent, and connect must run before headers or body are read. Headers are merged with the
 * session's custom response headers under lowercase keys and cached on first use. The body is
 * either buffered into memory and decoded into serverRsp, or, if left unread, handed back as the
 * connection's raw stream. The synchronized readers share outputStream and serverRsp, so only one
 * of the two modes can deliver the body.
 */
package com.taltevo.android.browser.cache.webresource;

import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 资源服务，负责单个资源的http请求，并读取响应头和响应数据
 */
public class WebResourceServer {

    private static final String TAG = WebResourceServer.class.getSimpleName();

    /**
     * Set only when the connection's connect returns 0; otherwise it stays 0.
     */
    protected int responseCode;
    protected Map<String, List<String>> cachedResponseHeaders;
    protected String serverRsp;

    protected WebResourceConnection connectionImpl;
    private WebResourceSession session;
    protected WebResourceRequest webResourceRequest;

    /**
     * Collects body bytes across calls, so a read stopped by the break flag keeps what it has and
     * a later read appends to it.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();


    public WebResourceServer(WebResourceSession session, WebResourceRequest webResourceRequest) {
        this.session = session;//保持session Object
        Intent intent = new Intent();
        // The cookie for the source URL is looked up at construction time, so cookies set
        // afterwards are not sent with this request.
        intent.putExtra("Cookie", WebResourceEngine.getInstance().getRuntime().getCookie(webResourceRequest.srcUrl));
        intent.putExtra("User-Agent", WebResourceEngine.getInstance().getRuntime().getUserAgent());
        intent.putExtra("eTag", webResourceRequest.eTag);
        connectionImpl = new WebResourceConnection.WebResourceConnectionDefaultImpl(webResourceRequest, intent);
        this.webResourceRequest = webResourceRequest;
    }

    public int connect() {
        int resultCode = 0;
        // A nonzero code from the connection is returned unchanged and the HTTP status is not
        // read. After a 0 result, 200, 304 and every other status still return 0, and the caller
        // inspects getResponseCode.
        resultCode = connectionImpl.connect();
        if (resultCode == 0) {
            //处理网络状态码非200时的处理逻辑
            responseCode = connectionImpl.getResponseCode();
            switch (responseCode) {
                case HttpURLConnection.HTTP_NOT_MODIFIED: //304
                    resultCode = 0;
                    break;
                case HttpURLConnection.HTTP_OK: //200
                    resultCode = 0;
                    break;
                default: {
                    break;
                }
            }
        }

        return resultCode;
    }

    public void disconnect() {
        InputStream inputStream;
        try {
            // Errors while closing are ignored, so the connection is disconnected in every case.
            inputStream = connectionImpl.getResponseStream();
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Throwable e1) {
        }
        connectionImpl.disconnect();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaderFields() {
        // The map is built once, and later calls return the same map even if the config or the
        // connection's headers change.
        if (cachedResponseHeaders == null) {
            cachedResponseHeaders = new HashMap<>();

            //1.添加自定义 headers， Sample:cross aross domain
            if (null != session.config.customResponseHeaders && session.config.customResponseHeaders.size() > 0) {
                for (Map.Entry<String, String> entry : session.config.customResponseHeaders.entrySet()) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        List<String> tmpHeaderList = cachedResponseHeaders.get(key.toLowerCase());
                        if (tmpHeaderList == null) {
                            tmpHeaderList = new ArrayList<String>(1);
                            cachedResponseHeaders.put(key.toLowerCase(), tmpHeaderList);
                        }
                        // Custom headers whose keys differ only in case share one list: "X-A: 1"
                        // and "x-a: 2" give x-a -> [1, 2].
                        tmpHeaderList.add(entry.getValue());
                    }
                }
            }

            //2.添加服务器在返回的（标准）headers（据资料需要注意的是：A）重复有非重复，使用时通过逗号分割。B）注意大小写问题）
            Map<String, List<String>> headers_from_server = connectionImpl.getResponseHeaderFields();
            if (null != headers_from_server) {
                if (!headers_from_server.isEmpty()) {
                    Set<Map.Entry<String, List<String>>> entrySet = headers_from_server.entrySet();
                    //2.1转换成小写 storeHeaders
                    for (Map.Entry<String, List<String>> entry : entrySet) {
                        String key = entry.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            // put replaces instead of merging, so a server header with the same
                            // lowercase name as a custom header overrides it.
                            cachedResponseHeaders.put(key.toLowerCase(), entry.getValue());
                        } else {
                            // A null or empty key is stored unchanged, since a null key cannot be
                            // lowercased.
                            cachedResponseHeaders.put(key, entry.getValue());
                        }
                    }
                }
            }
        }
        return cachedResponseHeaders;
    }

    public String getResponseHeaderField(String key) {
        //不区分大小写敏感
        Map<String, List<String>> responseHeaders = getResponseHeaderFields();
        List<String> responseHeaderValues;
        if (responseHeaders == null
                || responseHeaders.size() == 0
                || (responseHeaderValues = responseHeaders.get(key.toLowerCase())) == null
                || responseHeaderValues.size() == 0) {
            return null;
        }

        // Several values are joined with commas: ["no-cache", "no-store"] becomes
        // "no-cache,no-store".
        StringBuilder stringBuilder = new StringBuilder(responseHeaderValues.get(0));
        for (int i = 1, size = responseHeaderValues.size(); i < size; i++) {
            stringBuilder.append(',');
            stringBuilder.append(responseHeaderValues.get(i));
        }
        return stringBuilder.toString();
    }

    public synchronized InputStream getResponseStream(AtomicBoolean breakConditions) {
        // The raw stream comes back only if reading succeeded and no text was decoded. A flag that
        // is already true skips buffering entirely, which is how the session gets an untouched
        // stream to copy.
        boolean ret = readServerResponse(breakConditions);
        if (ret && TextUtils.isEmpty(serverRsp)) {
            return connectionImpl.getResponseStream();
        } else { //读取失败或已以文本的形式返回，则返回空，交给调用方处理
            return null;
        }
    }

    /**
     * Replaces any existing list under the lowercased key.
     */
    private void addResponseHeaderFields(String key, String... values) {
        ArrayList<String> field = new ArrayList<String>(values.length);
        Collections.addAll(field, values);
        getResponseHeaderFields().put(key.toLowerCase(), field);
    }

    public synchronized String getResponseData(boolean readUntilEnd) {
        // With readUntilEnd false, this only returns what an earlier full read decoded, which may
        // be null.
        if (readUntilEnd && TextUtils.isEmpty(serverRsp)) {
            readServerResponse(null);
        }
        return serverRsp;
    }

    public synchronized int getResponseContentLength() {
        return connectionImpl.getContentLength();
    }

    private boolean readServerResponse(AtomicBoolean breakCondition) {
        // Once a body has been decoded, later calls do no I/O and report success.
        if (TextUtils.isEmpty(serverRsp)) {
            BufferedInputStream bufferedInputStream = connectionImpl.getResponseStream();
            if (bufferedInputStream == null) {
                return false;
            }

            try {
                byte[] buffer = new byte[session.config.READ_BUF_SIZE];
                int len = 0;
                // With a null flag the body is read to its end. A flag that is or becomes true
                // stops the loop between chunks and leaves the bytes read so far in outputStream.
                while (breakCondition == null || !breakCondition.get()) {
                    len = bufferedInputStream.read(buffer);
                    if (-1 == len) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }

                // Text is decoded only when the stream actually ended, so a stop by the flag
                // leaves serverRsp empty. The charset comes from the headers after
                // WebResourceUtils filters them.
                if (len == -1) {
                    HashMap<String, String> headers = WebResourceUtils.getFilteredHeaders(this.getResponseHeaderFields());
                    serverRsp = outputStream.toString(WebResourceUtils.getCharset(WebResourceUtils.getCharsetFromHeaders(headers)));
                }
            } catch (Exception e) {
                // Any read or decode error reports failure, so getResponseStream returns null.
                return false;
            }
        }
        return true;
    }

    public WebResourceRequest getWebResourceRequest() {
        return webResourceRequest;
    }
}
