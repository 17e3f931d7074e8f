/*
 * Tests GaugeChart by painting it off screen and reading pixel colours. One test places two
 * pointers on a 270 degree dial and samples points along each pointer's radius. The other presses
 * the bottom left corner of a gauge and of a plotter chart, and checks that the small red-outlined
 * notice gives way to a full white banner until the next press. Painting and counting use
 * PlotterChartTest helpers, which paint twice so that a notice covering a pixel in one image
 * leaves it visible in the other.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GaugeChartTest {

	@Test
	public void eachPointerPointsAtTheAngleOfItsValue() {
		GaugeChart g = new GaugeChart();
		g.setSize(300, 300);
		g.setLowerRange(0); g.setRange(200);
		g.setStartAngle(45); g.setEndAngle(315);
		g.setPointer(0, 50); g.setPointerColor(0, Color.blue);
		g.setPointer(1, 150); g.setPointerColor(1, Color.green);
		g.setSectorHighlight(0, 150, 200); g.setSectorColor(0, Color.red);
		g.setRangeLabelsOn(0, true);
		BufferedImage[] img = PlotterChartTest.paints(g);
		// A dial of more than 180 degrees is a full circle centred in the component; angles run
		// clockwise from 6 o'clock, so 50 of 0..200 lies at 45 + 270/4 degrees.
		double[] values = {50, 150};
		Color[] colors = {Color.blue, Color.green};
		for (int i = 0; i < 2; i++) {
			// Worked for 50: 45 + 270 * 50 / 200 = 112.5 degrees clockwise from 6 o'clock, which
			// is 270 - 112.5 = 157.5 degrees counterclockwise from 3 o'clock, up and to the left
			// of the centre.
			double a = Math.toRadians(270 - (45 + 270 * values[i] / 200));
			// Five radii, 25 to 65, each of which must show the pointer's colour exactly at that
			// pixel in at least one of the two paints.
			for (int r = 25; r <= 65; r += 10) {
				// The sine is subtracted because screen y grows downward.
				int x = 150 + (int) Math.round(r * Math.cos(a)), y = 150 - (int) Math.round(r * Math.sin(a));
				assertEquals("pointer " + i + " at " + r, 1, PlotterChartTest.count(img, x, y, 0, colors[i]));
			}
		}
	}

	/**
	 * The notice must be present, a press at (5, h - 5) must replace it with the banner, and a
	 * press elsewhere must bring it back.
	 */
	private static void assertBannerToggles(Component chart) {
		int h = chart.getHeight();
		Color box = Color.red.darker();
		// Darker red is the notice outline, looked for in the 5x5 square around (3, h - 5) of
		// either paint.
		assertTrue(PlotterChartTest.count(PlotterChartTest.paints(chart), 3, h - 5, 2, box) > 0);

		PlotterChartTest.mouse(chart, MouseEvent.MOUSE_PRESSED, 5, h - 5);
		BufferedImage img = PlotterChartTest.paint(chart);
		assertEquals(0, PlotterChartTest.count(new BufferedImage[] {img}, 3, h - 5, 2, box));
		// The full banner is a white panel in a black outline.
		assertEquals(Color.black.getRGB(), img.getRGB(chart.getWidth() - 1, h / 2));
		assertEquals(Color.white.getRGB(), img.getRGB(chart.getWidth() - 5, h / 2));

		PlotterChartTest.mouse(chart, MouseEvent.MOUSE_PRESSED, 100, 100);
		assertTrue(PlotterChartTest.count(PlotterChartTest.paints(chart), 3, h - 5, 2, box) > 0);
	}

	@Test
	public void aCornerPressShowsTheFullBannerAndTheNextHidesIt() {
		GaugeChart g = new GaugeChart();
		g.setSize(300, 200);
		assertBannerToggles(g);
		// The same toggle must hold for the plotter chart built by PlotterChartTest.
		assertBannerToggles(PlotterChartTest.plotter());
	}
}
