package com.ps.consul.eclipse.ui.tooltip;

import com.ps.object.Base64Coder;
import com.ps.object.Logger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Image;

public class ToolTipImage
{
	/**
	 * 	Retrieves the base64 encoded jpeg version of the image. The background color
	 *  of the output is set to the color defined by {@link ToolTipStyle#getBackgroundColor()}. 
	 *	
	 *	@param img  the image to encode
	 *  @return String the base64 encoded string
	 */
	public static String getJpegBase64(Image img)
	{
		String result = "";
		try
		{
			BufferedImage buffered = new BufferedImage(img.getIconWidth(), img.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = buffered.createGraphics();
			Color oldColor = g.getColor();
			ToolTipStyle.RGB rgb = ToolTipStyle.getBackgroundColor();
			g.setColor(new Color(rgb.red, rgb.green, rgb.blue ));
			g.fillRect(0, 0, img.getIconWidth(), img.getIconHeight());
			g.setColor(oldColor);
			g.drawImage(img.getImage(), 0, 0, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(buffered, "jpg", out);
			result = new String(Base64Coder.encode(out.toByteArray()));
		}
		catch(Exception e) {Logger.log(e);}
		return result;
	}

}
