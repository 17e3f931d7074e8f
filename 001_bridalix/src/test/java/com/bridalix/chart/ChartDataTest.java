/*
 * Exercises ChartData, the grid of series by samples behind a chart: selection, appending with
 * growth or scrolling, resizing, extremes and change tracking. Each test builds its own instance
 * from a series count and a sample count, so the tests share no state.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChartDataTest
{
  @Test
  public void selectionIsExclusiveCoversWholeSeriesAndClears()
  {
    ChartData data = new ChartData(2,3);

    // With false as the last argument a selection is added to the existing one. The call with true
    // below replaces it, which is why both earlier selections are gone afterwards.
    data.updateSelection(0,1,true,false);
    data.updateSelection(1,2,true,false);
    assertTrue(data.isSelected(0,1));
    assertTrue(data.getSample(1,2).isSelected());

    data.updateSelection(1,0,true,true);
    assertFalse(data.isSelected(0,1));
    assertFalse(data.isSelected(1,2));
    assertTrue(data.isSelected(1,0));

    // Sample index -1 stands for a whole series: it selects every sample of series 0 and leaves
    // series 1 untouched.
    data.updateSelection(0,-1,true,false);
    assertTrue(data.isSelected(0,-1));
    assertTrue(data.isSelected(0,0) && data.isSelected(0,2));
    assertFalse(data.isSelected(1,-1));

    // Overlays receive the indices of the chart they overlay: out of range changes nothing.
    data.updateSelection(5,7,true,false);
    assertTrue(data.isSelected(1,0));

    // Series -1 with select false and clear true empties the whole selection. Index 3 is past the
    // three samples, so getSample is expected to return null.
    data.updateSelection(-1,-1,false,true);
    assertFalse(data.isSelected(0,-1) || data.isSelected(0,0) || data.isSelected(1,0));
    assertNull(data.getSample(0,3));
  }

  @Test
  public void appendFillsThenExtendsOrScrolls()
  {
    ChartData data = new ChartData(2,2);

    // Append returns the index the value landed at. The first two appends fill the two existing
    // slots, 0 and 1, and the third, with extend true, grows the count to 3. Series 1 then reads
    // NaN at the new index.
    assertEquals(0,data.appendSampleValue(0,1,true));
    assertEquals(1,data.appendSampleValue(0,Double.NaN,true));
    assertEquals(2,data.appendSampleValue(0,3,true));
    assertEquals(3,data.getSampleCount());
    assertTrue(Double.isNaN(data.getSampleValue(1,2)));

    // Without extend a full series scrolls and the count stays.
    assertEquals(2,data.appendSampleValue(0,4,false));
    assertEquals(3,data.getSampleCount());
    assertEquals(4,data.getSampleValue(0,2),0);
    assertEquals(3,data.getSampleValue(0,1),0);
    assertEquals(1,data.getSample(0,1).getIndex());

    // The first label goes to slot 0. After slot 2 is set, d goes after it to index 3 and extends
    // the count to 4, even though slot 1 is still empty.
    assertEquals(0,data.appendSampleLabel("a",false));
    data.setSampleLabel(2,"c");
    assertEquals(3,data.appendSampleLabel("d",true));
    assertEquals(4,data.getSampleCount());
    assertEquals(4,data.getSampleLabels().length);
  }

  @Test
  public void resizeKeepsValuesAndLabels()
  {
    ChartData data = new ChartData(1,2);
    data.setSampleValues(0,new double[] {5,6});
    // There are three labels for two samples, and z is not expected to survive: index 2 reads null
    // after the count grows to 4.
    data.setSampleLabels(new String[] {"x","y","z"});
    data.setSeriesLabel(0,"s");

    data.setSampleCount(4);
    data.setSeriesCount(2);
    assertEquals(6,data.getSampleValue(0,1),0);
    assertTrue(Double.isNaN(data.getSampleValue(0,3)));
    assertEquals(4,data.getSampleValues(1).length);
    assertEquals("y",data.getSampleLabel(1));
    assertNull(data.getSampleLabel(2));
    assertEquals("s",data.getSeriesLabel(0));
    assertEquals(2,data.getSeriesLabels().length);

    // Shrinking cuts each series to the new length and keeps its leading values.
    data.setSampleCount(1);
    assertEquals(5,data.getSampleValue(0,0),0);
    assertEquals(1,data.getSampleValues(0).length);
  }

  @Test
  public void maxAndMinIgnoreMissingValues()
  {
    ChartData data = new ChartData(2,4);
    data.setSampleValues(0,new double[] {Double.NaN,-3,7,Double.NaN});

    // NaN entries are skipped. Series 1 was never set, and it reports 0 for both the maximum and
    // the minimum.
    assertEquals(7,data.getMaxValue(0),0);
    assertEquals(-3,data.getMinValue(0),0);
    assertEquals(0,data.getMaxValue(1),0);
    assertEquals(0,data.getMinValue(1),0);
  }

  @Test
  public void hasChangedSinceFollowsChanges() throws InterruptedException
  {
    ChartData data = new ChartData(1,3);
    // The pause puts the reference time strictly after construction, so creating the data does not
    // count as a change.
    Thread.sleep(5);
    long time = System.currentTimeMillis();
    assertFalse(data.hasChangedSince(time));

    data.setSampleValue(0,1,2);
    assertTrue(data.hasChangedSince(time));
  }
}
