/*
 * A bulletin variant of PostEditor that keeps a Context so the visible-scope menu can open a
 * bulletin scope chooser. After the inherited sub layout inflation, a click on that menu builds
 * the chooser intent with the current getScopeId and starts it for result with
 * REQUEST_BULLETIN_VISIBLE_SCOPE. All other behaviour is inherited, and getSubject only delegates.
 */
package com.taltevo.android.editor.post;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditSubMenu;
import com.taltevo.android.vendor.modual.bulletinmanage.fragment.PostVisibleScopeChoosenForBulletinFragment;

public class PostEditorBulletin extends PostEditor {
    public EditSubMenu mSubMenuOfVisibleScope;           //可见范围
    private Context mContext;

    public PostEditorBulletin(Context context) {
        this.mContext = context;
    }

    @Override
    public void inflateSubLayout(OnRequest onRequest, LayoutInflater inflater, ViewGroup container) {
        // The parent is called first so the usual admin and scope request chain still starts.
        super.inflateSubLayout(onRequest, inflater, container);
        mSubMenuOfVisibleScope = (EditSubMenu)findEditViewByTagName(TAG_VISIBLE_SCOPE);
        // Forms without a visible-scope part get no listener.
        if(mSubMenuOfVisibleScope != null){
            mSubMenuOfVisibleScope.setOnClickListener(new EditSubMenu.onClickListener() {
                @Override
                public void onClick() {
                    // getScopeId is read at click time, so the chooser receives the scope chosen
                    // so far.
                    Intent intent = PostVisibleScopeChoosenForBulletinFragment.buildIntent(mContext
                            ,getScopeId());
                    mSubMenuOfVisibleScope.startActivityForResult(intent, EditSubMenu.REQUEST_BULLETIN_VISIBLE_SCOPE);
                }
            });
        }
    }

    @Override
    public String getSubject() {
        return super.getSubject();
    }
}
