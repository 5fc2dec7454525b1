/*
 * Shows one enterprise notice by fetching the notice detail and the current user's contact info in
 * parallel. It renders the title, date, publisher, body and attachments, and overlays a watermark
 * when the notice is not public. A Progress view wraps the scroll content and shows loading, error
 * or blocked states, and its retry callbacks re-issue only the detail request. Each non-null
 * detail is written to a local cache; when the request fails or quits, the cached copy is read on
 * a worker thread and handed back to the main thread through mHandler. Each detail result path
 * ends in showContent(), and both requests are added under the toString() tag that onDestroy
 * cancels.
 */
package com.taltevo.android.oa.enterprisenotice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.enterprisenotice.adapter.EnterpriseNoticeAttachmentListAdapter;
import com.taltevo.android.oa.enterprisenotice.rest.GetCurrentUserContactSimpleInfoRequest;
import com.taltevo.android.oa.enterprisenotice.rest.GetEnterpriseNoticeDetailRequest;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeCacheUtil;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeHelper;
import com.taltevo.android.oa.enterprisenotice.utils.EnterpriseNoticeUtil;
import com.taltevo.android.oa.enterprisenotice.widget.EnterpriseNoticeDetailScrollView;
import com.taltevo.android.oa.filemanager.fragment.FileManagerViewerFragment;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.notice.EnterpriseNoticeAttachmentDTO;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;
import com.taltevo.rest.notice.EnterpriseNoticeSecretFlag;
import com.taltevo.rest.notice.EnterpriseNoticeShowType;
import com.taltevo.rest.notice.EnterpriseNoticeStatus;
import com.taltevo.rest.notice.GetCurrentUserContactInfoCommand;
import com.taltevo.rest.notice.GetCurrentUserContactSimpleInfoRestResponse;
import com.taltevo.rest.notice.GetEnterpriseNoticeCommand;
import com.taltevo.rest.notice.GetEnterpriseNoticeDetailRestResponse;
import com.taltevo.rest.notice.UserContactSimpleInfoDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as the rest callback for the detail request and as the Progress retry callback; the
 * contact-info request uses its own anonymous callback instead.
 */
public class EnterpriseNoticeDetailActivity extends BaseFragmentActivity implements RestCallback, Progress.Callback {

    private static final String TAG = EnterpriseNoticeDetailActivity.class.getSimpleName();

    /**
     * Shared by all instances and used only on the main thread to format creation dates as
     * four-digit year, month and day joined by hyphens, in the default time zone.
     */
    private static final SimpleDateFormat YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");

    private FrameLayout mFlEnterpriseNoticeOffical;
    private FrameLayout mFlEnterpriseNoticeContainer;
    private EnterpriseNoticeDetailScrollView mEndnsvEnterpriseNoticeContent;
    private Toolbar mTbEnterpriseNoticeToolbar;
    private TextView mTvEnterpriseNoticeToolbarTitle;

    private LinearLayout mLlEnterpriseNoticeHeaderContent;
    private LinearLayout mLlEnterpriseNoticeContent;

    private TextView mTvEnterpriseNoticeTitle;
    private TextView mTvEnterpriseNoticeTime;
    private TextView mTvEnterpriseNoticePublisher;
    private TextView mTvEnterpriseNoticeAttachmentCount;
    private TextView mTvEnterpriseNoticeContent;

    private View mTvEnterpriseNoticeAttachmentGap;
    private TextView mTvEnterpriseNoticeAttachmentTitle;
    private LinearLayout mLlEnterpriseNoticeListContent;
    private NoScrollListView mNslvEnterpriseNoticeAttachments;

    private Progress mProgress;
    private EnterpriseNoticeAttachmentListAdapter mEnterpriseNoticeAttachmentListAdapter;

    /**
     * Captured once when the activity object is constructed, whereas the contact-info request
     * reads the entity context id again at call time.
     */
    private long mOrganizationId = EntityHelper.getEntityContextId();
    private long mEnterpriseNoticeId;
    private String mTitle;

    private Handler mHandler;

    /**
     * A value of 1 means preview: the request asks for PREVIEW and parseResponse skips the status
     * check. Any other value, including the default 0, is treated as a normal view.
     */
    private byte mShowType;

    /**
     * Set from the notice's secret flag in showContent and read by updateWaterText. It stays false
     * until a detail has been shown, so an early contact-info response clears the watermark
     * instead of drawing it.
     */
    private boolean isShowWaterText;

