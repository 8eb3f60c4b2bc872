/*
 * Provides AES-CBC encryption with PKCS5 padding using a caller-supplied key and IV, and generates
 * random byte arrays. Each call builds its own Cipher or SecureRandom, so calls share no state.
 */
package app.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Output length is the input rounded up to the next multiple of 16, with a whole extra block
     * when the input is already aligned: 20 bytes give 32, and 16 bytes also give 32. The key must
     * be 16, 24 or 32 bytes and the IV 16.
     */
    public static byte[] aesEncrypt(final byte[] clearTextBytes, final byte[] key, final byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        final SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(clearTextBytes);
    }

    /**
     * Each byte is drawn independently from 0..255. A size of 0 gives an empty array, and a
     * negative size throws NegativeArraySizeException.
     */
    public static byte[] randomBytes(int size) {
        SecureRandom random = new SecureRandom();
        byte[] code = new byte[size];
        for (int i = 0; i < size; i++) {
            code[i] = (byte)(random.nextInt(256));
        }
        return code;
    }

}
