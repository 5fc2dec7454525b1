/*
 * Feeds evaluation items into an Android list view in one of three row layouts and records what
 * the user enters back onto the items. When status is set, every row is a read-only content row
 * showing the stored star rating, a label and text; otherwise each row is a star row, or a star
 * row with a note field when the item's input flag equals the TRUE code. Ratings and notes are
 * written onto the list items themselves, and each rating change asks the hosting
 * EvaluateTaskActivity to recount through checkEvaluateNum, so the context passed in must be that
 * activity.
 */
package com.taltevo.android.vendor.modual.workflow.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.workflow.EvaluateTaskActivity;
import com.taltevo.android.vendor.modual.workflow.model.FlowEvaluateResultCheck;
import com.taltevo.android.vendor.widget.RatingBar;
import com.taltevo.rest.approval.TrueOrFalseFlag;

import java.util.List;

public class EvaluateTaskAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<FlowEvaluateResultCheck> mData;
	/**
	 * When true, every row uses the read-only content layout regardless of the item's input flag.
	 */
	private boolean status;

	/**
	 * Row type codes; they must stay within 0 to getViewTypeCount() minus 1 because the list view
	 * uses them to sort recycled rows.
	 */
	private final int ITEM_CONTENT = 0;
	private final int ITEM_STAR = 1;
	private final int ITEM_STAR_EDIT = 2;

	public EvaluateTaskAdapter(Context context, List<FlowEvaluateResultCheck> lists) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = lists;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public int getItemViewType(int position) {
		if(status){
			return ITEM_CONTENT;
		}else {
			return getItem(position).getDto().getInputFlag() != null && getItem(position).getDto().getInputFlag() == TrueOrFalseFlag.TRUE.getCode()
					? ITEM_STAR_EDIT : ITEM_STAR;
		}
	}

	@Override
	public int getViewTypeCount() {
		// One for each row type code, so the list hands getView only a recycled row of the same
		// type, which the holder cast from its tag relies on.
		return 3;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public FlowEvaluateResultCheck getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		FlowEvaluateResultCheck dto = getItem(position);
		// Row ids are the evaluate item ids, or 0 when the item or its data is missing.
		return dto == null || dto.getDto() == null ? 0 :dto.getDto().getEvaluateItemId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated in the layout of its type; a recycled one already has that layout,
		// see getViewTypeCount.
		if (convertView == null) {
			if(getItemViewType(position) == ITEM_STAR){
				convertView = mInflater.inflate(R.layout.recycler_item_flow_evaluate_star, parent, false);
			}else if(getItemViewType(position) == ITEM_STAR_EDIT){
				convertView = mInflater.inflate(R.layout.recycler_item_flow_evaluate_star_edit, parent, false);
			} else{
				convertView = mInflater.inflate(R.layout.recycler_item_flow_evaluate_content, parent, false);
			}
		}
		FlowEvaluateResultCheck dto = getItem(position);
		// Binding picks the holder by the same type test as inflating, so the holder matches the
		// layout it was built for.
		if(getItemViewType(position) == ITEM_STAR){
			StarViewHolder starViewHolder = getStarHolder(convertView);
			starViewHolder.bindView(position, dto);
		}else if (getItemViewType(position) == ITEM_STAR_EDIT){
			StarEditViewHolder starViewHolder = getStarEditHolder(convertView);
			starViewHolder.bindView(position, dto);
		}else {
			ContentViewHolder cell = getContentHolder(convertView);
			cell.bindView(position, dto);
		}

		return convertView;
	}

	/**
	 * Each of the three holder getters builds its holder on a row's first use and stores it in the
	 * row's tag; later binds reuse it.
	 */
	public ContentViewHolder getContentHolder(View convertView) {
		ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
		if(holder == null) {
			holder = new ContentViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	public StarViewHolder getStarHolder(View convertView) {
		StarViewHolder holder = (StarViewHolder) convertView.getTag();
		if(holder == null) {
			holder = new StarViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	public StarEditViewHolder getStarEditHolder(View convertView) {
		StarEditViewHolder holder = (StarEditViewHolder) convertView.getTag();
		if(holder == null) {
			holder = new StarEditViewHolder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	private class ContentViewHolder {
		TextView name;
		RatingBar ratingBar;
		TextView evaluateType;
		TextView content;
		public ContentViewHolder(View convertView) {
			name = (TextView)convertView.findViewById(R.id.name);
			ratingBar = (RatingBar)convertView.findViewById(R.id.evaluate_star);
			evaluateType = (TextView)convertView.findViewById(R.id.tv_evaluate_type);
			content = (TextView)convertView.findViewById(R.id.content);
		}

		public void bindView(final int position, FlowEvaluateResultCheck resultCheck) {
			if(resultCheck != null && resultCheck.getDto() != null){
				String nameStr = resultCheck.getDto().getName();
				String contentStr = resultCheck.getDto().getContent();
				// The stored star count drives both the bar and the label; a count of 0 or above 4
				// falls to the default label, the same one shown for 5.
				byte ratingStar = resultCheck.getDto().getStar();
				name.setText(nameStr == null ? " " : nameStr);
				ratingBar.setRating(ratingStar);
				// Empty or null text hides the text view, so a recycled row does not keep a
				// previous item's text.
				if(TextUtils.isEmpty(contentStr)){
					content.setVisibility(View.GONE);
				}else {
					content.setVisibility(View.VISIBLE);
					content.setText(contentStr);
				}
				switch (ratingStar) {
					case 1:
						evaluateType.setText("非常差");
						break;
					case 2:
						evaluateType.setText("很差");
						break;
					case 3:
						evaluateType.setText("一般");
						break;
					case 4:
						evaluateType.setText("很好");
						break;
					default:
						evaluateType.setText("非常好");
						break;
				}
			}
		}
	}


	private class StarViewHolder {
		TextView name;
		RatingBar ratingBar;
		TextView evaluateType;
		public StarViewHolder(View convertView) {
			name = (TextView)convertView.findViewById(R.id.name);
			ratingBar = (RatingBar)convertView.findViewById(R.id.evaluate_star);
			evaluateType = (TextView)convertView.findViewById(R.id.tv_evaluate_type);
		}

		public void bindView(final int position, FlowEvaluateResultCheck dto) {
			if(dto != null && dto.getDto() != null){
				final String nameStr = dto.getDto().getName();
				name.setText(nameStr == null ? " " : nameStr);
				// Built anew on each bind so it captures this bind's position; setting it replaces
				// the listener a recycled bar had for another position.
				RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
						// The item is marked as evaluated on its first rating change and is never
						// unmarked here. The item keeps the rating for when a row shows it again.
						if (!mData.get(position).isEvaluate()){
							mData.get(position).setEvaluate(true);
						}
						mData.get(position).setRating(v);
						// The rating is truncated to pick a label, so 3.5 stars shows the label
						// for 3.
						switch ((int)v) {
							case 1:
								evaluateType.setText("非常差");
								break;
							case 2:
								evaluateType.setText("很差");
								break;
							case 3:
								evaluateType.setText("一般");
								break;
							case 4:
								evaluateType.setText("很好");
								break;
							default:
								evaluateType.setText("非常好");
								break;
						}
						((EvaluateTaskActivity)mContext).checkEvaluateNum();
					}
				};
				ratingBar.setOnRatingBarChangeListener(listener);
				// A recycled bar shows the stars and label of the item it shows now, not of the last one.
				ratingBar.setRating(dto.getRating());
				// A stored rating above 0 is replayed through the listener to set the label and
				// mark the item; an unrated item gets an empty label.
				if (dto.getRating() > 0) {
					listener.onRatingChanged(ratingBar, dto.getRating(), false);
				} else {
					evaluateType.setText("");
				}
				((EvaluateTaskActivity)mContext).checkEvaluateNum();
			}

		}
	}

	private class StarEditViewHolder {
		TextView name;
		RatingBar ratingBar;
		TextView evaluateType;
		EditText etNote;
		TextView leftNum;
		// The item the row shows now; the watcher keeps the note on it.
		FlowEvaluateResultCheck item;
		public StarEditViewHolder(View convertView) {
			name = (TextView)convertView.findViewById(R.id.name);
			ratingBar = (RatingBar)convertView.findViewById(R.id.evaluate_star);
			evaluateType = (TextView)convertView.findViewById(R.id.tv_evaluate_type);
			etNote = (EditText) convertView.findViewById(R.id.et_note);
			leftNum = (TextView)convertView.findViewById(R.id.tv_leftnum);
			// Caps the note at 100 characters with that message; the 100 in the counter below must
			// match.
			ValidatorUtil.lengthFilter(mContext, etNote, 100, "最多输入100字符");
			// Added once when the holder is made, so a recycled field never gains a second
			// watcher; it writes into whatever item the holder shows now.
			etNote.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// The counter shows the counted characters of the text against 100; for
					// example 12 typed characters fill the format with 12 and 100.
					leftNum.setText(mContext.getString(R.string.formater_text_limit, String.valueOf(ValidatorUtil.getCharacterCount(editable.toString())), "100"));
					if (item != null) {
						item.setNote(editable.toString());
					}
				}
			});
		}

		public void bindView(final int position, FlowEvaluateResultCheck dto) {
			if(dto != null && dto.getDto() != null){
				final String nameStr = dto.getDto().getName();
				name.setText(nameStr == null ? " " : nameStr);
				// A recycled field shows the note of the item it shows now, not of the last one.
				item = dto;
				// item is set before this call because setText fires afterTextChanged, which
				// writes the text back onto item and refreshes the counter; set after, the new
				// text would land on the previous item.
				etNote.setText(dto.getNote());
				RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
						// Works as in the star row, except that this row's bind does not call
						// checkEvaluateNum on its own when the item is unrated; the recount runs
						// only through this listener.
						if (!mData.get(position).isEvaluate()){
							mData.get(position).setEvaluate(true);
						}
						mData.get(position).setRating(v);
						switch ((int)v) {
							case 1:
								evaluateType.setText("非常差");
								break;
							case 2:
								evaluateType.setText("很差");
								break;
							case 3:
								evaluateType.setText("一般");
								break;
							case 4:
								evaluateType.setText("很好");
								break;
							default:
								evaluateType.setText("非常好");
								break;
						}
						((EvaluateTaskActivity)mContext).checkEvaluateNum();
					}
				};
				ratingBar.setOnRatingBarChangeListener(listener);
				ratingBar.setRating(dto.getRating());
				// As in the star row, a stored rating above 0 is replayed to restore the label,
				// and 0 clears it.
				if (dto.getRating() > 0) {
					listener.onRatingChanged(ratingBar, dto.getRating(), false);
				} else {
					evaluateType.setText("");
				}
			}

		}
	}
}
