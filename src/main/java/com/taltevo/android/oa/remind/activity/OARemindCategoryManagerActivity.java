/*
 * Lists the user's reminder categories and reloads them on every resume. Tapping a category opens
 * OARemindAddCategoryActivity with the category's id, name, colour and members; the menu opens the
 * same screen empty to create a new one. Drag sorting goes through
 * OARemindMainActivity.SortCallback. When a sort ends, the new id order is sent to
 * OARemindSortService, and its outcome comes back as OARemindSortEvent. List requests are added
 * under this activity's toString tag, which onDestroy passes to cancelAll.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.remind.adapter.OARemindCategoryListAdapter;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.event.OARemindSortEvent;
import com.taltevo.android.oa.remind.helper.OARemindBeanConvertHelper;
import com.taltevo.android.oa.remind.rest.ListRemindCategoriesRequest;
import com.taltevo.android.oa.remind.service.OARemindSortService;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.ListRemindCategoriesCommand;
import com.taltevo.rest.remind.ListRemindCategoriesRestResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * My reminder categories: drag to sort, tap to edit (name, colour, colleagues it is shared with),
 * or add one.
 */
public class OARemindCategoryManagerActivity extends BaseFragmentActivity implements RestCallback {

    private static final int MENU_ADD = 1;

    private OARemindCategoryListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("管理分类");
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OARemindCategoryListAdapter();
        mAdapter.setOnOARemindCategoryClickListener(new OARemindCategoryListAdapter.OnOARemindCategoryClickListener() {
            @Override
            public void onOARemindCategoryClick(OARemindCategoryBean category) {
                Intent intent = new Intent(OARemindCategoryManagerActivity.this, OARemindAddCategoryActivity.class);
                intent.putExtra(OARemindAddCategoryActivity.KEY_REMIND_CATEGORY_ID, category.getId());
                intent.putExtra(OARemindAddCategoryActivity.KEY_REMIND_CATEGORY_NAME, category.getName());
                intent.putExtra(OARemindAddCategoryActivity.KEY_REMIND_CATEGORY_COLOR, category.getColour());
                // The shared members travel as a JSON string, so the edit screen must parse that
                // same form.
                intent.putExtra(OARemindAddCategoryActivity.KEY_REMIND_CATEGORY_MEMBERS, GsonHelper.toJson(category.getShareToMembers()));
                startActivity(intent);
            }
        });
        new ItemTouchHelper(new OARemindMainActivity.SortCallback(mAdapter) {
            @Override
            void onSorted() {
                // Collects the ids in the adapter's order after the drag. For example, moving the
                // third of a, b, c to the top sends c, a, b.
                List<Long> ids = new ArrayList<>();
                for (OARemindCategoryBean bean : mAdapter.getCategoryList()) {
                    ids.add(bean.getId());
                }
                // setNeedSort(false) is called before the service starts.
                mAdapter.setNeedSort(false);
                Intent intent = new Intent(OARemindCategoryManagerActivity.this, OARemindSortService.class);
                intent.putExtra(OARemindSortService.SORT_TYPE, OARemindSortService.SORT_TYPE_REMIND_CATEGORY_ID_LIST);
                intent.putExtra(OARemindSortService.SORT_CONTENT, GsonHelper.toJson(ids));
                // The order is saved by the service. A failure is reported later through
                // onOARemindSortEvent, not here.
                startService(intent);
            }
        }).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Categories are reloaded on every resume, so edits and new categories made on the add
        // screen show on return.
        ListRemindCategoriesCommand cmd = new ListRemindCategoriesCommand();
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        ListRemindCategoriesRequest request = new ListRemindCategoriesRequest(TaltevoApp.getContext(), cmd);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    @Override
    protected void onDestroy() {
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ADD, 0, "新建分类");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD) {
            startActivity(new Intent(this, OARemindAddCategoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        ListRemindCategoriesRestResponse restResponse = (ListRemindCategoriesRestResponse) response;
        // A null response, or a null result from the conversion, becomes an empty list, so the
        // adapter never receives null.
        List<OARemindCategoryBean> categories = restResponse.getResponse() == null ? null
                : OARemindBeanConvertHelper.transRemindCategoryDTOList2BeanList(restResponse.getResponse().getCategories());
        mAdapter.setCategoryList(categories == null ? new ArrayList<OARemindCategoryBean>() : categories);
        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // On error the list shown before stays unchanged.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOARemindSortEvent(OARemindSortEvent event) {
        // Only a failed sort is reported. On success the list already shows the new order.
        if (!event.isSuccess()) {
            ToastManager.show(this, "排序失败");
        }
    }
}
