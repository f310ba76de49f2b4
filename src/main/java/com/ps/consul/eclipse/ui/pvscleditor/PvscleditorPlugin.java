package com.ps.consul.eclipse.ui.pvscleditor;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin object of the PVSCL editor; its bundle serves the editor's icons.
 */
public class PvscleditorPlugin extends AbstractUIPlugin
{
	/**
	 * Created during class initialization, like UiPlugin, so getDefault never returns null.
	 */
	private static PvscleditorPlugin plugin = new PvscleditorPlugin();

	public PvscleditorPlugin()
	{
		super();
	}

	public static PvscleditorPlugin getDefault()
	{
		return plugin;
	}
}
