/*
 * Binds a list of PmBillItem records to rows built from list_item_property_bill for an
 * AdapterView. getView reuses the recycled row when one is given, fetches or creates the
 * ViewHolder stored in that row's tag, and lets the holder fill its three text views from the item
 * at that position.
 */
package com.taltevo.android.modual.bill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.modual.bill.modual.PmBillItem;
import com.taltevo.android.tools.Utils;

import java.util.List;

public class PropertyBillItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PmBillItem> pmBillItemDTOList;

    public PropertyBillItemAdapter(Context mContext, List<PmBillItem> pmBillItemDTOList){
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.pmBillItemDTOList = pmBillItemDTOList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return pmBillItemDTOList==null ? 0 : pmBillItemDTOList.size();
    }

    @Override
    public PmBillItem getItem(int i) {
        // A position out of range, or a null list, returns null, which bindData turns into a
        // placeholder row.
        if(pmBillItemDTOList!=null && i>=0 && i<pmBillItemDTOList.size()){
            return pmBillItemDTOList.get(i);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.list_item_property_bill, null);
        }
        ViewHolder h = getHolder(convertView);
        PmBillItem bill = getItem(i);
        h.bindData(bill);
        return convertView;
    }

    /**
     * The holder is cached in the view's tag, so findViewById runs once per inflated row and later
     * binds of a recycled view reuse the same holder.
     */
    public ViewHolder getHolder(View view){
        ViewHolder holder = (ViewHolder)view.getTag();
        if(holder == null){
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class ViewHolder{
        TextView tvSumHint;
        TextView tvSumDatetime;
        TextView tvSum;

        public ViewHolder(View view){
            if(view!=null){
                tvSumHint = (TextView)view.findViewById(R.id.tv_current_sum_hint);
                tvSumDatetime = (TextView)view.findViewById(R.id.tv_current_sum_datetime);
                tvSum = (TextView)view.findViewById(R.id.tv_current_sum);
            }
        }

        public void bindData(PmBillItem bill){
            // A null item clears the date and amount and shows a fixed hint, so a recycled row
            // never keeps text from the item it showed before.
            if(bill==null){
                tvSumHint.setText("无效数据");
                tvSumDatetime.setText("");
                tvSum.setText("");
            }else{
                tvSumHint.setText(bill.getItemName());
                // The create time is wrapped in parentheses, so a time T shows as "(T)". When
                // Utils.isNullString reports the time as missing, the field is blanked rather than
                // showing empty parentheses.
                tvSumDatetime.setText(Utils.isNullString(bill.getCreateTime()) ? "" : "(" + bill.getCreateTime() + ")");
                tvSum.setText(bill.getAmount());
            }
        }
    }
}
