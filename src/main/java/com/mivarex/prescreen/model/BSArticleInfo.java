/*
 * Plain holder for one reply; snake-case field names match the reply's keys. Only the article list
 * has a setter, so callers can swap the list after parsing while every other field stays as read.
 */
package com.mivarex.prescreen.model;

import java.util.List;

/**
 * Article list reply of the older (snssdk) feed: ret 0 means success, data the articles.
 */
public class BSArticleInfo {
    /**
     * An int, so a reply without ret leaves it at 0, the success value.
     */
    private int ret;
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    /**
     * Null when the reply carries no data; callers must check before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Lets a caller put back a changed list, such as one with items removed, on the same reply
     * object.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String title;
        private String source;
        private long behot_time;
        private int cover_mode;
        private long group_id;
        private long item_id;
        private long ad_id;
        private String label;
        private int tip;
        private boolean clicked;
        /**
         * The words a user can pick when disliking this article; may be null or empty.
         */
        private List<FilterWordsBean> filter_words;

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public long getBehot_time() {
            return behot_time;
        }

        public int getCover_mode() {
            return cover_mode;
        }

        public long getGroup_id() {
            return group_id;
        }

        public long getItem_id() {
            return item_id;
        }

        public long getAd_id() {
            return ad_id;
        }

        public String getLabel() {
            return label;
        }

        public int getTip() {
            return tip;
        }

        public boolean isClicked() {
            return clicked;
        }

        public List<FilterWordsBean> getFilter_words() {
            return filter_words;
        }

        /**
         * One dislike reason: its id and the text shown for it.
         */
        public static class FilterWordsBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class CoverImageListBean {
        }
    }
}
