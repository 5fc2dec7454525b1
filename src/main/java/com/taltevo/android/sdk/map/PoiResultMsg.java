/*
 * One page of a POI search result: the current page number, the totals of pages and of POIs, and
 * the PoiMsg entries. Only the entry list has a getter.
 */
package com.taltevo.android.sdk.map;

import java.util.List;

public class PoiResultMsg {
    private int currentPageNum;
    private int totalPageNum;
    private int totalPoiNum;
    /**
     * Stored by reference exactly as passed in, and may be null until set.
     */
    private List<PoiMsg> poiInfoList;

    public void setCurrentPageNum(int currentPageNum) {
        this.currentPageNum = currentPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public void setTotalPoiNum(int totalPoiNum) {
        this.totalPoiNum = totalPoiNum;
    }

    public List<PoiMsg> getPoiInfoList() {
        return poiInfoList;
    }

    public void setPoiInfoList(List<PoiMsg> poiInfoList) {
        this.poiInfoList = poiInfoList;
    }
}
