/*
 * Reads environment variables, tests the OS name, and finds the user's application-data folder and
 * the highest installed .NET Framework folder name. getEnv asks System.getenv first and falls back
 * only on null to a singleton created on first use. Its constructor runs the platform's env or set
 * command once and stores each NAME=value output line as a property, and that snapshot is never
 * refreshed.
 */
package com.ps.object;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

public class Environment extends Properties
{
	private static final long serialVersionUID = 5196900916079053137L;

	private static Environment m_Env = null;
	
	private Environment()
	{
		// obtain environment variables
		String cmd= "env";
		String os = System.getProperty("os.name").toLowerCase();

		// determine environment-var command
		if (os.indexOf("windows")!=-1) {
			// Windows names containing neither "95" nor "98" run cmd, the others command.com;
			// either way "/C set" prints one NAME=value line per variable.
			cmd = new String((((os.indexOf("95") == -1) && (os.indexOf("98") == -1) && (os.indexOf("ME") == -1)) ? "cmd" : "command.com")+" /Cset");
		}

		// invoke command and collect output
		Process p = null;
		BufferedReader br = null;
		try 
		{
			p = Runtime.getRuntime().exec(cmd);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = Constants.EMPTY_STRING;
			while ((line=br.readLine())!=null)
				setProperty(line.substring(0,line.indexOf("=")),line.substring(line.indexOf("=")+1));
			br.close();
		} catch (Exception e) { /* bad luck */ }
		finally
		{
			if (br != null) try { br.close(); } catch (Exception e) {}
			// The child process is destroyed even when reading failed part way.
			if (p != null) p.destroy();
		}
	}
	
	public static final boolean isWindows()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows")!=-1) return(true); else return(false);
	}

	public static final boolean isLinux()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("linux")!=-1) return(true); else return(false);
	}
	
	public static final boolean isMacOSX()
	{
		String os = System.getProperty("os.name").toLowerCase();
		if ((os.indexOf("mac")!=-1) && (os.indexOf("os")!=-1) && (os.indexOf("x")!=-1)) return(true); else return(false);
	}
	
	public static final String getUserAppDir()
	{
		String varname = "HOME";
		
		if(isWindows())
			varname = "APPDATA";
		
		return(getEnv(varname));
	}
	
	public static final String getEnv(String varname)
	{
		String res=getEnv15(varname);
		// A null from System.getenv, whether the variable is unset or the call failed, triggers
		// the command-output lookup.
		if (res==null) res=getEnv14(varname);
		return(res);
	}
	private static final String getEnv15(String varname)
	{
		String res=null;
	    try {
	    	// Errors as well as exceptions are swallowed here, so a failing System.getenv gives
	    	// null rather than ending the caller.
	    	try { res = System.getenv(varname); } catch(Error err) {}
	    } catch (Exception e) {}
	    return(res);
	}
	private static final Environment getInstance()
	{
		if(m_Env == null)
			m_Env = new Environment();
		
		return(m_Env);
	}
	private static final String getEnv14(String varname)
	{
		return(getInstance().getProperty(varname));
	}
	
	public static final String getDotNetVersion()
	{
		String version = null;
		
		String windir = getEnv("WINDIR");
		if(windir != null)
		{
			File dotnet = new File(windir, "Microsoft.NET/Framework");
			if(dotnet.exists()&&dotnet.isDirectory())
			{
				for(File dir : dotnet.listFiles())
				{
					if(dir.isDirectory() && dir.getName().charAt(0) == 'v')
					{
						String vers = dir.getName().substring(1);
						// Keeps the largest name by plain string comparison, e.g. "v2.0.50727" and
						// "v4.0.30319" give "4.0.30319".
						if(version == null || version.compareTo(vers) < 0)
							version = vers;
					}
				}
			}
		}
		return(version);
	}
}
