package com.ps.object;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of RFC 2045 (standard alphabet, "=" padding), without line breaks.
 */
public class Base64Coder {

	public static char[] encode(byte[] data) {
		return new String(Base64.getEncoder().encode(data), StandardCharsets.US_ASCII).toCharArray();
	}
}
