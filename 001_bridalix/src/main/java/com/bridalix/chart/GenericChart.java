package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
<p>The abstract base class of all charts: {@link Chart} and its subclasses, and the plotter chart.</p>

<p>A GenericChart holds what every chart shares: the grid, the legend, the renderers, keyed fonts, labels
and images, custom labels, overlay charts, the title and the 3D, zoom and servlet modes. Painting computes
the graph bounds and hands the drawing to the chart's renderer.</p>
*/

public abstract class GenericChart extends Component
{
  // The default sample colors, used when no sample colors are set.

  static final Color[] DEFAULT_SAMPLE_COLORS = {new Color(132,130,255),new Color(132,32,99),new Color(255,255,198),
    new Color(165,227,231),new Color(99,0,132),new Color(255,130,132),new Color(0,130,198),new Color(198,195,255),
    new Color(0,0,132),new Color(255,0,255),new Color(255,255,0),new Color(0,255,255)};

  // The renderers and the objects they draw...

  protected ChartRenderer renderer;
  protected Grid grid;
  protected GridRenderer gridRenderer;
  protected Legend legend;
  protected LegendRenderer legendRenderer;
  protected String chartType;

  // ...and the flags that tell paint what must be done again. skipRender is only ever cleared, by
  // the grid renderer; nothing reads it.

  protected boolean needRender = true;
  protected boolean needChartCalculation = true;
  protected boolean needGraphBounds = true;
  boolean skipRender;

  protected Cursor old_cursor,new_cursor;
  protected boolean[] legendSelection;
  protected String dragged_label;
  protected boolean displayVersionOn = true;

  Vector overlayCharts;
  Hashtable labelCache,labelSizeCache;
  boolean clickSelectionEnabled;
  boolean multiSeriesOn;
  int depth3D = -1;
  Point depth3dPoint;
  String backgroundImageKey;

  // The custom labels, keyed by label name.

  String[] labelKeys;
  Hashtable labelTexts,labelXValues,labelYValues,labelSeries,labelSamples,labelResolveStrings,labelURLs;

  private Hashtable fonts,labels,labelAngles,labelColors,images;
  private Rectangle graphBounds;
  private Dimension graphBoundsSize;
  private boolean automaticRepaintOn,titleOn,frameOn,display3dOn,zoomOn,servletModeOn,antialiasingOn,autoLabelSpacingOn;
  private boolean floatingOnLegendOn;
  private String title;
  private Color chartForeground,chartBackground;
  private String thousandsDelimiter;
  private NumberFormat numberFormat;
  private double[] overlayInsets;
  private boolean[] overlayChartOn;
  private Point dragOffset;
  private Frame frame;
  private EvaluationBanner banner;

  /**
  Creates a chart with an empty grid and legend.
  */

  public GenericChart()
  {
    legend = new Legend();
    legendRenderer = new LegendRenderer(this);
    grid = new Grid(this);
    overlayCharts = new Vector();
    overlayChartOn = new boolean[0];
    overlayInsets = new double[4];
    legendSelection = new boolean[0];
    labelCache = new Hashtable();
    labelSizeCache = new Hashtable();
    depth3dPoint = new Point();
    backgroundImageKey = "gridimage";
    labelKeys = new String[0];
    labelTexts = new Hashtable(); labelXValues = new Hashtable(); labelYValues = new Hashtable();
    labelSeries = new Hashtable(); labelSamples = new Hashtable(); labelResolveStrings = new Hashtable();
    labelURLs = new Hashtable();
    fonts = new Hashtable(); labels = new Hashtable(); labelAngles = new Hashtable(); images = new Hashtable();
    labelColors = new Hashtable();
    numberFormat = NumberFormat.getInstance();
    new_cursor = Renderer.DEFAULT_CURSOR;
    clickSelectionEnabled = true;
    automaticRepaintOn = true;
    antialiasingOn = true;
    floatingOnLegendOn = true;
    setBackground(Color.white);
    setForeground(Color.black);
    setFont(new Font("Arial",Font.PLAIN,11));
    setFont("titleFont",new Font("Arial",Font.BOLD,14));
    try
    {
      banner = new EvaluationBanner();
      banner.productName = getVersion();
    }
    catch (Throwable t)
    {
      throw new IllegalAccessError("No valid license");
    }
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
  }

  /**
  Resets the labels, images, custom labels and overlays of this chart.
  */

  public void reset()
  {
    labels.clear(); labelAngles.clear(); labelColors.clear(); images.clear();
    labelKeys = new String[0];
    labelTexts.clear(); labelXValues.clear(); labelYValues.clear(); labelURLs.clear();
    labelCache.clear(); labelSizeCache.clear();
    clearAngledLabelCache();
    overlayCharts.removeAllElements();
    overlayChartOn = new boolean[0];
    if (renderer != null) renderer.reset();
    needRender = needChartCalculation = needGraphBounds = true;
    autoRepaint();
  }

