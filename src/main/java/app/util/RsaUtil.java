/*
 * Encrypts bytes with an RSA public key given as X.509-encoded bytes, using OAEP padding with
 * SHA-256.
 */
package app.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	public static byte[] rsaEncrypt(byte[] data, byte[] publicKey) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey rsaPublicKey = keyFactory.generatePublic(keySpec);
		// The OAEP overhead limits data to the key length in bytes minus 66, for example 190 bytes
		// with a 2048-bit key.
		Cipher cipher = Cipher.getInstance("RSA/NONE/OAEPwithSHA-256andMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
		return cipher.doFinal(data);
	}

}
