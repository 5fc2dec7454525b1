/*
 * Provides the attachment panel under a conversation input, with album, camera and phone rows.
 * Their clicks launch an image picker, launch the camera, or append text to an EditText. A single
 * click listener routes every row by view id. A host must call attachActivity, optionally
 * attachFragment, and setHandleView before the rows are tapped, because the listener reads those
 * fields. When a fragment is attached it receives the activity results, otherwise the activity
 * does, and the camera's output path is kept in a field so the host can read it back when the
 * result arrives.
 */
package com.taltevo.android.message.conversation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.core.utils.FileProviderUtil;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.gallery.ImageChooserActivity;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.user.UserInfo;

import java.util.List;

public class ConversationAttachView extends LinearLayout {
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_ALBUM = 1002;
    /**
     * Passed to the picker as img_request_num, limiting an album pick to one image.
     */
    private static final int IMG_MAX_NUM = 1;

    private Activity mActivity;
    private Fragment mFragment;

    private LinearLayout mLlAlbum;
    private LinearLayout mLlCamera;
    private LinearLayout mLlPhoneNum;
    private EditText mHandleView;

    /**
     * Written just before each camera launch, or by setCameraPicturePath; it is null until one of
     * those happens.
     */
    private String cameraPicturePath;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The picker is started through the fragment when one is attached, so the result with
            // REQUEST_CODE_ALBUM reaches that fragment rather than the activity.
            if(v.getId() == R.id.conversation_ll_album) {
                Intent intent = new Intent(mActivity, ImageChooserActivity.class);
                intent.putExtra("img_request_num", IMG_MAX_NUM);
                if (mFragment != null){
                    mFragment.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                } else {
                    mActivity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
                }
            } else if(v.getId() == R.id.conversation_ll_camera) {
                // A fresh path is created on each launch and passed to the camera as a URI built
                // by FileProviderUtil under EXTRA_OUTPUT, so the full image is written to that
                // file.
                cameraPicturePath = FileManager.createImagePath(mActivity);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.fromFile(getContext(), cameraPicturePath ));
                if (mFragment != null){
                    mFragment.startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                } else {
                    mActivity.startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
                }
            } else if(v.getId() == R.id.conversation_ll_phone_num) {
                // Nothing is appended unless the cached user has at least one non-empty phone. In
                // that case the account from LocalPreferences is appended once, and break stops at
                // the first match.
                UserInfo info = UserCacheSupport.get(mActivity);
                if(info != null) {
                    List<String> phones = info.getPhones();
                    if(phones != null && phones.size() > 0) {
                        for(String phone : phones) {
                            if(!Utils.isNullString(phone)) {
                                mHandleView.setText(mHandleView.getText().toString() + LocalPreferences.getAccount(mActivity));
                                break;
                            }
                        }
                    }
                }
            }else if (v.getId() == R.id.conversation_ll_address) {
                // For an active member, the scene display text is appended only when the entity
                // context id is non-zero; a zero id leaves the text unchanged. Otherwise the
                // current community name is appended.
                if (EntityHelper.isCurrentMemberActive()) {
                    long communityId = EntityHelper.getEntityContextId();
                    if (0 != communityId) {
                        mHandleView.setText(mHandleView.getText().toString() + SceneHelper.getDisplay());
                    }else {
                        mHandleView.setText(mHandleView.getText().toString());
                    }
                } else {
                    mHandleView.setText(mHandleView.getText().toString() + EntityHelper.getCurrentCommunityName());
                }

            }
        }
    };

    public ConversationAttachView(Context context) {
        super(context);
        init();
    }

    public ConversationAttachView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationAttachView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.conversation_fragment_others, this, true);

        mLlAlbum = (LinearLayout) findViewById(R.id.conversation_ll_album);
        mLlCamera = (LinearLayout) findViewById(R.id.conversation_ll_camera);
        mLlPhoneNum = (LinearLayout) findViewById(R.id.conversation_ll_phone_num);
        mLlAlbum.setOnClickListener(mMildClickListener);
        mLlCamera.setOnClickListener(mMildClickListener);
        mLlPhoneNum.setOnClickListener(mMildClickListener);
        // phoneFlag is still false here, because the constructors run init before any setter can
        // be called, so the phone row starts hidden until setItemVisibility(true).
        if(phoneFlag){
            mLlPhoneNum.setVisibility(View.VISIBLE);
        }else{
            mLlPhoneNum.setVisibility(View.GONE);
        }
    }

    public String getCameraPicturePath() {
        return cameraPicturePath;
    }

    /**
     * Replaces the path stored by the camera branch; getCameraPicturePath then returns this value.
     */
    public void setCameraPicturePath(String cameraPicturePath) {
        this.cameraPicturePath = cameraPicturePath;
    }

    public void attachActivity(Activity activity){
        mActivity = activity;
    }

    public void attachFragment(Fragment fragment){
        mFragment = fragment;
    }

    public void setHandleView(EditText editText) {
        mHandleView = editText;
    }

    /**
     * Records the requested phone-row state; setItemVisibility also applies it immediately to
     * mLlPhoneNum.
     */
    boolean phoneFlag;
    public void setItemVisibility(boolean phoneFlag) {
        this.phoneFlag = phoneFlag;
        if(phoneFlag){
            mLlPhoneNum.setVisibility(View.VISIBLE);
        }else{
            mLlPhoneNum.setVisibility(View.GONE);
        }
    }
}
