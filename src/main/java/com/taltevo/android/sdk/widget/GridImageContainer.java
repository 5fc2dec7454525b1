/*
 * Lays out the attachments of a caller-owned LinkedHashMap as square tiles in a four-column grid,
 * placed by margins inside a FrameLayout. Each time the layout changes or notifyImageChanged runs,
 * reLayoutItem clears the views, appends a placeholder "add" entry under a random key and builds
 * or reuses a Keeper per entry. A new keeper starts a thread-pool job that decodes a local
 * thumbnail, and onFutureDone shows either that bitmap or a network image loaded from the
 * attachment URL. A tile's delete button removes its entry from the map and the cache, recycles
 * the bitmap and lays the grid out again, telling the listeners.
 */
package com.taltevo.android.sdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.gallery.util.VideoUtil;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostContentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GridImageContainer extends FrameLayout implements FutureListener<GridImageContainer.Keeper> {
    private static final int COLUMN_NUM = 4;
    /**
     * The caller's map, changed in place: the placeholder is added and removed here, and delete
     * taps remove entries; its iteration order is the tile order.
     */
    private LinkedHashMap<Integer, AttachmentDTO> mMediaMap;
    private OnImageKeeperChanged mKeeperChangedListener;
    private OnDeleteImage mDeleteImageListener;
    /**
     * Keeper cache keyed by attachment object, so an attachment's view and thumbnail are built
     * only once across relayouts.
     */
    private HashMap<AttachmentDTO, Keeper> mkeeperMap = new HashMap<>();
    private int mLimit = 9;
    /**
     * Random per-instance key under which the placeholder "add" entry is stored in mMediaMap.
     */
    private int KEY_HELPER = UUID.randomUUID().hashCode();
    public interface OnImageKeeperChanged {
        void onImageKeeperChanged();

        void onImageKeeperAddClicked();
    }

    public interface OnDeleteImage {
        void onDeleteImageListener(AttachmentDTO attachmentDTO);
    }
    private VideoUtil mVideoUtil;

    public GridImageContainer(Context context) {
        super(context);
        init(context);
    }

    public GridImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridImageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mVideoUtil = new VideoUtil(context);
    }

    /**
     * Until a map is set, getRealMapSize returns 0, so reLayoutItem clears the grid and adds
     * nothing.
     */
    public void setImageMap(LinkedHashMap<Integer, AttachmentDTO> map, OnImageKeeperChanged listener){
        this.mMediaMap = map;
        this.mKeeperChangedListener = listener;
    }

    public void setImageMap(LinkedHashMap<Integer, AttachmentDTO> map, OnImageKeeperChanged listener, int limit){
        this.mMediaMap = map;
        this.mKeeperChangedListener = listener;
        this.mLimit = limit;
    }

    public void setImageMap(LinkedHashMap<Integer, AttachmentDTO> map, OnImageKeeperChanged listener, int limit , OnDeleteImage deleteImageListener){
        this.mMediaMap = map;
        this.mKeeperChangedListener = listener;
        this.mLimit = limit;
        this.mDeleteImageListener = deleteImageListener;
    }

    /**
     * 获取限制个数
     * */
    public int getMediaLimit(){
        return this.mLimit;
    }

    /**
     * 设置限制个数
     * */
    public void setMediaLimit(int limit){
        this.mLimit = limit;
    }

    /**
     * Removing first matters: putting an existing key into a LinkedHashMap keeps its old position,
     * while remove-then-put moves the placeholder to the end, so the add tile comes last.
     */
    public void addHelper(){
        if (mMediaMap.containsKey(KEY_HELPER)) {
            mMediaMap.remove(KEY_HELPER);
        }
        AttachmentDTO attach = new AttachmentDTO();
        attach.setContentType(PostContentType.TEXT.getCode());
        mMediaMap.put(KEY_HELPER, attach);
    }

    public void deleteHelper(){
        if (mMediaMap != null && mMediaMap.containsKey(KEY_HELPER)) {
            mMediaMap.remove(KEY_HELPER);
        }
        if (mKeeperChangedListener != null) {
            mKeeperChangedListener.onImageKeeperChanged();
        }
    }

    /**
     * Counts entries without the placeholder, e.g. three attachments plus the placeholder give 3.
     */
    public int getRealMapSize(){
        if(mMediaMap != null){
            if(mMediaMap.containsKey(KEY_HELPER)){
                return mMediaMap.size() - 1;
            }else{
                return mMediaMap.size();
            }
        }else{
            return 0;
        }
    }

    /**
     * Strips the placeholder from the live map and returns that same map object.
     */
    public LinkedHashMap<Integer, AttachmentDTO> getRealImageMap() {
        if(mMediaMap!=null && mMediaMap.containsKey(KEY_HELPER)){
            mMediaMap.remove(KEY_HELPER);
        }
        return mMediaMap;
    }

    /**
     * One tile: its inflated view, the decoded thumbnail (null when the preview should load from
     * the URL) and its attachment.
     */
    class Keeper {
        Bitmap bitmap;
        ViewGroup viewGroup;
        AttachmentDTO attach;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Tile size comes from getWidth(), so tiles are rebuilt only when the bounds change;
        // because addView requests another layout, this check also stops the rebuild from
        // repeating on every pass.
        if (changed) {
            reLayoutItem();
        }
    }

    public void notifyImageChanged() {
        reLayoutItem();
    }

    private void notifyListener(Integer integer, AttachmentDTO bitmap) {
    }

    private Keeper getKeeper(final Map.Entry<Integer, AttachmentDTO> entry) {
        Keeper keeper;
        final AttachmentDTO attach = entry.getValue();
        if (mkeeperMap.containsKey(attach)) {
            return mkeeperMap.get(attach);
        }

        keeper = new Keeper();
        keeper.attach = attach;
        // Inflated without a parent; the grid position is given later by addView's layout params.
        keeper.viewGroup = (ViewGroup) View.inflate(getContext(), R.layout.grid_image_keeper_item, null);
        final ImageView imgDel = (ImageView)keeper.viewGroup.findViewById(R.id.del);
        final Keeper finalKeeper = keeper;
        imgDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the key captured when this keeper was built, then drops the cache
                // entry and the view.
                mMediaMap.remove(entry.getKey());
                mkeeperMap.remove(attach);
                removeView(finalKeeper.viewGroup);
                if (mKeeperChangedListener != null) {
                    mKeeperChangedListener.onImageKeeperChanged();
                }
                if (mDeleteImageListener != null) {
                    mDeleteImageListener.onDeleteImageListener(entry.getValue());
                }
                // Recycled only after the view is removed, so the recycled bitmap is no longer
                // drawn.
                if (finalKeeper.bitmap != null && !finalKeeper.bitmap.isRecycled()) {
                    finalKeeper.bitmap.recycle();
                    finalKeeper.bitmap = null;
                }
                notifyListener(entry.getKey(), entry.getValue());
                reLayoutItem();
            }
        });
        // The placeholder tile has no delete button.
        if(attach.getContentType().equals(PostContentType.TEXT.getCode())){
            imgDel.setVisibility(GONE);
        }

        TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Keeper>() {
            @Override
            public Keeper run(ThreadPool.JobContext jc) {
                if (attach.getContentUrl() == null || !attach.getContentUrl().startsWith("http://")) {
                    if (attach.getContentType().equals(PostContentType.TEXT.getCode())) {
                        finalKeeper.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_media_add_normal);
                    }else if(attach.getContentType().equals(PostContentType.VIDEO.getCode())) {
                        finalKeeper.bitmap = mVideoUtil.getVideoThumbnail(attach.getContentUri());
                    } else {
                        finalKeeper.bitmap = ImageUtils.decodeThumbnail(attach.getContentUri(), 200);
                    }
                }
                return finalKeeper;
            }
        }, this, true);

        // Cached at once, before the job finishes; the job later fills in the bitmap on this same
        // keeper.
        mkeeperMap.put(attach, keeper);
        return keeper;
    }

    private void reLayoutItem() {
        removeAllViews();

        // With no real attachments, no tiles are shown, not even the add tile.
        if(getRealMapSize() == 0){
            return;
        }
        addHelper();

        final Iterator<Map.Entry<Integer, AttachmentDTO>> iterator = mMediaMap.entrySet().iterator();
        // Includes the placeholder just added.
        final int size = mMediaMap.size();
        int i = 0;
        while (iterator.hasNext()) {
            Keeper keeper = getKeeper(iterator.next());
            addView(keeper.viewGroup, i, getLayoutParams(size, i));
            i++;
        }
    }

    /**
     * Each tile is width/4 square, placed by column index%4 and row index/4; e.g. width 400 and
     * index 5 give a 100-pixel tile with left and top margins of 100.
     */
    private FrameLayout.LayoutParams getLayoutParams(int size, int index) {
        final int width = getWidth() / COLUMN_NUM;
        final int x = index % COLUMN_NUM;
        final int y = index / COLUMN_NUM;
        FrameLayout.LayoutParams layoutParams = new LayoutParams(width, width);
        layoutParams.setMargins(x * width, y * width, 0, 0);
        return layoutParams;
    }

    @Override
    public void onFutureDone(Future<Keeper> future) {
        Keeper keeper = future.get();
        ImageView preview1 = (ImageView) keeper.viewGroup.findViewById(R.id.preview1);
        NetworkImageView preview2 = (NetworkImageView) keeper.viewGroup.findViewById(R.id.preview2);
        // A decoded bitmap shows in the plain image view; otherwise the network view loads the
        // attachment URL.
        if (keeper.bitmap != null) {
            preview1.setImageBitmap(keeper.bitmap);
            preview1.setVisibility(View.VISIBLE);
            preview2.setVisibility(View.GONE);
        } else {
            preview1.setVisibility(View.GONE);
            preview2.setVisibility(View.VISIBLE);
            RequestManager.applyPortrait(preview2, keeper.attach.getContentUrl());
        }

        if (keeper.attach.getContentType().equals(PostContentType.TEXT.getCode())) {
            // Hides the add tile once the real count reaches the limit, e.g. 9 attachments with
            // the default limit of 9.
            if(getRealMapSize() >= mLimit){
                preview1.setVisibility(View.GONE);
                preview2.setVisibility(View.GONE);
            }
            // Tapping the add tile asks the listener to add media rather than changing the map
            // itself.
            preview1.setOnClickListener(new MildClickListener(){
                @Override
                public void onMildClick(View v) {
                    if (mKeeperChangedListener != null) {
                        mKeeperChangedListener.onImageKeeperAddClicked();
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void finalize() throws Throwable {
        // Clears the views and recycles every cached bitmap when the container is finalized.
        removeAllViews();
        for (Keeper keeper: mkeeperMap.values()) {
            if (keeper.bitmap != null && !keeper.bitmap.isRecycled()) {
                keeper.bitmap.recycle();
                keeper.bitmap = null;
            }
        }
        mkeeperMap.clear();
        super.finalize();
    }
}
