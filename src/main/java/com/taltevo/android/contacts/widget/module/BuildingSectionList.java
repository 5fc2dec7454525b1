/*
 * Labels each lease project in the column with its name, read from dtoList at the position.
 */
package com.taltevo.android.contacts.widget.module;

import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;

/**
 * A column of lease projects.
 */
public class BuildingSectionList extends SectionList<LeaseProjectDTO> {
    @Override
    public String getTag(int position) {
        return dtoList.get(position).getName();
    }
}
