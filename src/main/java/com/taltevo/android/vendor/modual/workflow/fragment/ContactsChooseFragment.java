/*
 * Shows a single-choice contact list for the current organization. Users can drill into a
 * department tree in a popup under the toolbar, and the chosen contacts go back to the calling
 * activity as the result. onViewCreated builds the views and asks for the top department. That
 * response sets the organization id and runs initData: cached contacts are shown first, then fresh
 * contacts and the watermark info are requested. Tapping the title fetches the organization tree
 * once and opens the popup. Picking a leaf department there reloads the list. Responses reach
 * onRestComplete and are routed by the request id each call set.
 */
package com.taltevo.android.vendor.modual.workflow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.contacts.ContactsUtil;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.module.ContactSectionList;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.contact.GetContactTopDepartmentRequest;
import com.taltevo.android.rest.contact.ListAllTreeOrganizationsRequest;
import com.taltevo.android.rest.user.ListContactsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.GetContactTopDepartmentCommand;
import com.taltevo.rest.organization.GetContactTopDepartmentRestResponse;
import com.taltevo.rest.organization.ListAllTreeOrganizationsCommand;
import com.taltevo.rest.organization.ListAllTreeOrganizationsRestResponse;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.OrganizationTreeDTO;
import com.taltevo.rest.ui.user.GetRelevantContactInfoCommand;
import com.taltevo.rest.ui.user.ListContactBySceneRespose;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;
import com.taltevo.rest.ui.user.UserListContactsBySceneRestResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements RestCallback so the contacts, tree and top-department requests all report back to
 * onRestComplete, which tells them apart by request id.
 */
public class ContactsChooseFragment extends BaseFragment implements RestCallback {

    private static final String TAG = ContactsChooseFragment.class.getSimpleName();

    /**
     * Intent extra key under which the selected contacts map is put in the result.
     */
    public static final String CONTACTS_MAP = "contacts";

    private Activity mActivity;
    private View mView;
    private ContactWidget mContactWidget;
    /**
     * Cache key built by initRequest from the initial organization id; updateUI reads cached
     * contacts under this key.
     */
    private String mApiKey;

    /**
     * Handler created with the fragment; updateUI's background task posts its widget updates
     * through it.
     */
    private Handler mHandler = new Handler();
    private FrameLayout mFrameContactList;
    private SceneType mCurrentSceneType;

