/*
 * Caches QR code records in a provider table, one row per action type and action data pair. build
 * and deConstruct map between a cursor row and a QRCodeDTO, with timestamps kept as epoch
 * milliseconds and action data kept as base64 text. update upserts a DTO by querying for a row
 * with the same action type and encoded action data, and getQrcodeDto looks one up by the same two
 * values and rebuilds it with build. Both lookups encode the action data the same way, which is
 * what lets a stored row be found again.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.support.qrcode.CodeUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.qrcode.QRCodeDTO;

import java.sql.Timestamp;

public class QrCodeCache {

    private static final String TAG = QrCodeCache.class.getName();

    public final static String TABLE_NAME = "table_qrcode";

    /**
     *  create table
     */

    public static final String KEY_MAIN_ID = BaseColumns._ID;
    public static final String KEY_QRID = "qrid";
    public static final String KEY_LOGO_URI = "logoUri";
    public static final String KEY_LOGO_URL = "logoUrl";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EXPIRE_TIME = "expireTime";
    public static final String KEY_ACTION_TYPE = "actionType";
    public static final String KEY_ACTION_DATA = "actionData";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CREATE_TIME = "createTime";
    public static final String KEY_URL = "url";

    /**
     * Expire and create times are bigint epoch milliseconds; action type and status are text
     * columns holding the numeric byte value.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
            + KEY_MAIN_ID + " integer primary key autoincrement, "
            + KEY_QRID + " text, "
            + KEY_LOGO_URI + " text, "
            + KEY_LOGO_URL + " text, "
            + KEY_DESCRIPTION + " text, "
            + KEY_EXPIRE_TIME + " bigint, "
            + KEY_ACTION_TYPE + " text, "
            + KEY_ACTION_DATA + " text, "
            + KEY_STATUS + " text, "
            + KEY_CREATE_TIME + " bigint, "
            + KEY_URL + " text, "
            + "login_account bigint, " +
            "table_version integer);";

    /**
     * select data
     */
    private static final String[] PROJECTION = { KEY_MAIN_ID,
            KEY_QRID,
            KEY_LOGO_URI,
            KEY_LOGO_URL,
            KEY_DESCRIPTION,
            KEY_EXPIRE_TIME,
            KEY_ACTION_TYPE,
            KEY_ACTION_DATA,
            KEY_STATUS,
            KEY_CREATE_TIME,
            KEY_URL};

    /**
     * Each constant is a position in PROJECTION, so adding or reordering a column means updating
     * both.
     */
    private static final int _MAIN_ID = 0;
    private static final int _QRID = 1;
    private static final int _LOGO_URI = 2;
    private static final int _LOGO_URL = 3;
    private static final int _DESCRIPTION = 4;
    private static final int _EXPIRE_TIME = 5;
    private static final int _ACTION_TYPE = 6;
    private static final int _ACTION_DATA = 7;
    private static final int _STATUS = 8;
    private static final int _CREATE_TIME = 9;
    private static final int _URL = 10;

    /**
     * Reads the row the cursor is currently on, so the caller must have moved it onto a row first;
     * a null cursor yields null. The action type must be a non-null numeric string, since
     * Byte.valueOf throws NumberFormatException on anything else, including null.
     */
    public static QRCodeDTO build(Cursor c) {
        QRCodeDTO qrCodeDTO;
        if (c == null) {
            qrCodeDTO = null;
        } else {
            qrCodeDTO = new QRCodeDTO();
            qrCodeDTO.setQrid(c.getString(_QRID));
            qrCodeDTO.setLogoUri(c.getString(_LOGO_URI));
            qrCodeDTO.setLogoUrl(c.getString(_LOGO_URL));
            qrCodeDTO.setDescription(c.getString(_DESCRIPTION));
            Timestamp expireTimestamp = new Timestamp(c.getLong(_EXPIRE_TIME));
            qrCodeDTO.setExpireTime(expireTimestamp);
            qrCodeDTO.setActionType(Byte.valueOf(c.getString(_ACTION_TYPE)));
            //actionData is stored as base64.
            qrCodeDTO.setActionData(CodeUtils.base64ToString(c.getString(_ACTION_DATA)));
            // A NULL status is read back as null; a non-numeric status throws
            // NumberFormatException, as for the action type.
            String status = c.getString(_STATUS);
            qrCodeDTO.setStatus(status == null ? null : Byte.valueOf(status));
            Timestamp createTimestamp = new Timestamp(c.getLong(_CREATE_TIME));
            qrCodeDTO.setCreateTime(createTimestamp);
            qrCodeDTO.setUrl(c.getString(_URL));
        }
        return qrCodeDTO;
    }


    /**
     * Returns null for a null DTO. Timestamps are added only when set, so on update an unset time
     * keeps the column's old value and on insert it stays NULL; the other fields are put even when
     * null, which clears those columns on update.
     */
    public static ContentValues deConstruct(QRCodeDTO qrCodeDTO) {
        ContentValues values;
        if (qrCodeDTO == null) {
            values = null;
        } else {
            values = new ContentValues();
            values.put(KEY_QRID, qrCodeDTO.getQrid());
            values.put(KEY_LOGO_URI, qrCodeDTO.getLogoUri());
            values.put(KEY_LOGO_URL, qrCodeDTO.getLogoUrl());
            values.put(KEY_DESCRIPTION, qrCodeDTO.getDescription());
            Timestamp expireTimestamp = qrCodeDTO.getExpireTime();
            if(expireTimestamp != null){
                // Stores the timestamp as milliseconds since the epoch, which build turns back
                // into a Timestamp.
                values.put(KEY_EXPIRE_TIME, expireTimestamp.getTime());
            }
            values.put(KEY_ACTION_TYPE, qrCodeDTO.getActionType());
            //actionData is stored as base64.
            values.put(KEY_ACTION_DATA, CodeUtils.stringToBase64(qrCodeDTO.getActionData()));
            values.put(KEY_STATUS, qrCodeDTO.getStatus());
            Timestamp createTimestamp = qrCodeDTO.getCreateTime();
            if(createTimestamp != null){
                values.put(KEY_CREATE_TIME, createTimestamp.getTime());
            }
            values.put(KEY_URL, qrCodeDTO.getUrl());
        }
        return values;
    }

    /**
     * @func update cache record
     */
    public static void update(Context context, QRCodeDTO qrCodeDTO){
        // Without an action type there is no key to match on, so the DTO is not cached at all.
        if(qrCodeDTO == null || qrCodeDTO.getActionType() == null) return;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = QrCodeCache.deConstruct(qrCodeDTO);
        //actionData is stored as base64.
        String where = KEY_ACTION_TYPE + " = '" + qrCodeDTO.getActionType() + "'"
                + " AND " + KEY_ACTION_DATA + " = '" + CodeUtils.stringToBase64(qrCodeDTO.getActionData()) + "'";
        if(values == null) return;
        Cursor cursor = null;
        try{
            // The where clause compares action type and base64 action data; a matching row is
            // overwritten in place, every match if several, otherwise a new row is inserted.
            cursor = cr.query(CacheProvider.CacheUri.QRCODE,PROJECTION,
                    where,null,null);
            if(cursor != null && cursor.moveToFirst()){
                cr.update(CacheProvider.CacheUri.QRCODE,values,
                        where,null);
            }else{
                cr.insert(CacheProvider.CacheUri.QRCODE,values);
            }
        }finally {
            Utils.close(cursor);
        }
    }

    /**
     * @func get QRCodeDTO from cache
     * @param actionType QRCodeDTO action type in enum
     *
     * @param actionData QRCodeDTO action Data
     */
    public static QRCodeDTO getQrcodeDto(Context context, ActionType actionType, String actionData){

        // A null action type returns null without touching the provider.
        if(actionType == null) return null;

        QRCodeDTO qrCodeDTO = null;
        ContentResolver cr = context.getContentResolver();
        //actionData is stored as base64.
        String where = KEY_ACTION_TYPE + " = '" + actionType.getCode() + "'" + " AND " + KEY_ACTION_DATA + " = '" + CodeUtils.stringToBase64(actionData) +
                "'";
        Cursor cursor = null;
        try{
            cursor = cr.query(CacheProvider.CacheUri.QRCODE, PROJECTION, where, null,  null);
            // Only the first matching row is built; no row or a null cursor leaves the result
            // null.
            if (null != cursor && cursor.moveToNext()) {
                qrCodeDTO = QrCodeCache.build(cursor);
            }
        }finally {
            Utils.close(cursor);
        }
        return qrCodeDTO;
    }
}
