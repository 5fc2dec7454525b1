package com.taltevo.android.access.strategyImpl;

import android.app.Activity;

import com.taltevo.android.access.AccessStrategyBase;
import com.taltevo.android.access.IAccessStrategy;

public class EnterpriseCommunityForumAccessStrategy extends AccessStrategyBase implements IAccessStrategy {

    public EnterpriseCommunityForumAccessStrategy(Activity activity, String title) {
        super(activity, title);
    }

    @Override
    public boolean accessStrategy() {
        return verifyMember("认证公司后才能在此发帖，现在去认证？");
    }
}
