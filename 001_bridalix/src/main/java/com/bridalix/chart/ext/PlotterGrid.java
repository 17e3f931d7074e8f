package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;

/**
 * Grid of a PlotterChart. With a PlotterGrid, PlotterChartRenderer maps both axes from the
 * chart's current x and y ranges.
 */
public class PlotterGrid extends Grid {

	/**
	 * Creates the grid for the given chart.
	 */
	public PlotterGrid(PlotterChart chart) {
		super(chart);
	}
}
