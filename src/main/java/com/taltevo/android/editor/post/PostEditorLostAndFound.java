/*
 * Editor for the layout built by PostEditorConfigs.lostAndFound; it differs from
 * PostEditorFreeStuff only in its embed id and command types. After base inflation it connects the
 * optional visible_scope row to the visible-scope chooser. getEmbedAppId returns a fixed id, and
 * getEmbedJson serializes a fresh LostAndFoundCommand that carries getScopeId() and the OPEN
 * status code.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.forum.fragment.PostVisibleScopeChosenFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.forum.LostAndFoundCommand;
import com.taltevo.rest.forum.LostAndFoundStatus;

public class PostEditorLostAndFound extends PostEditor {

    /**
     * Stays null when the layout lacks a visible_scope row; that happens when defaultForumId
     * differed and targetForumId was nonzero in lostAndFound.
     */
    public EditSubMenu subMenuOfVisibleScope;
    /**
     * Used only to build the chooser intent when the row is clicked.
     */
    private Context context;

    public PostEditorLostAndFound(Context context){
        this.context = context;
    }
    @Override
    public void inflateSubLayout(OnRequest request, LayoutInflater layoutInflater, ViewGroup containerLayout) {
        super.inflateSubLayout(request, layoutInflater, containerLayout);
        // The cast assumes the view tagged "visible_scope" is an EditSubMenu, which every builder
        // in PostEditorConfigs guarantees.
        subMenuOfVisibleScope = (EditSubMenu) findEditViewByTagName("visible_scope");
        if (subMenuOfVisibleScope != null) {
            subMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {
                @Override
                public void onClick() {
                    // The current selection seeds the chooser, and the submenu receives the result
                    // under REQUEST_VISIBLE_SCOPE.
                    Intent intent = PostVisibleScopeChosenFragment.buildIntent(context, getSelectVisibleRegionIdList());
                    subMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
                }
            });
        }
    }

    @Override
    public Long getEmbedAppId() {
        // A fixed embed app id, distinct from PostEditorFreeStuff's 29.
        return 30L;
    }

    @Override
    public String getEmbedJson() {
        // Builds a new command on each call, so the JSON reflects the scope id at the moment it is
        // requested.
        LostAndFoundCommand command = new LostAndFoundCommand();
        command.setId(getScopeId());
        command.setStatus(LostAndFoundStatus.OPEN.getCode());
        return GsonHelper.toJson(command);
    }
}
