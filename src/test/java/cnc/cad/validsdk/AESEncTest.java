/*
 * Round-trips an appkey through AESEnc with a time value, a 16-character key and the CBC/PKCS5
 * transformation, and checks that decrypting with another key yields an empty string rather than
 * throwing.
 */
package cnc.cad.validsdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AESEncTest {
	private static final String TYPE = "AES/CBC/PKCS5Padding";

	@Test
	public void decryptGivesTheAppkeyBackOnlyWithItsKey() {
		String cipher = AESEnc.encryptAppkey("my-app-key", "1700000000", "0123456789abcdef", TYPE);
		assertEquals("my-app-key", AESEnc.decryptAppkey(cipher, "1700000000", "0123456789abcdef", TYPE));
		assertEquals("", AESEnc.decryptAppkey(cipher, "1700000000", "fedcba9876543210", TYPE));
	}
}
