package org.eclipse.core.runtime;

/**
 * An extension point holds the extensions contributed to it.
 */
public interface IExtensionPoint
{

   IExtension[] getExtensions();
}
