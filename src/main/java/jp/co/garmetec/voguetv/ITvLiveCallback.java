/*
 * Delivers thirteen void callback events across processes over Binder, each sent with FLAG_ONEWAY
 * so the sender never waits for a reply. Stub.asInterface gives callers either the local
 * implementation or a Proxy. Each Proxy method writes the interface token and its arguments into a
 * Parcel under its own transaction code. Stub.onTransact on the receiving side switches on that
 * code, reads the arguments back in the same order and calls the implementation. Three events
 * carry Parcelable objects (TvChannelInfo, TvEventInfo, TvCaptionInfo) behind a 1/0 presence flag
 * so that null survives the trip. A shared default implementation takes any call whose transact
 * returns false.
 */
package jp.co.garmetec.voguetv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITvLiveCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ITvLiveCallback {
        /**
         * Sender-side wrapper around a remote binder; each method builds one Parcel, sends it and
         * recycles it, and the class holds no state besides mRemote.
         */
        private static class Proxy implements ITvLiveCallback {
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

            @Override
            public void onStartLive(TvChannelInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells onTransact whether a TvChannelInfo follows, so a null
                    // info travels as just the 0 and comes out null on the other side.
                    if ((info != null)) {
                        _data.writeInt(1);
                        // A flags value of 0 writes the object as a call argument rather than as a
                        // return value.
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // No reply Parcel is passed because a FLAG_ONEWAY transact returns as soon as
                    // the call is queued.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStartLive, _data, null, IBinder.FLAG_ONEWAY);
                    // The default implementation runs only when transact returns false; a
                    // RemoteException passes straight to the caller after the Parcel is recycled.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStartLive(info);
                    }
                } finally {
                    // Recycling in finally hands the pooled Parcel back even if writeToParcel or
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void onUpdateEpg(TvEventInfo eventInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 presence flag as onStartLive, here ahead of a TvEventInfo.
                    if ((eventInfo != null)) {
                        _data.writeInt(1);
                        eventInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUpdateEpg, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUpdateEpg(eventInfo);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUpdateLogo() throws RemoteException {
                // This event carries no arguments, so the Parcel holds only the interface token.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onUpdateLogo, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onUpdateLogo();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onAudioCount(int mode, int num, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The ints go out as mode, num, index, and the TRANSACTION_onAudioCount case
                    // reads them back positionally, so swapping two writes here silently swaps the
                    // values received there.
                    _data.writeInt(mode);
                    _data.writeInt(num);
                    _data.writeInt(index);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onAudioCount, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAudioCount(mode, num, index);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCaptionCount(int num, int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(num);
                    _data.writeInt(index);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCaptionCount, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCaptionCount(num, index);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCaption(TvCaptionInfo captionInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // TvCaptionInfo uses the same presence-flag layout and is read back by the
                    // TRANSACTION_onCaption case.
                    if ((captionInfo != null)) {
                        _data.writeInt(1);
                        captionInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onCaption, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCaption(captionInfo);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onBcasError(int ch, int priority, int status, int protocol, String messageText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ch);
                    _data.writeInt(priority);
                    _data.writeInt(status);
                    _data.writeInt(protocol);
                    // The string comes last, after the four ints; Parcel.writeString accepts null
                    // and readString returns it as null.
                    _data.writeString(messageText);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onBcasError, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onBcasError(ch, priority, status, protocol, messageText);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSignalStatus(int ch, int status, int lock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Order is ch, status, lock; the receiving onSignalStatus gets them by
                    // position only.
                    _data.writeInt(ch);
                    _data.writeInt(status);
                    _data.writeInt(lock);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSignalStatus, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSignalStatus(ch, status, lock);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSignalLevel(int level, int lvler, int under, int agc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Four ints in the order level, lvler, under, agc, matched by four readInt
                    // calls in onTransact.
                    _data.writeInt(level);
                    _data.writeInt(lvler);
                    _data.writeInt(under);
                    _data.writeInt(agc);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onSignalLevel, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSignalLevel(level, lvler, under, agc);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onEmergencyFlag(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single int after the token is the whole payload.
                    _data.writeInt(status);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onEmergencyFlag, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onEmergencyFlag(status);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStartScan(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStartScan, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStartScan(status);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFullSegChange(int fullSegSts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fullSegSts);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onFullSegChange, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFullSegChange(fullSegSts);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void OnStationChange(int freq, int service_id, int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as freq, service_id, reason; the receiver hands them to
                    // OnStationChange in that order.
                    _data.writeInt(freq);
                    _data.writeInt(service_id);
                    _data.writeInt(reason);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_OnStationChange, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().OnStationChange(freq, service_id, reason);
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * One slot shared by every ITvLiveCallback Proxy in the process, filled at most once
             * by setDefaultImpl.
             */
            public static ITvLiveCallback sDefaultImpl;
        }

        /**
         * The token written first in every Parcel and checked before any argument is read; sender
         * and receiver must agree on it exactly.
         */
        private static final String DESCRIPTOR = "jp.co.garmetec.voguetv.ITvLiveCallback";
        public Stub() {
            // Attaching under the descriptor is what lets asInterface return this object directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITvLiveCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder, the local implementation if the binder
         * has one, and otherwise a Proxy wrapping the binder.
         */
        public static ITvLiveCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A matching result means the binder is a Stub in this process, so calls go straight
            // to it with no Parcel at all.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof  ITvLiveCallback) {
                return (ITvLiveCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the descriptor query; this is the only case that writes to reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onStartLive: {
                    // enforceInterface throws if the token does not match, so a mismatched Parcel
                    // never reaches onStartLive.
                    data.enforceInterface(DESCRIPTOR);
                    TvChannelInfo _arg0;
                    // Reads the presence flag the Proxy wrote; any nonzero value means a
                    // TvChannelInfo follows and is rebuilt through its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = TvChannelInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onStartLive(_arg0);
                    return true;
                }

                case TRANSACTION_onUpdateEpg: {
                    data.enforceInterface(DESCRIPTOR);
                    TvEventInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = TvEventInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onUpdateEpg(_arg0);
                    return true;
                }

                case TRANSACTION_onUpdateLogo: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments are read, matching the Proxy that writes only the token.
                    this.onUpdateLogo();
                    return true;
                }

                case TRANSACTION_onAudioCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onAudioCount(_arg0, _arg1, _arg2);
                    return true;
                }

                case TRANSACTION_onCaptionCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Two ints, num then index, in the order onCaptionCount declares them.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onCaptionCount(_arg0, _arg1);
                    return true;
                }

                case TRANSACTION_onCaption: {
                    data.enforceInterface(DESCRIPTOR);
                    TvCaptionInfo _arg0;
                    // Same presence-flag scheme as onStartLive, here for a TvCaptionInfo.
                    if ((0 != data.readInt())) {
                        _arg0 = TvCaptionInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCaption(_arg0);
                    return true;
                }

                // Reads ch, priority, status, protocol and then messageText, the exact order the
                // Proxy wrote them.
                case TRANSACTION_onBcasError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    String _arg4;
                    _arg4 = data.readString();
                    this.onBcasError(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }

                case TRANSACTION_onSignalStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onSignalStatus(_arg0, _arg1, _arg2);
                    return true;
                }

                case TRANSACTION_onSignalLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.onSignalLevel(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }

                case TRANSACTION_onEmergencyFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onEmergencyFlag(_arg0);
                    return true;
                }

                case TRANSACTION_onStartScan: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onStartScan(_arg0);
                    return true;
                }

                case TRANSACTION_onFullSegChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onFullSegChange(_arg0);
                    return true;
                }

                // The last code in the list, for the one method whose name begins with an
                // upper-case O.
                case TRANSACTION_OnStationChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.OnStationChange(_arg0, _arg1, _arg2);
                    return true;
                }

                // Codes not handled in this switch go to Binder's own onTransact.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(ITvLiveCallback impl) {
                // Keeps the first non-null implementation; a second call or a null argument
                // changes nothing and returns false.
                if (Proxy.sDefaultImpl == null && impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
                return false;
            }

        /**
         * Codes run upward from FIRST_CALL_TRANSACTION in declaration order, from +0 here to +12
         * for OnStationChange; both processes must agree on each value, so reordering or inserting
         * methods changes what the other side receives.
         */
        static final int TRANSACTION_onStartLive = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onUpdateEpg = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onUpdateLogo = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onAudioCount = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_onCaptionCount = (IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_onCaption = (IBinder.FIRST_CALL_TRANSACTION + 5);

        static final int TRANSACTION_onBcasError = (IBinder.FIRST_CALL_TRANSACTION + 6);

        static final int TRANSACTION_onSignalStatus = (IBinder.FIRST_CALL_TRANSACTION + 7);

        static final int TRANSACTION_onSignalLevel = (IBinder.FIRST_CALL_TRANSACTION + 8);

        static final int TRANSACTION_onEmergencyFlag = (IBinder.FIRST_CALL_TRANSACTION + 9);

        static final int TRANSACTION_onStartScan = (IBinder.FIRST_CALL_TRANSACTION + 10);

        static final int TRANSACTION_onFullSegChange = (IBinder.FIRST_CALL_TRANSACTION + 11);

        static final int TRANSACTION_OnStationChange = (IBinder.FIRST_CALL_TRANSACTION + 12);



    }

    /**
     * info may be null when the sender passed null, carried by the presence flag.
     */
    public void onStartLive(TvChannelInfo info) throws RemoteException;


    /**
     * eventInfo may likewise arrive as null.
     */
    public void onUpdateEpg(TvEventInfo eventInfo) throws RemoteException;

    public void onUpdateLogo() throws RemoteException;

    public void onAudioCount(int mode, int num, int index) throws RemoteException;

    public void onCaptionCount(int num, int index) throws RemoteException;

    public void onCaption(TvCaptionInfo captionInfo) throws RemoteException;

    /**
     * messageText may be null, since it goes through writeString and readString.
     */
    public void onBcasError(int ch, int priority, int status, int protocol, String messageText) throws RemoteException;

    public void onSignalStatus(int ch, int status, int lock) throws RemoteException;

    public void onSignalLevel(int level, int lvler, int under, int agc) throws RemoteException;

    public void onEmergencyFlag(int status) throws RemoteException;

    public void onStartScan(int status) throws RemoteException;

    public void onFullSegChange(int fullSegSts) throws RemoteException;

    public void OnStationChange(int freq, int service_id, int reason) throws RemoteException;

    /**
     * No-op implementation whose asBinder returns null; every event is ignored, which suits it for
     * setDefaultImpl.
     */
    public static class Default implements ITvLiveCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override public void onStartLive(TvChannelInfo info) throws RemoteException {
        }

        @Override public void onUpdateEpg(TvEventInfo eventInfo) throws RemoteException {
        }

        @Override public void onUpdateLogo() throws RemoteException {
        }

        @Override public void onAudioCount(int mode, int num, int index) throws RemoteException {
        }

        @Override public void onCaptionCount(int num, int index) throws RemoteException {
        }

        @Override public void onCaption(TvCaptionInfo captionInfo) throws RemoteException {
        }

        @Override public void onBcasError(int ch, int priority, int status, int protocol, String messageText) throws RemoteException {
        }

        @Override public void onSignalStatus(int ch, int status, int lock) throws RemoteException {
        }

        @Override public void onSignalLevel(int level, int lvler, int under, int agc) throws RemoteException {
        }

        @Override public void onEmergencyFlag(int status) throws RemoteException {
        }

        @Override public void onStartScan(int status) throws RemoteException {
        }

        @Override public void onFullSegChange(int fullSegSts) throws RemoteException {
        }

        @Override public void OnStationChange(int freq, int service_id, int reason) throws RemoteException {
        }

    }
}
