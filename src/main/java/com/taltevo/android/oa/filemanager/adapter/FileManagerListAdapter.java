/*
 * Flattens three optional lists (catalog entries, folders and files) into one RecyclerView. Each
 * non-empty list adds a section header row followed by its items, always in that order. One finish
 * row closes the list when anything is shown. getItemCount, getItemViewType and the offset
 * arithmetic in onBindViewHolder all assume this same layout, so a change to one must be mirrored
 * in the others. Bound items are stored as the row view's tag, and every row's click is forwarded
 * with its view type and that tag.
 */
package com.taltevo.android.oa.filemanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.oa.filemanager.adapter.holder.FileManagerDirectoryHolder;
import com.taltevo.android.oa.filemanager.adapter.holder.FileManagerFileHolder;
import com.taltevo.android.oa.filemanager.adapter.holder.FileManagerIndexHolder;
import com.taltevo.android.oa.filemanager.adapter.holder.FileManagerSectionHolder;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;

import java.util.List;

/**
 * <p>文件管理-列表适配器</p>
 */
public class FileManagerListAdapter extends RecyclerView.Adapter {
    private static final String TAG = FileManagerListAdapter.class.getSimpleName();

    /**
     * View type codes, numbered in the order the rows appear; onCreateViewHolder and
     * onBindViewHolder both switch on them.
     */
    private static final int FILE_MANAGER_SECTION_INDEX = 1;
    private static final int FILE_MANAGER_INDEX_ITEM = 2;
    private static final int FILE_MANAGER_SECTION_DIRECTORY = 3;
    private static final int FILE_MANAGER_DIRECTORY_ITEM = 4;
    private static final int FILE_MANAGER_SECTION_FILE = 5;
    private static final int FILE_MANAGER_FILE_ITEM = 6;
    private static final int FILE_MANAGER_FINISH_ITEM = 7;

    private OnFileManagerListItemClickListener mOnFileManagerListItemClickListener;

    /**
     * [
     * {z..f..}  目录展示区域
     * {z..f..}
     * ]
     */
    private List<FileCatalogDTO> mFileCatalogList;
    /**
     * [
     * f/z       文件夹类型展示区域
     * f/z
     * ]
     */
    private List<FileContentDTO> mFileDirectoryList;
    /**
     * [
     * z..f..    文件类型展示区域
     * z..f..
     * ]
     */
    private List<FileContentDTO> mFileFileList;

    public FileManagerListAdapter(){

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case FILE_MANAGER_SECTION_INDEX:
                // Headers carry fixed titles: 目录 for catalogs, 文件夹 for folders, 文件 for files.
                holder = new FileManagerSectionHolder(parent.getContext(), "目录");
                break;
            case FILE_MANAGER_INDEX_ITEM:
                holder = new FileManagerIndexHolder(parent.getContext());
                break;
            case FILE_MANAGER_SECTION_DIRECTORY:
                holder = new FileManagerSectionHolder(parent.getContext(), "文件夹");
                break;
            case FILE_MANAGER_DIRECTORY_ITEM:
                holder = new FileManagerDirectoryHolder(parent.getContext());
                break;
            case FILE_MANAGER_SECTION_FILE:
                holder = new FileManagerSectionHolder(parent.getContext(), "文件");
                break;
            case FILE_MANAGER_FILE_ITEM:
                holder = new FileManagerFileHolder(parent.getContext());
                break;
            case FILE_MANAGER_FINISH_ITEM:
                holder = new FileManagerFinishHolder(parent.getContext());
                break;
            default:
                // An unknown type gets a header with no title, which FileManagerSectionHolder
                // hides with GONE.
                holder = new FileManagerSectionHolder(parent.getContext(), null);
                break;
        }
        final RecyclerView.ViewHolder clickHolder = holder;

