/*
 * Checks how the two crypto helpers fail in this setup. KeystoreCipher's first use fails while its
 * static state is built, and SymmetricCrypto returns null for both encrypt and decrypt rather than
 * throwing.
 */
package app.crypto;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    // KeystoreKeyManager's static key spec is built with the hidden (empty) key alias.
    @Test
    public void keystoreCipherStopsAtTheHiddenKeyAlias() throws Exception {
        try {
            // An exception thrown during static initialisation surfaces as
            // ExceptionInInitializerError, with the original exception as its cause.
            KeystoreCipher.getInstance(RuntimeEnvironment.getApplication()).encrypt("abc", null);
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    // The hidden charset name makes both directions give null.
    @Test
    public void symmetricCryptoGivesNullWithTheHiddenCharset() {
        assertNull(SymmetricCrypto.encrypt("abc", "k"));
        assertNull(SymmetricCrypto.decrypt("AAAAAAAAAAAAAAAAAAAAAA==", "k"));
    }
}
