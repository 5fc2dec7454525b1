/*
 * Maps a BaseMessage to the ContentValues of a table_base_message row, one column per field. A
 * null json is stored as given.
 */
package com.taltevo.android.message;

import android.content.ContentValues;

public class BaseMessageBuilder {

    public static ContentValues toContentValues(BaseMessage message) {
        ContentValues values = new ContentValues();
        values.put("login_account", message.loginAccount);
        values.put("app_id", message.appId);
        values.put("store_sequence", message.storeSequence);
        values.put("json", message.json);
        return values;
    }
}
