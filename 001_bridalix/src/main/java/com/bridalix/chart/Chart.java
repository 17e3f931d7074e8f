package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
<p>The abstract, generic base class for series/sample based charts.</p>

<p>A Chart collects and maintains the parameters of a chart, from the actual data down to ranges, sample
colors, labels, selection and scrolling settings. Rendering is delegated to the chart's renderers, whereas
this class serves as the interface for adjusting the chart's graphics, interactivity and behavior.</p>
*/

public abstract class Chart extends GenericChart implements ItemSelectable
{
  // Various public constants...

  /** Orientation constant. */

  public static final int HORIZONTAL = 0;

  /** Orientation constant. */

  public static final int VERTICAL = 1;

  /** Position constant. */

  public static final int LEFT = 0;

  /** Position constant. */

  public static final int RIGHT = 1;

  /** Position constant. */

  public static final int TOP = 2;

  /** Position constant. */

  public static final int BOTTOM = 3;

  /** Target line label style constant. */

  public static final int TARGET_LINE_NO_LABEL = 0;

  /** Target line label style constant. */

  public static final int TARGET_LINE_ID_LABEL = 1;

  /** Target line label style constant. */

  public static final int TARGET_LINE_VALUE_LABEL = 2;

  /** Target line label style constant. */

  public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

  /** A class constant defining a label position style, used for sample, series and value labels. */

  public static final int INSIDE = 0;

  /** A class constant defining a label position style, used for sample, series and value labels. */

  public static final int OUTSIDE = 1;

  /** A class constant defining a label position style, used for sample, series and value labels. */

  public static final int BELOW = 2;

  /** A class constant defining a label position style, used for sample, series and value labels. */

  public static final int FLOATING = 3;

  /**
  A class constant defining a label position style. When building sample labels it is treated
  like FLOATING.
  */

  public static final int BELOW_AND_FLOATING = 4;

  /**
  A class constant defining a label position style for pie charts.
  For other chart types, setting this value has the same meaning as OUTSIDE.
  */

  public static final int POINTING = 5;


  // The primary data used in this chart...

  protected ChartData chartData;

  // ...the first visible sample and the nr of visible consecutive samples...

  protected int[] visibleSamples;

  // ...the sample colors used in this chart...

  private Color[] sampleColors;

  // ...the colors of individual sample labels...

  private Color[] labelColors;

  // ...the colors of the series labels and value labels of each series...

  private Color[] seriesLabelColors,valueLabelColors;

  // ...the color used to indicate a selected sample label...

  private Color sampleLabelSelectionColor;

  // ...the label styles for each label type...

  int sampleLabelStyle,seriesLabelStyle,valueLabelStyle;

  // ...the visibility of the sample, series and value labels...

  boolean sampleLabelsOn,seriesLabelsOn;

  /**
   * One flag per series, kept at the series count by checkDataIntegrity.
   */
  private boolean[] valueLabelsOn;

  /**
   * Counted as sample labels only on bar charts at the FLOATING position.
   */
  boolean barLabelsOn;

  /** Label texts, cleared on construction and reset. */

  String[] pendingLabels;

  // ...the nr of decimal digits to apply to each series...

  private int[] sampleDecimalCounts;

  // ...the range to be used as the default range for each series...

  int[] seriesRanges;

  // ...the custom number formatters for the numbers in each series, if any...

  private NumberFormat[] seriesFormatters;

  // ...the custom listeners for item events...

  private Vector itemListeners;

  // ...the sample that currently is selected, if any...

  private ChartSample selectedSample;

  // ...the sample and series index of the last selected sample (or -1 if none)...

  int lastSelectedSample,lastSelectedSeries;

  // ...the sample that is currently hovered, if any...

  private ChartSample hoverSample;

  // ...and a flag indicating if the initial paint is done.

  private boolean initialPaintDone;



  /** Default constructor. */

  public Chart()
  {
  }

  /**
  Creates a chart with one series and the given number of samples.

  @param         samples        the number of samples.
  */

  public Chart(int samples)
  {
    this(1,samples);
  }

  /**
  Creates a chart with the given number of series and samples.

  @param         series         the number of series.
  @param         samples        the number of samples.
  */

  public Chart(int series,int samples)
  {
    super();
    gridRenderer = new GridRenderer(this);

    chartData = new ChartData(series,samples);
    labelColors = new Color[samples];
    seriesLabelColors = new Color[series];
    valueLabelColors = new Color[series];
    valueLabelsOn = new boolean[series];

    // Element 0 is the first visible sample and element 1 the number of visible samples.
    visibleSamples = new int[2];
    // A huge count stands for all samples until setSampleCount or setVisibleSamples sets a real
    // window. Keeping it one below Integer.MAX_VALUE lets start plus count in appendSampleValue
    // stay within int for a start of 0 or 1.
    visibleSamples[1] = Integer.MAX_VALUE - 1;

    // checkDataIntegrity reads seriesFormatters and legendSelection, which are only created below.
    // These calls must stay no-ops here, which holds while chartData reports the counts it was
    // created with.
    setSampleCount(samples);
    setSeriesCount(series);

    itemListeners = new Vector();
    seriesFormatters = new NumberFormat[series];
    seriesRanges = new int[series];

    sampleDecimalCounts = new int[getSeriesCount()];
    // -1 means no sample or series has been selected yet.
    lastSelectedSample = -1;
    lastSelectedSeries = -1;

    // Null installs a private copy of the default colors, so setSampleColor cannot change the
    // defaults.
    setSampleColors(null);

    valueLabelsOn = new boolean[getSeriesCount()];

    pendingLabels = null;

    sampleLabelsOn = false;
    // One legend flag per legend entry: samples when there is at most one series, otherwise
    // series, as in getLegendLabels.
    legendSelection = new boolean[series <= 1 ? samples : series];
  }

  /**
  Resets the current chart. Sample values and labels are removed and both sample and series counts will be one.
  Sample colors, decimal counts, value label settings and series ranges are reset.
  */

  public void reset()
  {
    super.reset();

    // These are rebuilt at the current series count and then shrunk by the checkDataIntegrity run
    // inside setSeriesCount below.
    sampleDecimalCounts = new int[getSeriesCount()];
    lastSelectedSample = -1;
    lastSelectedSeries = -1;

    setSampleColors(null);

    valueLabelsOn = new boolean[getSeriesCount()];

    setSampleLabels(null);
    setSeriesLabels(null);
    pendingLabels = null;

    // Counts change only when they differ. On a chart already at one series and one sample,
    // neither the integrity check nor the window reset runs here.
    setSeriesCount(1);
    setSampleCount(1);
    setSampleValues(0,null);

    sampleLabelsOn = false;

    // Recreated after the count is one, so the remaining series goes back to range 0.
    seriesRanges = new int[getSeriesCount()];
  }

  /**
  Sets the {@link ChartData} object used by this chart. This may be used if multiple charts are to
  share the same {@link ChartData} object.

  @param         chartData      the new chart data to use.
  @see           #getChartData()
  */

  public void setChartData(ChartData chartData)
  {
    // The data object is shared, not copied, so charts holding the same object see each other's
    // changes. checkDataIntegrity then fits this chart's per-series and per-sample arrays to the
    // new counts, keeping entries by index.
    this.chartData = chartData;
    checkDataIntegrity();
    autoRepaint();
  }

  /**
  Returns the current data of this chart.

  @return        the current chart data.
  @see           #setChartData(ChartData chartData)
  */

  public ChartData getChartData()
  {
    return chartData;
  }

  /**
  Sets the samples of a series, replacing any previous samples.

  @param         seriesIndex    the zero-based index of the series to set the samples for.
  @param         samples        the samples.
  @see           #getSamples(int seriesIndex)
  */

