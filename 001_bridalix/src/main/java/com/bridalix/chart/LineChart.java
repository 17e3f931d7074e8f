package com.bridalix.chart;

import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

/**
<p>A line chart: each series is drawn as a line through its sample points, flat, stacked or in 3D.</p>

<p>Line width, dash stroke, connected lines and sample highlights (the markers at the sample points)
are set per series. A series index of -1 sets the value for all series; a value set for one series
overrides it.</p>
*/

public class LineChart extends Chart
{
  // The fills between pairs of series: {from,to} per entry, and the color of each entry (null for
  // light gray).

  int[][] areaFillSeries;
  Color[] areaFillColors;

  // ...true if the series are stacked on top of each other...

  private boolean stackedOn;

  // ...and the per series settings, keyed by name and "name_series"; the bare name holds the value
  // for all series.

  private Hashtable seriesSettings;

  /** Creates a line chart with one series of one sample and a range of 100. */

  public LineChart()
  {
    this(1,1,100.0d);
  }

  /**
  Creates a line chart with the given number of series and samples.

  @param         series         the number of series (lines).
  @param         samples        the number of samples of each series.
  @param         range          the upper limit of the range.
  */

  public LineChart(int series,int samples,double range)
  {
    super(series,samples);
    seriesSettings = new Hashtable();
    chartType = "line";
    // Sample labels go under the sample axis: the line renderer draws none inside the lines.
    sampleLabelStyle = BELOW;
    renderer = new LineChartRenderer(this);
    setRange(0,range);
  }

  // The per series settings...

  private Object getSetting(String name,int series)
  {
    Object value = seriesSettings.get(name+"_"+series);
    return (value != null) ? value : seriesSettings.get(name);
  }

