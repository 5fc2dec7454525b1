/*
 * Replaces a support ActionBar's standard title with a custom view that holds a title line and a
 * SearchView, and switches between the two containers. The constructor finds the views first, then
 * attaches listeners to the search text field found inside the SearchView, so initViews must run
 * before initListener. Text changes in that field reach the OnKeywordChangeListener only while the
 * bar is searchable, and the close button reports to the OnCloseListener. Search starts collapsed
 * with its text field disabled; openSearch and closeSearch swap the visible container and toggle
 * that field.
 */
package com.taltevo.android.vendor.modual.communityenterprise.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;

public class BuildingActionBar {
    private static final String TAG = "ContactsActionBar";

    private Activity mActivity;
    private ActionBar mActionBar;

    private RelativeLayout mRlTitleContainer;
    private RelativeLayout mRlSearchContainer;

    private View mCustomView;
    private TextView mTvTitle;
    //search_src_text
    private EditText mEtSearchKeyword;
    private SearchView mSvSearchView;

    /**
     * Gates openSearch and every keyword callback, and can change later through setSearchable.
     */
    private boolean mIsSearchable;

    private OnTitleClickListener mOnTitleClickListener;
    private OnKeywordChangeListener mOnKeywordChangeListener;
    private OnCloseListener mOnCloseListener;

    public BuildingActionBar(Activity activity, ActionBar actionBar) {
        this(activity, actionBar, false);
    }

    public BuildingActionBar(Activity activity, ActionBar actionBar, boolean isSearchable) {
        mActivity = activity;
        mActionBar = actionBar;
        mIsSearchable = isSearchable;
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.view_building_actionbar);
        mCustomView = mActionBar.getCustomView();

        //set search icon item
        mSvSearchView = (SearchView)findViewById(R.id.sv_searchview);
        // The view is expanded, then focus is cleared and it is collapsed at once, so the bar
        // opens with search shut and no field holding focus.
        mSvSearchView.setIconified(false);
        mSvSearchView.setQueryHint("搜索");
        mSvSearchView.clearFocus();
        mSvSearchView.onActionViewCollapsed();

        // search_src_text is the id of the query field inside the support SearchView;
        // IME_ACTION_SEARCH puts a search action on the soft keyboard.
        mEtSearchKeyword = (EditText)mSvSearchView.findViewById(R.id.search_src_text);
        int imeOptions = EditorInfo.IME_ACTION_SEARCH;
        mEtSearchKeyword.setImeOptions(imeOptions);
        mEtSearchKeyword.setTextSize(16);
        mEtSearchKeyword.setTextColor(mActivity.getResources().getColor(R.color.sdk_color_008));
        // The field stays disabled until openSearch enables it.
        mEtSearchKeyword.setEnabled(false);

        mRlTitleContainer = (RelativeLayout)findViewById(R.id.relative_title_container);
        mRlSearchContainer = (RelativeLayout)findViewById(R.id.relative_search_container);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
    }

    private void initListener() {
        mEtSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each callback reads the listener and the flag on every change, so a listener set
                // after construction is still called, and changes made while unsearchable,
                // including those from setKeyword, are dropped.
                if (null != mOnKeywordChangeListener && mIsSearchable) {
                    mOnKeywordChangeListener.beforeKeywordChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != mOnKeywordChangeListener && mIsSearchable) {
                    mOnKeywordChangeListener.onKeywordChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != mOnKeywordChangeListener && mIsSearchable) {
                    mOnKeywordChangeListener.afterKeywordChanged(s);
                }
            }
        });

        // The handler calls mOnCloseListener with no null check, so setOnCloseListener must be
        // called before the close button can be tapped.
        mSvSearchView.findViewById(R.id.search_close_btn).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                Log.d("aaa", "onClose");
                mOnCloseListener.onClose();
            }
        });
    }

    private void initData() {
    }

    private View findViewById(int resId) {
        // Returns null when the ActionBar gave no custom view, instead of calling through a null
        // reference.
        return null == mCustomView ? null : mCustomView.findViewById(resId);
    }

    public void openSearch() {
        // Does nothing unless the bar is searchable; closeSearch has no such check and always
        // brings the title back.
        if(mIsSearchable) {
            mRlTitleContainer.setVisibility(View.GONE);
            mRlSearchContainer.setVisibility(View.VISIBLE);
            mEtSearchKeyword.setEnabled(true);
            mSvSearchView.onActionViewExpanded();
        }
    }

    public void closeSearch() {
        mSvSearchView.clearFocus();
        mSvSearchView.onActionViewCollapsed();
        mEtSearchKeyword.setEnabled(false);
        mRlSearchContainer.setVisibility(View.GONE);
        mRlTitleContainer.setVisibility(View.VISIBLE);
    }


    public void setTitle(@NonNull String title) {
        mTvTitle.setText(title);
    }

    public void setQueryHint(String hint) {
        mSvSearchView.setQueryHint(hint);
    }

    public void upwardArrow() {
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_unfold_grey);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size; the 5 dp gap is turned into pixels for the screen density.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
        mTvTitle.setCompoundDrawablePadding(StaticUtils.dpToPixel(5));
    }

    public void downwardArrow() {
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_fold_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
        mTvTitle.setCompoundDrawablePadding(StaticUtils.dpToPixel(5));
    }

    public void nonewardArrow() {
        // Clears the right-hand drawable and its padding and leaves the title text as it is.
        mTvTitle.setCompoundDrawables(null, null, null, null);
        mTvTitle.setCompoundDrawablePadding(0);
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    public void setKeyword(String keyword) {
        // Goes through the TextWatcher, so the keyword listener hears it while the bar is
        // searchable.
        mEtSearchKeyword.setText(keyword);
    }

    public void setSearchable(boolean searchable) {
        this.mIsSearchable = searchable;
    }

    public boolean isSearchable() {
        return mIsSearchable;
    }

    public interface OnTitleClickListener {
        boolean onTitleClick();
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        mOnTitleClickListener = onTitleClickListener;
    }

    public interface OnKeywordChangeListener {
        void beforeKeywordChanged(CharSequence s, int start, int count, int after);
        void onKeywordChanged(CharSequence s, int start, int before, int count);
        void afterKeywordChanged(Editable s);
    }

    public void setOnKeywordChangeLisetener(OnKeywordChangeListener onKeywordChangeLisetener) {
        this.mOnKeywordChangeListener = onKeywordChangeLisetener;
    }

    public interface OnCloseListener {
        void onClose();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }
}
