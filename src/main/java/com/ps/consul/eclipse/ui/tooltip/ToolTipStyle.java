package com.ps.consul.eclipse.ui.tooltip;

import com.ps.object.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class ToolTipStyle
{
	public static class RGB
	{
		public int red;
		public int green;
		public int blue;

		public RGB(int r, int g, int b)
		{
			this.red	= r;
			this.green	= g;
			this.blue	= b;
		}
	}
	
	private static String m_CSSFile = "/com/ps/consul/eclipse/ui/tooltip/Style.css"; //$NON-NLS-1$
	private static String m_FontName = "sans-serif"; //$NON-NLS-1$
	private static int    m_FontSize = 10;
	private static String m_BGColor = "rgb(255,255,225)"; //$NON-NLS-1$
	private static RGB    m_BGInt   = new RGB(255, 255, 225);
	private static String m_Style = null;
	private static ToolTipStyle m_Instance = new ToolTipStyle();
	
	/**
	 * 	Retrieve the style information for ToolTip display. Note that this information can 
	 *  be changed by setting properties. See the 'set' methods for more details. Users 
	 *  of this function may desire to insert the following between the head tags in the 
	 *  document exactly as follows: <style type='text/css'>getStyle()</style>
	 *
	 *  See {@link #setStyleSheetFile(String)} {@link #setFontName(String)} {@link #setFontSize(int)}
	 *  {@link #setBackgroundColor(int, int, int)}
	 *	
	 *	@return String string version of the project style
	 */
	public static String getStyle()
	{
		if(m_Style == null)
		{
			m_Style = m_Instance.getCSS();
		}
		return m_Style;
	}
	
	/**
	 *	Sets the CSS file name. 
	 *
	 *	@param name the name used to reference the file. Default is '/com/ps/consul/eclipse/ui/tooltip/Style.css'
	 */
	public static void setStyleSheetFile(String name)
	{
		m_Style = null;
		m_CSSFile = name;
	}
	
	/**
	 *	Sets the css font name. 
	 *
	 *	@param name the name to place in the "html { font-family: ... }" property. Default is sans-serif 
	 */
	public static void setFontName(String name)
	{
		m_Style = null;
		m_FontName = name;
	}
	
	/**
	 *	Sets the css font size. 
	 *
	 *	@param size the size to place in the "html { font-size: ... }" property. Default is 10 
	 */
	public static void setFontSize(int size)
	{
		m_Style = null;
		m_FontSize = size;
	}
	
	/**
	 * 	Sets the css background color. 
	 *
	 *	@param red the int for red.
	 *	@param green the int for green.
	 *	@param blue the int for blue.
	 */
	public static void setBackgroundColor(int red, int green, int blue)
	{
		m_Style = null;
		m_BGColor = "rgb(" + red + "," + green + "," + blue + ")"; //$NON-NLS-1 $NON-NLS-2 $NON-NLS-3 $NON-NLS-4 $NON-NLS-5 $NON-NLS-6
		m_BGInt = new RGB(red, green, blue);
	}
	
	/**
	 *  Gets the color that was set with {@link #setBackgroundColor(int, int, int)}
	 *
	 *	@return RGB the red, green and blue components of the background color
	 */
	public static RGB getBackgroundColor()
	{
		return m_BGInt;
	}
	
	protected String getCSS()
	{
		String style = ""; //$NON-NLS-1$
		try
		{
			InputStream in = getClass().getResourceAsStream(m_CSSFile);
			if(in != null)
			{ 
				Scanner scanner = new Scanner(in).useDelimiter("\\A"); //$NON-NLS-1$
				style = scanner.hasNext() ? scanner.next() : ""; //$NON-NLS-1$
				in.close();
				style += "html { font-family: '"+m_FontName+"',sans-serif }\n";
				style += "html { font-size: "+m_FontSize+"pt }\n";
				style += "html { background-color: "+m_BGColor+" }\n";
			}
		}
		catch(IOException e) {Logger.log(e);} 
		return style;
	}
}
