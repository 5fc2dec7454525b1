/*
 * Shows the user's family addresses and their company or organization memberships in two lists.
 * Cursor loaders over the entity cache fill both lists, and they refresh whenever that cache
 * reports a change. Adapters report row actions through the two handler interfaces, which open
 * other screens or confirm and then send REST requests. Each request carries a numeric id that
 * onRestComplete switches on to update the cache or the view. The community type read from shared
 * preferences decides which sections are shown and whether the family button texts and auth form
 * list are fetched.
 */
package com.taltevo.android.modual.address.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.enterprise.fragment.EnterpriseDetailFragment;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.family.FamilyMemberFragment;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.message.group.GroupChatQrCodeActivity;
import com.taltevo.android.modual.address.AddressEditorActivity;
import com.taltevo.android.modual.address.ApplyCertifyActivity;
import com.taltevo.android.modual.address.adapter.AddressAdapter;
import com.taltevo.android.modual.address.adapter.OrgAddressCursorAdapter;
import com.taltevo.android.modual.address.model.OrganizationEntity;
import com.taltevo.android.modual.address.rest.GetFamilyButtonStatusRequest;
import com.taltevo.android.modual.address.rest.ListAuthFormsRequest;
import com.taltevo.android.modual.auth.AuthController;
import com.taltevo.android.modual.auth.AuthUtils;
import com.taltevo.android.rest.address.ClaimAddressRequest;
import com.taltevo.android.rest.address.DeleteHistoryByIdRequest;
import com.taltevo.android.rest.address.DisclaimAddressRequest;
import com.taltevo.android.rest.contact.LeaveEnterpriseRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ClaimAddressCommand;
import com.taltevo.rest.address.ClaimAddressV2RestResponse;
import com.taltevo.rest.address.DisclaimAddressCommand;
import com.taltevo.rest.enterprise.LeaveEnterpriseCommand;
import com.taltevo.rest.family.DeleteHistoryByIdCommand;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.namespace.NamespaceCommunityType;
import com.taltevo.rest.ui.user.GetFamilyButtonStatusResponse;
import com.taltevo.rest.ui.user.ListAuthFormsResponse;
import com.taltevo.rest.ui.user.UserGetFamilyButtonStatusRestResponse;
import com.taltevo.rest.ui.user.UserListAuthFormsRestResponse;
import com.taltevo.rest.user.UserCurrentEntityType;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Acts as its own REST callback, loader callback, long-press listener and cache content listener,
 * so all results and change signals land in this one instance.
 */
public class AllAddressFragment extends BaseFragment implements RestCallback, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemLongClickListener, ChangeNotifier.ContentListener {
    private static final String TAG = AllAddressFragment.class.getSimpleName();

    // 解绑一个地址
    private static final int REST_ADDRESS_DELETE = 1;
    // 删除历史记录
    private static final int REST_DELETE_HISTORY_BY_ID = 2;
    /**
     * Id for re-claiming an address whose membership is inactive; onRestComplete uses it to swap
     * the cache entry and open the complaint screen.
     */
    private static final int REST_RECLAIM_ADDRESS = 3;
    // 离开园区企业
    private static final int REST_LEAVE_ENTERPRISE = 4;
    // 审核认证重认
    private static final int REST_ID_REVERIFY = 5;
    /**
     * Ids 6 and 7 tag the family button status and auth form list requests; like the ids above
     * they only need to be distinct so onRestComplete can tell responses apart, and they are
     * separate from the loader ids below.
     */
    private static final int REQUEST_ID_GET_FAMILY_BUTTON_STATUS = 6;
    private static final int REQUEST_ID_LIST_AUTH_FORMS = 7;


    /**
     * Option codes passed to AddressHandler or OrgAddressHandler; for a non-null item
     * AddressHandler throws on any code it has no case for, such as OPTION_LEAVE_COMPANY, while
     * OrgAddressHandler acts only on OPTION_LEAVE_COMPANY and OPTION_REVERTIFY.
     */
    public static final int OPTION_DELETE = 1;
    public static final int OPTION_REPORT = 3;
    public static final int OPTION_VERIFY = 4;
    public static final int OPTION_MODIFIED = 5;
    public static final int OPTION_QR = 6;
    public static final int OPTION_MEMBERS = 7;
    public static final int OPTION_LEAVE_COMPANY = 8;
    public static final int OPTION_REVERTIFY = 9;
    public static final int OPTION_LEAVE_COMMUNITY = 10;

