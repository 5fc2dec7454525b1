/*
 * Sends a SetNewsLikeFlagBySceneCommand to /ui/news/setNewsLikeFlagByScene; unlike the other news
 * requests it sets no response class, so it keeps whatever RestRequestBase uses.
 */
package com.taltevo.android.vendor.modual.newsfeed.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.news.SetNewsLikeFlagBySceneCommand;

/**
 * 点赞资讯
 */
public class LikeNewsRequest extends RestRequestBase{

    public LikeNewsRequest(Context context, SetNewsLikeFlagBySceneCommand cmd) {
        super(context, cmd);
        this.setApi("/ui/news/setNewsLikeFlagByScene");
    }
}
