/*
 * Lets the user pick a country or region dial code from a list loaded from the server, and returns
 * the choice as JSON to the caller. The list is requested on creation and again on each retry tap,
 * and the UiSceneView around the list shows loading success or failure from the request callbacks.
 * onRestComplete groups the entries by first letter, hot entries under their own heading first,
 * and hands the map to the adapter, whose item clicks end the screen with RESULT_OK.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionsListView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.adapter.CountryAndRegionAdapter;
import com.taltevo.android.user.account.rest.ListRegionCodesRequest;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.ListRegionCodesRestResponse;
import com.taltevo.rest.region.RegionCodeDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 区号选择
 * */
public class ChoiceCountryAndRegionActivity extends BaseFragmentActivity implements RestCallback,
        UiSceneView.OnUiSceneRetryListener, CountryAndRegionAdapter.OnItemListener {
    /**
     * Heading for entries flagged hot; it replaces their own first letter, so it also shows up in
     * the JSON sent back for such an entry.
     */
    private static final String INDEX_HOTSPOT = "热门";
    /**
     * Intent extra that holds the chosen RegionCodeDTO as JSON in the result.
     */
    public static final String KEY_REGION_JSON = "region_json";

    private LayoutInflater mInflater;
    private FrameLayout mTopLayout;
    private LetterSectionsListView mListView;
    private IndexBarView mIndexBarView;
    private View mPreviewTextView;
    private UiSceneView mUiSceneView;
    private CountryAndRegionAdapter mAdapter;

    public static void actionActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChoiceCountryAndRegionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment overload sends the result to that fragment's onActivityResult rather than the
     * host activity's.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ChoiceCountryAndRegionActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_choice_region);

        initViews();
        initListeners();
        loadDataFromRemote();
    }

    private void initViews() {
        mInflater = LayoutInflater.from(this);
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mListView = (LetterSectionsListView) findViewById(R.id.listView);
        //索引条
        mIndexBarView = (IndexBarView) mInflater.inflate(R.layout.layout_index_bar_view, mListView, false);
        //放大显示当前的索引字符串
        mPreviewTextView = mInflater.inflate(R.layout.layout_sectionlistview_preview, mListView, false);
        // The index bar and preview are inflated against the list only for layout params and not
        // attached; the list view gets them through these setters.
        mListView.setIndexBarView(mIndexBarView);
        mListView.setPreviewView(mPreviewTextView);
        mListView.setIndexBarVisibility(true);

        // The scene view wraps the list so loading, failure and retry states can replace it inside
        // the top layout.
        mUiSceneView = new UiSceneView(this, mListView);
        mTopLayout.addView(mUiSceneView.getView());

        //适配器
        mAdapter = new CountryAndRegionAdapter(this, mListView, mIndexBarView);
        mListView.setAdapter(mAdapter);
    }

    private void initListeners() {
        mAdapter.setOnItemListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    @Override
    public void onItemClick(RegionCodeDTO regionCodeDTO) {
        // A null item is ignored and the screen stays open.
        if (regionCodeDTO != null) {
            returnResult(regionCodeDTO);
        }
    }

    @Override
    public void onItemLongClick(RegionCodeDTO regionCodeDTO) {

    }

    //UiSceneView.OnUiSceneRetryListener.class
    @Override
    public void onUiSceneRetry() {
        // Retry reloads the whole list; onRestComplete builds a fresh map and replaces the
        // adapter's data.
        loadDataFromRemote();
    }

    //加载数据
    private void loadDataFromRemote() {
        ListRegionCodesRequest request = new ListRegionCodesRequest(this);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void returnResult(RegionCodeDTO regionCodeDTO) {
        Intent data = new Intent();
        data.putExtra(KEY_REGION_JSON, GsonHelper.toJson(regionCodeDTO));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A null list leaves the adapter unchanged, while the DONE state still marks loading as a
        // success.
        ListRegionCodesRestResponse restResponse = (ListRegionCodesRestResponse)response;
        List<RegionCodeDTO> regionCodeDTOs = restResponse.getResponse();
        if (regionCodeDTOs != null) {
            // Insertion-ordered maps: hot entries are gathered apart so they come first, and
            // letter groups follow in the order their first entry appears in the response.
            Map<String, List<RegionCodeDTO>> all = new LinkedHashMap<String, List<RegionCodeDTO>>();
            Map<String, List<RegionCodeDTO>> data = new LinkedHashMap<String, List<RegionCodeDTO>>();

            for (RegionCodeDTO regionCodeDTO : regionCodeDTOs) {
                //赋值"热门"
                if (regionCodeDTO.getHotFlag() != null && regionCodeDTO.getHotFlag() == (byte)1) {
                    // This overwrites the entry's own letter, so a hot entry appears only in the
                    // hot group.
                    regionCodeDTO.setFirstLetter(INDEX_HOTSPOT);
                }

                // Entries with no first letter are dropped and never shown.
                if (!Utils.isNullString(regionCodeDTO.getFirstLetter())) {
                    if (regionCodeDTO.getFirstLetter().equals(INDEX_HOTSPOT)) {
                        //热门
                        if (!all.containsKey(regionCodeDTO.getFirstLetter())) {
                            all.put(regionCodeDTO.getFirstLetter(), new ArrayList<RegionCodeDTO>());
                        }
                        all.get(regionCodeDTO.getFirstLetter()).add(regionCodeDTO);
                    } else {
                        if (!data.containsKey(regionCodeDTO.getFirstLetter())) {
                            data.put(regionCodeDTO.getFirstLetter(), new ArrayList<RegionCodeDTO>());
                        }
                        data.get(regionCodeDTO.getFirstLetter()).add(regionCodeDTO);
                    }
                }
            }

            // Example: response [A-one, hot C, B-one, A-two] gives {热门:[C], A:[A-one, A-two],
            // B:[B-one]}.
            all.putAll(data);
            mAdapter.setData(all);
            mAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // An error shows the failure scene with its retry option; QUIT below does the same, while
        // DONE shows the list.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch(state) {
            case DONE:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                break;
            case QUIT:
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
        }
    }
}
