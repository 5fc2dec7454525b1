package com.taltevo.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts one fragment, named by the extra "fragmentName"; the intent's extras are its arguments
 * and "displayName" the title.
 */
public class FragmentLaunch extends BaseFragmentActivity {
    private static final String KEY_FRAGMENT_NAME = "fragmentName";

    public static void launch(Context context, Class<? extends Fragment> fragment) {
        launch(context, fragment.getName());
    }

    public static void launch(Context context, String fragmentName) {
        launch(context, fragmentName, null);
    }

    public static void launch(Context context, String fragmentName, Bundle args) {
        Intent intent = getIntent(context, fragmentName, args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, String fragmentName, Bundle args, int requestCode) {
        activity.startActivityForResult(getIntent(activity, fragmentName, args), requestCode);
    }

    public static void launchForResult(Fragment fragment, String fragmentName, Bundle args, int requestCode) {
        fragment.startActivityForResult(getIntent(fragment.getContext(), fragmentName, args), requestCode);
    }

    private static Intent getIntent(Context context, String fragmentName, Bundle args) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(KEY_FRAGMENT_NAME, fragmentName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mActionBarTitle);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT_NAME), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** The shown fragment takes back first (closing its search, say); else the screen closes. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
