/*
 * The arguments bundle carries every filter. request() rebuilds the query command from it on each
 * call, so the command always reflects the current pageAnchor. load() sends a page request;
 * onRestComplete only records the next anchor and whether more pages exist. The list itself comes
 * from a CursorLoader over CONTENT_POST, limited to rows whose api_key matches the request's key.
 * A ChangeNotifier restarts that loader whenever the cache changes. Scrolling to the end fetches
 * the next page, and a NewPostEvent starts again from the first page.
 */
package com.taltevo.android.forum.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.cache.PostCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.events.forum.NewPostEvent;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.adapter.PostAdapter;
import com.taltevo.android.rest.forum.QueryTopicsByCategoryRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.QueryTopicByCategoryCommand;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The posts of one category (forum, content and action category, entity tag) in the current
 * community, newest first; hosted by FragmentLaunch. Rows come from the post cache the request
 * fills; a new post reloads the list.
 */
public class PostShotsInCategoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, RestCallback, ChangeNotifier.ContentListener {

    /**
     * Argument keys written by arguments() and read by request() and onViewCreated. They must
     * match on both sides.
     */
    private static final String KEY_ENTITY_TAG = "entityTag";
    private static final String KEY_FORUM_ID = "forumId";
    private static final String KEY_CONTENT_CATEGORY = "contentCategory";
    private static final String KEY_ACTION_CATEGORY = "actionCategory";
    private static final String KEY_COMMUNITY_ID = "communityId";
    private static final String KEY_EMPTY_HINT = "emptyHint";

    private ListView listView;
    private TextView tvEmpty;
    private PostAdapter adapter;
    private PostHandler handler;
    /**
     * Anchor for the next page request. Null asks for the first page.
     */
    private Long pageAnchor;
    /**
     * Set from each response and cleared just before a scroll-triggered load. This stops the
     * repeated onScroll calls made while a request is in flight from sending the same page again.
     */
    private boolean hasNext;
    private ChangeNotifier observer;

    /** From the route post/list-by-category. */
    public static void actionActivity(Context context, String title, String entityTag, long forumId, byte visibleRegionType,
                                      long visibleRegionId, long contentCategory, long actionCategory, String displayName) {
        // The visible region id is passed as the community id.
        launch(context, entityTag, forumId, visibleRegionId, contentCategory, actionCategory, title, null);
    }

    /** From the community bulletin card. */
    public static void actionActivity(Context context, String entityTag, long forumId, byte visibleRegionType, long visibleRegionId,
                                      Long contentCategory, Long actionCategory, String title, String emptyHint) {
        // Null categories are stored as 0 by arguments().
        launch(context, entityTag, forumId, visibleRegionId, contentCategory, actionCategory, title, emptyHint);
    }

    private static void launch(Context context, String entityTag, long forumId, long communityId, Long contentCategory,
                               Long actionCategory, String title, String emptyHint) {
        FragmentLaunch.launch(context, PostShotsInCategoryFragment.class.getName(),
                arguments(entityTag, forumId, communityId, contentCategory, actionCategory, title, emptyHint));
    }

