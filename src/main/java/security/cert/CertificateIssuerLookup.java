/*
 * Returns the certificate that issued and signed the given one; callers treat null as none found.
 */
package security.cert;

import java.security.cert.X509Certificate;

public interface CertificateIssuerLookup {
        X509Certificate findByIssuerAndSignature(X509Certificate cert);
}
