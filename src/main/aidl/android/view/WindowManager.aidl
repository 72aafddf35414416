package android.view;
parcelable WindowManager.LayoutParams;
