/*
 * Loads an enterprise's contact list with a GET and, on a background task, writes the contacts
 * into the contact cache. The enterprise id in the command decides whether the cache step runs at
 * all.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.android.volley.Request.Method;
import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.enterprise.ListContactsByEnterpriseIdCommand;
import com.taltevo.rest.enterprise.ListContactsByEnterpriseIdRestResponse;

public class ListContactsByEnterpriseIdRequest extends RestRequestBase{
    public ListContactsByEnterpriseIdRequest(Context context, ListContactsByEnterpriseIdCommand command) {
        super(context, command);
        setApi("/contact/listContactsByEnterpriseId");
        setResponseClazz(ListContactsByEnterpriseIdRestResponse.class);
        setMethod(Method.GET);
    }

    @Override
    protected void onBackgroundResult(){
        super.onBackgroundResult();

        // When the id is 0 the cache write is skipped; the base class has still handled the
        // response.
        long contextId = ((ListContactsByEnterpriseIdCommand)getCommand()).getEnterpriseId();
        //全局公司没有通讯录，不需要请求时
        if (0 != contextId) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object arg, Object... para) {
                    // The enterprise contact DTOs are converted with Contact.enterpriseToContacts
                    // and stored under this request's api key.
                    ContactCache.updateContactData(getContext(), getApiKey(), Contact.enterpriseToContacts(((ListContactsByEnterpriseIdRestResponse) getRestResponse()).getResponse().getContacts()));
                    return null;
                }
            });
        }
    }
}
