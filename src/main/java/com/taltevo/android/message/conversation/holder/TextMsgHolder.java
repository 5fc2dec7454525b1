/*
 * Renders a plain-text chat message in a single TextView, passing the String body through
 * StringUtils.transferred before display. The view is inflated once per parent, and initTextView
 * feeds all of its touches to a gesture detector. Single taps fire the clickable span under the
 * finger, double taps open the text in TextReviewFragment, and long presses open a
 * resend/copy/delete menu for the message stored in the view's tag. The retry button resends after
 * a confirmation dialog.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.fragment.TextReviewFragment;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.Conversation;
import com.taltevo.android.sdk.widget.InteractiveSpanMovementMethod;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;

public class TextMsgHolder extends GeneralMsgHolder {
    private static final String TAG = TextMsgHolder.class.getSimpleName();

    public TextMsgHolder(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected void renderContent(GeneralMsg generalMsg, ViewGroup parent) {

        // The ViewHolder cached in the parent's tag limits inflation and gesture wiring to the
        // first render into that parent. The left or right layout is picked then from
        // generalMsg.myself.
        ViewHolder viewHolder = (ViewHolder)parent.getTag();
        if(viewHolder == null) {
            viewHolder = new ViewHolder();
            TextView rootView;
            if(generalMsg.myself) {
                // Both layouts must have a TextView as their root, or this cast throws
                // ClassCastException.
                rootView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_text_right, parent, false);
            } else {
                rootView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_text_left, parent, false);
            }
            parent.addView(rootView);
            viewHolder.textView = rootView;
            parent.setTag(viewHolder);
            // Gesture wiring happens only in this first-render branch, so the view gets exactly
            // one touch listener.
            initTextView(rootView);
        }

        // The long-press handler reads the message from this tag, so it is refreshed on every
        // render to follow view reuse.
        viewHolder.textView.setTag(generalMsg);


        // The body must be a String here, or the cast throws; a null or empty body is logged and
        // shows nothing.
        if (generalMsg.body == null || Utils.isNullString((String)generalMsg.body)) {
            ELog.e(TAG, "Msg.body null!!!");
            viewHolder.textView.setText("");
        } else {
            viewHolder.textView.setText(StringUtils.transferred(getContext(), (String) generalMsg.body));
        }
        viewHolder.textView.requestLayout();
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup parent) {
        // do nothing
    }

    @Override
    protected boolean onContentLongClick(GeneralMsg generalMsg, ViewGroup parent) {
        // Does nothing and returns true; the long-press menu comes from the gesture detector in
        // initTextView.
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {

        // Confirm resends by conversationMessageId; the cancel listener is empty, so cancelling
        // only closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setTitle("")
                .setMessage(R.string.msg_retry_confirm)
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                })
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getConversation().resendMessage(generalMsg.conversationMessageId);
                    }

                }).create();

        alertDialog.show();
    }

    private class ViewHolder {
        TextView textView;
    }

    /**
     * Routes all touches on the view through one GestureDetector, which handles span taps, double
     * taps and long presses for the message in the view's tag.
     */
    private void initTextView(final TextView textView){
        textView.setSoundEffectsEnabled(true);
        textView.setMovementMethod(InteractiveSpanMovementMethod.getInstance());
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Find the clickable span under the tap position and trigger it
                Spannable widget = Spannable.Factory.getInstance().newSpannable(textView.getText());
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Removing the padding and adding the scroll offset turns the touch point into
                // Layout coordinates. For example, x=30 with 12 px total left padding and no
                // scroll becomes x=18.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at off returns the spans covering that character; only the
                // first one returned is fired.
                ClickableSpan[] link = widget.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    link[0].onClick(textView);
                }
                // Returns true whether or not a span was hit.
                return true;
            }

            // Hands TextReviewFragment the view's text as a plain String, without its spans.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //Double click
                TextReviewFragment.action(getContext(), new SpannableString(textView.getText()).toString());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The message is read from the view tag set in renderContent, so a reused view
                // acts on the message it currently shows.
                onLongPressGeneralMsg((GeneralMsg) textView.getTag());
            }
        });

        final GestureDetector gestureDetector2 = gestureDetector;
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event goes to the detector and is reported as consumed, so
                // TextView.onTouchEvent and the movement method's touch handling are skipped.
                gestureDetector2.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    private void onLongPressGeneralMsg(final GeneralMsg generalMsg){
        ArrayList<OperationItem> operationItems = new ArrayList<>();
        // The resend entry appears only in state 2. Ids 0, 1 and 2 map to resend, copy and delete
        // in the switch below.
        if(generalMsg.state == 2){
            //resend message
            operationItems.add(new OperationItem(getString(R.string.context_menu_resend), 0));
        }
        //copy
        operationItems.add(new OperationItem(getString(R.string.context_menu_copy), 1));
        //delete
        operationItems.add(new OperationItem(getString(R.string.context_menu_delete), 2));

        showOperationDialog(operationItems, new OnOperationSelectedListener() {
            @Override
            public void OnOperationSelected(OperationItem operationItem) {
                switch (operationItem.operationId){
                    // The state is rechecked at selection time, so a resend happens only if the
                    // message is still in state 2.
                    case 0:
                        //resend message
                        if(generalMsg.state == 2){
                            getConversation().resendMessage(generalMsg.conversationMessageId);
                        }
                        break;
                    case 1:
                        //copy
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the raw body String, not the text produced by
                        // StringUtils.transferred.
                        cm.setText((String)generalMsg.body);
                        ToastManager.showToastShort(getContext(), "已复制");
                        break;
                    case 2:
                        //delete
                        getConversation().deleteMessage(generalMsg.conversationMessageId);
                        break;
                }
            }
        });
    }

}
