/*
 * Bundle activator that builds one SwingImageManager holding an ordered chain of image providers
 * and registers a PVSCL script value provider with the UIProviderHandler singleton. On start it
 * wires the default label text and restriction value providers into MarkMessageValueProvider. The
 * filename provider is kept in its own field so addImageDir can feed it directories after
 * construction. Each construction repeats all of these registrations, including the one run by the
 * static field initializer when the class loads.
 */
package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.ui.images.ComponentImageProvider;
import com.ps.consul.eclipse.ui.images.ComposeImageManager;
import com.ps.consul.eclipse.ui.images.FeatureImageProvider;
import com.ps.consul.eclipse.ui.images.FilenameImageProvider;
import com.ps.consul.eclipse.ui.images.MarkerImageProvider;
import com.ps.consul.eclipse.ui.images.SelectionImageProvider;
import com.ps.consul.eclipse.ui.images.ToolButtonImageProvider;
import com.ps.consul.eclipse.ui.images.UIImageProvider;
import com.ps.consul.eclipse.ui.pvscleditor.PvsclImageProvider;
import com.ps.consul.eclipse.ui.pvscleditor.viewer.PVSCLScriptValueProvider;
import com.ps.consul.eclipse.ui.viewer.DefaultElementLabelTextProvider;
import com.ps.consul.eclipse.ui.viewer.RestrictionValueProvider;
import com.ps.consul.eclipse.ui.viewer.UIProviderHandler;

import java.io.File;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Startup for the UI bundle.
 * 
 */
public class UiPlugin extends AbstractUIPlugin
{
	private SwingImageManager m_ImageManager = new SwingImageManager();
	private FilenameImageProvider m_FilenameProv = new FilenameImageProvider();

	public UiPlugin()
	{
		super();
		// Providers are appended in this order with the filename provider first.
		m_ImageManager.addLast(m_FilenameProv);
		m_ImageManager.addLast(new FeatureImageProvider());
		m_ImageManager.addLast(new ComponentImageProvider());
		m_ImageManager.addLast(new UIImageProvider());
		m_ImageManager.addLast(new SelectionImageProvider());
		m_ImageManager.addLast(new MarkerImageProvider());
		m_ImageManager.addLast(new ToolButtonImageProvider());
		
		m_ImageManager.addLast(new PvsclImageProvider());
		
		// The script value provider is registered under the key "ps:pvscl".
		UIProviderHandler.getInstance().addScriptValueProvider(new PVSCLScriptValueProvider(), "ps:pvscl"); //$NON-NLS-1$
	}

	private static UiPlugin plugin = new UiPlugin();
	
	/**
	 * Returns the instance held in plugin on entry. A new instance is created only when the field
	 * is null, and that one is returned by later calls, not by this one.
	 */
	public static UiPlugin getDefault()
	{
		UiPlugin def = plugin;
		if(plugin == null)
		{
			plugin = new UiPlugin();
		}
		return def;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The third provider slot is passed as null.
		MarkMessageValueProvider.setsValueProvider(
		            DefaultElementLabelTextProvider.getInstance(),
		            RestrictionValueProvider.getInstance(),
		            null);
	}

	public void stop(BundleContext context) throws Exception
	{
	}

	public ComposeImageManager getImageManager()
	{
		return m_ImageManager;
	}
	
	/**
	 * Images from the directory go to the filename provider that is already in m_ImageManager, so
	 * they are reachable through getImageManager.
	 */
	public void addImageDir(File dir)
	{
		m_FilenameProv.addImages(dir);
	}
}
