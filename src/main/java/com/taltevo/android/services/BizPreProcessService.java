/*
 * Fetches the business entry URL and realm in the background and caches them in LocalPreferences.
 * When the URL calls for it, the cached URL is then replaced with a signed one. loadEntry() blocks
 * on the entry request, stores both values, then hands the URL to signature(). signature()
 * requests signing parameters, turns them into a query string with handle(), and passes the URL
 * and query to OauthHelper.sign. Both network steps wait at most 15 seconds and call stopSelf() on
 * interruption, failure or timeout, leaving whatever the earlier step cached.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.browser.oauth.FragmentFilter;
import com.taltevo.android.browser.oauth.Oauth;
import com.taltevo.android.browser.oauth.OauthHelper;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.GetBizSignatureRequest;
import com.taltevo.android.rest.user.ListTreasureRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.user.GetBizSignatureRestResponse;
import com.taltevo.rest.user.GetSignatureCommandResponse;
import com.taltevo.rest.user.ListTreasureRestResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BizPreProcessService extends IntentServiceBase {

    public static final String KEY_BIZ_ENTRY_CACHE = "key_biz_entry_cache";
    public static final String KEY_BIZ_REALM = "key_biz_realm";

    public static void startService(Context context) {
        // The intent is addressed by action only; setPackage restricts delivery to this app's own
        // package.
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.biz_preprocess");
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    public BizPreProcessService() {
        super(BizPreProcessService.class.getSimpleName());
    }

    public BizPreProcessService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        loadEntry();
    }

    private void loadEntry() {
        RequestFuture<ListTreasureRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        ListTreasureRequest x = new ListTreasureRequest(getBaseContext());
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            // Blocks up to 15 seconds. The future is both the success and the error listener of
            // the GsonRequest, so a request error surfaces here as ExecutionException.
            ListTreasureRestResponse response = future.get(15, TimeUnit.SECONDS);
            if (null != response && null != response.getResponse()) {
                String bizEntry = response.getResponse().getBusinessUrl();
                // The unsigned URL is cached first, so it stays in the cache if signing is skipped
                // or fails.
                LocalPreferences.saveString(getBaseContext(), KEY_BIZ_ENTRY_CACHE, bizEntry);
                LocalPreferences.saveString(getBaseContext(), KEY_BIZ_REALM, response.getResponse().getBusinessRealm());
                signature(bizEntry);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            stopSelf();
        } catch (ExecutionException e) {
            e.printStackTrace();
            stopSelf();
        } catch (TimeoutException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void signature(String bizEntry) {
        if (null == bizEntry) {
            return;
        }

        // Signing happens only when the fragment that FragmentFilter.parse extracts from the URL
        // matches the Oauth.SIGN_SUFFIX fragment, ignoring case. Any other URL keeps its unsigned
        // cached value.
        if (!FragmentFilter.parse(bizEntry).equalsIgnoreCase(Oauth.SIGN_SUFFIX.getFragment())) {
            return;
        }

        RequestFuture<GetBizSignatureRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        GetBizSignatureRequest x = new GetBizSignatureRequest(getBaseContext());
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            GetBizSignatureRestResponse response = future.get(15, TimeUnit.SECONDS);
            if (null != response && null != response.getResponse()) {
                String url = OauthHelper.sign(bizEntry, handle(response.getResponse()));
                // Overwrites the unsigned URL saved by loadEntry() with the signed one.
                LocalPreferences.saveString(getBaseContext(), KEY_BIZ_ENTRY_CACHE, url);
                stopSelf();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            stopSelf();
        } catch (ExecutionException e) {
            e.printStackTrace();
            stopSelf();
        } catch (TimeoutException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Builds an ampersand-joined query string from the non-null fields, in the order id, name,
     * signature, appKey, timeStamp, randomNum. Only name and signature are URL-encoded as UTF-8;
     * the others are appended in their plain string form. A null response, or one whose fields are
     * all null, yields an empty string.
     */
    private String handle(GetSignatureCommandResponse response) {
        if (null == response) {
            return "";
        }
        StringBuffer queryParameters = new StringBuffer();
        String paramsEncoding = "UTF-8";
        try {
            if (response.getId() != null) {
                queryParameters.append("id").append("=").append(response.getId()).append("&");
            }
            if (response.getName() != null) {
                queryParameters.append("name").append("=").append(URLEncoder.encode(response.getName(), paramsEncoding)).append("&");
            }

            if (response.getSignature() != null) {
                queryParameters.append("signature").append("=").append(URLEncoder.encode(response.getSignature(), paramsEncoding)).append("&");
            }

            if (response.getAppKey() != null) {
                queryParameters.append("appKey").append("=").append(response.getAppKey()).append("&");
            }

            if (response.getTimeStamp() != null) {
                queryParameters.append("timeStamp").append("=").append(response.getTimeStamp()).append("&");
            }

            if (response.getRandomNum() != null) {
                queryParameters.append("randomNum").append("=").append(response.getRandomNum()).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stopSelf();
        }

        String queryParams = queryParameters.toString();
        String pattern = "&$"; // 以'&'结尾
        // Every appended pair ends with '&', so a single trailing '&' is removed. For id 5 and
        // name "a b", the buffer holds "id=5&name=a+b&" and the result is "id=5&name=a+b".
        if (queryParams.endsWith("&")) {
            queryParams = queryParams.toString().replaceAll(pattern, "");
        }
        return queryParams;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d(BizPreProcessService.class.getSimpleName(), "onDestroy");
    }
}
