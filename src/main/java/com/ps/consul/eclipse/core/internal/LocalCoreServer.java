package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreDefaults;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Environment;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * This class handles the fire and control of the local core server.
 */
public class LocalCoreServer
{
	/** Process of the core server. */
	private Process m_CoreServerProcess = null;
	
	/** XML description of information given to the client. */
	private ServerInformation m_ServerInfo = new ServerInformation(null);

	/** Stream Reader for the stdin and stderr */
	private Thread m_StdOutReader = null;
	private Thread m_StdErrReader = null;
	
	/**
	 * Thread that reads an output stream of the core server process.
	 */
	private class Reader extends Thread
	{
		/** Stream Reader */
		private BufferedReader m_Reader = null;
		
		/** Status of termination */
		private boolean interrupted = false;

		/**
		 * Creates a stream reader.
		 * The constructor takes over ownership of the reader. It closes the
		 * reader after reading.
		 * 
		 * @param name Name of the thread.
		 * @param reader Stream reader.
		 */
		public Reader(String name, BufferedReader reader)
		{
			setName(name);
			setPriority(Thread.MIN_PRIORITY);
			m_Reader = reader;
		}
	
		/**
		 * Terminate the stream reader.
		 */
		public void interrupt()
		{
			// The flag keeps the stop request visible to isInterrupted() even after the thread's
			// own interrupt status has been cleared.
			interrupted = true;
			super.interrupt();
		}
		/**
		 * Query if the stream reader is terminated.
		 * @return True if terminated; otherwise false.
		 */
		public boolean isInterrupted()
		{
			if (interrupted || super.isInterrupted())
				return true;
			return false;
		}

		/**
		 * Reads the stream until <code>isInterrupted()</code> returns
		 * an true.
		 */
		public void run()
		{
			// The loop reads until the stream ends or a read fails; then it ends and closes the
			// reader.
			while (!isInterrupted())
				try
				{
					if (m_Reader.readLine() == null)
						interrupt();
				}
				catch (IOException e)
				{
					interrupt();
				}
			try
				{ m_Reader.close(); }
			catch(IOException e)
				{}
		}

		/**
		 * Reads the output of the local core server for retrieving the status
		 * and the host and port number of the local core server.
		 * 
		 * @return String that was read from stdin.
		 * @throw CoreException If there was a problem retrieving the status
		 * of the core server.
		 */
		public String readLocalCoreServerInput() throws CoreException
		{
			String info = null;			
			try
	        {
	            // This blocks until a non-empty line arrives or the stream ends. Empty lines are
	            // skipped.
	            for ( String line = m_Reader.readLine(); line != null; line = m_Reader.readLine() )
	            {
	            	if (line.length() > 0)
	            	{
		                info = line;
		                break;
	            	}
	            }        
	        }
	        catch (IOException e2)
	        {
	            CoreException ex = makeCoreException( 4354
	            		, MessageFormat.format(Messages.LocalCoreServer_0, e2.getMessage()));
	            throw ex;
	        }

	        // Did we get an Information
	        if (info == null)
	        {
	        	CoreException ex = null;
	        	// exitValue() throws while the process is still alive, so the message without an
	        	// exit code is used in that case.
	        	try
	        	{
		        	int returnValue = m_CoreServerProcess.exitValue();
	                ex = makeCoreException( 4354
	                		, MessageFormat.format(Messages.LocalCoreServer_2, new Integer(returnValue)));
	        	}
	        	catch( Exception e )
	        	{
	                ex = makeCoreException( 4354
	                		, Messages.LocalCoreServer_1);
	        	}
	            throw ex;
	        }

	        return info;
		}
	}
	
	/**
	 * Returns the status of the local core server.
	 * 
	 * @return True if running; otherwise false.
	 */
	public boolean isRunning()
	{
		boolean running = false;
		
		if (m_CoreServerProcess != null)
		{
			try
				{ m_CoreServerProcess.exitValue(); }
			catch (IllegalThreadStateException e)
			{
				// The process is still alive here because exitValue() threw. It counts as running
				// only if the server reported the state "started".
				if (m_ServerInfo.getState().equals("started")) //$NON-NLS-1$
					running = true;
			}
			
			// If the process has exited, or is alive but not "started", stop() tears it down and
			// resets the server information.
			if (!running)
				stop();
		}
		return running;
	}

	/**
	 * Gets the information about the local core server.
	 * 
	 * @return Server information object.
	 */
	public ServerInformation getInfo()
	{
		return m_ServerInfo;
	}

