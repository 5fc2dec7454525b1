/*
 * Renders a one-line divider row from a DividerMsg. It inflates the divider layout only when no
 * view is recycled and caches its text view in the view's tag. Background, text color and text are
 * set on every bind, so a recycled row never keeps the previous divider's look.
 */
package com.taltevo.android.message.conversation.holder;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.Conversation;

/**
 * this class is the holder of just a single line text
 */
public class DividerHolder extends MessagePackageHolder {


    public DividerHolder(Conversation conversation) {
        super(conversation);
    }

    @Override
    public View render(Object data, View convertView, ViewGroup parent) {
        DividerMsg dividerMsg = (DividerMsg) data;
        ViewHolder viewHolder;
        // A null convertView means nothing to recycle; otherwise the holder stored in its tag at
        // creation is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_divider, parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.message_item_content_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null background id falls back to transparent, clearing any background left by a
        // recycled row.
        if (dividerMsg.getBackgroundId() != null) {
            viewHolder.textView.setBackgroundResource(dividerMsg.getBackgroundId());
        } else {
            viewHolder.textView.setBackgroundResource(android.R.color.transparent);
        }
        // A null text color gives the light gray resource; any other value gives the white
        // resource.
        if (dividerMsg.getTextColor() != null) {
            viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_white));
        } else {
            viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_gray_light));
        }
        viewHolder.textView.setText(dividerMsg.getText());
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
