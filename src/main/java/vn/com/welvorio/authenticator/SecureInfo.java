/*
 * Signs the concatenation of function name, random value and extension, in that order, with
 * HMAC-SHA1 under the secret key.
 */
package vn.com.welvorio.authenticator;

public class SecureInfo {
	public String GenSignature(String strSecretKey , 
							String strFunctionName , 
							String strRandom , 
							String strExtension) {
		return HMACSHA1Encrypt.Encrypt(strSecretKey, strFunctionName + strRandom + strExtension);
	}
}
