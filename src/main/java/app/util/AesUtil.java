/*
 * Converts short strings to and from AES-CTR ciphertext carried as URL-encoded Base64, and
 * decrypts AES-CBC files with a caller-supplied key and IV. encrypt and decrypt are inverses.
 * encrypt runs the UTF-8 bytes through the cipher, Base64-encodes the result, then URL-encodes it.
 * decrypt undoes those steps in reverse order, using the same built-in key and IV. Both choose
 * java.util.Base64 on API 26 and above and android.util.Base64 below it, and the two produce the
 * same text. The file methods read the file in 4096-byte chunks through a single Cipher.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//aes加密
public class AesUtil {

    /**
     * Turns an embedded Base64 constant into a String using the platform default charset. It is
     * used only to build the fixed key and IV that encrypt and decrypt share.
     */
    private static String decodeBase64String(String base64) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return new String(Base64.getDecoder()
                    .decode(base64));
        }else {
            return new String(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP));
        }
    }

    //解密
    public static String decrypt(String decrypt) {
        // Null and empty input both return null rather than throwing.
        if(TextUtils.isEmpty(decrypt)){
            return null;
        }
        try{
            byte[] data ;
            // URL decoding has to come first because encrypt URL-encodes last. It turns escapes
            // such as %2B, %2F and %3D back into the '+', '/' and '=' that the Base64 decoder
            // expects.
            String s = URLDecoder.decode(decrypt,"UTF-8");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                data = Base64.getDecoder().decode(s);
            }else {
                 data= android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
            }
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(128);
                // CTR mode makes AES act as a stream cipher, so output and input have the same
                // length and no padding is added or stripped. For example, 5 plaintext bytes give
                // 5 ciphertext bytes, which encode to 8 Base64 characters.
                Cipher cipher = Cipher.getInstance("AES/CTR/Nopadding");
                // The IV and key must be byte-for-byte the same as in encrypt. AES needs the key
                // bytes to be 16, 24 or 32 long and the IV 16 long, or init throws.
                IvParameterSpec zeroIv = new IvParameterSpec(( decodeBase64String("c2Rmc2RmZXI2ODkxZ25rcA==")).getBytes("UTF-8"));
                SecretKeySpec key = new SecretKeySpec((decodeBase64String("YmBwMxUwZol2JKudRiI4LS==")).getBytes("UTF-8"), "AES");
                cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
                byte[] encrypted = cipher.doFinal(data);
                // The bytes are decoded with the platform default charset, while encrypt encodes
                // with UTF-8. The two agree on Android, where the default is UTF-8.
                return new String(encrypted);
        }catch(Exception e){
            // Every failure, including malformed escapes or Base64, is logged and then rethrown
            // unchecked. Callers therefore get either the plaintext or a RuntimeException, never
            // null for non-empty input.
            Log.e("decrypt16", e.getMessage());
            throw new RuntimeException("decrypt16 " + e.getMessage());
        }
    }

    //明文加密
   public static String encrypt(String enctStr) {
        try{
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(128);
                Cipher cipher = Cipher.getInstance("AES/CTR/Nopadding");
                IvParameterSpec zeroIv = new IvParameterSpec((decodeBase64String("c2Rmc2RmZXI2ODkxZ25rcA==")).getBytes("UTF-8"));
                SecretKeySpec key = new SecretKeySpec((decodeBase64String("YmBwMxUwZol2JKudRiI4LS==")).getBytes("UTF-8"), "AES");
                cipher.init(Cipher.ENCRYPT_MODE, key,zeroIv);
                // A null enctStr fails here with a NullPointerException, which the catch below
                // turns into a RuntimeException.
                byte[] encryption = cipher.doFinal(enctStr.getBytes("utf-8"));
                String ciphertext;
            // Both branches give the same text: standard Base64 with no line breaks, URL-encoded
            // so that '+', '/' and '=' become %2B, %2F and %3D.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                ciphertext = Base64.getEncoder().encodeToString(encryption);
                ciphertext = URLEncoder.encode(ciphertext, "UTF-8");
            }else {
                byte[] base64Result= android.util.Base64.encode(encryption, android.util.Base64.NO_WRAP);
                // Base64 output is pure ASCII, so reading it as ISO-8859-1 gives the same
                // characters as any ASCII-compatible charset.
                ciphertext =URLEncoder.encode(new String(base64Result, StandardCharsets.ISO_8859_1), "UTF-8");
            }
                return ciphertext;
        }catch(Exception e){
            Log.e("encrypt16", e.getMessage());
            throw new RuntimeException("encrypt16 " + e.getMessage());
        }
    }
    //仅解密文件首个4KB数据块，结果不保留
    public static void decryptFirstBlock(File srcFile, String key, String iv) {
        try {
            // A single read may return fewer than 4096 bytes even for a longer file. An empty file
            // returns -1, so the cipher is initialised but gets no data.
            try (FileInputStream fis = new FileInputStream(srcFile)) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
                // The key string becomes bytes in the platform default charset and the IV in
                // UTF-8. The key must come out at 16, 24 or 32 bytes and the IV at 16 bytes for
                // CBC.
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
                byte[] buffer = new byte[4096];
                int len = fis.read(buffer);
                if(len > -1){
                    cipher.update(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("decryptFile failed:" + e.getMessage(), e);
        }

    }
    /**
     * Decrypts a whole AES-CBC file into memory. It returns a ByteBuffer with position 0 and limit
     * equal to the plaintext length.
     */
    public static ByteBuffer decryptFile(File srcFile, String key, String iv) {
        try {
            // The 1 MB capacity only presizes the buffer; it grows for larger files, and the whole
            // plaintext is still held in memory at once.
            try (FileInputStream fis = new FileInputStream(srcFile); ByteArrayOutputStream baos = new ByteArrayOutputStream(1_048_576)) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");

                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = fis.read(buffer)) > -1) {
                    // update emits only whole blocks and holds back the last one. Padding can only
                    // be checked at the end, so doFinal releases that block with the PKCS7 padding
                    // removed, or throws if the padding or total length is wrong.
                    byte[] res = cipher.update(buffer, 0, len);
                    baos.write(res);
                }
                baos.write(cipher.doFinal());
                return ByteBuffer.wrap(baos.toByteArray());
            }
        } catch (Exception e) {
            // I/O and crypto failures surface as a RuntimeException that keeps the original
            // exception as its cause.
            throw new RuntimeException("decryptFile failed:" + e.getMessage(), e);
        }
    }


}
