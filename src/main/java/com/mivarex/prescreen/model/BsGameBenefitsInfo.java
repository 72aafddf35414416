/*
 * Holds a game-benefits response: a Code, a Message and a Data list with one entry per game. Each
 * entry gives a package name, an app name, an icon string and two counters, Limit and Count.
 * Accessors store and return values as given, the list included, and unset ints read as 0.
 */
package com.mivarex.prescreen.model;

import java.util.List;

public class BsGameBenefitsInfo {

    private int      Code;
    private String   Message;
    private List<DataBean> Data;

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

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * One game entry. Limit and Count are plain ints, and no relation between them is checked
     * here.
     */
    public static class DataBean {

        private String PkgName;
        private String AppName;
        private String AppIcon;
        private int    Limit;
        private int    Count;

        public String getPkgName() {
            return PkgName;
        }

        public void setPkgName(String PkgName) {
            this.PkgName = PkgName;
        }

        public String getAppName() {
            return AppName;
        }

        public void setAppName(String AppName) {
            this.AppName = AppName;
        }

        public String getAppIcon() {
            return AppIcon;
        }

        public void setAppIcon(String AppIcon) {
            this.AppIcon = AppIcon;
        }

        public int getLimit() {
            return Limit;
        }

        public void setLimit(int Limit) {
            this.Limit = Limit;
        }

        public int getCount() {
            return Count;
        }

        public void setCount(int Count) {
            this.Count = Count;
        }
    }
}
