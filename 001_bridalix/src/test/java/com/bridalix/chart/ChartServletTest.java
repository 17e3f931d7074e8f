/*
 * Runs ChartServlet in an embedded Jetty server, started once for the class, and requests charts
 * over real HTTP. The tests check the content type, the image size, colors found in the pixels and
 * the HTML image map. The helper get stores the response bytes in the static field body and
 * returns the content type, and image decodes body after checking that type, so each test must
 * read body right after the request that filled it. The helper count matches colors with a
 * tolerance because antialiased edges rarely hit a color exactly.
 */
package com.bridalix.chart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs ChartServlet at /chart in an embedded Jetty that also serves the examples directory. */

public class ChartServletTest
{
  static Server server;
  static String base;
  static byte[] body;
  /**
   * Shared query: a 400 by 300 chart with four samples, their labels and one color each, where %23
   * is the URL-encoded hash.
   */
  static final String BARS = "width=400&height=300&sampleValues=10,30,20,40&sampleLabels=Mon,Tue,Wed,Thu&sampleColors=%23ff0000,%2300c000,%230000ff,%23ffff00";

  @BeforeClass
  public static void start() throws Exception
  {
    server = new Server();
    // No port is set, so the connector binds a free one, which is read back after start to build
    // base.
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("localhost");
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    context.setResourceBase("examples");
    context.addServlet(ChartServlet.class,"/chart");
    // Every path other than /chart goes to DefaultServlet, which serves files from the examples
    // directory such as chart.data.
    context.addServlet(DefaultServlet.class,"/");
    server.setHandler(context);
    server.start();
    base = "http://localhost:" + connector.getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.stop();
  }

