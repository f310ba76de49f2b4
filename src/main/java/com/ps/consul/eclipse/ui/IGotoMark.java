package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.core.marker.IMark;

/**
 * Callback that moves the user to the place the given mark represents.
 */
public interface IGotoMark
{
	/**
	 * Go to the definition or an error source which is representing by the mark.
	 * 
	 * @param mark
	 */
	void gotoMark(IMark mark);
}
