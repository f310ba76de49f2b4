package com.ps.object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Static helpers that report failure by doing nothing. I/O errors are swallowed, so callers must
 * check the result on disk.
 */
public class FileSystem
{
	// Copies a file tree [incl. the root node]
	public static void copy(File from, File to)
	{
		copy(from, to, null);
	}
	/**
	 * The filter applies at every level: rejected subdirectories are not descended into, and a
	 * plain-file root is filtered too. Target directories are created even when no file inside
	 * them passes.
	 */
	public static void copy(File from, File to, FileFilter filter)
	{
		if(from.exists())
		{
			if(from.isDirectory())
			{
				// mkdir, not mkdirs, so the parent of the target must already exist.
				to.mkdir();
			
				File[] files = from.listFiles(filter);
				if(files != null)
					for(int i = 0; i < files.length; i++)
						copy(files[i], new File(to, files[i].getName()), filter);
			} else {
				if((filter == null)||(filter.accept(from))) copyFile(from, to);
			}
		}
	}
	public static void copyFile(File from, File to)
	{				
		// Silently skipped when the source is missing or a directory, or when the target is a
		// directory. An existing target file is overwritten.
		if((from.exists())&&(!from.isDirectory())&&(!to.isDirectory()))
		{
		try
		{
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
			try
			{
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to));
	
			copyFile(in, out);
	
			out.close();
			} finally {
				in.close();
			}
		} catch(FileNotFoundException ex) {
			/* cannot read source file -> Permission denied */
		} catch(IOException ex) {
			/* target cannot be written -> Permission denied */
		}
		}
	}
	public static void copyFile(URL from, File to)
	{				
		if((!to.isDirectory()))
		{
		try
		{
			InputStream in = from.openStream();
			try
			{
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to));
	
			copyFile(in, out);
	
			out.close();
			} finally {
				in.close();
			}
		} catch(FileNotFoundException ex) {
			/* cannot read source file -> Permission denied */
		} catch(IOException ex) {
				/* target cannot be written -> Permission denied */
		}
		}
	}
	
	/**
	 * Copies until end of stream in 4096-byte chunks. Neither stream is flushed or closed here, so
	 * a caller holding a buffered output must close it to write the last chunk.
	 */
	public static void copyFile(InputStream from, OutputStream to)
	{
		int bufsize = 4096;
		byte[] buffer = new byte[bufsize];
		int bytes_read;
		
		try
		{
			while (true) 
	        {
	            bytes_read = from.read(buffer, 0, bufsize);

	            if(bytes_read == -1)
	            	break;
	            
	            to.write(buffer, 0, bytes_read);
	        }
		} catch(IOException ex) {
				/* target cannot be written -> Permission denied */
		}
	}
	
	// Deletes a file tree [incl. the root node]
	public static void delete(File file)
	{	
		delete(file, null);
	}
	/**
	 * Post-order: children go first, so a directory is removed only once it has become empty. With
	 * a filter, unmatched entries are kept, and any directory still holding them survives.
	 */
	public static void delete(File file, FileFilter filter)
	{
		if(file.exists())
		{
			if(file.isDirectory())
			{
				File[] files = file.listFiles(filter);
				if(files != null)
				{
					for(int i = 0; i < files.length; i++)
						delete(files[i], filter);
				}
			}
			
			// Checked again after recursion, because File.delete fails on a non-empty directory.
			if(file.isDirectory())
			{
				if(isEmpty(file))
					file.delete();
			} else {
				if((filter == null)||(filter.accept(file))) file.delete();
			}
		}
	}
	
	/**
	 * A missing file counts as empty, and so does a directory that cannot be listed.
	 */
	public static boolean isEmpty(File file)
	{
		boolean empty = true;
		
		if(file.exists())
		{
			if(file.isDirectory())
			{
				File[] files = file.listFiles();
				empty = ((files == null)||(files.length == 0));
			} else {
				empty = (file.length() == 0);
			}
		}
		
		return(empty);
	}
	
	// Save a small (!) file.
	public static void write(File file, byte[] content)
	{
		if(!file.isDirectory())
		{
			try
			{
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        
				out.write(content);
        
				out.close();
			} catch(Exception ex) {
        
			}
		}
	}
	
	// Read a small (!) file.
	public static byte[] read(File file)
	{
		byte[] content = new byte[0];
		
		// Directories, missing files and files of Integer.MAX_VALUE bytes or more all give an
		// empty array.
		if((!file.isDirectory())&&(file.exists())&&(file.length() < Integer.MAX_VALUE))
		{
			try
			{
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
				try
				{
        
				int bufsize = (int)file.length();
				
				byte[] buf = new byte[bufsize];
				
				in.read(buf);
				content = buf;
        
				} finally {
				in.close();
				}
			} catch(Exception ex) {
        
			}
		}
		
		return(content);
	}
	
	/**
	 * Both paths are resolved and given a trailing separator, so "/a/bc" is not taken to be inside
	 * "/a/b": "/a/bc/" does not start with "/a/b/". A directory counts as its own subdirectory.
	 */
	public static boolean isSubDirectory(String dir, String subdir) throws IOException
	{
      // Get the canonical paths of the two directories to avoid any relative path problems.
      dir = new File(dir).getCanonicalPath();
      subdir = new File(subdir).getCanonicalPath();

      // Make sure both have a trailing slash as this is expected
      // by the later comparison code.
      if (!dir.endsWith(File.separator))
      {
          dir = dir + File.separator;
      }
      if (!subdir.endsWith(File.separator))
      {
          subdir = subdir + File.separator;
      }

      return subdir.startsWith(dir);
	}
	
	/**
	 * Creates missing ancestors recursively, and also returns true when dir already exists.
	 * Returns false for null, or when a parentless root does not exist.
	 */
	public static boolean mkdir(File dir)
	{
		boolean res = (dir != null)&&(dir.isDirectory());
		if(!res && (dir != null))
			res = ((dir.getParentFile() != null)&&(FileSystem.mkdir(dir.getParentFile())))&&(dir.mkdir());
		return(res);
	}
	
	/**
	 * Strips the leading slash from "/x:..." forms, so "/C:/dir" becomes "C:/dir". Other paths
	 * pass through unchanged, and only the colon at index 2 is checked.
	 */
	public static String getWindowsPath(String path)
	{
		// In windows, we need to do posix path to windows-path conversion. This code has to be extended, whenever
		// a new way how this can occur in critical contextes. The current state of support is the following:
		if((path.length() > 2)&&(path.charAt(0)==Constants.SLASH_STRING.charAt(0)))
		{
			// posix-path of "/x:\" type has been passed.
			if(path.charAt(2)==Constants.COLON_STRING.charAt(0))
				path = path.substring(1);
		}
		return(path);
	}
}
