/*
 * Holds one news item in public fields. fromBriefNews copies the fields that a BriefNewsDTO
 * supplies. fromBriefNewsDTO applies fromBriefNews to each element of a list. Conversion never
 * sets content, contentUrl, sourceUrl or viewCount, so they stay null.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import com.taltevo.rest.news.BriefNewsDTO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class News {
    public String newsToken;
    public String title;
    public Timestamp publishTime;
    public String content;
    public String contentUrl;
    public String sourceUrl;
    public String sourceDesc;
    public String coverUri;
    public Long viewCount;
    public Long likeCount;
    public Long childCount;
    public String contentAbstract;
    /**
     * These flags are boxed Bytes and may be null; the list adapter checks for null before
     * comparing them with their codes.
     */
    public Byte likeFlag;
    public Byte topFlag;
    public Byte commentFlag;
    public String author;

    public static News fromBriefNews(BriefNewsDTO news) {
        // Each field is copied straight from the DTO getter, so any null in the DTO stays null
        // here.
        News rtn = new News();

        rtn.newsToken = news.getNewsToken();
        rtn.title = news.getTitle();
        rtn.publishTime = news.getPublishTime();
        rtn.author = news.getAuthor();
        rtn.sourceDesc = news.getSourceDesc();
        rtn.coverUri = news.getCoverUri();
        rtn.contentAbstract = news.getContentAbstract();
        rtn.likeCount = news.getLikeCount();
        rtn.childCount = news.getChildCount();
        rtn.likeFlag = news.getLikeFlag();
        rtn.topFlag = news.getTopFlag();
        rtn.commentFlag = news.getCommentFlag();

        return rtn;
    }

    public static List<News> fromBriefNewsDTO(List<BriefNewsDTO> dtos) {
        // Null input and an empty list both return null, not an empty list, so callers must
        // null-check before iterating.
        if (dtos == null || dtos.size() == 0)
            return null;

        // The output keeps the input order, with one News per DTO.
        List<News> rtn = new ArrayList<News>();

        for (BriefNewsDTO dto : dtos) {
            rtn.add(fromBriefNews(dto));
        }
        return rtn;
    }
}
