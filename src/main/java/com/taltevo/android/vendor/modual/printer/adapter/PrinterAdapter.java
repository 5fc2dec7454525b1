/*
 * Supplies list rows for a list of Printer objects, each row showing a name and MAC address. Views
 * are recycled through a ViewHolder stored as the row's tag. A null list is treated as empty, and
 * missing fields show as a single space. Rows for printers flagged isInNew use a fixed grey
 * colour, others a colour resource.
 */
package com.taltevo.android.vendor.modual.printer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.vendor.modual.printer.model.Printer;

import java.util.List;

public class PrinterAdapter extends BaseAdapter {

    private List<Printer> printers;
    private Context mContext;
    private LayoutInflater inflater;

    public PrinterAdapter(Context context, List<Printer> printers) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.printers = printers;
    }

    @Override
    public int getCount() {
        return printers == null ? 0 : printers.size();
    }

    @Override
    public Printer getItem(int position) {
        // Positions at or past the end yield null instead of throwing, and getItemId and getView
        // both handle that null.
        return printers != null && position < printers.size() ? printers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Printer printer = getItem(position);
        // Ids come from the Printer's hashCode, so equal-hash printers share an id and an absent
        // item reports 0.
        return printer == null ? 0 : printer.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when the list has no recycled view; recycled rows reuse the
        // holder from the tag, which skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_printer, null);

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvMac = (TextView) convertView.findViewById(R.id.tv_mac);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Printer printer = getItem(position);
        if (printer != null) {
            // The colour is set on both branches because a recycled row may still carry the other
            // colour.
            if (printer.isInNew()) {
                holder.tvName.setTextColor(Color.parseColor("#8F8F95"));
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.sdk_color_black_light));
            }
            // Null name or MAC shows " " so a recycled row does not keep the previous printer's
            // text.
            holder.tvName.setText(printer.getName() == null ? " " : printer.getName());
            holder.tvMac.setText(printer.getMacAddress() == null ? " " : printer.getMacAddress());
        }
        return convertView;
    }

    /**
     * Caches the two TextViews of one row.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvMac;
    }

}
