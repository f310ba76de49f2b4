/*
 * Declares an empty marker interface for property change listeners.
 */
package org.eclipse.jface.util;

public interface IPropertyChangeListener
{
}
