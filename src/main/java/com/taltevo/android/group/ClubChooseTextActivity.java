/*
 * Lets the user choose one text from a list and returns it to the caller as KEY_TEXT with
 * RESULT_OK. The type extra picks the source. TYPE_REGISTER_CAPITAL fills the list from
 * ClubTextItem.getRegisterList() during initView. TYPE_INDUSTRY requests the industry type names
 * for BuildConfig.NAMESPACE and fills the list in onRestComplete. The text passed in is handed to
 * the adapter through setText.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.adapter.ClubTextAdapter;
import com.taltevo.android.group.model.ClubTextItem;
import com.taltevo.android.group.rest.GetListIndustryTypesRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.IndustryTypeDTO;
import com.taltevo.rest.group.ListIndustryTypesCommand;
import com.taltevo.rest.group.ListIndustryTypesResponse;
import com.taltevo.rest.group.ListIndustryTypesRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ClubChooseTextActivity extends BaseFragmentActivity implements RestCallback {

    private FrameLayout root;
    private ListView listView;
    private ClubTextAdapter adapter;
    private String text;
    private UiSceneView uiSceneView;
    /**
     * intent key
     */
    public static final String KEY_TEXT = "KEY_TEXT";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TYPE = "KEY_TYPE";

    /**
     * Type values; any other value gets no list source and stays in the loading state.
     */
    public static final int TYPE_INDUSTRY = 1;
    public static final int TYPE_REGISTER_CAPITAL = 0;
    private String title;
    private int type;

    private List<ClubTextItem> list = new ArrayList<>();

    public static void actionActivityForResult(Activity activity, String title, int type, String text, int requestCode) {
        Intent intent = new Intent(activity, ClubChooseTextActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_TEXT, text);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_choose_text);
        // Arguments are parsed first because setTitle, initView and the request all read the
        // parsed fields.
        parseArgument();
        setTitle(title);
        initView();
        getListIndustryReq();
    }

    private void parseArgument() {
        title = getIntent().getStringExtra(KEY_TITLE);
        // Without a type extra the screen falls back to the local register list.
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_REGISTER_CAPITAL);
        text = getIntent().getStringExtra(KEY_TEXT);
    }

    private void initView() {
        root = (FrameLayout) findViewById(R.id.root);
        listView = (ListView) findViewById(R.id.list_view);

        adapter = new ClubTextAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(KEY_TEXT, adapter.getItem(position).getText());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        uiSceneView = new UiSceneView(this, listView);
        root.addView(uiSceneView.getView());
        // Starts in LOADING; the register branch below switches straight to success because its
        // data is local.
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        uiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                // Retrying with a type other than TYPE_INDUSTRY does nothing, since
                // getListIndustryReq sends no request then.
                getListIndustryReq();
            }
        });

        if (type == TYPE_REGISTER_CAPITAL) {
            uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
            list.addAll(ClubTextItem.getRegisterList());
        }

        adapter.setText(text);
    }

    private void getListIndustryReq() {
        // Only the industry type needs the server.
        if (type == TYPE_INDUSTRY) {
            ListIndustryTypesCommand command = new ListIndustryTypesCommand();
            command.setNamespaceId(BuildConfig.NAMESPACE);
            GetListIndustryTypesRequest request = new GetListIndustryTypesRequest(this, command);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        // Success is shown first and replaced by EMPTY below when no names came back.
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        if (restResponseBase != null) {
            ListIndustryTypesResponse response = ((ListIndustryTypesRestResponse) restResponseBase).getResponse();
            // Clearing replaces the rows from any earlier response, so a retry does not add
            // duplicates.
            list.clear();
            if (response.getDtos() != null) {
                for (IndustryTypeDTO industryTypeDTO : response.getDtos()) {
                    list.add(new ClubTextItem(industryTypeDTO.getName()));
                }
            }
            // Also covers a null dto list, which leaves the list empty after the clear.
            if (CollectionUtils.isEmpty(list)) {
                uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
        // The failed scene offers the retry that calls getListIndustryReq again.
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {

    }
}
