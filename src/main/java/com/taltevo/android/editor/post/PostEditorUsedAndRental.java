/*
 * Sets up a used-and-rental post editor. inflateSubLayout makes the "visible_scope" submenu open
 * the scope chooser with the current region selection. getEmbedJson sends an UsedAndRentalCommand
 * built from the base editor's scope id with status OPEN, serialized with Gson.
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
import com.taltevo.rest.forum.UsedAndRentalCommand;
import com.taltevo.rest.forum.UsedAndRentalStatus;

public class PostEditorUsedAndRental extends PostEditor {
	private Context context;
	public EditSubMenu subMenuOfVisibleScope;

	public PostEditorUsedAndRental(Context context){
		this.context = context;
	}

	@Override
	public void inflateSubLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		super.inflateSubLayout(request, inflater, container);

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
		return 28L;
	}

	@Override
	public String getEmbedJson() {
		UsedAndRentalCommand command = new UsedAndRentalCommand();
		// The command id comes from getScopeId() in the base editor, not from any field on this
		// form.
		command.setId(getScopeId());
		// New entries always start with the OPEN status code.
		command.setStatus(UsedAndRentalStatus.OPEN.getCode());
		return GsonHelper.toJson(command);
	}

}
