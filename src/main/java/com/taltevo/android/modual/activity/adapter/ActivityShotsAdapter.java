/*
 * Fills a list with activity cards showing poster, subject, start time, location with an optional
 * guest, tag, an expired note and the enrolled-user count. getView inflates or reuses a row,
 * fetches its Holder from the view tag and binds the ActivityDTO at that position. A null list is
 * treated as empty.
 */
package com.taltevo.android.modual.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.activity.ActivityDTO;

import java.util.ArrayList;
import java.util.List;

public class ActivityShotsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this with the caller's list, which may be null; getCount and
     * getItem both check for that.
     */
    private List<ActivityDTO> activityDTOs = new ArrayList<ActivityDTO>();

    public ActivityShotsAdapter(Context context, List<ActivityDTO> activityDTOs) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.activityDTOs = activityDTOs;
    }

    @Override
    public int getCount() {
        return activityDTOs == null ? 0 : activityDTOs.size();
    }

    @Override
    public ActivityDTO getItem(int position) {
        return activityDTOs == null ? null : activityDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_activity, parent, false);
        }

        final ActivityDTO activityDTO = getItem(position);
        // Caching the Holder in the view's tag means findViewById runs once per row view rather
        // than on every bind.
        final Holder holder = getHolder(convertView);
        holder.bindView(activityDTO);
        return convertView;
    }


    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }


    private class Holder {

        NetworkImageView imgPoster;
        TextView tvTitle;
        TextView tvTime;
        TextView tvAddress;
        TextView tvTag;
        TextView tvDesc;
        TextView tvEnrollCount;

        public Holder(View view) {
            imgPoster = (NetworkImageView) view.findViewById(R.id.img_poster);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvTag = (TextView) view.findViewById(R.id.tv_tag);
            tvDesc = (TextView) view.findViewById(R.id.tv_desc);
            tvEnrollCount = (TextView) view.findViewById(R.id.tv_enroll_count);
        }

        /**
         * <p>活动适配</p>
         * @param activityDTO
         */
        public void bindView(ActivityDTO activityDTO) {
            // Rows without a poster URL hide the image entirely rather than show a placeholder.
            if (activityDTO.getPosterUrl() != null) {
                RequestManager.applyPortrait(imgPoster, activityDTO.getPosterUrl());
                imgPoster.setVisibility(View.VISIBLE);
            } else {
                imgPoster.setVisibility(View.GONE);
            }

            // A null or empty subject falls back to the default subject string.
            if (TextUtils.isEmpty(activityDTO.getSubject())) {
                tvTitle.setText(R.string.activity_subject_default);
            } else {
                tvTitle.setText(activityDTO.getSubject());
            }

            // The start time goes through TimeUtils.format4Activity before display.
            tvTime.setText(TimeUtils.format4Activity(activityDTO.getStartTime()));

            //嘉宾
            if (!Utils.isNullString(activityDTO.getGuest())) {
                // With a guest the line reads the location, then the guest label, then the guest's
                // name, all joined without separators.
                tvAddress.setText(activityDTO.getLocation() + context.getString(R.string.activity_honored_guest) + activityDTO.getGuest());
            } else {
                tvAddress.setText(activityDTO.getLocation());
            }

            // Empty tags hide the view, and non-empty ones set it visible again, since the row may
            // have been recycled from a hidden one.
            if(TextUtils.isEmpty(activityDTO.getTag())) {
                tvTag.setVisibility(View.GONE);
            }else{
                tvTag.setText(activityDTO.getTag());
                tvTag.setVisibility(View.VISIBLE);
            }

            // Only process status 3 shows the expired note; null and every other value hide it.
            if (activityDTO.getProcessStatus() != null
                    && activityDTO.getProcessStatus() == 3){
                tvDesc.setText(R.string.activity_expired);
                tvDesc.setVisibility(View.VISIBLE);
            }else{
                tvDesc.setVisibility(View.GONE);
            }

            // The count is appended straight after the label text with no separator.
            tvEnrollCount.setText(context.getString(R.string.activity_enroll_user_count) + activityDTO.getEnrollUserCount());
        }
    }
}
