/*
 * Lets the user pick a city, a community, a building and an apartment. The chosen address is
 * either submitted as a claim (modes 1 and 2) or handed back to the caller (mode 3). claim, get
 * and modify fill an intent with the mode and the starting fields. parseArguments copies these
 * into fields, and initViews wires the clicks and text watchers, draws the fields and opens a
 * picker if the city or community is missing. Picker results arrive in onActivityResult, which
 * clears every level below the one chosen and redraws through update. onEditDone validates with
 * check and then either returns the address or sends the claim through mHandler. The handler's
 * onComplete updates the entity cache and finishes the screen with RESULT_OK.
 */
package com.taltevo.android.modual.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.EntityCache;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.Entity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.auth.AuthHandler;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthConstant;
import com.taltevo.android.modual.region.RegionActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.services.DataSync;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ViewUtils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ClaimAddressV2RestResponse;
import com.taltevo.rest.family.FamilyDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.user.UserCurrentEntityType;
import com.taltevo.rest.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写/修改住址页面
 *
 */
public class AddressEditorActivity extends BaseFragmentActivity implements EnterpriseAuthConstant {

    private static final String TAG = AddressEditorActivity.class.getName();

    private LinearLayout mLayoutCommunity;
    private LinearLayout mLayoutCity;
    private LinearLayout mLayoutBuilding;
    private LinearLayout mLayoutApt;
    private TextView mTvCommunity;
    private TextView mTvCity;
    private TextView mTvBuilding;
    private TextView mTvApartment;
    private SubmitTextView mTvSubmit;

    // 1: 认证住址, 2: 修改住址, 3: 获取住址
    private int mActionType = 1;
    /**
     * These fields start empty but are replaced in parseArguments by the intent extras, and a
     * missing string extra gives null instead of "". The emptiness checks in this class treat null
     * and "" alike.
     */
    private long mCityId = 0;
    private String mCityName="";
    private long mCommunityId=0;
    private String mCommunityName = "";
    private String mBuildingName = "";
    private String mAptName = "";

    // 即将被替换的住址id
    private long mReplacedAddressId = 0;

    /**
     * Replaced in parseArguments by the JSON that only modify supplies. isModified and onEditDone
     * both check it for null before using it.
     */
    private FamilyDTO originalFamilyDTO = new FamilyDTO();

    /**
     * 认证准备;
     * - 填充地址;
     * - 审请认证.
     * @param context;
     */
    public static void claim(Context context) {
        //查询用户信息
        UserInfo userInfo = UserCacheSupport.get(context);

        Intent intent = new Intent(context, AddressEditorActivity.class);
        // Mode 1 starts from the city and community in the cached user info. Building and
        // apartment are not passed, so they start empty.
        intent.putExtra("key_action_type", 1);
        intent.putExtra("key_city_id", userInfo.getRegionId());
        intent.putExtra("key_city_name", userInfo.getRegionName());
        intent.putExtra("key_community_id", userInfo.getCommunityId());
        intent.putExtra("key_community_name", userInfo.getCommunityName());
        context.startActivity(intent);
    }

    /**
     * 获取住址准备;
     * - 填充地址;
     * - 获取住址.
     * @param context;
     */
    public static void get(Context context) {
        UserInfo userInfo = UserCacheSupport.get(context);
        Intent intent = new Intent(context, AddressEditorActivity.class);
        // Mode 3 prefills in the same way, but on submit onEditDone returns the address to the
        // caller instead of calling the server.
        intent.putExtra("key_action_type", 3);
        intent.putExtra("key_city_id", userInfo.getRegionId());
        intent.putExtra("key_city_name", userInfo.getRegionName());
        intent.putExtra("key_community_id", userInfo.getCommunityId());
        intent.putExtra("key_community_name", userInfo.getCommunityName());
        context.startActivity(intent);
    }

    /**
     * 修改住址准备;
     * - 填充地址;
     * @param context;
     * @param familyDTO: 将要被修改的地址信息
     */
    public static void modify(Context context, FamilyDTO familyDTO) {
        Intent intent = new Intent(context, AddressEditorActivity.class);
        intent.putExtra("key_action_type", 2);
        intent.putExtra("key_city_id", familyDTO.getCityId());
        intent.putExtra("key_city_name", familyDTO.getCityName());
        intent.putExtra("key_community_id", familyDTO.getCommunityId());
        intent.putExtra("key_community_name", familyDTO.getCommunityName());
        // Only modify sets a replaced address id. claim and get leave it at 0, and that 0 is then
        // passed to claimAddress.
        intent.putExtra("key_replaced_address_id", familyDTO.getAddressId());
        intent.putExtra("key_building_name", familyDTO.getBuildingName());
        intent.putExtra("key_apt_name", familyDTO.getApartmentName());
        // The whole original DTO travels as JSON, so isModified and the history-id check can
        // compare against it later.
        intent.putExtra("key_original_family", GsonHelper.toJson(familyDTO));
        context.startActivity(intent);
    }


