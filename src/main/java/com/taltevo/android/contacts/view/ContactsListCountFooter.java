/*
 * Provides a list footer that shows a total contact count, inflating its layout on the first
 * getView call and reusing it after that.
 */
package com.taltevo.android.contacts.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;

public class ContactsListCountFooter {

    private static final String TAG = ContactsListCountFooter.class.getSimpleName();
    private Context mContext;
    private TextView mTvContactsCount;
    private View mView;

    public ContactsListCountFooter(Context context) {
        mContext = context;
    }

    /**
     * Must be called before setCount or setCountText, because the text view is only assigned here.
     */
    public View getView() {
        if (null == mView) {
            mView =  LayoutInflater.from(mContext).inflate(R.layout.list_footer_contacts_count, null);
            mTvContactsCount = (TextView) mView.findViewById(R.id.contacts_count);
        }
        return mView;
    }
    
    
    public void setCountText(String text) {
        mTvContactsCount.setText(text);
    }
    
    public void setCount(long count) {
        // Fills the count into the total_count string resource; for example, setCount(12) puts 12
        // into that template.
        String format = mContext.getString(R.string.total_count, count);
        setCountText(format);
    }
    
}
