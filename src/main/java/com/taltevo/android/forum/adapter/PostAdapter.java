/*
 * Cursor-backed list adapter that renders forum posts into post_item rows. Each row view carries a
 * PostHolder in its tag. bindView rebuilds a Post from the current cursor row through PostCache,
 * lets the holder fill the header and counter views, and asks the holder's PostViewController to
 * bind the body. The holder replaces its content and embed containers only when bindData returns
 * true. Taps on the avatar, name, like and delete views pass an access check, then open a profile
 * screen or call PostHandler. The three display flags are copied into a holder only when it is
 * created, so they must be set before rows are first bound.
 */
package com.taltevo.android.forum.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.PostViewController;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.forum.InteractFlag;
import com.taltevo.rest.forum.PostAssignedFlag;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.forum.PostLikeFlag;

public class PostAdapter extends CursorAdapter {

    /**
     * These labels are resolved once, from the application context, when the class is loaded. All
     * adapters and holders share them.
     */
    public final static String sLike = TaltevoApp.getContext().getString(R.string.post_like);
    public final static String sComment = TaltevoApp.getContext().getString(R.string.post_comment);
    public final static String sForward = TaltevoApp.getContext().getString(R.string.post_flag_transport);
    public final static String sRecommend = TaltevoApp.getContext().getString(R.string.post_flag_recommand);
    public final static String sHot = TaltevoApp.getContext().getString(R.string.post_flag_hot);
    public final static String sOfficial = TaltevoApp.getContext().getString(R.string.post_flag_official);
    /**
     * Static, so a call to setCommunity on any adapter changes this value for every instance.
     */
    public static String sCommunity = EntityHelper.getCurrentCommunityName();

    /**
     * Adapter-level defaults handed to each new PostHolder through configs. Changing them later
     * does not affect holders that already exist.
     */
    private boolean noDelete = false;
    private boolean noTargetDisplay = false;
    private boolean deleteAccess = false;

    private Activity context;
    private ListView listView;
    private PostHandler handler;
    public long defaultForumId;
    private LayoutInflater inflater;
    /**
     * Current user's id, compared with each post's creator uid. It decides whether the delete view
     * is shown and which profile screen a tap opens.
     */
    private long uid;

    public PostAdapter(Activity context, PostHandler handler, ListView listView) {
        // Starts with no cursor and no auto-requery. A cursor must be supplied before rows are
        // bound, because getItem and getItemId dereference getCursor().
        super(context, null, false);
        this.listView = listView;
        this.handler = handler;
        this.context = context;
        defaultForumId = ForumHelper.getDefaultForumId();
        inflater = LayoutInflater.from(context);
        uid = LocalPreferences.getUid(context);
    }

    /**
     * Like the two setters below, this only affects holders created after the call, since
     * getHolder copies the flags once.
     */
    public void noDelete(boolean value){
        this.noDelete = value;
    }

    public void noTargetDisplay(boolean value){
        this.noTargetDisplay = value;
    }

    public void setDeleteAccess(boolean value){
        this.deleteAccess = value;
    }

