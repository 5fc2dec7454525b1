/*
 * Wraps a support ActionBar with a custom layout that holds a title row and a search field, and
 * switches between the two. The constructor calls initViews, initListener and initData in that
 * order, because the listeners are attached to views that initViews looks up. Search text is
 * passed to OnKeywordChangeListener only while the bar is searchable, and title taps go to
 * OnTitleClickListener, whose return value decides whether the arrow icon stays.
 */
package com.taltevo.android.contacts.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;

public class ContactsActionBar {
    
    private final static String TAG = ContactsActionBar.class.getSimpleName();

    private Activity mActivity;
    private ActionBar mActionBar;
    /**
     * Controls both openSearch and keyword forwarding, and can change at runtime through
     * setSearchable.
     */
    private boolean mIsSearchable;
    /**
     * Root of the custom layout set on the action bar; every lookup through findViewById goes
     * through it.
     */
    private View mCustomView;
    private SearchView mSvSearchView;
    private EditText mEtSearchKeyword;
    private RelativeLayout mRlSearchContainer;
    private RelativeLayout mRlTitleContainer;
    private TextView mTvTitle;

    private OnKeywordChangeListener mOnKeywordChangeListener;
    private OnTitleClickListener mOnTitleClickListener;


    /**
     * Not searchable by default: openSearch does nothing and keyword changes are not forwarded
     * until setSearchable(true) is called.
     */
    public ContactsActionBar(Activity activity, ActionBar actionBar) {
        this(activity, actionBar, false);
    }
    
    public ContactsActionBar(Activity activity, ActionBar actionbar, boolean isSearchable) {
        mActivity = activity;
        mActionBar = actionbar;
        mIsSearchable = isSearchable;
        initViews();
        initListener();
        initData();
    }

    private void initViews() {
        // The built-in title is hidden and the custom view is enabled, so the title appears only
        // through mTvTitle.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.view_contacts_actionbar);

        mCustomView = mActionBar.getCustomView();
        mSvSearchView = (SearchView)findViewById(R.id.sv_searchview);
        // The view is set non-iconified, cleared of focus and then collapsed, so the search box
        // starts closed and unfocused.
        mSvSearchView.setIconified(false);
        mSvSearchView.setQueryHint("搜索");
        mSvSearchView.clearFocus();
        mSvSearchView.onActionViewCollapsed();
        // Looks up the SearchView's inner EditText by the search_src_text id so it can be styled
        // and its text watched directly.
        mEtSearchKeyword = (EditText) mSvSearchView.findViewById(R.id.search_src_text);
        mEtSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtSearchKeyword.setTextSize(16f);
        mEtSearchKeyword.setTextColor(mActivity.getResources().getColor(R.color.sdk_color_008));
        // The field stays disabled until openSearch enables it, so it cannot take input while the
        // title row is showing.
        mEtSearchKeyword.setEnabled(false);

        mRlSearchContainer = (RelativeLayout) findViewById(R.id.relative_search_container);
        mRlTitleContainer = (RelativeLayout) findViewById(R.id.relative_title_container);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void initListener() {
        mRlTitleContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null != mOnTitleClickListener) {
                    // A false return from the listener removes the arrow icon; a true return
                    // leaves the current arrow in place.
                    if (!mOnTitleClickListener.onTitleClick()) {
                        nonewardArrow();
                    }
                }
            }
        });
        mEtSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each of the three callbacks checks both the listener and mIsSearchable at call
                // time, so text changes made while the bar is not searchable are dropped,
                // including those from setKeyword.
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
    }

    private void initData() {

    }

    /**
     * Returns null instead of throwing when the action bar has no custom view.
     */
    private View findViewById(int id) {
        return mCustomView == null ? null : mCustomView.findViewById(id);
    }

    /**
     * 展开搜索视图
     */
    public void openSearch() {
        // Does nothing when the bar is not searchable; otherwise it swaps the title row for the
        // search row, then enables and expands the field.
        if (mIsSearchable) {
            mRlTitleContainer.setVisibility(View.GONE);
            mRlSearchContainer.setVisibility(View.VISIBLE);
            mEtSearchKeyword.setEnabled(true);
            mSvSearchView.onActionViewExpanded();
        }
    }
    
    /**
     * 收起搜索视图
     */
    public void closeSearch() {
        // Runs whatever mIsSearchable is, undoing openSearch so the title row is visible again.
        mSvSearchView.clearFocus();
        mSvSearchView.onActionViewCollapsed();
        mEtSearchKeyword.setEnabled(false);
        mRlSearchContainer.setVisibility(View.GONE);
        mRlTitleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * set title
     */
    public void setTitle(@NonNull String title) {
        mTvTitle.setText(title);
    }

    /**
     * set hint
     */
    public void setQueryHint(String hint) {
        mSvSearchView.setQueryHint(hint);
    }

    /**
     * 箭头向上
     */
    public void upwardArrow() {
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_unfold_grey);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
        // set compound-drawable padding
        mTvTitle.setCompoundDrawablePadding(StaticUtils.dpToPixel(5));
    }

    /**
     * 箭头向下
     */
    public void downwardArrow() {
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_fold_grey);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvTitle.setCompoundDrawables(null, null, drawable, null);
        mTvTitle.setCompoundDrawablePadding(StaticUtils.dpToPixel(5));
    }

    /**
     * 没有箭头图标
     */
    public void nonewardArrow() {
        // The padding is reset to 0 along with the drawable, so no gap remains after the title.
        mTvTitle.setCompoundDrawables(null, null, null, null);
        mTvTitle.setCompoundDrawablePadding(0);
    }

    public ActionBar getSupportActionBar() {
        return mActionBar;
    }

    /**
     * set keyword
     */
    public void setKeyword(String keyword) {
        // Setting the text fires the TextWatcher, so on a searchable bar with a listener this is
        // reported like typed input.
        mEtSearchKeyword.setText(keyword);
    }

    public void setSearchable(boolean searchable) {
        mIsSearchable = searchable;
    }

    public boolean isSearchable() {
        return mIsSearchable;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mOnTitleClickListener = listener;
    }

    public void setOnKeywordChangeLisetener(OnKeywordChangeListener listener) {
        mOnKeywordChangeListener = listener;
    }

    /**
     * Mirrors the three TextWatcher callbacks with the same arguments, delivered only while the
     * bar is searchable.
     */
    public interface OnKeywordChangeListener {
        void beforeKeywordChanged(CharSequence s, int start, int count, int after);
        void onKeywordChanged(CharSequence s, int start, int before, int count);
        void afterKeywordChanged(Editable s);
    }

    /**
     * Return true to keep the current arrow icon, or false to have it removed.
     */
    public interface OnTitleClickListener {
        public boolean onTitleClick();
    }
    
}
