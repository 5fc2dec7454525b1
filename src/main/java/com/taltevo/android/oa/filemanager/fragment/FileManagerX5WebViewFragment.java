package com.taltevo.android.oa.filemanager.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltevo.android.base.BaseFragment;

import java.io.File;

/**
 * Shows a local text, web or picture file in a web view.
 */
public class FileManagerX5WebViewFragment extends BaseFragment {

    /**
     * Use this factory: onCreateView expects an arguments bundle holding "path", and without it
     * getArguments() is null and the call fails.
     */
    public static FileManagerX5WebViewFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        FileManagerX5WebViewFragment fragment = new FileManagerX5WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null path makes the File constructor throw NullPointerException.
        File file = new File(getArguments().getString("path"));
        // The title is only the last path segment, e.g. "/a/b/report.txt" gives "report.txt".
        setTitle(file.getName());
        WebView webView = new WebView(getContext());
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(file).toString());
        return webView;
    }
}
