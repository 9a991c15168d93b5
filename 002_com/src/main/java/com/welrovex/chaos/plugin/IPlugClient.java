/*
 * Defines the binder interface through which another process drives a plugin process: starting and
 * finishing activities, delivering new intents and broadcasts, binding and unbinding services,
 * acquiring content providers, checking component state and listing services. Stub is the
 * receiving side: onTransact checks the interface token, unpacks the arguments in the same order
 * Proxy packed them, calls the matching abstract method and writes the reply. Proxy is the sending
 * side that asInterface hands out for a binder from another process; each call packs its
 * arguments, sends them under a fixed transaction code and reads the reply. A call the remote side
 * does not handle goes to the shared default implementation if one was set, and Default is a no-op
 * implementation that can serve as that fallback.
 */
package com.welrovex.chaos.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrovex.chaos.parcel.CBroadcastPendingResult;

import java.util.List;

/**
 * Each method maps to one transaction code, used by both Proxy and onTransact: startActivity 1,
 * startActivities 2, finishActivity 3, dispatchNewIntent 4, clearActivities 5, deliverBroadcast 6,
 * acquireProvider 7, checkComponentState 8, bindService 9, unbindService 10, getServices 11;
 * changing a number on one side only breaks every call that uses it.
 */
public interface IPlugClient extends IInterface {
    IBinder acquireProvider(ProviderInfo info) throws RemoteException;

    boolean checkComponentState(ComponentName componentName, int i) throws RemoteException;

    /**
     * The client is sent as its binder and rebuilt with asInterface on the receiving side, so the
     * receiver gets an object it can call back through.
     */
    void bindService(IPlugClient IPlugClient, IBinder binder, ComponentName componentName) throws RemoteException;

    void deliverBroadcast(ComponentName componentName, CBroadcastPendingResult cBroadcastPendingResult, Intent intent) throws RemoteException;

    void dispatchNewIntent(IBinder binder, String str, Intent intent) throws RemoteException;

    void finishActivity(IBinder binder) throws RemoteException;

    void unbindService(IPlugClient IPlugClient, IBinder binder) throws RemoteException;

    void clearActivities() throws RemoteException;

    boolean startActivities(IBinder binder, Intent[] intentArr, Bundle bundle) throws RemoteException;

    boolean startActivity(IBinder binder, Intent intent, Bundle bundle) throws RemoteException;

    /**
     * The list is sent with writeList and read with readArrayList, so its elements must be values
     * a Parcel can write.
     */
    List getServices() throws RemoteException;

