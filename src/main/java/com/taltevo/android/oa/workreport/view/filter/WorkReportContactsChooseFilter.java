/*
 * Lets the user build a list of contacts shown in a non-scrolling grid, and exposes that list to
 * FilterPopupWindow as JSON in a ContentValues entry. The adapter's add tile calls back through
 * WorkReportContactsChooseListener with the filter's own list. setValues loads a stored selection
 * into that list and reset empties it, and each change is pushed to the adapter and redrawn.
 */
package com.taltevo.android.oa.workreport.view.filter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.oa.workreport.adapter.WorkReportReciverChooseListAdapter;
import com.taltevo.android.sdk.widget.NoScrollGridView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WorkReportContactsChooseFilter implements Filter{

    private static final String TAG = WorkReportContactsChooseFilter.class.getSimpleName();

    private Context mContext;
    private View mView;

    private NoScrollGridView mNsgvFilterWorkReportContactList;
    private WorkReportReciverChooseListAdapter mWorkReportReciverChooseListAdapter;
    private WorkReportContactsChooseFilter.WorkReportContactsChooseListener mWorkReportContactsChooseListener;

    public static final String KEY_WORKREPORT_CONTACTS_CHOOSE_LIST = "workreport_contacts_choose_list";


    /**
     * Handed by reference to the add-contact listener and passed to the adapter after every
     * change.
     */
    private List<Contact> mContactList =  new ArrayList<>();;

    public WorkReportContactsChooseFilter(Context context) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.filter_workreport_contacts_choose, null);

        //接收这list
        mNsgvFilterWorkReportContactList = (NoScrollGridView) mView.findViewById(R.id.nsgv_filter_workreport_contact_list);
        mWorkReportReciverChooseListAdapter = new WorkReportReciverChooseListAdapter();
        mNsgvFilterWorkReportContactList.setAdapter(mWorkReportReciverChooseListAdapter);
        mWorkReportReciverChooseListAdapter.setOnAddContactsClickListener(new WorkReportReciverChooseListAdapter.OnAddContactsClickListener() {
            @Override
            public void onAddContactsClick() {
                // Requires setWorkReportContactsChooseListener to have been called before the add
                // tile is clicked. The listener receives this filter's live list, not a copy.
                mWorkReportContactsChooseListener.onAddContactButtonClick(mContactList);
            }
        });

    }




    @Override
    public View getFilterView() {
        return mView;
    }

    @Override
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();

        // An empty selection adds no key at all, so the merged popup values carry no contacts
        // entry.
        if (mContactList.size() > 0) {
            contentValues.put(KEY_WORKREPORT_CONTACTS_CHOOSE_LIST, GsonHelper.toJson(mContactList));
        }

        return contentValues;
    }

    @Override
    public void setValues(ContentValues values) {

        String asString = values.getAsString(KEY_WORKREPORT_CONTACTS_CHOOSE_LIST);
        Gson gson = GsonHelper.newGson();
        // A missing key gives a null string, which Gson turns into null, hence the check below.
        List<Contact> contactList = gson.fromJson(asString, new TypeToken<List<Contact>>() {
        }.getType());
        if (contactList != null) {
            // Appends to the contacts already held instead of replacing them, so loading the same
            // values twice lists each contact twice unless reset runs first.
            mContactList.addAll(contactList);
        }

        mWorkReportReciverChooseListAdapter.setContactList(mContactList);
        mWorkReportReciverChooseListAdapter.notifyDataSetChanged();
    }

    @Override
    public void reset() {
        mContactList.clear();
        mWorkReportReciverChooseListAdapter.setContactList(mContactList);
        mWorkReportReciverChooseListAdapter.notifyDataSetChanged();
    }


    public void setWorkReportContactsChooseListener(WorkReportContactsChooseFilter.WorkReportContactsChooseListener workReportContactsChooseListener) {
        mWorkReportContactsChooseListener = workReportContactsChooseListener;
    }

    public interface WorkReportContactsChooseListener{
        void onAddContactButtonClick(List<Contact> contactList);
    }
}
