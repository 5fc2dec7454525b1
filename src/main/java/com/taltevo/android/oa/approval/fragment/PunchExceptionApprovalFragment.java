/*
 * Shows the punch-exception screen, whose single button sends the user to the punch record
 * activity. onCreateView inflates the layout and sets the title, and onViewCreated then keeps the
 * host activity and wires the button. Clicking the button updates its state, starts
 * PunchRecordActivity with a null argument and finishes the host activity. onDestroyView cancels
 * requests tagged with this fragment's toString().
 */
package com.taltevo.android.oa.approval.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.punch.activity.PunchRecordActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

public class PunchExceptionApprovalFragment extends BaseFragment {

    private FragmentActivity mActivity;
    private SubmitButton mSbGoToPunchRecordCalendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_punch_exception_approval, null);
        setTitle("打卡异常");

        return rootView;
    }

    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so the click handler can finish the host activity.
        mActivity = getActivity();
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {

    }

    private void initViews() {
        // The view only exists after onCreateView returns, which is why view lookup runs from
        // onViewCreated.
        mSbGoToPunchRecordCalendar = (SubmitButton) findViewById(R.id.sb_go_to_punch_record_calendar);
    }

    private void initListener() {
        mSbGoToPunchRecordCalendar.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mSbGoToPunchRecordCalendar.updateState(0x02);
                PunchRecordActivity.actionActivty(getContext(), null);
                // Finishing the host means back navigation from the record screen does not return
                // here.
                mActivity.finish();
            }
        });
    }

    private void initData() {

    }
}
