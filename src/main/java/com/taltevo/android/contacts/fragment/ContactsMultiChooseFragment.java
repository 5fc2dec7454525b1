/*
 * Lets the user pick contacts, singly or several at once, from the current organization's contact
 * list, and reports each pick or un-pick to the hosting ContactsMultiChooseActivity. On view
 * creation it reads the scene type to choose between a resident layout and an enterprise layout,
 * builds a ContactWidget for that layout, and asks the server whether the user is a contact admin.
 * That answer starts the loading chain: enterprise scenes first resolve a top department, then
 * load the organization tree and the contact list; resident scenes load the contact list directly.
 * Contact data comes through ContactHelper and the contact cache, whose change notifications
 * refresh the widget. In enterprise scenes a popup section picker built from the organization tree
 * changes which organization's contacts are listed.
 */
package com.taltevo.android.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.contacts.ContactsUtil;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.contacts.rest.CheckContactAdminRequest;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.module.ContactSectionList;
import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.group.fragment.SharePrivateGroupListFragment;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.contact.GetContactTopDepartmentRequest;
import com.taltevo.android.rest.contact.ListAllTreeOrganizationsRequest;
import com.taltevo.android.rest.user.ListContactsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.ShareToContactsActivity;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.GetContactTopDepartmentCommand;
import com.taltevo.rest.organization.GetContactTopDepartmentRestResponse;
import com.taltevo.rest.organization.ListAllTreeOrganizationsCommand;
import com.taltevo.rest.organization.ListAllTreeOrganizationsRestResponse;
import com.taltevo.rest.organization.OrganizationDTO;
import com.taltevo.rest.organization.OrganizationTreeDTO;
import com.taltevo.rest.ui.user.CheckContactAdminCommand;
import com.taltevo.rest.ui.user.CheckContactAdminResponse;
import com.taltevo.rest.ui.user.GetRelevantContactInfoCommand;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.ui.user.UserCheckContactAdminRestResponse;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves as the shared RestCallback for the tree and top-department requests, telling them apart
 * by request id. Receives container clicks from the activity, cache change events for the contact
 * URI, and local or network load results from ContactHelper.
 */
