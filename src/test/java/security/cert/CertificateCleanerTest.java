/*
 * Builds a small certificate hierarchy in memory: a root, an intermediate, a leaf, and a second
 * self-signed root with the root's name but another key. It checks that CertificateCleaner extends
 * the peer's certificates up to a trusted root, and that both issuer indexes match an issuer by
 * name first and then by signature. Fresh EC keys and certificates are made for every test
 * instance, so no files or system trust store are used. One test also ties forTrustManager to
 * forCertificates by comparing the cleaners they build.
 */
package security.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import cert.CertificateIssuerIndex;

@SuppressWarnings("deprecation")
public class CertificateCleanerTest {
    private final KeyPair rootKeys = keys();
    private final KeyPair otherRootKeys = keys();
    private final KeyPair interKeys = keys();
    private final KeyPair leafKeys = keys();
    /**
     * Self-signed: subject and issuer are both CN=root, and it is signed with its own private key.
     */
    private final X509Certificate root = cert("CN=root", rootKeys, "CN=root", rootKeys.getPrivate());
    // Same name as root, another key: found by name, refused by signature.
    private final X509Certificate otherRoot = cert("CN=root", otherRootKeys, "CN=root", otherRootKeys.getPrivate());
    /**
     * The root key signs inter and inter's key signs leaf, giving the chain leaf to inter to root.
     */
    private final X509Certificate inter = cert("CN=inter", interKeys, "CN=root", rootKeys.getPrivate());
    private final X509Certificate leaf = cert("CN=leaf", leafKeys, "CN=inter", interKeys.getPrivate());

    @Test
    public void cleanAddsTrustedRoot() throws Exception {
        // Uses leaf's key but is issued directly by root, so cleaning the one-element chain only
        // needs the root appended.
        X509Certificate direct = cert("CN=direct", leafKeys, "CN=root", rootKeys.getPrivate());
        CertificateCleaner cleaner = CertificateCleaner.forCertificates(root);
        assertEquals(Arrays.asList(direct, root), cleaner.clean(Collections.singletonList(direct), "h"));
        // The peer sends the intermediate; only the root is trusted.
        assertEquals(Arrays.asList(leaf, inter, root), cleaner.clean(Arrays.asList(leaf, inter), "h"));
        // A chain that is just the trusted root comes back as it is, without the root added a
        // second time.
        assertEquals(Collections.singletonList(root), cleaner.clean(Collections.singletonList(root), "h"));
    }

    @Test
    public void trustManagerCleanerRefusesUntrustedChain() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty key store, so otherRoot becomes the only trusted
        // certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("other", otherRoot);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        CertificateCleaner cleaner = CertificateCleaner.forTrustManager((X509TrustManager) factory.getTrustManagers()[0]);
        try {
            // inter names CN=root as its issuer, and otherRoot has that name but did not sign
            // inter, so no trusted root is reached and clean throws.
            cleaner.clean(Arrays.<Certificate>asList(leaf, inter), "h");
            fail();
        } catch (SSLPeerUnverifiedException expected) {
        }
        // A cleaner built from this trust manager equals one built directly from otherRoot, its
        // one trusted certificate.
        assertEquals(CertificateCleaner.forCertificates(otherRoot), cleaner);
    }

    @Test
    public void indexesFindIssuerByNameAndSignature() {
        // Both implementations must agree. otherRoot is listed first, so a match on name alone
        // would return the wrong certificate.
        CertificateIssuerLookup[] lookups = {new CertificateIndex(otherRoot, root), new CertificateIssuerIndex(otherRoot, root)};
        for (CertificateIssuerLookup lookup : lookups) {
            assertSame(root, lookup.findByIssuerAndSignature(inter));
            assertNull(lookup.findByIssuerAndSignature(leaf)); // issuer not indexed
        }
        // With only otherRoot indexed, the name matches but the signature check fails, so the
        // result is null rather than otherRoot.
        assertNull(new CertificateIndex(otherRoot).findByIssuerAndSignature(inter));
        assertNull(new CertificateIssuerIndex(otherRoot).findByIssuerAndSignature(inter));
    }

    /**
     * A 256-bit EC key pair. Failures become AssertionError because the field initializers that
     * call this cannot throw checked exceptions.
     */
    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static X509Certificate cert(String subject, KeyPair keys, String issuer, PrivateKey signer) {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // nanoTime serials keep the certificates distinct. The validity runs from one minute ago
        // to one hour ahead, so every certificate is current while the test runs.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3_600_000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256withECDSA");
        try {
            return generator.generate(signer);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
