/*
 * Shared string constants for single punctuation, whitespace and path-separator characters, plus
 * the text forms of the booleans, so other classes can use one named literal.
 */
package com.ps.object;

import com.ps.jsClass;
import com.ps.jsField;

@jsClass public class Constants
{
	public static final @jsField String EMPTY_STRING 		= "";
	public static final @jsField String SPACE_STRING 		= " ";
	public static final @jsField String COLON_STRING 		= ":";
	public static final @jsField String COMMA_STRING 		= ",";
	public static final @jsField String SEMICOLON_STRING	= ";";
	public static final @jsField String HASHMARK_STRING 	= "#";
	public static final @jsField String DOT_STRING   		= ".";
	public static final @jsField String SLASH_STRING 		= "/";
	public static final @jsField String BACKSLASH_STRING	= "\\";
	public static final @jsField String NEWLINE_STRING   = "\n";
	
	/**
	 * These are the strings "true" and "false", not Boolean values, so compare them with equals on
	 * text.
	 */
	public static final @jsField String TRUE		= "true";
	public static final @jsField String FALSE		= "false";
}
