/*
 * Caches file-manager catalogs and their folder and file entries in a local SQLite database so
 * they can be listed without a network call. A single open-helper instance builds two tables: one
 * for catalogs, and one for the items inside them, keyed by catalog and parent. On insert, each
 * row is stamped with the current user id, the build namespace and the entity context id. Every
 * query and delete filters on those same three values, so each account and organization sees only
 * its own rows. Each public method opens the database, does one operation and closes it again.
 */
package com.taltevo.android.oa.filemanager.utils;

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
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.FileContentType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManagerCacheUtil {

    private static final String TAG = "FileManagerCacheUtil";

    private static final String FILE_MANAGER_DATABASE = "file_manager" ;
    private static final String FILE_MANAGER_CATALOG_TABLE = "file_manager_catalog";//分类列表
    private static final String FILE_MANAGER_CONTENT_TABLE = "file_manager_content";//分类下文件夹和文件列表


    /**
     * These column names serve as schema names, ContentValues keys and selection keys.
     * getSelectionArgs switches on the exact strings of LOGIN_ACCOUNT, NAMESPACE and
     * ORGANIZATION_ID to fill those values in automatically, so renaming them changes how filters
     * are built.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DOWNLOAD_PERMISSION = "downloadPermission";
    private static final String ICON_URL = "iconUrl";
    private static final String CONTENT_URL = "contentUrl";
    private static final String CONTENT_URI = "contentUri";
    private static final String CATALOG_ID = "catalogId";
    private static final String CONTENT_SUFFIX = "contentSuffix";
    private static final String CONTENT_TYPE = "contentType";
    private static final String SIZE = "size";
    private static final String CREATE_TIME = "createTime";
    /**
     * Together with NAMESPACE and ORGANIZATION_ID, this column scopes every row; values come from
     * the logged-in user, BuildConfig and EntityHelper, never from the caller.
     */
    private static final String LOGIN_ACCOUNT = "loginAccount";
    private static final String PARENT_ID = "parentId";
    private static final String NAMESPACE = "namespace";
    private static final String ORGANIZATION_ID = "organizationId";

    /**
     * The helper is created when the class loads, using the application context, so
     * TaltevoApp.getContext() must already return a context before any method here is first
     * touched.
     */
    private static final FileManagerCache smFileManagerCache = new FileManagerCache(TaltevoApp.getContext());

    private static class FileManagerCache extends SQLiteOpenHelper{

        private static final String TAG = "FileManagerCache";

        public FileManagerCache(Context context) {
            // Schema version 1. SQLiteOpenHelper runs onCreate only when the database file is new,
            // so editing the CREATE statements does not alter tables on existing installs.
            super(context, FILE_MANAGER_DATABASE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Rows store the catalog's own id in the primary key because
            // transCatalog2ContentValues puts ID explicitly; createTime holds epoch milliseconds.
            String catalogSql = "CREATE TABLE IF NOT EXISTS " + FILE_MANAGER_CATALOG_TABLE + " ("
                    + ID + " integer primary key autoincrement, "
                    + NAME + " varchar(20), "
                    + DOWNLOAD_PERMISSION + " integer, "
                    + ICON_URL + " text, "
                    + CREATE_TIME + " bigint, "
                    + LOGIN_ACCOUNT + " bigint, "
                    + NAMESPACE + " bigint, "
                    + ORGANIZATION_ID + " bigint)";
            db.execSQL(catalogSql);

            // catalogId and parentId place an item in a catalog's tree, and contentType tells
            // folders from files for the two list queries.
            String contentSql = "CREATE TABLE IF NOT EXISTS " + FILE_MANAGER_CONTENT_TABLE + " ("
                    + ID + " integer primary key autoincrement, "
                    + CATALOG_ID + " integer, "
                    + NAME + " varchar(20),"
                    + SIZE + " integer, "
                    + PARENT_ID + " bigint, "
                    + CONTENT_TYPE + " varchar(255), "
                    + CONTENT_SUFFIX + " varchar(255), "
                    + CONTENT_URI + " varchar(255), "
                    + CONTENT_URL + " varchar(255), "
                    + ICON_URL + " text, "
                    + CREATE_TIME + " bigint, "
                    + LOGIN_ACCOUNT + " bigint, "
                    + NAMESPACE + " bigint, "
                    + ORGANIZATION_ID + " bigint)";
            db.execSQL(contentSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }



    private FileManagerCacheUtil() {}

    /**
     * Each catalog is inserted through its own open and close, with no transaction, so earlier
     * rows stay if a later one fails. SQLiteDatabase.insert returns -1 on failure, for example
     * when an id already exists, and such rows are not counted. A null list returns 0.
     */
    public static final long insertCatalogList(List<FileCatalogDTO> catalogList) {

        long successCount = 0;
        if(catalogList != null) {
            for (FileCatalogDTO catalog : catalogList) {
                long result = insertCatalog(catalog);
                if(result != -1){
                    successCount++;
                }
            }
        }
        return successCount;
    }

    public static final long insertCatalog(FileCatalogDTO catalog) {
        long rowId = -1;
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();
        rowId = smdb.insert(FILE_MANAGER_CATALOG_TABLE, null, transCatalog2ContentValues(catalog));
        smdb.close();
        return rowId;
    }

    /**
     * Removes every catalog of the current user, namespace and organization; no map is passed
     * because getSelectionArgs computes all three scope values itself.
     */
    public static final int deleteCatalog() {
        int result = 0;
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();
        String[] keys = new String[]{ LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        result = smdb.delete(FILE_MANAGER_CATALOG_TABLE, getWhereClause(keys), getSelectionArgs(keys, null));
        smdb.close();
        return result;
    }

    /**
     * Only ID comes from the map; the three scope keys are filled in by getSelectionArgs, so a
     * catalog belonging to another scope is left alone and the result is 0.
     */
    public static final int deleteCatalog(long catalogId) {
        int result = 0;
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();
        String[] keys = new String[]{ ID, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};

        Map<String, String> map = new HashMap<>();
        map.put(ID, String.valueOf(catalogId));

        result = smdb.delete(FILE_MANAGER_CATALOG_TABLE, getWhereClause(keys), getSelectionArgs(keys, map));
        smdb.close();
        return result;
    }

    /**
     * Returns the current scope's catalogs newest first, or an empty list when none are cached.
     * The column indexes read below follow the projection order here, so changing either means
     * changing both.
     */
    public static final List<FileCatalogDTO> queryCatalog() {

        SQLiteDatabase smdb = smFileManagerCache.getReadableDatabase();
        String[] keys = new String[]{LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};

        Cursor query = smdb.query(FILE_MANAGER_CATALOG_TABLE, new String[] {ID, NAME, CREATE_TIME, DOWNLOAD_PERMISSION, ICON_URL}, getWhereClause(keys),
                getSelectionArgs(keys, null),
                null, null, CREATE_TIME + " DESC", null);

        List<FileCatalogDTO> fileCatalogList = new ArrayList<>();

        if(query != null) {
            while (query.moveToNext()) {

                FileCatalogDTO fileCatalog = new FileCatalogDTO();

                fileCatalog.setId(query.getLong(0));
                fileCatalog.setName(query.getString(1));
                fileCatalog.setCreateTime(new Timestamp(query.getLong(2)));
                // The stored permission integer is read as a short and narrowed to the byte the
                // DTO holds.
                fileCatalog.setDownloadPermission((byte) query.getShort(3));
                fileCatalog.setIconUrl(query.getString(4));

                fileCatalogList.add(fileCatalog);
            }
            query.close();
        }

        smdb.close();

        return fileCatalogList;
    }

    /**
     * getCreateTime() is unboxed through getTime(), so a catalog without a create time throws
     * before any insert happens.
     */
    private static final ContentValues transCatalog2ContentValues(FileCatalogDTO catalog) {

        ContentValues values = new ContentValues();
        values.put(ID, catalog.getId());
        values.put(NAME, catalog.getName());
        values.put(CREATE_TIME, catalog.getCreateTime().getTime());
        values.put(DOWNLOAD_PERMISSION, catalog.getDownloadPermission());
        values.put(ICON_URL, catalog.getIconUrl());
        values.put(LOGIN_ACCOUNT, UserCacheSupport.get(TaltevoApp.getContext()).getId());
        values.put(NAMESPACE, BuildConfig.NAMESPACE);
        values.put(ORGANIZATION_ID, EntityHelper.getEntityContextId());
        return values;
    }

    /**
     * Works like insertCatalogList: a null list gives 0, and inserts that return -1 are left out
     * of the count.
     */
    public static final long insertContentList(List<FileContentDTO> contentList) {
        long successCount = 0;
        if(contentList != null) {
            for (FileContentDTO content : contentList) {
                long result = insertContent(content);
                if(result != -1){
                    successCount++;
                }
            }
        }
        return successCount;
    }

    public static final long insertContent(FileContentDTO content) {
        long rowId = -1;
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();

        rowId = smdb.insert(FILE_MANAGER_CONTENT_TABLE, null, transContent2ContentValues(content));
        smdb.close();
        return rowId;
    }

    /**
     * Deletes every item directly under parentId in the catalog, folders and files alike, and
     * returns the row count widened to long.
     */
    public static final long deleteContent(long catalogId, long parentId) {
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();

        String[] keys = new String[]{ CATALOG_ID, PARENT_ID, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        Map<String, String> map = new HashMap<>();
        map.put(CATALOG_ID, String.valueOf(catalogId));
        map.put(PARENT_ID, String.valueOf(parentId));

        int result = smdb.delete(FILE_MANAGER_CONTENT_TABLE, getWhereClause(keys), getSelectionArgs(keys, map));
        smdb.close();
        return result;
    }

    /**
     * Removes one item, matched by catalog, parent and id within the current scope.
     */
    public static final long deleteContent(long catalogId, long parentId, long id) {
        SQLiteDatabase smdb = smFileManagerCache.getWritableDatabase();

        String[] keys = new String[]{ CATALOG_ID, PARENT_ID, ID, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};
        Map<String, String> map = new HashMap<>();
        map.put(CATALOG_ID, String.valueOf(catalogId));
        map.put(PARENT_ID, String.valueOf(parentId));
        map.put(ID, String.valueOf(id));

        int result = smdb.delete(FILE_MANAGER_CONTENT_TABLE, getWhereClause(keys), getSelectionArgs(keys, map));
        smdb.close();
        return result;
    }

    /**
     * Lists folders directly under parentId, newest first. The type is matched as the text of
     * FOLDER's code, so a row is found only when the contentType string it was stored with equals
     * that text.
     */
    public static final List<FileContentDTO> queryFolderContentList(long catalogId, long parentId) {

        SQLiteDatabase smdb = smFileManagerCache.getReadableDatabase();

        Map<String, String> map = new HashMap<>();
        map.put(CATALOG_ID, String.valueOf(catalogId));
        map.put(PARENT_ID, String.valueOf(parentId));
        map.put(CONTENT_TYPE, String.valueOf(FileContentType.FOLDER.getCode()));

        String[] keys = new String[]{ CATALOG_ID, PARENT_ID, CONTENT_TYPE, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};

        // The indexes 0 to 10 read in the loop follow this projection order.
        Cursor query = smdb.query(FILE_MANAGER_CONTENT_TABLE, new String[] {ID, ICON_URL, CREATE_TIME, CONTENT_URI, CONTENT_URL, CATALOG_ID, CONTENT_SUFFIX, CONTENT_TYPE, NAME, PARENT_ID, SIZE}, getWhereClause(keys),
                getSelectionArgs(keys, map),
                null, null, CREATE_TIME + " DESC", null);

        List<FileContentDTO> fileContentList = new ArrayList<>();

        if(query != null) {
            while (query.moveToNext()) {

                FileContentDTO fileContent = new FileContentDTO();

                fileContent.setId(query.getLong(0));
                fileContent.setIconUrl(query.getString(1));
                fileContent.setCreateTime(new Timestamp(query.getLong(2)));
                fileContent.setContentUri(query.getString(3));
                fileContent.setContentUrl(query.getString(4));
                fileContent.setCatalogId(query.getLong(5));
                fileContent.setContentSuffix(query.getString(6));
                fileContent.setContentType(query.getString(7));
                fileContent.setName(query.getString(8));
                fileContent.setParentId(query.getLong(9));
                fileContent.setSize(query.getInt(10));

                fileContentList.add(fileContent);
            }

            query.close();
        }

        smdb.close();

        return fileContentList;
    }

    /**
     * Same as queryFolderContentList, except that it selects entries whose contentType text equals
     * FILE's code.
     */
    public static final List<FileContentDTO> queryFileContentList(long catalogId, long parentId) {

        SQLiteDatabase smdb = smFileManagerCache.getReadableDatabase();

        Map<String, String> map = new HashMap<>();
        map.put(CATALOG_ID, String.valueOf(catalogId));
        map.put(PARENT_ID, String.valueOf(parentId));
        map.put(CONTENT_TYPE, String.valueOf(FileContentType.FILE.getCode()));

        String[] keys = new String[]{ CATALOG_ID, PARENT_ID, CONTENT_TYPE, LOGIN_ACCOUNT, LOGIN_ACCOUNT, NAMESPACE, ORGANIZATION_ID};

        Cursor query = smdb.query(FILE_MANAGER_CONTENT_TABLE, new String[] {ID, ICON_URL, CREATE_TIME, CONTENT_URI, CONTENT_URL, CATALOG_ID, CONTENT_SUFFIX, CONTENT_TYPE, NAME, PARENT_ID, SIZE}, getWhereClause(keys),
                getSelectionArgs(keys, map),
                null, null, CREATE_TIME + " DESC", null);

        List<FileContentDTO> fileContentList = new ArrayList<>();

        if(query != null) {
            while (query.moveToNext()) {

                FileContentDTO fileContent = new FileContentDTO();

                fileContent.setId(query.getLong(0));
                fileContent.setIconUrl(query.getString(1));
                fileContent.setCreateTime(new Timestamp(query.getLong(2)));
                fileContent.setContentUri(query.getString(3));
                fileContent.setContentUrl(query.getString(4));
                fileContent.setCatalogId(query.getLong(5));
                fileContent.setContentSuffix(query.getString(6));
                fileContent.setContentType(query.getString(7));
                fileContent.setName(query.getString(8));
                fileContent.setParentId(query.getLong(9));
                fileContent.setSize(query.getInt(10));

                fileContentList.add(fileContent);
            }

            query.close();
        }

        smdb.close();

        return fileContentList;
    }

    /**
     * A null catalogId or parentId is stored as 0, so such items are later found with catalogId 0
     * or parentId 0. createTime must be non-null, since getTime() is called on it.
     */
    private static ContentValues transContent2ContentValues(FileContentDTO content) {

        ContentValues values = new ContentValues();
        values.put(ID, content.getId());
        values.put(ICON_URL, content.getIconUrl());
        values.put(CREATE_TIME, content.getCreateTime().getTime());
        values.put(CONTENT_URL, content.getContentUrl());
        values.put(CONTENT_URI, content.getContentUri());
        values.put(CATALOG_ID, content.getCatalogId() == null ? 0 : content.getCatalogId());
        values.put(CONTENT_SUFFIX, content.getContentSuffix());
        values.put(CONTENT_TYPE, content.getContentType());
        values.put(NAME, content.getName());
        values.put(PARENT_ID, content.getParentId() != null ? content.getParentId() : 0);
        values.put(SIZE, content.getSize());

        values.put(LOGIN_ACCOUNT, UserCacheSupport.get(TaltevoApp.getContext()).getId());
        values.put(NAMESPACE, BuildConfig.NAMESPACE);
        values.put(ORGANIZATION_ID, EntityHelper.getEntityContextId());
        return values;
    }


    /**
     * Joins each key as "key= ?" with " AND ". For keys {catalogId, parentId, loginAccount} this
     * gives "catalogId= ? AND parentId= ? AND loginAccount= ?". A null or empty array returns
     * null, and SQLite then applies no filter.
     */
    private static String getWhereClause(String[] keys){
        String whereClause = null;
        if (keys != null && keys.length != 0) {
            StringBuffer buffer = new StringBuffer();
            int i = 1;
            int length = keys.length;
            String endStr = "= ?";
            String split = " AND ";
            for (String key : keys) {
                if(i < length) {
                    buffer.append(key).append(endStr).append(split);
                } else {
                    buffer.append(key).append(endStr);
                }
                i++;
            }
            whereClause = buffer.toString();
            ELog.d(2, TAG, whereClause);
        }
        return whereClause;
    }

    /**
     * Builds one argument per key in the same order as getWhereClause, so the placeholders line up
     * by position. The three scope keys are computed here, and any other key is looked up in
     * paramMap.
     */
    private static String[] getSelectionArgs(String[] keys, Map<String, String> paramMap){
        String[] args;
        if(keys == null || keys.length == 0){
            args = null;
        }
        else{
            int length = keys.length;
            args = new String[length];
            for(int i = 0; i < length; i++){
                String key = keys[i];
                switch (key) {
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
                        // A key missing from a non-null map yields null here.
                        args[i] = paramMap != null ? paramMap.get(key) : "";
                        break;
                }
            }
        }
        return args;
    }


}
