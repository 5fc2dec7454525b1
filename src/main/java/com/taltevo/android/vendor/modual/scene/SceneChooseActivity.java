/*
 * Shows a plain ListView of scene names, loads them with one request in onCreate, and on a tap
 * makes the picked scene current through SceneHelper and closes. mScenes and the adapter's strings
 * are kept in step, index for index: onRestComplete fills both in one loop, so a tapped position
 * always indexes the matching SceneDTO. The activity serves as its own REST callback and item
 * click listener.
 */
package com.taltevo.android.vendor.modual.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.rest.scene.ListAllCommunityScenesRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" of the scene switch dialog: every community scene of the namespace; a tap makes it the
 * current scene.
 */
public class SceneChooseActivity extends BaseFragmentActivity implements RestCallback, AdapterView.OnItemClickListener {

    private final List<SceneDTO> mScenes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * Starts the activity from any context, with no extras passed.
     */
    public static void actionActivity(Context context) {
        context.startActivity(new Intent(context, SceneChooseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        // The adapter starts empty; rows only arrive in onRestComplete.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        ListAllCommunityScenesRequest request = new ListAllCommunityScenesRequest(this);
        // The callback is set before the request is queued, so the reply reaches onRestComplete.
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This lookup depends on mScenes and the adapter sharing order and length.
        SceneHelper.update(mScenes.get(position));
        finish();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast assumes this request's reply is a UserListUserRelatedScenesRestResponse.
        List<SceneDTO> scenes = ((UserListUserRelatedScenesRestResponse) response).getResponse();
        // Clearing both lists first keeps them aligned if the callback runs more than once.
        mScenes.clear();
        mAdapter.clear();
        if (scenes != null) {
            for (SceneDTO scene : scenes) {
                mScenes.add(scene);
                // The alias wins over the name unless Utils.isNullString rejects it; for example,
                // alias "North Gate" and name "Park" show "North Gate".
                mAdapter.add(Utils.isNullString(scene.getAliasName()) ? scene.getName() : scene.getAliasName());
            }
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
