/*
 * Pins the output of SecureInfo.GenSignature for one key and three message parts, and checks that
 * an empty key gives an empty string instead of a signature.
 */
package vn.com.welvorio.authenticator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecureInfoTest {
	@Test
	public void signatureIsTheHmacSha1OfTheJoinedParts() {
		SecureInfo info = new SecureInfo();
		assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
				info.GenSignature("key", "The quick brown ", "fox jumps over ", "the lazy dog"));
		assertEquals("", info.GenSignature("", "a", "b", "c"));
	}
}
