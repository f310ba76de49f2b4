package com.ps.consul.eclipse.ui.pvscleditor.viewer;

import org.eclipse.jface.viewers.StyledString;

/**
 * PVSCLStyler creates styled strings for PVSCL script code
 *
 */
public class PVSCLStyler {
	/**
	 * Returns a styled string for PVSCL code
	 * @param code
	 * 		the PVSCL code
	 * @return
	 * 		the StyledString containing the code
	 */
	public static StyledString getStyledString(String code) {
		StyledString result = new StyledString(code);
		
		return result;
	}
}
