/*
 * Holds the process-wide runtime and connection config for the web resource cache as a lazily
 * created singleton, and creates sessions. createInstance must run before getInstance, which
 * otherwise returns null. Later createInstance calls keep the first runtime and config.
 */
package com.taltevo.android.browser.cache.webresource;

import com.taltevo.android.tools.EncryptUtils;

public class WebResourceEngine {

    private static WebResourceEngine sInstance;

    private WebResourceRuntime runtime;

    private WebResourceConnectionConfig config;

    private WebResourceEngine(WebResourceRuntime runtime, WebResourceConnectionConfig config){
        this.runtime = runtime;
        this.config = config;
    }

    public synchronized static WebResourceEngine getInstance(){
        return sInstance;
    }

    public synchronized static WebResourceEngine createInstance(WebResourceRuntime runtime, WebResourceConnectionConfig config){
        if(sInstance == null){
            sInstance = new WebResourceEngine(runtime, config);
        }
        return sInstance;
    }

    public WebResourceConnectionConfig getConfig(){
        return config;
    }

    /**
     * Returns the MD5 digest of the url, so equal urls map to the same session id.
     */
    public static String makeSessionId(String url){
        return EncryptUtils.digestMD5(url);
    }

    /**
     * The config argument goes to the new session; the engine's stored config is not used here.
     */
    public WebResourceSession createSession(WebResourceConnectionConfig config){
        return new StandardWebResourceSession(config);
    }

    public WebResourceRuntime getRuntime(){
        return runtime;
    }
}
