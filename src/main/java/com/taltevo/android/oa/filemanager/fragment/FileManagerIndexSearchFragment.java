/*
 * Runs a keyword file search limited to a set of catalog ids and shows the matching catalogs,
 * folders and files in one RecyclerView list. The caller first passes the keyword and catalog JSON
 * through setParameters, then calls load, which sends a SearchFilesRequest tagged with this
 * fragment's toString(). onDestroyView cancels requests under that same tag. Results arrive
 * through the RestCallback methods, which fill the adapter and report a status code to the
 * request-complete listener: 1 when any list has entries, 2 when all lists are empty or the
 * response is null, 0 on error and -1 when the request quits. Item clicks from the adapter are
 * passed on to the item-click listener.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;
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
import com.taltevo.android.oa.filemanager.adapter.FileManagerListAdapter;
import com.taltevo.android.oa.filemanager.rest.SearchFilesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.ListFileCatalogResponse;
import com.taltevo.rest.filemanagement.SearchFileCommand;
import com.taltevo.rest.filemanagement.SearchFileResponse;
import com.taltevo.rest.filemanagement.SearchFilesRestResponse;

import java.util.ArrayList;
import java.util.List;

public class FileManagerIndexSearchFragment extends BaseFragment implements IFileManagerListFragment, RestCallback, FileManagerListAdapter.OnFileManagerListItemClickListener {

    private static final String TAG = FileManagerIndexSearchFragment.class.getSimpleName();

    private RecyclerView mRvFileManagerList;
    private FileManagerListAdapter mFileManagerListAdapter;

    private OnItemClickListener mOnItemClickListener;

    private OnRequestCompeleteListener mOnRequestCompeleteListener;

    private String mKeyword;
    /**
     * Catalog ids that limit each search. They are rebuilt by setParameters and sent by
     * searchFiles. The constructor creates the list, so clear() in setParameters never runs on
     * null.
     */
    private List<Long> mCatalogIdList;

    public FileManagerIndexSearchFragment() {
        mCatalogIdList = new ArrayList<Long>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the layout's root are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_filemanager_index_search, null);
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mRvFileManagerList = (RecyclerView) findViewById(R.id.rv_filemanager_list);

        mRvFileManagerList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFileManagerListAdapter = new FileManagerListAdapter();
        mRvFileManagerList.setAdapter(mFileManagerListAdapter);
        mFileManagerListAdapter.setOnFileManagerListItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mFileManagerListAdapter != null){
            mFileManagerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending search under the same tag searchFiles registers it with, before the
        // view and adapter go away.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();

        // The listeners are dropped with the view. Every callback checks them for null before use.
        mOnItemClickListener = null;
        mOnRequestCompeleteListener = null;
    }

    @Override
    public void setParameters(Bundle bundle){
        mKeyword = bundle.getString("keyword");
        String listFileCatalogResponseStr = bundle.getString("list_file_catalog_response");

        ListFileCatalogResponse listFileCatalogResponse = GsonHelper.fromJson(listFileCatalogResponseStr, ListFileCatalogResponse.class);

        mCatalogIdList.clear();
        if(listFileCatalogResponse != null){
            List<FileCatalogDTO> catalogs = listFileCatalogResponse.getCatalogs();
            if(catalogs != null){
                for(FileCatalogDTO catalog : catalogs){
                    mCatalogIdList.add(catalog.getId());
                }
            }
        }
    }

    @Override
    public void load(){
        searchFiles();
    }

    @Override
    public void reload() {
        // Only redraws; it does not fetch again. The adapter exists only after onViewCreated, so
        // reload and clear must not be called before the view is created.
        mFileManagerListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the command from the stored keyword and ids, a fixed owner type and the current
     * entity context id. The reply comes back to onRestComplete or onRestError.
     */
    private void searchFiles(){
        SearchFileCommand cmd = new SearchFileCommand();
        cmd.setKeywords(mKeyword);
        cmd.setCatalogIds(mCatalogIdList);
        cmd.setOwnerType("EhOrganizations");
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        SearchFilesRequest reqeust = new SearchFilesRequest(TaltevoApp.getContext(), cmd);
        reqeust.setRestCallback(this);
        RestRequestManager.addRequest(reqeust.call(), toString());
    }

    @Override
    public void addOnItemClickListener(OnItemClickListener l){
        mOnItemClickListener = l;
    }

    @Override
    public void addOnRequestCompeleteListener(OnRequestCompeleteListener l){
        mOnRequestCompeleteListener = l;
    }

    @Override
    public void clear(){
        mFileManagerListAdapter.setFileCatalogList(null);
        mFileManagerListAdapter.setFileDirectoryList(null);
        mFileManagerListAdapter.setFileFileList(null);
        mFileManagerListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        SearchFileResponse searchFileResponse = ((SearchFilesRestResponse) response).getResponse();

        if(searchFileResponse != null){
            List<FileCatalogDTO> catalogs = searchFileResponse.getCatalogs();
            List<FileContentDTO> folders = searchFileResponse.getFolders();
            List<FileContentDTO> files = searchFileResponse.getFiles();

            mFileManagerListAdapter.setFileCatalogList(catalogs);
            mFileManagerListAdapter.setFileDirectoryList(folders);
            mFileManagerListAdapter.setFileFileList(files);

            if(mOnRequestCompeleteListener != null){
                if((catalogs != null && catalogs.size() > 0)
                        || (folders != null && folders.size() > 0)
                        || (files != null  && files.size() > 0)){
                    mOnRequestCompeleteListener.onRequestCompelete(1);
                }
                else{
                    mOnRequestCompeleteListener.onRequestCompelete(2);
                }
            }
        }
        else{
            // A null response is reported with the same code as an empty result. The adapter keeps
            // its previous lists in this case.
            if(mOnRequestCompeleteListener != null){
                mOnRequestCompeleteListener.onRequestCompelete(2);
            }
        }

        mFileManagerListAdapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {

        if(mOnRequestCompeleteListener != null){
            // Any request error is reported as 0, whatever the error code is.
            mOnRequestCompeleteListener.onRequestCompelete(0);
        }

        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            // QUIT is the only state forwarded, as -1. Every other state is ignored.
            case QUIT:
                if(mOnRequestCompeleteListener != null){
                    mOnRequestCompeleteListener.onRequestCompelete(-1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFileManagerListItemClick(View view, int viewType, Object obj){
        // The view type is dropped; only the clicked item object reaches the listener.
        if(mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(obj);
        }
    }
}
