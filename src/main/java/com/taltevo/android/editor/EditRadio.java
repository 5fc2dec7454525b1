/*
 * Holds one option of an EditRadioGroup: an id, a label and an initial selected flag. It draws
 * nothing itself, since getView returns null, and it keeps no draft or validation state.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EditRadio extends EditView {
	public String display;
	public boolean selected = false;

	public EditRadio(int id, String display, boolean selected) {
		// The option uses a fixed placeholder tag name, because the enclosing group handles
		// drafts.
		super("NO_ID");
		this.id = id;
		this.display = display;
		this.selected = selected;
	}

	public EditRadio(int id, String display) {
		this(id, display, false);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup root) {
		return null;
	}

	@Override
	public boolean checkValid() {
		return true;
	}

	@Override
	public void useDraft(String cacheMainKey, SparseArray<String> sparseArray) {

	}

	@Override
	public void saveDraft(String cacheMainKey, SparseArray<String> sparseArray) {

	}
}
