/*
 * Makes sure a 256-bit encrypt/decrypt key exists in a keystore provider and returns its alias.
 * masterKeySpec is built once when the class loads. ensureKeyExists checks a spec, asks the
 * provider whether its alias is already present, and generates the key only when it is not.
 * Repeated calls therefore reuse the same key, so data encrypted earlier stays readable.
 */
package app.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import codec.StringDecoder;

@RequiresApi(api = Build.VERSION_CODES.M)
public final class KeystoreKeyManager {

    private static String keystoreProvider = StringDecoder.decode(new byte[]{}, "");
    /**
     * validateSpec rejects any spec whose key size differs from this value, so this value and
     * buildKeySpec's setKeySize must stay equal.
     */
    private static final int keySizeBits = 256;
    static final String keyAlgorithm = StringDecoder.decode(new byte[]{}, "");
    static String masterKeyAlias = StringDecoder.decode(new byte[]{}, "");
    /**
     * Built during static initialization. It relies on keySizeBits being a compile-time constant
     * that is already set when buildKeySpec runs.
     */
    @NonNull public static final KeyGenParameterSpec masterKeySpec = buildKeySpec(StringDecoder.decode(new byte[]{}, ""));

    @NonNull
    private static KeyGenParameterSpec buildKeySpec(@NonNull String keyAlias) {
        // The combined encrypt|decrypt purpose is exactly what validateSpec requires. Adding or
        // dropping a purpose here would make every ensureKeyExists call throw.
        return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode(new byte[]{}, ""))
                .setEncryptionPaddings(StringDecoder.decode(new byte[]{}, ""))
                .setKeySize(keySizeBits).build();
    }

    @NonNull
    private static KeyGenParameterSpec buildDefaultSpec() { return buildKeySpec(masterKeyAlias);}

    @NonNull
    public static String ensureKeyExists(@NonNull KeyGenParameterSpec keyGenParameterSpec) throws GeneralSecurityException, IOException {
        // Checking first means an unsuitable spec throws IllegalArgumentException before the
        // keystore is touched and before any key is created.
        validateSpec(keyGenParameterSpec);

        // Generates a key only when the alias is absent, so an existing key is never replaced.
        if(!keyExists(keyGenParameterSpec.getKeystoreAlias())){
            generateKey(keyGenParameterSpec);
        }
        return keyGenParameterSpec.getKeystoreAlias();
    }

    private static void validateSpec(KeyGenParameterSpec parameterSpec) {
        // Example: a spec built with setKeySize(128) fails here, and its size is included in the
        // message.
        if (parameterSpec.getKeySize() != keySizeBits) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + parameterSpec.getKeySize()
                    + StringDecoder.decode(new byte[]{}, ""));
        }
        if (parameterSpec.getBlockModes().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(parameterSpec.getBlockModes()));
        }
        // Requires an exact match. PURPOSE_ENCRYPT alone fails, and so does encrypt|decrypt with
        // sign added.
        if (parameterSpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + parameterSpec.getPurposes());
        }
        if (parameterSpec.getEncryptionPaddings().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(parameterSpec.getEncryptionPaddings()));
        }
    }

    private static void generateKey(@NonNull KeyGenParameterSpec parameterSpec) throws GeneralSecurityException{
        // The generated key stays inside the provider under the spec's alias. The returned key
        // object is discarded, and callers use only the alias.
        KeyGenerator keyGen = KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""), keystoreProvider);
        keyGen.init(parameterSpec);
        keyGen.generateKey();
    }

    private static boolean keyExists(@NonNull String keystoreAlias) throws GeneralSecurityException, IOException{
        KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
        // The keystore must be loaded before containsAlias. An unloaded KeyStore throws
        // KeyStoreException.
        keyStore.load(null);
        return keyStore.containsAlias(keystoreAlias);
    }
}
