/*
 * Feeds a list of rentable site items, each row showing an image, a name, a price, the remaining
 * stock and a quantity field with minus and plus buttons. Rows are recycled: getView inflates a
 * row only when none is offered, caches one ViewHolder in the row's tag, and bindView resets that
 * row to zero for the item at the position. Both button taps and typing go through the row's text
 * watcher, because the buttons only rewrite the field's text. The watcher clamps the count to the
 * stock, reports the price difference to the OnChangeListener and records the choice in an
 * adapter-wide map keyed by item id, which getUserSelectedSiteItems returns.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.OnChangeListener;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.rentalv2.SiteItemDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SiteItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The constructor replaces this list with the caller's own list reference, so later changes to
     * that list are seen here; getCount treats a null or empty list as zero rows.
     */
    private List<SiteItemDTO> mSiteItemDTOs = new ArrayList<>();

    /**
     * Prints at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 8 shows
     * as "8".
     */
    private static final DecimalFormat format = new DecimalFormat("#.##");

    /**
     * Must be set before any count changes on a priced item, because the watcher calls it without
     * a null check.
     */
    private OnChangeListener listener;

    public SiteItemAdapter(Context context, List<SiteItemDTO> siteItemDTOs) {
        this.mContext = context;
        this.mSiteItemDTOs = siteItemDTOs;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(mSiteItemDTOs) ? 0 : mSiteItemDTOs.size();
    }

    @Override
    public SiteItemDTO getItem(int position) {
        // Returns null for an empty or null list; otherwise the index must be in range.
        return CollectionUtils.isEmpty(mSiteItemDTOs) ? null : mSiteItemDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_rental_item, parent, false);
        }

        SiteItemAdapter.ViewHolder holder = getHolder(convertView);
        // Reads the list directly rather than through getItem, so the position must be valid.
        holder.bindView(mSiteItemDTOs.get(position), position);
        return convertView;
    }


    /**
     * The first call for a new row builds the holder, which wires the click and text listeners
     * once; later binds of the recycled row reuse it.
     */
    private ViewHolder getHolder(View view) {
        SiteItemAdapter.ViewHolder holder = (SiteItemAdapter.ViewHolder) view.getTag();

        if (holder == null) {
            holder = new SiteItemAdapter.ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        private SiteItemDTO mSiteItemDTO;

        private NetworkImageView ivItem;
        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivCountDecrease;
        private ImageView ivCountIncrease;
        private EditText etChooseCount;
        private TextView tvTotalCount;

        /**
         * selectedCount is the last recorded choice, maxCount is the item's stock, and position is
         * the row currently bound.
         */
        private int selectedCount = 0;
        private int maxCount = 0;
        private int position;

        /**
         * The buttons step the parsed count by one within 0 to maxCount. For example, with text
         * "2" and stock 3, plus writes "3", and a second plus does nothing. Writing the text fires
         * the watcher, which does the reporting.
         */
        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_count_increase:
                        if (etChooseCount.getText() != null) {
                            String increaseCountStr = etChooseCount.getText().toString();
                            // An empty field is read as 0.
                            selectedCount = Integer.parseInt(Utils.isNullString(increaseCountStr) ? "0"
                                    : increaseCountStr);
                            if (selectedCount < maxCount) {
                                modifyChooseEditText(selectedCount + 1);
                            }
                        }
                        break;
                    case R.id.iv_count_decrease:
                        if (etChooseCount.getText() != null) {
                            String decreaseCountStr = etChooseCount.getText().toString();
                            selectedCount = Integer.parseInt(Utils.isNullString(decreaseCountStr) ? "0"
                                    : decreaseCountStr);
                            if (selectedCount > 0) {
                                modifyChooseEditText(selectedCount - 1);
                            }
                        }
                        break;
                }
            }
        };

        /**
         * beforeCount holds the value seen just before an edit, as long as it is within stock;
         * afterCount is the value after the edit.
         */
        private TextWatcher textWatcher = new TextWatcher() {
            int beforeCount = 0;
            int afterCount = 0;

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                String beforeStr = s.toString();
                // An empty field counts as 0.
                int value = Utils.isNullString(beforeStr) ? 0 : Integer.parseInt(beforeStr);
                // Values above the stock keep the last valid count
                if (value <= maxCount) {
                    beforeCount = value;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String afterStr = s.toString();
                afterCount = Utils.isNullString(afterStr) ? 0 : Integer.parseInt(afterStr);
                // Clearing the field counts as going to zero. With beforeCount 2 and price 15, it
                // reports -30 with maxCount left, writes "0" back and removes the item from the
                // selection.
                if (Utils.isNullString(afterStr)) {
                    if (mSiteItemDTO.getItemPrice() != null) {
                        listener.onChange((afterCount - beforeCount) * mSiteItemDTO.getItemPrice().doubleValue(), position, maxCount - afterCount);
                    }
                    modifyChooseEditText(0);
                    updateChooseCount(mSiteItemDTO, 0);
                    return;
                }
                // This also ends the re-entry caused by modifyChooseEditText, whose setText fires
                // the watcher again with an unchanged value.
                if (beforeCount == afterCount) {
                    return;
                }
                if (afterCount < 0) {
                    afterCount = 0;
                }
                // Over-stock input is rewritten to maxCount, and the re-entered watcher reports
                // from there. With stock 5 and beforeCount 2, typing "27" becomes "5"; "27" does
                // not replace beforeCount, so the report is 3 × price with 0 left.
                if (afterCount > maxCount) {
                    modifyChooseEditText(maxCount);
                } else {
                    // Items with a null price skip the callback but still have their count
                    // recorded.
                    if (mSiteItemDTO.getItemPrice() != null) {
                        listener.onChange((afterCount - beforeCount) * mSiteItemDTO.getItemPrice().doubleValue(), position, maxCount - afterCount);
                    }
                    // Rewriting the same value re-enters the watcher, but the equality check ends
                    // that pass without a second report.
                    modifyChooseEditText(afterCount);
                    updateChooseCount(mSiteItemDTO, afterCount);
                }
            }
        };

        public ViewHolder(View view) {
            ivItem = (NetworkImageView) view.findViewById(R.id.img_item);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            etChooseCount = (EditText) view.findViewById(R.id.et_choose_count);
            tvTotalCount = (TextView) view.findViewById(R.id.tv_total_count);
            ivCountDecrease = (ImageView) view.findViewById(R.id.iv_count_decrease);
            ivCountIncrease = (ImageView) view.findViewById(R.id.iv_count_increase);
            setListener();
        }

        /**
         * Each bind starts the row at 0 and shows the full stock.
         */
        public void bindView(SiteItemDTO siteItemDTO, int position) {
            this.position = position;
            mSiteItemDTO = siteItemDTO;
            // A null stock becomes 0, which leaves both buttons gray.
            maxCount = siteItemDTO.getCounts() == null ? 0 : siteItemDTO.getCounts();

            RequestManager.applyPortrait(ivItem, siteItemDTO.getImgUrl());
            tvName.setText(siteItemDTO.getItemName());

            // A null or zero price shows the free label instead of a formatted price.
            if (mSiteItemDTO.getItemPrice() == null || mSiteItemDTO.getItemPrice().doubleValue() == 0) {
                tvPrice.setText(R.string.resource_reservation_free);
            } else {
                tvPrice.setText(mContext.getString(R.string.price, format.format(mSiteItemDTO.getItemPrice())));
            }
            tvTotalCount.setText(mContext.getString(R.string.resource_reservation_stock, maxCount));
            // Detaching the watcher around setText(0) keeps the rebind from reporting a change or
            // touching the selection.
            etChooseCount.removeTextChangedListener(textWatcher);
            etChooseCount.setText(String.valueOf(0));
            etChooseCount.addTextChangedListener(textWatcher);
            ivCountDecrease.setImageResource(R.drawable.ic_count_decrease_gray);
            if (maxCount == 0) {
                ivCountIncrease.setImageResource(R.drawable.ic_count_increase_gray);
            } else {
                ivCountIncrease.setImageResource(R.drawable.ic_count_increase_orange);
            }

            ivCountDecrease.setTag(position);
            ivCountIncrease.setTag(position);
        }

        private void setListener() {
            ivCountDecrease.setOnClickListener(mMildClickListener);
            ivCountIncrease.setOnClickListener(mMildClickListener);
            etChooseCount.addTextChangedListener(textWatcher);
        }

        /**
         * Sets the text, moves the cursor to the end, grays minus at 0 or below and plus at or
         * above maxCount, and otherwise shows them in orange.
         */
        private void modifyChooseEditText(int count) {
            etChooseCount.setText(String.valueOf(count));
            etChooseCount.setSelection(etChooseCount.getText().length());
            if (count <= 0) {
                ivCountDecrease.setImageResource(R.drawable.ic_count_decrease_gray);
            } else {
                ivCountDecrease.setImageResource(R.drawable.ic_count_decrease_orange);
            }
            if (count >= maxCount) {
                ivCountIncrease.setImageResource(R.drawable.ic_count_increase_gray);
            } else {
                ivCountIncrease.setImageResource(R.drawable.ic_count_increase_orange);
            }
        }

        private void updateChooseCount(SiteItemDTO siteItemDTO, int count) {
            selectedCount = count;
            // Shows the remaining stock, for example stock 5 and count 2 shows 3.
            tvTotalCount.setText(mContext.getString(R.string.resource_reservation_stock, maxCount - count));
            updateUserSelectedSiteItems(siteItemDTO, count);
        }

    }

    /**
     * The stored DTOs are copies of the list's items, so setCounts below sets the chosen count
     * without touching the item's stock.
     */
    private final HashMap<Long, SiteItemDTO> mSelectedSiteItems = new HashMap<>();

    /**
     * Items without an id are ignored. A count of 0 drops the entry. Otherwise the first nonzero
     * count stores a copy made by a Gson round trip, and later counts overwrite that copy's
     * counts, so choosing 2 then 4 leaves one entry with 4.
     */
    private void updateUserSelectedSiteItems(SiteItemDTO siteItemDTO, int count) {
        if (siteItemDTO == null || siteItemDTO.getId() == null) {
            return;
        }

        if (count == 0) {
            mSelectedSiteItems.remove(siteItemDTO.getId());
        } else {
            SiteItemDTO item = null;
            if (mSelectedSiteItems.containsKey(siteItemDTO.getId())) {
                item = mSelectedSiteItems.get(siteItemDTO.getId());
            }
            if (item == null) {
                item = GsonHelper.fromJson(GsonHelper.toJson(siteItemDTO), SiteItemDTO.class);
                mSelectedSiteItems.put(siteItemDTO.getId(), item);
            }

            item.setCounts(count);
        }
    }

    /**
     * Builds a new list on each call, in the map's iteration order rather than the list's order,
     * and returns an empty list when nothing is chosen.
     */
    public List<SiteItemDTO> getUserSelectedSiteItems() {
        List<SiteItemDTO> selectedSiteItems = new ArrayList<SiteItemDTO>();
        if (MapUtils.isNotEmpty(mSelectedSiteItems)) {
            Collection<SiteItemDTO> collection = mSelectedSiteItems.values();
            if (CollectionUtils.isNotEmpty(collection)) {
                selectedSiteItems.addAll(collection);
            }
        }
        return selectedSiteItems;
    }

}
