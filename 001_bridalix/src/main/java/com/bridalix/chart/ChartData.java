package com.bridalix.chart;

import java.io.Serializable;
import java.util.Arrays;

/**
<p>The data of a series/sample based chart: a {@link ChartSample} for every sample of every series, the
sample and series labels, the selection and the time of the last change.</p>

<p>Several charts may share one ChartData object through {@link Chart#setChartData(ChartData)}, and
then see each other's changes. Missing values are read as <code>Double.NaN</code>.</p>
*/

public class ChartData implements Serializable
{
  // The samples of each series, one array of sample count length per series. No entry is null...

  private ChartSample[][] samples;

  // ...the sample labels, one per sample, so their length is the sample count...

  private String[] sampleLabels;

  // ...the series labels, one per series, so their length is the series count...

  private String[] seriesLabels;

  // ...the series that are selected as a whole...

  private boolean[] seriesSelected;

  // ...and the time of the last change, in milliseconds.

  private long lastModified;



  /**
  Creates chart data with the given number of series and samples, all without values.

  @param         seriesCount    the number of series.
  @param         sampleCount    the number of samples of each series.
  */

  public ChartData(int seriesCount,int sampleCount)
  {
    samples = new ChartSample[0][];
    sampleLabels = new String[sampleCount];
    seriesLabels = new String[0];
    seriesSelected = new boolean[0];
    setSeriesCount(seriesCount);
  }

  /**
  Sets the number of series. Existing series keep their samples, added series have no values.

  @param         seriesCount    the number of series.
  */

