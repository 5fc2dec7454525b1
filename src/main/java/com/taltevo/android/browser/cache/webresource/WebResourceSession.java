/*
 * Abstract base for a session that intercepts WebView resource requests and can serve them from
 * cache. Calls arrive through the bound WebResourceSessionClient at onClientRequestResource, which
 * checks the session state and the runtime's cacheable-URL rule before handing the URL to
 * onRequestResource, which subclasses override. flow_connection fetches a URL synchronously,
 * writes a 200 body to the cache file and records its encoding in preferences. In-flight requests
 * are tracked in a map keyed by URL so duplicates are skipped and clearRequest can disconnect
 * them.
 */
package com.taltevo.android.browser.cache.webresource;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.taltevo.android.developer.ELog;

import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WebResourceSession
 * 代理资源请求返回自定义流
 */
public abstract class WebResourceSession {

    private static final String TAG = WebResourceSession.class.getSimpleName();

    public static final int STATE_READY = 0; // 准备
    public static final int STATE_DESTROY = 1; // 已销毁

    /**
     * An entry exists only while flow_connection runs: it is added before connecting and removed
     * at the end.
     */
    private ConcurrentHashMap<String, WebResourceServer> mWebResourceServers = new ConcurrentHashMap<>(); // http请求列表
    private AtomicInteger mSessionState = new AtomicInteger(STATE_READY);
    //用户配置的会话参数
    public WebResourceConnectionConfig config;

    //绑定数据监听
    private WebResourceSessionClient sessionClient;

    public WebResourceSession(WebResourceConnectionConfig config) {
        this.config = config;
    }

    /**
     * called 方式在webview内部线程被调用，并且不是主线程
     */
    public final WebResourceResponse onClientRequestResource(String url) {
        // Once the session is destroyed, or when the runtime does not allow caching for the URL,
        // no response is produced.
        if (mSessionState.get() == STATE_DESTROY) {
            return null;
        } else {
            if (WebResourceEngine.getInstance().getRuntime().isUrlSupportCache(url)) {
                return onRequestResource(url);
            } else {
                return null;
            }
        }
    }

    /**
     * The default serves nothing; subclasses override this to build a response.
     */
    protected WebResourceResponse onRequestResource(String url) {
        return null;
    }

    /**
     * 建立应用层连接监听回调
     */
    public void bindSessionClient(WebResourceSessionClient sessionClient) {
        // Only the first client is bound and later calls are ignored. The binding runs both ways,
        // so the client can forward requests back to this session.
        if (this.sessionClient == null) {
            this.sessionClient = sessionClient;
            this.sessionClient.bindSession(this);
        }
    }

    /**
     * 获取Session绑定的客户端代理
     */
    public WebResourceSessionClient getSessionClient() {
        return this.sessionClient;
    }

    /**
     * 清除所有请求
     */
    public void clearRequest() {
        for (Enumeration<WebResourceServer> e = mWebResourceServers.elements(); e.hasMoreElements(); ) {
            WebResourceServer webResourceServer = e.nextElement();
            webResourceServer.disconnect();
        }
        mWebResourceServers.clear();
    }

    /**
     * session销毁
     */
    public void destroy() {
        this.clearRequest();
        // Requests are cancelled before config is cleared, and servers that flow_connection
        // creates after this point receive a null config.
        this.config = null;
        this.mSessionState.set(STATE_DESTROY);
    }

    /**
     * 请求资源，响应码为200时将响应流写入缓存文件并保存资源信息
     */
    protected void flow_connection(String url) {
        // A second call for a URL that is already being fetched returns at once instead of
        // downloading it again.
        if (mWebResourceServers.containsKey(url)) {
            ELog.d(TAG, "资源请求已加入队列，忽略！url:"+url);
            return;
        }
        WebResourceRequest webResourceRequest = new WebResourceRequest();
        webResourceRequest.srcUrl = url;
        webResourceRequest.connectionConfig = config;

        WebResourceServer webResourceServer = new WebResourceServer(this, webResourceRequest);
        mWebResourceServers.put(url, webResourceServer);

        String urlIdentifier;
        //处理网络响应
        int code = webResourceServer.connect();
        urlIdentifier = WebResourceEngine.getInstance().getRuntime().generateUrlIdentifier(url);
        if (code == 0) {

            int responseCode = webResourceServer.getResponseCode();
            WebResourceData webResourceData = new WebResourceData();
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String filePath = WebResourceFileUtils.getResourcePath(urlIdentifier, fileExtension);
                    // The flag is already set, so the server skips buffering and the file is
                    // copied straight from the network stream.
                    WebResourceFileUtils.writeFile(webResourceServer.getResponseStream(new AtomicBoolean(true)), filePath);

                    // Disconnecting also closes the response stream that writeFile left open.
                    webResourceServer.disconnect();

                    webResourceData.setEncoding(WebResourceUtils.getCharsetFromHeaders(webResourceServer.getResponseHeaderFields()));
                    webResourceData.setUrlIdentifier(urlIdentifier);
                    // The stored record holds the identifier and the charset taken from the
                    // response headers.
                    WebResourcePreference.saveWebResourceData(webResourceData);
                    break;
                }
                default: {
                    // Any other status, 304 included, only closes the connection and leaves any
                    // existing cache file and record untouched.
                    webResourceServer.disconnect();
                    break;
                }
            }
        }
        // Removal runs on every normal return, including when connect gave a nonzero code.
        mWebResourceServers.remove(url);
    }

}
