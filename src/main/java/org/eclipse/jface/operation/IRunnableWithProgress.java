package org.eclipse.jface.operation;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A long running task that reports progress to a monitor.
 */
public interface IRunnableWithProgress
{

   void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
