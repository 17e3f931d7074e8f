/*
 * Draws chart graphics for a GenericChart: it forwards counts, labels, fonts and images to the
 * chart, paints bevelled boxes and multi-line labels, and renders labels at an angle. Angled
 * labels are drawn into an off-screen image and then drawn onto the target Graphics. On a JVM
 * whose version starts with "1.1", the text is drawn upright, its pixels are grabbed, the
 * background is made transparent and the pixels are rotated by hand. Otherwise a TYPE_INT_ARGB
 * BufferedImage with a rotating AffineTransform is built through reflection. Rotated images are
 * kept in a static Hashtable shared by every instance, and a static ring-buffer FIFO evicts the
 * oldest image when the cache is full.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 *  This class is internally used by <code>com.bridalix.chart</code>
 *  classes to draw graphics.
 *  @see Chart
 */

public class Renderer {

  /**
   * These static cursors stay null until the first Renderer(GenericChart) is built, and each such
   * construction replaces them; GRID_CURSOR_VERT and RESIZE_CURSOR use the same cursor type, as do
   * GRID_CURSOR_HORZ and RESIZE_HOR_CURSOR.
   */
  public static Cursor RESIZE_CURSOR;
  public static Cursor RESIZE_HOR_CURSOR;
  public static Cursor GRID_CURSOR_HORZ;
  public static Cursor GRID_CURSOR_VERT;
  public static Cursor HAND_CURSOR;
  public static Cursor DEFAULT_CURSOR;
  protected static final int DOUBLE_CLICK_TIME = 350;

  /**
   * Leaves chart null and modernJava false, so the methods that forward to chart need a chart
   * assigned first, and getDarker and clearBackground take their non-modern paths.
   */
  public Renderer() {
  }

  public Renderer(GenericChart c) {
    chart = c;
    RESIZE_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
    RESIZE_HOR_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
    HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    GRID_CURSOR_VERT = new Cursor(Cursor.N_RESIZE_CURSOR);
    GRID_CURSOR_HORZ = new Cursor(Cursor.E_RESIZE_CURSOR);
    // Any version string not starting with "1.1" counts as modern, e.g. "1.8.0" or "17" give true
    // and "1.1.8" gives false.
    modernJava = !System.getProperty("java.version").startsWith("1.1");
  }

  /**
   * This accessor and the four after it forward straight to the chart with no caching or checks.
   */
  protected int getSeriesCount() {
    return chart.getSeriesCount();
  }

  protected int getSampleCount() {
    return chart.getSampleCount();
  }

  protected String getLabel(String fieldName){
    return chart.getLabel(fieldName);
  }

  protected int getLabelAngle(String fieldName){
    return chart.getLabelAngle(fieldName);
  }

  protected Font getFont(String fieldName) {
    return chart.getFont(fieldName);
  }

  protected FontMetrics getFontMetrics(Font font) {
    return chart.getFontMetrics(font);
  }

  /**
   * Yields 0x0 when the name is null or the chart returns no image; a dimension is -1 while the
   * image is still loading, as Image.getWidth and getHeight report it.
   */
  protected Dimension getImageSize(String image) {
    Dimension size = new Dimension(0, 0);
    if (image != null) {
      Image img = chart.getImage(image);
      if (img != null) {
        size.width = img.getWidth(chart);
        size.height = img.getHeight(chart);
      }
    }
    return size;
  }

  /**
   * On modern JVMs each RGB channel is scaled by 0.7 and truncated, and alpha is divided by 0.9
   * and capped at 255, so the colour gets darker and more opaque: (200,100,50) with alpha 90
   * becomes (140,70,35) with alpha 100, and an opaque colour keeps alpha 255.
   */
  protected Color getDarker(Color color) {
    if (modernJava) {
      return new Color(
          (int) ((double)color.getRed() * 0.7),
          (int) ((double)color.getGreen() * 0.7),
          (int) ((double)color.getBlue() * 0.7),
          Math.min((int) ((double)getAlpha(color) / 0.9), 255));
    } else {
      return color.darker();
    }
  }

