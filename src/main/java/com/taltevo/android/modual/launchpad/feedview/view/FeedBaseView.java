/*
 * Base for launchpad feed views. It reads the OPPush instance config from the layout group, looks
 * up a BaseFeed class for the config's item group through FeedMapping and builds it reflectively
 * from the activity, config and item. Subclasses inflate the view, call getNetworkData to have the
 * feed load, and get the results in onUpdate. Item and "more" clicks are forwarded to the feed,
 * and the shown subclasses pass each update on to an optional OnDataUpdatedListener.
 */
package com.taltevo.android.modual.launchpad.feedview.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.modual.launchpad.feedview.FeedMapping;
import com.taltevo.android.modual.launchpad.feedview.datasource.BaseFeed;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;
import com.taltevo.rest.promotion.ModulePromotionEntityDTO;
import com.taltevo.rest.widget.OPPushInstanceConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class FeedBaseView {

    protected LaunchPadItemDTO mLaunchPadItemDTO;
    protected OPPushInstanceConfig mInstanceConfig;
    protected BaseFeed mBaseFeed;
    protected OnDataUpdatedListener mOnDataUpdatedListener;

    public interface OnDataUpdatedListener {
        void onDataUpdated(List<ModulePromotionEntityDTO> entityDTOs);
    }

    public FeedBaseView(Activity activity, LaunchPadLayoutGroupDTO launchPadLayoutGroupDTO, LaunchPadItemDTO launchPadItemDTO) {
        mLaunchPadItemDTO = launchPadItemDTO;
        // Read once here and shared with the feed and the subclasses through mInstanceConfig; its
        // item group picks the feed class.
        mInstanceConfig = LaunchPadLayoutUtils.getInstanceConfig(launchPadLayoutGroupDTO, OPPushInstanceConfig.class);
        // mBaseFeed stays null when itemGroup is empty, has no mapped class, or construction
        // throws. itemClick needs it set; clickMore and getNetworkData do nothing without it.
        if (!TextUtils.isEmpty(mInstanceConfig.getItemGroup())) {
            FeedMapping feedMapping = new FeedMapping();
            Class<? extends BaseFeed> feedClass = feedMapping.getFeedClass(mInstanceConfig.getItemGroup());
            if (null != feedClass) {
                try {
                    // A mapped feed class needs a constructor taking exactly (Activity,
                    // OPPushInstanceConfig, LaunchPadItemDTO) that can be called from here.
                    // Otherwise one of the catches below prints the exception.
                    Constructor<? extends BaseFeed> constructor = feedClass.getDeclaredConstructor(new Class[]{Activity.class, OPPushInstanceConfig.class, LaunchPadItemDTO.class});
                    // This runs the feed's constructor, which for ServiceAllianceFeed already
                    // sends a request; an exception it throws arrives wrapped as
                    // InvocationTargetException.
                    mBaseFeed = constructor.newInstance(activity, mInstanceConfig, launchPadItemDTO);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void clickMore() {
        if (null != mBaseFeed) {
            mBaseFeed.clickMore();
        }
    }

    protected void itemClick(ModulePromotionEntityDTO modulePromotionEntityDTO) {
        mBaseFeed.itemClick(modulePromotionEntityDTO);
    }

    /**
     * Receives the feed's list, which may be empty, and whether the "more" link should be hidden.
     */
    abstract protected void onUpdate(List<ModulePromotionEntityDTO> entities, boolean isHiddenMore);

    abstract public View getView(LayoutInflater inflater, ViewGroup root);

    /**
     * The shown subclasses store the item, set the title and reload through getNetworkData.
     */
    abstract public void updateData(LaunchPadItemDTO launchPadItemDTO);

    protected void getNetworkData() {
        if (null == mBaseFeed) {
            return;
        }
        // Each call passes a new callback; ServiceAllianceFeed keeps only the latest one, and it
        // forwards straight to onUpdate.
        mBaseFeed.loadData(new BaseFeed.OnUpdateUI() {
            @Override
            public void updateUI(List<ModulePromotionEntityDTO> entityDTOs, boolean isHiddenMore) {
                onUpdate(entityDTOs, isHiddenMore);
            }
        });
    }

    public OnDataUpdatedListener getOnDataUpdatedListener() {
        return mOnDataUpdatedListener;
    }

    public void setOnDataUpdatedListener(OnDataUpdatedListener onDataUpdatedListener) {
        mOnDataUpdatedListener = onDataUpdatedListener;
    }
}
