/*
 * Lets the user write a text broadcast for one group. On open it asks the server how many
 * broadcasts remain and shows that count in the tip view. The send menu item checks the title and
 * content before posting the broadcast. Both requests report to onRestComplete, told apart by ids
 * 117 and 118; a successful send posts NewBroadcastEvent on the default EventBus and closes the
 * screen.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.events.group.NewBroadcastEvent;
import com.taltevo.android.rest.group.CreateBroadcastRequest;
import com.taltevo.android.rest.group.GetRemainBroadcastCountRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.forum.PostContentType;
import com.taltevo.rest.group.BroadcastOwnerType;
import com.taltevo.rest.group.CreateBroadcastCommand;
import com.taltevo.rest.group.GetRemainBroadcastCountCommand;
import com.taltevo.rest.group.GetRemainBroadcastCountResponse;
import com.taltevo.rest.group.GetRemainBroadcastCountRestResponse;

import org.greenrobot.eventbus.EventBus;

public class SendBroadcastActivity extends BaseFragmentActivity implements RestCallback {
    private static final String TAG = SendBroadcastActivity.class.getSimpleName();

    private Long mGroupId;

    private TextInputLayout mTextInputLayoutTitle;
    private TextInputLayout mTextInputLayoutContent;
    private TextView mTvTips;

    /**
     * A boxed Long goes through the Serializable putExtra overload, which is why loadData reads it
     * back with getSerializableExtra; a null id is stored as null.
     */
    public static void actionActivity(Context context, Long groupId) {
        Intent intent = new Intent(context, SendBroadcastActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_broadcast);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mTextInputLayoutTitle = (TextInputLayout) findViewById(R.id.text_input_layout_title);
        mTextInputLayoutContent = (TextInputLayout) findViewById(R.id.text_input_layout_content);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
    }

    private void initListener() {

    }

    private void loadData() {
        // Must be read before getRemainBroadcastCount sends it with the namespace; createBroadcast
        // later reuses the same field as the owner id.
        mGroupId = (Long) getIntent().getSerializableExtra("group_id");
        getRemainBroadcastCount(BuildConfig.NAMESPACE, mGroupId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum_create_new_topic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_forum_send:
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String title = mTextInputLayoutTitle.getEditText().getText().toString().trim();
                String content = mTextInputLayoutContent.getEditText().getText().toString().trim();

                // Checking stops at the first empty field: an empty title marks only the title,
                // and the content is checked only once the title is filled. Either case returns
                // false without sending.
                if (TextUtils.isEmpty(title)) {
                    mTextInputLayoutTitle.setError("请输入广播标题");
                } else if (TextUtils.isEmpty(content)) {
                    mTextInputLayoutContent.setError("请输入广播内容");
                } else {
                    // The broadcast is owned by the group and sent as plain text content.
                    createBroadcast(BroadcastOwnerType.GROUP.getCode(), mGroupId, title, PostContentType.TEXT.getCode(), content, "");
                    return true;
                }
                return false;
        }
        return super.onOptionsItemMildSelected(item);
    }

    private void createBroadcast(String ownerType, Long ownerId, String title, String contentType, String content, String contentAbstract) {
        CreateBroadcastCommand cmd = new CreateBroadcastCommand();

        cmd.setOwnerType(ownerType);
        cmd.setOwnerId(ownerId);
        cmd.setTitle(title);
        cmd.setContentType(contentType);
        cmd.setContent(content);
        cmd.setContentAbstract(contentAbstract);

        // The progress shown here is hidden in onRestComplete or onRestError under id 117.
        showProgress();

        CreateBroadcastRequest request = new CreateBroadcastRequest(this, cmd);
        request.setId(117);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void getRemainBroadcastCount(Integer namespaceId, Long groupId) {
        GetRemainBroadcastCountCommand cmd = new GetRemainBroadcastCountCommand();
        cmd.setNamespaceId(namespaceId);
        cmd.setGroupId(groupId);

        GetRemainBroadcastCountRequest request = new GetRemainBroadcastCountRequest(this, cmd);
        request.setId(118);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 117:
                hideProgress();

                // Subscribers learn of the new broadcast before this screen closes.
                EventBus.getDefault().post(new NewBroadcastEvent());

                finish();
                break;
            case 118:
                GetRemainBroadcastCountRestResponse getRemainBroadcastCountRestResponse = (GetRemainBroadcastCountRestResponse) response;
                GetRemainBroadcastCountResponse getRemainBroadcastCountResponse = getRemainBroadcastCountRestResponse.getResponse();
                // The tip embeds the remaining count from the response, so a count of 3 puts 3
                // into the sentence; if this request fails, the tip keeps its layout text.
                mTvTips.setText("今天还可以发送" + getRemainBroadcastCountResponse.getCount() + "条广播信息");
                break;
        }
        // Returns false for both ids.
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Only the send request shows progress; a failed count request changes nothing on screen.
        switch (request.getId()) {
            case 117:
                hideProgress();
                break;
        }

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
