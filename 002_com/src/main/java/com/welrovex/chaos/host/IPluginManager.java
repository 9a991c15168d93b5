/*
 * Defines a Binder interface for querying and controlling a plugin host from another process, in
 * the usual AIDL Stub/Proxy/Default shape. A caller turns an IBinder into an IPluginManager with
 * Stub.asInterface. That gives back the local object when the binder lives in the same process,
 * and otherwise wraps it in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, calls transact with a per-method code, then reads an exception header
 * and the result. Stub.onTransact on the serving side reads the same fields in the same order,
 * calls the concrete method and writes the reply, so codes and field order must stay matched on
 * both sides. A static defaultImpl, shared by all proxies, answers a call when transact returns
 * false.
 */
package com.welrovex.chaos.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrovex.chaos.parcel.CPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method declares RemoteException because through a Proxy each call is a Binder transaction
 * that can fail. A local Stub subclass answers the same calls directly, without parceling.
 */
public interface IPluginManager extends IInterface {

    boolean isEnabled() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void setVerbose(boolean value) throws RemoteException;

    boolean isLocked() throws RemoteException;

    int getUidByPackage(String pkg) throws RemoteException;

    void setAutoStart(boolean value) throws RemoteException;

    String getVersionName() throws RemoteException;

    boolean isInstalled() throws RemoteException;

    /**
     * cps is an out parameter. Across processes the serving side fills a fresh list, and the Proxy
     * copies the received entries into cps with readTypedList. The int result travels ahead of the
     * list.
     */
    int queryPackages(int flags, List<CPackage> cps) throws RemoteException;

    int getPluginCount() throws RemoteException;

    /**
     * The result may be null. On the wire a 0/1 marker int precedes the parcelable, so null
     * travels as a single 0.
     */
    CPackage getPackageInfo(String name) throws RemoteException;

    void removePackage(String name) throws RemoteException;

    int getStatus() throws RemoteException;

    boolean hasPackage(String pkg) throws RemoteException;

    String getPluginPath() throws RemoteException;

    void installPackage(String pkg, String path, String option) throws RemoteException;

    void setDebugMode(boolean debug) throws RemoteException;

    boolean isPackageSupported(String pkg) throws RemoteException;

    abstract class Stub extends Binder implements IPluginManager {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in the same
            // process find it. asInterface then returns it directly and skips parceling entirely.
            this.attachInterface((IInterface) this, "com.welrovex.chaos.host.IPluginManager");
        }