  public void setSeriesCount(int seriesCount)
  {
    ChartSample[][] oldSamples = samples;
    samples = new ChartSample[seriesCount][];
    for (int series=0;series<seriesCount;++series)
      samples[series] = createSamples(series,series < oldSamples.length ? oldSamples[series] : null,getSampleCount());

    seriesLabels = Arrays.copyOf(seriesLabels,seriesCount);
    seriesSelected = Arrays.copyOf(seriesSelected,seriesCount);
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the number of series.
  */

  public int getSeriesCount()
  {
    return seriesLabels.length;
  }

  /**
  Sets the number of samples of each series. Samples below the new count keep their values, labels and
  selection; added samples have no values.

  @param         sampleCount    the number of samples.
  */

  public void setSampleCount(int sampleCount)
  {
    for (int series=0;series<samples.length;++series)
      samples[series] = createSamples(series,samples[series],sampleCount);

    sampleLabels = Arrays.copyOf(sampleLabels,sampleCount);
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the number of samples of each series.
  */

  public int getSampleCount()
  {
    return sampleLabels.length;
  }

  /**
  Replaces the samples of a series. The array is cut or padded with empty samples to the sample count,
  and each sample is given its series and index.

  @param         seriesIndex    the zero-based index of the series.
  @param         samples        the samples, or <code>null</code> to empty the series.
  */

  public void setSamples(int seriesIndex,ChartSample[] samples)
  {
    this.samples[seriesIndex] = createSamples(seriesIndex,samples,getSampleCount());
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the samples of a series, or <code>null</code> if there is no such series. The array is the one
  held here, not a copy.

  @param         seriesIndex    the zero-based index of the series.
  */

  public ChartSample[] getSamples(int seriesIndex)
  {
    return (seriesIndex >= 0) && (seriesIndex < samples.length) ? samples[seriesIndex] : null;
  }

  /**
  Sets an individual sample, giving it its series and index. <code>null</code> stores an empty sample.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample.
  @param         sample         the sample.
  */

  public void setSample(int seriesIndex,int sampleIndex,ChartSample sample)
  {
    if (sample == null) sample = new ChartSample(sampleIndex);
    sample.setIndex(sampleIndex);
    sample.setSeries(seriesIndex);
    samples[seriesIndex][sampleIndex] = sample;
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns an individual sample, or <code>null</code> if either index lies outside the counts.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample.
  */

  public ChartSample getSample(int seriesIndex,int sampleIndex)
  {
    ChartSample[] series = getSamples(seriesIndex);
    ChartSample sample = (series != null) && (sampleIndex >= 0) && (sampleIndex < series.length) ? series[sampleIndex] : null;
    // The sample carries the chart's label for its index, as the listeners of a selection read it.
    if ((sample != null) && (sampleLabels[sampleIndex] != null)) sample.setLabel(sampleLabels[sampleIndex]);
    return sample;
  }

  /**
  Returns the first sample, by series and then by index, whose key equals the given object, or
  <code>null</code> if there is none.

  @param         refObj         the key to search for.
  @see           ChartSample#getKey()
  */

  public ChartSample getSample(Object refObj)
  {
    if (refObj != null)
      for (int series=0;series<samples.length;++series)
        for (int sample=0;sample<samples[series].length;++sample)
          if (refObj.equals(samples[series][sample].getKey())) return samples[series][sample];

    return null;
  }

  /**
  Sets the values of a series. Samples beyond the end of the array, or all of them for
  <code>null</code>, are left without a value; values beyond the sample count are ignored.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleValues   the values, NaN for a missing value.
  */

  public void setSampleValues(int seriesIndex,double[] sampleValues)
  {
    ChartSample[] series = samples[seriesIndex];
    for (int sample=0;sample<series.length;++sample)
      if ((sampleValues != null) && (sample < sampleValues.length))
        series[sample].setValue(sampleValues[sample]);
      else
        series[sample].clearValue();

    lastModified = System.currentTimeMillis();
  }

  /**
  Returns a new array with the values of a series, NaN for missing values, or <code>null</code> if
  there is no such series.

  @param         seriesIndex    the zero-based index of the series.
  */

  public double[] getSampleValues(int seriesIndex)
  {
    ChartSample[] series = getSamples(seriesIndex);
    if (series == null) return null;

    double[] values = new double[series.length];
    for (int sample=0;sample<series.length;++sample)
      values[sample] = series[sample].getFloatValue();
    return values;
  }

  /**
  Sets the value of a sample.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample.
  @param         newValue       the value, NaN for a missing value.
  */

  public void setSampleValue(int seriesIndex,int sampleIndex,double newValue)
  {
    samples[seriesIndex][sampleIndex].setValue(newValue);
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the value of a sample, NaN if it has none or if either index lies outside the counts.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample.
  */

  public double getSampleValue(int seriesIndex,int sampleIndex)
  {
    ChartSample sample = getSample(seriesIndex,sampleIndex);
    return sample != null ? sample.getFloatValue() : Double.NaN;
  }

  /**
  Appends a sample to a series, after its last sample that was given a value (NaN counts, a cleared
  value does not). When the series is full, <code>extend</code> adds one sample to every series;
  otherwise the series scrolls: its first sample is dropped and the others move down by one.

  @param         seriesIndex    the zero-based index of the series.
  @param         sample         the sample to append.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended sample, or -1 if there are no samples and no extending.
  */

  public int appendSample(int seriesIndex,ChartSample sample,boolean extend)
  {
    ChartSample[] series = samples[seriesIndex];
    int sampleIndex = series.length;
    while ((sampleIndex > 0) && (series[sampleIndex-1].value == null)) --sampleIndex;

    if (sampleIndex == series.length)
    {
      if (extend)
        setSampleCount(sampleIndex+1);
      else if (sampleIndex == 0)
        return -1;
      else
      {
        System.arraycopy(series,1,series,0,--sampleIndex);
        for (int i=0;i<sampleIndex;++i)
          series[i].setIndex(i);
      }
    }

    setSample(seriesIndex,sampleIndex,sample);
    return sampleIndex;
  }

  /**
  Appends a value to a series, as {@link #appendSample(int seriesIndex,ChartSample sample,boolean extend)} does.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleValue    the value to append.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended sample, or -1 if there are no samples and no extending.
  */

  public int appendSampleValue(int seriesIndex,double sampleValue,boolean extend)
  {
    return appendSample(seriesIndex,new ChartSample(0,sampleValue),extend);
  }

  /**
  Appends a sample label after the last label that is not <code>null</code>. When the labels are full,
  <code>extend</code> adds one sample to every series; otherwise the labels scroll as in
  {@link #appendSample(int seriesIndex,ChartSample sample,boolean extend)}.

  @param         label          the label to append.
  @param         extend         true if the number of samples may be extended.
  @return        the index of the appended label, or -1 if there are no samples and no extending.
  */

  public int appendSampleLabel(String label,boolean extend)
  {
    int labelIndex = sampleLabels.length;
    while ((labelIndex > 0) && (sampleLabels[labelIndex-1] == null)) --labelIndex;

    if (labelIndex == sampleLabels.length)
    {
      if (extend)
        setSampleCount(labelIndex+1);
      else if (labelIndex == 0)
        return -1;
      else
        System.arraycopy(sampleLabels,1,sampleLabels,0,--labelIndex);
    }

    sampleLabels[labelIndex] = label;
    lastModified = System.currentTimeMillis();
    return labelIndex;
  }

  /**
  Sets the sample labels. The array is copied, cut or padded with <code>null</code> to the sample
  count; <code>null</code> removes all labels.

  @param         labels         the labels.
  */

  public void setSampleLabels(String[] labels)
  {
    sampleLabels = labels != null ? Arrays.copyOf(labels,getSampleCount()) : new String[getSampleCount()];
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the sample labels, never <code>null</code>: one entry per sample, <code>null</code> where no
  label is set. The array is the one held here, not a copy.
  */

  public String[] getSampleLabels()
  {
    return sampleLabels;
  }

  /**
  Sets the label of a sample.

  @param         sampleIndex    the zero-based index of the sample.
  @param         label          the label.
  */

  public void setSampleLabel(int sampleIndex,String label)
  {
    sampleLabels[sampleIndex] = label;
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the label of a sample, or <code>null</code> if none is set or the index is out of range.

  @param         sampleIndex    the zero-based index of the sample.
  */

  public String getSampleLabel(int sampleIndex)
  {
    return (sampleIndex >= 0) && (sampleIndex < sampleLabels.length) ? sampleLabels[sampleIndex] : null;
  }

  /**
  Sets the series labels. The array is copied, cut or padded with <code>null</code> to the series
  count; <code>null</code> removes all labels.

  @param         labels         the labels.
  */

  public void setSeriesLabels(String[] labels)
  {
    seriesLabels = labels != null ? Arrays.copyOf(labels,getSeriesCount()) : new String[getSeriesCount()];
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the series labels, never <code>null</code>: one entry per series, <code>null</code> where no
  label is set. The array is the one held here, not a copy.
  */

  public String[] getSeriesLabels()
  {
    return seriesLabels;
  }

  /**
  Sets the label of a series.

  @param         seriesIndex    the zero-based index of the series.
  @param         label          the label.
  */

  public void setSeriesLabel(int seriesIndex,String label)
  {
    seriesLabels[seriesIndex] = label;
    lastModified = System.currentTimeMillis();
  }

  /**
  Returns the label of a series, or <code>null</code> if none is set or the index is out of range.

  @param         seriesIndex    the zero-based index of the series.
  */

  public String getSeriesLabel(int seriesIndex)
  {
    return (seriesIndex >= 0) && (seriesIndex < seriesLabels.length) ? seriesLabels[seriesIndex] : null;
  }

  /**
  Returns the highest value of a series, ignoring missing values. A series without values gives 0, so
  that it leaves the highest value of a range, which starts at 0, as it is.

  @param         seriesIndex    the zero-based index of the series.
  */

  public double getMaxValue(int seriesIndex)
  {
    double maxValue = 0;
    boolean empty = true;

    for (int sample=0;sample<samples[seriesIndex].length;++sample)
      if ((samples[seriesIndex][sample].hasValue()) && ((empty) || (samples[seriesIndex][sample].getFloatValue() > maxValue)))
      {
        maxValue = samples[seriesIndex][sample].getFloatValue();
        empty = false;
      }

    return maxValue;
  }

  /**
  Returns the lowest value of a series, ignoring missing values. A series without values gives 0, as in
  {@link #getMaxValue(int seriesIndex)}.

  @param         seriesIndex    the zero-based index of the series.
  */

  public double getMinValue(int seriesIndex)
  {
    double minValue = 0;
    boolean empty = true;

    for (int sample=0;sample<samples[seriesIndex].length;++sample)
      if ((samples[seriesIndex][sample].hasValue()) && ((empty) || (samples[seriesIndex][sample].getFloatValue() < minValue)))
      {
        minValue = samples[seriesIndex][sample].getFloatValue();
        empty = false;
      }

    return minValue;
  }

  /**
  Returns <code>true</code> if the data changed at or after the given time. A change within the same
  millisecond counts, so a change made while a chart was being calculated is not missed.

  @param         timestamp      the time to compare with, as given by <code>System.currentTimeMillis()</code>.
  */

  public boolean hasChangedSince(long timestamp)
  {
    return lastModified >= timestamp;
  }

  /**
  Updates the selection. Both indices -1 deselect everything; a sample index of -1 selects or
  deselects a whole series and each of its samples. With <code>exclusive</code> everything else is
  deselected first. Indices outside the counts change nothing else, since overlay charts receive the
  indices of the chart they overlay.

  @param         seriesIndex    the zero-based index of the series, or -1.
  @param         sampleIndex    the zero-based index of the sample, or -1 for the whole series.
  @param         selected       true to select.
  @param         exclusive      true to deselect all other samples and series.
  */

  public void updateSelection(int seriesIndex,int sampleIndex,boolean selected,boolean exclusive)
  {
    int series,sample;

    if ((exclusive) || ((seriesIndex == -1) && (sampleIndex == -1)))
      for (series=0;series<samples.length;++series)
      {
        seriesSelected[series] = false;
        for (sample=0;sample<samples[series].length;++sample)
          samples[series][sample].setSelection(false);
      }

    if ((sampleIndex == -1) && (seriesIndex >= 0) && (seriesIndex < samples.length))
    {
      seriesSelected[seriesIndex] = selected;
      for (sample=0;sample<samples[seriesIndex].length;++sample)
        samples[seriesIndex][sample].setSelection(selected);
    }
    else if (getSample(seriesIndex,sampleIndex) != null)
      getSample(seriesIndex,sampleIndex).setSelection(selected);

    lastModified = System.currentTimeMillis();
  }

  /**
  Returns <code>true</code> if a sample is selected, or with a sample index of -1, if the series is
  selected as a whole. Indices outside the counts give <code>false</code>.

  @param         seriesIndex    the zero-based index of the series.
  @param         sampleIndex    the zero-based index of the sample, or -1 for the whole series.
  */

  public boolean isSelected(int seriesIndex,int sampleIndex)
  {
    if ((sampleIndex == -1) && (seriesIndex >= 0) && (seriesIndex < seriesSelected.length))
      return seriesSelected[seriesIndex];

    ChartSample sample = getSample(seriesIndex,sampleIndex);
    return (sample != null) && (sample.isSelected());
  }

  private static ChartSample[] createSamples(int seriesIndex,ChartSample[] samples,int sampleCount)
  {
    // Copies the samples to the given count, fills the gaps with empty samples and numbers them all.
    ChartSample[] series = samples != null ? Arrays.copyOf(samples,sampleCount) : new ChartSample[sampleCount];
    for (int sample=0;sample<sampleCount;++sample)
    {
      if (series[sample] == null) series[sample] = new ChartSample(sample);
      series[sample].setIndex(sample);
      series[sample].setSeries(seriesIndex);
    }
    return series;
  }
}