    /**
     * Loader ids: 1 loads family entities and 2 loads enterprise and organization entities, both
     * from the same cache URI.
     */
    private final static int LOADER_ALL_ADDRESS = 1;
    private final static int LOADER_ALL_COMPANY = 2;

    private ListView mListView;
    private AddressAdapter mAdapter;
    private AddressHandler mAddressHandler;
    private ListView mOrgListView;
    private RelativeLayout orgAddressView;
    private RelativeLayout familyAddressView;
    private OrgAddressCursorAdapter mOrgCursorAdapter;
    private OrgAddressHandler mOrgAddressHandler;
    private LinearLayout mLayoutOrgEmpty;
    private LinearLayout mLayoutAddressEmpty;
    private TextView mTvActionAddOrg;
    private TextView mTvActionAddAddress;
    private TextView mTvFamilyName;
    private TextView mTvFamilyListEmpty;
    /**
     * Family sent in the latest reclaim request, kept so onRestComplete can delete its old cache
     * entry; it starts as an empty object rather than null.
     */
    private FamilyDTO originalFamilyDTO = new FamilyDTO();
    /**
     * Watches the entity cache URI; registered in initListener and unregistered in onDestroyView.
     */
    private ChangeNotifier mObserver;

    /**
     * Row feature flags from the family button status response; null until that response arrives,
     * and a null value in a later response keeps the previous one.
     */
    private Byte mModifyFlag;
    private Byte mFamiliesFlag;
    private Byte mQrCodeFlag;
    private Byte mDeleteFlag;

    /**
     * Decides which sections updateUI shows; prepare overwrites this default with the stored
     * value.
     */
    private NamespaceCommunityType mNamespaceCommunityType = NamespaceCommunityType.COMMUNITY_MIX;

    /**
     * True when the last auth form list response had entries, which makes the add address action
     * open ApplyCertifyActivity instead of the auth flow; stays false for commercial namespaces,
     * which never fetch the list.
     */
    private boolean mFormRedirectFlag = false;


    /**
     * Opens this fragment inside the FragmentLaunch host with no extras.
     */
    public static void actionActivity(Context context) {
        FragmentLaunch.launch(context, AllAddressFragment.class);
    }

    /**
     * Router entry that forwards the caller's bundle as intent extras; fragmentName is put after
     * them, so a fragmentName key in the bundle is replaced by this class's name.
     */
    @Router("address/list")
    public static void actionActivity(Context context, Bundle bundle){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtras(bundle);
        intent.putExtra("fragmentName", AllAddressFragment.class.getName());
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_addresses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: prepare creates the handlers and reads the community type, initViews
        // hands those handlers to the adapters and starts the loaders, and initListener needs the
        // views initViews looked up.
        prepare();
        initViews();
        initListener();
        // Button texts and row flags only affect the family section, which updateUI hides for
        // commercial namespaces.
        if (mNamespaceCommunityType != null && mNamespaceCommunityType != NamespaceCommunityType.COMMUNITY_COMMERCIAL)
            getFamilyButtonStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        DataSync.startService(getActivity(), 4);

        // Fetched on every resume rather than once, so mFormRedirectFlag is refreshed each time
        // the screen comes back.
        if (mNamespaceCommunityType != null && mNamespaceCommunityType != NamespaceCommunityType.COMMUNITY_COMMERCIAL) {
            listAuthForms();
        }
    }

