/*
 * Exposes per-account SQLite cache tables as a content provider, mapping each registered URI to a
 * table through a shared UriMatcher and a list of URI/table pairs built once in a static block.
 * Every operation first resolves the table from the match code. Query, delete, update and the
 * combined delete-then-insert add a login_account filter, so callers only see and change rows of
 * the current account. Each write path stamps rows with that account and a table_version of 90.
 * Writes run inside a database transaction and notify content observers only when rows were
 * affected. The "function_cache" call replaces a table's matching rows in one transaction.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

public class CacheProvider extends ContentProvider {

    /**
     * Every CacheUri is this head plus one path segment, so the matcher keys on the authority and
     * that last segment to pick the table.
     */
    private final static String URI_HEAD = "content://com.taltevo.android.kaitai.cshidai.phoenix.cacheprovider/";

    /**
     * Method name recognised by call(); any other method name is handed to the base
     * ContentProvider.call.
     */
    public static final String FUNCTION_CACHE = "function_cache";

    /**
     * Public URIs handed to clients; a URI here is only usable if it also has a ProviderItem in
     * the static block, otherwise getTableName and getType throw IllegalArgumentException.
     */
    public interface CacheUri {
        public static final Uri CONTENT_USER_URI = Uri
                .parse(URI_HEAD + "user");
        public static final Uri CONTENT_NGROUP = Uri
                .parse(URI_HEAD + "neighbor_group");
        public static final Uri CONTENT_DRAFT = Uri
                .parse(URI_HEAD + "draft");
        public static final Uri BASE_MESSAGE = Uri
                .parse(URI_HEAD + "base_message");
        public static final Uri CONVERSATION_MESSAGE = Uri
                .parse(URI_HEAD + "conversation_message");
        public static final Uri SESSION_STORE = Uri
                .parse(URI_HEAD + "session_store");
        public static final Uri MESSAGE_SNAPSHOT = Uri
                .parse(URI_HEAD + "message_snapshot");
        public static final Uri ASSIST_INFO = Uri
                .parse(URI_HEAD + "assist_info");
        public static final Uri CONTENT_POST = Uri
                .parse(URI_HEAD + "post");
        public static final Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
        public static final Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");

        public static final Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");

        public static final Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");

        public static final Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");

        public static final Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");

        public static final Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");

        public static final Uri ENTITY = Uri.parse(URI_HEAD + "entity");

        public static final Uri SCENE = Uri.parse(URI_HEAD + "scene");

        public static final Uri CONTACT = Uri.parse(URI_HEAD + "contact");

        public static final Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");

        public static final Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");

        public static final Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD + "bulletin_filter_cache");

        public static final Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
        public static final Uri CONTENT_WIFI_SETTING_LIST_CACHE =  Uri.parse(URI_HEAD + "wifi_setting_list_cache");

        public static final Uri CONTENT_NEWS_CACHE =  Uri.parse(URI_HEAD + "news_cache");
        public static final Uri ACLINK_LOG_CACHE =  Uri.parse(URI_HEAD + "aclink_log_cache");
        public static final Uri ACTIVITY_CATEGORY_CACHE =  Uri.parse(URI_HEAD + "activity_category_cache");

        public static final Uri SERVICE_ALLIANCE_CACHE =  Uri.parse(URI_HEAD + "service_alliance_cache");
        public static final Uri APARTMENT_CACHE =  Uri.parse(URI_HEAD + "apartment_cache");
        public static final Uri APPROVAL_CACHE =  Uri.parse(URI_HEAD + "approval_cache");

        public static final Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD + "group_members");
        public static final Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD + "promotion_entities_cache");

        public static final Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD + "community_map_cache");

        public static final Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_month_status_cache");

        public static final Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD + "punch_day_status_cache");

        public static final Uri COMMUNITY_SCENE = Uri.parse(URI_HEAD + "community_scene");
        public static final Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD + "workflow_search");
        public static final Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");
        public static final Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
        public static final Uri ENTERPRISE_DETAIL_CACHE =  Uri.parse(URI_HEAD + "enterprise_detail_cache");

        public static final Uri AUTH_COMMUNITY_CACHE =  Uri.parse(URI_HEAD + "auth_community_cache");
        public static final Uri AUTH_BUILDING_CACHE =  Uri.parse(URI_HEAD + "auth_building_cache");
        public static final Uri AUTH_APARTMENT_CACHE =  Uri.parse(URI_HEAD + "auth_apartment_cache");
        }

    /**
     * Registry indexed by position: the item at index i owns match codes 2i and 2i+1, so new
     * entries should be appended rather than inserted in the middle.
     */
    private static final ArrayList<ProviderItem> sItems = new ArrayList<ProviderItem>();
    /**
     * Unregistered URIs match as NO_MATCH, which is -1; every lookup checks for a negative code
     * before dividing by two.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each entry pairs a public URI with its backing table; the URI's last path segment
        // becomes the matcher path.
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));
        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));
        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));
        sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));
        sItems.add(new ProviderItem(CacheUri.ENTITY, "table_entity"));
        sItems.add(new ProviderItem(CacheUri.SCENE, "table_scene"));
        sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY , "table_activity"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE , "table_wifi_setting_list_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE , "table_news_cache"));
        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE , "table_aclink_log"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE , "table_activity_category"));

        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE , "table_service_alliance"));

        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE , "table_apartment"));
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE , "table_approval"));
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE , "table_group_members"));
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE , "table_promotion_entities"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE , "table_map"));

        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE , "table_punch_month_status"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE , "table_punch_day_status"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_SCENE , "table_community_scene"));
        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE , "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE , "table_scene_contact_v2"));
        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH , "table_workflow_search"));
        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));

        sItems.add(new ProviderItem(CacheUri.AUTH_COMMUNITY_CACHE, "table_auth_community"));
        sItems.add(new ProviderItem(CacheUri.AUTH_BUILDING_CACHE, "table_auth_building"));
        sItems.add(new ProviderItem(CacheUri.AUTH_APARTMENT_CACHE, "table_auth_apartment"));

        // Even codes match the whole table, odd codes match a single row ("/#")
        final int len = sItems.size();
        // Example: CONTENT_NGROUP at index 0 gets codes 0 and 1, CONTENT_DRAFT at index 1 gets 2
        // and 3, so ".../draft/5" matches 3, 3 / 2 = 1 selects table_draft and 3 % 2 = 1 marks it
        // as a single-row URI.
        for (int i = 0; i < len; i++) {
            ProviderItem providerItem = sItems.get(i);
            sUriMatcher.addURI(providerItem.uri.getAuthority(), providerItem.uri.getLastPathSegment(), i * 2);
            sUriMatcher.addURI(providerItem.uri.getAuthority(), providerItem.uri.getLastPathSegment() + "/#", i * 2 + 1);
        }
    }

    /**
     * Set in onCreate and shared by all operations, which open the writable database from it on
     * each call.
     */
    private CacheDBHelper cacheDBHelper;


    @Override
    public boolean onCreate() {
        // The helper is obtained through getInstance, so the same helper comes back for each call
        // made with this context.
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        return true;
    }

    /**
     * Passing null as the observer means no observer is excluded from the notification.
     */
    private void notifyUriChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        // A negative code means the URI is not registered; the table and row codes of one item
        // both divide to the same index.
        int uriType = sUriMatcher.match(uri);
        if (uriType < 0)
            throw new IllegalArgumentException("Unsupported URI " + uri);
        // Row and table codes map to the same item, so both report the same
        // "vnd.android.cursor.dir/" type. For draft that is
        // "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
        return sItems.get(uriType / 2).getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The row id comes from path segment 1 because segment 0 is the table path; "#" in the
        // matcher only accepts digits, so the id is numeric.
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if (sUriMatcher.match(uri) % 2 != 0) {
            String id = uri.getPathSegments().get(1);
            // appendWhere text is combined with the where argument by SQLiteQueryBuilder, so
            // ".../draft/7" with selection "a=?" for account 42 filters on _id=7 and
            // login_account=42 AND (a=?).
            qb.appendWhere("_id=" + id);
        }
        String tableName = getTableName(uri);
        qb.setTables(tableName);
        String where = appendUser(selection);
        // Optional "limit" query parameter; when absent it is null and the query returns all
        // matching rows.
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = qb.query(db, projection, where, selectionArgs,
                null, null, sortOrder, limit);
        return cursor;
    }

    /**
     * Synchronized on the provider, as are insert, update and deleteTHENbulkInsert, so these
     * writes never interleave inside this process; query and bulkInsert are not synchronized.
     */
    @Override
    synchronized public int delete(Uri uri, String selection,
                                   String[] selectionArgs) {

        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int count;
        try {
            db.beginTransaction();
            String tableName = getTableName(uri);
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                // For a row URI the id becomes the leading condition and any caller selection is
                // kept in parentheses after AND, e.g. "_id=7 AND (a=?)".
                selection = "_id"
                        + "="
                        + id
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
            }
            // A null selection becomes "1" (always true), which appendUser turns into
            // "login_account=42 AND (1)" for account 42, so only that account's rows are removed.
            if (selection == null) {
                selection = "1";
            }

            selection = appendUser(selection);

            // The returned count covers only rows of the current account because of the filter
            // added above.
            count = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();

            // Observers are notified only when at least one row was removed.
            if (count > 0) {
                notifyUriChange(uri);
            }
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; if the delete throws,
            // the transaction is rolled back and the exception propagates.
            db.endTransaction();
        }

        return count;
    }

    /**
     * Inserts all non-null values into the table of the matched URI within one transaction; a row
     * id in the URI is ignored because only the table name is used.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db != null) {
            String tableName = getTableName(uri);
            db.beginTransaction();
            // The account id is read once and applied to every row in the batch.
            long userId = LocalPreferences.getUid(getContext());
            int count = 0;
            try {
                count = values.length;
                // 事务中批量插入
                for (int i = 0; i < count; i++) {
                    if (values[i]!=null) {
                        // The passed ContentValues objects are modified in place, so callers see
                        // login_account and table_version added afterwards.
                        values[i].put("login_account", userId);
                        values[i].put("table_version", 90);
                        // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so
                        // one rejected row does not roll back the others.
                        db.insert(tableName, null, values[i]);
                    }
                }
                db.setTransactionSuccessful();
                if (count > 0) {
                    notifyUriChange(uri);
                }
            } finally {
                db.endTransaction();
            }
            // Returns the length of the input array, whatever the outcome of each insert.
            return count;
        } else {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
    }

    /**
     * For "function_cache" the extras must carry "uri", "selection", "selectionArgs" and
     * "contentValues"; that branch returns a null bundle.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;

        if (FUNCTION_CACHE.equals(method)) {
            Uri uri = extras.getParcelable("uri");
            String selection = extras.getString("selection");
            String[] selectionArgs = extras.getStringArray("selectionArgs");
            ContentValues[] contentValues = (ContentValues[]) extras.getParcelableArray("contentValues");

            deleteTHENbulkInsert(uri, selection, selectionArgs, contentValues);
        } else {
            bundle = super.call(method, arg, extras);
        }

        return bundle;
    }


    /**
     * Deletes the matching account rows and inserts the new ones in a single transaction, so
     * observers are notified once and readers see either the old rows or the new ones, never a
     * half-replaced table.
     */
    synchronized public void deleteTHENbulkInsert(Uri uri,
                                                  String selection,
                                                  String[] selectionArgs,
                                                  ContentValues[] contentValues) {

        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        if (db != null) {
            String tableName = getTableName(uri);
            long userId = LocalPreferences.getUid(getContext());

            try {
                db.beginTransaction();

                // delete
                int deleteCount = 0;
                // Same row-id merging as delete(): a row URI narrows the delete to that _id
                // combined with any caller selection.
                if (sUriMatcher.match(uri) % 2 != 0) {
                    String id = uri.getPathSegments().get(1);
                    selection = "_id"
                            + "="
                            + id
                            + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : "");
                }
                // With a null selection every row of the current account in the table is deleted
                // before the inserts.
                if (selection == null) {
                    selection = "1";
                }
                selection = appendUser(selection);

                // Deletion happens before the stamping loop, so freshly inserted rows are never
                // removed by this selection.
                deleteCount = db.delete(tableName, selection, selectionArgs);

                // insertBulk
                int insertCount = 0;
                insertCount = contentValues.length;
                // 事务中批量插入
                for (int i = 0; i < insertCount; i++) {
                    // Null entries are skipped; non-null ones are stamped with the account and
                    // version exactly as in bulkInsert.
                    if (contentValues[i]!=null) {
                        contentValues[i].put("login_account", userId);
                        contentValues[i].put("table_version", 90);
                        db.insert(tableName, null, contentValues[i]);
                    }
                }

                db.setTransactionSuccessful();
                // One notification covers both steps when either the delete or the insert loop
                // touched something.
                if ((deleteCount+insertCount) > 0) {
                    notifyUriChange(uri);
                }
            } finally {
                db.endTransaction();
            }

        } else {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }
    }



    @Override
    synchronized public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        // With login_account and table_version always added, the values are never empty, so no
        // null-column hack is needed.
        String nullColumnHack = null;

        try {
            db.beginTransaction();
            String tableName = getTableName(uri);

            // Rows are tagged with the current account so that later queries filtered by
            // appendUser return them.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 90);

            long rowId = db.insert(tableName,
                    nullColumnHack, values);
            db.setTransactionSuccessful();
            if (rowId > -1) {
                // The row URI is built from the registered base URI, not the incoming one, so
                // inserting through ".../draft/5" and getting row id 12 returns ".../draft/12".
                Uri insertUri = ContentUris.withAppendedId(getUri(uri), rowId);
                notifyUriChange(insertUri);
                return insertUri;
            }
            // A failed insert returns -1, which yields null and sends no notification.
            return null;
        } finally {
            db.endTransaction();
        }

    }

    @Override
    synchronized public int update(Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int count;
        try {
            db.beginTransaction();

            String tableName = getTableName(uri);

            // Row URIs restrict the update to one _id, combined with any caller selection as in
            // delete().
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                selection = "_id"
                        + "="
                        + id
                        + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
            }

            // A null selection becomes just the account filter, so the update then applies to
            // every row of the current account.
            selection = appendUser(selection);
            // Stamping login_account with the same id used in the filter keeps updated rows
            // visible to that account.
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 90);

            count = db.update(tableName, values, selection, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    // Restricts the selection to rows of the logged-in account
    private String appendUser(String selection) {
        // Example: account 42 and selection "a=? OR b=?" give "login_account=42 AND (a=? OR b=?)";
        // the parentheses keep the OR from escaping the account filter.
        StringBuilder s = new StringBuilder();
        s.append("login_account");
        s.append('=');
        s.append(LocalPreferences.getUid(getContext()));
        if (selection != null && selection.length() > 0) {
            s.append(" AND ");
            s.append('(');
            s.append(selection);
            s.append(')');
        }
        return s.toString();
    }

    /**
     * Maps a table or row URI to the table of its registered item via code / 2.
     */
    private String getTableName(Uri uri) {
        int uriType = sUriMatcher.match(uri);
        if (uriType < 0)
            throw new IllegalArgumentException("Unsupported URI " + uri);
        return sItems.get(uriType / 2).tableName;
    }

    /**
     * Returns the registered base URI, dropping any row id segment, so callers can append a fresh
     * id.
     */
    private Uri getUri(Uri uri) {
        int uriType = sUriMatcher.match(uri);
        if (uriType < 0)
            throw new IllegalArgumentException("Unsupported URI " + uri);
        return sItems.get(uriType / 2).uri;
    }

    /**
     * Pairs a public URI with the SQLite table that stores its rows.
     */
    private static class ProviderItem {

        String tableName;

        Uri uri;

        public ProviderItem(Uri uri, String tableName) {
            super();
            this.tableName = tableName;
            this.uri = uri;
        }

        /**
         * Always yields a "vnd.android.cursor.dir/" type built from the URI's last path segment,
         * regardless of whether a row or table URI was matched.
         */
        public String getMimeType() {
            String mime = "vnd.android.cursor.dir/" + "vnd.taltevo.phenix."
                    + uri.getLastPathSegment();
            return mime;
        }

    }

}
