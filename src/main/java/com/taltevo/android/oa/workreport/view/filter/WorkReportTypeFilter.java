/*
 * Builds a filter panel that lists work-report types as tags in a TagFlowLayout and reports the
 * chosen tag through ContentValues. setValues parses a JSON list under KEY_WORKREPORT_TYPE_LIST
 * and refills the list the adapter was built over. It then clears the selection and shows either
 * the tag layout or the empty-state text. The adapter's onSelected records the tag's index in
 * mPosition, and getValues turns that index back into a JSON object under
 * KEY_WORKREPORT_TYPE_SELECTED. When the last selected tag is unselected, reset clears mPosition
 * and sets the adapter again.
 */
package com.taltevo.android.oa.workreport.view.filter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.tagflow.FlowLayout;
import com.taltevo.android.sdk.widget.tagflow.TagAdapter;
import com.taltevo.android.sdk.widget.tagflow.TagFlowLayout;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WorkReportTypeFilter implements Filter {

    private static final String TAG = WorkReportTypeFilter.class.getSimpleName();

    public static final String KEY_WORKREPORT_TYPE_LIST = "workreport_type_list";
    public static final String KEY_WORKREPORT_TYPE_SELECTED = "workreport_type_selected";

    private Context mContext;
    private View mView;
    private TextView mTvFilterWorkReportNone;
    private TagFlowLayout mTflFilterWorkReportType;
    private TagAdapter<WorkReportType> mTagAdapter;
    private OnTagSelecteChangeListener mOnTagSelecteChangeListener;

    /**
     * The adapter is built over this list instance, so setValues clears and refills it in place
     * and then notifies the adapter, rather than assigning a new list.
     */
    private List<WorkReportType> mWorkReportTypeList = new ArrayList<>();
    /**
     * Index into mWorkReportTypeList of the tag passed to onSelected most recently, or null when
     * nothing is chosen; setValues and reset set it back to null.
     */
    private Integer mPosition;

    public WorkReportTypeFilter(Context context){
        this.mContext = context;
        this.mView = LayoutInflater.from(mContext).inflate(R.layout.filter_workreport_type, null);
        this.mTflFilterWorkReportType = (TagFlowLayout) mView.findViewById(R.id.tfl_filter_workreport_type);
        this.mTvFilterWorkReportNone = (TextView) mView.findViewById(R.id.tv_filter_workreport_none);
        this.mTagAdapter = new TagAdapter<WorkReportType>(mWorkReportTypeList) {
            @Override
            public View getView(FlowLayout parent, int position, WorkReportType workReportType) {
                // Inflated with the flow layout as parent but attachToRoot false, so the item gets
                // that parent's layout params while the view is returned unattached.
                TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.filter_item_workreport_type, mTflFilterWorkReportType, false);
                tv.setText(workReportType.getTag());
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                // Only this callback writes mPosition; unSelected clears it, through reset, only
                // once the selected set is empty.
                mPosition = position;
                view.setBackgroundResource(R.drawable.shape_workreport_write_report_date_button_selected);
                if(null != mOnTagSelecteChangeListener){
                    mOnTagSelecteChangeListener.onTagSelecteChange(position, view, true, mTflFilterWorkReportType.getSelectedList().size());
                }
            }

            @Override
            public void unSelected(int position, View view) {
                view.setBackgroundResource(R.drawable.shape_workreport_write_report_date_button_normal);
                if(null != mOnTagSelecteChangeListener){
                    mOnTagSelecteChangeListener.onTagSelecteChange(position, view, false, mTflFilterWorkReportType.getSelectedList().size());
                }
                // The selected set is read again after the listener has run, so the empty check
                // uses the flow layout's current state.
                Set<Integer> selectedList = mTflFilterWorkReportType.getSelectedList();
                //已经没有选中的项！重置选中的报表！
                if(selectedList.size() == 0){
                    // With nothing selected, reset nulls mPosition so that getValues returns no
                    // selection.
                    reset();
                }
            }
        };
        this.mTflFilterWorkReportType.setAdapter(mTagAdapter);
    }

    @Override
    public View getFilterView() {
        return mView;
    }

    @Override
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        // With no selection the returned ContentValues is empty, with no key at all rather than a
        // null entry.
        if(mPosition != null){
            // setValues nulls mPosition whenever it replaces the list, so the index always refers
            // to the list currently shown.
            WorkReportType workReportType = mWorkReportTypeList.get(mPosition);
            // Gson writes the tag, id and type fields of the chosen item.
            String json = GsonHelper.toJson(workReportType);
            contentValues.put(KEY_WORKREPORT_TYPE_SELECTED, json);
        }
        return contentValues;
    }

    @Override
    public void setValues(ContentValues contentValues) {
        String json = contentValues.getAsString(KEY_WORKREPORT_TYPE_LIST);
        // A missing or empty value under KEY_WORKREPORT_TYPE_LIST makes Gson return null, which is
        // checked below.
        List<WorkReportType> tempWorkReportList = GsonHelper.newGson().fromJson(json, new TypeToken<List<WorkReportType>>() {
        }.getType());

        mWorkReportTypeList.clear();
        // The old index does not describe the new list, so the selection is dropped before
        // refilling.
        mPosition = null;

        if(null != tempWorkReportList) {
            mWorkReportTypeList.addAll(tempWorkReportList);
        }

        // An empty or missing list hides the tags and shows the "none" text view instead.
        if(mWorkReportTypeList.size() > 0){
            mTvFilterWorkReportNone.setVisibility(View.GONE);
            mTflFilterWorkReportType.setVisibility(View.VISIBLE);
        }else {
            mTflFilterWorkReportType.setVisibility(View.GONE);
            mTvFilterWorkReportNone.setVisibility(View.VISIBLE);
        }
       // Notified only after the list is refilled and visibility is set.
       mTagAdapter.notifyDataChanged();
    }

    @Override
    public void reset(){
        mPosition = null;
       mTflFilterWorkReportType.setAdapter(mTagAdapter);
    }

    public void setOnTagSelecteChangeListener(OnTagSelecteChangeListener l){
        mOnTagSelecteChangeListener = l;
    }

    /**
     * The callback receives the tag's position and view, whether it became selected, and the
     * selected-set size at callback time.
     */
    public interface OnTagSelecteChangeListener{
        void onTagSelecteChange(int position, View view, boolean isSelected, int selectedSum);
    }

    /**
     * One tag entry; getTag supplies the label shown, and all three fields round-trip through the
     * JSON passed in ContentValues.
     */
    public static class WorkReportType {
        private String tag;
        private long id;
        private byte type;

        public WorkReportType(String tag, long id, byte type){
            this.tag = tag;
            this.id = id;
            this.type = type;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public byte getType() {
            return type;
        }

        public void setType(byte type) {
            this.type = type;
        }
    }

}
