/*
 * Declares access to an extension's configuration elements and its namespace identifier.
 */
package org.eclipse.core.runtime;

public interface IExtension
{

   public IConfigurationElement[] getConfigurationElements();

   String getNamespaceIdentifier();
}
