/*
 * Shows a titled radio group built from editRadios and reports the chosen option either as an id
 * (getServiceType) or as a label (getString). Both readers use the same fallbacks in the same
 * order. With no options they return serviceTypeId or an empty string. With one option, that
 * option is the answer without any view. With several, they use the live RadioGroup once it is
 * inflated, and otherwise the first option flagged as selected. Drafts store the checked button id
 * as text.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

public class EditRadioGroup extends EditView {
	public String display;
	public EditRadio[] editRadios = null;
	private View view;
	private int serviceTypeId = -1;
	private RadioGroup radioGroup;

	public EditRadioGroup(String tagName) {
		super(tagName);
	}

	public EditRadioGroup(String tagName, int serviceTypeId) {
		super(tagName);
		this.editRadios = null;
		this.serviceTypeId = serviceTypeId;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup root) {
		// With one option or none there is nothing to choose, so no view is built and the readers
		// answer from the options alone.
		if (editRadios == null || editRadios.length <= 1)
			return null;
		if (view != null)
			return view;

		TaltevoApp.getContext();
		view = inflater.inflate(R.layout.topic_editer_radiogroup, root, false);
		TextView name = (TextView) view.findViewById(R.id.edit_radiogroup_name);
		name.setText(display);
		radioGroup = (RadioGroup) view.findViewById(R.id.edit_radiogroup);
		for (int i = 0; i < editRadios.length; i++) {
			RadioButton radioButton = (RadioButton) inflater.inflate(
					R.layout.fragment_forum_edit_radio, radioGroup, false);
			radioButton.setText(editRadios[i].display);
			// Each button takes its option's id, so getCheckedRadioButtonId maps straight back to
			// an editRadios entry; this mapping only works if the option ids are distinct.
			radioButton.setId(editRadios[i].id);
			radioGroup.addView(radioButton);
			if (editRadios[i].selected) {
				radioGroup.check(editRadios[i].id);
			}
		}
		view.setVisibility(visibility ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void setVisibility(boolean visibility) {
		super.setVisibility(visibility);
		if (view != null) {
			view.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
		}
	}

	public RadioGroup getRadioGroup() {
		return this.radioGroup;
	}

	public int getServiceType() {
		int ret = -1;
		if (editRadios == null || editRadios.length == 0) {
			ret = this.serviceTypeId;
		} else if (editRadios.length == 1) {
			ret = editRadios[0].id;
		} else {
			if (radioGroup != null) {
				// Once the group exists, its checked id wins even when nothing is checked, in
				// which case RadioGroup reports -1.
				ret = radioGroup.getCheckedRadioButtonId();
				return ret;
			}

			for (int i = 0; i < editRadios.length; ++i) {
				if (editRadios[i].selected) {
					return editRadios[i].id;
				}
			}

			ret = this.serviceTypeId;
		}
		return ret;
	}

	@Override
	public String getString() {
		String ret = "";

		if (editRadios == null || editRadios.length == 0) {
			ret = "";
		} else if (editRadios.length == 1) {
			ret = editRadios[0].display;
		} else {

			if (radioGroup != null) {
				int checkId = radioGroup.getCheckedRadioButtonId();
				for (int i = 0; i < editRadios.length; ++i) {
					if (editRadios[i].id == checkId) {
						return editRadios[i].display;
					}
				}
			} else {
				for (int i = 0; i < editRadios.length; ++i) {
					if (editRadios[i].selected) {
						return editRadios[i].display;
					}
				}
			}
			// If the checked id matches no option, or no option is flagged as selected, the label
			// comes from the base class instead.
			ret = super.getString();
		}
		return ret;
	}

	@Override
	public boolean checkValid() {
		return true;
	}

	@Override
	public void useDraft(String cacheMainKey, SparseArray<String> sparseArray) {
		Integer id;
		if (radioGroup != null && this.tagName != null) {
			// The draft key is the hash of the cache key joined with tagName, the same key
			// saveDraft writes.
			String checkString = sparseArray.get((cacheMainKey + this.tagName)
					.hashCode());
			// A missing or non-numeric stored value makes Integer.valueOf throw; the exception is
			// swallowed, so the current selection stays as it is.
			try {
				id = Integer.valueOf(checkString);
				radioGroup.check(id);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void saveDraft(String cacheMainKey, SparseArray<String> sparseArray) {
		if (radioGroup != null && this.tagName != null) {
			// With nothing checked this saves -1, and restoring that calls check(-1), which clears
			// the selection.
			sparseArray.put((cacheMainKey + this.tagName).hashCode(),
					String.valueOf(radioGroup.getCheckedRadioButtonId()));
		}
	}
	
	public void hideTitle(){
		if(view != null){
			view.findViewById(R.id.edit_radiogroup_name).setVisibility(View.GONE);
		}
	}
}
