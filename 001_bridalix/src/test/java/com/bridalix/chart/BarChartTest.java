/*
 * Tests of BarChart that build a two-series chart with twoSeries, paint it onto a 500x350 RGB
 * image and check bar bounds, ranges, selection events, legend hover, value labels and the main
 * entry point. Each test that reads bar, graph or legend bounds paints the chart first. Mouse
 * input goes through dispatchEvent, and the listener or chart state is checked afterwards.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

public class BarChartTest
{
  /**
   * Series 0 rises from 10 to 50 and series 1 falls from 50 to 10, so both peak at 50. The
   * constructor's 100 is the range top that the height checks divide by.
   */
  static BarChart twoSeries()
  {
    BarChart chart = new BarChart(5,100);
    chart.setSeriesCount(2);
    chart.setSampleValues(0,new double[] {10,20,30,40,50});
    chart.setSampleValues(1,new double[] {50,40,30,20,10});
    chart.setSampleLabels(new String[] {"A","B","C","D","E"});
    chart.setSampleLabelsOn(true);
    chart.setLegendOn(true);
    chart.setTitle("Two series");
    chart.setSize(500,350);
    return chart;
  }

  static BufferedImage paint(GenericChart chart)
  {
    // The image has the chart's own 500x350 size, so image pixels line up with chart coordinates.
    BufferedImage image = new BufferedImage(500,350,BufferedImage.TYPE_INT_RGB);
    chart.paint(image.createGraphics());
    return image;
  }

  /** Counts the pixels of the color in the painted chart. */

  static int count(GenericChart chart,Color color)
  {
    BufferedImage image = paint(chart);
    // Only exact RGB matches are counted, so blended edge pixels of the color are not.
    int n = 0;
    for (int x=0;x<image.getWidth();++x)
      for (int y=0;y<image.getHeight();++y) if (image.getRGB(x,y) == color.getRGB()) ++n;
    return n;
  }

  @Test
  public void barsStandAtTheHeightsTheirValuesGive()
  {
    BarChart chart = twoSeries();
    paint(chart);
    Rectangle graph = chart.getGraphBounds();
    for (int i=0;i<5;++i)
    {
      Rectangle bar = chart.getBarBounds(0,i);
      // For i=2 the value is 30 in a range of 100, so the bar is 0.3 of the graph height; 1.5
      // pixels of slack allow for rounding.
      assertEquals(graph.height*(i+1)*10/100.0,bar.height,1.5);
      // Every bar ends on the graph's bottom edge.
      assertEquals(graph.y+graph.height,bar.y+bar.height,1);
    }
    // Clustered bars put series 0 left of series 1 within the same sample.
    assertTrue(chart.getBarBounds(0,0).x < chart.getBarBounds(1,0).x);
  }

  @Test
  public void stackedBarsStandOnEachOtherAndHorizontalBarsGrowRight()
  {
    BarChart chart = twoSeries();
    // Type 1 stacks the bars, as the checks below show.
    chart.setBarType(1);
    paint(chart);
    Rectangle graph = chart.getGraphBounds();
    for (int i=0;i<5;++i)
    {
      // The bottom of each series 1 bar sits on the top of the series 0 bar.
      assertEquals(chart.getBarBounds(0,i).y,chart.getBarBounds(1,i).y+chart.getBarBounds(1,i).height,1);
      // Each sample sums to 60 (10+50, 20+40, ...), so a stack fills 0.6 of the graph height.
      assertEquals(graph.height*0.6,chart.getBarBounds(0,i).height+chart.getBarBounds(1,i).height,2);
    }
    chart.setBarType(0);
    chart.setBarAlignment(Chart.HORIZONTAL);
    chart.set3DModeOn(true);
    paint(chart);
    Rectangle bar = chart.getBarBounds(0,4);
    // Sample 4 holds 50, so its horizontal bar is far wider than it is tall; sample 0 holds 10 and
    // is 0.2 of that width.
    assertTrue(bar.width > 4*bar.height);
    assertEquals(bar.width*0.2,chart.getBarBounds(0,0).width,1.5);
  }

  @Test
  public void releaseOverABarSelectsItAndReleaseOnEmptySpaceClears()
  {
    BarChart chart = twoSeries();
    final Vector events = new Vector();
    chart.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e) {events.addElement(e);}
    });
    paint(chart);
    Rectangle bar = chart.getBarBounds(1,2);
    // The click lands at the centre of the bar of series 1, sample 2, whose value is 30.
    click(chart,bar.x+bar.width/2,bar.y+bar.height/2);
    ItemEvent selected = (ItemEvent) events.lastElement();
    assertEquals(ItemEvent.SELECTED,selected.getStateChange());
    ChartSample sample = (ChartSample) selected.getItem();
    assertEquals(1,sample.getSeries());
    assertEquals(2,sample.getIndex());
    assertTrue(chart.isSelected(1,2));

    Rectangle graph = chart.getGraphBounds();
    // Near the graph's top-right corner the tallest bar reaches only half the height, so the click
    // hits empty space.
    click(chart,graph.x+graph.width-3,graph.y+3);
    assertEquals(ItemEvent.DESELECTED,((ItemEvent) events.lastElement()).getStateChange());
    assertFalse(chart.isSelected(1,2));
  }

  @Test
  public void relativeRangeFollowsTheHighestValueOfAllSeries()
  {
    BarChart chart = twoSeries();
    // The highest value becomes 80, so a relative range of 1.5 gives 120. When no value is
    // positive, the range is 0.
    chart.setSampleValue(1,2,80);
    chart.setRelativeRange(1.5);
    assertEquals(120,chart.getRange(0),1e-9);
    chart.setSampleValues(0,new double[] {-5,-1,0,-2,-3});
    chart.setSampleValues(1,new double[] {-5,-1,0,-2,-3});
    chart.setRelativeRange(1.5);
    assertEquals(0,chart.getRange(0),1e-9);
  }

  @Test
  public void automaticRangeOfStackedBarsHoldsTheLargestStacks()
  {
    BarChart chart = twoSeries();
    ChartDataLoader loader = new ChartDataLoader();
    loader.setChart(chart);
    Hashtable p = new Hashtable();
    // Stacked, sample 1 sums to 160+180=340 and sample 2 to -30-50=-80; clustered, the extremes
    // are the single values 180 and -50.
    p.put("sampleValues_0","100,160,-30");
    p.put("sampleValues_1","140,180,-50");
    p.put("barType","stacked");
    loader.setParameters(p);
    assertEquals(340,chart.getRange(0),1e-9);
    assertEquals(-80,chart.getLowerRange(0),1e-9);
    paint(chart);
    // The tallest stack, sample 1, reaches the top of the graph.
    assertEquals(chart.getGraphBounds().y,chart.getBarBounds(1,1).y,1);
    p.put("barType","clustered");
    loader.setParameters(p);
    assertEquals(180,chart.getRange(0),1e-9);
    assertEquals(-50,chart.getLowerRange(0),1e-9);
  }

  @Test
  public void hoverOnALegendEntryFloatsTheLabelsOfItsSeriesUnlessTurnedOff()
  {
    BarChart chart = twoSeries();
    chart.setValueLabelsOn(true);
    chart.setValueLabelStyle(Chart.FLOATING);
    paint(chart);
    Rectangle entry = chart.legendRenderer.elementBounds[1];
    // A move, not a click, at the centre of series 1's legend entry.
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_MOVED,0,0,entry.x+entry.width/2,entry.y+entry.height/2,0,false));
    // The color is expected on more than 200 pixels while hovering and on none once
    // floatingOnLegendOff is set.
    assertTrue(count(chart,new Color(0xFF,0xFF,0xE7)) > 200);
    ChartDataLoader loader = new ChartDataLoader();
    loader.setChart(chart);
    loader.setParameter("floatingOnLegendOff","true");
    assertEquals(0,count(chart,new Color(0xFF,0xFF,0xE7)));
  }

  @Test
  public void chartsWithoutSeriesOrWithFewerLegendLabelsThanSeriesPaint()
  {
    BarChart chart = twoSeries();
    chart.setBarLabels(new String[] {"a","b","c","d","e"});
    chart.setBarLabelsOn(true);
    // With no series, both vertical and horizontal charts must still paint without throwing.
    chart.setSeriesCount(0);
    paint(chart);
    chart.setBarAlignment(Chart.HORIZONTAL);
    paint(chart);

    chart = twoSeries();
    chart.setSeriesCount(3);
    chart.setSampleValues(2,new double[] {5,5,5,5,5});
    // Three series but one legend label (later none); the third entry must still get a height.
    chart.legend.setLegendLabels(new String[] {"first"});
    paint(chart);
    assertTrue(chart.legendRenderer.elementBounds[2].height > 0);
    chart.legend.setLegendColumns(2);
    chart.legend.setLegendLabels(new String[0]);
    paint(chart);
    assertTrue(chart.legendRenderer.elementBounds[2].height > 0);
  }

  @Test
  public void valueLabelsTakeTheDecimalsOfTheirSeriesRangeAndTheSeriesFormatter()
  {
    BarChart chart = twoSeries();
    ChartDataLoader loader = new ChartDataLoader();
    loader.setChart(chart);
    Hashtable p = new Hashtable();
    // Series 0 is put on range 2, whose decimal count of 2 turns its value 20 into "20.00". Series
    // 1 keeps the sample decimal count of -1 and shows "40".
    p.put("rangeOn_2","true");
    p.put("seriesRange_0","2");
    p.put("rangeDecimalCount_2","2");
    p.put("sampleDecimalCount","-1");
    loader.setParameters(p);
    chart.setSampleLabelsOn(false);
    chart.setValueLabelsOn(true);
    assertEquals("20.00",chart.constructLabel(0,1,0,false,null));
    assertEquals("40",chart.constructLabel(1,1,0,false,null));
    // The series formatter does not change the decimals that the range sets.
    chart.setSeriesFormatter(0,NumberFormat.getInstance(Locale.US));
    assertEquals("20.00",chart.constructLabel(0,1,0,false,null));
  }

  @Test
  public void angledLabelsPaintWithTheLabelCacheTurnedOff()
  {
    BarChart chart = twoSeries();
    chart.setLabelAngle("sampleLabelAngle",90);
    paint(chart);
    Renderer.setLabelAngleCacheSize(0);
    // The cache size is restored in finally, so a failed paint doesn't leave the cache off for
    // later tests.
    try {chart.setLabelAngle("sampleLabelAngle",270); paint(chart);} finally {Renderer.setLabelAngleCacheSize(900);}
  }

  static void click(GenericChart chart,int x,int y)
  {
    // Press and release at the same point with a click count of 1.
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_PRESSED,0,0,x,y,1,false));
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_RELEASED,0,0,x,y,1,false));
  }

  @Test
  public void mainPrintsTheVersion()
  {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // System.out is captured and restored in finally. The first printed line must end with a space
    // and the version.
    System.setOut(new PrintStream(bytes));
    try {Chart.main(new String[0]);} finally {System.setOut(out);}
    assertTrue(bytes.toString().split("\n")[0].endsWith(" " + GenericChart.getVersion()));
  }
}
