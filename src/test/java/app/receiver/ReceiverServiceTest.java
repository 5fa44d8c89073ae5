/*
 * Exercises the ReceiverService Binder stub and proxy. asInterface returns the stub itself for its
 * own binder and wraps any other binder in a proxy that sends the Bundle through a Parcel
 * transaction. A binder that does not handle the call falls back to the default implementation.
 * The shared service doubles the Bundle's n and answers -1 for a null Bundle.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    private final ReceiverService.Stub service = new ReceiverService.Stub() {
        @Override
        public int handle(Bundle bundle) {
            return bundle == null ? -1 : bundle.getInt("n") * 2;
        }
    };

    private static Bundle bundleOf(int n) {
        Bundle bundle = new Bundle();
        bundle.putInt("n", n);
        return bundle;
    }

    // The local service answers without a Parcel.
    @Test
    public void localServiceAnswers() throws RemoteException {
        // The stub's own binder carries its local interface, so asInterface returns it unchanged
        // and no Parcel is used.
        ReceiverService local = ReceiverService.Stub.asInterface(service);
        assertSame(service, local);
        assertEquals(14, local.handle(bundleOf(7)));
    }

    @Test
    public void proxyTransactsTheBundleAndReadsTheReply() throws RemoteException {
        // A plain Binder has no local interface, which forces asInterface to build a proxy. Its
        // onTransact forwards the raw Parcels to the stub, the same path a call from another
        // process takes.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        ReceiverService proxy = ReceiverService.Stub.asInterface(remote);
        assertEquals(10, proxy.handle(bundleOf(5)));
        // A null Bundle still crosses the Parcel and arrives as null, giving -1.
        assertEquals(-1, proxy.handle(null));
    }

    @Test
    public void defaultImplAnswersAnUnhandledTransaction() throws RemoteException {
        ReceiverService.Stub.setDefaultImpl(new ReceiverService.DefaultImpl() {
            @Override
            public int handle(Bundle bundle) {
                return 9;
            }
        });
        // The bare Binder does not handle the transaction, so the answer 9 comes from the default
        // implementation set above.
        assertEquals(9, ReceiverService.Stub.asInterface(new Binder()).handle(bundleOf(1)));
    }
}
