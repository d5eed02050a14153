/*
 * Uses the password's UTF-8 bytes directly as the AES key. They must number 16, 24 or 32, or init
 * throws InvalidKeyException. Data not encrypted with the same key usually fails in doFinal with
 * BadPaddingException.
 */
package rj.system.info;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 注册文件的加密格式：以密码(16个字符)为密钥的 AES
 */
public class AESHelper {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encrypt(String password, byte[] data) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, password, data);
	}

	public static byte[] decrypt(String password, byte[] data) throws Exception {
		return crypt(Cipher.DECRYPT_MODE, password, data);
	}

	private static byte[] crypt(int mode, String password, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(password.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(data);
	}
}
