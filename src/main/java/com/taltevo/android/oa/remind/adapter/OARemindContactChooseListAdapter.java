/*
 * A ListView adapter that shows a list of contacts followed by one extra "add" row at the end.
 * getCount adds one to the contact count, getItemViewType gives type 0 to the last position and
 * type 1 to every other, and getView inflates the add layout or a contact row to match. The add
 * row passes taps to OnAddContactsClickListener; a contact row's delete icon reports its current
 * position through the ViewHolder, and the adapter removes that contact from the list given to
 * setContactList and refreshes.
 */
package com.taltevo.android.oa.remind.adapter;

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

public class OARemindContactChooseListAdapter extends BaseAdapter {

    private static final String TAG = OARemindContactChooseListAdapter.class.getSimpleName();

    private List<Contact> mContactList;
    private OnAddContactsClickListener mOnAddContactsClickListener;

    @Override
    public int getCount() {
        // With a null or empty list the count is 1, so the add row is always there; with 3
        // contacts the count is 4.
        int count = 0;
        if(mContactList != null){
            count = mContactList.size();
        }
        //添加缺省
        count++;
        return count;
    }

    @Override
    public Contact getItem(int position) {
        Contact contact = null;
        // The bounds check makes the add row's position, which equals the list size, return null
        // instead of throwing.
        if(mContactList != null && position >= 0 && mContactList.size() > position){
            contact = mContactList.get(position);
        }
        return contact;
    }

    @Override
    public long getItemId(int position) {
        Contact contact = getItem(position);
        Long userId = null;
        if(contact != null){
            userId = contact.getUserId();
        }
        // The add row and contacts without a user id both get id 0.
        return userId == null ? 0 : userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        // Type 0 is the trailing add row.
        if(itemViewType == 0){
            // The click listener is set only at inflation; a recycled view of this type already
            // carries it, since ListView recycles views only within the same type.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_remind_reciver_contact_add, null);
                convertView.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View view) {
                        if(mOnAddContactsClickListener != null){
                            mOnAddContactsClickListener.onAddContactsClick();
                        }
                    }
                });
            }
        }else{
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oa_remind_reciver_choose_list, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

                // The position passed in is the holder's field at click time, which getView
                // rewrites on every bind, so it matches the row currently shown.
                viewHolder.setOnItemDeleteClickListener(new ViewHolder.OnItemDeleteClickListener() {
                    @Override
                    public void onItemDeleteClickListener(int position) {
                        // The adapter keeps the reference given to setContactList, so this removal
                        // also changes the caller's list.
                        mContactList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            // The tag lookup runs for new and recycled views alike, then the position is refreshed
            // before binding.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
            viewHolder.bindData(getItem(position));
        }

        return convertView;
    }

    public void setContactList(List<Contact> contactList) {
        this.mContactList = contactList;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the add row and type 1 a contact row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 1;
        int count = getCount();
        // Position count - 1 is the last row, e.g. with 2 contacts the count is 3 and position 2
        // is type 0.
        if(position >= (count - 1)){
            itemViewType = 0;
        }
        return itemViewType;
    }

    public static class ViewHolder{

        private View mRoot;
        private CircleImageView mCivOARemindReciverChooseListItemIcon;
        private TextView mTvOARemindReciverListItemName;
        private ImageView mIvOARemindReciverListItemDelete;

        /**
         * Row position, written by getView on each bind and read by the delete click.
         */
        private int position;
        private OnItemDeleteClickListener mOnItemDeleteClickListener;

        public ViewHolder(View convertView){
            mRoot = convertView;
            mCivOARemindReciverChooseListItemIcon = (CircleImageView)mRoot.findViewById(R.id.civ_oa_remind_reciver_choose_list_item_icon);
            mTvOARemindReciverListItemName = (TextView)mRoot.findViewById(R.id.tv_oa_remind_reciver_list_item_name);
            mIvOARemindReciverListItemDelete = (ImageView)mRoot.findViewById(R.id.iv_oa_remind_reciver_list_item_delete);

            mIvOARemindReciverListItemDelete.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    if(mOnItemDeleteClickListener != null){
                        mOnItemDeleteClickListener.onItemDeleteClickListener(position);
                    }
                }
            });
        }

        public void bindData(Contact contact){
            // A null contact leaves the previously bound avatar and name in place.
            if(contact != null){
                RequestManager.applyPortrait(mCivOARemindReciverChooseListItemIcon, R.drawable.logon_gender_male_unselected_icon, contact.getAvatar());
                mTvOARemindReciverListItemName.setText(contact.getDisplayName());
            }
        }

        public void setOnItemDeleteClickListener(OnItemDeleteClickListener l){
            mOnItemDeleteClickListener = l;
        }

        public interface OnItemDeleteClickListener{
            void onItemDeleteClickListener(int position);
        }
    }

    public void setOnAddContactsClickListener(OnAddContactsClickListener l){
        mOnAddContactsClickListener = l;
    }

    public interface OnAddContactsClickListener{
        void onAddContactsClick();
    }

}
