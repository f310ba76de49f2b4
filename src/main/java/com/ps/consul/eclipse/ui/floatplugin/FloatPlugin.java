/*
 * Plugin singleton that holds a lazily created LicenseServer and disposes of it when the plugin
 * stops. The constructor publishes the instance statically, and stop clears it.
 */
package com.ps.consul.eclipse.ui.floatplugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class FloatPlugin extends AbstractUIPlugin
{
	private static FloatPlugin plugin = null;
	private LicenseServer m_LicenseServer = null;
	
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
	public FloatPlugin()
	{
		plugin = this;		
	}
	@Override
	public void start(BundleContext context)
		throws Exception
	{
		super.start(context);
	}
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
	public void stop(BundleContext context)
		throws java.lang.Exception 
	{	
		// Clearing the field after dispose makes a later getLicenseServer create a new server.
		if (m_LicenseServer != null)
		{
			m_LicenseServer.dispose();
			m_LicenseServer = null;
		}		
		super.stop(context);
		plugin = null;
	}
	
	public static FloatPlugin getDefault()
	{
		FloatPlugin def = plugin;
		if (def == null)
			def = new FloatPlugin();
		return def;
	}
	
	public LicenseServer getLicenseServer()
	{
		if (m_LicenseServer == null)
			m_LicenseServer = new LicenseServer();
		return m_LicenseServer;
	}
	public void setLicenseServer(LicenseServer server)
	{
		// Passing null makes the next getLicenseServer build a new server.
		m_LicenseServer = server;
	}
		

}