    private void initViews() {
        // The title text comes from AuthUtils for the current activity.
        setTitle(AuthUtils.getAuthTypeName(getActivity()));

        orgAddressView = (RelativeLayout) findViewById(R.id.org_address);
        familyAddressView = (RelativeLayout) findViewById(R.id.family_address);
        mLayoutOrgEmpty = (LinearLayout) findViewById(R.id.layout_org_empty);
        mLayoutAddressEmpty = (LinearLayout)findViewById(R.id.layout_address_empty);
        mTvActionAddOrg = (TextView) findViewById(R.id.txt_action_add_org);
        mTvActionAddAddress = (TextView) findViewById(R.id.txt_action_add_address);
        mTvFamilyName = (TextView) findViewById(R.id.txt_family_name);
        mTvFamilyListEmpty = (TextView) findViewById(R.id.txt_family_list_empty);

        // setup org adapter
        this.mOrgListView = (ListView)this.findViewById(R.id.list_org_addr);
        // The org adapter receives mOrgAddressHandler here, so prepare must already have run or
        // the adapter would hold null.
        this.mOrgCursorAdapter = new OrgAddressCursorAdapter(getActivity(), mOrgAddressHandler);
        this.mOrgListView.setAdapter(this.mOrgCursorAdapter);
        this.mOrgListView.setFocusable(false);
        this.mOrgListView.setFocusableInTouchMode(false);

        // setup adapter
        this.mListView = (ListView) this.findViewById(R.id.list_family_addr);
        // The four flags are normally still null here; the button status response later pushes
        // values through setFlag.
        this.mAdapter = new AddressAdapter(getActivity(), mAddressHandler,
                mModifyFlag, mFamiliesFlag, mQrCodeFlag, mDeleteFlag);
        this.mListView.setAdapter(this.mAdapter);
        this.mListView.setFocusable(false);
        this.mListView.setFocusableInTouchMode(false);

        // Runs before any cursor arrives, so both empty layouts start visible; onLoadFinished
        // calls it again once data is in.
        this.updateUI();

        // Started only after both adapters exist, because onLoadFinished hands the cursors
        // straight to them.
        this.getLoaderManager().initLoader(LOADER_ALL_ADDRESS, null, this);
        this.getLoaderManager().initLoader(LOADER_ALL_COMPANY, null, this);
    }

    private void initListener() {
        mTvActionAddOrg.setOnClickListener(mMildClickListener);
        mTvActionAddAddress.setOnClickListener(mMildClickListener);
        this.mListView.setOnItemLongClickListener(this);
        this.mOrgListView.setOnItemClickListener(mOnOrgAddressItemClickListener);

        // Any change to the entity cache URI triggers onContentDirty, which restarts both loaders.
        this.mObserver = new ChangeNotifier(getActivity(), CacheProvider.CacheUri.ENTITY, this).register();
    }

