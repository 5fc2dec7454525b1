package com.taltevo.android.modual.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.QrCodeCache;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.modual.activity.adapter.ActivityMemberAdapter;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.activity.ConfirmRequest;
import com.taltevo.android.rest.activity.FindActivityDetailsRequest;
import com.taltevo.android.rest.activity.RejectRequest;
import com.taltevo.android.rest.qrcode.NewQRCodeRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.dialog.ZlInputDialog;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.support.qrcode.Encoder;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityConfirmCommand;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivityListCommand;
import com.taltevo.rest.activity.ActivityListResponse;
import com.taltevo.rest.activity.ActivityMemberDTO;
import com.taltevo.rest.activity.ActivityRejectCommand;
import com.taltevo.rest.activity.FindActivityDetailsRestResponse;
import com.taltevo.rest.common.CheckInActivityActionData;
import com.taltevo.rest.forum.PostStatus;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.qrcode.NewQRCodeCommand;
import com.taltevo.rest.qrcode.NewQRCodeRestResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情：报名详情
 *
 */
public class ActivityEnrollDetailFragment extends BaseFragment implements RestCallback, AbsListView.OnScrollListener {

    public static final String KEY_RESULT_DATA = "RESULT_DATA";
    private UiSceneView uiSceneView;
    private FrameLayout root;
    private ListView mListView;//列表
    private ActivityMemberAdapter mAdapter;
    private ActivityMemberHandler handler;
    private LoadingFooter mLoadingFooter;
    private ImageView imgQrcode;//二维码
    private ActivityDTO activityDTO;//活动详情

    /**
     * This is true only between a touch scroll and the next idle state.
     */
    private boolean isUserOperation = false;
    private Integer creatorFlag = 0;//是否为发起者
    private List<ActivityMemberDTO> memberDTOs = new ArrayList<ActivityMemberDTO>();
    /**
     * A null anchor requests the first page. Otherwise it holds the next page anchor from the last
     * response.
     */
    private Long pageAnchor = null;
    private ActivityMemberDTO mCreateMemberDTO;//发起者
    private CircleImageView imgAvatar;//头像
    private TextView tvCreateName;//名称
    private TextView tvEnrollCount;//报名人数
    private TextView tvEnrollDetails;//审核统计情况
    private QRCodeDTO mQrCodeDTO;
    private Bitmap qrBitmap;
    private View headerView;
    private View layoutQr;

    private static final String KEY_ACTIVITY_ID = "activityId";
    private Long activityId;
    /**
     * These ids route each response in the REST callbacks to the right branch.
     */
    private static final int REST_FIND_DETAIL = 1;
    private static final int REST_CONFIRM = 2;
    private static final int REST_REJECT = 3;
    private static final int REST_NEW_QR_CODE = 4;

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition already accounts for the header offset. It returns null for the
            // header and footer, so taps on them do nothing.
            ActivityMemberDTO memberDTO = (ActivityMemberDTO) mListView.getItemAtPosition(position);
            if (memberDTO != null && memberDTO.getUid() != null) {
                // Tapping your own row opens the profile editor. Any other uid opens that user's
                // info page.
                if (memberDTO.getUid().longValue() == LocalPreferences.getUid(getActivity())) {
                    MyProfileEditorActivity.actionActivity(getActivity());
                } else {
                    UserInfoActivity.actionActivity(getActivity(), memberDTO.getUid());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_detail, container, false);
        root = (FrameLayout) view.findViewById(R.id.root);
        mListView = (ListView) view.findViewById(R.id.list_enroll_members);
        headerView = inflater.inflate(R.layout.list_header_activity_detail, null, false);
        tvCreateName = (TextView) headerView.findViewById(R.id.tv_create_name);
        layoutQr = headerView.findViewById(R.id.layout_qr);
        imgAvatar = (CircleImageView) headerView.findViewById(R.id.img_avatar);
        imgAvatar.setConfig(new NetworkImageView.Config(1));
        tvEnrollDetails = (TextView) headerView.findViewById(R.id.tv_enroll_details);
        imgQrcode = (ImageView) headerView.findViewById(R.id.img_qr_code);
        tvEnrollCount = (TextView) headerView.findViewById(R.id.tv_enroll_count);

        // The scene view wraps the list so that loading, empty and failure states replace it
        // inside root.
        uiSceneView = new UiSceneView(getContext(), mListView);
        uiSceneView.attachTo(root);
        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        uiSceneView.setOnRetryListener(new UiSceneView.OnUiSceneRetryListener() {
            @Override
            public void onUiSceneRetry() {
                if (mLoadingFooter != null) mLoadingFooter.setState(LoadingFooter.State.Idle);
                findDetail();
            }
        });
        setTitle("报名详情");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgument();
        // prepare() must run before the adapter is built, otherwise the adapter would receive a
        // null handler.
        prepare();
        mAdapter = new ActivityMemberAdapter(getActivity(), memberDTOs, handler);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The header and footer are added before setAdapter and marked not selectable. Their item
        // data is null, which the click handler relies on.
        mListView.addHeaderView(headerView, null, false);
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
        findDetail();
    }

