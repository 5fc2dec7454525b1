/*
 * Renders buildings or units for rent or sale in a list. Each row shows a poster, a name built
 * from the position and the apartment, and an area. The area is shown in square meters, or as a
 * station count for the office_cubicle action type. Next comes either a formatted rent with its
 * unit or an HTML description, chosen by the rent amount flag, and then rent and sell tags derived
 * from the house resource type. The action type and the flag are fixed at construction and apply
 * to every row, and every visibility is set again on each bind because rows are recycled.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.aspectratioview.NetworkAspectRatioImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.HouseResourceType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RentBuildingAdapter extends BaseAdapter {

    private List<BuildingForRentDTO> mDTOs = new ArrayList<>();
    /**
     * getView compares this with "office_cubicle". Any other value, including null, shows the area
     * in square meters.
     */
    private String mActionType = "1";
    /**
     * When this equals the FALSE code, rows show the description instead of the rent amount. Any
     * other value shows the rent.
     */
    private Byte mRentAmountFlag = TrueOrFalseFlag.FALSE.getCode();

    /**
     * Keeps at most two decimal places and drops trailing zeros, so 35.0 prints as "35" and 12.50
     * as "12.5". Rent amounts and station counts both use it.
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");

    public RentBuildingAdapter(List<BuildingForRentDTO> dtos, String actionType, Byte rentAmountFlag) {
        this.mDTOs = dtos;
        this.mActionType = actionType;
        this.mRentAmountFlag = rentAmountFlag;
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public BuildingForRentDTO getItem(int position) {
        return mDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rent, parent, false);
        }

        BuildingForRentDTO rent = mDTOs.get(position);
        ViewHolder holder = getHolder(convertView);

        holder.poster.setConfig(new NetworkImageView.Config(3));
        RequestManager.applyPortrait(holder.poster, rent.getPosterUrl());

        // The name is the position and the apartment joined by a space, or whichever of the two is
        // present. With neither, the name view is hidden instead of keeping a recycled row's text.
        if (!Utils.isNullString(rent.getRentPosition())) {
            if (!Utils.isNullString(rent.getApartmentName())) {
                holder.name.setText(rent.getRentPosition() + " " + rent.getApartmentName());
            } else {
                holder.name.setText(rent.getRentPosition());
            }
            holder.name.setVisibility(View.VISIBLE);
        } else {
            if (!Utils.isNullString(rent.getApartmentName())) {
                holder.name.setText(rent.getApartmentName());
                holder.name.setVisibility(View.VISIBLE);
            } else {
                holder.name.setVisibility(View.GONE);
            }
        }

        if (!Utils.isNullString(rent.getRentAreas())) {
            if (mActionType != null && mActionType.equals("office_cubicle")) {
                // Only the station count goes through formatAreas. The square-meter text uses the
                // raw area string as received.
                holder.area.setText(holder.area.getContext().getString(R.string.stations_count, formatAreas(rent.getRentAreas())));
            } else {
                holder.area.setText(holder.area.getContext().getString(R.string.square_meters, rent.getRentAreas()));
            }
            holder.area.setVisibility(View.VISIBLE);
        } else {
            holder.area.setVisibility(View.GONE);
        }

        // When the rent is hidden, the description is shown as HTML if present and the whole
        // amount block is hidden. Otherwise the description is always hidden, and the amount block
        // appears only when a rent amount exists.
        if (mRentAmountFlag == TrueOrFalseFlag.FALSE.getCode()) { //租售列表not显示租金
            if (!Utils.isNullString(rent.getDescription())) {
                holder.desc.setText(Html.fromHtml(rent.getDescription()));
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.desc.setVisibility(View.GONE);
            }
            holder.amountContainer.setVisibility(View.GONE);
            holder.amount.setVisibility(View.GONE);
            holder.unit.setVisibility(View.GONE);
        } else {
            if (rent.getRentAmount() != null) {
                holder.amountContainer.setVisibility(View.VISIBLE);
                holder.amount.setText(holder.amount.getContext().getString(R.string.price, FORMAT.format(rent.getRentAmount())));
                holder.amount.setVisibility(View.VISIBLE);
                holder.unit.setText(rent.getUnit());
                holder.unit.setVisibility(View.VISIBLE);
            } else {
                holder.amountContainer.setVisibility(View.GONE);
                holder.amount.setVisibility(View.GONE);
                holder.unit.setVisibility(View.GONE);
            }
            holder.desc.setVisibility(View.GONE);
        }

        String houseType = rent.getHouseResourceType();
        if (!Utils.isNullString(houseType)) {
            // Both checks use contains, so a type string that carries both codes sets both flags.
            boolean isRent = houseType.contains(HouseResourceType.RENT_HOUSE.getCode());
            boolean isSell = houseType.contains(HouseResourceType.SELL_HOUSE.getCode());

            if (isRent && !isSell) {
                holder.tagRent.setVisibility(View.VISIBLE);
                holder.tagSell.setVisibility(View.GONE);
            } else if (!isRent && isSell) {
                holder.tagRent.setVisibility(View.GONE);
                holder.tagSell.setVisibility(View.VISIBLE);
            } else {
                holder.tagRent.setVisibility(View.VISIBLE);
                holder.tagSell.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tagRent.setVisibility(View.GONE);
            holder.tagSell.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Parses the area as a number to trim it, so "20.0" becomes "20". Text that does not parse,
     * such as a range like "10-20", is returned unchanged.
     */
    private static String formatAreas(String areas) {
        try {
            return FORMAT.format(Double.parseDouble(areas));
        } catch (NumberFormatException e) {
            return areas;
        }
    }

    /**
     * Keeps the child views in the row's tag so that findViewById runs once per inflated row.
     */
    private ViewHolder getHolder(View view) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    static class ViewHolder {
        private NetworkAspectRatioImageView poster;
        private TextView name;
        private TextView area;
        private View amountContainer;
        private TextView amount;
        private TextView unit;
        private TextView tagRent;
        private TextView tagSell;
        private TextView desc;

        public ViewHolder(View view) {
            this.poster = (NetworkAspectRatioImageView) view.findViewById(R.id.img_enterprise);
            this.name = (TextView)view.findViewById(R.id.name);
            this.area = (TextView)view.findViewById(R.id.area);
            this.amountContainer = view.findViewById(R.id.amount_container);
            this.amount = (TextView)view.findViewById(R.id.amount);
            this.unit = (TextView)view.findViewById(R.id.unit);
            this.tagRent = (TextView)view.findViewById(R.id.tag_rent);
            this.tagSell = (TextView)view.findViewById(R.id.tag_sell);
            this.desc = (TextView)view.findViewById(R.id.desc);
        }
    }
}
