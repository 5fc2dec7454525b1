/*
 * Builds and manages one vote option row: an EditText for the option text and an image area that
 * shows a chosen picture or, when there is none, a chooser. The row inflates itself into the given
 * container and keeps the text in its VoteItem through its TextWatcher callbacks. Tapping the
 * chooser or the image opens a bottom dialog. The chosen camera or album intent goes out through
 * the OnRequest host with this row as listener, and onActivityResult stores the resulting image
 * path and refreshes the view. Deletion is only reported to the owner through
 * OnDeleteItemListener.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.taltevo.android.R;
import com.taltevo.android.base.OnRequest;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

import java.io.File;
import java.util.ArrayList;

public class EditVoteItem implements OnRequest.OnRequestListener, TextWatcher {

    /**
     * Request codes identify which launch a result answers; they are only compared inside this
     * row's onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_ALBUM = 1;

    /**
     * Ids of the bottom dialog choices, matched in AttachMediaChoosenListener.
     */
    private static final int ATTACH_CAMERA = 0;
    private static final int ATTACH_ALBUM = 2;
    private static final int ATTACH_CANCEL = 3;

    private final OnRequest onRequest;
    private final Context context;
    private final OnDeleteItemListener onDeleteItemListener;
    private final ViewGroup root;

    private View view;
    private View chooser;
    private ImageView icDelete;
    private View imageLayout;
    private NetworkImageView imageView;
    private EditText editText;
    private EditVote.VoteItem voteItem;
    private BottomDialog mPicBottomDialog;

    public EditVoteItem(OnRequest onRequest, ViewGroup container, OnDeleteItemListener listner, EditVote.VoteItem item) {
        this.onRequest = onRequest;
        this.context = container.getContext();
        this.onDeleteItemListener = listner;
        this.root = container;
        this.voteItem = item == null ? new EditVote.VoteItem() : item;

        // The views must exist before updateUI fills them from the VoteItem.
        inflateLayout();
        updateUI();
    }

    public EditVote.VoteItem getVoteItem() {
        return voteItem;
    }

    public boolean checkValid() {
        // Only the text is required, so a row with an image but no text still fails; the field is
        // focused so the user lands on the missing option.
        if (Utils.isNullString(voteItem.text)) {
            editText.requestFocus();
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setMessage("请完善选项内容")
                    .setPositiveButton("我知道了", null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            return false;
        }

        return true;
    }

    private void inflateLayout() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.topic_editer_vote_item_editer, root, false);

            editText = (EditText) view.findViewById(R.id.topic_editer_vote_item_editer_text);
            editText.addTextChangedListener(this);
            ValidatorUtil.lengthFilter(context, editText , 300, "最多输入150字");
            chooser = view.findViewById(R.id.topic_editer_vote_item_editer_chooser);
            imageLayout = view.findViewById(R.id.topic_editer_vote_item_editer_showcase_layout);
            imageView = (NetworkImageView) view.findViewById(R.id.topic_editer_vote_item_editer_image);
            icDelete = (ImageView) view.findViewById(R.id.topic_editer_vote_item_editer_del);

            // The row is appended to the container at once, which is why EditVote detaches its
            // footer before creating a row.
            root.addView(view);

            setOnClickListener(R.id.topic_editer_vote_item_editer_chooser);
            setOnClickListener(R.id.topic_editer_vote_item_editer_del);
            setOnClickListener(R.id.topic_editer_vote_item_editer_image);
        }
    }

    private void setOnClickListener(int ResId) {
        view.findViewById(ResId).setOnClickListener(mMildClickListener);
    }
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.topic_editer_vote_item_editer_chooser:
                case R.id.topic_editer_vote_item_editer_image:
                    // The dialog is built lazily, once, and reused for later taps on the chooser
                    // or the image.
                    if (mPicBottomDialog == null) {
                        ArrayList<BottomDialogItem> choiceList = new ArrayList<>();
                        choiceList.add(new BottomDialogItem(ATTACH_ALBUM, R.string.picture_album));
                        choiceList.add(new BottomDialogItem(ATTACH_CAMERA, R.string.picture_camera));
                        mPicBottomDialog = new BottomDialog(v.getContext(), choiceList, new AttachMediaChoosenListener());
                    }
                    mPicBottomDialog.show();
                    break;
                case R.id.topic_editer_vote_item_editer_del:
                    // The row never removes itself; the owner decides, e.g. EditVote keeps the
                    // last remaining row.
                    if (onDeleteItemListener != null) {
                        onDeleteItemListener.onDeleteItem(EditVoteItem.this);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    public void showDeleteIcon(boolean isShow) {
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        icDelete.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    public void removeView() {
        // Only detaches the view; the owner must also drop the row from its own list.
        root.removeView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result clears the path, so even an image picked earlier is
        // dropped.
        if (resultCode != Activity.RESULT_OK) {
            voteItem.imagePath = null;
            updateUI();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // The camera wrote to the path set before launch; updateUI confirms the file
                // exists and clears the path otherwise.
                updateUI();
                break;
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    ArrayList<Image> files = data.getParcelableArrayListExtra("files");
                    // Only the first returned image is used; a missing or empty list leaves the
                    // previous image in place.
                    if (files != null && files.size() > 0) {
                        voteItem.imagePath = files.get(0).urlPath;
                        updateUI();
                    }
                }

                break;
            default:
                throw new IllegalArgumentException(context.getString(R.string.request_code_unsupported) + requestCode);
        }
    }

    private void updateUI() {
        // Setting the text fires afterTextChanged, which writes the displayed text back into
        // voteItem.text.
        editText.setText(voteItem.text);

        // The image counts only if the path is set and the file exists on disk; otherwise the path
        // is cleared so a stale path never reaches getVoteItem.
        if (voteItem.imagePath != null
                && new File(voteItem.imagePath).exists()) {
            RequestManager.applyPortrait(imageView, voteItem.imagePath);
            imageLayout.setVisibility(View.VISIBLE);
            chooser.setVisibility(View.GONE);
        } else {
            voteItem.imagePath = null;
            imageLayout.setVisibility(View.GONE);
            chooser.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps voteItem.text equal to the field after every edit, so getVoteItem needs no read
        // from the view.
        voteItem.text = s.toString();
    }

    @SuppressWarnings("unused")
    public static interface OnDeleteItemListener {
        void onDeleteItem(EditVoteItem delItem);
    }


    private class AttachMediaChoosenListener implements BottomDialog.OnBottomDialogClickListener {

        @Override
        public void onClick(BottomDialogItem item) {
            switch(item.id){
                case ATTACH_CAMERA:
                    // A fresh file path is stored before launch and passed as EXTRA_OUTPUT through
                    // FileProviderUtil, so the camera writes the photo where onActivityResult
                    // expects it.
                    voteItem.imagePath = FileManager.createImagePath(context);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.fromFile(context, voteItem.imagePath));
                    onRequest.onRequest(EditVoteItem.this, intent, REQUEST_CODE_CAMERA);
                    break;
                case ATTACH_ALBUM:
                    Intent intentAlbum = new Intent(context, ImageChooserActivity.class);
                    intentAlbum.putExtra("img_request_num", 1);
                    onRequest.onRequest(EditVoteItem.this, intentAlbum, REQUEST_CODE_ALBUM);
                    break;
            }
        }
    }
}