    public void setCommunity(String community){
        PostAdapter.sCommunity = community;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.post_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // ListView positions include header rows, so the header count is added to the cursor
        // position before the checked state is tested. Checked rows are shown disabled.
        view.setEnabled(!listView.isItemChecked(cursor.getPosition() + listView.getHeaderViewsCount()));
        // getItem moves the shared cursor to the same position it is already on, so the cursor
        // CursorAdapter passed in stays in place.
        Post post = getItem(cursor.getPosition());
        // The adapter's Activity is passed rather than the Context parameter, because the holder
        // uses it to start profile activities.
        PostHolder holder = getHolder(view, this.context, handler);
        holder.bindView(post);
        // The holder's containers are emptied and refilled only when bindData returns true. A
        // recycled row that keeps its content kind therefore keeps its existing child views.
        boolean isChanged = holder.controller.bindData(post);
        if (isChanged) {
            holder.onContentTypeChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Delegating the type count and per-row type to PostViewController lets ListView hand each
        // row a recycled view of the same kind. The holder's controller is then reused for that
        // kind.
        return PostViewController.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Builds a full Post from the cursor only to work out its view type.
        return PostViewController.getViewType(getItem(position));
    }

    @Override
    public Post getItem(int position) {
        // Repositions the shared cursor as a side effect. Each call returns a newly built Post
        // through PostCache, not a cached instance.
        mCursor = getCursor();
        mCursor.moveToPosition(position);
        return PostCache.build(mCursor);
    }

    @Override
    public long getItemId(int position) {
        mCursor = getCursor();
        mCursor.moveToPosition(position);
        // Row id is the post id read from the cursor row, not the position.
        return PostCache.getPostId(mCursor);
    }


    /**
     * A holder is made once per inflated view and kept in its tag. Later binds reuse it, with the
     * flags and ids it was created with.
     */
    private PostHolder getHolder(View view, Activity context, PostHandler handler) {
        PostHolder holder = (PostHolder) view.getTag();
        if (holder == null) {
            holder = new PostHolder(view, context, handler, uid, defaultForumId);
            holder.configs(this.noTargetDisplay, this.noDelete, this.deleteAccess);
            view.setTag(holder);
        }
        return holder;
    }


    /**
     * Per-row view cache and click handling. It is static, so it holds its own copies of the
     * Activity, handler, uid, defaultForumId and display flags. It also keeps the last bound Post,
     * which the click listener reads at tap time.
     */
    public static class PostHolder {
        PostViewController controller;
        private boolean noDelete = false;
        private boolean noTargetDisplay = false;
        private boolean deleteAccess = false;

        /**
         * Created as a field initializer, before the constructor body runs. It reads post, uid,
         * context and handler only when a tap happens, by which time the constructor and bindView
         * have set them.
         */
        private MildClickListener mildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {

                // If the AUTH access check fails, the tap is dropped without any other action.
                if(!AccessController.verify(context, Access.AUTH)) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.img_post_avatar:
                    case R.id.tv_post_display_name:
                        // Tapping your own avatar or name opens your profile editor. Tapping
                        // anyone else's opens that creator's user info.
                        if(uid == post.getPostDTO().getCreatorUid()){
                            MyProfileEditorActivity.actionActivity(context);
                        }else{
                            UserInfoActivity.actionActivity(context, post.getPostDTO().getCreatorUid());
                        }
                        break;
                    case R.id.tv_post_like:
                        // The like view toggles. A like flag of NONE sends like, and any other
                        // flag sends cancelLike.
                        if (post.getPostDTO().getLikeFlag() == PostLikeFlag.NONE.getCode()) {
                            handler.like(post);
                        } else {
                            handler.cancelLike(post);
                        }
                        break;
                    case R.id.tv_post_delete:
                        handler.delete(post);
                        break;
                    default:
                        break;
                }
            }

        };
        CircleImageView imgAvatar;
        TextView tvTitle; // 标签 + 标题
        TextView tvDisplayName;
        TextView tvCreateTime;
        TextView tvDelete;
        TextView tvLike;
        TextView tvComment;
        TextView tvBrowser;
        TextView tvTag;
        ViewGroup contentView;
        ViewGroup embedView;
        private Post post;

        private PostHandler handler;

        private long uid;
        private long defaultForumId;

        private Activity context;


        public PostHolder(View view, Activity context, PostHandler handler, long uid, long defaultForumId) {
            controller = new PostViewController(context, handler);

            contentView = (ViewGroup) view.findViewById(R.id.layout_content);
            embedView = (ViewGroup) view.findViewById(R.id.layout_embed);

            // 前半部分
            imgAvatar = (CircleImageView) view.findViewById(R.id.img_post_avatar);
            tvTitle = (TextView) view.findViewById(R.id.tv_post_title);
            tvDisplayName = (TextView) view.findViewById(R.id.tv_post_display_name);
            tvCreateTime = (TextView) view.findViewById(R.id.tv_post_creat_time);

            tvDelete = (TextView) view.findViewById(R.id.tv_post_delete);

            // 后半部分
            tvLike = (TextView) view.findViewById(R.id.tv_post_like);
            tvComment = (TextView) view.findViewById(R.id.tv_post_comment);
            tvBrowser = (TextView) view.findViewById(R.id.tv_post_browse);

            tvTag = (TextView) view.findViewById(R.id.tv_tag);

            imgAvatar.setOnClickListener(mildClickListener);
            tvDisplayName.setOnClickListener(mildClickListener);
            tvDelete.setOnClickListener(mildClickListener);
            tvLike.setOnClickListener(mildClickListener);

            this.uid = uid;
            this.defaultForumId = defaultForumId;
            this.context = context;
            this.handler = handler;

            imgAvatar.setConfig(new NetworkImageView.Config(1));
        }

        public void configs(boolean noTargetDisplay, boolean noDelete, boolean deleteAccess){
            this.noDelete = noDelete;
            this.noTargetDisplay = noTargetDisplay;
            this.deleteAccess = deleteAccess;
        }

