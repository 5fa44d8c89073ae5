/*
 * Rebuilds a certificate chain from the list a peer sent, starting at its first certificate and
 * appending one issuer per step. At each step it first asks issuerLookup for a certificate whose
 * subject and key match the current one's issuer and signature, and only if none is found does it
 * search the remaining peer certificates. A self-signed certificate from the lookup ends the chain
 * successfully, and so does running out of issuers once any lookup certificate has been added;
 * otherwise SSLPeerUnverifiedException is thrown. equals and hashCode depend only on the lookup.
 */
package security.cert;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import codec.StringDecoder;

public final class CertificateChainCleaner extends CertificateCleaner {
        /**
         * At most 9 extension steps; a chain that needs more is rejected.
         */
        private static final int MAX_CHAIN_LENGTH = 9;
        private final CertificateIssuerLookup issuerLookup;

        public CertificateChainCleaner(CertificateIssuerLookup lookup) {
                this.issuerLookup = lookup;
        }

        @Override
        public List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
                // Copy of the peer's certificates; matched ones are removed so each is used at
                // most once. An empty list makes removeFirst throw NoSuchElementException.
                Deque<Certificate> queue = new ArrayDeque<>(chain);
                List<Certificate> result = new ArrayList<>();
                // Every entry is cast to X509Certificate; another certificate type throws
                // ClassCastException.
                result.add(queue.removeFirst());
                boolean trusted = false;
                chainLoop:
                for (int depth = 0; depth < MAX_CHAIN_LENGTH; depth++) {
                        X509Certificate current = (X509Certificate) result.get(result.size() - 1);
                        X509Certificate candidate = issuerLookup.findByIssuerAndSignature(current);
                        if (candidate != null) {
                                // Skips adding the candidate only when the peer's first
                                // certificate is itself the lookup certificate, so it is not
                                // listed twice.
                                if (result.size() > 1 || !current.equals(candidate)) {
                                        result.add(candidate);
                                }
                                if (isIssuedBy(candidate, candidate)) {
                                        return result;
                                }
                                // Not self-signed: the loop continues from the candidate to find
                                // its issuer.
                                trusted = true;
                                continue;
                        }
                        // No known issuer: look for it among the certificates the peer sent
                        Iterator<Certificate> iter = queue.iterator();
                        while (iter.hasNext()) {
                                X509Certificate parent = (X509Certificate) iter.next();
                                if (isIssuedBy(current, parent)) {
                                        iter.remove();
                                        result.add(parent);
                                        // Restarts the outer loop with the newly appended
                                        // certificate as current.
                                        continue chainLoop;
                                }
                        }
                        if (!trusted) {
                                String prefix = StringDecoder.decode(new byte[]{}, "");
                                throw new SSLPeerUnverifiedException(prefix + current);
                        }
                        return result;
                }
                // Reached when 9 steps all appended a certificate without ending at a self-signed
                // lookup certificate.
                String prefix = StringDecoder.decode(new byte[]{}, "");
                throw new SSLPeerUnverifiedException(prefix + result);
        }

        private boolean isIssuedBy(X509Certificate cert, X509Certificate issuer) {
                // The name comparison is a cheap filter before the signature check.
                if (!cert.getIssuerDN().equals(issuer.getSubjectDN())) {
                        return false;
                }
                try {
                        // Any GeneralSecurityException from verification counts as not issued by
                        // this certificate.
                        cert.verify(issuer.getPublicKey());
                        return true;
                } catch (GeneralSecurityException ignored) {
                        return false;
                }
        }

        @Override
        public int hashCode() {
                return issuerLookup.hashCode();
        }

        @Override
        public boolean equals(Object other) {
                return other == this || (other instanceof CertificateChainCleaner
                                && ((CertificateChainCleaner) other).issuerLookup.equals(issuerLookup));
        }
}
