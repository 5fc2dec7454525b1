/*
 * Binds a Cursor of activity rows into a RecyclerView, turning each row into an ActivityDTO
 * through ActivityCache.build and showing it as a card with cover, tag, subject, address, process
 * status and favorite icon. One extra footer row follows the data rows and shows a loading view
 * until setStopLoadingMore(true) hides it. Tapping a card opens the detail screen with the bound
 * DTO as JSON. Tapping the favorite icon goes to the fav or cancel-fav listener, depending on the
 * current flag, and a long press goes to the long-click listener. changeFavStatus lets the caller
 * write a new flag into a row and redraw it.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.ActivityCache;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.modual.activity.ActivityConstants;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.business.FavoriteFlagType;
import com.taltevo.rest.common.ActivityListStyleFlag;

public class ActivityAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> implements ActivityConstants {

    private final static String TAG = ActivityAdapter.class.getSimpleName();

    /**
     * These are the view types from getItemViewType: TYPE_FOOTER for the single last position and
     * TYPE_ITEM for every other position.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;
    private Context mContext;
    /**
     * When true, the footer's loading view is hidden. It changes only through setStopLoadingMore.
     */
    private boolean isStopLoadingMore;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnFavClickListener mOnFavClickListener;
    private OnCancelFavClickListener mOnCancelFavClickListener;
    /**
     * Starts from the app's default list style and is replaced by setListStyle. bindData also sets
     * it to ZUOLIN_COMMON when it is null.
     */
    private ActivityListStyleFlag mActivityListStyleFlag = ActivityListStyleFlag.fromCode(StaticUtils.getActivityDefaultListStyle());

    public ActivityAdapter(Context context, Cursor cursor) {
        super(cursor);
        mContext = context;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnFavClickListener(OnFavClickListener onFavClickListener) {
        mOnFavClickListener = onFavClickListener;
    }

    public void setOnCancelFavClickListener(OnCancelFavClickListener onCancelFavClickListener) {
        mOnCancelFavClickListener = onCancelFavClickListener;
    }

    /**
     * Moves the shared cursor to position and passes favoriteFlag to the ActivityCache built from
     * that row. It then notifies that row so it rebinds and the icon is redrawn. position must be
     * a data row below the cursor count, not the footer.
     */
    public void changeFavStatus (int position, byte favoriteFlag) {
        this.getCursor().moveToPosition(position);
        ActivityCache.build(getCursor()).setFavoriteFlag(favoriteFlag);
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType other than the two that getItemViewType produces.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_activity, parent, false);
                holder = new ViewHolder(itemView);
                break;
            case TYPE_FOOTER:
                View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_load_more, parent, false);
                holder = new FooterViewHolder(footView);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 5 cursor rows getItemCount is 6, so position 5
        // gives 5 + 1 == 6 and is TYPE_FOOTER, while positions 0 to 4 are items.
        int footerPosition = position + 1;
        int itemCount = getItemCount();
        return footerPosition == itemCount ? TYPE_FOOTER: TYPE_ITEM;
    }

    @Override
    public void onBindViewHolderCursor(RecyclerView.ViewHolder holder, Cursor cursor) {
        // Data rows are rebuilt from the cursor on every bind, while the footer only toggles its
        // loading view from isStopLoadingMore.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(ActivityCache.build(cursor));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setVisibility(isStopLoadingMore ? View.GONE: View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer. A null cursor gives 0 positions and no footer, while an empty
        // cursor still gives 1, the footer alone.
        return getCursor() != null ? getCursor().getCount() + 1: 0;
    }

    public void setStopLoadingMore(boolean isStopLoadingMore) {
        this.isStopLoadingMore = isStopLoadingMore;
        // Refreshes every row so the footer picks up the new visibility when it is bound again.
        notifyDataSetChanged();
    }

    public void setListStyle(Byte listStyle) {
        // A null style is ignored and the current one is kept. Nothing is refreshed here, so the
        // new style shows on rows bound after this call.
        if (listStyle != null) {
            this.mActivityListStyleFlag = ActivityListStyleFlag.fromCode(listStyle);
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(final int position, ActivityDTO activity);
    }

    public interface OnFavClickListener {
        void onFavClickListener(final int position, ActivityDTO activity);
    }

    public interface OnCancelFavClickListener {
        void onCancelFavClickListener(final int position, ActivityDTO activity);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private View loadingView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        public void setVisibility(int visibility) {
            loadingView.setVisibility(visibility);
        }
    }

    /**
     * Holds one card and keeps the last bound ActivityDTO, so its click and long-click handlers
     * can report which activity was acted on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private LinearLayout mNeighbourContainer;

        private TextView mTvTag;
        private TextView mTvTitleSeparator;
        private NetworkAspectRatioImageView mIvCover;
        private TextView mTvProcessStatus;
        private TextView mTvSubject;
        private TextView mTvAddress;
        public ImageView mIvFav;

        private ActivityDTO mActivityDTO;

        public ViewHolder(View itemView) {
            super(itemView);

            mNeighbourContainer = (LinearLayout) itemView.findViewById(R.id.neighbour_container);
            // mMildClickListener is declared further down, but as an instance field initializer it
            // runs before this constructor body, so it is already set here.
            mNeighbourContainer.setOnClickListener(mMildClickListener);
            // The listeners are read when the holder is created, so a listener set after holders
            // exist is not attached to those holders' views.
            if (mOnItemLongClickListener != null) {
                mNeighbourContainer.setOnLongClickListener(this);
            }

            mTvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            mTvTitleSeparator = (TextView) itemView.findViewById(R.id.tv_title_separator);
            mIvCover = (NetworkAspectRatioImageView) itemView.findViewById(R.id.iv_cover);
            mTvProcessStatus = (TextView) itemView.findViewById(R.id.tv_process_status);
            mTvSubject = (TextView) itemView.findViewById(R.id.tv_subject);
            mTvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            mIvFav = (ImageView) itemView.findViewById(R.id.iv_fav);

            // Both checks attach the same click listener, so the icon is clickable when either
            // favorite listener is set. onMildClick decides which one fires from the current flag.
            if (mOnFavClickListener != null) {
                mIvFav.setOnClickListener(mMildClickListener);
            }
            if (mOnCancelFavClickListener != null) {
                mIvFav.setOnClickListener(mMildClickListener);
            }
        }

        public void bindData(ActivityDTO activityDTO) {
            // With a null DTO no view is touched, so the views keep whatever they last showed.
            this.mActivityDTO = activityDTO;
            if (activityDTO != null) {
                // 图片显示
                mIvCover.setConfig(new NetworkImageView.Config(3));
                // An empty poster URL is passed as an empty string rather than null.
                RequestManager.applyPortrait(mIvCover, TextUtils.isEmpty(activityDTO.getPosterUrl()) ? "" : activityDTO.getPosterUrl());

                // The separator is shown and hidden together with the tag, so it never appears
                // without one.
                if (TextUtils.isEmpty(activityDTO.getTag())) {
                    mTvTag.setVisibility(View.GONE);
                    mTvTitleSeparator.setVisibility(View.GONE);
                } else {
                    mTvTag.setVisibility(View.VISIBLE);
                    mTvTitleSeparator.setVisibility(View.VISIBLE);
                    mTvTag.setText(activityDTO.getTag());
                }

                // 主题显示
                mTvSubject.setText(TextUtils.isEmpty(activityDTO.getSubject()) ? "" : activityDTO.getSubject());
                // 地址
                mTvAddress.setText(TextUtils.isEmpty(activityDTO.getLocation()) ? "" : activityDTO.getLocation());
                // 收藏
                if (activityDTO.getFavoriteFlag() != null && FavoriteFlagType.FAVORITE.getCode() == activityDTO.getFavoriteFlag()){
                    // Only FAVORITE shows the checked icon. A null or any other flag shows the
                    // normal icon.
                    mIvFav.setImageResource(R.drawable.ic_activity_like_checked);
                } else {
                    mIvFav.setImageResource(R.drawable.ic_activity_like_normal);
                }
                // The icon carries the bound DTO as its view tag.
                mIvFav.setTag(activityDTO);

                // 即将开始|进行中|已结束
                if (activityDTO.getProcessStatus() == null ) {
                    mTvProcessStatus.setVisibility(View.GONE);
                } else {
                    mTvProcessStatus.setVisibility(View.VISIBLE);
                    switch (activityDTO.getProcessStatus()) {
                        case 0:
                            mTvProcessStatus.setVisibility(View.GONE);
                            break;
                        case 1:
                            mTvProcessStatus.setText(DateUtils.changeDate2StringCN(DateUtils.changeStringToDate(activityDTO.getStartTime())) + "即将开始");
                            break;
                        case 2:
                            mTvProcessStatus.setText("进行中");
                            break;
                        case 3:
                            mTvProcessStatus.setText(DateUtils.changeDate2StringCN(DateUtils.changeStringToDate(activityDTO.getStopTime())) + "已结束");
                            break;
                    }
                }

                //针对显示效果，修改地址的显隐
                if (mActivityListStyleFlag == null) {
                    mActivityListStyleFlag = ActivityListStyleFlag.ZUOLIN_COMMON;
                }
                switch (mActivityListStyleFlag){
                    case ZUOLIN_COMMON:
                        mTvAddress.setVisibility(View.VISIBLE);
                        break;
                    case OFFICEASY_CUSTOM:
                        mTvAddress.setVisibility(View.GONE);
                        break;
                    default:
                        mTvAddress.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }

        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    // Opens the detail screen with the DTO from the last bindData, converted to
                    // JSON.
                    case R.id.neighbour_container:
                        ActivityDetailActivity.actionActivity(mContext, GsonHelper.toJson(mActivityDTO));
                        break;
                    case R.id.iv_fav:
                        // The chosen listener is the opposite of the current state:
                        // CANCEL_FAVORITE goes to the fav listener and FAVORITE goes to the cancel
                        // listener. A null or any other flag does nothing. The position passed is
                        // the holder's current adapter position.
                        if (mActivityDTO.getFavoriteFlag() != null && FavoriteFlagType.CANCEL_FAVORITE.getCode() == mActivityDTO.getFavoriteFlag()){
                            if (mOnFavClickListener != null) {
                                mOnFavClickListener.onFavClickListener(getAdapterPosition(),mActivityDTO);
                            }
                        } else if(mActivityDTO.getFavoriteFlag() != null && FavoriteFlagType.FAVORITE.getCode() == mActivityDTO.getFavoriteFlag()) {
                            if (mOnCancelFavClickListener != null) {
                                mOnCancelFavClickListener.onCancelFavClickListener(getAdapterPosition(), mActivityDTO);
                            }
                        }
                        break;
                }
            }
        };

        @Override
        public boolean onLongClick(View view) {
            // Returns true only when a long-click listener is set, which consumes the long press;
            // otherwise it returns false.
            boolean isIntercept = false;
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition(), mActivityDTO);
                isIntercept = true;
            }
            return isIntercept;
        }
    }

}
