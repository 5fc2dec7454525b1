/*
 * Base for the settlement application forms. Subclasses bind their views in initViews, check their
 * input in checkValid and build the request in packageCmd. commit ties these together and hands
 * the command to the host SettleApplyActivity.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.settle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryCommand;

public abstract class SettleApplyBaseFragment extends BaseFragment{

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Subclasses look up their views and read their arguments before the base class's
        // onViewCreated runs.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化控件
     */
    protected abstract void initViews();
    /**
     * 检查字段合法性<br>
     * @return true合法，false 不合法
     */
    protected abstract boolean checkValid();

    /**
     * Builds and sends the command only when checkValid passes and the host is a
     * SettleApplyActivity. In any other case it does nothing and shows no message.
     */
    public void commit(){
        if(checkValid()){
            if(getActivity() instanceof SettleApplyActivity){
                ((SettleApplyActivity)getActivity()).request(packageCmd());
            }
        }
    }
    /**
     * 封装命令
     */
    protected abstract EnterpriseApplyEntryCommand packageCmd();
}
