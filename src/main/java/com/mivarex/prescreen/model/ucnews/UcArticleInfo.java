/*
 * Holder for one article of the UC reply, with nested classes mirroring its nested objects. Only
 * style_type and clicked have setters, so those are the two values the list may change after
 * parsing. clicked is transient: Gson skips transient fields by default, so it never comes from a
 * reply and starts false.
 */
package com.mivarex.prescreen.model.ucnews;

import java.util.List;

/**
 * One article of the UC feed as the reply gives it (field names are the reply's keys); clicked is
 * the list's own read mark.
 */
public class UcArticleInfo {
    private String title;
    private String url;
    private String source_name;
    private long publish_time;
    private int cmt_cnt;
    private int item_type;
    private int style_type;
    private String show_impression_url;
    /**
     * Null when the reply has no thumbnails; a caller must check before reading an index.
     */
    private List<ThumbnailInfo> thumbnails;
    /**
     * Null when the reply has no videos.
     */
    private List<VideoInfo> videos;
    private BottomLeftMarkInfo bottom_left_mark;
    /**
     * Null for an ordinary article.
     */
    private AdContentInfo ad_content;
    /**
     * Kept only in memory while the list shows it; not written back when the object is serialised.
     */
    private transient boolean clicked;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSource_name() {
        return source_name;
    }

    /**
     * Publish time in ms.
     */
    public long getPublish_time() {
        return publish_time;
    }

    public int getCmt_cnt() {
        return cmt_cnt;
    }

    public int getItem_type() {
        return item_type;
    }

    public int getStyle_type() {
        return style_type;
    }

    /**
     * Lets the list override the layout style the reply gave.
     */
    public void setStyle_type(int style_type) {
        this.style_type = style_type;
    }

    public String getShow_impression_url() {
        return show_impression_url;
    }

    public List<ThumbnailInfo> getThumbnails() {
        return thumbnails;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public BottomLeftMarkInfo getBottom_left_mark() {
        return bottom_left_mark;
    }

    public AdContentInfo getAd_content() {
        return ad_content;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Only the image URL of a thumbnail is read.
     */
    public static class ThumbnailInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class VideoInfo {
        /**
         * Length in ms.
         */
        private int length;

        public int getLength() {
            return length;
        }
    }

    /**
     * Only the mark's text is read.
     */
    public static class BottomLeftMarkInfo {
        private String mark;

        public String getMark() {
            return mark;
        }
    }

    /**
     * The ad's report URLs, each a JSON array of URLs held in a string.
     */
    public static class AdContentInfo {
        private String click_ad_url_array;
        private String show_ad_url_array;

        public String getClick_ad_url_array() {
            return click_ad_url_array;
        }

        public String getShow_ad_url_array() {
            return show_ad_url_array;
        }
    }
}
