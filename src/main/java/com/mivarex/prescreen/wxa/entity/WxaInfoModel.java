/*
 * Carries the same item data as WxaInfo, but keeps the fields private behind getters and setters
 * and adds a no-argument constructor so an instance can be built field by field. Its Parcel layout
 * puts the "load more" byte first, then token, nickname and iconURL. Its parcels therefore cannot
 * be read as WxaInfo parcels, and WxaInfo parcels cannot be read as these.
 */
package com.mivarex.prescreen.wxa.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WxaInfoModel implements Parcelable {

    private static final String
            KEY_TOKEN = "token",
            KEY_NICKNAME = "nickname",
            KEY_ICON_URL = "iconURL";

    private String iconURL;
    private String nickname;
    private String token;
    private boolean isLoadMore;

    /**
     * Leaves every string null and the flag false until the setters are called.
     */
    public WxaInfoModel() {

    }

    public WxaInfoModel(String token, String nickname, String iconURL) {
        this.token = token;
        this.nickname = nickname;
        this.iconURL = iconURL;
        this.isLoadMore = false;
    }

    /**
     * Must read in the same order that writeToParcel writes: the flag byte (nonzero means true),
     * then the three strings.
     */
    protected WxaInfoModel(Parcel in) {
        isLoadMore = in.readByte() != 0;
        token = in.readString();
        nickname = in.readString();
        iconURL = in.readString();
    }

    public static final Creator<WxaInfoModel> CREATOR = new Creator<WxaInfoModel>() {
        @Override
        public WxaInfoModel createFromParcel(Parcel in) {
            return new WxaInfoModel(in);
        }

        @Override
        public WxaInfoModel[] newArray(int size) {
            return new WxaInfoModel[size];
        }
    };

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isLoadMore ? 1 : 0));
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(iconURL);
    }
}
