/*
 * Shows the top-level list of car series under a parent id and drives the sub-category list
 * through EventBus. Each view creation empties the backing list and requests the series for that
 * id through a ParkHandler, whose completion callback fills the adapter. When a reply has entries,
 * the first row is checked and a SelectCategoryEvent for it is posted, so the dependent list loads
 * without a tap. Tapping any row posts the same event with that row's id, and every reply ends
 * with a CategoryLoadedEvent saying whether the list is empty.
 */
package com.taltevo.android.vendor.modual.park.apply.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.adapter.BrandCategoryAdapter;
import com.taltevo.android.vendor.modual.park.apply.event.CategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SelectCategoryEvent;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ListParkingCarSeriesResponse;
import com.taltevo.rest.parking.ListParkingCarSeriesRestResponse;
import com.taltevo.rest.parking.ParkingCarSerieDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class CategoryFragment extends BaseFragment {

    private static final String PARENT_ID_EXTRA_NAME = "parent_id";

    private ListView mListCategories;
    private BrandCategoryAdapter mAdapter;

    /**
     * Backing list handed to the adapter when it is built; it is only changed in place by clear
     * and addAll and is never reassigned.
     */
    private List<ParkingCarSerieDTO> mCarSeries = new ArrayList<>();

    private ParkHandler mHandler;

    private long mParentId;

    /**
     * Must be used to create the fragment, because onCreate reads the parent id from the arguments
     * set here and a fragment built with the bare constructor has no arguments Bundle.
     */
    public static Fragment newInstance(long parentId) {
        Fragment fragment = new CategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(PARENT_ID_EXTRA_NAME, parentId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the key is missing, the id falls back to 0, and that value is still sent as the
        // parent id.
        mParentId = getArguments().getLong(PARENT_ID_EXTRA_NAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Views and the listener are set up before loadData, because the reply handler writes into
        // mAdapter and mListCategories.
        initView(view);
        initListener();
        loadData();
        return view;
    }

    private void initView(View view) {
        mListCategories = (ListView) view.findViewById(R.id.list_categories);
        // The list field outlives the view, so it is emptied before the new adapter is built;
        // without this, a recreated view would append the reloaded series after the old ones.
        mCarSeries.clear();
        mAdapter = new BrandCategoryAdapter(mCarSeries);
        mListCategories.setAdapter(mAdapter);
    }

    private void initListener() {
        mListCategories.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingCarSerieDTO parkingCarSerieDTO = (ParkingCarSerieDTO) parent.getItemAtPosition(position);
                EventBus.getDefault().post(new SelectCategoryEvent(parkingCarSerieDTO.getId()));
            }
        });
    }

    private void loadData() {
        // A new handler is built for each load. It runs requests through the fragment's
        // executeRequest and sends completed replies to onRequestComplete, while progress and
        // state callbacks do nothing and onError returns false.
        mHandler = new ParkHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState fsmCurrentState) {

            }

            @Override
            public void call(Request request) {
                CategoryFragment.this.executeRequest(request);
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
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }
        };
        mHandler.listParkingCarSeries(mParentId);
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast assumes that the only request this handler issues is listParkingCarSeries; a
        // reply of another type would throw ClassCastException.
        ListParkingCarSeriesResponse listParkingCarSeriesResponse = ((ListParkingCarSeriesRestResponse) response).getResponse();
        if (listParkingCarSeriesResponse != null) {
            List<ParkingCarSerieDTO> carSeries = listParkingCarSeriesResponse.getCarSeries();
            if (CollectionUtils.isNotEmpty(carSeries)) {
                mCarSeries.addAll(carSeries);
                mAdapter.notifyDataSetChanged();
                // Checks the first row and announces it, so the sub-category list loads at once;
                // for a reply of [A, B, C] the event carries A's id.
                mListCategories.setItemChecked(0, true);
                EventBus.getDefault().post(new SelectCategoryEvent(carSeries.get(0).getId()));
            }
        }
        // Posted on every reply, even a null or empty one. The flag is true only when the adapter
        // reports zero rows: an empty reply after the clear in initView gives true, and three
        // series give false.
        EventBus.getDefault().post(new CategoryLoadedEvent(mAdapter.getCount() == 0));
    }
}
