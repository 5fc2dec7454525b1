package com.taltevo.android.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.rest.ui.forum.TopicFilterDTO;

/**
 * The bar over the topic list: the scope (which parks) and the category the list is filtered by;
 * a tap on either opens its chooser.
 */
public class ForumFilterView extends LinearLayout {

    private TextView tvScope;
    private TextView tvCategory;

    public ForumFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.forum_filter_view, this, true);
        tvScope = (TextView) findViewById(R.id.tv_scope);
        tvCategory = (TextView) findViewById(R.id.tv_category);
    }

    public void setLayoutScopeFilterClickListener(View.OnClickListener listener) {
        findViewById(R.id.layout_scope_filter).setOnClickListener(listener);
    }

    public void setLayoutCategoryFilterClickListener(View.OnClickListener listener) {
        findViewById(R.id.layout_category_filter).setOnClickListener(listener);
    }

    /** Shows the chosen scope; only admins may pick another one. */
    public void updateScopeFilter(TopicFilterDTO item, boolean isAdmin) {
        setScopeName(item == null ? "" : item.getName());
        findViewById(R.id.layout_scope_filter).setEnabled(isAdmin);
    }

    public void setScopeName(String name) {
        tvScope.setText(name);
    }

    public void setCategoryName(String name) {
        tvCategory.setText(name);
    }

    public TextView getTvScope() {
        return tvScope;
    }

    public TextView getTvCategory() {
        return tvCategory;
    }
}
