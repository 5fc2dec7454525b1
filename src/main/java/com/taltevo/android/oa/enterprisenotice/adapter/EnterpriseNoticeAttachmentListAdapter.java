/*
 * Backs a list of notice attachments with one row per attachment and a trailing footer row built
 * from EnterpriseNotieFinishHolder. getItem, getItemId and getView all branch on getItemViewType:
 * positions below the list size are attachments (type 1), and the position after them is the
 * footer (type 0). Each attachment row keeps an EnterpriseNoticeAttachmentHolder in its view tag.
 * A tap on that row passes the holder's current DTO to the registered listener. setAttachmentList
 * only swaps the list reference and sends no change notification.
 */
package com.taltevo.android.oa.enterprisenotice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltevo.android.R;
import com.taltevo.android.oa.enterprisenotice.adapter.holder.EnterpriseNoticeAttachmentHolder;
import com.taltevo.android.oa.enterprisenotice.adapter.holder.EnterpriseNotieFinishHolder;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.rest.notice.EnterpriseNoticeAttachmentDTO;

import java.util.List;

public class EnterpriseNoticeAttachmentListAdapter extends BaseAdapter {

    private static final String TAG = EnterpriseNoticeAttachmentListAdapter.class.getSimpleName();

    /**
     * Held exactly as passed to setAttachmentList; a null list and an empty list both produce zero
     * rows.
     */
    private List<EnterpriseNoticeAttachmentDTO> mEnterpriseNoticeAttachmentList;

    @Override
    public int getCount() {
        // A null or empty list gives 0, so the footer appears only when there is at least one
        // attachment; e.g. 3 attachments give 4 rows, attachments at positions 0 to 2 and the
        // footer at 3.
        int count = 0;

        if (mEnterpriseNoticeAttachmentList != null) {
            count += mEnterpriseNoticeAttachmentList.size();
            if (count != 0) {
                // +1 for finish footer.
                count++;
            }
        }

        return count;
    }

    @Override
    public EnterpriseNoticeAttachmentDTO getItem(int position) {
        // The footer position and a null list both return null, because getItemViewType reports 0
        // for them and the list is never touched.
        return getItemViewType(position) == 1 ? mEnterpriseNoticeAttachmentList.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 for the footer and 1 for an
        // attachment, so a recycled view is only handed back for a row of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;   //表示footer
        // The position equal to the list size is the footer slot.
        if (mEnterpriseNoticeAttachmentList != null && position < mEnterpriseNoticeAttachmentList.size()) {
            type = 1;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // Footer rows report id 0; attachment rows use the DTO's id.
        return getItemViewType(position) == 1 && mEnterpriseNoticeAttachmentList != null ? mEnterpriseNoticeAttachmentList.get(position).getId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Views are built only when there is nothing to recycle; a recycled attachment view
        // already has its holder in the tag and its click listener attached.
        if (convertView == null) {
            if (type == 1){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enterprise_notice_attachment, null);
                final EnterpriseNoticeAttachmentHolder enterpriseNoticeAttachmentHolder = new EnterpriseNoticeAttachmentHolder(convertView);
                convertView.setTag(enterpriseNoticeAttachmentHolder);
                // The listener captures the holder rather than a position, so a recycled row
                // reports whichever DTO was most recently assigned to holder.dto below.
                convertView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        if (mOnEnterpriseNoticeAttachmentListItemClickListener != null) {
                            mOnEnterpriseNoticeAttachmentListItemClickListener.onItemClick(enterpriseNoticeAttachmentHolder.dto);
                        }
                    }
                });
            } else {
                // The footer view carries no tag and receives no data binding below.
                EnterpriseNotieFinishHolder enterpriseNotieFinishHolder = new EnterpriseNotieFinishHolder(parent.getContext());

                convertView = enterpriseNotieFinishHolder.itemView;
            }
        }

        if (type == 1){
            EnterpriseNoticeAttachmentHolder enterpriseNoticeAttachmentHolder = (EnterpriseNoticeAttachmentHolder) convertView.getTag();

            EnterpriseNoticeAttachmentDTO enterpriseNoticeAttachmentDTO = mEnterpriseNoticeAttachmentList.get(position);

            enterpriseNoticeAttachmentHolder.dto = enterpriseNoticeAttachmentDTO;

            // Hides the divider only on the last attachment: with 3 attachments getCount is 4, so
            // positions 0 and 1 (below 2) show it and position 2 hides it.
            if (position < getCount() - 2) {
                enterpriseNoticeAttachmentHolder.showDivider(true);
            } else {
                enterpriseNoticeAttachmentHolder.showDivider(false);
            }

            enterpriseNoticeAttachmentHolder.bindData(enterpriseNoticeAttachmentDTO);
        }

        return convertView;
    }

    public void setAttachmentList(List<EnterpriseNoticeAttachmentDTO> dtos) {
        mEnterpriseNoticeAttachmentList = dtos;
    }

    private OnEnterpriseNoticeAttachmentListItemClickListener mOnEnterpriseNoticeAttachmentListItemClickListener;

    /**
     * Callback for taps on attachment rows, given the DTO bound to the tapped row.
     */
    public interface OnEnterpriseNoticeAttachmentListItemClickListener {
        void onItemClick(EnterpriseNoticeAttachmentDTO enterpriseNoticeDTO);
    }

    public void setOnEnterpriseNoticeAttachmentListItemClickListener(OnEnterpriseNoticeAttachmentListItemClickListener onEnterpriseNoticeAttachmentListItemClickListener) {
        this.mOnEnterpriseNoticeAttachmentListItemClickListener = onEnterpriseNoticeAttachmentListItemClickListener;
    }

}
