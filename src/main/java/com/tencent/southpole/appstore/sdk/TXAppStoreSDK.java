/*
 * Gives callers static entry points to the store app's SDK service. Each method binds to the
 * service, sends one request through IAppStoreSDK, and unbinds when the result arrives or when the
 * remote call throws. bindServiceAndCall and bindAdvServiceAndCall create a new ServiceConnection
 * for each request. They hand both the connected interface and that same connection to an
 * OnServiceConnectListener, which lets the listener unbind exactly the binding it used. All
 * binding goes through the application context, so it is not tied to the lifetime of a context the
 * caller passes in.
 */
package com.tencent.southpole.appstore.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class TXAppStoreSDK {
    private static final String TAG = "TXAppStoreSDK";

    /**
     * 检测指定的应用是否可以安装
     *
     * @param context        context
     * @param callback       回调
     * @param sourceName     渠道名
     * @param sourcePkgName  渠道包名
     * @param pkgName        软件包名
     * @param versionName    版本号名
     * @param versionCode    版本号
     * @param apkMD5         安装包MD5
     * @param signMD5        签名MD5
     */
    @Deprecated
    public static void checkApp(Context context, final SDKCheckCallback callback,
                                final String sourceName, final String sourcePkgName,
                                final String pkgName, final String versionName,
                                final long versionCode, final String apkMD5, final String signMD5) {
        // Both bind and unbind use this one context, because a connection must be unbound through
        // the context that bound it; the anonymous classes capture it for that reason.
        final Context applicationContext = context.getApplicationContext();
        // Nothing is sent until the service connects; the request is issued from
        // onServiceConnected, which the framework calls on the main thread.
        bindServiceAndCall(applicationContext, new OnServiceConnectListener() {
            @Override
            public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                try {
                    // The callback stub travels to the service as a binder. When the service calls
                    // onCheckResult, the result is forwarded to the caller first and only then is
                    // the connection released.
                    service.checkApp(new ISDKCheckCallback.Stub() {
                        @Override
                        public void onCheckResult(String token, int result, String desc) throws RemoteException {
                            callback.onCheckResult(token, result, desc);
                            // Unbinding only after the reply keeps the service bound for the whole
                            // wait. Unbinding as soon as checkApp returned could let the service
                            // stop before it answers.
                            applicationContext.unbindService(connection);
                        }
                    }, sourceName, sourcePkgName, pkgName,
                        versionName, versionCode, apkMD5, signMD5);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // After a failed call no result will arrive, so the binding is released here;
                    // the caller's callback is not invoked on this path.
                    applicationContext.unbindService(connection);
                }
            }
        });
    }

    /**
     * 搜索一个应用程序
     *
     * @param context  context
     * @param callback callback
     * @param key      搜索关键词
     */
    @Deprecated
    public static void searchApp(Context context, final SDKSearchCallback callback, final String key) {
        final Context applicationContext = context.getApplicationContext();
        bindServiceAndCall(applicationContext, new OnServiceConnectListener() {
            @Override
            public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                try {
                    // Follows the same bind, request, forward and unbind sequence as checkApp,
                    // with the search key passed through unchanged.
                    service.searchApp(new ISDKSearchCallback.Stub() {
                        @Override
                        public void onSearchResult(String key, String resultJson) throws RemoteException {
                            callback.onSearchResult(key, resultJson);
                            applicationContext.unbindService(connection);
                        }
                    }, key);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    applicationContext.unbindService(connection);
                }
            }
        });
    }

    /**
     * 获取应用程序分类
     *
     * @param context  context
     * @param callback callback
     * @param pkgNames 软件包名列表
     */
    @Deprecated
    public static void getCategory(Context context, final SDKCategoryCallback callback, final List<String> pkgNames) {
        final Context applicationContext = context.getApplicationContext();
        bindServiceAndCall(applicationContext, new OnServiceConnectListener() {
            @Override
            public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                try {
                    // The whole package list goes out in one request, and the service answers with
                    // a single string covering all of the packages.
                    service.getCategory(new ISDKCategoryCallback.Stub() {

                        @Override
                        public void onCategoryResult(String resultJson) throws RemoteException {
                            callback.onCategoryResult(resultJson);
                            applicationContext.unbindService(connection);
                        }
                    }, pkgNames);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    applicationContext.unbindService(connection);
                }
            }
        });
    }

    /**
     * 覆盖安装校验
     *
     * @param context  context
     * @param callback callback
     * @param params   params
     */
    @Deprecated
    public static void coverInstallCheck(Context context, final CoverInstallCheckCallback callback, final String params) {
        final Context applicationContext = context.getApplicationContext();
        bindServiceAndCall(applicationContext, new OnServiceConnectListener() {
            @Override
            public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                try {
                    service.coverInstallCheck(new ICoverInstallCheckCallback.Stub() {
                        @Override
                        public void onCoverInstallCheck(String result, int management_flag) throws RemoteException {
                            callback.onCoverInstallCheckResult(result, management_flag);
                            applicationContext.unbindService(connection);
                        }
                    }, params);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    applicationContext.unbindService(connection);
                }
            }
        });
    }

    /**
     * 通用请求
     *
     * @param context     context
     * @param callback    callback
     * @param requestType 请求类型
     * @param params      请求参数
     */
    public static void sdkCommonRequest(Context context, final SDKCommonCallback callback, final int requestType, final String params) {
        final Context applicationContext = context.getApplicationContext();
        // requestType selects the service. Values 10000 to 19999 bind SDKService and values 20000
        // to 29999 bind SDKAdvService; for example, 20500 takes the second branch. Any other value
        // binds nothing, and the callback is never called.
        if (requestType >= 10000 && requestType < 20000) {
            bindServiceAndCall(applicationContext, new OnServiceConnectListener() {
                @Override
                public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                    try {
                        service.commonRequest(new ICommonResponse.Stub() {
                            @Override
                            public void onResponse(int ret, String response) throws RemoteException {
                                callback.onResult(ret, response);
                                applicationContext.unbindService(connection);
                            }
                        }, requestType, params);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        applicationContext.unbindService(connection);
                        // -1: the store's service failed, so the caller is not left waiting.
                        callback.onResult(-1, null);
                    }
                }
            });
        } else if (requestType >= 20000 && requestType < 30000) {
            // Same flow as the branch above; only the bound service differs.
            bindAdvServiceAndCall(applicationContext, new OnServiceConnectListener() {
                @Override
                public void onServiceConnected(final IAppStoreSDK service, final ServiceConnection connection) {
                    try {
                        service.commonRequest(new ICommonResponse.Stub() {
                            @Override
                            public void onResponse(int ret, String response) throws RemoteException {
                                callback.onResult(ret, response);
                                applicationContext.unbindService(connection);
                            }
                        }, requestType, params);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        applicationContext.unbindService(connection);
                        // -1: the store's service failed, so the caller is not left waiting.
                        callback.onResult(-1, null);
                    }
                }
            });
        }
    }

    /**
     * Creates a new connection for each request, so concurrent calls each bind and unbind on their
     * own.
     */
    private static void bindServiceAndCall(final Context context, final OnServiceConnectListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(TAG, "oServiceConnected " + componentName);
                // asInterface returns a Proxy when the service runs in another process, so every
                // call on it becomes a Binder transaction.
                IAppStoreSDK sdk = IAppStoreSDK.Stub.asInterface(iBinder);
                // Passes this connection itself so that the listener can later unbind the binding
                // it was given.
                listener.onServiceConnected(sdk, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                //ignore
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running. If binding does not
        // succeed, onServiceConnected never runs and the listener is never called.
        context.bindService(
                new Intent()
                        .setClassName("com.tencent.southpole.appstore", "com.tencent.southpole.appstore.service.SDKService"),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Identical to bindServiceAndCall except for the target service class; it serves request types
     * 20000 to 29999.
     */
    private static void bindAdvServiceAndCall(final Context context, final OnServiceConnectListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(TAG, "oServiceConnected " + componentName);
                IAppStoreSDK sdk = IAppStoreSDK.Stub.asInterface(iBinder);
                listener.onServiceConnected(sdk, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                //ignore
            }
        };
        context.bindService(
                new Intent()
                        .setClassName("com.tencent.southpole.appstore", "com.tencent.southpole.appstore.service.SDKAdvService"),
                connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Receives the connected interface together with the connection that produced it, so each
     * request can unbind its own binding.
     */
    private interface OnServiceConnectListener {
        void onServiceConnected(IAppStoreSDK sdk, ServiceConnection connection);
    }
}
