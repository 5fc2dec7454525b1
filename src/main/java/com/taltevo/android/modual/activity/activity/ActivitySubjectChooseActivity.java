/*
 * Loads the activity categories under the given category id and shows them as a single-choice
 * list. onCreate sends the request. onRestComplete drops the categories flagged as "all", keeps
 * the rest in mCategories with a names list in the same order, and checks the row whose id equals
 * the passed selected id. A tap returns the category at that position as JSON, so mCategories and
 * the rows on screen must keep the same order.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.rest.activity.ListActivityCategoryRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ActivityCategoryDTO;
import com.taltevo.rest.activity.ListActivityCategoryRestResponse;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.ui.activity.ListActivityCategoryCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the theme category of a new activity ("all" is not offered). The chosen category goes
 * back as JSON under "contentCategoryJson".
 */
public class ActivitySubjectChooseActivity extends BaseFragmentActivity implements RestCallback, AdapterView.OnItemClickListener {
    private static final String KEY_CATEGORY_ID = "categoryId";
    private static final String KEY_SELECTED_ID = "selectedId";

    private ListView mListView;
    /**
     * Parallel to the rows on screen: entry i here is row i of the list.
     */
    private List<ActivityCategoryDTO> mCategories = new ArrayList<>();

    public static void actionActivity(Activity activity, int requestCode, Long categoryId, Long selectedId) {
        Intent intent = new Intent(activity, ActivitySubjectChooseActivity.class);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        intent.putExtra(KEY_SELECTED_ID, selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_subject_choose);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);

        ListActivityCategoryCommand cmd = new ListActivityCategoryCommand();
        // A missing category id is sent as 0.
        cmd.setCategoryId(getIntent().getLongExtra(KEY_CATEGORY_ID, 0));
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        ListActivityCategoryRequest request = new ListActivityCategoryRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("contentCategoryJson", GsonHelper.toJson(mCategories.get(position)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        mCategories.clear();
        List<String> names = new ArrayList<>();
        int checked = -1;
        // Null when no selection was passed; then no row is checked.
        Long selectedId = (Long) getIntent().getSerializableExtra(KEY_SELECTED_ID);
        if (((ListActivityCategoryRestResponse) response).getResponse() != null
                && ((ListActivityCategoryRestResponse) response).getResponse().getActivityCategoryList() != null) {
            for (ActivityCategoryDTO dto : ((ListActivityCategoryRestResponse) response).getResponse().getActivityCategoryList()) {
                // A category is kept only when it is not null and its all-flag is absent or equals
                // FALSE's code; a category whose flag holds the TRUE code is dropped.
                if (dto != null && (dto.getAllFlag() == null || dto.getAllFlag() == TrueOrFalseFlag.FALSE.getCode())) {
                    if (selectedId != null && selectedId.equals(dto.getId())) {
                        // The index is taken before the add, so it is the position the matching
                        // category will have; the third category kept gives 2.
                        checked = mCategories.size();
                    }
                    mCategories.add(dto);
                    names.add(dto.getName());
                }
            }
        }
        // The adapter is rebuilt on each response and replaces any earlier rows.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            // The check mark shows because the list uses CHOICE_MODE_SINGLE; -1 means no category
            // matched, so nothing is checked.
            mListView.setItemChecked(checked, true);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // An error leaves the list empty and the screen open.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }
}
