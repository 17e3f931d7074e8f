package com.bridalix.chart.ext;

import com.bridalix.chart.EvaluationBanner;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GaugeChart is a component that draws a gauge with pointers, sector
 * highlights, borders and range labels. It can be used in applets or in client
 * applications.
 */
public class GaugeChart extends Component {
  /**
   * Values indicating gradient paint style. Gradient paint styles are
   * currently not available.
   */
  public static final int GRADIENT_PAINT_HORIZONTAL = 0;
  /**
   * Values indicating gradient paint style. Gradient paint styles are
   * currently not available.
   */
  public static final int GRADIENT_PAINT_VERTICAL = 1;
  /**
   * Values indicating gradient paint style. Gradient paint styles are
   * currently not available.
   */
  public static final int GRADIENT_PAINT_DIAGONAL1 = 2;
  /**
   * Values indicating gradient paint style. Gradient paint styles are
   * currently not available.
   */
  public static final int GRADIENT_PAINT_DIAGONAL2 = 3;
  /**
   * Values indicating pointer style.
   */
  public static final int POINTER_STYLE_LINE = 0;
  /**
   * Values indicating pointer style.
   */
  public static final int POINTER_STYLE_TRIANGLE = 1;
  /**
   * Values indicating pointer style.
   */
  public static final int POINTER_STYLE_ARROW = 2;
  /**
   * Values indicating range label style
   */
  public static final int RANGE_LABEL_INSIDE = 0;
  /**
   * Values indicating range label style
   */
  public static final int RANGE_LABEL_OUTSIDE = 1;
  /**
   * plot area angles
   */
  private int startAngle, endAngle;
  /**
   * plot area values
   */
  private double range, lowerRange;
  /**
   * flag indicating labels on/off
   */
  private boolean rangeLabelsOn;
  /**
   * range colors
   */
  private Color rangeColor, rangeLabelColor, rangeHighlight;
  /**
   * sector info
   */
  private double sectorHighlights[][];
  private Color sectorColors[];
  /**
   * border info
   */
  private int borderWidths[];
  private Color borderColors[];
  /**
   * pointer info
   */
  private double pointerValues[];
  private Color pointerColors[];
  private int pointerStyles[];
  private Vector itemListeners;
  /**
   * preferred size
   */
  private Dimension preferredSize;
  /**
   * Range label style
   */
  private int rangeLabelStyle;
  /**
   * collection of fonts
   */
  private Hashtable fontsMap;
  /**
   * chart title
   */
  private String title;
  /**
   * flag indicating title on/off
   */
  private boolean titleOn;
  /**
   * chart labels
   */
  private Hashtable labels;
  /**
   * range labels decimal count
   */
  private int rangeDecimalCounts[];
  /**
   * number format
   */
  private NumberFormat numberFormat;
  /**
   * background and foreground colors
   */
  private Color chartBackground, chartForeground;
  /**
   * flag indicating auto repaint on/off.
   */
  private boolean autoRepaintOn;
  /**
   * chart element
   */
  private EvaluationBanner element;
  /**
   * frame used to create images when the component itself cannot
   */
  private Frame offscreenFrame;
  /**
   * Center and radius
   */
  private Point center = new Point();
  private int radius;
  /**
   * Clip shape
   */
  private Shape clipShape;
  /**
   * Total space occupied by the borders. Computed in drawBorders()
   */
  private int borderTotal; 
  /**
   * The drawing area for the gauge. Computed in renderGauge().
   * This Rect is reduced to allow for title, and range labels. 
   * It is smaller than the Dimension returned by getSize().
   */
  private Rectangle plotArea;
  /**
   * off screen image for double buffering
   */
  private Image offScreenImage;
  /**
   * external graphics
   */
  private Graphics externalGraphics;
  /**
   * flag indicating external graphics on/off
   */
  private boolean externalGraphicsOn;
  /**
   * buffered image stuff
   */
  private Class bufferedImageClass;
  private Constructor bufferedImageConstructor;
  private boolean imageSupportChecked;
  private int imageTypeRgb;

  /**
   * Default constructor.
   */
  public GaugeChart() {
    startAngle = 0;
    endAngle = 360;
    range = 100;
    lowerRange = 0;
    rangeLabelsOn = false;
    rangeDecimalCounts = new int[1];
    rangeDecimalCounts[0] = 0;
    sectorHighlights = new double[0][2];
    sectorColors = new Color[0];
    title = null;
    titleOn = false;
    chartBackground = Color.white;
    chartForeground = Color.black;
    borderWidths = new int[0];
    borderColors = new Color[0];
    pointerValues = new double[1];
    pointerColors = new Color[1];
    pointerStyles = new int[0];
    pointerValues[0] = 50;
    pointerColors[0] = Color.red;
    fontsMap = new Hashtable();
    labels = new Hashtable();
    itemListeners = new Vector();
    preferredSize = new Dimension(300, 200);
    numberFormat = NumberFormat.getInstance();
    setBackground(Color.white);
    setFont(new Font("Arial", Font.PLAIN, 11));
    setFont("titleFont", new Font("Arial", Font.BOLD, 14));
    setSize(300, 200);
    borderTotal = 0;
    autoRepaintOn = true;
    enableEvents(16);
    try {
      element = new EvaluationBanner();
      element.productName = getVersion();
    } catch (Throwable t) {
      // Any failure while creating the element makes construction fail with an IllegalAccessError.
      throw new IllegalAccessError("No valid license");
    }
  }

  /**
   * Sets the title of the gauge.
   * 
   * @param title
   *            The new title
   */
  public void setTitle(String title) {
    this.title = title;
    autoRepaint();
  }

  /**
   * @return The title of the gauge.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Sets whether the title should be drawn. Default is false
   * 
   * @param show
   *            Whether the title should be drawn.
   */
  public void setTitleOn(boolean show) {
    if (show != titleOn) {
      titleOn = show;
      autoRepaint();
    }
  }

  /**
   * @return Whether the title is set to be drawn.
   */
  public boolean isTitleOn() {
    return titleOn;
  }

  /**
   * Set the start angle of the range of values. 0 degrees is the 6 o'clock
   * position and the angle is measured going clockwise.
   * 
   * @param angle
   *            the start angle in degrees
   */
  public void setStartAngle(int angle) {
    // Unlike most setters, this does not call autoRepaint. The new angle is used at the next
    // paint.
    startAngle = angle;
  }

  /**
   * @return The start angle of the range of values.
   */
  public int getStartAngle() {
    return startAngle;
  }

  /**
   * Set the end angle of the range of values. 0 degrees is the 6 o'clock
   * position and the angle is measured going clockwise.
   * 
   * @param angle
   *            the end angle in degrees
   */
  public void setEndAngle(int angle) {
    endAngle = angle;
  }

  /**
   * @return The end angle of the range of values.
   */
  public int getEndAngle() {
    return endAngle;
  }

  /**
   * Sets whether or not a range label should be seen. Default is false
   * 
   * @param show
   *            true/false
   */
  public void setRangeLabelsOn(int rangeIndex, boolean show) {
    // rangeIndex is not used. One flag covers all labels.
    rangeLabelsOn = show;
  }

