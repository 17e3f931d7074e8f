/*
 * Runs the extension chart types inside ChartApplet through the ChartAppletTest host. Each test
 * starts an applet from a params file in examples plus extra parameter lines, and the host is
 * stopped after the test. The assertions read the chart the applet built, send mouse events to it,
 * and for the gauge capture the screen with Robot, so these tests need a display. URLs opened by a
 * double click collect in host.shown as URL and target.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartAppletTest;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The extension chart types in the chart applet, started as the host example starts it on the
 * params files of the examples folder.
 */
public class ChartDataLoaderExtTest {

	ChartAppletTest host = new ChartAppletTest();

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Sends press, release, press, release at p, each with click count 1 and the current time.
	 */
	static void doubleClick(Component c, Point p) {
		for (int i = 0; i < 4; i++) {
			int id = (i % 2 == 0) ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_RELEASED;
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false));
		}
	}

	@Test
	public void plotterShowsItsPlotsAndADoubleClickOnAPointOpensItsURL() throws Exception {
		// The extra line links the third plot of series 0 to a URL, which the double click below
		// must open in _self.
		ChartApplet applet = host.start(new File("examples/plotter.params"), "url_0_2=http://localhost/cid.html");
		PlotterChart p = (PlotterChart) applet.plotterChart;
		assertEquals(2, p.getSeriesCount());
		assertArrayEquals(new double[] {175, 72}, p.getPlots(0)[2], 0);
		assertEquals(14, p.getPlotSize(1, 3));
		assertEquals("Cid", p.getPlotLabels(0)[2]);
		assertEquals(200, p.getXUpperRange(), 0);
		assertTrue(p.isConnectedLinesOn(1));
		doubleClick(p, p.getSamplePoint(0, 2));
		assertEquals("[http://localhost/cid.html _self]", host.shown.toString());
	}

	@Test
	public void gaugeShowsItsPointersSectorsAndBorder() throws Exception {
		GaugeChart g = (GaugeChart) host.start(new File("examples/gauge.params"), "").gaugeChart;
		assertEquals(45, g.getStartAngle());
		assertEquals(200, g.getRange(), 0);
		assertEquals(80, g.getPointer(1), 0);
		assertEquals(Color.red, g.getPointerColor(1));
		assertArrayEquals(new double[] {150, 200}, g.getSectorHighlight(0), 0);
		assertEquals(6, g.getBorderWidth(0));
		assertTrue(ChartAppletTest.count(g, Color.green) > 200);
		// A pointer set on the shown gauge moves there: from 120 (right half) to 30 (left half).
		Point at = g.getLocationOnScreen();
		Rectangle right = new Rectangle(at.x + g.getWidth() / 2, at.y, g.getWidth() / 2, g.getHeight());
		assertTrue(blue(right) > 50);
		g.setPointer(0, 30);
		// Polls for up to four seconds for the repaint and stops as soon as no blue is left.
		for (int i = 0; i < 40 && blue(right) > 0; i++) Thread.sleep(100);
		assertEquals(0, blue(right));
	}

	@Test
	public void gaugeReloadedByDataIntervalShowsItsNewPointer() throws Exception {
		// The page's pointer_0=120 (right half) holds at start; the data file's 30 (left half) comes
		// with the reload.
		File dir = Files.createTempDirectory("gauge").toFile();
		// The data file holds one pointer value. dataInterval=1 reloads it after start.
		Files.write(new File(dir, "gauge.data").toPath(), "pointer_0=30".getBytes());
		// The params file is copied into the same temporary directory as gauge.data.
		Files.copy(new File("examples/gauge.params").toPath(), new File(dir, "gauge.params").toPath());
		GaugeChart g = (GaugeChart) host.start(new File(dir, "gauge.params"), "data=gauge.data\ndataInterval=1").gaugeChart;
		Point at = g.getLocationOnScreen();
		Rectangle right = new Rectangle(at.x + g.getWidth() / 2, at.y, g.getWidth() / 2, g.getHeight());
		assertTrue(blue(right) > 50);
		for (int i = 0; i < 40 && blue(right) > 0; i++) Thread.sleep(100);
		assertEquals(0, blue(right));
	}

	/**
	 * Counts pixels that are exactly pure blue, ignoring alpha, so blended edge pixels are not
	 * counted.
	 */
	static int blue(Rectangle area) throws Exception {
		BufferedImage screen = new Robot().createScreenCapture(area);
		int n = 0;
		for (int x = 0; x < area.width; x++)
			for (int y = 0; y < area.height; y++)
				n += (screen.getRGB(x, y) & 0xffffff) == 0x0000ff ? 1 : 0;
		return n;
	}

	/** Six-hour steps, times in a format that sorts after them; a plot at 07:30 lies between two steps. */
	static final String SIX_HOURS = "timeFormatInput=yyyy-MM-dd HH:mm\ntimeScale=6h\n"
		+ "lowerTime=2024-03-01 00:00\nupperTime=2024-03-02 00:00\ntimeplots_0=2024-03-01 07:30|90\ntimeplots_1=2024-03-01 12:00|80\nurl_0_2024-03-01\\ 07\\:30=http://localhost/half.html";

	@Test
	public void timeFormatHoldsForTimesGivenBeforeIt() throws Exception {
		// Captures standard output to show that starting the chart prints nothing, and the finally
		// block restores it even if start throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		TimeLineChart t;
		try {
			t = (TimeLineChart) host.start(new File("examples/time_line.params"), SIX_HOURS).theChart;
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
		// The first label is expected to be the day of lowerTime, although the times come before
		// timeFormatInput in the parameters.
		assertEquals("1 Mar", t.getSampleLabels()[0]);
	}

	@Test
	public void doubleClickOnAPlotBetweenStepsOpensTheURLOfItsTime() throws Exception {
		TimeLineChart t = (TimeLineChart) host.start(new File("examples/time_line.params"), SIX_HOURS).theChart;
		// The point at sample 1 is expected to open the URL keyed by the plot's own time, not a
		// step's time. The key escapes the space and colons as a properties file does.
		doubleClick(t, t.getSamplePoint(0, 1));
		assertEquals("[http://localhost/half.html _self]", host.shown.toString());
	}

	@Test
	public void timeLinePutsEachPlotInItsDaySkipsABadTimeAndOpensADaysURL() throws Exception {
		TimeLineChart t = (TimeLineChart) host.start(new File("examples/time_line.params"), "").theChart;
		// Ten samples, one per day, and each plot's value lands in its day's slot.
		assertEquals(10, t.getSampleCount());
		assertEquals(90, t.getSampleValue(0, 3), 0);
		assertEquals(130, t.getSampleValue(1, 9), 0);
		// 3 Mar has no Shop plot: the one at 2024-03-3x does not parse.
		assertTrue(Double.isNaN(t.getSampleValue(0, 2)));
		assertEquals("4 Mar", t.getSampleLabels()[3]);
		// createTimeLabelBySample formats the same sample differently from the short sample
		// labels.
		assertEquals("2024-03-04", t.createTimeLabelBySample(3));
		doubleClick(t, t.getSamplePoint(0, 3));
		assertEquals("[http://localhost/march4.html _self]", host.shown.toString());
	}

	@Test
	public void splineCurvesAboveTheFlatTopBetweenTwoEqualPeaks() throws Exception {
		LineChart s = (LineChart) host.start(new File("examples/spline.params"),
			"seriesCount=1\nsampleValues_0=0,0,0,0,0,100,100,0,0,0,0,0\nrange=150").theChart;
		assertTrue(s instanceof SplineChart);
		// Samples 5 and 6 are the two equal peaks of 100 with a flat line between them.
		Point a = s.getSamplePoint(0, 5), b = s.getSamplePoint(0, 6);
		BufferedImage[] images = PlotterChartTest.paints(s);
		boolean above = false;
		// Scans the column halfway between the peaks from the top to 15 pixels above the peak. Any
		// pixel of the series color there means the curve rises above the flat line.
		for (int y = 0; y < a.y - 15; y++) above |= PlotterChartTest.count(images, (a.x + b.x) / 2, y, 0, new Color(0x3060c0)) > 0;
		assertTrue(above);
	}

	@Test
	public void monthlyStepsFromTheLastOfAMonthKeepEachMonthsLastDay() throws Exception {
		TimeLineChart t = (TimeLineChart) host.start(new File("examples/time_line.params"),
			"timeScale=1 month\nlowerTime=2024-01-31\nupperTime=2024-05-31").theChart;
		// Each monthly step is expected to land on the last day of its month rather than drift
		// from the start day.
		assertArrayEquals(new String[] {"31 Jan", "29 Feb", "31 Mar", "30 Apr", "31 May"}, t.getSampleLabels());
	}
}
