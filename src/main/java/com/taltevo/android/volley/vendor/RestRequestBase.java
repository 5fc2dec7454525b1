/*
 * Holds one REST call's settings, state and outcome, and turns them into a GsonRequest whose
 * listeners drive the rest of its life. call() checks connectivity, moves the state to RUNNING and
 * returns the built request. The response listener treats error code 0 or 200 as success, running
 * onBackgroundResult and then the callback's onRestComplete or onComplete. Failures go through
 * handleError, which turns 401 and 100018 into AuthChangedEvent posts on the default EventBus and
 * otherwise offers the error to the callback before showing a toast. Changes made through
 * notityStateChanged reach RestCallback.onRestStateChanged, while the auth branches set QUIT
 * directly without a notification.
 */
package com.taltevo.android.volley.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.framwork.AuthFailureError;
import com.taltevo.android.volley.framwork.Cache;
import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.framwork.VolleyError;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.Logger;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class RestRequestBase implements Cloneable {

    private static final String TAG = RestRequestBase.class.getSimpleName();
    /**
     * Of the enum's values, this class only moves between IDEL, RUNNING, DONE and QUIT.
     */
    protected RestState restState = RestState.IDEL;
    private final Context context;
    private final Object command;
    /**
     * Read once at construction, so a token saved later is not seen by this request.
     */
    private final String token;
    /**
     * Passed unchanged to GsonRequest as its method code.
     */
    private int method = 1;
    private int id;
    private String api;
    private String apiKey;
    private boolean error;
    private int errCode;
    private String errDesc;
    private boolean isSignature = true;// default is signature
    private boolean tokenBanned = false;// default token not banned
    /**
     * When true, the default error toast is suppressed; the callbacks still run.
     */
    private boolean isMute = false;
    private RestCallback restCallback;
    private RestResponseBase restResponse;
    private GsonRequest request;

    private Class restResponseClazz = StringRestResponse.class;

    public RestRequestBase(Context context) {
        this.context = context;
        this.command = new Object();
        this.token = Preferences.getToken(context);
    }

    public RestRequestBase(Context context, Object command) {
        this.context = context;
        this.command = command;
        this.token = Preferences.getToken(context);
    }

    protected void notityStateChanged(RestState restStateParam) {
        // Fires the callback only on an actual change, so setting the current state again is
        // silent.
        if (restState != restStateParam) {
            restState = restStateParam;
            if (null != restCallback) {
                restCallback.onRestStateChanged(this, restState);
            }
        }
    }

    public void setMethod(int method) {

        this.method = method;
    }

    public final GsonRequest call() {
        // Refreshes the network state before reading it, so isConnected reflects the moment of the
        // call.
        VolleyTrigger.getNetHelper().updateState();
        if (!VolleyTrigger.getNetHelper().isConnected()) {
            ToastManager.show(context, "当前网络连接不可用, 请检查您的网络设置");
            notityStateChanged(RestState.QUIT);
            Logger.i(TAG, "call() -> notityStateChanged quit[1] " + getApi());
            // No request is built on this path, so callers must handle a null return.
            return null;
        }
        notityStateChanged(RestState.RUNNING);
        request = new GsonRequest<>(method, this, new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                Logger.i(TAG, "onResponse");

                // A null response ends as DONE without calling onComplete or any completion or
                // error callback.
                if (null == response) {// response maybe null
                    notityStateChanged(RestState.DONE);
                } else if (response instanceof RestResponseBase) {
                    restResponse = (RestResponseBase) response;
                    if (null != restResponse && (restResponse.getErrorCode() == 0 || restResponse.getErrorCode() == 200)) {
                        onBackgroundResult();

                        // If the state became QUIT during onBackgroundResult, it is kept rather
                        // than replaced by DONE, and handleComplete then skips onComplete.
                        if (restState != RestState.QUIT) {
                            notityStateChanged(RestState.DONE);
                        }

                        handleComplete();
                    } else {

                        errCode = restResponse.getErrorCode();
                        errDesc = restResponse.getErrorDescription();

                        // handleError runs while the state is still RUNNING. If it sets QUIT for
                        // an auth code, the DONE that follows replaces QUIT and notifies the
                        // callback.
                        handleError();
                        notityStateChanged(RestState.DONE);
                    }
                } else {
                    // A response of any other type is reported as a parse error with code -100.
                    errCode = -100;
                    errDesc = "数据解析错误";
                    handleError();
                    notityStateChanged(RestState.DONE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.e(TAG, "onErrorResponse");

                // The code comes from the VolleyError, but the description is always the fixed
                // connection-timeout text, whatever the cause.
                errCode = error.errorCode;
                errDesc = "连接超时,请检查您的网络设置或稍后重试";
                // Here DONE is set before handleError, so an auth code that sets QUIT leaves QUIT
                // as the final state with no state callback.
                notityStateChanged(RestState.DONE);
                handleError();
            }
        }, isSignature);

        return request;
    }

    public GsonRequest cancel() {
        // Cancels only while the call is not finished; the current request is returned either way.
        if (restState != RestState.QUIT && restState != RestState.DONE) {
            RestRequestManager.cancelRequest(request);
            notityStateChanged(RestState.QUIT);
            Logger.i(TAG, "cancel() -> notityStateChanged quit[2] " + getApi());
        }
        return request;
    }

    protected void onBackgroundResult() {
    }

    private void handleComplete() {
        // A callback that returns true from onRestComplete takes over and onComplete is not
        // called; otherwise onComplete runs unless the state is QUIT.
        if (null == restCallback || !restCallback.onRestComplete(this, getRestResponse())) {
            if (restState != RestState.QUIT) {
                onComplete();
            }
        }
    }

    private void handleError() {
        if (restState != RestState.QUIT) {


            if (errCode == 401) {// AUTHORIZATION_FAILED
                // check whether a token was sent
                Map<String, String> map = null;

                try {
                    // If getParams throws, map stays null and the code falls through to the
                    // token-invalid branches below.
                    map = request.getParams();
                } catch (AuthFailureError e) {

                }


                // Extracts the token query value from the URL: a query of "?token=abc&p=1" gives
                // "abc", and no match leaves param empty.
                Pattern pattern = Pattern.compile("token=([^&]*)&?");
                Matcher m = pattern.matcher(request.getUrl());
                String param = "";
                if(m.find()) {
                    param = m.group(1);
                }

                // A 401 with no token in either the params or the URL is treated as not logged in,
                // and IDLE is posted.
                if (null != map && TextUtils.isEmpty(map.get("token")) && TextUtils.isEmpty(param)) {
                    EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.IDLE.code));
                    restState = RestState.QUIT;

                } else {
                    // Otherwise, a 401 from a URL containing /user/logonByToken posts EXIT and any
                    // other posts INVALID. Each auth branch sets QUIT directly, so onRestError and
                    // the toast are skipped.
                    if (request.getUrl().contains("/user/logonByToken")) {//token无效
                        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.EXIT.code));
                        restState = RestState.QUIT;
                    }else {//token无效
                        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.INVALID.code));
                        restState = RestState.QUIT;
                    }
                }
            } else if (errCode == 100018) {// 异地登录
                // Code 100018 posts KICK_OFF with the server's description and also skips the
                // callback and the toast.
                EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.KICK_OFF.code, errDesc));
                restState = RestState.QUIT;
            } else if (restState != RestState.QUIT) {
                // A callback that returns true from onRestError handles the error itself;
                // otherwise the default toast is shown unless the state is QUIT.
                if (null == restCallback || !restCallback.onRestError(this, errCode, errDesc)) {
                    if (restState != RestState.QUIT) {
                        handleErrorDefault();
                    }
                }
            }
        }
    }

    private void handleErrorDefault() {
        // Default to display errDesc
        if (null != context && !isMute) {
            ToastManager.show(context, errDesc);
        }
    }

    public boolean onError() {
        return false;
    }

    public void onComplete() {
    }

    public enum RestState {
        IDEL, RUNNING, DONE, QUIT, CONNECTING, TIMEOUT
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        // Prepends the stored prefix before deriving apiKey, so the key is built from the full
        // path; setOriginApi below uses the path exactly as given.
        api = Preferences.getPrefix(context) + api;
        apiKey = GsonHelper.apiKey(api, getCommand());
        this.api = api;
    }

    public void setOriginApi(String api) {
        apiKey = GsonHelper.apiKey(api, getCommand());
        this.api = api;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public RestResponseBase getRestResponse() {
        return restResponse;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }

    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    public Context getContext() {
        return context;
    }

    public void setRestCallback(RestCallback restCallback) {
        this.restCallback = restCallback;
    }

    public void setResponseClazz(Class restResponseClazz) {
        this.restResponseClazz = restResponseClazz;
    }

    public Class getRestResponseClazz() {
        return restResponseClazz;
    }

    public Object getCommand() {
        return command;
    }

    public String getToken() {
        return token;
    }

    public boolean isSignature() {
        return isSignature;
    }

    public void setSignature(boolean isSignature) {
        this.isSignature = isSignature;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isTokenBanned() {
        return tokenBanned;
    }

    public void setTokenBanned(boolean tokenBanned) {
        this.tokenBanned = tokenBanned;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public Cache.Entry getEntry() {
        // Only valid after call() has built a request; before that, request is null.
        return request.getCacheEntry();
    }
}
