package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Legend;
import com.bridalix.chart.a;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A Swing component for display of Gauge and logometric Charts.
 */
public class GaugeChart extends JComponent {

  /** Style constant. Used for gradient painting. */ 
  public static final int GRADIENT_PAINT_HORIZONTAL = 0;  
  /** Style constant. Used for gradient painting. */ 
  public static final int GRADIENT_PAINT_VERTICAL = 1;  
  /** Style constant. Used for gradient painting. */ 
  public static final int GRADIENT_PAINT_DIAGONAL1 = 2;  
  /** Style constant. Used for gradient painting. */ 
  public static final int GRADIENT_PAINT_DIAGONAL2 = 3;

  /** Style constant. Used to draw pointers. */ 
  public static final int POINTER_STYLE_LINE = 0;  
  /** Style constant. Used to draw pointers. */ 
  public static final int POINTER_STYLE_TRIANGLE = 1;  
  /** Style constant. Used to draw pointers. */ 
  public static final int POINTER_STYLE_ARROW = 2;  

  /** Style constant. Used to draw range labels. */ 
  public static final int RANGE_LABEL_INSIDE = 0;  
  /** Style constant. Used to draw range labels. */ 
  public static final int RANGE_LABEL_OUTSIDE = 1;  
  /** Style constant. Used to draw range labels. */ 
  public static final int RANGE_LABEL_BORDER = 2;  
  
  /** Style constant. Used to draw range ticks. */ 
  public static final int TICK_STYLE_ROUND = 0;  
  /** Style constant. Used to draw range ticks. */ 
  public static final int TICK_STYLE_THICK = 1;  
  /** Style constant. Used to draw range ticks. */ 
  public static final int TICK_STYLE_THIN = 2;  
  /** Style constant. Used to draw range ticks. */ 
  public static final int TICK_STYLE_DIAMOND = 3;  
  
  /** Style constant. Used to position Gauge chart. */ 
  public static final int GAUGE_ALIGNMENT_CENTER = 0;  
  /** Style constant. Used to position Gauge chart. */ 
  public static final int GAUGE_ALIGNMENT_TOP = 1;  
  /** Style constant. Used to position Gauge chart. */ 
  public static final int GAUGE_ALIGNMENT_BOTTOM = 2;  
  /** Style constant. Used to position Gauge chart. */ 
  public static final int GAUGE_ALIGNMENT_RIGHT = 3;  
  /** Style constant. Used to position Gauge chart. */ 
  public static final int GAUGE_ALIGNMENT_LEFT = 4;  
  
  private int startAngle;
  private int endAngle;
  private double range;
  private double lowerRange;
  private double rangeInterval;
  private boolean rangeLabelsOn;
  private Color rangeColor;
  private Color rangeLabelColor;
  private Color floatingLabelColor;
  private Color rangeHighlight;
  private boolean floatingLabelsOn;
  private double[][] sectorHighlights;
  private Color[] sectorColors;
  private int[] borderWidths;
  private Color[] borderColors;
  private Color[] borderColors2;
  private double[] pointerValues;
  private Color[] pointerColors;
  private int[] pointerStyles;
  private float[] pointerSizes;
  private String[] pointerLabels;
  boolean pointerLabelsOn;
  private Vector listeners;
  private Dimension preferredSize;
  private int rangeLabelStyle;
  private int rangeTickStyle;
  private int rangeTickSize;
  private int rangeStartOverride;
  private int rangeEndOverride;
  private Hashtable fonts;
  private String title;
  private boolean titleOn;
  private Hashtable labels;
  private int[] rangeDecimalCounts;
  private NumberFormat numberFormat;
  private Hashtable images;
  private Point mousePoint;
  private double hoverAngle;
  private int gaugeAlignment;
  private Color chartBackground;
  private Color chartForeground;
  private Color chartBackground2;
  private Color background2;
  private Color edgeColor;
  private a overlay;
  private Frame frame;
  private boolean servletMode;
  private Legend legend = new Legend();
  private Rectangle legendBounds = new Rectangle();
  private int[] legendRowHeights;
  private int[] legendColumnWidths;        
  private Rectangle[] legendItemBounds;
  private int hoveredPointer;
  private boolean[] pointerSelected;
  private Point center = new Point();
  private int radius;
  private Shape clip;
  private int borderWidth;
  private Rectangle gaugeBounds;
  private Image offscreenImage;
  private Graphics externalGraphics;
  private boolean externalGraphicsOn;
  private Polygon[] pointerPolygons;
  MediaTracker mediaTracker;
  
  private Class imageClass;
  private Constructor imageConstructor;
  private boolean imageClassChecked;
  private int imageTypeRgb;

  /**
   * Creates a GaugeChart with default settings.
   */
  public GaugeChart() {
    startAngle = 0;
    endAngle = 360;
    // Integer.MIN_VALUE means no override, so the range angles follow the face angles.
    rangeStartOverride = Integer.MIN_VALUE;
    rangeEndOverride = Integer.MIN_VALUE;
    range = 100;
    lowerRange = 0;
    rangeLabelsOn = false;
    floatingLabelsOn = false;
    rangeDecimalCounts = new int[1];
    rangeDecimalCounts[0] = 0;
    sectorHighlights = new double[0][2];
    sectorColors = new Color[0];
    title = null;
    titleOn = false;
    chartBackground = Color.white;
    chartForeground = Color.black;
    mousePoint = new Point();
    // Double.MIN_VALUE, the smallest positive double, marks that no range angle is hovered.
    hoverAngle = Double.MIN_VALUE;
    // −1 means no pointer or legend item under the mouse.
    hoveredPointer = -1;
    rangeTickSize = 8;
    borderWidths = new int[0];
    borderColors = new Color[0];
    borderColors2 = new Color[0];
    
    pointerValues = new double[1];
    pointerColors = new Color[1];
    pointerSizes = new float[1];
    pointerValues[0] = 50;
    pointerColors[0] = Color.red;
    pointerSizes[0] = 1;
    pointerStyles = new int[1];
    pointerPolygons = new Polygon[1];
    pointerSelected = new boolean[1];
    pointerLabels = new String[1];
    
    fonts = new Hashtable();
    labels = new Hashtable();
    listeners = new Vector();
    preferredSize = new Dimension(300, 200);
    numberFormat = NumberFormat.getInstance();

    setBackground(Color.white);
    setFont(new Font("Arial", Font.PLAIN, 11));
    setFont("titleFont", new Font("Arial", Font.BOLD, 14));
    setSize(300, 200);
    mediaTracker = new MediaTracker(this);
    
    images = new Hashtable();
    servletMode = false;
    borderWidth = 0;
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    // Any failure while creating or setting up overlay aborts construction with
    // IllegalAccessError.
    try {
      overlay = new a();
      overlay.do_ = getVersion();
    } catch (Throwable e) {
      throw (new IllegalAccessError("No valid license")); 
    }  }

  /**
   * Sets the title for the chart. The title is only drawn when
   * <tt>setTitleOn(true)</tt> has been called.
   * @see #setTitleOn  
   */
  public void setTitle(String title) {
    this.title = title;
    autoRepaint();
  }
  
  /**
   * Gets the title of the chart.
   * @see #setTitle
   */
  public String getTitle() {
    return title;
  }

  /**
   * Specifies if the chart title should be drawn.
   * @see #setTitle
   */
  public void setTitleOn(boolean on) {
    if (on != titleOn) {        
      titleOn = on;
      autoRepaint();
    }
  }

  /**
   * Gets the state of whether the chart title should be drawn.
   * @see #setTitle
   */
  public boolean isTitleOn() {
    return titleOn;
  }

  /**
   * Specifies the starting angle of the Gauge face in degrees.
   */
  public void setStartAngle(int angle) {
    // Angle setters only store the value. It takes effect at the next paint.
    startAngle = angle;
  }

  /**
   * Returns the starting angle in degrees.
   */
  public int getStartAngle() {
    return startAngle;
  }

  /**
   * Specifies the ending angle of the Gauge face in degrees.
   */
  public void setEndAngle(int angle) {
    endAngle = angle;
  }

  /**
   * Returns the ending angle in degrees.
   */
  public int getEndAngle() {
    return endAngle;
  }

  /**
   * Specifies the starting angle for the range in degrees.
   */
  public void setRangeStartAngle(int angle) {
    rangeStartOverride = angle;
  }

  /**
   * Returns the starting angle for the range in degrees.
   */
  public int getRangeStartAngle() {
    if (rangeStartOverride != Integer.MIN_VALUE) {
      return rangeStartOverride;             
    } else {
      return startAngle;      
    }
  }

  /**
   * Specifies the ending angle for the range in degrees.
   */
  public void setRangeEndAngle(int angle) {
    rangeEndOverride = angle;
  }

  /**
   * Returns the ending angle for the range in degrees.
   */
  public int getRangeEndAngle() {
    if (rangeEndOverride != Integer.MIN_VALUE) {
      return rangeEndOverride;
    } else {
      return endAngle;
    }
  }


  /**
   * Enable popup labels that follows mouse-cursor. Floating labels appear when the mouse pointer
   * hovers over a pointer or the range scale. 
   * @see #setFloatingLabelColor
   */
  public void setFloatingLabelsOn(boolean on) {
    floatingLabelsOn = on;
  }

  /**
   * Returns <code>true</code> if floating labels are on.
   * @see #setFloatingLabelsOn
   */
  public boolean isFloatingLabelsOn() {
    return floatingLabelsOn;
  }

  /**
   * Set the visibility state for the range labels.
   */
  public void setRangeLabelsOn(int identifier, boolean showLabels) {
    // One flag serves every identifier.
    rangeLabelsOn = showLabels;
  }

  /**
   * Returns the visibility state for the range labels.
   */
  public boolean isRangeLabelsOn(int identifier) {
    return rangeLabelsOn;
  }

  /**
   * Specifies max value for the range of the face.
   */
  public void setRange(double range) {
    this.range = range;
  }

  /**
   * Returns the max value for the range of the face.
   */
  public double getRange() {
    return range;
  }

  /**
   * Specifies lower limit for the range of the face. Default is 0.
   */
  public void setLowerRange(double lowerRange) {
    this.lowerRange = lowerRange;
  }

  /**
   * Returns lower limit for the range of the face. Default is 0.
   */
  public double getLowerRange() {
    return lowerRange;
  }

  /**
   * Specifies interval for the labels of the range of the face.
   */
  public void setRangeInterval(double interval) {
    rangeInterval = interval;
  }

  /**
   * Returns interval for the labels of the range of the face.
   */
  public double getRangeInterval() {
    return rangeInterval;
  }

  /**
   * Specifies style to draw the range labels. Default is RANGE_LABEL_INSIDE.
   * @see #RANGE_LABEL_INSIDE
   * @see #RANGE_LABEL_OUTSIDE
   * @see #RANGE_LABEL_BORDER
   */
  public void setRangeLabelStyle(int style) {
    rangeLabelStyle = style;
  }

  /**
   * Returns the style to draw the range labels.
   */
  public int getRangeLabelStyle() {
    return rangeLabelStyle;
  }
  
