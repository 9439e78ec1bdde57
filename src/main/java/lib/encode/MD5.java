/*
 * Returns the MD5 digest of a string's bytes in the default charset, written as lowercase hex.
 */
package lib.encode;

import java.security.MessageDigest;

public class MD5 {

	public static String Hash(String s) throws Exception {
		MessageDigest m = MessageDigest.getInstance("MD5");
		m.update(s.getBytes());
		byte[] bytes = m.digest();
		StringBuffer s2 = new StringBuffer();
		for ( int i = 0 ; i < bytes.length ; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first one keeps any leading
			// zero: byte 0x0a gives 10a, then 0a.
			s2.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return s2.toString();
	}
}
