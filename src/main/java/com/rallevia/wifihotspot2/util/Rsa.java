package com.rallevia.wifihotspot2.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

import com.rallevia.wifihotspot2.AppExManager.ApplicationHojy;
import com.rallevia.wifihotspot2.R;

/**
 * RSA encryption with the public key of the server the app talks to (the setting
 * R.string.server_rsa_public_key): RSA/ECB/PKCS1Padding in blocks, Base64.
 */
public class Rsa {

	/** PKCS#1 v1.5 leaves 11 bytes of a 1024-bit block for padding. */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	public static String encryptByPublic(String content) throws Exception {
		String key = ApplicationHojy.getInstance().getString(R.string.server_rsa_public_key);
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] data = content.getBytes("UTF-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
			out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
