/*
 * Sends post actions to the server (like, cancel like, delete, favorite and cancel favorite) and
 * handles their results in one place. Each action builds a command and wraps it in a request
 * tagged with one of the REST_ ids. It then registers this handler as the callback and submits the
 * request through call. onRestComplete passes every response to onComplete and then shows a
 * confirmation toast chosen by the request id. onRestError hands errors straight to onError, and
 * onRestStateChanged shows or hides progress for every request except bulletin ones.
 */
package com.taltevo.android.forum;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.forum.CancelLikeTopicRequest;
import com.taltevo.android.rest.forum.DeleteTopicRequest;
import com.taltevo.android.rest.forum.LikeTopicRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.rest.user.FavoriteRequest;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.forum.CancelLikeTopicCommand;
import com.taltevo.rest.forum.DeleteTopicCommand;
import com.taltevo.rest.forum.LikeTopicCommand;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

public abstract class PostHandler extends RequestHandler implements
        RestCallback {

    /**
     * Request ids let the shared callbacks tell requests apart; only the like, cancel like,
     * favorite and cancel favorite ids get a toast, and only the bulletin id skips the progress
     * indicator.
     */
    public static final int REST_LIKE = 1;
    public static final int REST_CANCEL_LIKE = 2;
    public static final int REST_DELETE = 3;
    public static final int REST_SHARE = 4;
    public static final int REST_FAVORITE = 5;
    public static final int REST_CANCEL_FAVORITE = 6;
    public static final int REST_FORWARD = 7;
    public static final int REST_BULLETIN = 8;

    private final Activity context;

    /**
     * Taken from TaltevoApp.getPlayVoice() at construction and exposed only through getPlayVoice.
     */
    private PlayVoice playVoice;
    public PostHandler(Activity context) {
        super(context);
        this.context = context;
        playVoice = TaltevoApp.getPlayVoice();
    }

    public PlayVoice getPlayVoice() {
        return playVoice;
    }

    /**
     * True when the AUTH access check through AccessController.verify does not pass.
     */
    private boolean invalid() {
        return !AccessController.verify(context, new Access[]{Access.AUTH});
    }

    /**
     * Stops early when the auth check fails; otherwise it sends the forum and topic ids and also
     * hands the Post itself to the request.
     */
    public void like(final Post post) {
        if (invalid()) {
            return;
        }

        LikeTopicCommand cmd = new LikeTopicCommand();
        cmd.setForumId(post.getPostDTO().getForumId());
        cmd.setTopicId(post.getPostDTO().getId());
        LikeTopicRequest request = new LikeTopicRequest(context, cmd, post);
        request.setId(REST_LIKE);
        request.setRestCallback(PostHandler.this);
        this.call(request.call());
    }

    public void cancelLike(final Post post) {
        if (invalid()) {
            return;
        }

        CancelLikeTopicCommand cmd = new CancelLikeTopicCommand();
        cmd.setForumId(post.getPostDTO().getForumId());
        cmd.setTopicId(post.getPostDTO().getId());
        CancelLikeTopicRequest request = new CancelLikeTopicRequest(context, cmd, post);
        request.setId(REST_CANCEL_LIKE);
        request.setRestCallback(PostHandler.this);
        this.call(request.call());
    }

    /**
     * Nothing is sent until the user confirms in the dialog; the cancel button does nothing.
     */
    public void delete(final Post post) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_delete_confirm))
                .setMessage(context.getString(R.string.dialog_delete_content))
                .setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                .setPositiveButton(R.string.button_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The post is checked only at confirmation time, so a null post or
                                // DTO closes the dialog without sending a request.
                                if (post == null || post.getPostDTO() == null) {
                                    return;
                                }

                                DeleteTopicCommand cmd = new DeleteTopicCommand();
                                cmd.setForumId(post.getPostDTO().getForumId());
                                cmd.setTopicId(post.getPostDTO().getId());
                                DeleteTopicRequest request = new DeleteTopicRequest(context, cmd);
                                request.setId(REST_DELETE);
                                request.setRestCallback(PostHandler.this);
                                // PostHandler.this is needed because inside the listener a plain
                                // this refers to the anonymous OnClickListener.
                                PostHandler.this.call(request.call());
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Targets the post id with the TOPIC favorite target type.
     */
    public void favorite(final Post post) {
        AddUserFavoriteCommand cmd = new AddUserFavoriteCommand();
        cmd.setTargetId(post.getPostDTO().getId());
        cmd.setTargetType(UserFavoriteTargetType.TOPIC.getCode());
        FavoriteRequest request = new FavoriteRequest(context, cmd, post);
        request.setId(REST_FAVORITE);
        request.setRestCallback(PostHandler.this);
        this.call(request.call());
    }

    public void cancelFavorite(final Post post) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetType(UserFavoriteTargetType.TOPIC.getCode());
        cmd.setTargetId(post.getPostDTO().getId());
        CancelFavoriteRequest request = new CancelFavoriteRequest(context, cmd, post);
        request.setId(REST_CANCEL_FAVORITE);
        request.setRestCallback(PostHandler.this);
        this.call(request.call());
    }

    /**
     * Activity favorites are cancelled by the activity's post id under the ACTIVITY target type,
     * and they reuse REST_CANCEL_FAVORITE, so they get the same toast as topic favorites.
     */
    public void cancelFavorite(final ActivityDTO activityDTO) {
        CancelUserFavoriteCommand cmd = new CancelUserFavoriteCommand();
        cmd.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());
        cmd.setTargetId(activityDTO.getPostId());
        CancelFavoriteRequest request = new CancelFavoriteRequest(context, cmd, activityDTO);
        request.setId(REST_CANCEL_FAVORITE);
        request.setRestCallback(PostHandler.this);
        this.call(request.call());
    }

    public void unsupport() {
        return;
    }

    /**
     * onComplete runs before the toast and its result is ignored; this method always returns true.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        onComplete(request, response);

        // For example, a REST_DELETE response reaches onComplete but shows no toast, because it
        // falls through to the default case.
        switch (request.getId()) {
            case REST_LIKE:
                ToastManager.showToastShort(context,
                        context.getString(R.string.like_done));
                break;
            case REST_CANCEL_LIKE:
                ToastManager.showToastShort(context,
                        context.getString(R.string.like_cancel));
                break;
            case REST_FAVORITE:
                ToastManager.showToastShort(context,
                        context.getString(R.string.favorite_done));
                break;
            case REST_CANCEL_FAVORITE:
                ToastManager.showToastShort(context,
                        context.getString(R.string.favorite_cancel));
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDesc) {
        return onError(request, errorCode, errorDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Bulletin requests return before the switch, so they never show or hide the progress
        // indicator.
        if (request.getId() == REST_BULLETIN) {
            return;
        }
        // QUIT and DONE both hide progress, so it closes on either state; states not listed leave
        // it unchanged.
        switch (state) {
            case QUIT:
            case DONE:
                progressHide();
                break;
            case RUNNING:
                progressShow();
                break;
        }
    }

}
