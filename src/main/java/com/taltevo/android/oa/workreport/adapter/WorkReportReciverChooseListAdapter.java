/*
 * Feeds a ListView with the chosen report receivers followed by one trailing "add" entry. getCount
 * and getItemViewType split positions into contact rows (type 1) and the final add row (type 0),
 * and getView inflates the matching layout, binding contact rows through the nested ViewHolder.
 * Tapping a row's delete icon removes that contact from the list passed to setContactList and
 * refreshes the list. Tapping the add row is forwarded to the OnAddContactsClickListener. The
 * adapter keeps the caller's list reference, so removals also change the caller's list.
 */
package com.taltevo.android.oa.workreport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;

import java.util.List;

public class WorkReportReciverChooseListAdapter extends BaseAdapter {

    private static final String TAG = WorkReportReciverChooseListAdapter.class.getSimpleName();

    private List<Contact> mContactList;
    /**
     * Stores the reference as given, without copying, and triggers no refresh; a null list leaves
     * only the add entry.
     */
    public void setContactList(List<Contact> contactList) {
        mContactList = contactList;
    }

    /**
     * Never returns less than 1: two contacts give 3 positions, and a null list gives 1.
     */
    @Override
    public int getCount() {
        int count = 0;
        if(null != mContactList) {
            count = mContactList.size();
        }

        // one extra item for the "add contact" entry at the end
        count = count + 1;

        return count;
    }

    @Override
    public Contact getItem(int position) {
        // Positions outside the contact list, including the trailing add entry, yield null rather
        // than throwing.
        Contact contact = null;
        if(null != mContactList
                && position >= 0 && mContactList.size() > position) {
            contact = mContactList.get(position);
        }
        return contact;
    }

    @Override
    public long getItemId(int position) {
        // The add entry and any contact without a user id both map to id 0, so several rows can
        // share that id.
        Contact contact = getItem(position);
        Long userId = null;
        if(null != contact) {
            userId = contact.getUserId();
        }
        return userId == null ? 0 : userId;
    }

    /**
     * Must stay 2 because getItemViewType returns only 0 and 1, and ListView requires every view
     * type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the add entry (type 0), and every earlier one is a contact
        // (type 1); with two contacts the count is 3, position 2 gives 0, and positions 0 and 1
        // give 1.
        int count = getCount();
        return position >= (count - 1) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The add row's click listener is attached only when the view is first inflated; a
        // recycled type-0 view already carries it.
        if(type == 0) {
            if(null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workreport_reciver_contact_add, null);

                convertView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        if(null != mOnAddContactsClickListener) {
                            mOnAddContactsClickListener.onAddContactsClick();
                        }
                    }
                });
            }
        } else {
            ViewHolder viewHolder = null;
            if(null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workreport_reciver_choose_list, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

                // Removes by the position recorded on the holder at its latest bind, then
                // notifyDataSetChanged rebuilds the rows so the add entry moves up by one.
                viewHolder.setOnItemDeleteClickListener(new ViewHolder.OnItemDeleteClickListener() {
                    @Override
                    public void onItemDeleteClickListener(int position) {
                        mContactList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            // Reading the holder from the tag works for fresh and recycled views alike; the
            // position is reassigned on every bind so a recycled row deletes the contact it now
            // shows.
            viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.position = position;
            viewHolder.bindData(getItem(position));
        }
        return convertView;
    }

    /**
     * Caches the icon, name and delete views of one contact row and reports delete taps with the
     * row's current position.
     */
    public static class ViewHolder {
        private View mRoot;
        private CircleImageView mCivWorkReportReciverChooseListItemIcon;
        private TextView mTvWorkReportReciverListItemName;
        private ImageView mIvWorkReportReciverListItemDelete;



        /**
         * Written by getView on every bind and read when the delete icon is tapped.
         */
        private int position;

        public ViewHolder(View convertView) {
            mRoot = convertView;
            mCivWorkReportReciverChooseListItemIcon = (CircleImageView)mRoot.findViewById(R.id.civ_workreport_reciver_choose_list_item_icon);
            mTvWorkReportReciverListItemName = (TextView)mRoot.findViewById(R.id.tv_workreport_reciver_list_item_name);
            mIvWorkReportReciverListItemDelete = (ImageView)mRoot.findViewById(R.id.iv_workreport_reciver_list_item_delete);
            // The listener reads the position field at click time, not at construction, so it
            // follows every rebind of this holder.
            mIvWorkReportReciverListItemDelete.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    if(null != mOnItemDeleteClickListener) {
                        mOnItemDeleteClickListener.onItemDeleteClickListener(position);
                    }
                }
            });
        }

        public void bindData(Contact contact) {
            // A null contact leaves the icon and name from the previous bind in place.
            if(null != contact) {
                RequestManager.applyPortrait(mCivWorkReportReciverChooseListItemIcon, R.drawable.logon_gender_male_unselected_icon, contact.getAvatar());
                mTvWorkReportReciverListItemName.setText(contact.getDisplayName());
            }
        }

        private OnItemDeleteClickListener mOnItemDeleteClickListener;
        public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
            mOnItemDeleteClickListener = listener;
        }
        public interface OnItemDeleteClickListener {
            void onItemDeleteClickListener(int position);
        }
    }

    /**
     * Notified when the add entry is tapped; if unset, taps on that row do nothing.
     */
    private OnAddContactsClickListener mOnAddContactsClickListener;
    public void setOnAddContactsClickListener(OnAddContactsClickListener onAddContactsClickListener) {
        mOnAddContactsClickListener = onAddContactsClickListener;
    }
    public interface OnAddContactsClickListener {
        void onAddContactsClick();
    }
}
