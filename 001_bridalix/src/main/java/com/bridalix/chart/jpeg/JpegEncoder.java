package com.bridalix.chart.jpeg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * JpegEncoder takes a Java Image object and writes it as JPEG data to an output stream. The
 * encoding itself is done by the JPEG writer of javax.imageio.
 * <p>
 * Here is an example usage:<br><code>
 *   JpegEncoder jpegEncoder = new JpegEncoder(image, 75, fileOutputStream);<br>
 *   jpegEncoder.Compress();<br>
 *   fileOutputStream.close();
 * </code>
 */

public class JpegEncoder {

  /**
   * Constructs an encoder for one image.
   *
   * @param image    The Image object.
   * @param quality  JPEG quality from 0 (smallest data) through 100 (best image).
   * @param out      The stream receiving the JPEG data. The caller closes it.
   */
  public JpegEncoder(Image image, int quality, OutputStream out) {
    this.image = image;
    this.quality = quality;
    this.out = out;
  }

  /**
   * Encodes the image and writes the complete JPEG data to the output stream.
   *
   * @exception java.io.IOException If an I/O or other error occurs.
   */
  public void Compress() throws IOException {
    if (image == null || out == null)
      return;
    BufferedImage rgb;
    // The JPEG writer takes no alpha channel, so any other image is drawn onto an RGB image first.
    if (image instanceof BufferedImage && !((BufferedImage)image).getColorModel().hasAlpha())
      rgb = (BufferedImage)image;
    else {
      rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
      Graphics g = rgb.getGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
    }
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(quality / 100f);
    ImageOutputStream stream = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(stream);
      writer.write(null, new IIOImage(rgb, null, null), param);
    }
    finally {
      writer.dispose();
      // Closing flushes the data to out but leaves out open.
      stream.close();
    }
  }

  private Image image;
  private int quality;
  private OutputStream out;
}
