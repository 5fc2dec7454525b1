/*
 * Shows a single-choice list of the Items passed in the arguments and checks the one whose id
 * matches the current selection. A tap returns the tapped Item as the activity result and closes
 * the screen. Items are Parcelable so they can travel both in the arguments bundle and in the
 * result intent; the caller gets the result under its requestCode and reads the Item under
 * KEY_RETURN_VALUE.
 */
package com.taltevo.android.vendor.modual.taskmanage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;

import java.util.ArrayList;

/**
 * Picks one value (status, category, private flag) of a task; returns it under KEY_RETURN_VALUE.
 */
public class TaskProcessValueChangeFragment extends BaseFragment {
    public static final String KEY_RETURN_VALUE = "return_value";
    private static final String KEY_VALUES = "values";
    private static final String KEY_SELECTED = "selected";

    /**
     * Holds an id, a display name and optional extra JSON; ArrayAdapter shows each item's toString
     * as its row text, which is why toString returns the name.
     */
    public static class Item implements Parcelable {
        private final long id;
        private final String name;
        private final String extraJson;

        public Item(long id, String name) {
            this(id, name, null);
        }

        public Item(long id, String name, String extraJson) {
            this.id = id;
            this.name = name;
            this.extraJson = extraJson;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getExtraJson() {
            return extraJson;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes long, string, string, and createFromParcel reads them back in that same order;
         * changing one side without the other scrambles every Item.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(extraJson);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild Items from the arguments and from the
         * result intent.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source.readLong(), source.readString(), source.readString());
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * The title is stored under the literal key displayName, not under a constant of this class;
     * selected may be null, and then nothing is preselected.
     */
    public static void actionActivityForResult(Fragment fragment, String title, int requestCode, ArrayList<Item> values, Item selected) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", title);
        bundle.putParcelableArrayList(KEY_VALUES, values);
        bundle.putParcelable(KEY_SELECTED, selected);
        FragmentLaunch.launchForResult(fragment, TaskProcessValueChangeFragment.class.getName(), bundle, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ArrayList<Item> values = getArguments().getParcelableArrayList(KEY_VALUES);
        Item selected = getArguments().getParcelable(KEY_SELECTED);
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, values));
        // Matching is by id, so a selection built separately with the same id still matches. With
        // a null selection nothing is checked, and if ids repeat the last match stays checked in
        // single-choice mode.
        for (int i = 0; selected != null && i < values.size(); i++) {
            if (values.get(i).getId() == selected.getId()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row closes the screen at once with RESULT_OK; leaving without a pick
                // returns no value.
                Intent data = new Intent();
                data.putExtra(KEY_RETURN_VALUE, values.get(position));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return listView;
    }
}
