/*
 * Hosts CommunicationHallFragment as the exchange-hall screen and owns its category filter.
 * onCreate reads the tag and category id from the launching intent and creates the fragment with
 * them. The filter menu item opens the category chooser, and its result goes back to the fragment
 * through setFilter, which reloads the list.
 */
package com.taltevo.android.vendor.modual.communicationhall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.category.ActivityTagChoosenFragment;
import com.taltevo.android.tools.Utils;

/**
 * Routes the exchange-hall path to this activity, mapping tag and displayName as string extras and
 * categoryId as a long extra, which initView reads.
 */
@Router(value = "park-service/exchange-hall",
        stringParams = {"tag", "displayName"},
        longParams = {"categoryId"})
public class CommunicationHallActivity extends BaseFragmentActivity {

    public static final String TAG = CommunicationHallActivity.class.getSimpleName();

    private final static int REQUEST_CODE_FILTER = 1;
    private final static int REQUEST_CODE_NEW = 2;
    // initView overwrites this from the intent, so the ALL_CATEGORY_ID starting value lasts only
    // until onCreate.
    private long mCheckedCategoryId = ActivityTagChoosenFragment.ALL_CATEGORY_ID;
    private String mCheckedCategoryName = null;
    private CommunicationHallFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_hall);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String tag = intent.getStringExtra("tag");
        // A missing categoryId gives 0, and that value also becomes the checked category.
        long categoryId = intent.getLongExtra("categoryId", 0);
        mCheckedCategoryId = categoryId;
        if (!Utils.isNullString(mActionBarTitle)) {
            setTitle(mActionBarTitle);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragment = CommunicationHallFragment.newInstance(tag, categoryId);
        // The fragment is placed in the window's content container. commitAllowingStateLoss does
        // not throw if the activity state has already been saved.
        ft.replace(android.R.id.content, fragment, CommunicationHallFragment.class.getName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // The chooser opens with the current category so it can mark it; its result
                // arrives in onActivityResult under REQUEST_CODE_FILTER.
                Intent intent = ActivityTagChoosenFragment.buildIntent(this, mCheckedCategoryId, REQUEST_CODE_FILTER, "筛选");
                startActivityForResult(intent, REQUEST_CODE_FILTER);
                break;

            default:
                return super.onOptionsItemMildSelected(item);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so the current filter stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FILTER:
                    if (data != null) {
                        // Missing extras give category 0 and a null name.
                        mCheckedCategoryId = data.getLongExtra("key_activity_category_id", 0L);
                        mCheckedCategoryName = data.getStringExtra("key_activity_category_name");
                        setFilter();
                    }
                    break;

                case REQUEST_CODE_NEW:
                    setFilter();
                    break;
            }
        }
    }

    private void setFilter() {
        // Picking the entry whose name equals the "all" label clears both filters by passing an
        // empty tag and a null category. Any other pick passes the category name as the tag,
        // together with its id.
        if (mCheckedCategoryName != null && mCheckedCategoryName.equals(getString(R.string.topic_send_target_all))) {
            fragment.resetFilter("", null);
        } else {
            fragment.resetFilter(mCheckedCategoryName, mCheckedCategoryId);
        }
    }
}
