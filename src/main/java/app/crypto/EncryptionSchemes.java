/*
 * Names the key and value schemes as single-constant enums. Only the value scheme has behaviour:
 * it supplies Tink's AES-256-GCM template for generating the keyset.
 */
package app.crypto;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

/** The schemes KeystoreCipher's keyset is made with. */
public final class EncryptionSchemes {

    /**
     * Carries no template or methods; its one constant only names a choice.
     */
    public enum KeyScheme {
        DEFAULT_KEY
    }

    public enum ValueScheme {
        DEFAULT_VALUE;

        /** AES-256-GCM: the AEAD template of the keyset kept in SharedPreferences. */
        public KeyTemplate getKeyTemplate() {
            return AesGcmKeyManager.aes256GcmTemplate();
        }
    }
}
