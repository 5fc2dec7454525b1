/*
 * Sets up a general forum post editor on top of PostEditor. After the base inflation it finds the
 * "visible_scope" submenu and "all_scope_visible" checkbox by tag and hides both. Tapping the
 * submenu opens the scope chooser, pre-filled with the regions selected so far. Ticking the
 * checkbox hides the submenu, and unticking it shows it. The class embeds no poll or task data and
 * returns fixed embed-app and content-category numbers.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditCheckBox;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.editor.EditTag;
import com.taltevo.android.forum.fragment.PostVisibleScopeChosenFragment;
import com.taltevo.rest.app.AppConstants;

public class PostEditorOfGeneral extends PostEditor implements AppConstants{
	private Context mContext;
	/**
	 * Stays null until inflateSubLayout runs, and also when the layout has no view tagged
	 * "visible_scope".
	 */
	public EditSubMenu mSubMenuOfVisibleScope;
    private EditCheckBox mAllScopeVisibleCheckBox;
	private EditTag mEditTag;
    public PostEditorOfGeneral(Context context){
        mContext = context;
    }

    @Override
	public void inflateSubLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		// The base inflation runs first, so the lookups below can find views it set up.
		super.inflateSubLayout(request, inflater, container);

		mSubMenuOfVisibleScope = (EditSubMenu) findEditViewByTagName("visible_scope");
		mAllScopeVisibleCheckBox = (EditCheckBox)findEditViewByTagName("all_scope_visible");

		if(mSubMenuOfVisibleScope!=null) {
			mSubMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {

				@Override
				public void onClick() {
					// Passing the current selection makes the chooser open with those regions
					// already marked. The result comes back through the submenu under
					// REQUEST_VISIBLE_SCOPE.
					Intent intent = PostVisibleScopeChosenFragment.buildIntent(mContext, getSelectVisibleRegionIdList());
					mSubMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_VISIBLE_SCOPE);
				}

			});
			//如果没值时隐藏
			mSubMenuOfVisibleScope.showTopDivider(true);
			if (mSubMenuOfVisibleScope.getView() != null) {
				mSubMenuOfVisibleScope.getView().setVisibility(View.GONE);
			}
		}
		//当你是全部可见性时，可见性scop不可选
		if(mAllScopeVisibleCheckBox!=null) {
			mAllScopeVisibleCheckBox.setCheckBoxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked means all scopes are visible, so the submenu is GONE; unchecked
					// makes it VISIBLE. This dereferences the submenu without a null check, so a
					// layout with the checkbox also needs a "visible_scope" view.
					mSubMenuOfVisibleScope.getView().setVisibility(isChecked ? View.GONE : View.VISIBLE);
				}
			});
			//支持隐藏
			if(mAllScopeVisibleCheckBox.getView()!=null){
				mAllScopeVisibleCheckBox.getView().setVisibility(View.GONE);
			}
			// The submenu is hidden again here whatever the checkbox holds, so it only appears
			// once the checkbox is unchecked.
			if (mSubMenuOfVisibleScope != null) {
				mSubMenuOfVisibleScope.getView().setVisibility(View.GONE);
			}
		}

		mEditTag = (EditTag) findEditViewByTagName("tag");
	}

	@Override
    public Long getEmbedAppId(){
		return 0L;
	}
    
	@Override
	public long getContentCategory() {
		return 1001L;
	}
}
