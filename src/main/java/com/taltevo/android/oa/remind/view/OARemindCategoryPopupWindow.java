/*
 * Shows a full-width drop-down popup with two tabs: reminder categories and colleagues who share
 * schedules. Construction inflates the layout, puts both lists in a loading state, wires the tab
 * and click handlers, creates the two adapters, attaches them to their lists and then sends both
 * list requests at once. Both requests carry this object's toString() as their tag, so dismissing
 * the popup cancels whatever is still pending. Responses come back through the RestCallback
 * methods, which use the request id to pick the list to fill. They then report to any refresh
 * listener that the caller registered.
 */
package com.taltevo.android.oa.remind.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.remind.activity.OARemindCategoryManagerActivity;
import com.taltevo.android.oa.remind.adapter.OARemindCategoryTabAdapter;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.helper.OARemindBeanConvertHelper;
import com.taltevo.android.oa.remind.rest.ListRemindCategoriesRequest;
import com.taltevo.android.oa.remind.rest.ListSharingPersonsRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.ListRemindCategoriesCommand;
import com.taltevo.rest.remind.ListRemindCategoriesResponse;
import com.taltevo.rest.remind.ListRemindCategoriesRestResponse;
import com.taltevo.rest.remind.ListSharingPersonsCommand;
import com.taltevo.rest.remind.ListSharingPersonsResponse;
import com.taltevo.rest.remind.ListSharingPersonsRestResponse;
import com.taltevo.rest.remind.SharingPersonDTO;

import java.util.List;

/**
 * Owns one PopupWindow and two Progress-wrapped lists, and acts as the REST callback for its own
 * requests. The optional listeners are plain fields that are read every time a click or response
 * happens.
 */
public class OARemindCategoryPopupWindow implements RestCallback {
    /**
     * Request ids set on outgoing requests and read back in the callbacks to tell the two
     * responses apart; they must stay distinct.
     */
    private static final int REQUEST_LIST_REMIND_CATEGORIES = 1;
    private static final int REQUEST_SHARING_PERSONS = 2;

    private Context context;
    private View mRoot;
    private PopupWindow mOARemindPopupWindow;
    private FrameLayout mFlOARemindCategoryTabBackground;
    private View mContainer;

    private TextView mTvOARemindCategoryTabLeftTitle;
    private TextView mTvOARemindCategoryTabRightTitle;
    private FrameLayout mFlOARemindCategoryContainer;
    private RecyclerView mRvOARemindCategoryList;
    private FrameLayout mFlOARemindPersonContainer;
    private RecyclerView mRvOARemindPersonList;
    private RelativeLayout mRlOARemindCategoryTabManager;

    private OARemindCategoryTabAdapter mOARemindCategoryAdapter;
    private Progress mOARemindCategoryProgress;
    private OARemindCategoryTabAdapter mOaRemindPersonAdapter;
    private Progress mOARemindPersonProgress;

    private Handler mHandler;

