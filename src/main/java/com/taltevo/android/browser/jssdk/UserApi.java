/*
 * Exposes user and scene data to JavaScript. serviceAddressConfirm launches the service address
 * list screen after storing jsContext under a fresh request code. onActivityResult uses that code
 * to find the context and return the chosen address. The other three calls answer at once: one
 * from the current community id, one from the scene JSON stored in preferences, and one from the
 * login flag.
 */
package com.taltevo.android.browser.jssdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.address4service.ServiceInfoListActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.ui.user.SceneDTO;

public class UserApi extends ApiWrapper {

    /**
     * Option tag stored with the pending context so results can be routed in onActivityResult.
     */
    private static final String OPTION_SERVICE_ADDRESS_CONFIRM = "user_api_service_address_confirm";

    public UserApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void serviceAddressConfirm(JsContext jsContext) {
        JSONObject jsonObject = jsContext.getArg();
        // The id stays 0 when there are no arguments.
        long addressId = 0;
        if (jsonObject != null) {
            addressId = jsonObject.optLong("addressId");
        }
        Intent intent = ServiceInfoListActivity.buildIntent(getActivity(), addressId);
        try {
            int requestCode = contextIdGenerator();
            // Registered before the launch so the result can find it; if the launch fails,
            // launchError answers instead.
            newJsContext(requestCode, jsContext, OPTION_SERVICE_ADDRESS_CONFIRM);
            startActivityForResult(requestCode, intent);
        } catch (ActivityNotFoundException e) {
            launchError(jsContext);
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void currentCommunity(JsContext jsContext) {
        long communityId = EntityHelper.getCurrentCommunityId();
        jsContext.success(returnCurrentCommunityId(communityId));
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void currentScene(JsContext jsContext) {
        // An empty string is the fallback when no scene is stored.
        String sceneJson = LocalPreferences.getString(getContext(), "pref_current_scene", "");
        jsContext.success(returnSceneToken(sceneJson));
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void currentStatus(JsContext jsContext) {
        jsContext.success(returnStatus());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsContext jsContext = getJsContext(requestCode);
        String option = getOption(requestCode);
        // The context and option are read before the request code is expired.
        expiredJsContext(requestCode);
        if(jsContext != null) {
            // A cancelled screen or missing data gives cancel, not fail.
            if (resultCode != Activity.RESULT_OK || data == null) {
                jsContext.cancel();
            } else {
                if (option.equals(OPTION_SERVICE_ADDRESS_CONFIRM)) {
                    String userName = data.getStringExtra("key_service_name");
                    String userPhone = data.getStringExtra("key_service_cellphone");
                    String communityName = data.getStringExtra("service_address");
                    // A missing id extra reads as 0.
                    long addressId = data.getLongExtra("service_address_id", 0);
                    String addressTag = data.getStringExtra("service_address_tag");
                    // Only the address string decides between fail and success. Name, phone and
                    // tag are passed on as they are, even when null.
                    if(communityName == null) {
                        jsContext.fail();
                    }else {
                        jsContext.success(result4ServiceAddressConfirm(userName, userPhone, communityName, addressId, addressTag));
                    }
                }else {
                    jsContext.cancel();
                }
            }
        }
    }

    public JSONObject result4ServiceAddressConfirm(String userName, String userPhone, String communityName, long addressId, String addressTag) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", userName);
        jsonObject.put("cellphone", userPhone);
        jsonObject.put("address", communityName);
        jsonObject.put("addressId", addressId);
        jsonObject.put("addressTag", addressTag);
        // A fixed marker added to every successful address result.
        jsonObject.put("errMsg", "fillServiceInfo:ok");
        return jsonObject;
    }

    public JSONObject returnCurrentCommunityId(long communityId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("communityId", communityId);
        return jsonObject;
    }

    public JSONObject returnStatus() {
        JSONObject jsonObject = new JSONObject();
        // The boolean login state is reported as 1 or 0.
        jsonObject.put("loginStatus", LocalPreferences.isLoggedIn(getContext()) ? 1 : 0);
        return jsonObject;
    }

    public JSONObject returnSceneToken(String sceneJson) {
        JSONObject jsonObject = new JSONObject();
        // When GsonHelper returns null, no fields are added and the answer is an empty object.
        SceneDTO sceneDTO = GsonHelper.fromJson(sceneJson, SceneDTO.class);
        if (null != sceneDTO) {
            jsonObject.put("sceneToken", sceneDTO.getSceneToken());
            jsonObject.put("entityType", sceneDTO.getEntityType());
            jsonObject.put("entityContent", sceneDTO.getEntityContent());
            jsonObject.put("name", sceneDTO.getName());
            jsonObject.put("aliasName", sceneDTO.getAliasName());
            jsonObject.put("avatar", sceneDTO.getAvatar());
            jsonObject.put("avatarUrl", sceneDTO.getAvatarUrl());
            jsonObject.put("sceneType", sceneDTO.getSceneType());
        }
        return jsonObject;
    }
}