        public void bindView(Post post) {
            this.post = post;



            PostDTO postDTO = post.getPostDTO();

            // The default person avatar is applied as the placeholder for the creator's avatar
            // URL.
            RequestManager.applyPortrait(imgAvatar, R.drawable.default_avatar_person, post.getPostDTO().getCreatorAvatarUrl());

            String postTag = postDTO.getTag();
            // When Utils.isNullString reports the tag as null, tvTag is removed from the layout
            // (GONE); otherwise it shows the tag text.
            if(Utils.isNullString(postTag)){
                tvTag.setVisibility(View.GONE);
            }else{
                tvTag.setVisibility(View.VISIBLE);
                tvTag.setText(postTag);
            }

            // Only the recommend label is driven by data, from the ASSIGNED flag; hot, forward and
            // official are always false here. For an assigned post with subject "Hi", the title
            // becomes the recommend label, a space, then "Hi", and only the label is styled.
            SpannableStringBuilder tag = tagged(PostAssignedFlag.fromCode(postDTO.getAssignedFlag()) == PostAssignedFlag.ASSIGNED, false, false, false, postDTO.getSubject());
            tvTitle.setText(tag);

            tvDisplayName.setText(post.getPostDTO().getCreatorNickName());
            // getCreateTime() must be non-null here, because getTime() is called on it directly.
            tvCreateTime.setText(DateUtils.formatTimeForComment(postDTO.getCreateTime().getTime(), context));

            // A zero count shows the word label rather than a number. Any other count goes through
            // parseCount, so 2500 shows "1000+".
            if (postDTO.getLikeCount() == 0) {
                tvLike.setText(sLike);
            } else {
                tvLike.setText(parseCount(postDTO.getLikeCount()));
            }

            // Selected state tracks the like flag, so the view can draw liked and unliked states
            // differently.
            if (postDTO.getLikeFlag() == PostLikeFlag.NONE.getCode()) {
                tvLike.setSelected(false);
            } else {
                tvLike.setSelected(true);
            }

            if (postDTO.getChildCount() == 0) {
                tvComment.setText(sComment);
            } else {
                tvComment.setText(parseCount(postDTO.getChildCount()));
            }

            // The comment counter shows only when the interact flag is SUPPORT. The view count
            // always shows, as a number.
            tvComment.setVisibility(InteractFlag.fromCode(postDTO.getInteractFlag()) == InteractFlag.SUPPORT ? View.VISIBLE : View.GONE);
            tvBrowser.setText(parseCount(postDTO.getViewCount()));

            // noDelete overrides everything. Otherwise delete shows when the adapter granted
            // deleteAccess or the current user created the post.
            if(noDelete) {
                tvDelete.setVisibility(View.GONE);
            } else {
                if(deleteAccess || uid == postDTO.getCreatorUid()){
                    tvDelete.setVisibility(View.VISIBLE);
                } else {
                    tvDelete.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Both containers are emptied before refilling, so each holds at most one child. A view
         * returned again by the controller is detached from its container first, because adding a
         * view that already has a parent throws. An empty side is hidden.
         */
        public void onContentTypeChanged() {
            View contentView = controller.getContentView();
            View embedView = controller.getEmbedView();

            this.contentView.removeAllViews();
            this.embedView.removeAllViews();

            if (contentView != null) {
                this.contentView.addView(contentView);
                this.contentView.setVisibility(View.VISIBLE);
            } else {
                this.contentView.setVisibility(View.GONE);
            }

            if (embedView != null) {
                this.embedView.addView(embedView);
                this.embedView.setVisibility(View.VISIBLE);
            } else {
                this.embedView.setVisibility(View.GONE);
            }
        }


        /**
         * Null counts show "0", and counts above 1000 are capped. So 1000 shows "1000", and 1001
         * shows "1000+".
         */
        private String parseCount(Long count) {
            return count == null ? "0" : count > 1000 ? "1000+" : String.valueOf(count);
        }


        /**
         * Builds a title that starts with each enabled label, each followed by a space, then the
         * plain text. Each label gets a coloured background, white text, normal style and 0.8
         * relative size. Spans use INCLUSIVE_EXCLUSIVE, so text inserted at a label's start joins
         * its style and text inserted at its end does not.
         */
        private SpannableStringBuilder tagged(boolean isRecommend, boolean isHot, boolean isForward, boolean isOfficial, String defaults) {


            String str = "";

            if (isRecommend) {
                str = sRecommend + " ";
            }

            if (isHot) {
                str += sHot + " ";
            }

            if (isForward) {
                str += sForward + " ";
            }

            if (isOfficial) {
                str += sOfficial + " ";
            }
            str += defaults;


            SpannableStringBuilder sBuilder = new SpannableStringBuilder(str);
            // When no label was added, str equals the plain text and span setup is skipped.
            if (!str.equals(defaults)) {

                if (isRecommend) {
                    // Labels are placed before the subject, so the first match lies in the label
                    // prefix, not in the subject text.
                    int start = str.indexOf(sRecommend);
                    int end = start + sRecommend.length();
                    sBuilder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.bg_recommand)), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (isHot) {
                    int start = str.indexOf(sHot);
                    int end = start + sHot.length();
                    sBuilder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.bg_hot)), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (isForward) {
                    int start = str.indexOf(sForward);
                    int end = start + sForward.length();
                    sBuilder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.bg_forward)),
                            start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (isOfficial) {
                    int start = str.indexOf(sOfficial);
                    int end = start + sOfficial.length();
                    sBuilder.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.bg_official)),
                            start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new StyleSpan(Typeface.NORMAL), start, end,
                            SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                    sBuilder.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable
                            .SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return sBuilder;
        }
    }
}
