/*
 * Builds a two-page pager for the user's own posts and activities, with page 0 a PostShotsFragment
 * and page 1 a delayed MyActivitiesFragment. The constructor maps actionType to one number that is
 * passed both to the post fragment and, through a bundle, to the activities fragment. Page titles
 * come from two string resources, keyed by the same positions as the fragments.
 */
package com.taltevo.android.modual.mine.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.forum.fragment.PostShotsFragment;
import com.taltevo.android.modual.mine.fragment.MyActivitiesFragment;

public class PostAndActivityOfMineFragmentPagerAdapter extends FragmentPagerAdapter {

    private final static int FRAGMENT_TOPIC = 0;
    private final static int FRAGMENT_ACTIVITY = 1;
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private SparseArray<String> items;

    public PostAndActivityOfMineFragmentPagerAdapter(Context context, FragmentManager fm, int actionType) {
        super(fm);
        Bundle bundle = new Bundle();
        // An actionType of 2 gives the value 1 to both fragments; any other value, such as 0 or 1,
        // gives 2.
        switch (actionType) {
            case 2:
                bundle.putInt("action_type", 1);
                fragments.append(FRAGMENT_TOPIC, PostShotsFragment.newInstance(1));
                break;
            default:
                bundle.putInt("action_type", 2);
                fragments.append(FRAGMENT_TOPIC, PostShotsFragment.newInstance(2));
                break;
        }

        // The bundle must already be filled by the switch above, because it is handed over here.
        fragments.append(FRAGMENT_ACTIVITY, FragmentDelayer.newInstance(MyActivitiesFragment.class.getName(), bundle));

        items = new SparseArray<>();
        items.append(FRAGMENT_TOPIC, context.getString(R.string.forum_post_general));
        items.append(FRAGMENT_ACTIVITY, context.getString(R.string.forum_post_activity));
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are filled, so any other position makes SparseArray.get return
        // null.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Both pages are appended unconditionally in the constructor, so this is always 2.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position);
    }


}
