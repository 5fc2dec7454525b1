/*
 * Turns a launchpad item's action type into the FragmentActionBase subclass that builds its page,
 * then lets that object create the fragment.
 */
package com.taltevo.android.vendor.modual.associationindex;

import android.support.v4.app.Fragment;

import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionActivitiesTab;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionBase;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionClub;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionInfoFlow;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionLaunchPad;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionResourceReservation;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionServiceAlliance;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionUnSupport;
import com.taltevo.android.vendor.modual.associationindex.actions.FragmentActionWebView;
import com.taltevo.rest.launchpad.ActionType;

/**
 * Picks the tab page of a launchpad item by its action type; other types get the unsupported page.
 */
public class FragmentActionController {

    public static Fragment newInstance(String actionName, Byte actionType, String actionData, boolean delayInit) {
        // A missing type becomes NONE's code, and each builder receives that code rather than
        // null.
        byte type = actionType == null ? ActionType.NONE.getCode() : actionType;
        ActionType action = ActionType.fromCode(type);
        FragmentActionBase fragmentAction;
        // A code that fromCode does not know is switched on as NONE, which has no case of its own
        // and so falls through to the unsupported page; the unknown byte still reaches that page's
        // builder.
        switch (action == null ? ActionType.NONE : action) {
            case NAVIGATION:
                fragmentAction = new FragmentActionLaunchPad(actionName, type, actionData);
                break;
            case POST_LIST:
                fragmentAction = new FragmentActionInfoFlow(actionName, type, actionData);
                break;
            case ACTIVITY:
                fragmentAction = new FragmentActionActivitiesTab(actionName, type, actionData);
                break;
            // Group lists and guilds share the club page.
            case LIST_GROUPS:
            case GUILD:
                fragmentAction = new FragmentActionClub(actionName, type, actionData);
                break;
            case RENTAL:
                fragmentAction = new FragmentActionResourceReservation(actionName, type, actionData);
                break;
            case SERVICEALLIANCE:
                fragmentAction = new FragmentActionServiceAlliance(actionName, type, actionData);
                break;
            // Both URL kinds open in the web view page.
            case OFFICIAL_URL:
            case THIRDPART_URL:
                fragmentAction = new FragmentActionWebView(actionName, type, actionData);
                break;
            default:
                fragmentAction = new FragmentActionUnSupport(actionName, type, actionData);
                break;
        }
        // delayInit is only passed on; each builder decides what it does with its fragment.
        return fragmentAction.newInstance(delayInit);
    }
}
