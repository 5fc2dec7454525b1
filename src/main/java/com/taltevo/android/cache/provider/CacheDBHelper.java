/*
 * Manages the app's local SQLite cache database through one shared SQLiteOpenHelper instance.
 * createTables builds every table and index with IF NOT EXISTS statements, and most tables carry
 * login_account and table_version columns. When the stored version is lower than DATABASE_VERSION,
 * onUpgrade runs a fixed sequence: it renames each existing table listed in keepTables to an
 * underscore-prefixed copy, drops every other non-underscore object, recreates the schema, copies
 * the columns each copy shares with its new table, then drops the copies. onDowngrade drops every
 * object and rebuilds the schema empty.
 */
package com.taltevo.android.cache.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;

public class CacheDBHelper extends SQLiteOpenHelper {

    private static final String TAG = CacheDBHelper.class.getSimpleName();

    /**
     * Names of the four tables whose CREATE statements are kept as constants below, so other code
     * can refer to these tables by the same strings.
     */
    public static final class TableNames {
        public static final String TABLE_NEIGHBOR_GROUP = "table_neighbor_group";
        public static final String TABLE_DRAFT = "table_draft";
        public static final String TABLE_GROUP_MANAGER_APPLY = "table_group_manager_apply";
        public static final String TABLE_GROUP_MEMBER_APPLY = "table_group_member_apply";
    }

    /**
     * Both key constants equal column names that most tables in createTables declare, so they can
     * be used directly as column keys in queries and ContentValues.
     */
    public static final String KEY_LOGIN_ACCOUNT = "login_account"; // 登录帐号key

    public static final String KEY_TABLE_VERSION = "table_version";     // 表版本key

    /**
     * taltevo 数据库名
     */
    private static final String DATABASE_NAME_TALTEVO = "taltevo.db";

    /**
     * 数据库版本号
     */
    public static final int DATABASE_VERSION = 90;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * helper to other threads.
     */
    private static volatile CacheDBHelper mInstance;

    /**
     * Created on every createTables call, but not listed in keepTables, so on a version upgrade
     * the table is dropped and recreated empty.
     */
    private static final String CREATE_TABLE_NEIGHBOR_GROUP = "create table if not exists "
            + TableNames.TABLE_NEIGHBOR_GROUP
            + " (_id integer primary key autoincrement, "
            + "group_id bigint, owning_forum_id bigint, name text, alias text, avatar text, avatar_url  text, description text, "
            + "creator_uid bigint, create_time text, private_flag integer, join_policy integer, member_count bigint, "
            + "tag text, category_id bigint, category_name text, member_of integer default 0, member_status integer, "
            + "member_nick_name text, member_role bigint, phone_private_flag integer, mute_notification_flag integer, "
            + "member_group_privileges text, member_forum_privileges text, discriminator text, is_name_empty_before integer, org_id bigint, login_account bigint, table_version integer); ";


    private static final String CREATE_TABLE_DRAFT = "CREATE TABLE IF NOT EXISTS "
            + TableNames.TABLE_DRAFT
            + " (_id integer primary key autoincrement, "
            + "cache_main_key integer, cache_sub_key integer, cache_main_key_text text, cache_sub_key_text text, "
            + "cache_content text, login_account bigint, table_version integer); ";

    /**
     * Listed in keepTables, so its rows survive upgrades and are copied column by column into the
     * recreated table.
     */
    private static final String CREATE_TABLE_GROUP_MANAGER_APPLY = "create table if not exists " + TableNames.TABLE_GROUP_MANAGER_APPLY
            + " (_id integer primary key autoincrement, "
            + "op_request_id bigint, group_id bigint, group_name text, "
            + "requestor_uid bigint, requestor_name text, requestor_avatar text, requestor_avatar_url text, "
            + "requestor_comment text, "
            + "operation_type text, status text, operator_uid bigint, process_message text, create_time text, process_time text, "
            + "login_account bigint, table_version integer); ";


