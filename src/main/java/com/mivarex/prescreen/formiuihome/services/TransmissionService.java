/*
 * Bound service whose binder takes a function id, a Bundle, a target user and an intent URI
 * string, and hands all four to QuickStartUtil.startAppByFunction on a background thread pool.
 */
package com.mivarex.prescreen.formiuihome.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.support.annotation.Nullable;

import mivarex.assistant.provider.ITransmissionService;

import com.mivarex.prescreen.formiuihome.util.QuickStartUtil;

import miui.yellowpage.ThreadPool;

public class TransmissionService extends Service {
    private ITransmissionService.Stub mBinder = new ITransmissionService.Stub() {
        @Override
        public void invokeService(final String method, final Bundle bundle, final UserHandle userHandle, final String intentString) throws RemoteException {
            // The binder call returns at once and the launch runs later on the pool, so failures
            // there never reach the remote caller and no result is sent back.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    QuickStartUtil.startAppByFunction(TransmissionService.this, method, bundle, userHandle, intentString);
                }
            });
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns this same stub, whatever the intent.
        return mBinder;
    }
}
