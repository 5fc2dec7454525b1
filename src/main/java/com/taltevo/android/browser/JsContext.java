/*
 * Holds one JavaScript call's callback id and argument, parsed from the JSON string the page
 * sends, and answers by running script in the owning web view. Each reply builds a call to
 * taltevo$callback.on with the id, a result, an error and a flag passed to the JS callback, and
 * wraps JSON through Utiles.transcoding and taltevo.string2json. cancel, fail and
 * success(JSONObject) all funnel into success with the flag set to true, after stamping a status
 * code. Nothing is sent unless a web view is present and the id is positive.
 */
package com.taltevo.android.browser;

import android.text.TextUtils;

import com.taltevo.android.browser.utils.Utiles;
import com.taltevo.android.support.json.JSONObject;

public class JsContext implements JsCallbackStatus {

    private static final String TAG = JsContext.class.getName();
    private MyWebView webView;
    /**
     * Stays 0 when the input is empty or fails to parse, and becomes -1 when the JSON has no cbId;
     * in both cases valid() rejects it and every reply is dropped.
     */
    private int callbackId;
    private JSONObject arg;

    /**
     * The raw JSON as received, kept only for toString.
     */
    private String original;

    @Override
    public String toString() {
        return "JsContext" + "[" + original + "]";
    }

    public JsContext(MyWebView webView, String jsonString) {
        this.webView = webView;
        original = jsonString;

        parse(jsonString);
    }

    private void parse(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            try {
                JSONObject param = new JSONObject(paramString);
                callbackId = param.optInt("cbId", -1);
                // For {"cbId":3,"arg":{"a":1}} the argument is {"a":1}; for {"cbId":3,"a":1} it is
                // the whole object, cbId included.
                arg = param.optJSONObject("arg");

                /**
                 * 没有arg字段时，整体JSON作为参数。
                 */
                if (arg == null) {
                    arg = param;
                }
            } catch (Exception e) {
                // Malformed JSON leaves callbackId at 0 and arg null, so getArg can return null.
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回js结果
     * @param resultJson, 提供给JS的JSON；
     * @param callIntercept, 传给JS回调的删除标记
     */
    public final void success(JSONObject resultJson, boolean callIntercept) {
        if (valid()) {
            // A null result still produces a call, with an empty object as the result.
            String result = "{}";
            if (resultJson != null) {

                /**
                 * 未设置status时默认补上成功状态。
                 */
                if (!resultJson.has("status")) {
                    // The status key is written into the caller's own object, so the caller sees
                    // it afterwards.
                    resultJson.put("status", 0);
                }

                result = Utiles.transcoding(resultJson.toString());
            }
            // Example: for id 5 and {"x":1} the script becomes
            // taltevo$callback.on('5',taltevo.string2json('…'),undefined,true); with the
            // transcoded JSON text inside the quotes.
            result = "taltevo.string2json('" + result + "')";
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("taltevo$callback.on('");
            sBuilder.append(callbackId);
            sBuilder.append("',");
            sBuilder.append(result);
            sBuilder.append(",undefined,");
            sBuilder.append(callIntercept);
            sBuilder.append(");");
            webView.executeJS(sBuilder.toString());
        }
    }

    /**
     * 回调js并更新UI
     * @param resultJson
     */
    public final void callback(JSONObject resultJson, boolean callIntercept) {
        if (valid()) {
            String result = "{}";
            if (resultJson != null) {

                /**
                 * 未设置status时默认补上UI回调状态。
                 */
                if (!resultJson.has("status")) {
                    // Differs from success only in this default; the generated script has the same
                    // shape.
                    resultJson.put("status", -4);
                }

                result = Utiles.transcoding(resultJson.toString());
            }

            result = "taltevo.string2json('" + result + "')";
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("taltevo$callback.on('");
            sBuilder.append(callbackId);
            sBuilder.append("',");
            sBuilder.append(result);
            sBuilder.append(",undefined,");
            sBuilder.append(callIntercept);
            sBuilder.append(");");
            webView.executeJS(sBuilder.toString());
        }
    }

    public final void error(JSONObject result, JSONObject error, boolean callIntercept) {
        if (valid()) {
            // Without a result the second argument is the bare literal undefined, while the error
            // argument is always sent, as {} when null.
            String _result = "undefined";
            String _error = "{}";
            if (error != null) {
                _error = Utiles.transcoding(error.toString());
            }

            _error = "taltevo.string2json('" + _error + "')";

            if (result != null) {
                _result = Utiles.transcoding(result.toString());
                _result = "taltevo.string2json('" + _result + "')";
            }

            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("taltevo$callback.on('");
            sBuilder.append(callbackId);
            sBuilder.append("',");
            sBuilder.append(_result);
            sBuilder.append(",");
            sBuilder.append(_error);
            sBuilder.append(",");
            sBuilder.append(callIntercept);
            sBuilder.append(");");
            webView.executeJS(sBuilder.toString());
        }
    }

    /**
     * 返回取消状态：status为-3。
     * 只能在任务自身取消的情况下使用。
     */
    public final void cancel() {
        JSONObject resultJson = new JSONObject();
        // Always goes out through success with the intercept flag true.
        resultJson.put("status", -3);
        success(resultJson, true);
    }

    public final void fail(JSONObject resultJson) {
        if (resultJson == null) {
            resultJson = new JSONObject();
        }
        // Overwrites any status already in the given object, unlike success, which only fills in a
        // missing one.
        resultJson.put("status", -1);
        success(resultJson, true);
    }

    public final void fail() {
        fail(null);
    }

    /**
     * 返回结果并结束回调
     */
    public final void success(JSONObject resultJson) {
        // Defaults the intercept flag to true.
        success(resultJson, true);
    }

    /**
     * 中断失效上下文：通知JS回收该callbackId
     */
    public final void interrupt() {
        if (valid()) {
            StringBuilder sBuilder = new StringBuilder();
            // Tells the JS side to collect this id through taltevo$callback.gc without delivering
            // any result.
            sBuilder.append("taltevo$callback.gc('");
            sBuilder.append(callbackId);
            sBuilder.append("');");
            webView.executeJS(sBuilder.toString());
        }
    }

    private boolean valid() {
        // Requires a positive id, so contexts whose parse gave 0 or -1 never send anything.
        return webView != null && callbackId > 0;
    }

    /**
     * May be null when parsing failed or the input was empty.
     */
    public JSONObject getArg() {
        return arg;
    }

    public int getID(){
        return callbackId;
    }
}
