/*
 * Feeds a list widget with one row per price rule, showing a Chinese label for the rule's rental
 * unit and the rule's price string. getView inflates a row only when no recycled one is offered,
 * then fetches the row's cached ViewHolder through getHolder and fills its two text views. The
 * list given to the constructor is read directly by getCount and getItem.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.rentalv2.RentalType;
import com.taltevo.rest.rentalv2.SitePriceRuleDTO;

import java.util.ArrayList;
import java.util.List;

public class ChooseTimeUnitAdapter extends BaseAdapter {

    private List<SitePriceRuleDTO> mSitePriceRules = new ArrayList<>();

    /**
     * Keeps the caller's list reference, replacing the empty list from the field initializer, so
     * later changes to that list are what getCount and getView see.
     */
    public ChooseTimeUnitAdapter(List<SitePriceRuleDTO> sitePriceRules) {
        this.mSitePriceRules = sitePriceRules;
    }

    @Override
    public int getCount() {
        return mSitePriceRules.size();
    }

    @Override
    public SitePriceRuleDTO getItem(int position) {
        return mSitePriceRules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows arrive with their holder already stored in the view tag, so inflation
        // happens only for new rows.
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_time_unit, parent, false);
        }
        ViewHolder holder = getHolder(convertView);
        SitePriceRuleDTO sitePriceRuleDTO = getItem(position);
        // Cleared first because a recycled row still shows the previous rule's label; a type with
        // no matching case leaves it empty.
        holder.timeUnit.setText("");
        // Switching on a null enum throws NullPointerException, so an unknown rental code must be
        // filtered out before the switch.
        if (null != RentalType.fromCode(sitePriceRuleDTO.getRentalType())) {
            switch (RentalType.fromCode(sitePriceRuleDTO.getRentalType())) {
                case HOUR:
                    holder.timeUnit.setText("按小时");
                    break;
                case DAY:
                    holder.timeUnit.setText("按整日");
                    break;
                case HALFDAY:
                    holder.timeUnit.setText("按半日");
                    break;
                case THREETIMEADAY:
                    holder.timeUnit.setText("按半日");
                    break;
                case WEEK:
                    holder.timeUnit.setText("按整周");
                    break;
                case MONTH:
                    holder.timeUnit.setText("按整月");
                    break;
                default:
                    break;
            }
        }
        // A null or empty price string clears the text, so a reused row never keeps another rule's
        // price.
        if (!(Utils.isNullString(sitePriceRuleDTO.getPriceStr()))) {
            holder.pricePerTimeUnit.setText(sitePriceRuleDTO.getPriceStr());
        } else {
            holder.pricePerTimeUnit.setText("");
        }
        return convertView;
    }

    /**
     * Creates the holder on the first bind of a view and stores it in the tag, so findViewById
     * runs once per inflated row.
     */
    private ViewHolder getHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (null == holder) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {
        private TextView timeUnit;
        private TextView pricePerTimeUnit;

        public ViewHolder(View view) {
            timeUnit = (TextView) view.findViewById(R.id.time_unit);
            pricePerTimeUnit = (TextView) view.findViewById(R.id.price_per_time_unit);
        }
    }
}
