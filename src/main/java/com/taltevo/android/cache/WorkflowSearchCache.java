/*
 * Stores workflow search strings in a one-text-column table behind the WORKFLOW_SEAERCH provider
 * URI. incrementUpdate inserts one string per call, getAllItems reads every stored string back,
 * and deleteAllItems clears them all and reports how many rows went.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class WorkflowSearchCache {

	public static final String TABLE_NAME = "table_workflow_search";
	public static final String KEY_MAIN_ID = "_id";
	/**
	 * The column is named json but holds the plain search string.
	 */
	public static final String KEY_WORD = "json";
	
	public final static String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME + " (" + KEY_MAIN_ID + " integer primary key autoincrement, "
		+ KEY_WORD + " text, "
	    + "login_account bigint, table_version integer"
	    + "); ";

	public final static String[] PROJECTION = 
		{ KEY_MAIN_ID, KEY_WORD};

	public final static int _MAIN_ID = 0;
	public final static int _WORD = 1;

	/**
	 * Reads only the current row; getAllItems drives the cursor.
	 */
	public static String build(Cursor cursor) {
        if(null == cursor){
            return null;
        }

        String word = cursor.getString(_WORD);

        return word;
    }
	
	/**
	 * Accepts null, and then puts a null value for the column.
	 */
	public static ContentValues deContruct(String dto) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_WORD, dto);
		
		return cv;
	}
	
	public static List<String> getAllItems(Context mContext) {
		
		ContentResolver contentResolver = mContext.getContentResolver();
		
        Cursor cursor = null;
        List<String> dtos = new ArrayList<String>();
        
        try {
            // No selection and no sort order, so all rows come back in provider order.
            cursor = contentResolver.query(
            		CacheProvider.CacheUri.WORKFLOW_SEAERCH
                    , PROJECTION, null, null, null);
            if(null != cursor){
                while(cursor.moveToNext()) {
                	
                    dtos.add(build(cursor));
                }
            }
            
            return dtos;
        } finally {
        	Utils.close(cursor);
        }
	}
	
	public static int deleteAllItems(Context mContext) {
		ContentResolver cr = mContext.getContentResolver();
		
		// Stays 0 when no resolver is available.
		int deleted = 0;
		
		if(null != cr){
			deleted = cr.delete(CacheProvider.CacheUri.WORKFLOW_SEAERCH, null, null);
		}
		
		return deleted;
	}
	
	public synchronized static void incrementUpdate(Context mContext, String dto){
		ContentResolver cr = mContext.getContentResolver();
		
		// No check for an existing equal string is made before inserting.
		ContentValues[] cvs = {deContruct(dto)};
		
		/*** 往数据库中插入一条记录*/
		cr.bulkInsert(CacheProvider.CacheUri.WORKFLOW_SEAERCH, cvs);
	}
}
