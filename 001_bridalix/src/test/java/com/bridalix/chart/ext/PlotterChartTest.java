package com.bridalix.chart.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

public class PlotterChartTest {

	/**
	 * Two series on x 0..10 and y 0..50, the first with connected lines, with a legend and a title.
	 */
	static PlotterChart plotter() {
		PlotterChart p = new PlotterChart(2);
		p.setXLowerRange(0); p.setXUpperRange(10); p.setYLowerRange(0); p.setYUpperRange(50);
		p.setPlots(0, new double[][] {{8, 40}, {1, 5}, {3, 20}});
		p.setPlot(1, 4.5, 30);
		p.setPlot(1, 6, 10);
		p.setPlotSize(0, 9); p.setPlotSize(1, 9);
		p.setPlotStyle(1, PlotterChart.PLOT_STYLE_SQUARE_FILLED);
		p.setConnectedLinesOn(0, true);
		p.setSeriesLabels(new String[] {"A", "B"});
		p.setLegendOn(true);
		p.setTitle("T"); p.setTitleOn(true);
		p.setSize(500, 350);
		return p;
	}

	static BufferedImage paint(Component c) {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		c.paint(img.createGraphics());
		return img;
	}

	/**
	 * Two paints whose evaluation notices stand at independent random places (a new place every 21
	 * paints), so a pixel it covers in one is seen in the other.
	 */
	static BufferedImage[] paints(Component c) {
		BufferedImage first = paint(c), last = first;
		for (int i = 0; i < 21; i++) last = paint(c);
		return new BufferedImage[] {first, last};
	}

	static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
	}

	/** Pixels of the given color, in any of the images, in the square of half-width r around (x, y). */
	static int count(BufferedImage[] imgs, int x, int y, int r, Color color) {
		int n = 0;
		for (int i = x - r; i <= x + r; i++)
			for (int j = y - r; j <= y + r; j++)
				for (int k = 0; k < imgs.length; k++)
					if (imgs[k].getRGB(i, j) == color.getRGB()) {
						n++;
						break;
					}
		return n;
	}

	/** The pixel of (x, y) within the current ranges. */
	static int[] at(PlotterChart p, double x, double y) {
		Rectangle b = p.getGraphBounds();
		double xl = p.getXCurrentLowerRange(), xu = p.getXCurrentUpperRange();
		double yl = p.getYCurrentLowerRange(), yu = p.getYCurrentUpperRange();
		return new int[] {(int) Math.round(b.x + b.width * (x - xl) / (xu - xl)),
			(int) Math.round(b.y + b.height - b.height * (y - yl) / (yu - yl))};
	}

	@Test
	public void pointsStandWhereTheirXAndYGive() {
		PlotterChart p = plotter();
		p.setAntialiasingOn(false);
		BufferedImage[] img = paints(p);
		double[][][] points = {{{1, 5}, {3, 20}, {8, 40}}, {{4.5, 30}, {6, 10}}};
		for (int s = 0; s < 2; s++) {
			for (int i = 0; i < points[s].length; i++) {
				int[] xy = at(p, points[s][i][0], points[s][i][1]);
				// The 5x5 core of each 9 px marker.
				assertEquals("series " + s + " point " + i, 25, count(img, xy[0], xy[1], 2, p.getSeriesColor(s)));
			}
		}
		// The line from (3,20) to (8,40) passes (5.5,30); series 1 has no line between its points.
		int[] mid = at(p, 5.5, 30), none = at(p, 5.25, 20);
		assertTrue(count(img, mid[0], mid[1], 1, p.getSeriesColor(0)) > 0);
		assertEquals(0, count(img, none[0], none[1], 1, p.getSeriesColor(1)));
	}

	@Test
	public void aPointSetAfterAPaintIsDrawnAtTheNextPaint() {
		PlotterChart p = plotter();
		p.setAntialiasingOn(false);
		paint(p);
		p.setPlot(1, 9, 45);
		int[] xy = at(p, 9, 45);
		assertEquals(25, count(paints(p), xy[0], xy[1], 2, p.getSeriesColor(1)));
	}

	@Test
	public void dragZoomsInTheBoxZoomOutWidensAndPressSelectsAPoint() throws Exception {
		PlotterChart p = plotter();
		p.setZoomOn(true);
		paint(p);
		int[] from = at(p, 2, 30), to = at(p, 6, 10);
		mouse(p, MouseEvent.MOUSE_PRESSED, from[0], from[1]);
		mouse(p, MouseEvent.MOUSE_DRAGGED, to[0], to[1]);
		// A release within 100 ms of the press counts as a click.
		Thread.sleep(150);
		mouse(p, MouseEvent.MOUSE_RELEASED, to[0], to[1]);
		assertEquals(2, p.getXCurrentLowerRange(), 0.1);
		assertEquals(6, p.getXCurrentUpperRange(), 0.1);
		assertEquals(10, p.getYCurrentLowerRange(), 0.5);
		assertEquals(30, p.getYCurrentUpperRange(), 0.5);

		// The zoom-out button at the graph's top left widens the window by a tenth of the full range.
		paint(p);
		double width = p.getXCurrentUpperRange() - p.getXCurrentLowerRange();
		Rectangle b = p.getGraphBounds();
		Thread.sleep(400);
		mouse(p, MouseEvent.MOUSE_PRESSED, b.x + 12, b.y + 12);
		mouse(p, MouseEvent.MOUSE_RELEASED, b.x + 12, b.y + 12);
		assertEquals(width + 1, p.getXCurrentUpperRange() - p.getXCurrentLowerRange(), 1e-9);

		final Vector events = new Vector();
		p.addItemListener(e -> events.addElement(e));
		paint(p);
		int[] point = at(p, 4.5, 30);
		Thread.sleep(400);
		mouse(p, MouseEvent.MOUSE_PRESSED, point[0], point[1]);
		mouse(p, MouseEvent.MOUSE_RELEASED, point[0], point[1]);
		assertEquals(1, events.size());
		ItemEvent e = (ItemEvent) events.elementAt(0);
		assertEquals(ItemEvent.SELECTED, e.getStateChange());
		assertArrayEquals(new int[] {1, 0}, (int[]) e.getItem());
		assertEquals(1, p.getSelectedSeries());
	}

	@Test
	public void aHiddenPointLeavesTheNextSeriesLinesInsideTheGraph() {
		PlotterChart p = plotter();
		p.setAntialiasingOn(false);
		p.setPlotSize(0, -1);
		p.setPlot(1, 15, 30);
		p.setConnectedLinesOn(1, true);
		BufferedImage[] img = paints(p);
		Rectangle b = p.getGraphBounds();
		// The line from (6,10) to (15,30) leaves the graph at x 10.
		int[] in = at(p, 9.5, 10 + 20 * 3.5 / 9), out = at(p, 10.5, 10 + 20 * 4.5 / 9);
		assertTrue(count(img, in[0], in[1], 2, p.getSeriesColor(1)) > 0);
		assertTrue(out[0] > b.x + b.width + 3);
		assertEquals(0, count(img, out[0], out[1], 2, p.getSeriesColor(1)));
	}

	@Test
	public void aPointAppendedAfterASeriesShrankGetsItsOwnSize() {
		PlotterChart p = plotter();
		p.setPlots(0, new double[][] {{1, 5}});
		p.setPlot(0, 2, 10, 15);
		assertEquals(15, p.getPlotSize(0, 1));
	}
}
