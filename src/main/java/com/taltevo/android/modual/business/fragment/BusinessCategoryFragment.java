/*
 * Shows the extra launchpad items for the group and location passed in the arguments, and lets the
 * user add them or reorder them. On view creation it builds the grid, a NavAdapter over the items
 * list and a UiSceneView overlay, then loads the items and switches the overlay to loading, empty,
 * success or failed. The first long press enters edit mode; a long press while in edit mode starts
 * a drag. A drop moves the entry in items and sends the whole order back, and a successful add
 * removes that item from the list. On destroy it always asks the launchpad to refresh for the same
 * group and location.
 */
package com.taltevo.android.modual.business.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.modual.launchpad.navigator.NavAdapter;
import com.taltevo.android.modual.launchpad.navigator.NavSupportType;
import com.taltevo.android.rest.launchpad.AddLaunchPadItemBySceneRequest;
import com.taltevo.android.rest.launchpad.GetMoreItemsBySceneRequest;
import com.taltevo.android.rest.launchpad.ReorderMoreItemBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.ui.launchpad.AddLaunchPadItemBySceneCommand;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;
import com.taltevo.rest.ui.launchpad.LaunchpadGetMoreItemsBySceneRestResponse;
import com.taltevo.rest.ui.launchpad.ReorderLaunchPadItemBySceneCommand;
import com.taltevo.rest.ui.user.LaunchPadItemSort;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加商品
 *
 */