  /**
   * Calls getAlpha through reflection and falls back to 255 (opaque) when the lookup or the call
   * fails.
   */
  protected int getAlpha(Color c){
    Integer i = new Integer(255);
    try {
      Class cls = c.getClass();
      Method getAlphaMethod = cls.getMethod("getAlpha", null);
      i = (Integer)getAlphaMethod.invoke(c, null);
    } catch (SecurityException e) {
    } catch (IllegalArgumentException e) {
    } catch (NoSuchMethodException e) {
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }
    return i;
  }

  /**
   * Through reflection it saves the current composite, switches to AlphaComposite.Clear, fills the
   * whole d area so those pixels become fully transparent, and then restores the saved composite;
   * on a non-modern JVM, or if a reflective lookup fails, nothing is cleared.
   */
  protected void clearBackground(Graphics g, Dimension d) {
    if (modernJava) {
      Rectangle rect = new Rectangle(0, 0, d.width, d.height);
      try {
        Class g2dClass=Class.forName("java.awt.Graphics2D");
        Method getCompositeMethod = g2dClass.getMethod("getComposite", null);
        Object previousComposite = getCompositeMethod.invoke(g, null);
        Class alphaCompositeClass = Class.forName("java.awt.AlphaComposite");
        Field clearCompositeField = alphaCompositeClass.getField("Clear");
        Object clearComposite = clearCompositeField.get(null);
        Class[] getParams = { Class.forName("java.awt.Composite") };
        Method setCompositeMethod = g2dClass.getMethod("setComposite", getParams);
        setCompositeMethod.invoke(g, clearComposite);
        Class[] fillParams = { Class.forName("java.awt.Shape") };
        Method fillMethod = g2dClass.getMethod("fill", fillParams);
        fillMethod.invoke(g, rect);
        setCompositeMethod.invoke(g, previousComposite);
        return;
      } catch (ClassNotFoundException e) {
      } catch (NoSuchFieldException e) {
      } catch (InvocationTargetException e) {
      } catch (IllegalAccessException e) {
      } catch (NoSuchMethodException e) {
      }
    }
  }

  /**
   * With angle 0 the label is split on newlines and each line is drawn at baseline y; alignment -1
   * keeps x, 1 right-aligns in size.width and any other value centres. With x=10, width 100 and a
   * 40-pixel line, right gives 70 and centre gives 40. The strike line runs one pixel below the
   * baseline.
   */
  protected void paintLabel(Graphics g, String label, int x, int y, Dimension size, int alignment, int angle, boolean strikeThrough) {
    FontMetrics fm = g.getFontMetrics();
    if (label != null && angle == 0) {
      String[] labels = Chart.getStringValues(label, "\n");
      for (int i = 0; labels != null && i < labels.length; i++) {
        // An element equal to "\n" is not drawn, but y still advances for it.
        if (labels[i] != null && !labels[i].equals("\n")) {
          int xPos = x;
          int yPos = y;
          if (alignment != -1) {
            if (alignment == 1) {
              xPos = x + size.width - fm.stringWidth(labels[i]);
            } else {
              // default to center align
              xPos = x + size.width / 2 - fm.stringWidth(labels[i]) / 2;
            }
          }
          g.drawString(labels[i], xPos, yPos);
          if (strikeThrough) {
            g.drawLine(xPos, yPos + 1, xPos + fm.stringWidth(labels[i]) - 2, yPos + 1);
          }
        }
        // Lines are spaced by the maximum ascent plus one pixel, the same step getLabelSize uses
        // when it sums line heights.
        y += fm.getMaxAscent()+1;
      }
    } else {
      // A zero width or height would make an empty off-screen image, so nothing is drawn.
      if (label == null || size.width == 0 || size.height == 0) {
        return;
      }
      paintAngledLabel(g, label, x, y, size, alignment, angle, strikeThrough);
    }
  }

