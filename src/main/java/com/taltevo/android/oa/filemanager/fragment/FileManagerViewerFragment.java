/*
 * Routes a file to a preview-details screen and chooses which detail page to show. openFileByRoute
 * packs the name, type, Base64-encoded content URL, content URI and icon URL, the size and an
 * operation code into a route. launcherFragment is registered for that route; it decodes the
 * strings, turns the code into a download-permission flag and launches this fragment with renamed
 * keys. onViewCreated reads those keys back and replaces the container with one of four child
 * fragments. The choice depends on whether FileManagerUtil.canOpen accepts the name and whether
 * download is permitted, and each child gets this fragment's arguments unchanged.
 */
package com.taltevo.android.oa.filemanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * 文件：预览详情
 */
public class FileManagerViewerFragment extends BaseFragment {
    private static final String TAG = "FileManagerViewerFragment";
    private long mFileId;

    private long mCatalogId;
    private String mFileName;
    private String mFileUrl;
    private String mFileUri;
    private boolean mDownloadPermission;
    private long mFileSize;
    private long mFileCreateTime;

    public static void openFileByRoute(Context context, String name, String fileType, String contentUrl, String contentUri, String iconUrl, Long fileSize, Byte operationType) {
        Route.Builder builder = new Route.Builder(context);
        builder.path("zl://file-management/preview-details");
        builder.withParam("name", name);
        builder.withParam("fileType", fileType);
        // The three text values are Base64-encoded from their default-charset bytes. A value that
        // Utils.isNullString flags is sent as an empty string, and launcherFragment passes that
        // through without decoding.
        builder.withParam("contentUrl", Utils.isNullString(contentUrl) ? "" : new String(Base64.encode(contentUrl.getBytes(), Base64.DEFAULT)));
        builder.withParam("contentUri", Utils.isNullString(contentUri) ? "" : new String(Base64.encode(contentUri.getBytes(), Base64.DEFAULT)));
        builder.withParam("iconName", Utils.isNullString(iconUrl) ? "" : new String(Base64.encode(iconUrl.getBytes(), Base64.DEFAULT)));
        builder.withParam("fileSize", fileSize);
        builder.withParam("operationType", operationType);
        Router.open(builder.build());
    }

    /**
     * The annotation declares the route and the typed param names. These match the keys
     * openFileByRoute writes, so renaming either side means renaming the other.
     */
    @com.taltevo.android.annotation.Router(value = {"file-management/preview-details"}, stringParams = { "name", "fileType", "contentUrl","contentUri", "iconName"}, longParams = {"fileSize"}, byteParams = {"operationType"})
    public static void launcherFragment(final Context context, final Bundle bundle){
        String fileName = bundle.getString("name");
        String fileType = bundle.getString("fileType");
        String contentUrl = bundle.getString("contentUrl");
        String contentUri = bundle.getString("contentUri");
        String iconName = bundle.getString("iconName");
        // Missing params fall back to Bundle defaults: fileSize becomes 0 and operationType
        // becomes 0. The switch maps 0 to no download permission.
        long fileSize = bundle.getLong("fileSize");
        byte operationType = bundle.getByte("operationType");

        Bundle mBundle = new Bundle();
        mBundle.putString("file_name", fileName);
        // Decoding uses Base64.DEFAULT like the encoder, so the line breaks that encoding inserts
        // are accepted. The result is read as default-charset text.
        mBundle.putString("file_url",Utils.isNullString(contentUrl) ? "" : new String(Base64.decode(contentUrl.getBytes(), Base64.DEFAULT)));
        mBundle.putString("file_uri",Utils.isNullString(contentUri) ? "" : new String(Base64.decode(contentUri.getBytes(), Base64.DEFAULT)));
        mBundle.putString("file_icon_url",Utils.isNullString(iconName) ? "" : new String(Base64.decode(iconName.getBytes(), Base64.DEFAULT)));
        mBundle.putLong("file_size", fileSize);

        boolean downloadPermission = false;
        // Codes 1, 4, 5 and 7 grant download; 0, 2, 3, 6, 8 and any other value deny it. For
        // example, operationType 4 puts download_permision true.
        switch (operationType){
            case 0:
                downloadPermission = false;
                break;
            case 1:
                downloadPermission = true;
                break;
            case 2:
                downloadPermission = false;
                break;
            case 3:
                downloadPermission = false;
                break;
            case 4:
                downloadPermission = true;
                break;
            case 5:
                downloadPermission = true;
                break;
            case 6:
                downloadPermission = false;
                break;
            case 7:
                downloadPermission = true;
                break;
            case 8:
                downloadPermission = false;
                break;
            default:
                downloadPermission = false;
                break;
        }
        // The key is spelled download_permision, and parseArgument reads the same spelling, so
        // both must change together.
        mBundle.putBoolean("download_permision", downloadPermission);


        // The new bundle uses file_name, file_url, file_uri, file_icon_url, file_size and
        // download_permision, which are the keys parseArgument reads.
        FragmentLaunch.launch(context, FileManagerViewerFragment.class.getName(), mBundle);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filemanager_viewer, null);
    }


    @Override
    public void onDestroyView() {
        RestRequestManager.cancelAll(this.toString());
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //get argument
        parseArgument();

        //根据文件的类型、下载权限，进入不同类型的文件详情界面
        boolean canOpen = FileManagerUtil.canOpen(mFileName);
        // There are four branches. If canOpen is true, CanDownloadAndCanOpen is used with
        // permission and NotDownloadAndCanOpen without it. If canOpen is false,
        // CanDownloadAndNotOpen or NotDownloadAndNotOpen is used. Each replace() swaps whatever is
        // in frame_filemanager_container, and commit() is asynchronous, so the child appears after
        // this method returns.
        if(canOpen){
            //可下载，可打开
            if(mDownloadPermission){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FileManagerCanDownloadAndCanOpenFragment();
                // The child receives this fragment's own arguments, so it sees the same keys
                // launcherFragment built.
                fragment.setArguments(getArguments());
                transaction.replace(R.id.frame_filemanager_container, fragment).commit();
            }else {
                //可打开，不可下载
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FileManagerNotDownloadAndCanOpenFragment();
                fragment.setArguments(getArguments());
                transaction.replace(R.id.frame_filemanager_container, fragment).commit();
            }

        }else {
            //可下载，不可打开
            if(mDownloadPermission){
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FileManagerCanDownloadAndNotOpenFragment();
                fragment.setArguments(getArguments());
                transaction.replace(R.id.frame_filemanager_container, fragment).commit();
            }else {
                //不可下载，不可打开
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = new FileManagerNotDownloadAndNotOpenFragment();
                fragment.setArguments(getArguments());
                transaction.replace(R.id.frame_filemanager_container, fragment).commit();
            }
        }

    }

    private void parseArgument(){
        Bundle bundle = this.getArguments();
        if(null != bundle){
            // launcherFragment puts no file_id, catalog_id or file_create_time, so on the route
            // path those fields read as 0.
            mDownloadPermission = bundle.getBoolean("download_permision");
            mFileId = bundle.getLong("file_id");
            mCatalogId = bundle.getLong("catalog_id");
            mFileName = bundle.getString("file_name");
            mFileUrl = bundle.getString("file_url");
            mFileUri = bundle.getString("file_uri");
            mFileSize = bundle.getLong("file_size");
            mFileCreateTime = bundle.getLong("file_create_time");
        }

        // setTitle runs even when there are no arguments; in that case mFileName is null.
        setTitle(mFileName);
    }
}
