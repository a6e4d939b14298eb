/*
 * Checked error from Base64.decode for null input or malformed text.
 */
package com.dravitia.core.util;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String s) {
		super(s);
	}
}
