/*
 * Defines the Binder contract between this app and the store app's SDK service: five one-shot
 * requests, each carrying a callback binder that the service uses to report its result later. Stub
 * is the service-side base. Its onTransact checks the interface token, unpacks the arguments and
 * dispatches to the abstract methods. Proxy is the client side. Each of its methods writes the
 * token, the callback binder and the arguments into a Parcel, sends a synchronous transaction, and
 * rethrows any exception the service recorded in the reply. Argument order and transaction codes
 * must match exactly on both sides.
 */
package com.tencent.southpole.appstore.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method returns void and results arrive only through the callback given as the first
 * argument. A normal return means the request was delivered, not that it was answered.
 */
public interface IAppStoreSDK extends IInterface {

    void checkApp(ISDKCheckCallback callback, String token, String pkgName,
                  String apkUrl, String versionName, long versionCode, String apkMd5,
                  String signatureMd5) throws RemoteException;

    void searchApp(ISDKSearchCallback callback, String key) throws RemoteException;

    void getCategory(ISDKCategoryCallback callback, List<String> pkgNames) throws RemoteException;

    void coverInstallCheck(ICoverInstallCheckCallback callback,String params)throws  RemoteException;

    void commonRequest(ICommonResponse callback, int requestType, String params)throws  RemoteException;

    abstract class Stub extends Binder implements IAppStoreSDK {
        /**
         * Written at the start of every request and checked by enforceInterface on receipt, so a
         * caller speaking a different interface is rejected instead of having its arguments
         * misread.
         */
        private static final String DESCRIPTOR = "com.tencent.southpole.appstore.sdk.IAppStoreSDK";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can hand it straight back to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tencent.southpole.appstore.sdk.IAppStoreSDK interface,
         * generating a proxy if needed.
         */
        public static IAppStoreSDK asInterface(IBinder obj) {
            // A null binder yields a null interface, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            // When the binder belongs to this process, the real object is returned and calls skip
            // marshalling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IAppStoreSDK)) {
                return (IAppStoreSDK) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, from checkApp at +0
         * to commonRequest at +4. Both peers must use the same numbering, so reordering these
         * constants breaks calls.
         */
        static final int TRANSACTION_checkApp = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_searchApp = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCategory = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_coverInstallCheck = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_commonRequest = (IBinder.FIRST_CALL_TRANSACTION + 4);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkApp: {
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a strong binder and is wrapped by its own
                    // asInterface. A null binder therefore becomes a null callback, which the
                    // implementation must tolerate.
                    ISDKCheckCallback callback = ISDKCheckCallback.Stub.asInterface(data.readStrongBinder());
                    String token = data.readString();
                    String pkgName = data.readString();
                    String apkUrl = data.readString();
                    String versionName = data.readString();
                    // versionCode is the only 64-bit field; reading it with any other width would
                    // shift every string read after it.
                    long versionCode = data.readLong();
                    String apkMd5 = data.readString();
                    String signatureMd5 = data.readString();
                    this.checkApp(callback, token, pkgName, apkUrl, versionName, versionCode, apkMd5, signatureMd5);
                    // Marks success so that the Proxy's readException finds no error to rethrow.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_searchApp: {
                    data.enforceInterface(DESCRIPTOR);
                    ISDKSearchCallback callback = ISDKSearchCallback.Stub.asInterface(data.readStrongBinder());
                    String key = data.readString();
                    this.searchApp(callback, key);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCategory: {
                    data.enforceInterface(DESCRIPTOR);
                    ISDKCategoryCallback callback = ISDKCategoryCallback.Stub.asInterface(data.readStrongBinder());
                    // Reads the list written by writeStringList; a null list from the sender
                    // arrives as null.
                    List<String> pkgNames = data.createStringArrayList();
                    this.getCategory(callback, pkgNames);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_coverInstallCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    ICoverInstallCheckCallback callback = ICoverInstallCheckCallback.Stub.asInterface(data.readStrongBinder());
                    String params = data.readString();
                    this.coverInstallCheck(callback,params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_commonRequest:{
                    data.enforceInterface(DESCRIPTOR);
                    ICommonResponse callback = ICommonResponse.Stub.asInterface(data.readStrongBinder());
                    // requestType is read before params because the Proxy writes it first.
                    int requestType = data.readInt();
                    String params = data.readString();
                    this.commonRequest(callback,requestType,params);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAppStoreSDK {
            /**
             * Binder of the remote service; each method sends exactly one transaction through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void checkApp(ISDKCheckCallback callback, String token, String pkgName,
                                 String apkUrl, String versionName, long versionCode, String apkMd5,
                                 String signatureMd5) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // released even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, and the service then receives a
                    // null callback.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    data.writeString(token);
                    data.writeString(pkgName);
                    data.writeString(apkUrl);
                    data.writeString(versionName);
                    // Written as a long to match readLong in onTransact.
                    data.writeLong(versionCode);
                    data.writeString(apkMd5);
                    data.writeString(signatureMd5);
                    // Flag 0 makes the call synchronous. This thread blocks until the service's
                    // onTransact returns, but the actual result comes later through the callback.
                    mRemote.transact(TRANSACTION_checkApp, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply; otherwise the call
                    // returns normally.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void searchApp(ISDKSearchCallback callback, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_searchApp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getCategory(ISDKCategoryCallback callback, List<String> pkgNames) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // A null list is written as a length of -1 and read back as null.
                    data.writeStringList(pkgNames);
                    mRemote.transact(TRANSACTION_getCategory, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void coverInstallCheck(ICoverInstallCheckCallback callback, String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeString(params);
                    mRemote.transact(TRANSACTION_coverInstallCheck, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void commonRequest(ICommonResponse callback, int requestType, String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // requestType goes ahead of params, in the order onTransact reads them.
                    data.writeInt(requestType);
                    data.writeString(params);
                    mRemote.transact(TRANSACTION_commonRequest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
