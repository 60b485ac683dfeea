/*
 * Binder IPC contract for six callback methods, with a stub that receives calls and a proxy that
 * sends them. On the calling side, asInterface returns the local object when the binder is in this
 * process. Otherwise it wraps the binder in CustomTabsCallbackProxy, whose methods write the
 * interface token and arguments into a Parcel and call transact with a per-method code. On the
 * receiving side, onTransact matches that code, checks the token, reads the arguments back in the
 * same order and calls the abstract method an implementor supplies. Nullable objects travel as a
 * 1/0 presence int followed by the object, so writer and reader must stay in step field by field.
 * When transact returns false, the proxy hands the call to the shared defaultImpl if one is set.
 */
package unnamed;

/**
 * Binder interface registered under the
 * "android.support.customtabs.ICustomTabsCallback" descriptor.
 */
public interface CustomTabsCallback extends android.os.IInterface

{

    /**

     * Local-side IBinder wrapper for the ICustomTabsCallback interface.

     */

    public static abstract class CustomTabsCallbackStub extends android.os.Binder
            implements
            CustomTabsCallback
    {
        /**
         * Sending side: each method marshals its arguments, makes a blocking call on remote and
         * rethrows any exception the receiver reported. Parcels are obtained per call and recycled
         * in finally, so they go back to the pool even when transact or readException throws.
         */
        public static class CustomTabsCallbackProxy implements CustomTabsCallback
        {
            /**
             * Binder that every call transacts on; asBinder hands it back unchanged.
             */
            public android.os.IBinder remote;
            public CustomTabsCallbackProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return remote;
            }

            public void notifyNavigationEvent(int navigationEvent, android.os.Bundle extras) throws android.os.RemoteException
            {
                // The order written below is the order onTransact reads for this code: an int
                // event, then a presence flag and the Bundle.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(navigationEvent);
                    // Null extras go as a single 0; otherwise 1 is followed by the Bundle's
                    // contents, which the stub rebuilds only when it reads a nonzero flag.
                    if ((extras!=null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags 0 is not one-way, so this call waits until the stub has filled _reply.
                    boolean _status = remote.transact(TRANSACTION_notifyNavigationEvent, _data, _reply, 0);
                    // A false status with a default implementation set routes the call there
                    // instead; with none set, the reply is read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyNavigationEvent(navigationEvent, extras);
                        return;
                    }
                    // Rethrows an exception the receiving side wrote into the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyExtraCallback(java.lang.String callbackName, android.os.Bundle args) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString also carries null, so the name needs no presence flag, unlike
                    // the Bundle after it.
                    _data.writeString(callbackName);
                    if ((args!=null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_notifyExtraCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyExtraCallback(callbackName, args);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyChannelReady(android.os.Bundle extras) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // Only the token and the optional Bundle are sent, matching the stub case that
                    // reads no leading argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((extras!=null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_notifyChannelReady, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyChannelReady(extras);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyPostMessage(java.lang.String value, android.os.Bundle args) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    if ((args!=null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_notifyPostMessage, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyPostMessage(value, args);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyRelationshipValidation(int relation, android.net.Uri requestedOrigin, boolean result, android.os.Bundle extras) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Wire order for this call: relation, Uri flag and Uri, result, Bundle flag
                    // and Bundle.
                    _data.writeInt(relation);
                    if ((requestedOrigin!=null)) {
                        _data.writeInt(1);
                        requestedOrigin.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // The boolean travels as an int, 1 for true and 0 for false.
                    _data.writeInt(((result)?(1):(0)));
                    if ((extras!=null)) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_notifyRelationshipValidation, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().notifyRelationshipValidation(relation, requestedOrigin, result, extras);
                        return;
                    }
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The only method with a result: after the exception header, the reply carries a
             * presence flag and then the returned Bundle.
             */
            public android.os.Bundle requestExtraCallbackWithResult(java.lang.String callbackName, android.os.Bundle args) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callbackName);
                    if ((args!=null)) {
                        _data.writeInt(1);
                        args.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(TRANSACTION_requestExtraCallbackWithResult, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback's Bundle is returned directly, and the finally block still
                        // recycles both parcels.
                        return getDefaultImpl().requestExtraCallbackWithResult(callbackName, args);
                    }
                    _reply.readException();
                    // A 0 flag means the receiver returned null, so the caller gets null rather
                    // than an empty Bundle.
                    if ((0!=_reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared fallback that every proxy method consults when transact returns false; it is
             * null until some code assigns it.
             */
            public static CustomTabsCallback defaultImpl;
        }
        /**
         * The proxy writes this token first in each request and onTransact enforces it, so a
         * request carrying another token is rejected before any argument is read.
         */
        private static final java.lang.String DESCRIPTOR = "android.support.customtabs.ICustomTabsCallback";

        /**
         * Proxy and stub share these constants, so each code means the same method on both sides;
         * for example, notifyChannelReady is FIRST_CALL_TRANSACTION + 3.
         */
        static final int TRANSACTION_notifyNavigationEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_notifyExtraCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_notifyChannelReady = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_notifyPostMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_notifyRelationshipValidation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_requestExtraCallbackWithResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface returns it, and
         * asInterface can skip the proxy for callers in the same process.
         */
        public CustomTabsCallbackStub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the proxy's static defaultImpl, which may be null.
         */
        public static CustomTabsCallback getDefaultImpl()
        {
            return CustomTabsCallbackProxy.defaultImpl;
        }

        /**
         * Cast an IBinder object into an ICustomTabsCallback interface,
         * generating a proxy if needed.
         */
        public static CustomTabsCallback asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is used as is, so its methods run without any
            // parceling.
            if (((iin != null) && (iin instanceof CustomTabsCallback))) {
                return ((CustomTabsCallback)iin);
            }
            // Any other binder gets a new proxy on each call.
            return new CustomTabsCallbackProxy(obj);
        }

        public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs for each incoming transaction. It unpacks arguments in the exact order the proxy
         * wrote them, calls the implementor's method and writes the reply header; returning true
         * marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            // Reused for the Bundle argument across cases; the relationship case keeps the Uri in
            // _arg1_ and its Bundle in _arg3 instead.
            android.os.Bundle _arg1;
            switch (code)
            {
                // Answers the descriptor query with DESCRIPTOR and checks no token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_notifyNavigationEvent:
                {
                    // Throws if the request's leading token is not DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    // A nonzero flag means a Bundle follows and is rebuilt through Bundle.CREATOR;
                    // zero means the proxy passed null.
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.notifyNavigationEvent(_arg0, _arg1);
                    // Reached only when the method returned normally, so the proxy's readException
                    // finds no error.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyExtraCallback:
                {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.notifyExtraCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyChannelReady:
                {
                    data.enforceInterface(descriptor);
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.notifyChannelReady(_arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyPostMessage:
                {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.notifyPostMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyRelationshipValidation:
                {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.net.Uri _arg1_;
                    if ((0!=data.readInt())) {
                        _arg1_ = android.net.Uri.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1_ = null;
                    }
                    boolean _arg2;
                    // Any nonzero int decodes as true, mirroring the 1/0 the proxy writes.
                    _arg2 = (0!=data.readInt());
                    android.os.Bundle _arg3;
                    if ((0!=data.readInt())) {
                        _arg3 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg3 = null;
                    }
                    this.notifyRelationshipValidation(_arg0, _arg1_, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestExtraCallbackWithResult:
                {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    if ((0!=data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    // The result is written after writeNoException because the proxy calls
                    // readException before it reads the flag.
                    android.os.Bundle _result = this.requestExtraCallbackWithResult(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result!=null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this Bundle as a return value while
                        // it is written.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Other codes go to Binder.onTransact, which handles its own built-in codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

    }
    /**
     * The six operations below are what a stub subclass implements and what the proxy forwards;
     * each may throw RemoteException from the transport.
     */
    public abstract void notifyNavigationEvent(int navigationEvent, android.os.Bundle extras) throws android.os.RemoteException;

    public abstract void notifyExtraCallback(java.lang.String callbackName, android.os.Bundle args) throws android.os.RemoteException;

    public abstract void notifyChannelReady(android.os.Bundle extras) throws android.os.RemoteException;

    public abstract void notifyPostMessage(java.lang.String value,android.os.Bundle args) throws android.os.RemoteException;

    public abstract void notifyRelationshipValidation(int relation,android.net.Uri requestedOrigin,boolean result,android.os.Bundle extras) throws android.os.RemoteException;

    public abstract android.os.Bundle requestExtraCallbackWithResult(java.lang.String callbackName, android.os.Bundle args) throws android.os.RemoteException;
}
