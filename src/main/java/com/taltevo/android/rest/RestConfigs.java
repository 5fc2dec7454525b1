/*
 * Maps each command class to a fixed endpoint description and turns a command object into a queued
 * network request. A static initializer fills a shared map once, when the class is first used.
 * executeCommand looks up the command's runtime class and copies that entry's method, path,
 * response type and callback onto a new RestRequestBase. It then calls it, applies the entry's
 * cache flag and hands the result to RestRequestManager together with a tag. A command whose class
 * has no entry, or any call made while the user is not logged in, produces no request and returns
 * null.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetGroupMemberSnapshotCommand;
import com.taltevo.rest.group.GetGroupMemberSnapshotRestResponse;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.organization.pm.FindFamilyBillAndPaysByFamilyIdAndTimeCommand;
import com.taltevo.rest.organization.pm.FindFamilyBillAndPaysByFamilyIdAndTimeRestResponse;
import com.taltevo.rest.organization.pm.GetFamilyStatisticCommand;
import com.taltevo.rest.organization.pm.GetFamilyStatisticRestResponse;
import com.taltevo.rest.organization.pm.ListFamilyBillsAndPaysByFamilyIdCommand;
import com.taltevo.rest.organization.pm.ListFamilyBillsAndPaysByFamilyIdRestResponse;
import com.taltevo.rest.ui.user.GetContactInfoByUserIdCommand;
import com.taltevo.rest.ui.user.UserGetContactInfoByUserIdRestResponse;
import com.taltevo.rest.user.FetchPastToRecentMessageCommand;
import com.taltevo.rest.user.FetchPastToRecentMessagesRestResponse;
import com.taltevo.rest.user.GetMessageSessionInfoCommand;
import com.taltevo.rest.user.GetMessageSessionInfoRestResponse;
import com.taltevo.rest.user.GetUserSnapshotInfoCommand;
import com.taltevo.rest.user.GetUserSnapshotInfoRestResponse;

import java.util.HashMap;

public class RestConfigs {
    /**
     * Keyed by the exact runtime class, so a subclass of a registered command finds no entry.
     * Written only by the static initializer and read by executeCommand.
     */
    static private HashMap<Class, RestConfig> sMap = new HashMap<Class, RestConfig>();

    /**
     * Short form: id is 0, and the callback also serves as the tag object handed to
     * RestRequestManager.
     */
    static public GsonRequest executeCommand(Context context, Object command, RestCallback callback) {
        return executeCommand(context, command, callback, 0, callback);
    }

    static public GsonRequest executeCommand(Context context, Object command, RestCallback callback, int id, Object callbackAndTag) {
        GsonRequest request = null;

        // When LocalPreferences reports no login, nothing is built or queued and null is returned,
        // so callers must handle a null result.
        if(LocalPreferences.isLoggedIn(context)) {
            // command must not be null, because getClass() is called on it.
            RestConfig config = sMap.get(command.getClass());
            if (config == null) {
                // An unregistered command is only logged; nothing is sent and the method returns
                // null.
                ELog.w("RestConfigs", "executeCommand can't find config of " + command.getClass());
            }
            else {
                RestRequestBase restRequest = new RestRequestBase(context, command);
                restRequest.setMethod(config.method);
                restRequest.setApi(config.url);
                restRequest.setResponseClazz(config.response);
                restRequest.setRestCallback(callback);
                restRequest.setId(id);
                // call() builds the GsonRequest and may return null, so the cache flag is applied
                // only when a request exists.
                request = restRequest.call();
                if(request != null) {
                    request.setShouldCache(config.responseShouldCache);
                }

                // The extra object passed by the caller goes to the manager alongside the request.
                RestRequestManager.addRequest(request, callbackAndTag);
            }
        }

        return request;
    }

    /**
     * Shorthand that registers the command with method code 1.
     */
    static private void addItem(String url, Class command, Class<? extends RestResponseBase> response) {
        addItem(1, url, command, response);
    }

    /**
     * The cache flag keeps the boolean default false, since this overload never sets it.
     * Registering the same command class twice replaces the earlier entry, because HashMap.put
     * overwrites.
     */
    static private void addItem(int method, String url, Class command, Class<? extends RestResponseBase> response) {
        RestConfig item = new RestConfig();
        item.method = method;
        item.response = response;
        item.url = url;
        sMap.put(command, item);
    }

    /**
     * Same as the four-argument form, but it also records the cache flag.
     */
    static private void addItem(int method, String url, Class command, Class<? extends RestResponseBase> response, boolean shouldCache) {
        RestConfig item = new RestConfig();
        item.method = method;
        item.response = response;
        item.url = url;
        item.responseShouldCache = shouldCache;
        sMap.put(command, item);
    }

    static {
        // Runs once at class load. Entries using the short form get method 1, and the others state
        // 0 explicitly. The last two pass false for caching, which is the same value the
        // four-argument form leaves.
        addItem("/user/fetchPastToRecentMessages", FetchPastToRecentMessageCommand.class, FetchPastToRecentMessagesRestResponse.class);
        addItem(0, "/user/getUserSnapshotInfo", GetUserSnapshotInfoCommand.class, GetUserSnapshotInfoRestResponse.class);
        addItem(0, "/group/get", GetGroupCommand.class, GetRestResponse.class);
        addItem(0, "/group/getGroupMemberSnapshot", GetGroupMemberSnapshotCommand.class, GetGroupMemberSnapshotRestResponse.class);
        addItem("/pm/findFamilyBillAndPaysByFamilyIdAndTime", FindFamilyBillAndPaysByFamilyIdAndTimeCommand.class, FindFamilyBillAndPaysByFamilyIdAndTimeRestResponse.class);
        addItem("/pm/listFamilyBillsAndPaysByFamilyId", ListFamilyBillsAndPaysByFamilyIdCommand.class, ListFamilyBillsAndPaysByFamilyIdRestResponse.class);
        addItem("/pm/getFamilyStatistic", GetFamilyStatisticCommand.class, GetFamilyStatisticRestResponse.class);
        addItem(0, "/user/getMessageSessionInfo", GetMessageSessionInfoCommand.class, GetMessageSessionInfoRestResponse.class, false);
        addItem(0, "/ui/user/getContactInfoByUserId", GetContactInfoByUserIdCommand.class, UserGetContactInfoByUserIdRestResponse.class, false);
    }

    /**
     * Plain holder for one registration. Its fields are package-visible and are set directly by
     * addItem.
     */
    static private class RestConfig {
        String url;
        Class<? extends RestResponseBase> response;
        int method;
        boolean responseShouldCache;
    }
}
