package com.taltevo.android.access.strategyImpl;

import android.app.Activity;

import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;

public class ResidentCommunityServiceAccessStrategy extends AccessStrategyBase implements IAccessStrategy {

    public ResidentCommunityServiceAccessStrategy(Activity activity, String title) {
        super(activity, title);
    }

    @Override
    public boolean accessStrategy() {
        return verifyMember("认证住址后才能使用此服务，现在去认证？");
    }
}
