/*
 * Renders a list of flow case entities as a vertical stack of item views, chosen by entity type,
 * with thin separators between them. bindData clears the container, then for each entity builds a
 * key/value record and picks a view class from the entity type. Consecutive image entities sharing
 * a key are fed into one PictureView rather than a new view each. The container is inflated lazily
 * and kept for reuse across binds.
 */
package com.taltevo.android.oa.workreport.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.workflow.view.BaseItemView;
import com.taltevo.android.vendor.modual.workflow.view.FlowCaseFileView;
import com.taltevo.android.vendor.modual.workflow.view.KeyValueView;
import com.taltevo.android.vendor.modual.workflow.view.MultiLineView;
import com.taltevo.android.vendor.modual.workflow.view.PictureView;
import com.taltevo.android.vendor.modual.workflow.view.TextContentView;
import com.taltevo.android.vendor.modual.workflow.view.UnsupportItemView;
import com.taltevo.rest.flow.FlowCaseEntity;
import com.taltevo.rest.flow.FlowCaseEntityType;

import java.util.List;

public class WorkReportDetailInfoView {
    private static final String TAG = WorkReportDetailInfoView.class.getSimpleName();
    private Context mContext;
    private LinearLayout mContainer;
    private PictureView mPictureView;

    public WorkReportDetailInfoView(Context context) {
        this.mContext = context;
    }

    /**
     * Inflates the container only on first use, and later calls return the same instance.
     */
    public View getView() {
        if (null == mContainer) {
            mContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_workreport_detail_info, null);
        }
        return mContainer;
    }

    public void bindData(List<FlowCaseEntity> flowCaseEntities) {
        if (null == mContainer) {
            getView();
        }
        // A null list returns before anything is removed, leaving the previous content in place.
        if (null == flowCaseEntities) {
            return;
        }

        mContainer.removeAllViews();

        // Clears the images held by the PictureView from the previous bind.
        if (mPictureView != null) {
            mPictureView.clearData();
        }

        // imgPos counts entities since the last image, and preImgKey holds that image's key;
        // imgPos equal to 1 at an image therefore means the entity just before it was also an
        // image.
        int imgPos = 0;
        String preImgKey = null;
        for (int i=0; i < flowCaseEntities.size(); i++) {
            FlowCaseEntity flowCaseEntity = flowCaseEntities.get(i);
            String entityType = flowCaseEntity.getEntityType();
            FlowCaseEntityType flowCaseEntityType = FlowCaseEntityType.fromCode(entityType);
            BaseItemView baseItemView = null;

            BaseItemView.KeyValue keyValue = new BaseItemView.KeyValue();
            keyValue.setKey(flowCaseEntity.getKey());
            keyValue.setValue(flowCaseEntity.getValue());
            imgPos += 1;
            switch (flowCaseEntityType) {
                case LIST: {
                    baseItemView = new KeyValueView(mContext);
                    keyValue.setType(BaseItemView.KeyValueType.KEY_VALUE);
                    break;
                }
                case MULTI_LINE: {
                    baseItemView = new MultiLineView(mContext);
                    keyValue.setType(BaseItemView.KeyValueType.MULTI_LINE);
                    break;
                }
                case TEXT: {
                    baseItemView = new TextContentView(mContext);
                    keyValue.setType(BaseItemView.KeyValueType.TEXT);
                    break;
                }
                case IMAGE: {
                    // An image directly following an image with the same key reuses mPictureView,
                    // so both go into one view; any other image starts a new PictureView.
                    if (imgPos ==1 && preImgKey != null && preImgKey.equals(keyValue.getKey())) {
                        if (mPictureView == null) {
                            mPictureView = new PictureView(mContext);
                        }
                    } else {
                        mPictureView = new PictureView(mContext);
                    }
                    baseItemView = mPictureView;
                    keyValue.setType(BaseItemView.KeyValueType.IMAGE);
                    preImgKey = keyValue.getKey();
                    imgPos = 0;
                    break;
                }
                case FILE: {
                    baseItemView = new FlowCaseFileView(mContext);
                    keyValue.setType(BaseItemView.KeyValueType.FILE);
                    break;
                }
                default:
                    baseItemView = new UnsupportItemView(mContext);
                    keyValue.setType(BaseItemView.KeyValueType.UNSUPPORT);
                    break;
            }
            View mView = baseItemView.getView();
            // A reused PictureView is already a child, so it is not added again and gets no extra
            // separator, but bindData below still runs for it.
            int index = mContainer.indexOfChild(mView);
            if (index < 0) {
                mContainer.addView(mView);

                // No separator follows the last entity in the list.
                if (i != (flowCaseEntities.size() - 1)) {
                    mContainer.addView(line());
                }
            }
            baseItemView.bindData(keyValue);
        }
    }

    /**
     * The separator is a full-width view one pixel high, filled with the sdk_color_107 resource
     * color.
     */
    private View line(){
        View line = new View(mContext);
        line.setBackgroundColor(mContext.getResources().getColor(R.color.sdk_color_107));
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(params);
        return line;
    }
}
