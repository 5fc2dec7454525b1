/*
 * A form field that lets the user pick file attachments and keeps the picked list. getView
 * inflates the row once and points the chooser view at a click handler. That handler packs the
 * title, limits, extensions and current list into JSON and starts FileUploadActivity;
 * onActivityResult parses the returned JSON list, rebuilds one row per file and enables or
 * disables the chooser against the count limit. mUploadFileInfoList is the shared state: each row
 * is tagged with its UploadFileInfo so removeFile can find and fade it out, and checkValid,
 * isEmpty and getString all read it. getView must run before any method that touches the views or
 * mInflater.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scan.upload.BusinessUploadInfo;
import com.taltevo.android.scan.upload.FileUploadActivity;
import com.taltevo.android.scan.upload.UploadSupportType;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.AttachmentUtils;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件编辑
 */

public class EditFile extends EditView {
    /**
     * Prefix for the debug log written in onActivityResult.
     */
    private static final String TAG = EditFile.class.getName();
    private View mView;
    private TextView mTvTitle;
    private LinearLayout mLayoutFiles;
    private TextView mTvHint;

    /**
     * Held only so callers can read it back through getMetaData.
     */
    private String metaData;
    private View mMediaTypeChooserView;
    /**
     * Selected files; null until a result or setUploadFileInfoList fills it. Rows on screen are
     * built from it but are not the list itself, so list and rows are changed separately.
     */
    private ArrayList<UploadFileInfo> mUploadFileInfoList;
    /**
     * Rebuilt on every chooser click and serialized into the request intent.
     */
    private BusinessUploadInfo mBusinessUploadInfo;

    /**
     * Loaded once in each constructor and reused by addFile for every new row.
     */
    private Animation mAnimationFadeIn;
    private Animation mAnimationFadeOut;

    /**
     * Captured by getView so addFile can inflate rows later; addFile fails if getView has not run
     * yet.
     */
    private LayoutInflater mInflater;
    /**
     * 文件数量限制
     */
    private int mFileNumLimit = Integer.MAX_VALUE;
    /**
     * 文件大小限制
     */
    private long mFileSizeLimit = Integer.MAX_VALUE;
    /**
     * 支持的文件扩展名
     */
    private String mSupportFileExtensions;

    /**
     * When true, checkValid rejects an empty or null file list.
     */
    private boolean mIsRequire;
    /**
     * Applied to the title only when getView first inflates the layout; changing it later has no
     * effect on the view.
     */
    private boolean mTitleVisible;

    /**
     * Formats with at most two fraction digits, e.g. 1.234 becomes "1.23" and 2.0 becomes "2".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    /**
     * Matches the chooser's startActivityForResult call with the case handled in onActivityResult.
     */
    private static final int REQUEST_CODE_DOC = 1;

    private String mTagName;

