/*
 * Answers a server request by renewing the float plugin's license and returning its node, or null
 * on failure.
 */
package com.ps.consul.eclipse.ui.floatplugin;

import com.ps.consul.eclipse.core.IServerRequestHandler;

import org.w3c.dom.Node;

public class RenewLicenseRequestHandler implements IServerRequestHandler {

	public RenewLicenseRequestHandler() {
		// nothing to do
	}

	public Node request(Node request) {
		return FloatPlugin.getDefault().getLicenseServer().renewLicense();
	}

}
