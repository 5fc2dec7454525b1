/*
 * Opens a contact picker on first creation, then, when the picker returns OK, sends the shared
 * link to each chosen contact or group in the background and closes itself two seconds later.
 * Callers start it through actionActivityForResult with a ShareActivity.Item, which is stored both
 * in a static field and in the launching intent. The picker's result intent carries a list of
 * ShareContact entries. A thread-pool job turns each entry into a message session by its type
 * code, opens a Console on it and sends the link. After a five-second pause it refreshes the
 * snapshot of every session it used, and any other result finishes the activity at once.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.contacts.groups.ContactsMultiChooseActivity;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.client.MessageSession;
import com.taltevo.android.message.conversation.Console;
import com.taltevo.android.message.conversation.ConversationConfig;
import com.taltevo.android.message.conversation.ConversationUtils;
import com.taltevo.android.message.conversation.MessageSessionManager;
import com.taltevo.android.preferences.LocalPreferences;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareToContactsActivity extends BaseFragmentActivity {

    private static final String TAG = ShareToContactsActivity.class.getSimpleName();
    /**
     * Extra key for the shared item; actionActivityForResult writes it and onCreate reads it back.
     */
    private static final String KEY_ITEM = "key_item";
    /**
     * Kept so the background job can pass the activity to each Console as its context after
     * onActivityResult has returned.
     */
    private ShareToContactsActivity mActivity;
    /**
     * Success view, made visible on an OK result for the two seconds before the activity finishes.
     */
    private View mSuccess;
    /**
     * Set by actionActivityForResult before launch, and again in onCreate from the intent, which
     * outlives the process; the background job reads the link's title, image URL, sub content and
     * content URL from it.
     */
    private static ShareActivity.Item mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_contacts);

        mActivity = this;
        // Replaces whatever the static field holds with this launch's own item, so the job shares
        // what this intent carried.
        mItem = (ShareActivity.Item) getIntent().getSerializableExtra(KEY_ITEM);

        init();

        // Only a fresh start opens the picker; after recreation the pending result is still
        // delivered, so launching again would stack a second picker. Request code 1 is never
        // checked later, because onActivityResult switches on the result code alone.
        if (savedInstanceState == null) {
            ContactsMultiChooseActivity.actionActivityForResult(mActivity, 1, null, ContactsMultiChooseActivity.Type.SHARE.getCode());
        }
    }

    private void init(){
        initView();
        initListener();
        initData();
    }

    private void initView(){
        mSuccess = findViewById(R.id.success);
    }

    private void initListener(){

    }

    private void initData(){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK shares the link; every other result, such as a cancelled picker, closes the
        // screen immediately.
        switch (resultCode){
            case RESULT_OK:
                mSuccess.setVisibility(View.VISIBLE);

                // Finishing is posted on the success view 2000 ms later; the job submitted next is
                // not tied to this and keeps running after the activity is gone.
                mSuccess.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2 * 1000);

                TaltevoApp.getThreadPool().submit(new ThreadPool.Job<Object>() {

                    @Override
                    public Object run(ThreadPool.JobContext jc) {
                        // Pool threads may have no Looper, and Looper.prepare throws if called
                        // twice on the same thread, so the check lets a reused thread skip it
                        // while objects built here that need a Looper still get one.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        if(data != null){
                            // The picker returns the chosen contacts as an ArrayList of
                            // ShareContact under this class's fully qualified name; a null intent
                            // or list sends nothing.
                            ArrayList<ShareContact> list = (ArrayList<ShareContact>) data.getSerializableExtra(ShareToContactsActivity.class.getName());
                            if(list != null){
                                MessageSession ms;
                                ConversationConfig config;
                                ArrayList<ConversationConfig> mConfigList = new ArrayList<>();
                                for (ShareContact sc : list) {
                                    // Any entry whose id equals the current uid from
                                    // LocalPreferences is skipped, whatever its type.
                                    if (sc.id != LocalPreferences.getUid(TaltevoApp.getContext())) {
                                        MessageSessionManager msm = TaltevoApp.getUserMessageApp().getMessageSessionManager();
                                        ms = null;
                                        // Type 2 looks up a group session by group id, type 5 a
                                        // one-to-one session by uid, and type 6 a group-to-group
                                        // session paired with the current entity context id; other
                                        // codes leave ms null.
                                        switch (sc.type){
                                            case 2:
                                                ms = msm.getGroupSession(sc.id);// groupId
                                                break;
                                            case 5:
                                                ms = msm.getUserToUserSession(sc.id);// uid
                                                break;
                                            case 6:
                                                ms = msm.getGroupToGroupSession(sc.id, EntityHelper.getEntityContextId());
                                                break;
                                            default:
                                                break;
                                        }
                                        // Each recipient gets its own config and Console built on
                                        // the activity; the config is kept in the list so its
                                        // session can be snapshotted after the pause.
                                        config = new ConversationConfig();
                                        config.title = "";
                                        config.messageSession = ms;
                                        Console console = new Console(mActivity, config);
                                        console.getConversation().sendLink(
                                                mItem.title,
                                                mItem.imgUrl,
                                                mItem.subContent,
                                                mItem.contentUrl);

                                        mConfigList.add(config);
                                    }
                                }
                                // wait..
                                SystemClock.sleep(5 * 1000);
                                // update snapshot
                                for (ConversationConfig ci : mConfigList) {
                                    // Snapshots are made only after the five-second sleep, so
                                    // every sendLink call in the loop has been issued before any
                                    // snapshot is rebuilt; the sleep blocks this pool thread, not
                                    // the UI thread.
                                    ConversationUtils.makeMessageSnapshot(TaltevoApp.getContext(), ci.messageSession);
                                }
                            }
                        }
                        return null;
                    }
                }, null, false);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * A null item shows a toast and starts nothing; otherwise the item is stored in the static
     * field and in the intent before the activity starts.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, ShareActivity.Item item){
        if(item == null){
            ToastManager.showToastShort(activity, R.string.load_empty_data);
        }else {
            mItem = item;
            Intent intent = new Intent(activity, ShareToContactsActivity.class);
            intent.putExtra(KEY_ITEM, item);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Serializable so a list of these can travel as an intent extra from the picker; id is read as
     * a group id or a uid depending on type, and only types 2, 5 and 6 resolve a session.
     */
    public static class ShareContact implements Serializable {
        public long id;
        public int type;
    }

}
