/*
 * Binder IPC contract with one call, handle, which sends a Bundle and gets back an int. Stub is
 * the receiving side: it registers itself under the descriptor and decodes incoming calls in
 * onTransact. asInterface returns the local object for an in-process binder and otherwise wraps
 * the binder in Proxy. Proxy turns the Bundle into a Parcel and calls transact. A process-wide
 * default implementation, set at most once, answers when the remote side does not handle the call.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface
{
    public int handle(final Bundle bundle) throws RemoteException;
    
    /**
     * A no-op fallback: it has no binder, and handle always returns 0.
     */
    public class DefaultImpl implements ReceiverService
    {
        public IBinder asBinder() {
            return null;
        }
        
        public int handle(final Bundle bundle) throws RemoteException {
            return 0;
        }
    }
    
    public abstract static class Stub extends Binder implements ReceiverService
    {
        /**
         * Both ends must use the same value: the proxy writes it as the interface token, and
         * onTransact enforces it.
         */
        private static final String DESCRIPTOR = "com.facebook.ppml.receiver.IReceiverService";
        /**
         * Transaction code for handle; it equals IBinder.FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_handle = 1;
        
        public Stub() {
            // Registers this object so queryLocalInterface finds it, which lets in-process callers
            // skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        public static ReceiverService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof ReceiverService) {
                return (ReceiverService)queryLocalInterface;
            }
            // For a remote binder, or a local one of another type, calls are wrapped so they go
            // through transact.
            return new Proxy(binder);
        }
        
        public static ReceiverService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
        
        /**
         * Only the first non-null value is kept; later calls return false and leave it unchanged.
         */
        public static boolean setDefaultImpl(final ReceiverService sDefaultImpl) {
            if (Proxy.sDefaultImpl == null && sDefaultImpl != null) {
                Proxy.sDefaultImpl = sDefaultImpl;
                return true;
            }
            return false;
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            if (code == TRANSACTION_handle) {
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle;
                // The leading int flags whether a Bundle is present: 0 means null, matching what
                // Proxy.handle writes.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    bundle = null;
                }
                final int result = this.handle(bundle);
                // The no-exception header is written before the result because Proxy reads the
                // exception status first and then the int.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // the interface transaction: reply with the descriptor
            if (code != INTERFACE_TRANSACTION) {
                // Any other code is passed to Binder's own onTransact.
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }
        
        private static class Proxy implements ReceiverService
        {
            /**
             * Shared by all proxies and read through Stub.getDefaultImpl.
             */
            public static ReceiverService sDefaultImpl;
            private IBinder mRemote;
            
            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public int handle(final Bundle bundle) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // falls back to the default implementation when the remote call is not handled
                    if (!this.mRemote.transact(Stub.TRANSACTION_handle, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().handle(bundle);
                    }
                    // Rethrows any exception the remote side wrote, before the int result is read.
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
