/*
 * Lists the sub-series of whichever car series is announced by a SelectCategoryEvent, and ends the
 * choice when a row is tapped. It is subscribed to EventBus from onCreate until onDestroyView.
 * Each event empties the list and requests the series under the announced id through a ParkHandler
 * built in onCreateView; the reply fills the adapter and posts a SubCategoryLoadedEvent. Tapping a
 * row posts a GetBrandEvent with the brand from the arguments plus the row's name and id,
 * broadcasts the choose-finish action locally, and finishes the host activity.
 */
package com.taltevo.android.vendor.modual.park.apply.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.adapter.SubBrandCategoryAdapter;
import com.taltevo.android.vendor.modual.park.apply.event.GetBrandEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SelectCategoryEvent;
import com.taltevo.android.vendor.modual.park.apply.event.SubCategoryLoadedEvent;
import com.taltevo.android.vendor.modual.park.constant.Constant;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubCategoryFragment extends BaseFragment {

    private static final String EXTRA_CAR_BRAND = "car_brand";
    private ListView mListSubCategories;
    private SubBrandCategoryAdapter mAdapter;

    /**
     * Backing list for the adapter. It is emptied on each new category selection and appended to
     * by each reply.
     */
    private List<ParkingCarSerieDTO> mSubCarSeries = new ArrayList<>();

    private ParkHandler mHandler;
    /**
     * Brand text from the arguments, passed unchanged into every GetBrandEvent; it is null if the
     * key was never set.
     */
    private String mCarBrand;

    public static Fragment newInstance(String carBrand) {
        Fragment fragment = new SubCategoryFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_CAR_BRAND, carBrand);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mCarBrand = getArguments().getString(EXTRA_CAR_BRAND);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_category, container, false);
        initView(view);
        initListener();
        // No request is sent here; loading waits for a SelectCategoryEvent. onSelectCategoryEvent
        // calls this handler, so it relies on the event arriving after onCreateView has assigned
        // mHandler.
        mHandler = new ParkHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState fsmCurrentState) {

            }

            @Override
            public void call(Request request) {
                SubCategoryFragment.this.executeRequest(request);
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
        return view;
    }

    private void initView(View view) {
        mListSubCategories = (ListView) view.findViewById(R.id.list_sub_categories);
        // Unlike the category list, nothing is cleared here; the only clear happens when a new
        // category is selected.
        mAdapter = new SubBrandCategoryAdapter(mSubCarSeries);
        mListSubCategories.setAdapter(mAdapter);
    }

    private void initListener() {
        mListSubCategories.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingCarSerieDTO parkingCarSerieDTO = (ParkingCarSerieDTO)parent.getItemAtPosition(position);
                // The event is posted before the activity is finished, and it goes out even when
                // the check below fails.
                EventBus.getDefault().post(new GetBrandEvent(mCarBrand, parkingCarSerieDTO.getName(), parkingCarSerieDTO.getId()));
                // The broadcast and finish are skipped when the fragment is detached or the
                // activity is already finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Intent intent = new Intent(Constant.EH_LOCAL_ACTION_CHOOSE_FINISH_NOTIFIER);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    getActivity().finish();
                }
            }
        });
    }

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast assumes that every completed request from this handler is a car-series list
        // reply; any other type would throw ClassCastException.
        ListParkingCarSeriesResponse listParkingCarSeriesResponse = ((ListParkingCarSeriesRestResponse) response).getResponse();
        if (listParkingCarSeriesResponse != null) {
            List<ParkingCarSerieDTO> carSeries = listParkingCarSeriesResponse.getCarSeries();
            if(CollectionUtils.isNotEmpty(carSeries)) {
                mSubCarSeries.addAll(carSeries);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Posted after every reply, including a null or empty one, and true only when the adapter
        // reports no rows.
        EventBus.getDefault().post(new SubCategoryLoadedEvent(mAdapter.getCount() == 0));
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the list and adapter can be changed here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCategoryEvent(SelectCategoryEvent event) {
        if (event != null) {
            // Clearing before the request hides the previous category's rows while the new ones
            // load. For example, selecting id 12 after id 7 empties the list, and the reply for 12
            // is then appended.
            mSubCarSeries.clear();
            mAdapter.notifyDataSetChanged();
            mHandler.listParkingCarSeries(event.id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The guarded unregister pairs with the guarded register in onCreate, so a second call
        // does nothing instead of failing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
