/*
 * Lays out each AppCategoryBlock as a RecyclerView row holding a title view and a
 * DragAndDropGridView of its launchpad items, shown through an AppItemAdapter. One mManageEnable
 * flag covers all rows: a long press in any grid turns it on, a tap while it is on turns it off,
 * and a tap while it is off dispatches the tapped item's action. Each change goes through
 * setManageEnable, which rebinds all rows so every grid adapter receives the flag, and is reported
 * to the OnManageListener.
 */
package com.taltevo.android.modual.business.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taltevo.android.R;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.modual.business.modual.AppCategoryBlock;
import com.taltevo.android.modual.business.utils.AppManageUtils;
import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.modual.launchpad.view.LaunchPadWidgetTitleView;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理界面adapter
 */
public class AppCategoryBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AppCategoryBlock> mDatas = new ArrayList<>();
    private Activity mContext;
    private boolean mManageEnable = false;
    private Vibrator mVibrator;

    private OnManageListener mOnManageListener;

    /**
     * The list is kept by reference, so the caller's changes appear after a notify call. It must
     * not be null, because getItemCount calls size on it.
     */
    public AppCategoryBlockAdapter(Activity context, List<AppCategoryBlock> data) {
        mContext = context;
        mDatas = data;
        // getSystemService may return null here, which the long-press handler checks.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recycler_item_app_category_block, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public boolean ismanageEnable() {
        return mManageEnable;
    }

    /**
     * Notifies the whole list so every visible row rebinds and passes the new flag to its grid
     * adapter in bindData.
     */
    public void setManageEnable(boolean enable) {
        mManageEnable = enable;
        notifyDataSetChanged();
    }

    public void setOnManageListener(OnManageListener onManageListener) {
        mOnManageListener = onManageListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemLongClickListener, AppItemAdapter.OnItemListener {
        private LaunchPadWidgetTitleView launchPadWidgetTitleView;
        private AppItemAdapter adapter;
        private DragAndDropGridView gridView;
        /**
         * Backing list shared with this row's AppItemAdapter, which bindData refills in place so
         * the grid shows the newly bound block.
         */
        private List<LaunchpadItem> plugins = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            launchPadWidgetTitleView = (LaunchPadWidgetTitleView) itemView.findViewById(R.id.launchpad_widget_title_view);

            gridView = (DragAndDropGridView) itemView.findViewById(R.id.grid_view);
            adapter = new AppItemAdapter(mContext, gridView, plugins);
            gridView.setAdapter(adapter);

            initListeners();
        }

        private void initListeners() {
            gridView.setOnItemLongClickListener(this);
            adapter.setOnItemListener(this);
        }

        public void bindData(AppCategoryBlock appCategoryBlock) {
            // Name, icon URL and alignment come from the block, and AppManageUtils maps the
            // alignment to a title gravity.
            launchPadWidgetTitleView.setData(appCategoryBlock.getCategryName(), appCategoryBlock.getCategryIconUrl(), AppManageUtils.transformTitleGravity(appCategoryBlock.getCategryAlign()));

            // The list is cleared and refilled while holding its own lock, and a block without
            // items leaves the grid empty.
            synchronized (plugins) {
                plugins.clear();
                if (appCategoryBlock.getLaunchpadItems() != null)
                    plugins.addAll(appCategoryBlock.getLaunchpadItems());
                adapter.setManageEnable(mManageEnable);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(int position, LaunchpadItem launchpadItem) {
            if (mManageEnable) {
                setManageEnable(false);

                // This row's grid adapter gets the new flag directly, on top of the full rebind
                // requested by setManageEnable.
                adapter.setManageEnable(mManageEnable);
                if (mOnManageListener != null)
                    mOnManageListener.onManage(false);
            } else {
                LaunchPadItemDTO launchPadItemDTO = launchpadItem.launchPadItemDTO;
                if (launchPadItemDTO != null) {
                    // An item without a DTO is ignored. Otherwise its action type, label and
                    // action data go to DispatchingController.
                    DispatchingController.forward(mContext, launchPadItemDTO.getActionType(), launchPadItemDTO.getItemLabel(), launchPadItemDTO.getActionData());
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A 5 ms vibration marks the long press when a vibrator is available.
            if (mVibrator != null)
                mVibrator.vibrate(5);

            setManageEnable(true);
            adapter.setManageEnable(mManageEnable);
            if (mOnManageListener != null)
                mOnManageListener.onManage(true);
            // Returning true consumes the long press, so the grid delivers no click for the same
            // touch.
            return true;
        }
    }


    /**
     * Reports manage-mode changes that start from a tap or long press inside the grids.
     * AppManagementActivity uses it to swap its menu items.
     */
    public interface OnManageListener {
        void onManage(boolean isInManageStatus);
    }
}
