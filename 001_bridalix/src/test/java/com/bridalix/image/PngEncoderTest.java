/*
 * Encodes images with PngEncoder in truecolour and indexed mode, decodes the bytes with ImageIO
 * and requires every pixel to equal the source. The sources are a BufferedImage and Toolkit images
 * built from a MemoryImageSource, which deliver either direct RGB pixels or 8-bit palette indexes
 * to the encoder.
 */
package com.bridalix.image;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class PngEncoderTest {

  // Colours on the indexed encoder's grid (levels 50 + k*41 and greys in steps of 6) come back unchanged.
  static BufferedImage drawing() {
    // A 30x20 image of exactly three colours: the grey background and two filled rectangles.
    BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(108, 108, 108));
    g.fillRect(0, 0, 30, 20);
    g.setColor(new Color(214, 50, 91));
    g.fillRect(3, 2, 10, 12);
    g.setColor(new Color(50, 173, 255));
    g.fillRect(15, 9, 12, 8);
    g.dispose();
    return image;
  }

  /**
   * Encodes into memory and decodes the same bytes; if no ImageIO reader accepts them, read
   * returns null and the pixel comparison fails.
   */
  static BufferedImage roundTrip(Image image, int colorType) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new PngEncoder(colorType).encode(image, out);
    return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
  }

  /**
   * Size is compared first so the per-pixel loop never reads outside either image; each failure
   * message names the pixel.
   */
  static void assertSamePixels(BufferedImage expected, BufferedImage actual) {
    assertEquals(expected.getWidth(), actual.getWidth());
    assertEquals(expected.getHeight(), actual.getHeight());
    for (int y = 0; y < expected.getHeight(); y++)
      for (int x = 0; x < expected.getWidth(); x++)
        assertEquals("pixel " + x + "," + y, expected.getRGB(x, y), actual.getRGB(x, y));
  }

  @Test
  public void truecolorImageReadsBackWithTheSamePixels() throws Exception {
    BufferedImage image = drawing();
    assertSamePixels(image, roundTrip(image, PngEncoder.COLOR_TRUECOLOR));
  }

  @Test
  public void indexedImageReadsBackWithTheSamePixels() throws Exception {
    BufferedImage image = drawing();
    assertSamePixels(image, roundTrip(image, PngEncoder.COLOR_INDEXED));
  }

  // A MemoryImageSource hands all rows to the encoder in one setPixels call.
  @Test
  public void pixelsOfAllRowsInOneCallReadBackTheSame() throws Exception {
    BufferedImage image = drawing();
    // With offset 0 and scansize 30 the array is row-major, so pixel (x, y) sits at index y * 30 +
    // x.
    int[] pixels = image.getRGB(0, 0, 30, 20, null, 0, 30);
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    assertSamePixels(image, roundTrip(toolkit.createImage(new MemoryImageSource(30, 20, pixels, 0, 30)),
        PngEncoder.COLOR_TRUECOLOR));
    byte[] indexes = new byte[30 * 20];
    // The palette takes the background from pixel 0, the first rectangle from (5, 5), inside its
    // 3..12 by 2..13 area, and the second from (20, 12), inside 15..26 by 9..16.
    int[] colors = {pixels[0], image.getRGB(5, 5), image.getRGB(20, 12)};
    for (int i = 0; i < indexes.length; i++)
      indexes[i] = (byte) (pixels[i] == colors[1] ? 1 : pixels[i] == colors[2] ? 2 : 0);
    // An 8-bit model with three entries, no alpha and no transparent index (-1).
    assertSamePixels(image, roundTrip(toolkit.createImage(new MemoryImageSource(30, 20,
        new IndexColorModel(8, 3, colors, 0, false, -1, DataBuffer.TYPE_BYTE), indexes, 0, 30)),
        PngEncoder.COLOR_INDEXED));
  }
}
