/*
 * Runs a department picker that stacks one DepartmentChooseFragment per tree level inside a single
 * container. On create it reads the incoming path and organization id and mirrors them into
 * LocalPreferences, clearing them when the path is empty. It then shows a loading state and
 * fetches the organization tree for the current entity context, and only a successful response
 * adds the root level with parent id 0. addFragment and removeFragment keep mBaseFragmentList in
 * step with the replace transactions, and the back arrow shows only while more than one level is
 * stacked. Closing returns the id currently stored under SP_ORGANIZATION_ID, not the
 * mOrganizationId field.
 */
package com.taltevo.android.contacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.contacts.fragment.DepartmentChooseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.contact.ListAllTreeOrganizationsRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ListAllTreeOrganizationsCommand;

import java.util.ArrayList;
import java.util.List;

public class DepartmentChooseActivity extends BaseFragmentActivity implements Progress.Callback, RestCallback {

    private static final String TAG = DepartmentChooseActivity.class.getSimpleName();
    private static final String KEY_ORGANIZATION_PATH = "organization_path";
    private static final String KEY_ORGANIZATION_ID = "organization_id";

    public static final String SP_ORGANIZATION_PATH = "department_organization_path";
    public static final String SP_ORGANIZATION_ID = "department_organization_id";

    /**
     * A null path becomes "" and a null id becomes 0, so the extras always carry both keys. The
     * bottom-in animation is applied right after the start call so the picker slides up like a
     * dialog.
     */
    public static void actionActivityForResult(Activity activity, String path, Long organizationId, int requestCode) {
        Intent intent = new Intent(activity, DepartmentChooseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORGANIZATION_PATH, null == path ? "" : path);
        bundle.putLong(KEY_ORGANIZATION_ID, null == organizationId ? 0 : organizationId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.dialog_bottom_in, R.anim.dialog_bottom_out);
    }

