/*
 * Tests PieChart through its slice polygons: angles in proportion to values, percent labels,
 * legend placement, mouse rotation and selection. JUnit creates a fresh chart field for each test
 * method. Each test paints with LineChartTest.paint before it reads polygons or sends mouse
 * events.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class PieChartTest
{
  PieChart chart = new PieChart();

  /** The middle of a slice: half way from its tip to the middle of its rim. */

  Point middle(int sample)
  {
    Polygon p = chart.getSlicePolygon(0,sample);
    // Point 0 is the tip and the middle point of the outline lies on the rim, so their average
    // falls inside the slice.
    return new Point((p.xpoints[0]+p.xpoints[p.npoints/2])/2,(p.ypoints[0]+p.ypoints[p.npoints/2])/2);
  }

  @Test
  public void slicesAreProportionalAndLabelledWithPercentages()
  {
    chart.setSampleCount(5);
    // The values sum to 11.5, the divisor in the angle check below.
    chart.setSampleValues(0,new double[] {3.5,1.5,1.5,1.5,3.5});
    chart.setSampleLabels(new String[] {"one","two","three","four","five"});
    chart.setSampleLabelsOn(true);
    chart.setPercentLabelsOn(true);
    BufferedImage image = LineChartTest.paint(chart);
    int filled = 0;
    for (int i=0;i<5;++i)
    {
      // The outline runs from the tip to the rim at the start, then along the rim to the end.
      Polygon p = chart.getSlicePolygon(0,i);
      double start = Math.atan2(p.ypoints[0]-p.ypoints[1],p.xpoints[1]-p.xpoints[0]);
      double end = Math.atan2(p.ypoints[0]-p.ypoints[p.npoints-1],p.xpoints[p.npoints-1]-p.xpoints[0]);
      // The start angle minus the end angle, folded into 0 to 360, must match the value's share.
      // For example, 3.5 of 11.5 gives about 110 degrees and 1.5 gives about 47, each within one
      // degree.
      assertEquals(360*chart.getSampleValue(0,i)/11.5,(Math.toDegrees(start-end)+360)%360,1);
      if (LineChartTest.near(image,middle(i).x,middle(i).y,chart.getSampleColor(i))) ++filled;
    }
    assertTrue(filled >= 4);
    // 3.5 of 11.5 is 30.4 percent, expected as the label, a colon and the rounded 30.
    assertEquals("one:30%",chart.constructLabel(0,0,Chart.INSIDE,true,null));
  }

  @Test
  public void legendIsDrawnLeftOfAndAboveThePieToo()
  {
    chart.setSampleCount(3);
    chart.setSampleValues(0,new double[] {1,2,3});
    chart.setSampleLabels(new String[] {"one","two","three"});
    chart.setLegendOn(true);
    // Tries positions 0 and 2. It scans the strip left of the graph for 0 and the strip above it
    // for 2, counting pixels in any sample color.
    for (int position=0;position<4;position+=2)
    {
      chart.setLegendPosition(position);
      BufferedImage image = LineChartTest.paint(chart);
      java.awt.Rectangle graph = chart.getGraphBounds();
      int n = 0;
      for (int x=0;x<((position == 0) ? graph.x : 600);++x)
        for (int y=0;y<((position == 0) ? 400 : graph.y);++y)
          for (int i=0;i<3;++i) if (image.getRGB(x,y) == chart.getSampleColor(i).getRGB()) ++n;
      assertTrue(n > 30);
    }
  }

  @Test
  public void dragAfterAPressOnTheLegendOfSeveralPiesTurnsNothing()
  {
    // Two series make two pies, the case where a press on the legend must not start a rotation.
    chart.setSeriesCount(2);
    chart.setSampleCount(2);
    chart.setSampleValues(0,new double[] {1,2});
    chart.setSampleValues(1,new double[] {3,4});
    chart.setLegendOn(true);
    chart.setPieRotationOn(true);
    LineChartTest.paint(chart);
    Point p = middle(0);
    // Presses on a slice, then on the second legend entry, then drags. The slice's first rim point
    // must stay where it was.
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_PRESSED,0,0,p.x,p.y,1,false));
    java.awt.Rectangle entry = chart.legendRenderer.elementBounds[1];
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_PRESSED,0,0,entry.x+entry.width/2,entry.y+entry.height/2,1,false));
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_DRAGGED,0,0,p.x,p.y+40,1,false));
    // The polygon is taken before the repaint so the two outlines can be compared.
    Polygon slice = chart.getSlicePolygon(0,0);
    LineChartTest.paint(chart);
    assertEquals(slice.xpoints[1],chart.getSlicePolygon(0,0).xpoints[1]);
  }

  @Test
  public void pressAndReleaseOnASliceSelectsItAfterARepaint() throws Exception
  {
    chart.setSampleCount(3);
    chart.setSampleValues(0,new double[] {1,2,3});
    final Vector events = new Vector();
    chart.addItemListener(e -> events.addElement(e));
    // Painted through a buffer as in a window, once the resize is handled: the last paint only
    // copies the buffer.
    BufferedImage image = new BufferedImage(600,400,BufferedImage.TYPE_INT_RGB);
    // Draws into an external buffer image as a window would.
    chart.setExternalGraphics(image.createGraphics(),image);
    LineChartTest.paint(chart);
    // An empty task run with invokeAndWait returns only after the events already queued, including
    // the resize, have been handled.
    EventQueue.invokeAndWait(() -> {});
    for (int i=0;i<2;++i) chart.paint(image.createGraphics());
    Point p = middle(1);
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_PRESSED,0,0,p.x,p.y,1,false));
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_RELEASED,0,0,p.x,p.y,1,false));
    assertEquals(ItemEvent.SELECTED,((ItemEvent) events.elementAt(0)).getStateChange());
    // The item of the event is the sample object itself, not a copy or an index.
    assertSame(chart.getSample(0,1),((ItemEvent) events.elementAt(0)).getItem());
    // A release beside the pie clears the selection.
    chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_RELEASED,0,0,590,40,1,false));
    assertEquals(ItemEvent.DESELECTED,((ItemEvent) events.elementAt(1)).getStateChange());
    // Exactly two events arrive, so the release beside the pie fires only the deselection.
    assertTrue(!chart.isSelected(0,1) && (events.size() == 2));
  }
}
