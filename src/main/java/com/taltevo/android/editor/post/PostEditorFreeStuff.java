/*
 * Editor for the layout built by PostEditorConfigs.freeStuff. After base inflation it wires the
 * optional visible_scope row to open the visible-scope chooser with the current selection. It also
 * tags the post with a fixed embed app id and a JSON command that carries getScopeId() and the
 * OPEN status code, serialized with GsonHelper.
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
import com.taltevo.rest.forum.FreeStuffCommand;
import com.taltevo.rest.forum.FreeStuffStatus;

public class PostEditorFreeStuff extends PostEditor {

    /**
     * Assigned in inflateSubLayout; it stays null before that call and when the layout has no
     * visible_scope row.
     */
    public EditSubMenu subMenuOfVisibleScope;
    /**
     * Kept only to build the chooser intent inside the click handler.
     */
    private Context context;

    public PostEditorFreeStuff(Context context){
        this.context = context;
    }
    @Override
    public void inflateSubLayout(OnRequest request, LayoutInflater layoutInflater, ViewGroup containerLayout) {
        super.inflateSubLayout(request, layoutInflater, containerLayout);
        // The cast relies on PostEditorConfigs adding an EditSubMenu under the tag
        // "visible_scope".
        subMenuOfVisibleScope = (EditSubMenu) findEditViewByTagName("visible_scope");
        // The row is absent when freeStuff skipped the scope group, that is, when defaultForumId
        // differed and targetForumId was nonzero.
        if (subMenuOfVisibleScope != null) {
            subMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {
                @Override
                public void onClick() {
                    // The currently selected region ids are passed in so the chooser opens with
                    // them preselected, and the result comes back through the submenu under
                    // REQUEST_VISIBLE_SCOPE.
                    Intent intent = PostVisibleScopeChosenFragment.buildIntent(context, getSelectVisibleRegionIdList());
                    subMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
                }
            });
        }
    }

    @Override
    public Long getEmbedAppId() {
        // A fixed embed app id; PostEditorLostAndFound returns 30.
        return 29L;
    }

    @Override
    public String getEmbedJson() {
        FreeStuffCommand command = new FreeStuffCommand();
        command.setId(getScopeId());
        command.setStatus(FreeStuffStatus.OPEN.getCode());
        return GsonHelper.toJson(command);
    }
}
