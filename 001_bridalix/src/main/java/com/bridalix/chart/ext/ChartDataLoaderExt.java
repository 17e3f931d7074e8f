package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartDataLoader;
import com.bridalix.chart.GenericChart;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Data loader of the extension chart types: time_line (a TimeLineChart), spline (a SplineChart),
 * plotter (a PlotterChart) and gauge (a GaugeChart). Their own parameters go to the chart setter
 * of the same name in any case ("XUpperRange" to setXUpperRange, "pointer_1" to setPointer(1,
 * ...)); the others are loaded as ChartDataLoader loads them. Plots are "x|y[|size]" entries and
 * x range labels "x|label" entries, separated by the label delimiter.
 */
public class ChartDataLoaderExt extends ChartDataLoader {

	/**
	 * Parameters of the time line chart, and of the plotter and gauge, set through the setter of
	 * the same name.
	 */
	private static final String TIME_SETTERS = " timeformatinput timeformatinputlocale timeformatout lowertime"
		+ " uppertime timescale autotimelabelson timelabels timeplots ";
	private static final String EXT_SETTERS = " seriescount xupperrange yupperrange xlowerrange ylowerrange"
		+ " xrangeinterval yrangeinterval xrangedecimalcount yrangedecimalcount xaxison yaxison xaxiscolor"
		+ " yaxiscolor xvaluelineson yvaluelineson xvaluelinescolor yvaluelinescolor xmaxvaluelinecount"
		+ " ymaxvaluelinecount serieson plotsize plotstyle plotlabels seriescolors xvaluelabelson"
		+ " yvaluelabelson xvaluedecimalcount yvaluedecimalcount plotlabelson plotlabelstyle plotsortingon"
		+ " startangle endangle range lowerrange rangelabelson rangelabelstyle rangelabelcolor rangehighlight"
		+ " pointer pointercolor pointerstyle sectorhighlight sectorcolor border bordercolor ";
	/**
	 * Plotter labels, angles and fonts stored under the parameter name.
	 */
	private static final String KEYED = " xrangelabelangle xrangelabelfont plotlabelangle plotlabelfont"
		+ " xvaluelabelprefix xvaluelabelpostfix yvaluelabelprefix yvaluelabelpostfix ";

	public ChartDataLoaderExt() {
	}

	/**
	 * Returns the chart to use: for time_line a TimeLineChart and for spline a SplineChart in place
	 * of the given chart, else the given chart (a PlotterChart or a GaugeChart).
	 */
	public Component setChart(Component chart) {
		if ("time_line".equals(chartType) && !(chart instanceof TimeLineChart))
			chart = new TimeLineChart();
		else if ("spline".equals(chartType) && !(chart instanceof SplineChart))
			chart = new SplineChart();
		return super.setChart(chart);
	}

	/**
	 * Creates a chart of an extended type: a PlotterChart for "plotter", else null.
	 */
	public GenericChart createExtChart(String chartType) {
		return "plotter".equals(chartType) ? new PlotterChart() : null;
	}

	public void addChartItemListener(ItemListener listener) {
		if (chart instanceof GaugeChart)
			((GaugeChart) chart).addItemListener(listener);
		else
			super.addChartItemListener(listener);
	}

	/**
	 * Adds an image; a plotter also takes the grid image (gridimage) and the plot images
	 * (plotimage for all series, plotimage_N).
	 */
	public void setImage(String name, Image image) {
		super.setImage(name, image);
		if (!(chart instanceof PlotterChart) || name == null) return;
		name = name.toLowerCase();
		try {
			if (name.equals("gridimage"))
				((PlotterChart) chart).setGridImage(name);
			else if (name.startsWith("plotimage"))
				((PlotterChart) chart).setPlotImage((name.length() > 10) ? Integer.parseInt(name.substring(10)) : -1,
					name);
		} catch (NumberFormatException e) {
			System.out.println("Invalid image index: " + name);
		}
	}

	public void setParameter(String name, String value) {
		if (name == null || chart == null) return;
		String key = name.toLowerCase();
		int underscore = key.indexOf('_');
		String base = (underscore < 0) ? key : key.substring(0, underscore);
		String suffix = (underscore < 0) ? null : key.substring(underscore + 1);
		String names = (chart instanceof TimeLineChart) ? TIME_SETTERS : (chart instanceof Chart) ? "" : EXT_SETTERS;
		try {
			if (names.indexOf(" " + base + " ") >= 0 && setByName(base, suffix, value)) return;
			if (chart instanceof PlotterChart && setPlotterParameter(key, base, suffix, value)) return;
		} catch (RuntimeException e) {
			System.out.println("Invalid " + name + ": " + value);
			return;
		}
		super.setParameter(name, value);
	}

