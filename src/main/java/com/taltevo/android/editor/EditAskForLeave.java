/*
 * Combines a leave-type picker and an attendance-approval sub-editor into one form field, and
 * returns one merged JSON value. The constructor starts a request for approval categories. Its
 * callback maps each category name to its id and fills the picker if the picker already exists.
 * getView builds both child editors once and places them in their frames. checkValid, isEmpty,
 * getString, setText and the title-size methods call into those children, so getView must run
 * before them. getString parses the sub-editor's JSON, then adds the chosen category's id and
 * name.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.editor.rest.ListApprovalCategoriesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.ApprovalCategoryDTO;
import com.taltevo.rest.general_approval.PostApprovalFormAskForLeaveValue;
import com.taltevo.rest.techpark.punch.PunchListApprovalCategoriesRestResponse;
import com.taltevo.rest.techpark.punch.admin.ListApprovalCategoriesResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EditAskForLeave extends EditView {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * The attendance-approval sub-editor. Its getString output is parsed as
     * PostApprovalFormAskForLeaveValue, and setText hands it the whole stored JSON.
     */
    private EditAttendanceApproval askForLeave;
    private EditPickerInput askForLeaveType;
    private Activity activity;
    /**
     * Category name to category id, filled by the category callback. If two categories share a
     * name, the id put last wins, while the name list keeps both entries.
     */
    private HashMap<String, Long> mRestMap;
    /**
     * Category names in response order. These are the choices shown in the type picker.
     */
    private List<String> mAskForLeaveTypeList;

    private View mView;

    private FrameLayout mFlAskForLeave;
    private FrameLayout mFlAskForLeaveType;
    private String tag;

    public EditAskForLeave(Activity activity, String tag, String tagName) {
        super(tagName);
        this.activity = activity;
        this.tag = tag;

        // The request is sent from the constructor, so its response can arrive before or after
        // getView. The callback and getView each hand the list to the picker, which covers both
        // orders.
        listApprovalCategories();
    }

    private void listApprovalCategories() {
        ListApprovalCategoriesRequest request = new ListApprovalCategoriesRequest(activity);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase restRequest, RestResponseBase response) {
                PunchListApprovalCategoriesRestResponse restResponse = (PunchListApprovalCategoriesRestResponse) response;
                ListApprovalCategoriesResponse listApprovalCategoriesResponse = restResponse.getResponse();
                List<ApprovalCategoryDTO> approvalCategories = listApprovalCategoriesResponse.getCategoryList();
                // Both collections are rebuilt from scratch on each successful response, replacing
                // any earlier results.
                mRestMap = new HashMap<>();
                mAskForLeaveTypeList = new ArrayList<>();
                for (ApprovalCategoryDTO approvalCategoryDTO : approvalCategories) {
                    mRestMap.put(approvalCategoryDTO.getCategoryName(), approvalCategoryDTO.getId());
                    mAskForLeaveTypeList.add(approvalCategoryDTO.getCategoryName());
                }
                // The picker is null until getView runs. In that case getView passes the list on
                // when it creates the picker.
                if (askForLeaveType != null) {
                    askForLeaveType.setDataList(mAskForLeaveTypeList);
                }
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase restRequest, int error, String message) {
                // On error nothing is stored, so mRestMap and mAskForLeaveTypeList keep their
                // previous values, or null if no response has arrived yet.
                return true;
            }

            @Override
            public void onRestStateChanged(RestRequestBase restRequest, RestRequestBase.RestState state) {

            }
        });
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // The layout and both children are created only on the first call. Later calls return the
        // same cached view, so the children keep their state.
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_ask_for_leave, parent, false);
            askForLeaveType = new EditPickerInput(activity,
                    0,
                    tag,
                    tagName,
                    "请假类型",
                    "",
                    "",
                    true);
            if (mAskForLeaveTypeList != null) askForLeaveType.setDataList(mAskForLeaveTypeList);
            View askForLeaveTypeView = askForLeaveType.getView(inflater, parent);

            // Sets an asterisk in the child view's tv_is_important text view, which marks the type
            // picker as required.
            TextView tvIsImportant = (TextView) askForLeaveTypeView.findViewById(R.id.tv_is_important);
            tvIsImportant.setText("*");

            mFlAskForLeaveType = (FrameLayout) mView.findViewById(R.id.frame_ask_for_leave_type);
            mFlAskForLeaveType.addView(askForLeaveTypeView);

            askForLeave = new EditAttendanceApproval(tag, tagName, 0, true);
            mFlAskForLeave = (FrameLayout) mView.findViewById(R.id.frame_ask_for_leave);
            mFlAskForLeave.addView(askForLeave.getView(inflater, parent));
            askForLeave.setHintVisibility(false);
        }
        return mView;
    }

    @Override
    public boolean checkValid() {
        // Short-circuit: the attendance part is checked only after the type picker reports valid.
        return askForLeaveType.checkValid() && askForLeave.checkValid();
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty when hidden, or when both children are empty. One filled child is enough
        // to make it non-empty.
        if (mView.getVisibility() != View.VISIBLE || (askForLeaveType.isEmpty() && askForLeave.isEmpty()))
            return true;
        else
            return false;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> sub) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> sub) {

    }

    @Override
    public String getString() {
        // Example: the sub-editor returns its JSON and the picker holds a name mapped to id 7. The
        // output is that same object plus restId 7 and restName set to the name. A name missing
        // from the map gives a null restId.
        PostApprovalFormAskForLeaveValue postApprovalFormAskForLeaveValue = GsonHelper.fromJson(askForLeave.getString(), PostApprovalFormAskForLeaveValue.class);
        String askForLeaveTypeString = askForLeaveType.getString();
        Long restId = mRestMap.get(askForLeaveTypeString);
        postApprovalFormAskForLeaveValue.setRestId(restId);
        postApprovalFormAskForLeaveValue.setRestName(askForLeaveTypeString);
        return GsonHelper.toJson(postApprovalFormAskForLeaveValue);
    }

    public String getTag() {
        return tag;
    }

    public void setText(String text) {
        // The parsed value is used only for its restName, which goes to the picker. The sub-editor
        // receives the full text.
        PostApprovalFormAskForLeaveValue postApprovalFormAskForLeaveValue = GsonHelper.fromJson(text, PostApprovalFormAskForLeaveValue.class);
        askForLeave.setText(text);
        askForLeaveType.setText(postApprovalFormAskForLeaveValue.getRestName());
    }

    @Override
    public int getTitleSize() {
        int size1 = askForLeaveType.getTitleSize();
        int size2 = askForLeave.getTitleSize();
        // Returns the larger of the two children's title sizes. For example, 80 and 96 give 96.
        return size2 > size1 ? size2 : size1;
    }

    @Override
    public void setTitleSize(int titleSize) {
        askForLeaveType.setTitleSize(titleSize);
        askForLeave.setTitleSize(titleSize);
    }
}
