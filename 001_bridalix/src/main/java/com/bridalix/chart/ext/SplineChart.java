package com.bridalix.chart.ext;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;
import com.bridalix.chart.LineChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Line chart that draws each series as a smooth curve through its samples (a Catmull-Rom spline).
 * Stacked and 3D charts keep straight lines.
 */
public class SplineChart extends LineChart {

	public SplineChart() {
		super();
		renderer = new SplineRenderer(this);
	}

	static class SplineRenderer extends LineChartRenderer {

		private LineChart chart;

		SplineRenderer(LineChart chart) {
			super(chart);
			this.chart = chart;
		}

		protected void paintLine(Graphics g, int series, Rectangle bounds, Rectangle graphBounds, Color color, boolean isHighlighted) {
			ChartSample[] samples = chart.getSamples(series);
			if (chart.is3DModeOn() || chart.isStackedOn() || samples == null || samplePoints == null || series >= samplePoints.length) {
				super.paintLine(g, series, bounds, graphBounds, color, isHighlighted);
				return;
			}
			if (isHighlighted) lastSelectedLine = series;
			Graphics2D g2 = (Graphics2D) g;
			int[][] p = samplePoints[series];
			// Each run of samples with values is one curve; connected lines bridge the gaps.
			GeneralPath path = new GeneralPath();
			int[] run = new int[samples.length];
			int length = 0;
			for (int n = 0; n <= samples.length; n++) {
				if (n < samples.length && samples[n] != null && samples[n].hasValue() && n < p.length) {
					run[length++] = n;
				} else if (n == samples.length || !chart.isConnectedLinesOn(series)) {
					addCurve(path, p, run, length);
					length = 0;
				}
			}
			int width = chart.getLineWidth(series);
			if (width > 0 && (chart.isSeriesLineOn(series) || isHighlighted)) {
				int[] dashes = chart.getLineStroke(series);
				float[] dash = null;
				if (dashes != null && dashes.length > 0 && dashes[0] != 0) {
					dash = new float[dashes.length];
					for (int i = 0; i < dash.length; i++) dash[i] = Math.max(1, dashes[i]);
				}
				Stroke stroke = g2.getStroke();
				g2.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);
				g2.setStroke(new BasicStroke(width + (isHighlighted ? 2 : 0), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dash, 0));
				g2.setColor(isHighlighted ? getDarker(color) : color);
				g2.draw(path);
				g2.setStroke(stroke);
				g2.setClip(0, 0, 32767, 32767);
			}
			for (int n = 0; n < samples.length && n < p.length; n++) {
				if (chart.isSampleHighlightOn(series, n) && samples[n] != null && samples[n].hasValue()
					&& p[n][0] >= bounds.x && p[n][0] <= bounds.x + bounds.width + 1 && p[n][1] >= bounds.y && p[n][1] <= bounds.y + bounds.height) {
					paintSampleHighlight(g, series, n, p[n][0], p[n][1], color);
				}
			}
		}

		/**
		 * Adds the curve through the points of a run of samples: each step is a cubic whose control
		 * points follow the direction from the point before to the point after.
		 */
		private static void addCurve(GeneralPath path, int[][] p, int[] run, int length) {
			for (int i = 0; i < length - 1; i++) {
				int[] p0 = p[run[Math.max(0, i - 1)]], p1 = p[run[i]], p2 = p[run[i + 1]], p3 = p[run[Math.min(length - 1, i + 2)]];
				if (i == 0) path.moveTo(p1[0], p1[1]);
				path.curveTo(p1[0] + (p2[0] - p0[0]) / 6f, p1[1] + (p2[1] - p0[1]) / 6f,
					p2[0] - (p3[0] - p1[0]) / 6f, p2[1] - (p3[1] - p1[1]) / 6f, p2[0], p2[1]);
			}
		}
	}
}
