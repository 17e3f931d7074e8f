package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Grid renderer of a PlotterChart. The chart renderer asks it for the data and graph bounds, the
 * zoom-out button and the selection box; it hands each to the PlotterChartRenderer.
 */
public class PlotterGridRenderer extends GridRenderer {

	private PlotterChart chart;

	/**
	 * Creates the grid renderer for the given chart. The chart's renderer may not exist yet, so it
	 * is looked up on each call.
	 */
	public PlotterGridRenderer(PlotterChart chart) {
		this.chart = chart;
	}

	protected Rectangle getDataBounds(Grid grid) {
		return chart.getChartRenderer().getDataBounds(grid);
	}

	protected Rectangle getGraphBounds() {
		return chart.getChartRenderer().getGraphBounds();
	}

	/**
	 * The legend renderer places the legend beside these bounds. The plotter keeps no other
	 * bounds, so they are the graph bounds.
	 */
	protected Rectangle getTotalGraphBounds() {
		return getGraphBounds();
	}

	protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle bounds) {
		chart.getChartRenderer().paintZoomOutBox(g, bounds);
	}

	protected void paintMouseBox(Graphics g) {
		chart.getChartRenderer().drawSelectionBox(g);
	}
}
