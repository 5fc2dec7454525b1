/*
 * Supplies a ViewPager with one page per AttachmentDescriptor, each page an inflated banner layout
 * whose NetworkImageView loads the descriptor's content URL. instantiateItem adds each page to the
 * container and returns the page itself as its key. destroyItem removes that same view, so
 * isViewFromObject can match pages by identity.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.forum.AttachmentDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>宣传栏</p>
 */
public class BannerAdapter extends PagerAdapter {
    /**
     * The constructor argument replaces this default list. A null list is tolerated by getCount,
     * which then reports zero pages.
     */
    private List<AttachmentDescriptor> bannerList = new ArrayList<>();

    public BannerAdapter(List<AttachmentDescriptor> bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(bannerList) ? 0 : bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View contentView = View.inflate(container.getContext(), R.layout.banner_page_view, null);
        final NetworkImageView img = (NetworkImageView) contentView.findViewById(R.id.banner_page);
        img.setImageMaxHeight(0);
        img.setImageMaxWidth(0);
        String bannerUrl = getBanner(position).getContentUrl();
        // When the URL is missing, no image request is made, but the URL value is still stored
        // below as the page tag.
        if (!Utils.isNullString(bannerUrl)) {
            RequestManager.applyPortrait(img, R.drawable.default_bg ,bannerUrl);
        }
        contentView.setTag(bannerUrl);
        container.addView(contentView);
        return contentView;
    }

    /**
     * 获取指定位置的banner
     */
    private AttachmentDescriptor getBanner(int i) {
        // Returns null for an empty list or for an index at or past the end, and the list element
        // otherwise; getCount keeps ViewPager positions inside that range.
        return !CollectionUtils.isEmpty(bannerList) && i < bannerList.size() ? bannerList.get(i) : null;
    }
}
