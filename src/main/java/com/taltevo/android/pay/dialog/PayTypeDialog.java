/*
 * Bottom dialog that lists the PayMethodDTO entries passed to its constructor and reports the
 * tapped entry through OnItemClickListener. The list is fixed when the dialog is built; there is
 * no loading state and no later update. The close icon dismisses the dialog, and touching outside
 * cancels it.
 */
package com.taltevo.android.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltevo.android.pay.PayTypeAdapter;
import com.taltevo.android.pay.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.rest.order.PayMethodDTO;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class PayTypeDialog extends Dialog {

    private Activity mContext;
    private ListView mListView;
    private ImageView mIvClose;
    private Window mWindow;
    private View mLayoutFailed;

    private List<PayMethodDTO> payMethods;
    private OnItemClickListener mOnItemClickListener;

    public PayTypeDialog(Activity context, List<PayMethodDTO> payMethods) {
        super(context);
        this.mContext = context;
        this.payMethods = payMethods;
        initViews();
        initListeners();
    }

    private void initViews() {
        mWindow = getWindow();
        // requestFeature has to run before setContentView, or Android throws when the feature is
        // requested after content exists.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setContentView(R.layout.zl_new_pay_dialog);
        mWindow.setWindowAnimations(R.style.PayTypeDialog);

        this.setCanceledOnTouchOutside(true);

        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mListView = (ListView) findViewById(R.id.listview);
        mLayoutFailed = findViewById(R.id.layout_load_failed);

        // CollectionUtils.isEmpty is true for both a null and an empty list. In either case the
        // failed layout is shown and no adapter is set, so there is nothing to tap.
        if (CollectionUtils.isEmpty(payMethods)) {
            mLayoutFailed.setVisibility(View.VISIBLE);
        } else {
            mListView.setAdapter(new PayTypeAdapter(mContext, payMethods));
            mLayoutFailed.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        mIvClose.setOnClickListener(mMildClickListener);
        mListView.setOnItemClickListener(mOnMildItemClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(PayMethodDTO payTypeDTO);
    }

    private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The cast relies on PayTypeAdapter returning a PayMethodDTO from getItemAtPosition.
            // With no listener set, taps are ignored.
            PayMethodDTO obj = (PayMethodDTO) adapterView.getItemAtPosition(position);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(obj);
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
}
