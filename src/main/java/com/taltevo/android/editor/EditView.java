/*
 * Base for one field of an editor form: subclasses build its view, validate input and save or
 * restore drafts in a SparseArray. A field is keyed by its tag name and that name's hash. To open
 * another activity a field calls startActivityForResult, which passes itself and the intent to the
 * OnRequest host; the result comes back through onActivityResult. Other hooks default to empty or
 * neutral values for subclasses to override.
 */
package com.taltevo.android.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.base.OnRequest;

public abstract class EditView implements OnRequest.OnRequestListener {

    public int id;
    public boolean visibility = true;

    private int tagCode;
    protected String tagName;
    protected OnRequest onRequest;

    public EditView(String tagName) {
        // A null name falls back to a fixed placeholder so hashCode below cannot throw, and every
        // unnamed field then shares one tag code.
        if (null == tagName) {
            tagName = "NO_ID";
        }
        this.tagName = tagName;
        // The tag code is the String hash, e.g. "a" gives 97, and two different names can hash
        // alike.
        this.tagCode = tagName.hashCode();
    }

    public int getTagCode() {
        return tagCode;
    }

    public String getString() {
        return "";
    }

    public String getTagName() {
        return tagName;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public abstract View getView(LayoutInflater inflater, ViewGroup container);

    public abstract boolean checkValid();

    public abstract void saveDraft(String filePath, SparseArray<String> draft);

    public abstract void useDraft(String filePath, SparseArray<String> draft);

    public void setOnEditViewRequest(OnRequest onRequest) {
        this.onRequest = onRequest;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Without a host the request is silently dropped.
        if (null != onRequest) {
            onRequest.onRequest(this, intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void destroy() {

    }

    public void onInterrupt(){}

    public int getTitleSize(){return 0;}
    public void setTitleSize(int titleSize){}
    public boolean isEmpty(){return true;}
    public View getHeaderView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
    public View getFooterView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
    protected void showDialogTip(Context context, String msgId){
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton("我知道了", null)
                .create();
        // Tapping outside the dialog dismisses the tip.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}
