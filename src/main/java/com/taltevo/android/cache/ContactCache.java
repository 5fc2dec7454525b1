/*
 * Caches contacts per api key in the cache content provider's contact table, turning Contact
 * objects into ContentValues and rebuilding them from cursor rows. Writes go through
 * updateContactData, which converts the list and hands all rows, with a selection on the api key,
 * to the provider's "function_cache" call in one Bundle; a null or empty list instead deletes
 * every row for that key. Reads query by api key and rebuild rows with build, which reads columns
 * by fixed position, so PROJECTION and the index constants must stay in the same order. getDataMap
 * groups contacts by section and sorts each group, while searchContact matches keywords against
 * names and, in enterprise scenes, phone numbers.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.ui.user.SceneType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 联系人获取
 */
public class ContactCache{
    private static final String TAG = ContactCache.class.getName();
    /**
     * Every query, delete and provider call in this class targets this one URI.
     */
    private static final Uri URI = CacheProvider.CacheUri.CONTACT;

    /**数据表表达式*/
    public static final String TABLE_NAME = "table_contact";
    /**
     * Maps to Android's standard _id column, created below as the autoincrement primary key.
     */
    public static final String KEY_MAIN_ID = BaseColumns._ID;

    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DETAIL_ID = "detail_id";
    public static final String KEY_API_KEY = "api_key";
    public static final String KEY_SECTION = "section";

    /**不用于显示，用于排序和搜索，取显示名。*/
    public static final String KEY_ORDER_KEY = "order_key";
    public static final String KEY_AVATAR = "avatar";
    /**显示名*/
    public static final String KEY_DISPLAY_NAME = "display_name";
    /**附标题*/
    public static final String KEY_SUBNAME = "subname";
    /**附加描述*/
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_JOB_POSITION = "job_position";
    public static final String KEY_VISIABLE_FLAG = "visiable_flag";
    public static final String KEY_CONTACT_JSON = "contact_json";

    /**
     * The login_account and table_version columns are created here but are neither in PROJECTION
     * nor written by toContentValues, so this class never reads or sets them.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
    		+ KEY_MAIN_ID + " integer primary key autoincrement, " 
    		+ KEY_ID + " bigint, " 
    		+ KEY_USER_ID + " bigint, " 
    		+ KEY_DETAIL_ID + " bigint, " 
    		+ KEY_API_KEY + " text, " 
    		+ KEY_SECTION + " text, " 
    		+ KEY_ORDER_KEY + " text, " 
    		+ KEY_AVATAR + " text, " 
    		+ KEY_DISPLAY_NAME + " text, " 
    		+ KEY_SUBNAME + " text, " 
    		+ KEY_DESCRIPTION + " text, " 
    		+ KEY_PHONE + " text, "
    		+ KEY_JOB_POSITION + " text, "
    		+ KEY_VISIABLE_FLAG + " integer, " 
    		+ KEY_CONTACT_JSON + " text, "
    		+ "login_account bigint, "
    		+ "table_version integer); ";
    
    /**
     * The position of each name here is the cursor column index build reads, so _DISPLAY_NAME = 8
     * must name the ninth entry; reorder both together or every field shifts.
     */
    private static final String[] PROJECTION = {
    	KEY_MAIN_ID, 
    	KEY_ID, 
    	KEY_USER_ID, 
    	KEY_DETAIL_ID, 
    	KEY_API_KEY, 
    	KEY_SECTION, 
    	KEY_ORDER_KEY, 
    	KEY_AVATAR, 
    	KEY_DISPLAY_NAME, 
    	KEY_SUBNAME, 
    	KEY_DESCRIPTION, 
    	KEY_PHONE, 
    	KEY_JOB_POSITION, 
    	KEY_VISIABLE_FLAG, 
    	KEY_CONTACT_JSON
    };
    private static final int _MAIN_ID = 0;
    private static final int _ID = 1;
    private static final int _USER_ID = 2;
    private static final int _DETAIL_ID = 3;
    private static final int _API_KEY = 4;
    private static final int _SECTION = 5;
    private static final int _ORDER_KEY = 6;
    private static final int _AVATAR = 7;
    private static final int _DISPLAY_NAME = 8;
    private static final int _SUBNAME = 9;
    private static final int _DESCRIPTION = 10;
    private static final int _PHONE = 11;
    private static final int _JOB_POSITION = 12;
    private static final int _VISIABLE_FLAG = 13;
    private static final int _CONTACT_JSON = 14;