        // Every row is made clickable, headers and the finish row included; the listener tells
        // them apart by viewType.
        holder.itemView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                if(mOnFileManagerListItemClickListener != null){
                    // This adapter sets a tag only on item rows, and RecyclerView reuses a holder
                    // only for its own view type, so headers here pass no item of this adapter's
                    // making.
                    mOnFileManagerListItemClickListener.onFileManagerListItemClick(view, viewType, clickHolder.itemView.getTag());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType){
            case FILE_MANAGER_SECTION_INDEX:
                break;
            case FILE_MANAGER_INDEX_ITEM:
                // Position 0 is the catalog header, so catalog entries start at position 1 and the
                // list index is position - 1.
                FileCatalogDTO fileCatalogDTO = mFileCatalogList.get(position - 1);
                holder.itemView.setTag(fileCatalogDTO);

                FileManagerIndexHolder fileManagerIndexHolder = (FileManagerIndexHolder) holder;
                // The last catalog entry sits at position size, so it hides its divider; with 2
                // entries, position 1 shows it and position 2 hides it.
                if(position == mFileCatalogList.size()){
                    fileManagerIndexHolder.showDivider(false);
                }else{//显示divider
                    fileManagerIndexHolder.showDivider(true);
                }
                fileManagerIndexHolder.bindData(fileCatalogDTO);
                break;
            case FILE_MANAGER_SECTION_DIRECTORY:
                // The folder header gets a 12dp top margin only when the catalog section is shown
                // above it.
                if(holder instanceof FileManagerSectionHolder){
                    if(mFileCatalogList != null && mFileCatalogList.size() > 0){
                        int margins = StaticUtils.dpToPixel(12);
                        ((FileManagerSectionHolder)holder).setMargins(0, margins, 0, 0);
                    }else{
                        ((FileManagerSectionHolder)holder).setMargins(0, 0, 0, 0);
                    }
                }
                break;
            case FILE_MANAGER_DIRECTORY_ITEM:
                // indexSize counts the rows the catalog section takes, its entries plus its
                // header, or 0 when that section is absent.
                int indexSize = 0;
                if(mFileCatalogList != null && mFileCatalogList.size() > 0){
                    indexSize = mFileCatalogList.size() + 1;
                }

                // dirPos is 1-based inside the folder section because its header takes slot 0;
                // with 2 catalogs and 3 folders, position 4 gives indexSize 3, dirPos 1 and folder
                // index 0.
                int dirPos = position - indexSize;

                FileContentDTO dirFileContent = mFileDirectoryList.get(dirPos - 1);
                holder.itemView.setTag(dirFileContent);

                FileManagerDirectoryHolder fileManagerDirectoryHolder = (FileManagerDirectoryHolder) holder;
                // In that example, position 6 gives dirPos 3, which equals the folder count, so
                // the last folder hides its divider.
                if(dirPos == mFileDirectoryList.size()){
                    fileManagerDirectoryHolder.showDivider(false);
                }else{//显示divider
                    fileManagerDirectoryHolder.showDivider(true);
                }
                fileManagerDirectoryHolder.bindData(dirFileContent);
                break;
            case FILE_MANAGER_SECTION_FILE:
                if(holder instanceof FileManagerSectionHolder){
                    // The file header gets its top spacing when either earlier section is shown.
                    if((mFileCatalogList != null && mFileCatalogList.size() > 0) || (mFileDirectoryList != null && mFileDirectoryList.size() > 0)){
                        int margins = StaticUtils.dpToPixel(12);
                        ((FileManagerSectionHolder)holder).setMargins(0, margins, 0, 0);
                    }else{
                        ((FileManagerSectionHolder)holder).setMargins(0, 0, 0, 0);
                    }
                }
                break;
            case FILE_MANAGER_FILE_ITEM:
                // Reuses the variables declared in the folder case; both earlier sections are
                // skipped by their full row count, header included.
                indexSize = 0;
                if(mFileCatalogList != null && mFileCatalogList.size() > 0){
                    indexSize = mFileCatalogList.size() + 1;
                }

                dirPos = 0;
                if(mFileDirectoryList != null && mFileDirectoryList.size() > 0){
                    dirPos = mFileDirectoryList.size() + 1;
                }
                // Continuing the example with 1 file, position 8 gives 8 - 3 - 4 = 1, so list
                // index 0; filePos also equals the file count, so the divider is hidden.
                int filePos = position - indexSize - dirPos;
                FileContentDTO fileFileContent = mFileFileList.get(filePos - 1);
                holder.itemView.setTag(fileFileContent);

                FileManagerFileHolder fileManagerFileHolder = (FileManagerFileHolder) holder;
                if(filePos == mFileFileList.size()){
                    fileManagerFileHolder.showDivider(false);
                }else{//显示divider
                    fileManagerFileHolder.showDivider(true);
                }
                fileManagerFileHolder.bindData(fileFileContent);
                break;
            case FILE_MANAGER_FINISH_ITEM:
            default:
                //Finish....
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Each non-empty list adds its size plus one header row; null and empty lists add nothing.
        if(mFileCatalogList != null && mFileCatalogList.size() > 0){
            count += mFileCatalogList.size();
            count += 1;
        }

        if(mFileDirectoryList != null && mFileDirectoryList.size() > 0){
            count += mFileDirectoryList.size();
            count += 1;
        }

        if(mFileFileList != null && mFileFileList.size() > 0){
            count += mFileFileList.size();
            count += 1;
        }

        // One finish row is added only when some section is present; 2 catalogs, 3 folders and 1
        // file give 3 + 4 + 2 + 1 = 10 rows.
        if(count != 0){
            count +=1;
        }

        return count;
    }


