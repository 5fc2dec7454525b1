/*
 * Builds a tabbed screen: a ViewPager is filled by HackerSpacePagerAdapter from the launching
 * intent's type, forumId, tag and categoryId extras, and a TabLayout is bound to that pager to
 * draw the tab strip.
 */
package com.taltevo.android.vendor.modual.hackerspace;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.hackerspace.adapter.HackerSpacePagerAdapter;

/**
 * The maker zone (route park-service/maker-zone): settle-in information, the zone's forum and
 * its exchange hall, as tabs.
 */
public class HackerSpaceActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacker_space);
        // mActionBarTitle comes from BaseFragmentActivity; when it is null, the title is left as
        // it was.
        if (mActionBarTitle != null) {
            setTitle(mActionBarTitle);
        }
        Intent intent = getIntent();
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the visible one alive, so nearby tabs are not
        // rebuilt when the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        // Missing extras fall back to 0 for type, forumId and categoryId, and to null for tag; the
        // adapter receives them unchanged.
        viewPager.setAdapter(new HackerSpacePagerAdapter(getSupportFragmentManager(), intent.getByteExtra("type", (byte) 0),
                intent.getLongExtra("forumId", 0), intent.getStringExtra("tag"), intent.getLongExtra("categoryId", 0)));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
