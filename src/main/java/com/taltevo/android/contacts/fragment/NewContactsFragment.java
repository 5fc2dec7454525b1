/*
 * Hosts one ContactsView chosen by the ContactsType in the arguments, and forwards menu, back,
 * activity-result, network, context and cache-change callbacks to it. buildBundle prepares the
 * arguments, and onCreateView parses them before inflating, because home-page mode adds top
 * padding and later hides action-bar elements. onViewCreated builds the view, then registers a
 * ChangeNotifier on the contact cache URI, which onDestroyView unregisters. The network listener
 * is attached only between onResume and onPause, and content-dirty events are forwarded only while
 * resumed.
 */
package com.taltevo.android.contacts.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.type.ContactsType;
import com.taltevo.android.contacts.type.ContactsView;
import com.taltevo.android.contacts.type.EnterpriseContactsView;
import com.taltevo.android.contacts.type.MessageContactsView;
import com.taltevo.android.contacts.type.SingleChooseContactsView;
import com.taltevo.android.contacts.type.SuperAdminAddView;
import com.taltevo.android.contacts.type.TransferSuperAdminView;
import com.taltevo.android.contacts.view.ContactsActionBar;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

public class NewContactsFragment extends BaseFragment implements NetHelper.NetStateListener,
        TaltevoApp.OnContextChangedListener,
        ChangeNotifier.ContentListener{
    private static final String TAG = NewContactsFragment.class.getSimpleName();

    /**
     * Argument keys shared with buildBundle; this fragment reads only KEY_INDEX and
     * KEY_CONTACT_TYPE itself, and the rest reach the ContactsView through the whole bundle.
     */
    public static final String KEY_IS_SIGNEDUP = "key_is_signed";
    public static final String KEY_INDEX = "key_index"; //是否是首页的数据
    public static final String KEY_ORGANIZATION_ID = "key_organization_id"; //机构、部门id
    public static final String KEY_SCENE = "key_scene";
    public static final String KEY_ORGANIZATION = "key_organization"; //组织类型
    public static final String KEY_CONTACT_TYPE = "key_contact_type";
    public static final String KEY_NEED_WATERMASK = "key_need_watermaster";


    private FragmentActivity mActivity;
    private Bundle mBundle;
    private ContactsType mContactType;

    //Put View on New Layer
    private ViewGroup mContainer;
    /**
     * True when shown as the home page; it drives the top padding and the hiding of action-bar
     * elements.
     */
    private boolean mIsIndex;
    /**
     * True only between onResume and onPause; it gates the forwarding of content-dirty events.
     */
    private boolean mIsResume;


    /**
     * The type-specific view; the callbacks below all forward to it, so it must be built in
     * initViews before any of them run.
     */
    private ContactsView mContactsView;

    /**
     * Watches the contact cache URI from initListener until onDestroyView unregisters it.
     */
    private ChangeNotifier mNotifier;

    private ContactsActionBar mContactsActionBar;

    public static Fragment newInstance(){
        return new NewContactsFragment();
    }

    /**安排bundle给这个fragment用
     *
     * @param organizationId    具体的组织ID
     * @param contactType   为空时使用ENTERPRISE
     */
    public static Bundle buildBundle(@Nullable Byte isSingedup, @Nullable Boolean isIndex, @Nullable Long organizationId, @Nullable String scene, @Nullable String organization, @Nullable ContactsType contactType){
        // Null byte, boolean and long arguments are left out so that readers fall back to their
        // defaults; scene and organization are always put, even when null, and a null type becomes
        // ENTERPRISE. Example: buildBundle(null, true, 42L, null, null, null) holds index true,
        // organization id 42, null scene and organization, and ENTERPRISE.
        Bundle bundle = new Bundle();
        if (null!=isSingedup) {
            bundle.putByte(KEY_IS_SIGNEDUP, isSingedup);
        }
        if (null!=isIndex) {
            bundle.putBoolean(KEY_INDEX, isIndex);
        }
        if (null!=organizationId) {
            bundle.putLong(KEY_ORGANIZATION_ID, organizationId);
        }
        bundle.putString(KEY_SCENE, scene);
        bundle.putString(KEY_ORGANIZATION, organization);
        bundle.putSerializable(KEY_CONTACT_TYPE, contactType==null?ContactsType.ENTERPRISE: contactType);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        // Arguments are parsed here, not in onViewCreated, because mIsIndex decides the padding of
        // the view being inflated.
        parseArgument();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_new_contacts, null);
        if(mIsIndex) {
            // On KitKat and later the top padding adds the status bar height to the action bar
            // height; below KitKat only the action bar height is used, and only if an action bar
            // exists. Example: heights of 24 and 56 give a top padding of 80.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());
                view.setPadding(0, statusBarHeight + getSupportActionBar().getHeight(), 0, 0);
            } else {
                if (getSupportActionBar() != null)
                    view.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
            }
        }
        return view;
    }



    @Override
    public void onDestroyView() {
        if (mNotifier!=null) {
            mNotifier.unregister();
        }
        // Cancels pending requests queued under this fragment's toString() tag.
        RestRequestManager.cancelAll(NewContactsFragment.this.toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because initListener's notifier and every forwarded callback
        // expect mContactsView to exist.
        initViews();
        initListener();
        initData();
    }

    private void parseArgument(){
        mBundle = getArguments();
        if (mBundle != null) {
            mIsIndex = mBundle.getBoolean(KEY_INDEX, false);
            mContactType = (ContactsType) mBundle.getSerializable(KEY_CONTACT_TYPE);
            // A bundle without a type still falls back to ENTERPRISE.
            mContactType = mContactType == null ? ContactsType.ENTERPRISE : mContactType;
        }
    }

    private void initViews(){
        mContactsActionBar = new ContactsActionBar(mActivity, getSupportActionBar());
        mContainer = (ViewGroup) findViewById(R.id.container);
        // Only ENTERPRISE and MESSAGE set searchability explicitly; the other three types keep the
        // ContactsActionBar's own setting.
        switch (mContactType){
            case ENTERPRISE:
                mContactsView = new EnterpriseContactsView(this, mContactsActionBar, mBundle);
                mContactsActionBar.setSearchable(true);
                break;
            case MESSAGE:
                mContactsView = new MessageContactsView(this, mContactsActionBar, mBundle);
                mContactsActionBar.setSearchable(false);
                break;
            case CONTACTS_SINGLE_CHOOSE:
                mContactsView = new SingleChooseContactsView(this, mContactsActionBar, mBundle);
                break;
            case TRANSFER_SUPER_ADMIN:
                mContactsView = new TransferSuperAdminView(this, mContactsActionBar, mBundle);
                break;
            case SUPER_ADMIN_ADD:
                mContactsView = new SuperAdminAddView(this, mContactsActionBar, mBundle);
                break;
        }

        mContainer.addView(mContactsView.getView());
        // On the home page the up arrow, title, home icon and custom view are all turned off.
        if(mIsIndex) {
            ActionBar mActionBar = mContactsActionBar.getSupportActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(false);
        }
    }

    private void initListener(){
        // Registers with TaltevoApp for context changes and starts watching the contact cache URI;
        // the notifier is unregistered in onDestroyView.
        TaltevoApp.bindContext(this);
        mNotifier = new ChangeNotifier(mActivity, new Uri[]{CacheProvider.CacheUri.CONTACT}, this).register();
    }


    private void initData(){

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mContactsView.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ContactsView gets the first chance at the item; only when it returns false does
        // BaseFragment handle it.
        if(!mContactsView.onOptionsItemSelected(item)){
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
       return mContactsView.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mContactsView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered weakly and removed in onPause, so network changes reach the
        // view only while resumed.
        TaltevoApp.getNetHelper().addWeakListener(this);
        mIsResume = true;
    }

    @Override
    public void onPause() {
        // The flag is cleared first, so no content-dirty event is forwarded once pausing has
        // begun.
        mIsResume = false;
        TaltevoApp.getNetHelper().removeWeakListener(this);
        super.onPause();
    }

    @Override
    public void onStateChange(boolean isConnected) {
        mContactsView.onStateChange(isConnected);
    }

    @Override
    public void onContextChanged() {
        mContactsView.onContextChanged();
    }

    @Override
    public void onContentDirty(Uri uri) {
        // Cache changes that arrive while paused are dropped here, not queued, so the ContactsView
        // sees only changes that arrive while the fragment is resumed.
        if(mIsResume) {
            mContactsView.onContentDirty(uri);
        }
    }

    @Override
    public void showProgress(String text) {
        super.showProgress(text);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }
}
