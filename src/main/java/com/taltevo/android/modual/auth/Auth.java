/*
 * Maps each namespace community type code to two AuthStrategyBase subclasses, one for the
 * registration flow and one for ordinary authentication. AuthController looks up a constant with
 * fromCode and creates the chosen class by reflection, so every class listed here needs a public
 * (Activity, String) constructor.
 */
package com.taltevo.android.modual.auth;

import com.taltevo.android.modual.auth.strategy.CommunityCommercialAuth;
import com.taltevo.android.modual.auth.strategy.CommunityCommercialRegistAuth;
import com.taltevo.android.modual.auth.strategy.CommunityMixAuth;
import com.taltevo.android.modual.auth.strategy.CommunityMixReigstAuth;
import com.taltevo.android.modual.auth.strategy.CommunityResidentialAuth;
import com.taltevo.android.modual.auth.strategy.CommunityResidentialRegistAuth;
import com.taltevo.rest.namespace.NamespaceCommunityType;

public enum Auth {
    COMMUNITY_RESIDENTIAL(NamespaceCommunityType.COMMUNITY_RESIDENTIAL.getCode(), CommunityResidentialRegistAuth.class, CommunityResidentialAuth.class),
    COMMUNITY_COMMERCIAL(NamespaceCommunityType.COMMUNITY_COMMERCIAL.getCode(), CommunityCommercialRegistAuth.class,CommunityCommercialAuth.class),
    COMMUNITY_MIX(NamespaceCommunityType.COMMUNITY_MIX.getCode(), CommunityMixReigstAuth.class, CommunityMixAuth.class);

    private String code;
    private Class<? extends AuthStrategyBase> authImpl;
    private Class<? extends AuthStrategyBase> registAuthImpl;

    /**
     * The registration class comes before the regular one in the arguments, which is the reverse
     * of the field order.
     */
    Auth(String code, Class<? extends AuthStrategyBase> registAuthImpl, Class<? extends AuthStrategyBase> authImpl) {
        this.code = code;
        this.registAuthImpl = registAuthImpl;
        this.authImpl = authImpl;
    }

    /**
     * Scans the three constants in order and returns null when no code matches, so callers must
     * check for null.
     */
    public static Auth fromCode(String code) {
        Auth result = null;
        Auth[]auths = Auth.values();
        for(Auth auth : auths) {
            if(auth != null && auth.getCode().equals(code)) {
                result = auth;
                break;
            }
        }
        return result;
    }

    public String getCode() {
        return code;
    }

    public Class<? extends AuthStrategyBase> getAuthImpl() {
        return authImpl;
    }

    public Class<? extends AuthStrategyBase> getRegistAuthImpl() {
        return registAuthImpl;
    }
}
