/*
 * Write-only parameter holder carrying a scene token and a list of LaunchPadItemSort entries, each
 * pairing an item id with a default order.
 */
package com.taltevo.rest.ui.launchpad;

import com.taltevo.rest.ui.user.LaunchPadItemSort;

import java.util.List;

public class ReorderLaunchPadItemBySceneCommand {
    private String sceneToken;
    private List<LaunchPadItemSort> sorts;

    public void setSceneToken(String sceneToken) {
        this.sceneToken = sceneToken;
    }

    public void setSorts(List<LaunchPadItemSort> sorts) {
        this.sorts = sorts;
    }
}
