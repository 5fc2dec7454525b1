/*
 * Builds and drives a RecyclerView of comments inside a given container. The comment adapter is
 * wrapped in a header-and-footer adapter whose footers are an empty-state view and a
 * LoadingFooter. Callers pass the list with setData, call notifyDataSetChanged after changing it,
 * and report paging state through setHasMore, showEmptyView and setLoading. Loading more fires
 * through OnLoadMoreListener when the last position becomes visible, either while scrolling with
 * nested scrolling enabled or from an explicit onLoadMore call.
 */
package com.taltevo.android.comment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.comment.adapter.CommentRecycleAdapter;
import com.taltevo.android.comment.adapter.HeaderAndFooterWrapper;
import com.taltevo.android.comment.entity.CommentDTOWrapper;
import com.taltevo.android.sdk.widget.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

public class CommentRecycleViewHolder {

    private RecyclerView recyclerView;
    private View rootView;
    private Activity activity;
    private LinearLayoutManager layoutManager;
    private CommentRecycleAdapter commentAdapter;
    private HeaderAndFooterWrapper wrapperAdapter;

    private int lastVisibleItem;
    /**
     * Set true when a load is fired. It must be reset with setLoading(false), or no further page
     * is requested.
     */
    private boolean isLoading;
    /**
     * When false no footers are added, so neither the empty view nor the loading footer appears.
     */
    private boolean commentEnable;


    private OnLoadMoreListener onLoadMoreListener;

    private View emptyView, emptyViewGroup;
    private LoadingFooter loadingFooter;
    /**
     * Holds the list last passed to setData; setCommentEnable(false) clears this very list in
     * place.
     */
    private List<CommentDTOWrapper> commentDTOWrappers = new ArrayList<>();

    private boolean hasMore;

    public CommentRecycleViewHolder(Activity activity, ViewGroup rootViewGroup) {
        this(activity, rootViewGroup, true);
    }

    public CommentRecycleViewHolder(Activity activity, ViewGroup rootViewGroup, boolean commentEnable) {
        // With attachToRoot true, inflate returns the root container itself, so later view lookups
        // search the whole container.
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.comment_recycle_view_holder_layout, rootViewGroup, true);
        this.activity = activity;
        this.commentEnable = commentEnable;
        init();
    }

    private void init() {
        emptyViewGroup = LayoutInflater.from(activity).inflate(R.layout.comment_list_empty_layout, null);
        emptyView = emptyViewGroup.findViewById(R.id.empty_comment_container);
        loadingFooter = new LoadingFooter(activity);
        // The footer starts in the loading state until a caller reports otherwise.
        setHasMore(true);
        commentAdapter = new CommentRecycleAdapter(activity);
        wrapperAdapter = new HeaderAndFooterWrapper(commentAdapter);
        if (commentEnable) {
            wrapperAdapter.addFootView(emptyViewGroup);
            wrapperAdapter.addFootView(loadingFooter.getView());
        }
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(recyclerScrollListener);
        recyclerView.setAdapter(wrapperAdapter);
        if (recyclerView.getRecycledViewPool() != null) {
            // Keeps up to 10 recycled views of view type 0.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }

        // Starts with an empty list so the adapter always has data to bind.
        setData(commentDTOWrappers);
    }

    public void smoothScrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void addHeaderView(View view) {
        if (view != null) {
            wrapperAdapter.addHeaderView(view);
            notifyDataSetChanged();
        }
    }


    public void setData(List<CommentDTOWrapper> commentDTOWrappers) {
        this.commentDTOWrappers = commentDTOWrappers;
        commentAdapter.setData(commentDTOWrappers);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        wrapperAdapter.notifyDataSetChanged();
    }


    /**
     * Always hides the empty view. With no more pages, the footer switches to its end state with
     * an end hint.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        emptyView.setVisibility(View.GONE);
        if (hasMore) {
            loadingFooter.setState(LoadingFooter.State.Loading);
        } else {
            loadingFooter.setTheEndHint("已经到底了");
            loadingFooter.setState(LoadingFooter.State.TheEnd);
        }
    }

    /**
     * Showing the empty view also turns off paging and gives the footer an empty end hint. Hiding
     * it restores the footer from the stored hasMore.
     */
    public void showEmptyView(boolean isShow) {
        loadingFooter.setState(LoadingFooter.State.Idle);
        if (isShow) {
            hasMore = false;
            loadingFooter.setTheEndHint("");
            loadingFooter.setState(LoadingFooter.State.TheEnd);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            setHasMore(hasMore);
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        commentAdapter.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        commentAdapter.setOnItemLongClickListener(onItemLongClickListener);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scroll events only trigger paging when nested scrolling is on; otherwise the owner
            // must call onLoadMore itself.
            if (recyclerView.isNestedScrollingEnabled()) {
                onLoadMore();
            }
        }
    };

    /**
     * Fires at most one load at a time and needs comments present, more pages and a listener.
     * Example: with no header, 3 comments and 2 footers, getItemCount is 5, so the load fires once
     * position 4 is the last visible one.
     */
    public void onLoadMore() {
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // Load the next page once the footer at the end of the list becomes visible
        if (lastVisibleItem + 1 == wrapperAdapter.getItemCount() && getRealItemCount() > 0) {
            if (hasMore) {
                if (onLoadMoreListener != null) {
                    if (!isLoading) {
                        setLoading(true);
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    public View getLastVisibleItemView() {
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        View view = layoutManager.findViewByPosition(lastVisibleItem);
        return view;
    }

    public void setNestedScrollingEnabled(boolean isEnable) {
        recyclerView.setNestedScrollingEnabled(isEnable);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Counts only comments, without headers or footers.
     */
    public int getRealItemCount() {
        return commentAdapter == null ? 0 : commentAdapter.getItemCount();
    }


    public void setCommentEnable(boolean commentEnable) {
        this.commentEnable = commentEnable;
        // Footers are removed before being re-added, so repeated calls never duplicate them.
        wrapperAdapter.removeAllFooterViews();
        if (commentEnable) {
            wrapperAdapter.addFootView(emptyViewGroup);
            wrapperAdapter.addFootView(loadingFooter.getView());
        } else {
            commentDTOWrappers.clear();
        }
        notifyDataSetChanged();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
