/*
 * Lets the user pick a community, hosting one fragment at a time directly in the window's content
 * container. A fresh start shows the matching fragment. notInService swaps in the not-in-service
 * fragment, and returnResult finishes with the choice. Callers start it with either
 * actionActivityForResult overload and read the id and name extras from the result.
 */
package com.taltevo.android.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.community.fragment.CommunityMatchingFragment;
import com.taltevo.android.community.fragment.CommunityNotInServiceFragment;
import com.taltevo.rest.address.CommunityDTO;

public class CommunityChoosenActivity extends BaseFragmentActivity {
    /**
     * Holds the last fragment this instance created; after a recreate it stays null until
     * notInService runs.
     */
    private Fragment fragment;

    public static void actionActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, CommunityChoosenActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting from a fragment routes the result to that fragment's onActivityResult.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CommunityChoosenActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unless restored, starts on the matching screen; notInService later swaps it out.
        if (savedInstanceState == null) {
            matchingCommunities();
        }
    }

    private void matchingCommunities() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        String fragmentName = CommunityMatchingFragment.class.getName();
        fragment = Fragment.instantiate(this, fragmentName);
        // Tagging with the class name lets the fragment be found by tag later.
        ft.replace(android.R.id.content, fragment, fragmentName);
        ft.commit();
    }

    public void notInService() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        String fragmentName = CommunityNotInServiceFragment.class.getName();
        fragment = Fragment.instantiate(this, fragmentName);
        ft.replace(android.R.id.content, fragment, fragmentName);
        // Unlike commit, this does not throw if the activity state was already saved, though the
        // switch may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void returnResult(CommunityDTO dto) {
        // A null choice ends with RESULT_CANCELED and no data; otherwise the id and name go back
        // under fixed extra keys.
        if (dto == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("key_community_id", dto.getId());
            intent.putExtra("key_community_name", dto.getName());
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
