/*
 * Resolves a namespace to PathConfig rows stored behind CacheProvider's PATH_REFERENCE URI, and
 * turns a JSON launch request into an Intent. updateWebConfig bulk-inserts web rows (type 1)
 * tagged with a version. findPath reads the rows for a namespace, keeps web rows only at
 * VersionController's current version, and caches the list in a static SparseArray.
 * clearWebHistoryVersion deletes older web rows and empties that cache. The JSON buildIntent
 * checks for a url key, the legacy single-arg form and a web/ prefix before falling back to the
 * first config from findPath, and isMultiple applies the same early checks.
 */
package com.taltevo.android.browser;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseArray;

import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;

import java.util.ArrayList;

public class PathManager {

    private static final String TAG = PathManager.class.getSimpleName();
    /**
     * Extra keys written by the Intent builders: activity and fragment launches get launch-mode
     * "json" and pass the request's object member under arg.
     */
    public static final String KEY_LAUNCH_MODE = "launch-mode";
    public static final String KEY_FOR_RESULT = "for_result";


    public static final String KEY_ARG = "arg";
    public static final String LAUNCH_MODE_JSON = "json";
	public static final String KEY_RESULT_JSON = "resultJson";

    /**
     * 从sCache中查找
     * @param namespace
     * @return
     *      null 查不到
     */
    private static ArrayList<PathConfig> findInCache(String namespace) {
        // Keyed by namespace.hashCode(); returns null when the namespace has not been looked up
        // since the cache was last cleared.
        return sCache.get(namespace.hashCode());

    }

    private static final int MAX_CACHE_SIZE = 200;

    /**
     * Holds one result list per looked-up namespace, empty lists included, so repeated lookups
     * skip the provider until the cache is cleared.
     */
    private static SparseArray<ArrayList<PathConfig>> sCache = new SparseArray<ArrayList<PathConfig>>();

    private static void add2Cache(String namespace, ArrayList<PathConfig> array) {
        // Trimming happens once the cache already holds MAX_CACHE_SIZE (200) entries, before the
        // new list is stored.
        if (sCache.size() >= MAX_CACHE_SIZE) {
            int delCount = MAX_CACHE_SIZE / 2;
            for (int i = 0; i < delCount; i++) {
                sCache.removeAt(i);
            }
        }
        sCache.put(namespace.hashCode(), array);
    }

    public static void clearWebHistoryVersion(Context context) {
        float webVersion = VersionController.get(context.getApplicationContext()).getCurrentVersion();
        // type 1: web
        String where = PathConfigBuilder.KEY_TYPE + "=" + 1 + " AND " + PathConfigBuilder.KEY_VERSION + "<" + webVersion;
        int delCount = context.getContentResolver().delete(CacheProvider.CacheUri.PATH_REFERENCE, where, null);
        // The cache is emptied only when rows were deleted, because cached lists already hold only
        // current-version web rows.
        if (delCount > 0) {
            sCache.clear();
        }
    }

