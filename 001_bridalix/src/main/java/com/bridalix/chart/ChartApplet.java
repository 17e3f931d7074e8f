/*
 * Hosts one chart in an applet (bar, line or pie built in, or time line, spline, plotter and gauge
 * charts loaded by class name) and drives it from parameters. Values come from applet tags, from a
 * key=value text file named by the data parameter, and, for overlays, from the parent applet under
 * a name prefix. The result goes to the ChartDataLoader. setParameter then handles a few names
 * itself (chart type, size, URLs, images, overlays, reload interval) and forwards the rest to the
 * loader. init resets, reads the data file, loads overlays, collects parameters and applies them;
 * start then runs one thread that repaints and, when an interval is set, one that reloads the data
 * file. Item and mouse events turn clicks into document loads or JavaScript calls.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Applet that displays a bar, line, time line, spline, pie, plotter or gauge
 * chart configured through applet parameters.  Parameters can also be loaded
 * from a data URL, which may be reloaded in a given interval, and the chart is
 * repainted automatically.  Overlay charts are handled by nested ChartApplets.
 */
public class ChartApplet extends Applet implements ItemListener, MouseListener, MouseMotionListener {
	/**
	* A ChartUpdateThread inner class defines the automatic update
	* thread used to repaint charts on a specified time intervals.
	* It also defined the thread used to automatically reload chart
	* data in specified time intervals. The later is used with the
	* dataInterval parameter.
	*/
	private static class ChartUpdateThread extends Thread {
		/**
		 * Runs one of two loops, chosen by mode. Each loop keeps going only while the owner's
		 * thread field still refers to this thread, so stop(), which clears the field and
		 * interrupts, ends it.
		 */
		public void run() {
			switch (mode) {
				case REFRESH_THREAD_KIND:
					try {
						Thread my_thread = Thread.currentThread();
						// A random pause of 0 to 999 ms comes before the first refresh period, so
						// applets started together do not repaint in step.
						sleep((int) (Math.random() * 1000));
						while (my_thread == owner.refreshThread) {
							sleep(owner.automaticRefreshTime);
							// Checked again after the sleep, so a thread that a later start() or
							// stop() has replaced does no further repaint.
							if (my_thread == owner.refreshThread) {
								// Bar, line, pie, time line and spline all draw through theChart;
								// plotter and gauge are separate components and are repainted only
								// when they exist.
								if (!owner.chartType.equals("plotter") && !owner.chartType.equals("gauge")) {
									owner.theChart.repaint();
									continue;
								}
								if (owner.chartType.equals("plotter") && owner.plotterChart != null) {
									owner.plotterChart.repaint();
									continue;
								}
								if (owner.chartType.equals("gauge") && owner.gaugeChart != null) {
									owner.gaugeChart.repaint();
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt, sent by stop(), ends the refresh thread.
						return;
					}
				break;
				case DATA_THREAD_KIND:
					try {
						Thread my_thread = Thread.currentThread();
						// The interval is read again on each pass, so a reloaded dataInterval of 0
						// or less ends the loop after the current cycle.
						while (owner.dataIntervalSeconds > 0 && owner.dataThread == my_thread) {
							// The interval is in seconds; a value of 30 sleeps 30000 ms.
							sleep(owner.dataIntervalSeconds * 1000);
							if (owner.dataThread == my_thread) {
								if (!owner.chartType.equals("plotter")) {
									// Automatic repaint stays off while parameters are replaced,
									// so the chart is not drawn from a half-updated state; it is
									// turned back on below before one explicit repaint.
									owner.theChart.setAutomaticRepaintOn(false);
									// The size is saved because reloaded parameters (width, height
									// or a chart switch) may resize the chart; it is restored
									// after setParameters.
									Dimension size = owner.theChart.getSize();
									Hashtable params = new Hashtable();
									// With reset on, all state is cleared and tag and overlay
									// parameters are read again into params before the file is
									// read. Because the file is loaded afterwards into the same
									// table, its keys replace tag values of the same name.
									if (owner.resetOnInterval) {
										owner.reset();
										owner.loadOverlayParameters();
										owner.loadParameters(params);
									}
									// Without reset, only the keys found in the data file are
									// applied on top of the current state.
									owner.loadURLParameters(owner.dataUrl, params);
									// The loader gets the whole table; setParameters then acts
									// only on the names the applet handles itself.
									owner.dataLoader.setParameters(params);
									owner.setParameters(params);
									owner.theChart.setSize(size);
									owner.theChart.setAutomaticRepaintOn(true);
									owner.theChart.repaint();
									if (owner.gaugeChart != null)
										owner.gaugeChart.repaint();
									continue;
								}
								// The plotter path repeats the same reload sequence on
								// plotterChart, without switching automatic repaint.
								Dimension size = owner.plotterChart.getSize();
								Hashtable params = new Hashtable();
								if (owner.resetOnInterval) {
									owner.reset();
									owner.loadOverlayParameters();
									owner.loadParameters(params);
								}
								owner.loadURLParameters(owner.dataUrl, params);
								owner.dataLoader.setParameters(params);
								owner.setParameters(params);
								owner.plotterChart.setSize(size);
								owner.plotterChart.repaint();
							}
						}
					} catch (InterruptedException e) {
					}
				break;
			}
		}

		/**
		 * The name becomes the thread name; start() builds it from the chart's toString plus a
		 * kind suffix.
		 */
		public ChartUpdateThread(ChartApplet applet, int mode, String name) {
			super(name);
			owner = applet;
			this.mode = -1;
			this.mode = mode;
		}

		/**
		 * The applet whose thread fields, chart type and charts the loops read on every cycle.
		 */
		final ChartApplet owner;
		/**
		 * Either REFRESH_THREAD_KIND or DATA_THREAD_KIND; any other value makes run return at
		 * once.
		 */
		int mode;
	}


	/** Creates a ChartApplet and a bar chart is displayed by default */
	public ChartApplet() {
		// With no type given, the bar chart is shown.
		this("bar");
	}

	/**
	 * Creates a ChartApplet with the specified chart type
	 * 
	 * @param chartType The default chart type, for example
	 * "bar", "line", "time_line", "spline", "pie", "plotter" or "gauge".
	 */
	public ChartApplet(String chartType) {
		// Builds the three built-in charts and registers this applet as item, mouse and motion
		// listener on each, so selections and pointer moves reach itemStateChanged, mouseClicked
		// and mouseMoved.
		this.chartType = chartType;
		// One slot per range index 0 to 24; reset sets every slot to -1.
		rangeValues = new double[25];
		urls = new Hashtable();
		urlTargets = new Hashtable();
		// The plain urltarget key always exists, defaulting to _self, so target lookups in
		// itemStateChanged have a last fallback.
		urlTargets.put("urltarget", "_self");
		parameters = new Hashtable();
		overlayApplets = new Hashtable();
		timePlots = new Hashtable();
		// 3600000 ms is one hour between automatic repaints.
		automaticRefreshTime = 3600000;
		// -1 means no sample has been selected yet, so the first click can never count as a double
		// click.
		lastIndex = -1;
		lastSeries = -1;
		barChart = new BarChart();
		lineChart = new LineChart();
		pieChart = new PieChart();
		barChart.addItemListener(this);
		lineChart.addItemListener(this);
		pieChart.addItemListener(this);
		barChart.addMouseListener(this);
		lineChart.addMouseListener(this);
		pieChart.addMouseListener(this);
		barChart.addMouseMotionListener(this);
		lineChart.addMouseMotionListener(this);
		pieChart.addMouseMotionListener(this);
		theChart = barChart;
		// For time_line, spline, plotter and gauge the extension loader is tried by reflection; if
		// it cannot be made, createDataLoader returns null and the plain loader below is used.
		if (this.chartType.equals("line"))
			theChart = lineChart;
		else if (this.chartType.equals("pie"))
			theChart = pieChart;
		else if (this.chartType.equals("time_line") || this.chartType.equals("spline") || this.chartType.equals("plotter") || this.chartType.equals("gauge"))
			dataLoader = createDataLoader();
		chart = theChart;
		// The line and pie charts share the bar chart's ChartData object, so data set through one
		// chart is seen by all three.
		ChartData chartData = barChart.getChartData();
		if (chartData != null) {
			lineChart.setChartData(chartData);
			pieChart.setChartData(chartData);
		}
		if (dataLoader == null)
			dataLoader = new ChartDataLoader();
		dataLoader.setChartType(this.chartType);
		dataLoader.barChart = barChart;
		dataLoader.lineChart = lineChart;
		dataLoader.pieChart = pieChart;
		// The loader's setChart result becomes the current chart, so a loader may hand back a
		// different chart than the one passed in.
		theChart = (Chart) dataLoader.setChart(theChart);
		chart = theChart;
		// With no layout manager, chart positions and sizes come only from doLayout and explicit
		// setSize calls.
		setLayout(null);
	}

	/**
	 * Resets the chart.  The URLs, overlays and parameters of this applet are
	 * cleared and the charts and the data loader are reset.  This is done
	 * automatically on each data interval if the dataInterval parameter
	 * contains "reset".
	 * 
	 * @see #setParameters
	 */
	public void reset() {
		// Clears every table and counter that loadParameters and setParameter fill, so a following
		// load starts from defaults.
		urls.clear();
		urlTargets.clear();
		// The default target is put back at once, keeping the rule that urltarget is always
		// present.
		urlTargets.put("urltarget", "_self");
		parameters.clear();
		timePlots.clear();
		lastIndex = -1;
		lastSeries = -1;
		overlayApplets.clear();
		// Clearing this lets the next loadParameters derive the sample count from value lists
		// again when no sampleCount parameter exists.
		sampleCountSet = false;
		for (int i = 0; i < 25; i++)
			rangeValues[i] = -1.0D;
		labelDelimiter = ",";
		singleClickUrlOn = false;
		// The charts and the loader are reset too, so values from the previous load do not remain
		// in them.
		barChart.reset();
		lineChart.reset();
		pieChart.reset();
		dataLoader.reset();
	}

	/**
	 * Creates a new Chart of the given chart type from the given class name.
	 * If the class name is empty, the existing chart of that type is returned.
	 * 
	 * @param chartType The chart type string, "bar", "line" or "pie".
	 * @param className The fully qualified name of the Chart class to be used.
	 * @return The created chart
	 */
	protected Chart createChart(
		String chartType,
		String className)
		throws Exception {
		// An empty class name logs a message and returns the chart already held for bar, line or
		// pie.
		if (className == null || className.equals("")) {
			System.out.println("invalid chartClass parameter");
			if (chartType.equals("bar"))
				return barChart;
			if (chartType.equals("line"))
				return lineChart;
			if (chartType.equals("pie"))
				return pieChart;
		}
		// A class that cannot be found throws ClassNotFoundException to the caller; init catches
		// it and prints the trace.
		Class cls = Class.forName(className);
		// A class that does not extend the matching chart makes the cast throw ClassCastException,
		// which also reaches the caller.
		if (chartType.equals("bar"))
			return (BarChart) cls.newInstance();
		if (chartType.equals("line"))
			return (LineChart) cls.newInstance();
		if (chartType.equals("pie"))
			return (PieChart) cls.newInstance();
		String defaultClassName = "com.bridalix.chart.BarChart";
		if (chartType.equals("line"))
			defaultClassName = "com.bridalix.chart.LineChart";
		else if (chartType.equals("pie"))
			defaultClassName = "com.bridalix.chart.PieChart";
		// Prints which class could not be used and which base class is expected, then falls back
		// to a built-in chart.
		System.out.println(
			new StringBuffer("The class ")
				.append(className)
				.append(
					", does not extend from ")
				.append(defaultClassName)
				.append(" and therefore could not be used as a ")
				.append(chartType)
				.append(
					" chart")
				.toString());
		if (chartType.equals("line"))
			return lineChart;
		if (chartType.equals("pie"))
			return pieChart;
		return barChart;
	}

	/**
	 * Creates a new GenericChart from the given class name.  If the class name
	 * is empty, the existing plotter chart is returned.
	 * 
	 * @param className The fully qualified name of the GenericChart class to be used.
	 * @return The created chart
	 */
	private GenericChart createGenericChart(String className) throws Exception {
		// An empty name returns the current plotterChart, which is still null when init calls this
		// before any plotter exists.
		if (className == null || className.equals("")) {
			System.out.println("invalid chartClass parameter");
			return plotterChart;
		}
		Class cls = Class.forName(className);
		// A class that is not a GenericChart makes the cast throw ClassCastException to the
		// caller.
		return (GenericChart) cls.newInstance();
	}

	/** Dynamically adds the Ext chart data loader if it exists */
	static ChartDataLoader createDataLoader() {
		// Loads the extension loader by name so the applet runs without it: each failure is
		// printed and null is returned, and callers then keep the loader they already have.
		ChartDataLoader loader = null;
		try {
			Class cls = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");
			if (cls != null) {
				Object object = cls.newInstance();
				// A class that loads but is not a ChartDataLoader is rejected, leaving the result
				// null.
				if (object instanceof ChartDataLoader)
					loader = (ChartDataLoader) object;
				else
					System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoaderExt");
			}
		} catch (ClassNotFoundException e) {
			System.out.println("com.bridalix.chart.ext.ChartDataLoaderExt class not found.");
		} catch (InstantiationException e) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(e.getMessage());
		} catch (IllegalAccessException e) {
			System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoaderExt.");
			System.out.println(e.getMessage());
		} catch (Throwable t) {
			System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoaderExt, we keep running anyway");
			System.out.println(t.getMessage());
		}
		return loader;
	}

	/**
	 * Applet init method, you should never need to call this method directly.
	 * @see java.applet.Applet#init
	 * @see #setParameters
	 * @see #createChart
	 */
	public void init() {
		// Applies chart class overrides, places the charts, then loads all parameters in a fixed
		// order: reset, data file, overlays, tag parameters, then the loader and setParameters.
		// Automatic repaint is off during this and is followed by one repaint.
		try {
			// The chart parameter picks which built-in chart a plain chartClass replaces; without
			// it the constructor's type is used.
			String chartName = getParameter("chart");
			if (chartName == null)
				chartName = this.chartType;
			String className = getParameter("chartClass");
			if (className != null) {
				if (chartName.equals("bar"))
					barChart = (BarChart) createChart("bar", className);
				else if (chartName.equals("line"))
					lineChart = (LineChart) createChart("line", className);
				else if (chartName.equals("pie"))
					pieChart = (PieChart) createChart("pie", className);
			}
			// Per-type chartClass_ parameters are applied after chartClass, so they win when both
			// name the same chart type.
			className = getParameter("chartClass_bar");
			if (className != null)
				barChart = (BarChart) createChart("bar", className);
			className = getParameter("chartClass_line");
			if (className != null)
				lineChart = (LineChart) createChart("line", className);
			className = getParameter("chartClass_pie");
			if (className != null)
				pieChart = (PieChart) createChart("pie", className);
			// A custom plotter class gets only the mouse listener here; item selections are wired
			// through the loader when the chart type is switched to plotter.
			className = getParameter("chartClass_plotter");
			if (className != null) {
				plotterChart = createGenericChart(className);
				plotterChart.addMouseListener(this);
			}
			// theChart is picked again because the overrides above may have replaced the chart
			// objects it referred to.
			theChart = barChart;
			if (chartType.equals("line"))
				theChart = lineChart;
			else if (chartType.equals("pie"))
				theChart = pieChart;
			chart = theChart;
			// The ChartData is shared again, since replaced line or pie charts would otherwise
			// keep data of their own.
			ChartData chartData = barChart.getChartData();
			if (chartData != null) {
				lineChart.setChartData(chartData);
				pieChart.setChartData(chartData);
			}
			String _doubleBufferingOff = getParameter("doubleBufferingOff");
			// Only the exact value "true" turns double buffering off; the choice is made once
			// here.
			if (_doubleBufferingOff != null && _doubleBufferingOff.equals("true"))
				doubleBufferingOff = true;
			// Without double buffering the charts are direct children and their own visibility is
			// switched; with it each sits in a NonFlickerPanel and the panel is shown or hidden.
			// setParameter checks the parent type to know which one to toggle.
			if (doubleBufferingOff) {
				add(barChart);
				add(lineChart);
				add(pieChart);
				barChart.setVisible(false);
				lineChart.setVisible(false);
				pieChart.setVisible(false);
				theChart.setVisible(true);
			} else {
				barPanel = new NonFlickerPanel(null);
				linePanel = new NonFlickerPanel(null);
				piePanel = new NonFlickerPanel(null);
				barPanel.add(barChart);
				linePanel.add(lineChart);
				piePanel.add(pieChart);
				add(barPanel);
				add(linePanel);
				add(piePanel);
				barChart.getParent().setVisible(false);
				lineChart.getParent().setVisible(false);
				pieChart.getParent().setVisible(false);
				theChart.getParent().setVisible(true);
			}
			chartName = getParameter("chart");
			// With no chart parameter, chartType is cleared first because setParameter skips the
			// switch when the value equals chartType; comparing with null forces the switch to run
			// for the constructor's type.
			if (chartName == null) {
				chartName = chartType;
				chartType = null;
			}
			setParameter("chart", chartName);
			// Repaint is held back while many parameters are applied and is switched on again
			// after setParameters.
			theChart.setAutomaticRepaintOn(false);
			// reset clears the parameters table, so the data file has to be read after this call,
			// not before.
			reset();
			if (getParameter("data") != null)
				loadURLParameters(getParameter("data"), parameters);
			// Overlay applets are created and configured before the main chart's parameters are
			// applied.
			loadOverlayParameters();
			requestParameters = new Hashtable();
			// The data URL named inside the file is saved because loadParameters below reads the
			// tag value under the same name.
			String dataUrl = (String) parameters.get("data");
			loadParameters(requestParameters);
			if (dataUrl != null)
				requestParameters.put("data", dataUrl);
			// requestParameters is kept as a field because mouseClicked later sends it as the
			// query of the export URL.
			dataLoader.setParameters(requestParameters);
			setParameters(requestParameters);
			theChart.setAutomaticRepaintOn(true);
			theChart.repaint();
		} catch (Exception e) {
			 // Any failure is printed and init ends normally, which can leave the chart only
			 // partly configured.
			 e.printStackTrace();
		}
		return;
	}

	/** Loads parameters for overlay charts */
	public void loadOverlayParameters() {
		// Handles overlay, overlay0 and then overlay1, overlay2 and so on. setParameter creates
		// each nested applet once; the applet then reads its own values through its prefix, for
		// example overlay1_sampleValues_0, and these go to the overlay loader taken from the main
		// loader.
		if (getParameter("overlay") != null) {
			setParameter("overlay", getParameter("overlay"));
			ChartApplet applet = (ChartApplet) overlayApplets.get("overlay");
			if (applet != null) {
				Hashtable params = new Hashtable();
				applet.loadParameters(params);
				ChartDataLoader overlayDataLoader = dataLoader.getOverlayDataLoader("overlay");
				overlayDataLoader.setParameters(params);
				applet.setParameters(params);
			}
		}
		if (getParameter("overlay0") != null) {
			setParameter("overlay0", getParameter("overlay0"));
			ChartApplet applet = (ChartApplet) overlayApplets.get("overlay0");
			if (applet != null) {
				Hashtable params = new Hashtable();
				applet.loadParameters(params);
				ChartDataLoader overlayDataLoader = dataLoader.getOverlayDataLoader("overlay0");
				overlayDataLoader.setParameters(params);
				applet.setParameters(params);
			}
		}
		// The numbered overlays must run without gaps: the loop stops at the first missing index,
		// so overlay3 is never read if overlay2 is absent.
		for (int i = 1; getParameter(new StringBuffer("overlay").append(i).toString()) != null; i++) {
			setParameter(new StringBuffer("overlay").append(i).toString(), getParameter(new StringBuffer("overlay").append(i).toString()));
			ChartApplet applet = (ChartApplet) overlayApplets.get(new StringBuffer("overlay").append(i).toString());
			if (applet != null) {
				Hashtable params = new Hashtable();
				applet.loadParameters(params);
				ChartDataLoader overlayDataLoader = dataLoader.getOverlayDataLoader(new StringBuffer("overlay").append(i).toString());
				overlayDataLoader.setParameters(params);
				applet.setParameters(params);
			}
		}
	}

	/** Loads parameters using getParameter() calls and place the retrieved
	 * parameters inside the specified parameters collection */
	public void loadParameters(Hashtable parameters) {
		// Copies every known parameter found through getParameter into the table, so the prefix,
		// the parent applet and data file values all apply. The sample count is worked out first,
		// since later loops use it as the number of sample indices to probe.
		if (parameters == null)
			return;
		// An explicit sampleCount always wins; sampleCountSet then stays true until reset, so
		// value lists no longer change the count.
		sampleCountRead = 0;
		if (getParameter("sampleCount") != null) {
			String sampleCountString = getParameter("sampleCount");
			try {
				sampleCountRead = Integer.parseInt(sampleCountString);
				sampleCountSet = true;
				parameters.put("samplecount", sampleCountString);
			} catch (NumberFormatException e1) {
				System.out.println(
					new StringBuffer("Invalid sampleCount: ").append(sampleCountString).toString());
			}
		}
		for (int i = 0; i < genericParameterNames.length; i++) {
			String key = genericParameterNames[i].toLowerCase();
			String parameterValue = getParameter(key);
			// Blank values are skipped, but a value of exactly one tab is kept, because trim would
			// otherwise treat it as empty.
			if ((parameterValue != null && parameterValue.trim().length() > 0) || (parameterValue != null && parameterValue.equals("\t"))) {
				parameters.put(key, parameterValue);
				try {
					// Without sampleCount, the count becomes the longest value list seen: if
					// sampleValues parses to 7 numbers and the count is 4, it becomes 7. Values
					// that do not parse are ignored.
					if (!sampleCountSet && key.equalsIgnoreCase("sampleValues")) {
						Double[] sampleValues = getDoubleValues(parameterValue);
						sampleCountRead = Math.max(sampleValues == null ? 0 : sampleValues.length, sampleCountRead);
					}
				} catch (NumberFormatException numberformatexception) {
				}
			}
		}

		// seriescount was stored by the loop above; a missing or non-numeric value leaves one
		// series.
		seriesCountRead = 1;
		if (parameters.containsKey("seriescount"))
			try {
				seriesCountRead = Integer.parseInt((String) parameters.get("seriescount"));
			} catch (NumberFormatException e2) {
			}
		// Each series prefix is read for every series index; with 3 series this reads
		// samplevalues_0 to samplevalues_2 and so on for all six prefixes.
		for (int i = 0; i < seriesParameterPrefixes.length; i++)
			for (int j = 0; j < seriesCountRead; j++) {
				String key = new StringBuffer(String.valueOf(seriesParameterPrefixes[i])).append(j).toString();
				key = key.toLowerCase();
				String parameterValue = getParameter(key);
				if (parameterValue != null && parameterValue.trim().length() > 0) {
					parameters.put(key, parameterValue);
					if (!sampleCountSet && key.startsWith("samplevalues")) {
						Double[] sampleValues = ChartApplet.getDoubleValues(parameterValue);
						sampleCountRead = Math.max(sampleValues == null ? 0 : sampleValues.length, sampleCountRead);
					}
				}
			}
		int i = 0;
		// Target value lines are read as targetvalueline_0, _1 and so on, stopping at the first
		// missing or empty one.
		for (String targetValueLine = getParameter("targetvalueline_0"); targetValueLine != null && targetValueLine.length() > 0; targetValueLine = getParameter(new StringBuffer("targetvalueline_").append(i).toString())) {
			parameters.put(new StringBuffer("targetvalueline_").append(i).toString(), targetValueLine);
			i++;
		}

		// Legend images are probed for indices 0 to 99 whatever the series count.
		for (i = 0; i < 100; i++) {
			String key = new StringBuffer("legendimage_").append(i).toString();
			if (getParameter(key) != null) {
				String parameterValue = getParameter(key);
				parameters.put(key, parameterValue);
			}
		}

		i = 0;
		String label = getParameter("label_0");
		String labelURL = getParameter("labelurl_0");
		String labelURLTarget = getParameter("labelurltarget_0");
		String labelAngle = getParameter("labelangle_0");
		String labelColor = getParameter("labelcolor_0");
		String labelFont = getParameter("labelfont_0");
		// Labels are read in index order until the first missing or empty label_N. A label's URL
		// target is stored only together with its URL, while its angle, color and font are stored
		// on their own.
		while (label != null && label.length() > 0) {
			parameters.put(new StringBuffer("label_").append(i).toString(), label);
			if (labelURL != null && labelURL.length() > 0) {
				parameters.put(new StringBuffer("labelurl_").append(i).toString(), labelURL);
				if (labelURLTarget != null && labelURLTarget.length() > 0)
					parameters.put(new StringBuffer("labelurltarget_").append(i).toString(), labelURLTarget);
			}
			if (labelAngle != null && labelAngle.length() > 0)
				parameters.put(new StringBuffer("labelangle_").append(i).toString(), labelAngle);
			if (labelColor != null && labelColor.length() > 0)
				parameters.put(new StringBuffer("labelcolor_").append(i).toString(), labelColor);
			if (labelFont != null && labelFont.length() > 0)
				parameters.put(new StringBuffer("labelfont_").append(i).toString(), labelFont);
			i++;
			label = getParameter(new StringBuffer("label_").append(i).toString());
			labelURL = getParameter(new StringBuffer("labelurl_").append(i).toString());
			labelURLTarget = getParameter(new StringBuffer("labelurltarget_").append(i).toString());
			labelAngle = getParameter(new StringBuffer("labelangle_").append(i).toString());
			labelColor = getParameter(new StringBuffer("labelcolor_").append(i).toString());
			labelFont = getParameter(new StringBuffer("labelfont_").append(i).toString());
		}

		for (i = 0; i < seriesCountRead; i++) {
			// These per-series font keys are stored in their mixed-case form as built, not
			// lowercased.
			String key = new StringBuffer("seriesLabelFont_").append(i).toString();
			if (getParameter(key) != null)
				parameters.put(key, getParameter(key));
		}

		if (chartType.equals("bar") && parameters != null) {
			for (i = 0; i < barParameterNames.length; i++) {
				String key = barParameterNames[i].toLowerCase();
				String parameterValue = getParameter(key);
				if (parameterValue != null && parameterValue.trim().length() > 0)
					parameters.put(key, parameterValue);
			}
		}
		// Line, time line and spline charts share the line parameters, highlight images and area_0
		// to area_24.
		boolean lineParams = chartType.equals("line") || chartType.equals("time_line") || chartType.equals("spline");
		if (lineParams && parameters != null) {
			for (i = 0; i < lineParameterNames.length; i++) {
				String key = lineParameterNames[i].toLowerCase();
				String parameterValue = getParameter(key);
				if (parameterValue != null && parameterValue.trim().length() > 0)
					parameters.put(key, parameterValue);
			}
			if (getParameter("sampleHighlightImage") != null)
				parameters.put("samplehighlightimage", getParameter("samplehighlightimage"));
			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("sampleHighlightImage_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key.toLowerCase(), getParameter(key));
			}

			// Per-series, per-sample highlight images use the sample count found above; 2 series
			// and 10 samples mean 20 lookups.
			for (i = 0; i < seriesCountRead; i++) {
				for (int j = 0; j < sampleCountRead; j++) {
					String key = new StringBuffer("sampleHighlightImage_").append(i).append("_").append(j).toString();
					if (getParameter(key) != null)
						parameters.put(key.toLowerCase(), getParameter(key));
				}
			}
			for (i = 0; i < 25; i++) {
				String key = new StringBuffer("area_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key.toLowerCase(), getParameter(key));
			}
			if (chartType.equals("time_line") && parameters != null) {
				for (i = 0; i < timeLineParameterNames.length; i++) {
					String key = timeLineParameterNames[i].toLowerCase();
					String parameterValue = getParameter(key);
					if (parameterValue != null && parameterValue.trim().length() > 0)
						parameters.put(key, parameterValue);
				}
				for (i = 0; i < seriesCountRead; i++) {
					String key = new StringBuffer("timeplots_").append(i).toString();
					String value = getParameter(key);
					if (value != null) {
						// Each timeplots_N value is split on commas and each piece on the bar
						// sign; the first part is a plot name kept in timePlots. "a|x,b|y" adds a
						// and b, and the URL lookups below use those names.
						String[] tokens = getStringValues(value, ",");
					for (int j = 0; j < tokens.length; j++) {
							String[] subTokens = getStringValues(tokens[j], "|");
							if (!timePlots.containsKey(subTokens[0]))
								timePlots.put(subTokens[0], subTokens[0]);
						}
						parameters.put(key, value);
					}
				}
				Enumeration enum_ = timePlots.elements();
				while (enum_.hasMoreElements()) {
					Object obj = enum_.nextElement();
					// Each time plot name can carry its own url_ and urltarget_ entries.
					if (getParameter(new StringBuffer("url_").append((String) obj).toString()) != null)
						parameters.put(
							new StringBuffer("url_").append((String) obj).toString(),
							getParameter(new StringBuffer("url_").append((String) obj).toString()));
					if (getParameter(new StringBuffer("urltarget_").append((String) obj).toString()) != null)
						parameters.put(
							new StringBuffer("urltarget_").append((String) obj).toString(),
							getParameter(new StringBuffer("urltarget_").append((String) obj).toString()));
				}

				// Per-series URL entries for time plots have the form url_<series>_<plot name>.
				for (i = 0; i < seriesCountRead; i++) {
					Enumeration enum2 = timePlots.elements();
					while (enum2.hasMoreElements()) {
						Object obj2 = enum2.nextElement();
						String key = new StringBuffer("url_").append(i).append("_").append((String) obj2).toString();
						if (getParameter(key) != null)
							parameters.put(key, getParameter(key));
						key = new StringBuffer("urltarget_").append(i).append("_").append((String) obj2).toString();
						if (getParameter(key) != null)
							parameters.put(key, getParameter(key));
					}
				}

			}
		}
		if (chartType.equals("pie")) {
			if (parameters != null) {
				for (i = 0; i < pieParameterNames.length; i++) {
					String key = pieParameterNames[i].toLowerCase();
					String parameterValue = getParameter(key);
					if (parameterValue != null && parameterValue.trim().length() > 0)
						parameters.put(key, parameterValue);
				}

			}
			if (getParameter("detachedSlices") != null)
				parameters.put("detachedslices", getParameter("detachedSlices"));
			// With one series, only index 0 of the per-slice keys is read; with several series,
			// one key per sample is read, so 2 series and 5 samples read detachedslices_0 to _4.
			int count = seriesCountRead != 1 ? sampleCountRead : 1;
			for (i = 0; i < count; i++) {
				String key = new StringBuffer("detachedslices_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			if (getParameter("insidelabelcolor") != null)
				parameters.put("insidelabelcolor", getParameter("insidelabelcolor"));
			for (i = 0; i < count; i++) {
				String key = new StringBuffer("insidelabelcolor_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			if (getParameter("outsidelabelcolor") != null)
				parameters.put("outsidelabelcolor", getParameter("outsidelabelcolor"));
			for (i = 0; i < count; i++) {
				String key = new StringBuffer("outsidelabelcolor_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			if (getParameter("pointinglabelcolor") != null)
				parameters.put("pointinglabelcolor", getParameter("pointinglabelcolor"));
			for (i = 0; i < count; i++) {
				String key = new StringBuffer("pointinglabelcolor_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

		}
		if (chartType.equals("plotter")) {
			if (parameters != null)
				for (i = 0; i < plotterParameterNames.length; i++) {
					String key = plotterParameterNames[i].toLowerCase();
					String parameterValue = getParameter(key);
					if (parameterValue != null && parameterValue.trim().length() > 0) {
						parameters.put(key, parameterValue);
						// The number of entries in plots, split with labelDelimiter, can raise the
						// sample count just as sampleValues does.
						if (key.equalsIgnoreCase("plots")) {
							String plotsValues[] = getStringValues(parameterValue, labelDelimiter);
							sampleCountRead = Math.max(plotsValues == null ? 0 : plotsValues.length, sampleCountRead);
						}
					}
				}
			// Per-series plot lists, sizes and labels are read for each series; the lists can
			// raise the sample count too.
			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("plots_").append(i).toString();
				String value = getParameter(key);
				if (value != null) {
					parameters.put(key, value);
					if (key.startsWith("plots_")) {
						String plotsValues[] = getStringValues(value, labelDelimiter);
						sampleCountRead = Math.max(plotsValues == null ? 0 : plotsValues.length, sampleCountRead);
					}
				}
				key = new StringBuffer("plotSize_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("plotLabels_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("XValueLabelPrefix_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("XValueLabelPostfix_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("YValueLabelPrefix_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("YValueLabelPostfix_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("XValueLabelsOn_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("YValueLabelsOn_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("XValueDecimalCount_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("YValueDecimalCount_").append(i).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

			for (i = 0; i < 100; i++) {
				String key = new StringBuffer("legendimage_").append(i).toString();
				String parameterValue = getParameter(key);
				if (parameterValue != null)
					parameters.put(key, parameterValue);
			}

			for (i = 0; i < seriesCountRead; i++) {
				String key = new StringBuffer("plotimage_").append(i).toString();
				String parameterValue = getParameter(key);
				if (parameterValue != null)
					parameters.put(key, parameterValue);
			}

		}
		if (chartType.equals("gauge")) {
			if (parameters != null)
				for (i = 0; i < gaugeParameterNames.length; i++) {
					String key = gaugeParameterNames[i].toLowerCase();
					String parameterValue = getParameter(key);
					if (parameterValue != null && parameterValue.trim().length() > 0)
						parameters.put(key, parameterValue);
				}
			if (parameters != null)
				for (i = 0; i < gaugeSectorParameterNames.length; i++) {
					String value = getParameter(gaugeSectorParameterNames[i]);
					if (value != null && value.trim().length() > 0)
						parameters.put(gaugeSectorParameterNames[i], value);
					for (int j = 0; j < 25; j++) {
						String key = new StringBuffer(String.valueOf(gaugeSectorParameterNames[i])).append("_").append(j).toString();
						String valueIndex = getParameter(key);
						if (valueIndex != null && valueIndex.trim().length() > 0)
							parameters.put(key, valueIndex);
					}

				}
		}
		if (getParameter("url") != null)
			parameters.put("url", getParameter("url"));
		if (getParameter("urltarget") != null)
			parameters.put("urltarget", getParameter("urltarget"));
		// Indexed URLs serve either series or samples, so the larger of the two counts is probed:
		// 3 series and 12 samples read url_0 to url_11.
		int count2 = Math.max(seriesCountRead, sampleCountRead);
		for (i = 0; i < count2; i++) {
			String key = new StringBuffer("url_").append(i).toString();
			if (getParameter(key) != null)
				parameters.put(key, getParameter(key));
			key = new StringBuffer("urltarget_").append(i).toString();
			if (getParameter(key) != null)
				parameters.put(key, getParameter(key));
			key = new StringBuffer("url_x_").append(i).toString();
			if (getParameter(key) != null)
				parameters.put(key, getParameter(key));
		}

		// Cell URLs url_<series>_<sample> are read for every pair of series and sample.
		for (i = 0; i < seriesCountRead; i++) {
			for (int j = 0; j < sampleCountRead; j++) {
				String key = new StringBuffer("url_").append(i).append("_").append(j).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
				key = new StringBuffer("urltarget_").append(i).append("_").append(j).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

		}

		if (getParameter("url_default") != null)
			parameters.put("url_default", getParameter("url_default"));
		if (getParameter("urltarget_default") != null)
			parameters.put("urltarget_default", getParameter("urltarget_default"));
		// Each range parameter is read plainly (j of 0) and with suffixes _1 to _25, giving 26
		// lookups per name.
		for (i = 0; i < rangeParameterNames.length; i++)
			for (int j = 0; j <= 25; j++) {
				String key = rangeParameterNames[i];
				if (j > 0)
					key = new StringBuffer(String.valueOf(key)).append("_").append(j).toString();
				if (getParameter(key) != null)
					parameters.put(key, getParameter(key));
			}

	}

	/**
	 * Loads parameters from an URL resource given as a text file containing
	 * parameter names and values on the specified URL parameter.
	 */
	public void loadURLParameters(String URLFile, Hashtable parameters) {
		// Reads a text resource line by line and stores each key=value pair with the key trimmed
		// and lowercased and the value trimmed. Only the first "=" splits, so values may contain
		// "="; lines without "=" or starting with it are skipped, and a later line replaces an
		// earlier one with the same key.
		if (URLFile == null || URLFile.trim().length() == 0)
			return;
		if (parameters == null)
			return;
		URL url = resolveURL(URLFile);
		if (url != null)
			try {
				URLConnection uConn = url.openConnection();
				String contentType = uConn.getContentType();
				String encoding = null;
				if (contentType != null) {
					// The charset is taken from the content type; "text/plain; charset=UTF-8"
					// reads as UTF-8, otherwise the platform default is used.
					int index = contentType.indexOf("charset=");
					if (index >= 0)
						encoding = contentType.substring(index + 8);
				}
				InputStream in = uConn.getInputStream();
				try {
				BufferedReader reader;
				if (encoding != null)
					reader = new BufferedReader(new InputStreamReader(in, encoding));
				else
					reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					int delimiterIndex = line.indexOf("=");
					if (delimiterIndex > 0) {
						String key = line.substring(0, delimiterIndex).trim().toLowerCase();
						String value = line.substring(delimiterIndex + 1).trim();
						parameters.put(key, value);
					}
				}
				reader.close();
				} finally {
					// The stream is closed in the finally block even when reading fails part way.
					in.close();
				}
			} catch (FileNotFoundException e) {
				System.out.println(new StringBuffer("Could not find resource: ").append(url.toExternalForm()).toString());
			} catch (IOException e) {
				System.out.println(
					new StringBuffer("Error reading from the URL resource: ").append(url.toExternalForm()).toString());
			} catch (SecurityException e) {
				System.out.println(new StringBuffer("Security exception reading from the URL resource: ").append(url.
						toExternalForm()).toString());
				 e.printStackTrace();
			}
	}

	/**
	 * Loops through the specified parameter collection and calls this ChartApplets
	 * setParameter method for each parameter handled by the applet itself
	 */
	public void setParameters(Hashtable parameters) {
		// Only names that start with a pass-through prefix are applied here; the caller has
		// already given the full table to the loader. Because matching is by prefix, url_2_3 and
		// urltarget_x both qualify, and the first match stops the inner search.
		for (Enumeration enumeration = parameters.keys(); enumeration.hasMoreElements();) {
			String parameterName = (String) enumeration.nextElement();
			String parameterValue = (String) parameters.get(parameterName);
			for (int i = 0; i < passThroughParameterNames.length; i++)
				if (parameterName.startsWith(passThroughParameterNames[i])) {
					setParameter(parameterName, parameterValue);
					break;
				}

		}

	}

	/**
	 * Sets the specified parameter name to the specified parameter value.
	 * Parameters not handled by the applet itself are passed on to the data loader.
	 */
	public void setParameter(String parameterName, String parameterValue) {
		// Handles chart switching, size, refresh time, URLs and targets, images, overlays and the
		// data reload settings itself; any other name goes to the loader. Names are lowercased
		// first, so every branch compares lowercase text.
		if (parameterName == null)
			return;
		// The label angle cache size is read and applied on every call, before any dispatch.
		if (getParameter("labelAngleCacheSize") != null) {
			String labelAngleCacheSize = getParameter("labelAngleCacheSize");
			if (labelAngleCacheSize != null && labelAngleCacheSize.trim().length() > 0)
				try {
					Renderer.setLabelAngleCacheSize(Integer.parseInt(labelAngleCacheSize));
				} catch (NumberFormatException e1) {
					System.out.println(
						new StringBuffer("Invalid labelAngleCacheSize: ")
							.append(labelAngleCacheSize)
							.toString());
				}
		}
		parameterName = parameterName.toLowerCase();
		if (parameterName.equals("chart")) {
			// A switch happens only for a non-blank value that differs from the current type; the
			// value is trimmed and lowercased before use.
			if (parameterValue != null
				&& !parameterValue.equals(chartType)
				&& parameterValue.trim().length() > 0) {
				parameterValue = parameterValue.trim().toLowerCase();
				Object chartToSwitchTo = null;
				// chartType takes the new value at once, so the branches below and the loader see
				// the new type, including for a name that no branch accepts.
				chartType = parameterValue;
				if (parameterValue.equals("line")
					|| parameterValue.equals("time_line")
					|| parameterValue.equals("spline")) {
					// Time line and spline swap in the chart the loader returns, which becomes
					// lineChart and needs the applet's listeners again.
					if ((parameterValue.equals("time_line") || parameterValue.equals("spline"))
						&& chartToSwitchTo != lineChart) {
						ChartDataLoader extLoader = createDataLoader();
						if (extLoader != null)
							dataLoader = extLoader;
						dataLoader.setChartType(chartType);
						// The panel of the chart being replaced is hidden before the new chart is
						// installed.
						if (!doubleBufferingOff)
							theChart.getParent().setVisible(false);
						chart = (Chart)dataLoader.setChart(theChart);
						theChart = chart;
						lineChart = (LineChart) theChart;
						lineChart.addItemListener(this);
						lineChart.addMouseListener(this);
						lineChart.addMouseMotionListener(this);
						if (doubleBufferingOff) {
							// Without double buffering every child of the applet is removed and
							// only the new chart is added; with it only the line panel's contents
							// are replaced.
							removeAll();
							add(theChart);
							theChart.setVisible(true);
						} else {
							linePanel.removeAll();
							linePanel.add(theChart);
							linePanel.setVisible(true);
						}
					}
					// For time line and spline, theChart is already lineChart, so the shared
					// switch block below is skipped; for plain line it runs.
					chartToSwitchTo = lineChart;
				} else if (parameterValue.equals("bar")) {
					chartType = "bar";
					chartToSwitchTo = barChart;
				} else if (parameterValue.equals("pie")) {
					chartType = "pie";
					chartToSwitchTo = pieChart;
				} else if (parameterValue.equals("plotter")) {
					// The plotter chart comes from the loader; the applet's children are replaced
					// by it, or by a new panel holding it, sized to the applet. Selections arrive
					// through the listener the loader registers.
					ChartDataLoader extLoader = createDataLoader();
					if (extLoader != null)
						dataLoader = extLoader;
					chartType = "plotter";
					plotterChart = dataLoader.createExtChart(chartType);
					dataLoader.setChartType(chartType);
					dataLoader.setChart(plotterChart);
					plotterChart.addMouseListener(this);
					removeAll();
					if (doubleBufferingOff) {
						add(plotterChart);
						plotterChart.setSize(getSize().width, getSize().height);
					} else {
						NonFlickerPanel plotterChartPanel = new NonFlickerPanel(null);
						plotterChartPanel.add(plotterChart);
						add(plotterChartPanel);
						plotterChartPanel.setSize(getSize().width, getSize().height);
						plotterChart.setSize(getSize().width, getSize().height);
					}
					dataLoader.addChartItemListener(this);
				} else if (parameterValue.equals("gauge")) {
					ChartDataLoader extLoader = createDataLoader();
					if (extLoader != null)
						dataLoader = extLoader;
					// The gauge class is loaded by reflection; on any failure a message is printed
					// and gaugeChart keeps its previous value.
					try {
						Class cls = Class.forName("com.bridalix.chart.ext.GaugeChart");
						if (cls != null) {
							Object object = cls.newInstance();
							if (object instanceof Component)
								gaugeChart = (Component) object;
							else
								System.out.println("Could not create class com.bridalix.chart.ext.GaugeChart");
						}
					} catch (ClassNotFoundException e) {
						System.out.println("com.bridalix.chart.ext.GaugeChart class not found.");
					} catch (InstantiationException e) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(e.getMessage());
					} catch (IllegalAccessException e) {
						System.out.println("Could not instantiate com.bridalix.chart.ext.GaugeChart.");
						System.out.println(e.getMessage());
					} catch (Throwable t) {
						System.out.println("Could not create com.bridalix.chart.ext.GaugeChart, we keep running anyway");
						System.out.println(t.getMessage());
					}
					chartType = "gauge";
					dataLoader.setChartType(chartType);
					dataLoader.setChart(gaugeChart);
					removeAll();
					if (doubleBufferingOff) {
						add(gaugeChart);
						gaugeChart.setSize(getSize().width, getSize().height);
					} else {
						NonFlickerPanel gaugeChartPanel = new NonFlickerPanel(null);
						gaugeChartPanel.add(gaugeChart);
						add(gaugeChartPanel);
						gaugeChartPanel.setSize(getSize().width, getSize().height);
						gaugeChart.setSize(getSize().width, getSize().height);
					}
					dataLoader.addChartItemListener(this);
				} else {
					System.out.println(
						new StringBuffer("invalid ").append(parameterName).append(" ").append(parameterValue).
								toString());
				}
				// Shared switch for bar, pie and plain line: the new chart or its panel is shown
				// and the old one hidden, theChart and chart are updated, the loader is told, and
				// doLayout resizes the new chart to the applet.
				if (chartToSwitchTo != null && chartToSwitchTo != theChart) {
					if (((Component)chartToSwitchTo).getParent() instanceof NonFlickerPanel) {
						((Component)chartToSwitchTo).getParent().setVisible(true);
						theChart.getParent().setVisible(false);
					} else {
						((Component)chartToSwitchTo).setVisible(true);
						theChart.setVisible(false);
					}
					chartType = parameterValue;
					theChart = (Chart) chartToSwitchTo;
					chart = theChart;
					dataLoader.setChartType(chartType);
					dataLoader.setChart(theChart);
					doLayout();
				}
			}
			// The chart name always stops here, whether or not a switch happened.
			return;
		}
		// All other names need a current chart, since several branches read its size or add to it.
		if (theChart == null)
			throw new IllegalStateException("theChart has not been set");
		if (parameterName.equals("width")) {
			if (parameterValue != null && parameterValue.trim().length() > 0)
				try {
					// The applet and the chart take the new width and keep the chart's current
					// height; a non-numeric value only prints a message.
					int width = Integer.parseInt(parameterValue.trim());
					setSize(width, theChart.getSize().height);
					theChart.setSize(width, theChart.getSize().height);
				} catch (NumberFormatException e2) {
					System.out.println(new StringBuffer("Invalid width: ").append(parameterValue).toString());
				}
		} else if (parameterName.equals("height")) {
			if (parameterValue != null && parameterValue.trim().length() > 0)
				try {
					int height = Integer.parseInt(parameterValue.trim());
					setSize(theChart.getSize().width, height);
					theChart.setSize(theChart.getSize().width, height);
				} catch (NumberFormatException e3) {
					System.out.println(new StringBuffer("Invalid height: ").append(parameterValue).toString());
				}
		} else if (parameterName.equals("automaticrefreshtime")) {
			try {
				if (parameterValue != null && parameterValue.trim().length() > 0)
					automaticRefreshTime = Math.max(100, Integer.parseInt(parameterValue));
				else
					automaticRefreshTime = 3600000;
			} catch (NumberFormatException e) {
				System.out.println(
					new StringBuffer("Invalid automaticRefreshTime: ").append(parameterValue).toString());
				automaticRefreshTime = 3600000;
			}
		} else if (parameterName.startsWith("urltarget")) {
			if (parameterValue != null && parameterValue.trim().length() > 0)
				urlTargets.put(parameterName, parameterValue);
			else if (parameterName.equals("urltarget"))
				urlTargets.put(parameterName, "_self");
			else
				urlTargets.remove(parameterName);
		} else if (parameterName.startsWith("url")) {
			if (parameterValue != null && parameterValue.trim().length() > 0) {
				// JavaScript links and url_default are stored as Strings; other values are
				// resolved to URL objects and left out if they cannot be resolved.
				// itemStateChanged opens URL objects and calls JavaScript for Strings, and
				// mouseClicked reads url_default as a String.
				if (parameterValue.trim().toLowerCase().startsWith("javascript:")
					|| parameterName.trim().toLowerCase().equals("url_default")) {
					urls.put(parameterName, parameterValue);
				} else {
					URL url = resolveURL(parameterValue);
					if (url != null)
						urls.put(parameterName, url);
				}
			} else {
				urls.remove(parameterName);
			}
		} else if (parameterName.equals("singleclickurlon")) {
			// Only "true", in any case, makes a single click open a URL; any other value or null
			// needs a double click.
			singleClickUrlOn = parameterValue != null && parameterValue.trim().equalsIgnoreCase("true");
		} else if (parameterName.startsWith("legendimage_") || parameterName.startsWith("plotimage")) {
			try {
				if (parameterValue != null && parameterValue.trim().length() > 0) {
					Image legendImage = null;
					try {
						// Images resolve against the document base; a NullPointerException, as
						// when no applet stub exists, leaves the image null, and the loader is
						// given null in that case.
						URL url = getDocumentBase();
						legendImage = getImage(url, parameterValue);
					} catch (NullPointerException e4) {
					}
					dataLoader.setImage(parameterName, legendImage);
				}
			} catch (SecurityException securityexception) {
				System.out.println(
					new StringBuffer("Security exception, could not load image: ")
						.append(parameterValue)
						.toString());
			}
		} else if (parameterName.equals("gridimage")) {
			try {
				if (parameterValue != null && parameterValue.trim().length() > 0) {
					Image gridBgImage = null;
					try {
						URL url = getDocumentBase();
						gridBgImage = getImage(url, parameterValue);
					} catch (NullPointerException e5) {
					}
					dataLoader.setImage("gridimage", gridBgImage);
				}
			} catch (SecurityException e) {
				System.out.println(new StringBuffer("Security exception, could not load image: ").append(parameterValue).
						toString());
			}
		} else if (parameterName.startsWith("overlay")) {
			// Only overlay names without an underscore, such as overlay1, create a nested applet;
			// names like overlay1_samplevalues_0 are just forwarded. An existing overlay is not
			// created again, and a null value removes it.
			int indexOfUnderscore = parameterName.indexOf("_");
			if (indexOfUnderscore == -1 && !overlayApplets.containsKey(parameterName)) {
				if (parameterValue != null) {
					parameterValue = parameterValue.trim().toLowerCase();
					ChartApplet applet = null;
					if (parameterValue != null) {
						// A gauge cannot be used as an overlay type; any other unlisted value
						// prints a message and no applet is made.
						if (parameterValue.equals("bar") || parameterValue.equals("line") || parameterValue.equals("spline") || parameterValue.equals("time_line") || parameterValue.equals("pie") || parameterValue.equals("plotter")) {
							applet = new ChartApplet(parameterValue);
						} else {
							System.out.println(
								new StringBuffer("Invalid overlay: ")
									.append(parameterName)
									.append(" ")
									.append(parameterValue)
									.toString());
						}
					}
					if (applet != null) {
						applet.setParentApplet(this);
						// The nested applet's getParameter prepends "overlay1_" (for overlay1) and
						// reads through this applet, so its values come from this applet's tags
						// and data file.
						applet.setParameterPrefix(new StringBuffer(String.valueOf(parameterName)).append("_").
								toString());
						overlayApplets.put(parameterName, applet);
					}
				} else {
					overlayApplets.remove(parameterName);
				}
			}
			// Every overlay parameter also reaches the loader, including those that created an
			// applet.
			dataLoader.setParameter(parameterName, parameterValue);
		} else if (parameterName.startsWith("samplehighlightimage")) {
			if (parameterValue != null && parameterValue.trim().length() > 0) {
				Image image = null;
				try {
					URL url = getDocumentBase();
					image = getImage(url, parameterValue);
				} catch (NullPointerException e6) {
				}
				// The image is registered under the parameter name, which the line chart uses to
				// find it. The plain name applies it with both indices -1; longer names carry one
				// or two numbers after their 21st character, and those are parsed and passed on.
				if (image != null) {
					theChart.addImage(parameterName, image);
					try {
						if (parameterName.equals("samplehighlightimage"))
							lineChart.setSampleHighlightImage(-1, -1, parameterName);
						else if (parameterName.indexOf(95, 21) == -1) {
							int indexOfSample = Integer.parseInt(parameterName.substring(21));
							lineChart.setSampleHighlightImage(indexOfSample, -1, parameterName);
						} else {
							int indexOfSample = Integer.parseInt(parameterName.substring(21, parameterName.indexOf(95, 21)));
							int indexOfSeries = Integer.parseInt(parameterName.substring(parameterName.indexOf(95, 21) + 1));
							lineChart.setSampleHighlightImage(indexOfSample, indexOfSeries, parameterName);
						}
					} catch (NumberFormatException e7) {
						System.out.println(new StringBuffer("Invalid index in insideLableColor_N parameter: ").append(parameterName).toString());
					}
				}
			}
		} else if (parameterName.equalsIgnoreCase("data")) {
			// Only the URL is stored; init and the data thread read it from the file.
			dataUrl = parameterValue;
		} else if (parameterName.equalsIgnoreCase("dataInterval")) {
			if (parameterValue != null && parameterValue.trim().length() > 0)
				try {
					// The format is seconds with an optional ",reset": "30,reset" reloads every 30
					// s with a full reset. A value without a second part leaves resetOnInterval
					// unchanged. A data thread exists only if the interval is positive when
					// start() runs.
					StringTokenizer st = new StringTokenizer(parameterValue, ",");
					if (st.hasMoreTokens())
						dataIntervalSeconds = Integer.parseInt(st.nextToken().trim());
					if (st.hasMoreTokens())
						resetOnInterval = st.nextToken().trim().equalsIgnoreCase("reset");
				} catch (NumberFormatException e) {
					System.out.println(
						new StringBuffer("Invalid ").append(parameterName).append(" ").append(
							parameterValue).toString());
				}
		} else if (parameterName.equalsIgnoreCase("exportURL")) {
			// Adds a label named export, 40 px from the right edge and 2 px above the bottom;
			// mouseClicked treats a click on this label as an export request, and its target
			// matches the window that mouseClicked opens.
			theChart.setLabel("export","export",getSize().width - 40,getSize().height - 2);
			theChart.setLabelURL("export", parameterValue.trim());
			dataLoader.labelURLs.put("export", parameterValue.trim());
			dataLoader.labelURLTargets.put("export", "export_window");
		} else {
			dataLoader.setParameter(parameterName, parameterValue);
		}
	}

	/**
	 * Creates a new Color from the given string, using the data loader's
	 * color parsing.
	 */
	public static Color createColor(String format) {
		// Delegates to the loader's static color parser.
		return ChartDataLoader.createColor(format);
	}

	/**
	 * Creates a new Font from the given definitions, using the data loader.
	 * 
	 * @return A new Font instance
	 */
	public Font createFont(
		String name,
		String style,
		int unitSize,
		int printSize) {
		// Delegates to the current loader, so it needs a loader to be set.
		return dataLoader.createFont(name, style, unitSize, printSize);
	}

	/**
	 * Sets the parent Applet for this ChartApplet.  Overlay charts use the
	 * parent's parameters, applet context and document base.
	 */
	public void setParentApplet(Applet applet) {
		// The applet itself is refused as parent, because getParameter and getDocumentBase would
		// otherwise call themselves without end.
		if (applet == this)
			applet = null;
		parentApplet = applet;
	}

	/**
	 * Returns the applet context of the parent applet if one is set, otherwise
	 * the applet context of this applet.
	 */
	public AppletContext getAppletContext() {
		// Nested overlay applets use their parent's context, so their showDocument calls act on
		// the page that shows the parent.
		if (parentApplet != null)
			return parentApplet.getAppletContext();
		else
			return super.getAppletContext();
	}

	/**
	 * Returns the document base for this chart.  If this chart was created to
	 * display a overlay chart, the document base of the parent chart is
	 * returned.
	 */
	public URL getDocumentBase() {
		if (parentApplet != null)
			return parentApplet.getDocumentBase();
		else
			return super.getDocumentBase();
	}

	/**
	 * Calls the specified javaScript method using a JSObject contained within
	 * "netscape.javascript".  This method creates and uses the JSObject by
	 * looking up the "netscape.javascript.JSObject" class.
	 */
	public void callJavaScript(String scriptURL) {
		// Parses text of the form javascript:name(args) and calls the named page function through
		// the JSObject class found by reflection. Commas inside single quotes stay in one
		// argument: show('a,b',3) calls show with "a,b" and "3". The argument array has one slot
		// per comma-separated piece, so after merged quotes the trailing slots stay null.
		if (scriptURL != null && scriptURL.trim().toLowerCase().startsWith("javascript:")) {
			Object jsObject = null;
			try {
				// Reflection lets the applet load without the JSObject class present; if it is
				// missing, a message is printed.
				Class jsObjectClass = Class.forName("netscape.javascript.JSObject");
				Class param1 = Class.forName("java.applet.Applet");
				Method getWindow = jsObjectClass.getMethod("getWindow", new Class[] {
					param1});
				// getWindow is static, so it is invoked with a null target and this applet as
				// argument.
				jsObject = getWindow.invoke(null, new Object[] {
					this});
				Method callMethod = jsObjectClass.getMethod("call", new Class[] {
					"".getClass(),
					(new Object[0]).getClass()});
				// Everything up to and including the first colon is removed, leaving for example
				// show('a,b',3);.
				int fIndex = scriptURL.indexOf(":");
				scriptURL = scriptURL.substring(fIndex + 1);
				fIndex = scriptURL.indexOf("(");
				String methodName;
				if (fIndex >= 0) {
					methodName = scriptURL.substring(0, fIndex);
					scriptURL = scriptURL.substring(fIndex + 1);
				} else {
					methodName = new StringBuffer(String.valueOf(scriptURL)).toString();
					scriptURL = "";
				}
				// A closing ");" or ")" is removed so only the argument list is left for the
				// tokenizer.
				if (scriptURL.length() > 0 && scriptURL.endsWith(");"))
					scriptURL = scriptURL.substring(0, scriptURL.length() - 2);
				else if (scriptURL.length() > 0 && scriptURL.endsWith(")"))
					scriptURL = scriptURL.substring(0, scriptURL.length() - 1);
				StringTokenizer st = new StringTokenizer(scriptURL, ",");
				Object params[] = new Object[st.countTokens()];
				int index = 0;
				String paramStr = null;
				boolean inString = false;
				while (st.hasMoreTokens()) {
					// Inside an open quote, each next piece is added back with the comma the
					// tokenizer removed.
					if (inString && paramStr != null)
						paramStr = new StringBuffer(String.valueOf(paramStr)).append(",").
								append(st.nextToken()).toString();
					else
						paramStr = st.nextToken();
					if (paramStr.startsWith("'") && !inString) {
						paramStr = paramStr.substring(1);
						inString = true;
					}
					if (paramStr.endsWith("'")) {
						paramStr = paramStr.substring(0, paramStr.length() - 1);
						inString = false;
					}
					// An argument is stored only once its quote has closed, or when it was never
					// quoted.
					if (!inString)
						params[index++] = paramStr;
				}
				callMethod.invoke(jsObject, new Object[] {
					methodName, params});
			} catch (ClassNotFoundException e) {
				System.out.println("ERROR: javascript call failed, could not find required netscape.javascript.JSObject class");
			} catch (NoSuchMethodException e) {
				System.out.println("ERROR: javascript call failed, could not find JSObject.getWindow() method");
			} catch (SecurityException e) {
				System.out.println("ERROR. javascript call failed, security exception");
				 e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.out.println("ERROR: javascript call failed");
				 e.getTargetException().printStackTrace();
			} catch (Throwable t) {
				System.out.println("ERROR: javascript url's not supported by browser");
				 t.printStackTrace();
			}
		}
	}

	/**
	 * Returns the value of the parameter with the given name or null if not
	 * found.  The parameter prefix of this chart, if any, is prepended to the
	 * name.  If a parent applet is set, the parameter is read from it;
	 * otherwise the applet parameters are searched, then the parameters
	 * loaded from the data URL.
	 */
	public String getParameter(String name) {
		// The prefix is prepended first. An overlay then asks its parent, which adds its own
		// prefix if it has one; otherwise the applet tags are searched and then the data file
		// values, so a tag value wins over a file value of the same name.
		String param = null;
		if (name != null) {
			if (parameterPrefix != null && parameterPrefix.length() > 0)
				name = new StringBuffer(String.valueOf(parameterPrefix)).append(name).toString();
			if (parentApplet != null)
				param = parentApplet.getParameter(name);
			else {
				try {
					param = super.getParameter(name);
				} catch (NullPointerException nullpointerexception) {
				}
				if (param == null && parameters != null)
					param = (String) parameters.get(name);
			}
		}
		return param;
	}

	/** Sets the parameter prefix of this chart */
	public void setParameterPrefix(String parameterPrefix) {
		this.parameterPrefix = parameterPrefix;
	}

	/**
	 * Returns the parameter prefix used for this chart as a prefix for
	 * getParameter calls.
	 */
	public String getParameterPrefix() {
		return parameterPrefix;
	}

	/** Returns a String representation of the theChart object */
	public String toString() {
		// Fails if theChart is null; start() uses this text in its thread names.
		return theChart.toString();
	}

	/** Converts a String of values to an array of Doubles using the data loader. */
	protected static Double[] getDoubleValues(String value) {
		return ChartDataLoader.getDoubleValues(value);
	}

	/** Rolls over to the static getStringValues method */
	protected String[] getStringValues(String value) {
		// Uses the applet's current labelDelimiter, a comma unless changed.
		return getStringValues(value, labelDelimiter);
	}

	/**
	 * Convenience method for converting a delimiter separated String value
	 * to an array of String values.
	 */
	protected static String[] getStringValues(String value, String delimiter)  {
		return Chart.getStringValues(value, delimiter);
	}

	/**
	 * Convenience method for converting an array of ints to a String.
	 */
	public String createArrayString(int[] array) {
		return dataLoader.createArrayString(array);
	}

	/**
	 * Converts a String of colors to an array of Colors using the data loader.
	 */
	protected Color[] getColorValues(String value) {
		return dataLoader.getColorValues(value);
	}

	/**
	 * Resolves a possibly relative URL against the document base.  Returns null
	 * for javascript URLs and URLs that could not be created.
	 */
	private URL resolveURL(String strURL) {
		if (strURL == null)
			return null;
		URL url = null;
		try {
			url = new URL(strURL);
		} catch (MalformedURLException malformedurlexception) {
			if (!strURL.trim().toLowerCase().startsWith("javascript:")) {
				URL base = null;
				try {
					base = getDocumentBase();
				} catch (NullPointerException nullpointerexception) {
					System.out.println(
						new StringBuffer("Not an applet, could not create url: ").append(strURL).toString());
				}
				// With no document base the path stays empty, so only an absolute string could
				// form a URL, and a relative one prints "Invalid URL".
				String pathOnly = "";
				if (base != null)
					pathOnly = base.toExternalForm();
				int indexQ = pathOnly.lastIndexOf("?");
				if (indexQ > -1)
					pathOnly = pathOnly.substring(0, indexQ);
				// A leading slash keeps only scheme and host: the search skips the "//" and cuts
				// at the next slash.
				if (strURL.startsWith("/")) {
					int indexSlash = pathOnly.indexOf("//");
					if (indexSlash >= 0) {
						indexSlash = pathOnly.indexOf("/", indexSlash + 2);
						if (indexSlash >= 0)
							pathOnly = pathOnly.substring(0, indexSlash);
					}
				} else if (!pathOnly.endsWith("/"))
					pathOnly = pathOnly.substring(0, pathOnly.lastIndexOf("/") + 1);
				if (pathOnly.startsWith("file:/\\"))
					pathOnly = new StringBuffer("file://").append(pathOnly.substring(8)).toString();
				try {
					url = new URL(new StringBuffer(String.valueOf(pathOnly)).append(strURL).toString());
				} catch (MalformedURLException mue) {
					System.out.println(
						new StringBuffer("Invalid URL: ").append(pathOnly).append(strURL).toString());
				}
			}
		}
		return url;
	}

	/**
	 * Converts the line breaks of the specified string using the data loader.
	 */
	static String convertLineBreaks(String encodedString) {
		return ChartDataLoader.convertLineBreaks(encodedString);
	}

	/**
	 * Calls the print method of the current chart.
	 */
	public void print(Graphics g) {
		theChart.print(g);
	}

	/**
	 * Sizes the current chart, and its double buffering panel if any, to the
	 * size of the applet.
	 */
	public void doLayout() {
		// AWT calls this on layout and setParameter calls it after a switch; the current chart,
		// and its double-buffering panel when it has one, always fill the applet.
		if (chartType.equals("plotter")) {
			if (plotterChart != null) {
				if (plotterChart.getParent() instanceof NonFlickerPanel)
					plotterChart.getParent().setSize(getSize().width, getSize().height);
				plotterChart.setSize(getSize().width, getSize().height);
			}
		} else if (chartType.equals("gauge")) {
			if (gaugeChart != null) {
				if (gaugeChart.getParent() instanceof NonFlickerPanel)
					gaugeChart.getParent().setSize(getSize().width, getSize().height);
				gaugeChart.setSize(getSize().width, getSize().height);
			}
		} else if (theChart != null)
		 {
			if (theChart.getParent() instanceof NonFlickerPanel)
				theChart.getParent().setSize(getSize().width, getSize().height);
			theChart.setSize(getSize().width, getSize().height);
		}
	}

	/** Creates and starts the refresh thread and, if a data interval is set, the data thread */
	public void start() {
		// The refresh thread is started only when the refresh time is positive; the data thread
		// only when an interval is set. A dataInterval set later does not start a thread until the
		// next start().
		if (automaticRefreshTime > 0) {
			refreshThread = new ChartUpdateThread(this, REFRESH_THREAD_KIND, new StringBuffer(String.valueOf(toString())).append(".THREAD_REFRESH").toString());
			refreshThread.start();
		}
		if (dataIntervalSeconds > 0) {
			dataThread = new ChartUpdateThread(this, DATA_THREAD_KIND, new StringBuffer(String.valueOf(toString())).append(".THREAD_DATA_INTERVAL").toString());
			dataThread.start();
		}
	}

	/** Stops the update threads */
	public void stop() {
		if (refreshThread != null) {
			// The field is cleared before the interrupt, so the run loop's identity check also
			// ends the thread if the interrupt arrives outside a sleep.
			Thread t = refreshThread;
			refreshThread = null;
			t.interrupt();
		}
		if (dataThread != null) {
			Thread t = dataThread;
			dataThread = null;
			t.interrupt();
		}
	}

	public void destroy() {
		// Only the three built-in panels are released; they exist only when double buffering is
		// on.
		if (barPanel != null)
			barPanel.release();
		if (linePanel != null)
			linePanel.release();
		if (piePanel != null)
			piePanel.release();
	}

	/** Repaints the ChartApplets defined chart */
	private void repaintChart() {
		theChart.repaint();
	}

	/**
	 * Called by the underlying chart when a chart item has been selected.  On
	 * a double click on the same item, or a single click if singleClickUrlOn is
	 * set, the URL of the item is opened or its javascript is called.
	 * 
	 * @param itemevent The item event containing the selected sample
	 */
	public void itemStateChanged(ItemEvent itemevent) {
		// The item is an int pair {series, index} for plotter charts and a ChartSample for the
		// others. Only selections count, and {-1, -1} means nothing was hit.
		int series, index;
		if (chartType.equals("plotter")) {
			int samplePoint[] = (int[]) itemevent.getItem();
			if (samplePoint == null || samplePoint.length < 2)
				return;
			series = samplePoint[0];
			index = samplePoint[1];
		} else {
			ChartSample chartsample = (ChartSample) itemevent.getItem();
			if (chartsample == null)
				return;
			index = chartsample.getIndex();
			series = chartsample.getSeries();
		}
		Component component = (Component) itemevent.getSource();
		// A state change of 1 is ItemEvent.SELECTED; deselections are ignored.
		if (itemevent.getStateChange() != 1)
			return;
		if (component == null)
			return;
		if (series == -1 && index == -1) {
			return;
		} else {
			long currentTime = System.currentTimeMillis();
			boolean sameIndex = index == lastIndex && series == lastSeries;
			// Without single-click mode a URL opens only on a second selection of the same series
			// and index within 350 ms: events at 1000 ms and 1300 ms open it, at 1000 ms and 1400
			// ms they do not.
			boolean goodClick = singleClickUrlOn ? true : sameIndex && currentTime - lastItemEventTime < CLICK_INTERVAL_MILLIS;
			if (goodClick) {
				ChartApplet applet = this;
				// A selection on an overlay chart uses that overlay applet's URLs and targets. The
				// overlay drawn is the chart of the overlay's data loader.
				if (!chartType.equals("plotter") && overlayApplets != null) {
					// A selection on an overlay's chart uses that overlay applet's URLs and
					// targets. The overlay is found by comparing each overlay loader's chart with
					// the event source.
					for (Enumeration enumeration = overlayApplets.keys(); enumeration.hasMoreElements();) {
						String name = (String) enumeration.nextElement();
						if (dataLoader.getOverlayDataLoader(name).chart == component) {
							applet = (ChartApplet) overlayApplets.get(name);
							break;
						}
					}

				}
				// This applet's series count decides the fallback order even when the URLs come
				// from an overlay.
				Object url = applet.getUrlForSample(seriesCountRead,series, index);
				if (url != null && (url instanceof URL)) {
					// The target is looked up from specific to general:
					// urltarget_<series>_<index>, then per series or per sample depending on the
					// series count, then the plain urltarget, which is always present.
					String targetParameter = buildParameterKey("urltarget", series, index);
					String urlTarget = (String) applet.urlTargets.get(targetParameter);
					if (urlTarget == null) {
						if (seriesCountRead > 1)
							targetParameter = buildParameterKey("urltarget", series, -1);
						else
							targetParameter = buildParameterKey("urltarget", -1, index);
						urlTarget = (String) applet.urlTargets.get(targetParameter);
					}
					if (urlTarget == null)
						urlTarget = (String) applet.urlTargets.get("urltarget");
					try {
						AppletContext ac = getAppletContext();
						if(ac!=null) {
							ac.showDocument((URL) url, urlTarget);
							// Marks that a sample URL opened, so mouseClicked does not also open
							// url_default for the same click.
							urlOpened=true;
						}
					} catch (NullPointerException npe) {
						System.out.println(new StringBuffer("Not an applet, could not open url ").append(url.
								toString()).toString());
					}
				} else if (url != null && (url instanceof String))
					callJavaScript((String) url);
			}
			// The last selection is recorded even when nothing opened, so the next selection can
			// complete a double click.
			lastIndex = index;
			lastSeries = series;
			lastItemEventTime = currentTime;
			return;
		}
	}

	/**
	 * Called by the underlying Chart when the mouse is moved over it.  Sets the
	 * hand cursor when the mouse is over a sample or label that has a URL.
	 * 
	 * @param mouseevent A MouseEvent object containing the layer coordinates
	 * of the mouse event
	 */
	public void mouseMoved(MouseEvent mouseevent) {
		String labelName;
		// With no URLs at all the cursor is left alone.
		if (urls == null || urls.size() == 0)
			return;
		Chart genericChart = (Chart) mouseevent.getSource();
		Point p = new Point(mouseevent.getX(), mouseevent.getY());
		ChartSample cs = genericChart.checkSelection(p);
		int seriesCount = genericChart.getSeriesCount();
		Rectangle rGraph = new Rectangle(genericChart.getGraphBounds());
		if (rGraph == null)
			return;
		// In 3D mode the graph area is widened to the left by the depth offset and shortened by
		// its height, so pointer tests cover the drawn depth.
		if (genericChart.is3DModeOn()) {
			rGraph.x -= genericChart.depth3dPoint.x;
			rGraph.width += genericChart.depth3dPoint.x;
			rGraph.height -= genericChart.depth3dPoint.y;
		}
		// With url_default, the hand is shown anywhere inside the graph, or anywhere on a pie, but
		// only while the chart's pending cursor is the default one.
		if (urls.get("url_default") != null && (rGraph.contains(p) || chartType.equals("pie"))) {
			if (genericChart.new_cursor == Renderer.DEFAULT_CURSOR)
				genericChart.setCursor(handCursor);
		} else if (!rGraph.contains(p) && !chartType.equals("pie") && p.y != -1) {
			genericChart.new_cursor = null;
		} else {
			// Otherwise the hand shows when the sample under the pointer has a URL through the
			// same fallback as clicks, or when a label under it has a label URL.
			Cursor dftcursor = Renderer.DEFAULT_CURSOR;
			if (cs != null) {
				Object obj = getUrlForSample(seriesCount,cs.getSeries(), cs.getIndex());
				if (obj != null)
					dftcursor = Renderer.HAND_CURSOR;
			}
			if ((labelName = genericChart.getLabelAtPoint(p.x, p.y)) != null && genericChart.labelURLs.get(labelName) != null)
				dftcursor = handCursor;
			genericChart.setCursor(dftcursor);
		}
	}

	/**
	 * Called by the underlying Chart if the mouse has been dragged over the
	 * chart
	 * 
	 * @param mouseevent A MouseEvent object containing the layer coordinates
	 * of the mouse event
	 */
	public void mouseDragged(MouseEvent mouseevent) {
	}

	/**
	 * Called by the underlying Chart if the mouse has been clicked on the chart
	 * 
	 * @param mouseevent A MouseEvent object containing the layer coordinates
	 * of the mouse event
	 */
	public void mouseClicked(MouseEvent mouseevent) {
		// A click on a label opens that label's URL. Elsewhere url_default opens only when no
		// sample URL opened for this click, the click is inside the graph or on a pie, and it is a
		// double click within 350 ms unless single-click mode is on.
		int x = mouseevent.getX();
		int y = mouseevent.getY();
		GenericChart genericChart = (GenericChart) mouseevent.getSource();
		Point p = new Point(x, y);
		String labelName = genericChart.getLabelAtPoint(x, y);
		String url = null;
		if (labelName != null) {
			url = (String) dataLoader.labelURLs.get(labelName);
		} else {
			// urlOpened is set by itemStateChanged when it opens a sample URL; it is cleared at
			// the end of each click.
			boolean clickAboveGraph = !urlOpened;
			if (singleClickUrlOn)
				clickAboveGraph &= true;
			else
				clickAboveGraph &= System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MILLIS;
			clickAboveGraph &= (genericChart.getGraphBounds().contains(p) || chartType.equals("pie"));
			if (clickAboveGraph)
				url = (String) urls.get("url_default");
		}
		if (url != null) {
			if (url.trim().toLowerCase().startsWith("javascript:"))
				callJavaScript(url);
			else {
				// Export opens a window 20 px larger than the applet, so 400x300 gives 420x320,
				// and then loads the export URL there. The current size and all request parameters
				// are added as an encoded query with a trailing "&", in the Hashtable's key order.
				if ("export".equals(labelName)) {
					int height = getSize().height + 20;
					int width = getSize().width + 20;
					String script = new StringBuffer("javascript:open('','export_window','height=").append(height).append(",width=").append(width).append("');").toString();
					callJavaScript(script);
					url = new StringBuffer(String.valueOf(url)).append("?").toString();
					// The current width and height are stored in requestParameters and remain
					// there for later exports.
					requestParameters.put("width", new StringBuffer(String.valueOf(getSize().width)).toString());
					requestParameters.put("height", new StringBuffer(String.valueOf(getSize().height)).toString());
					for (Enumeration enum_ = requestParameters.keys(); enum_.hasMoreElements();) {
						String key = (String) enum_.nextElement();
						String parameterValue = (String) requestParameters.get(key);
						url = new StringBuffer(String.valueOf(url)).
								append(key).
								append("=").
								append(URLEncoder.encode(parameterValue)).
								append("&").toString();
					}

				}
				URL resolvedURL = resolveURL(url);
				String urlTarget = null;
				// The target comes from the label, or urltarget_default for clicks outside labels,
				// then the loader's urltarget entry; the export label's target names the window
				// opened above.
				if (labelName != null)
					urlTarget = (String) dataLoader.labelURLTargets.get(labelName);
				else
					urlTarget = (String) urlTargets.get("urltarget_default");
				if (urlTarget == null)
					urlTarget = (String) dataLoader.labelURLTargets.get("urltarget");
				try {
					AppletContext ac = getAppletContext();
					if (ac != null)
						ac.showDocument(resolvedURL, urlTarget);
				} catch (NullPointerException npe) {
					System.out.println(new StringBuffer("Not an applet, could not open url ").append(resolvedURL).toString());
				}
			}
		}
		// Every click updates the time used for the double-click test, whether or not a URL
		// opened.
		lastClickTime = System.currentTimeMillis();
		urlOpened = false;
	}

	/**
	 * Called by the underlying Chart if the mouse has been pressed on the chart
	 * 
	 * @param mouseevent A MouseEvent object containing the layer coordinates
	 * of the mouse event
	 */
	public void mousePressed(MouseEvent mouseevent) {
	}

	/**
	 * Called by the underlying Chart if the mouse has been released on the chart
	 * 
	 * @param mouseevent A MouseEvent object containing the layer coordinates
	 * of the mouse event
	 */
	public void mouseReleased(MouseEvent mouseevent) {
	}

	/**
	 * Called by the underlying Chart if the mouse has crossed the boundary of
	 * the chart, for example entering the chart frame. */
	public void mouseEntered(MouseEvent mouseevent) {
	}

	/**
	 * Called by the underlying Chart if the mouse has crossed the boundary of
	 * the chart exiting the chart frame. */
	public void mouseExited(MouseEvent mouseevent) {
	}

	/**
	 * Get URL based on the specified series and sample, falling back to the
	 * series, the sample and finally the general URL.
	 */
	private Object getUrlForSample(int seriesCount,int series, int sample) {
		// Looks for the most specific URL first and then falls back. With a series count of 2 and
		// a current chart of 2 series, series 1 sample 4 tries url_1_4, url_1, url_x_4, then
		// url_x. With one series it tries url_0_4, url_4, then url.
		if(urls==null)
			return null;
		String urlParameter = buildParameterKey("url", series, sample);
		Object url = urls.get(urlParameter);
		if (url == null) {
			if (seriesCount > 1) {
				urlParameter = buildParameterKey("url", series, -1);
				url = urls.get(urlParameter);
				if (url == null)
					urlParameter = buildParameterKey("url", -1, sample);
			} else
				urlParameter = buildParameterKey("url", -1, sample);
			url = urls.get(urlParameter);
		}
		if(url==null) {
			urlParameter=buildParameterKey ("url",-1,-1);
			url=urls.get(urlParameter);
		}
		return url;
	}

	/**
	 * The series index is added when non-negative; with series -1, "_x" is added only if the
	 * current chart has more than one series. For time_line charts the sample part is the time
	 * label the line chart makes for that sample, found by reflection; other charts use the index.
	 */
	private String buildParameterKey(String parameter, int series, int sample) {
		String parameterKey = parameter;
		if (series >= 0)
			parameterKey = new StringBuffer(String.valueOf(parameterKey)).append("_").append(series).toString();
		else if (theChart.getSeriesCount() > 1)
			parameterKey = new StringBuffer(String.valueOf(parameterKey)).append("_x").toString();
		if (sample >= 0)
			if (chartType.equals("time_line")) {
				String timeLabel = null;
				try {
					Class tlcClass = Class.forName("com.bridalix.chart.ext.TimeLineChart");
					Class parameterTypes[] = {
							Integer.TYPE};
					Method createTimeLabelsMethod = tlcClass.getMethod("createTimeLabelBySample", parameterTypes);
					Object params[] = new Object[1];
					params[0] = new Integer(sample);
					timeLabel = (String) createTimeLabelsMethod.invoke(lineChart, params);
				} catch (ClassNotFoundException e) {
					 System.out.println(e);
				} catch (NoSuchMethodException e) {
					 System.out.println(e);
				} catch (IllegalAccessException e) {
					 System.out.println(e);
				} catch (InvocationTargetException e) {
					 System.out.println(e);
				}
				parameterKey = new StringBuffer(String.valueOf(parameterKey)).append("_").append(timeLabel).toString();
			} else {
				parameterKey = new StringBuffer(String.valueOf(parameterKey)).append("_").append(sample).toString();
			}
		return parameterKey;
	}

	/** Array of the general parameter names read for all chart types. */
	private static final String genericParameterNames[] = {
			"seriescount",
			"samplevalues",
			"charttitle",
			"samplecolors",
			"legendcolors",
			"valuelabelson",
			"valuelabelangle",
			"valuelabelprefix",
			"valuelabelpostfix",
			"valuelabelstyle",
			"valuelabelfont",
			"valuelabelcolors",
			"legendon",
			"labeldelimiter",
			"samplelabels",
			"samplelabelcolors",
			"samplelabelson",
			"samplelabelstyle",
			"samplelabelfont",
			"serieslabels",
			"serieslabelson",
			"serieslabelstyle",
			"serieslabelcolors",
			"seriesLabelFont",
			"legendposition",
			"legendcolumns",
			"legendreverseon",
			"automaticrefreshtime",
			"background",
			"foreground",
			"gridimage",
			"chartbackground",
			"chartforeground",
			"titlefont",
			"font",
			"legendfont",
			"3dmodeon",
			"3ddepth",
			"legendlabels",
			"graphinsets",
			"overlayinsets",
			"gridadjustmenton",
			"valuelineson",
			"maxvaluelineCount",
			"sampleaxisrange",
			"defaultgridlineson",
			"gridlines",
			"gridlinescolor",
			"defaultgridlinescolor",
			"gridlinecolors",
			"valuelinescolor",
			"rangelabelfont",
			"sampleaxislabel",
			"sampleaxislabelfont",
			"rangeaxislabelfont",
			"visiblesamples",
			"sampleaxislabelangle",
			"barlabelangle",
			"samplelabelangle",
			"rangeadjusterposition",
			"sampledecimalcount",
			"printasbitmap",
			"floatinglabelfont",
			"floatingonlegendoff",
			"urltarget",
			"exporturl",
			"label",
			"samplescrolleron",
			"zoomOn",
			"samplelabelselectioncolor",
			"targetlabelsposition",
			"singleclickurlon",
			"thousandsdelimeter",/* Common misspelling*/
			"thousandsdelimiter",
			"locale",
			"data",
			"datainterval",
			"displayversion",
			"format",
			"antialias"};

		/** Array of bar chart parameter names. */
		private static final String barParameterNames[] = {
				"barLabels",
				"barLabelsOn",
				"barLabelStyle",
				"barLabelFont",
				"barLabelColors",
				"autoLabelSpacingOn",
				"multiColorOn",
				"multiSeriesOn",
				"barOutlineOff",
				"barOutlineColor",
				"barAlignment",
				"barType",
				"barWidth"};
		/** Array of all line chart data parameter names. */
		private static final String lineParameterNames[] = {
				"sampleDecimalCount",
				"autoLabelSpacingOn",
				"seriesLineOff",
				"connectedLinesOn",
				"lineWidth",
				"lineStroke",
				"stackedOn",
				"sampleHighlightOn",
				"sampleHighlightStyle",
				"sampleHighlightSize"};
	/** Array of all pie chart data parameter names. */
	private static final String pieParameterNames[] = {
			"angle",
			"depth",
			"percentLabelsOn",
			"percentLabelStyle",
			"pieLabelsOn",
			"percentDecimalCount",
			"sliceSeperatorOn",
			"sliceSeperatorColor",
			"selectionStyle",
			"pieLabelFont",
			"insideLabelFont",
			"outsideLabelFont",
			"pointingLabelFont",
			"detachedDistance",
			"pieRotationOn"};
	/** Array of all line time chart data parameter names. */
	private static final String timeLineParameterNames[] = {
			"timeFormatInputLocale",
			"timeFormatInput",
			"timeFormatOut",
			"lowerTime",
			"upperTime",
			"timeScale",
			"autoTimeLabelsOn",
			"timeLabels"};
	/** Array of all plotter chart data parameter names. */
	private static final String plotterParameterNames[] = {
		"plots",
		"XUpperRange",
		"YUpperRange",
		"XLowerRange",
		"YLowerRange",
		"XRangeInterval",
		"YRangeInterval",
		"XRangeDecimalCount",
		"YRangeDecimalCount",
		"XAxisOn",
		"YAxisOn",
		"XAxisColor",
		"YAxisColor",
		"rangeOn",
		"rangeColor",
		"rangeAdjusterOn_right",
		"rangeAdjusterOn_bottom",
		"rangeAxisLabel_right",
		"rangeAxisLabel_left",
		"rangeAxisLabel_top",
		"rangeAxisLabel_bottom",
		"rangeAxisLabelAngle_right",
		"rangeAxisLabelAngle_left",
		"rangeAxisLabelAngle_top",
		"rangeAxisLabelAngle_bottom",
		"XRangeLabels",
		"XRangeLabelAngle",
		"XRangeLabelFont",
		"XValueLinesOn",
		"YValueLinesOn",
		"XValueLinesColor",
		"YValueLinesColor",
		"XMaxValueLineCount",
		"YMaxValueLineCount",
		"seriesOn",
		"plotSize",
		"plotStyle",
		"plotLabels",
		"autoLabelSpacingOn",
		"lineWidth",
		"connectedLinesOn",
		"legendOn",
		"legendLabels",
		"legendColors",
		"legendPosition",
		"legendColumns",
		"seriesColors",
		"XValueLabelsOn",
		"YValueLabelsOn",
		"valueLabelStyle",
		"seriesLabels",
		"seriesLabelsOn",
		"sereisLabelStyle",
		"seriesLabelColors",
		"XValueLabelPrefix",
		"XValueLabelPostfix",
		"YValueLabelPrefix",
		"YValueLabelPostfix",
		"XValueDecimalCount",
		"YValueDecimalCount",
		"floatingOnLegendOff",
		"chartTitle",
		"titleFont",
		"gridImage",
		"plotImage",
		"graphInsets",
		"gridAdjustmenton",
		"locale",
		"thousandsDelimiter",
		"rangelabelfont",
		"plotlabelangle",
		"plotlabelson",
		"plotlabelstyle",
		"plotlabelfont",
		"plotsortingon",
		"antialias"};
	/** Array of all gauge chart data parameter names. */
	private static final String gaugeParameterNames[] = {
			"startangle",
			"endangle",
			"range",
			"lowerrange",
			"rangecolor",
			"rangelabelson",
			"rangelabelstyle",
			"rangelabelfont",
			"rangelabelcolor",
			"background",
			"foreground",
			"chartbackground",
			"chartforeground",
			"rangehighlight",
			"chartTitle",
			"rangelabelprefix",
			"rangelabelpostfix"};
	/** Array of all gauge sector chart data parameter names. */
	private static final String gaugeSectorParameterNames[] = {
			"pointer",
			"pointercolor",
			"pointerstyle",
			"sectorhighlight",
			"sectorcolor",
			"border",
			"bordercolor",
			"rangedecimalcount"};
	/** Prefixes of the parameters that setParameters hands to setParameter. */
	private static final String passThroughParameterNames[] = {
			"exporturl",
			"automaticrefreshtime",
			"urltarget",
			"url",
			"singleclickurlon",
			"legendimage_",
			"plotimage",
			"gridimage",
			"samplehighlightimage",
			"data",
			"datainterval"};
	/** Array of all parameter names that are considered to be series data parameters. */
	private static final String seriesParameterPrefixes[] = {
			"samplevalues_",
			"valuelabelprefix_",
			"valuelabelpostfix_",
			"seriesrange_",
			"valuelabelson_",
			"sampledecimalcount_"};
	/** Array containing all known range parameters */
	private static final String rangeParameterNames[] = {
			"rangeon",
			"rangecolor",
			"rangeposition",
			"rangedecimalcount",
			"rangelabelsoff",
			"rangelabelprefix",
			"rangelabelpostfix",
			"rangeaxislabel",
			"rangeaxislabelangle",
			"rangeadjusted",
			"rangestep",
			"range",
			"lowerrange",
			"rangeinterval",
			"currentrange",
			"currentlowerrange",
			"rangeadjusteron"};

	/** The current chart, same as theChart */
	public Chart chart;

	/** The BarChart defined within the applet */
	public BarChart barChart;

	/** The LineChart defined within the applet */
	public LineChart lineChart;

	/** The PieChart defined within the applet */
	public PieChart pieChart;

	/** The current chart defined within the applet */
	public Chart theChart;

	/** The chart used for the plotter chart type */
	public GenericChart plotterChart;

	/** The chart used for the gauge chart type */
	public Component gaugeChart;

	/** The current chart type, for example bar, line, pie, plotter or gauge */
	String chartType;

	/**
	 * The delimiter used to split label lists, a comma by default.
	 * 
	 * @see com.bridalix.chart.Chart#getStringValues
	 */
	protected String labelDelimiter = ",";
	/**
	 * Set only for overlay applets; it routes parameter, context and document base lookups to the
	 * parent.
	 */
	private Applet parentApplet;
	/**
	 * Nested overlay applets keyed by their overlay parameter name, such as overlay or overlay1.
	 */
	private Hashtable overlayApplets;
	/**
	 * Address of the key=value file, from the data parameter; the data thread reloads it.
	 */
	private String dataUrl;
	/**
	 * Reload interval in seconds; zero or less means no data thread.
	 */
	private int dataIntervalSeconds;
	/**
	 * When true, each reload starts with reset and reads tag and overlay parameters again before
	 * the file.
	 */
	private boolean resetOnInterval;
	/**
	 * The run loops end once this no longer refers to them; stop() clears it.
	 */
	private Thread dataThread;
	/**
	 * Compared by identity in the refresh loop; stop() clears it before interrupting.
	 */
	private Thread refreshThread;
	private static final int REFRESH_THREAD_KIND = 0;
	private static final int DATA_THREAD_KIND = 1;
	/**
	 * Shown while the pointer is over anything that has a URL.
	 */
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * The number of samples read, from the sampleCount parameter or else the
	 * largest number of values in the sample values or plots parameters.
	 */
	protected int sampleCountRead;
	/**
	 * The number of series read from the seriesCount parameter, 1 by default.
	 */
	protected int seriesCountRead;
	/**
	 * Prepended to every name in getParameter, for example overlay1_ for the first numbered
	 * overlay.
	 */
	private String parameterPrefix;
	/**
	 * Range indices 0 to 24; reset fills every slot with -1.
	 */
	private double rangeValues[];
	/**
	 * Milliseconds between repaints: at least 100 after any setParameter, one hour by default.
	 */
	private int automaticRefreshTime;
	/**
	 * Values are URL objects for links, or Strings for JavaScript links and url_default; the type
	 * decides how a click is handled.
	 */
	private Hashtable urls;
	/**
	 * Always holds the plain urltarget key, since constructor, reset and setParameter each put it
	 * back.
	 */
	private Hashtable urlTargets;
	/**
	 * Values from the data file read at init; getParameter uses them when a tag lacks a name.
	 */
	private Hashtable parameters;
	/** For the time_line chart type, the time plot names found in the
	 * timeplots_N parameters */
	protected Hashtable timePlots;
	/**
	 * When true, one selection or click is enough to open a URL.
	 */
	private boolean singleClickUrlOn;
	/**
	 * Index of the last selected sample, -1 before any selection.
	 */
	private int lastIndex;
	private int lastSeries;
	/**
	 * Time of the last item selection, used by the 350 ms double-click test.
	 */
	private long lastItemEventTime;
	/**
	 * Time of the last mouse click, used by the 350 ms double-click test for url_default.
	 */
	private long lastClickTime;
	/**
	 * Decided once in init; chooses between direct children and NonFlickerPanel wrappers.
	 */
	private boolean doubleBufferingOff;
	/**
	 * This is the 350 ms double-click window used in itemStateChanged and
	 * mouseClicked.
	 */
	private static final int CLICK_INTERVAL_MILLIS = 350;
	/**
	 * True once a sampleCount parameter has parsed; stops value lists from changing the count
	 * until reset.
	 */
	private boolean sampleCountSet;
	/**
	 * Set when a sample URL was opened. mouseClicked then does not open url_default, and clears it.
	 */
	private boolean urlOpened;
	/**
	 * May be replaced by the extension loader when switching to time line, spline, plotter or
	 * gauge.
	 */
	public ChartDataLoader dataLoader;
	/**
	 * The panels exist only when double buffering is on; destroy releases them.
	 */
	private NonFlickerPanel barPanel;
	private NonFlickerPanel linePanel;
	private NonFlickerPanel piePanel;
	/**
	 * Parameters gathered at init, plus the data URL and size; sent as the export URL's query.
	 */
	private Hashtable requestParameters;

}
