/*
 * Encrypts and decrypts strings with a Tink AEAD primitive, returning ciphertext as Base64 text.
 * The keyset is stored in shared preferences and wrapped by a keystore master key that
 * KeystoreKeyManager creates on first use. getInstance builds one shared instance, and its
 * constructor sets up the key before building the keyset manager. Decryption succeeds only when it
 * gets the same associated text that was used to encrypt, with null and empty treated alike.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import codec.Base64Codec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import codec.StringDecoder;

@RequiresApi(api = Build.VERSION_CODES.M)
public class KeystoreCipher {
    private static final String templateName = StringDecoder.decode(new byte[]{}, "");
    private static KeystoreCipher instance;
    private final Aead aead;
    private final String packageName;
    private static final String prefsName = StringDecoder.decode(new byte[]{}, "");



    /**
     * Synchronized so concurrent first calls build only one instance. If the constructor throws,
     * instance stays null and the next call tries again.
     */
    public synchronized static KeystoreCipher getInstance(Context context) throws GeneralSecurityException, IOException {
        if(instance==null)
            instance = new KeystoreCipher(context);
        return instance;
    }

    private KeystoreCipher(Context context) throws GeneralSecurityException, IOException{
        // Registers Tink's AEAD key types, which must happen before the keyset manager creates or
        // parses the stored keyset.
        AeadConfig.register();
        packageName = context.getPackageName();
        // Creates the master key if it is missing and returns its alias, which is used in the
        // master key URI below.
        String keystoreAlias = KeystoreKeyManager.ensureKeyExists(KeystoreKeyManager.masterKeySpec);
        EncryptionSchemes.KeyScheme keyScheme = EncryptionSchemes.KeyScheme.DEFAULT_KEY;
        // The preference file name and key both end with the package name, so each app keeps its
        // own keyset entry.
        aead = new AndroidKeysetManager.Builder().withKeyTemplate(EncryptionSchemes.ValueScheme.DEFAULT_VALUE.getKeyTemplate())
                .withSharedPref(context, StringDecoder.decode(new byte[]{}, "")+packageName, StringDecoder.decode(new byte[]{}, "")+packageName)
                .withMasterKeyUri(StringDecoder.decode(new byte[]{}, "")+keystoreAlias)
                .build()
                .getKeysetHandle().getPrimitive(Aead.class);
    }

    public String encrypt(String plaintext, String associateText) throws GeneralSecurityException {
        // Empty or null associated text becomes null, so encrypting with "" and decrypting with
        // null still match.
        byte[] ciphertext = aead.encrypt(plaintext.getBytes(StandardCharsets.UTF_8),
                TextUtils.isEmpty(associateText)?null:associateText.getBytes(StandardCharsets.UTF_8));
        return Base64Codec.encode(ciphertext);
    }

    public String decrypt(String ciphertext, String associateText) throws GeneralSecurityException{
        // Flag 0 means the text must be in the form produced by encrypt. aead.decrypt throws
        // GeneralSecurityException if the ciphertext or the associated text does not match.
        byte[] ciphertextBytes = Base64Codec.decode(ciphertext, 0);
        byte[] plaintext = aead.decrypt(
                ciphertextBytes, TextUtils.isEmpty(associateText)?null: associateText.getBytes(StandardCharsets.UTF_8));
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plaintext)).toString();
    }

}
