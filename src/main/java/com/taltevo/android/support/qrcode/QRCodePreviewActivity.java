/*
 * Shows a QR code for one action type and its data, and lets the user save it to the gallery or
 * share it as an image. onCreate reads the launch extras into fields, sets the title, then looks
 * in QrCodeCache for a matching QRCodeDTO. When the cache has nothing, it asks the server to
 * create a code, and onRestComplete receives the reply. Either way, showQrCode encodes the DTO's
 * URL into mQrCodeBitmap. That field is the one image the menu's save and share actions write out,
 * and onDestroy recycles it.
 */
package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.QrCodeCache;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.qrcode.NewQRCodeRequest;
import com.taltevo.android.tools.ImageUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.qrcode.NewQRCodeCommand;
import com.taltevo.rest.qrcode.NewQRCodeRestResponse;
import com.taltevo.rest.qrcode.QRCodeDTO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>预览二维码</p>
 */
public class QRCodePreviewActivity extends BaseFragmentActivity implements RestCallback {

    private static final String TAG = QRCodePreviewActivity.class.getSimpleName();

    /**
     * Extra keys that action writes and parseArguments reads back, so the two must keep the same
     * strings.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_LOGO_URI = "logo_uri";
    public static final String KEY_DESCRIPTION = "descrption";
    public static final String KEY_EXPIRE_SECONDES = "expire_secondes";
    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_ACTION_DATA = "action_data";

    private String mTitle;
    private String mLogoUri;
    private String mDescription;
    private Long mExpireSecondes;
    private Byte mActionType;
    private String mActionData;

    private ImageView ivQrCode;
    private QRCodeDTO mQrCodeDTO;
    private Bitmap mQrCodeBitmap;

    /**
     * Starts the preview and puts every argument into the intent under the KEY_ constants.
     */
    public static void action(Context context,
                              String title,
                              String logoUri,
                              String description,
                              Long expireSecondes,
                              Byte actionType,
                              String actionData) {
        Intent intent = new Intent(context, QRCodePreviewActivity.class);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_LOGO_URI, logoUri);
        intent.putExtra(KEY_DESCRIPTION, description);
        intent.putExtra(KEY_EXPIRE_SECONDES, expireSecondes);
        intent.putExtra(KEY_ACTION_TYPE, actionType);
        intent.putExtra(KEY_ACTION_DATA, actionData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_preview);
        // Must run first, because initView and initQrcode read the fields it fills.
        parseArguments();
        initView();
        initQrcode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_qrcode_preview, menu);
        return true;
    }

    private void parseArguments() {
        Bundle extras = getIntent().getExtras();
        // Without extras every field stays null.
        if (extras != null) {
            mTitle = extras.getString(KEY_TITLE, null);
            mLogoUri = extras.getString(KEY_LOGO_URI);
            mDescription = extras.getString(KEY_DESCRIPTION);
            mExpireSecondes = extras.getLong(KEY_EXPIRE_SECONDES, 0);
            // An absent action type reads as 0, the Bundle default.
            mActionType = extras.getByte(KEY_ACTION_TYPE);
            mActionData = extras.getString(KEY_ACTION_DATA);
        }
    }

    private void initView() {
        // A null or empty title falls back to the generic QR code name for the action bar only;
        // the fields keep the raw value.
        getSupportActionBar().setTitle(Utils.isNullString(mTitle)
                ? getResources().getString(R.string.others_name_2dimention_code) : mTitle);
    }

    private void initQrcode() {
        TextView tvHint = (TextView) findViewById(R.id.qrcode_hint);
        // The hint is an HTML format string with the raw title substituted, so it may contain null
        // when no title was passed.
        tvHint.setText(Html.fromHtml(getResources().getString(R.string.qrcode_preview_hint, mTitle)));

        ivQrCode = (ImageView) findViewById(R.id.qrcode_image);

        // The cache is keyed by action type and action data, so each distinct pair needs its own
        // code from the server.
        mQrCodeDTO = QrCodeCache.getQrcodeDto(this, ActionType.fromCode(mActionType), mActionData);
        if (mQrCodeDTO == null) {
            // Leaves the image blank until the server reply reaches showQrCode.
            ivQrCode.setImageBitmap(null);
            newQRCode();
        } else {
            showQrCode(mQrCodeDTO);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmap once and clears the field, which releases its pixel memory when the
        // screen closes.
        if (mQrCodeBitmap != null && !mQrCodeBitmap.isRecycled()) {
            mQrCodeBitmap.recycle();
            mQrCodeBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Handles the share and save menu items and returns true for them; any other item goes to
        // the superclass.
        if (item.getItemId() == R.id.menu_qrcode_preview_share) {
            performShare();
        } else if (item.getItemId() == R.id.menu_qrcode_preview_save) {
            performSave();
        } else {
            return super.onOptionsItemMildSelected(item);
        }
        return true;
    }

    private void performSave() {
        String filePath = saveToGallery();
        // saveToGallery returns null on failure, and that null selects the error toast.
        if (filePath != null) {
            ToastManager.showToastShort(this, R.string.qrcode_save_success);
        } else {
            ToastManager.showToastShort(this, R.string.qrcode_save_error);
        }
    }

    /**
     * Accepts at most 255 characters. The first and last characters may not be whitespace or any
     * of \ / : * ? " < > |, and the last may not be a dot. Inner characters may also be plain
     * spaces. The pattern needs at least two characters, so a title like "A" fails.
     */
    public static boolean isValidFileName(String fileName) {
        if (fileName == null || fileName.length() > 255)
            return false;
        else
            return fileName.matches(
                    "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
    }

    private String saveToGallery() {
        // A title such as "Team QR" becomes "Team QR.jpg", while one with a leading space or a
        // colon becomes the current milliseconds plus ".jpg".
        String fileName = (isValidFileName(mTitle) ? mTitle : System.currentTimeMillis()) + ".jpg";
        return ImageUtils.insertImage(getContentResolver(), mQrCodeBitmap, fileName, null);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into the picture cache and returns its path, or
     * null when no bitmap exists yet or on an I/O error. A file with the same name is deleted
     * first, so each share replaces it.
     */
    private String saveBitmap() {
        if (mQrCodeBitmap == null) {
            return null;
        }
        String fileName = (isValidFileName(mTitle) ? mTitle : System.currentTimeMillis()) + ".jpg";
        File file;
        try {
            file = FileManager.getCachePicFile(this, fileName);
            String filePath = file.getPath();
            if (file.exists()) {
                file.delete();
            }
            // Recreates the empty file so the stream below writes into a fresh file rather than
            // appending to the old one.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            // The stream is closed in finally even when compress throws, and the IOException is
            // then caught below.
            try {
                mQrCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } finally {
                fos.close();
            }
            return filePath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void performShare() {
        String filePath = saveBitmap();
        if (filePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProviderUtil.fromFile(this, new File(filePath)));
            startActivity(shareIntent);
        } else {
            ToastManager.showToastShort(this, R.string.qrcode_save_error);
        }
    }

    /**
     * Tags the create request so onRestComplete can tell its response apart from others.
     */
    private static final int REST_ID_NEW_QR_CODE = 1;

    private void showQrCode(QRCodeDTO result) {
        // A null DTO leaves the current image and bitmap unchanged.
        if (result != null) {
            mQrCodeBitmap = Encoder.createQRCodeBitmap(result.getUrl(), this, true);
            ivQrCode.setImageBitmap(mQrCodeBitmap);
        }
    }


    /**
     * 新建二维码
     */
    private void newQRCode() {
        // Builds the create command from the launch extras, and this activity receives the
        // callbacks.
        NewQRCodeCommand cmd = new NewQRCodeCommand();
        cmd.setLogoUri(mLogoUri);
        cmd.setDescription(mDescription);
        cmd.setActionType(mActionType);
        cmd.setActionData(mActionData);

        NewQRCodeRequest request = new NewQRCodeRequest(this, cmd);
        request.setId(REST_ID_NEW_QR_CODE);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Returns false for every input, including after showing the code.
        if (request == null || response == null) {
            return false;
        }

        switch (request.getId()) {
            case REST_ID_NEW_QR_CODE:
                // Any response that is not a NewQRCodeRestResponse is ignored.
                if (response instanceof NewQRCodeRestResponse) {
                    NewQRCodeRestResponse restResponse = (NewQRCodeRestResponse) response;
                    QRCodeDTO qrCodeDTO = restResponse.getResponse();

                    showQrCode(qrCodeDTO);
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state) {
        }
    }
}
