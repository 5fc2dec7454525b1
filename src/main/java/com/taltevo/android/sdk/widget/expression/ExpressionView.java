/*
 * A seven-column grid of emoji that starts hidden and is shown at the remembered keyboard height.
 * Each emoji in the constant becomes its own cell. A tap inserts that emoji into the EditText
 * given to setHandleEditTextView, at its selection start.
 */
package com.taltevo.android.sdk.widget.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

/**
 * Emoji panel shown in place of the keyboard; a tapped emoji is inserted at the cursor of the
 * handled EditText.
 */
public class ExpressionView extends GridView {

    private static final String EMOJIS = "😀😁😂😃😄😅😆😉😊😋😎😍😘😗😙😚🙂🤗🤔😐😑😶🙄😏😣😥😮😯😪😫😴😌😛😜😝😒😓😔😕🙃😲😷🤒🤕😞😟😤😢😭😦😧😨😩😬😰😱😳😵😡😠👍👎👏🙏💪🌹❤💔🎉";

    private EditText mEditText;

    public ExpressionView(Context context) {
        this(context, null);
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        // The split goes by code point because many of these emoji are surrogate pairs, and
        // splitting by char would cut them in half.
        final String[] emojis = split(EMOJIS);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditText != null) {
                    // getSelectionStart returns -1 when the field has no cursor, and the clamp
                    // then inserts at the start.
                    int start = Math.max(mEditText.getSelectionStart(), 0);
                    mEditText.getText().insert(start, emojis[position]);
                }
            }
        });
        setVisibility(GONE);
    }

    private static String[] split(String s) {
        int count = s.codePointCount(0, s.length());
        String[] result = new String[count];
        for (int i = 0, offset = 0; i < count; i++) {
            int next = s.offsetByCodePoints(offset, 1);
            result[i] = s.substring(offset, next);
            offset = next;
        }
        return result;
    }

    public void setHandleEditTextView(EditText editText) {
        mEditText = editText;
    }

    public void updateLayoutHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // keyboardHeight gives the last measured keyboard height, or a third of the screen height
        // before any measurement.
        lp.height = SmileyUtils.keyboardHeight(getContext());
        setLayoutParams(lp);
    }

    public void show() {
        // The height is refreshed first, so the panel takes the keyboard's space when it becomes
        // visible.
        updateLayoutHeight();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
