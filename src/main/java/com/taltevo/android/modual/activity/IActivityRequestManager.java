/*
 * Declares the server calls of the activity module: loading and deleting a topic, adding and
 * cancelling favourites, enrolling and cancelling enrolment, check-in, code lookup, paging
 * attachments and creating sign-up orders. Every method returns void and takes a RestCallback, so
 * the result reaches the caller through that callback rather than as a return value.
 */
package com.taltevo.android.modual.activity;

import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.activity.ActivitySignupCommand;
import com.taltevo.rest.forum.PostDTO;

public interface IActivityRequestManager {

    void getTopic(Long forumId, Long topicId, Long communityId, RestCallback restCallback);

    void addUserFavorite(Long topicId, ActivityDTO activityDTO, RestCallback restCallback);

    void cancelUserFavorite(Long topicId, ActivityDTO activityDTO, RestCallback restCallback);

    void enroll(ActivityDTO activityDTO, ActivitySignupCommand cmd, PostDTO postDTO, RestCallback restCallback);

    void enrollCancel(ActivityDTO activityDTO, PostDTO postDTO, RestCallback restCallback);

    void checkIn(ActivityDTO activityDTO, Long activityId, PostDTO postDTO, RestCallback restCallback);

    void getQRCodeInfo(String qrid, RestCallback restCallback);

    void deleteTopic(Long forumId, Long topicId, Long activityId, RestCallback restCallback);

    void listActivityAttachments(Long activityId, Long pageAnchor, RestCallback restCallback);

    void createSignUpOrder(Long activityId, RestCallback restCallback);
}