    /**
     * The popup is fully built and both requests are already in flight by the time the constructor
     * returns, so the caller needs no further setup call.
     */
    public OARemindCategoryPopupWindow(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * initListener must run before initData, because the adapters are created in initListener and
     * initData hands them to the RecyclerViews; reversing the order would attach null adapters.
     */
    private void initialize() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mRoot = LayoutInflater.from(context).inflate(R.layout.view_oa_remind_category, null);
        // Sized MATCH_PARENT here, but the height is replaced on every show by
        // refreshPopupWindowHeight so the popup fills only the space below the anchor.
        mOARemindPopupWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mOARemindPopupWindow.setOutsideTouchable(true);
        mOARemindPopupWindow.setTouchable(true);
        // Focusable plus outside-touchable lets a touch outside the popup or the back key dismiss
        // it, which also fires the dismiss listener set in initListener.
        mOARemindPopupWindow.setFocusable(true);

        mContainer = mRoot.findViewById(R.id.container);

        mTvOARemindCategoryTabLeftTitle = (TextView) mRoot.findViewById(R.id.tv_oa_remind_category_tab_left_title);
        mTvOARemindCategoryTabRightTitle = (TextView) mRoot.findViewById(R.id.tv_oa_remind_category_tab_right_title);

        mFlOARemindCategoryContainer = (FrameLayout) mRoot.findViewById(R.id.frame_oa_remind_category_container);
        mRvOARemindCategoryList = (RecyclerView) mRoot.findViewById(R.id.rv_oa_remind_category_list);

        mFlOARemindPersonContainer = (FrameLayout) mRoot.findViewById(R.id.frame_oa_remind_person_container);
        mRvOARemindPersonList = (RecyclerView) mRoot.findViewById(R.id.rv_oa_remind_person_list);

        mRlOARemindCategoryTabManager = (RelativeLayout) mRoot.findViewById(R.id.relative_oa_remind_category_tab_manager);

        mFlOARemindCategoryTabBackground = (FrameLayout) mRoot.findViewById(R.id.frame_oa_remind_category_tab_background);

        // The categories tab starts selected, matching the default visibility where the category
        // container is shown.
        mTvOARemindCategoryTabLeftTitle.setSelected(true);
        mTvOARemindCategoryTabRightTitle.setSelected(false);

        // Each of the three retry hooks on the category Progress (empty, error, network-blocked)
        // simply sends the categories request again.
        mOARemindCategoryProgress = new Progress(context, new Progress.Callback() {
            @Override
            public void todoAfterEmpty() {
                listRemindCategories();
            }

            @Override
            public void todoAfterError() {
                listRemindCategories();
            }

            @Override
            public void todoAfterNetworkBlocked() {
                listRemindCategories();
            }
        });

        mOARemindCategoryProgress.attach(mFlOARemindCategoryContainer, mRvOARemindCategoryList);
        // Both lists start in the loading state and stay there until onRestComplete, onRestError
        // or a QUIT state change resolves the matching Progress.
        mOARemindCategoryProgress.loading();

        // The sharing-persons Progress retries the same way, by sending the sharing-persons
        // request again.
        mOARemindPersonProgress = new Progress(context, new Progress.Callback() {
            @Override
            public void todoAfterEmpty() {
                listSharingPersons();
            }

            @Override
            public void todoAfterError() {
                listSharingPersons();
            }

            @Override
            public void todoAfterNetworkBlocked() {
                listSharingPersons();
            }
        });

        mOARemindPersonProgress.attach(mFlOARemindPersonContainer, mRvOARemindPersonList);
        mOARemindPersonProgress.loading();
    }

