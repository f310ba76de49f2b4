package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * This interface defines all methodes requied by a XML sub result in 
 * core xml protocol.
 */
public interface ISubResult
{
	/**
	 * Gets the result node
	 *
	 * @return result node
	 */
	public Node getResult();

	/**
	 * Gets the file attachment object
	 *
	 * @return IAttachment file attachment
	 */
	public IAttachment getAttachment();

	/**
	 * Flag if exist attachment
	 *
	 * @return value is <code>true</code> if file attachment exist
	 *         otherwise it is <code>false</code>
	 */
	public boolean hasAttachment();
}