  public void setSamples(int seriesIndex,ChartSample[] samples)
  {
    chartData.setSamples(seriesIndex,samples);
    needRender = true;
    needChartCalculation = true;

    // The angled label cache is cleared only when value labels are on for this series and rotated,
    // since only those draw text derived from the values.
    if ((isValueLabelsOn(seriesIndex)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    // The whole label cache is cleared here and in setSampleValues, but not by setSample or
    // setSampleValue.
    labelCache.clear();
    autoRepaint();
  }

  /**
  Returns the samples of a series.

  @param         seriesIndex    the zero-based index of the series.
  @return        the samples of the series.
  @see           #setSamples(int seriesIndex,ChartSample[] samples)
  */

  public ChartSample[] getSamples(int seriesIndex)
  {
    return chartData.getSamples(seriesIndex);
  }

  /**
  Sets an individual sample of a series. Consider also using the
  {@link #appendSampleValue(int series,double sampleValue,boolean extend)} method for dynamic loading.

  @param         seriesIndex    the zero-based index of the series to set the sample for.
  @param         sampleIndex    the index at which to enter the sample.
  @param         sample         the sample to enter.
  @see           #setSamples(int seriesIndex,ChartSample[] samples)
  */

  public void setSample(int seriesIndex,int sampleIndex,ChartSample sample)
  {
    chartData.setSample(seriesIndex,sampleIndex,sample);
    needRender = true;
    needChartCalculation = true;

    if ((isValueLabelsOn(seriesIndex)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    autoRepaint();
  }

  /**
  Returns an individual sample of a series.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample to return.
  @return        the requested sample.
  @see           #setSample(int seriesIndex,int sampleIndex,ChartSample sample)
  */

  public ChartSample getSample(int seriesIndex,int sampleIndex)
  {
    return chartData.getSample(seriesIndex,sampleIndex);
  }

  /**
  Searches the samples for a sample matching the given object.

  @param         refObj          the object to search for.
  @return        the found sample, as returned by the chart data.
  */

  public ChartSample getSample(Object refObj)
  {
    return chartData.getSample(refObj);
  }

  /**
  Sets the sample values of a series.

  @param         seriesIndex    the zero-based index of the series to set the values for.
  @param         sampleValues   the sample values.
  @see           #getSampleValues(int seriesIndex)
  */

  public void setSampleValues(int seriesIndex,double[] sampleValues)
  {
    chartData.setSampleValues(seriesIndex,sampleValues);
    needRender = true;
    needChartCalculation = true;

    if ((isValueLabelsOn(seriesIndex)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    labelCache.clear();
    autoRepaint();
  }

  /**
  Returns the sample values of a series.

  @see           #setSampleValues(int seriesIndex,double[] sampleValues)

  @return        the values of the series.
  */

  public double[] getSampleValues(int seriesIndex)
  {
    return chartData.getSampleValues(seriesIndex);
  }

  /**
  Sets a sample value for a given series and sample index.

  @param         seriesIndex    the zero-based index of the series to set the sample for.
  @param         sampleIndex    the zero-based index of the sample within the specified series.
  @param         newValue       the new sample value.
  */

  public void setSampleValue(int seriesIndex,int sampleIndex,double newValue)
  {
    chartData.setSampleValue(seriesIndex,sampleIndex,newValue);
    needRender = true;
    needChartCalculation = true;

    if ((isValueLabelsOn(seriesIndex)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    autoRepaint();
  }

  /**
  Returns a sample value for a given series and sample index.

  @param         seriesIndex    the zero-based index of the series where the sample is to be found.
  @param         sampleIndex    the zero-based index of the sample within the specified series.
  @return        the value of the requested sample.
  */

  public double getSampleValue(int seriesIndex,int sampleIndex)
  {
    return chartData.getSampleValue(seriesIndex,sampleIndex);
  }

  /**
  Appends a sample to a series.

  @param         seriesIndex    the zero-based index of the series to append the sample to.
  @param         sample         the sample.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended sample.
  @see           #setSamples(int seriesIndex,ChartSample[] samples)
  */

  public int appendSample(int seriesIndex,ChartSample sample,boolean extend)
  {
    int sampleIndex = chartData.appendSample(seriesIndex,sample,extend);
    checkDataIntegrity();

    needRender = true;
    needChartCalculation = true;

    if ((isValueLabelsOn(seriesIndex)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    autoRepaint();
    return sampleIndex;
  }

  /**
  Appends a sample value to a series. If the new sample lies beyond the visible samples, the number
  of visible samples is extended to include it.

  @param         series         the zero-based index of the series to append the value to.
  @param         sampleValue    the value to append.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended sample.
  @see           #setSamples(int seriesIndex,ChartSample[] samples)
  */

  public int appendSampleValue(int series,double sampleValue,boolean extend)
  {
    // Read before appending so growth of the sample count can be detected below.
    int sampleCount = getSampleCount();
    int sampleIndex = chartData.appendSampleValue(series,sampleValue,extend);

    // Widens the visible window so the new sample is shown; the start never moves. A window
    // starting at 3 with count 5 covers 3 to 7, and appending index 8 makes the count 6.
    if (sampleIndex >= visibleSamples[0]+visibleSamples[1])
      visibleSamples[1] = sampleIndex - visibleSamples[0]+1;

    // Per-chart arrays are resized only when extend made the data longer.
    if ((extend) && (sampleIndex >= sampleCount))
      checkDataIntegrity();

    needRender = true;
    needChartCalculation = true;

    if ((isValueLabelsOn(series)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    autoRepaint();
    return sampleIndex;
  }

  /**
  Appends a sample label.

  @param         label          the label to append.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended label.
  */

  public int appendSampleLabel(String label,boolean extend)
  {
    int labelIndex = chartData.appendSampleLabel(label,extend);
    needRender = true;
    needChartCalculation = true;
    needGraphBounds = true;

    autoRepaint();
    return labelIndex;
  }

  /**
  Sets the sample labels, replacing any previous sample labels.

  @param         labels         the labels.
  @see           #setSampleLabel(int sampleIndex,String label)
  @see           #getSampleLabels()
  */

  public void setSampleLabels(String[] labels)
  {
    chartData.setSampleLabels(labels);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;

    if ((sampleLabelsOn) && ((getLabelAngle("sampleLabelAngle") != 0) || (getLabelAngle("barLabelAngle") != 0)))
      clearAngledLabelCache();

    labelCache.clear();
    autoRepaint();
  }

  /**
  Returns the sample labels.

  @see           #setSampleLabels(String[] labels)
  @see           #getSampleLabel(int sampleIndex)

  @return        the sample labels.
  */

  public String[] getSampleLabels()
  {
    return chartData.getSampleLabels();
  }

  /**
  Assigns or overrides a label for an individual sample.

  @param         sampleIndex    the zero-based index of the sample.
  @param         label          the label to enter.
  @see           #getSampleLabel(int sampleIndex)
  @see           #setSampleLabels(String[] labels)
  */

  public void setSampleLabel(int sampleIndex,String label)
  {
    // Read before overwriting so the cached images of the old text can be evicted.
    String oldLabel = getSampleLabel(sampleIndex);
    chartData.setSampleLabel(sampleIndex,label);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;

    if ((sampleLabelsOn) && ((getLabelAngle("sampleLabelAngle") != 0) || (getLabelAngle("barLabelAngle") != 0)))
      clearAngledLabelCache();

    if (oldLabel != null)
    {
      // Each key is the label's hash plus the font's hash, summed as an int before boxing. There
      // is one key per font that draws sample labels: the sample label font and the bar label
      // font. The keys must be built like those used when the entries were stored, or the old
      // images stay cached.
      Long key = new Long(oldLabel.hashCode() + getFont("sampleLabelFont").hashCode());
      labelCache.remove(key);

      key = new Long(oldLabel.hashCode() + getFont("barLabelFont").hashCode());
      labelCache.remove(key);
    }

    autoRepaint();
  }

  /**
  Returns the label of an individual sample.

  @param         sampleIndex    the zero-based index of the sample to return a label for.
  @see           #setSampleLabel(int sampleIndex,String label)
  @see           #getSampleLabels()
  */

  public String getSampleLabel(int sampleIndex)
  {
    return chartData.getSampleLabel(sampleIndex);
  }

  /**
  Sets the label color of the sample with the specified index. The color array
  will automatically be resized to accommodate additional assignments.

  @param         sampleIndex    the index of the desired sample.
  @param         color          the label color to assign.
  @exception     IllegalArgumentException if the index is negative.
  @see           #getSampleLabelColor(int sampleIndex)
  */

  public void setSampleLabelColor(int sampleIndex,Color color)
  {
    if (sampleIndex >= 0)
    {
      // The array grows to index+1: length 4 and index 6 give length 7, with indices 4 and 5 left
      // null.
      if (sampleIndex >= labelColors.length)
      {
        Color[] oldLabelColors = labelColors;
        labelColors = new Color[sampleIndex + 1];
        System.arraycopy(oldLabelColors,0,labelColors,0,oldLabelColors.length);
      }

      labelColors[sampleIndex] = color;
      autoRepaint();

      // With one series the legend lists samples, so the color is mirrored there.
      if (getSeriesCount() == 1)
        legend.setLabelColor(sampleIndex,color);
    }
    else throw new IllegalArgumentException("Invalid sample index: "+sampleIndex);
  }

  /**
  Returns the label color assigned to a specific sample index, or <code>null</code> if none is assigned
  or the index is out of range.

  @param         sampleIndex    the index of the desired sample.
  @see           #setSampleLabelColor(int sampleIndex,Color color)
  */

  public Color getSampleLabelColor(int sampleIndex)
  {
    return (labelColors != null) && (sampleIndex >= 0) && (sampleIndex < labelColors.length) ? labelColors[sampleIndex] : null;
  }

  /**
  Specifies a color to use for indicating a selected sample label.

  @param         color          to use to indicate sample labels selection, or <code>null</code>.
  @see           #getSampleLabelSelectionColor()
  */

  public void setSampleLabelSelectionColor(Color color)
  {
    if (color != sampleLabelSelectionColor)
    {
      sampleLabelSelectionColor = color;
      needRender = true;
      autoRepaint();
    }
  }

  /**
  Returns the color used for indicating a selected sample label, or <code>null</code> if none is set.

  @return        the color used to indicate sample labels selection, or <code>null</code>.
  @see           #setSampleLabelSelectionColor(Color color)
  */

  public Color getSampleLabelSelectionColor()
  {
    return sampleLabelSelectionColor;
  }

  /**
  Turns on or off display of sample labels.

  @param         on             <code>true</code> to show samples labels.
  */

  public void setSampleLabelsOn(boolean on)
  {
    if (sampleLabelsOn != on)
    {
      sampleLabelsOn = on;
      needRender = true;
      needGraphBounds = true;
      needChartCalculation = true;
      autoRepaint();
    }
  }

  /**
  Returns <code>true</code> if sample labels are currently on.

  @return        true if sample labels are currently on.
  @see           #setSampleLabelsOn(boolean on)
  */

  public boolean isSampleLabelsOn()
  {
    return sampleLabelsOn;
  }

  /**
  Sets the position style of the sample labels. {@link #POINTING} is replaced by {@link #OUTSIDE}
  for charts other than pie charts.

  @param         sampleLabelStyle     the desired sample label style.
  */

  public void setSampleLabelStyle(int sampleLabelStyle)
  {
    // The remapping uses the chart type at call time; a later type change does not remap a stored
    // style.
    if ((sampleLabelStyle == POINTING) && (!chartType.equals("pie")))
      sampleLabelStyle = OUTSIDE;

    if (this.sampleLabelStyle != sampleLabelStyle)
    {
      this.sampleLabelStyle = sampleLabelStyle;
      needRender = true;
      needGraphBounds = true;
      needChartCalculation = true;
      autoRepaint();
    }
  }

  /**
  Returns the current sample label style.

  @return        the sample label style.
  @see           #setSampleLabelStyle(int sampleLabelStyle)
  */

  public int getSampleLabelStyle()
  {
    return sampleLabelStyle;
  }

  /**
  Sets the labels of the series.
  */

  public void setSeriesLabels(String[] seriesLabels)
  {
    chartData.setSeriesLabels(seriesLabels);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the series labels.

  @see           #setSeriesLabels(String[] seriesLabels)
  @return        the current series labels.
  */

  public String[] getSeriesLabels()
  {
    return chartData.getSeriesLabels();
  }

  /**
  Sets the label of a particular series.

  @param         seriesIndex    the zero-based index of the series.
  @param         label          the label text.
  */

  public void setSeriesLabel(int seriesIndex,String label)
  {
    chartData.setSeriesLabel(seriesIndex,label);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Gets the label of a particular series.

  @param         seriesIndex    the zero-based index of the series.
  @return        the label text.
  */

  public String getSeriesLabel(int seriesIndex)
  {
    return chartData.getSeriesLabel(seriesIndex);
  }

  /**
  Sets the color of the specified series label's text.

  @exception     IllegalArgumentException if the series index is invalid.
  */

  public void setSeriesLabelColor(int seriesIndex,Color color)
  {
    // An out-of-range index is reported as IllegalArgumentException rather than an index
    // exception.
    try
    {
      if (seriesLabelColors[seriesIndex] != color)
      {
        seriesLabelColors[seriesIndex] = color;
        needRender = true; autoRepaint();
      }
    }
    catch (IndexOutOfBoundsException ioobe) {throw new IllegalArgumentException("Invalid series index: "+seriesIndex);}
    // The legend lists series only when there are several. This runs even when the color did not
    // change.
    if (getSeriesCount() > 1) legend.setLabelColor(seriesIndex,color);
  }

  /**
  Returns the color of the specified series label's text.

  @param         seriesIndex    the zero-based index of the series to operate upon.
  @return        the label color.
  @see           #setSeriesLabelColor(int seriesIndex,Color color)
  */

  public Color getSeriesLabelColor(int seriesIndex)
  {
    // No index check here; an invalid index throws ArrayIndexOutOfBoundsException.
    return seriesLabelColors[seriesIndex];
  }

  /**
  Turns on or off the series labels.

  @param         on             <code>true</code> to show series labels.
  @see           #isSeriesLabelsOn()
  */

  public void setSeriesLabelsOn(boolean on)
  {
    if (seriesLabelsOn != on)
    {
      seriesLabelsOn = on;
      needRender = true;
      needGraphBounds = true;
      needChartCalculation = true;
      autoRepaint();
    }
  }

  /**
  Returns whether series labels are currently on.

  @return        <code>true</code> if series labels are currently on.
  @see           #setSeriesLabelsOn(boolean on)
  */

  public boolean isSeriesLabelsOn()
  {
    return seriesLabelsOn;
  }

  /**
  Sets the position style of the series labels. {@link #POINTING} is replaced by {@link #OUTSIDE}
  for charts other than pie charts.

  @param         seriesStyle     the series label style.
  @see           #getSeriesLabelStyle()
  */

  public void setSeriesLabelStyle(int seriesStyle)
  {
    if ((seriesStyle == POINTING) && (!chartType.equals("pie")))
      seriesStyle = OUTSIDE;

    if (seriesLabelStyle != seriesStyle)
    {
      seriesLabelStyle = seriesStyle;
      needRender = true;
      needGraphBounds = true;
      needChartCalculation = true;
      autoRepaint();
    }
  }

  /**
  Returns the current series label style.

  @return        the current style.
  @see           #setSeriesLabelStyle(int seriesStyle)
  */

  public int getSeriesLabelStyle()
  {
    return seriesLabelStyle;
  }

  /**
  Returns the labels to be used for the chart legend. These are the legend's own labels if set,
  otherwise the sample labels if there is one series, or else the series labels.

  @return        a collection of labels for the chart legend.
  @see           #setSampleLabels(String[] labels)
  @see           #setSeriesLabels(String[] seriesLabels)
  */

  public String[] getLegendLabels()
  {
    // The legend's own labels win over sample and series labels.
    String[] labels = legend.getLegendLabels();
    if (labels != null) return labels;
    if (getSeriesCount() == 1) return getSampleLabels(); else return getSeriesLabels();
  }

  /**
  Returns the legend's own color for the specified index if set, otherwise the sample color.

  @param         index          the zero-based index of the legend color to be returned.
  */

  public Color getLegendColor(int index)
  {
    Color[] legendColors = legend.getLegendColors();
    // A legend color is used only when it is set and non-null at that index.
    return (legendColors != null) && (index >= 0) && (index < legendColors.length) && (legendColors[index] != null) ? legendColors[index] : getSampleColor(index);
  }

  /**
  Returns the number of available ranges.
  */

  public int getRangeCount()
  {
    return grid.getRangeCount();
  }

  /**
  Sets the upper limit of a range.

  @param         rangeIndex    the index of the range.
  @param         newRange      the upper range limit.
  @see           #getRange(int rangeIndex)
  */

  public void setRange(int rangeIndex,double newRange)
  {
    grid.setRange(rangeIndex,newRange);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the upper limit of a range.

  @param         rangeIndex    the index of the range.
  */

  public double getRange(int rangeIndex)
  {
    return grid.getRange(rangeIndex);
  }

  /**
  Sets the relative upper range of the first range.

  @param         newRange      the relative range value.
  @see           #getRange(int rangeIndex)
  */

  public void setRelativeRange(double newRange)
  {
    // Unlike setRange, the relative range setters raise no render flags and request no repaint.
    applyRelativeRange(0,newRange);
  }

  void applyRelativeRange(int rangeIndex,double newRange)
  {
    grid.applyRelativeRange(rangeIndex,newRange);
  }

  /**
  Sets the relative upper range of the first range.

  @param         newRange       the relative range value.
  @param         referenceValue a reference value for the relative range.
  @see           #setRelativeRange(int rangeIndex,double newRange,double referenceValue)
  */

  public void setRelativeRange(double newRange,double referenceValue)
  {
    setRelativeRange(0,newRange,referenceValue);
  }

  /**
  Sets the relative upper range of a range.

  @param         rangeIndex     the index of the desired range.
  @param         newRange       the relative range value.
  @param         referenceValue a reference value for the relative range.
  @see           #setRelativeRange(double newRange)
  @see           #setRange(int rangeIndex,double newRange)
  */

  public void setRelativeRange(int rangeIndex,double newRange,double referenceValue)
  {
    grid.setRelativeRange(rangeIndex,newRange,referenceValue);
  }

  /**
  Sets the lower range limit.

  @param         newRange      the lower range limit.
  */

  public void setLowerRange(int rangeIndex,double newRange)
  {
    grid.setLowerRange(rangeIndex,newRange);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Get the lower range limit.
  */

  public double getLowerRange(int rangeIndex)
  {
    return grid.getLowerRange(rangeIndex);
  }

  /**
  Sets the relative lower range of the first range.

  @param         newRange       the relative lower range value.
  @see           #setLowerRange(int rangeIndex,double newRange)
  */

  public void setLowerRelativeRange(double newRange)
  {
    applyLowerRelativeRange(0,newRange);
  }

  void applyLowerRelativeRange(int rangeIndex,double newRange)
  {
    grid.applyLowerRelativeRange(rangeIndex,newRange);
  }

  /**
  Sets the relative lower range of the first range.

  @param         maxValue      the relative range value.
  @param         lowerValue    a reference value for the relative range.
  @see           #setLowerRelativeRange(int rangeIndex,double maxValue,double lowerValue)
  */

  public void setLowerRelativeRange(double maxValue,double lowerValue)
  {
    setLowerRelativeRange(0,maxValue,lowerValue);
  }

  /**
  Sets the relative lower range of a range.

  @param         rangeIndex    the index of the desired range.
  @param         maxValue      the relative range value.
  @param         lowerValue    a reference value for the relative range.
  @see           #setLowerRange(int rangeIndex,double newRange)
  */

  public void setLowerRelativeRange(int rangeIndex,double maxValue,double lowerValue)
  {
    grid.setLowerRelativeRange(rangeIndex,maxValue,lowerValue);
  }

  /**
  Sets the current upper range of a specific axis.

  @param         rangeIndex    the zero-based index of the desired axis.
  @param         range         the range to set as the current range.
  @see           #getCurrentRange(int rangeIndex)
  */

  public void setCurrentRange(int rangeIndex,double range)
  {
    grid.setCurrentRange(rangeIndex,range);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the current upper range of a specific axis.

  @param         rangeIndex    the zero-based index of the desired axis.
  @return        the current range.
  @see           #setCurrentRange(int rangeIndex,double range)
  */

  public double getCurrentRange(int rangeIndex)
  {
    return grid.getCurrentRange(rangeIndex);
  }

  /**
  Sets the current lower range of a specific axis.

  @param         rangeIndex    the zero-based index of the desired axis.
  @param         range         the range to set as the current lower range.
  @see           #getCurrentLowerRange(int rangeIndex)
  */

  public void setCurrentLowerRange(int rangeIndex,double range)
  {
    grid.setCurrentLowerRange(rangeIndex,range);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the current lower range of a specific axis.

  @param         rangeIndex    the zero-based index of the desired axis.
  @return        the current lower range.
  @see           #setCurrentLowerRange(int rangeIndex,double range)
  */

  public double getCurrentLowerRange(int rangeIndex)
  {
    return grid.getCurrentLowerRange(rangeIndex);
  }

  /**
  Sets the grid line interval of a range.

  @param         rangeIndex    the zero-based index of the desired axis.
  @param         defaultInterval the grid line interval to use for the specified axis.
  @see           #getRangeInterval(int rangeIndex)
  */

  public void setRangeInterval(int rangeIndex,double defaultInterval)
  {
    grid.setRangeInterval(rangeIndex,defaultInterval);
    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the grid line interval of a range.

  @param         rangeIndex    the zero-based index of the desired axis.
  @return        the current interval.
  @see           #setRangeInterval(int rangeIndex,double defaultInterval)
  */

  public double getRangeInterval(int rangeIndex)
  {
    return grid.getRangeInterval(rangeIndex);
  }

  /**
  Indicates whether to turn on the related range/axis or not.

  @param         rangeIndex    the zero-based index of the desired axis.
  @param         display       <code>true</code> to display the range/axis.
  */

  public void setRangeOn(int rangeIndex,boolean display)
  {
    grid.setRangeOn(rangeIndex,display);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns whether the related range/axis is on.

  @param         rangeIndex    the range/axis index.
  @return        <code>true</code> if the range/axis is displayed.
  */

  public boolean isRangeOn(int rangeIndex)
  {
    return grid.isRangeOn(rangeIndex);
  }

  /**
  Sets the position of the specified axis.

  @param         rangeIndex    the zero-based index of the desired axis.
  @param         position      the position of the axis.
  */

  public void setRangePosition(int rangeIndex,int position)
  {
    grid.setRangePosition(rangeIndex,position);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the position of the specified range/axis.

  @param         rangeIndex    the range/axis index.
  @return        the position of the axis.
  */

  public int getRangePosition(int rangeIndex)
  {
    return grid.getRangePosition(rangeIndex);
  }

  /**
  Specifies a color to use for the range/axis, or <code>null</code> to use the chart foreground.

  @param         rangeIndex    the range/axis index.
  @param         c             the color used to display the range/axis, or <code>null</code>.
  */

  public void setRangeColor(int rangeIndex,Color c)
  {
    // Null resolves to the foreground at call time; a later change of the chart foreground is not
    // followed.
    grid.setRangeColor(rangeIndex,(c == null) ? getChartForeground() : c);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the color used for the range/axis.

  @param         rangeIndex    the range/axis index.
  @return        the color used to display the range/axis.
  */

  public Color getRangeColor(int rangeIndex)
  {
    return grid.getRangeColor(rangeIndex);
  }

  /**
  Sets the nr of decimal digits to be used for the labels of the specified range/axis.

  @param         rangeIndex    the range/axis index.
  @param         decimalDigits the nr of decimal digits to use in range/axis labels.
  */

  public void setRangeDecimalCount(int rangeIndex,int decimalDigits)
  {
    grid.setRangeDecimalCount(rangeIndex,decimalDigits);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the nr of decimal digits used for the labels of the specified range/axis.

  @param         rangeIndex    the range/axis index.
  @return        the nr of decimal digits used in range/axis labels.
  */

  public int getRangeDecimalCount(int rangeIndex)
  {
    return grid.getRangeDecimalCount(rangeIndex);
  }

  /**
  Sets the range (axis) used by a particular series. Negative range indices are replaced by 0,
  invalid series indices are ignored.

  @param         seriesIndex   the index of the series to assign the range for.
  @param         rangeIndex    the range index (axis) for that series.
  */

  public void setSeriesRange(int seriesIndex,int rangeIndex)
  {
    if ((seriesIndex >= 0) && (seriesIndex < getSeriesCount()))
    {
      // Negative values become 0. Values beyond the range count are stored as given and clamped on
      // reading. No flags or repaint are raised.
      seriesRanges[seriesIndex] = Math.max(0,rangeIndex);
    }
  }

  /**
  Returns the range (axis) used by a particular series, limited to the last available range.
  Invalid series indices return 0.

  @param         seriesIndex   the index of the series to return the range for.
  @return        the range index.
  */

  public int getSeriesRange(int seriesIndex)
  {
    // Clamps to the last range, so with 2 ranges a stored 5 reads as 1. Invalid series indices
    // read as 0.
    return (seriesIndex >= 0) && (seriesIndex < getSeriesCount()) && (seriesIndex < seriesRanges.length) ? ((seriesRanges[seriesIndex] >= getRangeCount()) ? (getRangeCount()-1) : seriesRanges[seriesIndex]) : 0;
  }

  /**
  Turns on or off the value lines.

  @see           #setMaxValueLineCount(int count)
  @see           #getMaxValueLineCount()
  @see           #isValueLinesOn()
  */

  public void setValueLinesOn(boolean on)
  {
    grid.setValueLinesOn(on);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns whether value lines are on.
  */

  public boolean isValueLinesOn()
  {
    return grid.isValueLinesOn();
  }

  /**
  Sets the maximum nr of value lines to display.
  */

  public void setMaxValueLineCount(int count)
  {
    grid.setMaxValueLineCount(count);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the maximum nr of value lines to display.
  */

  public int getMaxValueLineCount()
  {
    return grid.getMaxValueLineCount();
  }

  /**
  Indicates whether to use the default grid lines.

  @param         on            <code>true</code> to display the default grid lines.
  */

  public void setDefaultGridLinesOn(boolean on)
  {
    // -1 for both bounds, as the other overload allows.
    setDefaultGridLinesOn(on,-1.0,-1.0);
  }

  /**
  Indicates whether to use the default grid lines.

  @param         on            <code>true</code> to display the default grid lines.
  @param         firstValue    the first grid value, or -1.
  @param         lastValue     the last grid value, or -1.
  */

  public void setDefaultGridLinesOn(boolean on,double firstValue,double lastValue)
  {
    grid.setDefaultGridLinesOn(on,firstValue,lastValue);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns whether the default grid lines are used.

  @see           #setDefaultGridLinesOn(boolean on)
  @return        <code>true</code> if the default grid lines are used.
  */

  public boolean isDefaultGridLinesOn()
  {
    return grid.isDefaultGridLinesOn();
  }

  /**
  Sets the grid line positions as a fixed array of values.

  @param         gridLines      the grid lines to set.
  */

  public void setGridLines(double[] gridLines)
  {
    grid.setGridLines(gridLines);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the user-defined grid lines.

  @return        the custom grid lines.
  */

  public double[] getGridLines()
  {
    return grid.getGridLines();
  }

  /**
  Sets the value of a particular grid line.

  @param         lineIndex      the zero-based index of the desired grid line.
  @param         value          the grid line value.
  */

  public void setGridLine(int lineIndex,double value)
  {
    grid.setGridLine(lineIndex,value);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the value of a particular grid line.

  @param         lineIndex      the zero-based index of the desired grid line.
  @return        the grid line value.
  */

  public double getGridLine(int lineIndex)
  {
    return grid.getGridLine(lineIndex);
  }

  /**
  Specifies the range of the sample axis.

  @param         minValue      the minimum sample axis range value to set.
  @param         maxValue      the maximum sample axis range value to set.
  */

  public void setSampleAxisRange(double minValue,double maxValue)
  {
    grid.setSampleAxisRange(minValue,maxValue);
    needRender = true;
    autoRepaint();
  }

  /**
  Sets the color of the default grid lines.

  @param         color          the Color to set for the grid lines.
  @see           #setGridLinesColor(Color c)
  */

  public void setDefaultGridLinesColor(Color color)
  {
    grid.setDefaultGridLinesColor(color);
    needRender = true;
    autoRepaint();
  }

  /**
  Sets the color of the user-defined grid lines.

  @param         c              the Color to set for the grid lines.
  @see           #setGridLines(double[] gridLines)
  */

  public void setGridLinesColor(Color c)
  {
    grid.setGridLinesColor(c);
    needRender = true;
    autoRepaint();
  }

  /**
  Sets the colors of the individual user-defined grid lines.

  @param         colors         an array of Colors to set for the grid lines.
  @see           #setGridLines(double[] gridLines)
  */

  public void setGridLineColors(Color[] colors)
  {
    grid.setGridLineColors(colors);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the colors of the individual user-defined grid lines.

  @see           #setGridLines(double[] gridLines)
  @return        the colors used for the grid lines.
  */

  public Color[] getGridLineColors()
  {
    return grid.getGridLineColors();
  }

  /**
  Sets the color of an individual user-defined grid line.

  @param         lineIndex      the index of the grid line.
  @param         color          the Color to set for the grid line.
  @see           #setGridLines(double[] gridLines)
  @see           #setGridLineColors(Color[] colors)
  */

  public void setGridLineColor(int lineIndex,Color color)
  {
    grid.setGridLineColor(lineIndex,color);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the color of an individual user-defined grid line.

  @see           #setGridLines(double[] gridLines)
  @return        the color used for the grid line.
  */

  public Color getGridLineColor(int lineIndex)
  {
    return grid.getGridLineColor(lineIndex);
  }

  /**
  Sets the color of the value lines.

  @param         color          to use for the value lines.
  @see           #getValueLinesColor()
  */

  public void setValueLinesColor(Color color)
  {
    grid.setValueLinesColor(color);
    needRender = true;
    autoRepaint();
  }

  /**
  Returns the color used for the value lines.

  @return        the color used for the value lines.
  @see           #setValueLinesColor(Color color)
  */

  public Color getValueLinesColor()
  {
    return grid.getValueLinesColor();
  }

  /**
  Turns on or off the labels of the axis designated by the specified range index.

  @see           #isRangeLabelsOn(int rangeIndex)
  @param         rangeIndex    the zero-based index of the desired range (axis).
  @param         displayLabels <code>true</code> to display the labels.
  */

  public void setRangeLabelsOn(int rangeIndex,boolean displayLabels)
  {
    grid.setRangeLabelsOn(rangeIndex,displayLabels);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Indicates whether labels are displayed for the axis designated by the specified range index.

  @see           #setRangeLabelsOn(int rangeIndex,boolean displayLabels)
  @param         rangeIndex    the zero-based index of the desired range (axis).
  @return        <code>true</code> if labels are displayed for the axis.
  */

  public boolean isRangeLabelsOn(int rangeIndex)
  {
    return grid.isRangeLabelsOn(rangeIndex);
  }

  /**
  Sets a target value line on the first range.

  @param         label          the label of the target line.
  @param         value          the range value of the target line.
  @param         color          a color to use for drawing the target line.
  @param         lineStyle      the style of the target line.
  @see           #getTargetValueLine(String label)
  @see           #setTargetLabelsPosition(int position)
  */

  public void setTargetValueLine(String label,double value,Color color,int lineStyle)
  {
    setTargetValueLine(label,value,color,lineStyle,0);
  }

  /**
  Sets a target value line.

  @param         label          the label of the target line.
  @param         value          the range value of the target line.
  @param         color          a color to use for drawing the target line.
  @param         lineStyle      the style of the target line.
  @param         rangeIndex     the range (axis) to associate the line with.
  @see           #getTargetValueLine(String label)
  @see           #setTargetLabelsPosition(int position)
  */

  public void setTargetValueLine(String label,double value,Color color,int lineStyle,int rangeIndex)
  {
    grid.setTargetValueLine(label,value,color,lineStyle,rangeIndex);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the target line label text resolved by the grid.
  */

  String resolveLabel(String label)
  {
    return grid.targetLineLabel(label);
  }

  /**
  Returns the value of the target line with the given label.

  @see           #setTargetValueLine(String label,double value,Color color,int lineStyle)
  @see           #setTargetLabelsPosition(int position)
  */

  public double getTargetValueLine(String label)
  {
    return grid.getTargetValueLine(label);
  }

  /**
  Sets the position of the target labels.

  @param         position      the position of the target labels.
  @see           #getTargetLabelsPosition()
  */

  public void setTargetLabelsPosition(int position)
  {
    grid.setTargetLabelsPosition(position);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the position of the target labels.

  @see           #setTargetLabelsPosition(int position)
  @return        the position of the target labels.
  */

  public int getTargetLabelsPosition()
  {
    return grid.getTargetLabelsPosition();
  }

  /**
  Indicates whether to display a range adjuster for the specified range.

  @param         rangeIndex    the range (axis) index.
  @param         adjustable    <code>true</code> to display a range adjuster.
  */

  public void setRangeAdjusterOn(int rangeIndex,boolean adjustable)
  {
    grid.setRangeAdjusterOn(rangeIndex,adjustable);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Indicates whether the range adjuster of the specific range is on.

  @param         rangeIndex    the range (axis) index.
  @see           #setRangeAdjusterOn(int rangeIndex,boolean adjustable)
  */

  public boolean isRangeAdjusterOn(int rangeIndex)
  {
    return grid.isRangeAdjusterOn(rangeIndex);
  }

  /**
  Sets the position of the range adjuster.

  @param         position       the desired position.
  @see           #setRangeAdjusterOn(int rangeIndex,boolean adjustable)
  */

  public void setRangeAdjusterPosition(int position)
  {
    grid.setRangeAdjusterPosition(position);
  }

  /**
  Returns the position of the range adjuster.
  */

  public int getRangeAdjusterPosition()
  {
    return grid.getRangeAdjusterPosition();
  }

  int adjustedRangeIndex(int rangeIndex)
  {
    return grid.getRangeAdjusted(rangeIndex);
  }

  /**
  Sets the adjustment value of a range.

  @param         value          the range adjustment value.
  @see           #getRangeAdjusted(int rangeIndex)
  */

  public void setRangeAdjusted(int rangeIndex,int value)
  {
    grid.setRangeAdjusted(rangeIndex,value);
  }

  /**
  Returns the current range adjustment value.

  @see           #setRangeAdjusted(int rangeIndex,int value)
  @return        the current range adjustment value.
  */

  public int getRangeAdjusted(int rangeIndex)
  {
    return grid.getRangeAdjusted(rangeIndex);
  }

  /**
  Indicates whether to display a sample scroller.

  @param         addScroller   <code>true</code> to display a sample scroller.
  @see           #setVisibleSamples(int startSample,int displayCount)
  @see           #isSampleScrollerOn()
  */

  public void setSampleScrollerOn(boolean addScroller)
  {
    grid.setSampleScrollerOn(addScroller);
    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns whether the sample scroller is on.

  @return        <code>true</code> if the sample scroller is on.
  @see           #setSampleScrollerOn(boolean addScroller)
  */

  public boolean isSampleScrollerOn()
  {
    return grid.isSampleScrollerOn();
  }

  /**
  Sets the number of series.

  @param         seriesCount    the number of series to use.
  @see           #getSeriesCount()
  */

  public void setSeriesCount(int seriesCount)
  {
    // An unchanged count does nothing, so no integrity check or repaint happens.
    if (seriesCount != getSeriesCount())
    {
      chartData.setSeriesCount(seriesCount);
      checkDataIntegrity();

      needRender = true;
      needChartCalculation = true;
      needGraphBounds = true;
      autoRepaint();
    }
  }

  /**
  Returns the number of series.

  @return        the number of series.
  @see           #setSeriesCount(int seriesCount)
  */

  public int getSeriesCount()
  {
    return chartData.getSeriesCount();
  }

  /**
  Sets the number of samples of each series. When the count changes, all samples are made visible.

  @param         sampleCount     the number of samples to use.
  @see           #setSamples(int seriesIndex,ChartSample[] samples)
  @see           #setVisibleSamples(int startSample,int displayCount)
  @see           #getSampleCount()
  */

  public void setSampleCount(int sampleCount)
  {
    if (sampleCount != getSampleCount())
    {
      chartData.setSampleCount(sampleCount);
      checkDataIntegrity();

      // Any change in the sample count shows all samples again, discarding a scrolled window.
      visibleSamples[0] = 0;
      visibleSamples[1] = sampleCount;

      needRender = true;
      needChartCalculation = true;
      needGraphBounds = true;
      autoRepaint();
    }
  }

  /**
  Returns the number of samples. To determine which samples are visible, use the {@link #getVisibleSamples()} method.

  @see           #setSampleCount(int sampleCount)
  @return        the sample count.
  */

  public int getSampleCount()
  {
    return chartData.getSampleCount();
  }

  /**
  Indicates whether the series does not exist, has no values, or if all of its values are NaN.

  @return        true if the series is empty.
  */

  public boolean isSeriesEmpty(int seriesIndex)
  {
    // An index at or beyond the series count counts as empty. Only NaN entries count as missing,
    // so 0 is a value.
    if (seriesIndex >= getSeriesCount()) return true;
    double[] sampleValues = getSampleValues(seriesIndex);
    if (sampleValues == null) return true;

    Double sampleValue;

    for (int i=0;i<sampleValues.length;++i)
    {
      sampleValue = new Double(sampleValues[i]);
      if (!sampleValue.isNaN()) return false;
    }
    return true;
  }

  /**
  Returns the maximum sample value of a series.

  @return        the highest sample value of the series.
  */

  public double getMaxValue(int seriesIndex)
  {
    return chartData.getMaxValue(seriesIndex);
  }

  protected double getHighestValue(int rangeIndex)
  {
    rangeIndex = Math.min(getRangeCount(),Math.max(0,rangeIndex));
    // Starting at 0 keeps zero inside the result. Series with values 5 to 12 give a highest value
    // of 12, while all-negative series give 0. Overlay charts that are Chart instances and not
    // pies add their series on the same range.
    Chart chart; double highestValue = 0;
    int seriesCount = getSeriesCount();

    for (int i=0;i<seriesCount;++i)
      if (getSeriesRange(i) == rangeIndex)
        highestValue = Math.max(getMaxValue(i),highestValue);

    for (int k=0;k<overlayCharts.size();++k)
      if (overlayCharts.elementAt(k) instanceof Chart)
      {
        chart = (Chart) overlayCharts.elementAt(k);
        if ((chart != null) && (!chart.chartType.equals("pie")))
          for (int j=0;j<chart.getSeriesCount();++j)
            if (chart.getSeriesRange(j) == rangeIndex)
              highestValue = Math.max(chart.getMaxValue(j),highestValue);
      }

    return highestValue;
  }

  /**
  Returns the minimum sample value of a series.

  @return        the lowest sample value of the series.
  */

  public double getMinValue(int seriesIndex)
  {
    return chartData.getMinValue(seriesIndex);
  }

  protected double getLowestValue(int rangeIndex)
  {
    rangeIndex = Math.min(getRangeCount(),Math.max(0,rangeIndex));
    // Starting at 0 keeps zero inside the result: all-positive series give a lowest value of 0.
    // Overlays are included as in getHighestValue.
    Chart chart; double lowestValue = 0;
    int seriesCount = getSeriesCount();

    for (int i=0;i<seriesCount;++i)
      if (getSeriesRange(i) == rangeIndex)
        lowestValue = Math.min(getMinValue(i),lowestValue);

    for (int k=0;k<overlayCharts.size();++k)
      if (overlayCharts.elementAt(k) instanceof Chart)
      {
        chart = (Chart) overlayCharts.elementAt(k);
        if ((chart != null) && (!chart.chartType.equals("pie")))
          for (int j=0;j<chart.getSeriesCount();++j)
            if (chart.getSeriesRange(j) == rangeIndex)
              lowestValue = Math.min(chart.getMinValue(j),lowestValue);
      }

    return lowestValue;
  }

  /**
  Returns whether the data in this chart has changed since the given timestamp.
  Returns <code>false</code> if there is no chart data.

  @param         timestamp      the timestamp to compare the data changes with.
  */

  public boolean hasDataChangedSince(long timestamp)
  {
    // Without chart data this is always false.
    if (chartData != null) return chartData.hasChangedSince(timestamp);
    return false;
  }

  /**
  Sets the first visible sample and the number of samples to display, updating the scroller offsets.

  @param         startSample    the first visible sample.
  @param         displayCount   the number of samples to display, or a negative value for all.
  @see           #getVisibleSamples()
  @see           #setSampleCount(int sampleCount)
  */

  public void setVisibleSamples(int startSample,int displayCount)
  {
    setVisibleSamples(startSample,displayCount,true);
  }

  /**
  Sets the first visible sample and the number of samples to display. Both values are limited to
  the current sample count.

  @param         startSample    the first visible sample.
  @param         displayCount   the number of samples to display, or a negative value for all.
  @param         updateScroller set to true to update the scroller offsets.
  @see           #getVisibleSamples()
  @see           #setSampleCount(int sampleCount)
  */

  public void setVisibleSamples(int startSample,int displayCount,boolean updateScroller)
  {
    int sampleCount = getSampleCount();
    // A negative count means all samples. Clamping order: the start goes into 0..count-1, the
    // count into 1..samples left after the start, then the start is pulled back so start plus
    // count never passes the sample count. With 10 samples, (8,5) becomes (8,2) and (12,-1)
    // becomes (9,1).
    displayCount = displayCount < 0 ? sampleCount : displayCount;
    startSample = Math.max(0,startSample); startSample = Math.min(sampleCount-1,startSample);
    displayCount = Math.max(1,displayCount); displayCount = Math.min(sampleCount-startSample,displayCount);
    startSample = Math.min(sampleCount-displayCount,startSample);

    visibleSamples[0] = startSample;
    visibleSamples[1] = displayCount;

    if (grid.rightToLeftScrollingOn)
    {
      int series,sample,visibleSample = 0;
      int seriesCount = getSeriesCount();

      for (series=0;series<seriesCount;++series)
      {
        ChartSample[] samples = getSamples(series);
        if (samples != null)
          for (sample=samples.length-1;sample>=0;--sample)
            if ((samples[sample] != null) && (samples[sample].hasValue()))
            {
              visibleSample = Math.max(visibleSample,sample);
              break;
            }
      }

      // With scroll-to-end the scroller is pinned to the end, whatever the start. The hidden start
      // fraction is the hidden share of all samples and nothing is hidden after it. With 10
      // samples and 4 shown this gives 0.6 and 0.
      gridRenderer.scrollStartFraction = (double) (sampleCount - displayCount) / (double) (sampleCount);
      gridRenderer.scrollEndFraction = 0;
    }
    else if (updateScroller)
    {
      // Otherwise the fractions mirror the window. With 10 samples, start 2 and count 5, 0.2 is
      // hidden before and 0.3 after. With updateScroller false the fractions are left as they
      // were.
      gridRenderer.scrollStartFraction = (double) (startSample) / (double) (sampleCount);
      gridRenderer.scrollEndFraction = (double) (sampleCount - displayCount - startSample) / (double) (sampleCount);
    }

    needRender = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the first visible sample and the number of visible samples.

  @see           #setVisibleSamples(int startSample,int displayCount)
  @return        an array of two elements, the first being the index of the first visible sample, and the second the number of visible samples.
  */

  public int[] getVisibleSamples()
  {
    // The internal array is returned, not a copy. Writing to it moves the window without raising
    // flags or repainting.
    return visibleSamples;
  }

  protected void checkDataIntegrity()
  {
    // The five per-series arrays below share one length, and the length of seriesLabelColors
    // decides whether all of them are resized. They must always be resized together. Shrinking
    // keeps the lower indices; growing pads with null, 0 or false.
    int seriesCount = chartData.getSeriesCount();

    if (seriesCount != seriesLabelColors.length)
    {
      Color[] oldSeriesLabelColors = seriesLabelColors;
      seriesLabelColors = new Color[seriesCount];
      int min = Math.min(seriesCount,oldSeriesLabelColors.length);
      System.arraycopy(oldSeriesLabelColors,0,seriesLabelColors,0,min);

      int[] oldSeriesRanges = seriesRanges;
      seriesRanges = new int[seriesCount];
      System.arraycopy(oldSeriesRanges,0,seriesRanges,0,Math.min(oldSeriesRanges.length,seriesRanges.length));

      int[] oldSampleDecCounts = sampleDecimalCounts;
      sampleDecimalCounts = new int[seriesCount];
      System.arraycopy(oldSampleDecCounts,0,sampleDecimalCounts,0,Math.min(oldSampleDecCounts.length,sampleDecimalCounts.length));

      boolean[] oldValueLabelsOn = valueLabelsOn;
      valueLabelsOn = new boolean[seriesCount];
      System.arraycopy(oldValueLabelsOn,0,valueLabelsOn,0,Math.min(oldValueLabelsOn.length,valueLabelsOn.length));

      oldSeriesLabelColors = valueLabelColors;
      valueLabelColors = new Color[seriesCount];
      min = Math.min(seriesCount,oldSeriesLabelColors.length);
      System.arraycopy(oldSeriesLabelColors,0,valueLabelColors,0,min);
    }

    // Formatters are checked on their own length, so they are resized even when the other
    // per-series arrays already fit.
    if (seriesFormatters.length != seriesCount)
    {
      NumberFormat[] oldSeriesFormatters = seriesFormatters;
      seriesFormatters = new NumberFormat[seriesCount];
      System.arraycopy(oldSeriesFormatters,0,seriesFormatters,0,Math.min(seriesCount,oldSeriesFormatters.length));
    }

    // Legend flags follow the number of legend labels, which means samples for a single series and
    // series otherwise. Flags at surviving indices are kept.
    String[] labels = getLegendLabels();
    if (legendSelection.length != labels.length)
    {
      boolean[] oldLegendSelection = legendSelection;
      legendSelection = new boolean[labels.length];
      System.arraycopy(oldLegendSelection,0,legendSelection,0,Math.min(oldLegendSelection.length,legendSelection.length));
    }

    // Label colors follow the sample count. Shrinking drops colors set beyond it, including those
    // added by the growth in setSampleLabelColor.
    int sampleCount = chartData.getSampleCount();
    if (sampleCount != labelColors.length)
    {
      Color[] oldLabelColors = labelColors;
      labelColors = new Color[sampleCount];
      System.arraycopy(oldLabelColors,0,labelColors,0,Math.min(oldLabelColors.length,sampleCount));
    }
  }

  /**
  Sets the number of decimal digits used for the sample values of a series.

  @param         series         the zero-based index of the series to set the decimal count for, or -1 for all series.
  @param         decimalCount   the nr of decimal digits to display.
  @see           #getSampleDecimalCount(int series)
  */

  public void setSampleDecimalCount(int series,int decimalCount)
  {
    // -1 applies to all series; any other invalid index is ignored, but the flags and repaint
    // still happen. With -1, the angled-cache check asks whether any series shows value labels.
    if (series == -1)
    {
      for (int i=0;i<sampleDecimalCounts.length;++i)
        sampleDecimalCounts[i] = decimalCount;
    }
    else if ((series >= 0) && (series < sampleDecimalCounts.length))
      sampleDecimalCounts[series] = decimalCount;

    if ((isValueLabelsOn(series)) && (getLabelAngle("valueLabelAngle") != 0))
      clearAngledLabelCache();

    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns the number of decimal digits used for the sample values of a series.
  A count of -1 is replaced by the range decimal count.

  @param         series         the zero-based index of the series to return the decimal count for.
  @return        the nr of decimal digits to display.
  @see           #setSampleDecimalCount(int series,int decimalCount)
  */

  public int getSampleDecimalCount(int series)
  {
    int count = 0;
    // An index outside the array counts as 0 decimals.
    if ((series >= 0) && (series < sampleDecimalCounts.length))
      count = sampleDecimalCounts[series];
    return (count == -1) ? grid.getRangeDecimalCount(getSeriesRange(series)) : count;
  }

  /**
  Turns on or off the value labels of all series.

  @param         on             true to show value labels.
  @see           #setValueLabelsOn(int seriesIndex,boolean on)
  @see           #isValueLabelsOn()
  */

  public void setValueLabelsOn(boolean on)
  {
    setValueLabelsOn(-1,on);
  }

  /**
  Turns on or off the value labels of a specific series.

  @param         seriesIndex    the zero-based index of the series to set the value label state for. If -1, sets this value for all series.
  @param         on             true to show value labels.
  @see           #setValueLabelsOn(boolean)
  @see           #isValueLabelsOn(int seriesIndex)
  */

  public void setValueLabelsOn(int seriesIndex,boolean on)
  {
    // -1 applies to all series; any other invalid index changes nothing but still raises the flags
    // and repaints.
    if ((seriesIndex >= 0) && (seriesIndex < valueLabelsOn.length))
      valueLabelsOn[seriesIndex] = on;
    else if (seriesIndex == -1)
    {
      for (int i=0;i<valueLabelsOn.length;++i)
        valueLabelsOn[i] = on;
    }

    needRender = true;
    needGraphBounds = true;
    needChartCalculation = true;
    autoRepaint();
  }

  /**
  Returns whether the value labels of any series have been turned on.

  @return        true if any value labels have been turned on.
  @see           #setValueLabelsOn(boolean)
  @see           #setValueLabelsOn(int,boolean)
  */

  public boolean isValueLabelsOn()
  {
    return isValueLabelsOn(-1);
  }

  /**
  Returns whether value labels of a specific series have been turned on.

  @param         seriesIndex    the zero-based index of the series, or -1 for any series.
  @return        true if value labels of the specified series, or of any series if -1 is given, have been turned on.
  @see           #isValueLabelsOn()
  @see           #setValueLabelsOn(int,boolean)
  */

  public boolean isValueLabelsOn(int seriesIndex)
  {
    // -1 asks whether any series has value labels on; any other invalid index gives false.
    if ((seriesIndex >= 0) && (seriesIndex < valueLabelsOn.length))
      return valueLabelsOn[seriesIndex];

    if (seriesIndex == -1)
      for (int i=0;i<valueLabelsOn.length;++i)
        if (valueLabelsOn[i]) return true;

    return false;
  }

  /**
  Sets the color of the value labels of a series.

  @param         seriesIndex    the zero-based index of the series.
  @param         labelColor     the color to use.
  @exception     IllegalArgumentException if the series index is invalid.
  */

  public void setValueLabelColor(int seriesIndex,Color labelColor)
  {
    try
    {
      // An out-of-range index is reported as IllegalArgumentException.
      if (valueLabelColors[seriesIndex] != labelColor)
      {
        valueLabelColors[seriesIndex] = labelColor;
        needRender = true; autoRepaint();
      }
    }
    catch (IndexOutOfBoundsException ioobe) {throw new IllegalArgumentException("Invalid series index: "+seriesIndex);}
  }

  /**
  Returns the color of the value labels of a series.

  @param         series         the zero-based index of the series.
  */

  public Color getValueLabelColor(int series)
  {
    return valueLabelColors[series];
  }

  /**
  Sets the position style of the value labels. Accepted styles are {@link #INSIDE}, {@link #OUTSIDE},
  {@link #FLOATING}, {@link #BELOW_AND_FLOATING} and {@link #POINTING}; {@link #POINTING} is replaced
  by {@link #OUTSIDE} for charts other than pie charts.

  @param         valueLabelStyle     the desired value label style.
  @exception     IllegalArgumentException if the style is not accepted.
  @see           #getValueLabelStyle()
  */

  public void setValueLabelStyle(int valueLabelStyle)
  {
    // POINTING is remapped before the switch, so a non-pie chart never stores it. BELOW is
    // rejected here, while the sample and series styles accept any value.
    if ((valueLabelStyle == POINTING) && (!chartType.equals("pie")))
      valueLabelStyle = OUTSIDE;

    switch (valueLabelStyle)
    {
      case INSIDE :
      case OUTSIDE :
      case FLOATING :
      case BELOW_AND_FLOATING :
      case POINTING :
        if (valueLabelStyle != this.valueLabelStyle)
        {
          this.valueLabelStyle = valueLabelStyle;
          needRender = true;
          needGraphBounds = true;
          needChartCalculation = true;
          autoRepaint();
        }
        break;
      default :
        throw new IllegalArgumentException("Invalid valueLabelStyle: "+valueLabelStyle);
    }
  }

  /**
  Returns the current value label style.

  @return        the value label style.
  @see           #setValueLabelStyle(int valueLabelStyle)
  */

  public int getValueLabelStyle()
  {
    return valueLabelStyle;
  }

  /**
  Displays a floating label for the given sample. The label is removed when the mouse exits the chart.

  @param         seriesIndex    the zero-based index of the series the sample belongs to.
  @param         sampleIndex    the zero-based index of the sample to link the label with.
  */

  public void displayFloatingLabel(int seriesIndex,int sampleIndex)
  {
    // The label stays until MOUSE_EXITED in processEvent resets both indices.
    renderer.floatingSampleIndex = sampleIndex;
    renderer.floatingSeriesIndex = seriesIndex;
    repaint();
  }

  /**
  Sets the 3D depth of the chart in pixels. Values below -1 or not below Short.MAX_VALUE are ignored.

  @param         depth         the desired 3D depth in pixels.
  @see           #get3DDepth()
  */

  public void set3DDepth(int depth)
  {
    // -1 is accepted but does not touch the offset, which keeps the last non-negative depth. A
    // depth of 10 gives an offset of (10,-10).
    if ((depth >= -1) && (depth < Short.MAX_VALUE))
    {
      depth3D = depth;
      if (depth >= 0)
      {
        depth3dPoint.x = depth3D;
        depth3dPoint.y = -depth3D;
      }
      needRender = true;
      needGraphBounds = true;
      needChartCalculation = true;
      autoRepaint();
    }
  }

  /**
  Returns the current 3D depth of the chart.

  @see           #set3DDepth(int depth)
  */

  public int get3DDepth()
  {
    return depth3D;
  }

  /**
  Sets the colors used for the samples. If there are more samples than colors, colors are reused.

  @param         colors         the color array to use for the samples, or <code>null</code> to use a copy of the default colors.
  @see           #getSampleColors()
  */

  public void setSampleColors(Color[] colors)
  {
    // A given array is stored as it is, not copied. Later edits to the caller's array show up, and
    // setSampleColor writes into that array.
    if (colors != null) sampleColors = colors;
    else
    {
      sampleColors = new Color[DEFAULT_SAMPLE_COLORS.length];
      System.arraycopy(DEFAULT_SAMPLE_COLORS,0,sampleColors,0,sampleColors.length);
    }

    needRender = true;
    autoRepaint();
  }

  /**
  Returns the colors used for the samples.

  @see           #setSampleColors(Color[] colors)
  */

  public Color[] getSampleColors()
  {
    return sampleColors;
  }

  /**
  Sets the color of an individual sample. Indices beyond the color array wrap around.

  @param         sampleIndex    the desired sample index.
  @param         color          a color for the sample.
  @exception     IllegalArgumentException if the index is negative.
  @see           #getSampleColor(int sampleIndex)
  @see           #setSampleColors(Color[] colors)
  */

  public void setSampleColor(int sampleIndex,Color color)
  {
    if (sampleIndex >= 0)
    {
      // Indices wrap, so with 8 colors, index 10 sets slot 2, which samples 2, 10 and 18 share. An
      // empty color array makes the modulo throw ArithmeticException.
      sampleColors[sampleIndex % sampleColors.length] = color;
      needRender = true;
      autoRepaint();
    }
    else throw new IllegalArgumentException("Negativ index");
  }

  /**
  Returns the color of an individual sample, falling back to the default colors.

  @param         sampleIndex    the desired sample index.
  @return        a color for the sample.
  @see           #setSampleColor(int sampleIndex,Color color)
  @see           #getSampleColors()
  */

  public Color getSampleColor(int sampleIndex)
  {
    // The default color is the fallback when no custom colors are set.
    Color color = DEFAULT_SAMPLE_COLORS[sampleIndex % DEFAULT_SAMPLE_COLORS.length];
    if ((sampleColors != null) && (sampleColors.length > 0))
    {
      color = sampleColors[sampleIndex % sampleColors.length];

      if (color == null)
      {
        // A null custom slot falls back to a default, wrapped by the shorter of the two arrays.
        // With 3 custom colors, sample 5 uses default color 2.
        int max = Math.min(sampleColors.length,DEFAULT_SAMPLE_COLORS.length);
        color = DEFAULT_SAMPLE_COLORS[sampleIndex % max];
      }
    }
    return color;
  }

  /**
  Sets the selection state of a sample and notifies the item listeners.

  @param         seriesIndex    the index of the series.
  @param         sampleIndex    the index of the sample, or -1 for the whole series.
  @param         selected       true to select the sample.
  @see           #getSelectedObjects()
  @see           #getLastSelectedSample()
  @see           #isSelected(int seriesIndex,int sampleIndex)
  */

  public void setSelection(int seriesIndex,int sampleIndex,boolean selected)
  {
    setSelection(seriesIndex,sampleIndex,selected,false,true);
  }

  /**
  Sets the selection state of a sample.

  @param         seriesIndex    the index of the series.
  @param         sampleIndex    the index of the sample, or -1 for the whole series.
  @param         selected       true to select the sample.
  @param         notify         true if the item listeners should be notified.
  @see           #getSelectedObjects()
  @see           #getLastSelectedSample()
  @see           #isSelected(int seriesIndex,int sampleIndex)
  */

  public void setSelection(int seriesIndex,int sampleIndex,boolean selected,boolean notify)
  {
    setSelection(seriesIndex,sampleIndex,selected,false,notify);
  }

  /**
  Sets the selection state of a sample. Passing -1 for both indices deselects the current selection,
  and a sample index of -1 selects a whole series. Item listeners are notified through {@link ItemEvent}s
  if requested.

  @param         seriesIndex    the index of the series.
  @param         sampleIndex    the index of the sample, or -1 for the whole series.
  @param         selected       true to select the sample.
  @param         exclusive      passed on to the chart data when updating the selection.
  @param         notify         true if the item listeners should be notified.
  @see           #getSelectedObjects()
  @see           #getLastSelectedSample()
  @see           #isSelected(int seriesIndex,int sampleIndex)
  */

  public void setSelection(int seriesIndex,int sampleIndex,boolean selected,boolean exclusive,boolean notify)
  {
    // Chart data is updated before any listener is told, so isSelected and getSelectedObjects
    // already show the new state inside the listener. Every overlay chart gets the same update
    // with the same indices, so overlays must use this chart's series and sample numbering for the
    // selection to line up.
    chartData.updateSelection(seriesIndex,sampleIndex,selected,exclusive);

    if (overlayCharts != null)
    {
      Chart chart;
      int i,nrOfOverlays = overlayCharts.size();
      for (i=0;i<nrOfOverlays;++i)
        if (overlayCharts.elementAt(i) instanceof Chart)
        {
          chart = (Chart) overlayCharts.elementAt(i);
          if (chart != null) chart.chartData.updateSelection(seriesIndex,sampleIndex,selected,exclusive);
        }
    }

    // At most one legend entry is ever marked. All flags are cleared here, and only the entry for
    // this call may be set further down. The last-selected indices stay -1 unless this call
    // selects something.
    lastSelectedSample = -1; lastSelectedSeries = -1;
    for (int k=0;k<legendSelection.length;++k)
      legendSelection[k] = false;

    ChartSample sample = null,selectedSample = null;
    Chart selectedChart = null;

    // Both indices -1 means clear the current selection. DESELECTED fires only when something is
    // selected, and it carries the stored sample, so listeners get the same object they got with
    // SELECTED.
    if ((sampleIndex == -1) && (seriesIndex == -1) && (this.selectedSample != null))
    {
      if (notify) fireItemEvent(this,ItemEvent.DESELECTED,this.selectedSample);
      this.selectedSample = null;
    }
    else if ((sampleIndex == -1) && (seriesIndex >= 0))
    {
      // A whole series is represented by a new ChartSample with sample index -1. It carries only
      // the series index and a label.
      String[] labels; selectedSample = new ChartSample(sampleIndex);
      selectedSample.setSeries(seriesIndex);

      // Legend labels take precedence over series labels, as in getLegendLabels. A missing or null
      // legend entry falls back to the series label. A series index beyond the series count leaves
      // the label unset.
      if (((labels = legend.getLegendLabels()) != null) && (seriesIndex < labels.length) && (labels[seriesIndex] != null))
        selectedSample.setLabel(labels[seriesIndex]);
      else if ((seriesIndex >= 0) && (seriesIndex < getSeriesCount()))
        selectedSample.setLabel(getSeriesLabel(seriesIndex));

      if (selected)
      {
        lastSelectedSeries = seriesIndex;
        // DESELECTED for the previous selection goes out before SELECTED, and only when that
        // selection belongs to another series. Reselecting the same series fires SELECTED alone.
        if (((this.selectedSample == null) || (selectedSample.getSeries() != this.selectedSample.getSeries())) && (notify) && (this.selectedSample != null))
          fireItemEvent(this,ItemEvent.DESELECTED,this.selectedSample);

        if (notify) fireItemEvent(this,ItemEvent.SELECTED,selectedSample);
        this.selectedSample = selectedSample;
      }
      else
      {
        if (notify) fireItemEvent(this,ItemEvent.DESELECTED,selectedSample);
        if (selectedSample == this.selectedSample) this.selectedSample = null;
      }
    }
    else if ((sampleIndex >= 0) && (seriesIndex >= 0))
    {
      selectedChart = null;

      // Indices beyond this chart's counts, or a null sample here, send the lookup to the
      // overlays. They are searched from the last to the first, stopping at the first one that
      // returns a sample.
      if ((seriesIndex >= getSeriesCount()) || (sampleIndex >= getSampleCount()))
        sample = null;
      else
      {
        sample = getSample(seriesIndex,sampleIndex);
        selectedChart = this;
      }

      if ((sample == null) && (overlayCharts != null))
        for (int i=overlayCharts.size()-1;(sample == null) && (i >= 0);--i)
          if (overlayCharts.elementAt(i) instanceof Chart)
          {
            Chart chart = (Chart) overlayCharts.elementAt(i);
            if (chart != null)
            {
              // The overlay records its own selection without notifying, so listeners hear about
              // it once, from this chart's listener list. An overlay that rejects the indices
              // throws IllegalArgumentException, which only moves the search on.
              try {sample = chart.getSample(seriesIndex,sampleIndex); if (sample != null) {chart.setSelection(seriesIndex,sampleIndex,selected,exclusive,false); selectedChart = chart;}}
              catch (IllegalArgumentException e) {}
            }
          }

      if (selected)
      {
        lastSelectedSample = sampleIndex;
        lastSelectedSeries = seriesIndex;
        if (notify && (this.selectedSample != null) && (sample != this.selectedSample)) fireItemEvent(this,ItemEvent.DESELECTED,this.selectedSample);
        // The event source is the chart that actually holds the sample, which may be an overlay
        // rather than this chart.
        if (notify) fireItemEvent(selectedChart,ItemEvent.SELECTED,sample);
        this.selectedSample = sample;
      }
      else
      {
        if (notify) fireItemEvent(this,ItemEvent.DESELECTED,sample);
        if (sample == this.selectedSample) this.selectedSample = null;
      }
    }

    // With at most one series and multiSeriesOn off, the legend lists samples, so the flag is
    // indexed by sample; otherwise the legend lists series. This matches how legendSelection is
    // sized in the constructor and in checkDataIntegrity.
    if ((getSeriesCount() <= 1) && (!multiSeriesOn))
    {
      if ((sampleIndex >= 0) && (sampleIndex < legendSelection.length))
        legendSelection[sampleIndex] = selected;
    }
    else if ((seriesIndex >= 0) && (seriesIndex < legendSelection.length))
      legendSelection[seriesIndex] = selected;

    // Whole-series selections and clears are passed to every overlay through its own setSelection.
    // Each overlay therefore also notifies its own listeners when notify is set.
    if (sampleIndex == -1)
    {
      Chart chart;
      int i,nrOfOverlays = overlayCharts.size();
      for (i=0;i<nrOfOverlays;++i)
        if (overlayCharts.elementAt(i) instanceof Chart)
        {
          chart = (Chart) overlayCharts.elementAt(i);
          if (chart != null)
            chart.setSelection(seriesIndex,sampleIndex,selected,exclusive,notify);
        }
    }

    needRender = true;
    autoRepaint();
  }

  /**
  Returns <code>true</code> if the sample is selected.

  @param         seriesIndex  the zero-based index of the series.
  @param         sampleIndex  the zero-based index of the sample.
  @return        true if the sample is selected.
  */

  public boolean isSelected(int seriesIndex,int sampleIndex)
  {
    return chartData.isSelected(seriesIndex,sampleIndex);
  }

  /**
  Returns all currently selected samples.

  @return        the selected samples, or <code>null</code> if none is selected.
  */

  public Object[] getSelectedObjects()
  {
    int series,sample;
    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();
    int selCount = 0;

    for (series=0;series<seriesCount;++series)
      for (sample=0;sample<sampleCount;++sample)
        if (isSelected(series,sample)) ++selCount;

    if (selCount > 0)
    {
      int j = 0;
      Object[] selectedSamples = new Object[selCount];
      for (series=0;series<seriesCount;++series)
        for (sample=0;sample<sampleCount;++sample)
          if ((isSelected(series,sample)) && (j < selectedSamples.length))
            selectedSamples[j++] = getSample(series,sample);
      return selectedSamples;
    }

    return null;
  }

  /**
  Returns the last selected sample index.

  @return        the sample index of the last selected sample, or -1.
  */

  public int getLastSelectedSample()
  {
    return lastSelectedSample;
  }

  /**
  Returns the series of the last selected sample.

  @return        the series index of the last selected sample, or -1.
  */

  public int getLastSelectedSeries()
  {
    return lastSelectedSeries;
  }

  /**
  Sets a NumberFormat to be used for formatting the numbers of a range.

  @param         rangeIndex     the index of the associated range axis.
  @param         format         a number formatter.
  @see           #getRangeFormatter(int rangeIndex)
  @see           #setSeriesFormatter(int series,NumberFormat format)
  */

  public void setRangeFormatter(int rangeIndex,NumberFormat format)
  {
    grid.setRangeFormatter(rangeIndex,format);

    needRender = true;
    autoRepaint();
  }

  /**
  Returns the NumberFormat set for the specified range.

  @param         rangeIndex     the index of the associated range axis.
  @return        the range number formatter.
  @see           #setRangeFormatter(int rangeIndex,NumberFormat format)
  */

  public NumberFormat getRangeFormatter(int rangeIndex)
  {
    return grid.getRangeFormatter(rangeIndex);
  }

  /**
  Sets a NumberFormat to be used for formatting the sample values of a series. Invalid series indices are ignored.

  @param         series         the index of the associated series.
  @param         format         a number formatter.
  @see           #getSeriesFormatter(int series)
  @see           #setRangeFormatter(int rangeIndex,NumberFormat format)
  */

  public void setSeriesFormatter(int series,NumberFormat format)
  {
    if ((series >= 0) && (series < getSeriesCount()))
    {
      seriesFormatters[series] = format;

      needRender = true;
      autoRepaint();
    }
  }

  /**
  Returns the NumberFormat set for a series.

  @param         series         the index of the associated series.
  @return        the series number formatter, or <code>null</code> if not found.
  @see           #setSeriesFormatter(int series,NumberFormat format)
  */

  public NumberFormat getSeriesFormatter(int series)
  {
    return ((series >= 0) && (series < getSeriesCount())) ? seriesFormatters[series] : null;
  }

  /**
  Formats a number using the NumberFormat of the specified series (if any) and the series' sample decimal count.

  @param         series         the index of the associated series.
  @param         value          the value to format.
  @return        the formatted number.
  @see           #formatRangeNumber(int range,double value)
  */

  public String formatSeriesNumber(int series,double value)
  {
    StringBuffer buffer;
    NumberFormat format = getSeriesFormatter(series);
    int count = getSampleDecimalCount(series);

    if (format != null)
    {
      // The fraction digits are set on the formatter object itself, so a formatter passed to
      // setSeriesFormatter has them overwritten on every call. Minimum and maximum both equal the
      // sample decimal count.
      format.setMaximumFractionDigits(count);
      format.setMinimumFractionDigits(count);
      if ((buffer = format.format(value,new StringBuffer(),new FieldPosition(0))) != null) return buffer.toString();
      else return null;
    }

    return formatNumber(value,count);
  }

  /**
  Formats a number using the formatter of the specified range (if any), or else the range decimal count.
  Zero is formatted without decimals.

  @param         range          the index of the associated range.
  @param         value          the value to format.
  @return        the formatted number.
  @see           #formatSeriesNumber(int series,double value)
  */

  public String formatRangeNumber(int range,double value)
  {
    String string = grid.formatRangeNumber(range,value);
    // The grid's own range formatting wins. Otherwise zero is formatted with no decimals: with a
    // range decimal count of 2, 0 gets none while 1.5 gets two.
    if (string != null) return string; else return formatNumber(value,(value == 0) ? 0 : getRangeDecimalCount(range));
  }

  /**
  Indicates whether grid adjustment should be used for the related range.

  @param         rangeIndex     the range/axis index.
  @param         on             <code>true</code> to turn on grid adjustment.
  @see           #isGridAdjustmentOn(int rangeIndex)
  */

  public void setGridAdjustmentOn(int rangeIndex,boolean on)
  {
    grid.setGridAdjustmentOn(rangeIndex,on);
  }

  /**
  Indicates whether grid adjustment has been turned on for the related range.

  @param         rangeIndex     the range/axis index.
  @return        <code>true</code> if grid adjustment is on.
  @see           #setGridAdjustmentOn(int rangeIndex,boolean on)
  */

  public boolean isGridAdjustmentOn(int rangeIndex)
  {
    return grid.isGridAdjustmentOn(rangeIndex);
  }

  /**
  Adds a listener for sample selection state changes. An {@link ItemEvent} is sent to all registered
  {@link ItemListener}s when samples are selected or deselected; its item is the affected sample.

  @param         listener       the listener which receives these events.
  @see           #removeItemListener(ItemListener listener)
  */

  public void addItemListener(ItemListener listener)
  {
    // Null is ignored. The same listener added twice is notified twice, and each removal takes out
    // one occurrence.
    if (listener != null)
      itemListeners.addElement(listener);
  }

  /**
  Removes a listener previously added using the {@link #addItemListener(ItemListener listener)} method.

  @param         listener       the listener to remove.
  @see           #addItemListener(ItemListener listener)
  */

  public void removeItemListener(ItemListener listener)
  {
    if ((listener != null) && (itemListeners != null))
      itemListeners.removeElement(listener);
  }

  /**
  Splits a string into an array of words, using the specified delimiter (a comma if <code>null</code>).
  If the delimiter cannot be found, returns an array holding the original string.

  @param         value          a string which potentially contains one or more words delimited using the delimiter.
  @param         delimiter      the delimiter between words.
  */

  public static String[] getStringValues(String value,String delimiter)
  {
    // A null delimiter means a comma. A null value yields an empty array, and a value without the
    // delimiter comes back untrimmed as a one-element array.
    if (delimiter == null) delimiter = ",";

    if (value == null) return new String[0];
    if (value.indexOf(delimiter) != -1)
    {
      int valueLength = value.length();
      int delimiterLength = delimiter.length();
      int nrOfWords = 1,dpos = 0;
      String[] words;

      // First pass counts the words. Every delimiter adds one, including a trailing one, which
      // stands for an empty last word. For "a,b," the count is 3.
      while (dpos >= 0)
      {
        dpos = value.indexOf(delimiter,dpos);
        // A delimiter that ends exactly at the end of the string is counted and then stops the
        // loop, as nothing can follow it.
        if ((dpos == -1) || (dpos == valueLength-delimiterLength))
        {
          if (dpos == valueLength-delimiterLength)
          {
            dpos = -1;
            ++nrOfWords;
          }
        }
        else {dpos += delimiterLength; ++nrOfWords;}
      }

      words = new String[nrOfWords];
      int pos = 0; boolean foundDelim;
      for (int i=0;i<nrOfWords;++i)
      {
        foundDelim = false;
        // Second pass. A delimiter right at the current position means the word before it is
        // empty. For "a,,b" the words are "a", "" and "b", and for ",a" they are "" and "a".
        if ((pos < valueLength) && (value.charAt(pos) == delimiter.charAt(0)))
        {
          foundDelim = true;
          for (int k=1;k<delimiterLength;++k)
            if (value.charAt(pos+k) != delimiter.charAt(k))
              foundDelim = false;
        }

        if (foundDelim)
        {
          words[i] = "";
          pos += delimiterLength;
        }
        else
        {
          // The search starts after pos because a delimiter at pos was ruled out above. Without a
          // further delimiter the rest of the string is the word. When pos is already at the end,
          // as for the last word of "a,b,", that word is empty.
          dpos = value.indexOf(delimiter,pos+1);
          String word = (dpos > 0) ? value.substring(pos,dpos) : value.substring(pos);
          // Words are trimmed with trimLabel, so surrounding blanks go but line breaks at a word's
          // edges stay.
          word = trimLabel(word); words[i] = word; pos = dpos + delimiterLength;
        }
      }
      return words;
    }
    else return new String[] {value};
  }

  static String trimLabel(String label)
  {
    // If several lines, trim everything but new line characters

    if (label == null) return null;
    // Labels without a line break use plain trim.
    if (label.indexOf("\n") == -1) return label.trim();

    // For multi-line labels, every character up to and including a space is stripped from both
    // ends except '\n'. Deliberate leading or trailing line breaks survive, so " \nA \n " becomes
    // "\nA \n".
    int start = 0,stop = label.length();
    while ((start < stop) && (label.charAt(start) <= ' ') && (label.charAt(start) != '\n')) ++start;
    while ((start < stop) && (label.charAt(stop-1) <= ' ') && (label.charAt(stop-1) != '\n')) --stop;
    // A substring is taken only when something was stripped; otherwise the same instance is
    // returned.
    if ((start > 0) || (stop < label.length())) label = label.substring(start,stop);

    return label;
  }

  /**
  Returns the shared cache of angled label images.

  @return        a hash table for storing and reusing angled labels.
  */

  public static Hashtable getAngledLabelCache()
  {
    // The cache is static and shared by all charts.
    return Renderer.getAngledLabelCache();
  }

  /**
  Returns a hash code for the given text, computed as

  <blockquote><tt>
      s[0]*37^(n-1) + s[1]*37^(n-2) + ... + s[n-1]
  </tt></blockquote>

  where <tt>s[i]</tt> is the <i>i</i>th character of the string, <tt>n</tt> is the length of
  the string.

  @return        a hash code value for the text.
  @param         text           the text to perform a hash code calculation on.
  */

  public static int hashCode(String text)
  {
    // The multiplier is 37, not the 31 of String.hashCode, so results differ from text.hashCode().
    // Overflow wraps silently. "ab" gives 97*37+98 = 3687. A null text throws NullPointerException
    // at length().
    int h,i,len;
    h = 0; i = 0; len = text.length();
    char[] charString = new char[len];
    text.getChars(0,len,charString,0);

    while (len > 0)
    {
      h = (h * 37) + charString[i++];
      --len;
    }

    return h;
  }

  /**
   * The boolean and int parameters come in the opposite order from the other overload.
   */
  protected String constructLabel(int seriesIndex,int sampleIndex,boolean seriesLabelLocationCorrect,int labelPosition)
  {
    return buildLabel(seriesIndex,sampleIndex,labelPosition,seriesLabelLocationCorrect,null);
  }

  protected String constructLabel(int seriesIndex,int sampleIndex,int labelPosition,boolean seriesLabelLocationCorrect,String ordinalLabel)
  {
    // Without an ordinal label this gives the same result as the four-argument overload.
    if (ordinalLabel != null)
      return buildLabel(seriesIndex,sampleIndex,labelPosition,seriesLabelLocationCorrect,ordinalLabel);

    return constructLabel(seriesIndex,sampleIndex,seriesLabelLocationCorrect,labelPosition);
  }

  private String buildLabel(int seriesIndex,int sampleIndex,int labelPosition,boolean seriesLabelLocationCorrect,String ordinalLabel)
  {
   boolean valueLabel,seriesLabel,sampleLabel;

    // Returns null for a missing sample or one without a value, and an empty string for indices
    // outside the chart's counts.
    if ((getSample(seriesIndex,sampleIndex) == null) || (!getSample(seriesIndex,sampleIndex).hasValue())) return null;
    if ((seriesIndex < 0) || (seriesIndex >= getSeriesCount()) || (sampleIndex < 0) || (sampleIndex >= getSampleCount())) return "";

    // A series label appears only when the caller confirms the location and the series label style
    // equals the position being built.
    seriesLabel = seriesLabelLocationCorrect && seriesLabelsOn && (seriesLabelStyle == labelPosition);
    // BELOW_AND_FLOATING counts as FLOATING for sample labels.
    int lStyle = (sampleLabelStyle == BELOW_AND_FLOATING) ? FLOATING : sampleLabelStyle;
    // Bar labels count as sample labels only on bar charts and only at the FLOATING position.
    sampleLabel = (((chartType.equals("bar")) && (barLabelsOn) && (labelPosition == FLOATING)) || sampleLabelsOn) && (lStyle == labelPosition);
    valueLabel = isValueLabelsOn(seriesIndex) && (valueLabelStyle == labelPosition);
    // Floating labels use spaced separators. Series "Q1", sample "Jan" and value 12.5 give "Q1 :
    // Jan : 12.5" when floating and "Q1:Jan:12.5" otherwise.
    String separator = (labelPosition == FLOATING) ? " : " : ":";

    String label = "";
    if (seriesLabel)
    {
      String seriesLabelString = getSeriesLabel(seriesIndex);
      if (seriesLabelString != null)
      {
        label += seriesLabelString;
        // A series label ending in a line break needs no separator, and one is only added when a
        // sample label follows.
        if (!seriesLabelString.endsWith("\n"))
          if ((sampleLabel) && (getSampleLabel(sampleIndex) != null))
            label += separator;
      }
    }

    if ((sampleLabel) && (getSampleLabel(sampleIndex) != null)) label += getSampleLabel(sampleIndex);

    if (valueLabel)
    {
      // A per-series key such as "valueLabelPrefix_2" overrides the general prefix, and the same
      // holds for the postfix.
      String valuePrefix = getLabel("valueLabelPrefix_"+seriesIndex);
      if (valuePrefix == null) valuePrefix = getLabel("valueLabelPrefix");
      String valuePostfix = getLabel("valueLabelPostfix_"+seriesIndex);
      if (valuePostfix == null) valuePostfix = getLabel("valueLabelPostfix");

      if (label.length() > 0)
      {
        String valueLabel2 = formatSeriesNumber(seriesIndex,getSampleValue(seriesIndex,sampleIndex));
        valueLabel2 = (valuePrefix == null) ? valueLabel2 : valuePrefix+valueLabel2;
        valueLabel2 = (valuePostfix == null) ? valueLabel2 : valueLabel2+valuePostfix;

        // A line break at the join replaces the separator. With prefix "$" the earlier example
        // becomes "Q1:Jan:$12.5".
        if ((label.endsWith("\n")) || (valueLabel2.startsWith("\n")))
          label += valueLabel2;
        else
          label += separator + valueLabel2;
      }
      else
      {
        label = formatSeriesNumber(seriesIndex,getSampleValue(seriesIndex,sampleIndex));
        label = (valuePrefix == null) ? label : valuePrefix+label;
        label = (valuePostfix == null) ? label : label+valuePostfix;
      }
    }

    // The ordinal label is always joined with " : ", whatever the position.
    if (ordinalLabel != null)
    {
      if ((!label.equals("")) && (!label.endsWith("\n")))
        label += " : ";
      label += ordinalLabel;
    }

    return label;
  }

  protected void processEvent(AWTEvent e)
  {
    if (e == null) return;

    int i;
    int xPos = 0,yPos = 0;

    // The 3D offset is refreshed from the depth on every event; a depth of -1 leaves it as it was.
    if (depth3D > -1)
    {
      depth3dPoint.x = depth3D;
      depth3dPoint.y = -depth3D;
    }

    if (e instanceof MouseEvent)
    {
      xPos = ((MouseEvent) e).getX();
      yPos = ((MouseEvent) e).getY();
    }

    Dimension size = getSize();

    if (e instanceof MouseEvent)
    {
      old_cursor = new_cursor;
      new_cursor = Renderer.DEFAULT_CURSOR;

      // Mouse events reach the scroller, adjuster, legend scrollers, zoom and custom labels before
      // the selection hit test. Zoom is skipped while a label is being dragged.
      if (gridRenderer != null) {gridRenderer.handleScrollerEvent(grid,e); gridRenderer.handleInsetEvent(grid,e);}
      if (legendRenderer != null) legendRenderer.handleLegendScrollers(e);
      if ((isZoomOn()) && (dragged_label == null)) gridRenderer.handleZoomEvent(grid,e);
      handleCustomLabels(e);
    }

    if (renderer == null) return;
    // The hit test runs for every event type; events that are not mouse events are tested at
    // (0,0).
    ChartSample sample = checkSelection(new Point(xPos,yPos));

    switch (e.getID())
    {
      case MouseEvent.MOUSE_DRAGGED :
      case MouseEvent.MOUSE_MOVED :
        if (sample != hoverSample)
        {
          // For whole-series hits (sample index -1), a change of hover object repaints only when
          // the series changes.
          if ((sample != null) && (hoverSample != null) && (sample.getIndex() == -1))
          {
            if (sample.getSeries() != hoverSample.getSeries()) repaint();
          }
          else repaint();
          hoverSample = sample;
        }
    }

    System.currentTimeMillis();

    switch (e.getID())
    {
      case ComponentEvent.COMPONENT_RESIZED :
      {
        // Only overlays that are switched on are marked for recalculation.
        for (i=0;i<overlayCharts.size();++i)
        {
          GenericChart chart = (GenericChart) overlayCharts.elementAt(i);
          if (chart != null)
          {
            if (isOverlayChartOn(i))
              chart.needChartCalculation = true;
          }
        }

        needRender = true;
        needGraphBounds = true;
        needChartCalculation = true;

        if (e.getSource() == this)
        {
          Graphics g = getGraphics();

          // The first resize with a graphics context and a non-empty size paints at once and marks
          // the initial paint as done. The flags are raised again so the next regular paint
          // recomputes the layout too. Later resizes only request a repaint.
          if ((!initialPaintDone) && (g != null) && (size.width > 0) && (size.height > 0))
          {
            paint(g);
            initialPaintDone = true;
            needRender = true;
            needGraphBounds = true;
            needChartCalculation = true;
          }
          else if ((g != null) && (size.width > 0) && (size.height > 0))
          {
           repaint();
          }
        }

        break;
      }
      case MouseEvent.MOUSE_RELEASED :
        // Release selection needs both click selection enabled and known graph bounds.
        if (clickSelectionEnabled && (gridRenderer.getGraphBounds() != null))
        {
          for (i=0;i<overlayCharts.size();++i)
          {
            GenericChart chart = (GenericChart) overlayCharts.elementAt(i);
            ChartRenderer renderer = (ChartRenderer) this.renderer.overlayRenderers.elementAt(i);
            if ((renderer != null) && (isOverlayChartOn(i)))
            {
              // Overlays that are not Chart instances are hit-tested first. A hit selects in that
              // overlay, clears this chart's selection, and returns before the cursor update and
              // super.processEvent.
              if (!(chart instanceof Chart))
              {
                sample = renderer.checkSelection(new Point(xPos,yPos));
                if (sample != null)
                {
                  int series = sample.getSeries();
                  if (series > -1)
                  {
                    chart.setSelection(series,sample.getIndex(),true,true,true);
                    setSelection(-1,-1,false,true,true);
                    repaint();
                    clickSelectionEnabled = true;
                    dragged_label = null; return;
                  }
                }
                else
                {
                  // A miss on such an overlay clears its selection.
                  chart.setSelection(-1,-1,false,true,true);
                  repaint();
                }
              }
            }
          }

          sample = checkSelection(new Point(xPos,yPos));
          if (sample != null)
          {
            int s = sample.getSeries();
            // A hit without a series, -1, is selected as series 0.
            if (s >= -1)
            {
              try
              {
                // A sample of an overlay chart is selected there, and the overlay is the source.
                Chart holder = this;
                for (i=0;i<overlayCharts.size();++i)
                  if ((overlayCharts.elementAt(i) instanceof Chart)
                      && (((Chart) overlayCharts.elementAt(i)).getSample(Math.max(s,0),sample.getIndex()) == sample))
                    holder = (Chart) overlayCharts.elementAt(i);
                if (holder == this) setSelection(Math.max(s,0),sample.getIndex(),true,true,true);
                else
                {
                  setSelection(-1,-1,false,true,true);
                  holder.setSelection(Math.max(s,0),sample.getIndex(),true,true,false);
                  fireItemEvent(holder,ItemEvent.SELECTED,sample);
                }
                repaint();
              }
              catch (IllegalArgumentException e2)
              {
              }
            }
          }
          else if (selectedSample != null)
          {
            setSelection(-1,-1,false,true,true);
            repaint();
          }
        }

        // Every release re-enables click selection and ends any label drag, whether or not a
        // selection was made.
        clickSelectionEnabled = true;
        dragged_label = null;
        break;
      case MouseEvent.MOUSE_EXITED :
        // Leaving the chart removes the label shown by displayFloatingLabel.
        renderer.floatingSampleIndex = -1; renderer.floatingSeriesIndex = -1;
        repaint();
        break;
    }

    // The cursor is set only when it changed during this event.
    if (new_cursor != old_cursor) setCursor(new_cursor);
    super.processEvent(e);
  }

  // The ItemEvent and listener implementation...

  void fireItemEvent(Chart chart,int selection,Object object)
  {
    if (itemListeners == null) return;
    // ITEM_FIRST has the same value as ITEM_STATE_CHANGED. Listeners run synchronously on the
    // calling thread, in the order they were added.
    ItemEvent event = new ItemEvent(chart,ItemEvent.ITEM_FIRST,object,selection);
    for (Enumeration e = itemListeners.elements();e.hasMoreElements();) {((ItemListener) e.nextElement()).itemStateChanged(event);}
  }



  protected void calculateChartData(Rectangle graphBounds,Rectangle renderArea)
  {
    renderer.calculateChartData(graphBounds,renderArea);
  }

  protected void renderData(Graphics graphics,Rectangle graphBounds,Rectangle renderArea)
  {
    renderer.renderData(graphics,graphBounds,renderArea);
  }

	public Rectangle getDataBounds(Rectangle graphBounds)
	{
	  return gridRenderer.getDataBounds(grid);
	}

  protected ChartSample checkSelection(Point p)
  {
    return renderer.checkSelection(p);
  }

  protected void paintGrid(Graphics g,Rectangle renderArea)
  {
    gridRenderer.paintGrid(g,grid,renderArea);
  }

  protected Dimension getLabelSize(String label,FontMetrics fontMetrics)
  {
    return renderer.getLabelSize(label,fontMetrics);
  }

  protected void paintLegendElement(Graphics g,int xPos,int yPos,int currentBarWidth,String legend,FontMetrics fontMetrics)
  {
    legendRenderer.paintLegendElement(g,this.legend,xPos,yPos,currentBarWidth,legend,fontMetrics);
  }


  /**
  Prints the product name and version.
  */

  public static void main(String[] args)
  {
    System.out.println("EasyCharts "+getVersion());
    System.out.println("Copyright 1998-2006, Sample Vendor, Inc.");
  }
}
