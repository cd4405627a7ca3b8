/*
 * Converts between bytes and hex text and computes SHA-1 hex digests; sha1 runs its digest through
 * toHex and also logs both the input and the hash through ALog at debug level.
 */
package cnc.cad.validsdk;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {
	
	/**
	 * Builds lowercase hex by masking each byte to 0–255 and left-padding single digits, e.g. byte
	 * -1 becomes "ff" and 10 becomes "0a"; an empty array yields "".
	 */
	public static String toHex(byte[] bytes) {
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
			String byteHex = Integer.toHexString(bytes[i] & 0xff);
			if (byteHex.length() == 1)
				byteHex = "0" + byteHex;
			hex += byteHex;
		}
		return hex;
	}

	/**
	 * Upper-cases the input so that 'a'–'f' match the lookup table, then combines each character
	 * pair as high and low nibble, e.g. "1f" gives 0x1F; null or "" returns null.
	 */
	public static byte[] fromHex(String hexString) {
		if (hexString == null || hexString.equals(""))
			return null;
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	
	/**
	 * Returns the character's position in the table, 0–15 for hex digits.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Returns "" when SHA-1 or UTF-8 is unavailable.
	 */
	public static String sha1(final String original) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(original.getBytes("UTF-8"));
			byte[] digest = md.digest();
			String hash = toHex(digest);
			ALog.d("ValidTask", "ori:" + original);
			ALog.d("ValidTask", "sha1:" + hash);
			return hash;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
