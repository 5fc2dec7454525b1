/*
 * Refreshes local caches of the user's groups, entities, scenes and addresses from the server, one
 * kind per started intent. startService() puts an action code in the intent, and onHandleIntent()
 * dispatches on it. Each sync method sends one request, blocks on its future and, when the
 * response and its body are non-null, hands the converted data to a cache class. Failures and
 * timeouts are only printed, so the cache keeps its previous contents. Address sync writes both
 * the FAMILY and the ORGANIZATION entity types from a single response.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.rest.address.GetUserRelatedAddressRequest;
import com.taltevo.android.rest.enterprise.ListUserRelatedEnterprisesRequest;
import com.taltevo.android.rest.family.GetUserOwningFamiliesRequest;
import com.taltevo.android.rest.group.ListUserGroupsRequest;
import com.taltevo.android.rest.user.ListUserRelatedScenesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.enterprise.ListUserRelatedEnterprisesCommand;
import com.taltevo.rest.enterprise.ListUserRelatedEnterprisesRestResponse;
import com.taltevo.rest.family.GetUserOwningFamiliesRestResponse;
import com.taltevo.rest.group.ListUserGroupsRestResponse;
import com.taltevo.rest.ui.user.GetUserRelatedAddressCommand;
import com.taltevo.rest.ui.user.UserGetUserRelatedAddressesRestResponse;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;
import com.taltevo.rest.user.UserCurrentEntityType;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DataSync extends IntentServiceBase {

    public static final String KEY_DS_ACTION = "key_data_synchronsim_action";

    /**
     * Action codes for KEY_DS_ACTION.
     */
    public static final int DS_SYNC_GROUPS = 0x1;
    public static final int DS_SYNC_ENTITIES = 0x2;
    public static final int DS_SYNC_SCENES = 0x3;
    public static final int DS_SYNC_ADDRESSES = 0x4;

    /**
     * The action is matched against the DS_SYNC_ codes with ==. They are plain values, not flags
     * that can be combined, so one intent runs at most one sync.
     */
    public static void startService(Context context, int action){
        // setPackage limits this action-addressed intent to the app's own package.
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.data_sync");
        intent.putExtra(KEY_DS_ACTION, action);
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    public DataSync() {
        super(DataSync.class.getName());
    }

    public DataSync(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as -1, which matches no code, so that intent does nothing, as does
        // any unknown code.
        int action = intent.getIntExtra(KEY_DS_ACTION, -1);
        if (action == DS_SYNC_GROUPS) {
            syncGroups();
        } else if (action == DS_SYNC_ENTITIES) {
            syncEntities();
        } else if (action == DS_SYNC_SCENES){
            syncScenes();
        }else if(action == DS_SYNC_ADDRESSES){
            syncAddresses();
        }
    }

    /**
     * Waits up to two minutes, twice the limit of the other syncs, and passes the whole group list
     * to GroupCacheSupport.updateAll.
     */
    private void syncGroups() {
        RequestFuture<ListUserGroupsRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        ListUserGroupsRequest x = new ListUserGroupsRequest(getBaseContext());
        // The future is both the response and the error listener of the GsonRequest, so get()
        // either returns the parsed response or throws ExecutionException for a request error.
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            ListUserGroupsRestResponse response = future.get(2, TimeUnit.MINUTES);
            // A null response or body skips the update, leaving the group cache as it was.
            if (null != response && null != response.getResponse()) {
                GroupCacheSupport.updateAll(getBaseContext(), response.getResponse());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Families run first, then companies. syncCompanies runs whether or not the family sync
     * failed.
     */
    private void syncEntities() {
        syncFamilies();
        syncCompanies();
    }

    /**
     * Waits up to one minute and writes FAMILY-type entities.
     */
    private void syncFamilies() {
        RequestFuture<GetUserOwningFamiliesRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        GetUserOwningFamiliesRequest x = new GetUserOwningFamiliesRequest(getBaseContext());
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            GetUserOwningFamiliesRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (null != response && null != response.getResponse()) {
                // The family list is converted to generic entities so that EntityCache can store
                // them under the FAMILY type code.
                List<Entity> entities = Entity.families2Entities(response.getResponse());
                EntityCache.updateAll(getBaseContext(), UserCurrentEntityType.FAMILY.getCode(), entities);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the enterprises related to the current community (taken from EntityHelper) within this
     * build's namespace. After waiting up to one minute, it stores them as ENTERPRISE-type
     * entities.
     */
    private void syncCompanies() {
        RequestFuture<ListUserRelatedEnterprisesRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        ListUserRelatedEnterprisesCommand cmd = new ListUserRelatedEnterprisesCommand();
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListUserRelatedEnterprisesRequest x = new ListUserRelatedEnterprisesRequest(getBaseContext(), cmd);
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            ListUserRelatedEnterprisesRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (null != response && null != response.getResponse()) {
                List<Entity> entities = Entity.enterprises2Entities(response.getResponse());
                EntityCache.updateAll(getBaseContext(), UserCurrentEntityType.ENTERPRISE.getCode(), entities);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits up to one minute and passes the scene list to SceneCache.
     */
    private void syncScenes(){
        RequestFuture<UserListUserRelatedScenesRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        ListUserRelatedScenesRequest x = new ListUserRelatedScenesRequest(getBaseContext());
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            UserListUserRelatedScenesRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (null != response && null != response.getResponse()) {
                SceneCache.update(getBaseContext(), response.getResponse());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the addresses tied to the current scene token from SceneHelper and waits up to one
     * minute.
     */
    private void syncAddresses(){
        RequestFuture<UserGetUserRelatedAddressesRestResponse> future;
        GsonRequest request;
        future = RequestFuture.newFuture();
        GetUserRelatedAddressCommand cmd = new GetUserRelatedAddressCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        GetUserRelatedAddressRequest x = new GetUserRelatedAddressRequest(getBaseContext(), cmd);
        request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            UserGetUserRelatedAddressesRestResponse response = future.get(1, TimeUnit.MINUTES);
            if (null != response && null != response.getResponse()) {
                // Both lists come from one response. Families go under the FAMILY type, the same
                // type syncFamilies() writes, so whichever of the two syncs runs later supplies
                // the FAMILY data last. Organizations go under the ORGANIZATION type.
                List<Entity> familyEntities = Entity.families2Entities(response.getResponse().getFamilyList());
                EntityCache.updateAll(getBaseContext(), UserCurrentEntityType.FAMILY.getCode(), familyEntities);

                List<Entity> companyEntities = Entity.organization2Entities(response.getResponse().getOrganizationList());
                EntityCache.updateAll(getBaseContext(), UserCurrentEntityType.ORGANIZATION.getCode(), companyEntities);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.d(DataSync.class.getSimpleName(), "onDestory");
    }
}