    private ImageView mIvBack;
    private TextView mTvTitle;
    private Progress mProgress;
    private FrameLayout mContainer;
    private FrameLayout mFrameConainer;
    private TextView mTvClose;
    private RelativeLayout mRvToolBar;
    /**
     * Acts as the back stack of levels, and its last element is the fragment on screen. The back
     * handler calls removeFragment only when the list holds more than one entry.
     */
    private List<BaseFragment> mBaseFragmentList = new ArrayList<>();
    private String mCurrentPath;
    private DepartmentChooseActivity mActivity;
    private long mOrganizationId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_choose);
        // Must be set before pasrseArguments and intiViews, because both use mActivity as the
        // Context for preferences and Progress.
        mActivity = this;
        pasrseArguments();
        intiViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels outstanding REST requests registered under this activity's toString() tag before
        // the activity is torn down.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    /**
     * 解析参数
     */
    private void pasrseArguments() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        mCurrentPath = bundle.getString(KEY_ORGANIZATION_PATH, "");
        mOrganizationId = bundle.getLong(KEY_ORGANIZATION_ID, 0);
        // A non-empty path stores both values, for example path "A/B" with id 12. An empty path
        // stores "" and 0 even when an id was passed, so path "" with id 12 stores 0.
        if(!Utils.isNullString(mCurrentPath)){
            LocalPreferences.saveString(mActivity,SP_ORGANIZATION_PATH,mCurrentPath);
            LocalPreferences.saveLong(mActivity,SP_ORGANIZATION_ID,mOrganizationId);
        }else {//清除缓存的数据
            LocalPreferences.saveString(mActivity,SP_ORGANIZATION_PATH,"");
            LocalPreferences.saveLong(mActivity,SP_ORGANIZATION_ID,0);
        }

    }

    /**
     * 初始化view
     */
    private void intiViews() {
        mRvToolBar = (RelativeLayout) findViewById(R.id.relative_toolbar);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvClose = (TextView) findViewById(R.id.tv_close);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mContainer = (FrameLayout) findViewById(R.id.container);
        mFrameConainer = (FrameLayout) findViewById(R.id.frame_container);
        // Progress overlays the two containers and stays in the loading state until
        // onRestComplete, onRestError or a QUIT state changes it.
        mProgress = new Progress(mActivity, this);
        mProgress.attach(mContainer, mFrameConainer);
        mProgress.loading();
    }

    /**
     * 初始化listener
     */
    private void initListener() {
        mIvBack.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // With one level or none, back behaves like close and returns RESULT_OK with the
                // stored id. With deeper levels it pops one level instead.
                if (mBaseFragmentList.size() <= 1) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_ORGANIZATION_ID, LocalPreferences.getLong(mActivity, SP_ORGANIZATION_ID, 0));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    removeFragment();
                }
            }
        });
        mTvClose.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(KEY_ORGANIZATION_ID, LocalPreferences.getLong(mActivity, SP_ORGANIZATION_ID, 0));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    private void initData() {
        // Sets the title to "please choose a department".
        setTitle("请选择部门");
        listAllTreeOrganizations();
    }

    protected void listAllTreeOrganizations() {
        ListAllTreeOrganizationsCommand cmd = new ListAllTreeOrganizationsCommand();
        // The query is scoped to the entity context id. The response body is not read here; it
        // only triggers showing the root level.
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        ListAllTreeOrganizationsRequest request = new ListAllTreeOrganizationsRequest(mActivity, cmd);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), mActivity);
    }

    /**
     * The Progress retry hooks for the empty, error and network-blocked states do nothing, so
     * leaving those states needs a new activity.
     */
    @Override
    public void todoAfterEmpty() {
    }

    @Override
    public void todoAfterError() {
    }

    @Override
    public void todoAfterNetworkBlocked() {
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        mProgress.loadingSuccess();
        // The root level is created with parent id 0, and deeper levels come from later
        // addFragment calls with a child's id.
        addFragment(0);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        mProgress.error();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only QUIT is handled and switches the overlay to network-blocked. RUNNING and DONE leave
        // it untouched because onRestComplete and onRestError already set the final state.
        switch (state) {
            case QUIT:
                mProgress.networkblocked();
                break;
        }
    }

    private BaseFragment newFragment(long organizationId) {
        return DepartmentChooseFragment.newInstant(organizationId);
    }

    /**
     * 添加fragment
     *
     * @param organizationId 父节点ID
     */
    public void addFragment(long organizationId) {
        BaseFragment baseFragment = newFragment(organizationId);
        mBaseFragmentList.add(baseFragment);
        // A forward push enters from the right and exits to the left, mirroring the animations in
        // removeFragment.
        replaceFragment(baseFragment, R.anim.anim_right_enter, R.anim.anim_left_exit);
        // The arrow appears once a second level is pushed, for example when the size goes from 1
        // to 2.
        if (mBaseFragmentList.size() > 1) {
            mIvBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除fragment
     */
    public void removeFragment() {
        // Drops the current level, then shows the new top again as the same fragment instance that
        // was added earlier, sliding it in from the left.
        mBaseFragmentList.remove(mBaseFragmentList.size() - 1);
        BaseFragment baseFragment = mBaseFragmentList.get(mBaseFragmentList.size() - 1);
        replaceFragment(baseFragment, R.anim.anim_left_enter, R.anim.anim_right_exit);
        // When the pop leaves only the root, the arrow hides and the toolbar close is the way out.
        if (mBaseFragmentList.size() <= 1) {
            mIvBack.setVisibility(View.GONE);
        }
    }

    private void replaceFragment(BaseFragment baseFragment, @AnimRes int enter, @AnimRes int exit) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(enter, exit);
        //注：这个方法其实是remove和add的合体方法，remove所有孩子View后再add当前的View
        transaction.replace(R.id.frame_container, baseFragment);
        // commit() schedules the transaction asynchronously, so the container changes after the
        // current click handler returns.
        transaction.commit();
    }
}
