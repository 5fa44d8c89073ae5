/*
 * Tests ConnectionSpecSelector on a real, unconnected JDK SSLSocket. configureSecureSocket walks
 * the spec list and applies the first spec the socket supports, and connectionFailed says whether
 * a failure permits moving on to a later spec. The tests always call them in that order: one
 * configure, then at most one failure report per attempt. setUp enables only TLSv1.2 and TLSv1 on
 * the socket, and every spec is matched against those two.
 */
package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.junit.Before;
import org.junit.Test;

public class ConnectionSpecSelectorTest {
    /**
     * Copies COMPATIBLE_TLS but allows only TLS 1.1, which the socket never enables, so the
     * selector must pass over it.
     */
    private static final ConnectionSpec TLS_1_1_ONLY =
            new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).tlsVersions(TlsVersion.TLS_1_1).build();

    private SSLSocket socket;

    @Before
    public void setUp() throws Exception {
        new OkHttpClient(); // sets okhttp3.internal.Internal.instance, as any client does
        // The JDK's own TLS socket: providers that Robolectric tests add to the JVM are set aside meanwhile.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            // Whether a provider is set aside depends on its class being in an unnamed module,
            // that is, loaded from the classpath rather than from the JDK's named modules. This
            // leaves SunJSSE able to build the socket.
            if (!provider.getClass().getModule().isNamed()) {
                Security.removeProvider(provider.getName());
            }
        }
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, null, null);
        socket = (SSLSocket) context.getSocketFactory().createSocket();
        // insertProviderAt with i + 1 puts each provider back at its original one-based priority.
        // Providers that were never removed are already installed, and the call leaves them where
        // they are.
        for (int i = 0; i < providers.length; i++) {
            Security.insertProviderAt(providers[i], i + 1);
        }
        socket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1"});
    }

    @Test
    public void picksFirstCompatibleSpecAndFallsBackOnce() throws IOException {
        ConnectionSpecSelector selector = new ConnectionSpecSelector(
                Arrays.asList(TLS_1_1_ONLY, ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS));

        // TLS_1_1_ONLY is skipped because the socket enables neither TLS 1.1; MODERN_TLS is the
        // first spec whose versions overlap TLSv1.2 and TLSv1.
        assertSame(ConnectionSpec.MODERN_TLS, selector.configureSecureSocket(socket));
        for (String suite : socket.getEnabledCipherSuites()) { // the spec was applied to the socket
            assertTrue(suite, ConnectionSpec.MODERN_TLS.cipherSuites().contains(CipherSuite.forJavaName(suite)));
        }
        // A plain handshake failure, with COMPATIBLE_TLS still left in the list, permits a
        // fallback.
        assertTrue(selector.connectionFailed(new SSLHandshakeException("x")));

        assertSame(ConnectionSpec.COMPATIBLE_TLS, selector.configureSecureSocket(socket));
        // After the fallback, the socket is left with TLSv1 as its only enabled protocol.
        assertArrayEquals(new String[]{"TLSv1"}, socket.getEnabledProtocols());
        assertFalse(selector.connectionFailed(new SSLHandshakeException("x"))); // no spec left

        // With every spec used up, a further configure throws UnknownServiceException instead of
        // returning a spec.
        try {
            selector.configureSecureSocket(socket);
            fail();
        } catch (UnknownServiceException expected) {
        }
    }

    @Test
    public void onlyHandshakeAndProtocolFailuresAllowFallback() throws IOException {
        // A handshake failure caused by a CertificateException must refuse fallback like the other
        // cases, unlike a bare SSLHandshakeException.
        SSLHandshakeException badCertificate = new SSLHandshakeException("x");
        badCertificate.initCause(new CertificateException());
        IOException[] noRetry = {new IOException(), new ProtocolException(), new InterruptedIOException(),
                badCertificate, new SSLPeerUnverifiedException("x")};
        for (IOException e : noRetry) {
            // A freshly configured selector for each case, so no result can use up the fallback
            // for the next case.
            assertFalse(e.toString(), configured().connectionFailed(e));
        }
        // SSLProtocolException is the one type in this test that permits fallback.
        assertTrue(configured().connectionFailed(new SSLProtocolException("x")));
    }

    /**
     * One configure makes MODERN_TLS current and keeps COMPATIBLE_TLS available, so
     * connectionFailed's answer depends only on the exception.
     */
    private ConnectionSpecSelector configured() throws IOException {
        ConnectionSpecSelector selector = new ConnectionSpecSelector(
                Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS));
        selector.configureSecureSocket(socket);
        return selector;
    }
}
