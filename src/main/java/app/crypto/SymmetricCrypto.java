/*
 * Encrypts and decrypts strings with a key built from any text key. The key is cut to its first 16
 * characters, or a decoded string is appended once for each missing character. encrypt returns the
 * cipher output as Base64 text, and decrypt decodes that text and reverses it. Both catch every
 * exception and return null instead of throwing. encrypt also returns null for a null or empty
 * key, while decrypt has no such check.
 */
package app.crypto;

import android.text.TextUtils;

import codec.Base64Codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.StringDecoder;

/**
 * Provides symmetric encryption and decryption helpers keyed by a string
 * that is cut or padded to 16 characters.
 */
public class SymmetricCrypto {
    /** Encrypts the provided content with the given key. */
    public static String encrypt(String content, String key){
        try{
            // TextUtils.isEmpty treats both null and "" as empty, so neither reaches key.length().
            if(TextUtils.isEmpty(key)) {
                System.out.print(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            int len = key.length();
            // Example: a 20-character key keeps its first 16 characters, and a 3-character key
            // gets the decoded string appended 13 times.
            if (len !=16){
                if(len >16){
                    key = key.substring(0, 16);
                }else if(len <16){
                    int less = 16-len;
                    for(int i=0;i<less;i++){
                        key += StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }

            // Get the key bytes
            byte[] raw = key.getBytes(StringDecoder.decode(new byte[]{}, ""));
            SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));

            // Creating Cipher object
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            // The byte length of raw comes from the normalized key and its encoding, and the
            // cipher must accept that length or init throws.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            // encrypt data
            byte[] encrypted = cipher.doFinal(content.getBytes(StringDecoder.decode(new byte[]{}, "")));

            // Base64 keeps the binary ciphertext safe to store as text; decrypt expects exactly
            // this form.
            return Base64Codec.encode(encrypted);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /** Decrypts the provided content with the given key. */
    public static String decrypt(String content, String key){
        try{
            // A null key throws NullPointerException here, which the outer catch turns into a null
            // result.
            int len = key.length();
            // Must normalize exactly as encrypt does, or the derived key bytes differ and
            // decryption fails.
            if (len !=16){
                if(len >16){
                    key = key.substring(0, 16);
                }else if(len <16){
                    int less = 16-len;
                    for(int i=0;i<less;i++){
                        key += StringDecoder.decode(new byte[]{}, "");
                    }
                }
            }

            // Get the key bytes
            byte[] raw = key.getBytes(StringDecoder.decode(new byte[]{}, ""));
            SecretKeySpec skeySpec = new SecretKeySpec(raw, StringDecoder.decode(new byte[]{}, ""));

            // Creating Cipher object
            Cipher cipher = Cipher.getInstance(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = Base64Codec.decode(content);


            // A wrong key or corrupted data makes doFinal throw. Only the exception text is
            // printed and null is returned, with no stack trace.
            try {
                byte[] decrypted = cipher.doFinal(encrypted);
                return new String(decrypted, StringDecoder.decode(new byte[]{}, ""));
            }catch(Exception ex){
                System.out.println(ex.toString());
                return null;
            }
        }catch(Exception ex){
            // Catches earlier failures, such as a null key, bad Base64, or an unavailable cipher
            // or provider.
            ex.printStackTrace();
        }
        return null;
    }
}
