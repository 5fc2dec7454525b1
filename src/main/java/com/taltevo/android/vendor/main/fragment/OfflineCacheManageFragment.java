/*
 * Lists the entries of the web file directory from FileManager and pairs each one with a version
 * record kept in LocalPreferences. It shows them in a list where the user can delete entries. A
 * long press deletes a single entry after a confirm dialog. Edit mode, entered from the menu,
 * shows a bottom bar with a check-all box and a delete button. The field mOfflineCaches is the
 * list given to the adapter and is changed in place. The flag mEditing is toggled together with
 * the adapter's edit mode so the menu title, the bottom bar and the row checkboxes agree. An
 * adapter data observer moves Progress between its content and empty states, and leaves edit mode
 * once the list becomes empty.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NestedRecyclerView;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.FileUtils;
import com.taltevo.android.vendor.main.adapter.OfflineCacheAdapter;
import com.taltevo.android.vendor.main.model.OfflineCache;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.version.VersionDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * The three Progress.Callback methods at the end have empty bodies, so the empty, error and
 * network-blocked states offer no action of their own.
 */
public class OfflineCacheManageFragment extends BaseFragment implements Progress.Callback {

    private FrameLayout mLayoutRoot;
    private NestedRecyclerView mNestedRecyclerView;
    private OfflineCacheAdapter mAdapter;
    private Progress mProgress;
    /**
     * Never reassigned: loadOfflineCaches and deleteSingleOfflineCache clear, add and remove in
     * place, and the size checks in the observer and the menu read this same list.
     */
    private List<OfflineCache> mOfflineCaches = new ArrayList<>();
    /**
     * Toggled alongside mAdapter.toogleEditMode in both places that change it, so this flag and
     * the adapter's mode must always flip together.
     */
    private boolean mEditing = false;
    private View mDivider;
    private View mBottomBarBg;
    private CheckBox mCbCheckAll;
    private TextView mTvDelete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_cache_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initViews creates the adapter and views that initListener attaches
        // to, and loadOfflineCaches then notifies that adapter and Progress.
        initViews();
        initListener();
        loadOfflineCaches();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The edit item exists only while there are caches. The invalidateOptionsMenu calls after
        // a load or a delete re-run this method, so the item disappears once the last cache is
        // removed.
        menu.clear();
        if (mOfflineCaches != null && mOfflineCaches.size() > 0) {
            getActivity().getMenuInflater().inflate(R.menu.menu_edit, menu);
            MenuItem item = menu.findItem(R.id.menu_edit);
            item.setTitle(mEditing ? R.string.cancel : R.string.menu_edit);
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem menuItem) {
        boolean ret = true;
        switch (menuItem.getItemId()){
            case R.id.menu_edit:
                // The flag, the item title and the adapter mode are flipped together, and then
                // updateUI shows or hides the bottom bar to match.
                mEditing = !mEditing;
                menuItem.setTitle(mEditing ? R.string.cancel : R.string.menu_edit);
                mAdapter.toogleEditMode();
                updateUI();
                break;
            default:
                ret = super.onOptionsItemMildSelected(menuItem);
                break;
        }
        return ret;
    }