	/**
	 * Stops the local core server if the process exists.
	 */
	public void stop()
	{
		if (m_CoreServerProcess != null)
		{
			// The process gets up to about 5 s to exit on its own before the readers are
			// interrupted and destroy() is called.
			waitForCoreServer(5000);
			try
				{ m_StdOutReader.interrupt(); }
			catch(Error e) {}
			try
				{ m_StdErrReader.interrupt(); }
			catch(Error e) {}
			m_StdOutReader = null;
			m_StdErrReader = null;
			m_CoreServerProcess.destroy();
			m_CoreServerProcess = null;
			// A fresh object ensures getState() no longer reports the previous server's state.
			m_ServerInfo = new ServerInformation(null);
		}
	}
	
	/**
	 * This method waits ms milliseconds for the local core server to shutdown.
	 * 
	 * @param ms Number of milliseconds to wait.
	 */
	private void waitForCoreServer(int ms)
	{
		boolean destroy = false;
		int sleep = 500, slept = 0;
		
		// This polls every 500 ms while slept <= ms. With 5000 that is up to 11 checks and 5500 ms
		// of sleep in total.
		while ( !destroy && slept <= ms ) // Wait
        {
			try
			{ 
				m_CoreServerProcess.exitValue();
				destroy = true;
			}
			catch (IllegalThreadStateException e)
			{
                try { Thread.sleep(sleep); } catch (InterruptedException e1) {}
                slept += sleep;
			} 
        }		
	}

	/**
	 * Starts a local core server and reads the output for retrieving the
	 * status and server information.
	 * @throws CoreException If anything fails.
	 */
	public void start() throws CoreException
	{
		// isRunning() has already stopped a process that exited or never reached "started", so
		// only a live, started server is kept.
		if (isRunning())
			return;
		
		tryStartCodeMeter();

		execLocalCoreServer();
		m_StdOutReader = new Reader( "STDINReader", new BufferedReader(new InputStreamReader(m_CoreServerProcess.getInputStream())) );
		m_StdErrReader = new Reader( "STDERRReader", new BufferedReader(new InputStreamReader(m_CoreServerProcess.getErrorStream())) );
		m_StdErrReader.start();
		// The first non-empty stdout line is read here, before the stdout reader thread starts. Otherwise
		// the background loop could consume the line that carries the server information.
		String info = ((Reader)m_StdOutReader).readLocalCoreServerInput();
		m_StdOutReader.start();
		storeInfos(info);
	}

	/**
	 * Stores the information of the local core server.
	 * 
	 * @param info XML description of the information.
	 * @throws CoreException If anything fails.
	 */
	private void storeInfos(String info) throws CoreException
	{
		try
		{
			// The line is converted with the platform default charset before parsing.
			DocumentEx doc = new DocumentEx(new ByteArrayInputStream(info.getBytes()));
			m_ServerInfo.setServerInfo(doc.getRootNode());
			
			// A parsed document is accepted only if it is valid and has a URL. The error message
			// includes the raw line.
			if ( !m_ServerInfo.isValid() || m_ServerInfo.getUrl() == null )
			{
				throw makeCoreException( 4352
									, MessageFormat.format(Messages.LocalCoreServer_5, m_ServerInfo.getError(), info));
			}
		}
		catch (ParserConfigurationException e1)
		{
			// This is logged only; start() then returns without an exception.
			Logger.log(e1);
		}
		catch (SAXException e1)
		{
			throw makeCoreException( 4352, info );
		}
		catch (IOException e1)
		{
			Logger.log(e1);
		}
	}
	
	/**
	 * Hook for starting the code meter; currently does nothing.
	 */
	private void tryStartCodeMeter()
	{
		// Do nothing
	}

	/**
	 * Check for UNC path.
	 * 
	 * @param server
	 * @throws CoreException
	 */
	private void checkNotUNC(File server) throws CoreException
	{
		// start on UNC volumes?
		if( server != null )
		{
			String path = server.getAbsolutePath();
			// Two leading backslashes mark a UNC path, which is refused with code 4355.
			if( path != null && path.length() > 2 && path.charAt(0) == '\\' && path.charAt(1) == '\\' )
			{
				// no
				String msg = MessageFormat.format( Messages.LocalCoreServer_11, path );
				CoreException ex = makeCoreException( 4355, msg );
				throw ex;
			}
		}
	}
	
