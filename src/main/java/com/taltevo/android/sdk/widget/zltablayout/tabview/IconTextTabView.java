/*
 * Tab view with a title and two network-loaded icons, one for the normal state and one for the
 * selected state. setSelected switches which icon is visible and passes the state to the title
 * TextView. ZLTabLayout creates it for STYLE_TEXT_ICON.
 */
package com.taltevo.android.sdk.widget.zltablayout.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

public class IconTextTabView extends LinearLayout implements BaseTabView{

    private TextView mTvTitle;
    private NetworkImageView mIvIcon;
    private NetworkImageView mIvIconSelected;

    /**
     * Stored by two of the constructors. Nothing else in this class reads it.
     */
    private AttributeSet mAttrs;

    /**
     * The selection flag is kept here because setSelected replaces View's own version without
     * calling super.
     */
    private boolean mSelected;

    public IconTextTabView(Context context) {
        super(context);
        init();
    }

    public IconTextTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttrs = attrs;
        init();
    }

    public IconTextTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAttrs = attrs;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_item_with_text_icon, this);
        mIvIcon = (NetworkImageView) findViewById(R.id.iv_icon);
        mIvIconSelected = (NetworkImageView) findViewById(R.id.iv_icon_selected);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    /**
     * Loads the URL through RequestManager into the normal-state icon, together with a transparent
     * color and a default icon resource.
     */
    public void setNormalIconUrl(String normalIconUrl) {
        RequestManager.applyPortrait(mIvIcon, R.color.bg_transparent, R.drawable.ic_association_default_normal, normalIconUrl);
    }

    public void setSelectedIconUrl(String selectedIconUrl) {
        RequestManager.applyPortrait(mIvIconSelected, R.color.bg_transparent, R.drawable.ic_association_default_selected, selectedIconUrl);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Exactly one of the two icons is visible after this runs. Until it is first called, the icons
     * keep whatever visibility the inflated layout gave them.
     */
    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        mIvIcon.setVisibility(mSelected ? GONE:VISIBLE);
        mIvIconSelected.setVisibility(mSelected ? VISIBLE:GONE);
        mTvTitle.setSelected(selected);
    }

    @Override
    public void onSelected() {
        setSelected(true);
    }

    @Override
    public void onUnselected() {
        setSelected(false);
    }
}
