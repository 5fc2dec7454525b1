/*
 * Sends activity-related REST calls through one host BaseFragmentActivity. Each public method
 * builds a command from its arguments and wraps it in the matching request type, along with the
 * host and any DTOs that request needs. It then gives the request its own numeric id, attaches the
 * caller's RestCallback and passes request.call() to the host's executeRequest. Nothing is
 * returned; results arrive only through the callback. Creating a sign-up order goes through
 * createSignUpOrder, which picks the V1 or V2 order API from the current payment platform.
 */
package com.taltevo.android.modual.activity;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.rest.activity.AddUserFavoriteRequest;
import com.taltevo.android.rest.activity.CancelSignUpRequest;
import com.taltevo.android.rest.activity.CheckInRequest;
import com.taltevo.android.rest.activity.CreateSignUpOrderRequest;
import com.taltevo.android.rest.activity.CreateSignUpOrderV2Request;
import com.taltevo.android.rest.activity.ListActivityAttachmentsRequest;
import com.taltevo.android.rest.activity.SignUpRequest;
import com.taltevo.android.rest.forum.DeleteTopicRequest;
import com.taltevo.android.rest.forum.GetTopicRequest;
import com.taltevo.android.rest.qrcode.GetQRCodeInfoRequest;
import com.taltevo.android.rest.user.CancelFavoriteRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.rest.activity.ActivityCancelSignupCommand;
import com.taltevo.rest.activity.ActivityCheckinCommand;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivitySignupCommand;
import com.taltevo.rest.activity.CreateSignupOrderCommand;
import com.taltevo.rest.activity.CreateSignupOrderV2Command;
import com.taltevo.rest.activity.ListActivityAttachmentsCommand;
import com.taltevo.rest.forum.DeleteTopicCommand;
import com.taltevo.rest.forum.GetTopicCommand;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.qrcode.GetQRCodeInfoCommand;
import com.taltevo.rest.user.AddUserFavoriteCommand;
import com.taltevo.rest.user.CancelUserFavoriteCommand;
import com.taltevo.rest.user.UserFavoriteTargetType;

public class ActivityRequestManager implements IActivityRequestManager {

    /**
     * The host activity is the context for every request and also the object that executes it, so
     * every call made by this manager runs through this one activity.
     */
    private BaseFragmentActivity mActivity;

