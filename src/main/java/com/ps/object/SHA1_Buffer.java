/*
 * Feeds values into a SHA-1 digest through chained add calls, skipping nulls. Objects are hashed
 * by their toString(), and strings by their bytes in the platform default charset. finish()
 * encodes the digest through SHA1_IDGen.encode2, with an optional prefix. MessageDigest.digest()
 * resets the state, so the same instance can start a new hash afterwards.
 */
package com.ps.object;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1_Buffer {
	
	private MessageDigest m_SHA1 = null;
	
	public SHA1_Buffer() throws NoSuchAlgorithmException {
		m_SHA1 = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
	}
	
	public SHA1_Buffer add(Object obj) {
		return (obj != null) ? add(obj.toString()) : this;
	}
	
	public SHA1_Buffer add(String str) {
		return (str != null) ? add(str.getBytes()) : this;
	}
	
	public SHA1_Buffer add(byte[] bytes) {
		if (bytes != null)
			m_SHA1.update(bytes);
		return this;
	}

	public SHA1_Buffer add(byte item) {
		m_SHA1.update(item);
		return this;
	}
	
	
	public String finish() {
		return SHA1_IDGen.encode2(m_SHA1.digest(), ""); //$NON-NLS-1$
	}
	
	public String finish(String prefix) {
		return SHA1_IDGen.encode2(m_SHA1.digest(), prefix);
	}

}