    /**
     * Extending Stub gives an object that is both the implementation and the binder other
     * processes call; the constructor registers it under the descriptor so asInterface in the same
     * process returns it directly.
     */
    abstract class Stub extends Binder implements IPlugClient {
        /**
         * Every method here obtains a data and a reply parcel, writes the interface token and then
         * the arguments, sends them, and recycles both parcels in finally even when the call
         * throws.
         */
        private static class Proxy implements IPlugClient {
            /**
             * Static, so one fallback is shared by every Proxy; it is set through
             * Stub.setDefaultImpl.
             */
            public static IPlugClient sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void deliverBroadcast(ComponentName card, CBroadcastPendingResult pendingResult, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first because enforceInterface on the receiving side
                    // checks it before any argument is read.
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    // Each nullable parcelable is preceded by a presence flag, 1 followed by the
                    // object or 0 alone, which onTransact reads to choose between creating the
                    // object and using null; for example a null component with a non-null result
                    // and intent sends 0, 1, result, 1, intent.
                    if (card != null) {
                        data.writeInt(1);
                        card.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (pendingResult != null) {
                        data.writeInt(1);
                        pendingResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation is set, the call is repeated on
                    // it, otherwise readException rethrows any exception the remote side wrote
                    // into the reply.
                    if (mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().deliverBroadcast(card, pendingResult, intent);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void dispatchNewIntent(IBinder token, String referrer, Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    // The token and referrer need no presence flag: strong binders and strings
                    // carry null themselves.
                    data.writeStrongBinder(token);
                    data.writeString(referrer);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().dispatchNewIntent(token, referrer, intent);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean startActivity(IBinder token, Intent intent, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    boolean success = true;
                    data.writeStrongBinder(token);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The condition is inverted relative to the void methods so the fallback's
                    // result can be returned directly, without reading the reply parcel.
                    if (!mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startActivity(token, intent, options);
                    }
                    reply.readException();
                    // onTransact writes the result as 1 or 0, so only 0 reads as false.
                    if (reply.readInt() == 0) {
                        success = false;
                    }
                    _result = success;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean startActivities(IBinder token, Intent[] intents, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    boolean success = true;
                    data.writeStrongBinder(token);
                    // writeTypedArray writes the length first, or -1 for a null array, and a null
                    // marker per element, so no separate presence flag is needed; createTypedArray
                    // in case 2 reads this back.
                    data.writeTypedArray(intents, 0);
                    if (options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().startActivities(token, intents, options);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        success = false;
                    }
                    _result = success;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clearActivities() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    // Only the interface token is sent; the call carries no arguments.
                    if (mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().clearActivities();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void finishActivity(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    data.writeStrongBinder(token);
                    if (mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().finishActivity(token);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder acquireProvider(ProviderInfo card) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    if (card != null) {
                        data.writeInt(1);
                        card.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The binder is read after readException because onTransact writes the
                        // no-exception marker before the binder; a null binder from the
                        // implementation arrives as null.
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().acquireProvider(card);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void bindService(IPlugClient client, IBinder token, ComponentName card) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    // A null client is sent as a null binder; otherwise its binder is sent and the
                    // receiver rebuilds it with asInterface.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeStrongBinder(token);
                    if (card != null) {
                        data.writeInt(1);
                        card.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (mRemote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().bindService(client, token, card);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unbindService(IPlugClient client, IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeStrongBinder(token);
                    if (mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unbindService(client, token);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkComponentState(ComponentName card, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result = false;
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    boolean success = true;
                    if (card != null) {
                        data.writeInt(1);
                        card.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The type follows the component and is read in the same position in case 8.
                    data.writeInt(type);
                    if (!mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().checkComponentState(card, type);
                    }
                    reply.readException();
                    if (reply.readInt() == 0) {
                        success = false;
                    }
                    _result = success;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List getServices() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.welrovex.chaos.plugin.IPlugClient");
                    if (mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Element classes are loaded with the class loader of Proxy, so element
                        // types must be visible to that loader.
                        return reply.readArrayList(getClass().getClassLoader());
                    }
                    return Stub.getDefaultImpl().getServices();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null until setDefaultImpl has been called with a non-null implementation.
         */
        public static IPlugClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the implementation that Proxy falls back to when the remote side does not handle a call.
         */
        public static boolean setDefaultImpl(IPlugClient impl) {
            Proxy.sDefaultImpl = impl;
            return impl != null;
        }

        public Stub() {
            attachInterface(this, "com.welrovex.chaos.plugin.IPlugClient");
        }

        /**
         * Returns null for a null binder, the local object itself when the binder was created in
         * this process by a Stub with the same descriptor, and a new Proxy otherwise, so callers
         * in the same process skip parceling entirely.
         */
        public static IPlugClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.welrovex.chaos.plugin.IPlugClient");
            if (iin == null || !(iin instanceof IPlugClient)) {
                return new Proxy(obj);
            }
            return (IPlugClient) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, reads the arguments in exactly the order the
         * matching Proxy method wrote them, calls the implementation and writes the no-exception
         * marker before any result. Unknown codes go to Binder.onTransact, which returns false for
         * them, and that false is what makes the calling Proxy try its default implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These stay null when the matching presence flag is 0.
            ProviderInfo providerInfo = null;
            Bundle bundle = null;
            CBroadcastPendingResult pendingResult = null;
            // 1598968902 is INTERFACE_TRANSACTION
            if (code != 1598968902) {
                boolean _result;
                ComponentName componentName;
                switch (code) {
                    case 1: {
                        Intent cIntent;
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        IBinder token = data.readStrongBinder();
                        if (data.readInt() != 0) {
                            cIntent = (Intent) Intent.CREATOR.createFromParcel(data);
                        } else {
                            cIntent = null;
                        }
                        if (data.readInt() != 0) {
                            bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        }
                        _result = startActivity(token, cIntent, bundle);
                        reply.writeNoException();
                        // Booleans travel as ints, 1 for true and 0 for false.
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        IBinder token = data.readStrongBinder();
                        // A length of -1, written for a null array, yields null here.
                        Intent[] intents = (Intent[]) data.createTypedArray(Intent.CREATOR);
                        if (data.readInt() != 0) {
                            bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        }
                        _result = startActivities(token, intents, bundle);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 3:
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        finishActivity(data.readStrongBinder());
                        reply.writeNoException();
                        return true;
                    case 4: {
                        Intent cIntent2;
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        IBinder token = data.readStrongBinder();
                        String referrer = data.readString();
                        if (data.readInt() != 0) {
                            cIntent2 = (Intent) Intent.CREATOR.createFromParcel(data);
                        } else {
                            cIntent2 = null;
                        }
                        dispatchNewIntent(token, referrer, cIntent2);
                        reply.writeNoException();
                        return true;
                    }
                    case 5:
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        clearActivities();
                        reply.writeNoException();
                        return true;
                    case 6: {
                        Intent cIntent3;
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        if (data.readInt() != 0) {
                            componentName = (ComponentName) ComponentName.CREATOR.createFromParcel(data);
                        } else {
                            componentName = null;
                        }
                        if (data.readInt() != 0) {
                            // The pending result is rebuilt with its own CREATOR, so its field
                            // order must match CBroadcastPendingResult.writeToParcel.
                            pendingResult = (CBroadcastPendingResult) CBroadcastPendingResult.CREATOR.createFromParcel(data);
                        }
                        if (data.readInt() != 0) {
                            cIntent3 = (Intent) Intent.CREATOR.createFromParcel(data);
                        } else {
                            cIntent3 = null;
                        }
                        deliverBroadcast(componentName, pendingResult, cIntent3);
                        reply.writeNoException();
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        if (data.readInt() != 0) {
                            providerInfo = (ProviderInfo) ProviderInfo.CREATOR.createFromParcel(data);
                        }
                        IBinder binder = acquireProvider(providerInfo);
                        reply.writeNoException();
                        reply.writeStrongBinder(binder);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        if (data.readInt() != 0) {
                            componentName = (ComponentName) ComponentName.CREATOR.createFromParcel(data);
                        } else {
                            componentName = null;
                        }
                        // The component is read before the type, matching the write order in
                        // Proxy.
                        boolean state = checkComponentState(componentName, data.readInt());
                        reply.writeNoException();
                        reply.writeInt(state ? 1 : 0);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        // The client binder is wrapped with asInterface, so a binder from the
                        // calling process becomes a Proxy through which this side can call back.
                        IPlugClient client = asInterface(data.readStrongBinder());
                        IBinder token = data.readStrongBinder();
                        if (data.readInt() != 0) {
                            componentName = (ComponentName) ComponentName.CREATOR.createFromParcel(data);
                        } else {
                            componentName = null;
                        }
                        bindService(client, token, componentName);
                        reply.writeNoException();
                        return true;
                    }
                    case 10:
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        // Java evaluates arguments left to right, so the client binder is read
                        // before the token, matching the order in which unbindService in Proxy
                        // writes them.
                        unbindService(asInterface(data.readStrongBinder()), data.readStrongBinder());
                        reply.writeNoException();
                        return true;
                    case 11: {
                        data.enforceInterface("com.welrovex.chaos.plugin.IPlugClient");
                        List services = getServices();
                        reply.writeNoException();
                        // The list is written with writeList, which Proxy reads back with
                        // readArrayList.
                        reply.writeList(services);
                        return true;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // For the interface-descriptor query the reply is the descriptor string itself.
            reply.writeString("com.welrovex.chaos.plugin.IPlugClient");
            return true;
        }
    }

    /**
     * Does nothing and returns false or null; installed with setDefaultImpl, it makes calls the
     * remote side does not handle return those values.
     */
    class Default implements IPlugClient {
        public IBinder acquireProvider(ProviderInfo card) throws RemoteException {
            return null;
        }

        public boolean checkComponentState(ComponentName card, int type) throws RemoteException {
            return false;
        }

        public void bindService(IPlugClient client, IBinder token, ComponentName card) throws RemoteException {
        }

        public void deliverBroadcast(ComponentName card, CBroadcastPendingResult pendingResult, Intent intent) throws RemoteException {
        }

        public void dispatchNewIntent(IBinder token, String referrer, Intent intent) throws RemoteException {
        }

        public void finishActivity(IBinder token) throws RemoteException {
        }

        public void unbindService(IPlugClient client, IBinder token) throws RemoteException {
        }

        public void clearActivities() throws RemoteException {
        }

        public boolean startActivities(IBinder token, Intent[] intent, Bundle options) throws RemoteException {
            return false;
        }

        public boolean startActivity(IBinder token, Intent intent, Bundle options) throws RemoteException {
            return false;
        }

        public List getServices() throws RemoteException {
            return null;
        }

        /**
         * No binder backs this object, so passing it as a client to bindService or unbindService
         * sends a null binder.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
