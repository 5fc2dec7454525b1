/*
 * Exposes image features to web pages through the JS bridge: choosing a picture that comes back as
 * base64 JPEG, picking one that is copied into the resource directory and returned as a localId,
 * and uploading a picture named by such a localId. Choosing and picking either open a bottom sheet
 * or go straight to the camera or album picker. The pending JsContext is stored under a generated
 * id together with an option string, and that id is also the activity request code, so
 * onActivityResult can find the context and tell which flow to finish. Uploads store the context
 * the same way and use the id as the UploadRequest id, so the upload callbacks resolve that same
 * context.
 */
package com.taltevo.android.browser.jssdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.taltevo.android.R;
import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.browser.cache.WebOfflineCache;
import com.taltevo.android.browser.wrscheme.WebResourceScheme;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.picturepicker.PickerType;
import com.taltevo.android.gallery.picturepicker.PicturePickerWithoutCrop;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.message.client.FileStorage;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.volley.vendor.UploadRequest;
import com.taltevo.android.volley.vendor.UploadRestCallback;
import com.taltevo.android.volley.vendor.response.UploadRestResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ImageApi extends ApiWrapper implements UploadRestCallback {
    private static final String TAG = ImageApi.class.getSimpleName();
    /**
     * Option tags are stored with each pending context. onActivityResult branches on the choose
     * and pick tags, while the upload tag marks contexts that are resolved by the upload
     * callbacks.
     */
    private static final String OPTION_CHOOSE_IMAGE = "image_api_choose_image";
    private static final String OPTION_PICK_IMAGE = "image_api_pick_image";
    private static final String OPTION_UPLOAD_IMAGE = "image_api_upload_image";
    /**
     * Reassigned on each showImageChoosenDialog call, so it only refers to the latest sheet.
     */
    private BottomDialog imageChoosenDialog;
    /**
     * Item ids for the sheet, matched in the click listener; they only need to differ from each
     * other.
     */
    private static final int INDEX_CAMERA = 0;
    private static final int INDEX_ALBUM = 1;

    public ImageApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void chooseImage(JsContext jsContext) {
        // Always lets the user choose the source; unlike pickImage, no sourceType argument is
        // read.
        showImageChoosenDialog(jsContext, OPTION_CHOOSE_IMAGE);
    }

    /**
     * 用于选择图片，仅供内部使用
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void pickImage(JsContext jsContext) {
        try {
            //debug
            ELog.d(TAG, "pickImage, jsContext = " + jsContext.toString());

            // A missing argument or missing sourceType falls through to the dialog, and a
            // JSONException while reading it cancels the call.
            JSONObject jsonObject = jsContext.getArg();
            String sourceType = null;
            if (jsonObject != null && jsonObject.has("sourceType")) {
                sourceType = jsonObject.getString("sourceType");
            }
            if (sourceType == null) {
                showImageChoosenDialog(jsContext, OPTION_PICK_IMAGE);
                return;
            }
            if (sourceType.equals("album")) {
                action4Image(jsContext, OPTION_PICK_IMAGE, PickerType.TYPE_ALBUM);
                return;
            }
            if (sourceType.equals("camera")) {
                action4Image(jsContext, OPTION_PICK_IMAGE, PickerType.TYPE_CAMERA);
                return;
            }
            // Values other than album or camera, such as "gallery", end here and fall back to
            // letting the user choose.
            showImageChoosenDialog(jsContext, OPTION_PICK_IMAGE);
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.cancel();
        }
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void uploadImage(JsContext jsContext) {
        JSONObject jsonObject = null;
        try {
            jsonObject = jsContext.getArg();

            // localId and isShowProgressTips are read with getString and getInt, so a
            // JSONException while reading them cancels the call in the catch below.
            String localid = jsonObject.getString("localId");
            // 用于决定图片上传是默认显示Dialog还是不显示
            int isShowProgress = jsonObject.getInt("isShowProgressTips");
            Integer quality = null;
            if (jsonObject.has("quality")) {
                quality = jsonObject.getInt("quality");
                // 容错处理 5~100
                quality = Math.min(100, Math.max(5, quality));
            }
            // Maps the localId issued by pickImage back to a file path; a null path means there is
            // no such file, and the call is cancelled.
            String path = WebOfflineCache.fromLocalId(getActivity(), localid);
            if (path == null) {
                jsContext.cancel();
            } else {
                // 上传
                int contextId = contextIdGenerator();
                newJsContext(contextId, jsContext, OPTION_UPLOAD_IMAGE);
                uploadRequest(contextId, path, quality);
                // Only the value 1 shows the uploading tip; any other number hides a tip that may
                // already be showing.
                if (1 == isShowProgress) {
                    showProgress(R.string.uploading);
                } else {
                    hideProgress();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both lookups by request code run before expiredJsContext releases the entry. A null
        // context means this API did not register the request code, and the result is ignored.
        JsContext ipInterface = getJsContext(requestCode);
        String option = getOption(requestCode);
        expiredJsContext(requestCode);

        JsContext jsContext = ipInterface;
        if (jsContext == null) {
            return;
        }
        // A picker that returns anything but RESULT_OK, or returns no intent, cancels the JS call
        // rather than failing it.
        if (resultCode != Activity.RESULT_OK || data == null) {
            jsContext.cancel();
            return;
        }

        if (option.equals(OPTION_CHOOSE_IMAGE)) {
            // The picker reports the chosen file through the result-path extra; a missing path or
            // a file that no longer exists cancels the call.
            String picPath = data.getStringExtra("result-path");
            //debug
            ELog.d(TAG, "picPath = " + picPath);
            if (picPath == null || !new File(picPath).exists()) {
                jsContext.cancel();
                return;
            }
            JSONObject chooseResult = result4ChooseImage(picPath);
            // null means the file could not be turned into a bitmap, and this is reported as fail,
            // which the page can tell apart from cancel.
            if (chooseResult == null) {
                jsContext.fail();
                return;
            }
            jsContext.success(chooseResult);
        } else if (option.equals(OPTION_PICK_IMAGE)) {
            String picPath = data.getStringExtra("result-path");
            //debug
            ELog.d(TAG, "picPath = " + picPath);
            if (picPath == null || !new File(picPath).exists()) {
                jsContext.cancel();
                return;
            }

            //copy to resource dir
            long currentTime = System.currentTimeMillis();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("jsapi_").append(currentTime).append(".").append(FileUtils.getExtension(picPath));
            File target = FileManager.getResourceFile(getContext(), stringBuilder.toString());
            ELog.e(TAG, "targetFilePath = " + target.getAbsolutePath());
            FileUtils.copyFile(new File(picPath), target);

            // The localId is the resource scheme prefix followed by that file name; uploadImage
            // later turns it back into a path through WebOfflineCache.fromLocalId.
            String localId = new StringBuilder()
                    .append(WebResourceScheme.ZL_RESOURCE.getScheme())
                    .append(stringBuilder)
                    .toString();
            jsContext.success(result4PickImage(localId));
        } else {
            jsContext.cancel();
        }
    }

    private void showImageChoosenDialog(final JsContext jsContext, final String option) {
        ArrayList<BottomDialogItem> items = new ArrayList<>();
        items.add(new BottomDialogItem(INDEX_ALBUM, R.string.picture_album));
        items.add(new BottomDialogItem(INDEX_CAMERA, R.string.picture_camera));
        imageChoosenDialog = new BottomDialog(getActivity(), items, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                // Album is added first and camera second, but the item ids, not the positions,
                // decide which picker opens.
                if (item.id == INDEX_CAMERA) {
                    action4Image(jsContext, option, PickerType.TYPE_CAMERA);
                } else if (item.id == INDEX_ALBUM) {
                    action4Image(jsContext, option, PickerType.TYPE_ALBUM);
                }
            }
        });
        imageChoosenDialog.show();
    }

    // 按类型打开拍照或相册
    private void action4Image(final JsContext jsContext, String option, PickerType pickerType) {
        // A null type cancels the call before any context is registered.
        if (pickerType == null) {
            jsContext.cancel();
            return;
        }
        // Registers the context with its option before launching, so onActivityResult, which
        // receives contextId as the request code, can resolve it.
        int contextId = contextIdGenerator();
        newJsContext(contextId, jsContext, option);
        Intent intent = null;
        switch(pickerType){
            case TYPE_CAMERA:
                intent = PicturePickerWithoutCrop.buildIntent(getActivity(), PickerType.TYPE_CAMERA);
                break;
            case TYPE_ALBUM:
                intent = PicturePickerWithoutCrop.buildIntent(getActivity(), PickerType.TYPE_ALBUM);
                break;
            default:
                jsContext.cancel();
        }
        startActivityForResult(contextId, intent);
    }

    /**
     * Re-encodes the picture as JPEG at quality 85 and returns it as base64 with Base64.DEFAULT,
     * which inserts line breaks. A format value taken from FileStorage for the original path is
     * returned with it.
     */
    private JSONObject result4ChooseImage(String path) {
        //debug
        ELog.d(TAG, "result4ChooseImage, path = " + path);

        JSONObject result = new JSONObject();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            Bitmap bitmap = ImageUtils.decodeFile(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            final byte[] imageData = baos.toByteArray();
            final String base64 = Base64.encodeToString(imageData, Base64.DEFAULT);
            FileStorage fileStorage = new FileStorage(path);
            result.put("base64", base64);
            result.put("format", fileStorage.getJsFormat());
        } catch (NullPointerException e) {
            return null;
        }

        //debug
        ELog.d(TAG, "result4ChooseImage, result = " + result);

        return result;
    }

    private JSONObject result4PickImage(String path) {
        JSONObject result = new JSONObject();
        result.put("localId", path);
        return result;
    }

    /**
     * Resolves the context stored under the upload id. Success needs a non-null response body and
     * returns its url and its uri, the uri under the key uid; every other case fails. The entry is
     * expired in both branches, so a later callback for the same id finds nothing.
     */
    private void result4UploadImage(int contextId, UploadRestResponse response, boolean success) {
        JsContext jsContext = getJsContext(contextId);
        if (jsContext != null) {
            if (success && response != null && response.getResponse() != null) {
                JSONObject result = new JSONObject();
                result.put("url", response.getResponse().getUrl());
                result.put("uid", response.getResponse().getUri());
                jsContext.success(result);
                expiredJsContext(contextId);
            } else {
                jsContext.fail();
                expiredJsContext(contextId);
            }
        }
    }

    private void uploadRequest(int contextId, String path, Integer quality) {
        // This class is the callback, so the outcome arrives in onUploadComplete or
        // onUploadFailed; compression is always requested, and quality may be null.
        UploadRequest request = new UploadRequest(getActivity(), path, this);
        request.setId(contextId);
        request.setNeedCompress(true);
        request.setQuality(quality);
        request.call();
    }

    @Override
    public void onUploadComplete(UploadRequest request, UploadRestResponse response) {
        // Answers the JS call first, then removes the uploaded path. If it is a directory its
        // children are deleted first, since a non-empty directory cannot be deleted; listFiles
        // returns null for a plain file.
        hideProgress();
        result4UploadImage(request.getId(), response, true);
        //删除缓存图片
        String path = request.getFilePath();
        File[] fileX = new File(path).listFiles();
        if (fileX != null) {
            for (File fileXX : fileX) {
                fileXX.delete();
                ELog.d(TAG, "deleteX, path = " + fileXX.getPath());
            }
        }
        if (new File(path).exists()) {
            new File(path).delete();
            ELog.d(TAG, "delete, path = " + path);
        }
    }

    @Override
    public void onUploadFailed(UploadRequest request, String msg) {
        hideProgress();
        // Passing no response and false sends result4UploadImage into its fail branch, which also
        // expires the context.
        result4UploadImage(request.getId(), null, false);
    }

}
