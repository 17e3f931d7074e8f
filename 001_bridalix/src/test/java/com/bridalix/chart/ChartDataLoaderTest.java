/*
 * Checks how ChartDataLoader turns string parameters into chart settings. It covers the static
 * parsers for colors, number lists, line breaks, names and fonts, then whole parameter tables
 * applied to a BarChart. The helper load binds a loader to a new BarChart with setChart, which
 * must come before setParameters, and passes it a Hashtable built from key and value pairs. The
 * last test reuses one loader to show that a second table and single setParameter calls act on the
 * same chart.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import org.junit.Test;

public class ChartDataLoaderTest
{
  /**
   * Even entries are keys and each following odd entry is its value, so an odd-length array throws
   * at parameters[i+1]. The chart comes back through setChart's cast, so the assertions read the
   * same instance the loader writes to.
   */
  static BarChart load(String[] parameters)
  {
    ChartDataLoader loader = new ChartDataLoader();
    BarChart chart = (BarChart) loader.setChart(new BarChart());
    Hashtable table = new Hashtable();
    for (int i=0;i<parameters.length;i+=2) table.put(parameters[i],parameters[i+1]);
    loader.setParameters(table);
    return chart;
  }

  @Test
  public void valuesParseOrAreSkipped()
  {
    // One color is given in three notations: hex with a hash, a comma list of red, green and blue,
    // and a case-insensitive name. An unparseable hex and an unknown name both give null.
    assertEquals(new Color(255,128,0),ChartDataLoader.createColor("#ff8000"));
    assertEquals(new Color(255,128,0),ChartDataLoader.createColor("255, 128, 0"));
    assertEquals(Color.orange,ChartDataLoader.createColor("Orange"));
    assertNull(ChartDataLoader.createColor("#zz"));
    assertNull(ChartDataLoader.createColor("mauve"));
    // Empty and unparseable items both become null but keep their slot, so the leading comma and
    // the x still leave four entries.
    assertArrayEquals(new Double[] {null,new Double(1),null,new Double(2)},ChartDataLoader.getDoubleValues(",1,x,2"));
    assertEquals("a\nb",ChartDataLoader.convertLineBreaks("a\\nb"));
    assertEquals(3,ChartDataLoader.intValue("Floating"));
    assertEquals(new Font("Serif",Font.BOLD | Font.ITALIC,20),new ChartDataLoader().createFont("Serif, bolditalic ,20"));
  }

  @Test
  public void parametersReachTheSetterOfTheirNameWithIndexes()
  {
    // An index suffix picks the series or axis: samplevalues_1 fills series 1, and range_2 and
    // rangelabelsoff_2 address the second range axis, read back as index 1. The invalid
    // barwidth=abc is expected to leave the default width in place.
    BarChart chart = load(new String[] {"seriescount","2","samplevalues_0","5,40","samplevalues_1","10,x,30","range_2","600",
      "rangelabelsoff_2","true","valuelabelson_1","true","samplelabels","a;b","labeldelimiter",";","legendlabels","samplelabels",
      "samplelabelcolors","red,#00ff00","legendposition","bottom","seriesrange_1","2","barwidth","abc","graphinsets","1,2,3,4",
      "titlefont","Serif,bold,20","background","1,2,3"});
    // The sample count is expected to be 3, the length of the longer list 10,x,30, and its x
    // becomes NaN at index 1.
    assertEquals(3,chart.getSampleCount());
    assertTrue(Double.isNaN(chart.getSampleValue(1,1)));
    assertEquals(600.0,chart.getRange(1),0.0);
    // No range is given for the first axis, so it is expected to be 40, the largest sample value.
    assertEquals(40.0,chart.getRange(0),0.0);
    assertFalse(chart.isRangeLabelsOn(1));
    assertTrue(chart.isValueLabelsOn(1) && !chart.isValueLabelsOn(0));
    // legendlabels=samplelabels makes the legend reuse the sample labels, which were split on the
    // custom delimiter ';'.
    assertEquals("b",chart.legend.getLegendLabels()[1]);
    assertEquals(Color.green,chart.getSampleLabelColor(1));
    // The name bottom is expected to come back as the number 3.
    assertEquals(3,chart.legend.getLegendPosition());
    // The value 2 given for seriesrange_1 is expected back as 1.
    assertEquals(1,chart.getSeriesRange(1));
    assertEquals(new BarChart().getBarWidth(),chart.getBarWidth(),0.0);
    assertEquals(new java.awt.Insets(1,2,3,4),chart.getGraphInsets());
    assertEquals(20,chart.getFont("titleFont").getSize());
    assertEquals(new Color(1,2,3),chart.getBackground());
  }

  @Test
  public void anEmptySampleValueBetweenCommasKeepsItsPlace()
  {
    // Two adjacent commas still make four samples, and the empty slot reads as NaN at index 1.
    BarChart chart = load(new String[] {"samplevalues","10,,30,40"});
    assertEquals(4,chart.getSampleCount());
    assertTrue(Double.isNaN(chart.getSampleValue(0,1)));
    assertEquals(30.0,chart.getSampleValue(0,2),0.0);
  }

  @Test
  public void overlaysCustomLabelsAndSampleCountsFromATable()
  {
    ChartDataLoader loader = new ChartDataLoader();
    BarChart chart = (BarChart) loader.setChart(new BarChart());
    Hashtable table = new Hashtable();
    table.put("overlay","line");
    table.put("overlay_samplevalues","7,8");
    table.put("overlay1","donut");
    table.put("samplevalues","1,2,3");
    table.put("label_0","Note,10,20");
    table.put("labelurl_0","info.html");
    loader.setParameters(table);
    // Only the key overlay is expected to create an overlay, so overlay1 adds none and the size
    // stays 1.
    assertEquals(1,chart.overlayCharts.size());
    assertEquals(8.0,((LineChart) chart.getOverlayChart(0)).getSampleValue(0,1),0.0);
    // The base range is expected to be 8, the overlay's largest value, rather than the base
    // series' own maximum of 3.
    assertEquals(8.0,chart.getRange(0),0.0);
    assertEquals("Note",chart.labelTexts.get("label_0"));
    assertEquals("info.html",loader.labelURLs.get("label_0"));
    table.clear();
    table.put("samplevalues","4,5");
    // With the table cleared and applied again, the sample count follows the new list's length, 2.
    loader.setParameters(table);
    assertEquals(2,chart.getSampleCount());
    // Once samplecount is set explicitly, a six-value list no longer grows the chart past 4.
    loader.setParameter("samplecount","4");
    loader.setParameter("samplevalues","1,2,3,4,5,6");
    assertEquals(4,chart.getSampleCount());
  }
}
