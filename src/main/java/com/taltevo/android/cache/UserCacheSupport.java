/*
 * Keeps the current user's info as a JSON string in local preferences under one key and reads it
 * back through the same JSON helper. update also stores the user's id under a second key. A null
 * update skips that second write, so the last logged-in id stays after the info is cleared.
 */
package com.taltevo.android.cache;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.user.UserInfo;

public class UserCacheSupport{
    
	public final static String TAG = UserCacheSupport.class.getName();

    private static final String PREF_USERINFO = "pref_userinfo";
    
    public static UserInfo get(Context mContext){
		// Reads the key that update writes, so both must use PREF_USERINFO; an empty string is the
		// fallback when nothing was saved.
		return GsonHelper.fromJson(LocalPreferences.getString(mContext, PREF_USERINFO, ""), UserInfo.class);
    }

    /***
     * 设置本地缓存的用户信息，传递null表示清空缓存<br>
     * <p>使用Java 的 Sync关键词,确保保存到缓存中的信息在多线程中同步</p>
     */
    public static synchronized void update(Context mContext, UserInfo userInfo){

		LocalPreferences.saveString(mContext, PREF_USERINFO, GsonHelper.toJson(userInfo));

        /*** 保存上次登录的用户ID*/
        if(null != userInfo){
            // Only reached for non-null info, so clearing with null keeps the previous last-logon
            // id.
            LocalPreferences.saveLong(mContext, "pref_key_last_logon_uid", userInfo.getId());
        }
    }

}
