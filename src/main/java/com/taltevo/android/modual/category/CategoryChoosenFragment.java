/*
 * Lists the group categories under one parent and returns the one tapped. buildIntent stores the
 * parent id and the preselected id. onViewCreated builds a CategoryAdapter over the categories
 * list with the checked id, wires the tap handler and sends the request with the parent id.
 * onRestComplete refills that same list and notifies the adapter. A tap reads its item from the
 * adapter at the tapped position.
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
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.category.adapter.CategoryAdapter;
import com.taltevo.android.rest.group.ListGroupCategoriesRequest;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.category.CategoryDTO;
import com.taltevo.rest.group.ListGroupCategoriesCommand;
import com.taltevo.rest.group.ListGroupCategoriesRestResponse;

import java.util.ArrayList;

/**
 * Picks one group category under a parent; returns key_category_id and key_category_name with
 * RESULT_OK.
 */
public class CategoryChoosenFragment extends BaseFragment implements RestCallback {
    private static final String KEY_PARENT_ID = "key_parent_id";
    private static final String KEY_CHECKED_ID = "key_checked_id";

    /**
     * type and showAll name the chooser's kind and its "all" row; the club screens ask for kind 1,
     * the group categories, without that row.
     */
    public static Intent buildIntent(Context context, int type, Long parentId, Long checkedId, boolean showAll) {
        // Only the parent id and the checked id go into the intent; FragmentLaunch chooses the
        // fragment from the fragmentName extra.
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", CategoryChoosenFragment.class.getName());
        // A Long object selects Intent's Serializable overload, so the fragment reads it back with
        // getSerializableExtra. A null parent id is stored as null and read back as null.
        intent.putExtra(KEY_PARENT_ID, parentId);
        // Mixing long and Long in this conditional yields a primitive long, so it is read back
        // with getLongExtra. A null checked id becomes 0.
        intent.putExtra(KEY_CHECKED_ID, checkedId == null ? 0L : checkedId);
        return intent;
    }

    /**
     * The list the adapter is built with; onRestComplete clears and refills this same instance
     * instead of replacing it.
     */
    private final ArrayList<CategoryDTO> categories = new ArrayList<>();
    private ListView mListView;
    private CategoryAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category_choosen, container, false);
        mListView = (ListView) v.findViewById(R.id.list_categories);
        setTitle(R.string.category_filter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new CategoryAdapter(getActivity(), categories);
        // The default 0 matches what buildIntent stores for a null checked id.
        mAdapter.setCheckId(getActivity().getIntent().getLongExtra(KEY_CHECKED_ID, 0L));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryDTO category = mAdapter.getItem(position);
                Intent intent = new Intent();
                // A category without an id is returned as 0.
                intent.putExtra("key_category_id", category.getId() == null ? 0L : category.getId());
                intent.putExtra("key_category_name", category.getName());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        ListGroupCategoriesCommand cmd = new ListGroupCategoriesCommand();
        // Read as a Serializable to match how buildIntent stored it; the cast gives null when no
        // parent was set.
        cmd.setParentId((Long) getActivity().getIntent().getSerializableExtra(KEY_PARENT_ID));
        ListGroupCategoriesRequest request = new ListGroupCategoriesRequest(getActivity(), cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // A null response leaves the list empty after the clear.
        categories.clear();
        if (((ListGroupCategoriesRestResponse) response).getResponse() != null) {
            categories.addAll(((ListGroupCategoriesRestResponse) response).getResponse());
        }
        // The adapter redraws only after this call, once the shared list has been refilled.
        mAdapter.notifyDataSetChanged();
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