    /**
     * Title visibility and the required flag stay false and the tag name stays null.
     */
    public EditFile(String tag) {
        super(tag);
        mAnimationFadeIn = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_in);
        mAnimationFadeOut = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_out);
    }

    /**
     * Loads the fade animations like the other constructors; tagName is what getTagName later
     * returns.
     */
    public EditFile(String tag, String tagName, boolean titleVisible,
                    boolean isRequire) {
        super(tag);
        this.mTagName = tagName;
        this.mTitleVisible = titleVisible;
        this.mIsRequire = isRequire;
        mAnimationFadeIn = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_in);
        mAnimationFadeOut = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_out);
    }

    /**
     * The tag name stays null, so getTagName returns null for fields built this way.
     */
    public EditFile(String tag, boolean titleVisible,
                    boolean isRequire) {
        super(tag);
        this.mTitleVisible = titleVisible;
        this.mIsRequire = isRequire;
        mAnimationFadeIn = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_in);
        mAnimationFadeOut = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_out);
    }

    /**
     * Inflates and wires the views on the first call only; later calls return the cached view and
     * ignore the inflater and container passed in. The listener field is set by its initializer
     * before any constructor body runs, so it is ready here.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (mView == null) {
            mInflater = inflater;
            mView = inflater.inflate(R.layout.post_editor_file, container, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
            mMediaTypeChooserView = mView.findViewById(R.id.media_type_chooser);
            mMediaTypeChooserView.setOnClickListener(mMildClickListener);
            mTvTitle.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
            mLayoutFiles = (LinearLayout) mView.findViewById(R.id.layout_files);
        }
        return mView;
    }

    /**
     * Clears the shared list in place, so any caller still holding it from getUploadFileInfoList
     * sees it empty.
     */
    @Override
    public void destroy() {
        if (mUploadFileInfoList != null) {
            mUploadFileInfoList.clear();
        }
        super.destroy();
    }

    /**
     * Only a required field can fail; the toast text joins the prompt with the current title, so
     * the title should be set first.
     */
    @Override
    public boolean checkValid() {
        boolean valid = true;
        if (mIsRequire) {
            if (mUploadFileInfoList == null || mUploadFileInfoList.isEmpty()) {
                ToastManager.showToastShort(TaltevoApp.getContext(),"请上传" + mTvTitle.getText());
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public boolean isEmpty() {
        // A hidden field counts as empty even when files are selected; needs getView to have run,
        // since mView is read without a null check.
        return mView.getVisibility() != View.VISIBLE || mUploadFileInfoList == null || mUploadFileInfoList.isEmpty();
    }

    /**
     * Turns a comma list into a wildcard pattern, e.g. "pdf,doc" gives "*.pdf|*.doc". Entries are
     * not trimmed, so "pdf, doc" gives "*.pdf|*. doc". Null or empty input returns null, and so
     * does "," because split drops trailing empty strings and leaves zero entries.
     */
    private String getGeneralFileExtension(String supportFileExtensions) {
        String generalFileExtension = null;
        StringBuffer sbFileExtension = new StringBuffer();
        if (!Utils.isNullString(supportFileExtensions)) {
            String[] fileExtensions = supportFileExtensions.split(",");
            if (fileExtensions.length > 0) {
                for (int i=0;i<fileExtensions.length;i++) {
                    String fileExtension = fileExtensions[i];
                    sbFileExtension.append("*.");
                    sbFileExtension.append(fileExtension);
                    // The bar goes only between entries, never after the last one.
                    if (i<fileExtensions.length-1) {
                        sbFileExtension.append("|");
                    }
                }
                generalFileExtension = sbFileExtension.toString();
            }
        }

        return generalFileExtension;
    }

    /**
     * Any result other than RESULT_OK returns at once, so cancelling the picker keeps the previous
     * selection and rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ELog.d(TAG, "onActivityResult " + requestCode + ", " + resultCode + ", " + data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_DOC:
                // The picker sends back the whole list under the same "jsonString" key used for
                // the request, so the old rows are cleared and the list is replaced rather than
                // appended to.
                String businessUploadsInfoString = data.getStringExtra("jsonString");
                if (!Utils.isNullString(businessUploadsInfoString)){
                    mLayoutFiles.removeAllViews();
                    // Gson builds a new list, so the field now points at a different object than
                    // the one sent in mBusinessUploadInfo.
                    mUploadFileInfoList = GsonHelper.newGson().fromJson(businessUploadsInfoString, new TypeToken<ArrayList<UploadFileInfo>>() {
                    }.getType());
                    // The chooser state is refreshed inside the loop, and the last pass reflects
                    // the full count; with an empty returned list the loop body never runs and the
                    // chooser keeps its previous state.
                    for (UploadFileInfo uploadFileInfo : mUploadFileInfoList) {
                        addFile(uploadFileInfo);
                        updateChooserView();
                    }
                }
            break;
        }
    }

    /**
     * Builds and shows one row but does not touch mUploadFileInfoList; callers add to the list
     * themselves. Null entries and entries without a URI get no row, though they stay in the list.
     */
    private void addFile(UploadFileInfo uploadFileInfo) {
        if (uploadFileInfo != null) {
            if (!Utils.isNullString(uploadFileInfo.getUri())) {
                final View item = mInflater.inflate(R.layout.layout_edit_file_item, null);
                // The tag lets removeFile find this row again by the same UploadFileInfo.
                item.setTag(uploadFileInfo);
                TextView tvFileName = (TextView) item.findViewById(R.id.tv_file_name);
                tvFileName.setText(uploadFileInfo.getFileName());
                // The delete button removes by this exact entry, captured when the row was built.
                item.findViewById(R.id.tv_delete).setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        removeFile(uploadFileInfo);
                    }
                });
                ImageView ivFileLogo =  item.findViewById(R.id.iv_file_logo);
                // The icon is chosen from the file name, so a name without a known extension gets
                // whatever icon AttachmentUtils maps it to.
                ivFileLogo.setBackgroundResource(AttachmentUtils.getAttachmentTypeImageResId(uploadFileInfo.getFileName()));
                mLayoutFiles.addView(item);
                item.startAnimation(mAnimationFadeIn);

                // Re-run after each add so the newest row, now last, drops its divider and the row
                // before it shows one.
                updateFileItemDivider();
            }
        }
        
    }
    
    /**
     * The entry leaves the list at once, but its row stays until the fade-out ends. List.remove
     * and findViewWithTag both compare with equals, so the first equal entry and the first
     * equal-tagged row are the ones removed. If no row matches, the list still shrinks but the
     * chooser is not refreshed.
     */
    private void removeFile(final UploadFileInfo key) {
        mUploadFileInfoList.remove(key);
        final View item = mLayoutFiles.findViewWithTag(key);
        if (item != null) {
            // A fresh animation per removal because the listener captures this row; one shared
            // Animation would have its listener replaced when two rows are removed close together.
            final Animation fadeOut = AnimationUtils.loadAnimation(TaltevoApp.getContext(), R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the view only after the fade keeps it visible for the whole
                    // animation; dividers and the chooser are then recomputed from the new child
                    // count.
                    mLayoutFiles.removeView(item);

                    updateFileItemDivider();
                    updateChooserView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            item.startAnimation(fadeOut);
        }
    }

    /**
     * Hides the divider on the last row and shows it on the one before, e.g. with 3 rows row 2
     * hides and row 1 shows; row 0 is left as set earlier. Each row must be a ViewGroup holding
     * R.id.divider.
     */
    private void updateFileItemDivider() {
        int len = mLayoutFiles.getChildCount();
        if (len > 0) {
            ViewGroup item = (ViewGroup) mLayoutFiles.getChildAt(len - 1);
            item.findViewById(R.id.divider).setVisibility(View.GONE);
            if (len > 1) {
                item = (ViewGroup) mLayoutFiles.getChildAt(len - 2);
                item.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Equality goes through equals on UploadFileInfo; either argument being null gives false.
     */
    private boolean isFileAdded(UploadFileInfo uploadFileInfo) {
        boolean added = false;
        if (uploadFileInfo != null && mUploadFileInfoList != null) {
            added = mUploadFileInfoList.contains(uploadFileInfo);
        }
        return added;
    }

    /**
     * Disables the chooser once the count reaches the limit, e.g. limit 3 with 3 files disables it
     * and 2 files re-enables it; with the default Integer.MAX_VALUE it stays enabled.
     */
    private void updateChooserView() {
        if (mUploadFileInfoList != null && mUploadFileInfoList.size() >= mFileNumLimit) {
            mMediaTypeChooserView.setEnabled(false);
        } else {
            mMediaTypeChooserView.setEnabled(true);
        }
    }

    /**
     * Nothing is saved to drafts, so a restored draft has no files.
     */
    @Override
    public void saveDraft(String projectType, SparseArray<String> values) {
    }

    @Override
    public void useDraft(String projectType, SparseArray<String> values) {
    }

    /**
     * Returns the first selected file, or null when none are selected.
     */
    public UploadFileInfo getUploadFileInfo() {
        UploadFileInfo uploadFileInfo = null;
        if (mUploadFileInfoList != null && !mUploadFileInfoList.isEmpty()) {
            uploadFileInfo = mUploadFileInfoList.get(0);
        }
        return uploadFileInfo;
    }

    /**
     * Returns the live list, not a copy; when nothing is selected the new empty list is not kept,
     * so adding to it changes nothing.
     */
    public ArrayList<UploadFileInfo> getUploadFileInfoList() {
        return mUploadFileInfoList == null ? new ArrayList<UploadFileInfo>() : mUploadFileInfoList;
    }

    /**
     * A null or empty argument is ignored and the current selection stays. Otherwise entries are
     * copied into this field's own list and rows are rebuilt. Old rows are removed only when a
     * list already existed, and getView must have run first because addFile uses mInflater and
     * mLayoutFiles.
     */
    public void setUploadFileInfoList(List<UploadFileInfo> uploadFileInfoList) {
        if (uploadFileInfoList != null && uploadFileInfoList.size() > 0) {
            if (mUploadFileInfoList == null) {
                mUploadFileInfoList = new ArrayList<UploadFileInfo>();
            } else {
                mUploadFileInfoList.clear();
                mLayoutFiles.removeAllViews();
            }
            for (UploadFileInfo dto : uploadFileInfoList) {
                mUploadFileInfoList.add(dto);
                addFile(dto);
            }
            updateChooserView();
        }
    }

    /**
     * Needs getView to have run; the title is also used in the toast text and in the picker
     * request.
     */
    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    public void setTitle(@StringRes int resId) {
        mTvTitle.setText(TaltevoApp.getContext().getResources().getText(resId));
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setFileNumLimit(int fileNumLimit) {
        this.mFileNumLimit = fileNumLimit;
    }

    public void setFileSizeLimit(long fileSizeLimit) {
        this.mFileSizeLimit = fileSizeLimit;
    }

    public void setSupportFileExtensions(String supportFileExtensions){
        this.mSupportFileExtensions = supportFileExtensions;
    }

    /**
     * An empty or null hint hides the view, so no blank line is left under the field.
     */
    public void setHint(String hint) {
        mTvHint.setVisibility(Utils.isNullString(hint) ? View.GONE : View.VISIBLE);
        mTvHint.setText(hint);
    }

    /**
     * Opens the picker with the current state; the chosen list returns through onActivityResult
     * under REQUEST_CODE_DOC.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.media_type_chooser:
                    mTvTitle.requestFocus();

                    mBusinessUploadInfo = new BusinessUploadInfo();
                    mBusinessUploadInfo.setTitle(mTvTitle.getText().toString());
                    mBusinessUploadInfo.setLimitCount(mFileNumLimit);
                    // Narrowed to int; the default Integer.MAX_VALUE fits, but a limit above that
                    // wraps around when cast.
                    mBusinessUploadInfo.setLimitPerSize((int) mFileSizeLimit);
                    mBusinessUploadInfo.setFileExtension(mSupportFileExtensions);
                    mBusinessUploadInfo.setUploadType(UploadSupportType.ALL_TYPE.getType());
                    // An empty list is sent when nothing is selected yet, so the picker always
                    // gets a list.
                    mBusinessUploadInfo.setInfos(mUploadFileInfoList == null ? new ArrayList<UploadFileInfo>() : mUploadFileInfoList);
                    Intent intent = new Intent(TaltevoApp.getContext(), FileUploadActivity.class);
                    intent.putExtra("jsonString", GsonHelper.toJson(mBusinessUploadInfo));
                    startActivityForResult(intent, REQUEST_CODE_DOC);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each extension to a MIME type at the same index, e.g. two extensions give a two-element
     * array. A null or empty array returns null, and an extension FileUtils cannot map leaves
     * whatever it returns in that slot.
     */
    private String[] getSupportMimeTypes(String[] extArrays) {
        String[] mimeTypes = null;
        if (extArrays != null && extArrays.length > 0) {
            mimeTypes = new String[extArrays.length];
            int index = 0;
            String mimeType;
            for (String ext : extArrays) {
                mimeType = FileUtils.getMimeType(ext);
                mimeTypes[index++] = mimeType;
            }
        }
        return mimeTypes;
    }

    public boolean isRequire() {
        return mIsRequire;
    }

    /**
     * Read by checkValid on each call, so changing it takes effect on the next check.
     */
    public void setRequire(boolean require) {
        mIsRequire = require;
    }

    /**
     * Null for fields built by the constructors without a tag name.
     */
    @Override
    public String getTagName() {
        return mTagName;
    }

    /**
     * Serializes the current list as JSON; with nothing selected it serializes a fresh empty list.
     */
    @Override
    public String getString() {
        return GsonHelper.toJson(getUploadFileInfoList());
    }

    @Override
    public int getTitleSize() {
        return 0;
    }
}
