package com.taltevo.android.oa.filemanager.fragment;

import android.os.Bundle;

/**
 * A file list (catalogs, a folder, search results) that its screen fills and listens to. Request
 * results: 1 with items, 0 error, -1 no network, anything else empty.
 */
public interface IFileManagerListFragment {

    interface OnItemClickListener<T> {
        void onItemClick(T object);
    }

    interface OnRequestCompeleteListener {
        void onRequestCompelete(int result);
    }

    void setParameters(Bundle bundle);

    void load();

    void reload();

    void addOnItemClickListener(OnItemClickListener l);

    void addOnRequestCompeleteListener(OnRequestCompeleteListener l);

    void clear();
}
