/*
 * Lists the folders and files of one catalog folder, or the search hits for a keyword, by sending
 * a list request and showing the result in a RecyclerView adapter. setParameters has to run before
 * load, because load builds the request from the stored catalog id, folder id and keyword. A
 * successful reply goes through parseResponse. That method fills the adapter, caches listings that
 * have no keyword in the background, and reports an outcome code to the outer listener. When the
 * request fails or quits, the cached rows for the same catalog and folder are read back and fed
 * through the same parseResponse path, so the list falls back to the last saved listing.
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
import com.taltevo.android.oa.filemanager.adapter.FileManagerListAdapter;
import com.taltevo.android.oa.filemanager.rest.ListFileContentsRequest;
import com.taltevo.android.oa.filemanager.utils.FileManagerCacheUtil;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.ListFileContentCommand;
import com.taltevo.rest.filemanagement.ListFileContentResponse;
import com.taltevo.rest.filemanagement.ListFileContentsRestResponse;

import java.util.List;

/**
 * Acts as its own adapter click listener and its own REST callback, so replies and clicks pass
 * through this class before they reach the two outer listeners.
 */
public class FileManagerDirectoryFragment extends BaseFragment implements IFileManagerListFragment, FileManagerListAdapter.OnFileManagerListItemClickListener, RestCallback {

    private static final String TAG = FileManagerDirectoryFragment.class.getSimpleName();

    private RecyclerView mRvFileManagerList;
    private FileManagerListAdapter mFileManagerListAdapter;

    /**
     * The catalog and folder ids default to 0 when the bundle lacks them. The request treats 0 as
     * unset, but the cache calls still receive 0 as it is.
     */
    private long mCatalogId;
    private long mFolderId;
    /**
     * A non-empty keyword marks a search. Search results are never cached, and they are never
     * replaced by cached rows when the request fails.
     */
    private String mKeyword;

    private OnItemClickListener mOnItemClickListener;
    private OnRequestCompeleteListener mOnRequestCompeleteListener;

    /**
     * Posts results read from the cache back to the thread that created it, after a fixed 500 ms
     * delay. It is created lazily by whichever path first needs it.
     */
    private Handler mHandler;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filemanager_directory, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRvFileManagerList = (RecyclerView) findViewById(R.id.rv_filemanager_list);
        mRvFileManagerList.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter field persists while the view is rebuilt, so an existing adapter and its
        // lists are reattached instead of a fresh, empty one.
        if (null == mFileManagerListAdapter) {
            mFileManagerListAdapter = new FileManagerListAdapter();
        }

        mRvFileManagerList.setAdapter(mFileManagerListAdapter);

        mFileManagerListAdapter.setOnFileManagerListItemClickListener(this);

        if (null == mHandler) {
            mHandler = new Handler();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels requests queued under this.toString(), the same tag that listFileContents uses,
        // so pending list requests from this fragment are dropped with the view.
        RestRequestManager.cancelAll(this.toString());

        super.onDestroyView();
        mOnItemClickListener = null;
        mOnRequestCompeleteListener = null;
    }

    private void listFileContents() {
        ListFileContentCommand listFileContentCommand = new ListFileContentCommand();
        // The command carries null in place of 0. For example, mCatalogId 5 and mFolderId 0 send
        // catalog id 5 with no content id.
        listFileContentCommand.setCatalogId(mCatalogId == 0l ? null : mCatalogId);
        listFileContentCommand.setContentId(mFolderId == 0l ? null : mFolderId);
        listFileContentCommand.setKeywords(mKeyword);

        ListFileContentsRequest listFileContentsRequest = new ListFileContentsRequest(TaltevoApp.getContext(), listFileContentCommand);
        listFileContentsRequest.setRestCallback(this);
        // The request is queued under this.toString(), which lets onDestroyView cancel it.
        RestRequestManager.addRequest(listFileContentsRequest.call(), this.toString());
    }

    @Override
    public void setParameters(Bundle bundle) {
        // Missing keys fall back to 0 and null. The new values only take effect on the next load.
        this.mCatalogId = bundle.getLong("catalog_id", 0l);
        this.mFolderId = bundle.getLong("folder_id", 0l);
        this.mKeyword = bundle.getString("keyword");
    }

    @Override
    public void load() {
       listFileContents();
    }

