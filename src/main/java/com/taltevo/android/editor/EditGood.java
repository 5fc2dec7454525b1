/*
 * Shows a checklist of rental goods drawn from the attachment configs whose type is the good-item
 * code and whose item list is not empty. The constructor gathers those goods into one list, and
 * getView hands that list to a MaterialAdapter on a NoScrollListView. getGoods maps the list
 * view's checked positions back to the same list, so the list's order must match the adapter's
 * positions.
 */
package com.taltevo.android.editor;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.MaterialAdapter;
import com.taltevo.rest.rentalv2.RentalGoodItem;
import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class EditGood extends EditView {
    private View mView;
    private NoScrollListView mMaterialList;
    /**
     * Filled once in the constructor, in config order; the adapter shows the items in this order,
     * so a list position is an index here.
     */
    private List<RentalGoodItem> goodItems = new ArrayList<>();
    private Context context;

    /**
     * attachmentConfigs must be non-null, and each config needs a non-null attachment type, since
     * equals is called on it. Configs of other types, or with no goods, add nothing.
     */
    public EditGood(Context context, String tag, List<AttachmentConfigDTO> attachmentConfigs) {
        super(tag);
        this.context = context;
        for (AttachmentConfigDTO attachment : attachmentConfigs) {
            if (attachment.getAttachmentType().equals(AttachmentType.GOOD_ITEM.getCode()) && CollectionUtils.isNotEmpty(attachment.getGoodItems())) {
                goodItems.addAll(attachment.getGoodItems());
            }
        }
        

    }

    /**
     * Inflated and bound to the adapter once; later calls return the cached view.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.layout_editor_good, container, false);
            mMaterialList = (NoScrollListView) mView.findViewById(R.id.material_list);
            mMaterialList.setAdapter(new MaterialAdapter(goodItems));
        }
        return mView;
    }

    @Override
    public boolean checkValid() {
        return false;
    }

    @Override
    public void useDraft(String projectType, SparseArray<String> values) {

    }

    @Override
    public void saveDraft(String projectType, SparseArray<String> values) {

    }
    
    /**
     * Needs getView to have run. Checked positions can hold false for items that were checked and
     * then unchecked, so only true entries count; e.g. {0: true, 2: false, 3: true} returns goods
     * 0 and 3.
     */
    public ArrayList<RentalGoodItem> getGoods() {
        ArrayList<RentalGoodItem> attachmentConfigDTOS = new ArrayList<>();
        SparseBooleanArray checkedArray = mMaterialList.getCheckedItemPositions();
        int len = checkedArray.size();
        for (int i = 0; i < len; i++) {
            if (checkedArray.valueAt(i)) {
                attachmentConfigDTOS.add(goodItems.get(checkedArray.keyAt(i)));
            }
        }
        return attachmentConfigDTOS;
    }
}
