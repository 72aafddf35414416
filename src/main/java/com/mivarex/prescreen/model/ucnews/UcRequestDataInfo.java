package com.mivarex.prescreen.model.ucnews;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Reply of single_channel_list: code and data.status are 0 on success; data.data holds the
 * articles keyed by id and the items giving their order.
 */
public class UcRequestDataInfo {
    private int code;
    private ResultInfo data;

    public int getCode() {
        return code;
    }

    public ResultInfo getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UcRequestDataInfo{code=" + code + ", status=" + (data == null ? null : data.status) + "}";
    }

    public static class ResultInfo {
        private int status;
        private ChannelData data;

        public int getStatus() {
            return status;
        }

        public ChannelData getData() {
            return data;
        }
    }

    public static class ChannelData {
        private JsonObject articles;
        private List<UcItemInfo> items;

        public JsonObject getArticles() {
            return articles;
        }

        public List<UcItemInfo> getItems() {
            return items;
        }
    }
}
