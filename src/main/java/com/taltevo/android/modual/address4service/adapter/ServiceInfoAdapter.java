/*
 * Backs a ListView of service addresses that mixes section header rows and address rows from one
 * shared list. getItemViewType picks the row kind by the item's class; getView inflates the
 * matching layout only when no recycled view is given, and the Holder or HeaderHolder kept in the
 * view tag binds the data. Edit mode and the current address id are adapter state read during
 * binding. setEditMode refreshes the list, but setCurAddressId does not, so callers must refresh
 * afterwards for the check mark to move. Delete taps go to the OnItemDelete callback with the
 * row's current item.
 */
package com.taltevo.android.modual.address4service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.modual.address4service.IServiceAddressItem;
import com.taltevo.android.modual.address4service.ServiceHeaderInfo;
import com.taltevo.android.modual.address4service.ServiceInfoItem;
import com.taltevo.android.sdk.widget.MildClickListener;

import java.util.List;

public class ServiceInfoAdapter extends BaseAdapter {

    /**
     * Both type values must stay between 0 and getViewTypeCount()-1, because ListView uses them to
     * index its pools of recycled views.
     */
    private static final int CONTENT_TYPE   = 0;

    //注意定义为static类型的
    private static final int HEADER_TYPE   = 1;

    private Context mContext;
    /**
     * Kept by reference rather than copied, so changes the owner makes to the list show up after
     * notifyDataSetChanged.
     */
    private List<IServiceAddressItem> items;
    private LayoutInflater inflater;
    private OnItemDelete onItemDelete;
    private boolean isEditMode = false;
    /**
     * Compared with each row's targetId to decide where the check mark goes; it is 0 until set.
     */
    private long curAddressId;

    public ServiceInfoAdapter(Context context, List<IServiceAddressItem> itemList, OnItemDelete onItemDelete){
        this.mContext = context;
        this.items = itemList;
        this.inflater = LayoutInflater.from(context);
        this.onItemDelete = onItemDelete;
    }

    public void setCurAddressId(long addressId) {
        this.curAddressId = addressId;
    }

    public boolean isHeader(int position) {
        // Positions past the end count as headers, and the size check runs first so getItem is
        // never called out of range.
        return (position >= items.size()) || getItemViewType(position) == HEADER_TYPE;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IServiceAddressItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Address rows report their targetId, while header rows and other items report 0, so ids
        // are not unique across rows.
        IServiceAddressItem item = getItem(position);
        long id = 0;
        if (!(item instanceof ServiceHeaderInfo) && item instanceof ServiceInfoItem && item != null) {
            ServiceInfoItem serviceInfoItem = (ServiceInfoItem) item;
            id = serviceInfoItem.targetId;
        }
        return id;
    }

