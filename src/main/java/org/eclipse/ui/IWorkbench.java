/*
 * Declares an empty workbench interface with no methods.
 */
package org.eclipse.ui;

public interface IWorkbench
{
}
