/*
 * Caches three lists of quick-start entries in a process-wide singleton: all shown entries, hidden
 * entries of type "qs", and hidden entries of type "tools". Each getter loads its list through a
 * content provider call the first time it finds the list empty. It runs that call on the disk IO
 * executor and blocks the caller until the call returns. initContext must run before the first
 * getDefault, because the constructor reads the static context, and clear drops the instance so
 * the next getDefault builds one with empty caches.
 */
package com.mivarex.prescreen.quickstart;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.mivarex.prescreen.core.TaskManager;
import com.mivarex.prescreen.database.quickstart.QuickStart;
import com.mivarex.prescreen.formiuihome.util.PreScreenProviderUtils;
import com.mivarex.prescreen.util.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;

public class QuickStartExpandManager {

    /**
     * Singleton builds the instance on the first get and returns that same one until clear is
     * called.
     */
    private static final Singleton<QuickStartExpandManager> gDefault = new Singleton<QuickStartExpandManager>() {
        @Override
        protected QuickStartExpandManager create() {
            return new QuickStartExpandManager();
        }
    };
    /**
     * Static, so it outlives clear, and only the first context given to initContext is kept.
     */
    private static Context mContext;
    private List<QuickStart> mShowQsList = new ArrayList<>();
    private List<QuickStart> mHideQsList = new ArrayList<>();
    private List<QuickStart> mToolsQsList = new ArrayList<>();
    private ContentResolver mContentResolver;

    /**
     * Throws IllegalStateException when initContext has not run, which reaches the caller through
     * the first getDefault.
     */
    public QuickStartExpandManager() {
        if (mContext == null) {
            throw new IllegalStateException("Error: context is null");
        }
        mContentResolver = mContext.getContentResolver();
    }

    public static void initContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    public static QuickStartExpandManager getDefault() {
        return gDefault.get();
    }

    public static void clear() {
        gDefault.clear();
    }

    /**
     * Returns the cached list object itself, so callers that change it change the cache; while the
     * list is empty, every call queries the provider again.
     */
    public List<QuickStart> getShowList() {
        if (mShowQsList.isEmpty()) {
            //通过Provider查询，更新内存
            try {
                Callable<List<QuickStart>> callable = new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        Bundle bundle = PreScreenProviderUtils.call(mContext, "query_all_show_quick_start", null, null);
                        List<QuickStart> list = new ArrayList<>();
                        if (bundle != null) {
                            // The class loader lets the bundle unmarshal the QuickStart
                            // parcelables in the result.
                            bundle.setClassLoader(QuickStart.class.getClassLoader());
                            if (bundle.containsKey("key_quick_start_list")) {
                                list = bundle.getParcelableArrayList("key_quick_start_list");
                            }
                        }
                        return list;
                    }
                };
                FutureTask<List<QuickStart>> futureTask = new FutureTask<>(callable);
                // The cast needs diskIO to be an ExecutorService, and get blocks the calling
                // thread until the provider call has run on that executor.
                ExecutorService executorService = (ExecutorService) TaskManager.getDefault().diskIO();
                executorService.submit(futureTask);
                List<QuickStart> list = futureTask.get();
                mShowQsList.clear();
                mShowQsList.addAll(list);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mShowQsList;
    }

    public List<QuickStart> getHideList() {
        if (mHideQsList.isEmpty()) {
            try {
                Callable<List<QuickStart>> callable = new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        Bundle bundle = new Bundle();
                        // Hidden entries are those with show 0; getToolsList sends the same
                        // arguments with type "tools".
                        bundle.putString("quick_start_type", "qs");
                        bundle.putInt("quick_start_show", 0);
                        Bundle result = PreScreenProviderUtils.call(mContext, "query_quick_start_by_type", null, bundle);
                        List<QuickStart> list = new ArrayList<>();
                        if (result != null) {
                            result.setClassLoader(QuickStart.class.getClassLoader());
                            if (result.containsKey("key_quick_start_list")) {
                                list = result.getParcelableArrayList("key_quick_start_list");
                            }
                        }
                        return list;
                    }
                };
                FutureTask<List<QuickStart>> futureTask = new FutureTask<>(callable);
                ExecutorService executorService = (ExecutorService) TaskManager.getDefault().diskIO();
                executorService.submit(futureTask);
                List<QuickStart> list = futureTask.get();
                mHideQsList.clear();
                mHideQsList.addAll(list);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mHideQsList;
    }

    public List<QuickStart> getToolsList() {
        if (mToolsQsList.isEmpty()) {
            try {
                Callable<List<QuickStart>> callable = new Callable<List<QuickStart>>() {
                    @Override
                    public List<QuickStart> call() throws Exception {
                        Bundle bundle = new Bundle();
                        bundle.putString("quick_start_type", "tools");
                        bundle.putInt("quick_start_show", 0);
                        Bundle result = PreScreenProviderUtils.call(mContext, "query_quick_start_by_type", null, bundle);
                        List<QuickStart> list = new ArrayList<>();
                        if (result != null) {
                            result.setClassLoader(QuickStart.class.getClassLoader());
                            if (result.containsKey("key_quick_start_list")) {
                                list = result.getParcelableArrayList("key_quick_start_list");
                            }
                        }
                        return list;
                    }
                };
                FutureTask<List<QuickStart>> futureTask = new FutureTask<>(callable);
                ExecutorService executorService = (ExecutorService) TaskManager.getDefault().diskIO();
                executorService.submit(futureTask);
                List<QuickStart> list = futureTask.get();
                mToolsQsList.clear();
                mToolsQsList.addAll(list);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return mToolsQsList;
    }

}