    /**
     * The route's byte, long and string params become the showType, bulletinId and bulletinTitle
     * extras that parseArgument reads.
     */
    @Router(byteParams = "showType", longParams = "bulletinId", stringParams = "bulletinTitle", value = "enterprise-bulletin/detail")
    public static void actionActivity(Context context, Bundle extras) {
        Intent intent = new Intent(context, EnterpriseNoticeDetailActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_notice_detail);

        // Order matters: arguments must be parsed before initData builds the request from them,
        // and views must exist before listeners are attached and before responses touch them.
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request added under this activity's toString() tag, which covers both the
        // detail call and the contact-info call.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    private void parseArgument() {
        final Intent intent = getIntent();
        if (null != intent) {
            final Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // Without extras, the id stays 0, showType stays 0 and mTitle stays null; a
                // missing title key alone yields an empty string.
                mEnterpriseNoticeId = bundle.getLong("bulletinId");
                mShowType = bundle.getByte("showType", (byte) 0);
                mTitle = bundle.getString("bulletinTitle","");
            }
        }
    }

    private void initViews() {
        mFlEnterpriseNoticeOffical = (FrameLayout) findViewById(R.id.fl_enterprise_notice_official);
        mFlEnterpriseNoticeContainer = (FrameLayout) findViewById(R.id.frame_enterprise_notice_container);
        mEndnsvEnterpriseNoticeContent = (EnterpriseNoticeDetailScrollView) findViewById(R.id.endsv_enterprise_notice_content);
        mLlEnterpriseNoticeHeaderContent = (LinearLayout) findViewById(R.id.linear_enterprise_notice_header_content);
        mLlEnterpriseNoticeContent = (LinearLayout) findViewById(R.id.linear_enterprise_notice_content);
        mTvEnterpriseNoticeTitle = (TextView) findViewById(R.id.tv_enterprise_notice_title);
        mTvEnterpriseNoticeTime = (TextView) findViewById(R.id.tv_enterprise_notice_time);
        mTvEnterpriseNoticePublisher = (TextView) findViewById(R.id.tv_enterprise_notice_publisher);
        mTvEnterpriseNoticeAttachmentCount = (TextView) findViewById(R.id.tv_enterprise_notice_attachment_count);
        mTvEnterpriseNoticeContent = (TextView) findViewById(R.id.tv_enterprise_notice_content);
        mTbEnterpriseNoticeToolbar = (Toolbar) findViewById(R.id.tb_enterprise_notice_toolbar);
        mTvEnterpriseNoticeToolbarTitle = (TextView) findViewById(R.id.tv_enterprise_notice_toolbar_title);

        mTvEnterpriseNoticeAttachmentGap = findViewById(R.id.tv_enterprise_notice_attachment_gap);
        mTvEnterpriseNoticeAttachmentTitle = (TextView) findViewById(R.id.tv_enterprise_notice_attachment_title);
        mLlEnterpriseNoticeListContent = (LinearLayout) findViewById(R.id.linear_enterprise_notice_list_content);
        mNslvEnterpriseNoticeAttachments = (NoScrollListView) findViewById(R.id.nslv_enterprise_notice_attachments);
        mEnterpriseNoticeAttachmentListAdapter = new EnterpriseNoticeAttachmentListAdapter();
        mNslvEnterpriseNoticeAttachments.setAdapter(mEnterpriseNoticeAttachmentListAdapter);

        // Progress is attached over the scroll view inside the container and set to loading at
        // once, so the spinner shows until a response or a cache lookup calls loadingSuccess,
        // error or networkblocked.
        mProgress = new Progress(this, this);
        mProgress.attach(mFlEnterpriseNoticeContainer, mEndnsvEnterpriseNoticeContent);
        mProgress.loading();

        initToolbar();
    }

    private void initToolbar() {
        // The toolbar's own title is turned off, so mTvEnterpriseNoticeToolbarTitle is the only
        // title shown; the scroll listener and showDefaultTitle toggle it.
        setSupportActionBar(mTbEnterpriseNoticeToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void initListener() {
        mEnterpriseNoticeAttachmentListAdapter.setOnEnterpriseNoticeAttachmentListItemClickListener(new EnterpriseNoticeAttachmentListAdapter.OnEnterpriseNoticeAttachmentListItemClickListener() {
            @Override
            public void onItemClick(EnterpriseNoticeAttachmentDTO dto) {
                // The size goes through intValue before widening to long, and a null size is
                // passed as 0.
                FileManagerViewerFragment.openFileByRoute(EnterpriseNoticeDetailActivity.this, dto.getName(), dto.getName(),
                        dto.getContentUrl(), dto.getContentUri(), dto.getIconUrl(), dto.getSize() == null ? 0L : (long) dto.getSize().intValue(), (byte) 0);
            }
        });

        mTvEnterpriseNoticeAttachmentCount.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Scrolls to the header content height minus the attachment list height; for
                // example, a 1500px header and a 400px list scroll to y=1100. Both heights are
                // read at click time, so they reflect the current layout.
                int footHeight = mLlEnterpriseNoticeListContent.getHeight();
                int contentHeight = mLlEnterpriseNoticeHeaderContent.getHeight();
                int scrollHeight = contentHeight - footHeight;
                mEndnsvEnterpriseNoticeContent.smoothScrollTo(0, scrollHeight);
            }
        });

        mEndnsvEnterpriseNoticeContent.addOnScrollChangedListener(new EnterpriseNoticeDetailScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Shows the toolbar title once the scroll offset reaches the large title's
                // measured height. For example, a 120px title makes it appear at t=120 and hide
                // again at t=119.
                int mTvEnterpriseNoticeTitleHeight = mTvEnterpriseNoticeTitle.getMeasuredHeight();
                if (mTvEnterpriseNoticeTitleHeight <= t) {
                    mTvEnterpriseNoticeToolbarTitle.setVisibility(View.VISIBLE);
                } else{
                    mTvEnterpriseNoticeToolbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        // The Handler is created here on the main thread so that worker-thread cache lookups can
        // post their results back to the UI.
        mHandler = new Handler();
        // Both requests run at the same time and may finish in either order. The watermark comes
        // out right either way because each completion calls updateWaterText.
        getEnterpriseNoticeDetail();
        getCurrentUserContactSimpleInfo();
    }

    private void getCurrentUserContactSimpleInfo() {
        GetCurrentUserContactInfoCommand cmd = new GetCurrentUserContactInfoCommand();
        cmd.setOrganizationId(EntityHelper.getEntityContextId());
        GetCurrentUserContactSimpleInfoRequest request = new GetCurrentUserContactSimpleInfoRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                // Detaches the callback so the finished request keeps no further reference to this
                // activity.
                request.setRestCallback(null);

                UserContactSimpleInfoDTO userContactSimpleInfoDTO = ((GetCurrentUserContactSimpleInfoRestResponse) response).getResponse();
                if (userContactSimpleInfoDTO != null) {
                    // The key joins a fixed prefix, the entity context id and the cached user id.
                    // It is the same key updateWaterText reads, so the stored JSON is scoped per
                    // organization and per user.
                    LocalPreferences.saveString(EnterpriseNoticeDetailActivity.this, "getCurrentUserContactSimpleInfo" + EntityHelper.getEntityContextId() + UserCacheSupport.get(EnterpriseNoticeDetailActivity.this).getId(), GsonHelper.toJson(userContactSimpleInfoDTO));
                    // Redraws the watermark in case the detail has already set isShowWaterText.
                    // Otherwise updateWaterText clears it, and the later detail response draws it.
                    updateWaterText();
                }

                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                request.setRestCallback(null);
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
                switch (restState) {
                    case QUIT:
                        request.setRestCallback(null);
                        break;
                }
            }
        });

        RestRequestManager.addRequest(request.call(), toString());
    }

    private void getEnterpriseNoticeDetail() {
        GetEnterpriseNoticeCommand cmd = new GetEnterpriseNoticeCommand();
        cmd.setOrganizationId(mOrganizationId);
        cmd.setId(mEnterpriseNoticeId);
        if (mShowType == 1) {
            cmd.setShowType(EnterpriseNoticeShowType.PREVIEW.getCode());
        } else {
            cmd.setShowType(EnterpriseNoticeShowType.SHOW.getCode());
        }
        GetEnterpriseNoticeDetailRequest request = new GetEnterpriseNoticeDetailRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Clears the callback first so this activity gets no further callbacks for the finished
        // request.
        request.setRestCallback(null);

        // This loadingSuccess is only provisional: parseResponse may replace it with an error
        // state for a null body or for a notice that cannot be viewed.
        mProgress.loadingSuccess();

        EnterpriseNoticeDTO enterpriseNoticeDTO = ((GetEnterpriseNoticeDetailRestResponse) response).getResponse();
        parseResponse(enterpriseNoticeDTO);

        return true;
    }

    private void parseResponse(EnterpriseNoticeDTO enterpriseNoticeDTO) {
        if (enterpriseNoticeDTO == null) {
            mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
            showContent();
            return;
        }
        // Every non-null detail is written to the cache, including one just read back from it, so
        // onRestError and the QUIT path have something to fall back to.
        EnterpriseNoticeCacheUtil.insertEnterpriseNoticeDetail(enterpriseNoticeDTO);

        Byte status = enterpriseNoticeDTO.getStatus();
        // A missing status becomes 0 and is then mapped through fromCode like any other code.
        if (status == null) {
            status = (byte) 0;
        }
        // Preview mode shows the content whatever the status is.
        if (mShowType == 1) {
            mProgress.loadingSuccess();
            showContent(enterpriseNoticeDTO);
        } else {
            switch (EnterpriseNoticeStatus.fromCode(status)) {
                case ACTIVE:
                    mProgress.loadingSuccess();
                    showContent(enterpriseNoticeDTO);
                    break;
                // INACTIVE, and every status other than ACTIVE, ends in an error page with no
                // retry label, each with its own message; the content fields are left unfilled.
                case INACTIVE:
                    mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "此公告已被撤回，无法查看", null);
                    break;
                default:
                    mProgress.error(R.drawable.uikit_blankpage_error_interface_icon, "此公告已被删除，无法查看", null);
            }
        }
        // Runs on every non-null path, the error cases included, so the official frame is swapped
        // out on each of them.
        showContent();
    }

    private void showDefaultTitle() {
        // Falls back to the route's bulletinTitle only when no detail has filled the toolbar title
        // yet.
        String currentTitle = mTvEnterpriseNoticeToolbarTitle.getText().toString();
        if (Utils.isNullString(currentTitle) && !Utils.isNullString(mTitle)) {
            mTvEnterpriseNoticeToolbarTitle.setText(mTitle);
        }
        // The title is forced visible only when getProgress() returns 4 or 5; in other states its
        // visibility stays as the scroll listener left it.
        if (mProgress.getProgress() == 4 || mProgress.getProgress() == 5) {
            mTvEnterpriseNoticeToolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    private void showContent(EnterpriseNoticeDTO enterpriseNoticeDTO) {
        // Hidden first because the page starts at the top, where the large title is on screen; the
        // scroll listener shows it again later.
        mTvEnterpriseNoticeToolbarTitle.setVisibility(View.GONE);
        mTvEnterpriseNoticeToolbarTitle.setText(enterpriseNoticeDTO.getTitle() == null ? "" : enterpriseNoticeDTO.getTitle());
        mTvEnterpriseNoticeTitle.setText(enterpriseNoticeDTO.getTitle() == null ? "" : enterpriseNoticeDTO.getTitle());
        String publisher = enterpriseNoticeDTO.getPublisher();
        if (!Utils.isNullString(publisher)) {
            mTvEnterpriseNoticePublisher.setText(publisher);
            mTvEnterpriseNoticePublisher.setVisibility(View.VISIBLE);
        } else {
            mTvEnterpriseNoticePublisher.setVisibility(View.GONE);
        }
        Date createTime = enterpriseNoticeDTO.getCreateTime();
        if (createTime != null) {
            // createTime is copied into a new Date before it is formatted.
            mTvEnterpriseNoticeTime.setText(YYYY_MM_DD.format(new Date(createTime.getTime())));
            mTvEnterpriseNoticeTime.setVisibility(View.VISIBLE);
        } else {
            mTvEnterpriseNoticeTime.setVisibility(View.GONE);
        }
        mTvEnterpriseNoticeContent.setText(enterpriseNoticeDTO.getContent() == null ? "" : enterpriseNoticeDTO.getContent());

        List<EnterpriseNoticeAttachmentDTO> attachmentDTOList = enterpriseNoticeDTO.getAttachments();
        // A null or empty list hides the count badge, the gap and the list block, but the adapter
        // still receives the list, even when it is null.
        if (attachmentDTOList != null && attachmentDTOList.size() > 0) {
            mTvEnterpriseNoticeAttachmentCount.setVisibility(View.VISIBLE);
            mTvEnterpriseNoticeAttachmentCount.setText(String.valueOf(attachmentDTOList.size()));
            // The count badge shows only the number, for example 3, while the section title wraps
            // that number in its label and full-width brackets.
            mTvEnterpriseNoticeAttachmentTitle.setText("附件（" + attachmentDTOList.size() +"）");

            mTvEnterpriseNoticeAttachmentGap.setVisibility(View.VISIBLE);
            mLlEnterpriseNoticeListContent.setVisibility(View.VISIBLE);
        } else {
            mTvEnterpriseNoticeAttachmentCount.setVisibility(View.GONE);
            mTvEnterpriseNoticeAttachmentGap.setVisibility(View.GONE);
            mLlEnterpriseNoticeListContent.setVisibility(View.GONE);
        }

        mEnterpriseNoticeAttachmentListAdapter.setAttachmentList(attachmentDTOList);
        mEnterpriseNoticeAttachmentListAdapter.notifyDataSetChanged();

        Byte secretFlag = enterpriseNoticeDTO.getSecretFlag();
        // Any flag other than PUBLIC turns the watermark on, and a null flag turns it off.
        isShowWaterText = secretFlag != null && secretFlag.byteValue() != EnterpriseNoticeSecretFlag.PUBLIC.getCode();
        updateWaterText();
    }

    private void updateWaterText() {
        if (isShowWaterText) {
            // Reads the contact info saved by getCurrentUserContactSimpleInfo. If nothing has been
            // saved, the empty default is parsed instead, and when parsing yields null the
            // watermark is left as it was.
            String responseStr = LocalPreferences.getString(EnterpriseNoticeDetailActivity.this, "getCurrentUserContactSimpleInfo" + EntityHelper.getEntityContextId() + UserCacheSupport.get(this).getId(), "");
            UserContactSimpleInfoDTO userContactSimpleInfoDTO = GsonHelper.fromJson(responseStr, UserContactSimpleInfoDTO.class);
            if (userContactSimpleInfoDTO != null) {
                String contactName = userContactSimpleInfoDTO.getContactName();
                String contactToken = userContactSimpleInfoDTO.getContactToken();
                // EnterpriseNoticeUtil combines the contact name and token into one string, which
                // is then drawn over the content layout.
                String text = EnterpriseNoticeUtil.parseWaterMarkText(contactName, contactToken);
                EnterpriseNoticeHelper.setWaterMarkText(text, mLlEnterpriseNoticeContent);
            }
        } else {
            // Passing an empty string removes the watermark for notices that need none.
            EnterpriseNoticeHelper.setWaterMarkText("", mLlEnterpriseNoticeContent);
        }
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        request.setRestCallback(null);

        // Falls back to the cached detail. The lookup runs on a worker thread tagged with
        // toString(), and its result is posted through mHandler because parseResponse and Progress
        // touch views.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(toString()) {
            @Override
            protected Object doInBackground(Object scope, Object... args) {
                final EnterpriseNoticeDTO enterpriseNoticeDTO = EnterpriseNoticeCacheUtil.queryEnterpriseNoticeDetail(mEnterpriseNoticeId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (enterpriseNoticeDTO != null) {
                            mProgress.loadingSuccess();
                            parseResponse(enterpriseNoticeDTO);
                        } else {
                            // With no cached copy, the page shows the network error with a retry
                            // label.
                            mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        }
                        // parseResponse already calls showContent() on its own path; this call
                        // covers the branch with no cached copy.
                        showContent();
                    }
                });
                return null;
            }
        });
        return false;
    }

    @Override
    public void todoAfterEmpty() {
        // Each retry callback repeats only the detail request; the contact info is not fetched
        // again.
        getEnterpriseNoticeDetail();
    }

    @Override
    public void todoAfterError() {
        getEnterpriseNoticeDetail();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        getEnterpriseNoticeDetail();
    }

    private void showContent() {
        // Acts only while the official frame is still visible. Once the delayed runnable has
        // hidden it, later calls do nothing.
        if (mFlEnterpriseNoticeOffical.getVisibility() == View.VISIBLE) {
            // After one second, the official frame is replaced by the content container, which
            // fades in from transparent to opaque over 500 ms; then the default title is applied.
            mFlEnterpriseNoticeOffical.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlEnterpriseNoticeOffical.setVisibility(View.GONE);
                    mFlEnterpriseNoticeContainer.setVisibility(View.VISIBLE);
                    final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(500);
                    mFlEnterpriseNoticeContainer.startAnimation(alphaAnimation);
                    showDefaultTitle();
                }
            }, 1000);
        }
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        switch (restState) {
            case QUIT:
                request.setRestCallback(null);

                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(toString()) {
                    @Override
                    protected Object doInBackground(Object scope, Object... args) {
                        final EnterpriseNoticeDTO enterpriseNoticeDTO = EnterpriseNoticeCacheUtil.queryEnterpriseNoticeDetail(mEnterpriseNoticeId);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (enterpriseNoticeDTO != null) {
                                    mProgress.loadingSuccess();
                                    parseResponse(enterpriseNoticeDTO);
                                } else {
                                    mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                                }
                                showContent();
                            }
                        });
                        return null;
                    }
                });
                break;
        }
    }
}
