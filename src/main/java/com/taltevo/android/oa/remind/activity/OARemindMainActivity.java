/*
 * Shows one list of reminders at a time, chosen by the bar on top: my own reminders of every
 * category or of one, or those a colleague shares. load cancels pending calls and sends one list
 * request per RemindStatus, using the status code as request id. onRestComplete drops replies of
 * the other mode and fills the to-do or done side of the matching adapter. Drags in the own list
 * are reported by SortCallback only when the drag ends, and the new to-do order goes to
 * OARemindSortService as a JSON id list. A failed sort event reloads the lists, and so does every
 * resume and every category change.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.remind.adapter.OARemindItemTouchAdapter;
import com.taltevo.android.oa.remind.adapter.OARemindSelfListAdapter;
import com.taltevo.android.oa.remind.adapter.OARemindShareListAdapter;
import com.taltevo.android.oa.remind.bean.OARemindBean;
import com.taltevo.android.oa.remind.bean.OARemindCategoryBean;
import com.taltevo.android.oa.remind.event.OARemindCategoryChangedEvent;
import com.taltevo.android.oa.remind.event.OARemindSortEvent;
import com.taltevo.android.oa.remind.helper.OARemindBeanConvertHelper;
import com.taltevo.android.oa.remind.rest.ListSelfRemindsRequest;
import com.taltevo.android.oa.remind.rest.ListShareRemindsRequest;
import com.taltevo.android.oa.remind.service.OARemindSortService;
import com.taltevo.android.oa.remind.view.OARemindCategoryPopupWindow;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.ListRemindResponse;
import com.taltevo.rest.remind.ListSelfRemindCommand;
import com.taltevo.rest.remind.ListSelfRemindsRestResponse;
import com.taltevo.rest.remind.ListShareRemindCommand;
import com.taltevo.rest.remind.ListShareRemindsRestResponse;
import com.taltevo.rest.remind.RemindStatus;
import com.taltevo.rest.remind.SharingPersonDTO;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Reminders (route remind/main): my reminders, to do and done, of all or one category (dragged to
 * sort, ticked done in the list), or the reminders a colleague shares with me. The bar on top
 * opens the category / colleague chooser.
 */
