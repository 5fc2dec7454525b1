/*
 * Shows a swipeable full-screen gallery of Image items in a ViewPager. It is launched either with
 * a Parcelable Image list, a start index and an action type, or in a "json" launch mode whose
 * "arg" extra holds a url, a group array and an index. onCreate runs initViews, initData and
 * initListener in that order, because initData needs the views and builds the ImageLoader and
 * adapter that the page listener later uses. The action type decides whether a confirm bar or a
 * delete menu item appears, and deletions send the shortened list back through setResult.
 * Long-pressing a page opens a bottom dialog that saves the image or scans it for a QR code on the
 * app thread pool.
 */
package com.taltevo.android.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.imageviewer.HackyViewPager;
import com.taltevo.android.sdk.widget.imageviewer.PhotoView;
import com.taltevo.android.sdk.widget.imageviewer.PhotoViewAttacher;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片浏览器.</br>
 * 1.发帖时创建贴传递{@link Image}列表.</br>
 * 图片删除后，结果回传{@link Image}列表.</br>
 * </br>
 * 2.列表查看大图传递图片列表和默认索引.</br>
 */

public class ImageViewerActivity extends BaseFragmentActivity {
    /**
     * Extra keys shared by the launch helpers and initData: the Parcelable Image list, the start
     * page and the action type that picks the display mode.
     */
    public static final String ACTION_IMAGES = "images";
    public static final String ACTION_IMAGE_INDEX = "image_index";
    public static final String ACTION_TYPE = "action_type";
    /*浏览图片*/
    public static final int ACTION_TYPE_BROWSE = 0;
    /*选取*/
    public static final int ACTION_TYPE_SEND = 1;
    /*删除*/
    public static final int ACTION_TYPE_DELETE = 2;

    // params
    private ArrayList<Image> mImages;
    /**
     * Page to open first; in json mode it becomes -1 when the given url is not in the list, which
     * makes the activity close.
     */
    private int imageIndex;
    /**
     * Left at 0 (browse) in json mode, because only the Parcelable launch path reads ACTION_TYPE.
     */
    private int actionType;
    // param


    // view
    private HackyViewPager mViewer;
    /**
     * Bar holding the confirm button, shown only in send mode by setVibility.
     */
    private LinearLayout mLlConfirm;
    private Button mBtnConfirm;
    // view

    // data
    private ImageLoader mImageLoader;
    /**
     * Longer screen side in pixels, used as the decode size limit; a 1080x1920 screen gives 1920.
     */
    private int mMaxImageSize;
    /**
     * Built on the first long press and reused for every later one.
     */
    private BottomDialog mBottomDialog;
    /**
     * Decoded QR text keyed by page index, so scanning the same page again skips decoding; cleared
     * on delete because the indices shift.
     */
    private SparseArray<String> mQrCodeList = new SparseArray<>();
    // data


    public static void activeActivity(Context fromContext, ArrayList<Image> images, int index, int actionType) {
        // Starts the viewer without waiting for a result, so deletions made here reach no caller.
        Intent intent = new Intent(fromContext, ImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ImageViewerActivity.ACTION_IMAGES, images);
        bundle.putInt(ImageViewerActivity.ACTION_IMAGE_INDEX, index);
        bundle.putInt(ImageViewerActivity.ACTION_TYPE, actionType);
        intent.putExtras(bundle);
        fromContext.startActivity(intent);
    }

    /**
     * Wraps a single URL in an Image and opens it in browse mode at index 0.
     */
    public static void activeActivity(Context fromContext, String imageUrl) {
        activeActivity(fromContext, new Image(imageUrl));
    }

    public static void activeActivity(Context fromContext, Image image) {
        ArrayList<Image> images = new ArrayList<>();
        images.add(image);
        activeActivity(fromContext, images, 0, ACTION_TYPE_BROWSE);
    }

