/*
 * A titled group header inflated from group_title_layout, with a text title and a top divider line
 * that can be shown or hidden. The view as a whole can also be shown or collapsed. All three
 * constructors share one init.
 */
package com.taltevo.android.forum.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;

public class GroupTitleView extends FrameLayout {

    private TextView tvTitle;
    private View topLine;

    public GroupTitleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GroupTitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupTitleView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The layout is attached to this FrameLayout, so layout already refers to this view and
        // the lookups find its children.
        View layout = LayoutInflater.from(context).inflate(R.layout.group_title_layout, this, true);
        tvTitle = (TextView) layout.findViewById(R.id.tv_title);
        topLine = layout.findViewById(R.id.top_line);
    }

    public void setTitle(CharSequence title){
        tvTitle.setText(title);
    }

    public void showTopLine(boolean isShow){
        // Hiding uses GONE, so the line takes no space in the header.
        topLine.setVisibility(isShow ? VISIBLE : GONE);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public void hide(){
        setVisibility(GONE);
    }
}
