/*
 * Holds one entry of a calculation pool: either a single number input or a map of named SubData
 * groups, chosen by DataType. getValue reads the input's text as a BigDecimal. notifyChange either
 * asks the input to recalculate or passes the call to every SubData, which passes it on to its own
 * Data entries.
 */
package com.taltevo.android.editor.helper;

import com.taltevo.android.editor.EditNumberInput;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Data {

    /**
     * Set only through setEditNumberInput; entries built as SUB_DATA by DataPool leave it null and
     * use the sub map instead.
     */
    private     EditNumberInput         mEditNumberInput;

    /**
     * Keys are node names, the last part of an identifier such as "group.price.0", so here "0".
     */
    private Map<String, SubData>        mSubDataMap = new HashMap<>();

    private DataType                    mDataType;

    public Data(DataType dataType) {
        this.mDataType = dataType;
    }

    public EditNumberInput getEditNumberInput() {
        return mEditNumberInput;
    }

    public void setEditNumberInput(EditNumberInput editNumberInput) {
        this.mEditNumberInput = editNumberInput;
    }

    public Map<String, SubData> getSubDataMap() {
        return mSubDataMap;
    }

    public void setSubDataMap(Map<String, SubData> subDataMap) {
        this.mSubDataMap = subDataMap;
    }

    /**
     * The null check covers a map cleared through setSubDataMap(null); lookups then give null.
     */
    public SubData getSubData(String tagName) {
        return mSubDataMap != null ? mSubDataMap.get(tagName) : null;
    }

    public void putSubData(String tagName, SubData subData) {
        if (mSubDataMap != null) {
            mSubDataMap.put(tagName, subData);
        }
    }

    /**
     * Falls back to zero when no input is attached or its text is not a number: "12.5" gives 12.5,
     * while "" or "abc" makes the BigDecimal constructor throw NumberFormatException and gives 0.
     */
    public BigDecimal getValue() {
        try {
            if (mEditNumberInput != null) {

                BigDecimal decimal = new BigDecimal(mEditNumberInput.getEditText().getText().toString());

                return decimal;
            }
        } catch (NumberFormatException e) {

            return new BigDecimal(0);
        }

        return new BigDecimal(0);
    }

    public void notifyChange(String identifier) {
        // The entry's type picks the path: a single input recalculates itself, a group entry fans
        // out to each of its nodes.
        if (mDataType.equals(DataType.DATA)) {
            if (mEditNumberInput != null) {
                mEditNumberInput.reCalculator(identifier);
            }
        } else {
            Set<String> keySet = mSubDataMap.keySet();
            for (String tagName : keySet) {
                SubData subData = mSubDataMap.get(tagName);
                if (subData != null) {
                    subData.notifyChange(identifier);
                }
            }
        }
    }

    public DataType getDataType() {
        return mDataType;
    }

    public void setDataType(DataType dataType) {
        this.mDataType = dataType;
    }

    /**
     * 数据池中的数据类型.
     */
    public enum DataType {
        /**
         * 单个数据, 如 apply_number
         */
        DATA,

        /**
         * 关联数据, 如 subgroup.value1.value2
         */
        SUB_DATA
    }

}
