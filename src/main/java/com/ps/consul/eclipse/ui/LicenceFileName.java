package com.ps.consul.eclipse.ui;

/**
 * General definition for a license filename.
 *
 */
public class LicenceFileName
{
	/**
	 * Fixed licence filename key, marked NON-NLS so it is never translated.
	 */
	public static final String LICENSE = "__LIC__KEY__"; //$NON-NLS-1$
}
