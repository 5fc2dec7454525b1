/*
 * Backs a list of parking car verifications, drawing each row with its plate number, a delete icon
 * while manage mode is on, and a status badge plus navigation icon while lockable mode is on.
 * Deleting runs as a chain: the delete icon opens a confirm dialog, confirming calls the
 * ParkHandler, that handler queues the request through RestRequestManager, and its onComplete
 * calls onRequestComplete. onRequestComplete then removes the row, posts a RefreshVehicleEvent and
 * redraws the list. The two mode flags are read on every bind, so their setters redraw the list.
 */
package com.taltevo.android.vendor.modual.park.vehicle.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.event.RefreshVehicleEvent;
import com.taltevo.android.vendor.modual.park.rest.DeleteCarVerificationRequest;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.taltevo.rest.parking.ParkingCarVerificationStatus;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class VehicleManageAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The constructor swaps this for the caller's list without copying it, so any row removed
     * after a delete is also removed from the caller's list.
     */
    private List<ParkingCarVerificationDTO> mDTOs = new ArrayList<>();
    private boolean mManageEnable;
    private boolean mIsLockable;
    /**
     * Pixel sizes for the status badge, converted from dp once in the constructor: width is 32dp,
     * largeWidth is 41dp (used only for the failed badge), and height is 15dp for every badge.
     */
    private int width;
    private int largeWidth;
    private int height;
    public OnRemoveAllListener mOnRemoveAllListener;
    private ParkHandler mHandler;


    public void setOnRemoveAllListener(OnRemoveAllListener onRemoveAllListener) {
        this.mOnRemoveAllListener = onRemoveAllListener;
    }

    public VehicleManageAdapter(Activity activity, List<ParkingCarVerificationDTO> DTOs) {
        this.mDTOs = DTOs;
        this.width = StaticUtils.dpToPixel(32);
        this.activity = activity;
        this.largeWidth = StaticUtils.dpToPixel(41);
        this.height = StaticUtils.dpToPixel(15);

        // Handler whose only live paths are call, cancel and onComplete. Progress display, state
        // changes and result requests do nothing here, and onError returns false.
        this.mHandler = new ParkHandler(activity) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }

            @Override
            public void call(Request request) {
                // Queues the request with this handler as its callback, which is how a finished
                // delete reaches onComplete below.
                RestRequestManager.addRequest(request, this);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                VehicleManageAdapter.this.onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };
    }

    /**
     * Runs after a delete request succeeds. It relies on every request sent through mHandler being
     * a DeleteCarVerificationRequest, since any other type would make the cast throw
     * ClassCastException.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response){
        ParkingCarVerificationDTO parkingCarVerificationDTO = ((DeleteCarVerificationRequest) request).getParkingCarVerificationDTO();
        // List.remove(Object) matches by equals. If no element matches, the list is left unchanged
        // and the event is still posted.
        mDTOs.remove(parkingCarVerificationDTO);
        // The event carries false only when a remove-all listener is set and the list is now empty
        // (null or size 0). If no listener is set, an emptied list still posts true.
        if (mOnRemoveAllListener != null && CollectionUtils.isEmpty(mDTOs)) {
            mOnRemoveAllListener.onRemoveAll();
            EventBus.getDefault().post(new RefreshVehicleEvent(false));
        }else {
            EventBus.getDefault().post(new RefreshVehicleEvent(true));
        }
        // Redraws after the removal so the deleted row disappears and getCount shrinks.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDTOs.size();
    }

    @Override
    public ParkingCarVerificationDTO getItem(int position) {
        return mDTOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as its id, so ids shift whenever an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_vehicle_manage, parent, false);
        }

        // The holder is reused with a recycled row, so every view state below must be set again on
        // each bind.
        VehicleManageAdapter.ViewHolder holder = getHolder(convertView);

        // Final so that the click and dialog callbacks below delete this exact DTO, even if the
        // row is later rebound to another position.
        final ParkingCarVerificationDTO dto = getItem(position);

        //如果可以管理
        if (mManageEnable) {
            holder.delete.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind, replacing the one left over from whatever
            // DTO this recycled row showed before.
            holder.delete.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setMessage("确认要删除该车牌吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the dialog's positive button sends the delete; the row
                                    // stays in the list until onRequestComplete runs.
                                    mHandler.deleteCarVerification(dto);
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        if (!Utils.isNullString(dto.getPlateNumber())) {
            holder.text.setText(dto.getPlateNumber());
            holder.text.setVisibility(View.VISIBLE);
        } else {
            holder.text.setText("");
        }

        //如果Item的车牌可以查看认证状态
        if (mIsLockable) {
            holder.verify.setVisibility(View.VISIBLE);
            holder.navigation.setVisibility(View.VISIBLE);
            //如果状态不为空
            if (dto.getStatus() != null) {
                Byte status = dto.getStatus();
                // Turns the raw status code into its enum so each verification state can pick its
                // own text, colour, background and badge width.
                ParkingCarVerificationStatus statusEnum = ParkingCarVerificationStatus.fromCode(status);
                switch (statusEnum) {
                    case FAILED:
                        holder.verify.setText(R.string.auth_failed);
                        holder.verify.setTextColor(ContextCompat.getColor(holder.verify.getContext(), R.color.sdk_color_red));
                        holder.verify.setBackgroundResource(R.drawable.shape_rounded_rectangle_red);

                        // The failed label uses the wider 41dp badge; the other three states use
                        // the 32dp width. Each case builds fresh RelativeLayout params that keep
                        // the badge right of the plate text and vertically centred, replacing any
                        // params the view already had.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(largeWidth, height);//这里的单位应是pixels
                        lp.addRule(RelativeLayout.RIGHT_OF, R.id.text);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.verify.setLayoutParams(lp);
                        break;
                    case AUDITING:
                        holder.verify.setText(R.string.auth_auditing);
                        holder.verify.setTextColor(ContextCompat.getColor(holder.verify.getContext(), R.color.sdk_color_orange));
                        holder.verify.setBackgroundResource(R.drawable.shape_rounded_rectangle_orange);
                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);//这里的单位应是pixels
                        lp1.addRule(RelativeLayout.RIGHT_OF, R.id.text);
                        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.verify.setLayoutParams(lp1);
                        break;
                    case SUCCEED:
                        holder.verify.setText(R.string.auth_succeed);
                        holder.verify.setTextColor(ContextCompat.getColor(holder.verify.getContext(), R.color.sdk_color_099));
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);//这里的单位应是pixels
                        holder.verify.setBackgroundResource(R.drawable.shape_rounded_rectangle_blue);
                        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.text);
                        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.verify.setLayoutParams(lp2);
                        break;
                    case UN_AUTHORIZED:
                        holder.verify.setText(R.string.unauth);
                        holder.verify.setTextColor(ContextCompat.getColor(holder.verify.getContext(), R.color.sdk_color_gray_light));
                        holder.verify.setBackgroundResource(R.drawable.shape_rounded_rectangle_gray_light);
                        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(width, height);//这里的单位应是pixels
                        lp3.addRule(RelativeLayout.RIGHT_OF, R.id.text);
                        lp3.addRule(RelativeLayout.CENTER_VERTICAL);
                        holder.verify.setLayoutParams(lp3);
                        break;
                }
            }
        } else {
            holder.verify.setVisibility(View.GONE);
            holder.navigation.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Caches the ViewHolder in the row's tag so findViewById runs only once per inflated row, not
     * on every bind.
     */
    private VehicleManageAdapter.ViewHolder getHolder(View view) {
        VehicleManageAdapter.ViewHolder holder = (VehicleManageAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            holder = new VehicleManageAdapter.ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Toggles whether rows show the delete icon. The redraw makes visible rows pick up the new
     * state right away.
     */
    public void setManageEnable(boolean manageEnable) {
        this.mManageEnable = manageEnable;
        this.notifyDataSetChanged();
    }

    public boolean isManageEnable() {
        return mManageEnable;
    }

    /**
     * Toggles whether rows show the status badge and navigation icon, and redraws so visible rows
     * change at once.
     */
    public void setIsLockable(boolean isLockable) {
        this.mIsLockable = isLockable;
        this.notifyDataSetChanged();
    }

    /**
     * Holds the row's four child views, looked up once by id from list_item_vehicle_manage.
     */
    static class ViewHolder {
        TextView text;
        ImageView delete;
        TextView verify;
        ImageView navigation;

        private ViewHolder(View view) {
            delete = (ImageView) view.findViewById(R.id.iv_delete);
            text = (TextView) view.findViewById(R.id.text);
            verify = (TextView) view.findViewById(R.id.tv_verify);
            navigation = (ImageView) view.findViewById(R.id.iv_navigation);
        }
    }

    /**
     * Notified from onRequestComplete when a delete leaves the list empty, just before the refresh
     * event with false is posted.
     */
    public interface OnRemoveAllListener {
        void onRemoveAll();
    }

}