    /**
     * Returns null for a null contact, so callers can end up with null slots in the values array.
     * The main _id column is left out and the provider assigns it.
     */
    private static ContentValues toContentValues(String apiKey, Contact contact) {
        ContentValues contentvalues = null;
        
        if(contact != null) {
            contentvalues = new ContentValues();

            contentvalues.put(KEY_ID, contact.getId());
            contentvalues.put(KEY_USER_ID, contact.getUserId());
            contentvalues.put(KEY_DETAIL_ID, contact.getDetailId());
            contentvalues.put(KEY_API_KEY, apiKey);
            contentvalues.put(KEY_SECTION, contact.getSection());
            // The order key column is filled from the display name, not from the contact's own
            // order key, so a contact read back by build gets its display name as its order key.
            contentvalues.put(KEY_ORDER_KEY, contact.getDisplayName());
            contentvalues.put(KEY_AVATAR, contact.getAvatar());
            contentvalues.put(KEY_DISPLAY_NAME, contact.getDisplayName());
            contentvalues.put(KEY_SUBNAME, contact.getSubName());
            contentvalues.put(KEY_DESCRIPTION, contact.getDescription());
            contentvalues.put(KEY_PHONE, contact.getPhone());
            contentvalues.put(KEY_JOB_POSITION, contact.getJobPosition());
            // A null flag is stored as 0, so after a round trip it reads back as 0, not null.
            contentvalues.put(KEY_VISIABLE_FLAG, contact.getVisiableFlag() == null ? (byte) 0 : contact.getVisiableFlag().byteValue());
            contentvalues.put(KEY_CONTACT_JSON, contact.getContactJson());
        }
        
        
        return contentvalues;
    }

    /**
     * Rebuilds a Contact from the cursor's current row using the fixed column indexes; the caller
     * must already have moved the cursor onto a row. Returns null only for a null cursor. The api
     * key and _id columns are not copied back. If a NullPointerException occurs part way through,
     * it is printed and the partly filled contact is still returned.
     */
    private static Contact build(Cursor cursor) {
    	Contact gc = null;
    	try {
    		if (cursor != null){
        		gc = new Contact();
        		
        		gc.setId(cursor.getLong(_ID));
                gc.setUserId(cursor.getLong(_USER_ID));
                gc.setDetailId(cursor.getLong(_DETAIL_ID));
                gc.setSection(cursor.getString(_SECTION));
                gc.setOrderKey(cursor.getString(_ORDER_KEY));
                gc.setAvatar(cursor.getString(_AVATAR));
                gc.setDisplayName(cursor.getString(_DISPLAY_NAME));
                gc.setSubName(cursor.getString(_SUBNAME));
                gc.setDescription(cursor.getString(_DESCRIPTION));
                gc.setPhone(cursor.getString(_PHONE));
                gc.setJobPosition(cursor.getString(_JOB_POSITION));
                // The int column is narrowed to a byte, keeping only its low 8 bits.
                gc.setVisiableFlag((byte) cursor.getInt(_VISIABLE_FLAG));
                gc.setContactJson(cursor.getString(_CONTACT_JSON));
        	}
    	} catch (NullPointerException e){
    		e.printStackTrace();
    	}
        return gc;
    }

    /**
     * Returns every cached contact for the api key, in the provider's order because no sort order
     * is passed. An empty list means no rows or a null cursor. Unlike getDataMap, context is not
     * checked for null.
     */
    public static List<Contact> getData(Context context, String api_key) {
        ContentResolver mResolver = context.getContentResolver();
        String selection = KEY_API_KEY + " = '" + api_key + "'";
        List<Contact> mList = new ArrayList<Contact>();
        Cursor mCursor = null;
            try {
                mCursor = mResolver.query(URI, PROJECTION, selection, null, null);
                while(mCursor != null && mCursor.moveToNext()) {
                    mList.add(build(mCursor));
                }
            } finally {
            	// Runs in finally so the cursor is released even if build or moveToNext throws.
            	Utils.close(mCursor);
            }
        return mList;
    }

    /**
     * 按section分组读取联系人，每组内排序。
     */
    public static Map<String, List<Contact>> getDataMap(Context context, String api_key) {
        long millis = System.currentTimeMillis();
        // LinkedHashMap keeps sections in the order their first contact appears in the cursor.
        Map<String, List<Contact>> mMap = new LinkedHashMap<String, List<Contact>>();
        // A null context or an api key rejected by Utils.isNullString yields an empty map without
        // querying.
        if(context != null && !Utils.isNullString(api_key)) {
            ContentResolver mResolver = context.getContentResolver();
            String selection = KEY_API_KEY + " = '" + api_key + "'";

            Cursor mCursor = null;
            try {
                mCursor = mResolver.query(URI, PROJECTION, selection, null, null);
                if(mCursor != null) {
                    while(mCursor.moveToNext()) {
                        Contact contact = build(mCursor);
                        if(contact != null) {
                            List<Contact> list;
                            // Contacts are bucketed by section. For rows with sections A, B, A the
                            // result is {A: [first, third], B: [second]}. A null section becomes
                            // its own key.
                            if(mMap.containsKey(contact.getSection()))
                                list = mMap.get(contact.getSection());
                            else {
                                list = new ArrayList<Contact>();
                                mMap.put(contact.getSection(), list);
                            }
                            list.add(contact);
                        }
                    }
                    
                    Set<String> keySet = mMap.keySet();
                    for(String string : keySet) {
                        List<Contact> list = mMap.get(string);
                        // Sorts each section's list in place using Contact's natural ordering, so
                        // sections keep first-seen order while entries inside each are ordered.
                        Collections.sort(list);	// 对每个分组排序
                    }
                }
            } finally {
            	Utils.close(mCursor);
            }
            // Timing and the selection are logged only when a query actually ran.
            long millis2 = System.currentTimeMillis();
            ELog.d("Contact", selection);
            ELog.d("Contact", "load db data:" + (millis2-millis) + "ms");
        }
        return mMap;
    }
    
