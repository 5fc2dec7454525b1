/*
 * Maps forum posts between PostDTO objects and rows of a content-provider table, and offers static
 * helpers that read, insert, update and delete those rows through a ContentResolver. Writes go
 * through toContentValues, which turns a PostDTO plus an api_key into one row. Reads query with
 * PROJECTION and pass the cursor to build, which reads columns by fixed index and returns a Post
 * wrapping a new PostDTO. Rows are scoped by the api_key column, so the same post id can be cached
 * under several keys. The synchronized helpers share the class lock, while the delete and read
 * helpers take no lock.
 */
package com.taltevo.android.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.Post;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PostCache {
	/**
	 * Log tag for the row counts reported by deleteItem and deleteByForum.
	 */
	private static final String TAG = PostCache.class.getName();

	public static final String TABLE_NAME = "table_post_cache";

    /**
     * Column names used in queries and ContentValues. Each string must stay identical to its
     * column in CREATE_TABLE, because "create table if not exists" keeps an existing table's old
     * columns, so renaming a constant alone breaks reads and writes of that column.
     */
    public static final String KEY_MAIN_ID = "_id";
	public static final String KEY_API_KEY = "api_key";
	public static final String KEY_POST_ID = "post_id";
	public static final String KEY_PARENT_POST_ID = "parent_post_id";
    public static final String KEY_FORUM_ID = "forum_id";
    public static final String KEY_FORUM_NAME = "forum_name";
    public static final String KEY_COMMUNITY_ID = "community_id";
	public static final String KEY_CREATOR_UID = "creator_uid";
    public static final String KEY_CREATOR_DISPLAY_NAME = "crator_display_name";
    public static final String KEY_CREATOR_AVATAR_URI = "creator_avatar_uri";
    public static final String KEY_CREATOR_AVATAR_URL = "creator_avatar_url";
    public static final String KEY_CREATOR_ADMIN_FLAG = "creator_admin_flag";
    public static final String KEY_CREATOR_TAG = "creator_tag";
    public static final String KEY_TARGET_TAG = "target_tag";
    public static final String KEY_CONTENT_CATEGORY = "content_category";
    public static final String KEY_ACTION_CATEGORY = "action_category";

    public static final String KEY_VISIBLE_REGION_TYPE = "visible_region_type";
    public static final String KEY_VISIBLE_REGION_ID = "visible_region_id";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";

    /**
     * Holds the view count: build reads this column into setViewCount and toContentValues writes
     * getViewCount into it.
     */
    public static final String KEY_VIEW_COUNT = "view_type";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CONTENT = "content";

    public static final String KEY_EMBEDDED_APPID = "embedded_appid";
    public static final String KEY_EMBEDDED_ID = "embedded_id";
    public static final String KEY_EMBEDDED_JSON = "embedded_json";

    public static final String KEY_IS_FORWARDED = "is_forwarded";
    public static final String KEY_CHILD_COUNT = "child_count";
    public static final String KEY_FORWARD_COUNT = "foward_count";
    public static final String KEY_LIKE_COUNT = "like_count";
    public static final String KEY_DISLIKE_COUNT = "dislike_count";

    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_CREATE_TIME = "create_time";

    /**
     * Holds the attachment list as JSON bytes; toContentValues and build do the round trip.
     */
    public static final String KEY_ATTACHMENTS = "attachments";

    public static final String KEY_ASSIGNED_FLAG = "assigned_flag";

    public static final String KEY_LIKE_FLAG = "like_flag";
    public static final String KEY_SHARE_URL = "share_url";

    public static final String KEY_CONTENT_VIEW_TYPE = "content_view_type";
    public static final String KEY_EMBED_VIEW_TYPE = "embed_view_type";

    public static final String KEY_FAVOTIRE_FLAG = "favorite_flag";
    public static final String KEY_FLOOR_NUMBER = "floor_number";
    public static final String KEY_PRIVATE_FLAG = "private_flag";
    public static final String KEY_MEDIA_DISPLAY_FLAG = "media_display_flag";

    public static final String KEY_POST_TAG = "post_tag_flag";

    public static final String KEY_INTERACT_FLAG = "interact_flag";

	/**
	 * Each index is a position in PROJECTION, not in CREATE_TABLE, and is only valid for cursors
	 * queried with PROJECTION. For example, community_id is the sixth table column (position 5)
	 * but has index 38 here, because it comes 39th in PROJECTION.
	 */
	private static final int _MAIN_ID = 0;
	private static final int _API_KEY = 1;
	private static final int _POST_ID = 2;
	private static final int _PARENT_POST_ID = 3;
	private static final int _FORUM_ID = 4;
    private static final int _FORUM_NAME = 33;

    private static final int _COMMUNITY_ID = 38;

	private static final int _CREATOR_ID = 5;
    private static final int _CREATOR_DISPLAY_NAME = 6;
    private static final int _CREATOR_AVATAR_URI = 7;
    private static final int _CREATOR_AVATAR_URL = 8;
    private static final int _CREATOR_ADMIN_FLAG = 9;
    private static final int _CREATOR_TAG = 10;
    private static final int _TARGET_TAG = 11;
    private static final int _CONTENT_CATEGORY = 12;
    private static final int _ACTION_CATEGORY = 13;

    private static final int _VISIBLE_REGION_TYPE = 14;
    private static final int _VISIBLE_REGION_ID = 15;

    private static final int _LONGITUDE = 16;
    private static final int _LATITUDE = 17;

    private static final int _SUBJECT = 18;

    private static final int _CONTENT_TYPE = 19;
    private static final int _CONTENT = 20;

    private static final int _EMBEDDED_APPID = 21;
    private static final int _EMBBEDDED_ID = 22;
    private static final int _EMBBEDDED_JSON = 23;

    private static final int _IS_FORWARDED = 24;
    private static final int _CHILD_COUNT = 25;
    private static final int _FORWARD_COUNT = 26;
    private static final int _LIKE_COUNT = 27;
    private static final int _DISLIKE_COUNT = 28;

    private static final int _UPDATE_TIME = 29;
    private static final int _CREATE_TIME = 30;

    private static final int _ATTACHMENTS = 31;

    private static final int _ASSIGNED_FLAG = 32;

    private static final int _LIKE_FLAG = 34;
    private static final int _SHARE_URL = 35;
    private static final int _CONTENT_VIEW_TYPE = 36;
    private static final int _EMBED_VIEW_TYPE = 37;

    private static final int _FAVORITE_FLAG = 40;
    private static final int _FLOOR_NUMBER = 41;
    private static final int _PRIVATE_FLAG = 42;
    private static final int _MEDIA_DISPLAY_FLAG = 43;

    private static final int _VIEW_COUNT = 39;

    private static final int _POST_TAG_FLAG = 44;

    private static final int _INTERACT_FLAG = 45;

    /**
     * Schema for the cache table. Because of "if not exists", running this against a database that
     * already has the table leaves its columns unchanged. login_account and table_version are not
     * in PROJECTION and are never put by toContentValues.
     */
    public static final String CREATE_TABLE = ""
			+ "create table if not exists " + TABLE_NAME + " ("
            + "_id integer primary key autoincrement, "
            + "api_key text, "
            + "post_id bigint, "
            + "parent_post_id bigint, "
            + "forum_id bigint, "
            + "community_id bigint, "
            + "creator_uid bigint, "
            + "crator_display_name text, "
            + "creator_avatar_uri text, "
            + "creator_avatar_url text, "
            + "creator_admin_flag integer, "
            + "creator_tag text, "
            + "target_tag text, "
            + "content_category bigint, "
            + "action_category bigint, "
            + "visible_region_type integer, "
            + "visible_region_id bigint, "
            + "longitude text, "
            + "latitude text, "
            + "subject text, "
            + "content_type bigint, "
            + "content text, "
            + "embedded_appid bigint, "
            + "embedded_id bigint, "
            + "embedded_json text, "
            + "is_forwarded integer, "
            + "child_count integer, "
            + "foward_count integer, "
            + "like_count bigint, "
            + "dislike_count bigint, "
            + "update_time text, "
            + "create_time text, "
            + "attachments text, "
            + "assigned_flag integer, "
            + "forum_name text, "
            + "like_flag integer, "
            + "share_url text, "
            + "view_type bigint, "
            + "content_view_type int, "
            + "embed_view_type int, "
            + "favorite_flag int, "
            + "floor_number bigint, "
            + "private_flag integer, "
            + "media_display_flag integer, "
            + "post_tag_flag text, "
            + "interact_flag int, "
            + "login_account bigint, "
			+ "table_version integer"
			+ "); ";

	/**
	 * The order of this array defines the index constants. Inserting or reordering an entry shifts
	 * every later index that build and getPostId read, so a new column belongs at the end with a
	 * matching constant.
	 */
	public static final String[] PROJECTION = new String[] {
            PostCache.KEY_MAIN_ID,
			PostCache.KEY_API_KEY,
            PostCache.KEY_POST_ID,
            PostCache.KEY_PARENT_POST_ID,
            PostCache.KEY_FORUM_ID,
            PostCache.KEY_CREATOR_UID,
            PostCache.KEY_CREATOR_DISPLAY_NAME,
            PostCache.KEY_CREATOR_AVATAR_URI,
            PostCache.KEY_CREATOR_AVATAR_URL,
            PostCache.KEY_CREATOR_ADMIN_FLAG,
            PostCache.KEY_CREATOR_TAG,
            PostCache.KEY_TARGET_TAG,
            PostCache.KEY_CONTENT_CATEGORY,
            PostCache.KEY_ACTION_CATEGORY,

            PostCache.KEY_VISIBLE_REGION_TYPE,
            PostCache.KEY_VISIBLE_REGION_ID,
            PostCache.KEY_LONGITUDE,
            PostCache.KEY_LATITUDE,

            PostCache.KEY_SUBJECT,
            PostCache.KEY_CONTENT_TYPE,
            PostCache.KEY_CONTENT,

            PostCache.KEY_EMBEDDED_APPID,
            PostCache.KEY_EMBEDDED_ID,
            PostCache.KEY_EMBEDDED_JSON,

            PostCache.KEY_IS_FORWARDED,
            PostCache.KEY_CHILD_COUNT,
            PostCache.KEY_FORWARD_COUNT,
            PostCache.KEY_LIKE_COUNT,
            PostCache.KEY_DISLIKE_COUNT,

            PostCache.KEY_UPDATE_TIME,
            PostCache.KEY_CREATE_TIME,

            PostCache.KEY_ATTACHMENTS,

            PostCache.KEY_ASSIGNED_FLAG,

            PostCache.KEY_FORUM_NAME,

            PostCache.KEY_LIKE_FLAG,
            PostCache.KEY_SHARE_URL,

            PostCache.KEY_CONTENT_VIEW_TYPE,
            PostCache.KEY_EMBED_VIEW_TYPE,

            PostCache.KEY_COMMUNITY_ID,

            PostCache.KEY_VIEW_COUNT,

            PostCache.KEY_FAVOTIRE_FLAG,
            PostCache.KEY_FLOOR_NUMBER,
            PostCache.KEY_PRIVATE_FLAG,
            PostCache.KEY_MEDIA_DISPLAY_FLAG,

            PostCache.KEY_POST_TAG,

            PostCache.KEY_INTERACT_FLAG
	};
	
	/**
	 * Reads post_id at index 2 of the cursor's current row. Returns 0 for a null cursor, which a
	 * caller cannot tell apart from a stored id of 0. The cursor must be positioned on a row and
	 * queried with PROJECTION.
	 */
	public static long getPostId(Cursor cursor) {
		return null == cursor ? 0 : cursor.getLong(_POST_ID);
	}
	
	/**
	 * Copies the current cursor row into a new PostDTO wrapped in a new Post, or returns null when
	 * the cursor is null. The caller positions the cursor, and build neither moves nor closes it.
	 * Flag columns are narrowed to byte, so a stored 300 would come back as 44.
	 */
	public static Post build(Cursor cursor) {
	    Post post = null;
	    
	    if (null != cursor) {
            post = new Post();
	        // A fresh Gson per call is used only to parse the attachments column.
	        PostDTO mPostCache = new PostDTO();
	        Gson gson = GsonHelper.newGson();
	        
            mPostCache.setId(cursor.getLong(_POST_ID));
            mPostCache.setParentPostId(cursor.getLong(_PARENT_POST_ID));
            mPostCache.setForumId(cursor.getLong(_FORUM_ID));

            mPostCache.setForumName(cursor.getString(_FORUM_NAME));

            mPostCache.setCommunityId(cursor.getLong(_COMMUNITY_ID));

            mPostCache.setCreatorUid(cursor.getLong(_CREATOR_ID));
            mPostCache.setCreatorNickName(cursor.getString(_CREATOR_DISPLAY_NAME));
            mPostCache.setCreatorAvatar(cursor.getString(_CREATOR_AVATAR_URI));
            mPostCache.setCreatorAvatarUrl(cursor.getString(_CREATOR_AVATAR_URL));
            mPostCache.setCreatorAdminFlag((byte)cursor.getInt(_CREATOR_ADMIN_FLAG));
            mPostCache.setCreatorTag(cursor.getString(_CREATOR_TAG));
            mPostCache.setTargetTag(cursor.getString(_TARGET_TAG));
            mPostCache.setContentCategory(cursor.getLong(_CONTENT_CATEGORY));
            mPostCache.setActionCategory(cursor.getLong(_ACTION_CATEGORY));

            mPostCache.setVisibleRegionType((byte) cursor.getInt(_VISIBLE_REGION_TYPE));
            mPostCache.setVisibleRegionId(cursor.getLong(_VISIBLE_REGION_ID));

            // Coordinates are stored as text and parsed with Double.valueOf, which throws
            // NumberFormatException on non-numeric text. A null column leaves the setter uncalled.
            if (null != cursor.getString(_LONGITUDE)) {
                mPostCache.setLongitude(Double.valueOf(cursor.getString(_LONGITUDE)));
            }

            if (null != cursor.getString(_LATITUDE)) {
                mPostCache.setLatitude(Double.valueOf(cursor.getString(_LATITUDE)));
            }

            mPostCache.setSubject(cursor.getString(_SUBJECT));
            mPostCache.setContentCategory(cursor.getLong(_CONTENT_TYPE));
            mPostCache.setContent(cursor.getString(_CONTENT));

            mPostCache.setEmbeddedAppId(cursor.getLong(_EMBEDDED_APPID));
            mPostCache.setEmbeddedId(cursor.getLong(_EMBBEDDED_ID));
            mPostCache.setEmbeddedJson(cursor.getString(_EMBBEDDED_JSON));

            mPostCache.setIsForwarded((byte) cursor.getInt(_IS_FORWARDED));
            mPostCache.setChildCount(cursor.getLong(_CHILD_COUNT));
            mPostCache.setForwardCount(cursor.getLong(_FORWARD_COUNT));
            mPostCache.setLikeCount(cursor.getLong(_LIKE_COUNT));
            mPostCache.setDislikeCount(cursor.getLong(_DISLIKE_COUNT));

            mPostCache.setLikeFlag((byte) cursor.getInt(_LIKE_FLAG));

            mPostCache.setShareUrl(cursor.getString(_SHARE_URL));

            mPostCache.setViewCount(cursor.getLong(_VIEW_COUNT));

            // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.f...] text that
            // Timestamp.toString writes in toContentValues. Any other format throws
            // IllegalArgumentException.
            if (null != cursor.getString(_UPDATE_TIME)) {
            	mPostCache.setUpdateTime(Timestamp.valueOf(cursor.getString(_UPDATE_TIME)));
            }

            if (null != cursor.getString(_CREATE_TIME)) {
            	mPostCache.setCreateTime(Timestamp.valueOf(cursor.getString(_CREATE_TIME)));
            }

            // The column holds the JSON bytes written by toContentValues, decoded here with the
            // platform default charset. The TypeToken carries the element type so Gson builds
            // AttachmentDTO objects rather than maps.
            if (null != cursor.getBlob(_ATTACHMENTS)) {
                mPostCache.setAttachments((List<AttachmentDTO>) gson.fromJson(new String(cursor.getBlob(_ATTACHMENTS)), new TypeToken<List<AttachmentDTO>>() {}.getType()));
            }

            mPostCache.setAssignedFlag((byte)cursor.getInt(_ASSIGNED_FLAG));

            mPostCache.setFavoriteFlag((byte)cursor.getInt(_FAVORITE_FLAG));
            mPostCache.setFloorNumber(cursor.getLong(_FLOOR_NUMBER));
            mPostCache.setPrivateFlag((byte) cursor.getInt(_PRIVATE_FLAG));
            mPostCache.setMediaDisplayFlag((byte) cursor.getInt(_MEDIA_DISPLAY_FLAG));

            mPostCache.setTag(cursor.getString(_POST_TAG_FLAG));

            mPostCache.setInteractFlag((byte) cursor.getInt(_INTERACT_FLAG));

            // The two view types live on Post rather than PostDTO, so they are set after the DTO
            // is attached. Their stored values come from Post.wrap in toContentValues.
            post.setPostDTO(mPostCache);
            post.setContentViewType((byte) cursor.getInt(_CONTENT_VIEW_TYPE));
            post.setEmbedViewType((byte) cursor.getInt(_EMBED_VIEW_TYPE));
	    }

	    return post;
	}
	
	/**
	 * Builds one row for the given post under apiKey, and the DTO must be non-null. _id is not
	 * put, so an insert gets an autoincrement id.
	 */
	public static ContentValues toContentValues(PostDTO mPostCache, String apiKey) {
	    ContentValues values = new ContentValues();
        Gson gson = GsonHelper.newGson();

	    values.put(PostCache.KEY_API_KEY, apiKey);
        values.put(PostCache.KEY_POST_ID, mPostCache.getId());
        values.put(PostCache.KEY_PARENT_POST_ID, mPostCache.getParentPostId());

        values.put(PostCache.KEY_FORUM_ID, mPostCache.getForumId());
        values.put(PostCache.KEY_FORUM_NAME, mPostCache.getForumName());

        values.put(PostCache.KEY_COMMUNITY_ID, mPostCache.getCommunityId());

        values.put(PostCache.KEY_CREATOR_UID, mPostCache.getCreatorUid());
        values.put(PostCache.KEY_CREATOR_DISPLAY_NAME, mPostCache.getCreatorNickName());
        values.put(PostCache.KEY_CREATOR_AVATAR_URI, mPostCache.getCreatorAvatar());
        values.put(PostCache.KEY_CREATOR_AVATAR_URL, mPostCache.getCreatorAvatarUrl());
        values.put(PostCache.KEY_CREATOR_ADMIN_FLAG, mPostCache.getCreatorAdminFlag());
        values.put(PostCache.KEY_CREATOR_TAG, mPostCache.getCreatorTag());
        values.put(PostCache.KEY_TARGET_TAG, mPostCache.getTargetTag());
        values.put(PostCache.KEY_CONTENT_CATEGORY, mPostCache.getContentCategory());
        values.put(PostCache.KEY_ACTION_CATEGORY, mPostCache.getActionCategory());

        values.put(PostCache.KEY_VISIBLE_REGION_TYPE, mPostCache.getVisibleRegionType());
        values.put(PostCache.KEY_VISIBLE_REGION_ID, mPostCache.getVisibleRegionId());

        // Coordinates go into text columns, where SQLite stores a numeric value as text. build
        // later parses that text back with Double.valueOf.
        values.put(PostCache.KEY_LONGITUDE, mPostCache.getLongitude());
        values.put(PostCache.KEY_LATITUDE, mPostCache.getLatitude());

        values.put(PostCache.KEY_SUBJECT, mPostCache.getSubject());
        values.put(PostCache.KEY_CONTENT_TYPE, mPostCache.getContentCategory());
        values.put(PostCache.KEY_CONTENT, mPostCache.getContent());

        values.put(PostCache.KEY_EMBEDDED_APPID, mPostCache.getEmbeddedAppId());
        values.put(PostCache.KEY_EMBEDDED_ID, mPostCache.getEmbeddedId());
        values.put(PostCache.KEY_EMBEDDED_JSON, mPostCache.getEmbeddedJson());

        values.put(PostCache.KEY_IS_FORWARDED, mPostCache.getIsForwarded());
        values.put(PostCache.KEY_CHILD_COUNT, mPostCache.getChildCount());
        values.put(PostCache.KEY_FORWARD_COUNT, mPostCache.getForwardCount());
        values.put(PostCache.KEY_LIKE_COUNT, mPostCache.getLikeCount());
        values.put(PostCache.KEY_DISLIKE_COUNT, mPostCache.getDislikeCount());

        values.put(PostCache.KEY_LIKE_FLAG, mPostCache.getLikeFlag());

        values.put(PostCache.KEY_SHARE_URL, mPostCache.getShareUrl());

        values.put(PostCache.KEY_VIEW_COUNT, mPostCache.getViewCount());

        // Null timestamps are not put at all. An insert then leaves the column null, and an update
        // keeps the column's previous text.
        if (null != mPostCache.getUpdateTime()) {
            values.put(PostCache.KEY_UPDATE_TIME, mPostCache.getUpdateTime().toString());
        }

        if (null != mPostCache.getCreateTime()) {
            values.put(PostCache.KEY_CREATE_TIME, mPostCache.getCreateTime().toString());
        }

        // A null attachment list likewise leaves the column untouched on update. A non-null list,
        // even an empty one, is stored as JSON bytes such as [].
        if (null != mPostCache.getAttachments()) {
            values.put(PostCache.KEY_ATTACHMENTS, gson.toJson(mPostCache.getAttachments()).getBytes());
        }

        values.put(PostCache.KEY_ASSIGNED_FLAG, mPostCache.getAssignedFlag());

        values.put(PostCache.KEY_FAVOTIRE_FLAG, mPostCache.getFavoriteFlag());
        values.put(PostCache.KEY_FLOOR_NUMBER, mPostCache.getFloorNumber());
        values.put(PostCache.KEY_PRIVATE_FLAG, mPostCache.getPrivateFlag());
        values.put(PostCache.KEY_MEDIA_DISPLAY_FLAG, mPostCache.getMediaDisplayFlag());

        values.put(PostCache.KEY_POST_TAG, mPostCache.getTag());

        // A missing interact flag is stored as 1, so rows written here never hold null in this
        // column.
        values.put(PostCache.KEY_INTERACT_FLAG, null == mPostCache.getInteractFlag() ? 1 : mPostCache.getInteractFlag());

        // Post.wrap derives the content and embed view types from the DTO, and storing them lets
        // build restore them with the row.
        Post post = Post.wrap(mPostCache);
        values.put(PostCache.KEY_CONTENT_VIEW_TYPE, post.getContentViewType());
        values.put(PostCache.KEY_EMBED_VIEW_TYPE, post.getEmbedViewType());
	    return values;
    }
	
	/**
	 * Rewrites every cached copy of the post, one update per api_key row that holds its id,
	 * keeping each row's own key. When no row matches it does nothing, so it never inserts.
	 */
	public synchronized static void updateItem(Context context, PostDTO mPostCache) {
	    //当且仅当postId存在的时候，更新cache
	    if (null == mPostCache || null == mPostCache.getId()) return;
	    ContentResolver resolver = context.getContentResolver();
	    Cursor cursor = null;
	    
	    // The first query fetches only api_key, which is why the loop reads column 0.
	    String selection = PostCache.KEY_POST_ID + " = " + mPostCache.getId();
	    
	    try {
	        cursor = resolver.query(CacheProvider.CacheUri.CONTENT_POST, new String[] {
	        	PostCache.KEY_API_KEY
            }, selection, null, null);
	        
	        if (null != cursor) {
	            while (cursor.moveToNext()) {
                    // Values are rebuilt per row so api_key is rewritten with that row's own key.
                    // The condition narrows each update to this id and key, so with two keys
                    // holding the post the loop runs twice, each pass updating only its own key's
                    // rows.
                    ContentValues values = toContentValues(mPostCache, cursor.getString(0));
                    String condition = PostCache.KEY_POST_ID + " = " + mPostCache.getId() + 
                    		" AND " + PostCache.KEY_API_KEY + " = " + "'" + cursor.getString(0) + "'";
                    resolver.update(CacheProvider.CacheUri.CONTENT_POST, values, condition, null);
	            }
	        }
	    } finally {
	        // Hands the cursor to Utils.close on every path, including when query or update
	        // throws.
	        Utils.close(cursor);
	    }
	}
	
	/**
	 * Returns all cached posts for apiKey as PostDTOs, newest update_time first. Returns an empty
	 * list when nothing matches or the query returns null.
	 */
	public static List<PostDTO> getBulletins(Context context, String apiKey) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        List<PostDTO> postDtos = new ArrayList<PostDTO>();
        try {
            String selection = PostCache.KEY_API_KEY + " = " + "'" + apiKey + "'";
            // update_time holds Timestamp.toString text, whose fixed-width date and time fields
            // come first, so text order follows time order. Rows with a null update_time sort last
            // under DESC.
            String sortOrder = PostCache.KEY_UPDATE_TIME + " DESC";
            cursor = resolver.query(CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, selection, null, sortOrder);

            if(null != cursor) {
                while (cursor.moveToNext()) {
                    // build returns a non-null Post for a non-null cursor, so getPostDTO can be
                    // called directly.
                    postDtos.add(PostCache.build(cursor).getPostDTO());
                }
            }
        } finally {
            Utils.close(cursor);
        }

        return postDtos;
    }
	
	/**
	 * Makes the cache for apiKey follow postDtos: a non-empty list is converted to rows and sent
	 * to the provider in one call.
	 */
	public synchronized static void updateAll(Context context, String apiKey, List<PostDTO> postDtos) {
        //当且仅当PostDtos有内容时执行操作，否则删除所有key对应的cache，同时返回
	    ContentResolver resolver = context.getContentResolver();
        if (null != postDtos && 0 != postDtos.size()) {
            ContentValues[] values = new ContentValues[postDtos.size()];
            for (int i = 0; i < postDtos.size(); i++) {
                values[i] = PostCache.toContentValues(postDtos.get(i), apiKey);
            }

            String selection = PostCache.KEY_API_KEY + " = " + "'" + apiKey + "'";
            // CacheUtil.toBundle packs the URI, the api_key selection and the rows. The provider's
            // call handler named function_cache receives them and decides what happens to the
            // key's existing rows.
            Bundle bundle = CacheUtil.toBundle(CacheProvider.CacheUri.CONTENT_POST, selection, null, values);
            resolver.call(CacheProvider.CacheUri.CONTENT_POST, "function_cache", null, bundle);
        } else {
            // With nothing to store, all rows for the key are removed, so a later getBulletins for
            // it returns an empty list.
            String selection = PostCache.KEY_API_KEY + " = " + "'" + apiKey + "'";
            resolver.delete(CacheProvider.CacheUri.CONTENT_POST, selection, null);
        }
    }
	
	public synchronized static void incrementUpdate(Context context, String apiKey, List<PostDTO> postDtos) {
	    //当且仅当postDtos不为空时执行更新操作，如果为空，就什么都不需要做。
	    if (null != postDtos&& 0 != postDtos.size()) {
	        ContentResolver resolver = context.getContentResolver();
            ContentValues[] values = new ContentValues[postDtos.size()];
            for (int i = 0; i < postDtos.size(); i++) {
                values[i] = PostCache.toContentValues(postDtos.get(i), apiKey);
            }

            // Appends one new row per DTO through bulkInsert; existing rows for the key are
            // neither removed nor matched.
            resolver.bulkInsert(CacheProvider.CacheUri.CONTENT_POST, values);
	    }
    }
	
	/**
	 * 删除此论坛下的帖子
	 */
	public static void deleteItem(Context context, long forumId, long postId) {
	    ContentResolver resolver = context.getContentResolver();
	    // Matches on both forum_id and post_id across every api_key, so all cached copies of the
	    // post in that forum go. The same post id under a different forum_id is kept.
	    String where = PostCache.KEY_FORUM_ID + " = " + forumId + " AND " + PostCache.KEY_POST_ID + " = " + postId;
        int count = resolver.delete(CacheProvider.CacheUri.CONTENT_POST, where, null);
        ELog.d(TAG, "deleteItem, count = " + count);
    }

    /**
     * Removes every cached post of the forum under every api_key and logs how many rows were
     * deleted.
     */
    public static void deleteByForum(Context context, long forumId) {
        ContentResolver resolver = context.getContentResolver();
        String where = PostCache.KEY_FORUM_ID + " = " + forumId;
        int count = resolver.delete(CacheProvider.CacheUri.CONTENT_POST, where, null);
        ELog.d(TAG, "deleteItem, count = " + count);
    }
	
	public static void deleteItemBySence(Context context, String apiKey, long postId) {
	    ContentResolver resolver = context.getContentResolver();
        // Removes the post only from rows of this api_key, so copies under other keys stay.
        String where = PostCache.KEY_POST_ID + " = " + postId + " AND " + PostCache.KEY_API_KEY + " = " + "'" + apiKey + "'";
        resolver.delete(CacheProvider.CacheUri.CONTENT_POST, where, null);
	}
	
	/**
	 * Inserts one row for postDto under apiKey without first looking for an existing row, unlike
	 * updateItem. postDto must be non-null because toContentValues reads it directly.
	 */
	public synchronized static void cacheNew(Context context, String apiKey, PostDTO postDto) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = PostCache.toContentValues(postDto, apiKey);

        resolver.insert(CacheProvider.CacheUri.CONTENT_POST, values);
    }

    /**
     * Returns the first row holding postId under any api_key. Returns null when postId is null or
     * no row matches. With no sort order, which key's copy comes first is left to the provider.
     */
    public static PostDTO getById(Context context, Long postId) {
        if (null == postId) return null;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        PostDTO postDto = null;
        try {
            String selection = PostCache.KEY_POST_ID + " = " + postId;
            cursor = resolver.query(CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, selection, null, null);
            if(null != cursor) {
                if (cursor.moveToNext()) {
                    postDto = PostCache.build(cursor).getPostDTO();
                }
            }
        } finally {
            Utils.close(cursor);
        }
        return postDto;
    }
    
    /**
     * 获取最近的一条记录
     */
    public static Long getLatest(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        // Stays 0 when the table is empty, the query returns null, or the newest row has no
        // create_time.
        Long createTime = 0L;
        try {
            // LIMIT 1 rides on the sort order because ContentResolver.query has no separate limit
            // argument. It only takes effect if the provider places sortOrder at the end of its
            // SQL. create_time text orders by time, as update_time does.
            String sortOrder = PostCache.KEY_CREATE_TIME + " DESC LIMIT 1";
            cursor = resolver.query(CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION, null, null, sortOrder);

            if(null != cursor) {
                if (cursor.moveToNext()) {
                    PostDTO postDTO = PostCache.build(cursor).getPostDTO();
                    if (null != postDTO.getCreateTime()) {
                        // Converts to epoch milliseconds; the whole row is built just to read this
                        // field.
                        createTime = postDTO.getCreateTime().getTime();
                    }
                }
            }
        } finally {
            Utils.close(cursor);
        }

        return createTime;
    }

}
