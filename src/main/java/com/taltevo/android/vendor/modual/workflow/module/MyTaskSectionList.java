/*
 * Supplies section tags for a list of TaskSection entries, taking each tag straight from the entry
 * at the given position.
 */
package com.taltevo.android.vendor.modual.workflow.module;

import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.android.vendor.modual.workflow.model.TaskSection;

public class MyTaskSectionList extends SectionList<TaskSection> {
    private static final String TAG = MyTaskSectionList.class.getSimpleName();

    @Override
    public String getTag(int position) {
        return dtoList.get(position).getTag();
    }
}
