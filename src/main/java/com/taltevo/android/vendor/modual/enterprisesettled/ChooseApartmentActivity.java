/*
 * Lets the user pick one apartment of a building. onCreate reads the building and category ids
 * from the launching intent and asks the handler for the lease issuer's apartments. The handler's
 * onComplete passes the response to onRequestComplete, which appends the rows to the list the
 * adapter shows. Typing or a search action replaces that list with matches from ApartmentCache
 * under the handler's API key, and if the request quits while offline the cached apartments are
 * shown instead. Tapping a row returns the apartment as JSON in the launching intent with
 * RESULT_OK and closes the screen.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.ApartmentCache;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.ChooseApartmentAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.AddressDTO;
import com.taltevo.rest.techpark.expansion.EntryListLeaseIssuerApartmentsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ChooseApartmentActivity extends BaseFragmentActivity {
    /**
     * Runs requests through the activity's executeRequest and sends completed responses to
     * onRequestComplete; the progress hooks are empty, so no loading indicator is shown.
     */
    private EnterpriseSettledHandler mHandler = new EnterpriseSettledHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case QUIT:
                    // Offline: fall back to cached apartments
                    if (!TaltevoApp.getNetHelper().isConnected()) {
                        // The cache is keyed by the handler's API key, the same key loadData
                        // searches; a null or empty cache result leaves the list unchanged.
                        List<AddressDTO> addressDTOs = ApartmentCache.get(ChooseApartmentActivity.this, mHandler.getApiKey());
                        if (CollectionUtils.isNotEmpty(addressDTOs)) {
                            mApartmentList.addAll(addressDTOs);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void call(Request request) {
            ChooseApartmentActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            ChooseApartmentActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    /**
     * Backing list shared with mAdapter and changed in place, so each change must be followed by
     * notifyDataSetChanged for the ListView to redraw.
     */
    private List<AddressDTO> mApartmentList = new ArrayList<>();

    private ChooseApartmentAdapter mAdapter;

    private InputMethodManager mImm;

    private CleanableEditText mEtKeyword;

    private ListView mListView;

    /**
     * Latest search text: the text watcher stores it untrimmed, the search key stores it trimmed.
     */
    private String mKeyword;

    private Long mCategoryId;

    /**
     * The cast expects the apartments-list response, the only request this activity issues; rows
     * are appended rather than replaced, and an empty result leaves the list and adapter
     * untouched.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        EntryListLeaseIssuerApartmentsRestResponse apartmentsRestResponse = (EntryListLeaseIssuerApartmentsRestResponse) response;
        List<AddressDTO> addressDTOs = apartmentsRestResponse.getResponse();
        if (CollectionUtils.isNotEmpty(addressDTOs)) {
            mApartmentList.addAll(addressDTOs);
            mAdapter.notifyDataSetChanged();
        }
    }

    // Activity跳转
    public static void actionActivity(Context context, Long buildingId, Long categoryId) {
        // The cast below requires the caller to be an Activity; the request code lets
        // ChooseBuildingActivity.onActivityResult pick out this screen's result.
        Intent intent = new Intent(context, ChooseApartmentActivity.class);
        intent.putExtra(Constant.KEY_EXTRA_BUILDING_ID, buildingId);
        intent.putExtra(Constant.KEY_CATEGORY_ID, categoryId);

        ((Activity)context).startActivityForResult(intent, Constant.CHOOSE_APARTMENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_apartment);

        mImm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        // Both ids are read as Serializable Longs, so a missing extra yields null, which is passed
        // to the request as is.
        Long buildingId = (Long) getIntent().getSerializableExtra(Constant.KEY_EXTRA_BUILDING_ID);
        mCategoryId = (Long) getIntent().getSerializableExtra(Constant.KEY_CATEGORY_ID);

        mEtKeyword = (CleanableEditText) findViewById(R.id.txt_search);
        mEtKeyword.setHint("搜索");
        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, re-filters from the cache at once;
                // cleared text becomes an empty keyword, not null.
                mKeyword = !TextUtils.isEmpty(s) ? s.toString() : "";
                loadData(mKeyword);
            }
        });

        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the keyboard's search action is handled: the keyboard is hidden and the
                // trimmed text is searched, so "A " is searched as "A" here though the watcher
                // used "A ".
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(mImm != null) {
                        mImm.hideSoftInputFromWindow(ChooseApartmentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    mKeyword = mEtKeyword.getText().toString().trim();
                    // Blank input shows a toast and returns false, leaving the action to default
                    // handling; only a real search returns true to consume it.
                    if (Utils.isNullString(mKeyword)) {
                        ToastManager.showToastShort(ChooseApartmentActivity.this, "请输入搜索内容");
                    } else {
                        loadData(mKeyword);
                        result = true;
                    }
                }

                return result;
            }
        });

        mListView = (ListView)findViewById(R.id.list_view);
        mAdapter = new ChooseApartmentAdapter(mApartmentList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen apartment is serialized with GsonHelper and stored under
                // "addressDTO_json" in the intent that launched this screen, which is then handed
                // back as the result.
                AddressDTO addressDTO = (AddressDTO) parent.getItemAtPosition(position);
                String addressDTOJSON = GsonHelper.toJson(addressDTO);

                Intent intent = ChooseApartmentActivity.this.getIntent();
                intent.putExtra("addressDTO_json", addressDTOJSON);
                ChooseApartmentActivity.this.setResult(RESULT_OK, intent);
                ChooseApartmentActivity.this.finish();
            }
        });

        // The request is sent after the adapter is attached, so arriving rows have a list to
        // appear in.
        mHandler.listLeaseIssuerApartments(buildingId, mCategoryId);
    }

    // Filter cached apartments by keyword
    private void loadData(String keyword) {
        // Replaces the whole list with cache matches; with no match the list is cleared and the
        // adapter still notified, so an empty list shows.
        List<AddressDTO> addressDTOs = ApartmentCache.searchApartment(this, mHandler.getApiKey(), keyword);
        mApartmentList.clear();

        if (CollectionUtils.isNotEmpty(addressDTOs)) {
            mApartmentList.addAll(addressDTOs);
        }
        mAdapter.notifyDataSetChanged();
    }
}