  private void setSetting(String name,int series,Object value)
  {
    // -1 replaces the values set for single series.
    if (series == -1)
    {
      for (Enumeration e = seriesSettings.keys();e.hasMoreElements();)
      {
        String key = (String) e.nextElement();
        if (key.startsWith(name+"_")) seriesSettings.remove(key);
      }
    }
    String key = (series == -1) ? name : name+"_"+series;
    if (value == null) seriesSettings.remove(key); else seriesSettings.put(key,value);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Sets the width of the line of a series in pixels. The default is 1; 0 draws no line.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         width          the line width.
  */

  public void setLineWidth(int series,int width)
  {
    setSetting("lineWidth",series,new Integer(width));
  }

  public int getLineWidth(int series)
  {
    Integer width = (Integer) getSetting("lineWidth",series);
    return (width != null) ? width.intValue() : 1;
  }

  /**
  Sets the dash pattern of the line of a series: alternate lengths of dash and gap in pixels.
  Stacked and 3D lines are always solid.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         stroke         the pattern, or null for a solid line.
  */

  public void setLineStroke(int series,int[] stroke)
  {
    setSetting("lineStroke",series,stroke);
  }

  public int[] getLineStroke(int series)
  {
    return (int[]) getSetting("lineStroke",series);
  }

  /**
  Turns the line of a series on or off. Without the line only the sample highlights are drawn.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         on             false to hide the line.
  */

  public void setSeriesLineOn(int series,boolean on)
  {
    setSetting("seriesLineOn",series,new Boolean(on));
  }

  public boolean isSeriesLineOn(int series)
  {
    return !Boolean.FALSE.equals(getSetting("seriesLineOn",series));
  }

  /**
  Sets whether the line of a series bridges missing values, joining the samples on either side.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         on             true to connect the lines.
  */

  public void setConnectedLinesOn(int series,boolean on)
  {
    setSetting("connectedLinesOn",series,new Boolean(on));
  }

  public boolean isConnectedLinesOn(int series)
  {
    return Boolean.TRUE.equals(getSetting("connectedLinesOn",series));
  }

  /**
  Turns the sample highlights of a series on or off.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         on             true to mark the sample points.
  @see           #setSampleHighlightStyle(int series,int style)
  */

  public void setSampleHighlightOn(int series,boolean on)
  {
    setSetting("sampleHighlightOn",series,new Boolean(on));
  }

  /**
  Returns true if the samples of a series are highlighted, because highlights are on or an image
  is set for the series or for all series.
  */

  public boolean isSampleHighlightOn(int series)
  {
    return Boolean.TRUE.equals(getSetting("sampleHighlightOn",series)) || (getSampleHighlightImage(series,-1) != null) || (getSampleHighlightImage(-1,-1) != null);
  }

  /** Returns true if the sample is highlighted: its series is, or an image is set for the sample. */

  public boolean isSampleHighlightOn(int series,int sample)
  {
    return isSampleHighlightOn(series) || (getSampleHighlightImage(series,sample) != null);
  }

  /**
  Sets the shape of the sample highlights of a series: 0-2 circles, 3-5 squares and 6-8 diamonds,
  each outlined, outlined on the background or filled.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         style          the highlight style.
  */

  public void setSampleHighlightStyle(int series,int style)
  {
    setSetting("sampleHighlightStyle",series,new Integer(style));
  }

  public int getSampleHighlightStyle(int series)
  {
    Integer style = (Integer) getSetting("sampleHighlightStyle",series);
    return (style != null) ? style.intValue() : 0;
  }

  /**
  Sets the size of the sample highlights of a series in pixels. The default is 7.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         size           the highlight size.
  */

  public void setSampleHighlightSize(int series,int size)
  {
    setSetting("sampleHighlightSize",series,new Integer(size));
  }

  public int getSampleHighlightSize(int series)
  {
    Integer size = (Integer) getSetting("sampleHighlightSize",series);
    return (size != null) ? size.intValue() : 7;
  }

  /**
  Sets the image drawn as the highlight of a sample. The image itself is added to the chart with
  addImage under the same key.

  @param         series         the zero-based index of the series, or -1 for all series.
  @param         sample         the zero-based index of the sample, or -1 for all samples.
  @param         key            the key of the image, or null to remove it.
  */

  public void setSampleHighlightImage(int series,int sample,String key)
  {
    if (key == null) seriesSettings.remove("sampleHighlightImage_"+series+"_"+sample);
    else seriesSettings.put("sampleHighlightImage_"+series+"_"+sample,key);
    needRender = true;
    autoRepaint();
  }

  /** Returns the image key set for exactly this series and sample, or null. */

  public String getSampleHighlightImage(int series,int sample)
  {
    return (String) seriesSettings.get("sampleHighlightImage_"+series+"_"+sample);
  }

  /**
  Fills the area between two series, in flat charts that are not stacked.

  @param         index          the zero-based index of the fill; fills are painted in index order.
  @param         fromSeries     the zero-based index of one series.
  @param         toSeries       the zero-based index of the other series.
  @param         color          the fill color, or null for light gray.
  */

  public void setAreaFill(int index,int fromSeries,int toSeries,Color color)
  {
    if ((areaFillSeries == null) || (areaFillSeries.length <= index))
    {
      int[][] series = new int[index+1][];
      Color[] colors = new Color[index+1];
      if (areaFillSeries != null)
      {
        System.arraycopy(areaFillSeries,0,series,0,areaFillSeries.length);
        System.arraycopy(areaFillColors,0,colors,0,areaFillColors.length);
      }
      areaFillSeries = series;
      areaFillColors = colors;
    }
    areaFillSeries[index] = new int[] {fromSeries,toSeries};
    areaFillColors[index] = color;
    needRender = true;
    autoRepaint();
  }

  // Stacking and scrolling...

  /**
  Stacks the series: each series is drawn on top of the one before it, as a filled band.

  @param         on             true to stack the series.
  */

  public void setStackedOn(boolean on)
  {
    stackedOn = on;
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  public boolean isStackedOn()
  {
    return stackedOn;
  }

  /** Returns true if the last sample with a value is aligned with the right edge of the graph. */

  public boolean isRightToLeftScrollingOn()
  {
    return grid.isRightToLeftScrollingOn();
  }

  /**
  Returns the pixel position where a sample is drawn, as computed by the last paint, or null if
  there is no such sample.

  @param         series         the zero-based index of the series.
  @param         sample         the zero-based index of the sample.
  */

  public Point getSamplePoint(int series,int sample)
  {
    int[][][] points = ((LineChartRenderer) renderer).samplePoints;
    if ((points == null) || (series < 0) || (series >= points.length) || (sample < 0) || (sample >= points[series].length)) return null;
    // In 3D the lines are drawn to the left of the calculated points, by the depth.
    Point point = new Point(points[series][sample][0],points[series][sample][1]);
    if (is3DModeOn()) point.x -= renderer.depth3dPoint.x;
    return point;
  }
}
