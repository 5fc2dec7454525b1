/*
 * Builds the toolbar toggle that shows the user's avatar and a scene label, and passes taps on its
 * root view to a caller-supplied listener. The constructor inflates the layout and wires the
 * click. Callers then place getView() in their toolbar and call updateScene, updateAvatar and
 * setStyle when data or theme change. The scene text and the login check are read from SceneHelper
 * and LocalPreferences on each call, so nothing is cached here.
 */
package com.taltevo.android.vendor.main.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccountNavigationToggleView {
    /**
     * Every instance sets this same tag, so it marks the kind of view rather than one particular
     * instance.
     */
    public static final String VIEW_TAG = AccountNavigationToggleView.class.getName();
    private Context mContext;
    private View mView;

    private CircleImageView mIvAvatar;
    private TextView mTvScene;

    /** Click listener */
    private OnClickListener mOnClickListener;

    public interface OnClickListener {
        void onClick();
    }

    /**
     * Reads mOnClickListener when the tap happens, so a listener set later through
     * setmOnClickListener takes effect, and a null listener makes taps do nothing.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (null != mOnClickListener) {
                mOnClickListener.onClick();
            }
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {
        int WHITE = 0;
        int GREY = 1;
    }

    public AccountNavigationToggleView(Context context, OnClickListener l) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.toolbar_account_navigation_toggle, null);
        mView.setTag(VIEW_TAG);
        mView.setOnClickListener(mMildClickListener);

        mIvAvatar = (CircleImageView) mView.findViewById(R.id.iv_avatar);
        mIvAvatar.setConfig(new NetworkImageView.Config(1));
        mTvScene = (TextView) mView.findViewById(R.id.tv_scene);


        mOnClickListener = l;
    }

    public View getView() {
        return mView;
    }

    public void updateScene() {
        String display;
        // Precedence is title name, then display alias, then plain display. With an empty alias
        // and a non-empty title, the title is shown. With both empty, the plain display is shown.
        if (Utils.isNullString(SceneHelper.getDisplayAlias())) {
            display = SceneHelper.getDisplay();
        } else {
            display = SceneHelper.getDisplayAlias();
        }

        if (!Utils.isNullString(SceneHelper.getTitleName())) {
            display = SceneHelper.getTitleName();
        }
        mTvScene.setText(display);
        // Reads the text back from the view, so a null display, which TextView stores as empty
        // text, also hides the label.
        mTvScene.setVisibility(Utils.isNullString(mTvScene.getText().toString()) ? View.GONE : View.VISIBLE);
    }

    public void updateAvatar(String url) {
        // Only logged-in users get a network portrait; otherwise the avatar keeps whatever it
        // already shows.
        if (LocalPreferences.isLoggedIn(mContext)) {
            RequestManager.applyPortrait(mIvAvatar, R.color.bg_transparent, R.drawable.ic_navigationview_avatar, url);
        }
    }

    public void setStyle(@Style int style) {
        int textColor;
        // Any value other than GREY, including ints outside Style, falls through to the white text
        // colour.
        switch (style) {
            case Style.GREY:
                textColor = R.color.text_black;
                break;

            case Style.WHITE:
            default:
                textColor = R.color.text_white;
                break;
        }
        mTvScene.setTextColor(ContextCompat.getColor(mContext, textColor));
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setmOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

}