    private TextView mTvTitle;
    private SectionSelectView mSectionSelectView;
    private PopupWindow mPopupWindow;
    private TextView mTvContactsCount;
    private View mFooter;
    /**
     * Starts as the default group's context id, is replaced by the top department id, then by
     * whichever leaf department the user picks.
     */
    private Long currentOrganizationId = SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId());
    /**
     * Organization id to display name, filled by classification from the tree and read to set the
     * title after a pick.
     */
    private Map<Long, String> mOrganizationNameMap = new HashMap<>();
    private String mWaterMask;
    /**
     * Top department from the TOP_DEPARTMENT response; its path preselects the tree columns when
     * the popup first opens.
     */
    private OrganizationDTO mOrganizationDTO;
    /**
     * Stays null until the SECTION response arrives; a null value is what triggers fetching the
     * tree.
     */
    private OrganizationTreeDTO mTreeDTO;

    /**
     * Request ids checked in onRestComplete to pick the response type.
     */
    private static final int CONTACTS = 0;
    private static final int SECTION = 1;
    private static final int TOP_DEPARTMENT = 2;

    /**
     * Opens this fragment in a host activity for a result; the result carries CONTACTS_MAP when
     * the user submits a selection.
     */
    public static void actionActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        FragmentLaunch.launchForResult(activity, ContactsChooseFragment.class.getName(), bundle, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contacts_choose, container, false);
        mActivity = getActivity();

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
        initListener();

        // The first request; loading contacts and the watermark is chained from its response in
        // onRestComplete.
        getContactTopDepartment(currentOrganizationId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered only while resumed, so a reconnect reloads data only when the
        // screen is in front.
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
    }

    @Override
    public void onPause() {
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);

        super.onPause();
    }

    /**
     * Called when the user picks a node. classification rebuilds the columns along the node's
     * path. A node with at most one child tree counts as a leaf: its contacts load, the title
     * takes its name and the popup closes. A department with three sub-departments keeps the popup
     * open and shows them as a new column.
     */
    private SectionSelectView.RefreshSectionListener<OrganizationTreeDTO> mRefreshSectionListener = new SectionSelectView.RefreshSectionListener<OrganizationTreeDTO>() {

        @Override
        public void refresh(OrganizationTreeDTO book, OrganizationTreeDTO preBook) {

            String path = book.getPath();
            classification(path);

            currentOrganizationId = book.getOrganizationId();

            if (book.getTrees() == null || book.getTrees().size() <= 1) {
                listContactsByScene(currentOrganizationId);

                mTvTitle.setText(mOrganizationNameMap.get(currentOrganizationId));

                collapse();
            }

        }
    };

    /**
     * The top of the window's visible frame is the status bar height; the popup height subtracts
     * it.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Needs mSectionSelectView and mPopupWindow, which only the first title click creates. It
     * shows the popup below the toolbar's custom view and swaps the title arrow.
     */
    public void expand() {

        mSectionSelectView.expand();

        mPopupWindow.showAsDropDown(getSupportActionBar().getCustomView());

        Drawable drawable = getResources().getDrawable(R.drawable.ic_unfold_grey);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is set
        // first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);

    }

    /**
     * Also called from the popup's dismiss listener. That re-entry ends because dismiss acts only
     * on a popup that is still showing.
     */
    public void collapse() {

        mSectionSelectView.collapse();

        mPopupWindow.dismiss();

        Drawable drawable = getResources().getDrawable(R.drawable.ic_fold_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Only the title is wired to this listener. The first click builds the section view and popup
     * once; every click toggles between collapse and expand.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.title:{
                    if (mSectionSelectView == null) {
                        mSectionSelectView = new SectionSelectView(mActivity);
                        mSectionSelectView.setRefreshSectionListener(mRefreshSectionListener);

                        // Wraps the section list in a full-screen-width container sized to the
                        // height left under the status bar and action bar.
                        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(StaticUtils.getDisplayWidth(),
                                StaticUtils.getDisplayHeight() - DensityUtils.getStatusBarHeight(getActivity()) - getSupportActionBar().getHeight());
                        relativeLayout.setLayoutParams(params);

                        relativeLayout.addView(mSectionSelectView.getRecyclerView());

                        // Height is display height minus status bar minus action bar, e.g. 1920 -
                        // 72 - 168 = 1680, so the popup fills the area below the toolbar. The last
                        // argument makes it focusable.
                        mPopupWindow = new PopupWindow(relativeLayout, StaticUtils.getDisplayWidth(),
                                StaticUtils.getDisplayHeight() - getStatusBarHeight() - getSupportActionBar().getHeight(), true);

                        mPopupWindow.setTouchable(true);
                        // Outside touches go to the popup. The transparent background drawable
                        // lets outside touches and back dismiss it, which older platform levels
                        // need.
                        mPopupWindow.setOutsideTouchable(true);
                        mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

                        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                collapse();
                            }
                        });

                        // The container is half transparent. A tap on it outside the list
                        // collapses the popup.
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.bg_half_transparent));

                        relativeLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collapse();
                            }
                        });
                    }

                    boolean isExpand = mSectionSelectView.isExpand();
                    if (isExpand) {
                        collapse();
                    } else {
                        // The first opening fetches the tree, and the SECTION response then
                        // expands. Later openings expand at once, but only while the network is
                        // connected.
                        if (mTreeDTO == null) {
                            listAllTreeOrganizations(SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId()));
                        } else {
                            if (NetHelper.isNetworkConnected(mActivity)) {
                                expand();
                            }
                        }
                    }

                    break;
                }
            }
        }
    };

    /**
     * On reconnect, initData reruns to reload cached and network contacts and the watermark.
     */
    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {

        @Override
        public void onStateChange(boolean isConnected) {
            if (isConnected) {
                initData();
            }
        }
    };

    /**
     * The toolbar is set up first because mTvTitle is created there. initRequest runs last to fix
     * mApiKey before any cache read.
     */
    private void initViews() {

        initToolbar();

        // Footer under the list that shows the total contact count after each setData.
        mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_contacts_count, null);
        mTvContactsCount = (TextView) mFooter.findViewById(R.id.contacts_count);

        ContactViewType contactViewType = ContactViewType.CONTACTS_SINGLECHOOSE;

        // Single-choose widget without section headers but with the index bar; selections are read
        // back through getChooseMap on submit.
        mContactWidget = new ContactWidget(getActivity(), contactViewType, false);
        mContactWidget.setSectionHeaderEnable(false);
        mContactWidget.setIndexBarVisibility(true);

        mContactWidget.addFooter(mFooter);

        mFrameContactList = (FrameLayout) findViewById(R.id.frame_contact_list);
        mFrameContactList.addView(mContactWidget.getView());

        // Sets a watermark from locally held data first; getCurrentContactRealInfo may replace it
        // later from the server.
        mWaterMask = ContactHelper.getWaterMarkText(mActivity);
        // 添加水印
        ContactHelper.setWaterMarkText(mWaterMask, mFrameContactList);

        initRequest();
    }

    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.contacts_index_toolbar);
        mTvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        mTvTitle.setText(R.string.contacts_title);

        // The scene type decides the title's behaviour. Organization scenes make it clickable to
        // open the department tree, DEFAULT and FAMILY remove its arrow, and a null or other type
        // leaves it as is.
        mCurrentSceneType = SceneType.fromCode(SceneHelper.getSceneType());
        if (mCurrentSceneType != null){
            switch (mCurrentSceneType){
                case PM_ADMIN:
                case PARK_TOURIST:
                case ENTERPRISE:
                case ENTERPRISE_NOAUTH:
                    mTvTitle.setOnClickListener(mMildClickListener);
                    break;
                case DEFAULT:
                case FAMILY:
                    mTvTitle.setCompoundDrawables(null, null, null, null);
                    break;
            }
        }
    }

    private void initListener() {
        mContactWidget.setOnItemListener(mOnContactItemListener);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {
        // Cached contacts are shown first so the list is not empty while the network request for
        // the same organization runs; its response then overwrites them.
        updateUI();
        listContactsByScene(currentOrganizationId);
        getCurrentContactRealInfo();
    }

    /**
     * 初始化网络请求
     */
    private void initRequest() {
        // Builds the same command listContactsByScene would, only to get the request's api key for
        // cache lookups. The request is not executed here.
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setOrganizationId(currentOrganizationId);

        // 只拿已认证通过的的成员
        cmd.setIsSignedup((byte) 1);

        ListContactsBySceneRequest request = new ListContactsBySceneRequest(getActivity(), cmd);
        request.setRestCallback(this);
        mApiKey = request.getApiKey();
    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Skips the work when the fragment is detached or its activity is closing, since the task
        // and posted runnables use getActivity and resources.
        if (isAdded() && !getActivity().isFinishing()) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getActivity()) {

                // A field initializer, so it is evaluated when the task is created on the calling
                // thread, not in doInBackground.
                final boolean isMemberActive = EntityHelper.isCurrentMemberActive();

                @Override
                protected Object doInBackground(Object entity, Object... params) {
                    if (isMemberActive) {
                        // The cache is read under the fragment's lock; the result is then posted
                        // to the handler for the widget update.
                        synchronized (ContactsChooseFragment.this) {
                            final Map<String, List<Contact>> map = ContactCache.getDataMap(getActivity(), mApiKey);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        mContactWidget.setData(map);
                                        mTvContactsCount.setText(getString(R.string.total_count, mContactWidget.getCount()));
                                    }
                                }
                            });
                        }
                    } else {
                        // If the current member is not active, an empty TreeMap is shown, so the
                        // count footer reads zero.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (isAdded()) {
                                    mContactWidget.setData(new TreeMap<String, List<Contact>>());
                                    mTvContactsCount.setText(getString(R.string.total_count, mContactWidget.getCount()));
                                }
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }

    private void listContactsByScene(Long organizationId) {
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        // A null id falls back to the default group's context id. The CONTACTS id routes the
        // response to the list-filling branch.
        cmd.setOrganizationId(organizationId == null ? SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId()) : organizationId);

        // 只拿已认证通过的的成员
        cmd.setIsSignedup((byte) 1);

        ListContactsBySceneRequest request = new ListContactsBySceneRequest(getActivity(), cmd);
        request.setRestCallback(this);
        request.setId(CONTACTS);
        executeRequest(request.call());
    }

    private void listAllTreeOrganizations(Long organizationId){
        ListAllTreeOrganizationsCommand cmd = new ListAllTreeOrganizationsCommand();
        // Same null fallback as listContactsByScene. The SECTION response stores the tree and
        // opens the popup.
        cmd.setOrganizationId(organizationId == null ? SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId()) : organizationId);
        ListAllTreeOrganizationsRequest request = new ListAllTreeOrganizationsRequest(getActivity(), cmd);
        request.setId(SECTION);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void getContactTopDepartment(Long organizationId){
        GetContactTopDepartmentCommand cmd = new GetContactTopDepartmentCommand();
        // Same null fallback. The TOP_DEPARTMENT response sets currentOrganizationId and starts
        // initData.
        cmd.setOrganizationId(organizationId == null ? SceneHelper.getContextIdByGroupId(SceneHelper.getDefaultGroupId()) : organizationId);
        GetContactTopDepartmentRequest request = new GetContactTopDepartmentRequest(mActivity, cmd);
        request.setId(TOP_DEPARTMENT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    // 获取当前用户的真实状态
    public void getCurrentContactRealInfo(){
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                UserGetRelevantContactInfoRestResponse realResponse = (UserGetRelevantContactInfoRestResponse) response;
                SceneContactV2DTO contact = realResponse.getResponse();
                if (contact != null) {
                    // A contact in the response replaces the local watermark text; a null contact
                    // keeps the one set in initViews.
                    mWaterMask = ContactHelper.parseWaterMarkText(contact);
                    ContactHelper.setWaterMarkText(mWaterMask, mFrameContactList);
                }
                return false;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            }
        });
        executeRequest(request.call());
    }

    /**
     * Turns each response into UI state by request id; returning false in every case leaves any
     * further handling to the request classes.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        switch (request.getId()) {
            case CONTACTS:
                UserListContactsBySceneRestResponse userListContactsBySceneRestResponse = (UserListContactsBySceneRestResponse) response;
                ListContactBySceneRespose contactList = userListContactsBySceneRestResponse.getResponse();
                List<SceneContactDTO> contacts = contactList.getContacts();
                // The DTOs are converted to Contact objects and grouped into sections keyed by
                // index letter for the widget.
                Map<String, List<Contact>> map = ContactsUtil.parseContactBySection(Contact.toContacts(contacts));
                mContactWidget.setData(map);
                mTvContactsCount.setText(getString(R.string.total_count, mContactWidget.getCount()));
            break;
            case SECTION:
                ListAllTreeOrganizationsRestResponse listAllTreeOrganizationsRestResponse = (ListAllTreeOrganizationsRestResponse) response;
                mTreeDTO = listAllTreeOrganizationsRestResponse.getResponse();
                classification(mOrganizationDTO == null ? "" : mOrganizationDTO.getPath());
                expand();
            break;
            case TOP_DEPARTMENT:
                GetContactTopDepartmentRestResponse getContactTopDepartmentRestResponse = (GetContactTopDepartmentRestResponse) response;
                mOrganizationDTO = getContactTopDepartmentRestResponse.getResponse();
                if (mCurrentSceneType != null){
                    switch (mCurrentSceneType){
                        case PM_ADMIN:
                        case PARK_TOURIST:
                        case ENTERPRISE:
                        case ENTERPRISE_NOAUTH:
                            // Only organization scenes show the department name; DEFAULT and
                            // FAMILY keep the default contacts title.
                            mTvTitle.setText(mOrganizationDTO.getName());
                            break;
                    }
                }
                // From here on, contact requests use the top department instead of the default
                // context id.
                currentOrganizationId = mOrganizationDTO.getId();
                initData();
                break;
        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contacts_choose, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submit puts the selection into the result and closes the activity. With nothing chosen, a
     * toast is shown and the screen stays open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_action_submit:
                Intent intent=new Intent();
                // Cast to HashMap so the map can be put into the intent as a Serializable extra.
                HashMap<String, Contact> chooseMap = (HashMap<String, Contact>) mContactWidget.getChooseMap();
                if (chooseMap.size() > 0) {
                    intent.putExtra(CONTACTS_MAP, chooseMap);

                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    ToastManager.showToastLong(mActivity, "");
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Item events are ignored; the selection is read only through getChooseMap on submit.
     */
    private ContactWidget.OnItemListener mOnContactItemListener = new ContactWidget.OnItemListener() {
        @Override
        public void onItemClick(int position, long id, Contact item) {
        }

        @Override
        public void onItemLongClick(int position, long id, Contact item) {
        }

        @Override
        public void onItemCheck(int position, Contact item, boolean isCheck) {
        }
    };

    /**
     * Rebuilds the tree columns along a path such as "/10/20/30". It is split to ["10","20","30"],
     * and matching starts at index 1, skipping the root. Children are searched for "20" and that
     * column is added with its index selected, then the search moves into 20's children for "30".
     * Once the path ends, 30's children form a final column with no selection. Any level with one
     * child or fewer stops the walk.
     */
    private void classification(String path) {
        if (path == null || path.length() < 1) {
            path = "/*";
        }

        // No tree yet: a toast is shown and the tree is requested; the SECTION response calls
        // classification again with the tree in place.
        if (mTreeDTO == null) {
            ToastManager.showToastShort(mActivity, "数据正在加载中...");
            listAllTreeOrganizations(currentOrganizationId);
        } else {

            // Previous columns are cleared so each call rebuilds the whole chain from the root.
            mSectionSelectView.clear();

            if (mTreeDTO != null) {
                List<OrganizationTreeDTO> trees = mTreeDTO.getTrees();

                // The root's name is recorded first so picking the top level can still set the
                // title.
                mOrganizationNameMap.put(mTreeDTO.getOrganizationId(), mTreeDTO.getOrganizationName());

                path = path.trim();
                String[] organizationIds = path.substring(1, path.length()).trim().split("/");
                int rank = 1;
                int length = organizationIds.length;
                while (trees != null && rank <= length) {
                    int size = trees.size();
                    if (size <= 1) {
                        break;
                    }
                    for (int i = 0; i < size; i++) {
                        OrganizationTreeDTO organizationTreeDTO = trees.get(i);

                        // Names are added once per id; a later call never overwrites an earlier
                        // entry.
                        if (!mOrganizationNameMap.containsKey(organizationTreeDTO.getOrganizationId())) {
                            mOrganizationNameMap.put(organizationTreeDTO.getOrganizationId(), organizationTreeDTO.getOrganizationName());
                        }

                        // A new section list is built per child but added only on a path match or,
                        // with no match, at the last child.
                        ContactSectionList sectionList = ContactsUtil.createSectionListRank1(mActivity);
                        if (rank < length && organizationIds[rank].equals(organizationTreeDTO.getOrganizationId().toString())) {
                            sectionList.currentSelectedPosition = i;
                            sectionList.dtoList = trees;
                            mSectionSelectView.addSectionList(sectionList);
                            trees = organizationTreeDTO.getTrees();
                            break;
                        } else if (i == size - 1) {
                            sectionList.dtoList = trees;
                            mSectionSelectView.addSectionList(sectionList);
                            // Ends the walk after a level with no matching child, since there is
                            // no selected node to descend into.
                            trees = null;
                        }
                    }
                    rank++;
                }
            }

            // Redraws the section view after the columns were cleared and re-added.
            mSectionSelectView.updateUI();
        }
    }
}
