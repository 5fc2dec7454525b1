/*
 * Section list of InformationType entries; each row's tag is the title of the entry at that
 * position in the inherited dtoList.
 */
package com.taltevo.android.forum.adapter;

import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.android.forum.InformationType;

public class ForumCategoryFilterList extends SectionList<InformationType> {
    @Override
    public String getTag(int position) {
        return dtoList.get(position).getTitle();
    }
}
