/*
 * Keeps a local SQLite copy of remind categories and reminds, with every row tagged by the current
 * user id, build namespace and entity context id, so reads and deletes never touch rows of another
 * account or organisation. Each public method opens its own OARemindCache helper, does one delete,
 * insert batch or query, and closes the database before returning. Bulk inserts first delete every
 * row in the current scope, and single inserts first delete the row with the same id, so the cache
 * holds the last list written. Filters come from getWhereClause and getSelectionArgs, which pair
 * column names with bound values and fill the three scope columns themselves.
 */
package com.taltevo.android.oa.remind.utils;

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
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.remind.ShareMemberDTO;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OARemindCacheUtil {

    private static final String TAG = OARemindCacheUtil.class.getSimpleName();

    /**
     *  category 表
     */
    private static final String OA_REMIND_DATABASE = "oa_remind_database";
    /**
     * Table and column names used alike in CREATE TABLE, ContentValues keys, query projections and
     * where clauses; since onCreate is the only place tables are made, a renamed column only
     * exists in databases created afterwards.
     */
    private static final String OA_REMIND_CATEGORY_TABLE = "oa_remind_category";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String COLOUR = "colour";
    private static final String DEFAULT_ORDER = "defaultOrder";
    private static final String SHARE_TO_MEMBERS = "shareToMembers";
    private static final String SHARE_SHORT_DISPLAY = "shareShortDisplay";
    /**
     * share 表
     */
    private static final String OA_REMIND_SHARE_LIST = "oa_remind_share";

    /**
     * remind 表
     */
    private static final String OA_REMIND_LIST = "oa_remind_list";
    private static final String CONTACT_NAME = "contactName";
    private static final String OWNER_USER_ID = "ownerUserId";
    private static final String PLAN_DESCRIPTION = "planDescription";
    private static final String PLAN_DATE = "planDate";
    private static final String REPEAT_TYPE = "repeatType";
    private static final String REMIND_TYPE_ID = "remindTypeId";
    private static final String REMIND_DISPLAY_NAME = "remindDisplayName";
    private static final String REMIND_TIME = "remindTime";
    private static final String REMIND_CATEGORY_ID = "remindCategoryId";
    private static final String DISPLAY_CATEGORY_NAME = "displayCategoryName";
    private static final String DISPLAY_COLOUR = "displayColour";
    private static final String STATUS = "status";
    private static final String SHARE_COUNT = "shareCount";
    private static final String TRACK_STATUS = "trackStatus";
    private static final String TRACK_REMIND_ID = "trackRemindId";
    /**
     * 用于按用户、域空间和机构区分缓存数据
     */
    private static final String LOGIN_ACCOUNT = "loginAccount";
    private static final String NAMESPACE = "namespace";
    private static final String ORGANIZATION_ID = "organizationId";

    /**
     * 先清除以前缓存的数据，然后插入新的数据。
     */
    public static int insertCategories(List<OARemindCategoryBean> categories) {
        // The delete runs before the empty check, so passing null or an empty list clears this
        // scope's categories and returns 0.
        deleteCategories();
        int insertCount = 0;
        if (categories == null || categories.size() == 0) {
            return insertCount;
        }
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (OARemindCategoryBean category : categories) {
            long insertCategory = insertCategory(category, db);
            // SQLiteDatabase.insert returns -1 when a row fails, so only rows that went in are
            // counted; five categories with one failed insert give 4.
            if (insertCategory != -1) {
                insertCount += 1;
            }
        }
        db.close();
        dbHelper.close();
        return insertCount;
    }

    /**
     * Maps one category to a row; share members are stored as a JSON string, and the scope columns
     * as strings of the current user id, namespace and entity context id.
     */
    private static ContentValues toContentView(OARemindCategoryBean categoryBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, categoryBean.getId());
        contentValues.put(NAME, categoryBean.getName());
        contentValues.put(COLOUR, categoryBean.getColour());
        contentValues.put(DEFAULT_ORDER, categoryBean.getDefaultOrder());
        contentValues.put(SHARE_TO_MEMBERS, GsonHelper.toJson(categoryBean.getShareToMembers()));
        contentValues.put(SHARE_SHORT_DISPLAY, categoryBean.getShareShortDisplay());
        // These are the same three values getSelectionArgs binds, which is what makes the row
        // visible to later queries and deletes in the same scope.
        contentValues.put(LOGIN_ACCOUNT, String.valueOf(UserCacheSupport.get(TaltevoApp.getContext()).getId()));
        contentValues.put(NAMESPACE, String.valueOf(BuildConfig.NAMESPACE));
        contentValues.put(ORGANIZATION_ID, String.valueOf(EntityHelper.getEntityContextId()));
        return contentValues;
    }

    /**
     * Batch helper that writes through the caller's open database and leaves closing it to the
     * caller.
     */
    private static long insertCategory(OARemindCategoryBean categoryBean, SQLiteDatabase db) {
        ContentValues contentValues = toContentView(categoryBean);
        return db.insert(OA_REMIND_CATEGORY_TABLE, null, contentValues);
    }

    /**
     * Replaces one category: the table has no unique key on id, so any in-scope row with the same
     * id is deleted before the insert.
     */
    private static long insertCategory(OARemindCategoryBean categoryBean) {
        deleteCategory(categoryBean.getId());
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = toContentView(categoryBean);
        long insertId = db.insert(OA_REMIND_CATEGORY_TABLE, null, contentValues);
        db.close();
        dbHelper.close();
        return insertId;
    }

    //删除用户在某个机构下的分类数据
    public static int deleteCategories() {
        String[] caluses = new String[] {
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        // Stays empty because every clause is a scope column that getSelectionArgs fills itself;
        // the filter becomes "loginAccount= ? AND namespace= ? AND organizationId= ?".
        Map<String, String> contentsMap = new HashMap<>();
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteConnt = db.delete(OA_REMIND_CATEGORY_TABLE,
                getWhereClause(caluses), getSelectionArgs(caluses, contentsMap));
        db.close();
        dbHelper.close();
        return deleteConnt;
    }

    public static int deleteCategory(long categoryID) {
        String[] caluses = new String[] {
                ID,
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        Map<String, String> contentsMap = new HashMap<>();
        // Only ID needs a map entry, bound as its decimal string; the other three come from the
        // current scope.
        contentsMap.put(ID, String.valueOf(categoryID));
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteConnt = db.delete(OA_REMIND_CATEGORY_TABLE,
                getWhereClause(caluses), getSelectionArgs(caluses, contentsMap));
        db.close();
        dbHelper.close();
        return deleteConnt;
    }

    /**
     * Returns this scope's categories sorted by defaultOrder ascending, or an empty list when none
     * are cached.
     */
    public static List<OARemindCategoryBean> queryCategories() {
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projects = new String[]{
                ID,
                NAME,
                COLOUR,
                DEFAULT_ORDER,
                SHARE_TO_MEMBERS,
                SHARE_SHORT_DISPLAY,

        };
        String[] caluses = new String[] {
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        Map<String, String> contentsMap = new HashMap<>();

        Cursor cursor = db.query(
                OA_REMIND_CATEGORY_TABLE,
                projects,
                getWhereClause(caluses),
                getSelectionArgs(caluses, contentsMap),
                null,
                null,
                DEFAULT_ORDER + " ASC");
        List<OARemindCategoryBean> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OARemindCategoryBean categoryBean = new OARemindCategoryBean();
                // Columns are read by position, so the order of the projection above must match
                // the order of these reads.
                int index = 0;
                categoryBean.setId(cursor.getLong(index++));
                categoryBean.setName(cursor.getString(index++));
                categoryBean.setColour(cursor.getString(index++));
                categoryBean.setDefaultOrder(cursor.getInt(index++));
                String shareToMembersStr = cursor.getString(index++);
                Type type = new TypeToken<List<ShareMemberDTO>>() {
                }.getType();
                // Rebuilds the share member list from the JSON that toContentView wrote.
                List<ShareMemberDTO> shareToMembers = GsonHelper.fromJson(shareToMembersStr, type);
                categoryBean.setShareToMembers(shareToMembers);
                categoryBean.setShareShortDisplay(cursor.getString(index++));
                list.add(categoryBean);
            }
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return list;
    }


    public static int insertRemindList(List<OARemindBean> remindList) {
        // Same clear-then-insert rule as insertCategories: null or an empty list empties this
        // scope's reminds and returns 0, otherwise the result counts only successful inserts.
        deleteReminds();
        int insertCount = 0;
        if (remindList == null || remindList.size() == 0) {
            return insertCount;
        }
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (OARemindBean bean : remindList) {
            long insertCategory = insertRemind(bean, db);
            if (insertCategory != -1) {
                insertCount += 1;
            }
        }
        db.close();
        dbHelper.close();
        return insertCount;
    }

    private static long insertRemind(OARemindBean remind, SQLiteDatabase db) {
        ContentValues contentValues = toContentView(remind);
        return db.insert(OA_REMIND_LIST, null, contentValues);
    }

    /**
     * Maps one remind to a row with the same JSON encoding for share members and the same three
     * scope columns as the category mapping; its keys must match the remind table and the
     * projection in queryReminds.
     */
    private static ContentValues toContentView(OARemindBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, bean.getId());
        contentValues.put(CONTACT_NAME, bean.getContactName());
        contentValues.put(OWNER_USER_ID, bean.getOwnerUserId());
        contentValues.put(PLAN_DESCRIPTION, bean.getPlanDescription());
        contentValues.put(PLAN_DATE, bean.getPlanDate());
        contentValues.put(REPEAT_TYPE, bean.getRepeatType());
        contentValues.put(REMIND_TYPE_ID, bean.getRemindTypeId());
        contentValues.put(REMIND_DISPLAY_NAME, bean.getRemindDisplayName());
        contentValues.put(REMIND_TIME, bean.getRemindTime());
        contentValues.put(REMIND_CATEGORY_ID, bean.getRemindCategoryId());
        contentValues.put(DISPLAY_CATEGORY_NAME, bean.getDisplayCategoryName());
        contentValues.put(DISPLAY_COLOUR, bean.getDisplayColour());
        contentValues.put(STATUS, bean.getStatus());
        contentValues.put(SHARE_TO_MEMBERS, GsonHelper.toJson(bean.getShareToMembers()));
        contentValues.put(SHARE_COUNT, bean.getShareCount());
        contentValues.put(SHARE_SHORT_DISPLAY, bean.getShareShortDisplay());
        contentValues.put(TRACK_STATUS, bean.getTrackStatus());
        contentValues.put(TRACK_REMIND_ID, bean.getTrackRemindId());
        contentValues.put(DEFAULT_ORDER, bean.getDefaultOrder());
        contentValues.put(LOGIN_ACCOUNT, String.valueOf(UserCacheSupport.get(TaltevoApp.getContext()).getId()));
        contentValues.put(NAMESPACE, String.valueOf(BuildConfig.NAMESPACE));
        contentValues.put(ORGANIZATION_ID, String.valueOf(EntityHelper.getEntityContextId()));
        return contentValues;
    }

    public static long insertRemind(OARemindBean bean) {
        // Removes any in-scope row with the same remind id first, so this call replaces rather
        // than duplicates, and returns the new row id or -1.
        deleteRemind(bean.getId());
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = toContentView(bean);
        long id = db.insert(OA_REMIND_LIST, null, contentValues);
        db.close();
        dbHelper.close();
        return id;
    }

    /**
     * Deletes every remind in the current scope and returns the number of rows removed.
     */
    public static int deleteReminds() {
        String[] caluses = new String[] {
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        Map<String, String> contentsMap = new HashMap<>();
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteConnt = db.delete(OA_REMIND_LIST,
                getWhereClause(caluses), getSelectionArgs(caluses, contentsMap));
        db.close();
        dbHelper.close();
        return deleteConnt;
    }

    /**
     * Because id is not unique in the table, every in-scope row with this id is removed and the
     * count can exceed 1.
     */
    public static int deleteRemind(long remindId) {
        String[] caluses = new String[] {
                ID,
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        Map<String, String> contentsMap = new HashMap<>();
        contentsMap.put(ID, String.valueOf(remindId));
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteConnt = db.delete(OA_REMIND_LIST,
                getWhereClause(caluses), getSelectionArgs(caluses, contentsMap));
        db.close();
        dbHelper.close();
        return deleteConnt;
    }

    /**
     * Returns this scope's reminds sorted by defaultOrder ascending, or an empty list when none
     * are cached.
     */
    public static List<OARemindBean> queryReminds() {
        OARemindCache dbHelper = new OARemindCache(TaltevoApp.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projects = new String[]{
                ID,
                CONTACT_NAME,
                OWNER_USER_ID,
                PLAN_DESCRIPTION,
                PLAN_DATE,
                REPEAT_TYPE,
                REMIND_TYPE_ID,
                REMIND_DISPLAY_NAME,
                REMIND_TIME,
                REMIND_CATEGORY_ID,
                DISPLAY_CATEGORY_NAME,
                DISPLAY_COLOUR,
                STATUS,
                SHARE_TO_MEMBERS,
                SHARE_COUNT,
                SHARE_SHORT_DISPLAY,
                TRACK_STATUS,
                TRACK_REMIND_ID,
                DEFAULT_ORDER,

        };
        String[] caluses = new String[] {
                LOGIN_ACCOUNT,
                NAMESPACE,
                ORGANIZATION_ID,
        };
        Map<String, String> contentsMap = new HashMap<>();
        Cursor cursor = db.query(
                OA_REMIND_LIST,
                projects,
                getWhereClause(caluses),
                getSelectionArgs(caluses, contentsMap),
                null,
                null,
                DEFAULT_ORDER + " ASC");
        List<OARemindBean> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                OARemindBean bean = new OARemindBean();
                // Nineteen columns are read by position in projection order, so adding a column
                // means changing the projection and these reads together.
                int index = 0;
                bean.setId(cursor.getLong(index++));
                bean.setContactName(cursor.getString(index++));
                bean.setOwnerUserId(cursor.getLong(index++));
                bean.setPlanDescription(cursor.getString(index++));
                bean.setPlanDate(cursor.getLong(index++));
                // Read as int and narrowed to byte for the setter; the same applies to status and
                // trackStatus below.
                bean.setRepeatType((byte)cursor.getInt(index++));
                bean.setRemindTypeId(cursor.getInt(index++));
                bean.setRemindDisplayName(cursor.getString(index++));
                bean.setRemindTime(cursor.getLong(index++));
                bean.setRemindCategoryId(cursor.getLong(index++));
                bean.setDisplayCategoryName(cursor.getString(index++));
                bean.setDisplayColour(cursor.getString(index++));
                bean.setStatus((byte)cursor.getInt(index++));
                String shareToMembersStr = cursor.getString(index++);
                Type type = new TypeToken<List<ShareMemberDTO>>() {
                }.getType();
                List<ShareMemberDTO> shareToMembers = GsonHelper.fromJson(shareToMembersStr, type);
                bean.setShareToMembers(shareToMembers);
                bean.setShareCount(cursor.getInt(index++));
                bean.setShareShortDisplay(cursor.getString(index++));
                bean.setTrackStatus((byte)cursor.getInt(index++));
                bean.setTrackRemindId(cursor.getLong(index++));
                bean.setDefaultOrder(cursor.getInt(index++));
                list.add(bean);
            }
            cursor.close();
        }
        db.close();
        dbHelper.close();
        return list;
    }

    /**
     * Builds the bound values in the same order as the column names, so args[i] always belongs to
     * caluses[i]. Scope columns take the current user id, build namespace and entity context id;
     * any other column takes its value from map. A null or empty column list gives null, matching
     * getWhereClause, so no filter applies. Example: {ID, LOGIN_ACCOUNT} with map {id→"42"} gives
     * ["42", current user id].
     */
    private static String[] getSelectionArgs(String[] caluses, Map<String, String> map) {
        if (caluses == null || caluses.length == 0) {
            return null;
        }
        String[] args;
        int length = caluses.length;
        args = new String[length];
        for (int i=0; i<length; i++) {
            String caluse = caluses[i];
            switch (caluse) {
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
                    // Only columns outside the scope reach here, so the map must hold an entry for
                    // each of them, as deleteCategory and deleteRemind do for ID.
                    args[i] = map != null ? map.get(caluse) : "";
                    break;
            }
        }
        return args;
    }

    /**
     * Joins columns as "name= ?" with " AND " between them, and logs the result at debug level
     * before returning it.
     */
    private static String getWhereClause(String[] caluses) {
        if (caluses == null || caluses.length == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        int i = 1;
        int length = caluses.length;
        String and = " AND ";
        String bind = "= ?";
        for (String caluse : caluses) {
            // i counts from 1, so only the last column gets no trailing " AND "; {ID, NAMESPACE}
            // gives "id= ? AND namespace= ?".
            if (i < length) {
                buffer.append(caluse).append(bind).append(and);
            } else {
                buffer.append(caluse).append(bind);
            }
            i++;
        }
        String where = buffer.toString();
        ELog.d(2, TAG, where);
        return where;
    }

    /**
     * Opens the single database file that holds all three tables.
     */
    private static class OARemindCache extends SQLiteOpenHelper {
        private static final String TAG = "FileManagerCache";

        public OARemindCache(Context context) {
            // SQLiteOpenHelper calls onCreate only when the database does not exist yet, so
            // changes to the CREATE statements reach existing installs only if this version number
            // is raised and onUpgrade applies them.
            super(context, OA_REMIND_DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table keys rows on its own autoincrement idNum, so the id column may repeat;
            // replacing by id relies on the delete-before-insert done by this class.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + OA_REMIND_CATEGORY_TABLE +
                    " (" +
                    "idNum integer primary key autoincrement," +
                    ID + " int, " +
                    NAME + " varchar(20), " +
                    COLOUR + " VARCHAR(50), " +
                    DEFAULT_ORDER + " int, " +
                    SHARE_TO_MEMBERS + " text, " +
                    SHARE_SHORT_DISPLAY + " text, " +
                    LOGIN_ACCOUNT + " bigint, " +
                    NAMESPACE + " bigint, " +
                    ORGANIZATION_ID + " bigint" +
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + OA_REMIND_SHARE_LIST +
                    " (" +
                    "idNum integer primary key autoincrement, " +
                    ID + " int, " +  //Share id
                    "sourceType text, " +
                    "sourceName text," +
                    "contactAvatar text, " +
                    LOGIN_ACCOUNT + " bigint, " +
                    NAMESPACE + " bigint, " +
                    ORGANIZATION_ID + " bigint" +
                    ")");

            // Remind table; its columns must line up with the keys in toContentView(OARemindBean)
            // and the projection in queryReminds.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + OA_REMIND_LIST +
                    " (" +
                    "idNum integer primary key autoincrement, " +
                    ID + " int, " +
                    CONTACT_NAME + " text, "+
                    OWNER_USER_ID + " bigint,"+
                    PLAN_DESCRIPTION + " text, "+
                    PLAN_DATE + " bigint, "+
                    REPEAT_TYPE + " tinyint, "+
                    REMIND_TYPE_ID + " int, "+
                    REMIND_DISPLAY_NAME + " varchar(255), "+
                    REMIND_TIME + " bigint, "+
                    REMIND_CATEGORY_ID + " bigint, "+
                    DISPLAY_CATEGORY_NAME + " varchar(255),"+
                    DISPLAY_COLOUR + " varchar(50), "+
                    STATUS + " tinyint, "+
                    SHARE_TO_MEMBERS + " text, "+
                    SHARE_COUNT + " int, "+
                    SHARE_SHORT_DISPLAY + " text,"+
                    TRACK_STATUS + " tinyint,"+
                    TRACK_REMIND_ID + " bigint, "+
                    DEFAULT_ORDER + " int, "+
                    LOGIN_ACCOUNT + " bigint, " +
                    NAMESPACE + " bigint, " +
                    ORGANIZATION_ID + " bigint" +
                    ")");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
