/*
 * Shows a one-row form field with a title and a content text that the user fills in by tapping the
 * row; the tap is only forwarded to the onClickListener set by the owner. Results come back
 * through onActivityResult, keyed by the REQUEST_ codes. Each code stores different state, such as
 * a community id, an address, tags, a visible scope or a content category, and then rewrites the
 * content text. The getters expose that state, while getString, checkValid and the drafts work
 * only on the content text. The methods that touch views need getView to have inflated the layout
 * first.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.PostCategory;
import com.taltevo.android.modual.address.model.Address;
import com.taltevo.android.modual.category.ActivityTagChoosenFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.visibility.VisibleRegionType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EditSubMenu extends EditView {
    public static final int REQUEST_RENTING_RESULT = 1;
    public static final int REQUEST_VISIBLE_SCOPE = 3;
    public static final int REQUEST_TAGS = 4;
    public static final int REQUEST_LOCATION_BY_MAP = 5;
    public static final int REQUEST_ACTIVITY_TAG = 6;
    public static final int REQUEST_CONTENT_CATEGORY = 7;
    public static final int REQUEST_BULLETIN_VISIBLE_SCOPE = 8;

    private Context mContext;
    private String mTitle;
    private String mHint;
    private LinearLayout mLayout;
    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageButton mIbButton;
    private View view;
    private View topDivider;
    private View dividerMargin;
    private View dividerNoMarin;
    private boolean hasMargin=false;
    private boolean setDefaultScope = true;
    private Address address;

    private onClickListener mClickListener;
    private Bundle mBundle;
    private long selectedId;
    private long scopeId = 0;
    /**
     * This label is shown at inflation only when defaults are on and tagName is visible_scope;
     * with defaults off it becomes empty and scopeId is reset.
     */
    private String scopeDisplay = "请选择";
    private String tags = "";
    private long tagId = 0;
    /**
     * This content category id holds until a REQUEST_CONTENT_CATEGORY result replaces it.
     */
    private long contentCategoryId = 1001L;
    private List<Long> selectVisibleRegionIdList = new ArrayList<>();
    private long visibleRegionId;
    private byte visibleRegionType;
    private Long embedAppId = 0L;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The row layout is the only view wired to this listener, so only taps on it reach the
            // owner's callback.
            switch (v.getId()) {
                case R.id.editer_sub_menu_layout:
                    if (mClickListener != null) {
                        mClickListener.onClick();
                    }
                    break;
            }
        }
    };

    /**
     * The id argument is not stored by any of the constructors.
     */
    public EditSubMenu(int id, String tagName, Context context, String title, String hint) {
        super(tagName);
        mContext = context;
        mTitle = title;
        mHint = hint;
        hasMargin = false;
    }

    public EditSubMenu(int id, String tagName, Context context, String title, String hint , boolean hasMargin) {
        super(tagName);
        mContext = context;
        mTitle = title;
        mHint = hint;
        this.hasMargin = hasMargin;
    }

    public EditSubMenu(int id, String tagName, Context context, String title, String hint , boolean hasMargin, boolean setDefaultScope) {
        super(tagName);
        mContext = context;
        mTitle = title;
        mHint = hint;
        this.hasMargin = hasMargin;
        this.setDefaultScope = setDefaultScope;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if(null == view) {
            view = inflater.inflate(R.layout.topic_editer_sub_menu, root, false);
            topDivider = view.findViewById(R.id.top_divider);
            mLayout = (LinearLayout) view.findViewById(R.id.editer_sub_menu_layout);
            mTvTitle = (TextView) view.findViewById(R.id.editer_sub_menu_title);
            mTvContent = (TextView) view.findViewById(R.id.editer_sub_menu_content);
            mIbButton = (ImageButton) view.findViewById(R.id.editer_sub_menu_button);
            dividerMargin = view.findViewById(R.id.divider_margin);
            dividerNoMarin = view.findViewById(R.id.divider_no_margin);

            // The layout has two alternative dividers, and exactly one is shown, depending on
            // hasMargin.
            if (hasMargin){
                dividerMargin.setVisibility(View.VISIBLE);
                dividerNoMarin.setVisibility(View.GONE);
            }else {
                dividerMargin.setVisibility(View.GONE);
                dividerNoMarin.setVisibility(View.VISIBLE);
            }

            mTvTitle.setText(mTitle);
            mTvContent.setHint(mHint);

            // Switching on a String throws NullPointerException if tagName is null, so this
            // default path needs a tag name.
            if (setDefaultScope) {
                switch (tagName) {
                    case "visible_scope":
                        mTvContent.setText(scopeDisplay);
                        break;
                    case "category_constant":
                        mTvContent.setText(PostCategory.TOPIC.getCategory());
                        break;
                    default:
                        break;
                }
            } else {
                // With defaults off, the scope starts at 0, which still lets setCurrentScope fill
                // it in even when canOverride is false.
                scopeId = 0;
                scopeDisplay = "";
            }

            mLayout.setOnClickListener(mMildClickListener);
        }

        return view;
    }

    public View getView() {
        return view;
    }

    public void showTopDivider(boolean isShow){
        // topDivider exists only after getView, so this must be called after inflation.
        topDivider.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean checkValid() {
        // Before inflation the field counts as valid; after inflation the content text must not be
        // empty.
        return mTvContent == null || !TextUtils.isEmpty(mTvContent.getText());
    }

    @Override
    public String getString() {
        return mTvContent.getText().toString();
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> sparseArray) {
        if (mTvContent != null && this.tagName != null) {
            // A missing content entry sets null, which TextView shows as empty; a missing
            // selectedId falls back to "0", so Long.valueOf gets a parseable value.
            mTvContent.setText(sparseArray.get((cacheMainKey + this.tagName + "content").hashCode()));
            selectedId = Long.valueOf(sparseArray.get((cacheMainKey + this.tagName + "selectedId").hashCode(), "0"));
        }
    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> sparseArray) {
        if (mTvContent != null && this.tagName != null) {
            // The two entries share one prefix and are told apart by their suffix before hashing
            // to int keys, matching the keys useDraft reads.
            sparseArray.put((cacheMainKey + this.tagName + "selectedId").hashCode(), String.valueOf(selectedId));
            sparseArray.put((cacheMainKey + this.tagName + "content").hashCode(), mTvContent.getText().toString());
        }
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setOnClickListener(onClickListener l) {
        mClickListener = l;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data leave all earlier state and text as they
        // were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        mBundle = data.getExtras();

        switch (requestCode) {
            case REQUEST_RENTING_RESULT:
                selectedId = mBundle.getLong("key_community_id", 0);
                // The shown text is the city-community name followed directly by the community
                // name, with no separator.
                mTvContent.setText(mBundle.getString("city-communityName") + mBundle.getString("key_community_name"));
                break;
            case REQUEST_LOCATION_BY_MAP:
                address = (Address) data.getSerializableExtra("key_poi_info");
                mTvContent.setText(address.getAddress());
                break;
            case REQUEST_TAGS:
                tags = mBundle.getString("key_activity_category_name","");
                mTvContent.setText(tags);
                break;
            case REQUEST_ACTIVITY_TAG:
                tags = mBundle.getString("key_activity_category_name","");
                tagId = mBundle.getLong("key_activity_category_id",
                        ActivityTagChoosenFragment.ALL_CATEGORY_ID);
                mTvContent.setText(tags);
                break;
            case REQUEST_VISIBLE_SCOPE:
                // The id list is replaced only when the JSON parses to a non-null list; otherwise
                // the earlier list stays while the scope id, display and type still update.
                String selectJson = data.getStringExtra("key_select_region_id_list");
                List<Long> ids = GsonHelper.fromJson(selectJson, new TypeToken<List<Long>>(){}.getType());
                if(ids!=null){
                    selectVisibleRegionIdList.clear();
                    selectVisibleRegionIdList.addAll(ids);
                }
                scopeId = data.getLongExtra("key_forum_id", 0);
                scopeDisplay = data.getStringExtra("key_display");
                visibleRegionType = data.getByteExtra("key_visible_region_type", (byte) 0);
                mTvContent.setText(scopeDisplay);
                break;
            case REQUEST_CONTENT_CATEGORY:
                // getByte returns 0 when the extra is absent, and that code is then looked up like
                // any other.
                byte code = mBundle.getByte("key_post_category_code");
                PostCategory category = PostCategory.fromCode(code);
                contentCategoryId = category.getContentCategoryId();
                embedAppId = category.getEmbedAppId();
                mTvContent.setText(category.getCategory());
                break;
            case REQUEST_BULLETIN_VISIBLE_SCOPE:
                // Unlike REQUEST_VISIBLE_SCOPE, this result reads the id from key_id and stores a
                // single visibleRegionId rather than a list of ids.
                scopeId = data.getLongExtra("key_id", 0);
                scopeDisplay = data.getStringExtra("key_display");
                visibleRegionId = data.getLongExtra("key_visible_region_id", 0);
                visibleRegionType = data.getByteExtra("key_visible_region_type", (byte) 0);
                mTvContent.setText(scopeDisplay);
                break;
        }

    }

    /**
     * Applies only when canOverride is true or no scope is set yet (scopeId is 0). Null arguments
     * become defaults: scope id 1, region id 0 and the COMMUNITY type code. For example, a call
     * with null ids and canOverride false on a fresh field sets scopeId to 1, so a second such
     * call then changes nothing. The content view must already exist.
     */
    public void setCurrentScope(Long scopeId, String scopeDisplay,
                                Long visibleRegionId, Byte visibleRegionType,
                                boolean canOverride) {
        if (canOverride || this.scopeId == 0L) {
            this.scopeId = scopeId == null ? 1L : scopeId;
            this.scopeDisplay = scopeDisplay;
            this.visibleRegionId = visibleRegionId == null ? 0 : visibleRegionId;
            this.visibleRegionType = visibleRegionType == null ? VisibleRegionType.COMMUNITY.getCode() : visibleRegionType;
            mTvContent.setText(scopeDisplay);
        }
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public long getSelectedId() {
        return selectedId;
    }

    public long getScopeId() {
        return scopeId;
    }

    public String getTags() {
        return tags;
    }

    public long getTagId() {
        return tagId;
    }

    public Address getAddress() {
        return address;
    }

    public long getContentCategoryId() {
        return contentCategoryId;
    }

    /**
     * The boxed embedAppId is unboxed here; it starts at 0 and changes only on a
     * REQUEST_CONTENT_CATEGORY result.
     */
    public long getEmbedAppId() {
        return embedAppId;
    }

    public long getVisibleRegionId() {
        return visibleRegionId;
    }

    public byte getVisibleRegionType() {
        return visibleRegionType;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this field's state.
     */
    public List<Long> getSelectVisibleRegionIdList() {
        return selectVisibleRegionIdList;
    }

    @Override
    public String toString() {
        // Same as getString: the current content text, which needs the inflated view.
        return mTvContent.getText().toString();
    }

    /**
     * Called when the row is tapped; it takes no arguments, so the receiver has to know which
     * field it registered on.
     */
    public interface onClickListener {
        public void onClick();
    }
}
