/*
 * Lazily creates one instance per holder and keeps it through a SoftReference. If the collector
 * clears it, get rebuilds it with createInstance under the holder's lock.
 */
package com.mivarex.prescreen.contacts;

import java.lang.ref.SoftReference;

public abstract class SoftReferenceSingleton<T> {

  private SoftReference<T> mInstance = null;

  protected abstract T createInstance();

  public final T get() {
    synchronized (this) {
      T instance;
      if (mInstance == null || (instance = mInstance.get()) == null) {
        instance = createInstance();
        mInstance = new SoftReference<>(instance);
      }
      return instance;
    }
  }

}
