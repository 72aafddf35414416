/*
 * Holds one quick-start shortcut, both as a row of the quickStart table keyed by packageName and
 * as a Parcelable that can pass between Android components. The Parcel constructor and
 * writeToParcel move the same ten stored fields in the same order. nextOrder picks the order value
 * for a shortcut appended to a shown list.
 */
package com.mivarex.prescreen.database.quickstart;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.mivarex.prescreen.quickstart.ContactManager;

import java.util.List;

@Entity(tableName = "quickStart", primaryKeys = {"packageName"})
public class QuickStart implements Parcelable{

    // Primary key, so a write with the same value replaces the stored row. It starts as an empty
    // string because the key column is non-null.
    @ColumnInfo(name = "packageName")
    @NonNull
    public String packageName = "";

    @ColumnInfo(name = "realPackageName")
    public String realPackageName;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "orderDefault")
    public int orderDefault;

    // Stored in column quickStartOrder, which is the column the DAO queries sort by.
    @ColumnInfo(name = "quickStartOrder")
    public int order;

    @ColumnInfo(name = "show")
    public int show;

    @ColumnInfo(name = "intent")
    public String intent;

    @ColumnInfo(name = "icon")
    public String icon;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "subTitle")
    public String subTitle;

    // Not a column and not written to the parcel, so it is null on every object read from the
    // database or from a parcel.
    @Ignore
    public ContactManager.ContactInfo contactInfo;

    public QuickStart() {
    }

    // Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
    // every later value.
    protected QuickStart(Parcel in) {
        packageName = in.readString();
        realPackageName = in.readString();
        type = in.readString();
        orderDefault = in.readInt();
        order = in.readInt();
        show = in.readInt();
        intent = in.readString();
        icon = in.readString();
        title = in.readString();
        subTitle = in.readString();
    }

    public static final Creator<QuickStart> CREATOR = new Creator<QuickStart>() {
        @Override
        public QuickStart createFromParcel(Parcel in) {
            return new QuickStart(in);
        }

        @Override
        public QuickStart[] newArray(int size) {
            return new QuickStart[size];
        }
    };

    /**
     * The order for an item added to the shown list: one above the highest shown order, or 1 when
     * none is shown, as stored orders count from 1. Removals leave gaps, so the list size won't do.
     */
    public static int nextOrder(List<QuickStart> shown) {
        // Worked example: orders 1, 2 and 5 give 6, and an empty list gives 1.
        int order = 1;
        for (QuickStart qs : shown) {
            order = Math.max(order, qs.order + 1);
        }
        return order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(realPackageName);
        dest.writeString(type);
        dest.writeInt(orderDefault);
        dest.writeInt(order);
        dest.writeInt(show);
        dest.writeString(intent);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeString(subTitle);
    }
}