  /**
   * @return if range labels are set to be visible
   */
  public boolean isRangeLabelsOn(int rangeIndex) {
    return rangeLabelsOn;
  }

  /**
   * Specifies the maximum range value of the gauge. Must be greater than or
   * equal to the minimum range value.
   * 
   * @param max
   *            the range's maximum value
   */
  public void setRange(double max) {
    range = max;
  }

  /**
   * @return the maximum value of the range
   */
  public double getRange() {
    return range;
  }

  /**
   * Specifies the minimum range value of the gauge. Default is 0. Must be less
   * than or equal to the maximum range value.
   * 
   * @param low
   *            the lower range value
   */
  public void setLowerRange(double low) {
    lowerRange = low;
  }

  /**
   * @return the lowest value of the range
   */
  public double getLowerRange() {
    return lowerRange;
  }

  /**
   * Sets the style of the range labels. Default is INSIDE.
   * 
   * @param style
   *            The label style can be one of RANGE_LABEL_INSIDE or
   *            RANGE_LABEL_OUTSIDE
   */
  public void setRangeLabelStyle(int style) {
    rangeLabelStyle = style;
  }

  /**
   * @return The style of the range labels
   */
  public int getRangeLabelStyle() {
    return rangeLabelStyle;
  }

  /**
   * Sets the decimal count for a given range. The range indices start from 0.
   * Only one range value is stored; other indices are ignored.
   */
  public void setRangeDecimalCount(int rangeIndex, int decimalCount) {
    // Negative indices are treated as 0, and indices past the array are ignored.
    rangeIndex = Math.max(0, rangeIndex);
    if (rangeIndex < rangeDecimalCounts.length) {
      rangeDecimalCounts[rangeIndex] = decimalCount;
    }
  }

  /**
   * @return The range decimal count
   */
  public int getRangeDecimalCount(int rangeIndex) {
    // Out-of-range indices are clamped, so any index reads the single stored count.
    rangeIndex = rangeIndex < 0 ? 0 : rangeIndex;
    rangeIndex = rangeIndex >= rangeDecimalCounts.length ? rangeDecimalCounts.length 
                     - 1 : rangeIndex;

    return rangeDecimalCounts[rangeIndex];
  }

