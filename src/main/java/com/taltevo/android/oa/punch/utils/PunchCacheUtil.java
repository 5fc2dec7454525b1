/*
 * Caches punch status in a local SQLite database with two tables: one holds a row for each day in
 * a month list, the other a row for each single-day status. Every row is stamped with the current
 * user id, build namespace and entity context id, and every query and delete filters on them, so
 * the scope follows whoever is signed in when the call runs. Inserts first delete the matching
 * period, which makes each write a replace. Keys are Calendar fields, so months are zero-based.
 * One lazily built instance holds the writable handle that every method uses.
 */
package com.taltevo.android.oa.punch.utils;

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
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.MonthDayStatusDTO;
import com.taltevo.rest.techpark.punch.PunchIntevalLogDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class PunchCacheUtil {
    private static final String TAG = "PunchCacheUtil";

    private static final String PUNCH_DATABASE = "punch";
    private static final String PUNCH_MONTH_STATUS_TABLE = "punch_month_status";
    private static final String PUNCH_DAY_STATUS_TABLE = "punch_day_status";
    /**
     * Opened once in the constructor and shared by all reads and writes.
     */
    private final SQLiteDatabase writableDatabase;

    /**
     * The holder's static field is initialised when PunchCacheClass is first used, so the database
     * is opened on the first call here rather than when PunchCacheUtil loads.
     */
    public static PunchCacheUtil getInstance() {
        return PunchCacheClass.PUNCH_CACHE_UTIL;
    }

    private PunchCacheUtil() {
        // Uses the application context, so the helper does not depend on any caller's context; the
        // first open of a new file runs PunchCache.onCreate to build the tables.
        writableDatabase = new PunchCache(TaltevoApp.getContext()).getWritableDatabase();
    }

    private static class PunchCacheClass {
        private static final PunchCacheUtil PUNCH_CACHE_UTIL = new PunchCacheUtil();
    }

    /**
     * Replaces the cached month for the current scope: rows for year and month are deleted, then
     * each DTO becomes one row. Returns how many inserts succeeded, so a null or empty list
     * returns 0 after just clearing the month.
     */
    public int insertMonthStatusList(int year, int month, List<MonthDayStatusDTO> list) {
        deleteMonthStaus(year, month);

        int result = 0;
        if (list != null && list.size() > 0) {
            for (MonthDayStatusDTO monthDayStatus : list) {
                // Each row's year, month and day come from the DTO's punchDate, not from the
                // arguments, so a DTO dated in another month is stored under that month and is not
                // covered by the delete above.
                long l = insertMonthStatus(monthDayStatus, writableDatabase);
                if (l != -1) {//if insert failed, return -1
                    result++;
                }
            }
        }

        return result;
    }

    private long insertMonthStatus(MonthDayStatusDTO monthDayStatus, SQLiteDatabase writableDatabase) {
        ContentValues contentValues = transMonthStatus2ContentValues(monthDayStatus);
        return writableDatabase.insert(PUNCH_MONTH_STATUS_TABLE, null, contentValues);
    }

    /**
     * Reads the rows cached for the given year and zero-based month in the current scope, ordered
     * by day ascending; returns an empty list when nothing matches.
     */
    public List<MonthDayStatusDTO> queryMonthStatusList(int year, int month) {

        // The cursor reads below use positions 0 to 4 of this array, so reordering or adding
        // columns means changing those indices too.
        String[] columnArray = new String[]{
                PUNCH_DATE, RULE_TYPE, TIME_RULE_ID, TIME_RULE_NAME, EXCEPTION_STATUS
        };
        String[] keyArray = new String[]{
                YEAR, MONTH, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID
        };
        String where = getWhereClause(keyArray);
        Map<String, String> map = new HashMap<>();
        map.put(YEAR, String.valueOf(year));
        map.put(MONTH, String.valueOf(month));
        // Only YEAR and MONTH come from the map; getSelectionArgs fills the three scope keys from
        // the current session.
        String[] selectionArgs = getSelectionArgs(keyArray, map);
        String sortOrder = DAY + " ASC";
        Cursor query = writableDatabase.query(PUNCH_MONTH_STATUS_TABLE, columnArray, where, selectionArgs, null, null, sortOrder);

        List<MonthDayStatusDTO> monthDayStatusList = new ArrayList<>();

        if (query != null) {
            // Each cursor row becomes one MonthDayStatusDTO, with the stored TINYINT values
            // narrowed back to byte.
            while (query.moveToNext()) {
                MonthDayStatusDTO statusDTO = new MonthDayStatusDTO();
                statusDTO.setPunchDate(query.getLong(0));
                Short ruleType = query.getShort(1);
                statusDTO.setRuleType(ruleType == null ? (byte) 0 : ruleType.byteValue());
                statusDTO.setTimeRuleId(query.getLong(2));
                statusDTO.setTimeRuleName(query.getString(3));
                Short exceptionStatus = query.getShort(4);
                statusDTO.setExceptionStatus(exceptionStatus == null ? (byte) 0 : exceptionStatus.byteValue());
                monthDayStatusList.add(statusDTO);
            }
            query.close();
        }
        return monthDayStatusList;
    }

    /**
     * Deletes only the current scope's rows for that month, leaving other users' or organizations'
     * rows in place, and returns the number removed.
     */
    public int deleteMonthStaus(int year, int month) {
        String[] keyArray = new String[]{
                YEAR, MONTH, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID
        };
        String where = getWhereClause(keyArray);
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put(YEAR, String.valueOf(year));
        keyValueMap.put(MONTH, String.valueOf(month));
        String[] selectionArgs = getSelectionArgs(keyArray, keyValueMap);
        return writableDatabase.delete(PUNCH_MONTH_STATUS_TABLE, where, selectionArgs);
    }

    /**
     * Splits punchDate with the device's default calendar and time zone, so the same timestamp can
     * land on a different day on devices in different zones. It also stamps the scope columns that
     * the query and delete methods match on.
     */
    private ContentValues transMonthStatus2ContentValues(MonthDayStatusDTO monthDayStatus) {
        ContentValues contentValues = new ContentValues();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(monthDayStatus.getPunchDate());
        int y = instance.get(Calendar.YEAR);
        int m = instance.get(Calendar.MONTH);
        int d = instance.get(Calendar.DATE);
        contentValues.put(YEAR, y);
        contentValues.put(MONTH, m);
        contentValues.put(DAY, d);
        contentValues.put(PUNCH_DATE, monthDayStatus.getPunchDate());
        contentValues.put(RULE_TYPE, monthDayStatus.getRuleType());
        contentValues.put(TIME_RULE_ID, monthDayStatus.getTimeRuleId());
        contentValues.put(TIME_RULE_NAME, monthDayStatus.getTimeRuleName());
        contentValues.put(EXCEPTION_STATUS, monthDayStatus.getExceptionStatus());
        contentValues.put(LOGIN_ACCOUNT, UserCacheSupport.get(TaltevoApp.getContext()).getId());
        contentValues.put(NAMESPACE, BuildConfig.NAMESPACE);
        contentValues.put(ORGANIZATION_ID, EntityHelper.getEntityContextId());
        return contentValues;
    }

    /**
     * A null response returns 0 and leaves the cache as it is; otherwise the day is replaced and
     * the new row id is returned, or -1 when SQLite rejects the insert.
     */
    public long insertDayStatus(int year, int month, int day, GetPunchDayStatusResponse dayStatusResponse) {
        if (dayStatusResponse == null){
            return 0;
        }

        // Deleting first keeps at most one row per day and scope from this path.
        deleteDayStatus(year, month, day);

        ContentValues contentValues = transDayStatus2ContentValues(year, month, day, dayStatusResponse);
        return writableDatabase.insert(PUNCH_DAY_STATUS_TABLE, null, contentValues);
    }

    /**
     * Returns null when no row matches; columns are read by their position in columnArray.
     */
    public GetPunchDayStatusResponse queryDayStatus(int year, int month, int day) {
        String[] columnArray = new String[]{
                PUNCH_DATE, EXPIRY_TIME, PUNCH_TIMES_PER_DAY, PUNCH_TYPE, PUNCH_INTERVAL_NO, PUNCH_NORMAL_TIME, CLOCK_STATUS, INTERVALS, STATUS_LIST
        };
        String[] keyArray = new String[]{
                YEAR, MONTH, DAY, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID
        };
        String where = getWhereClause(keyArray);
        Map<String, String> map = new HashMap<>();
        map.put(YEAR, String.valueOf(year));
        map.put(MONTH, String.valueOf(month));
        map.put(DAY, String.valueOf(day));
        String[] selectionArgs = getSelectionArgs(keyArray, map);
        Cursor query = writableDatabase.query(PUNCH_DAY_STATUS_TABLE, columnArray, where, selectionArgs, null, null, null);

        GetPunchDayStatusResponse statusResponse = null;

        if (query != null) {
            // If several rows match, each overwrites statusResponse and the last one read is
            // returned.
            while (query.moveToNext()) {
                statusResponse = new GetPunchDayStatusResponse();
                statusResponse.setPunchDate(query.getLong(0));
                statusResponse.setExpiryTime(query.getLong(1));
                Short punchTimesPerDay = query.getShort(2);
                statusResponse.setPunchTimesPerDay(punchTimesPerDay == null ? (byte) 0 : punchTimesPerDay.byteValue());
                Short punchType = query.getShort(3);
                statusResponse.setPunchType(punchType == null ? (byte) 0 : punchType.byteValue());
                statusResponse.setPunchIntervalNo(query.getInt(4));
                statusResponse.setPunchNormalTime(query.getLong(5));
                Short clockStatus = query.getShort(6);
                statusResponse.setClockStatus(clockStatus == null ? (byte) 0 : clockStatus.byteValue());
                String intervals = query.getString(7);
                // Intervals are stored as JSON; transDayStatus2ContentValues writes an empty
                // string for a null list, a value Utils.isNullString flags is read back as null,
                // and anything else is parsed by Gson into PunchIntevalLogDTO objects.
                statusResponse.setIntervals(Utils.isNullString(intervals) ? null : (List<PunchIntevalLogDTO>) GsonHelper.fromJson(intervals, new TypeToken<List<PunchIntevalLogDTO>>(){}.getType()));
                statusResponse.setStatusList(query.getString(8));
            }
            query.close();
        }
        return statusResponse;
    }

    /**
     * Removes the current scope's row for one day and returns the number of rows deleted.
     */
    public int deleteDayStatus(int year, int month, int day) {
        String[] keyArray = new String[]{
                YEAR, MONTH, DAY, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID
        };
        String where = getWhereClause(keyArray);
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put(YEAR, String.valueOf(year));
        keyValueMap.put(MONTH, String.valueOf(month));
        keyValueMap.put(DAY, String.valueOf(day));
        String[] selectionArgs = getSelectionArgs(keyArray, keyValueMap);
        return writableDatabase.delete(PUNCH_DAY_STATUS_TABLE, where, selectionArgs);
    }

    /**
     * Unlike the month version, year, month and day come from the arguments rather than from
     * punchDate, so the row is keyed by the day that was queried.
     */
    private ContentValues transDayStatus2ContentValues(int year, int month, int day, GetPunchDayStatusResponse dayStatusResponse) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(YEAR, year);
        contentValues.put(MONTH, month);
        contentValues.put(DAY, day);
        contentValues.put(PUNCH_DATE, dayStatusResponse.getPunchDate());
        contentValues.put(EXPIRY_TIME, dayStatusResponse.getExpiryTime());
        contentValues.put(PUNCH_TIMES_PER_DAY, dayStatusResponse.getPunchTimesPerDay());
        contentValues.put(PUNCH_TYPE, dayStatusResponse.getPunchType());
        contentValues.put(PUNCH_INTERVAL_NO, dayStatusResponse.getPunchIntervalNo());
        contentValues.put(PUNCH_NORMAL_TIME, dayStatusResponse.getPunchNormalTime());
        contentValues.put(CLOCK_STATUS, dayStatusResponse.getClockStatus());
        String intervalsString = dayStatusResponse.getIntervals() == null ? "" : GsonHelper.toJson(dayStatusResponse.getIntervals());
        contentValues.put(INTERVALS, intervalsString);
        contentValues.put(STATUS_LIST, dayStatusResponse.getStatusList());
        contentValues.put(LOGIN_ACCOUNT, UserCacheSupport.get(TaltevoApp.getContext()).getId());
        contentValues.put(NAMESPACE, BuildConfig.NAMESPACE);
        contentValues.put(ORGANIZATION_ID, EntityHelper.getEntityContextId());
        return contentValues;
    }

    /**
     * Column names used both by the schema in PunchCache.onCreate and by every insert, query and
     * delete, so a change here changes the stored layout.
     */
    private static final String ID = "id";
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String PUNCH_DATE = "punchDate";
    private static final String EXPIRY_TIME = "expiryTime";
    private static final String PUNCH_TIMES_PER_DAY = "punchTimesPerDay";
    private static final String PUNCH_TYPE = "punchType";
    private static final String PUNCH_INTERVAL_NO = "punchIntervalNo";
    private static final String PUNCH_NORMAL_TIME = "punchNormalTime";
    private static final String CLOCK_STATUS = "clockStatus";
    private static final String INTERVALS = "intervals";
    private static final String STATUS_LIST = "statusList";

    private static final String RULE_TYPE = "ruleType";
    private static final String TIME_RULE_ID = "timeRuleId";
    private static final String TIME_RULE_NAME = "timeRuleName";
    private static final String EXCEPTION_STATUS = "exceptionStatus";

    /**
     * Scope columns: filled from the current session on insert and matched through
     * getSelectionArgs, which keeps cached data apart per user, namespace and organization.
     */
    private static final String LOGIN_ACCOUNT = "loginAccount";
    private static final String NAMESPACE = "namespace";
    private static final String ORGANIZATION_ID = "organizationId";

    /**
     * Joins the keys in array order as equality placeholders linked by AND, e.g. {year, month,
     * day} gives "year= ? AND month= ? AND day= ?". Null or empty keys give null, which
     * SQLiteDatabase treats as no filter, so every row would match.
     */
    private static String getWhereClause(String[] keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int i = 1;
        int length = keys.length;
        for (String key : keys) {
            // i starts at 1, so only the last key is written without a trailing AND.
            if (i < length) {
                stringBuffer.append(key).append("= ?").append(" AND ");
            } else {
                stringBuffer.append(key).append("= ?");
            }
            i++;
        }
        String whereClause = stringBuffer.toString();
        ELog.d(2, TAG, whereClause);
        return whereClause;
    }

    /**
     * Builds the placeholder values in the same key order as getWhereClause, so each ? lines up
     * with its value; null or empty keys give null.
     */
    private static String[] getSelectionArgs(String[] keys, Map<String, String> keyValueMap) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        int length = keys.length;
        String[] selectionArgs = new String[length];
        for (int i = 0; i < selectionArgs.length; i++) {
            String key = keys[i];
            switch (key) {
                // Scope keys ignore the map and take the current user id, build namespace and
                // entity context id, the same values the insert methods store.
                case LOGIN_ACCOUNT:
                    selectionArgs[i] = String.valueOf(UserCacheSupport.get(TaltevoApp.getContext()).getId());
                    break;
                case NAMESPACE:
                    selectionArgs[i] = String.valueOf(BuildConfig.NAMESPACE);
                    break;
                case ORGANIZATION_ID:
                    selectionArgs[i] = String.valueOf(EntityHelper.getEntityContextId());
                    break;
                default:
                    // Other keys come from the map; a key missing from the map gives a null
                    // argument, and a null map gives an empty string.
                    selectionArgs[i] = keyValueMap != null ? keyValueMap.get(key) : "";
                    break;
            }
        }
        // The list copy is used only for logging the arguments.
        List<String> stringList = new ArrayList<>();
        CollectionUtils.addAll(stringList, selectionArgs);
        ELog.d(2, TAG, stringList.toString());
        return selectionArgs;
    }

    /**
     * Opens the database named by PUNCH_DATABASE at schema version 1 and creates both tables when
     * the file is first created.
     */
    private static class PunchCache extends SQLiteOpenHelper {

        public PunchCache(Context context) {
            super(context, PUNCH_DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run against a file that already has the table; both tables
            // share the autoincrement id, the year, month and day keys and the three scope
            // columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    PUNCH_MONTH_STATUS_TABLE +
                    " (" +
                    ID +
                    " INTEGER primary key autoincrement, " +
                    YEAR +
                    " INTEGER, " +
                    MONTH +
                    " INTEGER, " +
                    DAY +
                    " INTEGER, " +
                    PUNCH_DATE +
                    " BIGINT, " +
                    RULE_TYPE +
                    " TINYINT, " +
                    TIME_RULE_ID +
                    " BIGINT, " +
                    TIME_RULE_NAME +
                    " VARCHAR(255)," +
                    EXCEPTION_STATUS +
                    " TINYINT, " +
                    LOGIN_ACCOUNT +
                    " BIGINT, " +
                    NAMESPACE +
                    " BIGINT, " +
                    ORGANIZATION_ID +
                    " BIGINT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS "+
                    PUNCH_DAY_STATUS_TABLE +
                    " (" +
                    ID +
                    " INTEGER primary key autoincrement, " +
                    YEAR +
                    " INTEGER, " +
                    MONTH +
                    " INTEGER, " +
                    DAY +
                    " INTEGER, " +
                    PUNCH_DATE +
                    " BIGINT, " +
                    EXPIRY_TIME +
                    " BIGINT, " +
                    PUNCH_TIMES_PER_DAY +
                    " TINYINT," +
                    PUNCH_TYPE +
                    " TINYINT, " +
                    PUNCH_INTERVAL_NO +
                    " INTEGER, " +
                    PUNCH_NORMAL_TIME +
                    " BIGINT, " +
                    CLOCK_STATUS +
                    " TINYINT, " +
                    INTERVALS +
                    " TEXT, " +
                    STATUS_LIST +
                    " VARCHAR(255), " +
                    LOGIN_ACCOUNT +
                    " BIGINT, " +
                    NAMESPACE +
                    " BIGINT, " +
                    ORGANIZATION_ID +
                    " BIGINT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }

}
