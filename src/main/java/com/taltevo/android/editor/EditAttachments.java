/*
 * Provides a form field for attaching images from the album or camera, or one recorded audio clip
 * when audio is enabled. mMediaFileType selects the current mode: TEXT shows the media-type
 * chooser, IMAGE shows the image grid, and AUDIO shows the audio panel. updateUi applies that
 * choice to the views. Images live in imageMap, which is shared with GridImageContainer. The grid
 * reports removals and add-clicks back through the OnImageKeeperChanged callbacks, and
 * getAttachments re-reads the grid's map. Camera and album picks go out through
 * startActivityForResult and return in onActivityResult. Most methods use views found in getView,
 * so it must run first.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.GridImageContainer;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.sdk.widget.dialog.RecordBottomDialog;
import com.taltevo.android.support.audio.PlayVoice;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostContentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class EditAttachments extends EditView implements GridImageContainer.OnImageKeeperChanged {

    private static final String TAG = EditAttachments.class.getName();

    /**
     * Request codes that onActivityResult switches on to tell camera results from album results.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;

    /**
     * Ids given to BottomDialogItem entries and switched on in AttachMediaChoosenListener.
     */
    private static final int ATTACH_CAMERA = 0;
    private static final int ATTACH_AUDIO = 1;
    private static final int ATTACH_ALBUM = 2;

    private View view;

    private LinearLayout mLinearTitle;
    private TextView mTvTitle;
    private TextView mTvIsImportant;
    private TextView mTvHint;
    private GridImageContainer mImageKeeperView;
    private AttachmentDTO mAudio;
    private BottomDialog mMediaBottomDialog;
    private BottomDialog mPicBottomDialog;
    private PlayVoice mPlayVoice;

    private AttachMediaChoosenListener mAttachMediaChoosenListener = new AttachMediaChoosenListener();

    private View mMediaTypeChooserView;
    private View mMediaShowcaseView;

    private boolean mTitleVisible = false;
    private boolean mAudioEnable = false;
    private boolean mIsRequire;

    /**
     * Current mode, which drives updateUi and getAttachments. It starts as TEXT, so the chooser is
     * shown until media is added.
     */
    private String mMediaFileType = PostContentType.TEXT.getCode(); // 默认为文本模式


    private LinearLayout layoutAudioEditor;
    private TextView tvAudio;
    /**
     * Image attachments keyed by a random int taken from a UUID hash. LinkedHashMap keeps
     * insertion order, so attachments come out in the order they were added. getAttachments may
     * replace this instance with the grid's map.
     */
    private LinkedHashMap<Integer, AttachmentDTO> imageMap = new LinkedHashMap<>();
    /**
     * Maximum image count. For the album, only the remaining slots are requested.
     */
    private int mAttachmentNumLimit = 9;
    private long mFileSizeLimit; // 文件大小限制 默认大小没有限制
    private String mTagName; // 对应field

    /**
     * Output file path created just before the camera launches. onActivityResult reads it back
     * because the camera result intent is not used.
     */
    private String currentPicturePath;
    /**
     * When non-empty, copied onto every image attachment added through addImages or
     * setAttachmentList.
     */
    private String metaData;

    {
        // The instance initializer runs before every constructor body, so all four constructors
        // start with this limit.
        mFileSizeLimit = Integer.MAX_VALUE;
    }

    public EditAttachments(String tag) {
        super(tag);
    }

    // 要控制标题显示状态
    public EditAttachments(String tag, boolean titleVisible) {
        super(tag);
        mTitleVisible = titleVisible;
    }

    public EditAttachments(String tag, boolean titleVisible, boolean isRequire) {
        super(tag);
        mTitleVisible = titleVisible;
        mIsRequire = isRequire;
    }

    public EditAttachments(String tag, String tagName, boolean titleVisible, boolean isRequire) {
        super(tag);
        mTagName = tagName;
        mTitleVisible = titleVisible;
        mIsRequire = isRequire;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {

        // Built once. Later calls return the cached view with its current state.
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.post_editor_attachments, parent, false);

        mLinearTitle = (LinearLayout) view.findViewById(R.id.linear_title);

        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvIsImportant = (TextView) view.findViewById(R.id.tv_is_important);

        mTvHint = (TextView) view.findViewById(R.id.tv_hint);

        mMediaTypeChooserView = view.findViewById(R.id.media_type_chooser);
        mMediaShowcaseView = view.findViewById(R.id.layout_media_showcase);

        mImageKeeperView = (GridImageContainer)view.findViewById(R.id.image_showcase);
        // The grid receives the same map instance, so changes made here are visible to it after
        // notifyImageChanged. This object is registered as its change listener.
        mImageKeeperView.setImageMap(imageMap, this);

        layoutAudioEditor = (LinearLayout)view.findViewById(R.id.audio_showcase);
        tvAudio = (TextView)view.findViewById(R.id.audio_showcase_control);

        mLinearTitle.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);

        // All three clickable views share one MildClickListener, which switches on the clicked
        // view's id.
        setOnClickListener(R.id.media_type_chooser);
        setOnClickListener(R.id.audio_showcase_clear);
        setOnClickListener(R.id.audio_showcase_control);

        return view;
    }

    private void setOnClickListener(int ResId) {
        view.findViewById(ResId).setOnClickListener(mMildClickListener);
    }


    @Override
    public void destroy() {
        // Drops all images and stops any audio playback before the base class cleans up.
        imageMap.clear();
        if (mPlayVoice != null)
            mPlayVoice.stopPlay();
        super.destroy();
    }

    @Override
    public void onInterrupt() {
        if (mPlayVoice != null)
            mPlayVoice.stopPlay();
        super.onInterrupt();
    }

    @Override
    public boolean checkValid() {
        boolean result = true;
        if (mIsRequire) {
            // Only the image map is checked here. When required and empty, a toast shows a prompt
            // built from the current title text.
            if (imageMap == null || imageMap.isEmpty()) {
                ToastManager.showToastShort(TaltevoApp.getContext(), "请上传" + mTvTitle.getText());
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by visibility and the image map alone.
        if (view.getVisibility() != View.VISIBLE || this.imageMap == null || this.imageMap.isEmpty()) return true;

        return false;
    }

    /**
     * Returns this for chaining. The media dialog is built on the first chooser click and then
     * cached, so this must be set before that click to affect the audio option.
     */
    public EditAttachments setAudioEnable(boolean enabled) {
        mAudioEnable = enabled;
        return this;
    }


    private class AttachMediaChoosenListener implements BottomDialog.OnBottomDialogClickListener {
        @Override
        public void onClick(BottomDialogItem bottomDialogItem) {
            // Counts from the grid's own map, giving 0 if the view has not been built.
            int imgCount = getImageCount();
            switch (bottomDialogItem.id) {
                case ATTACH_CAMERA:
                    if (imgCount < mAttachmentNumLimit) {
                        currentPicturePath = FileManager.createImagePath(view.getContext());
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProviderUtil.fromFile(view.getContext(), currentPicturePath));
                        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                    } else {
                        // Over the limit, nothing is launched and a toast shows the limit instead.
                        ToastManager.showToastShort(view.getContext(), view.getContext().getString(R.string.forum_attach_picture_num, mAttachmentNumLimit));
                    }
                    break;
                case ATTACH_AUDIO:
                    // The player is fetched from the app lazily and kept for playback and
                    // stopping.
                    if (mPlayVoice == null)
                        mPlayVoice = TaltevoApp.getPlayVoice();
                    RecordBottomDialog recordBottomDialog = new RecordBottomDialog(view.getContext(), mPlayVoice, mRecordStateListener);
                    recordBottomDialog.show();
                    break;
                case ATTACH_ALBUM:
                    if (imgCount < mAttachmentNumLimit) {
                        Intent intent = new Intent(view.getContext(), ImageChooserActivity.class);
                        // Example: with a limit of 9 and 4 images already present, the chooser is
                        // asked for 5.
                        intent.putExtra("img_request_num", mAttachmentNumLimit-imgCount);
                        startActivityForResult(intent, REQUEST_CODE_ALBUM);
                    } else {
                        ToastManager.showToastShort(view.getContext(), view.getContext().getString(R.string.forum_attach_picture_num, mAttachmentNumLimit));
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, which leaves currentPicturePath unused.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                ArrayList<Image> files = new ArrayList<>();
                // The image comes from the path stored when the camera was launched, not from the
                // result intent.
                files.add(new Image(currentPicturePath));
                addImages(files);
                break;
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    // The album chooser returns its picks as a parcelable list under the "files"
                    // extra.
                    ArrayList<Image> filesInAlbum = data.getParcelableArrayListExtra("files");
                    addImages(filesInAlbum);
                }
                break;
        }
    }

    /**
     * Skips a null list, an empty list and null entries. Each image gets a new random key and an
     * IMAGE attachment. The mode then switches to IMAGE and the grid and its touch handlers are
     * refreshed.
     */
    protected void addImages(ArrayList<Image> resPathList) {
        if (resPathList == null)
            return;
        if (resPathList.size() == 0) {
            return;
        }
        for (int i = 0; i < resPathList.size(); i++) {
            Image res = resPathList.get(i);
            if (res == null) {
                continue;
            }
            String resPath = res.urlPath;
            // A random key that is already present is skipped, so an existing attachment is never
            // overwritten.
            final int key = UUID.randomUUID().hashCode();
            if (!this.imageMap.containsKey(key)) {
                AttachmentDTO attachmentDTO = new AttachmentDTO();
                attachmentDTO.setContentUri(resPath);
                attachmentDTO.setContentType(PostContentType.IMAGE.getCode());
                if (!TextUtils.isEmpty(metaData))
                    attachmentDTO.setMetadata(metaData);
                this.imageMap.put(key, attachmentDTO);
            }
        }
        mMediaFileType = PostContentType.IMAGE.getCode();
        updateUi();
        mImageKeeperView.notifyImageChanged();
        // Handlers are rebound after notifyImageChanged, so the grid's current children get them.
        refreshImageClick();
    }

    /**
     * Binds a touch handler to the preview of grid child i for each attachment i. This relies on
     * the grid's child order matching the attachment order.
     */
    private void refreshImageClick() {
        ArrayList<AttachmentDTO> attachments = getAttachments();
        if (attachments != null && attachments.size() > 0) {
            int childCount = attachments.size();
            for (int i = 0; i < childCount; i++) {
                final View view = mImageKeeperView.getChildAt(i);
                View preview = view.findViewById(R.id.preview);
                final int position = i;
                preview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The list is rebuilt at touch time, so it reflects the current
                                // contents. A non-empty local URI is preferred, and the remote URL
                                // is the fallback.
                                ArrayList<AttachmentDTO> attachments = getAttachments();
                                int size = attachments.size();
                                ArrayList<Image> images = new ArrayList<>();
                                for (int j = 0; j < size; j++) {
                                    String contentUri = attachments.get(j).getContentUri();
                                    if (!TextUtils.isEmpty(contentUri)) {
                                        images.add(new Image(contentUri));
                                    } else {
                                        String contentUrl = attachments.get(j).getContentUrl();
                                        images.add(new Image(contentUrl));
                                    }
                                }
                                // Opens the viewer on the full list, positioned at the touched
                                // image.
                                ImageViewerActivity.activeActivity(view.getContext(), images, position, 0);
                                break;
                        }
                        // Returning true consumes every touch event on the preview, not only
                        // ACTION_DOWN.
                        return true;
                    }
                });
            }
        }
    }

    private void updateUi() {
        // TEXT shows only the chooser and returns early. IMAGE and AUDIO choose between the grid
        // and the audio panel, then fall through to hide the chooser and show the showcase. Any
        // other type throws.
        switch (PostContentType.fromCode(mMediaFileType)) {
            case TEXT:
                mMediaTypeChooserView.setVisibility(View.VISIBLE);
                mMediaShowcaseView.setVisibility(View.GONE);
                return;

            case IMAGE:
                mImageKeeperView.setVisibility(View.VISIBLE);
                layoutAudioEditor.setVisibility(View.GONE);
                break;

            case AUDIO:
                mImageKeeperView.setVisibility(View.GONE);
                layoutAudioEditor.setVisibility(View.VISIBLE);
                break;

            default:
                throw new IllegalArgumentException(
                        view.getContext().getString(R.string.media_type_unsupported, mMediaFileType)
                );
        }
        mMediaTypeChooserView.setVisibility(View.GONE);
        mMediaShowcaseView.setVisibility(View.VISIBLE);
    }


    /**
     * A null list changes nothing. Otherwise the same map instance is cleared and refilled, so the
     * grid sees the new contents. Every item is forced to the IMAGE type, and an empty list
     * switches back to TEXT.
     */
    public void setAttachmentList(List<AttachmentDTO> attachmentDTOs) {
        if (attachmentDTOs != null) {
            imageMap.clear();
            for (AttachmentDTO attachmentDTO : attachmentDTOs) {
                attachmentDTO.setContentType(PostContentType.IMAGE.getCode());
                if (!TextUtils.isEmpty(metaData))
                    attachmentDTO.setMetadata(metaData);
                imageMap.put(UUID.randomUUID().hashCode(), attachmentDTO);
            }
            if (imageMap.size() == 0) {
                mMediaFileType = PostContentType.TEXT.getCode(); // 默认为文本模式
            } else {
                mMediaFileType = PostContentType.IMAGE.getCode();
            }
            updateUi();
            mImageKeeperView.notifyImageChanged();
            refreshImageClick();
        }
    }

    private int getImageCount() {
        return mImageKeeperView == null ? 0 : mImageKeeperView.getRealMapSize();
    }

    /**
     * Replaces any previous clip and clears all images, so only one kind of media is held at a
     * time. The caller must run updateUi afterwards, as onRecordDone does.
     */
    private void setAudio(String resPath) {
        mAudio = null;
        mAudio = new AttachmentDTO();
        mAudio.setContentUri(resPath);
        mAudio.setContentType(PostContentType.AUDIO.getCode());
        mMediaFileType = PostContentType.AUDIO.getCode();
        imageMap.clear();
        mImageKeeperView.notifyImageChanged();
    }


    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.media_type_chooser:
                    mTvTitle.requestFocus();
                    // Built on first use and cached. Whether it has the audio option depends on
                    // mAudioEnable at that moment.
                    if (mMediaBottomDialog == null) {
                        ArrayList<BottomDialogItem> items = new ArrayList<>();
                        items.add(new BottomDialogItem(ATTACH_ALBUM, R.string.picture_album));
                        items.add(new BottomDialogItem(ATTACH_CAMERA, R.string.picture_camera));
                        if (mAudioEnable)
                            items.add(new BottomDialogItem(ATTACH_AUDIO, R.string.media_type_audio));
                        mMediaBottomDialog = new BottomDialog(view.getContext(), items, mAttachMediaChoosenListener);
                    }
                    mMediaBottomDialog.show();
                    break;

                case R.id.audio_showcase_clear:
                    if (mPlayVoice != null) {
                        mPlayVoice.stopPlay();
                    }
                    // Clearing the audio returns to TEXT mode, which shows the chooser again.
                    mAudio = null;
                    mMediaFileType = PostContentType.TEXT.getCode();
                    updateUi();
                    break;

                case R.id.audio_showcase_control:
                    // Plays only when a clip and a player exist. The control's selected state
                    // follows play's return value and is reset by onStop.
                    if (mAudio != null && mPlayVoice != null) {
                        tvAudio.setSelected(false);
                        final boolean showStopView = mPlayVoice.play(
                                mAudio.getContentUri(),
                                EditAttachments.this.view,
                                mVoiceStatusChangedListener);
                        if (showStopView) {
                            tvAudio.setSelected(true);
                        }
                        else {
                            tvAudio.setSelected(false);
                        }
                    }
                    break;
            }
        }
    };

    private RecordBottomDialog.OnRecodeDone mRecordStateListener = new RecordBottomDialog.OnRecodeDone() {
        @Override
        public void onRecordDone(String resPath) {
            setAudio(resPath);
            updateUi();

        }
    };

    private PlayVoice.OnVoiceStatusChanged mVoiceStatusChangedListener = new PlayVoice.OnVoiceStatusChanged() {
        @Override
        public void onStop() {
            tvAudio.setSelected(false);
        }

        @Override
        public void onPrepare(int duration) {

        }
    };

    @Override
    public void onImageKeeperChanged() {
        // Reverts to TEXT only when both the grid and the audio clip are empty.
        if (getImageCount() == 0 && mAudio == null) {
            mMediaFileType = PostContentType.TEXT.getCode();
            updateUi();
        }
    }

    @Override
    public void onImageKeeperAddClicked() {
        // Offers only album and camera, without audio. This dialog is built once and cached
        // separately from the media dialog.
        if (mPicBottomDialog == null) {
            ArrayList<BottomDialogItem> items = new ArrayList<>();
            items.add(new BottomDialogItem(ATTACH_ALBUM, R.string.picture_album));
            items.add(new BottomDialogItem(ATTACH_CAMERA, R.string.picture_camera));
            mPicBottomDialog = new BottomDialog(view.getContext(), items, mAttachMediaChoosenListener);
        }
        mPicBottomDialog.show();
    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> sub) {

    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> sub) {

    }

    /**
     * IMAGE mode returns the grid's images in map order. AUDIO mode returns a one-element list
     * holding the clip. TEXT mode returns null.
     */
    public ArrayList<AttachmentDTO> getAttachments() {
        ArrayList<AttachmentDTO> attachments = null;
        switch (PostContentType.fromCode(mMediaFileType)) {

            case IMAGE:
                // imageMap is reassigned to the grid's map, so later additions and checks work on
                // that instance.
                imageMap = mImageKeeperView.getRealImageMap();
                attachments = new ArrayList<>(imageMap.values());
                break;

            case AUDIO:
                attachments = new ArrayList<>();
                attachments.add(mAudio);
                break;

        }
        return attachments;
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setTitle(@StringRes int title) {
        mTvTitle.setText(TaltevoApp.getContext().getResources().getText(title));
    }

    public void setHint(String hint) {
        // The hint view is hidden when the text is null or empty, as judged by Utils.isNullString.
        mTvHint.setVisibility(Utils.isNullString(hint) ? View.GONE : View.VISIBLE);
        mTvHint.setText(hint);
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setFileSizeLimit(long mFileSizeLimit) {
        this.mFileSizeLimit = mFileSizeLimit;
    }

    /**
     * Also pushes the limit to the grid, so getView must have run first.
     */
    public void setAttachmentNumLimit(int mAttachmentNumLimit) {
        this.mAttachmentNumLimit = mAttachmentNumLimit;
        mImageKeeperView.setMediaLimit(mAttachmentNumLimit);
    }

    public boolean isRequire() {
        return mIsRequire;
    }

    public void setRequire(boolean require) {
        mIsRequire = require;
    }

    @Override
    public String getTagName() {
        return mTagName;
    }

    @Override
    public String getString() {
        // In TEXT mode getAttachments returns null, and that null is what gets serialized.
        return GsonHelper.toJson(getAttachments());
    }

    @Override
    public int getTitleSize() {
        // Always reports 0, regardless of the title text.
        return 0;
    }


}
