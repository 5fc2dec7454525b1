package com.taltevo.android.forum;

import com.taltevo.android.testing.AppStart;

import java.io.IOException;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

/**
 * The forum and web tests' stand-in: two neighbours living in Garden Court, Ann and Bob. Logging
 * on, routes and finding views go through AppStart and SocialTesting.
 */
public final class ForumTesting {

    public static final String ANN = "13700000001";
    public static final String BOB = "13700000002";

    private ForumTesting() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = AppStart.start(ANN, BOB);
        String[][] people = {{ANN, "Ann"}, {BOB, "Bob"}};
        for (String[] p : people) {
            Account account = server.part(CoreEndpoints.class).account(p[0]);
            account.currentCommunityId = 1001L;
            account.profile.addProperty("nickName", p[1]);
        }
        return server;
    }
}
