/*
 * Builds one text field for the editor form, whose look and rules depend on a TextStyle. TITLE is
 * required and bold, has a 128 length filter and strips newlines as they are typed; SUB_TITLE is
 * required and larger; CONTENT is a 5 to 10 line area that is optional unless setRequire(true) is
 * called. getView inflates and styles the widget once, then applies the input type, a shortened
 * hint and any preset text. checkValid, getString and the draft methods read that same widget
 * afterwards. Draft values sit in a shared SparseArray keyed by the hash of the cache key joined
 * with tagName.
 */
package com.taltevo.android.editor;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;

public class EditText extends EditView {

    public enum TextStyle {
        TITLE,
        SUB_TITLE,
        CONTENT;
    }

    /**
     * -1 means the layout's own input type is kept; both constructors overwrite this default, and
     * the four-argument one always sets -1.
     */
    public int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    /**
     * getView forces this to true for TITLE and SUB_TITLE, so setRequire only has a lasting effect
     * on CONTENT fields or when called after getView.
     */
    private boolean isRequire = false;

    public String hint;

    /**
     * Preset text applied once when the view is built; changing it later has no effect, so use
     * setText after getView.
     */
    public String text;
    public TextStyle textStyle;
    private String tag;

    /**
     * Passes -1 as the input type, so getView leaves the layout's setting alone.
     */
    public EditText(int id, String tagName, String hintText, TextStyle textStyle) {
        super(tagName);
        this.id = id;
        this.hint = hintText;
        this.textStyle = textStyle;
        this.inputType = -1;
    }

    /**
     * 如果传入 -1 则不添加输入类型
     *
     * @see InputType
     */
    public EditText(int id, String tagName, String hintText, TextStyle textStyle, int inputType) {
        super(tagName);
        this.id = id;
        this.hint = hintText;
        this.textStyle = textStyle;
        this.inputType = inputType;
    }

    /**
     * Defaults to CONTENT style with no explicit input type.
     */
    public EditText(int id, String tagName, String hintText) {
        this(id, tagName, hintText, TextStyle.CONTENT, -1);
    }

    private View view;
    private TextView tvTitle;
    private android.widget.EditText editText;
    private TextView tvTextLimit;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {

        // Built once and cached; later calls return the same view without applying the style
        // again.
        if (view == null) {

            view = inflater.inflate(R.layout.topic_editer_text, root, false);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            editText = (android.widget.EditText) view.findViewById(R.id.et_edit_text);
            tvTextLimit = (TextView) view.findViewById(R.id.tv_text_limit);

            // Height is forced to wrap content, so the field grows with its text whatever the
            // layout declares.
            ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            editText.setLayoutParams(layoutParams);

            // textStyle must not be null: switching on a null enum throws, so every caller has to
            // supply a style.
            switch (textStyle) {
                case TITLE:
                    isRequire = true;
                    editText.setTextAppearance(editText.getContext(), R.style.Sdk_TextAppearance_Black_Light_Large_Bold);
                    editText.setHintTextColor(editText.getContext().getResources().getColor(R.color.sdk_color_black_light_opaque_more));
                    editText.setLineSpacing(0f, 1.4f);
                    editText.setTypeface(Typeface.DEFAULT_BOLD);

                    // 48 dp minimum height, converted to pixels for the screen density.
                    editText.setMinHeight(StaticUtils.dpToPixel(48));
                    editText.setGravity(Gravity.CENTER_VERTICAL);

                    // Caps the title at 128 through the shared length filter, which shows the
                    // title-limit string when the cap is reached.
                    ValidatorUtil.lengthFilter(TaltevoApp.getContext(), editText, 128, TaltevoApp.getContext().getResources().getString(R.string.forum_editor_post_title_limit_hint));
                    // 标题限制输入换行
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String editableStr = s.toString();
                            // Also catches pasted newlines and moves the cursor to the end; the
                            // setText call runs this watcher again, but that pass finds no newline
                            // and stops.
                            if (editableStr.contains("\n")) {
                                editableStr = editableStr.replaceAll("\n", "");
                                editText.setText(editableStr);
                                editText.setSelection(editableStr.length());
                            }
                        }
                    });
                    break;

