/*
 * Sets up an organization task post editor. inflateSubLayout wires the "visible_scope" submenu so
 * a tap opens the scope chooser with the current region selection. getEmbedJson builds a
 * CreateOrganizationTaskCommand whose description is the post subject and whose status is
 * UNPROCESSED, then serializes it with Gson.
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
import com.taltevo.rest.organization.CreateOrganizationTaskCommand;
import com.taltevo.rest.organization.OrganizationTaskStatus;

public class PostEditorOrganizationTask extends PostEditor {
	private Context context;
	public EditSubMenu subMenuOfVisibleScope;

    public PostEditorOrganizationTask(Context context){
        this.context = context;
    }

	@Override
	public void inflateSubLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		super.inflateSubLayout(request, inflater, container);
		
		// A missing "visible_scope" view leaves this null, and no click handling is set.
		subMenuOfVisibleScope = (EditSubMenu) findEditViewByTagName("visible_scope");
		if(subMenuOfVisibleScope!=null) {
			subMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {

				@Override
				public void onClick() {
					Intent intent = PostVisibleScopeChosenFragment.buildIntent(context, getSelectVisibleRegionIdList());
					subMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
				}

			});
		}
	}

	@Override
    public Long getEmbedAppId(){
		return 27L;
	}

	@Override
	public String getEmbedJson() {
		CreateOrganizationTaskCommand command = new CreateOrganizationTaskCommand();
		// The task description reuses the post subject from the base editor instead of a separate
		// field.
		command.setDescription(getSubject());
		// Every task created this way starts unprocessed.
		command.setTaskStatus(OrganizationTaskStatus.UNPROCESSED.getCode());
		return GsonHelper.toJson(command);
	}

}
