/*
 * Sends real requests through RestRequestBase and the shared queue to a local server and records
 * what comes back. Outcome captures the response, error code and latest state from the callback.
 * The test also subscribes to the EventBus to collect authorization changes. setUp starts the
 * server and registers before any request, tearDown unregisters and stops it, and send blocks so
 * results are read only after they arrive.
 */
package com.taltevo.android.volley.vendor;

import android.content.Context;

import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.rest.user.ListUserRelatedScenesWithParamRequest;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.ui.user.ListUserRelatedScenesCommand;
import com.taltevo.rest.ui.user.SceneDTO;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;
import com.taltevo.rest.user.LogonCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** One REST call through RestRequestBase, GsonRequest and the queue to the stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class RestRequestBaseTest {

    private StandInServer server;
    private Context context;
    /**
     * Filled in the order events are posted; the token test reads them by index.
     */
    private final List<AuthChangedEvent> authEvents = new ArrayList<>();

    /**
     * Keeps only the last value of each callback, so one Outcome serves one request.
     */
    private static class Outcome implements RestCallback {
        RestResponseBase response;
        int errCode;
        RestRequestBase.RestState state;

        @Override
        public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
            this.response = response;
            return true;
        }

        @Override
        public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
            this.errCode = errCode;
            return true;
        }

        @Override
        public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            this.state = state;
        }
    }

    @Subscribe
    public void onAuthChanged(AuthChangedEvent event) {
        authEvents.add(event);
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    private Outcome send(RestRequestBase request) {
        Outcome outcome = new Outcome();
        request.setRestCallback(outcome);
        RestRequestManager.addRequest(request.call(), this);
        // The wait ends on DONE, or on QUIT once at least one auth event has been collected; the
        // token test relies on the second branch.
        StandIn.waitFor(() -> outcome.state == RestRequestBase.RestState.DONE
                || outcome.state == RestRequestBase.RestState.QUIT && !authEvents.isEmpty());
        return outcome;
    }

    /**
     * The scenes request needs no parameters, so it serves as a probe of token handling.
     */
    private Outcome scenes() {
        return send(new ListUserRelatedScenesWithParamRequest(context, new ListUserRelatedScenesCommand()));
    }

    @Test
    public void answerIsParsedIntoTheResponseClass() {
        // The account's community is set to 1001 and its token saved under the key the request
        // reads, so the answer lists that community's scene.
        Account account = server.part(CoreEndpoints.class).createAccount("13800000001", "digest");
        account.currentCommunityId = 1001L;
        Preferences.saveString(context, "pref_key_token", server.issueToken(account));

        Outcome outcome = scenes();

        UserListUserRelatedScenesRestResponse response = (UserListUserRelatedScenesRestResponse) outcome.response;
        assertEquals(200, (int) response.getErrorCode());
        SceneDTO scene = response.getResponse().get(0);
        // The expected token pairs with the community id 1001 set above.
        assertEquals("community-1001", scene.getSceneToken());
        assertEquals(Long.valueOf(1001), scene.getCommunityId());
        assertEquals("Garden Court", scene.getName());
    }

    @Test
    public void unknownTokenPostsInvalidAndNoTokenPostsIdle() {
        // First a token the server never issued, then an empty one. The first event must be
        // INVALID and the second IDLE.
        Preferences.saveString(context, "pref_key_token", "stale");
        scenes();
        Preferences.saveString(context, "pref_key_token", "");
        scenes();

        assertEquals(AuthorizationState.INVALID.code, authEvents.get(0).status);
        assertEquals(AuthorizationState.IDLE.code, authEvents.get(1).status);
    }

    @Test
    public void otherErrorCodeGoesToOnRestError() {
        LogonCommand command = new LogonCommand();
        command.setUserIdentifier("13800000009");
        command.setPassword("wrong");
        // An anonymous subclass whose initializer calls setApi sends the logon command to
        // /user/logon without a dedicated request class.
        Outcome outcome = send(new RestRequestBase(context, command) {
            {
                setApi("/user/logon");
            }
        });

        // A wrong password yields the account error code through onRestError, and the response
        // stays null because onRestComplete was not called.
        assertEquals(CoreEndpoints.ERR_ACCOUNT, outcome.errCode);
        assertNull(outcome.response);
    }
}