    /**
     * Package-visible so ForumFragment can build the same bundle. Null categories become 0, which
     * request() then sends as a content category of 0 and no action category at all.
     */
    static Bundle arguments(String entityTag, long forumId, long communityId, Long contentCategory,
                            Long actionCategory, String title, String emptyHint) {
        Bundle args = new Bundle();
        args.putString("displayName", title);
        args.putString(KEY_ENTITY_TAG, entityTag);
        args.putLong(KEY_FORUM_ID, forumId);
        args.putLong(KEY_COMMUNITY_ID, communityId);
        args.putLong(KEY_CONTENT_CATEGORY, contentCategory == null ? 0 : contentCategory);
        args.putLong(KEY_ACTION_CATEGORY, actionCategory == null ? 0 : actionCategory);
        args.putString(KEY_EMPTY_HINT, emptyHint);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_shots_in_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any request the PostHandler issues through call() runs on this fragment's
        // executeRequest.
        handler = new PostHandler(getActivity()) {
            @Override
            public void call(Request request) {
                executeRequest(request);
            }
        };
        listView = (ListView) view.findViewById(R.id.list_shots);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        // Without a hint, the layout's own empty text stays.
        String emptyHint = getArguments().getString(KEY_EMPTY_HINT);
        if (emptyHint != null) {
            tvEmpty.setText(emptyHint);
        }
        adapter = new PostAdapter(getActivity(), handler, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter's items are Post objects.
                Post post = (Post) listView.getItemAtPosition(position);
                ForumHelper.gotoDetail(getActivity(), post.getPostDTO());
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                // Example: first=10, visible=6, total=16 gives 16 >= 16, so the next page loads.
                // total > 0 keeps an empty list from triggering loads.
                if (hasNext && total > 0 && first + visible >= total) {
                    hasNext = false;
                    load();
                }
            }
        });
        // Loader id 0, the same id that onContentDirty restarts.
        getLoaderManager().initLoader(0, null, this);
        // Registered here and unregistered in onDestroy.
        observer = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONTENT_POST}, this).register();
        // A fresh instance has a null pageAnchor, so this asks for the first page.
        load();
    }

    /** Searching the forum's posts (PostSearchFragment, otherwise started by nothing). */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_searchable, menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Searches within the forum id from this fragment's arguments.
            PostSearchFragment.actionActivity(getActivity(), PostSearchFragment.ACTION_TYPE_LOCAL, getArguments().getLong(KEY_FORUM_ID));
            return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewPostEvent(NewPostEvent event) {
        // Resets to the first page. hasNext keeps its old value until the response arrives.
        pageAnchor = null;
        load();
    }

    private QueryTopicsByCategoryRequest request() {
        Bundle args = getArguments();
        QueryTopicByCategoryCommand cmd = new QueryTopicByCategoryCommand();
        cmd.setForumId(args.getLong(KEY_FORUM_ID));
        cmd.setCommunityId(args.getLong(KEY_COMMUNITY_ID));
        cmd.setContentCategory(args.getLong(KEY_CONTENT_CATEGORY));
        // The content category is always sent, even as 0. The action category is sent only when
        // non-zero.
        if (args.getLong(KEY_ACTION_CATEGORY) != 0) {
            cmd.setActionCategory(args.getLong(KEY_ACTION_CATEGORY));
        }
        cmd.setEntityTag(args.getString(KEY_ENTITY_TAG));
        // Null on the first request, then the anchor the previous response returned.
        cmd.setPageAnchor(pageAnchor);
        return new QueryTopicsByCategoryRequest(getActivity(), cmd);
    }

    private void load() {
        QueryTopicsByCategoryRequest request = request();
        request.setRestCallback(this);
        // The callback is set before call(), so the response reaches onRestComplete.
        executeRequest(request.call());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a throwaway request only to read its api key, so the cursor shows the rows cached
        // under the same key that load() requests use. A null sort order leaves the provider's
        // default order.
        return new CursorLoader(getActivity(), CacheProvider.CacheUri.CONTENT_POST, PostCache.PROJECTION,
                "api_key = ?", new String[]{request().getApiKey()}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        // The empty hint shows only when the cursor has no rows.
        tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        QueryTopicsByCategoryRequest r = (QueryTopicsByCategoryRequest) request;
        // These two fields drive the scroll listener's next-page check.
        pageAnchor = r.getNextAnchor();
        hasNext = r.isHasNext();
        // An empty result clears the adapter and shows the hint, whatever rows the cursor held.
        if (r.isEmpty()) {
            adapter.changeCursor(null);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Override
    public void onContentDirty(Uri uri) {
        // The loader is not restarted while the host is finishing.
        if (!isFinishing()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onDestroy() {
        // Null if onViewCreated never ran.
        if (observer != null) {
            observer.unregister();
        }
        super.onDestroy();
    }
}
