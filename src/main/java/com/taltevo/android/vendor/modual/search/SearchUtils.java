/*
 * Opens the detail screen for one search result, choosing the target by its content type compared
 * case-insensitively. News and activity rows open app routes, launch pad rows go through
 * DispatchingController with their action type and data, and shop rows open their shop URL; any
 * other type opens a forum post route.
 */
package com.taltevo.android.vendor.modual.search;

import android.app.Activity;
import android.text.TextUtils;

import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.dispatcher.DispatchingController;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.router.Route;
import com.taltevo.android.router.Router;
import com.taltevo.android.vendor.modual.search.model.SearchResultDto;
import com.taltevo.rest.search.SearchContentType;

public class SearchUtils {
    public static void gotoDetail(Activity activity, SearchResultDto searchResultDto) {
        // A null row or one without a content type opens nothing.
        if (searchResultDto == null || searchResultDto.getContentType() == null) {
            return;
        }

        if (searchResultDto.getContentType().equalsIgnoreCase(SearchContentType.NEWS.getCode())) { //新闻类型
            Route route = new Route.Builder(activity)
                    .path("zl://community-news/d")
                    .withParam("newsToken", searchResultDto.getNewsToken()).build();
            Router.open(route);
        } else if (searchResultDto.getContentType().equalsIgnoreCase(SearchContentType.ACTIVITY.getCode())) { //活动类型
            Route route = new Route.Builder(activity)
                    .path("zl://activity/d")
                    .withParam("forumId", searchResultDto.getForumId())
                    .withParam("topicId", searchResultDto.getId()).build();
            Router.open(route);
        } else if (searchResultDto.getContentType().equalsIgnoreCase(SearchContentType.LAUNCHPADITEM.getCode())) { //启动小图标的类型
            DispatchingController.forward(
                    activity,
                    searchResultDto.getActionType(),
                    "",
                    searchResultDto.getActionData());
        } else if (searchResultDto.getContentType().equalsIgnoreCase(SearchContentType.SHOP.getCode())) { //商家
            // A shop with no URL only shows a not-found toast.
            if (TextUtils.isEmpty(searchResultDto.getShopUrl())) {
                ToastManager.showToastShort(activity, "未找到该店铺");
            } else {
                UrlHandler.redirect(activity, searchResultDto.getShopUrl());
            }
        } else { //论坛帖子
            // Any content type not matched above, including unknown ones, ends here and opens the
            // post with its forum id and topic id.
            Route route = new Route.Builder(activity).path("zl://post/d")
                    .withParam("forumId", searchResultDto.getForumId())
                    .withParam("topicId", searchResultDto.getId()).build();
            Router.open(route);
        }
    }
}