    private void parseArgument() {
        Bundle args = this.getArguments();
        // getArguments() must be non-null. A missing id reads as 0.
        activityId = args.getLong(KEY_ACTIVITY_ID);
    }

    public static void actionActivity(Context context, Long activityId) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ActivityEnrollDetailFragment.class.getName());
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        context.startActivity(intent);
    }

    /**
     * 启动报名详情页面
     *
     * @param context 上下文
     * @param bundle  <br/> activityId：活动id
     */
    @Router(value = {"activity/enroll-detail"}, longParams = {"activityId"})
    public static void actionActivity(Context context, Bundle bundle) {
        // A missing activityId reads as 0 rather than null.
        Long activityId = bundle.getLong(KEY_ACTIVITY_ID);
        actionActivity(context, activityId);
    }

    public static void actionActivityForResult(Activity context, Long activityId, int requestCode) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ActivityEnrollDetailFragment.class.getName());
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        context.startActivityForResult(intent, requestCode);
    }

    /****************************
     * 私有函数
     *****************************/
    private void prepare() {
        handler = new ActivityMemberHandler() {

            @Override
            public void reject(final ActivityMemberDTO memberDTO) {//拒绝
                new ZlInputDialog(getActivity())
                        .setTitle(R.string.activity_refuse_title)
                        .setHint(R.string.activity_refuse_hint)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_confirm, new ZlInputDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(ZlInputDialog dialog, int which) {
                                // Whatever the user typed is sent as the reject reason, including
                                // an empty text.
                                ActivityEnrollDetailFragment.this.reject(memberDTO, dialog.getContent());
                            }
                        })
                        .show();
            }

            @Override
            public void confirm(ActivityMemberDTO memberDTO) {//通过
                ActivityEnrollDetailFragment.this.confirm(memberDTO);
            }

            @Override
            public void callPhone(ActivityMemberDTO memberDTO) {//打电话
                // Only the first phone number is dialed. A null or empty list does nothing.
                List<String> phones = memberDTO.getPhone();
                if (phones != null && phones.size() > 0)
                    DeviceUtils.call(getContext(), phones.get(0));
            }
        };
    }

    /**
     * 更新列表
     */
    private void updateMemberList() {
        if (mAdapter != null && activityDTO != null) {
            // Access flags passed to the adapter: the viewer is the creator, check-in is on,
            // confirmation is on, and the activity charges a fee.
            mAdapter.setAccess(creatorFlag != null && creatorFlag == 1, activityDTO.getCheckinFlag() == 1, activityDTO.getConfirmFlag() == 1, ActivityUtils.isCharge(activityDTO));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新列表头部
     */
    private void updateHeader() {
        if (activityDTO == null) {
            return;
        }
        // Null counts from the server are shown as 0.
        int enroll = activityDTO.getEnrollUserCount() == null ? 0 : activityDTO.getEnrollUserCount();
        int unPay = activityDTO.getUnPayUserCount() == null ? 0 : activityDTO.getUnPayUserCount();
        int unCheckIn = activityDTO.getUnCheckinUserCount() == null ? 0 : activityDTO.getUnCheckinUserCount();
        int checkIn = activityDTO.getCheckinUserCount() == null ? 0 : activityDTO.getCheckinUserCount();
        int pay = activityDTO.getPayUserCount() == null ? 0 : activityDTO.getPayUserCount();

        String strUnPay = getString(R.string.activity_unpay_count, unPay);
        String strUnCheckIn = getString(R.string.activity_uncheck_in_count, unCheckIn);
        String strCheckIn = getString(R.string.activity_check_in_count, checkIn);
        String strPay = getString(R.string.activity_pay_count, pay);

        // Header variants for the creator: check-in plus fee shows unpaid, not checked-in and
        // checked-in counts. Check-in alone drops unpaid. A fee alone shows unpaid and paid.
        // Non-creators see only the enrolled count.
        if (creatorFlag != null && creatorFlag == 1) {
            if (ActivityUtils.needCheckin(activityDTO) && ActivityUtils.isCharge(activityDTO)) {
                layoutQr.setVisibility(View.VISIBLE);
                tvEnrollCount.setText(getString(R.string.activity_enroll_count, enroll));
                tvEnrollDetails.setText(strUnPay + "  " + strUnCheckIn + "  " + strCheckIn);
                tvEnrollDetails.setVisibility(View.VISIBLE);
            } else if (ActivityUtils.needCheckin(activityDTO)) {
                layoutQr.setVisibility(View.VISIBLE);
                tvEnrollCount.setText(getString(R.string.activity_enroll_count, enroll));
                tvEnrollDetails.setText(strUnCheckIn + "  " + strCheckIn);
                tvEnrollDetails.setVisibility(View.VISIBLE);
            } else if (ActivityUtils.isCharge(activityDTO)) {
                tvEnrollCount.setText(getString(R.string.activity_enrolled_count, enroll));
                tvEnrollDetails.setText(strUnPay + "  " + strPay);
                tvEnrollDetails.setVisibility(View.VISIBLE);
            } else {
                tvEnrollCount.setText(getString(R.string.activity_enrolled_count, enroll));
                tvEnrollDetails.setVisibility(View.GONE);
            }

        } else {
            layoutQr.setVisibility(View.GONE);
            tvEnrollCount.setText(getString(R.string.activity_enrolled_count, enroll));
            tvEnrollDetails.setVisibility(View.GONE);
        }
        if (mCreateMemberDTO != null) {
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, mCreateMemberDTO.getUserAvatar());
            tvCreateName.setText(mCreateMemberDTO.getUserName());
        }

    }

    /**
     * 从缓存拿二维码
     *
     * @param dto 活动详情
     */
    private void showCacheQRCode(ActivityDTO dto) {
        if (dto != null) {
            // The QR block appears only for the creator of an activity that needs check-in. For
            // anyone else it is hidden and no code is loaded or requested.
            if (creatorFlag != null && creatorFlag == 1 && ActivityUtils.needCheckin(dto)) {
                layoutQr.setVisibility(View.VISIBLE);
            } else {
                layoutQr.setVisibility(View.GONE);
                return;
            }
            CheckInActivityActionData checkInActivityActionData = getCheckInActivityActionData();
            // The cache key combines the check-in action type with the action data string. That
            // string is built the same way in newQRCode, so the cached code and a newly requested
            // code refer to the same data.
            mQrCodeDTO = QrCodeCache.getQrcodeDto(getActivity(), ActionType.CHECKIN_ACTIVITY, checkInActivityActionData == null ? "" : checkInActivityActionData.toString());
            if (mQrCodeDTO == null) {
                // The old bitmap is cleared first, so a stale code is not shown while a new one is
                // fetched.
                imgQrcode.setImageBitmap(null);
                newQRCode();
            } else {
                showQrCode(mQrCodeDTO);
            }
        }
    }

    private void showQrCode(QRCodeDTO QrCodeDTO) {
        if (QrCodeDTO != null) {
            // The QR bitmap encodes the code's URL. A null DTO or bitmap leaves the image
            // unchanged.
            qrBitmap = Encoder.createQRCodeBitmap(QrCodeDTO.getUrl(), getActivity(), true);
            if (imgQrcode != null && qrBitmap != null) {
                imgQrcode.setImageBitmap(qrBitmap);
            }
        }
    }

    /***************************
     * REST请求
     ***************************/
    /**
     * 获取活动详情及报名列表
     */
    private void findDetail() {
        // Requests go out only while the footer is Idle. RUNNING sets it to Loading, which blocks
        // duplicate page loads during scrolling. TheEnd also blocks further calls. Error allows
        // another attempt.
        if (mLoadingFooter == null || mLoadingFooter.getState() == LoadingFooter.State.Idle
                || mLoadingFooter.getState() == LoadingFooter.State.Error) {
            ActivityListCommand cmd = new ActivityListCommand();
            cmd.setActivityId(activityId);
            cmd.setAnchor(pageAnchor);
            FindActivityDetailsRequest request = new FindActivityDetailsRequest(getActivity(), cmd);
            request.setId(REST_FIND_DETAIL);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    private void confirm(ActivityMemberDTO memberDTO) {
        ActivityConfirmCommand cmd = new ActivityConfirmCommand();
        cmd.setRosterId(memberDTO.getId());
        cmd.setConfirmFamilyId(memberDTO.getFamilyId());
        cmd.setTargetName(memberDTO.getUserName());
        ConfirmRequest request = new ConfirmRequest(getActivity(), cmd);
        request.setId(REST_CONFIRM);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void reject(ActivityMemberDTO memberDTO, String reason) {
        ActivityRejectCommand cmd = new ActivityRejectCommand();
        cmd.setRosterId(memberDTO.getId());
        cmd.setFamilyId(memberDTO.getFamilyId());
        cmd.setReason(reason);
        RejectRequest request = new RejectRequest(getActivity(), cmd);
        request.setId(REST_REJECT);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 获取二维码
     */
    private void newQRCode() {
        if (activityDTO != null) {
            CheckInActivityActionData checkInActivityActionData = getCheckInActivityActionData();
            NewQRCodeCommand cmd = new NewQRCodeCommand();
            cmd.setDescription(activityDTO.getSubject());
            cmd.setActionType(ActionType.CHECKIN_ACTIVITY.getCode());
            // The action data string must match the cache lookup in showCacheQRCode.
            cmd.setActionData(checkInActivityActionData == null ? "" : checkInActivityActionData.toString());
            NewQRCodeRequest request = new NewQRCodeRequest(getActivity(), cmd);
            request.setId(REST_NEW_QR_CODE);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    /**
     * 获取二维码数据
     *
     * @return 签到数据，活动详情为空时返回null
     */
    private CheckInActivityActionData getCheckInActivityActionData() {
        CheckInActivityActionData checkInActivityActionData = null;
        if (activityDTO != null) {
            checkInActivityActionData = new CheckInActivityActionData();
            checkInActivityActionData.setForumId(activityDTO.getForumId());
            checkInActivityActionData.setTopicId(activityDTO.getPostId());
            checkInActivityActionData.setActivityId(activityDTO.getActivityId());
        }
        return checkInActivityActionData;
    }

    /**
     * 用户列表回调
     */
    public interface ActivityMemberHandler {
        void reject(ActivityMemberDTO memberDTO);

        void confirm(ActivityMemberDTO memberDTO);

        void callPhone(ActivityMemberDTO memberDTO);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // FLING is not handled, so a fling that follows a touch scroll keeps
                // isUserOperation true and can still trigger paging. Layout-driven onScroll calls
                // arrive while idle and are ignored.
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging is triggered only when all of these hold: a user-started scroll, no load running,
        // more pages left, and the last row in view. The list must also hold member rows. With one
        // header and one footer, totalItemCount 2 means no members, so no page is requested.
        if (isUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            findDetail();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_FIND_DETAIL:
                ActivityListCommand cmd = (ActivityListCommand) request.getCommand();
                // A null anchor means this response is the first page, so earlier rows are
                // dropped. A later page appends to the existing rows instead.
                if (cmd.getAnchor() == null) {
                    memberDTOs.clear();
                }
                if (response != null && response instanceof FindActivityDetailsRestResponse) {
                    ActivityListResponse res = ((FindActivityDetailsRestResponse) response).getResponse();
                    if (res != null) {
                        activityDTO = res.getActivity();
                        // pageAnchor and creatorFlag are overwritten by every page, so the most
                        // recent response decides both.
                        pageAnchor = res.getNextAnchor();
                        creatorFlag = res.getCreatorFlag();
                        if (res.getRoster() != null && res.getRoster().size() > 0) {
                            memberDTOs.addAll(res.getRoster());
                            //发起人从列表中移出，单独显示在头部
                            for (ActivityMemberDTO memberDTO : memberDTOs) {
                                if (memberDTO.getCreatorFlag() != null && memberDTO.getCreatorFlag() == 1) {
                                    mCreateMemberDTO = memberDTO;
                                    memberDTOs.remove(memberDTO);
                                    break;
                                }
                            }
                            // A null next anchor marks the last page. The footer's TheEnd state
                            // then stops onScroll and findDetail from loading more.
                            if (pageAnchor == null) {
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                            } else {
                                mLoadingFooter.setState(LoadingFooter.State.Idle);
                            }
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        }
                        // A missing activity, or one whose status is INACTIVE, shows the empty
                        // "deleted" scene instead of the header and list.
                        if (activityDTO != null && PostStatus.fromCode(activityDTO.getStatus()) != PostStatus.INACTIVE) {
                            uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                            updateHeader();
                            updateMemberList();
                            showCacheQRCode(activityDTO);
                        } else {
                            uiSceneView.setEmptyMsg("来晚啦，活动已删除");
                            uiSceneView.setEmptyImage(R.drawable.uikit_blankpage_no_wifi_icon);
                            uiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                        }

                    }

                }
                break;
            case REST_CONFIRM:
                ActivityConfirmCommand confirmCommand = (ActivityConfirmCommand) request.getCommand();
                long confirmId = confirmCommand.getRosterId();
                // The confirmed row is swapped back in at the same index with confirmFlag set to
                // 1. Its position in the list does not change.
                for (int i = 0; i < memberDTOs.size(); i++) {
                    ActivityMemberDTO m = memberDTOs.get(i);
                    if (m.getId() == confirmId) {
                        memberDTOs.remove(m);
                        m.setConfirmFlag(1);
                        memberDTOs.add(i, m);
                        break;
                    }
                }
                //审核通过，更新报名人数
                activityDTO.setEnrollUserCount(activityDTO.getEnrollUserCount() == null ? 1 : activityDTO.getEnrollUserCount() + 1);
                if (ActivityUtils.needCheckin(activityDTO)) {
                    activityDTO.setUnCheckinUserCount(activityDTO.getUnCheckinUserCount() == null ? 1 : activityDTO.getUnCheckinUserCount() + 1);
                }
                if (ActivityUtils.isCharge(activityDTO)) {
                    activityDTO.setUnPayUserCount(activityDTO.getUnPayUserCount() == null ? 1 : activityDTO.getUnPayUserCount() + 1);
                }
                updateHeader();
                updateMemberList();
                Intent intent = new Intent();
                // The caller gets the new enroll count under KEY_RESULT_DATA with RESULT_OK. It is
                // set again on every confirm, so the last value is the one returned.
                intent.putExtra(KEY_RESULT_DATA, activityDTO.getEnrollUserCount().intValue());
                getActivity().setResult(Activity.RESULT_OK, intent);
                break;
            case REST_REJECT:
                ActivityRejectCommand rejectCommand = (ActivityRejectCommand) request.getCommand();
                long rejectId = rejectCommand.getRosterId();
                // A rejected row is removed from the list, but no header count is changed.
                for (int i = 0; i < memberDTOs.size(); i++) {
                    ActivityMemberDTO m = memberDTOs.get(i);
                    if (m.getId() == rejectId) {
                        memberDTOs.remove(m);
                        break;
                    }
                }
                ToastManager.show(getActivity(), "已拒绝");
                updateMemberList();
                break;
            case REST_NEW_QR_CODE:
                if (response instanceof NewQRCodeRestResponse) {
                    NewQRCodeRestResponse restResponse = (NewQRCodeRestResponse) response;
                    QRCodeDTO qrCodeDTO = restResponse.getResponse();
                    showQrCode(qrCodeDTO);
                }
                break;
            default:
                break;
        }
        // Every successful response is reported as handled.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        boolean handleMessage = false;
        // Only a failed detail load is handled here. Confirm, reject and QR failures return false
        // and are left to default handling.
        switch (request.getId()) {
            case REST_FIND_DETAIL:
                uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                handleMessage = true;
                break;
        }
        return handleMessage;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        if (request.getId() == REST_FIND_DETAIL) {
            switch (state) {
                case RUNNING:
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                    // The adapter count covers member rows only. If nothing has loaded yet, the
                    // whole page shows the failure scene. Otherwise only the footer shows an error
                    // and the loaded rows stay visible.
                    if (mAdapter.getCount() == 0) {
                        uiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    } else {
                        mLoadingFooter.setState(LoadingFooter.State.Error);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
