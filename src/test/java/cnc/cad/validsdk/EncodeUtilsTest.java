/*
 * Checks EncodeUtils against a fixed SHA-1 digest written as 40 lowercase hex characters, and
 * checks a hex round trip.
 */
package cnc.cad.validsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncodeUtilsTest {

	@Test
	public void sha1OfAKnownText() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncodeUtils.sha1("abc"));
	}

	@Test
	public void hexRoundTripKeepsHighBytes() {
		// 0x80, 0xab and 0xff are negative as Java bytes, so they test that toHex prints each one
		// as two unsigned digits and that fromHex restores the signed value.
		byte[] bytes = { 0, 0x0f, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff };
		assertEquals("000f7f80abff", EncodeUtils.toHex(bytes));
		assertArrayEquals(bytes, EncodeUtils.fromHex(EncodeUtils.toHex(bytes)));
	}
}
