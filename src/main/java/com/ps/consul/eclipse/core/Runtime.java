package com.ps.consul.eclipse.core;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Version;

/**
 * The Runtime class deals with runtime diversities
 * depending on the applications being run within the IDE
 * using the eclipse runtime (workbench), or out of the IDE
 * in standalone mode. <br>
 * <p>
 * This is implemented in several util methods. An example for usage is:
 * </p> 
 * <pre>.
 * if (Runtime.isWorkbenchRunning()) {
 *   // start the CAD part of the editor program
 *   editor.openCad();
 * }
 * .</pre>
 *
 */
public class Runtime {
	/**
	 * Required to get access to the Eclipse UI / SWT stuff
	 * @return The IWorkbench object; currently always null.
	 */
	public static IWorkbench getWorkbench() {
		// Always null, so isWorkbenchRunning is always false and busyCursorWhile always runs its
		// runnable directly.
		return null;
	}
	
	/**
	 * Check whether there is a running workbench or not. Helpful to ensure
	 * GUI parts are not started in pure API mode.
	 * 
	 * @return <b>true</b> if a workbench is running
	 * @see #getWorkbench()
	 */
	public static boolean isWorkbenchRunning() {
		if (Runtime.getWorkbench() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the operation directly with a NullProgressMonitor
	 * if no workbench is running; otherwise nothing is done.
	 * 
	 * @param runnable to implement the run method to process
	 * @throws InterruptedException
	 * @throws InvocationTargetException
	 */
	public static void busyCursorWhile (IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		IWorkbench wb = Runtime.getWorkbench();
		// The runnable runs on the calling thread with no progress reporting. Exceptions thrown by
		// run reach the caller unchanged.
		if (wb == null) {
			//No workbench context is running, so no Eclipse framework routines are available.
			//A standalone plain background running must run here.
			runnable.run(new NullProgressMonitor());
		}
	}

	/**
	 * Utility method used by Runtime#syncExec(Runnable) and Runtime#asyncExec(Runnable).
	 * @return current display
	 */
	public static Display getDisplay() {
		// getCurrent returns a display only on a thread that owns one. getDefault then supplies
		// the application's default display.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}
	
	/**
	 * Executes runnable via display.syncExec(Runnable) if display is not null
	 * otherwise executes runnable.run().
	 * @param runnable the runnable to be executed
	 */
	public static void syncExec(Runnable runnable) {
		Display display = getDisplay();
		if (display != null) {
			// syncExec blocks until the runnable has finished on the display's thread. asyncExec,
			// used below, returns at once.
			display.syncExec(runnable);
		} else if (runnable != null) {
			runnable.run();
		}
	}
	
	/**
	 * Executes runnable via display.asyncExec(Runnable) if display is not null
	 * otherwise executes runnable.run().
	 * @param runnable the runnable to be executed
	 */
	public static void asyncExec(Runnable runnable) {
		Display display = getDisplay();
		if (display != null) {
			display.asyncExec(runnable);
		} else if (runnable != null) {
			runnable.run();
		}
	}
	
	/**
	 * Official version of eclipse platform running.<br>
	 * 
	 * @return the Version.
	 *
	 */
	public static Version getEclipseVersion() {
		// The version comes from the org.eclipse.platform bundle, not from this plug-in.
		return Platform.getBundle("org.eclipse.platform").getVersion();
	}
	
	/**
	 * Version of the Current PlugIn.<br>
	 * 
	 * @return the Version String, e.g. "1.0.2...." 
	 *
	 */
	public static String getPVClientVersion() {
		return ConsulCorePlugin.getDefault().getVersion();
	}

	
	/**
	 * Official eclipse 3.x version VERSION.<br>
	 * 
	 * @return true when Eclipse 3, otherwise false
	 *
	 */	
	public static boolean isEclipse3x() {
		// Only the major number counts, so 3.8.2 gives true here and 4.2 gives true in
		// isEclipse4x. Any other major number makes both return false.
		Version version = getEclipseVersion();
		if (version.getMajor() == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Official eclipse 4.x version VERSION.<br>
	 * 
	 * @return true when Eclipse 4, otherwise false
	 *
	 */	
	public static boolean isEclipse4x() {
		Version version = getEclipseVersion();
		if (version.getMajor() == 4)
			return true;
		else
			return false;
	}
}
