/*
 * Loads the file catalogs available to the current entity context and shows them in a
 * RecyclerView, forwarding a tapped catalog to the outer item listener. load sends the request,
 * and the reply passes through parseResponse. That method fills the adapter, rewrites the catalog
 * cache in the background, reports an outcome code and saves the whole response as JSON in local
 * preferences. On an error or QUIT, the cached catalogs are read in the background and replayed
 * through parseResponse after 500 ms on the handler's thread. When the view is destroyed, the
 * listeners are cleared and the queued requests are cancelled.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.oa.filemanager.adapter.FileManagerIndexAdapter;
import com.taltevo.android.oa.filemanager.rest.ListAvailableFileContentsRequest;
import com.taltevo.android.oa.filemanager.utils.FileManagerCacheUtil;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.ListFileCatalogResponse;
import com.taltevo.rest.filemanagement.ListFileCatalogsCommand;
import com.taltevo.rest.filemanagement.ListFileCatalogsRestResponse;

import java.util.List;

public class FileManagerIndexFragment extends BaseFragment implements IFileManagerListFragment, RestCallback, FileManagerIndexAdapter.OnFileManagerIndexItemClickListener {

    private static final String TAG = FileManagerIndexFragment.class.getSimpleName();

    private RecyclerView mRvFileManagerCatalogs;
    private FileManagerIndexAdapter mFileManagerIndexAdapter;

    private OnItemClickListener<FileCatalogDTO> mItemClickListener;
    /**
     * Receives 1 or 2 from parseResponse, 0 from the error path and -1 from the QUIT path,
     * depending on how the load ended.
     */
    private OnRequestCompeleteListener mOnRequstCompeleteListener;

    /**
     * Posts cache-based results back after a 500 ms delay. It is created lazily by whichever path
     * needs it first.
     */
    private Handler mHandler;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parseArgument();
        return inflater.inflate(R.layout.fragment_filemanager_idnex, null);
    }

    private void parseArgument() {
        // TODO: 获取传递过来的参数

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here, because initListener uses the adapter that initViews creates.
        initViews();
        initListener();
        initData();
    }

    @Override
    public void onDestroyView() {
        // Drops requests queued under this.toString(), the tag that listAvailableFileContents
        // uses.
        RestRequestManager.cancelAll(this.toString());

        super.onDestroyView();
        mOnRequstCompeleteListener = null;
        mItemClickListener = null;
    }

    private void initViews() {
        mRvFileManagerCatalogs = (RecyclerView) findViewById(R.id.rv_filemanager_catalogs);
        mRvFileManagerCatalogs.setLayoutManager(new LinearLayoutManager(getContext()));

        // An existing adapter is reused, so catalogs loaded before a view rebuild are shown again.
        if (null == mFileManagerIndexAdapter) {
            mFileManagerIndexAdapter = new FileManagerIndexAdapter();
        }

        mRvFileManagerCatalogs.setAdapter(mFileManagerIndexAdapter);
    }

    private void initListener() {

        mFileManagerIndexAdapter.setOnFileManagerIndexItemClickListener(this);

    }

    private void initData() {

        if (null == mHandler) {
            mHandler = new Handler();
        }

    }

    private void listAvailableFileContents() {
        ListFileCatalogsCommand listFileCatalogsCommand = new ListFileCatalogsCommand();
        // The owner is the current entity context id with a fixed owner type. The command sets no
        // other arguments.
        listFileCatalogsCommand.setOwnerId(EntityHelper.getEntityContextId());
        listFileCatalogsCommand.setOwnerType("EhOrganizations");

        ListAvailableFileContentsRequest listAvailableFileContentsRequest = new ListAvailableFileContentsRequest(TaltevoApp.getContext(), listFileCatalogsCommand);
        listAvailableFileContentsRequest.setRestCallback(this);
        RestRequestManager.addRequest(listAvailableFileContentsRequest.call(), this.toString());

    }

    @Override
    public void setParameters(Bundle bundle) {

    }

    @Override
    public void load() {

        listAvailableFileContents();

    }

    @Override
    public void reload() {
        // Redraws the current catalogs without sending a new request.
        mFileManagerIndexAdapter.notifyDataSetChanged();
    }

    @Override
    public void addOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public void addOnRequestCompeleteListener(OnRequestCompeleteListener l) {
        this.mOnRequstCompeleteListener= l;
    }

    @Override
    public void clear() {
        // Empties the list on screen only; the cache and the saved preference stay as they are.
        mFileManagerIndexAdapter.setDataList(null);
        mFileManagerIndexAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase response) {
        // Detaches this fragment from the request before handling the reply. The error and QUIT
        // paths do the same.
        restRequestBase.setRestCallback(null);
        ListFileCatalogResponse listFileCatalogResponse = ((ListFileCatalogsRestResponse)response).getResponse();
        parseResponse(listFileCatalogResponse);
        return true;
    }

    private void parseResponse(ListFileCatalogResponse listFileCatalogResponse) {
        if (null != listFileCatalogResponse) {
            final List<FileCatalogDTO> catalogs = listFileCatalogResponse.getCatalogs();

            if (null == mFileManagerIndexAdapter) {
                mFileManagerIndexAdapter = new FileManagerIndexAdapter();
            }
            mFileManagerIndexAdapter.setDataList(catalogs);
            // The adapter is updated before the background cache write starts, so the screen does
            // not wait on the database.
            mFileManagerIndexAdapter.notifyDataSetChanged();

            // 保存
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                @Override
                protected Object doInBackground(Object weakRefInstance, Object... params) {
                    // Deletes every cached catalog before inserting, so the cache mirrors exactly
                    // this reply. A null catalog list is passed on as it is.
                    FileManagerCacheUtil.deleteCatalog();
                    FileManagerCacheUtil.insertCatalogList(catalogs);
                    return null;
                }
            });
        }

        if (null != mOnRequstCompeleteListener) {
            // Reports 1 when at least one catalog came back, and 2 for a null response or a null
            // or empty catalog list.
            if (null != listFileCatalogResponse && null != listFileCatalogResponse.getCatalogs() && listFileCatalogResponse.getCatalogs().size() > 0) {
                mOnRequstCompeleteListener.onRequestCompelete(1);
            } else {
                mOnRequstCompeleteListener.onRequestCompelete(2);
            }
        }

        // A null response stores an empty string; otherwise the full response is stored as JSON.
        // This also runs when parseResponse replays cached catalogs.
        LocalPreferences.saveString(TaltevoApp.getContext(), "list_file_catalog_response", null == listFileCatalogResponse ? "" : GsonHelper.toJson(listFileCatalogResponse));
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errorCode, String errorDescription) {
        restRequestBase.setRestCallback(null);

        if (null == mHandler) {
            mHandler = new Handler();
        }

        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
            @Override
            protected Object doInBackground(Object weakRefInstance, Object... params) {
                // Reads all cached catalogs off the main thread. The decision on what to show is
                // made 500 ms later on the thread of mHandler.
                final List<FileCatalogDTO> fileCatalogDTOs = FileManagerCacheUtil.queryCatalog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cached catalogs replay through parseResponse, which reports 1, rewrites
                        // the cache with the same rows and updates the preference. An empty cache
                        // reports 0.
                        if (null != fileCatalogDTOs && fileCatalogDTOs.size() > 0) {
                            ListFileCatalogResponse listFileCatalogResponse = new ListFileCatalogResponse();
                            listFileCatalogResponse.setCatalogs(fileCatalogDTOs);
                            parseResponse(listFileCatalogResponse);
                        } else {
                            if (null != mOnRequstCompeleteListener) {
                                mOnRequstCompeleteListener.onRequestCompelete(0);
                            }
                        }

                    }
                }, 500);

                return null;
            }
        });

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        switch (restState) {
            // Follows the same cache fallback as onRestError, except that an empty cache reports
            // -1.
            case QUIT:
                restRequestBase.setRestCallback(null);

                if (null == mHandler) {
                    mHandler = new Handler();
                }

                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                    @Override
                    protected Object doInBackground(Object weakRefInstance, Object... params) {
                        final List<FileCatalogDTO> fileCatalogDTOs = FileManagerCacheUtil.queryCatalog();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != fileCatalogDTOs && fileCatalogDTOs.size() > 0) {
                                    ListFileCatalogResponse listFileCatalogResponse = new ListFileCatalogResponse();
                                    listFileCatalogResponse.setCatalogs(fileCatalogDTOs);
                                    parseResponse(listFileCatalogResponse);
                                } else {
                                    if (null != mOnRequstCompeleteListener) {
                                        mOnRequstCompeleteListener.onRequestCompelete(-1);
                                    }
                                }

                            }
                        }, 500);

                        return null;
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void onFileManagerIndexItemClick(FileCatalogDTO dto) {
        // Forwarded only while an outer listener is set, so clicks after onDestroyView are
        // dropped.
        if (null != mItemClickListener) {
            mItemClickListener.onItemClick(dto);
        }
    }

}
