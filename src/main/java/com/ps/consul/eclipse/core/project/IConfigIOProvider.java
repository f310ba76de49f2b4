package com.ps.consul.eclipse.core.project;

/**
 * Input and output settings of a transformation: the paths and how the output directory is
 * treated. A new ModuleConfig can take its defaults from such a provider.
 */
public interface IConfigIOProvider {

	public boolean getClearDirectory();

	public boolean getConfirmClearDirectory();

	public boolean getCreateDirectory();

	public boolean getConfirmCreateDirectory();

	public boolean getRecoverTimeStamps();

	public String getInputPath();

	public String getOutputPath();
}
