/*
 * Shows a key/value item whose value is JSON describing attached files, rendering the key as a
 * label and the file names one per line. getView lazily inflates the layout and caches the two
 * text views, so it must be called before bindData, which writes to them.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.workflow.module.FlowCaseFile;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.flow.FlowCaseFileDTO;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class FlowCaseFileView extends BaseItemView {

    private static final String TAG = FlowCaseFileView.class.getSimpleName();
    private TextView mTvContent;
    private TextView mTvKey;

    public FlowCaseFileView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_multi_line, null);
            mTvContent = (TextView) mView.findViewById(R.id.content);
            mTvKey = (TextView) mView.findViewById(R.id.key);
        }
        return mView;
    }

    @Override
    public void bindData(KeyValue keyValue) {
        // A null keyValue changes nothing, and a blank key leaves the key label as it was.
        if (keyValue != null) {
            String key = keyValue.getKey();
            if (!Utils.isNullString(key)) {
                mTvKey.setText(key);
            }
            String value = keyValue.getValue();
            if (!Utils.isNullString(value)) {

                try {
                    // The value is parsed as a FlowCaseFile; if anything in this parse-and-join
                    // block throws, the raw value string is shown instead.
                    FlowCaseFile flowCaseFile = GsonHelper.fromJson(value, FlowCaseFile.class);
                    if (CollectionUtils.isNotEmpty(flowCaseFile.getFiles()) ) {
                        ArrayList<FlowCaseFileDTO> fileDTOs = flowCaseFile.getFiles();
                        // Names are joined with newlines, with none after the last, so two files
                        // named a.pdf and b.png give exactly two lines.
                        StringBuilder stringBuilder = new StringBuilder();
                        int size = fileDTOs.size();
                        for (int i = 0; i < size; i++) {
                            FlowCaseFileDTO flowCaseFileDTO = fileDTOs.get(i);
                            stringBuilder.append(flowCaseFileDTO.getFileName());
                            if (i < size - 1) {
                                stringBuilder.append("\n");
                            }
                        }
                        String content = stringBuilder.toString();
                        // If Utils.isNullString treats the joined text as blank, the same
                        // placeholder used for an empty file list is shown.
                        if (Utils.isNullString(content)) {
                            content = "无";
                        }
                        mTvContent.setText(content);
                    }else {
                        mTvContent.setText("无");
                    }
                } catch (Exception e) {
                    mTvContent.setText(value);
                    e.printStackTrace();
                }
            }else {
                mTvContent.setText("无");
            }
        }
    }
}