        /**
         * Null in gives null out. A binder owned by this process yields its Stub; any other binder
         * is wrapped in a new Proxy on each call, so two calls give two distinct proxies over the
         * same remote.
         */
        public static IPluginManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.welrovex.chaos.host.IPluginManager");
            // The instanceof check covers a local object registered under this descriptor that
            // does not implement IPluginManager; such a binder is wrapped in a Proxy instead of
            // being cast.
            if (iInterface != null && iInterface instanceof IPluginManager) {
                return (IPluginManager) iInterface;
            }
            return new IPluginManager.Stub.Proxy(iBinder);
        }

        public static IPluginManager getDefaultImpl() {
            // The fallback is kept on Proxy as one static field, so every proxy in the process
            // sees the same value.
            return IPluginManager.Stub.Proxy.defaultImpl;
        }

        /**
         * Sets the implementation that Proxy falls back to when the remote side does not handle a call.
         */
        public static boolean setDefaultImpl(IPluginManager impl) {
            // This replaces the fallback for all proxies at once. Passing null clears it and
            // returns false.
            IPluginManager.Stub.Proxy.defaultImpl = impl;
            return impl != null;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * n is the transaction code, parcel the request and parcel2 the reply. Codes 1 to 18 each
         * map to one method, matching the codes the Proxy sends, and any other code goes to
         * Binder.onTransact. Returning true tells the caller's transact the code was handled.
         */
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION. That query is answered by writing the
            // descriptor alone, without checking a token or writing an exception header.
            if (n != 1598968902) {
                switch (n) {
                    default:
                        return super.onTransact(n, parcel, parcel2, n2);
                    case 18: {
                        // enforceInterface consumes the token the Proxy wrote first and rejects a
                        // request carrying another descriptor. It must run before any argument is
                        // read, because the arguments follow the token.
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        String versionName = this.getVersionName();
                        // The exception header goes out before the result, because the Proxy's
                        // readException consumes it first and then reads the value.
                        parcel2.writeNoException();
                        parcel2.writeString(versionName);
                        return true;
                    }
                    case 17: {
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // Booleans travel as ints: the Proxy sends 1 or 0, and any nonzero value
                        // is read here as true.
                        boolean b = parcel.readInt() != 0;
                        this.setAutoStart(b);
                        parcel2.writeNoException();
                        return true;
                    }
                    case 16: {
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        boolean enabled = this.isEnabled();
                        parcel2.writeNoException();
                        parcel2.writeInt(enabled ? 1 : 0);
                        return true;
                    }
                    case 15: {
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // The three strings are read in the order the Proxy writes them (pkg,
                        // path, option). Swapping any two would pass values to the wrong
                        // parameters without error.
                        String s = parcel.readString();
                        String s2 = parcel.readString();
                        String s3 = parcel.readString();
                        this.installPackage(s, s2, s3);
                        parcel2.writeNoException();
                        return true;
                    }
                    case 14:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        String pluginPath = this.getPluginPath();
                        parcel2.writeNoException();
                        parcel2.writeString(pluginPath);
                        return true;
                    case 13:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        String s4 = parcel.readString();
                        this.removePackage(s4);
                        parcel2.writeNoException();
                        return true;
                    case 12:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        boolean locked = this.isLocked();
                        parcel2.writeNoException();
                        parcel2.writeInt(locked ? 1 : 0);
                        return true;
                    case 11:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // Same 0/1 boolean decoding as for setAutoStart; here it is code 11,
                        // setDebugMode.
                        boolean b2 = parcel.readInt() != 0;
                        this.setDebugMode(b2);
                        parcel2.writeNoException();
                        return true;
                    case 10:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // Code 10 carries the verbose flag the same way.
                        boolean b3 = parcel.readInt() != 0;
                        this.setVerbose(b3);
                        parcel2.writeNoException();
                        return true;
                    case 9:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        boolean running = this.isRunning();
                        parcel2.writeNoException();
                        parcel2.writeInt(running ? 1 : 0);
                        return true;
                    case 8:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        boolean installed = this.isInstalled();
                        parcel2.writeNoException();
                        parcel2.writeInt(installed ? 1 : 0);
                        return true;
                    case 7:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        int pluginCount = this.getPluginCount();
                        parcel2.writeNoException();
                        parcel2.writeInt(pluginCount);
                        return true;
                    case 6:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        int int1 = parcel.readInt();
                        // The serving side starts from an empty list for the implementation to
                        // fill. It writes the int result before the list, which is the order the
                        // Proxy reads them back in.
                        Object array = new ArrayList();
                        int queryPackages = this.queryPackages(int1, (List) array);
                        parcel2.writeNoException();
                        parcel2.writeInt(queryPackages);
                        parcel2.writeTypedList((List) array);
                        return true;
                    case 5:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // The package string is read straight into the call, since it is the only
                        // argument after the token.
                        boolean packageSupported = this.isPackageSupported(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(packageSupported ? 1 : 0);
                        return true;
                    case 4:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        CPackage packageInfo = this.getPackageInfo(parcel.readString());
                        parcel2.writeNoException();
                        // A 1 marker precedes the parcelable and a lone 0 stands for null; the
                        // Proxy checks this marker before calling CPackage.CREATOR. Flag 1 is
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                        if (packageInfo != null) {
                            parcel2.writeInt(1);
                            packageInfo.writeToParcel(parcel2, 1);
                            return true;
                        }
                        parcel2.writeInt(0);
                        return true;
                    case 3:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        boolean hasPackage = this.hasPackage(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(hasPackage ? 1 : 0);
                        return true;
                    case 2:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        int status = this.getStatus();
                        parcel2.writeNoException();
                        parcel2.writeInt(status);
                        return true;
                    case 1:
                        parcel.enforceInterface("com.welrovex.chaos.host.IPluginManager");
                        // Code 1, like codes 3 to 5, takes a single package string and answers
                        // with one int.
                        int uidByPackage = this.getUidByPackage(parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(uidByPackage);
                        return true;
                }
            } else {
                // The descriptor reply lets a remote caller learn which interface this binder
                // serves.
                parcel2.writeString("com.welrovex.chaos.host.IPluginManager");
            }
            return true;
        }

        /**
         * The client side holds the remote binder and turns each interface call into one
         * synchronous transact with flags 0. Every method takes two pooled Parcels and recycles
         * both in finally, so an exception or an early return through the fallback still returns
         * them.
         */
        private static class Proxy implements IPluginManager {
            /**
             * This field is shared by all Proxy instances and written only through
             * Stub.setDefaultImpl.
             */
            public static IPluginManager defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                // This gives back the wrapped remote binder, not the Proxy, so it can be passed on
                // or wrapped again.
                return this.remote;
            }

            public boolean isEnabled() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // transact returns false when the serving side did not handle the code. If a
                    // fallback is set, the call goes to it with the same arguments; otherwise the
                    // reply is read as usual.
                    if (!this.remote.transact(16, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().isEnabled();
                    }
                    // readException throws if the serving side reported an exception; otherwise it
                    // consumes the no-exception header so the result can be read next.
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    // Recycling in finally covers every exit from the method, including a
                    // RemoteException from transact.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isRunning() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(9, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().isRunning();
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setVerbose(boolean b) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // The flag is sent as 1 for true and 0 for false, matching the readInt() != 0
                    // decoding in onTransact.
                    int n = 0;
                    if (b) {
                        n = 1;
                    }
                    obtain.writeInt(n);
                    if (!this.remote.transact(10, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        IPluginManager.Stub.getDefaultImpl().setVerbose(b);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isLocked() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(12, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().isLocked();
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int getUidByPackage(String s) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // writeString accepts null and the other side's readString returns it as null,
                    // so a null package name reaches the implementation unchanged.
                    obtain.writeString(s);
                    if (!this.remote.transact(1, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getUidByPackage(s);
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setAutoStart(boolean b) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // Same 0/1 encoding as setVerbose, sent under code 17.
                    int n = 0;
                    if (b) {
                        n = 1;
                    }
                    obtain.writeInt(n);
                    if (!this.remote.transact(17, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        IPluginManager.Stub.getDefaultImpl().setAutoStart(b);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getVersionName() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // Code 18 has no arguments; the reply holds a string, which may be null.
                    if (!this.remote.transact(18, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getVersionName();
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isInstalled() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(8, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().isInstalled();
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int queryPackages(int n, List<CPackage> list) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // Only the flags go out. The caller's list is not sent; it serves as the
                    // target for the reply.
                    obtain.writeInt(n);
                    if (!this.remote.transact(6, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().queryPackages(n, list);
                    }
                    obtain2.readException();
                    // The int is read before the list because onTransact writes it first.
                    final int int1 = obtain2.readInt();
                    // readTypedList makes the caller's list hold exactly the received entries, so
                    // cps must be a mutable list and any earlier contents are overwritten.
                    obtain2.readTypedList((List) list, CPackage.CREATOR);
                    return int1;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int getPluginCount() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(7, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getPluginCount();
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public CPackage getPackageInfo(String s) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    obtain.writeString(s);
                    if (!this.remote.transact(4, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getPackageInfo(s);
                    }
                    obtain2.readException();
                    // A nonzero marker means a CPackage follows. Marker 0 means the serving side
                    // returned null.
                    if (obtain2.readInt() != 0) {
                        return CPackage.CREATOR.createFromParcel(obtain2);
                    }
                    return null;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void removePackage(String s) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    obtain.writeString(s);
                    // For void calls, a handled transact still goes through readException so that
                    // a server-side exception reaches the caller.
                    if (!this.remote.transact(13, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        IPluginManager.Stub.getDefaultImpl().removePackage(s);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public int getStatus() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(2, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getStatus();
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean hasPackage(String s) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    obtain.writeString(s);
                    // One string argument, boolean reply decoded as nonzero for true.
                    if (!this.remote.transact(3, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().hasPackage(s);
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getPluginPath() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    if (!this.remote.transact(14, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().getPluginPath();
                    }
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void installPackage(String s, String s2, String s3) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    // The strings are written as pkg, path, option, the same order onTransact
                    // reads them; changing one side alone would misassign them.
                    obtain.writeString(s);
                    obtain.writeString(s2);
                    obtain.writeString(s3);
                    if (!this.remote.transact(15, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        IPluginManager.Stub.getDefaultImpl().installPackage(s, s2, s3);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setDebugMode(boolean b) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    int n = 0;
                    if (b) {
                        n = 1;
                    }
                    // The debug flag is encoded as 1 or 0 and sent under code 11.
                    obtain.writeInt(n);
                    if (!this.remote.transact(11, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        IPluginManager.Stub.getDefaultImpl().setDebugMode(b);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public boolean isPackageSupported(String s) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.welrovex.chaos.host.IPluginManager");
                    obtain.writeString(s);
                    // Code 5 answers whether the named package is supported, using one string in
                    // and a 0/1 int out.
                    if (!this.remote.transact(5, obtain, obtain2, 0) && IPluginManager.Stub.getDefaultImpl() != null) {
                        return IPluginManager.Stub.getDefaultImpl().isPackageSupported(s);
                    }
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing or returns false, 0 or null. That makes it usable as a fallback
     * through Stub.setDefaultImpl when a remote peer does not handle a call. asBinder returns null
     * because no binder backs it.
     */
    class Default implements IPluginManager {
        public void installPackage(String s, String s2, String s3) {
        }

        public boolean isEnabled() {
            return false;
        }

        public void setAutoStart(boolean b) {
        }

        public void setDebugMode(boolean b) {
        }

        public void setVerbose(boolean b) {
        }

        public IBinder asBinder() {
            return null;
        }

        public boolean isInstalled() {
            return false;
        }

        public boolean isLocked() {
            return false;
        }

        public boolean isPackageSupported(String s) {
            return false;
        }

        public boolean isRunning() {
            return false;
        }

        public boolean hasPackage(String s) {
            return false;
        }

        public int getPluginCount() {
            return 0;
        }

        public int getStatus() {
            return 0;
        }

        public int getUidByPackage(String s) {
            return 0;
        }

        public CPackage getPackageInfo(String s) {
            return null;
        }

        public String getPluginPath() {
            return null;
        }

        public String getVersionName() {
            return null;
        }

        /**
         * The list is left untouched and 0 is returned, so a caller relying on this fallback gets
         * no entries.
         */
        public int queryPackages(int n, List<CPackage> list) {
            return 0;
        }

        public void removePackage(String s) {
        }
    }
}