    /**
     * 点击监听事件
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Each picker is gated on the levels above it: community needs a city, building needs
            // a community, and apartment needs a building. Otherwise a toast names the first
            // missing level.
            switch (v.getId()) {
                case R.id.tv_submit:
                    onEditDone();
                    break;
                //点击城市
                case R.id.layout_city:
                    // Opens the region picker with request code 3, whose result lands in
                    // onActivityResult case 3.
                    needCity();
                    break;
                //点击小区
                case R.id.layout_community:
                    //如果城市存在
                    if(!Utils.isNullString(mCityName)) {
                        ChooseCommunityActivity.actionActivity(AddressEditorActivity.this,mCityId);
                    }else {
                        ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_city));
                    }
                    break;
                //点击楼号
                case R.id.layout_building:
                    //如果城市存在
                    if(Utils.isNullString(mCityName)) {
                        ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_city));
                    }else {
                        //如果小区存在
                        if(Utils.isNullString(mCommunityName)) {
                            ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_community));
                        }else {
                            ChooseBuildingActivity.actionActivity(AddressEditorActivity.this,mCommunityId);
                        }
                    }
                    break;
                //点击门牌号
                case R.id.layout_apt:
                    //如果城市存在
                    if(Utils.isNullString(mCityName)) {
                        ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_city));
                    }else {
                        //如果小区存在
                        if(Utils.isNullString(mCommunityName)) {
                            ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_community));
                        }else {
                            //如果楼号存在
                            if(Utils.isNullString(mBuildingName)) {
                                ToastManager.showToastShort(AddressEditorActivity.this,getString(R.string.add_addr_hint_no_building));
                            }else {
                                // The apartment picker is scoped by both the community id and the
                                // building name already chosen.
                                ChooseApartmentActivity.actionActivity(AddressEditorActivity.this,mCommunityId,mBuildingName);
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
     * 网络请求回调类
     */
    private AuthHandler mHandler = new AuthHandler(this) {

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // A waiting dialog is shown while the request is RUNNING and is hidden when it ends
            // normally (DONE) or quits.
            switch (state) {
                case RUNNING:
                    AddressEditorActivity.this.showWaitingDialog();
                    break;
                case QUIT:
                case DONE:
                    AddressEditorActivity.this.hideProgress();
                    break;
            }
        }
        // 完成请求
        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            // 处理网络请求
            onRequestComplete(request, response);
        }
        // 请求错误
        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }
        // 跳转到其他页面
        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener,
                                     Intent intent, int requestCode) {
        }
        // 开始网络请求
        @Override
        public void call(Request request) {
            // Requests issued by the handler, such as claimAddress, run through this activity's
            // own executeRequest.
            AddressEditorActivity.this.executeRequest(request);
        }
        // 取消网络请求
        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void progressShow() {
        }

        @Override
        public void progressHide() {
        }
    };

    /**
     * 覆盖父类的方法
     * @param savedInstanceState;
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_editor);
        // The arguments must be parsed before initViews, because update and autoRun read the
        // fields that parseArguments fills.
        parseArguments();
        initViews();
    }

    /**
     * 判断界面类型 区分：
     * 1> 认证住址
     * 2> 修改住址
     * 3> 获取住址
     */
    private void parseArguments() {
        // With no mode extra the screen behaves as a claim (mode 1).
        mActionType = getIntent().getIntExtra("key_action_type", 1);
        mCityId = getIntent().getLongExtra("key_city_id",0);
        mCityName = getIntent().getStringExtra("key_city_name");
        mCommunityId = getIntent().getLongExtra("key_community_id", 0);
        mCommunityName = getIntent().getStringExtra("key_community_name");
        mBuildingName = getIntent().getStringExtra("key_building_name");
        mAptName = getIntent().getStringExtra("key_apt_name");
        // 多次修改地址时，被修改的地址 特别处理开始
        mReplacedAddressId = getIntent().getLongExtra("key_replaced_address_id", 0);
        // For claim and get there is no such extra, so whatever fromJson returns for a missing
        // string becomes the original.
        originalFamilyDTO = GsonHelper.fromJson(getIntent().getStringExtra("key_original_family"), FamilyDTO.class);
        // 多次修改地址时，被修改的地址 处理结束
        if (mActionType == 1) {
            // Only modes 1 and 2 set a title; mode 3 keeps the activity's default title.
            setTitle(R.string.addr_fill_in);
        } else if (mActionType == 2) {
            setTitle(R.string.addr_modified);
        }
    }

    /**
     * 获取子界面控件引用设置监听及填充内容
     */
    private void initViews() {
        //初始化地址控件
        mLayoutCity = (LinearLayout) findViewById(R.id.layout_city);
        mLayoutCommunity = (LinearLayout) findViewById(R.id.layout_community);
        mLayoutBuilding = (LinearLayout) findViewById(R.id.layout_building);
        mLayoutApt = (LinearLayout) findViewById(R.id.layout_apt);
        //初始化地址名称
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvCommunity = (TextView) findViewById(R.id.tv_community);
        mTvBuilding = (TextView) findViewById(R.id.tv_building);
        mTvApartment = (TextView) findViewById(R.id.tv_apt);
        //初始化提交按钮
        mTvSubmit = (SubmitTextView) findViewById(R.id.tv_submit);
        //监听地址控件事件
        initListener();
        //更新控件信息显示
        update();
        //处理提示信息
        autoRun();
    }

    private void initListener() {
        // The watchers are registered before update writes the fields, so the first fill already
        // decides whether submit is enabled.
        observeTextViewChange();
        //点击地址控件触发
        mLayoutCity.setOnClickListener(mMildClickListener);
        mLayoutCommunity.setOnClickListener(mMildClickListener);
        mLayoutBuilding.setOnClickListener(mMildClickListener);
        mLayoutApt.setOnClickListener(mMildClickListener);
        //点击提交按钮触发
        mTvSubmit.setOnClickListener(mMildClickListener);
    }
    /**
     * 更新控件内容
     *
     */
    private void update() {
        //更新显示
        if(!Utils.isNullString(mCityName)) {
            // Each level either shows its own name or becomes empty, and clears the views below it
            // when empty. A later level with a non-empty name writes its text back again. For
            // example, city "A", community empty and building "3" ends showing "A", "", "3", "".
            mTvCity.setText(mCityName);
            mTvCity.setError(null);
        }else {
            mTvCity.setText("");
            mTvCommunity.setText("");
            mTvBuilding.setText("");
            mTvApartment.setText("");
        }
        if(!Utils.isNullString(mCommunityName)) {
            mTvCommunity.setText(mCommunityName);
            mTvCommunity.setError(null);
        }else {
            mTvCommunity.setText("");
            mTvBuilding.setText("");
            mTvApartment.setText("");
        }
        if(!Utils.isNullString(mBuildingName)) {
            mTvBuilding.setText(mBuildingName);
            mTvBuilding.setError(null);
        }else {
            mTvBuilding.setText("");
            mTvApartment.setText("");
        }
        if(!Utils.isNullString(mAptName)) {
            mTvApartment.setText(mAptName);
            mTvApartment.setError(null);
        }else {
            mTvApartment.setText("");
        }
    }

    /**
     * 初始化是没有数据则提示用户输入
     */
    private void autoRun(){

        //如果没有城市
        if(Utils.isNullString(mCityName)) {
            // At most one picker opens on start: the city picker if there is no city, otherwise
            // the community locator if there is no community.
            needCity();
        }else if(TextUtils.isEmpty(mCommunityName)){//如果城市存在，小区不存在
            needCommunity();
        }
    }

    /**
     * 打开搜索城市界面
     */
    private void needCity() {
        //跳转到城市选择界面
        RegionActivity.request(this, 3);
    }

    /**
     * 获取小区
     */
    private void needCommunity() {
        Bundle bundle = new Bundle();
        // Adding a community from the locator is turned off, and the current city is passed as its
        // starting city.
        bundle.putBoolean("key_support_community_add", false);
        //设定默认城市显示
        bundle.putLong("city-communityId",mCityId);
        bundle.putString("city-communityName",mCityName);

        // The result comes back as request code 2, with city and community under the keys read in
        // case 2.
        LocateActivity.actionActivityForResult(this,bundle,2);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling a picker keeps the current
        // fields.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    if (data != null) {
                        //获取选中城市数据
                        mCityId = data.getLongExtra("region_id", 0);
                        mCityName = data.getStringExtra("region_name");
                        mCommunityId = 0;
                        mCommunityName = "";
                        mBuildingName = "";
                        mAptName = "";
                        //显示修改
                        update();
                        //更新状态提示用户选择小区
                        needCommunity();
                    }
                    break;
                //搜索城市，小区
                case 2:
                    if (data != null) {
                        // The locator returns both a city and a community, so both replace the
                        // current ones and building and apartment are cleared.
                        mCityId = data.getLongExtra("city-communityId", 0);
                        mCityName = data.getStringExtra("city-communityName");
                        mCommunityId = data.getLongExtra("key_community_id", 0);
                        mCommunityName = data.getStringExtra("key_community_name");
                        mBuildingName = "";
                        mAptName = "";
                        //显示修改
                        update();
                    }
                    break;
                //更换城市
                case 3:
                    if (data != null) {
                        //获取选中城市数据
                        mCityId = data.getLongExtra("region_id", 0);
                        mCityName = data.getStringExtra("region_name");
                        mCommunityId = 0;
                        mCommunityName = "";
                        mBuildingName = "";
                        mAptName = "";
                        //显示修改
                        update();
                    }
                    break;
                //选择小区
                case 99:
                    if (data != null) {
                        // A new community keeps the city and clears the building and apartment.
                        mCommunityId = data.getLongExtra("key_community_id", 0);
                        mCommunityName = data.getStringExtra("key_community_name");
                        mBuildingName = "";
                        mAptName = "";
                        update();
                    }
                    break;
                //获取楼号
                case 100:
                    if (data != null) {
                        mBuildingName = data.getStringExtra("buildingName");
                        // The direct setText is followed by update, which sets the same text again
                        // and clears the apartment view.
                        mTvBuilding.setText(mBuildingName);
                        mAptName = "";
                        update();
                    }
                    break;
                //获取门牌号
                case 101:
                    if (data != null) {
                        // The apartment is the last level, so only its own view is updated and
                        // there is no redraw through update.
                        mAptName = data.getStringExtra("apartmentName");
                        mTvApartment.setText(mAptName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button goes through the same back logic, so it also shows the
            // discard prompt.
            onBackPressed();
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The screen closes at once if building and apartment are both empty, or if isModified is
        // false. A null original makes isModified false, so back then never prompts. Otherwise the
        // dialog offers to discard the edits or to submit them.
        if (TextUtils.isEmpty(mBuildingName) && TextUtils.isEmpty(mAptName)) {
            // 如果楼号和门牌号都未填写，直接返回
            super.onBackPressed();
        } else if (!isModified()) {
            // 如果地址没有发生变化，也直接返回
            super.onBackPressed();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt_dialog_title)
                    .setMessage(getString(R.string.addr_give_up, getAddress()))
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing cancel discards the edits and reports RESULT_CANCELED to
                            // the caller.
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing confirm submits the address. If check fails, its toast
                            // shows and the screen stays open.
                            onEditDone();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    private boolean isModified() {
        // Compares the ids and the names against the original. For example, an original with
        // building "3" and apartment "101", edited to apartment "102", returns true.
        return originalFamilyDTO != null && (originalFamilyDTO.getCityId() != mCityId
                    || originalFamilyDTO.getCommunityId() != mCommunityId
                    || !originalFamilyDTO.getBuildingName().equals(mBuildingName)
                    || !originalFamilyDTO.getApartmentName().equals(mAptName));
    }

    private String getAddress() {
        // Joins the community, building and apartment with spaces. The city is omitted.
        return mCommunityName + " " + mBuildingName + " " + mAptName;
    }

    private void onEditDone() {
        // Stays null unless mode 2 finds an inactive original below, so every other claim is sent
        // without a history id.
        Long historyId = null;
        if (check()) {
            switch (mActionType){
                //新增地址
                case 1:
                    // In mode 1 the replaced id is the 0 that parseArguments defaults to, because
                    // claim never supplies one.
                    mHandler.claimAddress(mReplacedAddressId, mCommunityId, mBuildingName, mAptName, null);
                    break;
                //修改地址
                case 2:
                    // 如果原地址 不是正常住户，则不走认证流程，删除原地址后添加地址
                    if (originalFamilyDTO != null && originalFamilyDTO.getId() != null
                            && GroupMemberStatus.INACTIVE == GroupMemberStatus.fromCode(originalFamilyDTO.getMembershipStatus())) {
                        // The original's id is sent as the history id only when it has an id and
                        // its membership code maps to INACTIVE.
                        historyId = originalFamilyDTO.getId();
                    }
                    mHandler.claimAddress(mReplacedAddressId, mCommunityId, mBuildingName, mAptName, historyId);
                    break;
                //获取地址
                case 3:
                    // Mode 3 makes no network request and only returns the address to the caller.
                    returnAddress();
                    break;
                default:
                    // Any other mode is submitted like a plain claim.
                    mHandler.claimAddress(mReplacedAddressId, mCommunityId, mBuildingName, mAptName, null);
                    break;
            }

        }
    }

    //检查是否填写完毕
    private boolean check() {
        // 城市信息
        if(TextUtils.isEmpty(mCityName)) {
            // Checks run from city down to apartment and stop at the first empty field, so only
            // one toast appears at a time.
            ToastManager.showToastShort(this, R.string.add_addr_hint_no_city);
            return false;
        }
        // 小区信息
        if(TextUtils.isEmpty(mCommunityName)){
            ToastManager.showToastShort(this,R.string.add_addr_hint_no_community);
            return false;
        }
        //楼号
        if(TextUtils.isEmpty(mBuildingName)){
            ToastManager.showToastShort(this,R.string.add_addr_hint_no_building);
            return false;
        }
        //门牌号
        if(TextUtils.isEmpty(mAptName)) {
            ToastManager.showToastShort(this,R.string.add_addr_hint_no_apt);
            return false;
        }

        return true;
    }

    /**
     * 返回地址,城市名+小区名+楼号+门牌号
     */
    private void returnAddress() {
        Intent data = new Intent();
        data.putExtra("key_city_id",mCityId);
        data.putExtra("key_city_name",mCityName);
        data.putExtra("key_community_id",mCommunityId);
        data.putExtra("key_community_name",mCommunityName);
        // The parts are joined with no separator: city "X", community "Y", building "3" and
        // apartment "101" give "XY3101".
        data.putExtra("key_address",mCityName+mCommunityName+mBuildingName+mAptName);
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * 完成网络请求,事件回调
     * @param request
     * @param response
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // For request ids 1 and 2, the original family entity is removed from the cache by its id
        // and the claim reply's entity is stored. Any other id starts DataSync with 4 instead.
        // Both paths close the screen with RESULT_OK.
        switch (request.getId()) {
            case 1:
            case 2:
                //删除缓存
                if (originalFamilyDTO != null && originalFamilyDTO.getId() != null) {
                    EntityCache.delete(this, UserCurrentEntityType.FAMILY.getCode(), originalFamilyDTO.getId());
                }
                //更新缓存
                if (response instanceof ClaimAddressV2RestResponse) {
                    // Only a ClaimAddressV2RestResponse carries an entity to cache; any other
                    // response type skips the update but still finishes.
                    EntityCache.update(this, Entity.toEntity(((ClaimAddressV2RestResponse) response).getResponse()));
                }
                setResult(RESULT_OK);
                finish();
                break;
            default:
                //更新缓存,开启服务
                DataSync.startService(this, 4);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 监听文本信息的变化, 判断是否填写完毕
     */
    private void observeTextViewChange(){

        // 获取页面所有TextView
        final List<TextView> textViews = ViewUtils.getAllChildTextViewFormActivity(this);
        // Every TextView the helper returns is watched and counted, not only the four address
        // fields.
        for (TextView textView : textViews){

            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Submit is disabled while a change is in progress; afterTextChanged then
                    // decides its final state.
                    mTvSubmit.setEnabled(false);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mTvSubmit.setEnabled(false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 如果所有TextView的文本都不为空，则提交按钮可用
                    List<Boolean> isSubmits = new ArrayList<>(4);
                    for (TextView textView : textViews){
                        // An entry is true when that view's text is blank after trimming. A single
                        // true entry keeps submit disabled.
                        isSubmits.add(Utils.isNullString(textView.getText().toString().trim()));//false：不是空
                    }
                    if (isSubmits.contains(true)){
                        mTvSubmit.setEnabled(false);
                    } else {

                        mTvSubmit.setEnabled(true);
                    }
                }
            });

        }
    }
}
