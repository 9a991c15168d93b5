/*
 * Defines a two-method Binder interface that reports a ComponentName and hands back an IBinder,
 * built in the same Stub/Proxy/Default shape. Stub.asInterface returns the local object or a
 * Proxy. The Proxy sends code 1 for getComponent and code 2 for getIntf, and onTransact answers
 * those codes plus the descriptor query, with a shared defaultImpl used when transact returns
 * false.
 */
package com.welrovex.chaos.host;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceProxy extends IInterface {
    ComponentName getComponent() throws RemoteException;

    IBinder getIntf() throws RemoteException;

    abstract class Stub extends Binder implements IServiceProxy {
        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface find this object in the same
            // process, so asInterface skips the Proxy.
            this.attachInterface((IInterface) this, "com.welrovex.chaos.host.IServiceProxy");
        }

        public static IServiceProxy asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.welrovex.chaos.host.IServiceProxy");
            if (iInterface != null && iInterface instanceof IServiceProxy) {
                return (IServiceProxy) iInterface;
            }
            return new IServiceProxy.Stub.Proxy(iBinder);
        }

        public static IServiceProxy getDefaultImpl() {
            return IServiceProxy.Stub.Proxy.defaultImpl;
        }

        /**
         * Sets the implementation that Proxy falls back to when the remote side does not handle a call.
         */
        public static boolean setDefaultImpl(IServiceProxy impl) {
            // This sets the fallback for every Proxy in the process and returns false when it is
            // cleared with null.
            IServiceProxy.Stub.Proxy.defaultImpl = impl;
            return impl != null;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 sends the component, code 2 the binder, and 1598968902
         * (IBinder.INTERFACE_TRANSACTION) gets the descriptor. Anything else goes to
         * Binder.onTransact.
         */
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
            if (n != 1) {
                if (n != 2) {
                    if (n != 1598968902) {
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    parcel2.writeString("com.welrovex.chaos.host.IServiceProxy");
                    return true;
                } else {
                    parcel.enforceInterface("com.welrovex.chaos.host.IServiceProxy");
                    IBinder intf = this.getIntf();
                    parcel2.writeNoException();
                    // writeStrongBinder accepts null, and the reading side gets either a proxy or,
                    // within one process, the original object.
                    parcel2.writeStrongBinder(intf);
                    return true;
                }
            } else {
                parcel.enforceInterface("com.welrovex.chaos.host.IServiceProxy");
                ComponentName component = this.getComponent();
                parcel2.writeNoException();
                // A 1 marker precedes the flattened ComponentName and a lone 0 stands for null;
                // the Proxy reads the marker before ComponentName.CREATOR.
                if (component != null) {
                    parcel2.writeInt(1);
                    component.writeToParcel(parcel2, 1);
                    return true;
                } else {
                    parcel2.writeInt(0);
                    return true;
                }
            }
        }

        /**
         * Each call obtains two pooled Parcels and recycles both in finally on every exit.
         */
        private static class Proxy implements IServiceProxy {
            public static IServiceProxy defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public ComponentName getComponent() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IServiceProxy");
                    // When transact reports the code unhandled and a fallback is set, the fallback
                    // answers instead of the reply.
                    if (!this.remote.transact(1, obtain, obtain2, 0) && IServiceProxy.Stub.getDefaultImpl() != null) {
                        return IServiceProxy.Stub.getDefaultImpl().getComponent();
                    }
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        return ComponentName.CREATOR.createFromParcel(obtain2);
                    }
                    return null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public IBinder getIntf() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IServiceProxy");
                    if (!this.remote.transact(2, obtain, obtain2, 0) && IServiceProxy.Stub.getDefaultImpl() != null) {
                        return IServiceProxy.Stub.getDefaultImpl().getIntf();
                    }
                    obtain2.readException();
                    // The binder may be null if the serving side returned none.
                    return obtain2.readStrongBinder();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * All answers are null, so it works as an inert fallback for setDefaultImpl.
     */
    class Default implements IServiceProxy {
        public IBinder asBinder() {
            return null;
        }

        public ComponentName getComponent() {
            return null;
        }

        public IBinder getIntf() {
            return null;
        }
    }
}
