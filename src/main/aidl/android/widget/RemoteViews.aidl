package android.widget;
parcelable RemoteViews;
