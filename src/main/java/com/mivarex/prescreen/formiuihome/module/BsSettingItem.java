/*
 * Parcelable description of one settings entry: an id, title and content resource ids, a disabled
 * flag and a preference key. writeToParcel and the Parcel constructor must process the fields in
 * the same order, and CREATOR connects that constructor to unparcelling.
 */
package com.mivarex.prescreen.formiuihome.module;

import android.os.Parcel;
import android.os.Parcelable;

public class BsSettingItem implements Parcelable {

    public static final String FIELD_ID = "id";
    public static final String FIELD_PACKAGENAME = "packageName";
    public static final String FIELD_PREFKEY = "prefKey";
    private int id;
    private int resTitleId;
    private int resContentId;
    private boolean isDisable;
    private String prefKey;

    public BsSettingItem(int id, int resTitleId, int resContentId, boolean isDisable, String prefKey) {
        this.id = id;
        this.resTitleId = resTitleId;
        this.resContentId = resContentId;
        this.isDisable = isDisable;
        this.prefKey = prefKey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResTitleId() {
        return resTitleId;
    }

    public void setResTitleId(int resTitleId) {
        this.resTitleId = resTitleId;
    }

    public int getResContentId() {
        return resContentId;
    }

    public void setResContentId(int resContentId) {
        this.resContentId = resContentId;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setDisable(boolean disable) {
        isDisable = disable;
    }

    public String getPrefKey() {
        return prefKey;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.resTitleId);
        dest.writeInt(this.resContentId);
        // Stored as a byte: 1 for disabled, 0 otherwise. The reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isDisable ? (byte) 1 : (byte) 0);
        dest.writeString(this.prefKey);
    }

    /**
     * Reads back in exactly the write order. Swapping two reads would put, say, resTitleId's value
     * into id without any error.
     */
    protected BsSettingItem(Parcel in) {
        this.id = in.readInt();
        this.resTitleId = in.readInt();
        this.resContentId = in.readInt();
        this.isDisable = in.readByte() != 0;
        this.prefKey = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR; without it the item cannot be read
     * back from a Parcel.
     */
    public static final Parcelable.Creator<BsSettingItem> CREATOR = new Parcelable.Creator<BsSettingItem>() {
        @Override
        public BsSettingItem createFromParcel(Parcel source) {
            return new BsSettingItem(source);
        }

        @Override
        public BsSettingItem[] newArray(int size) {
            return new BsSettingItem[size];
        }
    };
}
