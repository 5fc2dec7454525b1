/*
 * A RecyclerView adapter that shows Item objects as icon-over-label cells built in code. Each tap
 * goes to a BottomGridDialog listener by item id, and then the dialog is dismissed. The adapter
 * keeps a reference to the list it is given rather than a copy.
 */
package com.taltevo.android.sdk.widget.dialog.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.BottomGridDialog;
import com.taltevo.android.sdk.widget.dialog.model.Item;

import java.util.ArrayList;

/**
 * Icon-over-label cells of one BottomGridDialog column. A tap passes the item id to the listener
 * and closes the dialog.
 */
public class ImgtxtAdapter extends RecyclerView.Adapter<ImgtxtAdapter.Holder> {

    private final BottomGridDialog mDialog;
    private final ArrayList<Item> mItems;
    private final BottomGridDialog.BottomGridItemClickListener mListener;

    public ImgtxtAdapter(BottomGridDialog dialog, ArrayList<Item> items, BottomGridDialog.BottomGridItemClickListener listener) {
        mDialog = dialog;
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        mItems = items != null ? items : new ArrayList<Item>();
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Sizes are in dp, converted with the display density; at density 3 the padding is 36 px
        // and the icon is 168 by 168 px.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding((int) (12 * dp), (int) (12 * dp), (int) (12 * dp), (int) (12 * dp));
        ImageView icon = new ImageView(context);
        cell.addView(icon, new LinearLayout.LayoutParams((int) (56 * dp), (int) (56 * dp)));
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, (int) (6 * dp), 0, 0);
        cell.addView(text);
        return new Holder(cell, icon, text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Item item = mItems.get(position);
        holder.icon.setImageResource(item.getIconId());
        // A literal text wins over textId; textId is used only when text is null and textId is
        // non-zero.
        if (item.getText() != null) {
            holder.text.setText(item.getText());
        } else if (item.getTextId() != 0) {
            holder.text.setText(item.getTextId());
        }
        // The listener is replaced on each bind and captures the item for this position, so a
        // recycled cell reports the item it now shows.
        holder.itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The listener may be null; the dialog closes after a tap either way.
                if (mListener != null) {
                    mListener.onClick(item.getId());
                }
                mDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        Holder(View itemView, ImageView icon, TextView text) {
            super(itemView);
            this.icon = icon;
            this.text = text;
        }
    }
}