    /**
     * Not listed in keepTables, so every upgrade discards its rows.
     */
    private static final String CREATE_TABLE_GROUP_MEMBER_APPLY = "create table if not exists " + TableNames.TABLE_GROUP_MEMBER_APPLY
            + " (_id integer primary key autoincrement, "
            + "id bigint, group_id bigint, group_name text, member_type text, "
            + "member_id bigint, member_role bigint, member_nickname text, member_avatar text, member_avatar_url text, member_status int, "
            + "inviter_uid bigint, inviter_nickname text, inviter_avatar text, inviter_avatar_url text, "
            + "invite_time bigint, create_time bigint, approve_time bigint, "
            + "phone_private_flag int, cell_phone text, mute_notification_flag int, "
            + "login_account bigint, table_version integer); ";


    /**
     * Tables whose data survives an upgrade. Each name is renamed to "_" plus the name, recreated,
     * refilled from the copy, and the copy is then dropped. Every other table loses its data. A
     * column added to a kept table is null for migrated rows, and values in a removed column are
     * discarded.
     */
    private static String[] keepTables =
            new String[]{
                    TableNames.TABLE_GROUP_MANAGER_APPLY, "table_conversation_message", "table_session_store", "table_message_snapshot"
                    , "table_base_message", "table_assist_info", "table_path_config",
                    "table_entity", "table_scene"
            };