    private void initListener() {
        // Left tab shows the category list together with the manager row. The right tab hides both
        // and shows the person list, so exactly one list container is visible at a time.
        mTvOARemindCategoryTabLeftTitle.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mTvOARemindCategoryTabLeftTitle.setSelected(true);
                mTvOARemindCategoryTabRightTitle.setSelected(false);

                mRlOARemindCategoryTabManager.setVisibility(View.VISIBLE);
                mFlOARemindCategoryContainer.setVisibility(View.VISIBLE);
                mFlOARemindPersonContainer.setVisibility(View.GONE);
            }
        });

        mTvOARemindCategoryTabRightTitle.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mTvOARemindCategoryTabLeftTitle.setSelected(false);
                mTvOARemindCategoryTabRightTitle.setSelected(true);

                mRlOARemindCategoryTabManager.setVisibility(View.GONE);
                mFlOARemindCategoryContainer.setVisibility(View.GONE);
                mFlOARemindPersonContainer.setVisibility(View.VISIBLE);
            }
        });

        // Opens the category manager screen from the popup's context. The popup stays open, and
        // the list only changes if the caller later calls refreshCategories.
        mRlOARemindCategoryTabManager.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Intent intent = new Intent(context, OARemindCategoryManagerActivity.class);
                context.startActivity(intent);
            }
        });

        // The background frame around the content is the tap-to-close area.
        mFlOARemindCategoryTabBackground.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mOARemindPopupWindow.dismiss();
            }
        });

        mOARemindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cancels every request still queued under this popup's tag so that late responses
                // do not update hidden views. The caller's dismiss listener is notified after
                // that.
                RestRequestManager.cancelAll(OARemindCategoryPopupWindow.this.toString());
                if (mOnDismissListener != null)
                    mOnDismissListener.onDismiss();
            }
        });

        // remind categories
        mOARemindCategoryAdapter = new OARemindCategoryTabAdapter();
        // One adapter class serves both lists. The list type set here decides which click listener
        // and data setter apply, type 0 for categories and type 1 for persons.
        mOARemindCategoryAdapter.setListType(0);
        // Category clicks go straight to the item listener. If no listener is set, the click is
        // dropped here, with no error.
        mOARemindCategoryAdapter.setOnCategoryTabClickListener(new OARemindCategoryTabAdapter.OnCategoryTabClickListener() {
            @Override
            public void onCategoryTabClick(OARemindCategoryBean dto) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onRemindCategoryItemClick(dto);
                }
            }
        });

        // remind persons
        mOaRemindPersonAdapter = new OARemindCategoryTabAdapter();
        mOaRemindPersonAdapter.setListType(1);
        mOaRemindPersonAdapter.setOnShareMemberClickListener(new OARemindCategoryTabAdapter.OnShareMemberClickListener() {
            @Override
            public void onShareMemberClick(SharingPersonDTO dto) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onShareMemberItemClick(dto);
                }
            }
        });
    }

    /**
     * Requires the adapters built in initListener. It sets up both lists and then sends both
     * requests in parallel; they can finish in either order.
     */
    private void initData() {
        mHandler = new Handler();
        mRvOARemindCategoryList.setLayoutManager(new LinearLayoutManager(context));
        mRvOARemindCategoryList.setAdapter(mOARemindCategoryAdapter);

        mRvOARemindPersonList.setLayoutManager(new LinearLayoutManager(context));
        mRvOARemindPersonList.setAdapter(mOaRemindPersonAdapter);

        listRemindCategories();
        listSharingPersons();
    }

    /**
     * Asks for the people sharing with the owner id taken from EntityHelper. The request uses the
     * application context, so it does not keep the popup's context alive.
     */
    private void listSharingPersons() {
        ListSharingPersonsCommand command = new ListSharingPersonsCommand();
        command.setOwnerId(EntityHelper.getEntityContextId());
        ListSharingPersonsRequest request = new ListSharingPersonsRequest(TaltevoApp.getContext(), command);
        request.setId(REQUEST_SHARING_PERSONS);
        request.setRestCallback(this);
        // The tag from toString() is what cancelAll matches on dismiss, so it must stay the same
        // for this instance.
        RestRequestManager.addRequest(request.call(), toString());
    }

    private void listRemindCategories() {
        ListRemindCategoriesCommand command = new ListRemindCategoriesCommand();
        command.setOwnerId(EntityHelper.getEntityContextId());
        ListRemindCategoriesRequest request = new ListRemindCategoriesRequest(TaltevoApp.getContext(), command);
        request.setId(REQUEST_LIST_REMIND_CATEGORIES);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * Does nothing if the popup is already showing. Otherwise it sizes the popup to the screen
     * height minus the anchor's bottom edge: with a 1920 px display, an anchor at y 200 that is 96
     * px tall gives a height of 1920 − 296 = 1624.
     */
    public void showAsDropDown(View anchor) {
        if (!mOARemindPopupWindow.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            refreshPopupWindowHeight(y + anchor.getHeight());

            // Redraws the category list from data the adapter already holds. It does not send a
            // new request.
            mOARemindCategoryAdapter.notifyCategoryDataSetChanged();
            mOARemindPopupWindow.showAsDropDown(anchor);
        }
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!mOARemindPopupWindow.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // The vertical offset is added to the anchor's bottom: with yoff 10 the same anchor
            // gives 1920 − 306 = 1614.
            refreshPopupWindowHeight(y + yoff + anchor.getHeight());

            mOARemindCategoryAdapter.notifyCategoryDataSetChanged();
            mOARemindPopupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!mOARemindPopupWindow.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int ax = location[0];
            int ay = location[1];

            // Here the height is measured from the parent's screen top plus the requested y, not
            // from an anchor's bottom.
            refreshPopupWindowHeight(ay + y);

            mOARemindCategoryAdapter.notifyCategoryDataSetChanged();
            mOARemindPopupWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    /**
     * Sets the inner container and the window to the same height, so the content and the popup
     * background agree. A negative value would result if the adjustment exceeded the display
     * height.
     */
    private void refreshPopupWindowHeight(int adjustHeight) {
        int height = StaticUtils.getDisplayHeight() - adjustHeight;

        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.height = height;
        mContainer.setLayoutParams(params);

        mOARemindPopupWindow.setHeight(height);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Detaches this object from the request first, so that request sends no further callbacks
        // here once its result is handled.
        request.setRestCallback(null);

        switch (request.getId()) {
            case REQUEST_LIST_REMIND_CATEGORIES:
                ListRemindCategoriesRestResponse listReminderCategoriesRestResponse = (ListRemindCategoriesRestResponse) response;
                ListRemindCategoriesResponse listRemindCategoriesResponse = listReminderCategoriesRestResponse.getResponse();
                // An empty category list still counts as loadingSuccess; only the persons list
                // gets a separate empty state.
                List<OARemindCategoryBean> remindCategories = OARemindBeanConvertHelper.transRemindCategoryDTOList2BeanList(listRemindCategoriesResponse.getCategories());
                mOARemindCategoryProgress.loadingSuccess();
                mOARemindCategoryAdapter.setRemindCategories(remindCategories);
                mOARemindCategoryAdapter.notifyCategoryDataSetChanged();

                if (mOnRefreshCategoriesListener != null)
                    mOnRefreshCategoriesListener.success();
                break;
            case REQUEST_SHARING_PERSONS:
                ListSharingPersonsRestResponse listSharingPersonsRestResponse = (ListSharingPersonsRestResponse) response;
                ListSharingPersonsResponse listSharingPersonsResponse = listSharingPersonsRestResponse.getResponse();
                List<SharingPersonDTO> shareMembers = listSharingPersonsResponse.getPersons();
                // A null or zero-size person list shows the empty blank-page icon and message
                // instead of the list. The adapter still receives the list, null included.
                if (shareMembers != null && shareMembers.size() > 0) {
                    mOARemindPersonProgress.loadingSuccess();
                } else {
                    mOARemindPersonProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "暂无同事给你共享日程", null);
                }
                mOaRemindPersonAdapter.setShareMembers(shareMembers);
                mOaRemindPersonAdapter.notifyCategoryDataSetChanged();

                // A refresh listener set once through refreshSharingPersons stays in the field, so
                // it is called for this and every later response, including Progress retries.
                if (mOnRefreshSharingPersonListener != null)
                    mOnRefreshSharingPersonListener.success();
                break;
        }
        // Returns false for every response id, including an id it does not handle.
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        request.setRestCallback(null);

        switch (request.getId()) {
            case REQUEST_LIST_REMIND_CATEGORIES:
                // The category error uses the Progress default error view. The person list passes
                // its own icon, message and button text.
                mOARemindCategoryProgress.error();

                if (mOnRefreshCategoriesListener != null)
                    mOnRefreshCategoriesListener.error();
                break;
            case REQUEST_SHARING_PERSONS:
                mOARemindPersonProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");

                if (mOnRefreshSharingPersonListener != null)
                    mOnRefreshSharingPersonListener.error();
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only the QUIT state is handled. It is treated as a failure: categories switch to the
        // network-blocked view, whose retry resends the request, and persons reuse the error view.
        switch (state) {
            case QUIT:
                request.setRestCallback(null);
                switch (request.getId()) {
                    case REQUEST_LIST_REMIND_CATEGORIES:
                        mOARemindCategoryProgress.networkblocked();
                        if (mOnRefreshCategoriesListener != null)
                            mOnRefreshCategoriesListener.error();
                        break;
                    case REQUEST_SHARING_PERSONS:
                        mOARemindPersonProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        if (mOnRefreshSharingPersonListener != null)
                            mOnRefreshSharingPersonListener.error();
                        break;
                }
                break;
        }
    }

    public boolean isShowing() {
        return mOARemindPopupWindow.isShowing();
    }

    public void dismiss() {
        mOARemindPopupWindow.dismiss();
    }

    private OnItemClickListenr mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListenr l) {
        mOnItemClickListener = l;
    }

    private OnRefreshListener mOnRefreshSharingPersonListener;

    /**
     * Stores the listener before sending, so the listener hears the outcome of this request. It
     * also hears every later sharing-persons response, until it is replaced.
     */
    public void refreshSharingPersons(OnRefreshListener l) {
        this.mOnRefreshSharingPersonListener = l;
        listSharingPersons();
    }

    private OnRefreshListener mOnRefreshCategoriesListener;

    /**
     * Same pattern for categories. Replacing the listener stops the old one from hearing later
     * results.
     */
    public void refreshCategories(OnRefreshListener l) {
        this.mOnRefreshCategoriesListener = l;
        listRemindCategories();
    }

    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener l) {
        this.mOnDismissListener = l;
    }

    /**
     * Callers receive both kinds of item click through this single interface, one method for each
     * list.
     */
    public interface OnItemClickListenr {
        void onRemindCategoryItemClick(OARemindCategoryBean categoryDTO);

        void onShareMemberItemClick(SharingPersonDTO personDTO);
    }

    public interface OnRefreshListener {
        void success();

        void error();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * The null check only matters before initListener has run, since the adapters are created
     * during construction.
     */
    public OARemindCategoryBean getSelectedCategory() {
        return mOARemindCategoryAdapter == null ? null : mOARemindCategoryAdapter.getSelectedCategory();
    }

    public SharingPersonDTO getSelctedSharingPerson() {
        return mOaRemindPersonAdapter == null ? null : mOaRemindPersonAdapter.getSelctedSharingPerson();
    }
}
