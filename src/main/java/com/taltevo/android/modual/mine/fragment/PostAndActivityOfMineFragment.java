/*
 * Hosts a tabbed pager of the user's posts and activities in either a mine or a favorite mode. The
 * mode comes from the hosting activity's intent extra, chooses the screen title, and is passed to
 * the pager adapter that builds the pages under the child fragment manager. The tab strip is then
 * bound to the pager.
 */
package com.taltevo.android.modual.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.mine.adapter.PostAndActivityOfMineFragmentPagerAdapter;
import com.taltevo.android.vendor.main.adapter.ServicePagerHelper;

public class PostAndActivityOfMineFragment extends BaseFragment {

    private ViewPager mViewPager;
    public static final String KEY_ACTION_TYPE = "action_type";
    /**
     * Values read under KEY_ACTION_TYPE; the mine mode is also the default when the extra is
     * missing.
     */
    public static final int ACTION_TYPE_MINE = 1;
    public static final int ACTION_TYPE_FAVORITE = 2;

    /**
     * Puts the mode in a bundle for FragmentLaunch; parseArgument reads it back from the host
     * activity's intent, not from getArguments.
     */
    public static void actionActivity(Context context, int actionType) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_ACTION_TYPE, actionType);
        FragmentLaunch.launch(context, PostAndActivityOfMineFragment.class.getName(), bundle);
    }

    private ServicePagerHelper mTabs;
    private PostAndActivityOfMineFragmentPagerAdapter mPostAndActivityOfMineFragmentPagerAdapter;

    private int actionType = ACTION_TYPE_MINE;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_post, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode must be parsed first, because initViews passes actionType to the pager adapter.
        parseArgument();
        initViews(view);
    }

    private void initViews(View view) {
        mTabs = (ServicePagerHelper) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Pages are managed by this fragment's child fragment manager.
        mPostAndActivityOfMineFragmentPagerAdapter = new PostAndActivityOfMineFragmentPagerAdapter(getContext(),
                getChildFragmentManager(), actionType);
        mViewPager.setAdapter(mPostAndActivityOfMineFragmentPagerAdapter);

        mTabs.setShouldExpand(true);
        mTabs.setViewPager(mViewPager);
    }
    private void parseArgument() {
        // An unknown value sets no title but is still passed to the pager adapter.
        actionType = getActivity().getIntent().getIntExtra(KEY_ACTION_TYPE, ACTION_TYPE_MINE);
        switch (actionType) {
            case ACTION_TYPE_MINE:
                setTitle(R.string.menu_share_of_mine);
                break;

            case ACTION_TYPE_FAVORITE:
                setTitle(R.string.menu_favotite_of_mine);
                break;

            default:
                break;
        }
    }
}
