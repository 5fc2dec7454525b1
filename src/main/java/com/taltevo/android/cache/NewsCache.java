/*
 * Caches news items in a content-provider table, one row per item, labelled with the api key and
 * tag it was fetched under. toContentValues and build convert between a News object and a row, and
 * build reads columns by the fixed indexes of PROJECTION. updateAll hands a batch of rows to the
 * provider's call method, or deletes the key-and-tag selection when the batch is empty;
 * incrementUpdate bulk-inserts rows; updateItem rewrites an item under every api key that stores
 * its token; deleteItem removes it by token. updateAll and incrementUpdate are synchronized on the
 * class, so they do not interleave within one process.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.newsfeed.News;

import java.sql.Timestamp;
import java.util.List;

public class NewsCache {

    private static final String TAG = NewsCache.class.getSimpleName();

	public static final String TABLE_NAME = "table_news_cache";

	public static final String KEY_MAIN_ID = "_id";
	public static final String KEY_API_KEY = "api_key";
	public static final String KEY_TAG = "tag";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_TITLE = "title";
	public static final String KEY_RELEASE_TIME = "release_time";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_SOURCEDESC = "source";
	public static final String KEY_COVER_URL = "cover_url";
	public static final String KEY_CONTENT_ABSTRACT = "content_abstract";
	public static final String KEY_LIKE_COUNT = "like_count";
	public static final String KEY_CHILD_COUNT = "child_count";
	public static final String KEY_TOP_FLAG = "top_flag";
	public static final String KEY_LIKE_FLAG = "like_flag";
	public static final String KEY_SOURCE_URL = "source_url";
	public static final String KEY_CONTENT_URL = "content_url";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_VIEW_COUNT = "view_count";
	public static final String KEY_COMMENT_FLAG = "comment_flag";

	/**
	 * release_time is text holding Timestamp.toString output. login_account and table_version are
	 * created here but are neither in PROJECTION nor set by this class.
	 */
	public static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME
			+ " ("
			+ KEY_MAIN_ID
			+ " integer primary key autoincrement, "
			+ KEY_API_KEY
			+ " text, "
			+ KEY_TAG
			+ " text, "
			+ KEY_TOKEN
			+ " text, "
			+ KEY_TITLE
			+ " text, "
			+ KEY_RELEASE_TIME
			+ " text, "
			+ KEY_AUTHOR
			+ " text, "
			+ KEY_SOURCEDESC
			+ " text, "
			+ KEY_COVER_URL
			+ " text, "
			+ KEY_CONTENT_ABSTRACT
			+ " text, "
			+ KEY_LIKE_COUNT
			+ " integer, "
			+ KEY_CHILD_COUNT
			+ " integer, "
			+ KEY_TOP_FLAG
			+ " integer, "
			+ KEY_LIKE_FLAG
			+ " integer, "
			+ KEY_SOURCE_URL
			+ " text, "
			+ KEY_CONTENT_URL
			+ " text, "
			+ KEY_CONTENT
			+ " text, "
			+ KEY_VIEW_COUNT
			+ " integer, "
			+ KEY_COMMENT_FLAG
			+ " integer, "
            + "login_account"
            + " bigint, "
			+ "table_version"
			+ " integer); ";

	/**
	 * build reads by position, so a column moved here without moving its index constant would read
	 * the wrong field.
	 */
	public static final String[] PROJECTION = new String[] { KEY_MAIN_ID,
			KEY_API_KEY, KEY_TAG, KEY_TOKEN, KEY_TITLE, KEY_RELEASE_TIME,
			KEY_AUTHOR, KEY_SOURCEDESC, KEY_COVER_URL, KEY_CONTENT_ABSTRACT,
			KEY_LIKE_COUNT, KEY_CHILD_COUNT, KEY_TOP_FLAG, KEY_LIKE_FLAG,
			KEY_SOURCE_URL, KEY_CONTENT_URL, KEY_CONTENT, KEY_VIEW_COUNT,
			KEY_COMMENT_FLAG };

	private static final int _MAIN_ID = 0;
	private static final int _API_KEY = 1;
	private static final int _TAG = 2;
	private static final int _TOKEN = 3;
	private static final int _TITLE = 4;
	private static final int _RELEASE_TIME = 5;
	private static final int _AUTHOR = 6;
	private static final int _SOURCEDESC = 7;
	private static final int _COVER_URL = 8;
	private static final int _CONTENT_ABSTRACT = 9;
	private static final int _LIKE_COUNT = 10;
	private static final int _CHILD_COUNT = 11;
	private static final int _TOP_FLAG = 12;
	private static final int _LIKE_FLAG = 13;
	private static final int _SOURCE_URL = 14;
	private static final int _CONTENT_URL = 15;
	private static final int _CONTENT = 16;
	private static final int _VIEW_COUNT = 17;
	private static final int _COMMENT_FLAG = 18;

	/**
	 * The cursor's current row must come from a query that uses PROJECTION. api_key and tag are
	 * not copied into the News. Returns null only for a null cursor.
	 */
	public static News build(Cursor c) {
		if(c == null)
			return null;
		News resultNews = new News();
		resultNews.newsToken = c.getString(_TOKEN);
		resultNews.title = c.getString(_TITLE);
		// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff] form that
		// toContentValues writes through Timestamp.toString. Any other text throws
		// IllegalArgumentException.
		resultNews.publishTime = Timestamp.valueOf(c.getString(_RELEASE_TIME));
		resultNews.author = c.getString(_AUTHOR);
		resultNews.sourceDesc = c.getString(_SOURCEDESC);
		resultNews.sourceUrl = c.getString(_SOURCE_URL);
		resultNews.contentUrl = c.getString(_CONTENT_URL);
		resultNews.content = c.getString(_CONTENT);
		resultNews.likeCount = c.getLong(_LIKE_COUNT);
		resultNews.childCount = c.getLong(_CHILD_COUNT);
		resultNews.viewCount = c.getLong(_VIEW_COUNT);
		resultNews.coverUri = c.getString(_COVER_URL);
		resultNews.contentAbstract = c.getString(_CONTENT_ABSTRACT);
		// The flags are stored as integers and narrowed back to byte; values that were written
		// from byte fields come back unchanged.
		resultNews.likeFlag = (byte) c.getInt(_LIKE_FLAG);
		resultNews.topFlag = (byte) c.getInt(_TOP_FLAG);
		resultNews.commentFlag = (byte) c.getInt(_COMMENT_FLAG);
		return resultNews;
	}

	/**
	 * news and news.publishTime must be non-null, because publishTime is written with toString.
	 * apiKey and tag are stored as given, and they decide which updateAll selection and count the
	 * row falls under.
	 */
	public static ContentValues toContentValues(News news, String apiKey, String tag) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_API_KEY, apiKey);
        cv.put(KEY_TAG, tag);
        cv.put(KEY_TOKEN, news.newsToken);
        cv.put(KEY_TITLE, news.title);
        cv.put(KEY_RELEASE_TIME, news.publishTime.toString());
        cv.put(KEY_AUTHOR, news.author);
        cv.put(KEY_SOURCEDESC, news.sourceDesc);
        cv.put(KEY_COVER_URL, news.coverUri);
        cv.put(KEY_CONTENT_ABSTRACT, news.contentAbstract);
        cv.put(KEY_LIKE_COUNT, news.likeCount);
        cv.put(KEY_CHILD_COUNT, news.childCount);
        cv.put(KEY_TOP_FLAG, news.topFlag);
        cv.put(KEY_LIKE_FLAG, news.likeFlag);
        cv.put(KEY_SOURCE_URL, news.sourceUrl);
        cv.put(KEY_CONTENT_URL, news.contentUrl);
        cv.put(KEY_CONTENT, news.content);
        cv.put(KEY_VIEW_COUNT, news.viewCount);
        cv.put(KEY_COMMENT_FLAG, news.commentFlag);
        return cv;
    }

    /**
     * Rewrites every cached copy of the item, once per api key that stores its token. Each copy
     * keeps its api key, but its tag is set to the given one. For a token cached under keys A and
     * B, two updates run: one filtered on the token and A, the other on the token and B. A null
     * cursor returns with no change.
     */
    public static void updateItem(Context context, String tag, News news) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        String where = KEY_TOKEN + " = ?";
        String[] whereArgs = { String.valueOf(news.newsToken) };
        // Although named selectionArgs, this array is the projection: only api_key is read, at
        // index 0.
        String[] selectionArgs = { KEY_API_KEY };
        try {
            c = cr.query(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, selectionArgs,
                    where, whereArgs, null);
            if(c == null) {
                return;
            }
            while (c.moveToNext()) {
                ContentValues cv = toContentValues(news, c.getString(0), tag);
                String where2 = KEY_TOKEN + " = ? AND "
                        + KEY_API_KEY + " = ?";
                cr.update(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, cv, where2,
                        new String[] { String.valueOf(news.newsToken), String.valueOf(c.getString(0)) });
            }
        } finally {
            Utils.close(c);
        }
    }

    public static synchronized void updateAll(Context context, String apiKey, String tag,
                                              List<News> newsList) {
        ContentResolver resolver = context.getContentResolver();
        // The values are inlined through sqlEscapeString, which wraps them in quotes and doubles
        // any single quotes. A null apiKey or tag becomes the quoted text "null" through
        // String.valueOf.
        String where = KEY_API_KEY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(apiKey)) + " AND "
                + KEY_TAG + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(tag));
        // A non-empty list goes to the provider's call method as "function_cache", together with
        // this selection. A null or empty list deletes every row for this api key and tag.
        if (newsList != null && newsList.size() != 0) {
            ContentValues[] cv = new ContentValues[newsList.size()];
            for (int i = 0; i < newsList.size(); i++) {
                cv[i] = toContentValues(newsList.get(i), apiKey, tag);
            }
            Bundle extras = CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_NEWS_CACHE,
                    where, null, cv);
            resolver.call(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, "function_cache",
                    null, extras);
        } else {
            resolver.delete(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, where, null);
        }
    }

    /**
     * Only bulkInsert is used, so this method does not look for rows that already exist. A null or
     * empty list does nothing.
     */
    public static synchronized void incrementUpdate(Context context, String apiKey, String tag,
                                                    List<News> newsList) {
        if (newsList != null && newsList.size() != 0) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues[] cv = new ContentValues[newsList.size()];
            for (int i = 0; i < newsList.size(); i++) {
                cv[i] = toContentValues(newsList.get(i), apiKey, tag);
            }
            resolver.bulkInsert(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, cv);
        }
    }

    /**
     * Removes every row with this token, whatever its api key or tag.
     */
    public static void deleteItem(Context context, String newsToken) {
        ContentResolver resolver = context.getContentResolver();
        String where = KEY_TOKEN + " = ?";
        resolver.delete(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, where, new String[] { String.valueOf(newsToken) });
    }

    /**
     * Counts rows for the api key and tag by loading them with the full projection and taking
     * getCount. Returns 0 for a null context, a null api key or a null cursor. A null tag is
     * matched as the text "null".
     */
    public static int getNewsCountByApiKey(Context context, String apiKey, String tag) {
        int count = 0;
        if (context == null || apiKey == null) {
            return count;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        String where = KEY_API_KEY + " = ?" + " AND " + KEY_TAG
                + " = ?";
        try {
            c = resolver.query(CacheProvider.CacheUri.CONTENT_NEWS_CACHE, PROJECTION,
                    where, new String[] { apiKey, String.valueOf(tag) }, null);
            if (c != null) {
                count = c.getCount();
            }
            return count;
        } finally {
            Utils.close(c);
        }
    }
}
