/*
 * Stores number inputs under dotted identifiers and finds, removes, counts and notifies them. A
 * one-part name such as "apply_number" maps straight to a DATA entry. A three-part
 * "depend.son.node" goes to the SUB_DATA entry for depend, then to the SubData under node, then to
 * the Data under son. Identifiers with two or more than three parts are ignored by putData, and
 * getData gives null for them. removeData(tag, index) treats node names as decimal indices and
 * renumbers them so they stay in sequence.
 */
package com.taltevo.android.editor.helper;

import android.text.TextUtils;

import com.taltevo.android.editor.EditNumberInput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataPool {

    /**
     * Top-level map, keyed by the first part of each identifier.
     */
    private Map<String, Data> mDataMap  = new HashMap<String, Data>();

    public void putData(String identifier, EditNumberInput editNumberInput) {
        if (!TextUtils.isEmpty(identifier)) {
            String[] s = identifier.split("\\.");
            if (s.length == 1) { // single
                String tagName = s[0];
                Data data = mDataMap.get(tagName);
                // An existing entry is reused, so a second call only swaps the input and keeps any
                // sub map.
                if (data == null) {
                    data = new Data(Data.DataType.DATA);
                }
                data.setEditNumberInput(editNumberInput);
                mDataMap.put(tagName, data);
            } else if (s.length == 3) {     // all depend on me.
                String dependTagName = s[0];
                String sonTagName = s[1];
                String nodeTagName = s[2];

                // For "group.price.0" the entry lives under "group", its SubData under "0" and the
                // Data inside it under "price".
                Data data = mDataMap.get(dependTagName);
                if (data == null) {
                    data = new Data(Data.DataType.SUB_DATA);
                }

                // Put back every time so a newly created entry becomes reachable; for an existing
                // one this changes nothing.
                mDataMap.put(dependTagName, data);
                SubData subData = data.getSubData(nodeTagName);
                if (subData == null) {
                    subData = new SubData();
                }
                subData.putData(sonTagName, editNumberInput);
                data.putSubData(nodeTagName, subData);

            }
        }
    }

    public Data getData(String identifier) {
        Data data = null;
        if (identifier != null) {
            // Strips the "${" prefix and "}" suffix, so "${group.price.0}" becomes
            // "group.price.0"; this relies on the name being wrapped exactly that way.
            if (identifier.startsWith("$")) {
                identifier = identifier.substring(2, identifier.length() - 1);
            }
            String[] s = identifier.split("\\.");
            if (s.length == 1) {
                data = mDataMap.get(s[0]);
            } else if (s.length == 3) {
                String dependTagName = s[0];
                String sonTagName = s[1];
                String nodeTagName = s[2];
                Data data1 = mDataMap.get(dependTagName);
                if (data1 != null) {
                    SubData subData = data1.getSubData(nodeTagName);
                    if (subData != null) {
                        data = subData.getData(sonTagName);
                    }
                }
            }
        }
        return data;
    }

    public Data removeData(String identifier) {
        String[] s = identifier.split("\\.");
        Data data = null;
        if (s.length == 1) {
            data = mDataMap.remove(s[0]);
        } else if (s.length == 3) {
            String dependTagName = s[0];
            String sonTagName = s[1];
            String nodeTagName = s[2];
            Data data1 = mDataMap.get(dependTagName);
            SubData subData = data1.getSubData(nodeTagName);
            data = subData.removeData(sonTagName);
        }
        return data;
    }

    /**
     * Notify change from certain item.
     *
     * @param identifier identifier of certain item's name.
     */
    public void notifyChange(String identifier) {
        // Every top-level entry receives the identifier unchanged; no filtering happens here.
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

    /**
     * Counts rows for the first part of a dotted name: 1 for a DATA entry, the number of node
     * groups for a SUB_DATA entry. It gives 0 when the name has no dot or the first part is
     * unknown, e.g. "group.price.0" with nodes "0", "1" and "2" gives 3.
     */
    public int getDataSize(String tagName) {
        int len = 0;
        String[] strings = tagName.split("\\.");
        if (strings.length > 1) {
            String fatherTxt = strings[0];
            Data data = mDataMap.get(fatherTxt);
            if (data != null) {
                if (data.getDataType().equals(Data.DataType.DATA)) {
                    len = 1;
                } else {
                    len = data.getSubDataMap().size();
                }
            }
        }
        return len;
    }

    public void removeData(String tag, int index) {

        Data data = mDataMap.get(tag);
        if (data != null) {
            // Only a default branch exists, so every type takes it; a DATA entry's sub map is
            // empty, which leaves nothing to remove.
            switch (data.getDataType()) {
                default:
                    Map<String, SubData> map = data.getSubDataMap();
                    map.remove(String.valueOf(index));

                    // 后续下标依次前移
                    int size = index + 1;
                    SubData subData = null;
                    while ((subData = map.remove(String.valueOf(size))) != null) {
                        map.put(String.valueOf(size - 1), subData);
                        size++;
                    }

                    break;
            }
        }

    }

}
