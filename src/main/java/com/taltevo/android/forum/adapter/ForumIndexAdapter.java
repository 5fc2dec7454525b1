/*
 * Pager adapter that turns launch pad items into pages. The constructor builds one fragment per
 * item up front, keyed by index in a SparseArray, and records which index holds the post list.
 * Page count, fragments, ids and titles are then read from the fragment array and the item list,
 * which hold matching indexes.
 */
package com.taltevo.android.forum.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.associationindex.FragmentActionController;
import com.taltevo.rest.launchpad.ActionType;
import com.taltevo.rest.launchpad.LaunchPadItemDTO;

import java.util.ArrayList;
import java.util.List;

public class ForumIndexAdapter extends FragmentPagerAdapter {
    private List<LaunchPadItemDTO> mLaunchPadItems = new ArrayList();
    private SparseArray<Fragment> mFragments = new SparseArray<>();
    private int forumPosition;

    public ForumIndexAdapter(FragmentManager fm, List<LaunchPadItemDTO> launchPadItems) {
        super(fm);
        if(launchPadItems!=null){
            mLaunchPadItems = launchPadItems;
        }
        int index = 0;
        for(LaunchPadItemDTO item:mLaunchPadItems){
            // The last argument is false only for the first page and true for every later one.
            mFragments.put(index,FragmentActionController.newInstance(item.getItemLabel(),item.getActionType(),item.getActionData(),index!=0));
            if(ActionType.fromCode(item.getActionType()) == ActionType.POST_LIST)  {
                // If several items are POST_LIST, the last one wins. If none is, forumPosition
                // keeps its default of 0.
                forumPosition = index;
            }
            index++;
        }
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds the tag of each fragment it adds from this id, so ids follow
        // the hashCode of each prebuilt fragment.
        return mFragments.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mLaunchPadItems.get(position).getItemLabel();
    }


    public int getForumPosition(){
        return forumPosition;
    }
}
