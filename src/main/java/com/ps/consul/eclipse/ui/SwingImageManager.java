package com.ps.consul.eclipse.ui;

import com.ps.consul.eclipse.ui.images.ComposeImageManager;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GrayFilter;

import org.eclipse.swt.graphics.Image;

/**
 * The {@link ComposeImageManager} implementation using the {@link java.awt.image.BufferedImage}
 * as Image implementation.<br/>
 * For more information see {@link ComposeImageManager}.
 *
 */
public class SwingImageManager extends ComposeImageManager
{

  /**
   * Draws the base image onto an ARGB buffer of its own size, so transparency is kept, then lays
   * the decors over it at x 0.
   */
  @Override
  protected Image doComposeImage(String imageId, String[] decorIds)
  {
    Image img = getImage(imageId);
    BufferedImage bimg = new BufferedImage(img.getIconWidth(),
            img.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    bimg.createGraphics().drawImage(img.getImage(), 0, 0, null);
    addDecors(bimg, decorIds,0);
    return new Image(bimg);
  }

  /**
   * decorIds is read in parallel with imageIds, so it needs at least one row per image; a null row
   * leaves that image undecorated.
   */
  @Override
  protected Image doComposeImage(String[] imageIds, String[][] decorIds)
  {
    List<Image> imglist = getImages(imageIds);
    BufferedImage bimg = concatImages(imglist);
    int offx = 0;
    for(int i = 0; i < imglist.size(); ++i)
    {
      String[] decors = decorIds[i];
      if(decors != null)
        addDecors(bimg, decors, offx);
      // offx follows the left edge of each image, matching the layout built by concatImages.
      offx += imglist.get(i).getIconWidth();
    }
    return new Image(bimg);
  }

  /**
   * Each decor id gets its own row, so image i receives decor i; null or empty ids are skipped in
   * addDecors.
   */
  @Override
  protected Image doComposeImage(String[] imageIdList, String[] decIdList)
  {
    String[][] decors  = new String[decIdList.length][];
    for(int i = 0; i< decIdList.length; ++i)
    {
      decors[i] = new String[] {decIdList[i]};
    }
    return doComposeImage(imageIdList, decors);
  }

  @Override
  protected Image doComposeImage(String[] imageIdList)
  {
    List<Image> imglist = getImages(imageIdList);
    return new Image(concatImages(imglist));
  }

  /** Add the decor images to the given image (buffered image) at the
   * position offx,0.
   * 
   * @param image
   * @param decorIds
   * @param offx
   */
  private void addDecors(BufferedImage image, String[] decorIds, int offx)
  {
    Graphics2D g = image.createGraphics();
    // SRC_OVER lets transparent decor pixels show the base image underneath.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
    for(String decor:decorIds)
    {
      // Null or empty ids are skipped, so callers can leave a slot blank.
      if(decor != null && decor.length() > 0)
      {
        Image dimg = getImage(decor);
        g.drawImage(dimg.getImage(), offx, 0, null);
      }
    }

  }

  /** Concat the images in a single buffered image. Every image will be set, the origin
   * is always 0 and parts between the images will be fill in with full transparent pixels
   * (transparent color).
   * @param imglist
   * @return
   */
  protected BufferedImage concatImages(List<Image> imglist)
  {
    // Width is the sum and height the tallest image: 16x16 and 8x12 give 24x16, with transparent
    // pixels under the shorter one. An empty list gives width 0, which BufferedImage rejects.
    int width = 0;
    int height = 0;
    for(Image i :imglist)
    {
      width += i.getIconWidth();
      height = Math.max(height, i.getIconHeight());
    }
    BufferedImage resultimg = new BufferedImage(width,
            height, BufferedImage.TYPE_INT_ARGB);

    int offx = 0;
    for(Image i :imglist)
    {
      resultimg.createGraphics().drawImage(i.getImage(), offx, 0, null);
      offx += i.getIconWidth();
    }
    return resultimg;
  }

  /**
   * Keeps the id order, which sets the left-to-right order of the composed image.
   */
  protected List<Image> getImages(String[] imageIdList)
  {
    ArrayList<Image> imglist = new ArrayList<Image>();
    for(String imgid:imageIdList)
    {
      imglist.add(getImage(imgid));
    }
    return imglist;
  }

  @Override
  protected Image doLigthenImage(Image img, int pro)
  {
    return new Image(LigthenFilter.createLightenImage(img.getImage(), pro));
  }

  @Override
  protected Image doGrayImage(Image img)
  {
    return new Image(GrayFilter.createDisabledImage(img.getImage()));
  }
}
