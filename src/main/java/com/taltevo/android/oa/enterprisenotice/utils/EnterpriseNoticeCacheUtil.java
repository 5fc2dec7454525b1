/*
 * Caches enterprise notices in a local SQLite database with two tables: one for the notice list
 * and one for single notice details. Each insert stores the full notice as JSON alongside a few
 * columns used for filtering and sorting. It also stamps the row with the current account,
 * namespace and organization. Every query and delete builds its WHERE clause from those same three
 * keys, read from the session at call time, so a session only sees the rows it wrote. Each public
 * method opens its database through the shared helper and then closes it.
 */
package com.taltevo.android.oa.enterprisenotice.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.notice.EnterpriseNoticeDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseNoticeCacheUtil {

    private static final String TAG = "EnterpriseNoticeCacheUtil";

    private static final String ENTERPRISE_NOTICE_DATABASE = "enterprise_notice";
    private static final String ENTERPRISE_NOTICE_LIST_TABLE = "enterprise_notice_list";
    private static final String ENTERPRISE_NOTICE_DETAIL_TABLE = "enterprise_notice_detail";

    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String SUMMARY = "summary";
    private static final String CONTENT = "content";
    private static final String CREATE_TIME = "createTime";
    private static final String PUBLISHER = "publisher";
    private static final String SECRET_FLAG = "secretFlag";
    private static final String STATUS = "status";
    private static final String JSON_STRING = "jsonString";
    private static final String LOGIN_ACCOUNT = "loginAccount";
    private static final String NAMESPACE = "namespace";
    private static final String ORGANIZATION_ID = "organizationId";

    /**
     * Both tables have the same columns. Because id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite
     * assigns a new id to a row inserted with a null id.
     */
    private static class EnterpriseNoticeCache extends SQLiteOpenHelper{

        private static final String TAG = "EnterpriseNoticeCache";
        public EnterpriseNoticeCache(Context context) {
            // The database version is fixed at 1, so onCreate runs only when the database file
            // does not exist yet. IF NOT EXISTS keeps the statements harmless if the tables
            // already exist.
            super(context, ENTERPRISE_NOTICE_DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            StringBuffer noticeListSb = new StringBuffer();
            noticeListSb.append("CREATE TABLE IF NOT EXISTS ").append(ENTERPRISE_NOTICE_LIST_TABLE).append(" ")
                    .append("(id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(TITLE).append(" VARCHAR(255), ")
                    .append(SUMMARY).append(" TEXT, ")
                    .append(CONTENT).append(" TEXT, ")
                    .append(CREATE_TIME).append(" BIGINT, ")
                    .append(PUBLISHER).append(" VARCHAR(255), ")
                    .append(SECRET_FLAG).append(" TINYINT, ")
                    .append(STATUS).append(" TINYINT, ")
                    .append(JSON_STRING).append(" TEXT, ")
                    .append(LOGIN_ACCOUNT).append(" BIGINT, ")
                    .append(NAMESPACE).append(" BIGINT, ")
                    .append(ORGANIZATION_ID).append(" BIGINT").append(")");
            sqLiteDatabase.execSQL(noticeListSb.toString());

            StringBuffer ensSb = new StringBuffer();
            ensSb.append("CREATE TABLE IF NOT EXISTS ").append(ENTERPRISE_NOTICE_DETAIL_TABLE).append(" ")
                    .append("(id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                    .append(TITLE).append(" VARCHAR(255),")
                    .append(SUMMARY).append(" TEXT, ")
                    .append(CONTENT).append(" TEXT, ")
                    .append(CREATE_TIME).append(" BIGINT, ")
                    .append(PUBLISHER).append(" VARCHAR(255), ")
                    .append(SECRET_FLAG).append(" TINYINT, ")
                    .append(STATUS).append(" TINYINT, ")
                    .append(JSON_STRING).append(" TEXT, ")
                    .append(LOGIN_ACCOUNT).append(" BIGINT, ")
                    .append(NAMESPACE).append(" BIGINT, ")
                    .append(ORGANIZATION_ID).append(" BIGINT").append(")");

            sqLiteDatabase.execSQL(ensSb.toString());
        }

        /**
         * With the version at 1 this is never called. If the version passed to the constructor
         * were raised, this empty body would run and leave the existing tables unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) { }
    }

    /**
     * One helper is built when the class loads and is shared by every method, so
     * TaltevoApp.getContext() must already return a context the first time this class is used.
     */
    private static final EnterpriseNoticeCache mEnterpriseNoticeCache = new EnterpriseNoticeCache(TaltevoApp.getContext());

    /**
     * Returns how many notices were stored. A null or empty list returns 0 without opening the
     * database. All rows share one writable handle, which is closed after the loop.
     */
    public static int insertEnterpriseNoticeList(List<EnterpriseNoticeDTO> enterpriseNotices){
        int ret = 0;
        if (enterpriseNotices != null && enterpriseNotices.size() > 0){
            SQLiteDatabase db = mEnterpriseNoticeCache.getWritableDatabase();
            for (EnterpriseNoticeDTO item : enterpriseNotices){
                int rownum = insertEnterpriseNotice(item, db);
                ret += rownum;
            }
            db.close();
        }
        return ret;
    }

    /**
     * Inserts with REPLACE, so a refreshed notice replaces its cached copy. A row with this id
     * that another account cached is replaced too, since the id alone is the primary key.
     */
    private static int insertEnterpriseNotice(EnterpriseNoticeDTO enterpriseNotice, SQLiteDatabase db){
        ContentValues contentValues = transEnterpriseNotice2ContentValues(enterpriseNotice);
        long ret = db.insertWithOnConflict(ENTERPRISE_NOTICE_LIST_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, so any positive row id counts as one stored
        // row.
        return (ret > 0) ? 1 : 0;
    }

    /**
     * Removes only the list rows stamped with the current account, namespace and organization, and
     * returns how many rows were deleted.
     */
    public static int deleteEnterpriseNoticeList(){
        SQLiteDatabase db = mEnterpriseNoticeCache.getWritableDatabase();
        // These names feed both the clause and its arguments. getSelectionArgs fills all three
        // from the session, so no map is passed.
        String[] whereArgs = {LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        return db.delete(ENTERPRISE_NOTICE_LIST_TABLE, getWhereClause(whereArgs), getSelectionArgs(whereArgs, null));
    }

    public static List<EnterpriseNoticeDTO> queryEnterpriseNoticeList(int offset, int number){
        SQLiteDatabase db = mEnterpriseNoticeCache.getReadableDatabase();
        String[] columns = {JSON_STRING};
        // This becomes SQLite's "offset,count" limit. For example, offset 20 and number 10 skip
        // the 20 newest rows and return at most 10.
        StringBuilder limit = new StringBuilder().append(offset).append(",").append(number);

        String[] whereArgs = {LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        // Rows come newest first by the stored createTime value. Only the JSON column is read, and
        // each notice is rebuilt from it alone.
        Cursor cursor = db.query(ENTERPRISE_NOTICE_LIST_TABLE, columns, getWhereClause(whereArgs), getSelectionArgs(whereArgs, null), null, null, CREATE_TIME + " DESC", limit.toString());
        List<EnterpriseNoticeDTO> list = new ArrayList<>();
        String jsonString;
        EnterpriseNoticeDTO enterpriseNotice;

        if (cursor != null){
            while (cursor.moveToNext()){
                jsonString = cursor.getString(0);
                enterpriseNotice = GsonHelper.fromJson(jsonString, EnterpriseNoticeDTO.class);
                // Rows whose JSON parses to null are dropped, so the list can hold fewer than
                // number entries.
                if (enterpriseNotice != null){
                    list.add(enterpriseNotice);
                }
            }

            cursor.close();
        }

        db.close();

        return list;
    }

    /**
     * Returns 1 when the row was stored. It returns 0 when the notice or its id is null, or when
     * the insert fails.
     */
    public static int insertEnterpriseNoticeDetail(EnterpriseNoticeDTO enterpriseNotice){
        int ret = 0;
        if (enterpriseNotice != null){
            if (enterpriseNotice.getId() != null){
                ContentValues contentValues = transEnterpriseNotice2ContentValues(enterpriseNotice);

                // REPLACE drops any cached row with this id, since the id alone is the primary key.
                SQLiteDatabase db = mEnterpriseNoticeCache.getWritableDatabase();
                long rowId = db.insertWithOnConflict(ENTERPRISE_NOTICE_DETAIL_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                db.close();
                ret = (rowId > 0) ? 1 : 0;
            }
        }
        return ret;
    }

    /**
     * Deletes the detail row with this id only if it also carries the current account, namespace
     * and organization. Returns the number of rows removed, 0 or 1.
     */
    public static int deleteEnterpriseNoticeDetail(long id){
        SQLiteDatabase db = mEnterpriseNoticeCache.getWritableDatabase();
        String[] whereArgs = {ID, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        Map<String,String> whereArgsMap = new HashMap<>();
        // Only ID is taken from the map; getSelectionArgs fills the other three keys from the
        // session.
        whereArgsMap.put(ID, String.valueOf(id));
        int ret = db.delete(ENTERPRISE_NOTICE_DETAIL_TABLE, getWhereClause(whereArgs), getSelectionArgs(whereArgs, whereArgsMap));
        db.close();
        return ret;
    }

    /**
     * Returns the first matching row whose JSON parses to a non-null notice, or null when there is
     * none.
     */
    public static EnterpriseNoticeDTO queryEnterpriseNoticeDetail(long id){
        EnterpriseNoticeDTO enterpriseNotice = null;

        SQLiteDatabase db = mEnterpriseNoticeCache.getWritableDatabase();
        String[] whereArgs = {ID, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        Map<String,String> whereArgsMap = new HashMap<>();
        whereArgsMap.put(ID, String.valueOf(id));

        String[] columns = {JSON_STRING};
        Cursor cursor = db.query(ENTERPRISE_NOTICE_DETAIL_TABLE, columns, getWhereClause(whereArgs), getSelectionArgs(whereArgs, whereArgsMap), null, null, null, null);
        String jsonString;

        if (cursor != null){
            while (cursor.moveToNext()){
                jsonString = cursor.getString(0);
                enterpriseNotice = GsonHelper.fromJson(jsonString, EnterpriseNoticeDTO.class);
                if (enterpriseNotice != null){
                    // The early return closes both the cursor and the database before leaving.
                    cursor.close();
                    db.close();
                    return enterpriseNotice;
                }
            }

            cursor.close();
        }

        db.close();

        return enterpriseNotice;
    }

    private static ContentValues transEnterpriseNotice2ContentValues(EnterpriseNoticeDTO enterpriseNotice){
        ContentValues contentValues = new ContentValues();
        // The notice id goes into the primary key column. If it is null, the list insert lets
        // SQLite generate an id instead.
        contentValues.put(EnterpriseNoticeCacheUtil.ID, enterpriseNotice.getId());
        contentValues.put(EnterpriseNoticeCacheUtil.TITLE, enterpriseNotice.getTitle());
        contentValues.put(EnterpriseNoticeCacheUtil.SUMMARY, enterpriseNotice.getSummary());
        contentValues.put(EnterpriseNoticeCacheUtil.CONTENT, enterpriseNotice.getContent());
        // createTime is stored as its getTime() number, and a null time stays null. The list query
        // sorts on this value.
        contentValues.put(EnterpriseNoticeCacheUtil.CREATE_TIME, enterpriseNotice.getCreateTime() == null ? null : enterpriseNotice.getCreateTime().getTime());
        contentValues.put(EnterpriseNoticeCacheUtil.PUBLISHER, enterpriseNotice.getPublisher());
        contentValues.put(EnterpriseNoticeCacheUtil.SECRET_FLAG, enterpriseNotice.getSecretFlag());
        contentValues.put(EnterpriseNoticeCacheUtil.STATUS, enterpriseNotice.getStatus());
        // Queries rebuild the notice from this JSON only; the other columns exist for filtering
        // and ordering.
        contentValues.put(EnterpriseNoticeCacheUtil.JSON_STRING, GsonHelper.toJson(enterpriseNotice));
        // These three scope values are read at write time. They must match what getSelectionArgs
        // produces at read time, or the rows are never found.
        contentValues.put(EnterpriseNoticeCacheUtil.LOGIN_ACCOUNT, UserCacheSupport.get(TaltevoApp.getContext()).getId());
        contentValues.put(EnterpriseNoticeCacheUtil.NAMESPACE, BuildConfig.NAMESPACE);
        contentValues.put(EnterpriseNoticeCacheUtil.ORGANIZATION_ID, EntityHelper.getEntityContextId());

        return contentValues;
    }

    /**
     * Joins each column name with "= ?" and AND. For {loginAccount, namespace, organizationId} the
     * result is "loginAccount= ? AND namespace= ? AND organizationId= ?". A null or empty array
     * returns null, which matches every row.
     */
    private static String getWhereClause(String[] whereArgs){
        if (whereArgs == null || whereArgs.length == 0){
            return null;
        }

        StringBuffer sb = new StringBuffer();
        final String qm = "= ?";
        final String and = " AND ";
        int whereArgsLength = whereArgs.length;
        int count = 1;
        for (String item : whereArgs){
            // count starts at 1, so every name except the last gets a trailing AND.
            if (count < whereArgsLength){
                sb.append(item).append(qm).append(and);
            }else{
                sb.append(item).append(qm);
            }
            count++;
        }
        ELog.d(2, TAG, sb.toString());
        return sb.toString();
    }

    // Account, namespace and organization come from the current session; other columns from the map
    private static String[] getSelectionArgs(String[] whereArgs, Map<String,String> whereArgsMap){
        if (whereArgs == null || whereArgs.length == 0){
            return null;
        }

        int length = whereArgs.length;
        String[] args = new String[length];

        for (int i=0; i<length; i++){
            // A string switch compares names with equals. The three session keys never look in the
            // map, even if it holds them.
            switch (whereArgs[i]){
                case LOGIN_ACCOUNT:
                    args[i] = String.valueOf(UserCacheSupport.get(TaltevoApp.getContext()).getId());
                    break;
                case NAMESPACE:
                    args[i] = String.valueOf(BuildConfig.NAMESPACE);
                    break;
                case ORGANIZATION_ID:
                    args[i] = String.valueOf(EntityHelper.getEntityContextId());
                    break;
                default:
                    // Any other column takes its value from the map. A null map gives "", and a
                    // key missing from a non-null map gives null.
                    args[i] = whereArgsMap == null ? "" : whereArgsMap.get(whereArgs[i]);
            }
        }

        return args;
    }
}
