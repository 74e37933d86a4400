/*
 * Delivers one event of three ints (type, freq, tsid) across processes over Binder, with every
 * call sent one-way. A sender gets an instance from Stub.asInterface. If the binder lives in the
 * same process, that is the local object; otherwise it is a Proxy that writes the ints into a
 * Parcel and sends it with FLAG_ONEWAY. On the receiving side, Stub.onTransact checks the
 * interface token, reads the ints back in the same order and calls the implementation. A
 * process-wide default implementation, stored once through setDefaultImpl, takes the call when
 * transact reports false.
 */
package jp.co.garmetec.voguetv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback that carries a type, a frequency and a tsid. Every call is sent one-way, so the
 * caller gets no reply and no return value.
 */
public interface ITvEventScanCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ITvEventScanCallback {
        /**
         * Sender-side wrapper around a remote binder that holds no state besides that binder.
         */
        private static  class Proxy implements ITvEventScanCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public void onTvEventScanStatus(int type, int freq, int tsid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(freq);
                    _data.writeInt(tsid);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why no reply Parcel is passed.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTvEventScanStatus, _data, null, IBinder.FLAG_ONEWAY);
                    // Only a false result from transact, not a thrown RemoteException, reroutes
                    // the call to the default implementation; with none set, nothing further
                    // happens.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTvEventScanStatus(type, freq, tsid);
                    }
                } finally {
                    // The Parcel comes from a pool, so it is handed back in finally even when
                    // transact throws.
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy of this interface in the process and written only through
             * Stub.setDefaultImpl.
             */
            public static ITvEventScanCallback sDefaultImpl;
        }

        /**
         * Written as the interface token and checked by enforceInterface, so both processes must
         * use the same string.
         */
        private static final String DESCRIPTOR = "jp.co.garmetec.voguetv.ITvEventScanCallback";



        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it, so same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITvEventScanCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder, the local implementation if the binder
         * has one, and otherwise a Proxy wrapping the binder.
         */
        public static ITvEventScanCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof  ITvEventScanCallback) {
                return (ITvEventScanCallback) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onTvEventScanStatus: {
                    // Rejects a Parcel whose leading token is not this descriptor before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads must follow the Proxy's write order: type, then freq, then tsid.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onTvEventScanStatus(_arg0, _arg1, _arg2);
                    return true;
                }

                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(ITvEventScanCallback impl) {
                // Only the first non-null implementation is kept; later calls, and any call with
                // null, leave it unchanged and return false.
                if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                    Stub.Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }

        /**
         * Proxy and onTransact both use this code, so its value is part of the contract between
         * the two processes.
         */
        static final int TRANSACTION_onTvEventScanStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);



    }

    public void onTvEventScanStatus(int type, int freq, int tsid) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null, usable as a default implementation that
     * ignores the event.
     */
    public static class Default implements ITvEventScanCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override public void onTvEventScanStatus(int type, int freq, int tsid) throws RemoteException {
        }

    }
}
