/*
 * Shows the activity categories of this app's namespace as a single-choice list and returns the
 * one tapped. buildIntent packs the preselected id and the title into an intent that
 * FragmentLaunch hosts by class name. onViewCreated wires the tap handler and starts the list
 * request. onRestComplete fills the parallel categories and names lists and checks the preselected
 * row. A tap reads categories at the tapped position, so both lists must stay in step.
 */
package com.taltevo.android.modual.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.rest.activity.ListActivityCategoryRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ListActivityCategoryRestResponse;
import com.taltevo.rest.ui.activity.ListActivityCategoryCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one activity category as a filter; returns key_activity_category_id and
 * key_activity_category_name with RESULT_OK.
 */
public class ActivityTagChoosenFragment extends BaseFragment implements RestCallback {
    /**
     * Stands for a category without an id. An absent checked id also defaults to it, so when no id
     * was given, a null-id entry is preselected.
     */
    public static final long ALL_CATEGORY_ID = 0L;
    private static final String KEY_CHECKED_ID = "key_checked_id";
    private static final String KEY_TITLE = "key_title";

    /**
     * The title is read back in onCreateView and the checked id in onRestComplete; FragmentLaunch
     * chooses the fragment from the fragmentName extra.
     */
    public static Intent buildIntent(Context context, long checkedId, int requestCode, String title) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ActivityTagChoosenFragment.class.getName());
        intent.putExtra(KEY_CHECKED_ID, checkedId);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    /**
     * Filled only by onRestComplete, in the same order as the adapter's names, so a list position
     * is also an index here.
     */
    private final List<ActivityCategoryDTO> categories = new ArrayList<>();
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_choosen, container, false);
        mListView = (ListView) v.findViewById(R.id.list_categories);
        // Single-choice mode is what lets setItemChecked mark the preselected row in the
        // radio-style rows set up in onRestComplete.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setTitle(getActivity().getIntent().getStringExtra(KEY_TITLE));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No adapter exists before onRestComplete runs, so any click arrives after
                // categories already holds this position.
                ActivityCategoryDTO category = categories.get(position);
                Intent intent = new Intent();
                // A category with a null id is reported as ALL_CATEGORY_ID, which is 0.
                intent.putExtra("key_activity_category_id", category.getId() == null ? ALL_CATEGORY_ID : category.getId());
                intent.putExtra("key_activity_category_name", category.getName());
                // The chosen id and name go back to the activity's caller under these extra keys,
                // then the host activity closes.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        ListActivityCategoryCommand cmd = new ListActivityCategoryCommand();
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListActivityCategoryRequest request = new ListActivityCategoryRequest(getActivity(), cmd);
        request.setRestCallback(this);
        // The reply arrives in onRestComplete through the callback set just before.
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Cleared first so that a repeated response replaces the entries instead of appending to
        // them.
        categories.clear();
        List<String> names = new ArrayList<>();
        long checkedId = getActivity().getIntent().getLongExtra(KEY_CHECKED_ID, ALL_CATEGORY_ID);
        int checked = -1;
        // A missing response or list leaves both lists empty, which gives an empty list view.
        if (((ListActivityCategoryRestResponse) response).getResponse() != null
                && ((ListActivityCategoryRestResponse) response).getResponse().getActivityCategoryList() != null) {
            for (ActivityCategoryDTO dto : ((ListActivityCategoryRestResponse) response).getResponse().getActivityCategoryList()) {
                // The index is taken before the add, so it equals the row this entry lands on.
                // Example: checked id 5 with ids null, 3, 5 gives checked 2; with checked id 0,
                // the null-id entry matches. If several ids match, the last one wins.
                long id = dto.getId() == null ? ALL_CATEGORY_ID : dto.getId();
                if (id == checkedId) {
                    checked = categories.size();
                }
                categories.add(dto);
                names.add(dto.getName());
            }
        }
        // A new adapter is built from names on each response, so its rows line up with categories.
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // checked stays -1 when no id matched, and then no row is marked.
        if (checked >= 0) {
            mListView.setItemChecked(checked, true);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
