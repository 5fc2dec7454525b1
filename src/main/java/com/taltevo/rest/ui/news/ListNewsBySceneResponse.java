/*
 * Read-only result shape for a paged listing: a render URL, a Byte flag beside it, a page of
 * BriefNewsDTO items and the Long anchor for the next page. No setters or constructor are
 * declared, so every getter returns null on an instance built with the default constructor.
 */
package com.taltevo.rest.ui.news;

import com.taltevo.rest.news.BriefNewsDTO;

import java.util.List;

public class ListNewsBySceneResponse {
    private String renderUrl;
    private Byte needUseUrl;
    private List<BriefNewsDTO> newsList;
    private Long nextPageAnchor;

    public String getRenderUrl() {
        return renderUrl;
    }

    public Byte getNeedUseUrl() {
        return needUseUrl;
    }

    public List<BriefNewsDTO> getNewsList() {
        return newsList;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