	/**
	 * Execute the local core server.
	 * 
	 * @throws CoreException If anything fails.
	 */
	private void execLocalCoreServer() throws CoreException
	{
		String[] cmdline = buildCoreCmdLine();
		File server = new File( cmdline[0] );
		// cmdline[0] must be an existing regular file; otherwise code 4356 is thrown.
		if( server.exists() && server.isFile() )
		{
			checkNotUNC( server );
			try
			{
				// The server's own directory is used as the working directory.
				m_CoreServerProcess = Runtime.getRuntime().exec( cmdline, null, server.getParentFile() );
			}
			catch( IOException e )
			{
				String msg = null;

				// on systems other than Linux and Mac OS X report the failure directly,
				// otherwise try to finish the installation and start again
				if( !Environment.isLinux() && !Environment.isMacOSX() )
					msg = MessageFormat.format( Messages.LocalCoreServer_8
											, cmdline[0]
											, e.getMessage() );
				else
					msg = handleErrorOnExecNoneWin32Server( cmdline, server );

				// msg is null when the retry after the installation script succeeded, so no
				// exception is thrown.
				if( msg != null )
				{
					CoreException ex = makeCoreException( 4355, msg );
					throw ex;
				}
			}
		}
		else
		{
			CoreException ex = makeCoreException( 4356
								, MessageFormat.format( Messages.LocalCoreServer_9, cmdline[0] ));
			throw ex;
		}
	}
	
	/**
	 * Finnish installation in case that this was not done before.
	 * 
	 * @param cmdline Command line for the local core server.
	 * @param server <code>File</code> that points to the local core server file.
	 * @return Return an error message when unable to execute the local core server.
	 *         <code>null</code> if everything went well.
	 */
	private String handleErrorOnExecNoneWin32Server(String[] cmdline, File server)
	{
		String msg = null;
		
		// The script must lie next to the server executable. If running it fails, this is only
		// logged and the start is retried anyway.
		String script = server.getParent() + File.separator + "finishInstallation.sh";
		
		try
		{
			ProcessBuilder pb = new ProcessBuilder( "/bin/bash", script );
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.getOutputStream().close();
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try { while (out.readLine() != null) {} } finally { out.close(); }
			p.waitFor();
		}
		catch (Exception e1)
		{
			Logger.log(e1);
		}

		try
		{
			// The retry uses no explicit working directory, unlike the first attempt.
			m_CoreServerProcess = Runtime.getRuntime().exec( cmdline );
		}
		catch( IOException e1 )
		{
			msg = MessageFormat.format( Messages.LocalCoreServer_6
					, script
					, cmdline[0]
					, e1.getMessage() );
		}
		
		return msg;
	}

	/**
	 * Builds the command line to start the local core server.
	 * 
	 * @return String array of elements needed to start the local core server.
	 */
	private String[] buildCoreCmdLine()
	{
		CoreDefaults defs = ConsulCorePlugin.getDefault().getDefaultSettings();		
		Vector<String> cmds = new Vector<String>();
		// The executable path must stay first, because execLocalCoreServer treats cmdline[0] as
		// the server file. Example with log clearing and one plugin dir: [path, -r, -i, -d, -L,
		// level, -l, logfile, -t, 180, -P, dir].
		cmds.add(defs.getLocalCoreServerPath());
		if (defs.getCoreLogClear())
			cmds.add("-r");	//$NON-NLS-1$
		
		cmds.add("-i"); //$NON-NLS-1$
		cmds.add("-d"); //$NON-NLS-1$
		cmds.add("-L"); //$NON-NLS-1$
		cmds.add(new Integer(defs.getLogLevel()).toString());
		
		cmds.add("-l"); //$NON-NLS-1$
		cmds.add(defs.getCoreLogFilePath());
		
		cmds.add("-t"); //$NON-NLS-1$
		cmds.add("180"); //$NON-NLS-1$
		
		String[] plugindirs = defs.getAdditionalPluginDirs();
		for (int i=0; i<plugindirs.length; i++)
		{
			cmds.add("-P"); //$NON-NLS-1$
			cmds.add(plugindirs[i]);
		}
		return cmds.toArray(new String[cmds.size()]);
	}


	/**
	 * Creates a <code>CoreException</code>.
	 * 
	 * @param code Core exception code.
	 * @param desc Description of the core exception.
	 * @return New <code>CoreException</code>.
	 */
	private CoreException makeCoreException(int code, String desc)
	{
		// Every status carries the plug-in's symbolic name as its id.
		String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
		IStatus stat = new Status( IStatus.ERROR, id, code, desc, null );
		return new CoreException(stat);
	}
}
