package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
<p>A pie chart. A single series is drawn as one pie whose slices are its samples; with several
series each sample is a pie whose slices are the values of the series.</p>

<p>Slices are proportional to their share of the positive values of their pie. Labels may show the
sample, series and value of each slice and its percentage, inside, beside or pointing at the pie.
In 3D mode the pie is tilted by an angle and given a depth.</p>
*/

public class PieChart extends Chart
{
  // Set false by the renderer once a drag that turns a pie has lasted more than 150 ms.

  boolean fastRenderingOn;

  // The 3D tilt in degrees and the depth as a fraction of the pie width...

  private double angle,depth;

  // ...the distance a selected slice is moved out when the selection style is detached, and the
  // distances of slices detached for good, keyed by "series_sample"...

  private double detachedDistance;
  private Hashtable detachedSlices;

  // ...the percentage labels, the labels below the pies and the slice separators...

  private boolean percentLabelsOn,pieLabelsOn,sliceSeperatorOn,pieRotationOn;
  private int percentLabelStyle,percentDecimalCount,selectionStyle;
  private Color sliceSeperatorColor;

  // ...and the colors of the inside, outside and pointing labels, keyed by style and pie index.

  private Hashtable pieLabelColors;

  /** Creates a pie chart with one series of one sample. */

  public PieChart()
  {
    super(1,1);
    angle = 20;
    depth = 0.4;
    detachedDistance = 0.2;
    detachedSlices = new Hashtable();
    pieLabelColors = new Hashtable();
    sliceSeperatorOn = true;
    chartType = "pie";
    renderer = new PieChartRenderer(this);
  }

  /**
  Adds the percentage of the slice to the label when percentage labels are on at this position.
  */

  protected String constructLabel(int seriesIndex,int sampleIndex,int labelPosition,boolean seriesLabelLocationCorrect,String ordinalLabel)
  {
    String label = super.constructLabel(seriesIndex,sampleIndex,labelPosition,seriesLabelLocationCorrect,ordinalLabel);
    if ((label == null) || (!percentLabelsOn) || (percentLabelStyle != labelPosition)) return label;

    String percent = formatNumber(getPercentage(seriesIndex,sampleIndex),percentDecimalCount)+"%";
    if ((label.length() == 0) || (label.endsWith("\n"))) return label+percent;
    return label+((labelPosition == FLOATING) ? " : " : ":")+percent;
  }

  /**
  Returns the share of a slice in its pie, in percent. Only positive values count, as for the
  slice angles.
  */

  private double getPercentage(int seriesIndex,int sampleIndex)
  {
    int seriesCount = getSeriesCount();
    int slices = (seriesCount == 1) ? getSampleCount() : seriesCount;
    double total = 0;
    for (int i=0;i<slices;++i)
    {
      double value = (seriesCount == 1) ? getSampleValue(0,i) : getSampleValue(i,sampleIndex);
      if (value > 0) total += value;
    }
    return (total > 0) ? 100*getSampleValue(seriesIndex,sampleIndex)/total : 0;
  }

  /**
  Returns the outline of a slice as computed by the last paint, for image maps.

  @param         series         the zero-based index of the series.
  @param         sample         the zero-based index of the sample.
  */

  public Polygon getSlicePolygon(int series,int sample)
  {
    return ((PieChartRenderer) renderer).getSlicePolygon(series,sample);
  }

  /** A pie has no axes: the legend is placed beside the graph bounds, as for the plotter. */

  public Rectangle getTotalGraphBounds()
  {
    return getGraphBounds();
  }

  // Percentage and pie labels...

