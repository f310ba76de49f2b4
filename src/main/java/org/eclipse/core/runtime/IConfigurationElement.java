/*
 * Declares how to read a configuration element's attributes, create an object from it, and find
 * its declaring extension.
 */
package org.eclipse.core.runtime;

public interface IConfigurationElement
{

   Object createExecutableExtension(String attrCompClass) throws CoreException;

   String getAttribute(String name);

   IExtension getDeclaringExtension() throws Exception;
}