    /**
     * Returns the process-wide helper. Only the Context passed on the first successful call is
     * used, and later calls ignore their argument.
     */
    public static CacheDBHelper getInstance(
            Context context) {
        // Fast path without locking once the instance exists.
        if (null == mInstance) {
            synchronized (CacheDBHelper.class) {
                // Rechecked under the class lock, so two threads that both saw null still create
                // only one helper.
                if (null == mInstance) {
                    mInstance = new CacheDBHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Closes the helper's open database but leaves mInstance set, so getInstance keeps returning
     * this same helper afterwards.
     */
    public static synchronized void destroyInstance() {
        if (mInstance != null) {
            mInstance.close();
        }
    }


    private CacheDBHelper(
            Context context) {
        // A null CursorFactory makes the framework use its default cursors. The version passed
        // here is what the framework compares against the stored version to choose onCreate,
        // onUpgrade or onDowngrade.
        super(context, DATABASE_NAME_TALTEVO, null, DATABASE_VERSION);
    }

    /**
     * Called by the framework only when the database file has no schema yet, so a plain create is
     * enough and there is nothing to migrate.
     */
    @Override
    public void onCreate(
            SQLiteDatabase db) {
        ELog.d(TAG, "onCreate");
        // 建表
        createTables(db);
    }

    /**
     * The order of steps matters. The rename must come first, or dropUnkeepTable would drop the
     * kept tables, since their names don't start with "_". createTables must run before the copy
     * so the destination tables exist. The copies are dropped only after their rows have been
     * moved.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase db, int oldVersion, int newVersion) {

        // For example, going from version 89 to 90 takes this branch and runs the full rename,
        // drop, create, copy and drop cycle.
        if (oldVersion < newVersion) {
            // 创建过度用的临时表
            createTemporaryTables(db);
            // 删除不用的表
            dropUnkeepTable(db);
            // 建表
            createTables(db);
            // 新旧表数据迁移
            insertDatas(db);
            // 删除临时表
            deleteTemTables(db);
            return;
        }
        // Reached only when oldVersion is not below newVersion. It just ensures the tables exist,
        // without migrating or dropping anything.
        createTables(db);
    }

    /**
     * Any move to a lower version wipes all cached data, including leftover underscore copies,
     * because clearAllTableInfo has no exception for "_" names.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 删除所有表
        clearAllTableInfo(db);
        // 建表
        createTables(db);
    }

    /**
     * 迁移所有保留表的数据
     */
    private void insertDatas(
            SQLiteDatabase db) {
        // Pairs each kept table with the copy that createTemporaryTables made, e.g. table_scene is
        // filled from _table_scene.
        for (String table : keepTables) {
            insertDatas(db, table, "_" + table);
        }
    }

    /**
     * 迁移表数据
     */
    private void insertDatas(
            SQLiteDatabase db, String disTableName, String srcTableName) {
        // Copying is skipped when the source column list is null or shares no columns with the
        // destination.
        ArrayList<String> srcColumns = getColumnNames(db, srcTableName);
        ArrayList<String> disColumns = getColumnNames(db, disTableName);
        if (srcColumns != null) {
            // Keeps only the columns present in both tables, in source order, so renamed or
            // removed columns are dropped and new columns stay null.
            srcColumns.retainAll(disColumns);
            if (srcColumns.isEmpty()) {
                return;
            }
            // Example: source columns [_id, a, b] and destination [_id, a, c] leave [_id, a],
            // which is built as "_id,a," and trimmed to "_id,a".
            StringBuffer columns = new StringBuffer();
            for (String column : srcColumns) {
                columns.append(column).append(",");
            }
            // The loop always leaves a trailing comma when the list is non-empty, and this removes
            // it.
            int index = columns.lastIndexOf(",");
            if (index == columns.length() - 1) {
                columns.deleteCharAt(columns.lastIndexOf(","));
            }
            String columnsString = columns.toString();
            // _id is copied along with the other columns, so migrated rows keep their original row
            // ids in the new table.
            String sql = "INSERT INTO " + disTableName + "(" + columnsString + ") SELECT " + columnsString + " FROM " + srcTableName;
            // Runs as one INSERT ... SELECT inside the framework's upgrade transaction, so a
            // failure here aborts the whole upgrade.
            db.execSQL(sql);
        }
    }

    /**
     * 删除表（以"_"开头的临时表除外）
     */
    private void dropUnkeepTable(
            SQLiteDatabase db) {
        // sqlite_master lists tables, indexes, views and triggers, and the type column is reused
        // as the DROP keyword.
        String sql = "SELECT type,name FROM sqlite_master";
        Cursor cursor = db.rawQuery(
                sql,
                null);
        // The array is sized to all rows, but skipped names leave null slots, which is why the
        // execution loop below checks for null.
        String[] sqls = null;
        if (null != cursor) {
            sqls = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String name = cursor.getString(1);
                // type表/索引/视图/触发器
                if (!name.startsWith("_") && !name.equals("android_metadata")
                        && !name.equals("sqlite_sequence")) {
                    // Indexes on the renamed tables keep their own non-underscore names and are
                    // dropped here. Otherwise CREATE INDEX IF NOT EXISTS in createTables would
                    // find the old name and skip creating it, and the index would vanish when the
                    // copy is dropped. android_metadata and sqlite_sequence are skipped because
                    // they are framework and SQLite bookkeeping tables.
                    sqls[index++] = String.format("DROP %s IF EXISTS %s", type, name);
                }
            }
        }
        // The drops are collected first and run only after the cursor is closed, so sqlite_master
        // is not changed while it is still being read.
        Utils.close(cursor);
        if (null != sqls) {
            for (String sq : sqls) {
                if (sq != null) {
                    db.execSQL(sq);
                }
            }
        }
    }


    /**
     * Every statement uses IF NOT EXISTS, so calling this on an existing database leaves current
     * tables and their columns unchanged. Column changes in this method take effect only through
     * the drop or rename done by onUpgrade before it runs.
     */
    public void createTables(
            SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_NEIGHBOR_GROUP);
        // Supports filtering neighbor groups by the logged-in account.
        db.execSQL("CREATE INDEX IF NOT EXISTS neighbor_account_index on table_neighbor_group(login_account);");

        db.execSQL(CREATE_TABLE_DRAFT);
        // The column order matches lookups by account, then main key, then sub key. Queries on the
        // leading columns alone can also use this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS draft_index on table_draft(login_account, cache_main_key, cache_sub_key);");

        db.execSQL("create table if not exists table_base_message" +
                " ( _id integer primary key autoincrement," +
                " login_account bigint," +
                " table_version integer," +
                " app_id bigint," +
                " store_sequence bigint," +
                " json text" +
                " );");

        db.execSQL("create table if not exists table_post_cache" +
                " (_id integer primary key autoincrement, api_key text, post_id bigint, parent_post_id bigint," +
                " forum_id bigint, community_id bigint, creator_uid bigint, crator_display_name text," +
                " creator_avatar_uri text, creator_avatar_url text, creator_admin_flag integer," +
                " creator_tag text, target_tag text, content_category bigint, action_category bigint, visible_region_type integer," +
                " visible_region_id bigint, longitude text, latitude text, subject text, content_type bigint, content text, embedded_appid bigint," +
                " embedded_id bigint, embedded_json text, is_forwarded integer, child_count integer, foward_count integer, like_count bigint," +
                " dislike_count bigint, update_time text, create_time text, attachments text, assigned_flag integer, forum_name text," +
                " like_flag integer, share_url text, view_type bigint, content_view_type int, embed_view_type int," +
                " favorite_flag int, floor_number bigint, private_flag integer, media_display_flag integer, post_tag_flag text, interact_flag int," +
                " login_account bigint, table_version integer); ");

        db.execSQL(CREATE_TABLE_GROUP_MANAGER_APPLY);

        db.execSQL(CREATE_TABLE_GROUP_MEMBER_APPLY);

        db.execSQL("create table if not exists table_conversation_message" +
                " ( _id integer primary key autoincrement," +
                " login_account bigint," +
                " table_version integer," +
                " session_identifier text," +
                " sender bigint," +
                " body_type text," +
                " store_sequence bigint," +
                " create_time bigint," +
                " is_remote integer," +
                " state integer," +
                " is_read integer," +
                " json text" +
                " );");
        // Supports loading the messages of one session for the current account.
        db.execSQL("CREATE INDEX IF NOT EXISTS conversation_message_index on table_conversation_message(login_account,session_identifier);");

        db.execSQL("create table if not exists table_session_store" +
                " ( _id integer primary key autoincrement," +
                " login_account bigint," +
                " table_version integer," +
                " session_identifier text," +
                " json text" +
                " );");
        db.execSQL("CREATE INDEX IF NOT EXISTS session_store_index on table_session_store(login_account,session_identifier);");

        db.execSQL("create table if not exists table_message_snapshot" +
                " ( _id integer primary key autoincrement," +
                " login_account bigint," +
                " table_version integer," +
                " title text," +
                " content text," +
                " state integer," +
                " icon text," +
                " icon_background integer," +
                " unread_count integer," +
                " time bigint," +
                " weight integer," +
                " type integer," +
                " key text," +
                " object text," +
                " peer_channel_token bigint," +
                " is_mute int," +
                " message_type text  );");
        // Supports finding a snapshot by account, type and key. This table has no table_version
        // column, unlike most others.
        db.execSQL("CREATE INDEX IF NOT EXISTS message_snapshot_index on table_message_snapshot(login_account,type,key);");

        db.execSQL("create table if not exists table_assist_info" +
                " ( _id integer primary key autoincrement," +
                " login_account bigint," +
                " table_version integer," +
                " short_key text," +
                " session_identifier text," +
                " tag_key text," +
                " tag_value text );");
        db.execSQL("CREATE INDEX IF NOT EXISTS assist_info_index on table_assist_info(login_account,short_key);");
        // A second index, so lookups by session identifier are indexed as well as lookups by short
        // key.
        db.execSQL("CREATE INDEX IF NOT EXISTS assist_info_index2 on table_assist_info(login_account,session_identifier);");

        db.execSQL("create table if not exists table_launchpad_layout (_id integer primary key autoincrement," +
                " scene_token text, layout_id bigint, version_code bigint, layout_name text," +
                " group_json text, display_name text, login_account bigint, table_version integer);");
        // Indexed on layout_name alone, without the account, so layout lookups by name can use it
        // regardless of who is logged in.
        db.execSQL("CREATE INDEX IF NOT EXISTS layout_name_index on table_launchpad_layout(layout_name);");

        db.execSQL("create table if not exists table_launchpad_items (_id integer primary key autoincrement, scene_token text, path text, instance_config text, json text, login_account bigint, table_version integer);");
        // Covers the three columns that identify a launchpad item within a scene.
        db.execSQL("CREATE INDEX IF NOT EXISTS launchpad_items_index on table_launchpad_items(scene_token,path,instance_config);");

        db.execSQL("create table if not exists table_banners (_id integer primary key autoincrement, scene_token text, path text, item_group text, json text, login_account bigint, table_version integer);");

        // Listed in keepTables, so its path config rows carry over across upgrades.
        db.execSQL("create table if not exists table_path_config" +
                " ( _id integer primary key autoincrement," +
                " namespace text," +
                " type integer," +
                " version integer," +
                " path text," +
                " name text," +
                " icon text," +
                " remark text," +
                " login_account integer," +
                " table_version integer );");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_qrcode(_id integer primary key autoincrement, qrid text, logoUri text, logoUrl text, description text, " +
                "expireTime bigint, actionType text, actionData text, status text, createTime bigint," +
                " url text, login_account bigint, table_version integer);"
        );


        // Entity and scene rows below are both in keepTables, so they survive version upgrades.
        db.execSQL("create table if not exists table_entity (_id integer primary key autoincrement, id bigint, entity_type text, avatar text, " +
                "display_name text, json text, community_type integer, community text, community_id bigint, region text, region_id bigint, " +
                "default_forum_id bigint, feedback_forum_id bigint, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_scene (_id integer primary key autoincrement, scene_token text, scene_type text, " +
                "entity_type text, entity_content text, name text, alias text, avatar_uri text, avatar_url text, community_type integer, " +
                "status integer, community_id bigint, community_name text, title_name text, login_account bigint, table_version integer); ");

        // Not in keepTables, so contact rows are cleared on every upgrade and must be refetched.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_contact(_id integer primary key autoincrement, " +
                "id bigint, user_id bigint, detail_id bigint, api_key text, section text, order_key text, " +
                "avatar text, display_name text, subname text, description text, " +
                "phone text, job_position text, visiable_flag integer, contact_json text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_topic_query_filter (_id integer primary key autoincrement, id bigint, parent_id bigint, name text, " +
                "description text, avatar text, avatar_url text, action_url text, default_flag integer, leaf_flag integer, " +
                "scene_token text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_topic_send_scope (_id integer primary key autoincrement, id bigint, parent_id bigint, name text, " +
                "avatar text, avatar_url text, description text, " +
                "scene_token text, forum_id bigint, target_tag text, leaf_flag integer, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_bulletin_filter_cache (_id integer primary key autoincrement, api_key text, id bigint, name text, " +
                "json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_activity (_id integer primary key autoincrement, api_key text, " +
                "json text, activity_id bigint, post_id bigint, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_wifi_setting_list_cache (_id integer primary key autoincrement, " +
                "id bigint, owner_type text, owner_id bigint, ssid text, " +
                "creator_uid bigint, delete_uid bigint, key_create_time bigint, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_news_cache (_id integer primary key autoincrement, api_key text, " +
                "tag text, token text, title text, release_time text, author text, source text, cover_url text, content_abstract text," +
                " like_count integer, child_count integer, top_flag integer, like_flag integer," +
                " source_url text, content_url text, content text, view_count integer, comment_flag integer, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_aclink_log (_id integer primary key autoincrement, user_id bigint, door_id bigint, " +
                "key_id bigint, auth_id bigint, namespace_id integer, log_time bigint, event_type bigint, remark text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_activity_category (_id integer primary key autoincrement, api_key text, json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_service_alliance (_id integer primary key autoincrement, api_key text, json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_apartment (_id integer primary key autoincrement, api_key text, json text, keyword text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_approval (_id integer primary key autoincrement, api_key text, template_json text, form_values_json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_promotion_entities (_id integer primary key autoincrement, api_key text, json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_map (_id integer primary key autoincrement, api_key text, json text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_punch_month_status (_id integer primary key autoincrement, year integer, month integer, json_status text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_punch_day_status (_id integer primary key autoincrement, year integer, month integer, day integer, json_status text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_community_scene (_id integer primary key autoincrement, api_key text, scene_token text, scene_json text, scene_name text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_group_members (_id integer primary key autoincrement, api_key text, member_id bigint, member_nickname text, member_json text, login_account bigint, table_version integer); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_organization(_id integer primary key autoincrement, " +
                "_organization_id bigint, _organization_name text, _parent_id bigint, _parent_name text, _path text, " +
                "_level int, _organization_type text, _description text, _json text, login_account bigint, table_version integer); ");

        db.execSQL("CREATE TABLE IF NOT EXISTS table_scene_contact_v2(_id integer primary key autoincrement, _user_id bigint, " +
                "_detail_id bigint, _contact_avatar text, _enterprise_name text, _contact_name text, _contact_english_name text, _target_type integer, " +
                "_gender integer, _job_position text, _departments text, _contact_token text, _email text, _work_email text, _organization_id bigint," +
                "_json text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_workflow_search (_id integer primary key autoincrement, json text, login_account bigint, table_version integer); ");

        db.execSQL("create table if not exists table_enterprise (_id integer primary key autoincrement, api_key text, json text, keyword text, buildingName text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_auth_community (_id integer primary key autoincrement, api_key text, json text, keyword text, communityName text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_auth_building (_id integer primary key autoincrement, api_key text, json text, keyword text, buildingName text, login_account bigint, table_version integer);");

        db.execSQL("create table if not exists table_auth_apartment (_id integer primary key autoincrement, api_key text, json text, keyword text, apartmentName text, login_account bigint, table_version integer);");
    }

    /**
     * 删除所有表
     *
     * @param sqLiteDatabase
     */
    public void clearAllTableInfo(
            SQLiteDatabase sqLiteDatabase) {
        // Same collection pattern as dropUnkeepTable, but with no exception for "_" names, so
        // underscore copies are dropped too. Only android_metadata and sqlite_sequence remain
        // afterwards.
        String sql = "SELECT type,name FROM sqlite_master";
        Cursor cursor = sqLiteDatabase.rawQuery(
                sql,
                null);
        String[] sqls = null;
        if (null != cursor) {
            sqls = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                String type = cursor.getString(0);
                String name = cursor.getString(1);
                // type表/索引/视图/触发器
                if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                    // Example: a table row gives "DROP table IF EXISTS table_map", and an index
                    // row gives "DROP index IF EXISTS draft_index".
                    sqls[index++] = String.format("DROP %s IF EXISTS %s", type, name);
                }
            }
        }
        Utils.close(cursor);
        if (null != sqls) {
            for (String sq : sqls) {
                if (sq != null) {
                    sqLiteDatabase.execSQL(sq);
                }
            }
        }
    }

    /**
     * 备份表，并创建临时表
     *
     * @param sqLiteDatabase
     */
    private void createTemporaryTables(
            SQLiteDatabase sqLiteDatabase) {
        // Only tables that actually exist are renamed. A keep table missing from an older schema
        // is skipped, and insertDatas later finds no columns for its copy.
        for (String name : keepTables) {
            // The name is compared against type='table' only, so an index or view with the same
            // name would not trigger a rename.
            String sql = "SELECT type,name FROM sqlite_master where type='table' AND name='" + name + "'";
            Cursor cursor = sqLiteDatabase.rawQuery(
                    sql,
                    null);
            if (null != cursor && cursor.getCount() != 0) {
                // ALTER TABLE RENAME keeps the rows and carries the table's indexes along under
                // their existing names.
                sql = "ALTER TABLE " + name + " RENAME TO _" + name;
                sqLiteDatabase.execSQL(sql);
            }
            Utils.close(cursor);
        }
    }

    protected ArrayList<String> getColumnNames(
            SQLiteDatabase sqLiteDatabase, String tableName) {
        ArrayList<String> columnList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String sql = "PRAGMA table_info(" + tableName + ")";
            cursor = sqLiteDatabase.rawQuery(
                    sql,
                    null);
            // Returns an empty list instead of null here, so insertDatas simply ends up with
            // nothing to copy.
            if (null == cursor) {
                return columnList;
            }
            int columnIndex = cursor.getColumnIndex("name");
            if (-1 != columnIndex) {
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop adds nothing and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    columnList.add(cursor.getString(columnIndex));
                    cursor.moveToNext();
                }
                return columnList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any SQL error is logged and treated as a table with no columns, so the migration
            // continues.
            return columnList;
        } finally {
            Utils.close(cursor);
        }
        return null;
    }

    /**
     * 删除临时表
     */
    private void deleteTemTables(
            SQLiteDatabase sqLiteDatabase) {
        for (String table : keepTables) {
            // IF EXISTS covers keep tables that were never renamed because they didn't exist
            // before the upgrade.
            String sql = "DROP TABLE IF EXISTS _" + table;
            sqLiteDatabase.execSQL(sql);
        }
    }
}
