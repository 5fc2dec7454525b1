/*
 * Shows a bottom-anchored dialog holding one or more rows, each a horizontally scrolling
 * RecyclerView of one Column's items with an optional title, plus a cancel button. The two data
 * constructors set up the window and build every row at once in initDialog. Each row's
 * ImgtxtAdapter is given this dialog, that column's items and the click listener. The cancel
 * button reports CODE_CANCEL through BottomGridItemClickListener and then closes the dialog.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.adapter.ImgtxtAdapter;
import com.taltevo.android.sdk.widget.dialog.model.Column;

import java.util.ArrayList;

/**
 * 底部可横向滑动的网格对话框
 */

public class BottomGridDialog extends Dialog {

    /**
     * Code sent to the listener when the cancel button is tapped.
     */
    public static final int CODE_CANCEL = -100;

    //数据源，列表里使用
    private ArrayList<Column> mData;

    private BottomGridItemClickListener mBottomGridItemClickListener;

    /**
     * Builds nothing: initDialog is not called, so no window setup or content view is applied, and
     * none of the setters trigger it either.
     */
    public BottomGridDialog(Context context) {
        super(context);
    }

    public BottomGridDialog(Context context, ArrayList<Column> data) {
        super(context);
        this.mData = data;
        initDialog(context);
    }

    public BottomGridDialog(Context context, ArrayList<Column> data, BottomGridItemClickListener listener) {
        super(context);
        this.mData = data;
        this.mBottomGridItemClickListener = listener;
        initDialog(context);
    }

    public ArrayList<Column> getmData() {
        return mData;
    }

    /**
     * Only replaces the field; rows already built keep the items they were given.
     */
    public void setmData(ArrayList<Column> mData) {
        this.mData = mData;
    }

    /**
     * The cancel button reads this field on each tap, so a new listener reaches it. The row
     * adapters keep the listener they were handed when they were built.
     */
    public void setmBottomGridItemClickListener(BottomGridItemClickListener mBottomGridItemClickListener) {
        this.mBottomGridItemClickListener = mBottomGridItemClickListener;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initDialog(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        // Must precede setContentView below, because requesting a window feature after content is
        // added throws.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setWindowAnimations(R.style.bottom_dialog_anim);
        {
            LinearLayout mContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_bottom_grid, null, false);
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // A minimum width larger than any screen makes the wrapped dialog fill the window
            // width.
            mContentView.setMinimumWidth(10000);
            setContentView(mContentView);
            //列表布局
            LinearLayout mLayoutContent = (LinearLayout) mContentView.findViewById(R.id.layout_content);
            //取消按钮
            TextView mTvCancel = (TextView) mContentView.findViewById(R.id.btn_share_cancel);
            // Null or empty data leaves the list area empty, so only the cancel button shows.
            if (mData != null && mData.size() > 0) {
                //添加Column
                for (int i = 0; i < mData.size(); i++) {
                    LinearLayout mColumnView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_bottom_grid_column, null, false);
                    RecyclerView mRecyclerView = (RecyclerView) mColumnView.findViewById(R.id.recycler_view);
                    TextView title = (TextView) mColumnView.findViewById(R.id.tv_title);
                    ImgtxtAdapter mAdapter = new ImgtxtAdapter(this, mData.get(i).getItems(),mBottomGridItemClickListener);
                    mRecyclerView.setAdapter(mAdapter);
                    // Each row needs its own LayoutManager, because one instance cannot be shared
                    // between RecyclerViews.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    // An empty or null title hides the title view, so the row shows only its
                    // items.
                    if (TextUtils.isEmpty(mData.get(i).getTitle())) {
                        title.setVisibility(View.GONE);
                    } else {
                        title.setVisibility(View.VISIBLE);
                        title.setText(mData.get(i).getTitle());
                    }
                    mLayoutContent.addView(mColumnView);

                    // Dividers go only between rows: three columns give two dividers and a single
                    // column gives none.
                    if(i != mData.size()-1){
                        // add divider below top button
                        View divider = View.inflate(getContext(), com.taltevo.android.sdk.R.layout.divider, null);
                        // add divider line
                        mLayoutContent.addView(divider);
                    }
                }
            }

            //注册取消按钮点击事件
            mTvCancel.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Notifies the listener before dismissing; with no listener set, the tap only
                    // closes the dialog.
                    if(mBottomGridItemClickListener != null){
                        mBottomGridItemClickListener.onClick(CODE_CANCEL);
                    }
                    dismiss();
                }
            });
        }
    }

    private void shareNotifier(int shareId, String channel, int status) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.wx_share");
        intent.putExtra("share_id_key", shareId);
        intent.putExtra("key_channel", channel);
        intent.putExtra("share_status_key", status);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Receives CODE_CANCEL from the cancel button. The same listener is also handed to each row's
     * ImgtxtAdapter.
     */
    public interface BottomGridItemClickListener {
        void onClick(int code);
    }

}
