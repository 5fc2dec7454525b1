// Stand-in for the Baidu search SDK (not served by any registry): one page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private int currentPageNum;
    private int totalPageNum;
    private int totalPoiNum;
    private List<PoiInfo> allPoi;

    PoiResult(int currentPageNum) {
        this.currentPageNum = currentPageNum;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
