/*
 * Wraps an image as a Swing ImageIcon, either decoded from a stream with ImageIO or given
 * directly, and reports its bounds from the icon size.
 */
package org.eclipse.swt.graphics;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Image extends ImageIcon {
  private static final long serialVersionUID = -4743224423225158310L;

  public Image(Device device, InputStream in) throws IOException
	{
	  super(ImageIO.read(in));
	}

	public Image(java.awt.Image img)
	{
	  super(img);
	}

	public Rectangle getBounds()
	{
		return new Rectangle(0,0,getIconWidth(),getIconHeight());
	}
}
