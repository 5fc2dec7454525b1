package com.taltevo.android.modual.launchpad.event;

import java.util.Map;

/**
 * Posted by the launchpad widgets on a tap; LaunchPadLayoutController adds the layout id and logs
 * it to the statistics agent.
 */
public class StatisticsEvent {
    public String eventName;
    public Map<String, String> param;
}
