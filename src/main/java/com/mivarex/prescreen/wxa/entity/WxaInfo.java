/*
 * Holds one item's token, display name and icon URL, plus a flag that marks the list's "load more"
 * entry rather than a real item. Instances come from a database Cursor through covertFrom or from
 * the constructors. They cross process or component boundaries as a Parcelable. The Parcel
 * constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.mivarex.prescreen.wxa.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class WxaInfo implements Parcelable {
    private static final String TAG = "WxaInfo";
    // 小程序的token
    private static final String KEY_TOKEN = "token";
    // 小程序的名字
    private static final String KEY_NICKNAME = "nickname";
    // 小程序的icon url
    private static final String KEY_ICON_URL = "iconURL";

    //区分普通小程序和"小程序加载更多"item
    public boolean isLoadMore = false;

    public String iconURL;
    public String nickname;
    public String token;

    public WxaInfo(String token, String nickname, String iconURL) {
        this.iconURL = iconURL;
        this.nickname = nickname;
        this.token = token;

        this.isLoadMore = false;
    }

    /**
     * Builds the "load more" placeholder when isLoadMore is true; the three-argument constructor
     * always sets the flag to false.
     */
    public WxaInfo(String token, String nickname, String iconURL, boolean isLoadMore) {
        this.token = token;
        this.nickname = nickname;
        this.iconURL = iconURL;

        this.isLoadMore = isLoadMore;
    }

    /**
     * Reads token, nickname and iconURL, then one byte in which any nonzero value means true. This
     * must mirror writeToParcel, or each field would receive its neighbour's value.
     */
    protected WxaInfo(Parcel in) {
        this.token = in.readString();
        this.nickname = in.readString();
        this.iconURL = in.readString();
        this.isLoadMore = in.readByte() != 0;
    }

    public static final Creator<WxaInfo> CREATOR = new Creator<WxaInfo>() {
        @Override
        public WxaInfo createFromParcel(Parcel in) {
            return new WxaInfo(in);
        }

        @Override
        public WxaInfo[] newArray(int size) {
            return new WxaInfo[size];
        }
    };

    /**
     * Reads the row the cursor currently points at and looks up each column by its key name, so
     * the caller must position the cursor first. The result is never a "load more" entry.
     */
    public static WxaInfo covertFrom(Cursor cursor) {
        String token = cursor.getString(cursor.getColumnIndex(KEY_TOKEN));
        String nickname = cursor.getString(cursor.getColumnIndex(KEY_NICKNAME));
        String iconURL = cursor.getString(cursor.getColumnIndex(KEY_ICON_URL));
        Log.i(TAG, "WxaInfo token=" + token + " nickname=" + nickname + " iconURL=" + iconURL);
        return new WxaInfo(token, nickname, iconURL);
    }

    @Override
    public String toString() {
        return "WxaInfo{" +
                "token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", iconURL='" + iconURL + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.token);
        parcel.writeString(this.nickname);
        parcel.writeString(this.iconURL);
        parcel.writeByte((byte) (this.isLoadMore ? 1 : 0));
    }
}
