/*
 * Second step of the picker: it shows one folder's images in a grid with check marks and caps
 * selections at imgNum. The selection lives in the isChecked flags of mGridItems, which the
 * adapter draws and onItemChecked toggles. The count worked out from those flags sets the state of
 * the confirm and preview buttons. Thumbnails come from a BitmapProvider that is told which items
 * are on screen as the grid scrolls and is destroyed in onDestroy. Confirm returns the checked
 * paths as Image parcelables under "files".
 */
package com.taltevo.android.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.multiimagechooser.BitmapProvider;
import com.taltevo.android.sdk.widget.multiimagechooser.FileTraversal;
import com.taltevo.android.sdk.widget.multiimagechooser.ImgFileGridAdapter;
import com.taltevo.android.sdk.widget.multiimagechooser.ImgFileGridAdapter.GridItem;

import java.util.ArrayList;
import java.util.List;

public class ImageChooserGridActivity extends BaseFragmentActivity {
    /**
     * Same string as ImageChooserActivity.IMG_REQUEST_NUM, the key under which the caller puts the
     * limit.
     */
    private static final String IMG_REQUEST_NUM = "img_request_num";

    /**
     * Default limit when the intent has no limit extra.
     */
    private static final int IMG_MAX_NUM = 9;

    private ArrayList<ImgFileGridAdapter.GridItem> mGridItems = new ArrayList<ImgFileGridAdapter.GridItem>();

    private GridView mGridView;

    private Button mBtnConfirm;

    private Button mBtnPreview;

    private int imgNum;

    private ImgFileGridAdapter mAdapter;

    private FileTraversal mFileTraversal;

    private Bundle mBundle;

    private BitmapProvider mBitmapProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_multi_chooser_grid);
        // initView must run first so the buttons exist for initListener and the grid exists for
        // initData.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        mGridView.setVisibility(View.GONE);
        mBitmapProvider.destroy();
        super.onDestroy();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.image_multi_chooser_grid);
        mBtnConfirm = (Button) findViewById(R.id.image_multi_chooser_bt_confirm);
        mBtnPreview = (Button) findViewById(R.id.image_multi_chooser_bt_preview);
    }

    private void initData() {
        imgNum = getIntent().getIntExtra(IMG_REQUEST_NUM, IMG_MAX_NUM);
        // "data" is the FileTraversal that ImageChooserActivity puts for the tapped folder.
        mBundle = getIntent().getExtras();
        mFileTraversal = mBundle.getParcelable("data");
        mBitmapProvider = new BitmapProvider(ImageChooserGridActivity.this,
                mFileTraversal.filecontent);
        // One unchecked item per path in folder order, so a grid position indexes both mGridItems
        // and filecontent.
        mGridItems = initContainer(mFileTraversal.filecontent);
        mAdapter = new ImgFileGridAdapter(this, mBitmapProvider, mGridItems, mItemOptionsListener);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Tells the provider which range of items is on screen on each scroll callback.
                mBitmapProvider.setVisibleWindow(firstVisibleItem, visibleItemCount);
            };
        });
        mGridView.setAdapter(mAdapter);
    }

    private ArrayList<GridItem> initContainer(List<String> list) {
        ArrayList<GridItem> allList = new ArrayList<GridItem>();
        for (String path : list) {
            GridItem item = new GridItem();
            item.isChecked = false;
            item.path = path;
            allList.add(item);
        }
        return allList;
    }

    /**
     * Counts by scanning every item, once for each check toggle.
     */
    private int getSelectedCount() {
        int count = 0;
        for (GridItem i : mGridItems) {
            if (i.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * The result follows grid order, not the order in which items were checked.
     */
    private ArrayList<Image> getAllSelectedItems() {
        ArrayList<Image> list = new ArrayList<Image>();
        for (GridItem i : mGridItems) {
            if (i.isChecked) {
                list.add(new Image(i.path));
            }
        }
        return list;
    }

    /**
     * A count of 0 greys out and disables both buttons and resets the confirm label; otherwise the
     * label shows the count and imgNum.
     */
    private void updateState(int count) {
        if (count == 0) {
            mBtnConfirm.setBackgroundColor(ContextCompat.getColor(this, R.color.sdk_color_theme_opaque_more));
            mBtnConfirm.setText(R.string.confirm_image_multi_chooser);
            mBtnConfirm.setClickable(false);
            mBtnPreview.setBackgroundColor(ContextCompat.getColor(this, R.color.sdk_color_theme_opaque_more));
            mBtnPreview.setClickable(false);
        } else {
            mBtnConfirm.setBackgroundColor(ContextCompat.getColor(this, R.color.sdk_color_theme));
            mBtnConfirm.setText(getString(R.string.finish_image_multi_chooser, count, imgNum));
            mBtnConfirm.setClickable(true);
            mBtnPreview.setBackgroundColor(ContextCompat.getColor(this, R.color.sdk_color_theme));
            mBtnPreview.setClickable(true);
        }
    }

    private void initListener() {
        mBtnConfirm.setOnClickListener(mMildClickListener);
        mBtnPreview.setOnClickListener(mMildClickListener);
        // setOnClickListener makes a view clickable, so disabling has to come after it; both start
        // off because nothing is checked yet.
        mBtnConfirm.setClickable(false);
        mBtnPreview.setClickable(false);
    }

    private ImgFileGridAdapter.onItemOptions mItemOptionsListener = new ImgFileGridAdapter.onItemOptions() {
        @Override
        public void onItemChecked(int position) {
            // The count is read before the toggle and then moved by one, not worked out again.
            int count = getSelectedCount();
            if (!mGridItems.get(position).isChecked) {
                // At the limit a new check is refused with a toast and nothing changes; with
                // imgNum 9 and 9 checked, a tenth is refused. Unchecking is always allowed.
                if (count >= imgNum) {
                    ToastManager.showToastShort(ImageChooserGridActivity.this,
                            getString(R.string.toast_image_multi_chooser, imgNum));
                    return;                    
                }else{
                    mGridItems.get(position).isChecked = true;
                    ++count;
                }
            } else {
                mGridItems.get(position).isChecked = false;
                --count;
            }
            mAdapter.notifyDataSetChanged();
            updateState(count);

        }

        @Override
        public void onItemClicked(String path) {
            // Tapping an image, not its check mark, opens the viewer on that one path.
            ImageViewerActivity.activeActivity(ImageChooserGridActivity.this, path);
        }
    };

    /**
     * Result read by ImageChooserActivity under REQUEST_CODE_ALBUM.
     */
    private void confirm() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("files", getAllSelectedItems());
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {

                case R.id.image_multi_chooser_bt_confirm:
                    confirm();
                    break;
                case R.id.image_multi_chooser_bt_preview:
                    // Preview opens the viewer on the checked images only.
                    ImageViewerActivity.activeActivity(ImageChooserGridActivity.this, getAllSelectedItems(), 0, 0);
                    break;
                default:
                    break;
            }
        }
    };
}
