/*
 * Backs a RecyclerView of directory catalog rows followed by one trailing finish row. The caller
 * supplies the list with setDataList and a click listener with
 * setOnFileManagerIndexItemClickListener. getItemCount adds the tail, getItemViewType gives only
 * the last position the finish type, and onCreateViewHolder and onBindViewHolder switch on that
 * type. Binding stores each FileCatalogDTO as the row view's tag, and the click handler reads it
 * back from there for the listener.
 */
package com.taltevo.android.oa.filemanager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.oa.filemanager.adapter.holder.FileManagerIndexHolder;
import com.taltevo.rest.filemanagement.FileCatalogDTO;

import java.util.List;

/**
 * <p>文件管理-目录导航列表适配器</p>
 */
public class FileManagerIndexAdapter extends RecyclerView.Adapter {
    private static final String TAG = FileManagerIndexAdapter.class.getSimpleName();

    private OnFileManagerIndexItemClickListener mOnFileManagerIndexItemClickListener;

    private List<FileCatalogDTO> mFileCatalogDTOList;

    public FileManagerIndexAdapter(){

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 rows are catalog entries; only they get a click handler, because only they carry
        // a tag.
        if(viewType == 1){//Index item
            holder = new FileManagerIndexHolder(parent.getContext());
            final RecyclerView.ViewHolder clickHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnFileManagerIndexItemClickListener != null){
                        // The tag is set in onBindViewHolder, so this reads the catalog the holder
                        // was last bound to, also after it has been recycled.
                        mOnFileManagerIndexItemClickListener.onFileManagerIndexItemClick((FileCatalogDTO) clickHolder.itemView.getTag());
                    }
                }
            });
        }else{//Finish item
            holder = new FileManagerFinishHolder(parent.getContext());
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == 1){//Index item
            // Type 1 is returned only for positions before the finish row, so position is always a
            // valid list index here.
            FileCatalogDTO fileCatalogDTO = mFileCatalogDTOList.get(position);
            holder.itemView.setTag(fileCatalogDTO);

            FileManagerIndexHolder fileManagerIndexHolder = (FileManagerIndexHolder) holder;
            fileManagerIndexHolder.bindData(fileCatalogDTO);
            // Every row but the last catalog entry shows its divider; with 3 entries, positions 0
            // and 1 show it and position 2 hides it.
            if(position < mFileCatalogDTOList.size() - 1){//显示divider
                fileManagerIndexHolder.showDivider(true);
            }else{
                fileManagerIndexHolder.showDivider(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if(mFileCatalogDTOList != null){
            count += mFileCatalogDTOList.size();
        }

        //加一个finish尾巴
        if(count != 0){
            count +=1;
        }

        return count;
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = 1;

        // Relies on getItemCount, so the tail added there at the last position is type 2 and every
        // earlier position is type 1.
        if(position < getItemCount() - 1){
            viewType = 1;
        }else{
            viewType = 2;
        }
        return viewType;
    }

    public void setOnFileManagerIndexItemClickListener(OnFileManagerIndexItemClickListener onFileManagerIndexItemClickListener) {
        this.mOnFileManagerIndexItemClickListener = onFileManagerIndexItemClickListener;
    }

    /**
     * Stores the reference only; nothing here notifies the RecyclerView of the change.
     */
    public void setDataList(List<FileCatalogDTO> fileCatalogList) {
        this.mFileCatalogDTOList = fileCatalogList;
    }

    public interface OnFileManagerIndexItemClickListener{
        void onFileManagerIndexItemClick(FileCatalogDTO fileCatalogDTO);
    }
}
