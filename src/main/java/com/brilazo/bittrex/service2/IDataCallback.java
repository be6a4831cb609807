/*
 * Hand-written Binder interface that lets one side report progress and completion to another,
 * possibly in a different process. The receiving side extends the stub, which decodes incoming
 * transactions. Callers use asInterface to get either that local object or a proxy that encodes
 * each call into parcels. Both ends must agree on the descriptor string and on the transaction
 * codes, 1 for onProgress and 2 for onComplete.
 */
package com.brilazo.bittrex.service2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataCallback extends IInterface {
    void onProgress(int progress) throws RemoteException;

    void onComplete() throws RemoteException;

    public abstract static class DataCallbackStub extends Binder implements IDataCallback {
        public DataCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object when caller
            // and stub share a process.
            this.attachInterface(this, "com.brilazo.bittrex.services.IGetDataCallBack");
        }

        public static IDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A same-process binder yields the stub itself, so calls skip parceling; otherwise
                // a proxy wraps the remote binder.
                IInterface localInterface = binder.queryLocalInterface("com.brilazo.bittrex.services.IGetDataCallBack");
                return localInterface != null && localInterface instanceof IDataCallback ? (IDataCallback) localInterface : new DataCallbackStub.DataCallbackProxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // enforceInterface checks the token the proxy wrote first and rejects parcels
                    // meant for another interface.
                    data.enforceInterface("com.brilazo.bittrex.services.IGetDataCallBack");
                    this.onProgress(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.brilazo.bittrex.services.IGetDataCallBack");
                    this.onComplete();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brilazo.bittrex.services.IGetDataCallBack");
                    return true;
                default:
                    // Codes this interface does not define go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class DataCallbackProxy implements IDataCallback {
            private IBinder remote;

            DataCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // Fields are written in the order onTransact reads them: the token, then the
                    // progress int.
                    data.writeInterfaceToken("com.brilazo.bittrex.services.IGetDataCallBack");
                    data.writeInt(progress);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the other side wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are handed back here even when the call throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.brilazo.bittrex.services.IGetDataCallBack");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
