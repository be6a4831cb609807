/*
 * Binder interface through which a client registers or removes progress callbacks and starts or
 * stops fetching on the service side. The stub only decodes incoming transactions and dispatches
 * them to four abstract methods that the service implements. Callbacks arrive as raw binders and
 * are turned into IDataCallback objects through DataCallbackStub.asInterface.
 */
package com.brilazo.bittrex.service2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side Binder interface. Codes 1 to 4 map to register, unregister, start and stop. Like
 * IDataCallback, the methods may throw RemoteException for callers in another process.
 */
public interface RemoteBinder extends IInterface {
    void startFetching() throws RemoteException;

    void stopFetching() throws RemoteException;

    void registerCallback(IDataCallback callback) throws RemoteException;

    void unregisterCallback(IDataCallback callback) throws RemoteException;

    public abstract static class RemoteBinderStub extends Binder implements RemoteBinder {
        public RemoteBinderStub() {
            // Lets queryLocalInterface find this object for callers in the same process.
            this.attachInterface(this, "com.brilazo.bittrex.services.IRemoteBinder");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.brilazo.bittrex.services.IRemoteBinder");
                    // The callback arrives as a strong binder; asInterface returns the local stub
                    // when the caller shares the process, otherwise a proxy, and null when the
                    // parcel held no binder.
                    this.registerCallback(IDataCallback.DataCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.brilazo.bittrex.services.IRemoteBinder");
                    // Decoded the same way as registration.
                    this.unregisterCallback(IDataCallback.DataCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.brilazo.bittrex.services.IRemoteBinder");
                    this.startFetching();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.brilazo.bittrex.services.IRemoteBinder");
                    this.stopFetching();
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor so the framework can identify this interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.brilazo.bittrex.services.IRemoteBinder");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