    /**
     * Recomputes visibility from the current adapter counts; called after each cursor swap and
     * after leaving an enterprise.
     */
    private synchronized void updateUI() {
        // An empty layout is visible when its adapter is missing or has no rows, e.g. a family
        // cursor with 0 rows shows mLayoutAddressEmpty.
        this.mLayoutAddressEmpty.setVisibility((this.mAdapter == null || this.mAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        this.mLayoutOrgEmpty.setVisibility((this.mOrgCursorAdapter == null || this.mOrgCursorAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
        if (mNamespaceCommunityType != null) {
            // Residential hides the org section when there are no orgs and shows it otherwise;
            // commercial hides the family section; mix shows both; any other type leaves the
            // sections as they are.
            switch (mNamespaceCommunityType) {
                case COMMUNITY_RESIDENTIAL:
                    if (mOrgCursorAdapter == null || mOrgCursorAdapter.getCount() == 0) {
                        orgAddressView.setVisibility(View.GONE);
                    } else {
                        orgAddressView.setVisibility(View.VISIBLE);
                    }
                    break;
                case COMMUNITY_COMMERCIAL:
                    familyAddressView.setVisibility(View.GONE);
                    break;
                case COMMUNITY_MIX:
                    orgAddressView.setVisibility(View.VISIBLE);
                    familyAddressView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the family adapter's cursor and stops listening to cache changes, so
        // onContentDirty no longer restarts loaders for this view.
        if (this.mAdapter != null) {
            this.mAdapter.changeCursor(null);
        }

        if (this.mObserver != null) {
            this.mObserver.unregister();
        }

        super.onDestroyView();
    }

    private void prepare() {
        // Address row actions: a null item is ignored, and each option either opens another screen
        // or leads through a confirm dialog to a REST request.
        this.mAddressHandler = new AddressHandler() {

            @Override
            public void onAddressOption(FamilyDTO item, int option) {
                if (item != null) {
                    long familyId = item.getId();
                    switch (option) {
                        case OPTION_MODIFIED:
                            showOperationMenu(item, OPTION_MODIFIED);
                            break;
                        // Delete and reverify share one confirm dialog and then delete, which
                        // chooses history deletion or disclaim by membership status.
                        case OPTION_DELETE:
                        case OPTION_REVERTIFY:
                            handleDelAddress(item);
                            break;
                        // Goes through showOperationMenu, whose confirm dialog opens
                        // handleDelAddress, so the user confirms twice before delete runs.
                        case OPTION_LEAVE_COMMUNITY:
                            showOperationMenu(item, OPTION_LEAVE_COMMUNITY);
                            break;
                        // An inactive membership is reclaimed first and the complaint screen opens
                        // from the reclaim response; an active one opens the complaint screen for
                        // its address right away.
                        case OPTION_REPORT:
                            if (GroupMemberStatus.INACTIVE == GroupMemberStatus
                                    .fromCode(item.getMembershipStatus())) {
                                handleReclaimAddress(item);
                            } else {
                                long addressId = item.getAddressId();
                                AddressComplaintFragment.action(getActivity(), addressId);
                            }
                            break;
                        case OPTION_VERIFY:
                            AddressIdentifyAccFragment.action(getActivity(), familyId);
                            break;
                        case OPTION_MEMBERS:
                            FamilyMemberFragment.actionActivity(getActivity(), item.getId());
                            break;
                        case OPTION_QR:
                            GroupChatQrCodeActivity.actionActivity(getContext(), GsonHelper.toJson(item), 1);
                            break;
                        // Codes with no case here, including OPTION_LEAVE_COMPANY, throw with the
                        // item appended to the message.
                        default:
                            throw new IllegalArgumentException(getActivity().getString(R.string.type_unsupported) + item);
                    }
                }
            }
        };

        // Org row actions: leaving a company asks for confirmation first, while reverify sends the
        // leave request at once under REST_ID_REVERIFY; other codes do nothing.
        this.mOrgAddressHandler = new OrgAddressHandler() {


            @Override
            public void onOrgAddressOption(OrganizationEntity item, int option) {
                switch (option) {
                    case OPTION_LEAVE_COMPANY:
                        handleLeaveEnterprise(item.getEntityId(), item.getEntityType(), item.getGroupId());
                        break;
                    case OPTION_REVERTIFY:
                        leave(item.getEntityId(), item.getEntityType(), item.getGroupId(), REST_ID_REVERIFY);
                        break;
                }
            }
        };
        // A missing key gives the mix code, and a stored code that fromCode does not recognise
        // gives null, which also falls back to mix, so the field is never null after this.
        String namespaceCommunityType = SharedPreferenceManager.getString(getActivity(), "key_namespace_community_type", NamespaceCommunityType.COMMUNITY_MIX.getCode());
        mNamespaceCommunityType = NamespaceCommunityType.fromCode(namespaceCommunityType);
        if (mNamespaceCommunityType == null)
            mNamespaceCommunityType = NamespaceCommunityType.COMMUNITY_MIX;
    }

    /**
     * Confirm dialog for leaving an address; cancel only closes it, and confirm calls delete with
     * the same family.
     */
    private void handleDelAddress(final FamilyDTO family) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setTitle(getActivity().getString(R.string.dialog_title_hint))
                .setMessage("确定退出该地址？")
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(family);
                    }
                })
                .create();

        alertDialog.show();
    }

    private void handleReclaimAddress(final FamilyDTO family){
        // Saved for onRestComplete, which removes this family's cache entry once the claim
        // returns.
        originalFamilyDTO = family;
        // Claims the same community, building and apartment again, sending the family id as the
        // history id.
        ClaimAddressCommand cmd = new ClaimAddressCommand();
        cmd.setCommunityId(family.getCommunityId());
        cmd.setBuildingName(family.getBuildingName());
        cmd.setApartmentName(family.getApartmentName());
        cmd.setHistoryId(family.getId());
        ClaimAddressRequest req = new ClaimAddressRequest(getActivity(), cmd);
        req.setId(REST_RECLAIM_ADDRESS);
        req.setRestCallback(this);
        executeRequest(req.call());
    }

    private void showOperationMenu(final FamilyDTO family, int option) {
        // Skips a null family or one whose id is 0.
        if(family == null || family.getId() == 0){
            return;
        }

        // Modify opens the editor with no dialog; any other option shows a confirm dialog that
        // leads to handleDelAddress.
        if (option == OPTION_MODIFIED) {
            AddressEditorActivity.modify(getActivity(), family);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.dialog_title_hint)
                    .setMessage("确定退出该地址?")
                    .setNegativeButton(R.string.button_cancel, null)
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleDelAddress(family);
                }
            }).create();

