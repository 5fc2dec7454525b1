/*
 * Shows a list of service addresses for the user to pick from and returns the chosen one to the
 * calling screen. Scene addresses for company and family are built locally from the default name
 * and phone, and the user's custom addresses are fetched from the server and appended after them,
 * each group led by a header row. A menu toggle switches the adapter into edit mode, where
 * deleting asks for confirmation and then sends a delete request. Both REST requests report to
 * this activity's callbacks, which tell them apart by request id and update the shared item list,
 * the adapter and the loading view.
 */
package com.taltevo.android.modual.address4service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.address4service.adapter.ServiceInfoAdapter;
import com.taltevo.android.rest.address.DeleteServiceAddressRequest;
import com.taltevo.android.rest.user.GetUserRelateServiceAddressRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.DeleteServiceAddressCommand;
import com.taltevo.rest.openapi.UserServiceAddressDTO;
import com.taltevo.rest.user.GetUserRelateServiceAddressRestResponse;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfoListActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Keys for the result intent extras built in result(); KEY_SERVICE_ADDRESS_ID is also the
     * input extra read in initData as the currently selected address.
     */
    public static final String KEY_SERVICE_NAME = "key_service_name";
    public static final String KEY_SERVICE_CELLPHONE = "key_service_cellphone";
    public static final String KEY_SERVICE_ADDRESS = "service_address";
    public static final String KEY_SERVICE_ADDRESS_ID = "service_address_id";
    public static final String KEY_SERVICE_ADDRESS_TAG = "service_address_tag";

    /**
     * Request ids set on each REST request so onRestComplete and onRestError can tell a list load
     * from a delete.
     */
    private final static int REST_ID_SERVICE_ADDRESS_LIST = 1;
    private final static int REST_ID_SERVICE_ADDRESS_DELETE = 2;

    /**
     * Both codes open the claim screen, but onActivityResult treats a result without data
     * differently for each: the claim-row code ignores it, while the empty-list code closes this
     * screen.
     */
    private final static int REQUEST_CODE_CLAIM_SERVICE_ADDRESS = 1;
    private static final int REQUEST_CODE_ADDRESS_NULL = 2;

    private ListView listView;
    private LinearLayout layoutClaim;
    private FrameLayout layoutContainer;
    private UiSceneView uiSceneView;

    private ServiceInfoAdapter adapter;
    /**
     * Backing list handed to the adapter in initData; it is changed in place before each
     * notifyDataSetChanged call, with scene rows first and custom rows after them.
     */
    private List<IServiceAddressItem> items = new ArrayList<IServiceAddressItem>();
    //场景化-企业、家庭
    private List<IServiceAddressItem> sceneAddressList = new ArrayList<IServiceAddressItem>();
    //自定义地址
    private List<IServiceAddressItem> services = new ArrayList<IServiceAddressItem>();

    /**
     * Default contact details, used for the scene addresses and as the fallback when a fetched
     * address has no user name or phone.
     */
    private String name;
    private String cellphone;
    /**
     * Passed to the adapter; it is 0 when the launching intent carries no id.
     */
    private long curAddressId;

    /**
     * Drives both the menu title and the adapter mode; it is flipped by the menu item and also
     * cleared by tapping a row while editing.
     */
    private boolean isEditMode = false;

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, ServiceInfoListActivity.class);
    }

    public static Intent buildIntent(Activity activity, long curAddressId) {
        Intent intent = new Intent(activity, ServiceInfoListActivity.class);
        intent.putExtra(KEY_SERVICE_ADDRESS_ID, curAddressId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info_list);
        initViews();
    }

    /**
     * Data loading is kept out of onCreate so that initViews has already created listView and
     * uiSceneView, which initData and loadServiceAddress use.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_done, menu);

        // invalidateOptionsMenu makes this run again after each mode change, so the title always
        // matches isEditMode.
        if(isEditMode) {
            menu.findItem(R.id.menu_action_done).setTitle("完成");
        } else {
            menu.findItem(R.id.menu_action_done).setTitle("编辑");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_action_done) {
            // The adapter is null-checked because it is only created in initData.
            isEditMode = !isEditMode;
            invalidateOptionsMenu();

            if(adapter != null) {
                adapter.setEditMode(isEditMode);
            }

        } else {
            result = super.onOptionsItemMildSelected(item);
        }

        return result;
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.listView);

        layoutClaim = (LinearLayout) findViewById(R.id.layout_claim);
        layoutClaim.setOnClickListener(mMildClickListener);

        layoutContainer = (FrameLayout) findViewById(R.id.layout_container);

        // UiSceneView wraps the list to show loading, empty and failed states; its retry only
        // refetches the custom addresses, since the scene rows are never reloaded.
        uiSceneView  = new UiSceneView(ServiceInfoListActivity.this, listView);
        uiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                loadServiceAddress();
            }
        });

        layoutContainer.addView(uiSceneView.getView());

    }

    private void initData() {
        // Read here rather than in onCreate, so it is set just before the adapter is built.
        curAddressId = getIntent().getLongExtra(KEY_SERVICE_ADDRESS_ID, 0);

        adapter = new ServiceInfoAdapter(this, items, onItemDelete);
        adapter.setCurAddressId(curAddressId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnMildItemClickListener);

        //组装场景化地址数据
        name = ServiceAddressUtils.getDefaultName(ServiceInfoListActivity.this);
        cellphone = ServiceAddressUtils.getDefaultPhone(ServiceInfoListActivity.this);

        // Company entries come before family entries, and the header is inserted at index 0 only
        // when at least one scene address exists.
        sceneAddressList.addAll(ServiceAddressUtils.getSceneCompanyAddress(ServiceInfoListActivity.this, name, cellphone));
        sceneAddressList.addAll(ServiceAddressUtils.getSceneFamilyAddress(ServiceInfoListActivity.this, name, cellphone));

        if(sceneAddressList != null && sceneAddressList.size() > 0) {
            sceneAddressList.add(0, new ServiceHeaderInfo("认证地址", "*认证地址不可编辑"));
        }

        // Scene rows are added to items only once; later loads replace only the custom rows.
        items.addAll(sceneAddressList);
        adapter.notifyDataSetChanged();

        loadServiceAddress();
    }

    private void loadServiceAddress() {
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        GetUserRelateServiceAddressRequest request = new GetUserRelateServiceAddressRequest(ServiceInfoListActivity.this);
        request.setId(REST_ID_SERVICE_ADDRESS_LIST);
        request.setRestCallback(ServiceInfoListActivity.this);
        executeRequest(request.call());
    }

    /**
     * The item is attached to the request so the completion handler knows which row to remove; the
     * progress indicator stays until onRestComplete or onRestError hides it.
     */
    private void deleteServiceAddress(ServiceInfoItem item) {
        DeleteServiceAddressCommand cmd = new DeleteServiceAddressCommand();
        cmd.setId(item.targetId);
        DeleteServiceAddressRequest request = new DeleteServiceAddressRequest(ServiceInfoListActivity.this, cmd);
        request.setServiceInfoItem(item);
        request.setId(REST_ID_SERVICE_ADDRESS_DELETE);
        request.setRestCallback(ServiceInfoListActivity.this);
        executeRequest(request.call());
        showProgress();
    }

    /**
     * Packs the chosen address into RESULT_OK extras and closes the screen.
     */
    private void result(String name, String cellphone, String address, long addressId, String addressTag) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SERVICE_NAME, name);
        intent.putExtra(KEY_SERVICE_CELLPHONE, cellphone);
        intent.putExtra(KEY_SERVICE_ADDRESS, address);
        intent.putExtra(KEY_SERVICE_ADDRESS_ID, addressId);
        intent.putExtra(KEY_SERVICE_ADDRESS_TAG, addressTag);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceInfoItem serviceInfoItem;

            // Header rows and anything that is not a ServiceInfoItem are ignored, so only real
            // addresses can be picked.
            if(adapter.isHeader(position)) {
                return;
            }

            Object item = listView.getItemAtPosition(position);
            if(item == null || !(item instanceof ServiceInfoItem)) {
                return;
            }

            // While editing, a tap only leaves edit mode and selects nothing; a second tap is
            // needed to pick.
            if(isEditMode) {
                isEditMode = !isEditMode;
                invalidateOptionsMenu();
                adapter.setEditMode(isEditMode);
            } else {
                serviceInfoItem = (ServiceInfoItem) item;
                result(serviceInfoItem.name, serviceInfoItem.cellphone, serviceInfoItem.address, serviceInfoItem.targetId, serviceInfoItem.addressTag);
            }

        }
    };

    // 删除地址 确认弹窗
    ServiceInfoAdapter.OnItemDelete onItemDelete = new ServiceInfoAdapter.OnItemDelete() {
        @Override
        public void onDelete(final ServiceInfoItem item) {
            // The deletion only starts from the positive button; the negative button does nothing
            // beyond closing the dialog.
            if(item == null) {
                return;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(ServiceInfoListActivity.this)
                    .setTitle("提示")
                    .setMessage("确定删除该地址？")
                    .setNegativeButton(R.string.button_cancel , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteServiceAddress(item);
                        }
                    }).create();

            alertDialog.show();

        }
    };

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_ID_SERVICE_ADDRESS_LIST:
                uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);

                // The previous custom rows, including their old header, are removed before
                // rebuilding, so reloads after a retry or a claim do not duplicate them.
                items.removeAll(services);
                services.clear();

                GetUserRelateServiceAddressRestResponse restResponse = (GetUserRelateServiceAddressRestResponse)response;

                List<UserServiceAddressDTO> addressDTOs = restResponse.getResponse();
                if(addressDTOs != null && addressDTOs.size() > 0) {
                    for (UserServiceAddressDTO addressDTO : addressDTOs) {
                        String tmpName;
                        // Missing user name or phone falls back to the defaults loaded in
                        // initData.
                        if(addressDTO.getUserName() == null) {
                            tmpName = name;
                        } else {
                            tmpName = addressDTO.getUserName();
                        }
                        String s;
                        if(addressDTO.getCallPhone() == null) {
                            s = cellphone;
                        } else {
                            s = addressDTO.getCallPhone();
                        }
                        ServiceInfoItem item = new ServiceInfoItem(tmpName, s, addressDTO.getAddress(), 1, addressDTO.getId());

                        services.add(item);
                    }
                    // The custom-address header is added only when at least one address was
                    // returned, so an empty response leaves no orphan header.
                    if(services != null && services.size() > 0) {
                        services.add(0, new ServiceHeaderInfo("自定义地址", ""));
                    }
                    items.addAll(services);
                    if  (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // An empty items list means neither scene nor custom addresses exist, so the claim
                // screen opens with REQUEST_CODE_ADDRESS_NULL and the view shows EMPTY without a
                // transition animation.
                if(items == null || items.size() == 0) {
                    if(services == null || services.size() == 0) {
                        //无地址添加服务地址activity
                        ServiceAddressClaimActivity.actionForResult(this, REQUEST_CODE_ADDRESS_NULL);
                        uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                        overridePendingTransition(0, 0);
                    }
                }

            break;

            case REST_ID_SERVICE_ADDRESS_DELETE:
                hideProgress();

                DeleteServiceAddressRequest deleteServiceAddressRequest = (DeleteServiceAddressRequest) request;
                ServiceInfoItem item = deleteServiceAddressRequest.getItem();

                if(item != null) {
                    // The position is taken before removal so the row above can be checked
                    // afterwards. For items [H1, A, B, H2, C], deleting C gives position 4; the
                    // list shrinks to size 4 and index 3 holds H2 with nothing after it, so H2 is
                    // removed too. Deleting A gives position 1; index 0 holds H1, but index 1 now
                    // holds B, so H1 stays. An item that is not found gives position -1, which
                    // skips the check.
                    int position = items.indexOf(item);

                    items.remove(item);

                    int position2 = position - 1;
                    if(position2 >= 0 && position2 < items.size()) {
                        Object o = items.get(position2);
                        //该分组已无地址时才移除分组标题
                        if(o instanceof ServiceHeaderInfo
                                && (position >= items.size() || items.get(position) instanceof ServiceHeaderInfo)) {
                            items.remove(position2);
                        }
                    }

                    // If removing the last row leaves nothing, the empty state is shown.
                    if(items == null || items.size() == 0) {
                        uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    }

                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                }

                break;

            default:
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REST_ID_SERVICE_ADDRESS_LIST:
                // A failed list load still shows the list when scene addresses exist; only when
                // there are none does the failed state with retry appear.
                if(sceneAddressList != null && sceneAddressList.size() > 0) {
                    uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                } else {
                    uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                }
                break;

            case REST_ID_SERVICE_ADDRESS_DELETE:
                hideProgress();
                break;

            default:
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled claim started from an empty list
        // leaves this screen open in its EMPTY state.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_CODE_CLAIM_SERVICE_ADDRESS:
                        if(data != null) {
                            loadServiceAddress();
                        }
                        break;
                    case REQUEST_CODE_ADDRESS_NULL:
                        if(data != null) {
                            loadServiceAddress();
                        } else {
                            // The empty-list claim came back OK but without data, so this screen
                            // closes as cancelled instead of staying empty.
                            setResult(Activity.RESULT_CANCELED);
                            ServiceInfoListActivity.this.finish();
                            ServiceInfoListActivity.this.overridePendingTransition(0, 0);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Ensures the caller sees RESULT_CANCELED when the user backs out without choosing.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The claim row starts the claim screen; onActivityResult reloads the custom addresses when it
     * returns with data.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_claim:
                    ServiceAddressClaimActivity.actionForResult(ServiceInfoListActivity.this, REQUEST_CODE_CLAIM_SERVICE_ADDRESS);
                    break;

                default:
            }
        }
    };
}
