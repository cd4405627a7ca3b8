/*
 * Decrypts hex-encoded ciphertext and encrypts text to hex with a caller-chosen Cipher
 * transformation, using the key string's bytes as an AES key and a right-zero-padded IV. Both
 * methods build the key and IV the same way and rely on EncodeUtils for the hex conversion. They
 * report every checked crypto failure by printing the stack trace and returning an empty string,
 * so an empty string is the only failure signal.
 */
package cnc.cad.validsdk;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEnc {
	
    /**
     * Gets the plaintext by hex-decoding str, decrypting those bytes and building a String with
     * the platform default charset; a null or empty str returns "" at once, because fromHex then
     * yields null.
     */
    public static String decryptAppkey(final String str, String iv, String keyStr, String cipherType) {
        try {
        	byte[] bt = EncodeUtils.fromHex(str);
        	if (bt == null)
        		return "";        	
            // Pads the IV with '0' characters up to 16 characters, e.g. a 10-character iv gets six
            // zeros; an iv of 16 or more characters is used unchanged, because the loop count is
            // then zero or negative.
            StringBuffer ivBuf = new StringBuffer(iv);
            for (int i = 0, ivLen = 16 - iv.length(); i < ivLen; i++) {
            	ivBuf.append("0");
            }
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBuf.toString().getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(cipherType);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            byte[] origBytes = cipher.doFinal(bt);
            return new String(origBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Encrypts the UTF-8 bytes of str and returns the ciphertext as lowercase hex, two digits per
	 * byte, using the same key and IV setup as decryptAppkey.
	 */
	public static String encryptAppkey(String str, String iv, String keyStr, String cipherType){
		try {
			StringBuffer ivBuf = new StringBuffer(iv);
			for (int i = 0, ivLen = 16 - iv.length(); i < ivLen; i++) {
				ivBuf.append("0");
			}
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBuf.toString().getBytes());
			SecretKeySpec skeySpec =  new SecretKeySpec(keyStr.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance(cipherType);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
			byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
			return EncodeUtils.toHex(encrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return "";
	}
}
