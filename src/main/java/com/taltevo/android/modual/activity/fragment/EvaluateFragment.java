/*
 * Shows a post's comments and lets the user add text or audio comments through a reusable input
 * dialog. newInstance stores the post as JSON, onCreate parses it, and onCreateView builds the
 * presenter and list holder, loads the first page and registers on the default EventBus. The
 * presenter reports back through the ICommentView callbacks: list redraws, loading state, counts,
 * progress and input reset. The dialog's input goes to the presenter. Events go both ways:
 * ActivityDetailInputEvent opens the input, and the fragment posts events for button visibility
 * and comment count.
 */
package com.taltevo.android.modual.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.comment.CommentPresent;
import com.taltevo.android.comment.CommentRecycleViewHolder;
import com.taltevo.android.comment.ICommentPresent;
import com.taltevo.android.comment.ICommentView;
import com.taltevo.android.modual.activity.event.ActivityDetailInputEvent;
import com.taltevo.android.modual.activity.event.UpdateActivityDetailFloatingActionButtonEvent;
import com.taltevo.android.modual.activity.event.UpdateCommentCountEvent;
import com.taltevo.android.sdk.widget.dialog.ForumInputDialog;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.comment.ContentType;
import com.taltevo.rest.forum.PostDTO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EvaluateFragment extends BaseFragment implements ICommentView {
    /**
     * Bundle key under which newInstance stores the post JSON and parseArguments reads it back.
     */
    private static final String KEY_EXTRA_DATA = "json";
    private static final String TAG = EvaluateFragment.class.getSimpleName();

    private LinearLayout mLayoutComments;
    private LayoutInflater mInflater;
    private CommentRecycleViewHolder mCommentViewHolder;
    private ICommentPresent mCommentPresent;
    /**
     * Created on first use by showCommentInput and set to null in onDestroyView; the methods that
     * use it without a null check need the input to have been shown for the current view.
     */
    private ForumInputDialog mForumInputDialog;
    private PostDTO mPostDTO;
    private Long mForumId;
    private InputMethodManager mInputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        mInputMethodManager = (InputMethodManager) TaltevoApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 解析参数
     */
    private void parseArguments() {

        // Needs the arguments that newInstance sets; the parsed post also supplies the owner token
        // used in initView.
        String json = getArguments().getString(KEY_EXTRA_DATA);
        mPostDTO = GsonHelper.fromJson(json, PostDTO.class);
        mForumId = mPostDTO.getForumId();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_evaluate, container, false);
        initView(view);
        // Has to come after initView, because that is where the presenter is created; the
        // load-more listener calls the same method for later pages.
        mCommentPresent.loadCommentList();
        // EventBus throws if the same subscriber registers twice, hence the check; onDestroyView
        // unregisters, so each new view registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {

        EventBus.getDefault().unregister(this);
        // The dialog is bound to this view's layout, so it is closed and rebuilt with the next view.
        if (mForumInputDialog != null) {
            mForumInputDialog.dismiss();
            mForumInputDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {

        mLayoutComments = (LinearLayout) view.findViewById(R.id.layout_comments);
        // A new presenter is built for each view, with this fragment as the view it calls back and
        // the post owner's token.
        mCommentPresent = new CommentPresent((BaseFragmentActivity) getActivity(), this);
        mCommentPresent.setOwnToken(mPostDTO.getOwnerToken());
        mCommentViewHolder = new CommentRecycleViewHolder(getActivity(), mLayoutComments);
        // The holder shows the presenter's list; when the presenter reports changes,
        // notifyDataSetChanged redraws it.
        mCommentViewHolder.setData(mCommentPresent.getList());
        mCommentViewHolder.setNestedScrollingEnabled(false);

        mCommentViewHolder.setOnLoadMoreListener(new CommentRecycleViewHolder.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                mCommentPresent.loadCommentList();
            }
        });
        mCommentViewHolder.setOnItemClickListener(mCommentPresent.getItemClickListener());
        mCommentViewHolder.setOnItemLongClickListener(mCommentPresent.getItemLongClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The presenter gets the result before the base class does.
        mCommentPresent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示评论输入框
     */
    private void showCommentInput() {
        // 发送事件，使得评论按钮消失
        EventBus.getDefault().post(new UpdateActivityDetailFloatingActionButtonEvent(false));

        // The dialog and its listeners are created once per view and reused on later opens. It
        // stays null until the input is first shown.
        if (mForumInputDialog == null) {
            // The dialog is attached to the comment layout of the current view.
            mForumInputDialog = new ForumInputDialog(this, mLayoutComments);
            mForumInputDialog.setOnForumInputListener(new ForumInputDialog.OnForumInputListener() {
                @Override
                public void sendText(String content) {
                    // Text is sent together with any images attached in the dialog; the dialog
                    // stays open here, and inputReset is the callback that closes and clears it.
                    mCommentPresent.sendText(content, mForumInputDialog.getImgPaths());
                }

                @Override
                public void sendRecord(String audioPath, int recordTime) {
                    // A recording closes the dialog at once and is uploaded as audio content.
                    mForumInputDialog.dismiss();
                    mCommentPresent.upload(ContentType.AUDIO.getCode(), audioPath, 0);
                }
            });
            mForumInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Input, preview images and reply target are cleared only when no text was
                    // typed, so a half-written comment survives closing and reopening.
                    if (mForumInputDialog != null && TextUtils.isEmpty(mForumInputDialog.getTextContent())) {
                        mForumInputDialog.clearInput(getString(R.string.write_comment_hint));
                        mForumInputDialog.clearPreviewImg();
                        mCommentPresent.clearParentComment();
                    }
                    // 发送事件，使得评论按钮重新显示
                    EventBus.getDefault().post(new UpdateActivityDetailFloatingActionButtonEvent(true));
                }
            });
        }
        mForumInputDialog.show();
        mForumInputDialog.showKeyBoard();
    }

    /**
     * Host-driven paging check: more comments are requested only when the top edge of the last
     * visible item is on screen. With a display height of 1920, an item at y=1800 triggers loading
     * (1800 <= 1920); at y=2100 nothing happens.
     */
    public void onLoadMore() {
        // Returns before the view exists or while no item is visible.
        if (mCommentViewHolder == null || mCommentViewHolder.getLastVisibleItemView() == null) {
            return;
        }
        int[] location = new int[2];
        mCommentViewHolder.getLastVisibleItemView().getLocationOnScreen(location);
        if (location[1] <= WidgetUtils.displayHeight(getActivity())) {
            mCommentViewHolder.onLoadMore();
        }
    }

    @Override
    public void notifyDataSetChanged() {

        mCommentViewHolder.notifyDataSetChanged();
    }

    @Override
    public void inputReset() {

        // Closes the dialog, restores the default hint and drops the reply target, so the next
        // comment starts fresh.
        mForumInputDialog.dismiss();
        mForumInputDialog.clearInput(getString(R.string.write_comment_hint));
        mCommentPresent.clearParentComment();
    }

    /**
     * Refresh state is ignored here; only the loading state reaches the holder.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {

    }

    @Override
    public void setLoading(boolean isLoading) {

        mCommentViewHolder.setLoading(isLoading);
    }

    @Override
    public void setHasMore(boolean hasMore) {

        mCommentViewHolder.setHasMore(hasMore);
    }

    @Override
    public void focusReplyComment(CharSequence placeholder) {

        // showCommentInput makes sure the dialog exists before the placeholder replaces the hint
        // and the preview images are cleared.
        showCommentInput();

        mForumInputDialog.clearInput(placeholder.toString());
        mForumInputDialog.clearPreviewImg();
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void dismissProgress() {

        ((BaseFragmentActivity)getActivity()).hideProgress();
    }

    @Override
    public void showProgressMsg(String message) {

        ((BaseFragmentActivity)getActivity()).showProgress(message);
    }

    @Override
    public void updateCommentCount(long count) {

        // A count of zero or less shows the empty view; the count is also posted to other
        // subscribers.
        showEmptyView(count<=0);
        EventBus.getDefault().post(new UpdateCommentCountEvent(count));
    }

    @Override
    public void showEmptyView(boolean show) {

        mCommentViewHolder.showEmptyView(show);
    }

    @Override
    public void showPreviewImg(List<String> imgPaths) {

        // Images that arrive while no dialog exists are dropped.
        if (mForumInputDialog != null) {
            mForumInputDialog.showPreviewImg(imgPaths);
            mForumInputDialog.inputHideAll();
            mForumInputDialog.inputRevert();
            // Focus is restored 80 ms later; the second null check covers the dialog being
            // released by onDestroyView in between.
            mForumInputDialog.getEditText().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mForumInputDialog != null) {
                        mForumInputDialog.setFocusEdit();
                    }
                }
            }, 80);
        }
    }

    @Override
    public String getCameraPicturePath() {

        // Needs the dialog to exist already.
        return mForumInputDialog.getCameraPicturePath();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityDetailInputEvent(ActivityDetailInputEvent event) {

        // The event carries a fragment id, and only the fragment whose getId matches opens its
        // input, so other instances in the same activity ignore it.
        if (event != null && getId() == event.getId()) {
            if (mForumInputDialog != null) {
                mForumInputDialog.clearInput(getString(R.string.write_comment_hint));
            }
            // Clearing the hint and reply target before showing makes the input start a new
            // top-level comment.
            mCommentPresent.clearParentComment();
            showCommentInput();
        }
    }

    /**
     * Builds the fragment with the post JSON as its only argument; this is the state
     * parseArguments expects.
     */
    public static EvaluateFragment newInstance(String json) {

        EvaluateFragment fragment = new EvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_EXTRA_DATA, json);
        fragment.setArguments(bundle);
        return fragment;
    }
}
