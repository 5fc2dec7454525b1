/*
 * Builds the pages of an activity's detail pager once, in the constructor: a web page for the post
 * content, an achievements web page when the activity has any, and a comments page when the post
 * supports interaction. Titles and fragments are stored under the same index keys, which getCount,
 * getItem and getPageTitle read. The current page index is only stored here, so the host must keep
 * it updated as the user switches pages.
 */
package com.taltevo.android.modual.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.modual.activity.ActivityUtils;
import com.taltevo.android.modual.activity.fragment.EvaluateFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.activity.ActivityDTO;
import com.taltevo.rest.forum.InteractFlag;
import com.taltevo.rest.forum.PostDTO;

public class ActivityDetailAdapter extends FragmentPagerAdapter {

    private SparseArray<Fragment> fragments;
    private int mCurrentItemIndex = 0;
    /**
     * Holds the index the comments page would take even when that page is not added; in that case
     * it equals getCount().
     */
    public int indexOfEvaluateFragment = 0;
    public SparseArray<String> stringSparseArray = new SparseArray<>();
    private EvaluateFragment evaluateFragment;

    public ActivityDetailAdapter(FragmentManager fm, String postDTOJson, ActivityDTO activityDTO) {
        super(fm);
        fragments = new SparseArray<>();

        PostDTO mPostDTO = GsonHelper.fromJson(postDTOJson, PostDTO.class);
        int index = 0;

        // 详情
        stringSparseArray.append(index, "详情");
        fragments.append(index, WebViewFragment.newInstance(mPostDTO.getContentUrl(),null,true));
        index++;

        // 成果展示
        if (!ActivityUtils.isAchievementEmpty(activityDTO)){
            stringSparseArray.append(index, "成果展示");
            fragments.append(index, WebViewFragment.newInstance(ActivityUtils.getAchievementUrl(activityDTO),null,true));
            index++;
        }

        // Example: with achievements and comments the pages are 0 detail, 1 achievements, 2
        // comments, so this is 2; without achievements it is 1.
        indexOfEvaluateFragment = index;

        // 评论
        InteractFlag interactFlag = InteractFlag.fromCode(mPostDTO.getInteractFlag());
        if (interactFlag == InteractFlag.SUPPORT) {
            if (mPostDTO.getChildCount() == null || mPostDTO.getChildCount() == 0){
                stringSparseArray.append(index, "评论");
            }else {
                // A child count of 5 gives the base label followed by (5); a null or zero count
                // shows the bare label.
                stringSparseArray.append(index, "评论(" + mPostDTO.getChildCount() + ")");
            }
            evaluateFragment = EvaluateFragment.newInstance(postDTOJson);
            fragments.append(index, evaluateFragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stringSparseArray.get(position);
    }

    public int getIndexOfEvaluateFragment() {
        return indexOfEvaluateFragment;
    }

    public Fragment getCurrentItem() {
        // Returns the fragment at the last stored index, so it only matches the visible page if
        // setmCurrentItemIndex is kept in sync.
        return getItem(mCurrentItemIndex);
    }

    public int geCurrentItemIndex() {
        return mCurrentItemIndex;
    }

    public void setmCurrentItemIndex(int mCurrentItemIndex) {
        this.mCurrentItemIndex = mCurrentItemIndex;
    }

    public void onEvaluateLoadMore() {
        // The comments fragment exists only when interaction is supported; otherwise the request
        // is dropped.
        if (evaluateFragment != null) {
            evaluateFragment.onLoadMore();
        }
    }
}
