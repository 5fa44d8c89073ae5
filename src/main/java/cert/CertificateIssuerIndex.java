/*
 * Indexes certificates by subject name so that the certificate which issued a given one can be
 * found. The constructor groups the certificates into insertion-ordered sets keyed by subject. The
 * lookup takes the candidates whose subject equals the given certificate's issuer and returns the
 * first one whose public key verifies that certificate's signature. Equality and hash code come
 * from the index map alone.
 */
package cert;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import security.cert.CertificateIssuerLookup;

/** Certificate index by issuer name. */
public final class CertificateIssuerIndex implements CertificateIssuerLookup {

    /**
     * Maps each subject name to all certificates that carry it; two certificates with one subject
     * share a set, kept in argument order.
     */
    private final Map<X500Principal, Set<X509Certificate>> certsBySubject;

    /** Constructor.
     *
     * @param certs list of certificates
     */
    public CertificateIssuerIndex(X509Certificate... certs) {
        this.certsBySubject = new LinkedHashMap<>();
        for (X509Certificate x509Certificate : certs) {
            X500Principal subject = x509Certificate.getSubjectX500Principal();
            Set<X509Certificate> existingCerts = certsBySubject.get(subject);
            if (existingCerts == null) {
                // A new set starts at capacity 1; being a set, an equal certificate passed twice
                // is stored only once.
                existingCerts = new LinkedHashSet<>(1);
                certsBySubject.put(subject, existingCerts);
            }
            existingCerts.add(x509Certificate);
        }
    }
    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();

        // Names match by X500Principal equality; no entry means there is no candidate issuer at
        // all.
        final Set<X509Certificate> x509Certificates = certsBySubject.get(issuer);
        if (x509Certificates == null) {
            return null; // no matches
        }

        for (X509Certificate x509Certificate : x509Certificates) {
            PublicKey issuerPublicKey = x509Certificate.getPublicKey();
            // verify throws on a wrong key or a bad signature, so any exception just moves on to
            // the next candidate; the first success wins, in insertion order.
            try {
                // If the signature verifies, we found it.
                cert.verify(issuerPublicKey);
                return x509Certificate;
            } catch (Exception ignored) {
                // Object does not match.
            }
        }

        // No matches :-(
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof CertificateIssuerIndex)) {
            return false;
        }
        // Two indexes are equal when their maps hold equal keys and equal sets; map and set
        // equality ignore insertion order.
        return ((CertificateIssuerIndex) o).certsBySubject.equals(certsBySubject);
    }

    @Override
    public int hashCode() {
        return certsBySubject.hashCode();
    }
}
