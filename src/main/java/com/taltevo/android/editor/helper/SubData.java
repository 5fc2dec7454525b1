/*
 * Groups the Data entries of one node under their son names, for example "price" and "count" under
 * node "0". putData reuses an existing Data so that only its input is swapped, and notifyChange
 * passes the identifier to each stored entry.
 */
package com.taltevo.android.editor.helper;

import com.taltevo.android.editor.EditNumberInput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SubData {

    private Map<String, Data> mDataMap = new HashMap<String, Data>();


    public Map<String, Data> getDataMap() {
        return mDataMap;
    }

    public void setDataMap(Map<String, Data> dataMapMap) {
        this.mDataMap = dataMapMap;
    }

    public void putData(String identifier, EditNumberInput editNumberInput) {

        Data data = mDataMap.get(identifier);
        if (data == null) {
            // Entries made here are always DATA, so their notifyChange goes straight to the
            // input's reCalculator.
            data = new Data(Data.DataType.DATA);
        }
        data.setEditNumberInput(editNumberInput);
        mDataMap.put(identifier, data);
    }


    public Data getData(String key) {
        return mDataMap.get(key);
    }

    public Data removeData(String key) {

        return  mDataMap.remove(key);
    }

    public void notifyChange(String identifier) {
        Set<String> keySet = mDataMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String tagName = iterator.next();
            Data data = mDataMap.get(tagName);
            if (data != null) {
                data.notifyChange(identifier);
            }
        }
    }

}
