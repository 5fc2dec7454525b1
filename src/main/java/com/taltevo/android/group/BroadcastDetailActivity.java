/*
 * Shows one broadcast fetched by the token passed in the intent and lets the user delete it.
 * Deletion goes from the overflow item through a bottom dialog and a confirmation dialog to a
 * delete request. The fetch and the delete share one RestCallback and are told apart by the id set
 * on each request. A finished delete sets RESULT_OK and closes the screen, which tells a caller
 * that used actionActivityForResult to reload.
 */
package com.taltevo.android.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.rest.DeleteBroadcastByTokenCommand;
import com.taltevo.android.group.rest.DeleteBroadcastByTokenRequest;
import com.taltevo.android.rest.group.GetBroadcastByTokenRequest;
import com.taltevo.android.sdk.widget.dialog.BottomDialog;
import com.taltevo.android.sdk.widget.dialog.BottomDialogItem;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.BroadcastDTO;
import com.taltevo.rest.group.GetBroadcastByTokenCommand;
import com.taltevo.rest.group.GetBroadcastByTokenResponse;
import com.taltevo.rest.group.GetBroadcastByTokenRestResponse;

import java.util.ArrayList;

public class BroadcastDetailActivity extends BaseFragmentActivity implements RestCallback {

    private static final String TAG = BroadcastDetailActivity.class.getSimpleName();
    /**
     * Request ids that route responses in onRestComplete; the two values must differ.
     */
    private final int REQUEST_BRAODCAST_GET = 1;
    private final int REQUEST_BRAODCAST_REMOVE = 2;
    
    private TextView mTvTitle;
    private TextView mTvCreateTime;
    private TextView mTvCreator;
    private TextView mTvContent;

    /**
     * Read once in loadData and reused by the delete confirmation.
     */
    private String mBroadcastToken;
    
    /**
     * Starts the screen without expecting a result, so a delete made here reports back to no
     * caller.
     */
    public static void actionActivity(Context context, String broadcastToken) {
        Intent intent = new Intent(context, BroadcastDetailActivity.class);
        
        intent.putExtra("broadcastToken", broadcastToken);
        
        context.startActivity(intent);
    }

    /**
     * Used by the list screen, whose onActivityResult waits for RESULT_OK under requestCode.
     */
    public static void actionActivityForResult(Activity context, String broadcastToken, int requestCode) {
        Intent intent = new Intent(context, BroadcastDetailActivity.class);

        intent.putExtra("broadcastToken", broadcastToken);

        context.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_detail);
        
        initView();
        // Views are looked up before the fetch because the response handler writes straight into
        // them.
        loadData();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        mTvCreator = (TextView) findViewById(R.id.tv_creator);
        mTvContent = (TextView) findViewById(R.id.tv_content);
    }

    private void loadData() {
        Intent intent = getIntent();
        mBroadcastToken = intent.getStringExtra("broadcastToken");
        
        getBroadcastByToken(mBroadcastToken);
    }

    /**
     * 获取广播
     * @param broadcastToken
     */
    private void getBroadcastByToken(String broadcastToken) {
        GetBroadcastByTokenCommand cmd = new GetBroadcastByTokenCommand();
        cmd.setBroadcastToken(broadcastToken);

        GetBroadcastByTokenRequest request = new GetBroadcastByTokenRequest(this, cmd);
        request.setId(REQUEST_BRAODCAST_GET);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * 删除广播
     * @param broadcastToken
     */
    private void removeBroadCast(String broadcastToken) {
        // The progress shown here is hidden either in the REMOVE branch of onRestComplete or in
        // onRestError.
        showProgress("删除中...");
        
        DeleteBroadcastByTokenCommand cmd = new DeleteBroadcastByTokenCommand();
        cmd.setBroadcastToken(broadcastToken);

        DeleteBroadcastByTokenRequest request = new DeleteBroadcastByTokenRequest(this, cmd);
        request.setId(REQUEST_BRAODCAST_REMOVE);
        request.setRestCallback(this);
        executeRequest(request.call());
        
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // onPrepareOptionsMenu runs each time the menu is prepared; the findItem check stops the
        // menu from being inflated again and duplicating items.
        if (menu.findItem(R.id.menu_more) == null) {
            getMenuInflater().inflate(R.menu.menu_more, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_more) {
            // 进行删除操作
            bottomListDialog();
            return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    /**
     * 多个选项的底部对话框
     */
    private void bottomListDialog() {
        ArrayList<BottomDialogItem> items = new ArrayList<BottomDialogItem>();
        // The first argument, 1, is the id matched by case 1 in the click handler below.
        items.add(new BottomDialogItem(1, "删除", 1));
        
        new BottomDialog(this, items, new BottomDialog.OnBottomDialogClickListener() {
            @Override
            public void onClick(BottomDialogItem item) {
                switch (item.id) {
                    case 1:
                        // 确定删除吗
                        new AlertDialog.Builder(BroadcastDetailActivity.this)
                                .setTitle(R.string.dialog_title_hint)
                                .setMessage("确定删除此广播消息？")
                                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeBroadCast(mBroadcastToken);
                                    }
                                })
                                .create()
                                .show();

                        break;
                }
            }
        }).show();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Routes by the id set on the request, not by response type.
        switch (request.getId()) {
            case REQUEST_BRAODCAST_GET:
                GetBroadcastByTokenRestResponse restResponse = (GetBroadcastByTokenRestResponse) response;
                // Views are filled only when the wrapper, the response and the broadcast are all
                // present; otherwise they stay as laid out.
                if (restResponse != null && restResponse.getResponse() != null) {
                    GetBroadcastByTokenResponse resp = restResponse.getResponse();
                    if (resp != null && resp.getBroadcast() != null) {
                        BroadcastDTO broadcastDTO = resp.getBroadcast();
                        mTvTitle.setText(broadcastDTO.getTitle());
                        // The Date is passed to DateUtils as epoch milliseconds.
                        mTvCreateTime.setText(DateUtils.formatTime(broadcastDTO.getCreateTime().getTime(), this));
                        mTvCreator.setText(broadcastDTO.getCreatorName());
                        mTvContent.setText(broadcastDTO.getContent());
                    }
                }
                break;
            case REQUEST_BRAODCAST_REMOVE:
                hideProgress();
                // The result is set before finish so the caller gets RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
        
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Clears the delete progress on failure; the screen stays open and no result is set.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {
        
    }
}