  public void setPercentLabelsOn(boolean on)
  {
    percentLabelsOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isPercentLabelsOn()
  {
    return percentLabelsOn;
  }

  /**
  Sets the position of the percentage labels, one of the label positions INSIDE, OUTSIDE (beside
  the pie), FLOATING and POINTING.
  */

  public void setPercentLabelStyle(int style)
  {
    percentLabelStyle = style;
    needRender = true;
    autoRepaint();
  }

  public int getPercentLabelStyle()
  {
    return percentLabelStyle;
  }

  public void setPercentDecimalCount(int decimalCount)
  {
    percentDecimalCount = decimalCount;
    needRender = true;
    autoRepaint();
  }

  /** Turns the label below each pie on or off: the series label, or the sample label of each pie. */

  public void setPieLabelsOn(boolean on)
  {
    pieLabelsOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isPieLabelsOn()
  {
    return pieLabelsOn;
  }

  /**
  Sets the color of the inside labels of a pie.

  @param         pie            the zero-based index of the pie, or -1 for all pies.
  @param         color          the color, or null for black or white by the slice color.
  */

  public void setInsideLabelColor(int pie,Color color)
  {
    setPieLabelColor("inside"+pie,color);
  }

  public Color getInsideLabelColor(int pie)
  {
    return (Color) pieLabelColors.get("inside"+pie);
  }

  /** Sets the color of the labels beside a pie, or of all pies with -1. */

  public void setOutsideLabelColor(int pie,Color color)
  {
    setPieLabelColor("outside"+pie,color);
  }

  public Color getOutsideLabelColor(int pie)
  {
    return (Color) pieLabelColors.get("outside"+pie);
  }

  /** Sets the color of the pointing labels of a pie, or of all pies with -1. */

  public void setPointingLabelColor(int pie,Color color)
  {
    setPieLabelColor("pointing"+pie,color);
  }

  public Color getPointingLabelColor(int pie)
  {
    return (Color) pieLabelColors.get("pointing"+pie);
  }

  private void setPieLabelColor(String key,Color color)
  {
    if (color == null) pieLabelColors.remove(key); else pieLabelColors.put(key,color);
    needRender = true;
    autoRepaint();
  }

  // Slices...

  public void setSliceSeperatorOn(boolean on)
  {
    sliceSeperatorOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isSliceSeperatorOn()
  {
    return sliceSeperatorOn;
  }

  /** Sets the color of the lines between slices, or null for a darker slice color. */

  public void setSliceSeperatorColor(Color color)
  {
    sliceSeperatorColor = color;
    needRender = true;
    autoRepaint();
  }

  public Color getSliceSeperatorColor()
  {
    return sliceSeperatorColor;
  }

  /**
  Sets how a selected slice is shown: PieChartRenderer.SELECTION_STYLE_TRIANGLE (a darker wedge),
  SELECTION_STYLE_CIRCLE (a dot) or SELECTION_STYLE_DETACHED (moved out of the pie).
  */

  public void setSelectionStyle(int style)
  {
    selectionStyle = style;
    needRender = true;
    autoRepaint();
  }

  public int getSelectionStyle()
  {
    return selectionStyle;
  }

  /**
  Sets the distance a selected slice is moved out in the detached selection style, as a fraction
  of the pie width.
  */

  public void setDetachedDistance(double distance)
  {
    detachedDistance = distance;
    needRender = true;
    autoRepaint();
  }

  public double getDetachedDistance()
  {
    return detachedDistance;
  }

  /**
  Moves slices out of a pie for good.

  @param         pie            the zero-based index of the pie, or -1 for all pies. A single series
                                is one pie; with several series each sample is a pie.
  @param         distances      the distance of each slice as a fraction of the pie width, 0 to keep
                                the slice in.
  */

  public void setDetachedSlices(int pie,double[] distances)
  {
    boolean single = (getSeriesCount() == 1);
    int last = ((pie == -1) && (!single)) ? getSampleCount()-1 : Math.max(pie,0);
    for (int p=Math.max(pie,0);p<=last;++p)
      for (int i=0;i<distances.length;++i)
        detachedSlices.put(single ? "0_"+i : i+"_"+p,new Double(distances[i]));
    needRender = true;
    autoRepaint();
  }

  public double getDetachedSlice(int series,int sample)
  {
    Double distance = (Double) detachedSlices.get(series+"_"+sample);
    return (distance != null) ? distance.doubleValue() : 0;
  }

  // 3D and rotation...

  /** Sets the tilt of the pie in 3D mode, in degrees. */

  public void setAngle(int angle)
  {
    this.angle = angle;
    needRender = true;
    autoRepaint();
  }

  public double getAngle()
  {
    return angle;
  }

  /** Sets the depth of the pie in 3D mode, as a fraction of its width. */

  public void setDepth(double depth)
  {
    this.depth = depth;
    needRender = true;
    autoRepaint();
  }

  public double getDepth()
  {
    return depth;
  }

  /** Lets the user turn a pie by dragging a slice. */

  public void setPieRotationOn(boolean on)
  {
    pieRotationOn = on;
  }

  protected void processEvent(AWTEvent e)
  {
    if ((pieRotationOn) && (e instanceof MouseEvent) && (renderer != null)) ((PieChartRenderer) renderer).handlePieRotation(e);
    super.processEvent(e);
  }
}