    /**
     * Same extras as activeActivity, but started for a result so the caller gets the edited list
     * in delete mode or the original intent in send mode.
     */
    public static void activeActivityForResult(Activity activity, ArrayList<Image> images, int index, int actionType, int requestCode) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ImageViewerActivity.ACTION_IMAGES, images);
        bundle.putInt(ImageViewerActivity.ACTION_IMAGE_INDEX, index);
        bundle.putInt(ImageViewerActivity.ACTION_TYPE, actionType);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Order matters: initData uses mViewer and mLlConfirm from initViews, and initListener
        // uses mImageLoader, which initData creates.
        initViews();
        initData();
        initListener();
    }

    public void initViews() {
        setContentView(R.layout.activity_image_viewer);

        mViewer = (HackyViewPager) findViewById(R.id.image_viewer_vp);
        mLlConfirm = (LinearLayout) findViewById(R.id.image_viewer_ll_confirm);
        mBtnConfirm = (Button) findViewById(R.id.image_viewer_btn_confirm);

    }

    public void initData() {
        Intent intent = getIntent();
        // The json launch mode reads a JSON string from the "arg" extra instead of the Parcelable
        // extras.
        if ("json".equalsIgnoreCase(intent.getStringExtra("launch-mode"))) {
            try {
                JSONObject json = new JSONObject(intent.getStringExtra("arg"));
                mImages = new ArrayList<>();
                String url = json.getString("url", null);
                // Each group entry becomes one page; if the group is empty but a url is given,
                // that url becomes the only page.
                JSONArray group = json.getJSONArraySecurity("group");
                for (int i = 0, length = group.length(); i < length; i++)
                    mImages.add(new Image(group.getString(i)));

                if (mImages.size() == 0 && url != null) {
                    mImages.add(new Image(url));
                }

                imageIndex = json.getInt("index", 0);
                // When the image at the given index does not match url, the list is searched for
                // url; for group [a, b, c], url b and index 0, a does not match, so the index
                // becomes 1.
                if (url != null && imageIndex >= 0 && imageIndex < mImages.size()) {
                    if (!url.equals(mImages.get(imageIndex).urlPath)) {
                        imageIndex = -1;
                        for (int i = 0; i < mImages.size(); i++) {
                            if (url.equals(mImages.get(i).urlPath)) {
                                imageIndex = i;
                                break;
                            }
                        }
                    }
                }

                // finish() does not return, so initData returns right after the toast.
                if (imageIndex < 0) {
                    // A url missing from the group leaves the index at -1 and ends here with a
                    // wrong-params toast.
                    ToastManager.showToastShort(this, R.string.toast_wrong_params);
                    finish();
                    // finish() only marks the activity to close, so this return is what stops the
                    // adapter and loader setup below; onDestroy copes with mImageLoader still
                    // being null.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastManager.showToastShort(this, R.string.toast_wrong_params);
                finish();
                return;
            }
        } else {
            mImages = intent.getParcelableArrayListExtra(ImageViewerActivity.ACTION_IMAGES);
            imageIndex = intent.getIntExtra(ImageViewerActivity.ACTION_IMAGE_INDEX, 0);
            actionType = intent.getIntExtra(ImageViewerActivity.ACTION_TYPE, 0);
        }

        // Longest screen side, so a decoded image never needs more pixels than the display can
        // show.
        mMaxImageSize = Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels);

        mImageLoader = new ImageLoader(this, mMaxImageSize);
        mViewer.setAdapter(new ViewerPagerAdapter());
        mViewer.setCurrentItem(imageIndex);
        // Tells the loader which page is on screen at start; onPageSelected keeps it in sync
        // afterwards.
        mImageLoader.setCurrentIndex(imageIndex);
        updateTitle(imageIndex);

        setVibility(actionType);

    }

    private void updateTitle(int index) {
        // Title is the 1-based position over the total; index 0 of 3 images shows "1/3".
        getSupportActionBar().setTitle((index + 1) + "/" + mImages.size());
    }

    /**
     * Only send mode shows the confirm bar; browse and delete hide it, and delete mode uses the
     * menu item instead.
     */
    private void setVibility(int actionType) {
        /*显示模式 ： 1.浏览  2.选取图片  3.浏览可删除*/
        switch (actionType) {
            case ACTION_TYPE_BROWSE:
                mLlConfirm.setVisibility(View.GONE);
                break;

            case ACTION_TYPE_SEND:
                mLlConfirm.setVisibility(View.VISIBLE);
                break;

            case ACTION_TYPE_DELETE:
                mLlConfirm.setVisibility(View.GONE);
                break;
        }
    }

    public void initListener() {

        // Both the confirm button and the options menu go through the Mild* click handlers from
        // the base classes.
        mBtnConfirm.setOnClickListener(mMildClickListener);

        mViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the loader's current page in step with the pager.
                mImageLoader.setCurrentIndex(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Refreshes the title and rebuilds the menu whenever the scroll state changes,
                // which includes when a swipe settles.
                updateTitle(mViewer.getCurrentItem());
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_viewer, menu);
        // The delete item is visible only in delete mode and hidden for every other action type.
        switch (actionType) {
            case ACTION_TYPE_DELETE:
                menu.findItem(R.id.menu_delete).setVisible(true);
                break;

            default:
                menu.findItem(R.id.menu_delete).setVisible(false);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_delete:
                new AlertDialog.Builder(this)
                        .setMessage("确定删除此照片?")
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Guards the remove below against an empty list.
                                int len = mImages.size();
                                if (len == 0) {
                                    finish();
                                    return;
                                }

                                int currentItem = mViewer.getCurrentItem();
                                // Removes the page on screen, then clears the QR cache because
                                // every later page moves down one index.
                                mImages.remove(currentItem);
                                mQrCodeList.clear();
                                Intent data = new Intent();
                                // Reuses the launch extras, so the result keeps the original index
                                // and action type, with the image list replaced by the shortened
                                // one.
                                Bundle extras = getIntent().getExtras();
                                extras.putParcelableArrayList(ImageViewerActivity.ACTION_IMAGES, mImages);
                                data.putExtras(extras);
                                setResult(RESULT_OK, data);
                                len = mImages.size();
                                if (len == 0) {
                                    finish();
                                } else {
                                    // Clamps to the new last page; deleting index 2 of 3 images
                                    // leaves 2, so the pager moves to index 1.
                                    if (currentItem >= len) currentItem = len - 1;

                                    PagerAdapter adapter = mViewer.getAdapter();
                                    // Setting the same adapter again makes the pager rebuild every
                                    // page; a plain notifyDataSetChanged would keep the old views,
                                    // because PagerAdapter's getItemPosition reports positions
                                    // unchanged by default.
                                    mViewer.setAdapter(adapter);
                                    mViewer.setCurrentItem(currentItem);
                                    updateTitle(currentItem);
                                    System.gc();
                                }
                            }
                        })
                        .show();
                break;

        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The loader is null when initData finished early on bad parameters.
        if (mImageLoader != null) {
            mImageLoader.clearCache();
        }

        // Detaches background callbacks and removes all child views from the root layout before
        // the activity goes away.
        unbindDrawables(findViewById(R.id.image_viewer_main_layout));
        System.gc();
        super.onDestroy();
    }


    private void handleSave(final boolean isGif) {
        // The dialog and its listener are created only on the first call, so the isGif value in
        // the listener is the one from that call.
        if (mBottomDialog == null) {
            ArrayList<BottomDialogItem> items = new ArrayList<>();
            items.add(new BottomDialogItem(0, R.string.button_save_img, 0));
            items.add(new BottomDialogItem(1, R.string.button_scan_qrcode, 0));
            mBottomDialog = new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
                @Override
                public void onClick(BottomDialogItem item) {
                    switch (item.id) {
                        case 0:
                            saveOutImage(isGif);
                            break;

                        case 1:
                            scanQrCode();
                            break;
                    }
                }
            });
        }
        mBottomDialog.show();
    }

    /**
     * 将缩略图格式化为原图URL
     */
    private String transformPath(String src) {
        return src != null
                && src.startsWith("http")
                && (actionType == ACTION_TYPE_DELETE || actionType == ACTION_TYPE_BROWSE)
                && src.contains(".thumbnail.")
                ? src.replaceAll(".thumbnail.", ".")
                : src;
    }

    private void scanQrCode() {
        // The page index is captured before the job runs, so the result is cached under the page
        // that was long-pressed even if the user swipes meanwhile.
        final int index = mViewer.getCurrentItem();

        String result = mQrCodeList.get(index);
        if (result != null) {
            com.taltevo.android.support.qrcode.Decoder.getInstance().handleResult(this, result);
        } else {
            showWaitingDialog();
            ThreadPool.Job<String> job = new ThreadPool.Job<String>() {
                @Override
                public String run(ThreadPool.JobContext jc) {
                    // Reads the bitmap the loader already cached for the full-size URL; an image
                    // not yet loaded gives null, and that is reported as a scan failure.
                    String urlPath = transformPath(mImages.get(index).urlPath);
                    final Bitmap bitmap = mImageLoader.getCacheBitmap(urlPath);

                    if (bitmap == null) {
                        return null;
                    }

                    int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    if (max > 1000) {
                        float scale = (1000f) / max;
                        Bitmap newBitmap = ImageUtils.resizeBitmapByScale(bitmap, scale, false);
                        com.taltevo.android.support.qrcode.Decoder.getInstance().handleQRCodeFormPhoto(bitmap);

                        if (null != newBitmap && !newBitmap.isRecycled()) {
                            newBitmap.recycle();
                        }
                    }

                    // Its return value becomes the future's result; a null result shows the
                    // scan-failed toast.
                    return com.taltevo.android.support.qrcode.Decoder.getInstance().handleQRCodeFormPhoto(bitmap);
                }
            };

            TaltevoApp.getThreadPool().submit(job, new FutureListener<String>() {

                @Override
                public void onFutureDone(Future<String> future) {
                    // Hides the waiting dialog that showWaitingDialog opened before the job was
                    // submitted.
                    hideProgressDialog();

                    String result = future.get();
                    if (result != null) {
                        // Only successful decodes are cached, so a failed page is decoded again on
                        // the next attempt.
                        mQrCodeList.append(index, result);
                        com.taltevo.android.support.qrcode.Decoder.getInstance().handleResult(ImageViewerActivity.this, result);
                    } else {
                        ToastManager.showToastShort(ImageViewerActivity.this, R.string.scan_qrcode_fail);
                    }
                }

            }, true);
        }
    }

    /**
     * 保存图片
     *
     * @param isGif true：gif图
     */
    private void saveOutImage(final boolean isGif) {
        // Saved images go to a fixed folder under external storage, created the first time it is
        // needed.
        final File mDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/taltevo/Android_CShiDai//pic/");
        if (!mDir.exists()) {
            mDir.mkdirs();
        }

        // The file name is the current time in milliseconds, with .gif or .jpg chosen by isGif.
        final String outPath = mDir.getPath() + "/" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        showWaitingDialog();

        ThreadPool.Job<Integer> job = new ThreadPool.Job<Integer>() {

            @Override
            public Integer run(ThreadPool.JobContext jc) {
                File out = new File(outPath);
                // Unlike scanQrCode, this reads the current page when the job runs, not when the
                // dialog was tapped.
                String urlPath = transformPath(mImages.get(mViewer.getCurrentItem()).urlPath);
                mImageLoader.saveOut(urlPath, out.getAbsolutePath());

                // Success is judged only by whether the output file exists after saveOut; the
                // media scanner broadcast then makes the file visible to gallery apps.
                if (out.exists()) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(out);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    return R.string.toast_save_success;
                } else {
                    return R.string.toast_save_fail;
                }
            }

        };

        TaltevoApp.getThreadPool().submit(job, new FutureListener<Integer>() {

            @Override
            public void onFutureDone(Future<Integer> future) {
                hideProgressDialog();

                // The job returns a string resource id, so the listener compares it to the success
                // id to choose the message.
                int StringId = future.get();
                if (R.string.toast_save_success == StringId) {
                    ToastManager.showToastLong(ImageViewerActivity.this, getString(R.string.qrcode_save_to, outPath));
                } else {
                    ToastManager.showToastShort(ImageViewerActivity.this, future.get());
                }
            }

        }, true);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.image_viewer_btn_confirm:
                    // Returns the launching intent unchanged with RESULT_OK, so in send mode the
                    // caller gets back the same images it passed in.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
            }
        }
    };

    private class ViewerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the live list, so deletions change the page count once the adapter is set
            // again.
            return mImages.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // Each page is a new PhotoView; a tap closes the viewer and a long press opens the
            // save or scan dialog.
            final Image image = mImages.get(position);
            String urlPath = image.urlPath;

            // 判断是目标目标路径
            urlPath = transformPath(urlPath);

            PhotoView photoView = new PhotoView(ImageViewerActivity.this);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            /*是否是Gif图片*/
            if (isGifImage(image)) {
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        handleSave(true);
                        return true;
                    }
                });
                container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                /**
                 * 加载Gif
                 */
                loadGif(photoView, urlPath);
            } else {
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        handleSave(false);
                        return true;
                    }
                });
                switch (actionType) {
                    case ACTION_TYPE_SEND:
                        // Send mode decodes the untransformed local path right here on the calling
                        // thread, limited to mMaxImageSize.
                        Bitmap bitmap = ImageUtils.decodeThumbnail(mImages.get(position).urlPath, mMaxImageSize);
                        photoView.setImageBitmap(bitmap);
                        container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        break;
                    case ACTION_TYPE_BROWSE:
                    case ACTION_TYPE_DELETE:
                        // Browse and delete modes let the loader fetch the full-size URL, passing
                        // the position along with the view.
                        mImageLoader.displayImage(urlPath, photoView, position);
                        container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        break;
                    default:
                        // Any other action type adds a wrap-content page with no image loaded.
                        container.addView(photoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        break;
                }
            }

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Lets the loader release whatever it holds for this view once the page leaves the
            // pager.
            mImageLoader.destroyImage((PhotoView) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the view itself, so an identity check
            // is enough.
            return arg0 == arg1;
        }
    }

    /**
     * Walks the view tree depth-first, dropping each background drawable's callback to the view
     * before removing the children.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * An image counts as a GIF when its file name or its URL ends with ".gif", ignoring case; a
     * null image is never a GIF.
     */
    private boolean isGifImage(Image image) {
        return (image != null
                && ((!Utils.isNullString(image.fileName) && image.fileName.toLowerCase().endsWith(".gif"))
                || (!Utils.isNullString(image.urlPath) && image.urlPath.toLowerCase().endsWith(".gif"))));
    }

    /**
     * 加载Gif
     */
    private void loadGif(final PhotoView targetView, String urlPath) {
        // GIFs bypass mImageLoader and go through Glide with the application context, caching the
        // source data on disk.
        Glide.with(getApplicationContext())
                .load(urlPath)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new GlideDrawableImageViewTarget(targetView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        targetView.setLoading(false);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        // The PhotoView's loading state is switched on when loading starts and off
                        // on both success and failure, so it cannot stay on after a finished
                        // request.
                        targetView.setLoading(true);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        targetView.setLoading(false);
                    }
                });
    }

}