public class ContactsMultiChooseFragment extends BaseFragment implements RestCallback, ContactsMultiChooseActivity.ContainerListener,
        ChangeNotifier.ContentListener, ContactHelper.LoadContactListListener {
    private final static String TAG = ContactsMultiChooseFragment.class.getSimpleName();
    private AppCompatActivity mActivity;
    private ViewGroup mContainer;
    private TextView mTvTitle;
    private ContactWidget mContactWidget;
    private SceneType mCurrentSceneType;
    /**
     * Admin flag sent with every contact list command. It stays null until the admin check
     * completes, and a null reply is stored as 0.
     */
    private Byte mIsAdmin;
    /**
     * Signed-up filter copied from the activity in onCreate and sent unchanged with each contact
     * list command.
     */
    private Byte mIsSignedup;
    /**
     * Watermark text drawn over the list container. It is first read through ContactHelper in
     * initViews and replaced when the relevant-contact-info reply arrives.
     */
    private String mWaterMask;

    private View mLayoutApartmentHeader;
    private TextView mTvListTitle;
    private TextView mTvMemberCount;
    private View mHeader;
    private View mFooter;
    private TextView mTvContactsCount;
    private ChangeNotifier mNotifier;

    private String mActionBarTitle;
    private boolean mSelfCheckable = false;
    /**
     * Replaced in onCreate by the activity's added-member list. Check events add to it and remove
     * from it, and clearChoose empties it.
     */
    private ArrayList<Contact> mSelectedList = new ArrayList<>();
    private ArrayList<String> mAttachMemberIds = new ArrayList<>();
    private ContactsMultiChooseActivity.ChooseMode mChooseMode = ContactsMultiChooseActivity.ChooseMode.MULTI;
    private ContactsMultiChooseActivity.Type mType;

    //选择小区section
    private SectionSelectView mSectionSelectView;
    private PopupWindow mPopupWindow;
    /**
     * Organization whose contacts are listed. It starts at the entity context id, is replaced by
     * the top department id once that loads, and then follows each pick in the section picker.
     */
    private Long currentOrganizationId = EntityHelper.getEntityContextId();
    /**
     * Maps organization ids to display names, filled while classification walks the tree, so the
     * title can show the name of the picked node.
     */
    private Map<Long,String> mOrganizationNameMap = new HashMap<>();
    /**
     * Organization tree behind the section picker, loaded from the preference cache or the SECTION
     * request. Expanding, collapsing and the fold icon act only when its top level holds more than
     * one tree.
     */
    private OrganizationTreeDTO mTreeDTO;
    private OrganizationDTO mOrganizationDTO;
    /**
     * Chosen in initToolbar from the scene type. A null scene type leaves it true, which skips the
     * top-department step and the section picker.
     */
    private boolean isFamily = true; // 是否为社区结构, 默认社区结构
    private static final int CONTACTS = 0;
    private static final int SECTION = 1;
    /**
     * Request ids for this fragment's own RestCallback, so onRestComplete can route each reply by
     * request.getId().
     */
    private static final int TOP_DEPARTMENT = 2;
    /**
     * Request code for the share-to-group screen, checked again in onActivityResult.
     */
    private static final int SHARE_TO_GROUP = 3;

    /**
     * Created on the thread that builds the fragment. updateUI posts to it so that widget updates
     * made after a background cache read run on that thread.
     */
    private Handler mHandler = new Handler();

    // 分类选择器 选择事件，更新界面
    private SectionSelectView.RefreshSectionListener mRefreshSectionListener = new SectionSelectView.RefreshSectionListener() {
        @Override
        public void refresh(Object model, Object lastModel) {
            // Called when the user picks a node in the section picker. classification rebuilds the
            // picker levels for the node's path and registers the names before
            // mOrganizationNameMap is read below.
            OrganizationTreeDTO organizationTreeDTO = (OrganizationTreeDTO) model;
            String organizationId = organizationTreeDTO.getPath();
            classification(organizationId);
            currentOrganizationId = organizationTreeDTO.getOrganizationId();
            // Branch left empty on purpose: more than one child means the picker stays expanded
            // and nothing is reloaded yet.
            if (organizationTreeDTO.getTrees() != null
                    && organizationTreeDTO.getTrees().size() > 1) {

            } else {
                // currentOrganizationId was set just above, so this load and the name lookup on
                // the next line both use the picked node.
                listContactsByScene();
                //同步收起
                mTvTitle.setText(mOrganizationNameMap.get(currentOrganizationId));
                collapse();
                //收起时 还原到企业数据
                SectionList sectionList = mSectionSelectView.getItem(0);
                // A leaf (null children) resets the first picker level's selection to index 0. A
                // node with exactly one child keeps the selection that classification rebuilt.
                if (organizationTreeDTO.getTrees() == null) {
                    sectionList.currentSelectedPosition = 0;
                }
                mSectionSelectView.updateUI();
            }
        }
    };

    /**
     * When false, contacts without a positive user id cannot be checked, and a hint dialog is
     * shown instead. The widget is also told this value.
     */
    private boolean mCanChooseUnSignup = false;// 是否能选择没有加入公司的同事

    /**
     * Handles title taps. In enterprise scenes a tap toggles the section picker; in resident
     * scenes it does nothing. The same listener is set on the header's apartment view, whose id is
     * not handled in this switch.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.title:
                    // The keyboard is hidden first so it does not cover the picker popup.
                    if (!isFamily){
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);// hide keyboard
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                        }
                        // The picker and its popup are built once, on the first tap, and reused
                        // afterwards. The popup fills the screen below the status bar and action
                        // bar.
                        if (mSectionSelectView == null) {
                            mSectionSelectView = new SectionSelectView(mActivity);
                            mSectionSelectView.setRefreshSectionListener(mRefreshSectionListener);

                            RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.getDisplayHeight() - DensityUtils.getStatusBarHeight(getActivity()) - getSupportActionBar().getHeight());
                            relativeLayout.setLayoutParams(params);
                            relativeLayout.addView(mSectionSelectView.getRecyclerView());

                            mPopupWindow = new PopupWindow(relativeLayout, StaticUtils.getDisplayWidth(), StaticUtils.getDisplayHeight() - DensityUtils.getStatusBarHeight(getActivity()) - getSupportActionBar().getHeight(), true);
                            mPopupWindow.setTouchable(true);
                            mPopupWindow.setOutsideTouchable(true);
                            // A background drawable lets the outside-touchable setting dismiss the
                            // popup on outside touches, which reaches collapse through the dismiss
                            // listener.
                            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
                            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    collapse();
                                }
                            });

                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.bg_half_transparent));
                            // The half-transparent backdrop is the popup's root view, so a tap on
                            // the area around the list also collapses it.
                            relativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    collapse();
                                }
                            });

                            // Builds the first picker levels: NORMAL preselects the path of the
                            // top department, or uses an empty path when that is not loaded yet.
                            // SHARE starts with an empty path, which classification turns into a
                            // wildcard path with nothing preselected.
                            switch (mType){
                                case NORMAL:
                                    classification(mOrganizationDTO == null ? "" : mOrganizationDTO.getPath());
                                    break;
                                case SHARE:
                                    classification("");
                                    break;

                            }

                        }
                        boolean isExpand = mSectionSelectView.isExpand();
                        if (isExpand) {
                            collapse();
                        } else {
                            // When the tree has not loaded, this tap only starts the fetch. The
                            // user must tap again to open the picker after the reply arrives.
                            if (mTreeDTO == null) {
                                listAllTreeOrganizations();
                            } else {
                                expand();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * After the connection comes back, the load chain restarts from the top department, but only
     * when the widget still holds no contacts. It is registered in onResume and removed in
     * onPause.
     */
    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean isConnected) {
            if (isConnected) {
                if (mContactWidget.getCount() <= 0) {
                    getContactTopDepartment();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof ContactsMultiChooseActivity) {
            ContactsMultiChooseActivity contactsMultiChooseActivity = (ContactsMultiChooseActivity) getActivity();
            mActionBarTitle = contactsMultiChooseActivity.getActionBarTitle();
            mSelfCheckable = contactsMultiChooseActivity.isSelfCheckable();
            mSelectedList = contactsMultiChooseActivity.getAddedMemberList();
            mAttachMemberIds = contactsMultiChooseActivity.getAttachMemberIdList();
            mCanChooseUnSignup = contactsMultiChooseActivity.getCanChooseUnsignup();
            mChooseMode = contactsMultiChooseActivity.getChooseMode();
            contactsMultiChooseActivity.addContactContainerListener(this);

            mType = contactsMultiChooseActivity.getType();
            mIsSignedup = contactsMultiChooseActivity.getSignedup();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here, before onViewCreated, because every later request and view
        // builder uses it.
        mActivity = (AppCompatActivity) getActivity();
        return inflater.inflate(R.layout.fragment_contacts_multi_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initListeners();
        checkContactAdmin();
    }

    /**
     * Asks whether the user is a contact admin for the entity context, then starts contact loading
     * with the result in mIsAdmin. The loading branch runs both on a non-null reply and on the
     * QUIT state, so contacts are requested even if the check fails.
     */
    private void checkContactAdmin(){
        CheckContactAdminCommand cmd = new CheckContactAdminCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        CheckContactAdminRequest request = new CheckContactAdminRequest(mActivity, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                CheckContactAdminResponse checkContactAdminResponse = ((UserCheckContactAdminRestResponse) response).getResponse();
                // A null reply body does not start loading from this callback; only the QUIT state
                // branch below does.
                if(checkContactAdminResponse != null){
                    mIsAdmin = checkContactAdminResponse.getIsAdmin();
                    if(mIsAdmin == null){
                        mIsAdmin = 0;
                    }
                    if (!isFamily) {
                        getContactTopDepartment();
                    } else {
                        listContactsByScene();
                    }
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        if (!isFamily) {
                            getContactTopDepartment();
                        } else {
                            listContactsByScene();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The request is registered with this fragment so that onDestroyView can cancel it.
        RestRequestManager.addRequest(request.call(), this);
    }

    /**
     * Opens the picker list and shows the popup under the action bar's custom view, then swaps the
     * title's trailing icon to the unfold arrow. Nothing happens when the tree has one or no
     * top-level entries.
     */
    public void expand() {
        if (mTreeDTO != null && mTreeDTO.getTrees() != null
                && mTreeDTO.getTrees().size() > 1) {
            mSectionSelectView.expand();
            mPopupWindow.showAsDropDown(getSupportActionBar().getCustomView());
            Drawable unfold = getResources().getDrawable(
                    R.drawable.ic_unfold_grey);
            unfold.setBounds(0, 0, unfold.getMinimumWidth(),
                    unfold.getMinimumHeight());
            mTvTitle.setCompoundDrawables(null, null, unfold, null);
        }
    }

    /**
     * Reverse of expand: closes the list, dismisses the popup, and shows the fold arrow. It is
     * also reached from the popup's own dismiss listener, so it can run twice for one close.
     */
    public void collapse() {
        if (mTreeDTO != null && mTreeDTO.getTrees() != null
                && mTreeDTO.getTrees().size() > 1) {
            mSectionSelectView.collapse();
            mPopupWindow.dismiss();
            Drawable fold = getResources().getDrawable(
                    R.drawable.ic_fold_grey);
            fold.setBounds(0, 0, fold.getMinimumWidth(),
                    fold.getMinimumHeight());
            mTvTitle.setCompoundDrawables(null, null, fold, null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The action bar is shared with the activity, so the title is restored whenever this
            // fragment is shown again.
            setTitle(mActionBarTitle);
        }
    }

    @Override
    public void onDestroyView() {
        if (mNotifier != null) {
            // Stops cache change callbacks before the views that updateUI writes to go away.
            mNotifier.unregister();
        }
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Weak registration, kept only while the fragment is resumed.
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
    }

    @Override
    public void onPause() {
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null && getActivity() instanceof ContactsMultiChooseActivity) {
            ((ContactsMultiChooseActivity)getActivity()).removeContactsContainerListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SHARE_TO_GROUP:
                // A canceled result leaves this screen open. An OK result without data closes the
                // activity with no result set; with share contacts in the data, the data is passed
                // up as the activity result.
                if(resultCode == Activity.RESULT_OK){
                    if(data == null){
                        mActivity.finish();
                        return;
                    }
                    ArrayList<ShareToContactsActivity.ShareContact> mShareMySelf = (ArrayList<ShareToContactsActivity.ShareContact>) data.getSerializableExtra(ShareToContactsActivity.class.getName());
                    if(mShareMySelf != null){
                        mActivity.setResult(Activity.RESULT_OK, data);
                        mActivity.finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The contact widget, footer and watermark are set up only when initToolbar found a known
     * scene type. The header inflated here is only partly used: its count text views are not
     * filled by this class.
     */
    private void initViews() {
        initToolbar();
        mContainer = (ViewGroup) findViewById(R.id.layout_container);

        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_add_group_member, null);
        mLayoutApartmentHeader = mHeader.findViewById(R.id.layout_apartment_header);
        mTvListTitle = (TextView) mHeader.findViewById(R.id.tv_count_title);
        mTvMemberCount = (TextView) mHeader.findViewById(R.id.tv_member_count);

        mFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_contacts_count, null);
        mTvContactsCount = (TextView) mFooter.findViewById(R.id.contacts_count);

        // Resident scenes get the neighbor layout with the apartment header shown; enterprise-type
        // scenes get the colleague layout with it hidden.
        if(mCurrentSceneType != null){
            switch (mCurrentSceneType){
                case DEFAULT:
                case FAMILY:
                    uiForResident();
                    break;
                case PM_ADMIN:
                case PARK_TOURIST:
                case ENTERPRISE:
                case ENTERPRISE_NOAUTH:
                    uiForEnterprise();
                    break;
            }
            mContactWidget.addFooter(mFooter);
            mContactWidget.setIndexBarVisibility(true);
            // Attached ids and the current selection are handed to the widget before the first
            // setData, so they can be shown as soon as data arrives.
            mContactWidget.setAttachList(mAttachMemberIds);
            mContactWidget.setChooseList(mSelectedList);
            mContactWidget.setCanChooseUnsignup(mCanChooseUnSignup);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mContainer.addView(mContactWidget.getView(), params);

            // Sets an empty map first, so the footer shows a zero count until real data loads.
            updateContactWidget(new HashMap<String, List<Contact>>());

            mWaterMask = ContactHelper.getWaterMarkText(mActivity);
            ContactHelper.setWaterMarkText(mWaterMask, mContainer);
        }
    }

    /**
     * Replaces the action bar title with a custom view whose title text opens the section picker.
     * It also decides mCurrentSceneType and isFamily, which initViews then reads.
     */
    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.contacts_index_toolbar);
        mTvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        mTvTitle.setText(R.string.contacts_title);

        // An unknown scene code yields null. The switches below then change nothing, and isFamily
        // keeps its default.
        mCurrentSceneType = SceneType.fromCode(SceneHelper.getSceneType());
        if(mCurrentSceneType != null){
            switch (mCurrentSceneType){
                case DEFAULT:
                case FAMILY:
                    isFamily = true;
                    break;
                case PM_ADMIN:
                case PARK_TOURIST:
                case ENTERPRISE:
                case ENTERPRISE_NOAUTH:
                    isFamily = false;
                    break;
            }
        }
    }

    public void initListeners() {
        mTvTitle.setOnClickListener(mMildClickListener);
        mHeader.findViewById(R.id.layout_apartment).setOnClickListener(mMildClickListener);
        mContactWidget.setOnItemListener(mOnItemListener);

        // Watches the contact cache URI. Each change calls onContentDirty, which rereads the
        // cache.
        mNotifier = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.CONTACT, this).register();
    }

    /**
     * Runs after the top department is known. Enterprise scenes fetch the tree only if it is not
     * already held, and every scene then lists contacts and fetches the watermark info.
     */
    private void initData() {
        if(mTreeDTO == null){
            if(!isFamily){
                listAllTreeOrganizations();
            }
        }
        listContactsByScene();
        getCurrentContactRealInfo();
    }

    private void uiForResident() {
        mTvListTitle.setText(R.string.contacts_neighbor_list);
        mLayoutApartmentHeader.setVisibility(View.VISIBLE);
        // A SINGLE choose mode selects the single-choose view type. Null or MULTI selects
        // multi-choose.
        mContactWidget = new ContactWidget(getActivity(),mChooseMode != null && mChooseMode == ContactsMultiChooseActivity.ChooseMode.SINGLE ? ContactViewType.NEIGHBOR_SINGLECHOOSE : ContactViewType.NEIGHBOR_MULTICHOOSE,mSelfCheckable);
    }

    private void uiForEnterprise() {
        mTvListTitle.setText(R.string.contacts_colleague);
        mLayoutApartmentHeader.setVisibility(View.GONE);
        mContactWidget = new ContactWidget(getActivity(),mChooseMode != null && mChooseMode == ContactsMultiChooseActivity.ChooseMode.SINGLE ? ContactViewType.ENTERPRISECONTACT_SINGLECHOOSE : ContactViewType.ENTERPRISECONTACT_MULTICHOOSE,mSelfCheckable);
    }

    /**
     * Builds the same command as listContactsByScene, with the same four fields, only to get its
     * api key. updateUI uses that key to read the cached map for the current organization and
     * flags.
     */
    private String generateApiKey() {
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setOrganizationId(currentOrganizationId);
        cmd.setIsAdmin(mIsAdmin);
        cmd.setIsSignedup(mIsSignedup);
        ListContactsBySceneRequest request = new ListContactsBySceneRequest(getActivity(), cmd);
        return request.getApiKey();
    }

    // 通讯录
    private void listContactsByScene() {
        // ContactHelper calls back loadFromLocal with cached contacts and loadFromNetWord with a
        // request to run, so this method itself sends nothing.
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setOrganizationId(currentOrganizationId);
        cmd.setIsAdmin(mIsAdmin);
        cmd.setIsSignedup(mIsSignedup);
        ListContactsBySceneRequest request = new ListContactsBySceneRequest(getActivity(), cmd);
        ContactHelper.loadContactList(getActivity(), request, this);
    }

    // 分类选择器
    private void listAllTreeOrganizations() {
        // The tree is always asked for the entity context organization, not for
        // currentOrganizationId.
        ListAllTreeOrganizationsCommand cmd = new ListAllTreeOrganizationsCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        ListAllTreeOrganizationsRequest request = new ListAllTreeOrganizationsRequest(getActivity(), cmd);
        request.setId(SECTION);
        request.setRestCallback(this);
        // Cached tree JSON is stored under the api key plus the user id, so each user keeps their
        // own copy. mTreeDTO takes the cached value before any network reply.
        String organizationTreeString = LocalPreferences.getString(mActivity,request.getApiKey() + LocalPreferences.getUid(mActivity), "");
        mTreeDTO = GsonHelper.fromJson(organizationTreeString, OrganizationTreeDTO.class);
        // Offline, a cached tree with more than one top-level entry is used as is: fold icon,
        // title set to the top department name, and no request. Online, or with no usable cache,
        // the request is sent and the cached value stays in mTreeDTO until the reply.
        if (!NetHelper.isNetworkConnected(mActivity) && mTreeDTO != null && mTreeDTO.getTrees() != null && mTreeDTO.getTrees().size() > 1){
            Drawable fold = getResources().getDrawable(R.drawable.ic_fold_grey);
            fold.setBounds(0, 0, fold.getMinimumWidth(),
                    fold.getMinimumHeight());
            mTvTitle.setCompoundDrawables(null, null, fold, null);

            if (mOrganizationDTO != null
                    && mOrganizationDTO.getName() != null) {
                mTvTitle.setText(mOrganizationDTO.getName());
            }
        }else{
            executeRequest(request.call());
        }
    }

    //根据上线取至企业
    private void getContactTopDepartment(){
        // Finds the department the contact list should start from, using the same per-user cache
        // key scheme as the tree.
        GetContactTopDepartmentCommand cmd = new com.taltevo.rest.organization.GetContactTopDepartmentCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetContactTopDepartmentRequest request= new GetContactTopDepartmentRequest(mActivity, cmd);
        request.setId(TOP_DEPARTMENT);
        request.setRestCallback(this);
        String contactTopDepartmentString = LocalPreferences.getString(mActivity,request.getApiKey() + LocalPreferences.getUid(mActivity), "");
        mOrganizationDTO = GsonHelper.fromJson(contactTopDepartmentString, OrganizationDTO.class);
        // Offline with a cached department: it moves straight on to initData. Otherwise the
        // request is sent, and initData runs from onRestComplete.
        if(!NetHelper.isNetworkConnected(mActivity) && mOrganizationDTO != null){
            currentOrganizationId = mOrganizationDTO.getId();
            initData();
        }else{
            executeRequest(request.call());
        }
    }

    /**
     * Fetches the user's relevant contact info for the entity context, only to replace the
     * watermark text on the list container.
     */
    public void getCurrentContactRealInfo(){
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetRelevantContactInfoRequest getRelevantContactInfoRequest = new GetRelevantContactInfoRequest(mActivity,cmd);
        getRelevantContactInfoRequest.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                SceneContactV2DTO sceneContactV2DTO = ((UserGetRelevantContactInfoRestResponse) response).getResponse();
                if(sceneContactV2DTO != null){
                    mWaterMask = ContactHelper.parseWaterMarkText(sceneContactV2DTO);
                    ContactHelper.setWaterMarkText(mWaterMask, mContainer);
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
        executeRequest(getRelevantContactInfoRequest.call());
    }

    /**
     * Rereads the cached contact map in the background whenever the cache changes, then hands it
     * to the widget on the handler's thread.
     */
    private void updateUI() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this) {
            @Override
            protected Object doInBackground(Object obj, Object... params) {
                if (EntityHelper.isCurrentMemberActive()) {
                    // Locks on the fragment. The attached-and-not-finishing check comes before
                    // getActivity() is used for the cache read.
                    synchronized (ContactsMultiChooseFragment.this) {
                        if (!isAdded() || getActivity().isFinishing()) {
                            return null;
                        }

                        final Map<String, List<Contact>> map = ContactCache.getDataMap(getActivity(), generateApiKey());
                        if (map != null) {
                            // isAdded is checked again in the posted runnable, because the
                            // fragment may detach between the post and its run.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        updateContactWidget(map);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // An inactive current member always gets an empty map, so no contacts are
                    // shown.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                updateContactWidget(new TreeMap<String, List<Contact>>());
                            }
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object callbackObj, Object obj) {
            }
        });
    }

    /**
     * Accepts null as an empty map. It replaces the widget's data and sets the footer total from
     * the widget's count afterwards, so the footer matches what was set.
     */
    private void updateContactWidget(Map<String, List<Contact>> map) {
        if (map == null) {
            map = new HashMap<>();
        }

        mContactWidget.setIndexBarVisibility(true);
        mContactWidget.setData(map);
        mTvContactsCount.setText(getString(R.string.total_count, mContactWidget.getCount()));
    }

    @Override
    public void loadFromLocal(Map<String, List<Contact>> map) {
        updateContactWidget(map);
    }

    @Override
    public void loadFromNetWord(RestRequestBase restRequestBase) {
        executeRequest(restRequestBase.call());
    }

    private ContactWidget.OnItemListener mOnItemListener = new ContactWidget.OnItemListener() {
        @Override
        public void onItemClick(int position, long id, Contact model) {
        }

        @Override
        public void onItemLongClick(int position, long id, Contact model) {

        }

        @Override
        public void onItemCheck(int position, Contact model, boolean checked) {
            // With unsigned-up choices not allowed, a null contact, or one whose user id is null,
            // zero or negative, only gets the hint dialog; the selection does not change.
            if (!mCanChooseUnSignup && (model == null || model.getUserId() == null || model.getUserId() <= 0)) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.contacts_unregister_hint)
                        .setPositiveButton(R.string.contacts_i_know, null)
                        .create()
                        .show();
            } else {
                // Toggles by list membership, so checking an already chosen contact removes it.
                // The widget and the activity's container view are updated to match.
                if (mSelectedList.contains(model)) {
                    mSelectedList.remove(model);
                    mContactWidget.unCheckContact(model);
                    if (getActivity() instanceof ContactsMultiChooseActivity) {
                        ((ContactsMultiChooseActivity)getActivity()).subViewByModel(model);
                    }
                } else {
                    // Single mode empties the list before the add, so it holds at most this one
                    // contact. The widget is not told to uncheck the contact that was chosen
                    // before.
                    if (mChooseMode == ContactsMultiChooseActivity.ChooseMode.SINGLE) {
                        mSelectedList.clear();
                    }
                    mSelectedList.add(model);
                    mContactWidget.checkContact(model);
                    if (getActivity() instanceof ContactsMultiChooseActivity) {
                        ((ContactsMultiChooseActivity)getActivity()).addView(model);
                    }
                }
            }
        }
    };

    @Override
    public void onContainerItemClick(Object model) {
        if (this.mContactWidget != null && model instanceof Contact) {
            this.mContactWidget.unCheckContact((Contact)model);
        }
    }

    @Override
    public void onContentDirty(Uri uri) {
        updateUI();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            // The tree is saved only when it has more than one top-level entry, the same condition
            // expand and collapse use. A smaller tree is still kept in mTreeDTO, but the picker
            // never opens for it.
            case SECTION:
                ListAllTreeOrganizationsRestResponse listAllTreeOrganizationsRestResponse = (ListAllTreeOrganizationsRestResponse) response;
                mTreeDTO = listAllTreeOrganizationsRestResponse.getResponse();
                if (mTreeDTO != null && mTreeDTO.getTrees() != null && mTreeDTO.getTrees().size() > 1) {
                    LocalPreferences.saveString(mActivity,request.getApiKey() + LocalPreferences.getUid(mActivity),GsonHelper.toJson(mTreeDTO));
                    Drawable fold = getResources().getDrawable(R.drawable.ic_fold_grey);
                    fold.setBounds(0, 0, fold.getMinimumWidth(),
                            fold.getMinimumHeight());
                    mTvTitle.setCompoundDrawables(null, null, fold, null);
                    if (mCurrentSceneType != null) {
                        switch (mCurrentSceneType) {
                            case PM_ADMIN:
                            case PARK_TOURIST:
                            case ENTERPRISE:
                            case ENTERPRISE_NOAUTH:
                                // In enterprise-type scenes the title becomes the top department
                                // name, provided that department has already loaded.
                                if (mOrganizationDTO != null && mOrganizationDTO.getName() != null) {
                                    mTvTitle.setText(mOrganizationDTO.getName());
                                }
                                break;
                        }
                    }
                }
                break;
            case TOP_DEPARTMENT:
                GetContactTopDepartmentRestResponse getContactTopDepartmentRestResponse = (GetContactTopDepartmentRestResponse)response;
                // A null department leaves currentOrganizationId unchanged, yet initData still
                // runs, so contacts load for the previous organization id.
                mOrganizationDTO = getContactTopDepartmentRestResponse.getResponse();
                if(mOrganizationDTO != null){
                    LocalPreferences.saveString(mActivity,request.getApiKey() + LocalPreferences.getUid(mActivity),GsonHelper.toJson(mOrganizationDTO));
                    currentOrganizationId = mOrganizationDTO.getId();
                }
                initData();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks every chosen contact in the widget, then empties the list. Non-Contact entries are
     * skipped.
     */
    public void clearChoose() {
        if (mSelectedList != null) {
            for (Object model : mSelectedList) {
                if (model != null && model instanceof Contact) {
                    mContactWidget.unCheckContact((Contact)model);
                }
            }
            mSelectedList.clear();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // NORMAL inflates the share menu but blanks and disables its item. Only SHARE gets a
        // working share-to-group action. A null mType throws here.
        switch (mType) {
            case NORMAL:
                inflater.inflate(R.menu.menu_contacts_share, menu);
                MenuItem menuItem = menu.findItem(R.id.menu_action_nc);
                menuItem.setTitle(null);
                menuItem.setEnabled(false);
                break;
            case SHARE:
                inflater.inflate(R.menu.menu_contacts_share, menu);
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_nc:
                // The group picker's result comes back to onActivityResult with this request code.
                SharePrivateGroupListFragment.actionActivityForResult(this, SHARE_TO_GROUP);
                break;
            default:
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }
    //=======================================================================
    // section
    //=======================================================================
    private void classification(String organizationId) {

        if(organizationId == null || organizationId.length() < 1){
            organizationId =  "/*";
        }
        // Without a tree there is nothing to show, so the fetch starts and the picker levels stay
        // as they were.
        if(mTreeDTO == null){
            ToastManager.showToastShort(mActivity, "数据正在加载中...");
            listAllTreeOrganizations();
        }else{
            mSectionSelectView.clear();
            if (mTreeDTO != null) {
                List<OrganizationTreeDTO> organizationTreeDTOs = mTreeDTO.getTrees();
                // Names are collected into mOrganizationNameMap as the tree is walked. The title
                // shown after a pick is looked up here, so classification must run before that
                // lookup.
                mOrganizationNameMap.put(mTreeDTO.getOrganizationId(),mTreeDTO.getOrganizationName());
                String path = mTreeDTO.getPath();
                if(TextUtils.isEmpty(path)){
                    return;
                }
                // Both paths drop the leading slash before splitting, so "/1/5" yields ["1","5"].
                // When both have the same depth, i starts one level back so the last id is still
                // matched.
                String[] pathTree = path.substring(1, path.length()).trim().split("/");
                int pathTreeLen = pathTree.length;

                String[] organizationIdArray = organizationId.substring(1, organizationId.length()).trim().split("/");
                int len = organizationIdArray.length;

                int i = pathTreeLen == len ? pathTreeLen - 1: pathTreeLen;
                // A level with one or no entries ends the walk, matching the more-than-one rule
                // used for expanding.
                for (; organizationTreeDTOs != null && i <= len; i++){
                    int size = organizationTreeDTOs.size();
                    if(size <= 1){
                        break;
                    }
                    for (int j=0;j < size;j++) {
                        OrganizationTreeDTO dto = organizationTreeDTOs.get(j);
                        if(!mOrganizationNameMap.containsKey(dto.getOrganizationId())){
                            mOrganizationNameMap.put(dto.getOrganizationId(),dto.getOrganizationName());
                        }
                        ContactSectionList sectionList = ContactsUtil.createSectionListRank1(mActivity);
                        // On a match the level records j as its selection and the walk moves to
                        // that node's children. When nothing on a level matches, the level is
                        // still added once, after its last entry, and the walk stops.
                        if (i < len && organizationIdArray[i].equals(dto.getOrganizationId()
                                .toString())) {
                            sectionList.currentSelectedPosition = j;
                            sectionList.dtoList = organizationTreeDTOs;
                            mSectionSelectView.addSectionList(sectionList);
                            organizationTreeDTOs = dto.getTrees();
                            break;
                        } else {
                            if (j == size - 1) {
                                sectionList.dtoList = organizationTreeDTOs;
                                mSectionSelectView.addSectionList(sectionList);
                                organizationTreeDTOs = null;
                            }
                        }
                    }
                }
            }
            // Refreshes the picker after the rebuild. The early return for an empty tree path
            // skips this refresh, after the levels have already been cleared.
            mSectionSelectView.updateUI();
        }
    }
}
