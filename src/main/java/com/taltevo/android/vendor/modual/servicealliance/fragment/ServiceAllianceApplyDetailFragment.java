/*
 * Shows the details of one submitted service request and renders each of its fields as its own
 * row. onCreateView runs parseArgument, initView and initData in that order, so the title and
 * container views exist before the request goes out. getCustomRequestInfo shows progress and sends
 * a single request, with this fragment as its callback. When the response arrives, onRestComplete
 * sets the title to the formatted creation time and fills the container with one view per field,
 * picked by the field's content type. Progress is hidden again in each of the three callbacks.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.modual.servicealliance.rest.GetCustomRequestInfoRequest;
import com.taltevo.android.vendor.modual.workflow.view.BaseItemView;
import com.taltevo.android.vendor.modual.workflow.view.FlowCaseFileView;
import com.taltevo.android.vendor.modual.workflow.view.MultiLineView;
import com.taltevo.android.vendor.modual.workflow.view.PictureView;
import com.taltevo.android.vendor.modual.workflow.view.TextContentView;
import com.taltevo.android.vendor.modual.workflow.view.UnsupportItemView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.FieldContentType;
import com.taltevo.rest.user.GetCustomRequestInfoRestResponse;
import com.taltevo.rest.user.GetRequestInfoCommand;
import com.taltevo.rest.user.RequestFieldDTO;
import com.taltevo.rest.yellowPage.GetRequestInfoResponse;

import java.sql.Timestamp;
import java.util.List;

public class ServiceAllianceApplyDetailFragment extends BaseFragment implements RestCallback {

    private static final String TAG = ServiceAllianceApplyDetailFragment.class.getSimpleName();
    public static final String ID = "id";
    public static final String TEMPLATE_TYPE = "templateType";

    private View mView;
    private Activity mActivity;
    private long mId;
    private String mTemplateType;
    private TextView mTvTitle;
    private LinearLayout mContainer;

    /**
     * A null id is stored as -1, which later makes the command carry no id.
     */
    public static Fragment newInstance(Long id, String templateType, String date) {
        Bundle bundle = new Bundle();
        bundle.putLong(ID, id == null ? -1L: id.longValue());
        bundle.putString(TEMPLATE_TYPE, templateType);

        return newInstance(bundle);
    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment frg = new ServiceAllianceApplyDetailFragment();
        frg.setArguments(bundle);
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_alliance_apply_detail, null);
        mView = view;
        mActivity = getActivity();

        init();
        return view;
    }

    private void init() {
        parseArgument();
        initView();
        initListener();
        initData();
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        // A missing key also gives -1, the same value used for a null id.
        mId = bundle.getLong(ID, -1);
        mTemplateType = bundle.getString(TEMPLATE_TYPE);
    }

    private void initView() {
        mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
        mContainer = (LinearLayout) mView.findViewById(R.id.container);
    }

    private void initListener() {

    }

    private void initData() {
        setTitle(R.string.service_alliance_apply_detail);

        getCustomRequestInfo();
    }

    private void getCustomRequestInfo() {
        showProgress();

        GetRequestInfoCommand cmd = new GetRequestInfoCommand();
        // Zero or negative ids are sent as null, so -1 becomes null and only the template type
        // identifies the request.
        cmd.setId(mId > 0? mId: null);
        cmd.setTemplateType(mTemplateType);

        GetCustomRequestInfoRequest request = new GetCustomRequestInfoRequest(mActivity, cmd);
        // This is the only request this fragment sends, so onRestComplete casts the response
        // without checking which request it belongs to.
        request.setId(0);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        hideProgress();

        final GetCustomRequestInfoRestResponse getCustomRequestInfoRestResponse = (GetCustomRequestInfoRestResponse) response;
        GetRequestInfoResponse getRequestInfoResponse = getCustomRequestInfoRestResponse.getResponse();

        Timestamp createTime = getRequestInfoResponse.getCreateTime();
        String title = DateUtils.changeDate2String3(createTime);
        mTvTitle.setText(title);

        List<RequestFieldDTO> requestFieldDTOList = getRequestInfoResponse.getDtos();
        if (requestFieldDTOList != null) {
            // Clears the rows from any earlier response before rebuilding, so the same field is
            // never shown twice.
            mContainer.removeAllViews();
            for (RequestFieldDTO requestFieldDTO : requestFieldDTOList) {
                BaseItemView.KeyValue keyValue = new BaseItemView.KeyValue();
                String fieldName = requestFieldDTO.getFieldName();
                keyValue.setKey(fieldName);
                keyValue.setValue(requestFieldDTO.getFieldValue());

                // Each field adds views in its own order, so on-screen order follows the list
                // order from the response.
                FieldContentType fieldContentType = FieldContentType.fromCode(requestFieldDTO.getFieldContentType());
                switch (fieldContentType) {
                    case IMAGE:
                        TextContentView textContentView = new TextContentView(mActivity);
                        keyValue.setType(BaseItemView.KeyValueType.TEXT);
                        // The image label replaces the value with the field name and a full-width
                        // colon, so the text row shows only a caption such as "Photo： " and not
                        // the raw URL string.
                        keyValue.setValue(fieldName +"： ");
                        mContainer.addView(textContentView.getView());
                        textContentView.bindData(keyValue);

                        PictureView pictureView = new PictureView(mActivity);
                        mContainer.addView(pictureView.getView());
                        String fieldValue = requestFieldDTO.getFieldValue();
                        if (fieldValue != null) {
                            // The value is a comma-separated URL list bound one URL at a time to a
                            // single picture view; for example, "a.jpg,b.jpg" gives two bindData
                            // calls.
                            String[] urlArray = fieldValue.split(",");
                            if (urlArray != null) {
                                for (String url : urlArray) {
                                    BaseItemView.KeyValue kv = new BaseItemView.KeyValue();
                                    kv.setKey(fieldName);
                                    kv.setValue(url);
                                    kv.setType(BaseItemView.KeyValueType.IMAGE);
                                    pictureView.bindData(kv);
                                }
                            }
                        }
                        break;
                    case FILE:
                        FlowCaseFileView flowCaseFileView = new FlowCaseFileView(mActivity);
                        mContainer.addView(flowCaseFileView.getView());
                        // A file row is bound with the raw field value as returned by the server.
                        keyValue.setType(BaseItemView.KeyValueType.FILE);
                        flowCaseFileView.bindData(keyValue);
                        break;
                    case TEXT:
                    case AUDIO:
                    case VIDEO:
                        // Text, audio and video fields all share the multi-line display of the raw
                        // value; audio and video get no media-specific view.
                        MultiLineView multiLineView = new MultiLineView(mActivity);
                        mContainer.addView(multiLineView.getView());
                        keyValue.setType(BaseItemView.KeyValueType.MULTI_LINE);
                        multiLineView.bindData(keyValue);
                        break;
                    default:
                        // Any other content type is still shown as an unsupported row, so no field
                        // is dropped from the screen.
                        UnsupportItemView unsupportItemView = new UnsupportItemView(mActivity);
                        mContainer.addView(unsupportItemView.getView());
                        keyValue.setType(BaseItemView.KeyValueType.UNSUPPORT);
                        unsupportItemView.bindData(keyValue);
                        break;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Progress is hidden on every state change, whatever the new state is.
        hideProgress();
    }
}