  /*
   *  Worker method that can draw text strings at an angle.
   */
  void paintAngledLabel(Graphics g, String label, int x, int y, Dimension size, int alignment, int angle, boolean strikeThrough) {
    // When the FIFO count and the map size disagree, both are reset so that eviction keeps
    // removing real map entries.
    if (fifoCount != angledLabelCache.size()) {
      fifo_clear();
    }

    FontMetrics fm = g.getFontMetrics();

    Image image = null;
    Long hashCode = null;
    // The cache is used only while a queue exists and servlet mode is off; the key is computed in
    // int arithmetic, where overflow wraps, and only then boxed as a Long.
    if (labelCacheQueue!=null && !chart.isServletModeOn()) {
      hashCode = new Long(hashCode(label) + angle + g.getFont().hashCode() + g.getColor().hashCode());
      image = (Image)angledLabelCache.get(hashCode);
    }

    if (image == null) {

      boolean jdk11 = System.getProperty("java.version").startsWith("1.1");

      if (jdk11) {
        // jdk 1.1.x: render into an image and rotate its pixels
        if (scratchImage == null || size.width > scratchImage.getWidth(chart) || size.height > scratchImage.getHeight(chart)) {
          if (scratchImage != null) {
            scratchImage.flush();
            scratchImage = null;
            System.gc();
          }

          try {
            // On failure, possibly from low memory, the label cache is flushed and the allocation
            // is retried once before createImage_oldstyle is tried.
            scratchImage = chart.createImage(size.width, size.height);
          }
          catch (Throwable th) {
            // possibly out of memory, clear the label cache and retry
            fifo_clear();
            try {
              scratchImage = chart.createImage(size.width, size.height);
            }
            catch (Throwable th2) {
              // try old style
              try {
                scratchImage = chart.createImage_oldstyle(size.width, size.height);
              }
              catch (Throwable th3) {}
            }
          }
        }
        // sampleColors picks a background colour distinct from the text colour and stores both as
        // actual rendered pixel values in rgb, so rgb[0] can be compared with the grabbed pixels.
        if (scratchImage != null) {
          Color[] colors = new Color[2];
          colors[1] = g.getColor();
          int[] rgb = new int[2];
          sampleColors(colors, rgb);

          Graphics ig = scratchImage.getGraphics();
          ig.setColor(colors[0]);
          ig.fillRect(0, 0, size.width, size.height);
          ig.setColor(colors[1]);
          ig.setFont(g.getFont());

          // Alignment 0 centres each line in size.width, and angle 0 makes this nested paintLabel
          // draw plain text instead of recursing.
          paintLabel(ig, label, 0, fm.getMaxAscent() - fm.getDescent() + 2, size, 0, 0, strikeThrough);
          ig.dispose();

          int[] pixels = new int[size.width*size.height];
          // Copies the scratch image row by row into pixels, with scansize equal to the width.
          PixelGrabber grabber = new PixelGrabber(scratchImage, 0, 0, size.width, size.height, pixels, 0, size.width);
          grabber.startGrabbing();
          grabber.getPixels();

          // Only pixels exactly equal to the sampled background get their alpha cleared, so they
          // become transparent; any pixel of another value stays opaque.
          for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == rgb[0]) {
              pixels[i] = rgb[0] & 0x00FFFFFF;
            }
          }
          // rotatePixels rewrites sz to the rotated dimensions, and MemoryImageSource needs those
          // dimensions, not the original size.
          Dimension sz = new Dimension(size.width, size.height);
          pixels = rotatePixels(pixels, angle, sz, rgb[0]);
          try {
            image = chart.createImage(new MemoryImageSource(sz.width, sz.height, pixels, 0, sz.width));
          }
          catch (Throwable th) { }
        }
      } else {
        // newer jdk: draw into a rotated BufferedImage through reflection
        if (angle == 90) {
          size.width += 2;
        }
        // The offsets centre the upright text in the rotated bounding box: 100x20 at 45 degrees
        // gives an 85x85 box, hOffset (85-100)/2 = -7 by integer division, and vOffset 32.
        Dimension newSize = getAngledLabelSize(size, angle);
        // Passed as boxed values to the reflective call, which widens them to the double
        // parameters of setToRotation.
        Float rads = new Float((double)angle/180.0*Math.PI);
        Float midx = new Float((double)newSize.width/2.0);
        Float midy = new Float((double)newSize.height/2.0);
        int vOffset = (newSize.height - size.height)/2; // vertical offset
        int hOffset = (newSize.width - size.width)/2;   // horizontal offset

        try {
          Class biClass=Class.forName("java.awt.image.BufferedImage");
          Constructor mc = biClass.getConstructor(new Class[] {
              int.class, int.class, int.class });
          Field f = biClass.getField("TYPE_INT_ARGB");
          int imageType = f.getInt(null);
          // A new TYPE_INT_ARGB image starts fully transparent, so only the drawn text is visible
          // when it is composited.
          Object o = mc.newInstance(new Object[] {
            new Integer(newSize.width), new Integer(newSize.height), new Integer(imageType) });
          image = (Image)o;

          Class aiClass = Class.forName("java.awt.geom.AffineTransform");
          Object aio = aiClass.newInstance();
          Class[] getParams = new Class[] {
            double.class, double.class, double.class };
          Method setTransformMethod = aiClass.getMethod("setToRotation", getParams);
          // Rotates about the centre of the new image; in Java 2D's y-down space a positive angle
          // turns clockwise on screen.
          setTransformMethod.invoke(aio, new Object[] {rads, midx, midy});

          Graphics ig = image.getGraphics();
          Class[] setTransfParams2 = { aiClass };
          Class g2dClass = Class.forName("java.awt.Graphics2D");
          setTransformMethod = g2dClass.getMethod("setTransform", setTransfParams2);
          setTransformMethod.invoke(ig, new Object[] {aio});

          // if anti-aliasing is set, create RenderingHints object and set
          // rendering hints for the Graphics object.
          if (chart.isAntialiasingOn()) {
            Class rhClass = Class.forName("java.awt.RenderingHints");
            Class rhkClass = Class.forName("java.awt.RenderingHints$Key");
            Class objClass = Class.forName("java.lang.Object");
            Class[] setParams = new Class[] {rhkClass, objClass};
            Method setMethod = g2dClass.getMethod("setRenderingHint", setParams);
            Field fKeyAnt = rhClass.getField("KEY_ANTIALIASING");
            Field fValOn = rhClass.getField("VALUE_ANTIALIAS_ON");
            setMethod.invoke(ig, new Object[] {fKeyAnt.get(null), fValOn.get(null) });
          }
          ig.setColor(g.getColor());
          ig.setFont(g.getFont());

          // Alignment -1 keeps lines left-aligned at hOffset, so centring comes only from the
          // offsets computed above.
          paintLabel(ig, label, hOffset, vOffset + fm.getAscent() - fm.getDescent() +2, size, -1, 0, strikeThrough);
          ig.dispose();
        }
        catch (ClassNotFoundException e) { }
        catch (NoSuchMethodException e) { }
        catch (NoSuchFieldException e) {  }
        catch (InstantiationException e) { }
        catch (IllegalAccessException e) { }
        catch (InvocationTargetException e) { }
      }
      // Once the queue is full the oldest entry is removed from both the map and the queue and its
      // image is flushed before the new image is stored, so the map stays no larger than the
      // queue.
      if (labelCacheQueue != null && !chart.isServletModeOn() && hashCode != null && image != null) {
        synchronized(labelCacheQueue) {
          if (fifoCount >= labelCacheQueue.length) {
            Object[] expired = fifo_remove();
            if (expired != null) {
              angledLabelCache.remove(expired[0]);
              ((Image)expired[1]).flush();
            }
          }
          angledLabelCache.put(hashCode, image);
          fifo_add(new Object[] {hashCode, image});
        }
      }
    }
    // For a 180-degree label the image is shifted up by ascent minus 2, e.g. 10 pixels for an
    // ascent of 12.
    if (angle == 180) {
      y -= fm.getAscent() - 2;
    }
    if (image != null) {
      // x and y are the image's top-left corner; no image observer is passed.
      g.drawImage(image, x, y, null);
    }
  }

  /**
   * White is the background unless the text is white, in which case black is used. A 2x1 image,
   * created once and reused, gets the background at pixel 0 and the text colour at pixel 1, and
   * both are grabbed into rgb. If the two grabbed values are equal, the fixed colour 0x7FFFFF
   * becomes the background and the pixels are grabbed again.
   */
  private void sampleColors(Color[] colors, int[] rgb) {
    colors[0] = Color.white;
    if (colors[0].equals(colors[1])) {
      colors[0] = Color.black;
    }
    if (sampleImage == null) {
      try {
        sampleImage = chart.createImage(2, 1);
      }
      catch (Throwable th) {
        sampleImage = chart.createImage_oldstyle(2, 1);
      }
    }
    if (sampleImage != null) {
      Graphics g = sampleImage.getGraphics();
      g.setColor(colors[0]);
      g.drawLine(0, 0, 0, 0);
      g.setColor(colors[1]);
      g.drawLine(1, 0, 1, 0);
      PixelGrabber grabber = new PixelGrabber(sampleImage, 0, 0, 2, 1, rgb, 0, 2);
      grabber.startGrabbing();
      grabber.getPixels();
      if (rgb[0] == rgb[1]) {
        // background and foreground are same colors
        colors[0] = new Color(0x7FFFFF);
        g.setColor(colors[0]);
        g.drawLine(0, 0, 0, 0);
        grabber = new PixelGrabber(sampleImage, 0, 0, 2, 1, rgb, 0, 2);
        grabber.startGrabbing();
        grabber.getPixels();
      }
      g.dispose();
    }
  }

  /**
   * Multiples of 90 degrees are handled by index remapping, and other angles by nearest-neighbour
   * inverse mapping. size is rewritten to the output dimensions. Negative angles keep their sign
   * under %, so -90 goes to the arbitrary branch.
   */
  private int[] rotatePixels(int[]sourcePixels, int degrees, Dimension size, int background) {
    int[] destinationPixels;
    if(degrees % 360 == 0)
      // Do nothing.
      return sourcePixels;

    else if(degrees % 360 == 90) {
      destinationPixels = new int[sourcePixels.length];
      for(int row = 0; row < size.height; row++)
        for(int column = 0; column < size.width; column++) {
          // Writes new(r,c) = old(h-1-c, r), a clockwise quarter turn; width and height are then
          // swapped.
          destinationPixels[(column * size.height) + row] =
            sourcePixels[(size.width * size.height) - size.width - (row * size.width) + column];
        }
      int temp = size.width;
      size.width = size.height;
      size.height = temp;
      return destinationPixels;
    }
    else if(degrees % 360 == 180) {
      destinationPixels = new int[sourcePixels.length];
      for(int column = 0; column < size.width; column++)
        for(int row = 0; row < size.height; row++) {
          // Reads the source backwards from its last pixel, giving a half turn with the same size.
          destinationPixels[(row * size.width) + column] =
            sourcePixels[(size.width * size.height) - (row * size.width) - column - 1];
        }
      return destinationPixels;
    }
    else if(degrees%360 == 270) {
      destinationPixels = new int[sourcePixels.length];
      for(int row = 0; row < size.height; row++)
        for(int column = 0; column < size.width; column++) {
          // Writes new(r,c) = old(c, w-1-r), an anticlockwise quarter turn; this branch falls
          // through to the final return after swapping the dimensions.
          destinationPixels[(column * size.height) + row] =
            sourcePixels[(row * size.width) + size.width - column - 1];
        }
      int temp = size.width;
      size.width = size.height;
      size.height = temp;
    }
    else { // arbitrary rotation
      // Take the rotation, convert to radians, and invert it so
      // rotationAsRadians represents the direction to map the original to the
      // new array, and not vice versa
      degrees = -degrees;
      double rotationAsRadians = degrees * (Math.PI/180);
      double sin = Math.sin(rotationAsRadians), cos = Math.cos(rotationAsRadians);

      // determine the new width/height of the destination rotated image
      double point[] = new double[2];

      Rectangle rotatedBounds = new Rectangle(size);
      rotatedBounds(cos, sin, rotatedBounds, point);
      // Shifting by the negated bounds origin moves the rotated image's minimum corner to (0,0) in
      // the output array.
      int dx = -rotatedBounds.x, dy = -rotatedBounds.y;

      // use the new width/height to create the destination array
      destinationPixels = new int[rotatedBounds.width * rotatedBounds.height];
      int row[] = new int[rotatedBounds.width];

      // iterate over the rotated image and depermine the pixel to grab from the original
      for(int rY = 0; rY < rotatedBounds.height; rY++) {
        // Only the source positions of each row's two ends are rotated; the pixels between them
        // are reached by adding a constant step, so no trigonometry runs per pixel.
        rotatePoint(cos, sin, (0 - dx), (rY - dy), point);
        double x = point[0], y = point[1];
        rotatePoint(cos, sin, (rotatedBounds.width - dx), (rY - dy), point);
        double dx1 = point[0], dy1 = point[1];
        double dX = (dx1 - x) / rotatedBounds.width, dY = (dy1 - y) / rotatedBounds.width;

        for(int rX = 0; rX < rotatedBounds.width; rX++) {
          // Rounding picks the nearest source pixel; a position outside the source becomes the
          // background colour with alpha cleared, which is transparent.
          int xLoc = (int) Math.round(x), yLoc = (int) Math.round(y);

          if(xLoc < 0 || yLoc < 0 || xLoc >= size.width || yLoc >= size.height)
            row[rX] = background & 0x00FFFFFF;

          else
            row[rX] = sourcePixels[ yLoc * size.width + xLoc ];

          x += dX;
          y += dY;
        }
        System.arraycopy(row, 0, destinationPixels, (rY * rotatedBounds.width), row.length);
      }
      size.width = rotatedBounds.width;
      size.height = rotatedBounds.height;
    }
    return destinationPixels;
  }

  // -1 * angle
  private void rotatePointInverse(double cos, double sin, double oX, double oY, double[] point) {
    // Rotates by the negative of the angle whose cosine and sine are given; rotatedBounds uses it
    // to map source corners forward.
    point[0] = (cos * oX) + (sin * oY);
    point[1] = (cos * oY) - (sin * oX);
  }

  private void rotatePoint(double cos, double sin, double oX, double oY, double[] point) {
    // Standard rotation by the given angle; it maps output positions back into the source.
    point[0] = (cos * oX) - (sin * oY);
    point[1] = (cos * oY) + (sin * oX);
  }

  /**
   * Rotates the four corners and takes floor of the minima and ceiling of the maxima, plus one, so
   * the result always covers the full rotated span with at least one pixel to spare.
   */
  private void rotatedBounds(double cos, double sin, Rectangle rotRect, double[] point) {
    double minX = Double.POSITIVE_INFINITY;
    double minY = Double.POSITIVE_INFINITY;
    double maxX = Double.NEGATIVE_INFINITY;
    double maxY = Double.NEGATIVE_INFINITY;
    for(int rY = 0; rY <= 0x01; rY++) {
      for(int rX = 0; rX <= 0x01; rX++) {
        rotatePointInverse(cos, sin, (rotRect.x + (rX * rotRect.width)), (rotRect.y + (rY * rotRect.height)), point);
        minX = Math.min(minX, point[0]);
        minY = Math.min(minY, point[1]);
        maxX = Math.max(maxX, point[0]);
        maxY = Math.max(maxY, point[1]);
      }
    }
    rotRect.x = (int) Math.floor(minX);
    rotRect.y = (int) Math.floor(minY);
    rotRect.width = ((int) Math.ceil(maxX)) - rotRect.x + 0x01;
    rotRect.height = ((int) Math.ceil(maxY)) - rotRect.y + 0x01;
  }

  /**
   * The outline sits on column x+w and row y+h, one pixel past the filled area. When raised, the
   * top and left edges are darker and the bottom and right are white; otherwise the colours are
   * swapped.
   */
  protected void paintBox(Graphics g, Color color, int x, int y, int w, int h, boolean raised) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    g.setColor(raised ? color.darker() : Color.white);
    g.drawLine(x, y, x+w, y);
    g.drawLine(x, y+1, x, y+h);
    g.setColor(raised ? Color.white : color.darker());
    g.drawLine(x+1, y+h, x+w, y+h);
    g.drawLine(x+w, y+1, x+w, y+h);
  }

  /*
   *  Returns the size of the area needed for rendering specified
   *  text string. Note that strings may be multi-lined.
   */
  protected Dimension getLabelSize(String label, FontMetrics fm) {
    if (label == null || fm == null) {
      return new Dimension(0, 0);
    }
    // The key adds the label's and font's hashes as ints before boxing. The Dimension returned is
    // the cached instance itself, so changes a caller makes to it persist in the cache.
    Long key = new Long(label.hashCode()+fm.getFont().hashCode());
    Dimension size = (Dimension)chart.labelSizeCache.get(key);
    if (size == null) {
      size = new Dimension(0, 0);
      // One line measures its width plus 2 by the maximum ascent plus 2, e.g. a 18-pixel "abc"
      // with ascent 10 gives 20x12; two lines with ascent 10 give a height of 11+11+1 = 23.
      if (label.indexOf("\n") == -1) {
        size.width = fm.stringWidth(label) + 2;
        size.height = fm.getMaxAscent() + 2;
      } else {
        String[] labels = Chart.getStringValues(label, "\n");
        for (int i = 0; labels != null && i < labels.length; i++) {
          size.height += fm.getMaxAscent() + 1;
          if (labels[i] != null) {
            size.width = Math.max(size.width, fm.stringWidth(labels[i]) + 2);
          }
        }
        size.height += 1;
      }
      size.height = Math.max(size.height, fm.getMaxAscent());
      if(!chart.isServletModeOn()) {
        chart.labelSizeCache.put(key, size);
      }
    }
    return size != null ? size : new Dimension(0, 0);
  }

  /*
   *  Calculates a bounding box surrounding specified Dimension
   *  rotated <code>angle</code> degrees.
   */
  protected Dimension getAngledLabelSize(Dimension size, int angle) {
    // Angles of 90 and 270 just swap the sides, and other angles strictly between 0 and 360 get a
    // rounded bounding box. 0, negative angles and angles of 360 or more return the same object,
    // not a copy.
    if (angle == 90 || angle == 270) {
      return new Dimension(size.height, size.width);
    } else if (angle > 0 && angle < 360) {
      double sin = Math.sin((double)angle * (Math.PI/180.0));
      double cos = Math.cos((double)angle * (Math.PI/180.0));
      int width = (int)(Math.abs(size.width * cos) + Math.abs(size.height * sin) + 0.5);
      int height = (int)(Math.abs(size.width * sin) + Math.abs(size.height * cos) + 0.5);
      return new Dimension(width, height);
    }
    return size;
  }

  /*
   *  Sets the number of rotated strings cached. Whenever a
   *  string angle is set other than parallel (0) the rotated
   *  string is cached. By default the size of the cache is 900
   *  but can be set larger (to accommodate larger number of
   *  labels, etc.), or smaller (if memory is a concern). Note
   *  that each call to this method clears the cache. To disable
   *  the cache set <code>numStrings</code> parameter to 0.
   *  @param numStrings The number of unique strings that can
   *         be cached.
   */
  public static void setLabelAngleCacheSize(int numStrings) {
    // A positive size replaces the queue and resets its indices, while zero or less sets the queue
    // to null, which turns caching off in paintAngledLabel. In both cases the map is cleared, but
    // the images held by the old queue are not flushed.
    if (labelCacheQueue != null){
      synchronized(labelCacheQueue) {
        if (numStrings > 0) {
          labelCacheQueue = new Object[numStrings];
          fifoCount=0;
          fifoHead=0;
          fifoTail=0;
          angledLabelCache.clear();
        } else {
          labelCacheQueue = null;
          angledLabelCache.clear();
        }
      }
    } else {
      if (numStrings > 0) {
        labelCacheQueue = new Object[numStrings];
        fifoCount=0;
        fifoHead=0;
        fifoTail=0;
        angledLabelCache.clear();
      } else {
        angledLabelCache.clear();
      }
    }
  }

  /*
   *  Returns the cache storing rotated string images.
   */
  public static Hashtable getAngledLabelCache() {
    return angledLabelCache;
  }


  /**
   * A ring buffer in which tail is the newest slot and head the slot just before the oldest. It is
   * full when they meet on a non-null slot, so all N slots can hold items, and an add to a full
   * queue is silently dropped. It needs a non-null queue; paintAngledLabel checks this and holds
   * the queue's lock.
   */
  public static void fifo_add(Object[] item) {
    if (item == null || item.length != 2) {
      return;
    }
    if (fifoHead == fifoTail && labelCacheQueue[fifoTail] != null) {
      return;
    }
    ++fifoTail;
    if (fifoTail >= labelCacheQueue.length) {
      fifoTail=0;
    }
    labelCacheQueue[fifoTail] = item;
    ++fifoCount;
  }

  public static Object[] fifo_remove() {
    // The queue is empty when head meets tail on a null slot. With three slots holding [null,A,B],
    // head 0 and tail 2, a remove moves head to 1 and returns A.
    if (fifoHead == fifoTail && labelCacheQueue[fifoTail] == null) {
      return null;
    }
    ++fifoHead;
    if (fifoHead >= labelCacheQueue.length) {
      fifoHead=0;
    }
    Object[] temp =(Object[])labelCacheQueue[fifoHead];
    labelCacheQueue[fifoHead]=null;
    --fifoCount;
    return temp;
  }

  /**
   * Locks on the map when no queue exists. It flushes every cached image, empties the slots,
   * resets the indices and the map, and then requests garbage collection.
   */
  public static void fifo_clear() {
    synchronized(labelCacheQueue != null ? (Object)labelCacheQueue : angledLabelCache) {
    for (int i=0; labelCacheQueue!=null && i<labelCacheQueue.length; ++i) {
      Object[] temp =(Object[])labelCacheQueue[i];
      if (temp != null && temp[1] != null) {
        ((Image)temp[1]).flush();
      }
      labelCacheQueue[i] = null;
    }
    fifoCount = 0;
    fifoHead = 0;
    fifoTail = 0;
    angledLabelCache.clear();
    System.gc();
    }
  }
  public static Object[] getfifo_queue(){
    return labelCacheQueue;
  }
  public static int getfifo_count(){
    return fifoCount;
  }


  /**
   * A polynomial hash with multiplier 37 whose int overflow wraps: "ab" gives 97*37+98 = 3687, and
   * an empty string gives 0.
   */
  public static int hashCode(String s) {
    int h=0;
    int off=0;
    int len=s.length();
    char val[]=new char[len];
    s.getChars(0,len,val,0);
    int i = len;
    while (i-- > 0) {
      h = h*37 + val[off++];
    }
    return h;
  }

  /* for caching strings, key is hashCode, value is the rotated Image */
  static Hashtable angledLabelCache = new Hashtable();
  /**
   * The default capacity of 900 entries; setLabelAngleCacheSize replaces this array, or sets it to
   * null to turn caching off.
   */
  private static Object[] labelCacheQueue = new Object[900];
  private static int fifoCount=0;
  /**
   * Ring-buffer indices for fifo_add and fifo_remove; head is one slot before the oldest item and
   * tail is the newest.
   */
  private static int fifoHead=0;
  private static int fifoTail=0;

  /**
   * Off-screen canvas reused by the 1.1 angled-label path.
   */
  private Image scratchImage;
  /**
   * A 2x1 image used by sampleColors to learn how colours are rendered as pixel values.
   */
  private Image sampleImage;
  boolean modernJava;
  protected GenericChart chart;
}
