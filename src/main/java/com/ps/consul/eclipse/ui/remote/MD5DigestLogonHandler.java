/*
 * Login handler that puts an MD5 digest of a non-empty password into the session message in place
 * of the plain password. Everything else comes from SystemLogonHandler's message layout.
 */
package com.ps.consul.eclipse.ui.remote;

import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.object.Base64Coder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

public class MD5DigestLogonHandler extends SystemLogonHandler implements ILoginHandler {

	public MD5DigestLogonHandler() {
	}

	@Override
	protected void setMsgLoginData(Node authNode, String user, String passwd, String profile) {
		// An empty password is passed on unchanged instead of being digested.
		if (passwd.length() > 0) {
			passwd = calcMD5Digest(passwd);
		}
		
		super.setMsgLoginData(authNode, user, passwd, profile);
	}

	/**
	 * Hashes the bytes of text and returns the digest as text encoded with Base64Coder; if MD5 is
	 * unavailable, the initial empty string is returned.
	 */
	public static String calcMD5Digest(String text) {
		String res = ""; //$NON-NLS-1$

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			md5.update(text.getBytes());

			res = new String(Base64Coder.encode(md5.digest()));

		} catch (NoSuchAlgorithmException e) {
		}

		return res;
	}
}
