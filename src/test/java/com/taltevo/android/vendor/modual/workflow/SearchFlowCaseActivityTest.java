/*
 * Files two claims as CAI, then as ADA searches her to-do cases for a word found in only one of
 * their titles. The search screen is opened by its route with the to-do search parameters. The
 * result screen it starts must list the matching claim and not the other.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;

/** Searching my to-do cases by a word of their content. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowCaseActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void keywordFindsTheMatchingCase() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        MyTaskActivityTest.fileClaim("出差打车");
        MyTaskActivityTest.fileClaim("团建餐费");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity tasks = ServicesTesting.item("我的任务");
        // Waiting for the second claim makes the search run over a list that holds both.
        SocialTesting.waitForText(tasks, "团建餐费");
        Router.open(tasks, "zl://workflow/search?searchType=1&sourceType=0&module_id=52000");
        Activity search = ServicesTesting.next();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("打车");
        // The search starts a separate result screen, which next returns.
        search.findViewById(R.id.btn_search).performClick();
        Activity found = ServicesTesting.next();
        SocialTesting.waitForText(found, "出差打车");
        // The other claim lacks the keyword, so it must not appear.
        assertFalse(ServicesTesting.shows(found, "团建餐费"));
    }
}
