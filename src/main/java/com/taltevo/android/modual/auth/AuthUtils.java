/*
 * Chooses the label for the address authentication menu from the namespace community type saved in
 * shared preferences. Commercial namespaces get the enterprise auth string, while residential,
 * mixed or unrecognised types keep the family info string.
 */
package com.taltevo.android.modual.auth;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.rest.namespace.NamespaceCommunityType;

/**
 * 认证
 */
public class AuthUtils {
    /**
     * 获取认证类型文字说明
     */
    public static String getAuthTypeName(Context context) {
        String menuServiceAddress = context.getString(R.string.menu_family_info);
        // A missing preference defaults to the mix code, and a stored code that fromCode does not
        // recognise also falls back to mix.
        NamespaceCommunityType namespaceCommunityType = NamespaceCommunityType.fromCode(
                SharedPreferenceManager.getString(context, "key_namespace_community_type", NamespaceCommunityType.COMMUNITY_MIX.getCode()));
        if(namespaceCommunityType == null) {
            namespaceCommunityType = NamespaceCommunityType.COMMUNITY_MIX;
        }
        switch(namespaceCommunityType){
            case COMMUNITY_RESIDENTIAL:
                break;
            case COMMUNITY_COMMERCIAL:
                menuServiceAddress = context.getString(R.string.menu_enterprise_auth);
                break;
            case COMMUNITY_MIX:
                break;
        }
        return menuServiceAddress;
    }
}