    @Override
    public int getItemViewType(int position) {
        // Walks the sections in display order and subtracts each one's rows from position; a
        // remainder of 0 is that section's header, and 1 to size is one of its items.
        if(mFileCatalogList != null && mFileCatalogList.size() > 0){
            if(position == 0){
                return FILE_MANAGER_SECTION_INDEX;
            }
            position -= mFileCatalogList.size();

            // After the size is subtracted, any position from 1 to size has become 0 or less, so
            // it is an item of this section.
            if(position <= 0){//item
                return FILE_MANAGER_INDEX_ITEM;
            }
            // Also removes the header row before moving on to the next section.
            position -= 1;
        }

        if(mFileDirectoryList != null && mFileDirectoryList.size() > 0){
            if(position == 0){
                return FILE_MANAGER_SECTION_DIRECTORY;
            }
            position -= mFileDirectoryList.size();

            if(position <= 0){//item
                return FILE_MANAGER_DIRECTORY_ITEM;
            }
            position -= 1;
        }

        if(mFileFileList != null && mFileFileList.size() > 0){
            if(position == 0){
                return FILE_MANAGER_SECTION_FILE;
            }
            position -= mFileFileList.size();

            if(position <= 0){//item
                return FILE_MANAGER_FILE_ITEM;
            }
        }
        // Only the position after every section reaches here, so it is the finish row.
        return FILE_MANAGER_FINISH_ITEM;
    }

    /**
     * These setters only store references; nothing here notifies the RecyclerView, and all three
     * lists are read again on every count, type and bind call.
     */
    public void setFileCatalogList(List<FileCatalogDTO> fileCatalogList) {
        this.mFileCatalogList = fileCatalogList;
    }

    public void setFileDirectoryList(List<FileContentDTO> fileDirectoryList) {
        this.mFileDirectoryList = fileDirectoryList;
    }

    public void setFileFileList(List<FileContentDTO> fileFileList) {
        this.mFileFileList = fileFileList;
    }

    public void setOnFileManagerListItemClickListener(OnFileManagerListItemClickListener onFileManagerListItemClickListener) {
        this.mOnFileManagerListItemClickListener = onFileManagerListItemClickListener;
    }

    /**
     * For item rows, item is the bound FileCatalogDTO or FileContentDTO; this adapter sets no tag
     * on headers or on the finish row.
     */
    public interface OnFileManagerListItemClickListener{
        void onFileManagerListItemClick(View view,int viewType, Object item);
    }
}