    public static ArrayList<PathConfig> findPath(Context context, String namespace) {

        float webVersion = VersionController.get(context.getApplicationContext()).getCurrentVersion();

        // Cached lists are returned as they are, even empty ones, so the provider is queried at
        // most once per namespace between cache clears.
        ArrayList<PathConfig> array = findInCache(namespace);

        if (null != array) {      // 已经查过了
            return array;
        }

        array = new ArrayList<PathConfig>();

        String where = PathConfigBuilder.KEY_NAMESPACE + "=?";
        Cursor cursor = context.getContentResolver().query(CacheProvider.CacheUri.PATH_REFERENCE, PathConfigBuilder.PROJECTION, where, new String[]{namespace}, null);

        // A null cursor yields an empty list that is not cached, so the next call queries the
        // provider again.
        if (null == cursor) {
            return array;
        }

        try {
            while (cursor.moveToNext()) {
                PathConfig config = PathConfigBuilder.build(cursor);

                // Non-web configs are kept at any version, and web configs only when their version
                // equals the current one; for example, rows at 2.0 and 3.0 with current version
                // 3.0 give only the 3.0 row.
                switch (config.type) {
                    case 1: // web: only the current version
                        if (config.version == webVersion) {
                            array.add(config);
                        }
                        break;
                    default:
                        array.add(config);
                        break;
                }

            }

            // Caching happens only after all rows are read; if building a row throws, nothing is
            // cached and the finally block still closes the cursor.
            add2Cache(namespace, array);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return array;
    }

    /**
     * Each array item needs a namespace, and its config object is stored as JSON text in the path
     * column. Items without a namespace are skipped. Any JSONException while reading items returns
     * false before anything is inserted, because the bulk insert comes after the loop. The method
     * returns true even when every item was skipped.
     */
    public static boolean updateWebConfig(Context context, float version, JSONArray nsArray) {
        try {
            ArrayList<ContentValues> array = new ArrayList<ContentValues>();
            int length = nsArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = (JSONObject) nsArray.get(i);
                String namespace = object.getString("namespace", null);
                if (null == namespace) {
                    continue;
                }

                PathConfig config = new PathConfig();
                config.type = 1;
                config.version = version;
                config.namespace = namespace;
                config.path = object.getJSONObject("config").toString();
                config.remark = object.getString("remark", "");
                array.add(PathConfigBuilder.toContentValues(config));
            }

            if (array.size() > 0) {
                ContentValues[] cvs = new ContentValues[array.size()];
                array.toArray(cvs);
                context.getContentResolver().bulkInsert(CacheProvider.CacheUri.PATH_REFERENCE, cvs);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     *
     * @param arg
     * @return
     *      true namespace对应了多个config
     *      false 其他情况
     */
    public static boolean isMultiple(Context context, JSONObject arg) {
        // Returns true only when findPath gives two or more configs for the namespace; for
        // example, a namespace with one activity row gives false. Requests with a url, or whose
        // only key is arg, always give false, and the lookup also fills the cache.
        String url = arg.getString("url", null);
        if (null != url) {
            // url跳转
            return false;
        }

        if (arg.length() == 1 && arg.has("arg")) {
            // arg老格式
            return false;
        }

        String namespace = arg.getString("namespace", null);
        if (null == namespace) {
            return false;
        } else {
            ArrayList<PathConfig> array = PathManager.findPath(context, namespace);
            if (array.size() <= 1) {
                return false;
            }
        }

        return true;
    }

    /**
     *
     * @param config
     * @param arg
     * @return null 不支持此type
     *
     */
    public static Intent buildIntent(Context context, PathConfig config, boolean forResult, JSONObject arg) {
        if (null == context || null == config) {
            return null;
        }

        Intent intent = null;
        // Types 2 and 3 need config.path to load with the context's class loader, or null is
        // returned. Type 1 sends the whole request JSON to EngineActivity with start_mode 0. Any
        // other type is logged and leaves the Intent null.
        switch (config.type) {
            case 2: // activity
            {
                try {
                    context.getClassLoader().loadClass(config.path);
                } catch (ClassNotFoundException e) {
                    ELog.w(TAG, "buildIntent, can't find class: " + config.path);
                    return null;
                }
                intent = new Intent();
                // The activity is addressed by config.path as a class name within the context's
                // package.
                intent.setClassName(context, config.path);

                intent.putExtra(KEY_LAUNCH_MODE, LAUNCH_MODE_JSON);
                try {
                    // The object member is passed as a JSON string; "{}" is passed when it is
                    // absent, so the receiver always gets a parsable argument.
                    if (arg.has("object")) {
                        intent.putExtra(KEY_ARG, arg.get("object").toString());
                    } else {
                        intent.putExtra(KEY_ARG, "{}");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                intent.putExtra(KEY_FOR_RESULT, forResult);
            }
            break;
            case 3: // fragment
            {
                try {
                    context.getClassLoader().loadClass(config.path);
                } catch (ClassNotFoundException e) {
                    ELog.w(TAG, "buildIntent, can't find class: " + config.path);
                    return null;
                }
                intent = new Intent(context, FragmentLaunch.class);
                // FragmentLaunch receives the fragment class name under fragmentName.
                intent.putExtra("fragmentName", config.path);

                intent.putExtra(KEY_LAUNCH_MODE, LAUNCH_MODE_JSON);
                try {
                    if (arg.has("object")) {
                        intent.putExtra(KEY_ARG, arg.get("object").toString());
                    } else {
                        intent.putExtra(KEY_ARG, "{}");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                intent.putExtra(KEY_FOR_RESULT, forResult);
            }
            break;
            case 1: // web
            {
                intent = new Intent(context, EngineActivity.class);
                intent.putExtra("start_mode", 0);
                intent.putExtra("content", arg.toString());
                intent.putExtra(KEY_FOR_RESULT, forResult);
            }
            break;
            default:
            {
                ELog.w(TAG, "buildIntent unsupport PathConfig type: " + config.type);
            }
            break;
        }
        return intent;
    }

    /**
     * 根据json构建intent
     * @param context
     * @param arg
     * @return null 没成功
     */
    public static Intent buildIntent(Context context, boolean forResult, JSONObject arg) {
        // Checks run in priority order, and a url key wins even if a namespace is also present;
        // for example, {"url":…, "namespace":"a"} opens EngineActivity with start_mode 0 and the
        // whole JSON.
        String url = arg.getString("url", null);
        if (null != url) {
            Intent intent = new Intent(context, EngineActivity.class);
            intent.putExtra("start_mode", 0);
            intent.putExtra("content", arg.toString());
            intent.putExtra(KEY_FOR_RESULT, forResult);
            return intent;
        }

        // Legacy form: an object whose only key is arg starts EngineActivity in start_mode 7 with
        // arg's string value instead of the whole JSON.
        if (arg.length() == 1 && arg.has("arg")) {
            Intent intent = new Intent(context, EngineActivity.class);
            intent.putExtra("start_mode", 7);
            intent.putExtra("content", arg.getString("arg", ""));
            intent.putExtra(KEY_FOR_RESULT, forResult);
            return intent;
        }

        String namespace = arg.getString("namespace", null);

        if (null == namespace) {
            return null;
        }

        // Namespaces starting with "web/" skip the path lookup and go straight to EngineActivity.
        if (namespace.startsWith("web/")) {
            Intent intent = new Intent(context, EngineActivity.class);
            intent.putExtra("start_mode", 0);
            intent.putExtra("content", arg.toString());
            intent.putExtra(KEY_FOR_RESULT, forResult);
            return intent;
        }

        PathConfig config = null;

        ArrayList<PathConfig> array = PathManager.findPath(context, namespace);

        // When several configs match, the first row returned by findPath is used; isMultiple is
        // what reports that case.
        if(array.size() > 0) {
            config = array.get(0);
        }

        if (null == config) {
            return null;
        }

    	return buildIntent(context, config, forResult, arg);
    }
}
