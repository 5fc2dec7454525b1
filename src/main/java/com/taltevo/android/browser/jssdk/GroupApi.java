/*
 * Joins the user to a group chat at a page's request and opens that conversation when the server
 * accepts. joinInGroupChat reads the ids, shows a progress indicator and sends the join request
 * with this object as its callback. onRestStateChanged hides the indicator when the request
 * reaches QUIT or DONE, and onRestComplete opens the conversation and finishes the current
 * activity.
 */
package com.taltevo.android.browser.jssdk;

import com.taltevo.android.R;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

public class GroupApi extends ApiWrapper implements RestCallback {

    private static final String TAG = GroupApi.class.getSimpleName();

    private static final int REST_ID_JOIN_GROUP = 1;

    /**
     * Kept from the latest join call because onRestComplete needs the group id; a second call
     * before the response replaces both.
     */
    private long mGroupId;
    private long mInviterId;

    public GroupApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface({RunOnType.UI_THREAD})
    public void joinInGroupChat(JsContext jsContext) {

        try {
            JSONObject args = jsContext.getArg();
            // If reading either id throws, the call fails before any progress is shown or request
            // sent.
            mGroupId = args.getLong("groupId");
            mInviterId = args.getLong("inviterId");

            showProgress(R.string.waiting);
            RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
            cmd.setGroupId(mGroupId);
            cmd.setInviterId(mInviterId);
            RequestToJoinGroupByQRCodeRequest request = new RequestToJoinGroupByQRCodeRequest(getContext(), cmd);
            request.setRestCallback(this);
            request.setId(REST_ID_JOIN_GROUP);
            RestRequestManager.addRequest(request.call(), this);

        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Uses the stored group id rather than anything from the response.
        ConversationActivity.actionConversation(getActivity(), 2, mGroupId);
        getActivity().finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Returns false and sends nothing back to the page.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
            // The indicator is hidden on QUIT as well as DONE; every other state leaves it shown.
            case QUIT:
            case DONE:
                hideProgress();
                break;
            default:
                break;
        }
    }
}
