/*
 * Starts ChartApplet the way a host does and checks what it shows. A dynamic proxy serves as both
 * AppletStub and AppletContext: it answers getParameter from a params file plus extra lines,
 * records each showDocument call in shown, and returns the params file's URL as both bases. The
 * applet is added to a frame, then init runs, the frame is shown, start runs, and a 500 ms sleep
 * follows. Tests read data, count pixel colors, rewrite a data file and send double clicks; stop
 * disposes every frame after each test.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
The chart applet started as the host example starts it (stub and context, a frame, init, start),
on the params and data files of the examples folder.
*/

public class ChartAppletTest
{
  /**
   * frames keeps every frame made, so stop can dispose all of them when a test starts several
   * applets. shown holds "url target" strings.
   */
  public Vector frames = new Vector(),shown = new Vector();
  ChartApplet applet;

  public ChartApplet start(File params,String extra) throws Exception
  {
    final Properties p = new Properties();
    p.load(new FileInputStream(params));
    // The extra lines load after the file, so they override keys of the same name.
    p.load(new java.io.StringReader(extra));
    final String base = params.toURI().toURL().toString();
    InvocationHandler host = new InvocationHandler()
    {
      public Object invoke(Object proxy,Method m,Object[] args) throws Exception
      {
        String name = m.getName();
        if (name.equals("getParameter"))
          for (Object key : p.keySet()) if (((String) key).equalsIgnoreCase((String) args[0])) return p.get(key);
        if (name.equals("showDocument")) shown.addElement(args[0] + " " + args[1]);
        // getCodeBase and getDocumentBase both end up here and return the params file's URL.
        if (name.startsWith("get") && name.endsWith("Base")) return new java.net.URL(base);
        // getAppletContext returns the proxy itself, so showDocument calls reach this handler.
        // isActive answers true, and every other call gets null.
        return name.equals("getAppletContext") ? proxy : name.equals("isActive") ? (Object) Boolean.TRUE : null;
      }
    };
    applet = new ChartApplet();
    applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),new Class[] {AppletStub.class,AppletContext.class},host));
    Frame frame = new Frame();
    frames.addElement(frame);
    frame.add(applet);
    frame.setSize(600,400);
    // init runs before the frame is shown and start after it. The sleep gives startup 500 ms
    // before the test reads the chart.
    applet.init();
    frame.setVisible(true);
    applet.start();
    Thread.sleep(500);
    return applet;
  }

  @After
  public void stop()
  {
    if (applet != null) applet.stop();
    for (int i=0;i<frames.size();++i) ((Frame) frames.elementAt(i)).dispose();
  }

  /** Counts the pixels near a color in the painted component. */

  public static int count(java.awt.Component c,Color color)
  {
    BufferedImage image = new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_RGB);
    c.paint(image.getGraphics());
    int n = 0;
    for (int x=0;x<image.getWidth();++x)
      for (int y=0;y<image.getHeight();++y)
      {
        Color p = new Color(image.getRGB(x,y));
        // A pixel counts when its channel differences sum to under 40. For example, 0x3860c0
        // against 0x3060c0 differs by 8 and counts.
        if (Math.abs(p.getRed()-color.getRed())+Math.abs(p.getGreen()-color.getGreen())+Math.abs(p.getBlue()-color.getBlue()) < 40) ++n;
      }
    return n;
  }

  @Test
  public void barLineAndPieShowTheDataFileWithItsLabelsTitleAndColors() throws Exception
  {
    String[] types = {"bar","line","pie"};
    for (int i=0;i<types.length;++i)
    {
      // Each pass uses the same params file with the chart type overridden. stop at the end of the
      // pass lets the next start use a fresh applet and frame.
      Chart chart = start(new File("examples/bar.params"),"chart=" + types[i]).theChart;
      assertEquals(types[i],chart.chartType);
      assertEquals(2,chart.getSeriesCount());
      assertEquals(300.0,chart.getSampleValue(1,2),0.0);
      assertEquals("Q4",chart.getSampleLabels()[3]);
      assertEquals("South",chart.getSeriesLabels()[1]);
      assertEquals("Sales 2024",chart.getTitle());
      assertTrue(chart.isLegendOn() && chart.isSampleLabelsOn() && chart.isTitleOn());
      assertTrue(count(chart,new Color(0x3060c0)) > 20);
      assertTrue(types[i],count(chart,Color.orange) > 20);
      stop();
    }
  }

  @Test
  public void customLabelsAreDrawnInTheirColorOrElseInTheForeground() throws Exception
  {
    // label_0 is given red and label_1 no color, so label_1 is expected in black.
    Chart chart = start(new File("examples/bar.params"),"label_0=Hello,40,40\nlabelColor_0=red\nlabel_1=World,40,80").theChart;
    BufferedImage image = new BufferedImage(chart.getWidth(),chart.getHeight(),BufferedImage.TYPE_INT_RGB);
    chart.paint(image.getGraphics());
    int[] n = new int[2];
    for (int i=0;i<2;++i)
    {
      Rectangle b = chart.getLabelBounds("label_" + i);
      // Exact red is counted inside label 0's bounds and exact black inside label 1's bounds.
      for (int x=b.x;x<b.x+b.width;++x)
        for (int y=b.y;y<b.y+b.height;++y) if (image.getRGB(x,y) == ((i == 0) ? Color.red : Color.black).getRGB()) ++n[i];
    }
    assertTrue(n[0] > 10 && n[1] > 10);
  }

  @Test
  public void pieLabelsAreDrawnInTheInsideLabelColor() throws Exception
  {
    Chart chart = start(new File("examples/pie.params"),"percentLabelsOn=true\ninsideLabelColor=red").theChart;
    assertEquals("Sales 2024",chart.getTitle());
    assertTrue(count(chart,Color.red) > 20);
  }

  @Test
  public void dataIntervalReloadsTheChangedDataFile() throws Exception
  {
    // The files are copied to a temporary folder so the data file can be rewritten without
    // touching the examples folder.
    File dir = Files.createTempDirectory("chart").toFile();
    File data = new File(dir,"live.data");
    Files.copy(new File("examples/live.params").toPath(),new File(dir,"live.params").toPath());
    Files.copy(new File("examples/live.data").toPath(),data.toPath());
    Chart chart = start(new File(dir,"live.params"),"dataInterval=1").theChart;
    assertEquals(80.0,chart.getSampleValue(1,0),0.0);
    Files.write(data.toPath(),new String(Files.readAllBytes(data.toPath())).replace("sampleValues_1=80,","sampleValues_1=380,").getBytes());
    // Polls up to 40 times, 100 ms apart, for the reloaded value.
    for (int i=0;(i < 40) && (chart.getSampleValue(1,0) != 380.0);++i) Thread.sleep(100);
    assertEquals(380.0,chart.getSampleValue(1,0),0.0);
  }

  @Test
  public void overlayLineIsDrawnOverTheBarChart() throws Exception
  {
    Chart chart = start(new File("examples/live.params"),"").theChart;
    assertTrue(chart.isOverlayChartOn(0));
    LineChart overlay = (LineChart) chart.getOverlayChart(0);
    assertEquals(350.0,overlay.getSampleValue(0,3),0.0);
    assertTrue(count(chart,Color.red) > 50);
  }

  @Test
  public void doubleClickOnABarShowsItsURLInItsTarget() throws Exception
  {
    BarChart chart = (BarChart) start(new File("examples/live.params"),"").theChart;
    Rectangle bar = chart.getBarBounds(1,2);
    // Two press/release pairs make a double click on the bar of series 1, sample 2.
    for (int i=0;i<2;++i)
    {
      chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_PRESSED,System.currentTimeMillis(),0,bar.x+bar.width/2,bar.y+bar.height/2,1,false));
      chart.dispatchEvent(new MouseEvent(chart,MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,bar.x+bar.width/2,bar.y+bar.height/2,1,false));
    }
    assertEquals("[http://localhost/south.html _blank]",shown.toString());
  }

  @Test
  public void doubleClickOnAnOverlayPointShowsTheOverlaysURL() throws Exception
  {
    Chart chart = start(new File("examples/live.params"),"overlay_url_0=http://localhost/overlay.html").theChart;
    java.awt.Point point = ((LineChart) chart.getOverlayChart(0)).getSamplePoint(0,1);
    // Even steps press and odd steps release, giving two clicks on the overlay's point for sample
    // 1.
    for (int i=0;i<4;++i)
      chart.dispatchEvent(new MouseEvent(chart,(i % 2 == 0) ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED,System.currentTimeMillis(),0,point.x,point.y,1,false));
    assertEquals("[http://localhost/overlay.html _self]",shown.toString());
  }

  @Test
  public void doubleClickOnTheGraphOpensTheDefaultURLAlsoAfterABarsURL() throws Exception
  {
    BarChart chart = (BarChart) start(new File("examples/live.params"),"url_default=http://localhost/all.html").theChart;
    Rectangle bar = chart.getBarBounds(1,2),graph = chart.getGraphBounds();
    // The first point is the centre of a bar. The second lies 5 pixels below the graph's top
    // centre, where no bar is expected.
    int[][] points = {{bar.x+bar.width/2,bar.y+bar.height/2},{graph.x+graph.width/2,graph.y+5}};
    for (int i=0;i<2;++i)
    {
      for (int j=0;j<2;++j)
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_RELEASED,MouseEvent.MOUSE_CLICKED})
          chart.dispatchEvent(new MouseEvent(chart,id,System.currentTimeMillis(),0,points[i][0],points[i][1],j+1,false));
      Thread.sleep(400);
    }
    // The bar's own URL opens first; the default URL follows with a null target.
    assertEquals("[http://localhost/south.html _blank, http://localhost/all.html null]",shown.toString());
  }

  @Test
  public void unknownChartTypeAndBadSampleValueLeaveAWorkingBarChart() throws Exception
  {
    ChartApplet applet = start(new File("examples/bad.params"),"");
    // The unknown chart type leaves the bar chart in use. The bad value at sample 1 reads as NaN,
    // while sample 2 keeps 210.
    assertSame(applet.barChart,applet.theChart);
    assertTrue(Double.isNaN(applet.theChart.getSampleValue(0,1)));
    assertEquals(210.0,applet.theChart.getSampleValue(0,2),0.0);
    assertTrue(count(applet.theChart,new Color(0x3060c0)) > 20);
  }
}
