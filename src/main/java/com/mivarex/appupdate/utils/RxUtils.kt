/*
 * Builds a reusable Flowable transformer, applied with compose(), that subscribes upstream on the
 * io scheduler and delivers results on the Android main thread.
 */
package com.mivarex.appupdate.utils

import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {
    fun <T> applyAsyncIOScheduler(): FlowableTransformer<T, T> {
        return FlowableTransformer { upstream ->
                    upstream.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
