/*
 * Base for the contacts screens. It works out which organization and scene to show from the
 * fragment arguments, asks the server whether the user is a contacts admin, and then loads data:
 * scene contacts directly for FAMILY and DEFAULT scenes, otherwise the company's top department,
 * its organization tree and that department's contacts. Each request carries an id (SECTION,
 * TOP_DEPARTMENT or CONTACTS) that the shared onRestComplete switches on. Tree and department
 * replies are stored in LocalPreferences per user, and a top-department reply runs initData again.
 * Offline, those stored copies and the ContactCache contact map are shown instead. Subclasses
 * build the view and render contact maps or search lists, while the action bar title opens a popup
 * department selector whose choices come back through refresh.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.contacts.ContactsUtil;
import com.taltevo.android.contacts.rest.CheckContactAdminRequest;
import com.taltevo.android.contacts.rest.GetRelevantContactInfoRequest;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.contacts.widget.ContactWidget;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.module.ContactSectionList;
import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.contact.GetContactTopDepartmentRequest;
import com.taltevo.android.rest.contact.ListAllTreeOrganizationsRequest;
import com.taltevo.android.rest.user.ListContactsBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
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
import com.taltevo.rest.ui.user.ListContactBySceneRespose;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.SceneType;
import com.taltevo.rest.ui.user.UserCheckContactAdminRestResponse;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;
import com.taltevo.rest.ui.user.UserListContactsBySceneRestResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录的VIEW 基类
 */
