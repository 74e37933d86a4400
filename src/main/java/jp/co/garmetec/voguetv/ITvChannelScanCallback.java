/*
 * Binder interface through which a channel scan reports back: status updates with signal readings,
 * each detected channel, a result code and the close. The receiving side subclasses Stub, whose
 * onTransact unpacks each parcel by transaction code and calls the matching method. Proxy,
 * obtained through Stub.asInterface, packs the same arguments in the same order and sends them
 * one-way. An implementation registered with setDefaultImpl receives a call when transact returns
 * false.
 */
package jp.co.garmetec.voguetv;

public interface ITvChannelScanCallback extends android.os.IInterface
{
  /** Default implementation for ITvChannelScanCallback. */
  public static class Default implements jp.co.garmetec.voguetv.ITvChannelScanCallback
  {
    /**
     * Every method here is empty, and asBinder returns null, so a Default instance is not backed
     * by any Binder.
     */
    @Override public void onTvChannelScanStatus(int deliverySystemType, int frequency, int transportStreamId, int status, double sigLevel, int errorRate) throws android.os.RemoteException
    {
    }
    @Override public void onTvChannelScanDetect(jp.co.garmetec.voguetv.TvChannelInfo channelInfo) throws android.os.RemoteException
    {
    }
    @Override public void onTvChannelScanResult(int result) throws android.os.RemoteException
    {
    }
    @Override public void onTvChannelScanClose() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements jp.co.garmetec.voguetv.ITvChannelScanCallback
  {
    private static final java.lang.String DESCRIPTOR = "jp.co.garmetec.voguetv.ITvChannelScanCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
      // returns it directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an jp.co.garmetec.voguetv.ITvChannelScanCallback interface,
     * generating a proxy if needed.
     */
    public static jp.co.garmetec.voguetv.ITvChannelScanCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Within the same process the local object is returned and calls are plain Java calls.
      // Across processes the binder is wrapped in a Proxy that marshals each call.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof jp.co.garmetec.voguetv.ITvChannelScanCallback))) {
        return ((jp.co.garmetec.voguetv.ITvChannelScanCallback)iin);
      }
      return new jp.co.garmetec.voguetv.ITvChannelScanCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers the standard interface query with the descriptor string.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onTvChannelScanStatus:
        {
          // Rejects a parcel whose leading token, written by writeInterfaceToken in Proxy, does
          // not name this interface.
          data.enforceInterface(descriptor);
          int _arg0;
          // Reads must follow the Proxy's write order exactly: four ints, a double, then an int.
          // The values are passed on by position.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          double _arg4;
          _arg4 = data.readDouble();
          int _arg5;
          _arg5 = data.readInt();
          this.onTvChannelScanStatus(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
          return true;
        }
        case TRANSACTION_onTvChannelScanDetect:
        {
          data.enforceInterface(descriptor);
          jp.co.garmetec.voguetv.TvChannelInfo _arg0;
          // A leading int flags presence: 0 yields null, and any other value reads a TvChannelInfo
          // from the rest of the parcel.
          if ((0!=data.readInt())) {
            _arg0 = jp.co.garmetec.voguetv.TvChannelInfo.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.onTvChannelScanDetect(_arg0);
          return true;
        }
        case TRANSACTION_onTvChannelScanResult:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.onTvChannelScanResult(_arg0);
          return true;
        }
        case TRANSACTION_onTvChannelScanClose:
        {
          data.enforceInterface(descriptor);
          this.onTvChannelScanClose();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements jp.co.garmetec.voguetv.ITvChannelScanCallback
    {
      /**
       * Remote binder that every call is sent to.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onTvChannelScanStatus(int deliverySystemType, int frequency, int transportStreamID, int originalNetworkID, double sigLevel, int errorRate) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(deliverySystemType);
          _data.writeInt(frequency);
          _data.writeInt(transportStreamID);
          _data.writeInt(originalNetworkID);
          _data.writeDouble(sigLevel);
          _data.writeInt(errorRate);
          // FLAG_ONEWAY sends without waiting, so no reply parcel is passed and nothing is read
          // back. If transact returns false, the call goes to the registered default
          // implementation instead.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onTvChannelScanStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTvChannelScanStatus(deliverySystemType, frequency, transportStreamID, originalNetworkID, sigLevel, errorRate);
            return;
          }
        }
        finally {
          // The parcel goes back to the pool on every path, including exceptions.
          _data.recycle();
        }
      }
      @Override public void onTvChannelScanDetect(jp.co.garmetec.voguetv.TvChannelInfo channelInfo) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the presence flag that onTransact reads before unpacking the channel, so a null
          // channel arrives as null.
          if ((channelInfo!=null)) {
            _data.writeInt(1);
            channelInfo.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_onTvChannelScanDetect, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTvChannelScanDetect(channelInfo);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onTvChannelScanResult(int result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(result);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onTvChannelScanResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTvChannelScanResult(result);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onTvChannelScanClose() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onTvChannelScanClose, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onTvChannelScanClose();
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      public static jp.co.garmetec.voguetv.ITvChannelScanCallback sDefaultImpl;
    }
    /**
     * Codes are consecutive from FIRST_CALL_TRANSACTION. Both sides must map each code to the same
     * method, or a call would land on the wrong callback.
     */
    static final int TRANSACTION_onTvChannelScanStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onTvChannelScanDetect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onTvChannelScanResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onTvChannelScanClose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    /**
     * Only the first non-null implementation is stored; later calls return false and leave it
     * unchanged.
     */
    public static boolean setDefaultImpl(jp.co.garmetec.voguetv.ITvChannelScanCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static jp.co.garmetec.voguetv.ITvChannelScanCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onTvChannelScanStatus(int deliverySystemType, int frequency, int transportStreamID, int originalNetworkID, double sigLevel, int errorRate) throws android.os.RemoteException;
  public void onTvChannelScanDetect(jp.co.garmetec.voguetv.TvChannelInfo channelInfo) throws android.os.RemoteException;
  public void onTvChannelScanResult(int result) throws android.os.RemoteException;
  public void onTvChannelScanClose() throws android.os.RemoteException;
}
