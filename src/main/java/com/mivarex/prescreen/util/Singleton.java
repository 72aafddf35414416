package com.mivarex.prescreen.util;

/**
 * A lazily made instance: {@link #create()} runs on the first {@link #get()}, and again after
 * {@link #clear()}.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T create();

    public final synchronized T get() {
        if (mInstance == null) {
            mInstance = create();
        }
        return mInstance;
    }

    public final synchronized void clear() {
        mInstance = null;
    }
}
