/*
 * Shows an approval request's log entries followed by its flow steps as one vertical timeline in a
 * RecyclerView. setLogAndFlowList sorts incoming DTOs into a log list and a flow list by their
 * type byte. Adapter positions below the log count are log rows, and the remaining positions are
 * flow rows offset by that count. Log rows show a date, a title, an optional remark and attachment
 * images through an Imgs view that each holder reuses. Flow rows show a title with the first step
 * highlighted. Both holders read the adapter's lists, colors and resources, and the timeline's
 * final row hides its lower connector line and gets a bottom margin.
 */
package com.taltevo.android.vendor.modual.attendanceapproval.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.Post;
import com.taltevo.android.forum.display.content.Imgs;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.modual.attendanceapproval.AttendanceApprovalDetailActivity;
import com.taltevo.rest.approval.ApprovalLogAndFlowOfRequestDTO;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.forum.PostDTO;
import com.taltevo.rest.news.AttachmentDescriptor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li>申请审批-日志和流程</li>
 * </ul>
 */

public class AttendanceApprovalDetailAdapter extends RecyclerView.Adapter {
	private static final String TAG = AttendanceApprovalDetailAdapter.class.getSimpleName();
	/**
	 * View type ids, equal to the DTO type values 1 and 2 that setLogAndFlowList uses to sort
	 * entries.
	 */
	public static final int LOG  = 1;
	public static final int FLOW = 2;
	/**
	 * Type 1 entries, which fill the first positions of the list. mFlowList holds type 2 entries,
	 * which follow them.
	 */
	private List<ApprovalLogAndFlowOfRequestDTO> mLogList;
	private List<ApprovalLogAndFlowOfRequestDTO> mFlowList;
	protected Activity mActivity;
	/**
	 * Ring and title colors are resolved once here and reused on every bind.
	 */
	private final int   mColor006;
	private final int   mColor007;
	private final int   mColor104;
	private final int   mColor020;
	private Resources mResources;

