package security.cert;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.TrustCleanerProvider;

/** Base class for certificate chain cleaners. */
public abstract class CertificateCleaner {
  /** Returns a cleaner backed by {@code trustManager}. */
  public static CertificateCleaner forTrustManager(X509TrustManager trustManager) {
    return TrustCleanerProvider.getInstance().forTrustManager(trustManager);
  }

  /** Returns a cleaner built on {@code trustedCertificates}. */
  public static CertificateCleaner forCertificates(
      X509Certificate... trustedCertificates) {
    return new CertificateChainCleaner(new CertificateIndex(trustedCertificates));
  }

  /**
   * Cleans {@code chain} for {@code hostname}.
   *
   * @throws SSLPeerUnverifiedException if the chain cannot be verified.
   */
  public abstract List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
