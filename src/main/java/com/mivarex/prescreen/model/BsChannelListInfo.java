/*
 * Holds a channel-list response: a Code, a Message, and Data wrapping a list of channels. Each
 * channel has a ChannelId and one LangsBean per country and language carrying the Title.
 * isDataRepeat is an extra flag beside the response fields, reached only through its own
 * accessors. All accessors store and return the given objects and lists directly, with no copying
 * or checks, and fields never set stay null, 0 or false.
 */
package com.mivarex.prescreen.model;

import java.util.List;

public class BsChannelListInfo {

    /**
     * The capitalized field names are kept as they stand. A mapper that binds JSON keys by field
     * name depends on them, so renaming a field changes which key it reads.
     */
    private int      Code;
    private String   Message;
    private DataBean Data;
    private boolean isDataRepeat;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public boolean isDataRepeat() {
        return isDataRepeat;
    }

    public void setDataRepeat(boolean dataRepeat) {
        isDataRepeat = dataRepeat;
    }

    public static class DataBean {
        private List<ChannelBean> Channel;

        public List<ChannelBean> getChannel() {
            return Channel;
        }

        public void setChannel(List<ChannelBean> Channel) {
            this.Channel = Channel;
        }

        /**
         * One channel, where Langs lists its titles per language and stays null if never set.
         */
        public static class ChannelBean {

            private String                                                                ChannelId;
            private List<LangsBean> Langs;

            public String getChannelId() {
                return ChannelId;
            }

            public void setChannelId(String ChannelId) {
                this.ChannelId = ChannelId;
            }

            public List<LangsBean> getLangs() {
                return Langs;
            }

            public void setLangs(List<LangsBean> Langs) {
                this.Langs = Langs;
            }

            public static class LangsBean {

                private String Country;
                private String Language;
                private String Title;

                public String getCountry() {
                    return Country;
                }

                public void setCountry(String Country) {
                    this.Country = Country;
                }

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getTitle() {
                    return Title;
                }

                public void setTitle(String Title) {
                    this.Title = Title;
                }
            }
        }

    }
}