public class BusinessCategoryFragment extends BaseFragment implements RestCallback,
        DragAndDropGridView.DragAndDropListener, AdapterView.OnItemLongClickListener, UiSceneView.OnUiSceneRetryListener {

    private ViewGroup mRoot;
    private NavAdapter mAdapter;
    private DragAndDropGridView mGridView;
    /**
     * Passed to NavAdapter when it is built; nothing else reads it.
     */
    private NavSupportType mType = NavSupportType.LIGHT;
    /**
     * Rebuilt by the load callback, shrunk by add, reordered by drops. Each change happens in
     * place and is followed by notifyDataSetChanged on mAdapter.
     */
    private List<LaunchpadItem> items = new LinkedList<>();

    /**
     * These two flags never change in this class. Delete support stays off, so deletable() does
     * nothing, and only addable() sets mIsInEdit.
     */
    private boolean mDeletableSupport = false;
    private boolean mAddSupport = true;

    /**
     * Never cleared here, so startDragAndDrop always reaches the grid.
     */
    private boolean mDragAndDropEnable = true;
    /**
     * Set by the first long press through addable(true). An item tap while it is set clears it
     * instead of opening the item.
     */
    private boolean mIsInEdit = false;

    /**
     * Both values come from the arguments. They filter the load request and are also passed to the
     * refresh notice in onDestroy.
     */
    private String mItemLocation = null;
    private String mItemGroup = null;
    private Vibrator vibrator;
    private ScrollView mLayoutContent;

    private NavAdapter.OnNavItemDelete onNavItemDelete;

    /**
     * Request ids shared by every callback below; each handler switches on them.
     */
    private static final int REST_ID_GET_MORE_ITEMS_BY_SCENE = 1;
    private static final int REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE = 2;
    private static final int REST_ID_REORDER_MORE_ITEM_BY_SCENE = 3;

    /**
     * 控制UI显示
     */
    private UiSceneView mUiSceneView;

    /**
     * Of the declared route parameters, parseArguments reads only itemGroup and itemLocation.
     */
    @Router(value = "launcher/app-store/more", stringParams = {"itemLocation", "itemGroup", "displayName"})
    public static void actionActivity(Context context, Bundle bundle) {
        FragmentLaunch.launch(context, BusinessCategoryFragment.class.getName(), bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments here and again in onViewCreated; it only reads the bundle, so
        // repeating it is harmless.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_add_business, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.more);

        // May be null if the service is unavailable, which onItemLongClick checks before
        // vibrating.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        parseArguments();

        // The order matters: initListener and the load need mGridView, mAdapter and mUiSceneView
        // from initViews, and the load callback updates them.
        initViews();
        initListener();
        getMoreItemsByScene();
    }

    @Override
    public void onDestroy() {
        // 无论是否进行过增删操作，都通知刷新
        LaunchPadLayoutUtils.notifyUpdateLaunchPad(getActivity(),mItemGroup,mItemLocation);
        super.onDestroy();
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mItemGroup = bundle.getString("itemGroup");
            mItemLocation = bundle.getString("itemLocation");
        }
    }

    private void initViews() {
        mLayoutContent = (ScrollView) findViewById(R.id.layout_content);
        mGridView = (DragAndDropGridView) findViewById(R.id.grid_view);

        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.navigator_light_item_margin);
        mGridView.setItemMargin(margin);

        // In edit mode a tap leaves edit mode; otherwise the tapped entry's action goes to
        // DispatchingController. The position is used as an index into items, so it must match the
        // adapter's order.
        onNavItemDelete = new NavAdapter.OnNavItemDelete() {
            @Override
            public void onItemClicked(int position) {
                if(mIsInEdit){
                    deletable(false);
                    addable(false);
                }else{
                    LaunchPadItemDTO launchPadItemDTO = items.get(position).launchPadItemDTO;
                    if (null != launchPadItemDTO) {
                        DispatchingController.forward(BusinessCategoryFragment.this.getActivity(), launchPadItemDTO.getActionType(),
                                launchPadItemDTO.getItemLabel(), launchPadItemDTO.getActionData());
                    }
                }
            }

            @Override
            public void onDeleteItem(LaunchpadItem item, View view) {
            }

            @Override
            public void onAddItem(LaunchpadItem item, View view) {
                // The add button on a grid cell goes to the add request, which removes the item
                // from this list once it succeeds.
                addLaunchPadItemByScene(item);
            }
        };
        mAdapter = new NavAdapter(getActivity(), mGridView, items, mType, onNavItemDelete);
        mAdapter.setDeleteSupport(mDeletableSupport);
        mAdapter.setAddSupport(mAddSupport);
        mGridView.setAdapter(mAdapter);

        // The overlay wraps the scroll content and starts as LOADING until the load request
        // reports back.
        mUiSceneView = new UiSceneView(getActivity(), mLayoutContent);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        mRoot.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mGridView.setDragAndDropListener(this);
        mGridView.setOnItemLongClickListener(this);
        mUiSceneView.setOnRetryListener(this);
    }

    /**
     * Does nothing unless delete support is on; otherwise it sets edit mode and refreshes the
     * adapter's delete state.
     */
    private void deletable(boolean deletableActive) {
        if (mDeletableSupport) {
            mIsInEdit=deletableActive;
            if (null != mAdapter) {
                mAdapter.setDeleteActive(deletableActive);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern as deletable() for the add buttons; with add support on, this is what actually
     * toggles mIsInEdit.
     */
    private void addable(boolean addableActive) {
        if (mAddSupport) {
            mIsInEdit = addableActive;
            if (null != mAdapter) {
                mAdapter.setAddActive(addableActive);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for the items of this group and location in the current scene; the result arrives in
     * onRestComplete under REST_ID_GET_MORE_ITEMS_BY_SCENE.
     */
    private void getMoreItemsByScene() {
        GetLaunchPadItemsBySceneCommand cmd = new GetLaunchPadItemsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setItemGroup(mItemGroup);
        cmd.setItemLocation(mItemLocation);
        GetMoreItemsBySceneRequest request = new GetMoreItemsBySceneRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(REST_ID_GET_MORE_ITEMS_BY_SCENE);

        executeRequest(request.call());
    }

    /**
     * Sends nothing and shows a failure toast when the item or its DTO is missing. The item
     * travels with the request so the success callback can remove it.
     */
    private void addLaunchPadItemByScene( LaunchpadItem launchpadItem) {
        if (null == launchpadItem || null == launchpadItem.launchPadItemDTO) {
            ToastManager.showToastShort(getActivity(), R.string.toast_do_failure);
            return;
        }
        AddLaunchPadItemBySceneCommand cmd = new AddLaunchPadItemBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setId(launchpadItem.launchPadItemDTO.getId());
        AddLaunchPadItemBySceneRequest request = new AddLaunchPadItemBySceneRequest(getActivity(), cmd, launchpadItem);
        request.setRestCallback(this);
        request.setId(REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE);

        executeRequest(request.call());
    }

    /**
     * Sends the whole current order, not just the moved entry. Entries with no DTO are skipped and
     * do not use an index. For example, items [A, B without DTO, C] give A order 0 and C order 1.
     */
    private void reorderLaunchPadItemByScene() {
        List<LaunchPadItemSort>sorts = new ArrayList<>();
        if (null != items){
            int index = 0;
            for (LaunchpadItem launchpadItem : items) {
                if (null != launchpadItem && null != launchpadItem.launchPadItemDTO){
                    LaunchPadItemSort launchPadItemSort = new LaunchPadItemSort();
                    launchPadItemSort.setId(launchpadItem.launchPadItemDTO.getId());
                    launchPadItemSort.setDefaultOrder(index++);
                    sorts.add(launchPadItemSort);
                }
            }
        }
        ReorderLaunchPadItemBySceneCommand cmd = new ReorderLaunchPadItemBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setSorts(sorts);
        ReorderMoreItemBySceneRequest request = new ReorderMoreItemBySceneRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(REST_ID_REORDER_MORE_ITEM_BY_SCENE);
        executeRequest(request.call());
    }

    /**
     * Retrying from the failure overlay simply repeats the load request.
     */
    @Override
    public void onUiSceneRetry() {
        getMoreItemsByScene();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            // The list is replaced only when the response carries items. Otherwise the previous
            // contents stay, and the overlay state depends on them: with none left, it shows EMPTY
            // rather than failed.
            case REST_ID_GET_MORE_ITEMS_BY_SCENE:{
                LaunchpadGetMoreItemsBySceneRestResponse r = (LaunchpadGetMoreItemsBySceneRestResponse)response;
                GetLaunchPadItemsCommandResponse res = r.getResponse();
                if (null != res && null != res.getLaunchPadItems()){
                    List<LaunchpadItem> list = LaunchpadItem.wrap(res.getLaunchPadItems());
                    items.clear();
                    items.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                int size = items.size();
                if (size == 0){
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }else{
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }

            }
            return true;
            case REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE:{
                // The snackbar appears before the item check, so it shows even if no item comes
                // back with the request.
                Snackbar.make(mLayoutContent,R.string.add_success,Snackbar.LENGTH_SHORT).show();
                AddLaunchPadItemBySceneRequest r = (AddLaunchPadItemBySceneRequest)request;
                LaunchpadItem launchpadItem = r.getLaunchpadItem();
                if (null != launchpadItem){
                    // List.remove(Object) matches by equals, so the entry leaves this list; the
                    // launchpad itself is refreshed from onDestroy.
                    items.remove(launchpadItem);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only a failed load changes the overlay; errors for the other ids return false.
        switch (request.getId()){
            case REST_ID_GET_MORE_ITEMS_BY_SCENE:{
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // The progress indicator is shown and hidden only for add requests; the load uses the
        // overlay instead. A load that ends as QUIT is shown as failed, so the retry path stays
        // open.
        switch (state) {
            case RUNNING:{
                switch (request.getId()){
                    case REST_ID_GET_MORE_ITEMS_BY_SCENE:
                        break;
                    case REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE:
                        showProgress();
                        break;
                }
            }
            break;
            case DONE:{
                switch (request.getId()){
                    case REST_ID_GET_MORE_ITEMS_BY_SCENE:
                        break;
                    case REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE:
                        hideProgress();
                        break;
                }
            }
            break;
            case QUIT:{
                switch (request.getId()){
                    case REST_ID_GET_MORE_ITEMS_BY_SCENE:{
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        break;
                    }
                    case REST_ID_ADD_LAUNCHPAD_ITEM_BY_SCENE:
                        hideProgress();
                        break;
                }
            }
            break;
        }
    }

    @Override
    public void onDragItem(int position) {
    }

    @Override
    public void onDraggingItem(int from, int to) {
    }

    /**
     * Moves the entry by removing it at from and inserting it at to. For example, [A, B, C, D]
     * with from 1 and to 3 becomes [A, C, D, B]. The reorder is sent even when from equals to.
     */
    @Override
    public void onDropItem(int from, int to) {
        if (from != to){
            items.add(to, items.remove(from));
        }
        reorderLaunchPadItemByScene();
    }

    /**
     * Every position can be dragged.
     */
    @Override
    public boolean isDragAndDropEnabled(int position) {
        return true;
    }

    /**
     * Gives a 5 ms vibration, then enters edit mode on the first long press. If already in edit
     * mode, or if the adapter is missing, it starts a drag instead.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (null != vibrator)
            vibrator.vibrate(5);

        if (null != mAdapter && !mIsInEdit){
            addable(true);
            deletable(true);
        }else{
            startDragAndDrop();
        }
        return false;
    }

    /**
     * Guarded by mDragAndDropEnable, which stays true in this class.
     */
    private void startDragAndDrop() {
        if (mDragAndDropEnable) {
            mGridView.startDragAndDrop();
        }
    }
}
