/*
 * Shows one service entry's detail: an embedded web page for its detail URL, and a bottom bar
 * whose items depend on what the entry supports. The entry arrives as JSON in the fragment
 * arguments, and onCreate parses it into mServiceAllianceDTO, which every later step reads.
 * onCreateView binds the views, attaches the shared click listener and then runs loadData.
 * loadData derives four flags (comment, phone, online consult, apply) and from them sets which bar
 * items appear, their labels, icons and width weights. One listener routes clicks to comments, a
 * phone call, a chat, a chooser dialog, an apply screen or a module route, and onStart reloads the
 * embedded page.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.servicealliance.activity.CommentActivity;
import com.taltevo.android.vendor.modual.servicealliance.activity.ServiceAllianceApplyActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.yellowPage.JumpType;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;

import java.util.ArrayList;

/**
 * Extends BaseFragment for getSupportActionBar, which initView uses to hide the action bar.
 */
public class ServiceAllianceDetailFragment extends BaseFragment{
    /**
     * Used only by the log line written when the consult container is clicked while neither phone
     * nor online consulting is supported.
     */
    private static final String TAG = ServiceAllianceDetailFragment.class.getSimpleName();
    /**
     * Ids of the two chooser items in showBottomDialog; its listener matches item.id against
     * these, so they must stay distinct from each other and from 65536, which the listener
     * ignores.
     */
    private static final int INDEX_ONLINE = 0;
    private static final int INDEX_PHONE = 1;
    /**
     * Argument keys shared by actionActivity, which writes them, and onCreate, which reads them;
     * KEY_DATA holds the entry serialized as JSON.
     */
    public static final String KEY_DATA = "json";
    public static final String KEY_TYPE = "type";

    /**
     * Read from the arguments with default 0; it plays no part in the layout and is only passed on
     * to ServiceAllianceApplyActivity for a TEMPLATE jump.
     */
    private long mType;
    private TextView mTvApply;
    private LinearLayout mCommentContainer;
    private LinearLayout mConsultContainer;
    private ImageView mImgConsult;
    private TextView mTvConsult;
    private ImageView mImgComment;
    private TextView mTvComment;
    /**
     * Divider views: loadData shows mFirstLine only when the comment and consult items are both
     * visible, and sets mSecondView to GONE in every branch that touches it.
     */
    private View mFirstLine;
    private View mSecondView;
    private LinearLayout mBottomContainer;
    /**
     * Parsed once in onCreate; while it is null, loadData changes nothing and the layout stays as
     * inflated.
     */
    private ServiceAllianceDTO mServiceAllianceDTO;
    private FrameLayout mWebContainer;
    /**
     * Set only when the entry has a non-empty detail URL, which is why onStart checks it for null.
     */
    private WebViewFragment mWebViewFragment;
    /**
     * Built on the first call to showBottomDialog and reused by later calls, so its items and
     * listener are set up only once.
     */
    private BottomDialog chooseDialog;

    /**
     * Packs the JSON and type under the same keys onCreate reads, then hands this class name and
     * the bundle to FragmentLaunch to host the fragment.
     */
    public static void actionActivity(Context context, String json, long type){
        Bundle args = new Bundle();
        args.putString(KEY_DATA, json);
        args.putLong(KEY_TYPE, type);
        FragmentLaunch.launch(context, ServiceAllianceDetailFragment.class.getName(), args);
    }

