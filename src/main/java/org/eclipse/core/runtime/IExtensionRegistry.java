package org.eclipse.core.runtime;

/**
 * Looks up extension points by namespace and point name.
 */
public interface IExtensionRegistry
{

   IExtensionPoint getExtensionPoint(String namespace, String extensionPointName);
}
