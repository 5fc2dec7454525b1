/*
 * First step of an image picker: it lists local image folders and, on a tap, opens
 * ImageChooserGridActivity for that folder with the selection limit imgNum. In the default mode
 * the limit comes from an int extra, and the grid's result intent goes straight back to the
 * caller. In "json" launch mode the limit and a thumbnail flag come from a JSON "arg" extra. On
 * return, a pool job then reads each chosen file's size and dimensions, can write a thumbnail, and
 * adds the result as a JSON string under "resultJson" before finishing.
 */
package com.taltevo.android.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.multiimagechooser.FileTraversal;
import com.taltevo.android.sdk.widget.multiimagechooser.ImgFileListAdapter;
import com.taltevo.android.sdk.widget.multiimagechooser.Util;
import com.taltevo.android.support.json.JSONArray;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooserActivity extends BaseFragmentActivity {

    private static final String TAG = ImageChooserActivity.class.getSimpleName();

    /**
     * Matches the grid activity's reply in onActivityResult.
     */
    private static final int REQUEST_CODE_ALBUM = 10003;
    
    /**
     * ImageChooserGridActivity reads its limit under the same key string.
     */
    public static final String IMG_REQUEST_NUM = "img_request_num";
    
    /**
     * The keys at 259 to 261 name the fields of each row map built in initData and handed to
     * ImgFileListAdapter.
     */
    private static final String FILE_COUNT = "file_count";
    private static final String IMG_PATH = "img_path";
    private static final String FILE_NAME = "file_name";
    /**
     * Default limit when the caller gives no IMG_REQUEST_NUM extra outside JSON mode.
     */
    private static final int IMG_MAX_NUM = 9;

    private ListView mListView;

    private int imgNum;

    private List<FileTraversal> mList;

    private ImgFileListAdapter mAdapter;

    private Util mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_multi_chooser);
        initView();

        //arguments
        if ("json".equalsIgnoreCase(getIntent().getStringExtra("launch-mode"))) {
            this.isJsonMode = true;
            try {
                JSONObject json = new JSONObject(getIntent().getStringExtra("arg"));
                // A missing "maxCount" gives 1; a negative value is reset to 1 below, while 0 is
                // kept as is.
                imgNum = json.getInt("maxCount", 1);
                if (imgNum < 0) {
                    imgNum = 1;
                }
                withThumbnail = json.getBoolean("withThumbnail", false);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed "arg" shows an error toast and finishes the activity.
                ToastManager.showToastShort(this, "输入参数错误");
                finish();
            }
        } else {
            imgNum = getIntent().getIntExtra(IMG_REQUEST_NUM, IMG_MAX_NUM);
        }
        
        initData();
    }

    /**
     * On a folder tap, passes the limit and that folder's FileTraversal as parcelable "data", the
     * keys ImageChooserGridActivity reads.
     */
    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {

        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent(ImageChooserActivity.this, ImageChooserGridActivity.class);
            intent.putExtra(IMG_REQUEST_NUM, imgNum);

            Bundle bundle = new Bundle();
            // position indexes mList directly because initData builds exactly one adapter row per
            // mList entry, in the same order.
            bundle.putParcelable("data", (Parcelable) mList.get(position));
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE_ALBUM);

        }
    };

    /**
     * Set only in JSON mode, and it decides how onActivityResult answers.
     */
    private boolean isJsonMode;
    /**
     * When set, each returned image also gets a thumbnail file and its size in the JSON.
     */
    private boolean withThumbnail;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled; for any other result code the activity stays open and super
        // is not called.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                // Default mode forwards the grid's intent unchanged, including its "files" list.
                if (!isJsonMode) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showProgressDialog(7);
                    // The decoding, thumbnail and file writes run in a pool job off the UI thread;
                    // the listener finishes once the JSON string is ready.
                    TaltevoApp.getThreadPool().submit(new ThreadPool.Job<String>() {
                        @Override
                        public String run(ThreadPool.JobContext jc) {
                            
                            // "files" is the Image list that ImageChooserGridActivity.confirm puts
                            // in its result.
                            ArrayList<Image> images = data.getParcelableArrayListExtra("files");
                            JSONObject json = new JSONObject();
                            JSONArray array = new JSONArray();
                            int length = images.size();
                            for (int i = 0; i < length; i++) {
                                // Null entries are skipped, so the array can be shorter than the
                                // selection.
                                if (images.get(i) != null) {
                                    String string = images.get(i).urlPath;

                                    JSONObject tmp = new JSONObject();
                                    tmp.put("url", "file://" + string);

                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // With inJustDecodeBounds only the header is read, filling
                                    // outWidth and outHeight without allocating pixels.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(string, options);
                                    tmp.put("width", options.outWidth);
                                    tmp.put("height", options.outHeight);
                                    // File.length() gives 0 for a path that does not exist.
                                    tmp.put("size", new File(string).length());

                                    if (withThumbnail) {//generate thumbnail
                                        Bitmap bitmap = ImageUtils.decodeThumbnail(string, 200);
                                        tmp.put("thumbnailWidth", bitmap.getWidth());
                                        tmp.put("thumbnailHeight", bitmap.getHeight());
                                        FileOutputStream fOut = null;
                                        try {
                                            // The name comes from the path's hashCode, so picking
                                            // the same path again overwrites the same temp file.
                                            File tempFile = FileManager.getTempFile(ImageChooserActivity.this, "thumbnail"+string.hashCode() + ".jpg");
                                            fOut = new FileOutputStream(tempFile);
                                            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                            fOut.flush();
                                            fOut.close();
                                            // Setting fOut to null after a successful close stops
                                            // the finally block from closing it again; the finally
                                            // block closes it only when an exception came first.
                                            fOut = null;
                                            // thumbnailUrl is added only when compress reports
                                            // success; the thumbnail width and height are already
                                            // set either way.
                                            if (written) {
                                                tmp.put("thumbnailUrl", "file://" + tempFile.getAbsolutePath());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (fOut != null) {
                                                try {
                                                    fOut.close();
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                    }

                                    array.put(tmp);
                                }
                            }
                            // The result has the shape {"images": [{url, width, height, size,
                            // ...}]}.
                            json.put("images", array);

                            return json.toString();
                        }
                    }, new FutureListener<String>() {
                        @Override
                        public void onFutureDone(Future<String> future) {
                            hideProgressDialog();
                            // The JSON is added to the grid's own intent, so the caller receives
                            // both "files" and "resultJson".
                            data.putExtra("resultJson", future.get());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }, true);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.image_multi_chooser_list);
    }

    private void initData() {

        mUtil = new Util(this);
        // A null folder list leaves listdata empty, and the list shows no rows.
        mList = mUtil.LocalImgFileList();
        List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Row label built from the number of files in the folder.
                map.put(FILE_COUNT, getString(R.string.unit_image_multi_chooser, mList.get(i).filecontent.size()));
                // The folder's first file path is used as the row's cover image.
                map.put(IMG_PATH, mList.get(i).filecontent.get(0) == null ? null : mList.get(i).filecontent.get(0));
                map.put(FILE_NAME, mList.get(i).filename);
                listdata.add(map);
            }
        }
        mAdapter = new ImgFileListAdapter(this, listdata);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(mOnMildItemClickListener);

    }
}