    /**
     * Replaces the cached contacts for the api key. A non-empty list is sent to the provider in
     * one call through updateData. A null or empty list skips the provider call and directly
     * deletes all rows for the key, leaving the cache empty.
     */
    public static void updateContactData(Context context, String api_key, List<Contact> contacts) {
    	if(contacts != null && contacts.size() != 0){
    		long millis = System.currentTimeMillis();
    		ContentValues[] mCV = new ContentValues[contacts.size()];
    		int i = 0;
    		for (Contact contact : contacts) {
    			// Null elements in the list give null entries in the array, since toContentValues
    			// returns null for them.
    			mCV[i++] = ContactCache.toContentValues(api_key, contact);
    		}
    		ContactCache.updateData(context, api_key, mCV);
    		long millis2 = System.currentTimeMillis();
    		ELog.d("Contact", "update db:" + (millis2-millis) + "ms");
    	}else{
    		context.getContentResolver().delete(URI, KEY_API_KEY + " = '" + api_key + "'", null);
    	}
	}

	/**
	 * Returns without doing anything for a null context or an empty array. Otherwise it packs the
	 * URI, the api-key selection and all rows into one Bundle and hands it to the provider's
	 * "function_cache" method. How the provider applies the selection and rows is decided by that
	 * method.
	 */
	private static void updateData(Context context, String api_key, ContentValues[] mCVs){
        if(context == null || mCVs == null || mCVs.length <= 0) {
            return;
        }
        Bundle bundle = null;
        bundle = CacheUtil.toBundle(URI, KEY_API_KEY + " = '" + api_key + "'", null, mCVs);
        context.getContentResolver().call(URI, "function_cache", null,
                bundle);
    }

    /**
     * 按关键字模糊搜索联系人；企业类场景同时匹配电话号码。
     */
    public static List<Contact> searchContact(Context context, String api_key, String keywords) {
       // A null context or empty keywords gives an empty list without querying.
       List<Contact> list = new ArrayList<Contact>();
       if(context == null ||Utils.isNullString(keywords))
           return list;
       // Builds a quoted LIKE pattern with '%' after every character and each single quote doubled
       // for the SQL literal. For "ab" this gives '%a%b%', and for "o'k" it gives '%o%''%k%'. The
       // pattern matches any value holding those characters in that order, with anything between
       // them.
       StringBuffer keywordBuffer = new StringBuffer("'%");
       char[] chars = keywords.toCharArray();
       for (char c : chars) {
           if(String.valueOf(c).equals("'"))
               keywordBuffer.append("''");
           else
               keywordBuffer.append(c);
           keywordBuffer.append("%");
       }
       keywordBuffer.append("'");

       StringBuffer mSelectionBuffer = new StringBuffer("");
        // A null or unlisted scene type leaves isEnterprise false, so only names are searched.
        SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
        boolean isEnterprise = false;
        if (null != sceneType) {
            switch (sceneType) {
                case DEFAULT:
                case FAMILY:
                    isEnterprise = false;
                    break;
                case ENTERPRISE:
                case PARK_TOURIST:
                case ENTERPRISE_NOAUTH:
                case PM_ADMIN:
                    isEnterprise = true;
                    break;
                default:
                    break;
            }
        }

        // Enterprise-type scenes also match the keyword pattern against the phone column. Both
        // branches restrict results to the given api key.
        if (isEnterprise) {
            mSelectionBuffer.append("(").append(KEY_DISPLAY_NAME).append(" LIKE ").append(keywordBuffer).append(" OR ")
                    .append(KEY_ORDER_KEY).append(" LIKE ").append(keywordBuffer).append(" OR ")
                    .append(KEY_PHONE).append(" LIKE ").append(keywordBuffer).append(") AND ")
                    .append(KEY_API_KEY).append(" = '").append(api_key).append("'");
        } else {
            mSelectionBuffer.append("(").append(KEY_DISPLAY_NAME).append(" LIKE ").append(keywordBuffer).append(" OR ")
                    .append(KEY_ORDER_KEY).append(" LIKE ").append(keywordBuffer).append(") AND ")
                    .append(KEY_API_KEY).append(" = '").append(api_key).append("'");
        }

        String selection = null;
        if(!Utils.isNullString(mSelectionBuffer.toString()))
            selection = mSelectionBuffer.toString();

        if(Utils.isNullString(selection))
            return list;
      
      Cursor cursor = null;
         try {
        	 cursor = context.getContentResolver().query(URI, PROJECTION, selection, null, null);
	         if(cursor != null) {
	             while(cursor.moveToNext()) {
	              // Matching rows keep the provider's order; no sorting is applied here.
	              list.add(build(cursor));
	             }
	         }
         } finally {
        	 Utils.close(cursor);
         }
     return list;
    }
}
