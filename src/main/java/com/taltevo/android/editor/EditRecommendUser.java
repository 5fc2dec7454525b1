/*
 * Gathers the recommended users from every attachment config of the RECOMMEND_USER type and shows
 * them as one tappable row. A tap turns the gathered list into JSON and opens RecommenderActivity
 * with it. The row's text is set from outside through setText, and checkValid always reports
 * false.
 */
package com.taltevo.android.editor;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.resourcereservation.activity.RecommenderActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.RentalRecommendUser;
import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class EditRecommendUser extends EditView {
    private View mView;
    private TextView mTvRecommendName;
    private List<RentalRecommendUser> recommendUsers=new ArrayList<>();
    private Context context;

    public EditRecommendUser(Context context, String tagName,List<AttachmentConfigDTO> billAttachments) {
        super(tagName);
        this.context = context;
        for(AttachmentConfigDTO billAttachment : billAttachments){
            // Only attachments whose type matches the RECOMMEND_USER code add users; empty or null
            // user lists are skipped, and users from several matching attachments are appended in
            // order.
            if(billAttachment.getAttachmentType().equals(AttachmentType.RECOMMEND_USER.getCode())){
                if(CollectionUtils.isNotEmpty(billAttachment.getRecommendUsers())){
                    recommendUsers.addAll(billAttachment.getRecommendUsers());
                }
            }
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if(mView == null) {
            mView = inflater.inflate(R.layout.layout_editor_recommend_user, root, false);
            mTvRecommendName = (TextView) mView.findViewById(R.id.tv_recommend_name);
            mView.setOnClickListener(mMildClickListener);
        }
        return mView;
    }

    /**
     * The list is turned into JSON at tap time, so it carries everything the constructor gathered.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            String json=GsonHelper.toJson(recommendUsers);
            RecommenderActivity.actionActivity(context,json);
        }
    };

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> sparseArray) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> sparseArray) {

    }

    /**
     * The text view exists only after getView has inflated the layout, so this must not be called
     * before that.
     */
    public void setText(String text){
        mTvRecommendName.setText(text);
    }

}