  /**
   * Specifies styling for the range ticks. Default is TICK_STYLE_ROUND.
   * @see #TICK_STYLE_ROUND
   * @see #TICK_STYLE_THICK
   * @see #TICK_STYLE_THIN
   */
  public void setRangeTickStyle(int style) {
    rangeTickStyle = style;
  }

  /**
   * Returns the style for the range ticks.
   */
  public int getRangeTickStyle() {
    return rangeTickStyle;
  }
  
  /**
   * Specifies the size of the range ticks. Default is 8.
   */
  public void setRangeTickSize(int size) {
    this.rangeTickSize = size;
  }

  /**
   * Returns the size of the range ticks. 
   */
  public int getRangeTickSize() {
    return rangeTickSize;
  }

  /**
   * Specifies number of decimals to use for the range number labels.
   * @see #getRangeDecimalCount
   */
  public void setRangeDecimalCount(int number, int count) {
    // Only index 0 exists. Larger indexes are ignored, and the getter clamps into range.
    number = Math.max(0, number);
    if (number < rangeDecimalCounts.length) {
      rangeDecimalCounts[number] = count;
    }
  }

  /**
   * Returns number of decimals to use for the range number labels.
   * @see #setRangeDecimalCount
   */
  public int getRangeDecimalCount(int number) {
    number = Math.max(0, Math.min(rangeDecimalCounts.length - 1, number)); 
    return rangeDecimalCounts[number];
  }

