package com.bridalix.chart;

import java.awt.Color;
import java.awt.Rectangle;

/**
<p>A bar chart. Its series are drawn as clustered, stacked or overlapped bars, vertical or horizontal,
optionally in 3D. Bars may carry bar labels, which replace the sample labels under the bars.</p>
*/

public class BarChart extends Chart
{
  // The bar type, the part of a sample's room filled by its bars...

  private int barType;
  private double barWidth;

  // ...the bar labels and their colors...

  private String[] barLabels;
  private Color[] barLabelColors;

  // ...and the bar colors and outline.

  private boolean multiColorOn;
  private boolean barOutlineOn;
  private Color barOutlineColor;

  /** Creates a bar chart with one series of one sample. */

  public BarChart()
  {
    this(1,0);
  }

  /**
  Creates a bar chart with one series of the given number of samples, and the given upper range.

  @param         samples        the number of samples.
  @param         range          the upper range.
  */

  public BarChart(int samples,double range)
  {
    super(1,samples);
    renderer = new BarChartRenderer(this);
    chartType = "bar";
    barWidth = 0.4;
    barOutlineOn = true;
    setRange(0,range);
  }

  /**
  Sets the bar type: 0 clustered, 1 stacked or 2 overlapped.
  */

  public void setBarType(int barType)
  {
    this.barType = barType;
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  public int getBarType()
  {
    return barType;
  }

  // Stacked bars need the range of their largest stacks: positive values add up above zero,
  // negative ones below.

  protected double getHighestValue(int rangeIndex)
  {
    return Math.max(super.getHighestValue(rangeIndex),getLargestStack(rangeIndex,1));
  }

  protected double getLowestValue(int rangeIndex)
  {
    return Math.min(super.getLowestValue(rangeIndex),getLargestStack(rangeIndex,-1));
  }

  /**
  Returns the largest sum of the positive (sign 1) or negative (sign -1) values of a sample on the
  range; 0 unless stacked.
  */

  private double getLargestStack(int rangeIndex,int sign)
  {
    if (barType != 1) return 0;
    double largest = 0;
    for (int sample=0;sample<getSampleCount();++sample)
    {
      double sum = 0;
      for (int series=0;series<getSeriesCount();++series)
        if ((getSeriesRange(series) == rangeIndex) && (getSampleValue(series,sample)*sign > 0))
          sum += getSampleValue(series,sample);
      largest = Math.max(largest,sum*sign);
    }
    return largest*sign;
  }

  /**
  Sets the part of each sample's room that its bars fill, from 0 to 1.
  */

  public void setBarWidth(double barWidth)
  {
    this.barWidth = barWidth;
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  public double getBarWidth()
  {
    return barWidth;
  }

  /**
  Sets the bar alignment: VERTICAL for upright bars, HORIZONTAL for bars from the left.
  */

  public void setBarAlignment(int alignment)
  {
    grid.setGridAlignment(alignment);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  public int getGridAlignment()
  {
    return grid.getGridAlignment();
  }

  /**
  Sets the bar labels, shown instead of the sample labels while bar labels are on.
  */

  public void setBarLabels(String[] labels)
  {
    barLabels = labels;
    clearAngledLabelCache();
    needRender = true;
    needGraphBounds = true;
    autoRepaint();
  }

  /** Returns the bar labels, or the sample labels while no bar labels are set. */

  public String[] getBarLabels()
  {
    return barLabels != null ? barLabels : getSampleLabels();
  }

  public void setBarLabelsOn(boolean on)
  {
    barLabelsOn = on;
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  public boolean isBarLabelsOn()
  {
    return barLabelsOn;
  }

  public void setBarLabelColors(Color[] colors)
  {
    barLabelColors = colors;
    needRender = true;
    autoRepaint();
  }

  /** Returns the color of a bar label, or null when none is set. */

  public Color getBarLabelColor(int sampleIndex)
  {
    return ((barLabelColors != null) && (sampleIndex >= 0) && (sampleIndex < barLabelColors.length)) ? barLabelColors[sampleIndex] : null;
  }

  /**
  With multi color on, each series, or each sample of a single series, gets its own color.
  */

  public void setMultiColorOn(boolean on)
  {
    multiColorOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isMultiColorOn()
  {
    return multiColorOn;
  }

  public void setBarOutlineOn(boolean on)
  {
    barOutlineOn = on;
    needRender = true;
    autoRepaint();
  }

  public boolean isBarOutlineOn()
  {
    return barOutlineOn;
  }

  public void setBarOutlineColor(Color color)
  {
    barOutlineColor = color;
    needRender = true;
    autoRepaint();
  }

  public Color getBarOutlineColor()
  {
    return barOutlineColor;
  }

  /**
  Returns the bounds of a bar as last painted, or null.
  */

  public Rectangle getBarBounds(int seriesIndex,int sampleIndex)
  {
    return ((BarChartRenderer) renderer).getBarBounds(seriesIndex,sampleIndex);
  }
}
