package cn.teltaren.yzt.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) decryption of what another app hands over, with a 256-bit key.
 */
public class AES256Encryption {

	/**
	 * The key that the other app encrypts with is in no file of this project: a key of 32 zero
	 * bytes stands in for it, so nothing that app encrypted decrypts here.
	 */
	public static byte[] initkey() {
		return new byte[32];
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
