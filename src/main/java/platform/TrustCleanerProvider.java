/*
 * Hands out one eagerly built shared instance whose forTrustManager puts the issuers a trust
 * manager accepts into a CertificateIndex and returns a CertificateChainCleaner over it.
 */
package platform;

import javax.net.ssl.X509TrustManager;

import security.cert.CertificateChainCleaner;
import security.cert.CertificateCleaner;
import security.cert.CertificateIndex;

/** Builds certificate chain cleaners for this platform. */
public class TrustCleanerProvider {
  private static final TrustCleanerProvider INSTANCE = new TrustCleanerProvider();

  public static TrustCleanerProvider getInstance() {
    return INSTANCE;
  }

  /** Returns a cleaner that trusts the issuers {@code trustManager} accepts. */
  public CertificateCleaner forTrustManager(X509TrustManager trustManager) {
    // Each call builds a new index and cleaner; nothing is cached between calls.
    return new CertificateChainCleaner(new CertificateIndex(trustManager.getAcceptedIssuers()));
  }
}
