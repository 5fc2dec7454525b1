/*
 * Lets the user pick one picture, either by taking a photo or by choosing one from the gallery's
 * image chooser, and hands its file path back to the calling activity. The PickerType extra set by
 * buildIntent picks the source in onCreate, and onActivityResult turns the result into
 * resultSuccess or resultCancel. Success returns RESULT_OK with the path under KEY_RESULT_PATH,
 * while cancel returns RESULT_CANCELED. mResultPath is kept in the saved state, and when it is
 * present onCreate hands it straight to resultSuccess and returns without starting a new picker.
 */
package com.taltevo.android.gallery.picturepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;

import java.io.File;
import java.util.ArrayList;

public class PicturePickerWithoutCrop extends BaseFragmentActivity {
    private static final String TAG = PicturePickerWithoutCrop.class.getName();

    // type
    private static final String KEY_TYPE = "type";
    // result path
    public static final String KEY_RESULT_PATH = "result-path";

    /**
     * mType comes from the launching intent. mResultPath holds the camera's target path before
     * capture and the returned path after success.
     */
    private PickerType mType = null;
    private String mResultPath = null;

    /**
     * These codes let onActivityResult tell the camera result apart from the chooser result.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;


    /**
     * 构建图片选择Intent
     */
    public static Intent buildIntent(Activity activity, PickerType type) {
        // The type goes in as a Serializable extra under KEY_TYPE, and onCreate reads it back with
        // getSerializableExtra.
        Intent intent = new Intent(activity, PicturePickerWithoutCrop.class);
        intent.putExtra(KEY_TYPE, type);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform only accepts requestWindowFeature before any content is set, so it runs
        // first, ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String resultPath = savedInstanceState.getString(KEY_RESULT_PATH);
            if (resultPath != null) {
                this.resultSuccess(resultPath);
                return;
            }

        }

        Intent intent = this.getIntent();
        mType = (PickerType) intent.getSerializableExtra(KEY_TYPE);
        switch (mType) {
            case TYPE_CAMERA: {
                this.pickFormCamera();
                break;
            }
            case TYPE_ALBUM: {
                this.pickFormAlbum();
                break;
            }
        }

    }


    //  相机选择
    private void pickFormCamera() {
        // The path is made before launching the camera so that onActivityResult can check the file
        // there and onSaveInstanceState can keep it.
        mResultPath = FileManager.createImagePath(this);
        File file = new File(mResultPath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full-size photo to this Uri instead of
        // returning it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.fromFile(this, file));
        try {
            // A launch failure, for example when no app handles the intent, is caught and only
            // printed.
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 相册选择
    private void pickFormAlbum() {
        Intent intent = new Intent(this, ImageChooserActivity.class);
        // Asks the chooser for a single image.
        intent.putExtra("img_request_num", 1);
        try {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.e(TAG, "onActivityResult requestCode="+requestCode+", resultCode="+resultCode+", data="+data);

        // Any result other than RESULT_OK, from either request, ends this activity as cancelled.
        if (resultCode != RESULT_OK) {
            this.resultCancel();
        } else {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA: {

                    // The camera returns no path, so success is judged only by whether a file now
                    // exists at the path made before launch.
                    if (mResultPath != null) {
                        File file = new File(mResultPath);
                        if (file.exists()) {
                            this.resultSuccess(mResultPath);
                        }
                    }
                    break;
                }
                case REQUEST_CODE_ALBUM: {

                    if (data != null) {

                        // The chooser returns Image objects under "files", and only the first
                        // one's urlPath is used.
                        ArrayList<Image> files = data.getParcelableArrayListExtra("files");

                        if (files != null && files.size() > 0 && files.get(0) != null) {
                            this.resultSuccess(files.get(0).urlPath);
                        }

                    } else {
                        this.resultCancel();
                    }
                    break;
                }
            }
        }
    }

    // 成功返回
    private void resultSuccess(String resultPath) {
        mResultPath = resultPath;

        File file = new File(mResultPath);
        // The result is set and the activity finished only when a file exists at the path.
        if (file.exists()) {
            ELog.e(TAG, "resultSuccess, mResultPath =  " + mResultPath);

            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_PATH, mResultPath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 取消返回
    private void resultCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the path lets a recreated instance finish with it in onCreate.
        outState.putString(KEY_RESULT_PATH, mResultPath);
    }
}