    private void initViews() {
        setTitle(R.string.others_offline_cache_management);
        mLayoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        mNestedRecyclerView = (NestedRecyclerView) findViewById(R.id.recycler_view);
        mNestedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mNestedRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1,
                ContextCompat.getDrawable(getActivity(), R.drawable.layer_list_divider_with_margin_xl), false));
        mAdapter = new OfflineCacheAdapter(getContext(), mOfflineCaches);
        mNestedRecyclerView.setAdapter(mAdapter);

        // Progress is attached over the recycler view inside the root layout and starts in the
        // loading state until loadOfflineCaches reports a result.
        mProgress = new Progress(getContext(), this);
        mProgress.attach(mLayoutRoot, mNestedRecyclerView);
        mProgress.loading();

        mDivider = findViewById(R.id.divider);
        mBottomBarBg = findViewById(R.id.bottom_bar_bg);
        mCbCheckAll = (CheckBox) findViewById(R.id.cb_checkall);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
    }

    private void initListener() {
        mAdapter.setOnCheckedChangeListener(new OfflineCacheAdapter.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(OfflineCache offlineCache, boolean checked) {
                // The check-all box is ticked only when the selection covers the whole list. With
                // 3 caches, 3 selected ticks it and 2 selected clears it. The delete button is
                // enabled when at least one cache is selected.
                List<OfflineCache> offlineCaches = mAdapter.getSelectedOfflineCaches();
                if (offlineCaches != null && mOfflineCaches != null && offlineCaches.size() == mOfflineCaches.size()
                        && offlineCaches.containsAll(mOfflineCaches)) {
                    mCbCheckAll.setChecked(true);
                } else {
                    mCbCheckAll.setChecked(false);
                }
                configDeleteButtonEnable(mAdapter.getSelectedOfflineCachesCount() > 0);
            }
        });
        mAdapter.setOnItemLongClickListener(new OfflineCacheAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, View view) {
                // A position outside the list yields null, and in that case no dialog is shown.
                final OfflineCache offlineCache = position >= 0 && position < mOfflineCaches.size() ? mOfflineCaches.get(position) : null;
                if (offlineCache != null) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_hint)
                            .setMessage(getString(R.string.offline_cache_management_delete_dialog_message, offlineCache.toString()))
                            .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is removed from the list first, then the adapter is
                                    // notified so the observer can switch to the empty state, and
                                    // then the menu is rebuilt.
                                    deleteSingleOfflineCache(offlineCache);
                                    mAdapter.notifyDataSetChanged();
                                    getActivity().invalidateOptionsMenu();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button_text, null)
                            .create()
                            .show();
                }
            }
        });
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // When the list becomes empty, edit mode is dropped by resetting both the flag and
                // the adapter mode, and updateUI then hides the bottom bar.
                if (mOfflineCaches.size() == 0) {
                    mProgress.loadingSuccessButEmpty();
                    if (mEditing) {
                        mEditing = false;
                        mAdapter.toogleEditMode();
                    }
                    updateUI();
                } else {
                    mProgress.loadingSuccess();
                }
            }
        });
        mCbCheckAll.setOnClickListener(mMildClickListener);
        mTvDelete.setOnClickListener(mMildClickListener);
    }

    private void configDeleteButtonEnable(boolean enable) {
        mTvDelete.setEnabled(enable);
        // A bold typeface is the visual cue that the delete button is active.
        mTvDelete.setTypeface(enable ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    private void loadOfflineCaches() {
        String cacheDir = FileManager.getWebFileDir(getContext()).getAbsolutePath() + File.separator;
        File cacheFolder = new File(cacheDir);
        // File.listFiles returns null when the path is not a directory or cannot be read.
        // ArrayUtils.isNotEmpty treats null like an empty array, so the list then stays empty.
        File[] caches = cacheFolder.listFiles();

        // The list is cleared before it is refilled so that a reload does not duplicate rows.
        mOfflineCaches.clear();

        if (ArrayUtils.isNotEmpty(caches)) {
            for (File cache: caches){
                try {
                    // The version JSON is looked up with the file name as the preference key. If
                    // reading or parsing throws for one file, that file is skipped and the
                    // remaining files are still added.
                    String cacheVersion = LocalPreferences.getString(getContext(), cache.getName(), "");
                    VersionDTO versionDTO = GsonHelper.fromJson(cacheVersion, VersionDTO.class);
                    mOfflineCaches.add(new OfflineCache(cache, versionDTO));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The Progress state is set directly here as well as by the observer, and the menu is
        // rebuilt so the edit item matches the result.
        mAdapter.notifyDataSetChanged();
        if (mOfflineCaches.size() == 0) {
            mProgress.loadingSuccessButEmpty();
        } else {
            mProgress.loadingSuccess();
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void todoAfterNetworkBlocked() {

    }

    @Override
    public void todoAfterError() {

    }

    @Override
    public void todoAfterEmpty() {

    }

    /**
     * In edit mode the divider, the bottom bar, the check-all box and the delete button are shown;
     * otherwise they are hidden. Leaving edit mode also clears the check-all box. The delete
     * button always reflects the adapter's current selection count.
     */
    private void updateUI() {
        mDivider.setVisibility(mEditing ? View.VISIBLE : View.GONE);
        mBottomBarBg.setVisibility(mEditing ? View.VISIBLE : View.GONE);
        mCbCheckAll.setVisibility(mEditing ? View.VISIBLE : View.GONE);
        mTvDelete.setVisibility(mEditing ? View.VISIBLE : View.GONE);
        mTvDelete.setVisibility(mEditing? View.VISIBLE : View.GONE);
        if (!mEditing) {
            mCbCheckAll.setChecked(false);
        }
        configDeleteButtonEnable(mAdapter.getSelectedOfflineCachesCount() > 0);
    }

    /**
     * Removes the file or directory with FileUtils.delFiles, then the preference entry under
     * cacheName, then the list element. This method does not notify the adapter, so the caller
     * must do that.
     */
    private void deleteSingleOfflineCache(OfflineCache offlineCache) {
        // If the file no longer exists, only the preference entry and the list row are removed.
        if (offlineCache.cacheFile.exists()) {
            FileUtils.delFiles(offlineCache.cacheFile);
        }
        LocalPreferences.remove(getActivity(), offlineCache.cacheName);
        mOfflineCaches.remove(offlineCache);
    }

    private void deleteOfflineCaches() {
        // Each selected cache is deleted, then the adapter's selection is cleared, the menu is
        // rebuilt, and check-all and delete are reset.
        List<OfflineCache> offlineCaches = mAdapter.getSelectedOfflineCaches();
        for (OfflineCache offlineCache: offlineCaches) {
            deleteSingleOfflineCache(offlineCache);
        }
        mAdapter.uncheckAll();
        getActivity().invalidateOptionsMenu();
        mCbCheckAll.setChecked(false);
        configDeleteButtonEnable(false);
    }

    /**
     * One listener serves both bottom-bar views. For the check-all box it reads the state after
     * the click: if now checked, it selects every row and enables delete; otherwise it clears the
     * selection and disables delete.
     */
    private MildClickListener mMildClickListener = new MildClickListener(){
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.cb_checkall:
                    boolean checked = mCbCheckAll.isChecked();
                    if (checked) {
                        mAdapter.checkAll();
                        configDeleteButtonEnable(true);
                    } else {
                        mAdapter.uncheckAll();
                        configDeleteButtonEnable(false);
                    }
                    break;
                case R.id.tv_delete:
                    deleteOfflineCaches();
                    break;
            }
        }
    };
}