    @Override
    public int getViewTypeCount() {
        //在下面的方法中,我们只有两种类型 一个是内容视图 一个是头部视图
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IServiceAddressItem item = getItem(position);
        int type = 0;
        if (item instanceof ServiceHeaderInfo) {
            type = HEADER_TYPE;
        } else if (item instanceof ServiceInfoItem) {
            type = CONTENT_TYPE;
        } else {
            // Items of neither class fall back to BaseAdapter's default type, 0, which equals
            // CONTENT_TYPE.
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView only hands back a recycled view of the same view type, so the view can be
        // reused along with the holder already in its tag.
        if (convertView == null) {
            if (type == HEADER_TYPE) {
                convertView = inflater.inflate(R.layout.list_item_service_address_header_layout, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.list_item_service_address_layout, parent, false);
            }
        }
        if (type == HEADER_TYPE) {
            HeaderHolder headerHolder = getHeaderHolder(convertView);
            // Every header except the one at position 0 shows its divider.
            headerHolder.bindView((ServiceHeaderInfo) getItem(position), position == 0 ? false : true);
        } else {
            Holder holder = getHolder(convertView);
            boolean isShowDivider = false;
            // The divider shows only when the next row is also an address row. For example, with
            // [header, A, B, header, C], A shows it, while B (followed by a header) and C (the
            // last row) do not.
            if (position + 1 < items.size()) {
                isShowDivider = getItemViewType(position + 1) == type ? true : false;
            }
            holder.bindView((ServiceInfoItem) getItem(position), isShowDivider);
        }

        return convertView;
    }

    /**
     * Creates the holder once for each inflated view and caches it in the tag, so later binds skip
     * findViewById.
     */
    public Holder getHolder(View convertView) {
        Holder holder = (Holder) convertView.getTag();
        if (holder == null) {
            holder = new Holder(convertView, onItemDelete);
            convertView.setTag(holder);
        }
        return holder;
    }

    public HeaderHolder getHeaderHolder(View convertView) {
        HeaderHolder holder = (HeaderHolder) convertView.getTag();
        if (holder == null) {
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    class HeaderHolder {
        public View divider;
        public TextView tvTitle;
        public TextView tvHint;

        public HeaderHolder(View convertView){
            divider = convertView.findViewById(R.id.divider);
            tvTitle = convertView.findViewById(R.id.tv_title);
            tvHint = convertView.findViewById(R.id.tv_hint);
        }

        public void bindView(ServiceHeaderInfo info, boolean isShowDivider) {
            tvTitle.setText(info.getTitle());
            tvHint.setText(info.getHint());
            // The hint is visible only in edit mode.
            tvHint.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            divider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
        }
    }

    class Holder {
        public TextView tagCompany;
        public TextView tagFamily;
        public View divider;
        public TextView tvName;
        public TextView tvCellphone;
        public TextView tvAddress;
        public ImageView imgChecked;
        public ImageView imgDeletable;
        /**
         * Updated on each bind, so the click listener, created only once, deletes whichever item
         * the recycled view currently shows.
         */
        public ServiceInfoItem item;
        public OnItemDelete onItemDelete;

        public Holder(View convertView, OnItemDelete onItemDelete) {
            tagCompany = convertView.findViewById(R.id.tag_company);
            tagFamily = convertView.findViewById(R.id.tag_family);
            divider = convertView.findViewById(R.id.divider);
            tvName = convertView.findViewById(R.id.tv_name);
            tvCellphone = convertView.findViewById(R.id.tv_cellphone);
            tvAddress = convertView.findViewById(R.id.tv_address);
            imgChecked = convertView.findViewById(R.id.img_checked);
            imgDeletable = convertView.findViewById(R.id.img_deletable);
            this.onItemDelete = onItemDelete;
            imgDeletable.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    onItemDelete.onDelete(item);
                }
            });
        }

        public void bindView(ServiceInfoItem item, boolean isShowDivider) {
            this.item = item;
            tvName.setText(item.name);
            tvCellphone.setText(item.cellphone);
            tvAddress.setText(item.address);
            divider.setVisibility(isShowDivider ? View.VISIBLE : View.GONE);
            // The delete icon appears only in edit mode, and only for items whose sourceType is 1.
            if (isEditMode) {
                if (item.sourceType == 1) {
                    imgDeletable.setVisibility(View.VISIBLE);
                } else {
                    imgDeletable.setVisibility(View.GONE);
                }
            } else {
                imgDeletable.setVisibility(View.GONE);
            }
            // Each bind sets the check mark either visible or gone, so a recycled view never keeps
            // a stale mark from its previous item.
            if (item.targetId == curAddressId) {
                imgChecked.setVisibility(View.VISIBLE);
            } else {
                imgChecked.setVisibility(View.GONE);
            }
            // A sourceType of 3 shows the family tag and 2 shows the company tag; any other value
            // hides both.
            tagFamily.setVisibility(item.sourceType == 3 ? View.VISIBLE : View.GONE);
            tagCompany.setVisibility(item.sourceType == 2 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Receives the ServiceInfoItem whose delete icon was tapped.
     */
    public interface OnItemDelete {
        public void onDelete(ServiceInfoItem item);
    }
}
