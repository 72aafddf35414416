/*
 * Wraps an AlertDialog builder with chainable setters and ties the dialog's lifetime to a
 * SystemCloseDialogsReceiver. The setters only configure the builder. show builds a fresh dialog
 * and installs this object as its show and dismiss listener, so caller listeners are held
 * separately and forwarded. onShow creates the receiver and onDismiss stops and clears it. The
 * receiver's callback dismisses the dialog, which in turn runs onDismiss.
 */
package com.mivarex.prescreen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.ListAdapter;

import com.mivarex.prescreen.quickstart.SystemCloseDialogsReceiver;

import miui.app.AlertDialog;

/**
 * 利用{@link AlertDialog}实现的窗口对话框。
 * 对话框显示时创建{@link SystemCloseDialogsReceiver}，收到系统关闭对话框的通知时关闭当前对话框，
 * 对话框消失时停止该接收器。
 */
public class WindowDialog implements SystemCloseDialogsReceiver.OnSystemCloseDialogsListener,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    private AlertDialog mDialog;
    private Context mContext;
    private AlertDialog.Builder mBuilder;

    private DialogInterface.OnShowListener mOnShowListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private SystemCloseDialogsReceiver mSystemCloseDialogsReceiver;

    public WindowDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(mContext);
    }

    public WindowDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public WindowDialog setTitle(@StringRes int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    public WindowDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public WindowDialog setMessage(@StringRes int resId) {
        mBuilder.setMessage(resId);
        return this;
    }

    public WindowDialog setPositiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(resId, listener);
        return this;
    }

    public WindowDialog setNegativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resId, listener);
        return this;
    }

    public WindowDialog setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    public WindowDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    /**
     * Each call creates a new dialog from the current builder settings and replaces mDialog, so
     * setters called after show only affect the next show.
     */
    public void show() {
        mDialog = mBuilder.create();
        mDialog.setOnShowListener(this);
        mDialog.setOnDismissListener(this);
        mDialog.show();
    }

    /**
     * Stored rather than passed to the dialog, whose own listener slot holds this object. It is
     * read at callback time, so setting it after show still takes effect.
     */
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * False before the first show, since mDialog is only assigned there.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void onSystemCloseDialogs() {
        // Dismissing goes through onDismiss below, which stops the receiver.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The null check keeps a single receiver if onShow fires again before a dismiss.
        if (mSystemCloseDialogsReceiver == null) {
            mSystemCloseDialogsReceiver = new SystemCloseDialogsReceiver(mContext);
            mSystemCloseDialogsReceiver.setOnSystemCloseDialogsListener(this);
        }
        if (mOnShowListener != null) {
            mOnShowListener.onShow(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field lets the next show create a new receiver.
        if (mSystemCloseDialogsReceiver != null) {
            mSystemCloseDialogsReceiver.stop();
            mSystemCloseDialogsReceiver = null;
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
