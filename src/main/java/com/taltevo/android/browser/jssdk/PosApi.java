/*
 * Runs a list of named actions on one of two device objects, chosen by vendorId, for a JavaScript
 * pos call. pos reads the actions and params arrays on the UI thread. It creates a shared
 * HandlerThread and the chosen device object on first use, then posts the work so invoke runs on
 * that thread. invoke pairs each action with the param at the same index and calls the public
 * method whose PosInterface value matches. It stops at the first failure and reports success only
 * after every action has run. onRecycle releases both device objects and quits the thread.
 */
package com.taltevo.android.browser.jssdk;

import android.os.Handler;
import android.os.HandlerThread;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.pos.JaWestPos;
import com.taltevo.android.pos.PosCallResult;
import com.taltevo.android.pos.PosInterface;
import com.taltevo.android.pos.ScanDialog;
import com.taltevo.android.pos.UPos;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PosApi extends ApiWrapper {

    /**
     * Created on the first call with vendorId 0, reused by later calls, and released in onRecycle.
     */
    private UPos uPos;
    /**
     * Created on the first call with vendorId 1, reused by later calls, and released in onRecycle.
     */
    private JaWestPos jaWestPos;
    /**
     * One worker thread serves both vendors, so posted action lists run one after another in the
     * order they were posted.
     */
    private HandlerThread thread;
    private Handler handler;

    public PosApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void pos(final JsContext jsContext) {
        JSONObject args = jsContext.getArg();
        // A missing vendorId defaults to 0, which selects uPos.
        int vendorId = args.getInt("vendorId", 0);
        JSONArray actionJsonArray = args.getJSONArraySecurity("actions");
        String actions[] = new String[actionJsonArray.length()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = actionJsonArray.optString(i);
        }
        JSONArray paramsJsonArray = args.getJSONArraySecurity("params");
        final JSONObject[] params = new JSONObject[paramsJsonArray.length()];
        for (int i = 0; i < params.length; i++) {
            params[i] = paramsJsonArray.optJSONObject(i);
        }

        // The thread and its Handler are created together on the first call; every later call
        // reuses both.
        if (null == thread) {
            thread = new HandlerThread("pos thread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        if (vendorId == 0) {
            if (null == uPos)
                uPos = new UPos(getContext());

            // A final copy lets the anonymous Runnable capture the array.
            final String[] finalActions = actions;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the pos thread, so the device calls and the jsContext answer happen
                    // off the UI thread.
                    invoke(uPos, jsContext, finalActions, params);
                }
            });
        } else if (vendorId == 1) {
            if (null == jaWestPos)
                jaWestPos = new JaWestPos(getContext());

            final String[] finalActions = actions;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(jaWestPos, jsContext, finalActions, params);
                }
            });
        } else {
            // Any vendorId other than 0 or 1 fails at once with code -1, and no work is posted.
            jsContext.fail(returnResult(-1, "暂不支持"));

        }
    }

    /**
     * Runs the actions in order against obj and gives jsContext one answer: fail at the first
     * problem, or success after all actions have run. Example: actions ["open","print"] with two
     * params calls the method matching open with params[0], then the one matching print with
     * params[1].
     */
    private void invoke(Object obj, JsContext jsContext, String[] actions, JSONObject[] params) {
        if (null == actions || actions.length == 0) {
            jsContext.fail(returnResult(-1, "actions参数错误"));
            return;
        }

        if (null == params || params.length == 0) {
            jsContext.fail(returnResult(-1, "params参数错误"));
            return;
        }

        // Each action takes the param at the same index, so both arrays must have the same length.
        if (actions.length != params.length) {
            jsContext.fail(returnResult(-1, "actions与params参数元素个数不相等"));
            return;
        }

        // getMethods returns public methods only, inherited ones included, so only public
        // annotated methods can be matched.
        Method[] list = obj.getClass().getMethods();
        // Index of the current action, used to pick its entry in params.
        int i = 0;
        for (String action : actions) {
            final JSONObject param = params[i];
            try {
                boolean isFind = false;
                for (Method method : list) {
                    // get method which has annotation PosInterface
                    if (method.isAnnotationPresent(PosInterface.class)) {
                        PosInterface posInterface = method.getAnnotation(PosInterface.class);
                        // compare values are equal
                        if (posInterface.value().toLowerCase().trim().equals(action.toLowerCase().trim())) {
                            isFind = true;
                            String[] keys = posInterface.params();
                            // a single empty key means the method takes no params,
                            // otherwise build the arguments from the json params matching the keys
                            if (keys.length == 1 && Utils.isNullString(keys[0])) {
                                // The result is cast to PosCallResult, so annotated methods must
                                // return that type.
                                PosCallResult result = (PosCallResult)method.invoke(obj);
                                if (!result.isSuc()) {
                                    jsContext.fail(returnResult(-1, result.getDesc()));
                                    return;
                                }
                            } else {
                                // Arguments follow the order of the annotation's keys. A null
                                // param gives null for every argument; otherwise each value is
                                // param.opt for that key.
                                Object values[] = new Object[keys.length];
                                for (int j = 0; j < keys.length; j++) {
                                    values[j] = null == param ? null : param.opt(keys[j]);
                                }

                                // The values array is spread as the method's arguments, so the
                                // number and types of keys must fit the method's parameters. A
                                // mismatch raises IllegalArgumentException, which is handled
                                // below.
                                PosCallResult result = (PosCallResult)method.invoke(obj, values);
                                if (!result.isSuc()) {
                                    jsContext.fail(returnResult(-1, result.getDesc()));
                                    return;
                                }
                            }

                            // Only the first matching method runs; any later method with the same
                            // annotation value is never tried.
                            break;
                        }
                    }
                }

                // An action with no matching method fails the whole call, although earlier actions
                // have already run.
                if (!isFind) {
                    jsContext.fail(returnResult(-1, "没有此方法: " + action));
                    return;
                }

            } catch (IllegalAccessException e) {
                // Access errors, exceptions thrown inside the called method and argument
                // mismatches all give the same description, followed by the action name.
                jsContext.fail(returnResult(-1, "方法调用失败: " + action));
                e.printStackTrace();
                return;
            } catch (InvocationTargetException e) {
                jsContext.fail(returnResult(-1, "方法调用失败: " + action));
                e.printStackTrace();
                return;
            } catch (IllegalArgumentException e) {
                jsContext.fail(returnResult(-1, "方法调用失败: " + action));
                e.printStackTrace();
                return;
            }
            
            // Advanced only after an action succeeds, which keeps params aligned with actions.
            i++;
        }

        jsContext.success(returnResult(0, "调用成功"));
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();

        if (null != uPos) {
            uPos.onRecycle();
        }

        if (null != jaWestPos) {
            jaWestPos.onRecycle();
        }

        // quit stops the looper, and queued work that has not started is dropped.
        if (null != thread) {
            thread.quit();
        }
    }

    /**
     * Builds the {code, desc} object passed to both success and fail; code 0 means success and -1
     * marks every error here.
     */
    private JSONObject returnResult(int errorCode, String errorDesc) {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", errorCode);
        jsonObject.put("desc", errorDesc);

        return jsonObject;
    }

    @SuppressWarnings("unused")
    @JsInterface(RunOnType.UI_THREAD)
    public void scanWatcherDialog(final JsContext jsContext) {
        // jsContext is handed to the dialog; this method itself never calls success or fail.
        ScanDialog dialog = new ScanDialog(getContext());
        dialog.setJsContext(jsContext);
        dialog.show();
    }
}
