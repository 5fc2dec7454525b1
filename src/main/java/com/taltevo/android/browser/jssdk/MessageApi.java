/*
 * Lets a web page open chat screens. msgTo opens a conversation with the given id through
 * ConversationActivity, while openSession builds a conversation route carrying the id and a
 * back2main flag and opens it through Router. Both need an id readable as a long from the
 * argument, and they fail the JS call when it cannot be read.
 */
package com.taltevo.android.browser.jssdk;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;

public class MessageApi extends ApiWrapper {

    public MessageApi(FeatureProxy proxy) {
        super(proxy);
    }

    /**
     * 私聊
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void msgTo(final JsContext jsContext) {
        try {
            JSONObject jsonObject = jsContext.getArg();
            // Neither method reports success; the JS call is answered only when a JSONException
            // occurs.
            long targetChatId = jsonObject.getLong("id");
            ConversationActivity.actionConversation(getActivity(),
                    5,
                    targetChatId,
                    false);
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }

    /**
     * 打开会话
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void openSession(final JsContext jsContext) {
        try {
            JSONObject jsonObject = jsContext.getArg();
            long targetChatId = jsonObject.getLong("id");
            // back2main is optional and defaults to false.
            boolean isBackToMainFinished = jsonObject.getBoolean("back2main", false);
            // The route carries a fixed type of 2 alongside the id and the flag.
            Route route = new Route.Builder(getActivity())
                    .path("zl://conversation/open")
                    .withParam("type", 2)
                    .withParam("id", targetChatId)
                    .withParam("back2main", isBackToMainFinished)
                    .build();
            Router.open(route);
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }
}
