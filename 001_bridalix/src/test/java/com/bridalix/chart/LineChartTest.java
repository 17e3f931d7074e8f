/*
 * Paints LineChart into off-screen images and checks the drawing against the graph bounds: where
 * points fall by range, how series stack, and sample labels below the axis. The helpers paint and
 * near are shared with PieChartTest. paint fixes a 600 by 400 size and turns antialiasing off so
 * exact pixel colors can be compared.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineChartTest
{
  /**
   * Three series of six values, all within the range of 100 used below.
   */
  static final double[][] VALUES = {{10,30,20,40,30,50},{60,50,70,55,65,60},{90,80,95,85,90,80}};

  static BufferedImage paint(Chart chart)
  {
    chart.setSize(600,400);
    chart.setAntialiasingOn(false);
    BufferedImage image = new BufferedImage(600,400,BufferedImage.TYPE_INT_RGB);
    chart.paint(image.createGraphics());
    return image;
  }

  /** True if the color is within one pixel of (x,y). */

  static boolean near(BufferedImage image,int x,int y,Color color)
  {
    // Reads the 3 by 3 block around (x,y), so the point must lie at least one pixel inside the
    // image or getRGB throws.
    for (int i=x-1;i<=x+1;++i)
      for (int j=y-1;j<=y+1;++j)
        if (image.getRGB(i,j) == color.getRGB()) return true;
    return false;
  }

  @Test
  public void linesRunThroughPointsPlacedByRange()
  {
    LineChart chart = new LineChart(3,6,100);
    for (int s=0;s<3;++s) chart.setSampleValues(s,VALUES[s]);
    BufferedImage image = paint(chart);
    Rectangle b = chart.getGraphBounds();
    int drawn = 0;
    for (int s=0;s<3;++s)
      for (int i=0;i<6;++i)
      {
        Point p = chart.getSamplePoint(s,i);
        // Six samples span the width in five steps, so sample i sits i fifths of the way across. y
        // grows downward, so a value of 40 on a 300-pixel-high graph sits 120 pixels above the
        // bottom edge.
        assertEquals(b.x+i*b.width/5.0,p.x,1);
        assertEquals(b.y+b.height-VALUES[s][i]*b.height/100,p.y,1);
        // The middle of each segment has the color of its series, unless the banner covers it.
        Point q = chart.getSamplePoint(s,Math.min(i+1,5));
        // The last sample starts no segment. Math.min only keeps its index valid, and i < 5 skips
        // it.
        if ((i < 5) && near(image,(p.x+q.x)/2,(p.y+q.y)/2,chart.getSampleColor(s))) ++drawn;
      }
    // At least 12 of the 15 segment midpoints must show their series color.
    assertTrue(drawn >= 12);

    // Stacked, each series stands on the one below it.
    chart.setStackedOn(true);
    paint(chart);
    for (int i=0;i<6;++i)
      assertEquals(chart.getSamplePoint(0,i).y-VALUES[1][i]*b.height/100,chart.getSamplePoint(1,i).y,1);
  }

  @Test
  public void sampleLabelsShowUnderTheAxisWhenSwitchedOn()
  {
    LineChart chart = new LineChart(1,6,100);
    chart.setSampleValues(0,VALUES[0]);
    chart.setSampleLabels(new String[] {"Jan","Feb","Mar","Apr","May","Jun"});
    int[] dark = new int[2];
    for (int on=0;on<2;++on)
    {
      chart.setSampleLabelsOn(on == 1);
      BufferedImage image = paint(chart);
      Rectangle b = chart.getGraphBounds();
      for (int x=0;x<600;++x)
        for (int y=b.y+b.height+5;y<400;++y) if (image.getRGB(x,y) == Color.black.getRGB()) ++dark[on];
    }
    assertTrue(dark[1] > dark[0]+100);
  }
}