  /**
   * Formats the range label value to series- number # decimal points.
   */
  public String formatRangeNumber(int number, double label) {
    NumberFormat nf = numberFormat;
    int decimal = 0;           
    // Zero is always shown without decimals.
    if (label != 0) {
      decimal = getRangeDecimalCount(number);
    }
    if (nf != null) {
      // The shared format is set up again on every call, so each call uses only its own decimal
      // count.
      nf.setMaximumFractionDigits(decimal);
      nf.setMinimumFractionDigits(decimal);
      StringBuffer sb = nf.format(label, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
      if (sb != null) {
        return sb.toString();
      }
    }
    return null;
  }

  /**
   * Specifies the color of the highlighted band along the range.
   */
  public void setRangeHighlight(Color color) {
    rangeHighlight = color;
    autoRepaint();
  }

  /**
   * Returns the color of the highlighted band along the range.
   */
  public Color getRangeHighlight() {
    return rangeHighlight;
  }
  
  /**
   * Specifies color for the range.
   */
  public void setRangeColor(int range, Color color) {
    rangeColor = color;    
  }

  /**
   * Returns the color for the range.
   */
  public Color getRangeColor(int range) {
    return rangeColor;
  }

  /**
   * Specifies color to be used for the range labels.
   */
  public void setRangeLabelColor(int range, Color color) {
    rangeLabelColor = color;
  }

  /**
   * Returns the color to be used for the range labels.
   */
  public Color getRangeLabelColor(int range) {
    return rangeLabelColor;
  }

  /**
   * Specifies the value of the pointer.
   */
  public void setPointer(int number, double value) {
    if (number < 0) return;
    // pointerValues, pointerPolygons, pointerLabels and pointerSelected grow together.
    // paintPointers and processEvent index all of them by pointer number. Colors, sizes and styles
    // grow on their own and have fallbacks in their getters.
    if (number >= pointerValues.length) {
      double[] temp = new double[number + 1];
      System.arraycopy(pointerValues, 0, temp, 0, pointerValues.length);
      // Slots between the old length and number become NaN so they are not painted.
      for (int i = pointerValues.length; i < temp.length - 1; i++) {
        temp[i] = Double.NaN;
      }
      pointerValues = temp;

      Polygon[] poly = new Polygon[number + 1];
      System.arraycopy(pointerPolygons, 0, poly, 0, pointerPolygons.length);
      pointerPolygons = poly;

      String[] temp2 = new String[Math.max(number + 1, pointerLabels.length)];
      System.arraycopy(pointerLabels, 0, temp2, 0, pointerLabels.length);
      for (int i = pointerLabels.length; i < temp2.length - 1; i++) {
        temp2[i] = "";
      }
      pointerLabels = temp2;

      boolean[] temp3 = new boolean[number + 1];
      System.arraycopy(pointerSelected, 0, temp3, 0, pointerSelected.length);
      pointerSelected = temp3;
    }
    pointerValues[number] = value;
    autoRepaint();
  }

  /**
   * Returns the value of the pointer.
   */
  public double getPointer(int number) {
    try {
      return pointerValues[number];
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid pointer index: " + number)); 
    }
  }

  /**
   * Removes a pointer.
   */
  public void removePointer(int number) {
    try {
      // The slot keeps its place so that other pointer indexes stay valid.
      pointerValues[number] = Double.NaN;
      pointerPolygons[number] = null;
      pointerSelected[number] = false;
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid pointer index: " + number));
    }
    autoRepaint();
  }


  /**
   * Specifies color for the pointer value.
   */
  public void setPointerColor(int number, Color color) {
    if (number >= pointerColors.length) {
      Color[] temp = new Color[number + 1];
      System.arraycopy(pointerColors, 0, temp, 0, pointerColors.length);
      pointerColors = temp;
    }
    pointerColors[number] = color;
    autoRepaint();
  }

  /**
   * Returns color of pointer.
   */
  public Color getPointerColor(int number) {
    // Unset or out-of-range pointers use the chart foreground.
    if (number < 0 || number >= pointerColors.length) {
      return getChartForeground();
    } else {
      return pointerColors[number];
    }
  }

  /**
   * Sets style used to draw the pointer.
   * @see #POINTER_STYLE_LINE
   * @see #POINTER_STYLE_ARROW
   * @see #POINTER_STYLE_TRIANGLE
   */
  public void setPointerStyle(int number, int style) {
    if (number < 0) return;
    if (number >= pointerStyles.length) {
      int[] temp = new int[number + 1];
      System.arraycopy(pointerStyles, 0, temp, 0, pointerStyles.length);
      for (int i = pointerStyles.length; i < temp.length - 1; i++) {
        temp[i] = POINTER_STYLE_LINE;
      }
      pointerStyles = temp;
    }
    pointerStyles[number] = style;
    autoRepaint();
  }

  /**
   * Return style used to draw the pointer.
   */
  public double getPointerStyle(int number) {
    try {
      return pointerStyles[number];
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid pointer index: " + number));
    }
  }

  /**
   * Specifies size of pointer in relation to the gauge radius. Defaults to 1.0.
   */
  public void setPointerSize(int number, float size) {
    if (number < 0) return;

    if (number >= pointerSizes.length) {
      float[] temp = new float[number + 1];
      System.arraycopy(pointerSizes, 0, temp, 0, pointerSizes.length);
      for (int i = pointerSizes.length; i < temp.length - 1; i++) {
        temp[i] = 1.0F;
      }
      pointerSizes = temp;
    }
    pointerSizes[number] = size;
    autoRepaint();
  }

  /**
   * Return size of the pointer.
   */
  public float getPointerSize(int number) {
    // Pointers without a size are drawn at full length.
    if (number < pointerSizes.length) {
      return pointerSizes[number];
    } else {
      return 1.0F;
    }
  }

  /**
   * Specifies labels used to identify pointer values.
   */
  public void setPointerLabels(String[] labels) {
    // The array only grows. Entries not given here, or all entries when labels is null, become
    // empty. No repaint is triggered.
    if (labels != null && labels.length > pointerLabels.length) {
      pointerLabels = new String[labels.length];
    }
    int length = Math.max(labels != null ? labels.length : 0, pointerLabels.length);
    for (int n = 0; n < length; n++) {
      if (n < pointerLabels.length) {
        if (labels == null) {
          pointerLabels[n] = "";
        } else if (n < labels.length) {
          pointerLabels[n] = labels[n];
        } else {
          pointerLabels[n] = "";
        }
      }
    }
  }

  /**
   * Set label for the pointer value signified by <tt>number</tt>
   */
  public void setPointerLabel(int number, String label) {
    if (number < 0) {
      return;
    }
    if (number >= pointerLabels.length) {
      String[] temp = new String[number + 1];
      System.arraycopy(pointerLabels, 0, temp, 0, pointerLabels.length);
      pointerLabels = temp;
    }
    pointerLabels[number] = label;
    autoRepaint();
  }

  /**
   * Gets the label for the pointer value signified by <tt>number</tt>
   */
  public String getPointerLabel(int number) {
    if (number < pointerLabels.length) {
      return pointerLabels[number];
    } else {
      return "";
    }
  }

  /**
   * Shows the pointer label instead of the pointer value in floating labels.
   */
  public void setPointerLabelsOn(boolean on) {
    pointerLabelsOn = on;
  }

  /**
   * Returns <code>true</code> if pointer labels are shown in floating labels.
   */
  public boolean isPointerLabelsOn() {
    return pointerLabelsOn;
  }

  /**
   * Highlights the area between the range values specified by <tt>angle1</tt> and <tt>angle2</tt>.
   * @see #setSectorColor
   */
  public void setSectorHighlight(int number, double angle1, double angle2) {
    if (number < 0) return;

    if (number >= sectorHighlights.length) {
      double[][] temp = new double[number + 1][2];
      System.arraycopy(sectorHighlights, 0, temp, 0, sectorHighlights.length);
      for (int i = sectorHighlights.length; i < temp.length - 1; i++) {
        temp[i][0] = Double.NaN;
        temp[i][1] = Double.NaN;
      }
      sectorHighlights = temp;
    }
    sectorHighlights[number][0] = angle1;
    sectorHighlights[number][1] = angle2;
    autoRepaint();
  }
  
  /**
   * Gets the starting and ending range values of the highlight area.
   */
  public double[] getSectorHighlight(int number) {
    try {
      return sectorHighlights[number];
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid pointer index: " + number));
    }
  }

  /**
   * Specifies a custom color to be used for the highlight area specified.
   */
  public void setSectorColor(int number, Color color) {
    if (number >= sectorColors.length) {
      Color[] temp = new Color[number + 1];
      System.arraycopy(sectorColors, 0, temp, 0, sectorColors.length);
      sectorColors = temp;
    }
    sectorColors[number] = color;
    autoRepaint();
  }

  /**
   * Returns the color to be used for the highlight area specified.
   */
  public Color getSectorColor(int number) {
    if (number < 0 || number >= sectorColors.length) {
      return Color.orange;
    } else {
      return sectorColors[number];
    }
  }

  /**
   * Specifies the thickness of the specified border. A border-width of <tt>0</tt> removes
   * the border. The color of the border(s) are set using <tt>setBorderColor(int n, Color color)</tt>.
   * @see #setBorderColor     
   */
  public void setBorder(int number, int width) {
    if (number < 0) return;
    if (number >= borderWidths.length) {
      int[] temp = new int[number + 1];
      System.arraycopy(borderWidths, 0, temp, 0, borderWidths.length);
      for (int i = borderWidths.length; i < temp.length - 1; i++) {
        temp[i] = 0;
      }
      borderWidths = temp;
    }
    borderWidths[number] = width;
    autoRepaint();
  }

  /**
   * Removes the specified border.
   * @see #setBorder
   */
  public void removeBorder(int number) {
    try {
      borderWidths[number] = 0;
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid border index: " + number));
    }
    autoRepaint();
  }

  /**
   * Returns the width of the specified border.
   * @see #setBorder
   */
  public int getBorderWidth(int number) {
    try {
      return borderWidths[number];
    }
    catch (IndexOutOfBoundsException e) {
      throw (new IllegalArgumentException("Invalid border index: " + number));
    }
  }

  /**
   * Specifies the color of the specified border.
   */
  public void setBorderColor(int number, Color color) {
    setBorderColor(number, color, null);
  }

  /**
   * Sets the two colors used to create a gradient paint for the specified border.
   * @see #getBorderColor2
   */
  public void setBorderColor(int number, Color color1, Color color2) {
    if (number >= borderColors.length) {
      Color[] temp = new Color[number + 1];
      System.arraycopy(borderColors, 0, temp, 0, borderColors.length);
      borderColors = temp;
      Color[] temp2 = new Color[number + 1];
      System.arraycopy(borderColors2, 0, temp2, 0, borderColors2.length);
      borderColors2 = temp2;
    }
    // The two color arrays grow together, so the second color can be read at the same index.
    borderColors[number] = color1;    
    borderColors2[number] = color2;
    autoRepaint();
  }

  /**
   * Returns the color of the specified border.
   */
  public Color getBorderColor(int number) {
    if (number < 0 || number >= borderColors.length) {
      return getChartForeground();
    } else {
      return borderColors[number];
    }
  }

  /**
   * Returns the second color of the specified border. The second color is used to create a
   * gradient paint.
   */
  public Color getBorderColor2(int number) {
    if (number < 0 || number >= borderColors2.length) {
      return null;
    } else {
      return borderColors2[number];
    }
  }

  /**
   * Overrides background color. Note that the chart- and gauge background colors will override the widget color.
   * @see #setChartBackground
   */
  public void setBackground(Color color) {
    super.setBackground(color);
    autoRepaint();
  }

  /**
   * Overrides foreground color. 
   * This will change labels and title colors, but not the colors specified using e.g. setChartForeground;
   * @see #setChartForeground
   */
  public void setForeground(Color color) {
    super.setForeground(color);
    autoRepaint();
  }

  /**
   * Specifies the second color to be used for gradient painting.
   * @see #setBackground
   */
  public void setBackground2(Color color) {
    background2 = color;
    autoRepaint();
  }

  /**
   * Returns the second color used for gradient painting.
   * @see #setBackground2
   */
  public Color getBackground2() {
    return background2;
  }

  /**
   * Specifies the background color for the Gauge proper. <br>
   * The Chart background color may be set independent of the <tt>background</tt> color. 
   * Note that if a chartBackground <b>and</b> gradient chartBackground are specified,
   * the gradient will only be applied to the chartBackground Color.
   * @see #setBackground
   * @see #setBackground2
   * @see #setChartBackground2
   * @see #setChartForeground
   */
  public void setChartBackground(Color color) {
    chartBackground = color;
    autoRepaint();
  }

  /**
   * Returns the chart background color specified.
   * @see #setChartBackground
   */
  public Color getChartBackground() {
    return chartBackground;
  }

  /**
   * Specifies the second color used to create a gradient paint for the chart background.
   * @see #setChartBackground
   * @see #getChartBackground
   * @see #getChartForeground     
   */
  public void setChartBackground2(Color color) {
    chartBackground2 = color;
    autoRepaint();
  }

  /**
   * Returns the second color used to create a gradient paint for the chart background.
   * @see #setChartBackground2
   */
  public Color getChartBackground2() {
    return chartBackground2;
  }

  /**
   * Specifies the color(s) foreground color of the chart. <br>
   * The Chart proper <tt>foreground</tt> color may be set independently of
   * the <tt>foreground</tt> color. For example, the range ticks may be drawn
   * in a different color than the other chart components. The same is true for the background color(s).
   * @see #setBackground
   * @see #setBackground2
   * @see #setChartBackground
   * @see #setChartBackground2
   */
  public void setChartForeground(Color color) {
    chartForeground = color;
    autoRepaint();
  }

  /**
   * Returns the chart foreground.
   */
  public Color getChartForeground() {
    return chartForeground;
  }

  /**
   * Specifies label for the Gauge face.
   */
  public void setLabel(String label, String value) {
    if (label == null || label.length() <= 0) {
      return;
    }
    // Keys are matched lower-cased and trimmed, so "rangeLabelPrefix" and "rangelabelprefix" are
    // the same key. A null or empty value removes the key.
    label = label.toLowerCase().trim();
    if (value == null || value.length() <= 0) {
      labels.remove(label);
    } else {
      labels.put(label, value);
    }
    autoRepaint();
  }

  /**
   * Returns label for the face.
   * @see #setLabel
   */
  public String getLabel(String label) {
    if (label == null) {
      return null;
    }
    label = label.toLowerCase().trim();
    return (String) labels.get(label);
  }

  /**
   * Set label font. Types used are: rangeLabelFont, legendFont and titleFont.
   */
  public void setFont(String typestring, Font font) {
    if (typestring == null || typestring.trim().length() < 1) {      
      return;
    }
    // Font types are matched lower-cased and trimmed. A null font removes the entry, and getFont
    // then falls back to the component font.
    typestring = typestring.trim().toLowerCase();
    if (font != null) {
      fonts.put(typestring, font);
    } else {
      fonts.remove(typestring);
    }
  }

  /**
   * Returns font for the label. Types used are: rangeLabelFont, legendFont and titleFont.
   */
  public Font getFont(String label) {
    if (label == null) {
      return getFont();
    }
    Font d = (Font) fonts.get(label.trim().toLowerCase());
    if (d != null) {
      return d;
    } else {
      return getFont();
    }
  }

  /**
   * Render the graph using this Graphics context. This is useful for drawing into a Graphics
   * context not made by a Component (e.g. PostScript).
   */
  public void setExternalGraphics(Graphics g, Image offscreenImage) {
    externalGraphicsOn = true;
    this.offscreenImage = offscreenImage;
    externalGraphics = g;
    autoRepaint();
  }

  /**
   * Removes the external graphics context.
   * @see #setExternalGraphics
   */
  public void removeExternalGraphics() {
    externalGraphicsOn = false;
    offscreenImage = null;
    autoRepaint();
  }

  /**
   * Add the specified item listener to receive item events from
   * this chart.
   * @see #removeItemListener
   */
  public void addItemListener(ItemListener listener) {
    if (listener != null) {
      listeners.addElement(listener);
    }
  }

  /**
   * Removes the item listener.
   * @see #addItemListener
   */
  public void removeItemListener(ItemListener listener) {
    if (listener != null && listeners != null) {
      listeners.removeElement(listener);
    }
  }

  /**
   * Returns list of the item listeners of the chart.
   * @see #addItemListener
   */
  @SuppressWarnings("rawtypes")
public Vector getListeners() {
    return listeners;
  }

  /**
   * Sets the position of the legend.
   * @see #getLegendPosition
   */
  public void setLegendPosition(int position) {
    legend.setLegendPosition(position);
    autoRepaint();
  }

  /**
   * Returns position of the legend.
   */
  public int getLegendPosition() {
    return legend.getLegendPosition();
  }

  /**
   * Specifies number of columns that the legend should try to fit the items into.
   * A value of <tt>0</tt> puts all items in one column or one row, depending on
   * the legend position.
   */
  public void setLegendColumns(int columns) {
    legend.setLegendColumns(columns);
  }

  /**
   * Returns the number of columns that the legend should try to fit the items into.
   */
  public int getLegendColumns() {
    return legend.getLegendColumns();
  }

  /**
   * Specifies order of the items in the legend. Setting <b>on</b> to true
   * reverses the item order from front to back.
   */
  public void setLegendReverseOn(boolean on) {
    legend.setLegendReverseOn(on);
    autoRepaint();
  }

  /**
   * Returns order of legend items.
   */
  public boolean isLegendReverseOn() {
    return legend.isLegendReverseOn();
  }

  /**
   * Specifies whether the legend should be drawn in the graph.
   */
  public void setLegendOn(boolean on) {
    legend.setLegendOn(on);
    autoRepaint();
  }

  /**
   * Returns whether the legend should be drawn in the graph.
   */
  public boolean isLegendOn() {
    return legend.isLegendOn();
  }

  /**
   * Specifies the colors of the items in the legend.
   */
  public void setLegendColors(Color[] colors) {
    legend.setLegendColors(colors);
    autoRepaint();
  }

  /**
   * Returns the colors of items in the legend.
   * @see #setLegendColors
   */
  public Color[] getLegendColors() {
    return legend.getLegendColors();
  }

  /**
   * Specifies the color of the legend item number.<br>
   * Note! If setLegendImage() was called for an item, specifying a
   * color for this item will have no effect. The visible precedence of
   * items in the legend is: image, color.
   * @see #setLegendImage
   * @see #setLegendColors
   */
  public void setLegendColor(int number, Color color) {
    legend.setLegendColor(number, color);
    autoRepaint();
  }

  /**
   * Returns the color of the legend item number.
   * @see #setLegendColor
   */
  public Color getLegendColor(int number) {
    Color[] colors = legend.getLegendColors();
    if (colors == null || number < 0 || number >= colors.length ||
        colors[number] == null) {
      return null;
    } else {
      return colors[number];
    }
  }

  /**
   * Specifies the image of the legend item signified by <tt>number</tt>.
   * @see #setLegendColor
   * @see #setLegendColors
   */
  public void setLegendImage(int number, String imageKey) {
    // Only item numbers 0–999 are accepted, and other numbers are ignored.
    if (number >= 0 && number < 1000) {
      legend.setLegendImage(number, imageKey);
      autoRepaint();
    }
  }

  /**
   * Returns the image of the legend item identified by <tt>number</tt>.
   * @see #setLegendImage
   */
  public String getLegendImage(int number) {
    return legend.getLegendImage(number);
  }

  /**
   * Specifies the labels used in the legend.
   */
  public void setLegendLabels(String[] labels) {
    legend.setLegendLabels(labels);
    autoRepaint();
  }

  /**
   * Gets the labels used in the legend.
   * @see #setLegendLabels
   */
  public String[] getLegendLabels() {
    String[] labels = legend.getLegendLabels();
    if (labels != null) {
      return labels;
    }
    // With no legend labels set, the legend shows the pointer labels.
    return pointerLabels;
  }
  
  
  /**
   * Adds an Image for use as icon in the legend.
   * @see #loadImage
   * @see #getImage
   */
  public void addImage(String key, Image image) {
    if (key == null) {
      return;
    }
    try {      
      if (image != null) {
        images.put(key, image);
        // All images share tracker ID 0. The call blocks until every image added so far has
        // loaded.
        mediaTracker.addImage(image, 0);
        mediaTracker.waitForAll();
      } else {
        images.remove(key);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates an Image from the specified file.
   * @see #addImage
   */
  public Image loadImage(String file) {
    if (file == null) {
      return null;
    }
    Image image = Toolkit.getDefaultToolkit().getImage(file);
    MediaTracker mt = new MediaTracker(this);
    // A fresh tracker and random ID wait only for this image. If the wait is interrupted, the
    // image may still be loading when it is returned.
    int id = (int) (Math.random() * Integer.MAX_VALUE);    
    mt.addImage(image, id);
    try {
      mt.waitForID(id);
    } catch (InterruptedException e) {
      System.out.println("Could not load image: " + file);
    }
    return image;
  }

  /**
   * Returns an image stored with the specified key.
   */
  public Image getImage(String key) {
    return (Image) images.get(key);
  }

  /**
   * Specifies whether servlet mode is on. In servlet mode no offscreen buffer is used.
   */
  public void setServletModeOn(boolean on) {
    servletMode = on;        
  }

  /**
   * Returns if "servlet mode" is on.
   * @see #setServletModeOn
   */
  public boolean isServletModeOn() {
    return servletMode;
  }

  /**
   * Specifies dimension of preferred size.
   */
  public void setPreferredSize(int width, int height) {
    preferredSize.width = width;
    preferredSize.height = height;
  }

  /**
   * Overrides getPreferredSize(). This method is by the layout manager.
   */
  public Dimension getPreferredSize() {
    // A copy is returned so that callers cannot change the stored size.
    return new Dimension(preferredSize);
  }

  /**
   * Returns minimum dimensions.
   */
  public Dimension getMinimumSize() {
    return new Dimension(100, 70);
  }

  /**
   * When properties of the chart object have been changed
   * autoRepaint() is called to indicate that the image is dirty.
   * Repaints the component.
   */
  public void autoRepaint() {    
    repaint();
  }

  /**
   * The <tt>update()</tt> method is overriden to prevent the default
   * behavior of clearing the background.
   */
  public final void update(Graphics g) {        
    // The background is not cleared, because render fills the whole area itself.
    paint(g);
  }

  /**
   * Paints the gauge to the graphic context.
   */
  public final void paint(Graphics g) {
    if (g == null) {
      return;
    }
    Dimension d = getSize();
    // Nothing is painted when overlay is null. The constructor either sets it or throws.
    if (overlay != null) {
      render(g);
      overlay.a(g, d);
    }
  }

  /**
   * Renders the chart to the graphics context specified; or it's internal offscreen image if
   * double-buffering is enabled.
   * Double-buffering is used unless servlet mode is on. If double-buffering is active,
   * the image is painted to provided graphics context.
   * @see #setExternalGraphics
   * @see #setServletModeOn
   */
  public void render(Graphics g) {
    // Servlet mode turns off double buffering.
    render(g, !isServletModeOn());
  }


  /**
   * Renders the chart, through the offscreen image if <tt>doubleBuffering</tt> is true.
   */
  public final void render(Graphics g, boolean doubleBuffering) {
    Dimension d = getSize();

    // The offscreen image is only replaced when it is smaller than the component, never shrunk.
    // Each size is at least 1 px, because an image cannot be 0 wide.
    if (doubleBuffering) {
      if (offscreenImage == null ||
          offscreenImage.getWidth(this) < d.width
          || offscreenImage.getHeight(this) < d.height) {
        try {
          offscreenImage = createImage(Math.max(1, d.width), Math.max(1, d.height));
        }
        catch (Throwable ex) {

        }
      }
    }
    Graphics paintBuffer = g;
    // Painting goes to the offscreen image when double buffering, to the external context when one
    // is set and an offscreen image exists, and otherwise straight to g. The Graphics2D casts
    // below need a Java2D context.
    if (offscreenImage != null && doubleBuffering && !externalGraphicsOn) {
      paintBuffer = offscreenImage.getGraphics();     
    } else if (externalGraphicsOn && externalGraphics != null && offscreenImage != null) {
      paintBuffer = externalGraphics;
    }
    enableAntialiasing(paintBuffer);

    if (getBackground2() != null) {
      GradientPaint gradientPaint = new GradientPaint(0, 0, 
                                                      getBackground(), 0, d.height, 
                                                      getBackground2());
      ((Graphics2D) paintBuffer).setPaint(gradientPaint);
    } else {
      paintBuffer.setColor(getBackground()); 
    }
    ((Graphics2D) paintBuffer).fill(new Rectangle2D.Double(0, 0, d.width, d.height));
    
    paintGauge(paintBuffer);

    if (offscreenImage != null && paintBuffer != null) {
      renderOffScreen(paintBuffer);
      // Only a context created here from the offscreen image is disposed. g and the external
      // context stay with their owners.
      if (!externalGraphicsOn && paintBuffer != g) {
        paintBuffer.dispose();
      }
    }
    if (doubleBuffering || externalGraphicsOn) {
      if (offscreenImage != null) {
        g.drawImage(offscreenImage, 0, 0, this);
      }
    }

    // Floating labels are drawn straight onto g after the buffer is copied, so they never enter
    // the offscreen image. The next repaint removes them.
    if (isFloatingLabelsOn()) {
      if (hoveredPointer >= 0 && hoveredPointer < pointerValues.length) {
        Font font = getFont("rangeLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        // hoveredPointer comes from getSelectedElement, which can return a legend item index as
        // well as a pointer index. Here it is used as a pointer index.
        double pointer = pointerValues[hoveredPointer];
        double angleInRadians = valueToAngle(pointer) * (Math.PI / 180.0);
        // This is the same length as the pointer in paintPointers, so the label sits at the
        // pointer tip.
        float r = ((radius * 2 - borderWidth) / 2 - 15) * getPointerSize(hoveredPointer);
        int x = center.x + (int) (r * Math.cos(angleInRadians));
        int y = center.y - (int) (r * Math.sin(angleInRadians));
        String label = formatRangeNumber(0, pointer);
        if (pointerLabelsOn) {
          label = getPointerLabel(hoveredPointer);
        }
        Color color = getFloatingLabelColor();
        if (color == null) {
          color = getPointerColor(hoveredPointer);
        }
        paintFloatingLabel(g, label, x - textSize(label, fm).width / 2, y - 5, textSize(label, fm),
                           color, fm);
      } else if (hoverAngle != Double.MIN_VALUE) {
        Font font = getFont("rangeLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        int start = 270 - getRangeStartAngle();
        int end = 270 - getRangeEndAngle();
        // This inverts valueToAngle for the hovered angle. Example: range angles 45–315 give start
        // 225 and end −45. Over 0–100, step is −0.37 per degree, so a hover at 90° reads 50.
        double step = (range - lowerRange) / (end - start);
        String label = formatRangeNumber(0, (hoverAngle - start) * step + lowerRange);
        Color color = getFloatingLabelColor();
        if (color == null) {
          color = getRangeColor(0);
        }
        if (color == null) {
          color = getChartForeground();
        }
        Dimension labelDim = textSize(label, fm);
        paintFloatingLabel(g, label, mousePoint.x - labelDim.width / 2, mousePoint.y - 5, 
                           textSize(label, fm), color, fm);
      }
    }
  }

  protected void renderOffScreen(Graphics g) {
  }

  private void layoutArea(Rectangle remaining) {
    if (titleOn && title != null) {
      Dimension titleDim = textSize(getTitle(), getFontMetrics(getFont("titleFont")));

      // gaugeBounds and remaining are the same Rectangle when called from paintGauge. Both the
      // title and outside-label shifts and the legend shifts shrink the area the gauge is fitted
      // into.
      gaugeBounds.y += titleDim.height;
      gaugeBounds.height -= titleDim.height;
    }

    FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));

    if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {
      String prefix = getLabel("rangeLabelPrefix");
      String postfix = getLabel("rangeLabelPostfix");
      String topLabel = formatRangeNumber(0, getRange());
      String bottomLabel = formatRangeNumber(0, getLowerRange());

      if (prefix != null) {
        topLabel = topLabel != null ? prefix + topLabel : topLabel;
        bottomLabel = bottomLabel != null ? prefix + bottomLabel : bottomLabel;
      }
      if (postfix != null) {
        topLabel = topLabel + (topLabel != null ? postfix : "");
        bottomLabel = bottomLabel + (bottomLabel != null ? postfix : "");
      }
      int labelWidth = Math.max(fm.stringWidth(topLabel), fm.stringWidth(bottomLabel));
      int labelHeight = fm.getMaxAscent();

      // Outside labels take room on every side. Example: labels 18 px wide move x by 13 and cut
      // width by 26. The ascent is taken off both top and bottom.
      gaugeBounds.x += labelWidth - 5;
      gaugeBounds.y += labelHeight;
      gaugeBounds.width -= (labelWidth - 5) * 2;
      gaugeBounds.height -= labelHeight * 2;
    }

    if (isLegendOn()) {
      int position = getLegendPosition();
      String[] legendLabels = getLegendLabels();
      int numLabels;

      if (legendLabels == null) {
        legendLabels = new String[pointerValues.length];
      }      
      int count = 0;
      for (int labels = 0; labels < legendLabels.length; labels++) {
        count += (legendLabels[labels] == null || legendLabels[labels].equals("")) ? 0 : 1;
      }
    
      numLabels = Math.max(count, pointerValues.length);
     
      int columns = getLegendColumns();
      int rows;
      int extra = 0;

      // With 0 columns, positions 0 and 1 get a single column and every other position gets a
      // single row.
      if (columns == 0) {
        // legend at the left or right side: one column
        if (position == 0 || position == 1) {
          columns = 1;
          rows = Math.max(numLabels, 1);
        } else {
          columns = Math.max(numLabels, 1);
          rows = 1;
        }
      } else {
        // Rows are rounded up. extra is how many columns hold the full row count. Example: 5 items
        // in 2 columns give 3 rows and extra 1, so column 0 holds 3 items and column 1 holds 2.
        rows = numLabels  / columns;
        extra = numLabels % columns;
        if (extra > 0) {
          rows += 1;
        }
      }
      FontMetrics legendFM = getFontMetrics(getFont("legendFont"));
      legendBounds.width = 0;
      legendBounds.height = 0;
     
      legendRowHeights = new int[rows];
      legendColumnWidths = new int[columns];     
      int row = 0;
      int column = 0;
      int l = legendLabels.length;

      for (int n = 0; n < l; n++) {
        int i = n;
        if (isLegendReverseOn()) {
          i = l - n - 1;
        }
        // Items with null or empty labels take no slot in the grid.
        if (legendLabels[i] == null || legendLabels[i].equals("")) {
          continue;
        }
        // Move to the next column once this one is full. Columns past the first extra hold one row
        // fewer. Items that do not fit in the last column are dropped.
        if (row == rows || (row == rows - 1 && column >= extra && extra > 0)
                          ) {
          row = 0;
          if (column >= columns - 1) {
            break;
          }
          column++;
        }

        Dimension labelSize = textSize(legendLabels[i], legendFM);
        Dimension imageSize = getImageSize(getLegendImage(i));
        // An item is its image, or a 6 px swatch when there is no image, plus the text and 12 px
        // padding. It is at least 13 px high.
        int imageHeight = imageSize.height > 0 ? imageSize.height : 6;
        int imageWidth = imageSize.width > 0 ? imageSize.width : 6;
        int elementWidth = labelSize.width + imageWidth + 12;
        int elementHeight = Math.max(Math.max(imageHeight + 6, labelSize.height + 2), 13);

        legendColumnWidths[column] = Math.max(legendColumnWidths[column], elementWidth);
        legendRowHeights[row] = Math.max(legendRowHeights[row], elementHeight);

        row++;
      }      
      for (int n = 0; n < columns && n < legendColumnWidths.length; n++) {
        legendBounds.width += legendColumnWidths[n];
      }
      for (int n = 0; n < rows && n < legendRowHeights.length; n++) {
        legendBounds.height += legendRowHeights[n];
      }

      Dimension d2 = getSize();
    
      // Position 0 is left, 2 is top, 3 is bottom, and every other value, 1 included, places the
      // legend on the right.
      switch (position) {
      case 0: { // left
        legendBounds.x = 6;
        legendBounds.y = d2.height / 2 - legendBounds.height / 2;
        remaining.x += legendBounds.width + 10;
        remaining.width -= legendBounds.width + 10;
        break;
      }
      default: { // right
        legendBounds.x = d2.width - legendBounds.width - 1;
        legendBounds.y = d2.height / 2 - legendBounds.height / 2;
        remaining.width -= legendBounds.width + 5;
        break;
      }
      case 3: { // bottom
        legendBounds.x = d2.width / 2 - legendBounds.width / 2;
        legendBounds.y = d2.height - legendBounds.height - 5;
        remaining.height -= legendBounds.height + 2;
        break;
      }
      case 2: { // top
        legendBounds.x = d2.width / 2 - legendBounds.width / 2;
        legendBounds.y = 6;
        // A top legend is pushed below the title when the title is on.
        if (isTitleOn()) {
          Dimension titleDim = textSize(getTitle(), getFontMetrics(getFont("titleFont")));
          legendBounds.y = titleDim != null ? titleDim.height + 7 : 7;
        }
        remaining.y += legendBounds.height + legendFM.getDescent();
        remaining.height -= legendBounds.height + legendFM.getDescent();
      }
     }
    }
  }

  private void paintGauge(Graphics g) {
    Dimension size = getSize();
    gaugeBounds = new Rectangle(10, 10, size.width - 20, size.height - 20);

    layoutArea(gaugeBounds);

    // The arc's extent on the unit circle sets how big the gauge can be. The start and end angles
    // are widened by 3° on each side so that ticks and pointers at the ends of the arc still fit.
    // Gauge angles are turned into Java2D angles with 270 − angle, so gauge 0° points straight
    // down and larger gauge angles run clockwise.
    double beginInRadians = (270 - (startAngle - 3)) * (Math.PI / 180.0);
    double endInRadians = (270 - (endAngle + 3)) * (Math.PI / 180.0);

    double xMax = Math.max(Math.cos(beginInRadians), Math.cos(endInRadians));
    double yMax = Math.max(Math.sin(beginInRadians), Math.sin(endInRadians));
    double xMin = Math.min(Math.cos(beginInRadians), Math.cos(endInRadians));
    double yMin = Math.min(Math.sin(beginInRadians), Math.sin(endInRadians));
    
    // A multiple of 90° that lies strictly between the end and start angles is an extreme point
    // the arc passes through. It widens the bounding box beyond the two end points. Steps from −4
    // to 7 cover −2π up to 3.5π, which catches such points when the converted angles are negative
    // or above 2π.
    for (int n = -4; n < 8; n++) {
      double angle = n * Math.PI / 2.0;
      if (angle < beginInRadians && angle > endInRadians) {
        xMax = Math.max(xMax, Math.cos(angle));
        yMax = Math.max(yMax, Math.sin(angle));
        xMin = Math.min(xMin, Math.cos(angle));
        yMin = Math.min(yMin, Math.sin(angle));
      }
    }
    // The center is always inside the box because pointers and the hub are drawn from it.
    xMax = Math.max(xMax, 0);
    yMax = Math.max(yMax, 0);
    xMin = Math.min(xMin, 0);
    yMin = Math.min(yMin, 0);
    
    int length = Math.min(gaugeBounds.width, gaugeBounds.height);
    radius = length / 2;

    // For arcs of 180° or less, the radius is fitted to the arc's own bounding box instead of half
    // the smaller side. Example: a top-half gauge (start 90, end 270) has an extent of about 2 ×
    // 1.05. In a 280×180 area that gives length 280 and radius 140, where min(w, h)/2 would give
    // only 90.
    if (Math.abs(startAngle - endAngle) <= 180) {
      double deltaX = xMax - xMin;
      double deltaY = yMax - yMin;
      double deltaRad = deltaY / deltaX;
      double deltaRect = (double) gaugeBounds.height / gaugeBounds.width;

      double scaledX = gaugeBounds.width;
      double scaledY = gaugeBounds.height;

      if (deltaRect < deltaRad) {
        length = (int) (2 * gaugeBounds.height / deltaY);
        scaledX = (int) (gaugeBounds.height / deltaRad);
      } else {
        length = (int) (2 * gaugeBounds.width / deltaX);
        scaledY = (int) (deltaRad * gaugeBounds.width);
      }
      radius = length / 2;
      double widthX = radius * xMax - radius * xMin;
      double widthY = radius * yMax - radius * yMin;

      double posX = gaugeBounds.x + gaugeBounds.width / 2 - widthX / 2;
      double posY = gaugeBounds.y + gaugeBounds.height / 2 - widthY / 2;

      switch (gaugeAlignment) {
      case GAUGE_ALIGNMENT_TOP:
        posX = gaugeBounds.x + gaugeBounds.width / 2 - widthX / 2;
        posY = gaugeBounds.y;
        break;
      case GAUGE_ALIGNMENT_BOTTOM:
        posX = gaugeBounds.x + gaugeBounds.width / 2 - widthX / 2;
        posY = gaugeBounds.y + gaugeBounds.height - radius;
        break;
      case GAUGE_ALIGNMENT_RIGHT:
        posX = gaugeBounds.x + gaugeBounds.width - length;
        posY = gaugeBounds.y + gaugeBounds.height / 2 - widthY / 2;
        break;
      case GAUGE_ALIGNMENT_LEFT:
        posX = gaugeBounds.x;
        posY = gaugeBounds.y + gaugeBounds.height / 2 - widthY / 2;
        break;
      }
      // The center sits inside the scaled box at the same proportion as 0 sits between xMin and
      // xMax, and between yMax and yMin. In the top-half example it lands at x + 140, horizontally
      // centered.
      center.x = (int) (xMin * scaledX / (xMin - xMax) + posX);
      center.y = (int) (yMax * scaledY / (yMax - yMin) + posY);
    } else {
      switch (gaugeAlignment) {
      case GAUGE_ALIGNMENT_CENTER:
        center.x = gaugeBounds.x + gaugeBounds.width / 2;
        center.y = gaugeBounds.y + gaugeBounds.height / 2;
        break;
      case GAUGE_ALIGNMENT_TOP:
        center.x = gaugeBounds.x + gaugeBounds.width / 2;
        center.y = gaugeBounds.y + radius;
        break;
      case GAUGE_ALIGNMENT_BOTTOM:
        center.x = gaugeBounds.x + gaugeBounds.width / 2;
        center.y = gaugeBounds.y + gaugeBounds.height - radius;
        break;
      case GAUGE_ALIGNMENT_RIGHT:
        center.x = gaugeBounds.x + gaugeBounds.width - radius;
        center.y = gaugeBounds.y + gaugeBounds.height / 2;
        break;
      case GAUGE_ALIGNMENT_LEFT:
        center.x = gaugeBounds.x + radius;
        center.y = gaugeBounds.y + gaugeBounds.height / 2;
        break;
      }
    }
    
    // The clip is the arc's bounding box plus 10 px. It is stored in clip so that tick, sector and
    // pointer painting can drop the clip and then restore this one. For wider arcs, clip keeps
    // whatever value it had before.
    if (Math.abs(startAngle - endAngle) <= 180) {
      int x = center.x + (int)(xMin * radius) - 10;
      int y = center.y - (int)(yMax * radius) - 10;   
      g.setClip(x, y, 
                center.x + (int)(xMax * radius) - x + 10, 
                center.y - (int)(yMin * radius) - y + 10);
      clip = g.getClip();
    } 
    int x = center.x - radius;
    int y = center.y - radius;
    // Order matters here. paintBorders recomputes borderWidth, which every later step uses for its
    // insets. Each later layer paints over the earlier ones, so pointers end up above ticks and
    // sectors.
    paintBorders(g, x, y, length);

    paintRangeHighlight(g, x, y, length);
    paintSectors(g, x, y, length);

    paintRangeTicks(g, x, y, length);
    drawEdge(g, x, y, length);
    paintPointers(g, length);
    paintTitle(g, size);

    if (isLegendOn()) {
      paintLegend(g, legend, gaugeBounds, getLegendLabels());
    }
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
  }

  private void drawEdge(Graphics g, int x, int y, int length) {
     // Draws radial lines at both ends of the face. A full circle has no ends, so nothing is
     // drawn.
     if (edgeColor != null && Math.abs(startAngle - endAngle) < 360) {
       g.setColor(edgeColor);
       int start = 270 - startAngle;
       int end = 270 - endAngle;

       double beginInRadians = start * (Math.PI / 180.0);
       double endInRadians = end * (Math.PI / 180.0);

       int beginX = center.x  + (int)((length / 2) * Math.cos(beginInRadians));
       int beginY = center.y - (int)((length / 2) * Math.sin(beginInRadians));
       int endX = center.x + (int)((length / 2) * Math.cos(endInRadians));
       int endY = center.y - (int)((length / 2) * Math.sin(endInRadians));

       g.drawLine(center.x, center.y, beginX, beginY);
       g.drawLine(center.x, center.y, endX, endY);
     }
  }

  void paintTitle(Graphics g, Dimension d) {
    // The clip is cleared so that the title can be drawn outside the gauge clip.
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    if (titleOn && title != null) {                
      Font font = getFont("titleFont");
      FontMetrics fm = getFontMetrics(font);
      Dimension size = textSize(title, fm);
      int labelX = getSize().width / 2 - size.width / 2;
      int labelY = fm.getMaxAscent() + 5;
      g.setColor(getForeground());
      g.setFont(font);
      paintLabel(g, title, labelX, labelY, size, 2, 0, false);      
    }
  }

  private void paintBorders(Graphics g, int x, int y, int length) {
    // borderWidth is rebuilt on every paint as the running total of the positive border widths.
    // Each border is filled as a full pie, and the next border or the chart background covers its
    // inside, which leaves a ring. Zero or negative widths are skipped.
    borderWidth = 0;
    int start = 270 - startAngle;
    int end = 270 - endAngle;    
    for (int n = 0; n < borderWidths.length; n++) {
      if (borderWidths[n] > 0) {
        int diameter = length - borderWidth * 2;
        Color color = getBorderColor(n);
        Color color2 = getBorderColor2(n);
        if (color2 == null) {
          g.setColor(getBorderColor(n));
        } else {
          GradientPaint gradientPaint = new GradientPaint(x + borderWidth, y + borderWidth, color,
                                                          x + borderWidth + length, y + borderWidth + length, color2);
          ((Graphics2D) g).setPaint(gradientPaint);
        }        
        g.fillArc(x + borderWidth, y + borderWidth, diameter, diameter, start, end - start);
        borderWidth += borderWidths[n];
      }
    }    

    Color chartBackground = getChartBackground();
    Color bbackground2 = getChartBackground2();

    g.setColor(chartBackground);    
    if (bbackground2 != null) {
      GradientPaint gradientPaint = new GradientPaint(0, y + borderWidth, bbackground2,
                                                      0, y + length - borderWidth, chartBackground);
      ((Graphics2D) g).setPaint(gradientPaint);
    } else {
      g.setColor(chartBackground);
    }
    g.fillArc(x + borderWidth, y + borderWidth, length - borderWidth * 2, length - borderWidth * 2,
              start, end - start);

  }

  private void paintRangeTicks(Graphics g, int x, int y, int length) {
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    
    String prefix = getLabel("rangeLabelPrefix");
    String postfix = getLabel("rangeLabelPostfix");
    Font font = getFont("rangeLabelFont");
    FontMetrics fm = getFontMetrics(font);
    g.setFont(font);
    int size = borderWidth + 7;

    int start = 270 - getRangeStartAngle();
    int end = 270 - getRangeEndAngle();    
    double label = lowerRange;

    // interval is in degrees per half step, because ticks fall at every half label interval. With
    // no interval set, the range span is cut into 20 steps, giving 21 ticks and 11 labels.
    // Example: range angles 45–315 give 13.5° per tick. An interval of 10 over 0–100 gives the
    // same 13.5°.
    double interval;
    if (rangeInterval <= 0) {
      interval = Math.abs(getRangeStartAngle() - getRangeEndAngle()) / 20.0;
    } else {
      interval = rangeInterval / 2.0 / Math.abs(range - lowerRange) * Math.abs(getRangeEndAngle() - getRangeStartAngle());
    }    
    int n = 0;
    double angle = start;

    // The loop runs while the label value has not passed range, counting in either direction. When
    // range equals lowerRange neither test holds and no ticks are drawn.
    while ((range > lowerRange && label <= range) || (range < lowerRange && label >= range)) {
      int rangeTickSize = getRangeTickSize();
      // Odd steps are minor ticks at half size. They carry no label, and the label value moves on
      // only after an even step.
      if (n % 2 == 1) {
        rangeTickSize = rangeTickSize / 2;
      }
      paintTick(g, size, angle, rangeTickSize);
      if (n % 2 == 0) {
        String labelString = formatRangeNumber(0, label);
        if (labelString != null && prefix != null) {
          labelString = prefix + labelString;
        }
        if (labelString != null && postfix != null) {
          labelString = labelString + postfix;
        }
        Point labelPosition = labelPosition(size, fm.stringWidth(labelString), fm.getAscent() - fm.getDescent() - 1, angle);
        // On a full 360° range the first and last labels fall on the same spot, so the label at
        // the start angle is skipped.
        if (rangeLabelsOn && (Math.abs(end - start) != 360 || angle != start)) {
          if (getRangeLabelColor(0) != null) {
            g.setColor(getRangeLabelColor(0));
          }          
          g.drawString(labelString, labelPosition.x, labelPosition.y);
        }
        if (rangeInterval > 0) {
          if (range > lowerRange) {
            label += rangeInterval;
          } else {
            label -= rangeInterval;
          }
        } else {
          // With no interval set, each label adds a tenth of the span, matching the 20 half steps
          // above.
          label += (range - lowerRange) / 10;          
        }
      }
      n++;
      if (start > end) {
        angle = start - n * interval;
      } else {
        angle = start + n * interval;
      }
    }
    g.setClip(clip);
  }
  
  private void paintTick(Graphics g, int border, double angle1, int rangeTickSize) {
    Color rangeColor = getRangeColor(0);
         
    if (rangeColor == null) {
      rangeColor = getChartForeground();
    }    
    angle1 = angle1 * (Math.PI / 180.0);
    g.setColor(rangeColor);
    
    // A round tick is a dot centered on the tick circle. Thin and thick ticks are lines reaching
    // rangeTickSize inward, drawn with a stroke of 1 or 2. That stroke stays set on g afterwards.
    if (getRangeTickStyle() == TICK_STYLE_ROUND) {
      int x1 = center.x + (int) ((radius - border) * Math.cos(angle1)) - 1;
      int y1 = center.y - (int) ((radius - border) * Math.sin(angle1));
      g.fillArc(x1 - rangeTickSize / 2, y1 - rangeTickSize / 2, rangeTickSize, rangeTickSize, 0, 360);
    } else if (getRangeTickStyle() == TICK_STYLE_THIN) {
      int x1 = center.x + (int) ((radius - border - rangeTickSize) * Math.cos(angle1));
      int y1 = center.y - (int)((radius - border - rangeTickSize) * Math.sin(angle1));
      int x2 = center.x + (int)((radius - border) * Math.cos(angle1));
      int y2 = center.y - (int)((radius - border) * Math.sin(angle1));
      ((Graphics2D) g).setStroke(new BasicStroke(1.0F));
      g.drawLine(x1, y1, x2, y2);
    } else if (getRangeTickStyle() == TICK_STYLE_THICK) {
      int x1 = center.x + (int) ((radius - border - rangeTickSize) * Math.cos(angle1));
      int y1 = center.y - (int)((radius - border - rangeTickSize) * Math.sin(angle1));
      int x2 = center.x + (int) ((radius - border) * Math.cos(angle1));
      int y2 = center.y - (int) ((radius - border) * Math.sin(angle1));
      ((Graphics2D) g).setStroke(new BasicStroke(2.0F));
      g.drawLine(x1, y1, x2, y2);
    } else if (getRangeTickStyle() == TICK_STYLE_DIAMOND) {
      int x1 = center.x + (int)Math.round((radius - border - rangeTickSize) * Math.cos(angle1));
      int y1 = center.y - (int)Math.round((radius - border - rangeTickSize) * Math.sin(angle1));
      // A diamond joins an inner point, an outer point and two side points rangeTickSize/4 off the
      // axis at the middle depth. Size 8 gives side points 2 px off the axis. The division is
      // integer division.
      double a = (radius - border - rangeTickSize / 2);
      double c = Math.sqrt(a * a + rangeTickSize / 4 * (rangeTickSize / 4)); 

      double angle2 = angle1 + Math.acos(a / c);
      double angle3 = angle1 - Math.acos(a / c);      
      int x2 = center.x + (int)Math.round(c * Math.cos(angle2));
      int y2 = center.y - (int)Math.round(c * Math.sin(angle2));
      int x3 = center.x + (int)Math.round((radius - border) * Math.cos(angle1));
      int y3 = center.y - (int)Math.round((radius - border) * Math.sin(angle1));      
      int x4 = center.x + (int)Math.round(c * Math.cos(angle3));
      int y4 = center.y - (int)Math.round(c * Math.sin(angle3));

      int[] xs = {x1, x2, x3, x4};
      int[] ys = {y1, y2, y3, y4};
      g.fillPolygon(new Polygon(xs, ys, 4));      
    }
  }

  private void paintRangeHighlight(Graphics g, int x, int y, int length) {
    if (rangeHighlight != null) {
      int start = 270 - getRangeStartAngle();                        
      int end = 270 - getRangeEndAngle();          
      // The highlight is a pie whose inside is covered again, 16 px in, which leaves a band along
      // the outer edge inside the borders.
      int diameter = length - borderWidth * 2;
      g.setColor(rangeHighlight);
       
      if (start > end) {
        g.fillArc(x + borderWidth, y + borderWidth, diameter, diameter, start, end - start);                
      } else {
        g.fillArc(x + borderWidth, y + borderWidth, diameter, diameter, start, end - start);
      }
      Dimension size = getSize();
      if (getBackground2() != null) {
        GradientPaint gradientPaint = new GradientPaint(0, 0, getBackground(), 
                                                        0, size.height, getBackground2());
        ((Graphics2D) g).setPaint(gradientPaint);
      } else {
        g.setColor(getBackground()); 
      }
      g.fillArc(x + borderWidth + 16, y + borderWidth + 16, diameter - 32, diameter - 32, start, end - start);                        
  
      Color chartBackground = getChartBackground();
      Color bbackground2 = getChartBackground2();
    
      g.setColor(chartBackground);    
      if (bbackground2 != null) {
        GradientPaint gradientPaint = new GradientPaint(0, y + borderWidth, bbackground2,
                                                        0, y + length - borderWidth, chartBackground);
        ((Graphics2D) g).setPaint(gradientPaint);
      } else {
        g.setColor(getChartBackground());
      }      
      if (Math.abs(getRangeStartAngle() - getRangeEndAngle()) <= 180) {
        if (start > end) {
          g.fillArc(x + borderWidth + 16, y + borderWidth + 16, diameter - 32, diameter - 32, start, end - start);
        } else {
          g.fillArc(x + borderWidth + 16, y + borderWidth + 16, diameter - 32, diameter - 32, start, end - start);
        }        
      } else {
        // Spans wider than 180° use a 15 px inset, so the band is one pixel narrower.
        g.fillArc(x + borderWidth + 15, y + borderWidth + 15, diameter - 30, diameter - 30, start, end - start);
      }        
    }
  }                

  private Point labelPosition(int border, int labelWidth, int labelHeight, double angle) {    
    // This brings the angle into 0..360 when the input is above −360, for picking which side of
    // the text anchors to the point.
    double degrees = (angle + 360.0) % 360.0;
    angle = angle * (Math.PI / 180.0);
    int labelX = center.x + (int) ((radius - (border + 15)) * Math.cos(angle)) - 1;
    int labelY = center.y - (int) ((radius - (border + 15)) * Math.sin(angle));

    // Inside labels sit 15 px inside the tick circle. Each octant moves the text so that it runs
    // toward the center.
    if (rangeLabelStyle == RANGE_LABEL_INSIDE) {
      if (degrees > 247.5 && degrees <= 292.5) {
        labelX -= labelWidth / 2;   // bottom
      } else if (degrees > 157.5 && degrees <= 202.5) {
        labelY += labelHeight / 2;  // left
      } else if (degrees >  112.5 && degrees <= 157.5) {
        labelY += labelHeight;
      } else if (degrees >  67.5 && degrees <= 112.5) {
        labelY += labelHeight;
        labelX -= labelWidth / 2;    // top                
      } else if (degrees >  22.5  && degrees <= 67.5) {
        labelX -= labelWidth;        // top right
        labelY += labelHeight;
      } else if ((degrees > -22.5 && degrees <= 22.5) || (degrees >  337.5 && degrees <= 382.5)) {
        labelX -= labelWidth;        // right
        labelY += labelHeight / 2;
      } else if ((degrees > -67.5 && degrees <= -22.5) || (degrees >  292.5 && degrees <= 337.5)) {
        labelX -= labelWidth;        // bottom right            
      } else if (degrees > -112.5 && degrees <= -67.5) {
        labelX -= labelWidth / 2;
      }      
    } else if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {
      // Outside labels sit 5 px beyond the radius and are moved so that they run away from the
      // gauge.
      labelX = center.x + (int) ((radius + 5) * Math.cos(angle)) - 1;
      labelY = center.y - (int) ((radius + 5) * Math.sin(angle)) + labelHeight / 2;

      if (degrees > 247.5 && degrees <= 292.5) {
        labelX -= labelWidth / 2;      // bottom
        labelY += labelHeight / 2;
      } else if (degrees > 202.5 && degrees <= 247.5) {
        labelX -= labelWidth;          // bottom left
      } else if (degrees > 157.5 && degrees <= 202.5) {
        labelX -= labelWidth;          // left
      } else if (degrees > 112.5 && degrees <= 157.5) {
        labelX -= labelWidth;          // top left
      } else if (degrees > 67.5  && degrees <= 112.5) {
        labelX -= labelWidth / 2;      // top                
        labelY -= labelHeight / 2;
      } else if (degrees > -112.5 && degrees <= -67.5) {
        labelX -= labelWidth / 2;
        labelY += labelHeight / 2;
      }
    } else if (rangeLabelStyle == RANGE_LABEL_BORDER) {
      // Border labels are centered on the middle of the outermost border band.
      labelX = center.x + (int) ((radius - borderWidth / 2) * Math.cos(angle)) - labelWidth / 2;
      labelY = center.y - (int) ((radius - borderWidth / 2) * Math.sin(angle)) + labelHeight / 2;
    }
    return new Point(labelX, labelY);
  }

  private void paintSectors(Graphics g, int x, int y, int length) {    
    int labelBuffer = 0;
    // Sectors start 17 px inside the borders. With inside labels they also leave room for the
    // widest of the two range end labels.
    int margin = borderWidth + 17;
    
    if (rangeLabelsOn && rangeLabelStyle == RANGE_LABEL_INSIDE) {
      String prefix = getLabel("rangeLabelPrefix");
      if (prefix == null) {
        prefix = "";
      }
      String postfix = getLabel("rangeLabelPostfix");
      if (postfix == null) {
        postfix = "";
      }
      FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
      // Width is measured on the plain double text, for example "100.0", not on the formatted
      // label.
      int width = Math.max(fm.stringWidth(prefix + lowerRange + postfix),
                           fm.stringWidth(prefix + range + postfix)) + 5;
      labelBuffer += width;
    }
    margin += labelBuffer;

    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    for (int n = 0; n < sectorHighlights.length; n++) {
      double[] endpoints = sectorHighlights[n];
      // Sector endpoints are range values, converted to angles like pointer values.
      int start = valueToAngle(endpoints[0]);
      int end = valueToAngle(endpoints[1]);
      int diameter = length - margin * 2;
      g.setColor(getSectorColor(n));
      g.fillArc(x + margin, y + margin, diameter, diameter, start, end - start);
    }        
    // The inner part of each sector pie is covered with the chart background, which leaves a band
    // about 16 px wide.
    margin += 16;

    int start = 270 - getRangeStartAngle();
    int end = 270 - getRangeEndAngle();
    
    Dimension size = getSize();   
    
    if (getBackground2() != null) {
      GradientPaint gradientPaint = new GradientPaint(0, 0, getBackground(), 
                                                      0, size.height, getBackground2());
      ((Graphics2D) g).setPaint(gradientPaint);
    } else {
      g.setColor(getBackground()); 
    }
    
    
    Color chartBackground = getChartBackground();
    Color backgound2 = getChartBackground2();
      
    g.setColor(chartBackground);    
    if (backgound2 != null) {
      GradientPaint gradientPaint = new GradientPaint(0, y + borderWidth, backgound2, 
                                                      0, y + length - borderWidth, chartBackground);
      ((Graphics2D) g).setPaint(gradientPaint);
    } else {
      g.setColor(getChartBackground());
    }          

    if (Math.abs(getRangeStartAngle() - getRangeEndAngle()) <= 180) {
      if (start > end) {
        g.fillArc(x + margin - 1, y + margin - 1, length - margin * 2 + 2, length - margin * 2 + 2, start, end - start);
      } else {
        g.fillArc(x + margin - 1, y + margin - 1, length - margin * 2 + 2, length - margin * 2 + 2, start, end - start);
      }
    } else {
      g.fillArc(x + margin - 1, y + margin - 1, length - margin * 2 + 2, length - margin * 2 + 2, start, end - start);
    }        
    g.setClip(clip);
  }
  
  private void paintPointers(Graphics g, int length) {
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
    // The pointer is a thin triangle. Its base is 2 × offset/3 wide, across the pointer direction
    // at the center. Example: length 280 gives offset 11, a base of about 7 px, and a tip at (280
    // − borderWidth)/2 − 15 times the pointer size.
    int offset = length / 25;        
    int pointerLength = (length - borderWidth)/2 - 15;
    for (int n = 0; n < pointerValues.length; n++) {
      float pl = pointerLength * getPointerSize(n);
      double pointer = pointerValues[n];

      // NaN marks removed pointers and gaps left by growing the arrays, and they are not drawn.
      if (new Double(pointer).isNaN()) {
        continue;
      }
            
      double angle = valueToAngle(pointer) * (Math.PI / 180.0);
      int px1 = (int) (center.x + Math.sin(angle) * offset / 3.0);
      int py1 = (int) (center.y + Math.cos(angle) * offset / 3.0);      
      int px2 = (int) (center.x - Math.sin(angle) * offset / 3.0);
      int py2 = (int) (center.y - Math.cos(angle) * offset / 3.0);

      int px3 = center.x + (int)(pl * Math.cos(angle));
      int py3 = center.y - (int)(pl * Math.sin(angle));

      int[] xs = {px1, px2, px3};
      int[] ys = {py1, py2, py3};
    
      Polygon poly = new Polygon(xs, ys, 3);
      // shift the base corner and the tip one pixel up and left
      poly.ypoints[0] = poly.ypoints[0] - 1;
      poly.ypoints[2] = poly.ypoints[2] - 1;
      poly.xpoints[0] = poly.xpoints[0] - 1;
      poly.xpoints[2] = poly.xpoints[2] - 1;

      if (pointerSelected[n] ) {
        g.setColor(getPointerColor(n).darker());
      } else {
        g.setColor(getPointerColor(n));        
      }
      g.fillPolygon(poly);
      // Polygons are kept for hit tests in getSelectedElement.
      pointerPolygons[n] = poly;
    }
    
    // The hub has radius offset − 1 and is drawn over the pointer bases.
    offset -= 1;

    g.setColor(Color.lightGray);
    g.fillArc(center.x - offset, center.y - offset, offset * 2, offset * 2, 0, 360);    
    g.setClip(clip);
  }

  protected void paintLegend(Graphics g, Legend l, Rectangle r, String[] legendLabels) {
    if (g == null || r == null || legendLabels == null) {
      return;
    }
    // Item bounds are indexed by legend item number and reused between paints. They are
    // reallocated only when the label count changes. getSelectedElement reads them for hit tests.
    if (legendItemBounds == null || legendItemBounds.length != legendLabels.length) {
      legendItemBounds = new Rectangle[legendLabels.length]; 
      for (int n = 0; n < legendItemBounds.length; n++) {
        legendItemBounds[n] = new Rectangle();  
      }
    }
    FontMetrics fm = getFontMetrics(getFont("legendFont"));              
    int rows, columns, extra = 0;
    int numLabels;

    int count = 0;
    for (int k = 0; k < legendLabels.length; k++) {
      count += (legendLabels[k] == null || legendLabels[k].equals("")) ? 0 : 1;
    }
    numLabels = Math.max(count, pointerValues.length);
    columns = l.getLegendColumns();
    int position = l.getLegendPosition();

    if (columns == 0) {
      // legend at the left or right side: one column
      if (position == 0 || position == 1) {
        columns = 1;
        rows = numLabels;
      } else {
        columns = numLabels;
        rows = 1;
      }
    } else {
      rows = numLabels  / columns;
      extra = numLabels % columns;
      if (extra > 0) {
        rows += 1;
      }
    }
    g.setFont(getFont("legendFont"));
    int x = legendBounds.x;
    int y = legendBounds.y + 1;
    int row = 0, column = 0;
    int l2 = legendLabels.length;

    // Walks the items in the same order and with the same wrap test as layoutArea. It steps by the
    // column widths and row heights recorded there.
    for (int n = 0; n < l2; n++) {
      int i = n;
      if (l.isLegendReverseOn()) {
        i = l2 - n - 1;
      }
      if (legendLabels[i] == null || legendLabels[i].equals("")) {
        continue;
      }
      if (row == rows || (row == rows - 1 && column >= extra && extra > 0)) {
        if (legendColumnWidths != null && column < legendColumnWidths.length) {
          x += legendColumnWidths[column];
        }
        y = legendBounds.y + 1;
        row = 0;
        if (column >= columns - 1) {
          break;
        }
        column++;
      }

      ((Graphics2D)g).setStroke(new BasicStroke(1.0F));
      paintLegendElement(g, l, i, x, y, legendLabels[i], fm);

      if (legendRowHeights != null) {
        y += legendRowHeights[row];
      }
      row++;
    }                                         
    g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
  }
  
  protected void paintLegendElement(Graphics g, Legend l, int number, int x, int y, 
                                    String text, FontMetrics fm) {
     int base = 6;
     String image = l.getLegendImage(number);
     
     Dimension imageSize = getImageSize(image);
     imageSize.height = imageSize.height > 0 ? imageSize.height : base;
     imageSize.width = imageSize.width > 0 ? imageSize.width : base;
     
     int dy = 3;
     int rectSize = base;

    // draw image/color
    Dimension center = getImageSize(image);
    // A loaded image with a positive size takes precedence. Otherwise the legend color is used,
    // then the pointer color with the same index.
    if (image != null && center.height > 0 && center.width > 0) {
      Image img = getImage(image);
      if (img != null) {
        g.drawImage(img, x, y + dy, this);
      }
    } else {
      Color cellColor = getLegendColor(number);
      if (cellColor == null && number < pointerColors.length) {
        cellColor = pointerColors[number];
      }
      if (cellColor == null) {
        g.setColor(getChartBackground());
      }
      g.setColor(cellColor);
      g.fillRect(x, y + dy, rectSize, rectSize);       
      g.setColor(Color.black);
      g.drawRect(x, y + dy, rectSize, rectSize);
    }
    g.setColor(getForeground());
    Color color = l.getLabelColor(number);
    if (color != null) {
      g.setColor(color);
    }
    Dimension labelSize = textSize(text, fm);
    int height = imageSize.height > 0 ? imageSize.height : 6;
    // When the swatch is shorter than the text body, the baseline is raised by descent + 1 to line
    // the text up with the swatch.
    int labelY = y + fm.getMaxAscent() + 3 - (height < (fm.getMaxAscent() - fm.getDescent()) ? fm.getDescent() + 1 : 0);
    int labelX = x + imageSize.width + 6;

    paintLabel(g, text, labelX, labelY, labelSize, -1, 0, false);
    Rectangle bounds = legendItemBounds[number];
    bounds.x = x - 3;
    bounds.y = height < (fm.getMaxAscent() - fm.getDescent()) ? y + dy - 4 : y + 3 - 3;
    bounds.width = labelSize.width + labelX - x + 6;
    bounds.height = Math.max(imageSize.height + 5, labelSize.height + 2);
    bounds.height = Math.max(bounds.height, rectSize + 6);

    // Selected items get an outline. The index is checked against pointerSelected because legend
    // items can outnumber pointers.
    if (number >= 0 && number < pointerSelected.length && pointerSelected[number]) {
      g.setColor(getForeground());
      g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }
 
  protected void paintLabel(Graphics g, String text, int x, int y, Dimension spaceAvail, int align, int dir, boolean underline) {
    FontMetrics fm = g.getFontMetrics();
    if (text != null) {
      if (dir == 0) {
        String[] tokens = Chart.getStringValues(text, "\n");
        for (int n = 0; tokens != null && n < tokens.length; n++) {
          if (tokens[n] != null && !tokens[n].equals("\n")) {
            int xx = x, yy = y;
            // align −1 is left, 1 is right and any other value centers within spaceAvail. Text is
            // drawn only for dir 0.
            if (align != -1) {
              if (align == 1) {
                xx = x + spaceAvail.width - fm.stringWidth(tokens[n]);
              } else {
                xx = x + spaceAvail.width / 2 - fm.stringWidth(tokens[n]) / 2;
              }
            }
            g.drawString(tokens[n], xx, yy);
            if (underline) {
              g.drawLine(xx, yy + 1, xx + fm.stringWidth(tokens[n]) - 2, yy + 1);
            }
          }
          // Each line moves down by maxAscent + 1, the same step textSize uses to measure
          // multi-line text.
          y += fm.getMaxAscent() + 1;
        }
      }
    }
  } 

  void paintFloatingLabel(Graphics g, String text, int x, int y, Dimension d, Color textColor, FontMetrics fm) {
    Dimension size = getSize();
    // The label is kept inside the component with a 3 px margin, whatever point it was anchored
    // to.
    x = Math.min(Math.max(x, 3), size.width - d.width - 3);
    y = Math.min(Math.max(y, fm.getAscent()), size.height - d.height + fm.getAscent() - 1);
    int h = fm.getHeight();
    int val = fm.getDescent();
    g.setColor(new Color(255, 255, 231));
    g.fillRect(x - 2, y - h + val * 2 - 1, d.width + 5, d.height);
    g.setColor(textColor);
    g.drawRect(x - 3, y - h + val * 2 - 2, d.width + 5, d.height + 1);
    paintLabel(g, text, x, y, d, 0, 0, false);    
  }

  // Maps a range value to an arc angle in Java2D degrees.
  private int valueToAngle(double value) {
    // Linear map from a value to a Java2D angle. Example: range 100, lower range 0, range angles
    // 0–360, value 50: fraction 0.5, gauge angle 180, result 270 − 180 = 90, which is straight up.
    double range = this.range - lowerRange;
    double fraction = (value - lowerRange) / range;
    return 270 - (int) (fraction * (getRangeEndAngle() - getRangeStartAngle()) + 
                         getRangeStartAngle());
  } 
  
  public int getSelectedElement(Point position, Legend l) {
    if (legendItemBounds != null && l.isLegendOn()) {
      // Legend items are tested before pointer polygons, so an overlap selects the legend item.
      for (int n = 0; n < legendItemBounds.length; n++) {
        if (legendItemBounds[n] != null && legendItemBounds[n].contains(position)) {
          return n;
        } 
      }
    }

    for (int n  = 0; n < pointerPolygons.length; n++) {
      if (pointerPolygons[n] != null && pointerPolygons[n].contains(position)) {
        return n;
      }
    }
    return -1;
  }
  
  public Image createImage(int width, int height) {
    // The BufferedImage class and its TYPE_INT_RGB constant are looked up once by reflection and
    // cached. The lookup is skipped on 1.1 runtimes.
    boolean j2 = !System.getProperty("java.version").startsWith("1.1");
    if (j2) {
      if (!imageClassChecked) {
        try {
          imageClass = Class.forName("java.awt.image.BufferedImage");        
          Class[] classes = new Class[] { int.class, int.class, int.class };
          imageConstructor = imageClass.getConstructor(classes);        
          imageTypeRgb = imageClass.getField("TYPE_INT_RGB").getInt(null); 
        } catch (ClassNotFoundException e) {  
        } catch (NoSuchMethodException e) {
          imageClass = null;
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        imageClassChecked = true;
      }
    } else {
      // no BufferedImage lookup on JDK 1.1
      imageClassChecked = true;
    }
     
    width  = Math.max(1, width);
    height = Math.max(1, height);

    Image image = null;

    if (imageClass != null) {
      try {
        Object[] objects = new Object[] { new Integer(width), new Integer(height), new Integer(imageTypeRgb) };
        image = (Image)imageConstructor.newInstance(objects);
      } catch (InstantiationException e) {        
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
    // Component.createImage returns null when the component is not displayable. A hidden Frame is
    // then given a peer just to create the image, and is reused on later calls.
    if (image == null) {
      image = super.createImage(width, height);
      if (image == null) {
        if (frame == null) {
          frame = new Frame();
        }
        frame.addNotify();
        image = frame.createImage(width, height);
        frame.removeNotify();
      }
    }
    return image;
  }

  void enableAntialiasing(Graphics g) {
    try {
      // Antialiasing is switched on by reflection. Where Java2D is missing, the call does nothing.
      Class graphics2D = Class.forName("java.awt.Graphics2D");
      Class renderingHints = Class.forName("java.awt.RenderingHints");
      Class key = Class.forName("java.awt.RenderingHints$Key");
      Class object = Class.forName("java.lang.Object");
      Method setRenderingHint = graphics2D.getMethod("setRenderingHint", new Class[] { key, object });        
      Field keyAntiAliasing = renderingHints.getField("KEY_ANTIALIASING");
      Field valueAntiAliasOn = renderingHints.getField("VALUE_ANTIALIAS_ON");        
      setRenderingHint.invoke(g, new Object[] { keyAntiAliasing.get(null), valueAntiAliasOn.get(null) });
    }
    catch (ClassNotFoundException e) { 
    } catch (NoSuchMethodException e) {
    } catch (NoSuchFieldException e) {
    } catch (IllegalAccessException e) {  
    } catch (InvocationTargetException e) {
    }    
  }

  protected int checkSelection(Point mousePoint) {        
    if (mousePoint == null) {
      return -1;
    }
  
    // Every check resets the hover, so a miss leaves hoveredPointer at −1.
    hoveredPointer = -1;
    int n = getSelectedElement(mousePoint, legend);
    if (n >= 0) {
      hoveredPointer = n;
      return n;
    }
    return -1;
  }
  
  public static String getVersion() {
    return "4.1.3";
  }

  protected void processEvent(AWTEvent e) { 
    int x = 0, y = 0;
    if (e instanceof MouseEvent) {
      x = mousePoint.x = ((MouseEvent) e).getX();
      y = mousePoint.y = ((MouseEvent) e).getY();      
    }
    switch (e.getID()) {  
      case MouseEvent.MOUSE_PRESSED: {
        Dimension size = getSize();
        int selected = checkSelection(mousePoint);
        // A press selects at most one element and deselects all the others. A miss deselects
        // everything.
        for (int n = 0; n < pointerSelected.length; n++) {
          pointerSelected[n] = false;
          if (selected >= 0 && selected < pointerSelected.length) {
            pointerSelected[selected] = true;
          }
        }        
        // A press in the bottom-left 10 px corner sets overlay.for_, and any press while it is set
        // clears it.
        if (overlay.for_) {
          overlay.for_ = false;
        } else if (x > 0 && x < 11 && (y > (size.height - 11) && y < size.height)) {
          overlay.for_ = true;
        }
        repaint();
        break;
      }
      case MouseEvent.MOUSE_MOVED: {        
        if (isFloatingLabelsOn()) {
          int oldPointer = hoveredPointer;
          checkSelection(mousePoint);
          // This builds the math angle of the mouse around the center. acos gives 0..π, and the
          // sign is flipped below the center because screen y grows downward. When dist is 0 the
          // angle is NaN and every comparison below fails.
          double dx = x - center.x;
          double dy = y - center.y;
          double dist = Math.sqrt(dx * dx + dy * dy);
          double angle = Math.acos(dx / dist);
          if (dy > 0) {
            angle = -angle;          
          }
          // Only a band of ±5 px around radius − borderWidth − 7 counts as hovering the scale.
          // That is the circle where paintRangeTicks draws ticks (size = borderWidth + 7).
          if (dist > (radius - borderWidth - 7 - 5) && dist < (radius - borderWidth - 7 + 5)) {
          	int start = 270 - getRangeStartAngle();
          	int end = 270 - getRangeEndAngle();
           	double degrees = angle * 180.0 / Math.PI; 
            // Angles below −90° are moved up by 360 so the result lies in (−90, 270], the same
            // span as 270 − range angle for range angles from 0 to 360.
            if (degrees < -90) {
              degrees = 360 + degrees;
            }
            // The match needs start ≥ end, which means the range end angle must not be smaller
            // than the range start angle.
            if (degrees <= start && degrees >= end) {
           	  hoverAngle = degrees;
              repaint();
              break;
            }
          }
          // Leaving the scale clears the hover angle and repaints once. Otherwise a repaint
          // happens only when the hovered pointer changed, so plain mouse moves do not repaint.
          if (hoverAngle != Double.MIN_VALUE) {
            hoverAngle = Double.MIN_VALUE;
            repaint();
            break;
          }
          if (oldPointer != hoveredPointer) {
            repaint();
          }
        }
        break;
      }
    }
    super.processEvent(e);
   }

  private Dimension textSize(String text, FontMetrics fm) {
    if (text == null || fm == null) {
      return new Dimension(0, 0);
    }
    Dimension d = new Dimension(0, 0);
    // Single line: width + 2 and height maxAscent + 2. Multi-line: maxAscent + 1 per line plus 1.
    // Example: 3 lines at ascent 10 give 34. Null text or metrics give 0×0.
    if (text.indexOf("\n") == -1) {
      d.width = fm.stringWidth(text) + 2;      
      d.height = fm.getMaxAscent() + 2;        
    } else {
      String[] tokens = Chart.getStringValues(text, "\n");
      for (int n = 0; tokens != null && n < tokens.length; n++) {
        d.height += fm.getMaxAscent() + 1;
        if (tokens[n] != null) {
          d.width = Math.max(d.width, fm.stringWidth(tokens[n]) + 2);                                     
        }
      }
      d.height += 1;
    }
    d.height = Math.max(d.height, fm.getMaxAscent());
    return d != null ? d : new Dimension(0, 0);
  }  
  
  protected Dimension getImageSize(String key) {
    Dimension d = new Dimension(0, 0);
    if (key != null) {
      Image img = getImage(key);
      if (img != null) {        
        // Image.getWidth/getHeight return −1 while the size is unknown. Callers treat any size ≤ 0
        // as no image.
        d.width = img.getWidth(this);
        d.height = img.getHeight(this);
      }
    }
    return d;
  }
  
  public void setEdgeColor(Color edgeColor) {
    this.edgeColor = edgeColor;
  }       
  
  public Color getEdgeColor() {
    return edgeColor;
  }       
  
  public void setGaugeAlignment(int align) {
    this.gaugeAlignment = align;
  }
  
  public int getGaugeAlignment() {
    return gaugeAlignment;     
  }
  
  public void setFloatingLabelColor(Color floatingLabelColor) {
    this.floatingLabelColor = floatingLabelColor;
  }
  
  public Color getFloatingLabelColor() {
    return floatingLabelColor;     
  }
}
