/*
 * Abstract base for launchpad feeds. It holds the host activity, the launchpad item and the
 * instance config that subclasses use to build requests and handle clicks. Each subclass
 * implements more-click, item-click and loading, and reports loaded entities through OnUpdateUI.
 */
package com.taltevo.android.modual.launchpad.feedview.datasource;

import android.app.Activity;

import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.util.List;

public abstract class BaseFeed {
    protected Activity mActivity;
    protected LaunchPadItemDTO mLaunchPadItemDTO;
    protected OPPushInstanceConfig mInstanceConfig;

    public BaseFeed(Activity activity, OPPushInstanceConfig instanceConfig, LaunchPadItemDTO launchPadItemDTO) {
        this.mActivity = activity;
        this.mLaunchPadItemDTO = launchPadItemDTO;
        this.mInstanceConfig = instanceConfig;
    }

    //子类必须实现更多
    public abstract void clickMore();

    public abstract void itemClick(ModulePromotionEntityDTO modulePromotionEntityDTO);

    //加载数据
    public abstract void loadData(OnUpdateUI onUpdateUI);

    /**
     * Receives each list a feed loads, with a flag forwarded as isMore.
     */
    public interface OnUpdateUI {
        void updateUI(List<ModulePromotionEntityDTO> dtos, boolean isMore);
    }
}