  /**
   * Formats a value with respect to a range's decimal count
   * 
   * @param rangeIndex
   *            the index of the range
   * @param val
   *            the value to be formatted
   */
  public String formatRangeNumber(int rangeIndex, double val) {
    NumberFormat df = numberFormat;
    // Zero always formats with no decimals, regardless of the decimal count.
    int decimals = val == 0 ? 0 : getRangeDecimalCount(rangeIndex);
    if (df != null) {
      // The shared NumberFormat is reconfigured on every call, so its digit settings always
      // reflect the last call. For example, 2 decimals format 12.5 as "12.50" using locale
      // separators.
      df.setMaximumFractionDigits(decimals);
      df.setMinimumFractionDigits(decimals);
      StringBuffer sb = df.format(val, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
      if (sb != null) {
        return sb.toString();
      }
    }
    return null;
  }

  /**
   * Sets the color of the track highlight. Set to null to disable.
   * 
   * @param color
   *            The track highlight color
   */
  public void setRangeHighlight(Color color) {
    rangeHighlight = color;
    autoRepaint();
  }

  /**
   * @return The color of the track highlight
   */
  public Color getRangeHighlight() {
    return rangeHighlight;
  }

  /**
   * Sets the range color.
   * 
   * @param color
   *            the range color
   */
  public void setRangeColor(int rangeIndex, Color color) {
    rangeColor = color;
  }

  /**
   * @return the range color at the specified index
   */
  public Color getRangeColor(int rangeIndex) {
    return rangeColor;
  }

  /**
   * Sets the color of the label for a given range
   * 
   * @param rangeIndex
   *            the index of the range
   * @param color
   *            the color
   */
  public void setRangeLabelColor(int rangeIndex, Color color) {
    this.rangeLabelColor = color;
  }

  /**
   * @return the color of the label for a given range index
   */
  public Color getRangeLabelColor(int rangeIndex) {
    return rangeLabelColor;
  }

  /**
   * Sets a pointer value. Negative indices are ignored.
   * 
   * @param index
   *            the index of the pointer to be set
   * @param value
   *            the pointer value
   */
  public void setPointer(int index, double value) {
    if (index < 0) {
      return;
    }

    // grow the array if required
    if (index >= pointerValues.length) {
      double a[] = new double[index + 1];
      System.arraycopy(pointerValues, 0, a, 0, pointerValues.length);

      // New gaps below index are set to NaN, so they are treated as unset pointers and are not
      // drawn.
      for (int i = pointerValues.length; i < a.length - 1; i++) {
        a[i] = Double.NaN;
      }
      pointerValues = a;
    }

    // set the pointer value
    pointerValues[index] = value;
    autoRepaint();
  }

  /**
   * @param index
   *            the index of the pointer value to be returned
   * @return a pointer value
   */
  public double getPointer(int index) {
    return pointerValues[index];
  }

  /**
   * Removes the pointer at a given index
   * 
   * @param index
   *            the index of the pointer to be removed
   * @exception IllegalArgumentException
   *                if index refers to an invalid pointer
   */
  public void removePointer(int index) {
    // Removal stores NaN instead of shrinking the array, so the other pointer indices stay the
    // same.
    try {
      pointerValues[index] = Double.NaN;
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException("Invalid pointer index: " + index);
    }
    autoRepaint();
  }

  /**
   * Sets the color of a pointer.
   * 
   * @param index
   *            the index of the pointer whose color is to be set
   * @param c
   *            the Color
   */
  public void setPointerColor(int index, Color c) {
    // grow the array if required
    if (index >= pointerColors.length) {
      Color a[] = new Color[index + 1];
      System.arraycopy(pointerColors, 0, a, 0, pointerColors.length);
      pointerColors = a;
    }

    pointerColors[index] = c;
    autoRepaint();
  }

  /**
   * @return the color of a given pointer. The default color is the chart
   *         foreground color.
   */
  public Color getPointerColor(int index) {
    if (index >= 0 && index < pointerColors.length) {
      return pointerColors[index];
    }
    return getChartForeground();
  }

  /**
   * Sets a pointer style.
   * 
   * @param index
   *            the index of the pointer to be set
   * @param style
   *            the pointer style.
   */
  public void setPointerStyle(int index, int style) {
    if (index < 0) {
      return;
    }

    // grow the array if required
    if (index >= pointerStyles.length) {
      int a[] = new int[index + 1];
      System.arraycopy(pointerStyles, 0, a, 0, pointerStyles.length);

      for (int i = pointerStyles.length; i < a.length - 1; i++) {
        a[i] = 0;
      }
      pointerStyles = a;
    }

    // set the pointer style
    pointerStyles[index] = style;
    autoRepaint();
    return;
  }

  /**
   * @param index
   *            the index of the pointer style to be returned
   * @return the specified pointer style
   */
  public double getPointerStyle(int index) {
    return pointerStyles[index];
  }

  /**
   * Sets the range of a sector highlight. Example:
   * gauge.setSectorHighlight(0, 0, 20); will set the range from 0 to 20 of the
   * first sector (with index of 0).
   * 
   * @param index
   *            the index of the sector to be highlighted
   * @param start
   *            the starting value of the highlight
   * @param end
   *            the ending value of the highlight
   */
  public void setSectorHighlight(int index, double start, double end) {
    if (index < 0) {
      return;
    }

    // grow the array if required
    if (index >= sectorHighlights.length) {
      double a[][] = new double[index + 1][2];
      System.arraycopy(sectorHighlights, 0, a, 0, sectorHighlights.length);

      // Gaps are filled with NaN. The sector's own start and end are set just below.
      for (int i = sectorHighlights.length; i < a.length - 1; i++) {
        a[i][0] = Double.NaN;
        a[i][1] = Double.NaN;
      }
      sectorHighlights = a;
    }

    // set the range
    sectorHighlights[index][0] = start;
    sectorHighlights[index][1] = end;
    autoRepaint();
    return;
  }

  /**
   * @param index
   *            the index of the sector highlight whose values are to be
   *            returned
   * @return the range of values for a sector highlight. The first value of the
   *         double array is the start of the range and the second value is the
   *         end of the range.
   */
  public double[] getSectorHighlight(int index) {
    return sectorHighlights[index];
  }

  /**
   * Sets the color of a specified sector and auto-repaints the chart.
   * 
   * @param index
   *            the index of the sector whose color is to be set
   * @param c
   *            the Color
   */
  public void setSectorColor(int index, Color c) {
    // grow the array if required
    if (index >= sectorColors.length) {
      Color a[] = new Color[index + 1];
      System.arraycopy(sectorColors, 0, a, 0, sectorColors.length);
      sectorColors = a;
    }

    sectorColors[index] = c;
    autoRepaint();
  }

  /**
   * @return the color of a given sector. The default color is Color.orange
   */
  public Color getSectorColor(int index) {
    if (index >= 0 && index < sectorColors.length) {
      return sectorColors[index];
    }
    return Color.orange;
  }

  /**
   * Sets the width of a given border.
   * 
   * @param index
   *            the index of the border whose width is to be set
   * @param width
   *            the width
   */
  public void setBorder(int index, int width) {
    if (index < 0) {
      return;
    }

    // grow the array if required
    if (index >= borderWidths.length) {
      int a[] = new int[index + 1];
      System.arraycopy(borderWidths, 0, a, 0, borderWidths.length);

      // Gaps are 0, and drawBorders skips zero widths.
      for (int i = borderWidths.length; i < a.length - 1; i++) {
        a[i] = 0;
      }
      borderWidths = a;
    }

    // set the border width
    borderWidths[index] = width;
    autoRepaint();
    return;
  }

  /**
   * Removes a border at a given position.
   * 
   * @param index
   *            the index of the border to remove
   */
  public void removeBorder(int index) {
    // A zero width keeps the array length, so the other borders keep their indices.
    try {
      borderWidths[index] = 0;
    } catch (IndexOutOfBoundsException e) {
      throw new IllegalArgumentException("Invalid border index: " + index);
    }
    autoRepaint();
  }

  /**
   * @return the width specified for a given border
   */
  public int getBorderWidth(int index) {
    return borderWidths[index];
  }

  /**
   * Sets the color of a given border.
   * 
   * @param index
   *            the index of the border whose color is to be set
   * @param c
   *            the Color
   */
  public void setBorderColor(int index, Color c) {
    // grow the array if required
    if (index >= borderColors.length) {
      Color a[] = new Color[index + 1];
      System.arraycopy(borderColors, 0, a, 0, borderColors.length);
      borderColors = a;
    }

    borderColors[index] = c;
    autoRepaint();
    return;
  }

  /**
   * @return the border color specified for a given border
   */
  public Color getBorderColor(int index) {
    if (index >= 0 && index < borderColors.length) {
      return borderColors[index];
    }
    return getChartForeground();
  }

  /**
   * Sets the background color of the gauge. The background color may encapsule
   * the title and the range labels.
   * 
   * @param color
   *            the new background color.
   */
  public void setBackground(Color color) {
    super.setBackground(color);
    autoRepaint();
  }

  /**
   * Sets the foreground color of the component. It is used for the title.
   * 
   * @param color
   *            the new foreground color.
   */
  public void setForeground(Color color) {
    super.setForeground(color);
    autoRepaint();
  }

  /**
   * Sets the background color of the area within the borders. Default is
   * white.
   * 
   * @param color
   *            the new background color.
   */
  public void setChartBackground(Color color) {
    chartBackground = color;
    autoRepaint();
  }

  /**
   * @return the background color of the area within the borders
   */
  public Color getChartBackground() {
    return chartBackground;
  }

  /**
   * Sets the foreground color. Use to specify the color of range labels, ticks,
   * pointers and borders that don't have a specific color.
   * 
   * @param color
   *            the new foreground color.
   */
  public void setChartForeground(Color color) {
    chartForeground = color;
    autoRepaint();
  }

  /**
   * @return the foreground color.
   */
  public Color getChartForeground() {
    return chartForeground;
  }

  /**
   * Adds or removes a text label. See below for the available labels. <div
   * style="padding: 10px;"> <table class="spec">
   * <tr>
   * <th>Label</th>
   * <th>Description</th>
   * </tr>
   * <tr>
   * <td>rangeLabelPrefix</td>
   * <td>Sets a prefix before each range label.</td>
   * </tr>
   * <tr>
   * <td>rangeLabelPostfix</td>
   * <td>Sets a postfix after each range label.</td>
   * </tr>
   * </table> </div> Example:<br>
   * 
   * <table class="code">
   * <tr>
   * <td>
   * 
   * <pre>
   * gaugeChart.setLabel(&quot;rangeLabelPrefix&quot;, &quot;$&quot;);
   * </pre>
   * 
   * </td>
   * <tr>
   * </table>
   * 
   * @param name
   *            the name of the label
   * @param label
   *            the text label. Set to null or an empty string to delete a
   *            label.
   */
  public void setLabel(String name, String label) {
    if (name == null || name.length() <= 0) {
      return;
    }
    // Names are stored lower-cased and trimmed, so "rangeLabelPrefix" and "rangelabelprefix" refer
    // to the same label.
    name = name.toLowerCase().trim();
    if (label != null && label.length() > 0) {
      labels.put(name, label);
    } else {
      labels.remove(name);
    }
    autoRepaint();
  }

  /**
   * @return Returns a specified label. Null is returned if the label doesn't
   *         exist.
   */
  public String getLabel(String labelName) {
    if (labelName != null) {
      labelName = labelName.toLowerCase().trim();
      return (String) labels.get(labelName);
    }
    return null;
  }

  /**
   * Sets the font for a given text component. Set to null to reset. See
   * getFont(String)
   */
  public void setFont(String fontName, Font font) {
    if (fontName == null || fontName.trim().length() < 1) {
      return;
    }
    // Same normalization as labels. Removing an entry makes getFont fall back to the component
    // font.
    fontName = fontName.trim().toLowerCase();
    if (font != null) {
      fontsMap.put(fontName, font);
    } else {
      fontsMap.remove(fontName);
    }
  }

  /**
   * @return The font set for a given text component. Fonts used by the
   *         gauge are: <br>
   * <ul>
   * <li>titleFont The chart title</li>
   * <li>rangeLabelFont The range labels</li>
   * </ul>
   *         If no font is set, Component.getFont() is returned.
   */
  public Font getFont(String fontName) {
    if (fontName == null) {
      return getFont();
    }
    Font font = null;
    font = (Font) fontsMap.get(fontName.trim().toLowerCase());
    if (font != null) {
      return font;
    }
    return getFont();
  }

  /**
   * The chart can be drawn to an external Graphics object. Use this method to
   * specify the external graphics object to which the chart shall be drawn. To
   * disable drawing to external graphics call removeExternalGraphics. When
   * specifying an external Graphics object, you must specify the Image object
   * the Graphics object is extracted from.
   * 
   * @param gfx
   *            the Graphics object
   * @param image
   *            the Image the Graphics object belongs to
   * @see removeExternalGraphics
   */
  public void setExternalGraphics(Graphics gfx, Image image) {
    externalGraphicsOn = true;
    offScreenImage = image;
    externalGraphics = gfx;
    autoRepaint();
  }

  /**
   * Removes previously set external graphics. The chart will start drawing to
   * on-screen graphics normally.
   */
  public void removeExternalGraphics() {
    externalGraphicsOn = false;
    offScreenImage = null;
    autoRepaint();
  }

  /**
   * @param listener
   *            ItemListener
   */
  public void addItemListener(ItemListener listener) {
    if (listener != null) {
      itemListeners.addElement(listener);
    }
  }

  /**
   * @param listener
   *            ItemListener
   */
  public void removeItemListener(ItemListener listener) {
    if (listener != null && itemListeners != null) {
      itemListeners.removeElement(listener);
    }
  }

  /**
   * Sets the the preferred size of the chart.
   * 
   * @param width
   *            The width of the chart.
   * @param height
   *            The height of the chart.
   */
  public void setPreferredSize(int width, int height) {
    preferredSize.width = width;
    preferredSize.height = height;
  }

  /**
   * @return The preferred size of the chart
   */
  public Dimension getPreferredSize() {
    // Returns a copy so callers cannot change the stored preferred size.
    return new Dimension(preferredSize);
  }

  /**
   * @return The minimum size of the chart
   */
  public Dimension getMinimumSize() {
    return new Dimension(100, 70);
  }

  /**
   * Some setter methods auto-repaint the chart upon invocation.
   */
  public void autoRepaint() {
    if (autoRepaintOn) {
      repaint();
    }
  }

  /**
   * Overrides java.awt.Component.update(Graphics). The update method is
   * converted to a paint() call.
   * 
   * @see paint
   */
  public final void update(Graphics g) {
    // Skips the default clear, since render fills the whole area itself. Clearing first would
    // cause flicker.
    paint(g);
  }

  /**
   * Overrides java.awt.Component.paint(Graphics). Renders the chart and then
   * the chart element.
   */
  public final void paint(Graphics g) {
    if (g == null) {
      return;
    }

    Dimension d = getSize();

    if (element != null) {
      render(g);
      // The element is painted after the chart so it appears on top.
      element.paint(g, d);
    }
  }

  /**
   * Renders the chart to a Graphics object using double buffering.
   */
  public void render(Graphics graphics) {
    render(graphics, true);
  }

  /**
   * Renders the chart to a Graphics object.
   * 
   * @param performBuffer
   *            If true the chart is double buffered. When you invoke
   *            render(graphics) the performBuffer is also set to true.
   */
  public final void render(Graphics graphics, boolean performBuffer) {
    // The offscreen image is only replaced when it is smaller than the component. A larger one is
    // reused after a resize, so it is cleared with the background below on every render.
    Dimension d = getSize();

    // create or enlarge the off screen image
    if (performBuffer && (offScreenImage == null
        || offScreenImage.getWidth(this) < d.width
        || offScreenImage.getHeight(this) < d.height)) {
      // If the image cannot be created, rendering continues unbuffered, directly on the given
      // Graphics.
      try {
        offScreenImage = createImage(Math.max(1, d.width), 
                                     Math.max(1, d.height));
      } catch (Throwable t) {
      }
    }

    Graphics offScreenGraphics = graphics;
    // With external graphics on, drawing goes to the caller's Graphics, and offScreenImage is the
    // caller's image, which is then copied to graphics.
    if (offScreenImage != null && performBuffer && !externalGraphicsOn) {
      offScreenGraphics = offScreenImage.getGraphics();
    } else if (externalGraphicsOn && externalGraphics != null 
               && offScreenImage != null) {
      offScreenGraphics = externalGraphics;
    }

    // The background fill must come first because the buffer keeps the previous frame.
    enableAntialiasing(offScreenGraphics);
    offScreenGraphics.setColor(getBackground());
    offScreenGraphics.fillRect(0, 0, d.width, d.height);

    renderGauge(offScreenGraphics);

    if (offScreenImage != null && offScreenGraphics != null) {
      renderOffScreen(offScreenGraphics);
      // Only a Graphics obtained here from the buffer is disposed. The caller's Graphics and the
      // external Graphics are left open.
      if (!externalGraphicsOn && offScreenGraphics != graphics) {
        offScreenGraphics.dispose();
      }
    }

    // Copying the buffer to the target only happens when a buffer was used. The unbuffered path
    // has already drawn directly.
    if (performBuffer || externalGraphicsOn) {
      if (offScreenImage != null) {
        graphics.drawImage(offScreenImage, 0, 0, this);
      }
    }
  }

  /**
   * This hook method is called after the chart has been rendered to the
   * internal buffer. You may override this method to draw extra content before
   * the content is rendered to screen. This method may be used by framework
   * developers.
   * 
   * @param g
   *            The graphics object of the internal buffer.
   */
  protected void renderOffScreen(Graphics g) {
  }

  /**
   * Renders the actual gauge.
   * 
   * @param g
   *            The graphics object to draw to
   */
  private void renderGauge(Graphics g) {
    Dimension size = getSize();
    // Leaves a 10 px margin on every side of the component.
    plotArea = new Rectangle(10, 10, size.width - 20, size.height - 20);

    // Allow for title
    if (titleOn && title != null) {
      Font font = getFont("titleFont");
      FontMetrics fm = getFontMetrics(font);
      // Reserves the title's ascent plus 10 px above the dial. drawTitle places the baseline at
      // ascent + 5.
      plotArea.y += fm.getMaxAscent() + 10;
      plotArea.height -= fm.getMaxAscent() + 10;
    }

    // Allow for overhang of big range labels
    Font font = getFont("rangeLabelFont");
    FontMetrics fm = getFontMetrics(font);
    // Outside labels need room beyond the dial edge. The widest of the formatted end labels
    // (prefix and postfix included) is reserved on both sides, minus 5 px, and one ascent is
    // reserved at the top and bottom.
    if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {
      String pfx = getLabel("rangeLabelPrefix");
      String psx = getLabel("rangeLabelPostfix");
      String top = formatRangeNumber(0, getRange());
      String bot = formatRangeNumber(0, getLowerRange());

      if (pfx != null) {
        top = (top == null ? top : pfx + top);
        bot = (bot == null ? bot : pfx + bot);
      }
      if (psx != null) {
        top = top + (top == null ? "" : psx);
        bot = bot + (bot == null ? "" : psx);
      }

      int maxW = Math.max(fm.stringWidth(top), fm.stringWidth(bot));
      int maxH = fm.getMaxAscent();
      plotArea.x += maxW - 5;
      plotArea.y += maxH;
      plotArea.width -= (maxW - 5) * 2;
      plotArea.height -= maxH * 2;
    }

    // Calculate Bounds
    double startRad = (270 - (startAngle - 3)) * (Math.PI / 180);
    // Both ends are converted to unit-circle radians and widened by 3 degrees, matching the 3
    // degree overhang drawn by the borders and the track highlight. The bounds therefore cover
    // what is actually painted.
    double endRad = (270 - (endAngle + 3)) * (Math.PI / 180);
    // right/left/bottom/top are the unit-circle extents of the swept arc, measured from the center
    // as multiples of the radius. "bottom" is the largest sine, which is the upward extent on
    // screen.
    double right = Math.max(Math.cos(startRad), Math.cos(endRad));
    double bottom = Math.max(Math.sin(startRad), Math.sin(endRad));
    double left = Math.min(Math.cos(startRad), Math.cos(endRad));
    double top = Math.min(Math.sin(startRad), Math.sin(endRad));

    // Consider all four axes
    for (int i = -4; i < 8; i++) {
      // Angles from -360 to 630 degrees in 90 degree steps cover every axis direction the sweep
      // may cross. Axes strictly between the ends push the extent out to 1 or -1. The test assumes
      // startRad > endRad, i.e. startAngle < endAngle.
      double ang = i * (Math.PI / 2);
      if (ang < startRad && ang > endRad) {
        right = Math.max(right, Math.cos(ang));
        bottom = Math.max(bottom, Math.sin(ang));
        left = Math.min(left, Math.cos(ang));
        top = Math.min(top, Math.sin(ang));
      }
    }

    // Clamping to 0 keeps the center inside the box, so the hub and pointer base always fit. For
    // example, a top semicircle (start 90, end 270) gives extents about 2 wide and 1.05 high.
    right = Math.max(right, 0);
    bottom = Math.max(bottom, 0);
    left = Math.min(left, 0);
    top = Math.min(top, 0);

    int diameter = Math.min(plotArea.width, plotArea.height);

    // Sweeps of up to 180 degrees are sized to the extents of the arc. Anything wider is laid out,
    // bordered and filled as a full circle.
    if (Math.abs(startAngle - endAngle) <= 180) {
      // See if fill W or H of plotArea
      double dialAspect = (bottom - top) / (right - left);
      // The box is flatter than the dial when boxAspect < dialAspect, so the dial height is
      // limited by the plot height. Otherwise the width limits it.
      double boxAspect = plotArea.height / (double) plotArea.width;
      double dialW = plotArea.width;
      double dialH = plotArea.height;

      if (boxAspect < dialAspect) {
        // Chooses the diameter so that (bottom - top) * diameter / 2 fills the plot height. For
        // example, a 180 px height with a vertical extent of 1.05 gives a diameter of about 342.
        diameter = (int) (plotArea.height * 2 / (bottom - top));
        dialW = (int) (plotArea.height / dialAspect);
      } else {
        diameter = (int) (plotArea.width * 2 / (right - left));
        dialH = (int) (plotArea.width * dialAspect);
      }
      // Center of dial
      this.radius = diameter / 2;

      double centOffsX = (this.radius * right - this.radius * left) / 2.0;
      double centOffsY = (this.radius * bottom - this.radius * top) / 2.0;
      double centStartX = plotArea.x + plotArea.width / 2 - centOffsX;
      double centStartY = plotArea.y + plotArea.height / 2 - centOffsY;

      center.x = (int) (left * dialW / (left - right) + centStartX);
      center.y = (int) (bottom * dialH / (bottom - top) + centStartY);
    } else { // only for full 360 gauges
      // A full dial is simply centered. Its diameter is the smaller side of plotArea.
      center.x = plotArea.x + plotArea.width / 2;
      center.y = plotArea.y + plotArea.height / 2;
      this.radius = diameter / 2;
    }

    // Setup clip rect for border when not a full 360 dial
    if (Math.abs(startAngle - endAngle) <= 180) {
      // The clip is the arc's bounding box plus a 10 px margin. It is kept in clipShape because
      // each draw method lifts the clip for its own drawing and then restores this one.
      int clipX = center.x + (int) (left * this.radius) - 10;
      int clipY = center.y - (int) (bottom * this.radius) - 10;
      int clipW = center.x + (int) (right * this.radius) - clipX + 10;
      int clipH = center.y - (int) (top * this.radius) - clipY + 10;
      g.setClip(clipX, clipY, clipW, clipH);
      clipShape = g.getClip();
    }

    // draw components
    int circX = center.x - this.radius;
    int circY = center.y - this.radius;
    // Order matters. drawBorders sets borderTotal, which the range labels, sectors and pointers
    // use to inset themselves. Each later layer paints over the earlier ones.
    drawBorders(g, circX, circY, diameter);
    drawRangeLabels(g, circX, circY, diameter);
    drawSectors(g, circX, circY, diameter);
    drawPointers(g, diameter);
    drawTitle(g, size);

    // Lifts the clip so later drawing on the same Graphics is not limited to the dial box.
    g.setClip(0, 0, 10000, 10000);
  }

  /**
   * Renders the title
   * 
   * @param g
   *            The graphics object to draw to
   * @param chartSize
   *            The size of the Chart
   */
  void drawTitle(Graphics g, Dimension chartSize) {
    //draw title - removing the clip
    g.setClip(0, 0, 10000, 10000);
    if (titleOn && title != null) {
      Font titleFont = getFont("titleFont");
      FontMetrics fm = getFontMetrics(titleFont);
      int tlen = fm.stringWidth(title);
      // The title is centered on the full component width. drawTitle runs after the clip is lifted
      // because the title lies outside the dial box.
      int xStart = getSize().width / 2 - tlen / 2;
      int yStart = fm.getMaxAscent() + 5;
      g.setColor(getForeground());
      g.setFont(titleFont);
      g.drawString(title, xStart, yStart);
    }
  }

  /**
   * Draws the background borders.
   * 
   * @param g
   *            The graphics object to draw to
   * @param x
   *            The x-position of the circle part of the dial
   * @param y
   *            The y-position of the circle part of the dial
   * @param diameter
   *            The diameter of the sum total of all borders
   */
  private void drawBorders(Graphics g, int x, int y, int diameter) {
    // borderTotal is rebuilt on every render as the sum of the positive border widths.
    borderTotal = 0;
    int start = 270 - startAngle;
    int end = 270 - endAngle;

    // draw composite borders
    for (int i = 0; i < borderWidths.length; i++) {
      // Zero or negative widths are skipped. This is how removeBorder and the gaps left by
      // setBorder take no space.
      if (borderWidths[i] > 0) {
        // Each border is a filled arc inset by the borders before it. The next border paints over
        // its inner part, so border 0 ends up outermost and each one shows as a ring of its width.
        int circDiameter = diameter - borderTotal * 2;
        g.setColor(getBorderColor(i));
        if ((Math.abs(startAngle - endAngle) <= 180)) {
          // start > end means the sweep runs clockwise on screen, so the extent is negative. Both
          // branches widen the arc by 3 degrees at each end. For example, startAngle 0 and
          // endAngle 180 give fillArc(273, -186).
          if (start > end) {
            g.fillArc(x + borderTotal, y + borderTotal,
                circDiameter, circDiameter,
                start + 3, end - start - 6);
          } else {
            g.fillArc(x + borderTotal, y + borderTotal,
                circDiameter, circDiameter,
                start - 3, end - start + 6);
          }
        } else {
          g.fillArc(x + borderTotal, y + borderTotal,
              circDiameter, circDiameter,
              0, 360);
        }

        borderTotal += borderWidths[i];
      }
    }

    // draw inside circle
    g.setColor(getChartBackground());
    if (Math.abs(startAngle - endAngle) > 180) {
      int circDiameter = diameter - borderTotal * 2;
      g.fillArc(x + borderTotal, y + borderTotal,
          circDiameter, circDiameter,
          0, 360);
    }
  }

  /**
   * Draws the range labels
   * 
   * @param g
   *            The graphics object to draw to
   * @param x
   *            The x-position of the circle part of the dial
   * @param y
   *            The y-position of the circle part of the dial
   * @param diameter
   *            The diameter of the sum total of all borders
   */
  private void drawRangeLabels(Graphics g, int x, int y, int diameter) {
    String pointerPrefix = getLabel("rangeLabelPrefix");
    String pointerPostfix = getLabel("rangeLabelPostfix");
    Font font = getFont("rangeLabelFont");
    FontMetrics fm = getFontMetrics(font);
    g.setFont(font);
    // Ticks sit 7 px inside the innermost border.
    int lineLen = borderTotal + 7;
    int start = 270 - startAngle; // actual angle on unit circle
    int end = 270 - endAngle;

    // track highlight
    if (rangeHighlight != null) {
      // The highlight is a filled arc with a background-colored disk 16 px further in painted over
      // it. What shows is a 16 px band along the track.
      int circDiameter = diameter - borderTotal * 2;
      g.setClip(0, 0, 10000, 10000);
      g.setColor(rangeHighlight);
      if (start > end) {
        g.fillArc(x + borderTotal, y + borderTotal, 
            circDiameter, circDiameter,
            start + 3, end - start - 6);
      } else {
        g.fillArc(x + borderTotal, y + borderTotal,
            circDiameter, circDiameter,
            start - 3, end - start + 6);
      }

      g.setColor(getBackground());
      g.fillArc(x + borderTotal + 16, y + borderTotal + 16,
          circDiameter - 32, circDiameter - 32, 0, 360);

      // The chart background is then filled inside the band, only over the swept sector when the
      // dial is partial.
      g.setColor(getChartBackground());
      // draw the section
      if ((Math.abs(startAngle - endAngle) <= 180)) {
        g.fillArc(x + borderTotal + 16, y + borderTotal + 16,
            circDiameter - 32, circDiameter - 32,
            start, end - start);
      } else {
        g.fillArc(x + borderTotal + 15, y + borderTotal + 15,
            circDiameter - 30, circDiameter - 30,
            0, 360);
      }
    }


    // paint range labels
    double displayVal = lowerRange;
    // The sweep is split into 20 intervals, giving 21 ticks. Equal start and end angles make the
    // loop below draw nothing.
    double intervalSize = Math.abs(start - end) / 20.0;
    int cnt = 0;
    double angle = start;
    int radius = this.radius;
    // The direction test follows the sign of the sweep, so clockwise and counter-clockwise dials
    // both run from start to end.
    while ((start > end && angle >= end) || (start < end && angle <= end)) {
      int nodeSize = 3;
      Color nodeC = getRangeColor(0);
      nodeC = nodeC == null ? getChartForeground() : nodeC;
      double cAngle = angle * (Math.PI / 180.0);
      int nx = center.x + (int) ((radius - lineLen) * Math.cos(cAngle)) - 1;
      int ny = center.y - (int) ((radius - lineLen) * Math.sin(cAngle));
      // Every even tick is a large 7 px dot and carries a label. That gives 11 labels, from
      // lowerRange to range.
      if (cnt % 2 == 0) {
        nodeSize = 7;
      }
      g.setColor(nodeC);
      g.fillArc(nx - nodeSize / 2, ny - nodeSize / 2, 
                nodeSize, nodeSize, 0, 360);

      // draw labels
      if (cnt % 2 == 0) {
        String val = formatRangeNumber(0, displayVal);
        if (val != null && pointerPrefix != null) {
          val = pointerPrefix + val;
        }
        if (val != null && pointerPostfix != null) {
          val = val + pointerPostfix;
        }
        int slen = fm.stringWidth(val);
        // Approximates the height of digits above the baseline, used to center the text
        // vertically.
        int sheight = fm.getAscent() - fm.getDescent() - 1;
        int sx = center.x + (int) ((radius - (lineLen + 15)) 
                         * Math.cos(cAngle)) - 1;
        int sy = center.y - (int) ((radius - (lineLen + 15)) 
                          * Math.sin(cAngle));
        double sAngle = (angle + 360) % 360; // do not allow for neg

        // offset the label depending on its position around the dial
        if (rangeLabelStyle == RANGE_LABEL_INSIDE) {
          // Labels are shifted by 45 degree compass sectors so the text sits inward from the tick.
          // For example, near 6 o'clock (270) the text is centered horizontally.
          if (sAngle > 247.5 && sAngle <= 292.5) {
            sx -= slen / 2;
          } else if (sAngle > 157.5 && sAngle <= 202.5) {
            sy += (sheight / 2);
          } else if (sAngle > 112.5 && sAngle <= 157.5) {
            sy += sheight;
          } else if (sAngle > 67.5 && sAngle <= 112.5) {
            sy += sheight;
            sx -= (slen / 2);
          } else if (sAngle > 22.5 && sAngle <= 67.5) {
            sx -= slen;
            sy += (sheight);
          } else if ((sAngle > -22.5 && sAngle <= 22.5)
                    || (sAngle > 337.5 && sAngle <= 382.5)) {
            sx -= slen;
            sy += sheight / 2;
          } else if ((sAngle > -67.5 && sAngle <= -22.5)
                    || (sAngle > 292.5 && sAngle <= 337.5)) {
            sx -= slen;
          } else if (sAngle > -112.5 && sAngle <= -67.5) {
            sx -= (slen / 2);
          }
        } else if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {
          // Outside labels are placed 5 px beyond the dial radius and shifted outward by the same
          // sectors.
          sx = center.x + (int) ((this.radius + 5) 
                                 * Math.cos(cAngle)) - 1;
          sy = center.y - (int) ((this.radius + 5) 
                      * Math.sin(cAngle)) + sheight / 2;
          if (sAngle > 247.5 && sAngle <= 292.5) {
            sx -= (slen / 2);
            sy += sheight / 2;
          } else if (sAngle > 202.5 && sAngle <= 247.5) {
            sx -= slen;
          } else if (sAngle > 157.5 && sAngle <= 202.5) {
            sx -= slen;
          } else if (sAngle > 112.5 && sAngle <= 157.5) {
            sx -= slen;
          } else if (sAngle > 67.5 && sAngle <= 112.5) {
            sx -= (slen / 2);
            sy -= sheight / 2;
          } else if (sAngle > -112.5 && sAngle <= -67.5) {
            sx -= (slen / 2);
            sy += sheight / 2;
          }
        }

        // dont draw range label on full 360 degree gauge at the start angle
        if (rangeLabelsOn && !(Math.abs(end - start) == 360 
                             && angle == start)) {
          if (getRangeLabelColor(0) != null) {
            g.setColor(getRangeLabelColor(0));
          }
          g.drawString(val, sx, sy);
        }
        // Labels step by a tenth of the span, e.g. 0, 10, ..., 100 for a 0..100 range. The step
        // still advances when the label at the start of a full dial is skipped, so the value at
        // the end stays correct.
        displayVal += (range - lowerRange) / 10;
      }

      if (start > end) {
        angle -= intervalSize;
      } else {
        angle += intervalSize;
      }
      cnt++;
    }

    g.setClip(clipShape);
  }

  /**
   * Draws the sectors.
   * 
   * @param g
   *            The graphics object to draw to
   * @param x
   *            The x-position of the circle part of the dial
   * @param y
   *            The y-position of the circle part of the dial
   * @param diameter
   *            The diameter of the sum total of all borders
   */
  private void drawSectors(Graphics g, int x, int y, int diameter) {
    // allow for range labels
    int labelSpace = 0;
    // Inside labels need room between the ticks and the sectors. The width is estimated from the
    // raw double text of the end values, such as "100.0", not from the formatted label.
    if (rangeLabelsOn && rangeLabelStyle == RANGE_LABEL_INSIDE) {
      String pointerPrefix = getLabel("rangeLabelPrefix");
      String pointerPostfix = getLabel("rangeLabelPostfix");
      pointerPrefix = pointerPrefix == null ? "" : pointerPrefix;
      pointerPostfix = pointerPostfix == null ? "" : pointerPostfix;
      Font font = getFont("rangeLabelFont");
      FontMetrics fm = getFontMetrics(font);
      int maxLabelW = fm.stringWidth(pointerPrefix + lowerRange 
                                 + pointerPostfix);
      maxLabelW = Math.max(maxLabelW, fm.stringWidth(pointerPrefix 
                                 + range + pointerPostfix));
      labelSpace = maxLabelW + 5;
    }
    // Sectors start 17 px inside the borders, plus any label room.
    int spaceOccupied = borderTotal + 17 + labelSpace;

    // draw sectors
    g.setClip(0, 0, 10000, 10000);
    // Each sector is a wedge from the center. The inner disk painted afterwards hollows it into a
    // band 16 px wide.
    for (int i = 0; i < sectorHighlights.length; i++) {
      double sector[] = sectorHighlights[i];
      // This startAngle is a loop local. It is already in fillArc degrees. After the loop,
      // startAngle refers to the field again.
      int startAngle = valueToAngle(sector[0]);
      // The extent is negative when the sector runs clockwise on screen. fillArc accepts either
      // sign.
      int angle = valueToAngle(sector[1]) - startAngle;

      int startX = x + spaceOccupied;
      int startY = y + spaceOccupied;
      int circDiameter = diameter - spaceOccupied * 2;
      g.setColor(getSectorColor(i));
      g.fillArc(startX, startY, circDiameter, circDiameter, 
                startAngle, angle);
    }

    // draw inside circle for sector
    spaceOccupied += 16;
    // This is the field again, converted to fillArc degrees as in drawBorders.
    int start = 270 - startAngle;
    int end = 270 - endAngle;
    g.setColor(getBackground());
    int circDiameter = diameter - spaceOccupied * 2;
    g.fillArc(x + spaceOccupied, y + spaceOccupied, circDiameter, 
              circDiameter, 0, 360);

    g.setColor(getChartBackground());
    //draw around the circle to get rid of the range highlight artifact
    if ((Math.abs(startAngle - endAngle) <= 180)) {
      if (start > end) {
        g.fillArc(x + spaceOccupied - 1, y + spaceOccupied - 1,
            circDiameter + 2, circDiameter + 2,
            start, end - start);
      } else {
        g.fillArc(x + spaceOccupied - 1, y + spaceOccupied - 1,
            circDiameter + 2, circDiameter + 2,
            start, end - start);
      }
    } else {
      g.fillArc(x + spaceOccupied - 1, y + spaceOccupied - 1,
          circDiameter + 2, circDiameter + 2,
          0, 360);
    }

    g.setClip(clipShape);
  }

  /**
   * Draws the pointers after converting range units to analog units.
   * 
   * @param g
   *            The graphics object to draw to
   * @param diameter
   *            The chart's diameter
   */
  private void drawPointers(Graphics g, int diameter) {
    g.setClip(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    // ratio scales the pointer base and the hub, e.g. a 280 px diameter gives 11.
    int ratio = diameter / 25;
    // The pointer length is half of (diameter minus borderTotal), less 15 px. For example, 280
    // with no borders gives 125.
    int pointerLength = (diameter - borderTotal) / 2;
    pointerLength -= 15;

    for (int i = 0; i < pointerValues.length; i++) {
      double pointerMark = pointerValues[i];
      // NaN marks a removed or never-set pointer. Such pointers are not drawn, and the indices of
      // the others stay the same.
      if (!new Double(pointerMark).isNaN()) {
        int angle = valueToAngle(pointerMark);
        double rAngle = angle * (Math.PI / 180.0);
        // Swapping sin and cos gives the direction perpendicular to the pointer. The two base
        // corners lie ratio/3 on either side of the center, and the tip lies at the pointer length
        // along the angle.
        int x3 = (int) (center.x + Math.sin(rAngle) * ratio / 3.0);
        int y3 = (int) (center.y + Math.cos(rAngle) * ratio / 3.0);
        int x2 = (int) (center.x - Math.sin(rAngle) * ratio / 3.0);
        int y2 = (int) (center.y - Math.cos(rAngle) * ratio / 3.0);
        int x1 = center.x + (int) (pointerLength * Math.cos(rAngle));
        int y1 = center.y - (int) (pointerLength * Math.sin(rAngle));
        int[] px = {x3, x2, x1};
        int[] py = {y3, y2, y1};
        Polygon p = new Polygon(px, py, px.length);

        p.ypoints[0]++;
        p.ypoints[2]++;
        p.xpoints[0]++;
        p.xpoints[2]++;
        g.setColor(Color.gray.darker());
        p.ypoints[0]--;
        p.ypoints[2]--;
        p.xpoints[0]--;
        p.xpoints[2]--;

        g.setColor(getPointerColor(i));
        g.fillPolygon(p);
      }
    }
    // The hub disk, radius ratio - 1, is drawn after all pointers so it covers their bases.
    ratio--;
    g.setColor(Color.lightGray);
    g.fillArc(center.x-ratio, center.y-ratio, ratio*2, ratio*2, 0, 360);

    g.setClip(clipShape);
  }

  /**
   * Converts a range value into its corresponding angle on the analog scale.
   * 
   * @param value
   *            The value
   * @return The angle in degrees
   */
  private int valueToAngle(double value) {
    // Maps a value to a fraction of the span, e.g. lowerRange 0, range 100, value 25 gives 0.25.
    // Values outside the range give fractions below 0 or above 1, so the angle lands beyond the
    // scale ends.
    double pos = (value - lowerRange) / (range - lowerRange);
    // Interpolates in the gauge's own convention, where 0 is 6 o'clock and angles run clockwise.
    // With startAngle 0, endAngle 180 and pos 0.5 this gives 90. The cast truncates to whole
    // degrees.
    int angle = (int) ((endAngle - startAngle) * pos + startAngle);
    // Converts to the Graphics.fillArc convention, where 0 is 3 o'clock and angles run
    // counter-clockwise. For example, 90 (9 o'clock) becomes 180, and both 0 and 360 map to 6
    // o'clock (270 and -90).
    angle = 270 - angle;
    return angle;
  }

  /**
   * Creates an image for double buffering. Overrides Component.createImage. See
   * also Component.createImage
   * 
   * @param width
   *            the image width
   * @param height
   *            the image height
   * @return Image
   */
  public Image createImage(int width, int height) {
    // BufferedImage is reached through reflection so this class still loads on a 1.1 runtime,
    // where that class does not exist.
    boolean isJ2SE1X = System.getProperty("java.version")
                                 .startsWith("1.1");
    if (!isJ2SE1X) {
      // The lookup runs once per instance. Failures leave bufferedImageClass or its constructor
      // unset, and later calls fall back to Component.createImage.
      if (!imageSupportChecked) {
        // -- look up java.awt.image.BufferedImage through reflection
        try {
          bufferedImageClass = Class.forName(
                           "java.awt.image.BufferedImage");

          // -- set up the constructor info
          Class[] cArgs = {int.class, int.class, int.class};

          bufferedImageConstructor = 
              bufferedImageClass.getConstructor(cArgs);

          // -- get the image type
          Field fieldDescriptor = 
                  bufferedImageClass.getField("TYPE_INT_RGB");
          // TYPE_INT_RGB is a static field, so no instance is needed. The resulting image is
          // opaque.
          imageTypeRgb = fieldDescriptor.getInt(null);
        } catch (ClassNotFoundException ex) {
        } catch (NoSuchMethodException ex2) {
          bufferedImageClass = null;
        } catch (java.lang.NoSuchFieldException ex3) {
        } catch (java.lang.IllegalAccessException ex4) {
        }
        imageSupportChecked = true;
      }
    } else {
      imageSupportChecked = true;
    }

    // Zero or negative sizes are raised to 1, since image creation rejects empty sizes.
    width = Math.max(1, width);
    height = Math.max(1, height);
    Image image = null;

    if (bufferedImageClass != null) {
      try {
        // constructor arguments: width, height, image type
        Object args[] = new Object[]{
            new Integer(width), 
            new Integer(height), 
            new Integer(imageTypeRgb)};

        image = (Image) 
            bufferedImageConstructor.newInstance(args);
      } catch (InstantiationException ex) {
      } catch (IllegalAccessException ex2) {
      } catch (java.lang.reflect.InvocationTargetException ex3) {
      }
    }

    // Component.createImage returns null while the component has no peer, for example before it is
    // shown.
    if (image == null) {
      Image altImage = super.createImage(width, height);
      image = altImage;
      if (image == null) {
        // A hidden Frame is given a peer with addNotify so it can create images. The Frame is kept
        // for reuse, and removeNotify releases its peer after each use.
        if (offscreenFrame == null) {
          offscreenFrame = new java.awt.Frame();
        }
        offscreenFrame.addNotify();
        image = offscreenFrame.createImage(width, height);
        offscreenFrame.removeNotify();
      }
    }
    return image;
  }

  /**
   * Enables anti-aliasing through reflection when Graphics2D is available.
   * 
   * @param g
   *            The graphics object to draw to
   */
  void enableAntialiasing(Graphics g) {
    // Graphics2D is reached through reflection for the same 1.1 compatibility. If the classes or
    // members are missing, drawing continues without anti-aliasing.
    try {
      Class g2dClass = Class.forName("java.awt.Graphics2D");
      Class renderingHintsClass = Class.forName("java.awt.RenderingHints");
      Class renderingHintsKey = Class.forName(
                                   "java.awt.RenderingHints$Key");
      Class objClass = Class.forName("java.lang.Object");

      Class[] cArgs = {renderingHintsKey, objClass};
      Method setRenderingHintMethod = g2dClass.getMethod(
                       "setRenderingHint", cArgs);

      Field keyAntilias = renderingHintsClass.getField(
                       "KEY_ANTIALIASING");

      Field valAntilias = renderingHintsClass.getField(
                       "VALUE_ANTIALIAS_ON");

      Object[] methodArgs = {keyAntilias.get(null), 
                        valAntilias.get(null)};

      setRenderingHintMethod.invoke(g, methodArgs);
    } catch (ClassNotFoundException ex) {
    } catch (NoSuchMethodException ex) {
    } catch (NoSuchFieldException ex) {
    } catch (IllegalAccessException ex) {
    } catch (InvocationTargetException ex) {
    }
  }

  /**
   * @return The version of GaugeChart.
   */
  public static String getVersion() {
    return "3.5";
  }

  protected void processEvent(AWTEvent e) {
    switch (e.getID()) {
    case MouseEvent.MOUSE_PRESSED: {
      int x = 0, y = 0;
      if (e instanceof MouseEvent) {
        x = ((MouseEvent) e).getX();
        y = ((MouseEvent) e).getY();
      }
      Dimension size = getSize();
      // a press in the lower left corner toggles the chart element
      if (element.registered) {
        element.registered = false;
      } else if (x > 0 && x < 11 && y > size.height - 11 
               && y < size.height) {
        element.registered = true;
      }
      repaint();
      break;
    }
    default:
      break;
    }
    // The event is always passed on, so registered mouse listeners still receive presses.
    super.processEvent(e);
  }
}