    public ActivityRequestManager(BaseFragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * The forum, topic and community ids are copied into the command unchanged, including nulls.
     */
    @Override
    public void getTopic(Long forumId, Long topicId, Long communityId, RestCallback restCallback) {
        GetTopicCommand cmd = new GetTopicCommand();
        cmd.setForumId(forumId);
        cmd.setTopicId(topicId);
        cmd.setCommunityId(communityId);

        GetTopicRequest mRequest = new GetTopicRequest(mActivity, cmd);
        mRequest.setId(1001);
        mRequest.setRestCallback(restCallback);

        mActivity.executeRequest(mRequest.call());
    }

    /**
     * The topicId argument becomes the favorite's target id under the ACTIVITY target type; the
     * DTO is passed to the request separately from the command.
     */
    @Override
    public void addUserFavorite(Long topicId, ActivityDTO activityDTO, RestCallback restCallback) {
        AddUserFavoriteCommand command = new AddUserFavoriteCommand();
        command.setTargetId(topicId);
        command.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());

        AddUserFavoriteRequest request = new AddUserFavoriteRequest(mActivity, command, activityDTO);
        request.setId(1002);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    /**
     * This uses the same ACTIVITY target type as addUserFavorite, so the cancel refers to the same
     * target kind that add records.
     */
    @Override
    public void cancelUserFavorite(Long topicId, ActivityDTO activityDTO, RestCallback restCallback) {
        CancelUserFavoriteCommand command = new CancelUserFavoriteCommand();
        command.setTargetId(topicId);
        command.setTargetType(UserFavoriteTargetType.ACTIVITY.getCode());

        CancelFavoriteRequest request = new CancelFavoriteRequest(mActivity, command, activityDTO);
        request.setId(1003);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    /**
     * The caller builds the sign-up command itself; this method only wraps it with the activity
     * and post DTOs and sends it.
     */
    @Override
    public void enroll(ActivityDTO activityDTO, ActivitySignupCommand cmd, PostDTO postDTO, RestCallback restCallback) {
        SignUpRequest request = new SignUpRequest(mActivity, cmd, activityDTO, postDTO);
        request.setId(1004);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    @Override
    public void enrollCancel(ActivityDTO activityDTO, PostDTO postDTO, RestCallback restCallback) {
        ActivityCancelSignupCommand cmd = new ActivityCancelSignupCommand();
        // A null DTO produces a command with a null activity id instead of throwing, and the
        // request is still sent.
        cmd.setActivityId(activityDTO == null ? null : activityDTO.getActivityId());

        CancelSignUpRequest request = new CancelSignUpRequest(mActivity, cmd, activityDTO, postDTO);
        request.setId(1005);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    /**
     * The activity id is passed separately from the DTO, and only the id goes into the command.
     * Unlike the other requests, the post DTO is attached through a setter rather than the
     * constructor.
     */
    @Override
    public void checkIn(ActivityDTO activityDTO, Long activityId, PostDTO postDTO, RestCallback restCallback) {
        ActivityCheckinCommand cmd = new ActivityCheckinCommand();
        cmd.setActivityId(activityId);

        CheckInRequest request = new CheckInRequest(mActivity, cmd, activityDTO);
        request.setPostDTO(postDTO);
        request.setId(1006);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    @Override
    public void getQRCodeInfo(String qrid, RestCallback restCallback) {
        GetQRCodeInfoCommand cmd = new GetQRCodeInfoCommand();
        cmd.setQrid(qrid);

        GetQRCodeInfoRequest request = new GetQRCodeInfoRequest(mActivity, cmd);
        request.setId(1007);
        request.setRestCallback(restCallback);

        mActivity.executeRequest(request.call());
    }

    /**
     * activityId is not put into the command; it reaches only the request constructor. The
     * callback and id are set in the opposite order from other methods, which has no effect
     * because both are set before call().
     */
    @Override
    public void deleteTopic(Long forumId, Long topicId, Long activityId, RestCallback restCallback) {
        DeleteTopicCommand cmd = new DeleteTopicCommand();
        cmd.setForumId(forumId);
        cmd.setTopicId(topicId);
        DeleteTopicRequest request = new DeleteTopicRequest(mActivity, cmd, activityId);
        request.setRestCallback(restCallback);
        request.setId(1009);
        mActivity.executeRequest(request.call());
    }

    /**
     * pageAnchor is passed through unchanged to select the page of attachments.
     */
    @Override
    public void listActivityAttachments(Long activityId, Long pageAnchor, RestCallback restCallback) {
        ListActivityAttachmentsCommand command = new ListActivityAttachmentsCommand();
        command.setActivityId(activityId);
        command.setPageAnchor(pageAnchor);

        ListActivityAttachmentsRequest request = new ListActivityAttachmentsRequest(mActivity, command);
        request.setRestCallback(restCallback);
        request.setId(1011);
        mActivity.executeRequest(request.call());
    }

    /**
     * The V1 order command carries only the activity id.
     */
    private void createSignUpOrderV1(Long activityId, RestCallback restCallback) {
        CreateSignupOrderCommand command = new CreateSignupOrderCommand();
        command.setActivityId(activityId);

        CreateSignUpOrderRequest request = new CreateSignUpOrderRequest(mActivity, command);
        request.setRestCallback(restCallback);
        request.setId(1012);
        mActivity.executeRequest(request.call());
    }

    /**
     * Private, like V1, so callers reach it only through createSignUpOrder's platform check.
     */
    private void createSignUpOrderV2(Long activityId, RestCallback restCallback) {
        CreateSignupOrderV2Command command = new CreateSignupOrderV2Command();
        command.setActivityId(activityId);
        // The V2 command also sends this fixed client application name with every order.
        command.setClientAppName("Android_CShiDai");
        CreateSignUpOrderV2Request request = new CreateSignUpOrderV2Request(mActivity, command);
        request.setRestCallback(restCallback);
        request.setId(1013);
        mActivity.executeRequest(request.call());
    }

    /**
     * For example, when the platform value is 1 the V2 request with id 1013 is sent; any other
     * value sends the V1 request with id 1012.
     */
    @Override
    public void createSignUpOrder(Long activityId, RestCallback restCallback) {
        // Payment platform 1 uses the V2 order API
        if (StaticUtils.currentPaymentPlatform() == 1L) {
            createSignUpOrderV2(activityId, restCallback);
        } else {
            createSignUpOrderV1(activityId, restCallback);
        }
    }
}