	/**
	 * Sets the plotter parameters that take more than a setter of the same name; returns whether
	 * the parameter was one of them.
	 */
	private boolean setPlotterParameter(String key, String base, String suffix, String value) {
		PlotterChart plotter = (PlotterChart) chart;
		String text = (value == null) ? "" : value.trim();
		if (KEYED.indexOf(" " + base + " ") >= 0) {
			setKeyed(plotter, base, key, value);
		} else if (base.equals("plots") || base.equals("xrangelabels")) {
			String[] entries = (text.length() == 0) ? new String[0]
				: PlotterChart.getStringValues(text, labelDelimiter);
			double[][] plots = new double[entries.length][];
			int[] sizes = new int[entries.length];
			String[] labels = new String[entries.length];
			int count = 0;
			for (int i = 0; i < entries.length; i++) {
				String[] fields = PlotterChart.getStringValues(entries[i].trim(), "|");
				try {
					labels[count] = fields[1].trim();
					sizes[count] = (fields.length > 2) ? Integer.parseInt(fields[2].trim()) : 0;
					plots[count] = new double[] {Double.parseDouble(fields[0].trim()),
						base.equals("plots") ? Double.parseDouble(labels[count]) : 0};
					count++;
				} catch (RuntimeException e) {
					System.out.println("Invalid " + key + " entry: " + entries[i]);
				}
			}
			plots = Arrays.copyOf(plots, count);
			if (base.equals("plots"))
				plotter.setPlots((suffix == null) ? 0 : Integer.parseInt(suffix), plots, Arrays.copyOf(sizes, count));
			else
				plotter.setXRangeLabels(getColumn(plots, 0), Arrays.copyOf(labels, count));
		} else if (key.equals("sereislabelstyle")) {
			super.setParameter("serieslabelstyle", value);
		} else if ((base.equals("rangeon") || base.equals("rangecolor") || base.equals("rangeadjusteron"))
				&& suffix != null && !Character.isDigit(suffix.charAt(0))) {
			// The ranges of a plotter are its sides: left, right, top and bottom.
			super.setParameter(base + "_" + (intValue(suffix) + 1), value);
		} else {
			return false;
		}
		return true;
	}

	private static double[] getColumn(double[][] rows, int column) {
		double[] values = new double[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = rows[i][column];
		return values;
	}

	/**
	 * Passes a parameter to the chart setter of its name: set<Name>(value) without a suffix, else
	 * set<Name>(N, value) for "_N", or set<Name>(N, value, value...) for a list of values. A list
	 * without a suffix sets indexes 0, 1...; a single value sets index 0 of a gauge and all series
	 * (-1) of a plotter. Returns whether the chart has such a setter.
	 */
	private boolean setByName(String base, String suffix, String value) {
		String[] values = PlotterChart.getStringValues(value, ",");
		Method[] methods = chart.getClass().getMethods();
		Method single = null, indexed = null;
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (!methods[i].getName().equalsIgnoreCase("set" + base)) continue;
			if (types.length == 1 && suffix == null)
				single = methods[i];
			else if (types.length > 1 && types[0] == int.class
					&& (indexed == null || types[1].isArray() == (values.length > 1)))
				indexed = methods[i];
		}
		if (single != null) {
			Object argument = convert(single.getParameterTypes()[0], value, "", false);
			invoke(chart, single, new Object[] {argument}, base, value);
			return true;
		}
		if (indexed == null) return false;
		Class[] types = indexed.getParameterTypes();
		if (suffix == null && types.length == 2 && !types[1].isArray() && values.length > 1) {
			for (int i = 0; i < values.length; i++)
				invoke(chart, indexed, new Object[] {new Integer(i), convert(types[1], values[i], "", false)},
					base, value);
			return true;
		}
		Object[] args = new Object[types.length];
		boolean first = chart instanceof GaugeChart || types.length > 2 || types[1].isArray();
		args[0] = new Integer((suffix != null) ? Integer.parseInt(suffix) : first ? 0 : -1);
		for (int i = 1; i < args.length; i++)
			args[i] = convert(types[i], (types.length > 2) ? values[i - 1] : value, "", false);
		invoke(chart, indexed, args, base, value);
		return true;
	}
}
