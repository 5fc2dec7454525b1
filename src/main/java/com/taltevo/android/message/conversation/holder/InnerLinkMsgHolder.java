/*
 * Renders an inner-link chat message as a title over a body built from a template, with each
 * ${key} placeholder filled from the message's meta map. renderContent inflates the views once per
 * parent. It then calls formatMessageBodySpan, which swaps each placeholder for JSON-decoded
 * content and marks it as a tappable link or as bold text. initTextView wires both text views to a
 * gesture detector: taps fire link spans, double taps open the text in TextReviewFragment, and
 * long presses open a resend/copy/delete menu. The copy action puts the title plus body text kept
 * in msgContent on the clipboard.
 */
package com.taltevo.android.message.conversation.holder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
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
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.InteractiveSpanMovementMethod;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.messaging.InnerLinkBody;
import com.taltevo.rest.messaging.MessageMetaContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InnerLinkMsgHolder extends GeneralMsgHolder {

    private static final String TAG = InnerLinkMsgHolder.class.getSimpleName();
    /**
     * Set by renderContent to the title, followed by a space and the formatted body when that body
     * is non-empty. The copy action in onLongPressGeneralMsg reads it, and before any render it is
     * an empty string.
     */
    private String msgContent = "";

    public InnerLinkMsgHolder(Conversation conversation) {
        super(conversation);
    }

    @Override
    protected void renderContent(final GeneralMsg generalMsg, ViewGroup parent) {

        // The parent's tag caches the ViewHolder, so inflation and gesture wiring happen only on
        // the first render into a given parent. The left or right layout is picked at that moment
        // from generalMsg.myself.
        ViewHolder viewHolder = (ViewHolder)parent.getTag();
        if(viewHolder == null) {
            viewHolder = new ViewHolder();
            ViewGroup rootView;
            if(generalMsg.myself) {
                rootView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_innerlink_right, parent, false);
            } else {
                rootView = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.conversation_msg_holder_item_innerlink_left, parent, false);
            }
            parent.addView(rootView);
            viewHolder.tvTitle = (TextView)rootView.findViewById(R.id.message_item_title);
            viewHolder.tvContent = (TextView)rootView.findViewById(R.id.message_item_content_text);
            parent.setTag(viewHolder);
            // Gesture wiring sits inside the first-render branch, so each TextView gets a single
            // touch listener and detector.
            initTextView(viewHolder.tvTitle);
            initTextView(viewHolder.tvContent);
        }

        // The long-press handler reads the message back from the view's tag, so the tag is
        // refreshed on every render to follow the message now shown in a reused view.
        viewHolder.tvTitle.setTag(generalMsg);
        viewHolder.tvContent.setTag(generalMsg);

        InnerLinkBody body = (InnerLinkBody)generalMsg.body;
        if(null != body) {
            // msgContent is rebuilt here from the title; the formatted body is appended below.
            msgContent = body.getTitle();
            viewHolder.tvTitle.setText(body.getTitle());
            if(!Utils.isNullString(body.getTemplate())){
                // The template is first expanded with the message meta, and the result is then
                // passed through StringUtils.getSpannableContent before display.
                SpannableString content = StringUtils.getSpannableContent(getContext(), formatMessageBodySpan(body.getTemplate(),generalMsg.messageDTO.getMeta()));
                viewHolder.tvContent.setText(content);

                if (null != content && !Utils.isNullString(content.toString())) {
                    // Example: title "Notice" and a formatted body "Hi Bob!" give msgContent
                    // "Notice Hi Bob!".
                    msgContent += " " + content;
                }
            }else {
                viewHolder.tvContent.setText("");
            }
        } else {
            ELog.e(TAG, "Msg.body null!!!");
            viewHolder.tvTitle.setText("");
            viewHolder.tvContent.setText("");
        }
        // Requests a new layout pass because the body text may differ in size from what the reused
        // view showed before.
        viewHolder.tvContent.requestLayout();
    }

    @Override
    protected void onContentClick(GeneralMsg generalMsg, ViewGroup parent) {
    }

    @Override
    protected boolean onContentLongClick(GeneralMsg generalMsg, ViewGroup parent) {
        // Does nothing and returns true; on the text views the long-press menu comes from the
        // gesture detector set up in initTextView.
        return true;
    }

    @Override
    protected void onRetryClicked(final GeneralMsg generalMsg) {
        // Asks for confirmation before resending. The cancel listener is empty, so cancelling only
        // closes the dialog, while confirm resends by conversationMessageId.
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

    /**
     * Cached on the parent ViewGroup's tag by renderContent, so later renders reuse both views.
     */
    private class ViewHolder {
        TextView tvTitle;
        TextView tvContent;
    }

    /**
     * Makes a TextView react to single taps on link spans, to double taps and to long presses, all
     * through one GestureDetector fed from a touch listener.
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

                // Converts the view-relative touch point into Layout coordinates by removing
                // padding and adding scroll. For example, a tap at y=40 with 10 px total top
                // padding and 5 px scrolled maps to y=35.
                x -= textView.getTotalPaddingLeft();
                y -= textView.getTotalPaddingTop();

                x += textView.getScrollX();
                y += textView.getScrollY();

                Layout layout = textView.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range at off returns the spans covering that character; when
                // several overlap, only the first one returned is fired.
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
                // The GeneralMsg is read from the view tag rather than captured, so the detector
                // keeps acting on the current message after the view is rebound.
                onLongPressGeneralMsg((GeneralMsg) textView.getTag());
            }
        });

        final GestureDetector gestureDetector2 = gestureDetector;
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event goes to the detector and is reported as consumed, so
                // TextView.onTouchEvent, and with it the movement method's touch handling, is
                // skipped. Span taps are dispatched by onSingleTapConfirmed instead.
                gestureDetector2.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    private void onLongPressGeneralMsg(final GeneralMsg generalMsg){
        ArrayList<OperationItem> operationItems = new ArrayList<>();
        // The resend entry is offered only when state is 2. Operation ids 0, 1 and 2 map to
        // resend, copy and delete in the switch below.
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
                    // The state is checked again when the item is chosen, so a resend happens only
                    // if the message is still in state 2.
                    case 0:
                        //resend message
                        if(generalMsg.state == 2){
                            getConversation().resendMessage(generalMsg.conversationMessageId);
                        }
                        break;
                    case 1:
                        //copy
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies msgContent, which is the title plus the formatted body, not the
                        // raw template.
                        cm.setText(msgContent);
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

    /**
     * Returns the template with each ${key} placeholder replaced by the content of its meta entry,
     * decoded as MessageMetaContent. Replaced text gets a link span when the entry has a URL, and
     * a bold span otherwise. With a null or empty meta map nothing is substituted, and
     * placeholders stay in the text unstyled.
     */
    public SpannableString formatMessageBodySpan(String messageBody, Map<String,String> meta) {

        // When Utils.isNullString reports the template, the result starts from an empty string.
        String formatedBody = Utils.isNullString(messageBody)?"":messageBody;
        SpannableString messageBodySpan = new SpannableString(formatedBody);

        if(null != messageBody && null != meta && meta.size() > 0){

            // Running total of how much the replacements so far have lengthened or shortened the
            // text. It maps match positions in the original template onto the rewritten string.
            int replaceOffset = 0;
            List<StringUtils.URLSpanModel> spanModels = new ArrayList<>();
            List<StyleSpanModel> styleSpenModels = new ArrayList<>();

            /* 获取符合规则的正则表达式 */
            Pattern p = Pattern.compile("\\$\\{(.*?)\\}");

            /* 使用正则表达式查找符合规则的字符串 */
            Matcher matcher = p.matcher(messageBody);

            // The reluctant group means "${a}x${b}" yields two matches, ${a} and ${b}, rather than
            // one stretching from the first ${ to the last }.
            while(matcher.find()){
                String toReplace = matcher.group();
                String key = matcher.group(1);
                // Example: template "Hi ${a}! ${b}" with a's content "Bob". The match ${a} at 3
                // gives span 3..6 in "Hi Bob!", and replaceOffset becomes 3-4 = -1, so ${b} at
                // original index 9 starts at 8 in the rewritten text.
                int startPoint = matcher.start() + replaceOffset;
                try {
                    MessageMetaContent messageMetaContent = GsonHelper.fromJson(meta.get(key), MessageMetaContent.class);
                    // The matcher still scans the unchanged template while only the first
                    // remaining occurrence in formatedBody is replaced, so both advance left to
                    // right together. quoteReplacement keeps any $ or backslash in the content
                    // literal.
                    formatedBody = formatedBody.replaceFirst("\\$\\{"+key+"\\}", Matcher.quoteReplacement(messageMetaContent.getContent()));
                    int contentLength = messageMetaContent.getContent().length();
                    replaceOffset += contentLength - toReplace.length();
                    if(Utils.isNullString(messageMetaContent.getUrl())){
                        styleSpenModels.add(new StyleSpanModel(new StyleSpan(Typeface.BOLD), startPoint, startPoint + contentLength));
                    }else {
                        spanModels.add(getUrlSpanModel(messageMetaContent.getUrl(), startPoint, startPoint + contentLength));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Spans are attached only after all replacements, because the recorded start and end
            // points refer to the final text.
            messageBodySpan = new SpannableString(formatedBody);
            for(StringUtils.URLSpanModel model : spanModels){
                // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of a span become
                // part of it.
                messageBodySpan.setSpan(model.getUrlSpan(),
                        model.getStartPoint(), model.getEndPoint(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            for(StyleSpanModel model : styleSpenModels){
                messageBodySpan.setSpan(model.getStyleSpan(),
                        model.getStartPoint(), model.getEndPoint(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        return messageBodySpan;
    }

    /**
     * Wraps the URL in a URLSpan whose tap goes through Router.open instead of URLSpan's own click
     * handling. The span is drawn in the sdk link color without an underline.
     */
    private StringUtils.URLSpanModel getUrlSpanModel(final String url, int startPoint, int endPoint){
        URLSpan span = new URLSpan(url){
            @Override
            public void onClick(View widget) {
                Router.open(getContext(), url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link styling first; the color and the underline are
                // then overridden.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.sdk_color_link));
                ds.setUnderlineText(false);
            }
        };

        return new StringUtils.URLSpanModel(span, startPoint, endPoint);
    }

    /**
     * Pairs a StyleSpan with the range it will cover in the formatted body, so it can be attached
     * once the text is final.
     */
    public static class StyleSpanModel{
        private StyleSpan styleSpan;
        private int startPoint;
        private int endPoint;

        public StyleSpanModel(StyleSpan styleSpan, int startPoint, int endPoint){
            this.styleSpan = styleSpan;
            this.startPoint = startPoint;
            this.endPoint = endPoint;
        }

        public StyleSpan getStyleSpan() {
            return styleSpan;
        }

        public int getStartPoint() {
            return startPoint;
        }

        public int getEndPoint() {
            return endPoint;
        }
    }
}