            alertDialog.show();
        }
    }


    /**
     * Asks before leaving; confirm sends leave with REST_LEAVE_ENTERPRISE so onRestComplete
     * removes the enterprise from the cache.
     */
    private void handleLeaveEnterprise(final long entityId, final String entityType,
                                       final Long groupId) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).
                setTitle(R.string.dialog_title_hint)
                .setMessage(R.string.dialog_enterprise_exit_confirm)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leave(entityId, entityType, groupId, REST_LEAVE_ENTERPRISE);
                    }
                })
                .create();

        alertDialog.show();
    }

    private void delete(FamilyDTO family) {
        // An inactive membership is a history record and is removed by its id; otherwise the
        // address is disclaimed by address id, with the family attached to the request.
        if (GroupMemberStatus.INACTIVE == GroupMemberStatus.fromCode(family.getMembershipStatus())) {
            DeleteHistoryByIdCommand cmd = new DeleteHistoryByIdCommand();
            cmd.setHistoryId(family.getId());
            DeleteHistoryByIdRequest request = new DeleteHistoryByIdRequest(getActivity(), cmd);
            request.setId(REST_DELETE_HISTORY_BY_ID);
            request.setRestCallback(this);
            executeRequest(request.call());
        } else {
            DisclaimAddressCommand cmd = new DisclaimAddressCommand();
            cmd.setAddressId(family.getAddressId());

            DisclaimAddressRequest request = new DisclaimAddressRequest(getActivity(), cmd);
            request.setFamilyDTO(family);
            request.setId(REST_ADDRESS_DELETE);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * Shared by leave and reverify, with restRequestId choosing the onRestComplete branch; the
     * entity type and ids go into the request so the response handler can read back which cache
     * entry to delete.
     */
    private void leave(long enterpriseId, String entityType, Long groupId, int restRequestId) {
        LeaveEnterpriseCommand cmd = new LeaveEnterpriseCommand();
        cmd.setEnterpriseId(enterpriseId);
        LeaveEnterpriseRequest request = new LeaveEnterpriseRequest(getActivity(), cmd, entityType);
        request.setEnterpriseGroupId(groupId);
        request.setId(restRequestId);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * OnItemLongClickListener
     */

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returns true to mark the long press as handled; nothing else is done with it.
        return true;
    }

    /**
     * LoaderCallbacks
     */
    public Loader<Cursor> getLoader(int id) {
        // Builds a cursor loader over the entity cache URI filtered on entity_type; an id other
        // than the two loader ids returns null.
        String where;
        CursorLoader loader = null;
        switch (id) {
            // Family rows only; the selection inlines the enum code in quotes and passes no
            // selection arguments.
            case LOADER_ALL_ADDRESS:
                where = "entity_type = '" + UserCurrentEntityType.FAMILY.getCode() + "'";
                loader = new CursorLoader(getActivity(), CacheProvider.CacheUri.ENTITY, EntityCache.PROJECTION, where, null, null);
                break;
            // Matches either enterprise or organization rows, so both appear in the org list.
            case LOADER_ALL_COMPANY:
                where = "entity_type = '"
                        + UserCurrentEntityType.ENTERPRISE.getCode() + "' OR "
                        + "entity_type = '"
                        + UserCurrentEntityType.ORGANIZATION.getCode() + "'";
                loader = new CursorLoader(getActivity(), CacheProvider.CacheUri.ENTITY, EntityCache.PROJECTION, where, null, null);
                break;
        }
        return loader;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getLoader(id);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id picks the adapter that takes the new cursor; updateUI then refreshes the
        // empty layouts and section visibility.
        switch (loader.getId()) {
            case LOADER_ALL_ADDRESS:
                this.mAdapter.changeCursor(data);
                break;
            case LOADER_ALL_COMPANY:
                this.mOrgCursorAdapter.changeCursor(data);
                break;
        }
        this.updateUI();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the matching adapter when its loader resets, then updates
        // visibility for the now empty list.
        switch (loader.getId()) {
            case LOADER_ALL_ADDRESS:
                this.mAdapter.changeCursor(null);
                break;
            case LOADER_ALL_COMPANY:
                this.mOrgCursorAdapter.changeCursor(null);
                break;
        }
        this.updateUI();
    }

    /**
     * Families requests listener
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // Branches on the id set on the request; ids without a case here, such as
        // REST_ADDRESS_DELETE and REST_DELETE_HISTORY_BY_ID, do nothing in this method.
        switch (request.getId()) {
            case REST_RECLAIM_ADDRESS:
                // Removes the old family entry keyed by the id saved in handleReclaimAddress, then
                // stores the entity built from the claim response and opens the complaint screen
                // for the new address id; with any other response type only the deletion happens.
                if (originalFamilyDTO != null && originalFamilyDTO.getId() != null) {
                    EntityCache.delete(getActivity(), UserCurrentEntityType.FAMILY.getCode(), originalFamilyDTO.getId());
                }
                if(response != null && response instanceof ClaimAddressV2RestResponse) {
                    EntityCache.update(getActivity(),
                            Entity.toEntity(((ClaimAddressV2RestResponse) response).getResponse()));
                    long addressId = ((ClaimAddressV2RestResponse)response).getResponse().getAddressId();
                    AddressComplaintFragment.action(getActivity(), addressId);
                }
                break;
            // Deletes the cache entry using the type and enterprise id stored on the request, then
            // updates visibility.
            case REST_LEAVE_ENTERPRISE:
                LeaveEnterpriseRequest leaveEnterpriseRequest4 = (LeaveEnterpriseRequest)request;
                EntityCache.delete(getContext(), leaveEnterpriseRequest4.getEntityType(), leaveEnterpriseRequest4.getEnterpriseId());
                updateUI();

                break;
            // Reverify clears the enterprise from the cache the same way as leaving.
            case REST_ID_REVERIFY:
                LeaveEnterpriseRequest leaveEnterpriseRequest5 = (LeaveEnterpriseRequest)request;
                EntityCache.delete(getContext(), leaveEnterpriseRequest5.getEntityType(), leaveEnterpriseRequest5.getEnterpriseId());
                updateUI();
                break;
            // Blank texts keep the layout's labels, and non-blank ones are trimmed and shown; each
            // non-null flag replaces the stored one, then all four go to the adapter and
            // notifyDataSetChanged redraws the rows.
            case REQUEST_ID_GET_FAMILY_BUTTON_STATUS:
                GetFamilyButtonStatusResponse resp = ((UserGetFamilyButtonStatusRestResponse) response).getResponse();
                if (!Utils.isNullString(resp.getTitle())) {
                    mTvFamilyName.setText(resp.getTitle().trim());
                }
                if (!Utils.isNullString(resp.getButtonDetail())) {
                    mTvActionAddAddress.setText(resp.getButtonDetail().trim());
                }
                if (!Utils.isNullString(resp.getBlankDetail())) {
                    mTvFamilyListEmpty.setText(resp.getBlankDetail().trim());
                }
                if (resp.getModifyFlag() != null) {
                    mModifyFlag = resp.getModifyFlag();
                }
                if (resp.getFamiliesFlag() != null) {
                    mFamiliesFlag = resp.getFamiliesFlag();
                }
                if (resp.getQrcodeFlag() != null) {
                    mQrCodeFlag = resp.getQrcodeFlag();
                }
                if (resp.getDeleteFlag() != null) {
                    mDeleteFlag = resp.getDeleteFlag();
                }
                mAdapter.setFlag(mModifyFlag, mFamiliesFlag, mQrCodeFlag, mDeleteFlag);
                mAdapter.notifyDataSetChanged();
                break;
            // Any entries in sourceDto set mFormRedirectFlag; an empty or null list clears it.
            case REQUEST_ID_LIST_AUTH_FORMS:
                ListAuthFormsResponse listAuthFormsResponse = ((UserListAuthFormsRestResponse) response).getResponse();
                mFormRedirectFlag = CollectionUtils.isNotEmpty(listAuthFormsResponse.getSourceDto());
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String restMessage) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Shows progress while a request runs and hides it when the request quits or finishes;
        // other states change nothing.
        switch (state) {
            case RUNNING:
                this.showProgress();
                break;

            case QUIT:
            case DONE:
                this.hideProgress();
                break;
        }
    }

    @Override
    public void onContentDirty(Uri URI) {
        // Acts only while the fragment is added, since the loader manager belongs to its host, and
        // only for the entity cache URI, restarting both loaders so both lists reload.
        if (isAdded()) {
            if (URI.equals(CacheProvider.CacheUri.ENTITY)) {
                getLoaderManager().restartLoader(LOADER_ALL_ADDRESS, null, this);
                getLoaderManager().restartLoader(LOADER_ALL_COMPANY, null, this);
            }
        }
    }

    /**
     * Handed to AddressAdapter in initViews; the implementation in prepare dispatches on the
     * OPTION_ code.
     */
    public static interface AddressHandler {
        /**
         * 操作地址
         *
         * @param family
         * @param option 操作选项
         */
        public void onAddressOption(FamilyDTO family, int option);
    }




    /**
     * Handed to OrgAddressCursorAdapter in initViews; the implementation in prepare acts only on
     * leave company and reverify.
     */
    public static interface OrgAddressHandler {
        /**
         * 操作地址
         *
         * @param org
         * @param option 操作选项
         */
        public void onOrgAddressOption(OrganizationEntity org, int option);
    }

    /**
     * Tapping an org row opens its detail screen with the row's entity id and type; the row item
     * is cast to Entity, and a null item does nothing.
     */
    private AdapterView.OnItemClickListener mOnOrgAddressItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mOrgListView.getItemAtPosition(position) != null) {
                Entity entity = (Entity) mOrgListView.getItemAtPosition(position);
                EnterpriseDetailFragment.actionActivity(getActivity(), entity.getId(), entity.getEntityType());
            }

        }
    };

    /**
     * Add org always starts the commercial auth flow; add address starts the residential auth flow
     * unless the last auth form list had entries, in which case ApplyCertifyActivity opens, and
     * until that list first arrives the flag is false.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View view) {
            switch (view.getId()){
                case R.id.txt_action_add_org :
                    AuthController.auth(getActivity(), NamespaceCommunityType.COMMUNITY_COMMERCIAL.getCode());
                    break;
                case R.id.txt_action_add_address:
                    if (!mFormRedirectFlag) {
                        AuthController.auth(getActivity(), NamespaceCommunityType.COMMUNITY_RESIDENTIAL.getCode());
                    } else {
                        ApplyCertifyActivity.actionActivity(getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * Sends a request with no command; onRestComplete applies the returned texts and flags.
     */
    private void getFamilyButtonStatus() {
        GetFamilyButtonStatusRequest request = new GetFamilyButtonStatusRequest(getContext(), null);
        request.setRestCallback(this);
        request.setId(REQUEST_ID_GET_FAMILY_BUTTON_STATUS);
        executeRequest(request.call());
    }

    /**
     * Sends a request with no command; onRestComplete sets mFormRedirectFlag from the result.
     */
    private void listAuthForms() {
        ListAuthFormsRequest request = new ListAuthFormsRequest(getContext(), null);
        request.setRestCallback(this);
        request.setId(REQUEST_ID_LIST_AUTH_FORMS);
        executeRequest(request.call());
    }
}
