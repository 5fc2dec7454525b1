/*
 * Base class that sends news REST requests and turns their callbacks into subclass hooks. Each
 * request method wraps a command in its request type, sets a REST_* id, registers this object as
 * the callback, and hands request.call() to RequestHandler.call. Completion is forwarded to
 * onComplete and errors to onError, where the request id tells the requests apart. State changes
 * drive the progress indicator: RUNNING shows it, and DONE or QUIT hides it.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import android.app.Activity;

import com.taltevo.android.vendor.modual.newsfeed.rest.GetNewsContentRequest;
import com.taltevo.android.vendor.modual.newsfeed.rest.GetNewsDetailInfoRequest;
import com.taltevo.android.vendor.modual.newsfeed.rest.LikeNewsRequest;
import com.taltevo.android.vendor.modual.newsfeed.rest.ListNewsBySceneRequest;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.news.GetNewsContentCommand;
import com.taltevo.rest.news.GetNewsDetailInfoCommand;
import com.taltevo.rest.ui.news.ListNewsBySceneCommand;
import com.taltevo.rest.ui.news.SetNewsLikeFlagBySceneCommand;

public abstract class NewsHandler extends RequestHandler implements RestCallback {
    /**
     * These ids let onComplete and onError tell which of the four requests a callback belongs to.
     */
    public final static int REST_GET_CONTENT = 3;
    public final static int REST_GET_DETAIL = 4;
    public final static int REST_LIKE = 5;
    public final static int REST_LIST_NEWS = 6;

    public NewsHandler(Activity activity) {
        super(activity);
    }

    public void getContent(GetNewsContentCommand cmd) {
        GetNewsContentRequest request = new GetNewsContentRequest(context, cmd);
        request.setId(REST_GET_CONTENT);
        // Registering this object routes the request's completion, error and state callbacks to
        // the overrides below.
        request.setRestCallback(this);
        call(request.call());
    }

    public void getDetail(GetNewsDetailInfoCommand cmd) {
        GetNewsDetailInfoRequest request = new GetNewsDetailInfoRequest(context, cmd);
        request.setId(REST_GET_DETAIL);
        request.setRestCallback(this);
        call(request.call());
    }

    public void like(SetNewsLikeFlagBySceneCommand cmd) {
        LikeNewsRequest request = new LikeNewsRequest(context, cmd);
        request.setId(REST_LIKE);
        request.setRestCallback(this);
        call(request.call());
    }

    public void listNews(ListNewsBySceneCommand cmd, String tag) {
        ListNewsBySceneRequest request = new ListNewsBySceneRequest(context, cmd);
        request.setId(REST_LIST_NEWS);
        request.setRestCallback(this);
        // Only list requests are given a tag; the caller supplies it.
        request.setTag(tag);
        call(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Reports the response as handled by always returning true after onComplete runs.
        onComplete(request, response);
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Whether the error counts as handled is decided by onError's return value.
        return onError(request, errCode, errDesc);
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState requestState) {
        switch (requestState) {
            case QUIT:
            case DONE:
                progressHide();
                break;
            case RUNNING:
                progressShow();
                break;
            // Any other state leaves the progress display unchanged.
            default:
                break;
        }
    }
}