    @Override
    public void reload() {
        // Only redraws the lists already held; unlike load, it sends no request.
        mFileManagerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void addOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    @Override
    public void addOnRequestCompeleteListener(OnRequestCompeleteListener l) {
        this.mOnRequestCompeleteListener = l;
    }

    @Override
    public void clear() {
        // Null lists for all three sections empty the adapter and leave the cache untouched.
        mFileManagerListAdapter.setFileCatalogList(null);
        mFileManagerListAdapter.setFileDirectoryList(null);
        mFileManagerListAdapter.setFileFileList(null);
        mFileManagerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileManagerListItemClick(View v, int type, Object dto) {
        if (null != mOnItemClickListener) {
            mOnItemClickListener.onItemClick(dto);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase response) {
        // Casts directly, so this callback expects list-content responses only.
        ListFileContentResponse listFileContentResponse = ((ListFileContentsRestResponse)response).getResponse();
        parseResponse(listFileContentResponse);
        return true;
    }

    // 将服务端获取的结果存入DB，并保存于内存。
    // use AsyncTask to cache to DB, use Adapter attach to RecyclerView.
    private void parseResponse(ListFileContentResponse listFileContentResponse) {
        if (null != listFileContentResponse) {
            final List<FileContentDTO> folderList = listFileContentResponse.getFolders();
            final List<FileContentDTO> fileList = listFileContentResponse.getFiles();

            // The cache write runs off the main thread, for a listing without a keyword only. It
            // deletes this catalog and folder's rows first, then inserts, so the cache holds
            // exactly the latest listing. An empty response leaves it empty.
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                @Override
                protected Object doInBackground(Object weakRefInstance, Object... params) {
                    if (Utils.isNullString(mKeyword)) {
                        FileManagerCacheUtil.deleteContent(mCatalogId, mFolderId);
                        FileManagerCacheUtil.insertContentList(folderList);
                        FileManagerCacheUtil.insertContentList(fileList);
                    }
                    return null;
                }
            });

            // Recreated if missing, so a reply that arrives before the view exists still has an
            // adapter to hold its lists.
            if (null == mFileManagerListAdapter) {
                mFileManagerListAdapter = new FileManagerListAdapter();
            }
            mFileManagerListAdapter.setFileDirectoryList(folderList);
            mFileManagerListAdapter.setFileFileList(fileList);

            // Outcome codes are 1 when either list has entries and 2 when both are null or empty.
            // For example, 0 folders and 3 files gives 1.
            if (null != mOnRequestCompeleteListener) {
                if ((fileList != null && fileList.size() > 0) || (folderList != null && folderList.size() > 0)) {
                    mOnRequestCompeleteListener.onRequestCompelete(1);
                } else {
                    mOnRequestCompeleteListener.onRequestCompelete(2);
                }
            }

        } else {
            // A null response counts as empty and reports 2.
            if (null != mOnRequestCompeleteListener) {
                mOnRequestCompeleteListener.onRequestCompelete(2);
            }
        }
        // Runs in both branches, so the list is redrawn even when the response was null.
        if (null != mFileManagerListAdapter) {
            mFileManagerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errorCode, String errorDescription) {
        // Created here too in case an error arrives before onViewCreated. new Handler() binds to
        // the looper of the current thread.
        if (null == mHandler) {
            mHandler = new Handler();
        }

        // The cache read runs in the background. The outcome is posted through mHandler after 500
        // ms, so parseResponse and the listener run on the handler's thread.
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
            @Override
            protected Object doInBackground(Object weakRefInstance, Object... params) {
                if (Utils.isNullString(mKeyword)) { //  if not keyword, then we should just show the local data.

                    final List<FileContentDTO> folderList = FileManagerCacheUtil.queryFolderContentList(mCatalogId, mFolderId);
                    final List<FileContentDTO> fileList = FileManagerCacheUtil.queryFileContentList(mCatalogId, mFolderId);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Cached rows go through parseResponse, which reports 1 and also
                            // rewrites the cache with the same rows. When nothing is cached, the
                            // listener gets 0.
                            if ((folderList != null && folderList.size() > 0) || (fileList != null && fileList.size() > 0)) {
                                ListFileContentResponse listFileContentResponse = new ListFileContentResponse();
                                listFileContentResponse.setFolders(folderList);
                                listFileContentResponse.setFiles(fileList);

                                parseResponse(listFileContentResponse);
                            } else {
                                if (null != mOnRequestCompeleteListener) {
                                    mOnRequestCompeleteListener.onRequestCompelete(0);
                                }
                            }
                        }}, 500);

                } else {
                    // A search never falls back to the cache; after the same delay it only reports
                    // 0.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mOnRequestCompeleteListener) {
                                mOnRequestCompeleteListener.onRequestCompelete(0);
                            }
                        }
                    }, 500);
                }

                return null;
            }
        });

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        // Only QUIT is handled. It follows the same cache fallback as onRestError, but it reports
        // -1 instead of 0 when nothing is cached or a keyword is set.
        switch (restState) {
            case QUIT:
                if (null == mHandler) {
                    mHandler = new Handler();
                }

                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                    @Override
                    protected Object doInBackground(Object weakRefInstance, Object... params) {
                        if (Utils.isNullString(mKeyword)) {

                            final List<FileContentDTO> folderList = FileManagerCacheUtil.queryFolderContentList(mCatalogId, mFolderId);
                            final List<FileContentDTO> fileList = FileManagerCacheUtil.queryFileContentList(mCatalogId, mFolderId);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if ((folderList != null && folderList.size() > 0) || (fileList != null && fileList.size() > 0)) {
                                        ListFileContentResponse listFileContentResponse = new ListFileContentResponse();
                                        listFileContentResponse.setFolders(folderList);
                                        listFileContentResponse.setFiles(fileList);

                                        parseResponse(listFileContentResponse);
                                    } else {
                                        if (null != mOnRequestCompeleteListener) {
                                            mOnRequestCompeleteListener.onRequestCompelete(-1);
                                        }
                                    }
                                }}, 500);

                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mOnRequestCompeleteListener) {
                                        mOnRequestCompeleteListener.onRequestCompelete(-1);
                                    }
                                }
                            }, 500);
                        }

                        return null;
                    }
                });

                break;
            default:
                break;
        }
    }
}
