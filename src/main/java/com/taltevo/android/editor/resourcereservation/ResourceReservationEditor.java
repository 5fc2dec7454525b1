/*
 * Keeps an ordered list of EditView sections and passes each editor-wide operation to them in
 * insertion order. Each inflate method gives every view the request callback, asks it for its
 * body, header or footer view, and adds the non-null results to the container. Views are found by
 * the hash code of their tag name. checkValid stops at the first invalid view, while destroy and
 * interrupt reach every view. Subject and content are the titleFormat and contentFormat strings
 * exactly as set.
 */
package com.taltevo.android.editor.resourcereservation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.base.OnRequest;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditView;
import com.taltevo.rest.forum.AttachmentDTO;

import java.util.ArrayList;
import java.util.Iterator;

public class ResourceReservationEditor {
	public static final String TAG = "tag";
	public static final String TAG_ATTACHMENTS = "attachments";

	/**
	 * Insertion order sets both the on-screen order after inflation and the order of validation.
	 */
	private ArrayList<EditView> editViews = new ArrayList<>();
    public String titleFormat;
    public String contentFormat; 
    
	/**
	 * Returns this so a caller can chain several additions.
	 */
	public ResourceReservationEditor addEditView(EditView editView){
		editViews.add(editView);
		return this;
	}

	public void removeEditView(EditView editView){
		editViews.remove(editView);
	}
	
	public void inflateSubLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		for(EditView editView : editViews){
			// Every inflate pass hands the request to each view again before asking for its view.
			editView.setOnEditViewRequest(request);
			View view = editView.getView(inflater, container);
			// A null view means this EditView has nothing for the section, so it is skipped.
			if(view!=null){
				container.addView(view);
			}
		}
	}

	public void inflateHeaderLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		for(EditView editView : editViews){
			editView.setOnEditViewRequest(request);
			View view = editView.getHeaderView(inflater, container);
			if(view!=null){
				container.addView(view);
			}
		}
	}

	public void inflateFooterLayout(OnRequest request, LayoutInflater inflater, ViewGroup container){
		for(EditView editView : editViews){
			editView.setOnEditViewRequest(request);
			View view = editView.getFooterView(inflater, container);
			if(view!=null){
				container.addView(view);
			}
		}
	}

	public ArrayList<AttachmentDTO> getAttachments(){
		// Stays null when there is no "attachments" view or that view is not an EditAttachments.
		ArrayList<AttachmentDTO> list = null;
		EditView editView = findEditViewByTagName(TAG_ATTACHMENTS);
		if(editView!=null && editView instanceof EditAttachments){
			EditAttachments editAttachments = (EditAttachments) editView;
			list = editAttachments.getAttachments();
		}
		return list;
	}

	public String getSubject() {
		// Returns the format string with no placeholder replaced, so "${content}" comes back
		// literally. A null field yields null.
		if(titleFormat!=null) {
			return titleFormat;
		}
		return null;
	}

	public String getContent() {
		if(contentFormat!=null){
			return contentFormat;
		}
		return null;
	}
	
	public EditView findEditViewByTagName(String tag){
		EditView ret = null;
		
		// Matching compares String hash codes, so the first view whose getTagCode() equals the
		// hash wins. A different tag with the same hash would also match. A null tag throws
		// NullPointerException here.
		int tagCode = tag.hashCode();
		Iterator<EditView> it = editViews.iterator();
		while(it.hasNext()){
			EditView item = it.next();
			if(tagCode==item.getTagCode()){
				ret = item;
				break;
			}
		}

		return ret;
	}
	
    public boolean checkValid(){
    	// Returns false at the first invalid view and skips the later views. An empty list counts
    	// as valid.
    	for(EditView editView : editViews){
    		if(!editView.checkValid()){
    			return false;
    		}
    	}
    	return true;
    }
    
    public void destroy(){
    	for(EditView editView : editViews){
    		editView.destroy();
    	}
    	// Clearing after destroy means a second destroy call reaches no views.
    	editViews.clear();
    }
    
    public void interrupt(){
		for(EditView editView : editViews){
			editView.onInterrupt();
		}
    }
}
