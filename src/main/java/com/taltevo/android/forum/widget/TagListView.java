/*
 * Lays out a list of tags as rows of clickable text views that wrap, with each row a horizontal
 * LinearLayout stacked in this vertical one. addTag stores the list and defers building to a
 * one-shot pre-draw listener, which captures the content width and calls addItemGroup. That method
 * fills one row until the next tag would not fit, then recurses for the next row, with the shared
 * next index carrying the position across calls. Tag clicks go to the listener from
 * setOnItemClickListener, which is read when the click happens.
 */
package com.taltevo.android.forum.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.rest.hotTag.TagDTO;

import java.util.ArrayList;
import java.util.List;

public class TagListView extends LinearLayout {

    private List<TagDTO> tags = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Kept so a later addTag can unregister a listener that has not fired yet.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public TagListView(Context context) {
        super(context);
        init();
    }

    public TagListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Rows are built in a pre-draw pass because the measured width is unknown before layout. The
     * listener removes itself, and a new call replaces one still pending, so only the latest runs,
     * once. next is reset so layout restarts from the first tag.
     */
    public void addTag(List<TagDTO> tags) {
        this.tags = tags;
        next = 0;
        // Clears the old rows before new ones are built for the new list.
        removeAllViewsInLayout();
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the listener run once per addTag, not on every
                // frame.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // Content width available to rows, read at pre-draw time when measurement is done.
                valueWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                addItemGroup();
                // Returning true lets the current frame draw.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Inner width captured by the latest pre-draw listener and used by every row built after it.
     */
    private int valueWidth;
    /**
     * Index of the first tag not yet placed; addTag resets it and each recursive addItemGroup call
     * resumes from it.
     */
    private int next;
    /**
     * add label view
     */
    private void addItemGroup() {
        //add container
        LinearLayout group = new LinearLayout(getContext());
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setPadding(dp2px(16), dp2px(5), dp2px(16), dp2px(5));
        // The row is added before the space check, so when spaceWidth <= 0 an empty row stays and
        // no tags are placed.
        addView(group, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Usable width after the row's 16dp side paddings, reduced by each tag placed.
        int spaceWidth = valueWidth - group.getPaddingLeft() - group.getPaddingRight();
        if (spaceWidth <= 0) {
            return;
        }

        while (next < tags.size()) {
            TextView tv = new TextView(getContext());
            tv.setTextAppearance(getContext(), R.style.Sdk_TextAppearance_Gray_Light_Normal);
            tv.setBackgroundResource(R.drawable.shape_bg_white);
            tv.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The left margin goes only between tags, never before the first tag in a row.
            if (group.getChildCount() != 0) {
                params.setMargins(dp2px(8), 0, 0, 0);
            }

            final TagDTO tagDTO = tags.get(next);
            // Width covers text, padding and margin, all the space the tag takes; text 60 +
            // padding 20 + 20 + margin 16 gives 116 px.
            int width = (int) tv.getPaint().measureText(tagDTO.getName()) + tv.getPaddingLeft() + tv.getPaddingRight() + params.leftMargin + params.rightMargin;

            // a tag wider than an empty row still gets its own row
            if (spaceWidth < width && group.getChildCount() != 0) {//create a new label container
                // next still points at this tag, so the next row starts with it.
                break;
            }

            // on item click
            tv.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Read at click time, so a listener set after the rows are built still
                    // receives clicks.
                    if ( onItemClickListener != null) {
                        onItemClickListener.onItemClick(tagDTO);
                    }
                }
            });

            //set content
            tv.setText(tagDTO.getName());
            group.addView(tv, params);
            // With spaceWidth 200 and width 116, 84 is left and a next tag of 90 starts a new row.
            spaceWidth -= width;
            next++;
        }

        //left, create a new label container
        if (next < tags.size()) {
            // Recursion adds one stack level per row.
            addItemGroup();
        }
    }

    /**
     * Converts a dp count to pixels through WidgetUtils.
     */
    private int dp2px(int px) {
        return WidgetUtils.dp2px(getContext(), px);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(TagDTO tag);
    }
}
