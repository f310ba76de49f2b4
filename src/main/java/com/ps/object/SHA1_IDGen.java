package com.ps.object;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.ps.xml.ID;

/**
 * Makes deterministic IDs from SHA-1 digests. The digest is written in groups of 5 bits with the
 * characters [0-9a-v], so the result is safe in XML attributes and free of the separators "/", ":",
 * "#" and "@".
 */
public class SHA1_IDGen {

	private static final char[] DIGITS = "0123456789abcdefghijklmnopqrstuv".toCharArray(); //$NON-NLS-1$

	private final MessageDigest m_SHA1;

	private SHA1_IDGen() throws NoSuchAlgorithmException {
		m_SHA1 = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
	}

	/**
	 * Each call returns its own generator.
	 */
	public static SHA1_IDGen getInstance() throws NoSuchAlgorithmException {
		return new SHA1_IDGen();
	}

	/**
	 * The same input always gives the same ID: "_" plus the encoded SHA-1 of the UTF-8 bytes.
	 */
	public ID getHashedID2(String input) {
		byte[] digest;
		synchronized (m_SHA1) {
			digest = m_SHA1.digest(input.getBytes(StandardCharsets.UTF_8));
		}
		return new ID(encode2(digest, "_")); //$NON-NLS-1$
	}

	/**
	 * Returns prefix followed by the bytes in 5-bit groups, most significant bit first; the last
	 * group is padded with zero bits. 20 digest bytes give 32 characters.
	 */
	public static String encode2(byte[] digest, String prefix) {
		StringBuilder sb = new StringBuilder(prefix.length() + (digest.length * 8 + 4) / 5);
		sb.append(prefix);
		int buffer = 0;
		int bits = 0;
		for (byte b : digest) {
			buffer = (buffer << 8) | (b & 0xff);
			bits += 8;
			while (bits >= 5) {
				bits -= 5;
				sb.append(DIGITS[(buffer >> bits) & 0x1f]);
			}
		}
		if (bits > 0)
			sb.append(DIGITS[(buffer << (5 - bits)) & 0x1f]);
		return sb.toString();
	}
}