    /**
     * Attaches the bundle unchanged; it must be non-null and carry KEY_DATA, since onCreate calls
     * getString on it without a check.
     */
    public static Fragment newInstance(Bundle args){
        ServiceAllianceDetailFragment fragment = new ServiceAllianceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing happens here rather than in onCreateView so the DTO is ready before any view is
        // built.
        Bundle bundle = getArguments();
        String json = bundle.getString(KEY_DATA);
        mServiceAllianceDTO = GsonHelper.fromJson(json, ServiceAllianceDTO.class);
        // A missing type yields 0, which is then forwarded as is to the apply screen.
        mType = bundle.getLong(KEY_TYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain every id that initView looks up, including web_container as a
        // FrameLayout child host.
        View view = inflater.inflate(R.layout.fragment_organization, container, false);
        // Order matters: initListener and loadData both use the fields that initView assigns.
        initView(view);
        initListener();
        loadData();
        return view;
    }

    private void initView(View view) {
        // The action bar is hidden each time the view is created.
        getSupportActionBar().hide();
        mWebContainer = (FrameLayout)view.findViewById(R.id.web_container);
        mBottomContainer = (LinearLayout)view.findViewById(R.id.apply_container);
        mCommentContainer = (LinearLayout) view.findViewById(R.id.comment_container);
        mConsultContainer = (LinearLayout) view.findViewById(R.id.consult_container);
        mImgComment = (ImageView) view.findViewById(R.id.img_comment);
        mTvComment = (TextView) view.findViewById(R.id.tv_comment);
        mImgConsult = (ImageView) view.findViewById(R.id.img_consult);
        mTvConsult = (TextView) view.findViewById(R.id.tv_consult);
        mTvApply = (TextView) view.findViewById(R.id.tv_apply);

        mFirstLine = view.findViewById(R.id.first_line);
        mSecondView = view.findViewById(R.id.second_line);
    }

    private void initListener(){
        // All three clickable areas share one listener, which tells them apart by view id.
        mCommentContainer.setOnClickListener(mMildClickListener);
        mConsultContainer.setOnClickListener(mMildClickListener);
        mTvApply.setOnClickListener(mMildClickListener);
    }

    private void loadData() {
        // With no parsed entry the web container stays empty and the bottom bar keeps its XML
        // state.
        if (mServiceAllianceDTO != null){
            // Without a detail URL no web fragment is created, and onStart then skips the reload.
            if(!TextUtils.isEmpty(mServiceAllianceDTO.getDetailUrl())){
                mWebViewFragment = WebViewFragment.newInstance(mServiceAllianceDTO.getDetailUrl(), null, false);
                // Uses the child fragment manager so the web fragment lives inside this fragment;
                // commit is asynchronous, so the web fragment is attached only after this call
                // returns.
                getChildFragmentManager().beginTransaction().replace(R.id.web_container, mWebViewFragment).commit();
            }

            // Any non-null count enables comments, including 0, so an entry with count 0 still
            // shows the comment item with "(0)".
            boolean isSupportComment =  mServiceAllianceDTO.getCommentCount() != null;
            boolean isSupportConsultPhone = !Utils.isNullString(mServiceAllianceDTO.getContactMobile());
            // Apply is off only when the button title is a null string and the jump type is null
            // or NONE; a title "Apply" enables it whatever the jump type, and an empty title with
            // a TEMPLATE jump type also enables it.
            boolean isSupportApply = !(Utils.isNullString(mServiceAllianceDTO.getButtonTitle())
                    && (mServiceAllianceDTO.getJumpType() == null || mServiceAllianceDTO.getJumpType() == JumpType.NONE.getCode()));

            // A null uid becomes 0, and 0 means online consulting is unavailable; the click
            // handler repeats this same test.
            long onlineServiceUid = mServiceAllianceDTO.getOnlineServiceUid() == null ? 0 : mServiceAllianceDTO.getOnlineServiceUid();
            boolean isSupportConsultOnline = 0 != onlineServiceUid;

            // Web container params start as full size; each branch below only sets the bottom
            // margin before applying them.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Zero width lets the weights set in the branches alone decide how the bar's width is
            // split.
            LinearLayout.LayoutParams commentLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams consultLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams applyLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

            // The branches below cover each of the 15 combinations with at least one flag set,
            // exactly once; the final else is reached only when none of the four is supported.
            if (isSupportComment && !isSupportConsultPhone && !isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.GONE);
                mTvApply.setVisibility(View.GONE);
                // A bottom margin of btn_status_height is kept whenever the bar is shown, so the
                // web container stops at that offset from its parent's bottom.
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mImgComment.setVisibility(View.GONE);
                // Comment only: the icon is hidden and the label shows the count in the large text
                // style.
                mTvComment.setText("评论（" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvComment.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
            } else if (!isSupportComment && isSupportConsultPhone && !isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mImgConsult.setVisibility(View.GONE);
                mTvConsult.setText("电话咨询");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
            } else if (!isSupportComment && !isSupportConsultPhone && isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mImgConsult.setVisibility(View.GONE);
                mTvConsult.setText("在线咨询");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
            } else if (!isSupportComment && isSupportConsultPhone && isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mImgConsult.setVisibility(View.GONE);
                mTvConsult.setText("客服");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
            } else if (!isSupportComment && !isSupportConsultPhone && !isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.GONE);
                mTvApply.setVisibility(View.VISIBLE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mTvApply.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_white));
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                mTvApply.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_theme));
            } else if (isSupportComment && isSupportConsultPhone && !isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);

                mImgComment.setVisibility(View.GONE);
                mTvComment.setText("评论（" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvComment.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);

                mImgConsult.setVisibility(View.GONE);
                mTvConsult.setText("电话咨询");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
                // Weights only take effect once the new params are applied to the view; setting
                // the field alone changes nothing on screen.
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                mWebContainer.setLayoutParams(lp);
            } else if (isSupportComment && !isSupportConsultPhone && isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);

                mImgConsult.setVisibility(View.GONE);
                mImgComment.setVisibility(View.GONE);
                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvComment.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
                mTvConsult.setText("在线咨询");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                mWebContainer.setLayoutParams(lp);
            } else if (isSupportComment && isSupportConsultPhone && isSupportConsultOnline && !isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.GONE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);

                mImgConsult.setVisibility(View.GONE);
                mImgComment.setVisibility(View.GONE);
                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvComment.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
                mTvConsult.setText("客服");
                mTvConsult.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Theme_Large);
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                mWebContainer.setLayoutParams(lp);
            } else if (isSupportComment && !isSupportConsultPhone && !isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.GONE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.GONE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                applyLayoutParams.weight = 4;
                mTvApply.setLayoutParams(applyLayoutParams);
                mWebContainer.setLayoutParams(lp);
            } else if (!isSupportComment && isSupportConsultPhone && !isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.GONE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mTvConsult.setText("电话咨询");
                mImgConsult.setImageResource(R.drawable.seivice_union_consult);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 4;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else if (!isSupportComment && !isSupportConsultPhone && isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.GONE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mTvConsult.setText("在线咨询");
                mImgConsult.setImageResource(R.drawable.seivice_union_onlineconsultant);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 4;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else if (!isSupportComment && isSupportConsultPhone && isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.GONE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.GONE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);
                mTvConsult.setText("客服");
                mImgConsult.setImageResource(R.drawable.seivice_union_customerservice);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 4;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else if (isSupportComment && isSupportConsultPhone && !isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);

                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvConsult.setText("电话咨询");
                mImgConsult.setImageResource(R.drawable.seivice_union_consult);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 3;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else if (isSupportComment && !isSupportConsultPhone && isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);

                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvConsult.setText("在线咨询");
                mImgConsult.setImageResource(R.drawable.seivice_union_onlineconsultant);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 3;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else if (isSupportComment && isSupportConsultPhone && isSupportConsultOnline && isSupportApply){
                mBottomContainer.setVisibility(View.VISIBLE);
                mCommentContainer.setVisibility(View.VISIBLE);
                mConsultContainer.setVisibility(View.VISIBLE);
                mTvApply.setVisibility(View.VISIBLE);
                mFirstLine.setVisibility(View.VISIBLE);
                mSecondView.setVisibility(View.GONE);
                lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
                mWebContainer.setLayoutParams(lp);

                mTvComment.setText("评论" + "(" + mServiceAllianceDTO.getCommentCount() + ")");
                mTvConsult.setText("客服");
                mImgConsult.setImageResource(R.drawable.seivice_union_customerservice);
                mTvApply.setText(mServiceAllianceDTO.getButtonTitle());
                commentLayoutParams.weight = 1;
                mCommentContainer.setLayoutParams(commentLayoutParams);
                consultLayoutParams.weight = 1;
                mConsultContainer.setLayoutParams(consultLayoutParams);
                applyLayoutParams.weight = 3;
                mTvApply.setLayoutParams(applyLayoutParams);
            } else {
                mBottomContainer.setVisibility(View.GONE);
                lp.bottomMargin = 0;
                mWebContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * Offers online versus phone consulting when an entry supports both; the consult click handler
     * calls it only in that case.
     */
    private void showBottomDialog(){
        if(chooseDialog == null){
            ArrayList<BottomDialogItem> bottomDialogItems = new ArrayList<BottomDialogItem>();
            bottomDialogItems.add(new BottomDialogItem(INDEX_ONLINE, "在线咨询"));
            bottomDialogItems.add(new BottomDialogItem(INDEX_PHONE, "电话咨询"));
            chooseDialog = new BottomDialog(getActivity(), bottomDialogItems, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    // An item with id 65536 returns without any action.
                    if (item.id == 65536) {
                        return;
                    }
                    if(item.id == INDEX_ONLINE){
                        // Online chat requires both AUTH and SERVICE access; when verify returns
                        // false nothing else happens here.
                        if(AccessController.verify(getActivity(),
                                new Access[]{Access.AUTH, Access.SERVICE})){
                            // The uid is read again from the DTO at click time, and the chat opens
                            // only if it is non-zero.
                            long onlineServiceUid = mServiceAllianceDTO.getOnlineServiceUid() == null ? 0 : mServiceAllianceDTO.getOnlineServiceUid();
                            if(0 != onlineServiceUid){
                                ConversationActivity.actionConversation(getActivity(), 5, onlineServiceUid);
                            }
                        }
                    } else if(item.id == INDEX_PHONE){
                        // The call is placed only if the contact mobile is not a null string.
                        if(!Utils.isNullString(mServiceAllianceDTO.getContactMobile())){
                            DeviceUtils.call(getContext(), mServiceAllianceDTO.getContactMobile());
                        }
                    }
                }
            });
        }
        // Runs on every call, whether the dialog was just built or reused.
        chooseDialog.show();
    }

    /**
     * A single listener shared by the comment, consult and apply views; it is a field initializer,
     * so it already exists when initListener attaches it.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.comment_container:
                    // Opening comments needs AUTH and SERVICE access; it passes the comment count
                    // and comment token to CommentActivity.
                    if(AccessController.verify(getActivity(),
                            new Access[]{Access.AUTH, Access.SERVICE})){
                        CommentActivity.actionActivity(getContext(), mServiceAllianceDTO.getCommentCount(), mServiceAllianceDTO.getCommentToken());
                    }
                    break;
                case R.id.consult_container:
                    // Recomputes the phone and online flags with the same tests as loadData, so
                    // the action matches the label that loadData chose.
                    boolean isSupportConsultPhone = !Utils.isNullString(mServiceAllianceDTO.getContactMobile());
                    long onlineServiceUid = mServiceAllianceDTO.getOnlineServiceUid() == null ? 0 : mServiceAllianceDTO.getOnlineServiceUid();
                    String onlineServiceUname = mServiceAllianceDTO.getOnlineServiceUname();
                    boolean isSupportConsultOnline = 0 != onlineServiceUid;
                    // Both supported: the user picks one in the chooser dialog.
                    if (isSupportConsultPhone && isSupportConsultOnline){
                        showBottomDialog();
                    } else if (isSupportConsultPhone && !isSupportConsultOnline){
                        if(!Utils.isNullString(mServiceAllianceDTO.getContactMobile())){
                            DeviceUtils.call(getContext(), mServiceAllianceDTO.getContactMobile());
                        }
                    } else if (!isSupportConsultPhone && isSupportConsultOnline){
                        if(AccessController.verify(getActivity(), new Access[]{Access.AUTH, Access.SERVICE})){
                            ConversationActivity.actionConversation(getActivity(), 5, onlineServiceUid);
                        }
                    } else {
                        // loadData shows the consult container only when phone or online
                        // consulting is supported, so this branch only writes a log line.
                        Log.i(TAG, "No such situation");
                    }
                    break;
                case R.id.tv_apply:
                    // A null support type is treated as 2, which takes the same path as 0; mode 1
                    // shows a notice instead, and any other value does nothing.
                    byte createMode = mServiceAllianceDTO.getSupportType() != null ? mServiceAllianceDTO.getSupportType() : (byte) 2;
                    switch (createMode){
                        case 0:
                        case 2:
                            // A null jump type maps to NONE, which matches neither case below, so
                            // the click then opens nothing.
                            JumpType jumpType = mServiceAllianceDTO.getJumpType() == null ? JumpType.NONE : JumpType.fromCode(mServiceAllianceDTO.getJumpType());
                            switch (jumpType){
                                case TEMPLATE:
                                    // The whole entry is serialized again and passed with mType to
                                    // the apply screen.
                                    String json = GsonHelper.toJson(mServiceAllianceDTO);
                                    ServiceAllianceApplyActivity.actionActivity(getContext(), json, mType);
                                    break;
                                case MODULE:
                                    // MODULE jumps open the entry's module URL through Router.
                                    String moduleUrl = mServiceAllianceDTO.getModuleUrl();
                                    Router.open(getContext(), moduleUrl);
                                    break;
                            }
                            break;
                        case 1:
                            // Mode 1 only informs the user with an empty title; the negative
                            // button has a null listener, so pressing it just dismisses the
                            // dialog.
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("")
                                    .setMessage(R.string.service_alliance_can_not_apply)
                                    .setNegativeButton(R.string.service_alliance_ok, null)
                                    .create();
                            alertDialog.show();
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        // Runs on every start, including the first one after onCreateView, so coming back to this
        // screen reloads the web page.
        super.onStart();
        if(mWebViewFragment != null){
            mWebViewFragment.reloadCurrentPage();
        }
    }
}
