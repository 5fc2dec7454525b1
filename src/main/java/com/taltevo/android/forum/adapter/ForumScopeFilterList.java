/*
 * Section list of TopicFilterDTO entries; each row's tag is the name of the entry at that position
 * in dtoList.
 */
package com.taltevo.android.forum.adapter;

import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.rest.ui.forum.TopicFilterDTO;

public class ForumScopeFilterList extends SectionList<TopicFilterDTO> {
    @Override
    public String getTag(int position) {
        return dtoList.get(position).getName();
    }
}
