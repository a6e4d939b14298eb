package com.dravitia.core.util;

/*
 * Decodes the server's Base64 text (the agreement's transport encoding) through the platform.
 */
public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		if (s == null) {
			throw new Base64DecoderException("no data");
		}
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
