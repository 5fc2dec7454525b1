/*
 * Lists topic scopes as checkbox rows and checks a row when its DTO is in the selected list passed
 * in with the full list. getView inflates a row or reuses one, keeps its Holder in the view tag,
 * and Holder.bindView ties the row's click and check handlers to that row's DTO. A toggle is
 * reported through OnCheckedChangeListener. The adapter never edits either list, so the caller
 * must update the selected list itself and refresh the view.
 */
package com.taltevo.android.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.ui.forum.TopicScopeDTO;

import java.util.ArrayList;
import java.util.List;

public class PostScopeVisibleAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Membership in this list sets each row's starting checked state. It is tested with
	 * List.contains, so it depends on TopicScopeDTO equality.
	 */
	private List<TopicScopeDTO> selectParkGroup = new ArrayList<>();
	private List<TopicScopeDTO> parkGroup = new ArrayList<>();
	private OnCheckedChangeListener mOnCheckedChangeListener;


	public PostScopeVisibleAdapter(Context context, List<TopicScopeDTO> parkGroup, List<TopicScopeDTO> selectParkGroup) {
		this.context = context;
		this.parkGroup = parkGroup;
		this.selectParkGroup = selectParkGroup;
	}

	@Override
	public int getCount() {
		return (parkGroup == null ? 0 : parkGroup.size());
	}

	@Override
	public TopicScopeDTO getItem(int position) {
		// A null list or an out-of-range position returns null instead of throwing.
		return (parkGroup == null || position >= parkGroup.size() || position < 0) ? null : parkGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_visible_scope_chosen, parent, false);
		}
		Holder holder = getHolder(convertView);
		// The divider shows on every row but the last: with 3 items, rows 0 and 1 get one and row
		// 2 does not. parkGroup is read directly here, so position must be in range.
		holder.bindView(parkGroup.get(position), position < getCount() - 1);
		return convertView;
	}
	
	/**
	 * ****************************************************************************
	 * Private Methods
	 * ****************************************************************************
	 */
	private Holder getHolder(View convertView) {
		// The holder lives in the view tag, so a recycled row skips the findViewById lookups.
		Holder holder = (Holder) convertView.getTag();
		if (holder == null) {
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}


	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Receives the new checked state together with the DTO of the row that changed.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked, TopicScopeDTO data);
	}

	/**
	 * ****************************************************************************
	 * Inner Class
	 * ****************************************************************************
	 */
	class Holder {
		CheckBox checkBox;
		TextView tvName;
		View layoutContent;
		View divider;
		
		public Holder(View convertView) {
			checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			layoutContent = convertView.findViewById(R.id.layout_content);
			divider = convertView.findViewById(R.id.divider);
		}
		
		public void bindView(final TopicScopeDTO data, boolean isShowDivider) {
			// A new listener is set on every bind, so a recycled checkbox reports the DTO it now
			// shows, not the one it held before. It is attached before setChecked below, so a
			// state change caused by binding is also passed to the outer listener.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mOnCheckedChangeListener != null) {
						mOnCheckedChangeListener.onCheckedChanged(isChecked, data);
					}
				}
			});
			layoutContent.setOnClickListener(new MildClickListener() {
				@Override
				public void onMildClick(View v) {
					// Tapping anywhere in the row flips the checkbox, which then fires the
					// checkbox listener above.
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
			tvName.setText(data.getName());
			checkBox.setChecked(selectParkGroup.contains(data));
			divider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
		}
	}
}
