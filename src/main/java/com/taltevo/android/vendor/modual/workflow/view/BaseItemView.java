/*
 * Defines the common base for item views that show one key/value pair: subclasses build their View
 * in getView and fill it in bindData from a KeyValue, whose type is a KeyValueType constant. The
 * context is stored at construction, while mView is left for subclasses to create.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.view.View;

public abstract class BaseItemView{
    private static final String TAG = BaseItemView.class.getSimpleName();
    protected Context mContext;
    protected View mView;

    public enum KeyValueType {
        UNSUPPORT(0),
        KEY_VALUE(1),
        MULTI_LINE(2),
        TEXT(3),
        IMAGE(4),
        FILE(5);

        private int code;
        KeyValueType(int code) {
            this.code = code;
        }

        /**
         * Searches all constants for a matching code; any code not found yields KEY_VALUE rather
         * than UNSUPPORT, so 9 gives KEY_VALUE. Being non-static, it must be called on an existing
         * constant.
         */
        public KeyValueType fromCode(int code) {
            KeyValueType[] types = KeyValueType.values();
            for (KeyValueType type : types) {
                if (type.code == code) {
                    return type;
                }
            }
            return KEY_VALUE;
        }

        public int getCode() {
            return code;
        }
    }

    public BaseItemView(Context context) {
        mContext = context;
    }

    public abstract View getView();

    public abstract void bindData(KeyValue parameter);


    public static class KeyValue {
        private String key;
        private String value;
        private KeyValueType type;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public KeyValueType getType() {
            return type;
        }

        public void setType(KeyValueType type) {
            this.type = type;
        }
    }
}
