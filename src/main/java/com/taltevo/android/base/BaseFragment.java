/*
 * Base fragment that gives subclasses action bar access, a shared progress dialog, request
 * dispatch and debounced menu clicks. onCreate reads the display name extra from the host
 * activity's intent, and onDestroyView cancels requests tagged with this fragment, dismisses and
 * drops the progress dialog, and resets the crash reporter scene tag when it was changed. Requests
 * go through the host when it is a BaseFragmentActivity, otherwise straight to the request manager
 * with this fragment as tag.
 */
package com.taltevo.android.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.taltevo.android.app.Constant;
import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends Fragment implements Constant {

    protected String mActionBarTitle;
    /**
     * 加载loading
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Last accepted click time per menu item id, used by onOptionsItemSelected to drop rapid
     * repeats.
     */
    private Map<Integer, Long> mClickTimeMap = new HashMap<>();
    private DialogInterface.OnKeyListener mProgressDialogListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consuming back while the dialog shows keeps the back key from cancelling it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        setHasOptionsMenu(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    /**
     * Casts the host directly, so this may only be used while attached to an AppCompatActivity.
     */
    public ActionBar getSupportActionBar() {
        AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
        return appCompatActivity.getSupportActionBar();
    }

    public void setTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onDestroyView() {
        // 取消所有RestRequest
        RestRequestManager.cancelAll(this);
        hideProgress();
        // Dropping the reference makes the next showProgress build a new dialog for the current
        // activity instead of reusing one tied to the destroyed view.
        mProgressDialog = null;
        // 如果场景切换了，需要恢复Bugly的场景TAG
        if (CrashMonitorManager.isChangeSceneTag(getContext())) {
            CrashMonitorManager.resetBuglySceneTag(getContext());
        }
        super.onDestroyView();
    }

    protected boolean isFinishing() {
        // A fragment with no host activity reports true.
        return getActivity() != null ? getActivity().isFinishing() : true;
    }

    protected final View findViewById(int id) {
        View ret = null;
        // Negative ids, or a fragment without a view, return null rather than failing.
        if (id >= 0 && getView() != null) {
            ret = getView().findViewById(id);
        }
        return ret;
    }

    protected void showProgress() {
        showProgress(7);
    }

    protected void showProgress(int type) {
        showProgress(Utils.getProgressDialogMsg(type));
    }

    protected void showProgress(String message) {
        // Does nothing when the fragment is not added; otherwise reuses one dialog and only
        // updates its message.
        if (isAdded()) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // 屏蔽返回键
            mProgressDialog.setOnKeyListener(mProgressDialogListener);
            mProgressDialog.show();
        }
    }

    protected void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 统一放在BaseFragmentActivity中处理request
     */
    protected void executeRequest(Request request) {
        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)getActivity()).executeRequest(request);
        } else {
            RestRequestManager.addRequest(request, this);
        }
    }

    /**
     * 提取Intent中的参数
     */
    private void parseArguments() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent data = getActivity().getIntent();
            mActionBarTitle = data.getStringExtra("displayName");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        long tVal = System.currentTimeMillis();
        long lastSelectedItemTime = 0;

        if (mClickTimeMap.containsKey(item.getItemId()) && mClickTimeMap.get(item.getItemId()) != null) {
            lastSelectedItemTime = mClickTimeMap.get(item.getItemId());
        }

        // Only accepted clicks update the map: clicks at 1000 and 1150 ms give 150 ≤ 200, so the
        // second returns false, and one at 1250 passes since 250 > 200; a first click compares
        // against 0 and passes.
        if (tVal - lastSelectedItemTime > 200) {
            mClickTimeMap.put(item.getItemId(), tVal);
            return onOptionsItemMildSelected(item);
        } else {
            return false;
        }
    }

    /**
     * 同一菜单项两次点击间隔超过200ms时才触发
     */
    public boolean onOptionsItemMildSelected(MenuItem item) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

}
