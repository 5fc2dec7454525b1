/*
 * Lists car series as brand rows grouped under letter headers with a letter side bar, and opens
 * BrandCategoryActivity for the tapped brand. The options menu leads to AddModelActivity for
 * manual entry. onCreate registers a local broadcast receiver that closes the page, builds the
 * views and asks ParkHandler for car series with a null argument. onRequestComplete turns the
 * series into header items (type 0) and row items (type 1), fills the side bar letters and binds a
 * new BrandAdapter. The handler's state callbacks switch the scene view between failed and
 * success.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.tools.PinyinUtil;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.apply.adapter.BrandAdapter;
import com.taltevo.android.vendor.modual.park.model.Item;
import com.taltevo.android.vendor.modual.park.widget.SideBar;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ListParkingCarSeriesResponse;
import com.taltevo.rest.parking.ListParkingCarSeriesRestResponse;
import com.taltevo.rest.parking.ParkingCarSerieDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BrandActivity extends BaseFragmentActivity implements SideBar.OnTouchingLetterChangedListener, UiSceneView.OnUiSceneRetryListener {
    private static final String TAG = BrandActivity.class.getSimpleName();
    private FrameLayout mLayoutRoot;
    private FrameLayout mLayoutContainer;
    private UiSceneView mUiSceneView;

    private SideBar mSideBar;
    private TextView mDialog;
    private PinnedSectionListView mListView;

    private BrandAdapter mAdapter;
    /**
     * Distinct uppercase initials in the order they are first met; the same list supplies the side
     * bar letters.
     */
    private ArrayList<String> groups = new ArrayList<>();
    /**
     * Flat list of headers and brand rows in display order; the clicked list position indexes
     * straight into it.
     */
    private ArrayList<Item> items = new ArrayList<>();

    private BroadcastReceiver mFinishSuccessReceiver = new BroadcastReceiver() {//收到完成广播后关闭此页面
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isFinishing check stops a second broadcast from calling finish on a page that is
            // already closing.
            if(!isFinishing())
                finish();
        }
    };

    private void initReceiver() {
        // The action string must match the one the sender broadcasts. Registration here is paired
        // with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(BrandActivity.this).registerReceiver(
                mFinishSuccessReceiver,
                new IntentFilter("com.taltevo.android.kaitai.cshidai.choose.finish"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(BrandActivity.this).unregisterReceiver(mFinishSuccessReceiver);
        super.onDestroy();
    }


    public static void actionActivity(Context context){
        Intent intent = new Intent(context, BrandActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        initReceiver();
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mLayoutContainer = (FrameLayout) findViewById(R.id.root_container);
        mLayoutRoot = (FrameLayout) findViewById(R.id.frame_root);

        mUiSceneView = new UiSceneView(this, mLayoutRoot);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        // The empty or failed scene is shown 100 milliseconds after it is requested.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(100);
        mLayoutContainer.addView(mUiSceneView.getView());
        // The loading scene stays up until the handler reports DONE or QUIT.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);

        mSideBar = (SideBar) findViewById(R.id.side_bar);
        mDialog = (TextView) findViewById(R.id.dialog);
        mListView = (PinnedSectionListView) findViewById(R.id.list);
        mSideBar.setTextView(mDialog);
        mListView.setShadowVisible(false);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Item item = items.get(position);
                // Only type 1 rows open categories, so taps on letter headers (type 0) do nothing;
                // parentId carries the series id.
                if(item.type == 1){
                    BrandCategoryActivity.actionActivity(BrandActivity.this, item.parentId, item.text);
                }
            }
        });

        mSideBar.setOnTouchingLetterChangedListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    private void initData() {
        mHandler.listParkingCarSeries(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manual_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                //手动输入
                AddModelActivity.actionActivity(BrandActivity.this);
                handled = true;
                break;
        }
        // Returns true for the add item and otherwise leaves the choice to the base class.
        return handled ? handled : super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Only the first character of the touched letter is looked up. A result of -1 means no
        // section matches, and the list is not moved.
        int position = mAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            mListView.setSelection(position);
        }
    }

    @Override
    public void onUiSceneRetry() {
        // Retry repeats the same null-argument series request as the first load.
        mHandler.listParkingCarSeries(null);
    }

    private ParkHandler mHandler = new ParkHandler(this) {
        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            BrandActivity.this.onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return true;
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            switch (state) {
                case QUIT:
                    // QUIT shows the failed scene; DONE shows success whether or not the response
                    // contained any series.
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case DONE:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                    break;
            }
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void call(Request request) {
            BrandActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }

    };


    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        ListParkingCarSeriesResponse resp = ((ListParkingCarSeriesRestResponse) response).getResponse();
        // A null or empty response leaves the lists untouched and binds no adapter.
        if(resp != null && CollectionUtils.isNotEmpty(resp.getCarSeries())){
            List<ParkingCarSerieDTO> carSeries = resp.getCarSeries();
            for(ParkingCarSerieDTO parkingCarSerieDTO : carSeries){
                // Only the first character of the sort key is used, uppercased. Headers follow the
                // order of the incoming series, so keys starting a, b, a give A, row, B, row, row,
                // with the third row under B.
                String key = PinyinUtil.getSortKey(parkingCarSerieDTO.getName());
                String c;
                // A series whose sort key is empty gets no header, but its row is still added
                // under the previous header.
                if(!Utils.isNullString(key)){
                    c = key.substring(0, 1).toUpperCase();
                    if(!groups.contains(c)){
                        groups.add(c);
                        Item group = new Item();
                        group.type = 0;
                        group.text = c;
                        items.add(group);
                    }
                }
                Item item = new Item();
                item.type = 1;
                item.text = parkingCarSerieDTO.getName();
                item.parentId = parkingCarSerieDTO.getId();
                items.add(item);
            }
            mSideBar.setLetters(groups.toArray(new String[groups.size()]));
            // A new adapter is bound over the full items list, and the side bar letters are set
            // just before it.
            mAdapter = new BrandAdapter(BrandActivity.this, -1, items);
            mListView.setAdapter(mAdapter);
        }
    }
}
