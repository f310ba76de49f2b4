package com.ps.consul.eclipse.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

/** Transform a rgb pixel in its lighten value. Every color part is moved
 * towards 255 by the lighten factor.
 * This filter is used from {@link SwingImageManager}.
 * 
 */
public class LigthenFilter extends RGBImageFilter
{
	/**
	 * Always replaced by the constructor, so this 0.6 is never used.
	 */
	private double m_Fac = 0.6;
	
	/** Initialize the lighten factor.
	 * 
	 * @param percent
	 */
	public LigthenFilter(int percent)
	{
		// Expects 0..100, giving a factor of 0.0..1.0; above 100 a channel can exceed 255 and
		// spill into the next byte.
		m_Fac = percent/100.0;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
	 */
	public int filterRGB(int x, int y, int rgb)
	{
		// Each byte goes back to the bit position it came from, so the channel names do not change
		// the result.
		int blue = (rgb & 0x00ff0000)>>16;
		int green =(rgb & 0x0000ff00)>>8;
		int red = (rgb & 0x000000ff);
		
		// Example at 60 percent: 100 becomes 100 + (int)(155 * 0.6) = 193, and 255 stays 255.
		blue += (int)((255-blue)*m_Fac);
		green += (int)((255-green)*m_Fac);
		red += (int)((255-red)*m_Fac);
		// on original alpha value
		return rgb & 0xff000000 | blue<<16 | green<<8 | red ;
	}
	
	/** Create a lighten version of the original image using the percent factor.
	 * 
	 * @param image
	 * @param percent
	 * @return The new image with lighten colors.
	 */
	public static Image createLightenImage(Image image, int percent)
	{
		LigthenFilter filter = new LigthenFilter(percent);
		ImageProducer prod = new FilteredImageSource(image.getSource(), filter);
		Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);
		return grayImage;		
	}	
}