	/**
	 * Both lists start empty, so getItemCount returns 0 until setLogAndFlowList adds entries.
	 */
	public AttendanceApprovalDetailAdapter(AttendanceApprovalDetailActivity activity) {
		this.mLogList = new ArrayList<>();
		this.mFlowList = new ArrayList<>();
		this.mActivity = activity;
		this.mResources = mActivity.getResources();
		mColor006 = mResources.getColor(R.color.sdk_color_006);
		mColor007 = mResources.getColor(R.color.sdk_color_007);
		mColor104 = mResources.getColor(R.color.sdk_color_104);
		mColor020 = mResources.getColor(R.color.sdk_color_020);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// getItemViewType returns only LOG or FLOW, so one of these cases always builds the
		// holder.
		switch (viewType) {
			case LOG:
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_approval_detail_log,
						parent, false);
				viewHolder = new LogViewHolder(mActivity, itemView);
				break;
			case FLOW:
				View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_approval_detail_flow,
						parent, false);
				viewHolder = new FlowViewHolder(child);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		switch (getItemViewType(position)) {
			case LOG:
				LogViewHolder logHolder = (LogViewHolder) viewHolder;
				logHolder.bindLog(mLogList.get(position), position);
				break;
			case FLOW:
				FlowViewHolder flowViewholder = (FlowViewHolder) viewHolder;
				// Converts the adapter position to a flow index; with 3 logs, position 4 binds
				// mFlowList.get(1).
				int flowPosition = position - mLogList.size();
				flowViewholder.bindFlow(mFlowList.get(flowPosition), flowPosition);
				break;
		}
	}

	@Override
	public int getItemCount() {
		int count = 0;
		count += mLogList == null ? 0 : mLogList.size();
		count += mFlowList == null ? 0 : mFlowList.size();
		return count;
	}

	/**
	 * isClear true replaces both lists and false appends to them. A null or empty dtoList shows a
	 * no-data toast, and with isClear set the lists are already emptied at that point.
	 */
	public void setLogAndFlowList(List<ApprovalLogAndFlowOfRequestDTO> dtoList, boolean isClear) {
		if (isClear) {
			mLogList.clear();
			mFlowList.clear();
		}
		int size = dtoList == null ? 0 : dtoList.size();
		if (size <= 0) {
			ToastManager.showToastShort(mActivity, R.string.punch_non_existent_data);
		} else {
			for (int i = 0; i < size; i++) {
				ApprovalLogAndFlowOfRequestDTO dto = dtoList.get(i);
				// Entries whose type is neither 1 nor 2 are dropped and never shown.
				Byte type = dto.getType();
				//日志
				if (type == 1) {
					mLogList.add(dto);
					//流程
				} else if (type == 2) {
					mFlowList.add(dto);
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Logs come first, so any position at or beyond the log count is a flow row.
		if (position < mLogList.size()) {
			return AttendanceApprovalDetailAdapter.LOG;
		}
		return AttendanceApprovalDetailAdapter.FLOW;
	}

	private class LogViewHolder extends RecyclerView.ViewHolder {
		private FrameLayout mFrameImage;
		private View        imgsView;
		private GridLayout imgsGridLayout;
		private Imgs imgs;
		private View mRoot;
		private View mLine1;
		private View mCircleRing;
		private View mLine2;
		private TextView mDate;
		private TextView mTitle;
		private View mLineHorizontal;
		private TextView mReason;

		public LogViewHolder(Activity activity, View v) {
			super(v);
			// Sets the enclosing adapter's mActivity field, which is shared by all holders.
			mActivity = activity;
			mRoot = v;
			mLine1 = v.findViewById(R.id.line_vertical_1);
			mCircleRing = v.findViewById(R.id.circle_ring);
			mLine2 = v.findViewById(R.id.line_vertical_2);
			mDate = (TextView) v.findViewById(R.id.tv_date);
			mTitle = (TextView) v.findViewById(R.id.tv_title);
			mLineHorizontal = v.findViewById(R.id.line_horizontal);
			mReason = (TextView) v.findViewById(R.id.tv_reason);
			mFrameImage = (FrameLayout) v.findViewById(R.id.frame_image);
		}
		public void bindLog(ApprovalLogAndFlowOfRequestDTO dto, int position) {
			String title = dto.getTitle();
			Timestamp createTime = dto.getCreateTime();
			String remark = dto.getRemark();
			List<AttachmentDescriptor> attachmentList = dto.getAttachmentList();
			// The creation time is shown without the year.
			mDate.setText(DateUtils.getTimeWithOutYearAndMillis(createTime.getTime()));
			mTitle.setText(title);
			GradientDrawable circleRingDrawable = null;
			boolean isShowHorizontalLine = false;

			RecyclerView.LayoutParams rvLayoutParams = (RecyclerView.LayoutParams) mRoot.getLayoutParams();
			//如果没有flow,log显示最新在下的样式
			if (getItemCount() == mLogList.size()) {
				if (position == mLogList.size() - 1) {
					mLine2.setVisibility(View.GONE);
					// mutate() gives this view its own drawable state, so recoloring the ring does
					// not change other rows that share the same background.
					circleRingDrawable = (GradientDrawable) mCircleRing.getBackground().mutate();
					circleRingDrawable.setColor(mColor020);
					rvLayoutParams.setMargins(0, 0, 0, mResources.getDimensionPixelSize(R.dimen.margin_medium));
				} else {
					mLine2.setVisibility(View.VISIBLE);
					circleRingDrawable = (GradientDrawable) mCircleRing.getBackground().mutate();
					circleRingDrawable.setColor(mColor006);
					rvLayoutParams.setMargins(0, 0, 0, 0);
				}
			} else {
				mLine2.setVisibility(View.VISIBLE);
				rvLayoutParams.setMargins(0, 0, 0, 0);
				circleRingDrawable = (GradientDrawable) mCircleRing.getBackground().mutate();
				circleRingDrawable.setColor(mColor006);
			}
			// Recycled holders keep the margins from their previous bind, so margins are reset and
			// reapplied on every bind.
			mRoot.setLayoutParams(rvLayoutParams);
			if (TextUtils.isEmpty(remark)) {
				mReason.setVisibility(View.GONE);
			} else {
				isShowHorizontalLine = true;
				mReason.setText(remark);
				mReason.setVisibility(View.VISIBLE);
			}
			if (attachmentList != null && attachmentList.size() > 0) {
				mFrameImage.setVisibility(View.VISIBLE);
				int childCount = mFrameImage.getChildCount();
				// The Imgs view is created only on the first bind that has attachments. Later
				// binds find it already in the frame and reuse imgs and imgsGridLayout.
				if (childCount == 0) {
					//init
					imgs = new Imgs((Activity) mFrameImage.getContext(), null, (byte) 0);
					imgsView = imgs.getView();
					mFrameImage.addView(imgsView);
					imgsGridLayout = (GridLayout) imgsView.findViewById(R.id.forum_item_gl_images);
				}
				// Imgs.bindData takes a Post, so each AttachmentDescriptor is copied into an
				// AttachmentDTO and wrapped in a PostDTO.
				Post post = new Post();
				PostDTO postDTO = new PostDTO();
				AttachmentDTO attachmentDTO = null;
				List<AttachmentDTO> attachmentDTOList = new ArrayList<>();
				int i;
				AttachmentDescriptor attachmentDescriptor = null;
				int aSize = attachmentList == null ? 0 : attachmentList.size();
				for (i = 0; i < aSize; i++) {
					attachmentDTO = new AttachmentDTO();
					attachmentDescriptor = attachmentList.get(i);
					attachmentDTO.setContentType(attachmentDescriptor.getContentType());
					attachmentDTO.setContentUrl(attachmentDescriptor.getContentUrl());
					attachmentDTO.setContentUri(attachmentDescriptor.getContentUri());
					attachmentDTOList.add(attachmentDTO);
				}
				postDTO.setAttachments(attachmentDTOList);
				post.setPostDTO(postDTO);
				imgs.bindData(post);
				// A single attachment gets the single-image size. Two or more use the multi-image
				// size on at most 9 grid children, so with 12 attachments count is 9.
				if (aSize == 1) {
					View childAt = imgsGridLayout.getChildAt(0);
					ViewGroup.LayoutParams lp = childAt.getLayoutParams();
					int width = mResources.getDimensionPixelSize(R.dimen.single_image_width);
					int height = mResources.getDimensionPixelSize(R.dimen.single_image_height);
					// Layout params are set only when the size differs, which avoids requesting a
					// new layout on every bind.
					if (lp.width != width || lp.height != height) {
						lp.width = width;
						lp.height = height;
						childAt.setLayoutParams(lp);
					}

				} else if (aSize != 0) {
					int count = attachmentDTOList.size() < 9 ? attachmentDTOList.size() : 9;
					int width = mResources.getDimensionPixelSize(R.dimen.multi_image_width);
					int height = mResources.getDimensionPixelSize(R.dimen.multi_image_height);
					for (i = 0; i < count; i++) {
						View childAt = imgsGridLayout.getChildAt(i);
						ViewGroup.LayoutParams lp = childAt.getLayoutParams();
						if (lp.width != width || lp.height != height) {
							lp.width = width;
							lp.height = height;
							childAt.setLayoutParams(lp);
						}
					}
				}
				isShowHorizontalLine = true;
			}else{
				mFrameImage.setVisibility(View.GONE);
			}
			// The divider is shown only when the row has a remark or attachments below the title.
			if (isShowHorizontalLine) {
				mLineHorizontal.setVisibility(View.VISIBLE);
			} else {
				mLineHorizontal.setVisibility(View.GONE);
			}
			mDate.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Binds one flow step. Its position argument is the index within mFlowList, not the adapter
	 * position.
	 */
	private class FlowViewHolder extends RecyclerView.ViewHolder {
		private View mRoot;
		private View mLine1;
		private View mCircleRing;
		private View mLine2;
		private TextView mTvTitle;
		public FlowViewHolder(View v) {
			super(v);
			mRoot = v;
			mLine1 = v.findViewById(R.id.line_vertical_1);
			mCircleRing = v.findViewById(R.id.circle_ring);
			mLine2 = v.findViewById(R.id.line_vertical_2);
			mTvTitle = (TextView) v.findViewById(R.id.tv_title);
		}
		public void bindFlow(ApprovalLogAndFlowOfRequestDTO dto, int position) {
			GradientDrawable circleRingDrawable = (GradientDrawable) mCircleRing.getBackground().mutate();
			// The first flow step uses the highlight ring and title colors. Later steps use the
			// plain colors, which also replaces any colors left over from earlier binds.
			if (position == 0) {
				circleRingDrawable.setColor(mColor020);
				mTvTitle.setTextColor(mColor104);
			} else {
				circleRingDrawable.setColor(mColor006);
				mTvTitle.setTextColor(mColor007);
			}
			mTvTitle.setText(dto.getTitle());
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mRoot.getLayoutParams();
			// The last flow step ends the timeline, so it hides the lower connector line and adds
			// the bottom margin. Other steps reset both values for recycled views.
			if (position == mFlowList.size() - 1) {
				mLine2.setVisibility(View.GONE);
				lp.setMargins(0, 0, 0, mResources.getDimensionPixelSize(R.dimen.margin_medium));
			} else {
				mLine2.setVisibility(View.VISIBLE);
				lp.setMargins(0,0,0,0);
			}
			mRoot.setLayoutParams(lp);

		}
	}

}
