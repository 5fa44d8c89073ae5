/*
 * Indexes certificates by subject name and answers issuer queries: a lookup takes the group whose
 * subject equals the given certificate's issuer and returns the first member whose public key
 * verifies its signature. Groups keep insertion order and drop duplicates, so with several keys
 * under one name the earliest added wins. equals and hashCode compare the whole map.
 */
package security.cert;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements CertificateIssuerLookup {
        private final Map<X500Principal, Set<X509Certificate>> certsBySubject = new LinkedHashMap<>();

        public CertificateIndex(X509Certificate... certs) {
                for (X509Certificate cert : certs) {
                        X500Principal subject = cert.getSubjectX500Principal();
                        Set<X509Certificate> group = certsBySubject.get(subject);
                        if (group == null) {
                                // Most subjects have one certificate, so each set starts with
                                // capacity 1.
                                group = new LinkedHashSet<>(1);
                                certsBySubject.put(subject, group);
                        }
                        group.add(cert);
                }
        }

        @Override
        public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
                X500Principal issuer = cert.getIssuerX500Principal();
                Set<X509Certificate> candidates = certsBySubject.get(issuer);
                if (candidates == null) {
                        return null;
                }
                for (X509Certificate candidate : candidates) {
                        PublicKey key = candidate.getPublicKey();
                        try {
                                cert.verify(key);
                                return candidate;
                        } catch (Exception ignored) {
                        }
                }
                return null;
        }

        @Override
        public boolean equals(Object other) {
                return other == this || (other instanceof CertificateIndex
                                && ((CertificateIndex) other).certsBySubject.equals(certsBySubject));
        }

        @Override
        public int hashCode() {
                return certsBySubject.hashCode();
        }
}