  /** Repaints the chart if automatic repainting is on. */

  public void autoRepaint()
  {
    if (automaticRepaintOn) repaint();
  }

  public void setAutomaticRepaintOn(boolean on)
  {
    automaticRepaintOn = on;
  }

  void clearAngledLabelCache()
  {
    Renderer.fifo_clear();
  }

  /** Prints the chart without the off-screen buffer. */

  public void update(Graphics g)
  {
    paint(g);
  }

  /**
  Paints the chart: computes the graph bounds when they are out of date, checks the data and lets the
  renderer draw. The evaluation banner is painted on top.
  */

  public void paint(Graphics g)
  {
    if ((g == null) || (renderer == null)) return;
    Dimension size = getSize();
    if (needGraphBounds || (graphBounds == null) || !size.equals(graphBoundsSize))
    {
      graphBoundsSize = size;
      // A margin of 10 pixels keeps the axis labels and the legend inside the chart.
      Rectangle bounds = new Rectangle(10,10,size.width-20,size.height-20);
      renderer.calculateGraphBounds(bounds);
      graphBounds = bounds;
      needGraphBounds = false;
      needChartCalculation = true;
      needRender = true;
    }
    if (needChartCalculation)
    {
      renderer.checkDataIntegrity();
      for (int i=0;i<renderer.overlayRenderers.size();++i)
        if (renderer.overlayRenderers.elementAt(i) != null) ((ChartRenderer) renderer.overlayRenderers.elementAt(i)).checkDataIntegrity();
    }
    renderer.render(g);
    // The data is calculated (pies lay out their slices while drawing), so the next paint keeps it.
    needChartCalculation = false;
    if (frameOn)
    {
      g.setColor(getChartForeground());
      g.drawRect(0,0,size.width-1,size.height-1);
    }
    banner.paint(g,size);
  }

