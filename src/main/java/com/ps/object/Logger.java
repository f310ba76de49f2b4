/*
 * Static log sink that writes messages and stack traces to one PrintStream set through setOutput.
 * Until a stream is set, or after it is set to null, every log call does nothing. The exception
 * overloads print the message first and then the full trace text from getStackTrace.
 */
package com.ps.object;

import com.ps.jsClass;
import com.ps.jsMethod;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.CoreException;

@jsClass public class Logger
{
	private static PrintStream m_Stream = null;
	
	public static void setOutput(PrintStream stream)
	{
		m_Stream = stream;
	}
	
	public static void log(CoreException e)
	{
		log(e.getMessage(), e);
	}
	
	public static void log(Throwable t)
	{
		if(m_Stream!=null)
			m_Stream.println(getStackTrace(t));
	}
	
	public static void log(String msg, Throwable t)
	{
		if(m_Stream!=null)
		{
			m_Stream.println(msg);
			m_Stream.println(getStackTrace(t));
		}
	}
	
	public @jsMethod
static void log(String message)
	{
		if(m_Stream!=null)
			m_Stream.println(message);
	}
	
	public static String getStackTrace(Throwable t)
	{
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The trace is printed into an in-memory writer so the caller gets it as a String
			// instead of having it written to stderr.
			t.printStackTrace(pw);
			return( sw.toString() );
		}
		catch (Exception e) { return("bad stack trace"); }
	}
}
