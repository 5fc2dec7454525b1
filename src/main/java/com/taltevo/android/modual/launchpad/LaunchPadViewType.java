/*
 * Maps widget codes, mostly taken from the Widget enum, to the view classes that render them, with
 * UNSUPPORT's class as the fallback for unmatched codes.
 */
package com.taltevo.android.modual.launchpad;

import com.taltevo.android.modual.launchpad.view.ActionBar;
import com.taltevo.android.modual.launchpad.view.Banner;
import com.taltevo.android.modual.launchpad.view.Bulletin;
import com.taltevo.android.modual.launchpad.view.FeedView;
import com.taltevo.android.modual.launchpad.view.LaunchPadBaseView;
import com.taltevo.android.modual.launchpad.view.Navigator;
import com.taltevo.android.modual.launchpad.view.NewsFlash;
import com.taltevo.android.modual.launchpad.view.Newsfeed;
import com.taltevo.android.modual.launchpad.view.PostListView;
import com.taltevo.android.modual.launchpad.view.UnSupport;
import com.taltevo.rest.launchpad.Widget;

public enum LaunchPadViewType {
    NONE("", null),
    UNSUPPORT("UnSupport", UnSupport.class),
    BANNERS(Widget.BANNERS.getCode(), Banner.class),
	POST(Widget.POSTS.getCode(), PostListView.class),
    NAVIGATOR(Widget.NAVIGATOR.getCode(), Navigator.class),
    ACTIONBAR(Widget.ACTIONBARS.getCode(), ActionBar.class),
    NOTICE(Widget.BULLETINS.getCode(), Bulletin.class),
	NEWSFEED(Widget.NEWS.getCode(), Newsfeed.class),
	NEWSFLASH(Widget.NEWS_FLASH.getCode(), NewsFlash.class),
    OP_PUSH(Widget.OPPUSH.getCode(), FeedView.class);

	private String code;
	private Class<? extends LaunchPadBaseView> clazz;
    LaunchPadViewType(String code, Class<? extends LaunchPadBaseView> clazz) {
        this.code = code;
		this.clazz = clazz;
    }

	/**
	 * Scans the constants in declaration order and returns the class of the first one whose code
	 * equals the argument, so a code shared by two constants resolves to the earlier one. A null
	 * code returns null, while any other unmatched code returns UnSupport.class.
	 */
	public static Class<? extends LaunchPadBaseView> fromCode(String code) {
		if (code != null) {
			LaunchPadViewType[] types = values();
			for(LaunchPadViewType type : types) {
				if(type.getCode().equals(code)){
					return type.getClazz();
				}
			}
			return UNSUPPORT.getClazz();
		}
		return null;
	}

	public String getCode() {
 		return code;
	}

	public Class<? extends LaunchPadBaseView> getClazz() {
		return clazz;
	}

    /**
     * Counts every constant, NONE and UNSUPPORT included, so it is currently 10.
     */
    public static int getSize() {
        return values().length;
    }
}
