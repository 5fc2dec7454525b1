package com.taltevo.android.access;

import com.taltevo.android.access.strategyImpl.AuthAccessStrategy;
import com.taltevo.android.access.strategyImpl.EnterpriseCommunityForumAccessStrategy;
import com.taltevo.android.access.strategyImpl.EnterpriseCommunityServiceAccessStrategy;
import com.taltevo.android.access.strategyImpl.ResidentCommunityForumAccessStrategy;
import com.taltevo.android.access.strategyImpl.ResidentCommunityServiceAccessStrategy;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.rest.ui.user.SceneType;

/**
 * Each constant pairs a numeric code with one strategy class for resident scenes and one for
 * enterprise scenes. AUTH uses the same class for both.
 */
public enum Access{
    /**
     * 服务
     */
    SERVICE(1, ResidentCommunityServiceAccessStrategy.class, EnterpriseCommunityServiceAccessStrategy.class),
    /**
     * 论坛
     */
    FORUM(2, ResidentCommunityForumAccessStrategy.class, EnterpriseCommunityForumAccessStrategy.class),
    /**
     * 权限
     */
    AUTH(3, AuthAccessStrategy.class, AuthAccessStrategy.class);

    private int code;
    private Class<? extends AccessStrategyBase> resident;
    private Class<? extends AccessStrategyBase> enterprise;

    Access(int code, Class<? extends AccessStrategyBase> resident, Class<? extends AccessStrategyBase> enterprise){
        this.code = code;
        this.resident = resident;
        this.enterprise = enterprise;
    }

    /**
     * Returns null for an unknown code, so callers must check before use.
     */
    public static Access fromCode(int code){
        for (Access access : Access.values()) {
            if (access.code == code) {
                return access;
            }
        }
        return null;
    }

    /**
     * The scene type is read on every call, so the result follows scene switches. It is null when
     * the scene type is unknown or not listed, and AccessController then denies access.
     */
    public Class<? extends AccessStrategyBase> getClazz(){
        Class<? extends AccessStrategyBase> clazz = null;
        String sceneType = SceneHelper.getSceneType();
        SceneType sceneType1 = SceneType.fromCode(sceneType);
        if (null != sceneType1) {
            switch (sceneType1) {
                case PM_ADMIN://物业公司管理员
                case PARK_TOURIST://园区游客
                case ENTERPRISE://企业管理员
                case ENTERPRISE_NOAUTH://公司未认证
                    clazz = enterprise;
                    break;
                case DEFAULT://普通用户
                case FAMILY://家庭
                    clazz = resident;
                    break;
                // Any other scene type gets no strategy.
                default:

                    break;
            }
        }
        return clazz;
    }
}
