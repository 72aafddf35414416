package com.mivarex.prescreen.model;

/**
 * Access-token reply of the older feed: ret 0 with data.access_token on success, else msg.
 */
public class BSAccessTokenInfo {
    private int ret;
    private String msg;
    public DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public static class DataBean {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