  static String get(String path) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    // Any status other than 200 fails the test before the body is read.
    assertEquals(200,c.getResponseCode());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = c.getInputStream();
    for (int b;(b = in.read()) >= 0;) out.write(b);
    body = out.toByteArray();
    return c.getContentType();
  }

  static BufferedImage image(String query,String type) throws Exception
  {
    assertEquals(type,get("/chart?" + query));
    return ImageIO.read(new java.io.ByteArrayInputStream(body));
  }

  /** Counts the pixels of the top rows within 60 of rgb in each channel (anti-aliasing blends lines). */
  static int count(BufferedImage image,int rgb,int rows)
  {
    int n = 0;
    // Walks the first rows in row-major order: i divided by the width gives the row, and the
    // remainder gives the column.
    for (int i=0;i<rows*image.getWidth();++i)
    {
      int p = image.getRGB(i%image.getWidth(),i/image.getWidth()),d = 0;
      // Compares the blue, green and red bytes in turn and keeps the largest difference, ignoring
      // alpha. For example, 0xf01010 against 0xff0000 differs by at most 16 in any channel, so it
      // counts.
      for (int s=0;s<24;s+=8) d = Math.max(d,Math.abs(((p >> s) & 255)-((rgb >> s) & 255)));
      if (d <= 60) ++n;
    }
    return n;
  }

  @Test
  public void barLineAndPieComeAsPngOfTheGivenSizeWithTitleAndColors() throws Exception
  {
    for (String type : new String[] {"bar","line","pie"})
    {
      BufferedImage image = image("chart=" + type + "&chartTitle=Weekly&" + BARS,"image/png");
      assertEquals(400,image.getWidth());
      assertEquals(300,image.getHeight());
      // Red is the first sample's color, so every chart type must draw it somewhere. Dark pixels
      // in the top eight rows show the title.
      assertTrue(type,count(image,0xff0000,300) > 30);
      assertTrue(type,count(image,0x000000,8) > 20); // the title, above the graph
      // Only the pie is checked for blue, the fourth sample's color...
      if (type.equals("pie")) assertTrue(count(image,0x0000ff,300) > 30);
    }
  }

  @Test
  public void jpegQualityChangesTheSize() throws Exception
  {
    // Both jpeg and jpg must produce image/jpeg, and the quality 10 file must be smaller than the
    // quality 90 one.
    BufferedImage image = image("format=jpeg&jpegquality=10&" + BARS,"image/jpeg");
    assertEquals(400,image.getWidth());
    int small = body.length;
    image("format=jpg&jpegquality=90&" + BARS,"image/jpeg");
    assertTrue(small < body.length);
  }

  @Test
  public void htmlOutputMapsBarsToTheirUrlsAndPointsAtTheImage() throws Exception
  {
    get("/chart?output=html&" + BARS + "&url_0=http://example.org/mon&url_3=http://example.org/thu&urltarget_3=_blank");
    String html = new String(body,"UTF-8");
    // Captures the four coordinates of each area and either its href or nohref. The areas are
    // expected in sample order.
    Matcher m = Pattern.compile("<area shape=rect coords=(\\d+),(\\d+),(\\d+),(\\d+) (href=[^ >]+|nohref)").matcher(html);
    int[] tops = new int[4];
    for (int i=0;i<4;++i)
    {
      assertTrue(m.find());
      tops[i] = Integer.parseInt(m.group(2));
      assertEquals((i == 0) ? "href=http://example.org/mon" : (i == 3) ? "href=http://example.org/thu" : "nohref",m.group(5));
    }
    // Larger values give taller bars and so smaller top coordinates. With values 10, 30, 20, 40,
    // the tops must run sample 0, then 2, then 1, then 3, from bottom to top.
    assertTrue(tops[0] > tops[2] && tops[2] > tops[1] && tops[1] > tops[3]);
    assertTrue(html.contains("href=http://example.org/thu target=_blank>"));
    // The page embeds the image by its own query, so requesting that query back must give the
    // 400-pixel-wide PNG.
    m = Pattern.compile("<img SRC=/chart\\?(\\S+) ").matcher(html);
    assertTrue(m.find());
    assertEquals(400,image(m.group(1),"image/png").getWidth());
    // url links every sample; a custom label links to labelURL_N in labelURLTarget_N.
    get("/chart?chart=line&" + BARS + "&url=http://example.org/all&label_0=Hi,50,50&labelURL_0=http://example.org/hi&labelURLTarget_0=_top");
    html = new String(body,"UTF-8");
    // Splitting on the link gives one more piece than there are occurrences, so 5 pieces means all
    // four samples carry it.
    assertEquals(5,html.split("href=http://example.org/all>").length);
    assertTrue(html.contains("href=http://example.org/hi target=_top>"));
  }

  @Test
  public void dataUrlFillsTheChart() throws Exception
  {
    // The data URL points at chart.data on this same server, served by DefaultServlet.
    BufferedImage image = image("width=450&height=300&data=" + base + "/chart.data","image/png");
    assertEquals(450,image.getWidth());
    assertTrue(count(image,0x3060c0,300) > 100);
    // Data and images are read over http from this server only.
    image = image("width=450&height=300&data=file:examples/chart.data","image/png");
    // The file: URL is not read, so none of the color the served data produced appears.
    assertEquals(0,count(image,0x3060c0,300));
    // A listening socket on a free port shows whether the chart tries to fetch gridImage from
    // another port. accept must time out after two seconds for the test to pass.
    try (ServerSocket other = new ServerSocket(0))
    {
      other.setSoTimeout(2000);
      image(BARS + "&gridImage=http://localhost:" + other.getLocalPort() + "/grid.png","image/png");
      try { other.accept().close(); fail("the image was fetched"); } catch (SocketTimeoutException e) {}
    }
  }

  @Test
  public void plotterAndGaugeComeAsImages() throws Exception
  {
    // Plots are x|y pairs separated by commas. plotSize makes the points large enough to give over
    // a hundred red pixels.
    BufferedImage image = image("chart=plotter&width=300&height=200&plots_0=10|10,50|50,90|90&seriesColors=%23ff0000&plotSize=9","image/png");
    assertEquals(300,image.getWidth());
    assertTrue(count(image,0xff0000,200) > 100);
    // Floating plot labels bring the image map; the second series has no labels.
    get("/chart?chart=plotter&width=300&height=200&seriesCount=2&seriesLabels=A,B&plots_0=10|10&plots_1=50|50&plotLabels_0=Ann&plotLabelsOn=true");
    // A floating plot label shows up in the HTML as a displayLabel call carrying its text.
    assertTrue(new String(body,"UTF-8").contains("displayLabel(event, 'Ann')"));
    image = image("chart=gauge&width=250&height=250&pointer_0=25&pointerColor_0=%230000ff","image/png");
    assertEquals(250,image.getHeight());
    assertTrue(count(image,0x0000ff,250) > 100);
  }

  @Test
  public void aDataUrlThatCannotBeReadGivesTheErrorInTheImage() throws Exception
  {
    // The black background makes the white error boxes stand out in the top 60 rows.
    BufferedImage image = image("width=400&height=300&background=black&data=" + base + "/none.data","image/png");
    // The error lines are written on white boxes at the top left of the black chart.
    assertTrue(count(image,0xffffff,60) > 1000);
  }

  @Test
  public void aDataValueThatIsNoURLGivesTheErrorInTheImage() throws Exception
  {
    // Without a referer the file name is not made a URL.
    BufferedImage image = image("width=400&height=300&background=black&data=chart.data","image/png");
    assertTrue(count(image,0xffffff,60) > 1000);
  }
}
