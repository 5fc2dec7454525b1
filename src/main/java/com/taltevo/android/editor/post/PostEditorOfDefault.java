/*
 * Editor used by PostEditorConfigs for the topic and feedback layouts, including the fallback for
 * unknown codes. Its only addition to PostEditor is wiring the visible_scope row, after base
 * inflation, to open the visible-scope chooser seeded with the current selection.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.forum.fragment.PostVisibleScopeChosenFragment;

public class PostEditorOfDefault extends PostEditor {

    /**
     * Null when no visible_scope row exists; this always happens for feedback and for topic when
     * neither forum-id condition held.
     */
    public EditSubMenu mSubMenuOfVisibleScope;
    /**
     * Held only to build the chooser intent in the click handler.
     */
    private Context mContext;

    public PostEditorOfDefault(Context context) {
        mContext = context;
    }

    @Override
    public void inflateSubLayout(OnRequest onRequest, LayoutInflater inflater, ViewGroup containerLayout) {
        super.inflateSubLayout(onRequest, inflater, containerLayout);

        mSubMenuOfVisibleScope = (EditSubMenu) findEditViewByTagName("visible_scope");
        if (mSubMenuOfVisibleScope != null) {
            mSubMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {
                @Override
                public void onClick() {
                    // The chooser result returns through the submenu under REQUEST_VISIBLE_SCOPE.
                    Intent intent = PostVisibleScopeChosenFragment.buildIntent(mContext, getSelectVisibleRegionIdList());
                    mSubMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
                }
            });
        }
    }
}
