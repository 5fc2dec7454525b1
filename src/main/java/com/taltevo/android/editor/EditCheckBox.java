/*
 * Holds one boolean form value and mirrors it into a check box once getView has inflated the row.
 * The field checked is what isChecked and saveDraft read. The box's own change listener writes
 * taps back into that field and then forwards them to the optional outside listener, while
 * setChecked and useDraft push values the other way. A value set before the view exists waits in
 * the field until getView first runs.
 */
package com.taltevo.android.editor;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevo.android.R;

/**
 * A yes/no field: a title and a check box, with an optional line under it.
 */
public class EditCheckBox extends EditView {

    private final String title;
    private boolean checked;
    private final boolean showDivider;
    private View view;
    private CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener listener;

    public EditCheckBox(int id, String tagName, String title, boolean checked, boolean showDivider) {
        super(tagName);
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.showDivider = showDivider;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // The row is inflated only once; later calls return the cached view and ignore the
        // inflater and container they are given.
        if (view == null) {
            view = inflater.inflate(R.layout.topic_editer_check_box, container, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            view.findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            checkBox.setChecked(checked);
            // A platform check box reports programmatic changes too, so a setChecked call that
            // flips the box also reaches the outside listener.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked = isChecked;
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
        }
        return view;
    }

    /** The view built by getView, or null before that. */
    public View getView() {
        return view;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public void setCheckBoxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void saveDraft(String filePath, SparseArray<String> draft) {
        // The key is the hash of file path plus tag name, e.g. "a" + "b" gives "ab".hashCode() =
        // 3105; the value is "true" or "false".
        draft.put((filePath + tagName).hashCode(), String.valueOf(checked));
    }

    @Override
    public void useDraft(String filePath, SparseArray<String> draft) {
        String value = draft.get((filePath + tagName).hashCode());
        if (value != null) {
            // parseBoolean gives true only for "true" in any letter case; any other stored text
            // unchecks the box.
            setChecked(Boolean.parseBoolean(value));
        }
    }
}