                case SUB_TITLE:
                    isRequire = true;
                    // Size is read in pixels from the dimension resource and set with the pixel
                    // unit, so it is not scaled a second time.
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getResources().getDimensionPixelSize(R.dimen.sdk_text_size_large));
                    editText.setTypeface(Typeface.DEFAULT);

                    editText.setMinHeight(StaticUtils.dpToPixel(48));

                    break;
                case CONTENT:
                    editText.setSingleLine(false); // EditText.setSingleLine() 设置单行/多行
                    editText.setTextAppearance(editText.getContext(), R.style.Sdk_TextAppearance_Gray_Dark_Normal);
                    editText.setHintTextColor(editText.getContext().getResources().getColor(R.color.sdk_color_black_light_opaque_more));
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getResources().getDimensionPixelSize(R.dimen.sdk_text_size_normal));
                    editText.setTypeface(Typeface.DEFAULT);
                    // The area shows at least 5 lines and grows to 10 before it scrolls.
                    editText.setMinLines(5);
                    editText.setMaxLines(10);
                    editText.setLineSpacing(0f, 1.2f);
                    break;

                default:
                    isRequire = true;
                    editText.setSingleLine(false);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getResources().getDimensionPixelSize(R.dimen.sdk_text_size_large));
                    editText.setTypeface(Typeface.DEFAULT);
                    break;
            }

            // setInputType can switch the field to single line when the type lacks the multi-line
            // flag, so multi-line and wrapping are set again after it.
            if (-1 != inputType) {
                editText.setInputType(inputType);
                editText.setSingleLine(false);

                // 设置可换行
                editText.setHorizontallyScrolling(false);
            }

            //解决hint输入框需要支持很长的文字 比如：“请输入公司名称“
            if (!Utils.isNullString(hint)){
                hint = hint.trim();
                //解决hint过长后折行的问题
                if (hint.length() > 30){
                    editText.setHint(hint.substring(0,30) + "...");
                } else {
                    editText.setHint(hint);
                }
            } else {
                // With no hint, two known tag names get fixed Chinese prompts and any other name
                // shows no hint.
                if("remark".equals(tagName)){
                    editText.setHint("请输入备注");
                } else if ("show_content".equals(tagName)) {
                    editText.setHint("请输入显示内容");
                }
            }

            // Preset text goes in after styling; a null text leaves the field empty.
            setText(text);
            // Applies any visibility that was set before the view existed.
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (null != view) {
            // Keeps the built view in step with the flag that the superclass stores.
            view.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getString() {
        // Returns the empty string before getView, never null.
        return null != editText ? editText.getText().toString() : "";
    }

    @Override
    public boolean checkValid() {
        boolean isValid = true;
        // Before getView, or when the field is not required, the check always passes.
        if (null != editText && isRequire) {
            switch (textStyle) {
                case TITLE:
                case SUB_TITLE:
                    // Empty text and whitespace-only text get different prompts: "  " passes this
                    // first test but fails the trimmed one below.
                    if (TextUtils.isEmpty(editText.getText())) {
                        showDialogTip(editText.getContext(), "请输入标题");
                        isValid = false;
                    } else if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        showDialogTip(editText.getContext(), "该格式的标题被禁止");
                        isValid = false;
                    }
                    break;
                // Reached by CONTENT fields marked required; the prompts come from string
                // resources instead of fixed text.
                default:
                    if (TextUtils.isEmpty(editText.getText())) {
                        showDialogTip(editText.getContext(), editText.getResources().getString(R.string.toast_input_null_content));
                        isValid = false;
                    } else if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        showDialogTip(editText.getContext(), editText.getResources().getString(R.string.toast_input_format_forbidden));
                        isValid = false;
                    }
                    break;
            }
        }

        return isValid;
    }

    public android.widget.EditText getEditText() {
        return editText;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> arrays) {
        if (null != editText && null != tagName) {
            // The key is the hash of cacheMainKey + tagName, the same as in saveDraft, so a load
            // finds what was saved under that pair; a missing entry yields null, which shows as
            // empty.
            editText.setText(arrays.get((cacheMainKey + tagName).hashCode()));
        }
    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> arrays) {
        if (null != editText && null != tagName) {
            // Nothing is stored before getView or when tagName is null.
            arrays.put((cacheMainKey + tagName).hashCode(), editText.getText().toString());
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String text) {
        // Does nothing before getView; a null or empty title hides the label.
        if (null != tvTitle) {
            if (Utils.isNullString(text)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(text);
            }
        }
    }

    public void setText(String text) {
        // Ignored while text is null or the widget does not exist yet; places the cursor at the
        // end.
        if (null != text && null != editText) {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    public void setRequire(boolean require) {
        this.isRequire = require;
    }

    /**
     * 设置字数限制
     *
     * @param textNumLimit
     */
    public void setTextNumLimit(final int textNumLimit) {
        // Needs getView to have run, since the counter and filter use its widgets; the counter
        // starts at 0 of the limit.
        tvTextLimit.setVisibility(View.VISIBLE);
        tvTextLimit.setText(TaltevoApp.getContext()
                .getString(R.string.formater_text_limit, "0", String.valueOf(textNumLimit)));
        ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(TaltevoApp.getContext(), editText, textNumLimit, "最多输入"
                + textNumLimit + "个字");

        // The counter is refreshed with ValidatorUtil.getCharacterCount rather than String.length
        // after each change.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tvTextLimit.setText(TaltevoApp.getContext().
                        getString(R.string.formater_text_limit, String.valueOf(ValidatorUtil.getCharacterCount(editable.toString())), String.valueOf(textNumLimit)));
            }
        });
    }

}
