/*
 * Draws a step timeline in a RecyclerView, where each item is a label with a dot and a connector
 * line on each side. Steps up to the index passed as current are drawn as reached, and later steps
 * as pending. The connector width is computed once from the screen width and the number of steps,
 * and it is applied to every item on bind.
 */
package com.taltevo.android.vendor.modual.park.apply.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.ViewHolder> {
    private List<String> mLists = new ArrayList<>();
    /**
     * Zero-based index of the last reached step. -1 marks no step as reached, and a value at or
     * past the last index marks every step as reached, since onBindViewHolder tests i <= mCurrent.
     */
    private int mCurrent;
    private int mLineWidth;
    public TimelineAdapter(Context context, int current, List<String> lists) {
        this.mLists = lists;
        this.mCurrent = current;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Each step has two lines, hence the division by n*2, after 200 px and 24 px per step are
        // subtracted. With 1080 px and 4 steps: (1080 - 200 - 96) / 8 = 98 px per line, and
        // integer division drops any remainder. An empty list divides by zero here.
        mLineWidth = ((screenWidth - 200 - 24 * lists.size()) / (lists.size() * 2));
    }

    @Override
    public TimelineAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_timeline, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimelineAdapter.ViewHolder viewHolder, int i) {
        viewHolder.text.setText(mLists.get(i));
        // Both lines are reset to visible first, because a recycled holder may still have one of
        // them hidden from its previous position.
        viewHolder.firstLine.setVisibility(View.VISIBLE);
        viewHolder.lastLine.setVisibility(View.VISIBLE);
        if (i == 0) {// 第一个 则隐藏第一条线
            viewHolder.firstLine.setVisibility(View.INVISIBLE);
        } else if (i == getItemCount() - 1) { //最后一个 则隐藏最后一条线
            viewHolder.lastLine.setVisibility(View.INVISIBLE);
        }
        // Example with current 1 and 4 steps: step 0 draws both lines with divider_common. Step 1
        // draws its first line with divider_common and its last line with
        // divider_activity_bg_color. Steps 2 and 3 draw both lines with divider_activity_bg_color.
        if (i <= mCurrent) { // 已完成的状态
            viewHolder.dot.setImageResource(R.drawable.parking_info_step_current_icon);
            viewHolder.text.setTextColor(ContextCompat.getColor(viewHolder.text.getContext(), R.color.sdk_color_099));
            viewHolder.firstLine.setBackgroundDrawable(ContextCompat.getDrawable(viewHolder.text.getContext(), R.drawable.divider_common));
            if (i == mCurrent) { // 最后一个走到的地方细线用跟后面一样的颜色
                viewHolder.lastLine.setBackgroundDrawable(ContextCompat.getDrawable(viewHolder.lastLine.getContext(), R.drawable.divider_activity_bg_color));
            } else {
                viewHolder.lastLine.setBackgroundDrawable(ContextCompat.getDrawable(viewHolder.lastLine.getContext(), R.drawable.divider_common));
            }
        } else { // 状态未到达
            viewHolder.dot.setImageResource(R.drawable.parking_info_step_next_icon);
            viewHolder.text.setTextColor(ContextCompat.getColor(viewHolder.text.getContext(), R.color.sdk_color_gray_light));
            viewHolder.firstLine.setBackgroundDrawable(ContextCompat.getDrawable(viewHolder.firstLine.getContext(), R.drawable.divider_activity_bg_color));
            viewHolder.lastLine.setBackgroundDrawable(ContextCompat.getDrawable(viewHolder.lastLine.getContext(), R.drawable.divider_activity_bg_color));
        }
        // The width is set again on every bind, so recycled views also get the computed width; the
        // existing layout params object is changed in place.
        viewHolder.firstLine.getLayoutParams().width = mLineWidth;
        viewHolder.lastLine.getLayoutParams().width = mLineWidth;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View firstLine;
        View lastLine;
        ImageView dot;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
            dot = (ImageView) itemView.findViewById(R.id.dot);
            firstLine = itemView.findViewById(R.id.first_line);
            lastLine = itemView.findViewById(R.id.last_line);
        }
    }
}
