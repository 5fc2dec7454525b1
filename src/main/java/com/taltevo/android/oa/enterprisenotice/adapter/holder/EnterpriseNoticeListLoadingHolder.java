/*
 * Builds the footer row of the notice list with two areas: a frame holding a LoadingFooter and a
 * finish layout. The constructor sizes both to the display width and makes the frame 48 dp tall.
 * On each bind the adapter calls one of loading, finish or idel. These toggle the two areas so
 * that at most one of them is visible.
 */
package com.taltevo.android.oa.enterprisenotice.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.tools.StaticUtils;

public class EnterpriseNoticeListLoadingHolder extends RecyclerView.ViewHolder {

    private static final String TAG = EnterpriseNoticeListLoadingHolder.class.getSimpleName();

    private FrameLayout mFlEnterpriseNoticeLoading;
    private RelativeLayout mRlEnterpriseNoticeFinish;

    private LoadingFooter mLoadingFooter;

    public EnterpriseNoticeListLoadingHolder(Context context) {
        super(inflateView(context));

        // The footer is created once per holder and set to the Loading state here; afterwards the
        // holder only toggles its container's visibility, never the footer's state.
        mLoadingFooter = new LoadingFooter(context);
        mLoadingFooter.setState(LoadingFooter.State.Loading);

        mFlEnterpriseNoticeLoading = (FrameLayout) itemView.findViewById(R.id.frame_enterprise_notice_loading);
        ViewGroup.LayoutParams lp = mFlEnterpriseNoticeLoading.getLayoutParams();
        // Width comes from the display, not the parent, so the row spans the full screen width
        // regardless of the RecyclerView's own width.
        lp.width = StaticUtils.getDisplayWidth();
        lp.height = StaticUtils.dpToPixel(48);
        mFlEnterpriseNoticeLoading.setLayoutParams(lp);
        mFlEnterpriseNoticeLoading.addView(mLoadingFooter.getView());

        // Only the width is forced for the finish area; its height stays as the layout defines it.
        mRlEnterpriseNoticeFinish = (RelativeLayout) itemView.findViewById(R.id.linear_enterprise_notice_finish);
        lp = mRlEnterpriseNoticeFinish.getLayoutParams();
        lp.width = StaticUtils.getDisplayWidth();
        mRlEnterpriseNoticeFinish.setLayoutParams(lp);
    }

    private static View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.item_enterprise_notice_list_loading, null);
    }

    public void loading() {
        mFlEnterpriseNoticeLoading.setVisibility(View.VISIBLE);
        mRlEnterpriseNoticeFinish.setVisibility(View.GONE);
    }

    public void finish() {
        mFlEnterpriseNoticeLoading.setVisibility(View.GONE);
        mRlEnterpriseNoticeFinish.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both areas, but the row itself stays at the end of the list with nothing visible in
     * it.
     */
    public void idel() {
        mFlEnterpriseNoticeLoading.setVisibility(View.GONE);
        mRlEnterpriseNoticeFinish.setVisibility(View.GONE);
    }

}