public abstract class ContactsView implements ContactWidget.OnItemListener, RestCallback, ContactHelper.LoadContactListListener
        , ContactsActionBar.OnTitleClickListener, SectionSelectView.RefreshSectionListener<OrganizationTreeDTO>
        , ContactsActionBar.OnKeywordChangeListener {

    private static final String TAG = ContactsView.class.getSimpleName();

    /**
     * Request ids are set with setId on outgoing requests, so the shared onRestComplete can tell
     * the tree, top-department and contact-list replies apart. The same values are passed to
     * RequestCompleteListener.
     */
    protected final static int SECTION = 1;
    protected final static int TOP_DEPARTMENT = 2;
    protected final static int CONTACTS = 3;

    protected View mView;

    /**
     * Set in initData: true for FAMILY and DEFAULT scene types. When true, the department and tree
     * flows are skipped, contacts are listed straight from the scene, and onTitleClick reports the
     * click as not handled.
     */
    protected boolean mIsFamily;
    /**
     * 是否加载首页
     */
    protected boolean mIsIndex;
    /**
     * Filled by the relevant-contact-info reply and used only as the source of the watermark text.
     */
    protected SceneContactV2DTO mSceneContactV2DTO;

    /**
     * ui handler
     */
    protected Handler mHandler = new Handler();

    /**
     * Organization used for the tree, top-department and relevant-info requests. It starts as the
     * entity context id and is replaced by a non-zero key_organization_id argument.
     */
    protected Long mOrganizationId = EntityHelper.getEntityContextId();
    /**
     * 从部门选择器带进来的组织id
     */
    protected Long mCurrentOrganizationId = EntityHelper.getEntityContextId();

    /**
     * Maps organization id to display name. classification fills it while walking the tree, and
     * refresh reads it for the title and the search hint.
     */
    protected Map<Long, String> mOrganizationNameMap = new HashMap<Long, String>();

    /**
     * 从部门选择器带进来的组织实体
     */
    protected OrganizationDTO mOrganizationDTO;

    protected Activity mActivity;

    protected Fragment mFragment;

    protected Bundle mBundle;

    /**
     * 联系人userToken
     */
    protected String mSceneToken;
    /**
     * 联系人userType
     */
    protected String mSceneType;
    protected String mScene;

    /**
     * 是否签约
     */
    protected Byte mIsSignedup;

    protected SectionSelectView mSectionSelectView;
    /**
     * Organization tree for the selector, taken from LocalPreferences or the SECTION reply. The
     * arrow, expand and collapse act only when it holds more than one top entry.
     */
    protected OrganizationTreeDTO mTreeDTO;
    /**
     * Popup wrapping the selector. It is built on the first title click, and dismissing it
     * collapses the selector.
     */
    protected PopupWindow mPopupWindow;

    /**
     * 关键字
     */
    protected String mKeyword = "";

    /**
     * Stays null until the admin check replies; a reply whose flag is null is stored as 0. It is
     * part of the contacts command, so it changes the api key used to read ContactCache.
     */
    protected Byte mIsAdmin;//0:非管理员

    protected ContactsActionBar mContactsActionBar;
    /**
     * 是否需要水印
     */
    protected boolean mNeedWaterMask;
    /**
     * Watermark text parsed from mSceneContactV2DTO; it is only set when mNeedWaterMask is true.
     */
    protected String mWaterMask;

    /**
     * Order matters: the action bar is bound first and the arguments are parsed before the admin
     * check is sent. The constructor never calls initData itself; loading starts from the admin
     * check callback.
     */
    public ContactsView(Fragment fragment, ContactsActionBar contactsActionBar, Bundle bundle) {
        this.mActivity = fragment.getActivity();
        this.mFragment = fragment;
        this.mBundle = bundle;

        setSupportActionBar(contactsActionBar);
        parseArgument();
        initListener();
        checkContactAdmin();
    }

    private void checkContactAdmin() {
        CheckContactAdminCommand cmd = new CheckContactAdminCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());

        CheckContactAdminRequest request = new CheckContactAdminRequest(TaltevoApp.getContext(), cmd);
        // A private callback for the admin check. It bypasses the shared onRestComplete, so this
        // request needs no id.
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                request.setRestCallback(null);
                CheckContactAdminResponse checkContactAdminResponse = ((UserCheckContactAdminRestResponse) response).getResponse();
                if (null != checkContactAdminResponse) {
                    mIsAdmin = checkContactAdminResponse.getIsAdmin();
                    if (mIsAdmin == null) {
                        mIsAdmin = 0;
                    }
                }
                // A null response still loads data here, with mIsAdmin left unset.
                initData();
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                // An error only clears the callback; it does not call initData here.
                request.setRestCallback(null);
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case QUIT:
                        request.setRestCallback(null);

                        //如果检查身份接口返回失败, 则查出默认数据
                        initData();
                        break;
                    default:
                        break;
                }
            }
        });
        // This request is tagged with the object itself, while the other requests use
        // this.toString() as their tag.
        RestRequestManager.addRequest(request.call(), this);
    }

    private void initListener() {

    }

    /**
     * Without a bundle, both organization ids keep the context id and the scene fields stay null,
     * so initData falls back to SceneHelper.
     */
    protected void parseArgument() {
        if (mBundle != null) {
            // A value of 0 means the argument is absent and the context id is kept. For example,
            // key_organization_id 0 with context id 7 leaves both ids at 7.
            long organizationId = mBundle.getLong("key_organization_id", 0);
            if (organizationId == 0) {
                organizationId = mOrganizationId;
            }
            mOrganizationId = organizationId;
            mCurrentOrganizationId = mOrganizationId;

            // A passed organization JSON sets mCurrentOrganizationId, so contacts are listed for
            // that department, while the tree and top-department requests still use
            // mOrganizationId.
            String organization = mBundle.getString("key_organization");
            //携带公司进来
            if (!TextUtils.isEmpty(organization)) {
                mOrganizationDTO = GsonHelper.fromJson(organization, OrganizationDTO.class);
                if (mOrganizationDTO != null) {
                    mCurrentOrganizationId = mOrganizationDTO.getId();
                }
            }
            //没法就获取当前公司进来
            if (mCurrentOrganizationId == null) {
                mCurrentOrganizationId = EntityHelper.getEntityContextId();
            }

            // The raw scene JSON is kept in mScene; onContextChanged only refreshes scene and
            // organization from the helpers when it is null.
            mScene = mBundle.getString("key_scene");
            if (!TextUtils.isEmpty(mScene)) {
                SceneDTO sceneDTO = GsonHelper.fromJson(mScene, SceneDTO.class);
                if (sceneDTO != null) {
                    mSceneToken = sceneDTO.getSceneToken();
                    mSceneType = sceneDTO.getSceneType();
                }
            }

            mIsIndex = mBundle.getBoolean("key_index", false);
            // Bundle.getByte returns 0 for a missing key, so mIsSignedup is never null once a
            // bundle has been parsed.
            mIsSignedup = mBundle.getByte("key_is_signed");
            //是否需要水印（默认需要水印）
            mNeedWaterMask = mBundle.getBoolean("key_need_watermaster", true);
        }
    }

    /**
     * Runs after the admin check, after a top-department reply, on a context change and on
     * reconnect. It can run several times, and each run resends the contact and relevant-info
     * requests.
     */
    protected void initData() {
        if (mSceneToken == null) {
            mSceneToken = SceneHelper.getToken();
        }
        if (mSceneType == null)
            mSceneType = SceneHelper.getSceneType();

        //解析 场景中的用户的身份 类型
        SceneType type = SceneType.fromCode(mSceneType);
        // For a code that fromCode does not map, type is null and mIsFamily keeps its previous
        // value, which is false on a new instance.
        if (type != null) {
            switch (type) {
                case PARK_TOURIST:
                case ENTERPRISE:
                case ENTERPRISE_NOAUTH:
                case PM_ADMIN:
                    mIsFamily = false;
                    break;
                case FAMILY:
                case DEFAULT:
                    mIsFamily = true;
                    break;
            }
        }

        // Enterprise-type scenes need a department first. If one is known it is loaded; otherwise
        // the top department is fetched, and its reply sets mOrganizationDTO and calls initData
        // again so this first branch is taken.
        if (!mIsFamily) {
            if (mOrganizationDTO != null) {
                loadDepartmentData();
            } else {
                getContactTopDepartment();
            }
        } else {
            listContactsByScene();
            // Family scenes get no title arrow, matching onTitleClick returning false for them.
            mContactsActionBar.nonewardArrow();
        }

        // Runs for both scene kinds, after the contact loading has been started.
        getCurrentContactRealInfo();
    }

    /**
     * Sets the search hint for the chosen department, fetches the tree while mTreeDTO is null in
     * non-family scenes, and then lists the department's contacts.
     */
    private void loadDepartmentData() {
        if (mOrganizationDTO != null) {
            Long id = mOrganizationDTO.getId();
            String path = mOrganizationDTO.getPath();
            String name = TextUtils.isEmpty(mOrganizationDTO.getName()) ? "" : mOrganizationDTO.getName();
            if (path != null && id != null) {
                // A path whose first segment is the node's id means a top-level department. For id
                // 12 and path "/12/34" the generic enterprise hint is used.
                if (path.equals("/" + id) || path.startsWith("/" + id + "/")) {//代表用户在第一级部门
                    mContactsActionBar.setQueryHint(mActivity.getString(R.string.enterprise_contact_search));
                } else {
                    mContactsActionBar.setQueryHint(String.
                            format(mActivity.getString(R.string.enterprise_contact_search_on_department), name));
                }
            }
        }

        if (mTreeDTO == null && !mIsFamily) {
            listAllTreeOrganizations();
        }
        listContactsByScene();
    }

    /**
     * Builds the subclass view on the first call and reuses it afterwards. Until then mView is
     * null, and the watermark callback writes to whatever mView holds when its reply arrives.
     */
    public View getView() {
        if (mView == null) {
            mView = loadView();
        }
        return mView;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected boolean accessVerify() {
        return AccessController.verify(mActivity, new Access[]{Access.AUTH, Access.SERVICE});
    }

    /**
     * Rereads the whole contact map from ContactCache for the current api key and hands it to the
     * subclass on the UI thread. An inactive member gets an empty map, and nothing happens once
     * the activity is finishing.
     */
    protected void updateUI() {

        if (mActivity.isFinishing()) {
            return;
        }
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mActivity) {
            // This field initializer runs on the calling thread when the task is created, so
            // membership is checked before the background work starts.
            final boolean isMemberActive = EntityHelper.isCurrentMemberActive();

            @Override
            protected Object doInBackground(Object activity, Object... objects) {

                if (isMemberActive) {
                    // Locks on the view, so cache reads here and in listContactsByScene do not run
                    // at the same time.
                    synchronized (ContactsView.this) {
                        final Map<String, List<Contact>> map = ContactCache.getDataMap(mActivity, generateApiKey());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateContactWidget(map);
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateContactWidget(new HashMap<String, List<Contact>>());
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * 生成联系人key
     *
     * @return
     */
    protected String generateApiKey() {
        // Must set exactly the fields that listContactsByScene sets, so its api key names the same
        // ContactCache entry. Changing one command without the other makes updateUI and search
        // read a different entry.
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(mSceneToken);
        cmd.setOrganizationId(mCurrentOrganizationId);
        cmd.setIsSignedup(mIsSignedup);
        cmd.setIsAdmin(mIsAdmin);

        ListContactsBySceneRequest request = new ListContactsBySceneRequest(TaltevoApp.getContext(), cmd);
        return request.getApiKey();
    }

    /**
     * 【content provider】
     * 根据userToken 查询可以查看的电话号码列表（关联公司来判断）
     */
    protected void listContactsByScene() {
        // mCurrentOrganizationId, not mOrganizationId, selects the contacts, so a department
        // chosen in the selector or passed as an argument narrows the list.
        ListContactsBySceneCommand cmd = new ListContactsBySceneCommand();
        cmd.setSceneToken(mSceneToken);
        cmd.setOrganizationId(mCurrentOrganizationId);
        cmd.setIsSignedup(mIsSignedup);
        cmd.setIsAdmin(mIsAdmin);

        final ListContactsBySceneRequest request = new ListContactsBySceneRequest(TaltevoApp.getContext(), cmd);
        request.setId(CONTACTS);
        request.setRestCallback(this);

        // Offline, the stored map for this api key is shown first, or an empty map if there is
        // none and the network is still down. In every active case the network request is still
        // queued afterwards.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mActivity) {
            final boolean isMemberActive = EntityHelper.isCurrentMemberActive();

            @Override
            protected Object doInBackground(Object activity, Object... objects) {

                if (isMemberActive) {
                    synchronized (ContactsView.this) {
                        final String apiKey = request.getApiKey();
                        if (!NetHelper.isNetworkConnected(mActivity)) {
                            final Map<String, List<Contact>> dataMap = ContactCache.getDataMap(mActivity, apiKey);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataMap != null && dataMap.size() > 0) {
                                        loadFromLocal(dataMap);
                                    } else {
                                        if (!NetHelper.isNetworkConnected(mActivity)) {
                                            loadFromLocal(new HashMap<String, List<Contact>>());
                                        }
                                    }
                                }
                            });
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Queued through loadFromNetWord with this.toString() as tag, even
                                // when offline.
                                loadFromNetWord(request);
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateContactWidget(new HashMap<String, List<Contact>>());
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * 【content provider】
     * 获取组织架构树
     */
    protected void listAllTreeOrganizations() {
        // 获取所有的departments信息
        ListAllTreeOrganizationsCommand cmd = new ListAllTreeOrganizationsCommand();
        // The tree is always fetched for mOrganizationId, the organization the screen opened on,
        // not for the selected department.
        cmd.setOrganizationId(mOrganizationId);

        ListAllTreeOrganizationsRequest request = new ListAllTreeOrganizationsRequest(TaltevoApp.getContext(), cmd);
        request.setId(SECTION);
        request.setRestCallback(this);

        // The stored tree JSON is keyed by api key plus user id, so each signed-in user has a
        // separate copy. The parsed value replaces mTreeDTO even when the network is up.
        String organizationTreeString = LocalPreferences.getString(mActivity, request.getApiKey() + LocalPreferences.getUid(mActivity), "");
        mTreeDTO = GsonHelper.fromJson(organizationTreeString, OrganizationTreeDTO.class);

        // The stored tree is used alone only when offline and it has more than one entry.
        // Otherwise the request is sent, and the SECTION reply updates the arrow and title.
        if (!NetHelper.isNetworkConnected(mActivity) && mTreeDTO != null && mTreeDTO.getTrees() != null
                && mTreeDTO.getTrees().size() > 1) {
            mContactsActionBar.downwardArrow();
            if (mOrganizationDTO != null && mOrganizationDTO.getName() != null) {
                mContactsActionBar.setTitle(mOrganizationDTO.getName());
            }
        } else {
            RestRequestManager.addRequest(request.call(), this.toString());
        }
    }

    /**
     * [organizations]
     * 获取当前用户所在公司的信息
     */
    protected void getContactTopDepartment() {
        // Follows listAllTreeOrganizations. The stored department is used only offline, where it
        // also sets mCurrentOrganizationId and loads the department directly instead of going
        // through initData.
        GetContactTopDepartmentCommand cmd = new GetContactTopDepartmentCommand();
        cmd.setOrganizationId(mOrganizationId);

        GetContactTopDepartmentRequest request = new GetContactTopDepartmentRequest(TaltevoApp.getContext(), cmd);
        request.setId(TOP_DEPARTMENT);
        request.setRestCallback(this);

        String contactTopDepartmentString = LocalPreferences.getString(mActivity, request.getApiKey() + LocalPreferences.getUid(mActivity), "");
        mOrganizationDTO = GsonHelper.fromJson(contactTopDepartmentString, OrganizationDTO.class);

        if (!NetHelper.isNetworkConnected(mActivity) && mOrganizationDTO != null) {
            mCurrentOrganizationId = mOrganizationDTO.getId();
            loadDepartmentData();
        } else {
            RestRequestManager.addRequest(request.call(), this.toString());
        }
    }

    /**
     * Fetches the user's contact info for mOrganizationId to build the watermark. It has its own
     * callback, which never clears itself and returns false.
     */
    protected void getCurrentContactRealInfo() {
        GetRelevantContactInfoCommand cmd = new GetRelevantContactInfoCommand();
        cmd.setOrganizationId(mOrganizationId);

        GetRelevantContactInfoRequest request = new GetRelevantContactInfoRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                mSceneContactV2DTO = ((UserGetRelevantContactInfoRestResponse) response).getResponse();
                // When the argument turned the watermark off, the reply is still stored but no
                // text is set.
                if (mNeedWaterMask && mSceneContactV2DTO != null) {
                    mWaterMask = ContactHelper.parseWaterMarkText(mSceneContactV2DTO);
                    ContactHelper.setWaterMarkText(mWaterMask, mView);
                }
                return false;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        });
        RestRequestManager.addRequest(request.call(), this.toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        request.setRestCallback(null);

        // Routing depends on the id set before each request was sent. A request carrying none of
        // the three ids matches no case, and only its callback is cleared.
        switch (request.getId()) {
            case SECTION:
                ListAllTreeOrganizationsRestResponse listAllTreeOrganizationsRestResponse = (ListAllTreeOrganizationsRestResponse) response;
                mTreeDTO = listAllTreeOrganizationsRestResponse.getResponse();
                // A tree with one entry or fewer is neither saved nor given an arrow, so the
                // selector cannot be opened for it.
                if (mTreeDTO != null && mTreeDTO.getTrees() != null && mTreeDTO.getTrees().size() > 1) {
                    LocalPreferences.saveString(mActivity, request.getApiKey() + LocalPreferences.getUid(mActivity), GsonHelper.toJson(mTreeDTO));
                    mContactsActionBar.downwardArrow();
                    if (!mIsFamily) {
                        if (mOrganizationDTO != null && mOrganizationDTO.getName() != null) {
                            mContactsActionBar.setTitle(mOrganizationDTO.getName());
                        }
                    }
                }

                if (null != mRequestCompleteListener) {
                    mRequestCompleteListener.onRequestComplete(SECTION);
                }
                break;
            case TOP_DEPARTMENT:
                GetContactTopDepartmentRestResponse getContactTopDepartmentRestResponse = (GetContactTopDepartmentRestResponse) response;
                mOrganizationDTO = getContactTopDepartmentRestResponse.getResponse();
                // A null top department leaves earlier state as it was and does not reload. A
                // non-null one is saved and becomes the current organization before initData runs
                // again.
                if (mOrganizationDTO != null) {
                    LocalPreferences.saveString(mActivity, request.getApiKey() + LocalPreferences.getUid(mActivity), GsonHelper.toJson(mOrganizationDTO));
                    mCurrentOrganizationId = mOrganizationDTO.getId();

                    initData();
                }

                if (null != mRequestCompleteListener) {
                    mRequestCompleteListener.onRequestComplete(TOP_DEPARTMENT);
                }
                break;
            case CONTACTS:
                UserListContactsBySceneRestResponse userListContactsBySceneRestResponse = (UserListContactsBySceneRestResponse) response;
                ListContactBySceneRespose listContactBySceneRespose = userListContactsBySceneRestResponse.getResponse();

                // Only an empty or missing list is pushed to the widget here. In this class a
                // non-empty list reaches the widget through updateUI or search, which read
                // ContactCache by api key.
                if (listContactBySceneRespose == null || listContactBySceneRespose.getContacts() == null
                        || listContactBySceneRespose.getContacts().size() <= 0) {
                    updateContactWidget(new HashMap<String, List<Contact>>());
                }
                if (null != mRequestCompleteListener) {
                    mRequestCompleteListener.onRequestComplete(CONTACTS);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        request.setRestCallback(null);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            case QUIT:
                request.setRestCallback(null);
                break;
            default:
                break;
        }
    }

    /**
     * Local data goes straight to the subclass; loading from the network only queues the given
     * request.
     */
    @Override
    public void loadFromLocal(Map<String, List<Contact>> dataMap) {
        updateContactWidget(dataMap);
    }

    @Override
    public void loadFromNetWord(RestRequestBase restRequestBase) {
        RestRequestManager.addRequest(restRequestBase.call(), this.toString());
    }

    /**
     * Holds a single listener; AddRequestCompleteListener replaces it, and while it is null no
     * notification is sent.
     */
    private RequestCompleteListener mRequestCompleteListener;

    /**
     * Called from the constructor; it registers this view for title clicks and keyword edits on
     * the given bar.
     */
    public void setSupportActionBar(ContactsActionBar contactsActionBar) {
        this.mContactsActionBar = contactsActionBar;
        this.mContactsActionBar.setOnTitleClickListener(this);
        this.mContactsActionBar.setOnKeywordChangeLisetener(this);
    }

    @Override
    public boolean onTitleClick() {
        // Only enterprise-type scenes have a department selector; for family scenes the click is
        // returned as not handled.
        if (!mIsFamily) {
            {
                //关闭键盘
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                }
            }

            // The popup and selector are built once and reused. The popup height is the display
            // height minus the status bar and the action bar; for example a 1920 px display, a 60
            // px status bar and a 144 px bar give 1716 px.
            if (mSectionSelectView == null) {
                mSectionSelectView = new SectionSelectView<OrganizationTreeDTO>(mActivity);
                mSectionSelectView.setRefreshSectionListener(ContactsView.this);

                RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(StaticUtils.getDisplayWidth(), StaticUtils.getDisplayHeight() - DensityUtils.getStatusBarHeight(mActivity) - mContactsActionBar.getSupportActionBar().getHeight());
                relativeLayout.setLayoutParams(params);
                relativeLayout.addView(mSectionSelectView.getRecyclerView());

                mPopupWindow = new PopupWindow(relativeLayout, StaticUtils.getDisplayWidth(), StaticUtils.getDisplayHeight() - DensityUtils.getStatusBarHeight(mActivity) - mContactsActionBar.getSupportActionBar().getHeight(), true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                // The fully transparent drawable leaves the half-transparent layout colour as the
                // only visible dimming.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        collapse();
                    }
                });

                relativeLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_half_transparent));
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapse();
                    }
                });

                // The first build marks the current department's path in the selector. Later
                // clicks reuse the columns left by the last classification or refresh.
                classification(mOrganizationDTO == null ? "" : mOrganizationDTO.getPath());
            }
            // A click closes an open selector. A closed one opens only if a tree is already held;
            // otherwise the tree is fetched, and the SECTION reply does not open the selector by
            // itself.
            boolean isExpand = mSectionSelectView.isExpand();
            if (isExpand) {
                collapse();
            } else {
                if (mTreeDTO == null)
                    listAllTreeOrganizations();
                else
                    expand();
            }
            return true;
        }
        return false;
    }

    /**
     * Both expand and collapse do nothing unless the tree has more than one top entry, which
     * matches when the arrow is shown.
     */
    public void expand() {
        if (mTreeDTO != null && mTreeDTO.getTrees() != null && mTreeDTO.getTrees().size() > 1) {
            mSectionSelectView.expand();
            mPopupWindow.showAsDropDown(mContactsActionBar.getSupportActionBar().getCustomView());
            mContactsActionBar.upwardArrow();
        }
    }

    public void collapse() {
        if (mTreeDTO != null && mTreeDTO.getTrees() != null && mTreeDTO.getTrees().size() > 1) {
            mSectionSelectView.collapse();
            mPopupWindow.dismiss();
            mContactsActionBar.downwardArrow();
        }
    }

    /**
     * Rebuilds the selector columns from the top of mTreeDTO down to the node named by path. Both
     * the root path and path are split on slashes after the first character. At each level the
     * walk either marks the node whose id matches the next segment and descends into its children,
     * or lists the level unselected and stops.
     */
    private void classification(String path) {
        String pathV;
        if (path == null || path.length() < 1)
            pathV = "/*";
        else
            pathV = path;

        // Without a tree the selector is left as it is; the fetch is started and the toast asks
        // the user to wait.
        if (mTreeDTO == null) {
            ToastManager.showToastShort(mActivity, "数据正在加载中...");
            listAllTreeOrganizations();
        } else {
            final List<OrganizationTreeDTO> trees;


            mSectionSelectView.clear();

            if (mTreeDTO != null)
                trees = mTreeDTO.getTrees();
            else
                trees = null;


            if (mTreeDTO != null) {

                mOrganizationNameMap.put(mTreeDTO.getOrganizationId(), mTreeDTO.getOrganizationName());

                String path1 = mTreeDTO.getPath();

                /*no path for the current enterprise, nothing to analyse*/
                if (TextUtils.isEmpty(path1)) {
                    return;
                }

                int i;
                String path2 = path1;
                String segment1 = path2.substring(1, path2.length()).trim();
                String[] split1 = segment1.split("/");
                int len1 = split1.length;
                String pathX = pathV;
                String segment2 = pathX.substring(1, pathX.length()).trim();
                String[] split2 = segment2.split("/");
                int len2 = split2.length;
                // Worked example: root path "/10" gives len1 1, and path "/10/20/30" gives len2 3.
                // Levels 1 and 2 mark nodes 20 and 30, and level 3 lists 30's children unselected.
                // For path "/10" both lengths are 1, so len1 drops to 0, level 0 marks 10 and
                // level 1 lists its children.
                if (len1 == len2) {//current position
                    len1 -= 1;
                }
                List<OrganizationTreeDTO> tempTree = trees;
                for (i = len1; tempTree != null && i <= len2; i++) {

                    int length = tempTree.size();

                    /**
                     * left nodes
                     *  left层次
                     *  if leaf node what to deal with this situation
                     *  如果是叶子节点怎么处理这种情况
                     */

                    if (length <= 1) {
                        // A level with one node or none ends the walk, so such a level adds no
                        // column.
                        break;
                    }

                    for (int j = 0; j < length; j++) {
                        OrganizationTreeDTO dtoItem = tempTree.get(j);

                        if (!mOrganizationNameMap.containsKey(dtoItem.getOrganizationId())) {
                            mOrganizationNameMap.put(dtoItem.getOrganizationId(), dtoItem.getOrganizationName());
                        }

                        ContactSectionList sectionList1 = ContactsUtil.createSectionListRank1(mActivity);

                        // The check i < len2 guards the index into split2, so the last level,
                        // where i equals len2, can only take the unselected branch.
                        if (i < len2 && split2[i].equals(dtoItem.getOrganizationId().toString())) {
                            sectionList1.currentSelectedPosition = j;
                            sectionList1.dtoList = tempTree;

                            mSectionSelectView.addSectionList(sectionList1);

                            tempTree = dtoItem.getTrees();
                            break;
                        } else {
                            // No node on this level matched, so the whole level is added
                            // unselected and clearing tempTree stops the walk.
                            if (j == length - 1) {//is end
                                sectionList1.dtoList = tempTree;

                                mSectionSelectView.addSectionList(sectionList1);

                                tempTree = null;
                            }
                        }
                    }
                }
            }

            mSectionSelectView.updateUI();
        }
    }

    /**
     * Runs on the UI handler. A screen opened without a scene argument follows the app's current
     * scene and organization; an explicitly passed scene keeps its own token and ids.
     */
    public void onContextChanged() {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    return;
                }
                if (mScene == null) {
                    mSceneType = SceneHelper.getSceneType();
                    mSceneToken = SceneHelper.getToken();
                    mOrganizationId = EntityHelper.getEntityContextId();
                    mCurrentOrganizationId = EntityHelper.getEntityContextId();
                }

                updateContactViewType();
                initData();
            }
        });
    }

    public void onContentDirty(Uri uri) {
        updateUI();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reconnecting reloads everything through initData, replacing what was shown from local copies
     * while offline.
     */
    public void onStateChange(boolean isNetworkConnected) {
        if (isNetworkConnected && !mActivity.isFinishing()) {
            initData();
        }
    }

    /**
     * Called by the selector when a node is picked. Columns are rebuilt for the node's path and
     * the node becomes the current organization. A node with at most one child ends the selection:
     * contacts are reloaded, the bar is titled from mOrganizationNameMap, the keyword is cleared
     * and the popup closes.
     */
    @Override
    public void refresh(OrganizationTreeDTO organizationTreeDTO, OrganizationTreeDTO preOrganizationTreeDTO) {
        String path = organizationTreeDTO.getPath();
        classification(path);
        mCurrentOrganizationId = organizationTreeDTO.getOrganizationId();
        if (organizationTreeDTO.getTrees() == null || organizationTreeDTO.getTrees().size() <= 1) {
            listContactsByScene();
            mContactsActionBar.setTitle(mOrganizationNameMap.get(mCurrentOrganizationId));
            mContactsActionBar.setKeyword("");
            collapse();

            // A node with no children list resets the first column's selection to position 0.
            SectionList item = mSectionSelectView.getItem(0);
            if (organizationTreeDTO.getTrees() == null) {
                item.currentSelectedPosition = 0;
            }

            mSectionSelectView.updateUI();
        }

        Long id = organizationTreeDTO.getOrganizationId();
        if (path != null && id != null) {
            if (path.equals("/" + id) || path.startsWith("/" + id + "/")) {//代表用户在第一级部门
                mContactsActionBar.setQueryHint(mActivity.getString(R.string.enterprise_contact_search));
            } else {
                // A node named "全部" takes its hint name from mOrganizationNameMap by its id rather
                // than from its own name.
                if ("全部".equals(organizationTreeDTO.getOrganizationName())) {
                    mContactsActionBar.setQueryHint(String.
                            format(mActivity.getString(R.string.enterprise_contact_search_on_department), mOrganizationNameMap.get(organizationTreeDTO.getOrganizationId())));
                } else {
                    mContactsActionBar.setQueryHint(String.
                            format(mActivity.getString(R.string.enterprise_contact_search_on_department), organizationTreeDTO.getOrganizationName()));
                }
            }
        }
    }


    @Override
    public void beforeKeywordChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onKeywordChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * A null editable counts as an empty keyword, which brings back the full list.
     */
    @Override
    public void afterKeywordChanged(Editable editable) {
        if (editable != null) {
            search(editable.toString());
        } else {
            search("");
        }
    }

    /**
     * searching.
     *
     * @param keyword 关键字
     */
    private void search(final String keyword) {
        // An empty keyword brings back the full map from ContactCache. Any other keyword is
        // searched on a new thread, and a null result is never shown. For example, typing "a" then
        // "ab" starts two searches, and the "a" result is shown only if it arrives before "ab" is
        // stored in mKeyword.
        if (Utils.isNullString(keyword)) {
            synchronized (mKeyword) {
                this.mKeyword = "";
            }
            updateUI();
        } else {
            synchronized (mKeyword) {
                this.mKeyword = keyword;
            }
            new Thread() {
                public void run() {
                    super.run();
                    // Uses generateApiKey, so the search reads the same cache entry that updateUI
                    // reads.
                    final List<Contact> contactReuslt = ContactCache.searchContact(mActivity, generateApiKey(), keyword);
                    if (contactReuslt != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (keyword.equals(mKeyword)) {
                                    updateContactWidget(contactReuslt);
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 获取数据完成后的事件
     */
    public interface RequestCompleteListener {
        /**
         * Receives SECTION, TOP_DEPARTMENT or CONTACTS once the matching reply has been handled,
         * whether or not the reply carried data.
         */
        void onRequestComplete(int requestId);
    }

    /**
     * 各个业态创建不同的view，根据需求
     */
    protected abstract View loadView();

    /**
     * 更新通讯录的view（app开始的时候，没有登录或者切换场景的时候执行）
     */
    protected abstract void updateContactViewType();

    /**
     * 更新通讯录中的大数据
     *
     * @param dataMap
     */
    protected abstract void updateContactWidget(Map<String, List<Contact>> dataMap);

    /**
     * Receives search results from search on the UI thread, only while their keyword is still the
     * current one.
     */
    protected abstract void updateContactWidget(List<Contact> dataList);

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void AddRequestCompleteListener(RequestCompleteListener l) {
        this.mRequestCompleteListener = l;
    }
}
