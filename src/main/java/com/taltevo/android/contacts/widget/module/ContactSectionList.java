/*
 * Labels each department in the column with its organization name, read from dtoList at the
 * position.
 */
package com.taltevo.android.contacts.widget.module;

import com.taltevo.rest.organization.OrganizationTreeDTO;

/**
 * A column of departments.
 */
public class ContactSectionList extends SectionList<OrganizationTreeDTO> {
    @Override
    public String getTag(int position) {
        return dtoList.get(position).getOrganizationName();
    }
}
