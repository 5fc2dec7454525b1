/*
 * Bottom dialog that lists payment styles from a JSON array and reports the tapped entry as a
 * JSONObject. It opens in a loading state with a running animation. The caller then moves it to a
 * list, an empty state or a failed state with setPayStyleArray, showEmpty or showFailed. Each of
 * these hides the other status layouts and stops the animation, and dismiss stops the animation
 * too.
 */
package com.taltevo.android.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltevo.android.pay.PayStyleAdapter;
import com.taltevo.android.pay.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayStyleDialog extends Dialog {

    private Activity mContext;
    private ListView mListView;
    private ImageView mIvClose;
    private ImageView mIvLoading;

    private Window mWindow;
    private JSONArray mPayStyleArray;

    private View mLayoutLoading;
    private View mLayoutFailed;
    private View mLayoutEmpty;

    private OnItemClickListener mOnItemClickListener;

    public PayStyleDialog(Activity context) {
        super(context);
        this.mContext = context;
        initViews();
        initListeners();
    }

    @Override
    public void dismiss() {
        stopLoadingAnim();
        super.dismiss();
    }

    private void initViews() {
        mWindow = getWindow();
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(R.layout.zl_new_pay_dialog);
        mWindow.setWindowAnimations(R.style.PayTypeDialog);

        this.setCanceledOnTouchOutside(true);

        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mListView = (ListView) findViewById(R.id.listview);
        mLayoutLoading = findViewById(R.id.layout_loading);
        mLayoutFailed = findViewById(R.id.layout_load_failed);
        mLayoutEmpty = findViewById(R.id.layout_load_empty);

        // The loading state is the default until the caller supplies data or reports a failure.
        mLayoutLoading.setVisibility(View.VISIBLE);
        startLoadingAnim();
    }

    private void initListeners() {
        mIvClose.setOnClickListener(mMildClickListener);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
    }

    public void setPayStyleArray(JSONArray array) {
        this.mPayStyleArray = array;
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
        mLayoutFailed.setVisibility(View.GONE);
        stopLoadingAnim();
        // A null or zero-length array shows the empty layout and leaves any existing adapter in
        // place; otherwise a new adapter replaces the list contents.
        if (mPayStyleArray == null || mPayStyleArray.length() == 0) {
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mListView.setAdapter(new PayStyleAdapter(mPayStyleArray));
        }
    }

    /**
     * showFailed and showEmpty leave the list adapter untouched and only switch which status
     * layout is visible.
     */
    public void showFailed() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
        stopLoadingAnim();
        mLayoutFailed.setVisibility(View.VISIBLE);
    }
    public void showEmpty() {
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutFailed.setVisibility(View.GONE);
        stopLoadingAnim();
        mLayoutEmpty.setVisibility(View.VISIBLE);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(JSONObject payStyle);
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The cast requires the adapter's items to be JSONObject instances; the listener
            // receives the row's object exactly as the adapter returns it.
            JSONObject jsonObj = (JSONObject) adapterView.getItemAtPosition(position);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(jsonObj);
            }
        }
    };

    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {
            int id = v.getId();

            if (id == R.id.iv_close) {
                dismiss();
            }
        }
    };

    private void startLoadingAnim() {
        // The image drawable must be an AnimationDrawable when present; a missing drawable skips
        // the animation silently.
        if (mIvLoading.getDrawable() != null) {
            ((AnimationDrawable) mIvLoading.getDrawable()).start();
        }
    }

    private void stopLoadingAnim() {
        if (mIvLoading.getDrawable() != null) {
            ((AnimationDrawable) mIvLoading.getDrawable()).stop();
        }
    }
}
