/*
 * Renders a generic workflow case: its title, creation time and a vertical list of item views
 * built from the case's entities. getView inflates the layout once, and bindData calls it if
 * needed. bindData reads the same three values from either a brief or a detail case, then rebuilds
 * the list. Each entity's type picks a BaseItemView subclass and a KeyValueType, and a one-pixel
 * divider is placed after each newly added item except the last. Images that follow one another
 * with the same key are merged into one PictureView.
 */
package com.taltevo.android.vendor.modual.workflow.independent.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.modual.workflow.view.BaseItemView;
import com.taltevo.android.vendor.modual.workflow.view.FlowCaseFileView;
import com.taltevo.android.vendor.modual.workflow.view.KeyValueView;
import com.taltevo.android.vendor.modual.workflow.view.MultiLineView;
import com.taltevo.android.vendor.modual.workflow.view.PictureView;
import com.taltevo.android.vendor.modual.workflow.view.TextContentView;
import com.taltevo.android.vendor.modual.workflow.view.UnsupportItemView;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowCaseEntity;
import com.taltevo.rest.flow.FlowCaseEntityType;

import java.sql.Timestamp;
import java.util.List;

public class DefaultCaseInfoView extends BaseCaseInfoView {
	private static final String TAG = DefaultCaseInfoView.class.getSimpleName();

	private LinearLayout mContentContainer;
	private TextView mTitle;
	private TextView mCreateTime;
	/**
	 * Picture view of the current image group. It is kept from one entity to the next, so images
	 * that follow one another with the same key go into the same view.
	 */
	private PictureView mPictureView;

	public DefaultCaseInfoView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public View getView() {
		if (null == mContainer) {
			mContainer = (ViewGroup) LayoutInflater.from(mContext)
					.inflate(R.layout.view_case_info_default, null);
			mContentContainer = (LinearLayout) mContainer
					.findViewById(R.id.content_container);
			mTitle = (TextView) mContainer.findViewById(R.id.case_title);
			mCreateTime = (TextView) mContainer.findViewById(R.id.case_create_time);
		}
		return mContainer;
	}

	@Override
	public void bindData(Object object) {
		if (null == mContainer)
			getView();
		if (null != object) {
			List<FlowCaseEntity> entities = null;
			String titleName = null;
			Timestamp createTime = null;
			// Any non-null object that is not a brief case goes to the detail-type cast and throws
			// ClassCastException if it is neither type.
			if (object instanceof FlowCaseBriefDTO){
				FlowCaseBriefDTO flowCaseDetailDTOV2 = (FlowCaseBriefDTO) object;
				titleName = flowCaseDetailDTOV2.getTitle();
				createTime = flowCaseDetailDTOV2.getCreateTime();
				entities = flowCaseDetailDTOV2.getEntities();
			}else {
				FlowCaseDetailDTOV2 flowCaseDetailDTOV2 = (FlowCaseDetailDTOV2) object;
				titleName = flowCaseDetailDTOV2.getTitle();
				createTime = flowCaseDetailDTOV2.getCreateTime();
				entities = flowCaseDetailDTOV2.getEntities();
			}
			mTitle.setText(titleName);

			// The creation time is formatted from epoch milliseconds; a missing time clears the
			// text rather than keeping a value from an earlier bind.
			if(createTime != null){
				String formatTime2String = DateUtils.formatTime2String(
						createTime.getTime(), mContext);
				mCreateTime.setText(formatTime2String);
			}else {
				mCreateTime.setText("");
			}

			// A null entity list leaves the earlier items in place. Otherwise the list is emptied
			// and the old picture view's data is cleared before rebuilding.
			if (null != entities) {
				mContentContainer.removeAllViews();
				if (null != mPictureView) {
					mPictureView.clearData();
				}
				// imgFlag counts entities since the last image and is reset to 0 at each image, so
				// at an image it equals 1 only when the entity just before was also an image.
				int imgFlag = 0;
				String imgName = null;
				for (int i=0; i<entities.size(); i++) {
					final FlowCaseEntity entity = entities.get(i);
					String entityType = entity.getEntityType();
					FlowCaseEntityType fcet = FlowCaseEntityType
							.fromCode(entityType);

					BaseItemView.KeyValue keyValue = new BaseItemView.KeyValue();
					keyValue.setKey(entity.getKey());
					keyValue.setValue(entity.getValue());

					View v = null;
					BaseItemView biv = null;
					imgFlag++;
					switch (fcet) {
						case LIST:
							biv = new KeyValueView(mContext);
							keyValue.setType(BaseItemView.KeyValueType.KEY_VALUE);
							break;
						case MULTI_LINE:
							biv = new MultiLineView(mContext);
							keyValue.setType(BaseItemView.KeyValueType.MULTI_LINE);
							break;
						case TEXT:
							biv = new TextContentView(mContext);
							keyValue.setType(BaseItemView.KeyValueType.TEXT);
							break;
						case IMAGE:
							// Consecutive images with the same key share one PictureView
							if (imgFlag == 1 && imgName != null
									&& imgName.equals(keyValue.getKey())) {
								if (mPictureView == null) {
									mPictureView = new PictureView(mContext);
								}
							} else {
								mPictureView = new PictureView(mContext);
							}

							imgFlag = 0;
							imgName = keyValue.getKey();

							biv = mPictureView;
							keyValue.setType(BaseItemView.KeyValueType.IMAGE);
							break;
						case FILE:
							biv = new FlowCaseFileView(mContext);
							keyValue.setType(BaseItemView.KeyValueType.FILE);
							break;
						default:
							biv = new UnsupportItemView(mContext);
							keyValue.setType(BaseItemView.KeyValueType.UNSUPPORT);
							break;
					}
					v = biv.getView();

					// A reused picture view is already a child, so it is neither added again nor
					// followed by another divider; binding it then adds this entity to the
					// existing group.
					int j = mContentContainer.indexOfChild(v);
					if (j < 0) {
						mContentContainer.addView(v);
						// No divider follows the final entity.
						if (i != entities.size() - 1) {
							mContentContainer.addView(line());
						}
					}
					biv.bindData(keyValue);
				}
			}
		}
	}

	/**
	 * Builds a full-width divider one pixel high in the sdk_color_107 resource color.
	 */
	private View line() {
		View v = new View(mContext);
		v.setBackgroundColor(mContext.getResources().getColor(R.color.sdk_color_107));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		v.setLayoutParams(lp);
		return v;
	}

}
