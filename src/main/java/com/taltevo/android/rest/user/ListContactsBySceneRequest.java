/*
 * Fetches a scene's contacts and, on a worker thread started from the result handler, converts
 * them to Contact objects and stores them in ContactCache under this request's API key. It then
 * reads the grouped map back from the cache, posts it on the default EventBus, and records the
 * fetch time. Because the post comes from the worker thread, subscribers with EventBus's default
 * thread mode receive it there.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.ContactCache;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.ui.user.ListContactBySceneRespose;
import com.taltevo.rest.ui.user.ListContactsBySceneCommand;
import com.taltevo.rest.ui.user.SceneContactDTO;
import com.taltevo.rest.ui.user.UserListContactsBySceneRestResponse;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ListContactsBySceneRequest extends RestRequestBase {

    public ListContactsBySceneRequest(Context context, ListContactsBySceneCommand command) {
        super(context, command);
        setApi("/ui/user/listContactsByScene");
        setResponseClazz(UserListContactsBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object ref, Object... params) {
                // The body is read inside the task. A null body skips caching, the event and the
                // timestamp, so subscribers get nothing.
                ListContactBySceneRespose listContactBySceneRespose = ((UserListContactsBySceneRestResponse) getRestResponse())
                        .getResponse();
                if (listContactBySceneRespose != null) {
                    List<SceneContactDTO> sceneContactDTOList = listContactBySceneRespose.getContacts();
                    ContactCache.updateContactData(getContext(), getApiKey(), Contact.toContacts(sceneContactDTOList));
                    //将数据返回
                    Map<String, List<Contact>> dataMap = ContactCache.getDataMap(getContext(), getApiKey());
                    EventBus.getDefault().post(dataMap);
                    //记录拉取更新时间
                    LocalPreferences.saveLong(getContext(), getApiKey() + LocalPreferences.getUid(getContext()), System.currentTimeMillis());
                }
                return null;
            }
        });
    }
}