  protected void processEvent(AWTEvent e)
  {
    // A press in the bottom left corner shows the full evaluation banner, the next press hides it.
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      int x = ((MouseEvent) e).getX(),y = ((MouseEvent) e).getY(),h = getSize().height;
      if (banner.registered) banner.registered = false;
      else if ((x > 0) && (x < 11) && (y > h-11) && (y < h)) banner.registered = true;
      repaint();
    }
    super.processEvent(e);
  }

  /** Returns the preferred size of a chart, 300 by 200 pixels, as for the plotter and gauge charts. */

  public Dimension getPreferredSize()
  {
    return new Dimension(300,200);
  }

  public Dimension getMinimumSize()
  {
    return new Dimension(100,70);
  }

  /** Hook run on the off-screen image after rendering. */

  protected void renderOffScreen(Graphics g)
  {
  }

  // Number formatting...

  /**
  Formats a number with the given number of decimals, grouped by the thousands delimiter.
  */

  public synchronized String formatNumber(double value,int decimals)
  {
    numberFormat.setMinimumFractionDigits(Math.max(decimals,0));
    numberFormat.setMaximumFractionDigits(Math.max(decimals,0));
    numberFormat.setGroupingUsed(!"off".equalsIgnoreCase(thousandsDelimiter));
    String s = numberFormat.format(value);
    if ((thousandsDelimiter == null) || "off".equalsIgnoreCase(thousandsDelimiter)) return s;
    char grouping = ((java.text.DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator();
    return s.replace(grouping,thousandsDelimiter.charAt(0));
  }

  /**
  Sets the thousands delimiter: one character, "off" for none, null for the locale's.
  */

  public void setThousandsDelimiter(String delimiter)
  {
    thousandsDelimiter = ((delimiter == null) || (delimiter.length() == 0)) ? null : delimiter.trim().equalsIgnoreCase("off") ? "off" : delimiter.substring(0,1);
    needRender = true;
    autoRepaint();
  }

  // Colors, fonts, labels and images, keyed by name...

  public Color getChartForeground()
  {
    return (chartForeground != null) ? chartForeground : getForeground();
  }

  public void setChartForeground(Color color)
  {
    chartForeground = color;
    needRender = true;
    autoRepaint();
  }

  public Color getChartBackground()
  {
    return (chartBackground != null) ? chartBackground : getBackground();
  }

  public void setChartBackground(Color color)
  {
    chartBackground = color;
    needRender = true;
    autoRepaint();
  }

  /** Returns the font set for the key, or the chart's font. */

  public Font getFont(String key)
  {
    Font font = (key == null) ? null : (Font) fonts.get(key.toLowerCase());
    return (font != null) ? font : getFont();
  }

  public void setFont(String key,Font font)
  {
    if (font == null) fonts.remove(key.toLowerCase()); else fonts.put(key.toLowerCase(),font);
    labelSizeCache.clear();
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public String getLabel(String key)
  {
    return (String) labels.get(key.toLowerCase());
  }

  public void setLabel(String key,String label)
  {
    if (label == null) labels.remove(key.toLowerCase()); else labels.put(key.toLowerCase(),label);
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public int getLabelAngle(String key)
  {
    Integer angle = (Integer) labelAngles.get(key.toLowerCase());
    return (angle != null) ? angle.intValue() : 0;
  }

  public void setLabelAngle(String key,int angle)
  {
    labelAngles.put(key.toLowerCase(),new Integer(angle));
    clearAngledLabelCache();
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public void addImage(String key,Image image)
  {
    if (image == null) images.remove(key); else images.put(key,image);
    needRender = true;
    autoRepaint();
  }

  public Image getImage(String key)
  {
    return (key == null) ? null : (Image) images.get(key);
  }

  /**
  Creates an image, falling back to a frame's peer where the component has none.
  */

  public Image createImage_oldstyle(int width,int height)
  {
    width = Math.max(1,width);
    height = Math.max(1,height);
    Image image = super.createImage(width,height);
    if (image == null)
    {
      if (frame == null) {frame = new Frame(); frame.addNotify();}
      image = frame.createImage(width,height);
    }
    return image;
  }

  // Custom labels: free text at a pixel position, whose y is the text's baseline...

  /**
  Sets a custom label at the given position; a null text removes it.
  */

  public void setLabel(String key,String text,int x,int y)
  {
    Vector keys = new Vector();
    for (int i=0;i<labelKeys.length;++i) if (!labelKeys[i].equals(key)) keys.addElement(labelKeys[i]);
    if (text != null)
    {
      keys.addElement(key);
      labelTexts.put(key,text);
      labelXValues.put(key,new Double(x));
      labelYValues.put(key,new Double(y));
    }
    labelKeys = new String[keys.size()];
    keys.copyInto(labelKeys);
    autoRepaint();
  }

  public void setLabelURL(String key,String url)
  {
    if (url == null) labelURLs.remove(key); else labelURLs.put(key,url);
  }

  public Rectangle getLabelBounds(String key)
  {
    Double x = (Double) labelXValues.get(key),y = (Double) labelYValues.get(key);
    String text = (String) labelTexts.get(key);
    if ((x == null) || (y == null) || (text == null)) return null;
    FontMetrics fm = getFontMetrics(getFont(key));
    Dimension size = renderer.getLabelSize(text,fm);
    return new Rectangle(x.intValue(),y.intValue()-fm.getAscent()-1,size.width+4,size.height+2);
  }

  /** Returns the color of a custom label, or the chart's foreground when none is set. */

  public Color getLabelColor(String key)
  {
    Color color = (Color) labelColors.get(key.toLowerCase());
    return (color != null) ? color : getChartForeground();
  }

  public void setLabelColor(String key,Color color)
  {
    if (color == null)
      labelColors.remove(key.toLowerCase());
    else
      labelColors.put(key.toLowerCase(),color);
    autoRepaint();
  }

  /** Returns the key of the custom label at the point, or null. */

  public String getLabelAtPoint(int x,int y)
  {
    for (int i=labelKeys.length-1;i>=0;--i)
    {
      Rectangle bounds = getLabelBounds(labelKeys[i]);
      if ((bounds != null) && bounds.contains(x,y)) return labelKeys[i];
    }
    return null;
  }

  /**
  Drags custom labels with the mouse, and shows the hand cursor over a label with a URL.
  */

  protected void handleCustomLabels(AWTEvent e)
  {
    MouseEvent m = (MouseEvent) e;
    String key = getLabelAtPoint(m.getX(),m.getY());
    switch (e.getID())
    {
      case MouseEvent.MOUSE_PRESSED :
        dragged_label = key;
        if (key != null) dragOffset = new Point(m.getX()-((Double) labelXValues.get(key)).intValue(),m.getY()-((Double) labelYValues.get(key)).intValue());
        break;
      case MouseEvent.MOUSE_DRAGGED :
        if (dragged_label != null)
        {
          labelXValues.put(dragged_label,new Double(m.getX()-dragOffset.x));
          labelYValues.put(dragged_label,new Double(m.getY()-dragOffset.y));
          repaint();
        }
        break;
      case MouseEvent.MOUSE_MOVED :
        if ((key != null) && (labelURLs.get(key) != null)) new_cursor = Renderer.HAND_CURSOR;
    }
  }

  // Title, legend and modes...

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public boolean isTitleOn()
  {
    return titleOn;
  }

  public void setTitleOn(boolean on)
  {
    titleOn = on;
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  /** Returns the version of the chart library. */

  public static String getVersion()
  {
    return "3.5";
  }

  public boolean isLegendOn()
  {
    return legend.isLegendOn();
  }

  public void setLegendOn(boolean on)
  {
    legend.setLegendOn(on);
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public void setLegendPosition(int position)
  {
    legend.setLegendPosition(position);
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public String getLegendImage(int index)
  {
    return legend.getLegendImage(index);
  }

  public boolean is3DModeOn()
  {
    return display3dOn;
  }

  public void set3DModeOn(boolean on)
  {
    display3dOn = on;
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  /** Shows or hides the frame around the graph area. */

  public void setFrameOn(boolean on)
  {
    frameOn = on;
    repaint();
  }

  public boolean isZoomOn()
  {
    return zoomOn;
  }

  public void setZoomOn(boolean on)
  {
    zoomOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isServletModeOn()
  {
    return servletModeOn;
  }

  public void setServletModeOn(boolean on)
  {
    servletModeOn = on;
  }

  public boolean isAntialiasingOn()
  {
    return antialiasingOn;
  }

  public void setAntialiasingOn(boolean on)
  {
    antialiasingOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isMultiSeriesOn()
  {
    return multiSeriesOn;
  }

  public void setMultiSeriesOn(boolean on)
  {
    multiSeriesOn = on;
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  public boolean isAutoLabelSpacingOn()
  {
    return autoLabelSpacingOn;
  }

  public void setAutoLabelSpacingOn(boolean on)
  {
    autoLabelSpacingOn = on;
    needRender = true;
    autoRepaint();
  }

  /** Shows or hides the floating labels of a series or sample while the mouse is over its legend entry. */

  public void setFloatingOnLegendOn(boolean on)
  {
    floatingOnLegendOn = on;
    autoRepaint();
  }

  public boolean isFloatingOnLegendOn()
  {
    return floatingOnLegendOn;
  }

  // Only line charts draw sample highlights; the legend shows a color box for the others.

  public boolean isSampleHighlightOn(int series)
  {
    return false;
  }

  // Overlay charts...

  /**
  Adds a chart that is drawn over this one, in the same graph area and on the same ranges.
  */

  public void addOverlayChart(GenericChart chart)
  {
    chart.grid = grid;
    overlayCharts.addElement(chart);
    renderer.addOverlayRenderer(chart.renderer);
    boolean[] on = new boolean[overlayCharts.size()];
    System.arraycopy(overlayChartOn,0,on,0,overlayChartOn.length);
    on[on.length-1] = true;
    overlayChartOn = on;
    needRender = needChartCalculation = true;
    autoRepaint();
  }

  public GenericChart getOverlayChart(int index)
  {
    return ((index >= 0) && (index < overlayCharts.size())) ? (GenericChart) overlayCharts.elementAt(index) : null;
  }

  public boolean isOverlayChartOn(int index)
  {
    return (index >= 0) && (index < overlayChartOn.length) && overlayChartOn[index];
  }

  /**
  Returns the inset of overlay charts at a side (0 left, 1 right, 2 top, 3 bottom), as a fraction of
  the data area.
  */

  public double getOverlayInsets(int side)
  {
    return overlayInsets[side];
  }

  public void setOverlayInsets(int side,double inset)
  {
    overlayInsets[side] = inset;
    needRender = needChartCalculation = true;
    autoRepaint();
  }

  // The graph area and external drawing...

  public void setExternalGraphics(Graphics g,Image image)
  {
    renderer.setExternalGraphics(g,image);
    autoRepaint();
  }

  public Rectangle getGraphBounds()
  {
    return graphBounds;
  }

  public Rectangle getTotalGraphBounds()
  {
    return gridRenderer.getTotalGraphBounds();
  }

  public Grid getGrid()
  {
    return grid;
  }

  public Grid getChartGrid()
  {
    return grid;
  }

  public Insets getGraphInsets()
  {
    return grid.getGraphInsets();
  }

  public void setNeedChartCalculation(boolean need)
  {
    needChartCalculation = need;
  }

  // The data, as each chart keeps it...

  public abstract int getSeriesCount();

  public abstract int getSampleCount();

  public abstract boolean isSeriesEmpty(int series);

  public String[] getLegendLabels()
  {
    return legend.getLegendLabels();
  }

  public Color getLegendColor(int index)
  {
    return legend.getLegendColor(index);
  }

  // The plotter keeps no change time, so its data may be new at any paint and is drawn anew each time.

  public boolean hasDataChangedSince(long time)
  {
    return true;
  }

  protected abstract double getHighestValue(int range);

  protected abstract double getLowestValue(int range);

  protected abstract String constructLabel(int series,int sample,int labelPosition,boolean locationCorrect,
      String ordinalLabel);

  public abstract void setSelection(int series,int sample,boolean selected,boolean exclusive,boolean notify);
}
