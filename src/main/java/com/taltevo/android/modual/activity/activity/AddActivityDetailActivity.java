/*
 * Lets the user edit an activity's detail text and attach images, then hands both back to the
 * caller. onCreate fills the editor from the "content" extra and rebuilds attachments from the
 * JSON "attaches" extra. Images from the album picker or the camera reach onActivityResult and
 * then addImages, which stores each one as an image AttachmentDTO both in imageMap (handed to the
 * GridImageContainer) and in the attachments list. When the container reports a change,
 * attachments is rebuilt from the container's real map. Choosing complete writes the text and the
 * attachments JSON into the launching intent and finishes with RESULT_OK, while updateUI shows
 * either the add button or the image grid depending on the image count.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.sdk.widget.GridImageContainer;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.AttachmentDescriptor;
import com.taltevo.rest.forum.PostContentType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;

public class AddActivityDetailActivity extends BaseFragmentActivity implements GridImageContainer.OnImageKeeperChanged {

    private EditText mEditText;
    private ImageView imgAction;
    private BottomDialog bottomDialog;

    /**
     * Ids of the bottom dialog items, matched in AttachMediaChoosenListener; they are separate
     * from the request codes below even though the values overlap.
     */
    private static final int ATTACH_CAMERA = 0;
    private static final int ATTACH_ALBUM = 1;
    private static final int ATTACH_CANCEL = 2;

    private String uri;

    private AttachMediaChoosenListener mAttachMediaChoosenListener = new AttachMediaChoosenListener();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;
    /**
     * Path the camera writes its photo to; it is set before the camera starts and read back when
     * the camera result arrives.
     */
    private String currentPicturePath;
    private GridImageContainer imageContainer;
    /**
     * Insertion-ordered so images keep the order they were added; keys are random ints made in
     * addImages.
     */
    private LinkedHashMap<Integer, AttachmentDTO> imageMap = new LinkedHashMap<>();
    /**
     * The list returned on complete; it is appended to by addImages and replaced wholesale when
     * the container changes.
     */
    private List<AttachmentDTO> attachments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity_detail);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        String attaches = intent.getStringExtra("attaches");
        mEditText = (EditText) findViewById(R.id.et_edit_text);
        imgAction = (ImageView) findViewById(R.id.img_action);
        imageContainer = (GridImageContainer) findViewById(R.id.img_keeper);
        // The map and listener are registered before any image is added, so the notifyImageChanged
        // call in addImages reaches a configured container.
        imageContainer.setImageMap(imageMap, this);
        imgAction.setOnClickListener(mMildClickListener);
        if (!TextUtils.isEmpty(content)) {
            mEditText.setText(content);
        }

        // The extra is a JSON list of AttachmentDescriptor; only each content URI is kept, and
        // each one becomes an image attachment again.
        if (!TextUtils.isEmpty(attaches)) {
            Gson gson = new Gson();
            List<AttachmentDescriptor> attachmentDescriptors = gson.fromJson(attaches, new TypeToken<List<AttachmentDescriptor>>() {
            }.getType());
            ArrayList<Image> files = new ArrayList<>();
            for (AttachmentDescriptor attachmentDescriptor : attachmentDescriptors) {
                files.add(new Image(attachmentDescriptor.getContentUri()));
            }
            addImages(files);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                finish();
                return true;
            case R.id.menu_complete:
                String content = mEditText.getText().toString();
                // Completion is refused only when both the text and the attachments are empty, so
                // images alone or text alone pass; returning false keeps the screen open.
                if (TextUtils.isEmpty(content) && CollectionUtils.isEmpty(attachments)) {
                    ToastManager.show(this, "活动详情不能为空");
                    return false;
                }
                // Reusing the launching intent sends any other extras the caller put in back with
                // the result.
                Intent intent = getIntent();
                intent.putExtra("content", mEditText.getText().toString());
                intent.putExtra("attaches", GsonHelper.toJson(attachments));
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemMildSelected(item);
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.img_action:
                    onImageKeeperAddClicked();
                    break;
            }
        }
    };

    @Override
    public void onImageKeeperChanged() {
        attachments.clear();
        // After the user edits the grid, for example by removing an image, the container's real
        // map is the source of truth, so the list is replaced rather than patched.
        attachments.addAll(imageContainer.getRealImageMap().values());
        updateUI();
    }

    @Override
    public void onImageKeeperAddClicked() {
        // The dialog is built once on first use and reused afterwards.
        if(bottomDialog == null) {
            ArrayList<BottomDialogItem> items = new ArrayList<>();
            items.add(new BottomDialogItem(ATTACH_ALBUM, R.string.picture_album));
            items.add(new BottomDialogItem(ATTACH_CAMERA, R.string.picture_camera));
            bottomDialog = new BottomDialog(this, items, mAttachMediaChoosenListener);
        }

        bottomDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    uri = null;
                    ArrayList<Image> files = new ArrayList<>();
                    files.add(new Image(currentPicturePath));
                    addImages(files);
                    break;
                case REQUEST_CODE_ALBUM:
                    uri = null;
                    if (data != null) {
                        // The picker returns its selection under "files"; a null list ends the
                        // case without adding anything.
                        ArrayList<Image> file = data.getParcelableArrayListExtra("files");
                        if (file == null) {
                            break;
                        }
                        addImages(file);
                        currentPicturePath = file.get(0).urlPath;
                    }
                    break;
                default:
                    // Any request code not started by this class throws.
                    throw new IllegalArgumentException("不支持的requestCode" + requestCode);
            }
            updateUI();
        }
    }

    protected void addImages(ArrayList<Image> images) {
        // A null or empty list is a no-op and leaves the UI untouched.
        if (images == null || images.size() == 0)
            return;

        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) == null)
                continue;
            String resPath = images.get(i).urlPath;
            // The key is the hash of a random UUID; if it collides with an existing key, that
            // image is skipped rather than overwriting another one.
            int key = UUID.randomUUID().hashCode();
            if (imageMap.containsKey(key)) {
                continue;
            }
            AttachmentDTO attachment = new AttachmentDTO();
            attachment.setContentUri(resPath);
            attachment.setContentType(PostContentType.IMAGE.getCode());
            imageMap.put(key, attachment);
            attachments.add(attachment);
        }
        updateUI();

        // Notified only after both the map and the list hold the new entries.
        imageContainer.notifyImageChanged();
    }

    private void updateUI() {
        // For example, one image hides the add button and shows the grid, while zero images does
        // the reverse.
        if (getImageCount() > 0) {
            imgAction.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imgAction.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
        }
    }

    private int getImageCount() {
        // Returns 0 before onCreate has bound the container.
        return imageContainer == null ? 0 : imageContainer.getRealMapSize();
    }


    private class AttachMediaChoosenListener implements BottomDialog.OnBottomDialogClickListener {

        @Override
        public void onClick(BottomDialogItem item) {
            switch (item.id) {
                case ATTACH_ALBUM:
                    // start ImageChooserActivity
                    Intent i = new Intent(AddActivityDetailActivity.this, ImageChooserActivity.class);
                    // The picker is limited to 9 minus the current count, so with 3 images
                    // attached at most 6 more can be picked.
                    i.putExtra("img_request_num", 9 - getImageCount());
                    startActivityForResult(i, REQUEST_CODE_ALBUM);

                    break;
                case ATTACH_CAMERA:
                    // The path is created before the camera launches so that the result handler
                    // knows where the photo was written.
                    currentPicturePath = FileManager.createImagePath(AddActivityDetailActivity.this);
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 下面这句指定调用相机拍照后的照片存储的路径
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.fromFile(AddActivityDetailActivity.this, new File(currentPicturePath)));

                    startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                    break;
            }
        }
    }

    @Override
    public void finish() {
        hideSoftKeyBoard();
        super.finish();
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
