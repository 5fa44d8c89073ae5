/*
 * Picks the TLS connection spec for each socket attempt and decides whether a failed handshake may
 * be retried with a later spec. configureSecureSocket must run before connectionFailed, because it
 * moves nextModeIndex past the chosen spec and records whether any later spec still fits. After
 * the first failure isFallback stays set and is passed along when the next spec is applied.
 */
package network;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import static codec.StringDecoder.decode;

public final class ConnectionSpecSelector {

    private final List<ConnectionSpec> connectionSpecs;

    private int nextModeIndex = 0;

    private boolean isFallback;

    private boolean isFallbackPossible;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    public ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws IOException {

        ConnectionSpec tlsConfiguration = null;
        // Scans from nextModeIndex. With specs A, B and C where only B and C fit, the first call
        // picks B and sets the index to 2, a retry picks C and sets it to 3, and a third call
        // throws.
        for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
            ConnectionSpec connectionSpec = connectionSpecs.get(i);
            if (connectionSpec.isCompatible(sslSocket)) {
                tlsConfiguration = connectionSpec;
                nextModeIndex = i + 1;
                break;
            }
        }

        if (tlsConfiguration == null) {

            throw new UnknownServiceException(
                    decode(new byte[]{}, "") + isFallback
                            + decode(new byte[]{}, "") + connectionSpecs
                            + decode(new byte[]{}, "") + Arrays.toString(sslSocket.getEnabledProtocols()));
        }

        isFallbackPossible = isFallbackConnectionPossible(sslSocket);

        Internal.instance.apply(tlsConfiguration, sslSocket, isFallback);

        return tlsConfiguration;
    }

    /**
     * Returns true only for SSL handshake or SSL protocol failures when a later spec fits.
     * Handshakes failing on a certificate, unverified peers, ProtocolException and interrupted or
     * timed-out I/O are all final.
     */
    public boolean connectionFailed(IOException e) {
        // Set before the checks so the next configureSecureSocket marks its attempt as a fallback
        // even when this method returns false.
        isFallback = true;

        if (!isFallbackPossible) return false;

        if (e instanceof ProtocolException) {
            return false;
        }

        if (e instanceof InterruptedIOException) {
            return false;
        }

        if (e instanceof SSLHandshakeException) {

            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        if (e instanceof SSLPeerUnverifiedException) {
            return false;
        }

        return e instanceof SSLHandshakeException
                || e instanceof SSLProtocolException;
    }

    private boolean isFallbackConnectionPossible(SSLSocket socket) {
        for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
            if (connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }
}
