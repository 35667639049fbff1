/*
 * Computes an HMAC-SHA1 of the UTF-8 source under the UTF-8 key and returns the text from
 * Base64.encodeBytes; null or empty inputs, or any exception, yield an empty string.
 */
package vn.com.welvorio.authenticator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSHA1Encrypt {
	public static String Encrypt(String strKey, String strSrc)
	{
		String rstrEncrypted = "";
		if(strKey == null || strKey.isEmpty() ||
			strSrc == null || strSrc.isEmpty())
			return rstrEncrypted;
		try {
			SecretKeySpec signingKey = new SecretKeySpec(strKey.getBytes("UTF-8"), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(strSrc.getBytes("UTF-8"));
			rstrEncrypted = new String(Base64.encodeBytes(rawHmac));
		} catch (Exception e) {}
		return rstrEncrypted;
	}
}
