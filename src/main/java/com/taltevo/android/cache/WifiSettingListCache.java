/*
 * Maps WifiSettingDTO objects to rows of a content-provider table and back, with every read and
 * write scoped by owner type and owner id. updateAll either deletes an owner's rows or turns the
 * list into ContentValues and passes them, with the owner filter, to the provider's function_cache
 * call. get queries with the same filter and builds one DTO per cursor row. build reads columns by
 * position, so PROJECTION order and the index constants must stay in step.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.wifi.WifiSettingDTO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class WifiSettingListCache {

	private static final String TAG = WifiSettingListCache.class.getName();

	public static final String TABLE_NAME = "table_wifi_setting_list_cache";
	private static final String KEY_MAIN_ID = "_id";
	private static final String KEY_ID = "id";
	private static final String KEY_OWNER_TYPE = "owner_type";
	private static final String KEY_OWNER_ID = "owner_id";
	private static final String KEY_SSID = "ssid";
	private static final String KEY_CREATOR_UID = "creator_uid";
	private static final String KEY_DELETE_UID = "delete_uid";
	private static final String KEY_CREATE_TIME = "key_create_time";

 	/**
 	 * login_account and table_version are never put by deConstruct, so this class leaves them to
 	 * whatever writes the rows.
 	 */
 	public static final String SQL_CREATE_TABLE = "create table if not exists "
		    + TABLE_NAME
		    + " ("
		    + KEY_MAIN_ID + " integer primary key autoincrement, "
			+ KEY_ID + " bigint, "
			+ KEY_OWNER_TYPE + " text, "
			+ KEY_OWNER_ID + " bigint, "
			+ KEY_SSID + " text, "
			+ KEY_CREATOR_UID + " bigint, "
			+ KEY_DELETE_UID + " bigint, "
			+ KEY_CREATE_TIME + " bigint, "
			+ "login_account bigint, table_version integer"
		    + ");";

	/**
	 * Positions here fix the index constants below, e.g. KEY_SSID sits at index 4, which is _SSID.
	 */
	public static final String[] PROJECTION = { KEY_MAIN_ID, KEY_ID, KEY_OWNER_TYPE, KEY_OWNER_ID, KEY_SSID, KEY_CREATOR_UID, KEY_DELETE_UID, KEY_CREATE_TIME};
	private static final Uri mUri = CacheProvider.CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE;


	private static final int _MAIN_ID = 0;
	private static final int _ID = 1;
	private static final int _OWNER_TYPE = 2;
	private static final int _OWNER_ID = 3;
	private static final int _SSID = 4;
	private static final int _CREATOR_UID = 5;
	private static final int _DELETE_UID = 6;
	private static final int _CREATE_TIME = 7;

	/**
	 * Reads the cursor's current row without moving it; callers advance it, as get does with
	 * moveToNext. A null cursor gives null.
	 */
	public static WifiSettingDTO build(Cursor cursor) {

		if (null == cursor) {
			return null;
		}

		WifiSettingDTO wifiSettingDTO = new WifiSettingDTO();

		wifiSettingDTO.setId(cursor.getLong(_ID));
		wifiSettingDTO.setOwnerType(cursor.getString(_OWNER_TYPE));
		wifiSettingDTO.setOwnerId(cursor.getLong(_OWNER_ID));
		wifiSettingDTO.setSsid(cursor.getString(_SSID));
		wifiSettingDTO.setCreatorUid(cursor.getLong(_CREATOR_UID));
		wifiSettingDTO.setDeleteUid(cursor.getLong(_DELETE_UID));
		// Always wraps the stored millis in a Timestamp, even for rows whose create time
		// deConstruct left out.
		wifiSettingDTO.setCreateTime(new Timestamp(cursor.getLong(_CREATE_TIME)));

		return wifiSettingDTO;
	}
	/**
	 * Leaves _id out, so the table's autoincrement key identifies rows. A null dto gives null,
	 * which then sits as a null slot in updateAll's array.
	 */
	private static ContentValues deConstruct(WifiSettingDTO dto){

		if (null == dto) {
			return null;
		}

		ContentValues cv = new ContentValues();

		cv.put(KEY_ID, dto.getId());
		cv.put(KEY_OWNER_TYPE, dto.getOwnerType());
		cv.put(KEY_OWNER_ID, dto.getOwnerId());
		cv.put(KEY_SSID, dto.getSsid());
		cv.put(KEY_CREATOR_UID, dto.getCreatorUid());
		cv.put(KEY_DELETE_UID, dto.getDeleteUid());
		// With no create time the column is simply absent from the values instead of being put as
		// null.
		if(dto.getCreateTime() != null){
			cv.put(KEY_CREATE_TIME, dto.getCreateTime().getTime());
		}
		return cv;
	}

	/**
	 * insert or update some wifiSettingDTO
	 * @param mContext
	 * @param ownerType
	 * @param ownerId
	 * @param wifiSettingDTOList
	 */
	public static synchronized void updateAll(Context mContext,String ownerType, Long ownerId, List<WifiSettingDTO> wifiSettingDTOList){
		// Single quotes in ownerType are doubled to keep the literal intact. For example, "O'x"
		// and 5 give owner_type = 'O''x' AND owner_id = 5. A null ownerType becomes the text null
		// through String.valueOf. The synchronized method serializes calls to updateAll on this
		// class, but get does not take that lock.
		String where = new StringBuilder().append(KEY_OWNER_TYPE).append(" = '").append(String.valueOf(ownerType).replace("'", "''")).append("'")
				.append(" AND ").append(KEY_OWNER_ID).append(" = ").append(ownerId).toString();

		ContentResolver cr = mContext.getContentResolver();

		/*** 如果传进来的是空的话，则把指定owner的所有wifi设置清除*/
		if(null == wifiSettingDTOList || wifiSettingDTOList.size() == 0){
			cr.delete(mUri, where, null);
		} else {
			// One ContentValues per DTO, in list order.
			ContentValues[] cvs = new ContentValues[wifiSettingDTOList.size()];
			for(int index = 0;  index < wifiSettingDTOList.size(); index++){
				cvs[index] = deConstruct(wifiSettingDTOList.get(index));
			}
			/*** 操作数据库由CacheProvider提供 */
			Bundle data = CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, where, null, cvs);
			// The provider does the write in its call handler under the method name
			// function_cache. The bundle carries the URI, the owner filter and the new rows.
			cr.call(CacheProvider.CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "function_cache", null, data);
		}
	}

	/**
	 * 读取指定owner的缓存列表
	 * @param mContext
	 * @param ownerType
	 * @param ownerId
	 * @return List<WifiSettingDTO>
	 */
	public static List<WifiSettingDTO> get(Context mContext,String ownerType, Long ownerId){
		// Must build the same filter as updateAll, so both address the same owner's rows.
		String where = new StringBuilder().append(KEY_OWNER_TYPE).append(" = '").append(String.valueOf(ownerType).replace("'", "''")).append("'")
				.append(" AND ").append(KEY_OWNER_ID).append(" = ").append(ownerId).toString();

		List<WifiSettingDTO> wifiSettingDTOs = new ArrayList<WifiSettingDTO>();
		ContentResolver cr = mContext.getContentResolver();

		Cursor cursor = null;
		try {
			// No sort order is given, so rows come in whatever order the provider returns.
			cursor = cr.query(CacheProvider.CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, PROJECTION, where, null, null);
			if(null != cursor){
				while(cursor.moveToNext()) {
					wifiSettingDTOs.add(build(cursor));
				}
			}
			return wifiSettingDTOs;
		} finally {
			// The finally runs after the return as well, so the cursor goes to Utils.close on
			// every exit. It is null there if query threw.
			Utils.close(cursor);
		}
	}
}