public class OARemindMainActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Menu item ids matched in onOptionsItemSelected.
     */
    private static final int MENU_CREATE = 1;
    private static final int MENU_SEARCH = 2;
    /**
     * Sent in every list request so that each status comes back as one page of up to 1000
     * reminders; no further pages are requested.
     */
    private static final int PAGE_SIZE = 1000;

    private TextView mTvFilter;
    private RecyclerView mRecyclerView;
    private OARemindSelfListAdapter mSelfAdapter;
    private OARemindShareListAdapter mShareAdapter;
    private OARemindCategoryPopupWindow mPopupWindow;
    /**
     * Null means all categories; it filters the own list and is passed to search.
     */
    private Long mCategoryId;
    /**
     * Non-null switches the screen to a colleague's shared reminders; it decides which request
     * load builds and which replies onRestComplete keeps.
     */
    private SharingPersonDTO mSharingPerson;

    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OARemindMainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTvFilter = new TextView(this);
        int padding = StaticUtils.dpToPixel(12);
        mTvFilter.setPadding(padding, padding, padding, padding);
        mTvFilter.setText("全部日程");
        layout.addView(mTvFilter);
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        layout.addView(mRecyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        mSelfAdapter = new OARemindSelfListAdapter();
        // Own reminders open the edit form with their id.
        mSelfAdapter.setOnItemClickListener(new OARemindSelfListAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(OARemindBean bean) {
                Intent intent = new Intent(OARemindMainActivity.this, OARemindCreateActivity.class);
                intent.putExtra("remindId", bean.getId());
                startActivity(intent);
            }
        });
        mShareAdapter = new OARemindShareListAdapter();
        mShareAdapter.setOnItemClickListener(new OARemindShareListAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(OARemindBean bean) {
                // putLong unboxes both ids, so a shared reminder without an id or an owner user id
                // throws here.
                Bundle bundle = new Bundle();
                bundle.putLong("remindId", bean.getId());
                bundle.putLong("remindUserId", bean.getOwnerUserId());
                OARemindShareDetailActivity.actionActivity(OARemindMainActivity.this, bundle);
            }
        });
        // The callback acts only while the own adapter is attached, and only on rows that canDrag
        // allows.
        new ItemTouchHelper(new SortCallback(mSelfAdapter) {
            @Override
            void onSorted() {
                // Collects the to-do ids in the order now shown, which is the order the service is
                // asked to store.
                List<Long> ids = new ArrayList<>();
                for (OARemindBean bean : mSelfAdapter.getTodoList()) {
                    ids.add(bean.getId());
                }
                mSelfAdapter.setNeedSort(false);
                // The service runs on its own; its result comes back as an OARemindSortEvent
                // handled below.
                sort(OARemindSortService.SORT_TYPE_REMIND_ID_LIST, ids);
            }
        }).attachToRecyclerView(mRecyclerView);
        // The own list is attached first; a share reply from load can swap in the share adapter
        // later.
        mRecyclerView.setAdapter(mSelfAdapter);

        mPopupWindow = new OARemindCategoryPopupWindow(this);
        mPopupWindow.setOnItemClickListener(new OARemindCategoryPopupWindow.OnItemClickListenr() {
            @Override
            public void onRemindCategoryItemClick(OARemindCategoryBean categoryDTO) {
                // Picking a category leaves share mode; a null bean stands for all categories and
                // puts back the default bar text.
                mSharingPerson = null;
                mCategoryId = categoryDTO == null ? null : categoryDTO.getId();
                mTvFilter.setText(categoryDTO == null ? "全部日程" : categoryDTO.getName());
                mPopupWindow.dismiss();
                load();
            }

            @Override
            public void onShareMemberItemClick(SharingPersonDTO personDTO) {
                // Picking a colleague keeps mCategoryId; load ignores it while share mode lasts,
                // but search still receives it.
                mSharingPerson = personDTO;
                mTvFilter.setText(personDTO.getContractName() + "的日程");
                mPopupWindow.dismiss();
                load();
            }
        });
        mTvFilter.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mPopupWindow.showAsDropDown(mTvFilter);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on first start, so the lists refresh as well after returning from the
        // create, edit or search screens.
        load();
    }

    @Override
    protected void onDestroy() {
        // Same tag as the list requests, so this screen's pending calls are cancelled when it goes
        // away.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SEARCH, 0, "搜索");
        menu.add(0, MENU_CREATE, 0, "新建");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_CREATE:
                startActivity(new Intent(this, OARemindCreateActivity.class));
                return true;
            case MENU_SEARCH:
                Intent intent = new Intent(this, OARemindSearchActivity.class);
                // remindType is 0 for own reminders and 1 for shared ones; an unset category or
                // colleague goes out as 0L.
                intent.putExtra("remindType", mSharingPerson == null ? (byte) 0 : (byte) 1);
                intent.putExtra("remind_category_id", mCategoryId == null ? 0L : mCategoryId);
                intent.putExtra("remindUserId", mSharingPerson == null ? 0L : mSharingPerson.getUserId());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Loads the to-do and the done reminders of the current choice. */
    private void load() {
        // Drops calls still pending for the previous choice before the new ones are sent.
        RestRequestManager.cancelAll(toString());
        // One request for each RemindStatus value; the replies may arrive in any order, and each
        // fills only its own side.
        for (RemindStatus status : RemindStatus.values()) {
            RestRequestBase request;
            if (mSharingPerson == null) {
                ListSelfRemindCommand cmd = new ListSelfRemindCommand();
                cmd.setOwnerId(EntityHelper.getEntityContextId());
                cmd.setRemindCategoryId(mCategoryId);
                cmd.setStatus(status.getCode());
                cmd.setPageSize(PAGE_SIZE);
                request = new ListSelfRemindsRequest(TaltevoApp.getContext(), cmd);
            } else {
                ListShareRemindCommand cmd = new ListShareRemindCommand();
                cmd.setOwnerId(EntityHelper.getEntityContextId());
                cmd.setShareUserId(mSharingPerson.getUserId());
                cmd.setStatus(status.getCode());
                cmd.setPageSize(PAGE_SIZE);
                request = new ListShareRemindsRequest(TaltevoApp.getContext(), cmd);
            }
            // The status code doubles as request id, so onRestComplete tells a done reply from the
            // others without reading the body.
            request.setId(status.getCode());
            request.setRestCallback(this);
            RestRequestManager.addRequest(request.call(), toString());
        }
    }

    /**
     * The id list is turned into JSON with GsonHelper and passed to OARemindSortService together
     * with the sort type.
     */
    private void sort(byte sortType, List<Long> ids) {
        Intent intent = new Intent(this, OARemindSortService.class);
        intent.putExtra(OARemindSortService.SORT_TYPE, sortType);
        intent.putExtra(OARemindSortService.SORT_CONTENT, GsonHelper.toJson(ids));
        startService(intent);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        boolean share = request instanceof ListShareRemindsRequest;
        // A reply of the other mode is ignored; for example, a late own-list reply after picking a
        // colleague leaves the shared lists untouched.
        if (share != (mSharingPerson != null)) {
            return true;
        }
        ListRemindResponse remindResponse = share ? ((ListShareRemindsRestResponse) response).getResponse()
                : ((ListSelfRemindsRestResponse) response).getResponse();
        // A missing body gives an empty list, so its side is cleared rather than left stale.
        List<OARemindBean> beans = remindResponse == null ? null : OARemindBeanConvertHelper.transRemindDTOList2BeanList(remindResponse.getDtos());
        if (beans == null) {
            beans = new ArrayList<>();
        }
        // Only the DONE code fills the done list; every other status code fills the to-do list.
        boolean done = request.getId() == RemindStatus.DONE.getCode();
        if (share) {
            if (done) {
                mShareAdapter.setDoneList(beans);
            } else {
                mShareAdapter.setTodoList(beans);
            }
            // Set on every share reply, which also rebinds the rows on screen.
            mRecyclerView.setAdapter(mShareAdapter);
        } else {
            if (done) {
                mSelfAdapter.setDoneList(beans);
            } else {
                mSelfAdapter.setTodoList(beans);
            }
            // Category names are shown on rows only in the all-categories view, where reminders of
            // several categories are mixed.
            mSelfAdapter.setShowCategory(mCategoryId == null);
            // Reattached only when another adapter is shown; when it is already attached, the
            // notify below refreshes the rows.
            if (mRecyclerView.getAdapter() != mSelfAdapter) {
                mRecyclerView.setAdapter(mSelfAdapter);
            }
            mSelfAdapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Errors leave the lists as they were.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOARemindSortEvent(OARemindSortEvent event) {
        // On success the shown order already matches the sent one; on failure the lists are
        // reloaded to show the server's order.
        if (!event.isSuccess()) {
            ToastManager.show(this, "排序失败");
            load();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOARemindCategoryChangedEvent(OARemindCategoryChangedEvent event) {
        // A category change can affect both the chooser and the reminders, so both are refreshed.
        mPopupWindow.refreshCategories(null);
        load();
    }

    /** Drags rows of a sortable list; onSorted runs when a drag that moved something ends. */
    abstract static class SortCallback extends ItemTouchHelper.Callback {
        /**
         * Own-list adapter; onMove, canDrag and onSwiped work on its positions.
         */
        private final OARemindItemTouchAdapter mAdapter;
        /**
         * Set by any move during the current drag and reset when it ends, so one drag leads to at
         * most one onSorted call.
         */
        private boolean mMoved;

        SortCallback(OARemindItemTouchAdapter adapter) {
            mAdapter = adapter;
        }

        abstract void onSorted();

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Returning 0 blocks the drag, either while the share adapter is shown or on rows that
            // canDrag refuses.
            if (recyclerView.getAdapter() != mAdapter || !mAdapter.canDrag(viewHolder.getAdapterPosition())) {
                return 0;
            }
            // Vertical drags only; the swipe directions are 0, so the helper starts no swipes.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // The adapter reorders its rows on each step; dragging a row past three others calls
            // this three times.
            mAdapter.onMove(from.getAdapterPosition(), to.getAdapterPosition());
            mMoved = true;
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onSwiped(viewHolder.getAdapterPosition());
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // clearView runs when the touch ends; onSorted follows only if a move happened, so a
            // row dropped where it started sends nothing.
            super.clearView(recyclerView, viewHolder);
            if (mMoved) {
                mMoved = false;
                onSorted();
            }
        }
    }
}
