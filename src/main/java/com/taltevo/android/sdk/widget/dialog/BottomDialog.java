/*
 * Shows a list of text buttons in a dialog pinned to the bottom of the screen, with an optional
 * message above them and a bold cancel button below. The constructor sets up the window and then
 * builds every view from the item list through createView, which updateItems reruns after the list
 * changes. Each button carries its item as its view tag. One shared click handler dismisses the
 * dialog and passes that tag to the registered OnBottomDialogClickListener. The cancel button goes
 * through the same path, tagged with an item built around INDEX_CANCEL.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;

import java.util.List;

public class BottomDialog extends Dialog {

    /**
     * Passed as the first argument when the cancel button's item is built, so a listener can tell
     * the cancel tap apart from the list items.
     */
    public static final int INDEX_CANCEL = 0x10000;

    private final Context mContext;

    /**
     * Held by reference, not copied: a caller can change this list and then call updateItems to
     * rebuild the buttons from it.
     */
    private List<BottomDialogItem> mItems;

    //Dismiss when clicked
    private MildClickListener mOnClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Dismisses first, so every button closes the dialog even when no listener is set.
            dismiss();
            // Only tagged views reach the listener. Every button built here is tagged: the list
            // buttons in createView and the cancel button in addCancelButton.
            if (v.getTag() != null
                    && mListener != null) {
                BottomDialogItem bottomDialogItem = (BottomDialogItem) v.getTag();
                mListener.onClick(bottomDialogItem);
            }
        }
    };

    private String mMsg;

    /**
     * May be null, in which case clicks only dismiss. It is read at click time, so a later setter
     * call also reaches buttons that already exist.
     */
    private OnBottomDialogClickListener mListener;


    /**
     * Builds the window and views right away, so items must be non-null here because createView
     * reads its size.
     */
    public BottomDialog(Context context, List<BottomDialogItem> items) {
        super(context);

        this.mItems = items;
        this.mContext = context;

        init();
    }


    public BottomDialog(Context context, List<BottomDialogItem> items,
                        OnBottomDialogClickListener listener) {
        this(context, items);
        // Assigned after this(context, items) has already built the views; this works because the
        // click handler reads mListener only when a button is tapped.
        mListener = listener;
    }

    public void setOnBottomDialogClickListener(OnBottomDialogClickListener listener) {
        mListener = listener;
    }

    private void init() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // Pushes the edited attributes back to the window so the BOTTOM gravity applies.
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        // requestFeature must run before any content is set, which is why it comes ahead of
        // createView; calling it afterwards throws.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_bg_transparent);
        dialogWindow.setWindowAnimations(R.style.bottom_dialog_anim);

        createView();
    }

    public void setMessage(int resId){
        setMessage(mContext.getResources().getString(resId));
    }

    /**
     * Stores the text so a later createView rebuild shows it again. findViewById works here
     * because the constructor has already set the content view. A message that Utils.isNullString
     * rejects leaves any earlier title as it is.
     */
    public void setMessage(String message){
        mMsg = message;
        if (!Utils.isNullString(mMsg)){
            TextView title_msg = (TextView) findViewById(R.id.title_msg);
            title_msg.setText(mMsg);
            title_msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every view from the current mItems and mMsg; setContentView replaces the old
     * content, so buttons are not duplicated.
     */
    public void updateItems(){
        createView();
    }

    private void createView() {
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_bottom_list, null, false);
        // A minimum width larger than any screen makes the wrapped dialog stretch across the full
        // width of its window.
        contentView.setMinimumWidth(10000);
        setContentView(contentView);

        if (!Utils.isNullString(mMsg)){
            TextView title_msg = (TextView) contentView.findViewById(R.id.title_msg);
            title_msg.setText(mMsg);
            title_msg.setVisibility(View.VISIBLE);
        }

        LinearLayout item_layout = (LinearLayout) contentView.findViewById(R.id.item_layout);
        // Each item gets a divider above its button, so three items give three dividers, the first
        // sitting under the title area. The cancel button gets none.
        for (int i = 0; i < mItems.size(); i++) {

            // add divider below top button
            addDividerLine(item_layout);

            BottomDialogItem bottomDialogItem = mItems.get(i);
            TextView textView = addButton(item_layout);

            // Style 1 uses the sdk_color_016 colour. Style 2 applies a gray text appearance and
            // disables the button, so its taps are not delivered. Any other value uses a fixed hex
            // colour.
            int style = bottomDialogItem.style;
            switch (style) {
                case 1:
                    textView.setTextColor(ContextCompat.getColor(mContext,
                            com.taltevo.android.sdk.widget.R.color.sdk_color_016));
                    break;
                case 2:
                    textView.setTextAppearance(getContext(),
                            com.taltevo.android.sdk.widget.R.style.Sdk_TextAppearance_Gray_Dark_Normal);
                    textView.setEnabled(false);
                    break;
                default:
                    textView.setTextColor(Color.parseColor("#494949"));
                    break;
            }
            // A nonzero textId wins over title. If neither is set, the button keeps whatever text
            // the layout gives it.
            if (bottomDialogItem.textId != 0) {
                textView.setText(bottomDialogItem.textId);
            }else if(!TextUtils.isEmpty(bottomDialogItem.title)){
                textView.setText(bottomDialogItem.title);
            }

            // setting tag
            textView.setTag(bottomDialogItem);
        }

        // add cancel button
        addCancelButton(item_layout);
    }

    private void addDividerLine(LinearLayout layout) {
        // create divider line
        View divider = View.inflate(getContext(), com.taltevo.android.sdk.R.layout.divider, null);

        // add divider line
        layout.addView(divider);
    }

    /**
     * Inflates a fresh button wired to the shared click handler. Its height is fixed at 54 dp,
     * converted by StaticUtils.dpToPixel, and its width fills the list.
     */
    private TextView addButton(LinearLayout layout) {
        TextView textView = (TextView) View.inflate(getContext(), R.layout.dialog_bottom_button, null);
        textView.setOnClickListener(mOnClickListener);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = StaticUtils.dpToPixel(54);

        layout.addView(textView, layoutParams);
        return textView;
    }

    /**
     * Shares the button layout and click handler with the list buttons, but is bold, sits 10 dp
     * below the last item and has no divider above it.
     */
    private TextView addCancelButton(LinearLayout layout) {
        TextView textView = (TextView) View.inflate(getContext(), R.layout.dialog_bottom_button, null);
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textView.setText("取消");
        textView.setOnClickListener(mOnClickListener);

        // fill data
        BottomDialogItem bottomDialogItem = new BottomDialogItem(INDEX_CANCEL, "取消", 0);
        textView.setTag(bottomDialogItem);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = StaticUtils.dpToPixel(10);
        layoutParams.height = StaticUtils.dpToPixel(54);

        layout.addView(textView, layoutParams);
        return textView;
    }

    /**
     * Receives the tapped item, including the cancel item built with INDEX_CANCEL.
     */
    public interface OnBottomDialogClickListener {
        void onClick(BottomDialogItem bottomDialogItem);
    }

}
