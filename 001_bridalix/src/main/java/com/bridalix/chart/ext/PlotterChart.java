package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.EvaluationBanner;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;
import com.bridalix.chart.Legend;
import com.bridalix.chart.LegendRenderer;
import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Plotter chart of x/y points per series. Points are kept ordered by x when sorting is on.
 * Selection is reported through ItemEvents whose item is an int[] {series, sample}.
 */
public class PlotterChart extends GenericChart implements ItemSelectable {

	// Private variables.
	private int seriesCount;
	private boolean[] seriesOn;
	/**
	 * Per series, one row per point holding x and y.
	 */
	private double[][][] plots;
	/**
	 * Per-plot sizes, where 0 falls back to plotSize for the series.
	 */
	private int[][] plotSizes;
	private int[] plotSize;
	private int [] plotStyles;
	private String[][] plotLabels;
	private boolean plotLabelsOn;
	private int plotLabelStyle;
	private int xRangeLabelStyle;
	private Hashtable xRangeLabels;
	private Hashtable xRangeLabelLines;
	private Hashtable xRangeLabelColors;
	private Color xRangeLabelsColor;
	private Color[] seriesColors;
	private double xUpperRange;
	private double xLowerRange;
	private double yUpperRange;
	private double yLowerRange;
	/**
	 * Visible window inside the full ranges above.
	 */
	private double xCurrentUpperRange;
	private double xCurrentLowerRange;
	private double yCurrentUpperRange;
	private double yCurrentLowerRange;
	private double xRangeInterval;
	private double yRangeInterval;
	private int xRangeDecimalCount;
	private int yRangeDecimalCount;
	private int xMaxValueLineCount;
	private int yMaxValueLineCount;
	private boolean xAxisOn;
	private boolean yAxisOn;
	private boolean[] rangeOn;
	private boolean xValueLinesOn;
	private boolean yValueLinesOn;
	private Color xValueLinesColor;
	private Color yValueLinesColor;
	private Color[] rangeColors;
	Hashtable targetValueLines;
	Hashtable targetValues;
	Hashtable targetColors;
	Hashtable targetStyles;
	private int targetLabelsPosition;
	private Color chartBackground;
	private Color chartForeground;
	private Color xAxisColor;
	private Color yAxisColor;
	/**
	 * Integer.MIN_VALUE marks an unset grid line.
	 */
	private double[] gridLines;
	private Color[] gridLineColors;
	private Dimension preferredSize;
	private boolean automaticRepaintOn;
	private boolean[] connectedLinesOn;
	private int[] lineWidths;
	/**
	 * -1 when nothing is hovered.
	 */
	int floatingSample;
	int floatingSeries;
	private Vector itemListeners;
	private String[] seriesLabels;
	private Color[] seriesLabelColors;
	private int seriesLabelStyle;
	private boolean seriesLabelsOn;
	private int valueLabelStyle;
	private boolean[] xValueLabelsOn;
	private boolean[] yValueLabelsOn;
	private int[] xValueDecimalCounts;
	private int[] yValueDecimalCounts;
	private Hashtable labels;
	private Hashtable labelSettings;
	private Hashtable labelAngles;
	private boolean floatingOnLegendOn;
	private String title;
	private boolean titleOn;
	private Hashtable images;
	private String gridImage;
	private String defaultPlotImage;
	private String[] plotImages;
	private Insets graphInsets;
	private boolean[] gridAdjustmentOn;
	private Locale locale;
	private String thousandsDelimiter;
	private Hashtable linkTargets;
	private boolean autoLabelSpacingOn;
	private boolean[] plotSortingOn;
	private boolean zoomOn;
	private boolean[] rangeAdjusterOn;
	private NumberFormat numberFormat;
	private Point mousePoint;
	private MediaTracker mediaTracker;
	/**
	 * -1 when nothing is selected.
	 */
	private int selectedSeries;
	private int selectedSample;
	private int lastHoverSample;
	private int lastHoverSeries;
	private Frame frame;
	private EvaluationBanner license;

	// Positions.
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOP = 2;
	public static final int BOTTOM = 3;

	// Target value line labeling options.
	public static final int TARGET_LINE_NO_LABEL = 0;
	public static final int TARGET_LINE_ID_LABEL = 1;
	public static final int TARGET_LINE_VALUE_LABEL = 2;
	public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

	// Legend orientations.
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	// Label positions.
	public static final int CENTER = 0;
	public static final int OVER = 1;
	public static final int UNDER = 2;
	public static final int BELOW = 3;
	public static final int FLOATING = 4;
	public static final int BELOW_AND_FLOATING = 5;
	public static final int SIDE = 6;

	// Plot styles.
	public static final int PLOT_STYLE_CIRCLE = 0;
	public static final int PLOT_STYLE_CIRCLE_OPAQUE = 1;
	public static final int PLOT_STYLE_CIRCLE_FILLED = 2;
	public static final int PLOT_STYLE_SQUARE = 3;
	public static final int PLOT_STYLE_SQUARE_OPAQUE = 4;
	public static final int PLOT_STYLE_SQUARE_FILLED = 5;
	public static final int PLOT_STYLE_DIAMOND = 6;
	public static final int PLOT_STYLE_DIAMOND_OPAQUE = 7;
	public static final int PLOT_STYLE_DIAMOND_FILLED = 8;

	public PlotterChart() {
		this(1);
	}

	/**
	 * Creates a new, empty PlotterChart with the given number of series.
	 */
	public PlotterChart(int seriesCount) {
		this.grid = new PlotterGrid(this);
		this.gridRenderer = new PlotterGridRenderer(this);
		this.renderer = new PlotterChartRenderer(this);
		this.chartType = "plotter";
		this.numberFormat = NumberFormat.getInstance();
		this.old_cursor = null;
		this.new_cursor = Renderer.DEFAULT_CURSOR;
		setCursor(new_cursor);
                this.floatingOnLegendOn = true;
		// License check.
		try {
			license = new EvaluationBanner();
			license.productName = getVersion();
		} catch (Throwable e) {
			throw new IllegalAccessError("No valid license");
		}
		// Enable events.
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK |
			AWTEvent.MOUSE_EVENT_MASK |
			AWTEvent.COMPONENT_EVENT_MASK);

		// Every per-series array is sized from the argument, and each series starts with no
		// points.
		seriesOn = new boolean[seriesCount];
		plots = new double[seriesCount][0][3];
		plotSizes = new int[seriesCount][0];
		plotSize = new int[seriesCount];
		plotStyles = new int[seriesCount];
		plotLabels = new String[seriesCount][0];

		// Set defaults.
		this.plotLabelsOn = false;
		this.plotLabelStyle = BELOW_AND_FLOATING;
		this.xRangeLabels = new Hashtable();
		this.xRangeLabelLines = new Hashtable();
		this.xRangeLabelColors = new Hashtable();
		this.xRangeLabelStyle = BELOW;
		this.connectedLinesOn = new boolean[seriesCount];
		this.lineWidths = new int[seriesCount];
		this.plotSortingOn = new boolean[seriesCount];
		for (int i=0; i<seriesCount; i++) {
			this.seriesOn[i] = true;
			this.plotStyles[i] = PlotterChart.PLOT_STYLE_CIRCLE_FILLED;
			this.lineWidths[i] = 1;
			this.plotSortingOn[i] = true;
		}
		this.plotImages = new String[seriesCount];
		// Runs before automaticRepaintOn is set below, so it triggers no repaint here.
		setSeriesColors(null);
		this.legendSelection = new boolean[seriesCount];
		labels = new Hashtable();
		labelSettings = new Hashtable();
		labelAngles = new Hashtable();
		images = new Hashtable();
		mediaTracker = new MediaTracker(this);
		this.graphInsets = new Insets(-1, -1, -1, -1);
		gridAdjustmentOn = new boolean[4];
		linkTargets = new Hashtable();
		autoLabelSpacingOn = false;
		this.seriesLabels = new String[seriesCount];
		this.seriesLabelColors = new Color[seriesCount];
		this.xValueLabelsOn = new boolean[seriesCount];
		this.yValueLabelsOn = new boolean[seriesCount];
		this.xValueDecimalCounts = new int[seriesCount];
		this.yValueDecimalCounts = new int[seriesCount];
		preferredSize = new Dimension(300, 200);
		automaticRepaintOn = true;
		selectedSeries = -1;
		selectedSample = -1;
		itemListeners = new Vector();
		floatingSample = -1;
		floatingSeries = -1;
		xUpperRange = 100;
		yUpperRange = 100;
		xCurrentUpperRange = 100;
		yCurrentUpperRange = 100;
		xAxisOn = true;
		yAxisOn = true;
		rangeOn = new boolean[4];
		rangeOn[0] = true;
		rangeOn[3] = true;
		rangeColors = new Color[rangeOn.length];
		// Integer.MAX_VALUE means no limit, and the getters report it as -1.
		xMaxValueLineCount = Integer.MAX_VALUE;
		yMaxValueLineCount = Integer.MAX_VALUE;
		rangeAdjusterOn = new boolean[4];
		xValueLinesOn = true;
		yValueLinesOn = true;
		targetValueLines = new Hashtable();
		targetValues = new Hashtable();
		targetColors = new Hashtable();
		targetStyles = new Hashtable();
		mousePoint = new Point();

		// Default colors.
		setBackground(new Color(231, 221, 231));
		setFont(new Font("Arial", Font.PLAIN, 11));
		setFont("titleFont", 
			new Font("Arial", Font.BOLD, 14));
		setFont("plotLabelFont", 
			new Font("Arial", Font.PLAIN, 11));
		this.chartBackground = Color.white;
	 	this.chartForeground = new Color(128, 128, 128);
		setForeground(Color.black);
		setBackground(new Color(231, 221, 231));

		// seriesCount is assigned only after all per-series arrays exist.
		this.seriesCount = seriesCount;
		this.title = null;
		this.titleOn = false;

		setSize(300, 200);

	}

	/**
	 * Resets the entire PlotterChart object back to defaults
	 */
	public void reset() {
		// Returns to a single series. All data, labels, images, links and target lines are
		// dropped, and so are the registered item listeners.
		this.seriesCount = 1;
		plots = new double[seriesCount][0][3];
		plotSizes = new int[seriesCount][0];
		plotSize = new int[seriesCount];
		plotLabels = new String[seriesCount][0];

		// Set defaults.
		this.plotLabelsOn = false;
		this.plotLabelStyle = BELOW_AND_FLOATING;
		xRangeLabels.clear();
		xRangeLabelLines.clear();
		xRangeLabelColors.clear();
		xRangeLabelStyle = BELOW;
		lineWidths = new int[1];
		connectedLinesOn = new boolean[1];
		seriesOn = new boolean[1];
		plotSortingOn = new boolean[1];
		plotStyles = new int[seriesCount];
		this.lineWidths[0] = 1;
		this.seriesOn[0] = true;
		this.plotSortingOn[0] = true;
		this.plotStyles[0] = PlotterChart.PLOT_STYLE_CIRCLE_FILLED;
		this.plotImages = new String[seriesCount];
		setSeriesColors(null);
		this.legendSelection = new boolean[seriesCount];
		this.seriesLabels = new String[seriesCount];
		this.floatingOnLegendOn = true;
		displayVersionOn = false;
		images.clear();
		mediaTracker = new MediaTracker(this);
		this.graphInsets = new Insets(-1, -1, -1, -1);
		gridAdjustmentOn = new boolean[4];
		preferredSize = new Dimension(300, 200);
		automaticRepaintOn = true;
		selectedSeries = -1;
		selectedSample = -1;
		itemListeners = new Vector();
		labels.clear();
		labelSettings.clear();
		labelAngles.clear();
		floatingSample = -1;
		floatingSeries = -1;
		linkTargets.clear();
		autoLabelSpacingOn = false;
		xUpperRange = 100;
		yUpperRange = 100;
		xCurrentUpperRange = 100;
		yCurrentUpperRange = 100;
		xAxisOn = true;
		yAxisOn = true;
		rangeOn = new boolean[4];
		rangeOn[0] = true;
		rangeOn[3] = true;
		rangeColors = new Color[rangeOn.length];
		xMaxValueLineCount = Integer.MAX_VALUE;
		yMaxValueLineCount = Integer.MAX_VALUE;
		rangeAdjusterOn = new boolean[4];
		xValueLinesOn = true;
		yValueLinesOn = true;
		targetValueLines.clear();
		targetValues.clear();
		targetColors.clear();
		targetStyles.clear();
		gridLines = null;
		gridLineColors = null;
		this.seriesLabels = new String[seriesCount];
		this.seriesLabelColors = new Color[seriesCount];
		this.xValueLabelsOn = new boolean[seriesCount];
		this.yValueLabelsOn = new boolean[seriesCount];
		this.xValueDecimalCounts = new int[seriesCount];
		this.yValueDecimalCounts = new int[seriesCount];
		mousePoint = new Point();

		// Default colors.
		setBackground(new Color(231, 221, 231));
		setFont(new Font("Arial", Font.PLAIN, 11));
		setFont("titleFont", 
			new Font("Arial", Font.BOLD, 14));
		this.chartBackground = Color.white;
	 	this.chartForeground = new Color(128, 128, 128);
		setForeground(Color.black);
		setBackground(new Color(231, 221, 231));

		this.title = null;
		this.titleOn = false;
		this.locale = null;
	}

	/**
     * This method is only used internally. It should be used with caution.
     *
     * @return PlotterChart renderer (the object that draws the actual chart)
     */
	PlotterChartRenderer getChartRenderer() {
		return (PlotterChartRenderer)this.renderer;
	}

	/**
     * @return PlotterChart grid
     */
	Grid getPlotGrid() {
		return this.grid;
	}

	/**
     * This method is only used internally. It should be used with caution.
     *
     * @return GridRenderer(this object draws the actual grid lines)
     */
	GridRenderer getGridRenderer() {
		return this.gridRenderer;
	}

	/**
     * This method is only used internally. It should be used with caution.
     *
     * @return the legend
     */
	Legend getLegend() {
		return this.legend;
	}

	/**
     * This method is only used internally. It should be used with caution.
     *
     * @return LegendRenderer (this object draws the actual
     * legend)
     */
	LegendRenderer getLegendRenderer() {
		return this.legendRenderer;
	}

	/**
	 * Sets the number of series in the chart, and creates space for
	 * the additional data. You should call this method only if
	 * you increase the number of series in your chart.
	 * @param seriesCount The new number of series in the chart.
	 */
	public void setSeriesCount(int seriesCount) {

		// Counts below 1 become 1. The x and y data and the settings of kept series are copied up
		// to the smaller of the old and new counts.
		if (seriesCount != getSeriesCount()) {
			this.seriesCount = Math.max(1, seriesCount);

			// Increase the number of series.
			double[][][] newPlots = new double[this.seriesCount][][];
			for (int i=0; i<this.seriesCount; i++) {
				if (i < plots.length) {
					newPlots[i] = new double[plots[i].length][2];
					for (int j=0; j<plots[i].length;
						j++) {
						newPlots[i][j][0] = plots[i][j][0];
						newPlots[i][j][1] = plots[i][j][1];
					}
				} else {
					newPlots[i] = new double[0][2];
				}
			}
			plots = newPlots;

			int[][] newPlotSizes = new int[this.seriesCount][];
			for (int i=0; i<this.seriesCount; i++) {
				if (i < plotSizes.length) {
					newPlotSizes[i] = new int[plotSizes[i].length];
					System.arraycopy(plotSizes[i], 0, newPlotSizes[i],
						0, plotSizes[i].length);
				} else {
					newPlotSizes[i] = new int[0];
				}
			}
			plotSizes = newPlotSizes;

			String[][] newPlotLabels = new String[this.seriesCount][];
			for (int i=0; i<this.seriesCount; i++) {
				if (i < plotLabels.length) {
					newPlotLabels[i] = new String[plotLabels[i].length];
					System.arraycopy(plotLabels[i], 0, 
						newPlotLabels[i], 0, plotLabels[i].length);
				} else {
					newPlotLabels[i] = new String[0];
				}
			}
			plotLabels = newPlotLabels;

			boolean[] newSeriesOn = new boolean[this.seriesCount];
			int[] newPlotSize = new int[this.seriesCount];
			int[] newLineWidths = new int[this.seriesCount];
			int[] newPlotStyles = new int[this.seriesCount];
			boolean[] newConnectedLinesOn = new boolean[this.seriesCount];
			boolean[] newPlotSortingOn = new boolean[this.seriesCount];
			String[] newSeriesLabels = new String[this.seriesCount];
			Color[] newSeriesLabelColors = new Color[this.seriesCount];
			boolean[] newXValueLabelsOn = new boolean[this.seriesCount];
			boolean[] newYValueLabelsOn = new boolean[this.seriesCount];
			int[] newXValueDecimalCounts = new int[this.seriesCount];
			int[] newYValueDecimalCounts = new int[this.seriesCount];
			System.arraycopy(seriesOn, 0, newSeriesOn, 0, 
				Math.min(seriesOn.length, newSeriesOn.length));
			System.arraycopy(plotSize, 0, newPlotSize, 0,
				Math.min(plotSize.length, newPlotSize.length));
			System.arraycopy(plotStyles, 0, newPlotStyles, 0,
				Math.min(plotStyles.length, newPlotStyles.length));
			System.arraycopy(lineWidths, 0, newLineWidths, 0,
				Math.min(lineWidths.length, newLineWidths.length));
			System.arraycopy(connectedLinesOn, 0, newConnectedLinesOn, 0,
				Math.min(connectedLinesOn.length, newConnectedLinesOn.length));
			System.arraycopy(plotSortingOn, 0, newPlotSortingOn, 0,
				Math.min(plotSortingOn.length, newPlotSortingOn.length));
			System.arraycopy(seriesLabels, 0, newSeriesLabels, 0,
				Math.min(seriesLabels.length, newSeriesLabels.length));
			System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0,
				Math.min(seriesLabelColors.length, newSeriesLabelColors.length));
			System.arraycopy(xValueLabelsOn, 0, newXValueLabelsOn, 0,
				Math.min(xValueLabelsOn.length, newXValueLabelsOn.length));
			System.arraycopy(yValueLabelsOn, 0, newYValueLabelsOn, 0,
				Math.min(yValueLabelsOn.length, newYValueLabelsOn.length));
			System.arraycopy(xValueDecimalCounts, 0, newXValueDecimalCounts, 0,
				Math.min(xValueDecimalCounts.length, newXValueDecimalCounts.length));
			System.arraycopy(yValueDecimalCounts, 0, newYValueDecimalCounts, 0,
				Math.min(yValueDecimalCounts.length, newYValueDecimalCounts.length));
			// Starts at the old count, so only series added by growing get the defaults: on,
			// sorted, filled circles, line width 1.
			for (int i=plotSize.length; i<newPlotSize.length; i++) {
				newSeriesOn[i] = true;
				newPlotSortingOn[i] = true;
				newPlotSize[i] = 0;
				newPlotStyles[i] = PlotterChart.PLOT_STYLE_CIRCLE_FILLED;
				newLineWidths[i] = 1;
			}
			seriesOn = newSeriesOn;
			plotSize = newPlotSize;
			plotStyles = newPlotStyles;
			lineWidths = newLineWidths;
			connectedLinesOn = newConnectedLinesOn;
			plotSortingOn = newPlotSortingOn;
			seriesLabels = newSeriesLabels;
			seriesLabelColors = newSeriesLabelColors;
			xValueLabelsOn = newXValueLabelsOn;
			yValueLabelsOn = newYValueLabelsOn;
			xValueDecimalCounts = newXValueDecimalCounts;
			yValueDecimalCounts = newYValueDecimalCounts;

			// Update the legendSelection array.
			String[] legendLabels = getLegendLabels();
			// The legend selection is sized by the legend labels, which may be legend-specific
			// labels rather than one per series.
			if (legendSelection.length != legendLabels.length) {
				boolean[] newLegendSelection = new boolean[legendLabels.length];
				System.arraycopy(legendSelection, 0, newLegendSelection, 0, 
					Math.min(legendSelection.length, newLegendSelection.length));
				legendSelection = newLegendSelection;
			}

			autoRepaint();
		}
	}

	/**
	 * Sets all chart series on or off.
	 */
	public void setSeriesOn(boolean visible) {
		for (int i=0; i<seriesOn.length; i++) {
			setSeriesOn(i, visible);
		}
	}

	/**
	 * Sets a particular series on or off.
	 * @param series series to turn on or off, where the first series
	 * is 0, second series is 1 and so on.
	 * @param visible true or false.
	 */
	public void setSeriesOn(int series, boolean visible) {
		try {
			// An out-of-range index is reported as IllegalArgumentException. setPlotSize,
			// setPlotLabels, setPlotStyle and setSeriesLabel follow the same pattern.
			seriesOn[series] = visible;
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		autoRepaint();
	}

	/**
	 * Returns true if the series is on, and false if the series is off.
	 * <p> 
	 * @param series the series in question, where first series is 0, 
	 * second series value is 1, and so on.
	 * @return true if series is on, false if series is off.
	 */
	public boolean isSeriesOn(int series) {
		return seriesOn[series];
	}

	/**
	 * An PlotterChart series is never empty. Therefore this method returns 
	 * always false. 
	 * <p>
	 * @param seriesIndex the series in question, where first series is 0, 
	 * second series value is 1, and so on.
	 *
	 * @return false
	 */
	public boolean isSeriesEmpty(int seriesIndex) {
		return false;
	}

	protected String constructLabel(int seriesIndex, int sampleIndex,
		int pos, boolean createTooltip, String tooltip) {
			return ((PlotterChartRenderer)renderer).
				constructLabel(seriesIndex, sampleIndex, pos);
	}

	protected double getHighestValue(int s) {return Double.MAX_VALUE;}

	protected double getLowestValue(int s) {return Double.MIN_VALUE;}

	/**
	 * Sets the title of the chart. 
	 * <p>
	 * @param title The title of the chart. 
	 */
	public void setTitle(String title) {
		this.title = title;
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns the title of the chart.
	 * @return title The title of the chart.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Can be used to turn the display of the chart title on or off.
	 * @param titleOn true to display the title, false to hide it.
	 */
	public void setTitleOn(boolean titleOn) {
		if (titleOn != this.titleOn) {
			this.titleOn = titleOn;
			this.needGraphBounds = true;
			autoRepaint();
		}
	}

	/**
	 * Returns true if the title is set to be visible, otherwise false.
	 * @return titleOn true if the title is visible.
	 */
	public boolean isTitleOn() {
		return titleOn;
	}

	/**
	 * Returns the number of series in the chart.
	 * @return series count.
	 */
	public int getSeriesCount() {
		return seriesCount;
	}

	/**
	 * Returns the number of samples in the chart series 
	 * having the most samples.
	 * @return sample count.
	 */
	public int getSampleCount() {
		int max = 0;
		for (int i=0; i<plots.length; i++) {
			max = Math.max(max, getSampleCount(i));
		}

		return max;
	}

	/**
	 * Returns the number of samples in a chart series.
	 * @param series Data series, where first series is 0, second is 1
	 * and so on.
	 * @return sample count.
	 */
	public int getSampleCount(int series) {
		// Series past the end count as empty.
		if (series < plots.length) {
			return plots[series].length;
		}
		return 0;
	}

	/**
	 * Sets the plot values of a series. The plot values are sorted 
	 * by the x values, in ascending order.
	 * @param series the series, where 0 is the first series, 1 is 
	 * the second and so on.
	 * @param plots An array where the first set of values are 
	 * x values, and the second set of values are y values.
	 */
	public void setPlots(int series, double[][] plots) {
		setPlots(series, plots, 0);
	}

	/**
	 * Sets the plot values of a series. The plot values are sorted 
	 * by the x values, in ascending order.
	 * @param series the series, where 0 is the first series, 1 is 
	 * the second and so on.
	 * @param plots An array where the first set of values are 
	 * x values, and the second set of values are y values.
	 * @param plotSize The plot size, or 0 to use the default plot size 
	 * assigned for the series
	 */
	public void setPlots(int series, double[][] plots, int plotSize) {
		// All-zero sizes mean only x and y are replaced, and per-plot sizes from earlier calls
		// stay. The series default size is set afterwards.
		int[] tmpPlotSize = new int[plots.length];
		for (int i=0; i<tmpPlotSize.length; i++) {
			tmpPlotSize[i] = 0;
		}
		setPlots(series, plots, tmpPlotSize);
		this.plotSize[series] = plotSize;
	}

	/**
	 * Sets the plot values of a series, replacing the previous values.
	 * The values are sorted by the x values, in ascending order.
	 * <p> Note that if you want to add only one additional plot 
	 * value to an already existing array of plot values, the method 
	 * <a href="#setPlot">setPlot</a> will be much faster.
	 * @param series the series, where 0 is the first series, 1 is 
	 * the second and so on.
	 * @param plots An array where the first set of values are 
	 * x values, and the second set of values are y values.
	 * @param plotSizes An array of integers, that corresponds to the values
	 * in the plots-parameter (see above). The plot sizes define the
	 * size (diameter) of each plot. Specifying a plot size of 0 will
	 * cause the default plot size to be used.
	 */
	public void setPlots(int series, double[][] plots, int[] plotSizes) {
		// Null data, or a series outside 0..seriesCount-1, is silently ignored. Each input row
		// must hold at least x and y, and only those two are read.
		if (plots != null && series < getSeriesCount() && series >= 0) {
			// Rows are copied into three-wide rows so that each point's size travels with it
			// through the sort. The caller's array is never reordered.
			double[][] tmp2 = new double[plots.length][3];
			for (int i=0; i<plots.length; i++) {
				tmp2[i][0] = plots[i][0];
				tmp2[i][1] = plots[i][1];
				if (plotSizes != null && i<plotSizes.length) {
					tmp2[i][2] = plotSizes[i];
				}
			}
			// Sorting also reorders this series' plotLabels in place.
			if (this.plotSortingOn[series]) {
				sortPlots(series, tmp2, 0, tmp2.length-1);
			}
			this.plots[series] = new double[plots.length][2];
			// Per-plot sizes only grow. Entries not overwritten below keep the values from earlier
			// calls.
			if (plots.length > this.plotSizes[series].length ||
				(plotSizes != null && plotSizes.length > 
				 this.plotSizes[series].length)) {
				int[] tmp = new int[Math.max(plots.length, 
					plotSizes != null ? plotSizes.length : 0)];
				System.arraycopy(this.plotSizes[series], 0, tmp, 0, 
					this.plotSizes[series].length);
				this.plotSizes[series] = tmp;
			}
			for (int i=0; i<plots.length; i++) {
				this.plots[series][i][0] = tmp2[i][0];
				this.plots[series][i][1] = tmp2[i][1];
			}
			// Only positive sizes are stored, so 0 keeps the previous per-plot size. tmp2 is
			// already sorted, so each size follows its point.
			for (int i=0; plotSizes != null && i<plotSizes.length; i++) {
				if (tmp2[i][2] > 0) {
					this.plotSizes[series][i] = (int)tmp2[i][2];
				}
			}
			autoRepaint();
		}
	}

	/**
	 * Return the x and y values of all samples in a series.
	 * @param series data series, where 0 is the first series, 
	 * 1 is the second and so on.
	 * @return values all x and y values in the series.
	 */
	public double[][] getPlots(int series) {
		if (plots == null) {
			return null;
		}
		// Returns the stored array itself. Changes made through it affect the chart without a
		// repaint.
		return plots[series];
	}

	/**
	 * Sets a single plot (x, y) value of a series in the chart.
	 * @param series data series, where 0 is the first series, 1 is 
	 * the second and so on.
	 * @param x the x value.
	 * @param y the y value.
	 */
	public void setPlot(int series, double x, double y) {
		setPlot(series, x, y, 0);
	}

	/**
	 * Sets a single plot (x, y) value of a series in the chart.
	 * @param series data series, where 0 is the first series, 1 is 
	 * the second and so on.
	 * @param x the x value.
	 * @param y the y value.
	 * @param plotSize the plot size.
	 */
	public void setPlot(int series, double x, double y, int plotSize) {

		if (plots == null) {
			return;
		}

		// Check series bounds.
		if (series >= plots.length || series < 0) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}

		// Insert or replace the value, keeping the x values sorted.
		double p[][] = plots[series];
		// The shifts below require plotSizes[series] to be at least as long as plots[series].
		// setPlots and this method keep that rule by growing both arrays in step.
		int[] plotSizes = this.plotSizes[series];
		// This step relies on the series being sorted by x. A point is inserted before the first
		// larger x, replaces a point with an equal x, or is appended. For example, with xs {1, 3}:
		// x=2 gives {1, 2, 3}, and x=3 replaces the y and size of the second point.
		if (p.length != 0) {
			for (int i=0; i<p.length; i++) {

				// Insert before the first larger x value.
				if (x < p[i][0]) {
					double tmp[][] = new double[p.length + 1][2];
					System.arraycopy(p, 0, tmp, 0, i);
					tmp[i][0] = x;
					tmp[i][1] = y;
					System.arraycopy(p, i, tmp, i+1, p.length-i);
					p = tmp;
					int[] tmp2 = new int[plotSizes.length + 1];
					System.arraycopy(plotSizes, 0, tmp2, 0, i);
					tmp2[i] = plotSize;
					System.arraycopy(plotSizes, i, tmp2, i+1,
						plotSizes.length-i);
					plotSizes = tmp2;
					break;

				// Value already exists.
				} else if (x == p[i][0]) {
					p[i][1] = y;
					plotSizes[i] = plotSize;
					break;
				}
			}

			// Append after the last value.
			if (x > p[p.length-1][0]) {
				double tmp[][] = new double[p.length + 1][2];
				System.arraycopy(p, 0, tmp, 0, p.length);
				tmp[p.length][0] = x;
				tmp[p.length][1] = y;
				p = tmp;	
				int[] tmp2 = new int[plotSizes.length + 1];
				System.arraycopy(plotSizes, 0, tmp2, 0, plotSizes.length);
				tmp2[p.length-1] = plotSize; 
				plotSizes = tmp2;	
			}	

		}	else {
			// An empty series becomes a one-point series.
			p = new double[1][2];
			plotSizes = new int[1];
			p[0][0] = x;
			p[0][1] = y;
			plotSizes[0] = plotSize;
		}

		// Stores the possibly new arrays. A replace above has already changed the stored ones in
		// place.
		plots[series] = p;
		this.plotSizes[series] = plotSizes;
		autoRepaint();
	}

	/**
	 * Sets the size of the plots in the series (the diameter of the plot
	 * circles or squares).
	 * @param series the series for which the plot size is set,
	 * or -1 to set the size for all series
	 * @param plotSize the size of the plots (the diameter of the plot
	 * circles or squares).
	 */
	public void setPlotSize(int series, int plotSize) {
		try {
			// -1 sets every series. Any other out-of-range index throws IllegalArgumentException.
			if (series == -1) {
				for (int i=0; i<this.plotSize.length; i++) {
					this.plotSize[i] = plotSize;
				}
			} else {
				this.plotSize[series] = plotSize;
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		autoRepaint();
	}

	/**
	 * Sets the size (diameter of the plot circle or square) for plots 
	 * in the specified series. The array should contain one entry for
	 * each plot in the specified series.
	 * @param series the series for which the plot sizes are set.
	 * @param plotSizes the sizes of the plots (the diameter of the plot
	 * circle or square).
	 */
	public void setPlotSize(int series, int[] plotSizes) {

		if (plotSizes == null) {
			return;
		}

		try {
			// -1 copies the same sizes into every series. Arrays only grow: with 5 stored sizes
			// and 3 given, entries 3 and 4 keep their old values.
			if (series == -1) {
				for (int i=0; i<this.plotSizes.length; i++) {
					if (plotSizes.length > this.plotSizes[i].length) {
						this.plotSizes[i] = 
							new int[plotSizes.length];
					}
					System.arraycopy(plotSizes, 0, this.plotSizes[i], 0,
						plotSizes.length);
				}
			} else {
				if (plotSizes.length > this.plotSizes[series].length) {
					this.plotSizes[series] =
						new int[plotSizes.length];
				}
				System.arraycopy(plotSizes, 0, this.plotSizes[series], 0,
					plotSizes.length);
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		autoRepaint();
	}

	/**
	 * Returns the size of the plots in the specified series.
	 * @param series the series to be queried.
	 * @return plotSize the size of the plots (the diameter of the plot
	 * circles or squares).
	 */
	public int getPlotSize(int series) {
		return plotSize[series];
	}

	/**
	 * Returns the size for the specified plot in the specified series.
	 * @param series the series to be queried.
	 * @param plot the plot to be queried.
	 * @return plotSize the size of the plots (the diameter of the plot
	 * circles or squares).
	 */
	public int getPlotSize(int series, int plot) {
		// A per-plot size above 0 wins. Otherwise the series size is used.
		if (plotSizes != null && series < plotSizes.length &&
			plot < plotSizes[series].length &&
			plotSizes[series][plot] > 0) {
			return plotSizes[series][plot];
		}
		return getPlotSize(series);
	}

	/**
	 * Sets the labels for a series. The labels  
	 * are used to label the points in the plot.
	 * <p>
	 * A typical use for this field is to alias the sample value 
	 * x-axis values, so that instead of displaying x values like 
	 * 1, 2, 3, etc. displaying X, Y, Z, etc.
	 * @param series the chart series, where 0 is the first chart series,
	 * 1 is the second and so on.
	 * @param labels the labels of the series. An array of strings.
	 */
	public void setPlotLabels(int series, String[] labels) {

		if (labels == null) {
			return;
		}

		try {
			// The label array only grows, so labels past the given array keep their old values.
			// The angled label cache is cleared because the text changed.
			if (labels.length > this.plotLabels[series].length) {
				this.plotLabels[series] = new String[labels.length];
			}
			System.arraycopy(labels, 0, this.plotLabels[series], 0,
				labels.length);
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		Chart.getAngledLabelCache().clear();
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns the labels for the sample values in the series (if any).
	 *
	 * @param series The chart series from which you want to get
	 * the labels to the plot points.
	 * @return labels of the plot points.
	 */
	public String[] getPlotLabels(int series) {
		if (plotLabels == null || plotLabels[series] == null) {
			return new String[0]; 
		}
		return plotLabels[series];
	}

	/**
	 * Sets the plot values to be sorted or not sorted. If 'false' is
	 * passed as argument, then PlotterChart no longer sorts the plots
	 * when 'setPlots(int, double[][])' method is called. Sorting is
	 * default setting, and should not be changed unless the consumer
	 * is sure that plot samples are already in the correct (sorted)
	 * order.
	 *
	 * <pre> <blockquote><tt>
	 * series == -1
	 * </tt></blockquote></pre>
	 * <p>Meaning 'all series'.
	 * @param series the series to be used.
	 * @param sortingOn true to set the plot values sorted.
	 */
	public void setPlotSortingOn(int series, boolean sortingOn) {
		// A negative series sets all series, and an index past the end is ignored. This affects
		// only setPlots; setPlot always inserts by x.
		if (series >= 0 && series < plotSortingOn.length) {
			this.plotSortingOn[series] = sortingOn;
		} else if (series < 0 ) {
			for (int i=0; i<plotSortingOn.length; i++) {
				plotSortingOn[i] = sortingOn;
			}
			return;
		}
	}

	/**
	 * Returns true if the plot values are sorted, otherwise false.
	 *
	 * @param series the series to be cheked.
	 * @return true if plot values are sorted, otherwise false.
	 */
	public boolean isPlotSortingOn(int series) {
		if (series >= 0 && series < plots.length) {
			return this.plotSortingOn[series];
		}
		return false;
	}

	/**
	 * Adds a label to the x-axis at the specified plot point. By using
	 * this method you can display nicely formatted custum labels on the
	 * x-axis. The label may consist of one or several lines of text. 
	 * If you pass in a label that is null, this method removes 
	 * the label from the point.
	 * @param p the plot point to set the label to.
	 * @param label the label to be added to the grid line of 
	 * the specified plot point.
	 */
	public void setXRangeLabel(double p, String label) {
		// Keys are Double objects, so lookups need exactly the same double. A label set at 0.3 is
		// not found with 0.1 + 0.2.
		Double dObj = new Double(p);
		xRangeLabels.remove(dObj);
		if (label != null) {
			xRangeLabels.put(new Double(p), label);
		}
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns the label that is associated to the requested x value.
	 *
	 * @param xRange the x value for which you want to get the label.
	 * @return label the x range label.
	 */
	public String getXRangeLabel(double xRange) {
		return (String)xRangeLabels.get(new Double(xRange));
	}

	/**
	 * Determines whether the range label has a grid line or not.
	 * Default value for all range labels is 'true'.
	 *
	 * @param p the plot point to set the label to.
	 * @param on whether to enable the line (true) or not (false)
	 */
	public void setXRangeLabelLineOn(double p, boolean on) {
		Double dObj = new Double(p);
		xRangeLabelLines.remove(dObj);
		xRangeLabelLines.put(new Double(p), new Boolean(on));
		autoRepaint();
	}

	/**
	 * Returns the grid line state of the requested x axis range label. Default
	 * value for all range labels is 'true'.
	 *
	 * @param xRange the value for the range grid line
	 * @return set value for grid line or true if no value is been set
	 */
	public boolean getXRangeLabelLineOn(double xRange) {
		Boolean on = (Boolean)xRangeLabelLines.get(new Double(xRange));
		// Values with no setting report true.
		if (on == null) {
			return true;
		}
		return on.booleanValue();
	}

	/**
	 * Sets the x range label text color.
	 * @param p the x range label
	 * @param fg range label colour. If fg is null, global range label
	 * text colour will be used.
	 */
	public void setXRangeLabelColor(double p, Color fg) {
		Double dObj = new Double(p);
		xRangeLabelColors.remove(dObj);
		if (fg != null) {
			xRangeLabelColors.put(new Double(p), fg);
		}
		autoRepaint();
	}

	/**
	 * Returns x range label text colour.
	 * @param p the x range label
	 */
	public Color getXRangeLabelColor(double p) {
		// Returns null when no color was set for this value.
		return (Color)xRangeLabelColors.get(new Double(p));
	}

	/**
	 * Sets the color of the x-axis labels.
	 * @param fg the color of the x-axis labels, or null
	 * to make the x-axis labels the same color as the chart foreground
	 */
	public void setXRangeLabelsColor(Color fg) {
		xRangeLabelsColor = fg;
		autoRepaint();
	}

	/**
	 * Returns the colour of the x-axis labels.
	 *
	 * @return xRangeLabelsColor the color of the x-axis labels, or 
	 * the foreground color if none has been set.
	 */
	public Color getXRangeLabelsColor() {
		return (xRangeLabelsColor == null) ? getForeground() : 
			xRangeLabelsColor;
	}

	/**
	 * Adds several labels to sample values on the x-axis. 
	 * By using this method you can display custum labels on the
	 * x-axis.
	 * @param plotPoints the plot points where to add labels.
	 * @param labels the labels to add to the plot points,
	 * corresponding to the plotPoints array. A null label removes the
	 * label from that plot point.
	 */
	public void setXRangeLabels(double[] plotPoints, String[] labels) {
		// Null for either array clears all labels. Otherwise pairs are taken up to the shorter
		// length, and a null label removes that entry.
		if (plotPoints == null || labels == null) {
			xRangeLabels.clear();
			return;
		}
		for(int i=0; i<Math.min(plotPoints.length, labels.length); i++) {
			Double dObj = new Double(plotPoints[i]);
			xRangeLabels.remove(dObj);
			if (labels[i] != null) {
				xRangeLabels.put(dObj, labels[i]);
			}
		}
		Chart.getAngledLabelCache().clear();
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns sorted array of plot points (x-axis range labels).
	 * If no value has been set, new array with length of zero is returned.
	 *
	 * @return plot points array
	 */
	public double[] getXRangeLabelsPos() {
		// Rows are three wide because sortPlots swaps column 2. Series -1 leaves plot labels
		// untouched.
		double[][] posArr = new double[xRangeLabels.size()][3];
		Enumeration enu = xRangeLabels.keys();
		int ct = 0;
		Double key;
		while (enu.hasMoreElements()) {
			key = (Double)enu.nextElement();
			posArr[ct][0] = key.doubleValue();
			posArr[ct++][1] = key.doubleValue();
		}
		sortPlots(-1, posArr, 0, posArr.length-1);
		double[] ret = new double[posArr.length];
		for (int i=0; i<ret.length; i++) {
			ret[i] = posArr[i][0];
		}
		return ret;
	}

	/**
	 * Returns array containing all x-axis range labels. If none has been set,
	 * new array with length of zero is returned.
	 *
	 * @return labels array containing the x-axis range labels.
	 */
	public String[] getXRangeLabels() {
		// The order comes from the Hashtable enumeration and is not sorted. It is not guaranteed
		// to line up by index with getXRangeLabelsPos.
		String[] labels = new String[xRangeLabels.size()];
		Enumeration enu = xRangeLabels.elements();
		int ct = 0;
		while (enu.hasMoreElements()) {
			labels[ct++] = (String)enu.nextElement();
		}
		return labels;
	}

	/**
	 * Determines whether the range labels have a grid line or not.
	 *
	 * See also setXRangeLabels(double[], String[]).
	 *
	 * @param points the plot points array.
	 * @param on the grid line settings for the range labels
	 */
	public void setXRangeLabelLinesOn(double[] points, boolean[] on) {
		if (points == null || on == null) {
			xRangeLabelLines.clear();
			return;
		}
		for(int i=0; i<Math.min(points.length, on.length); i++) {
			Double dObj = new Double(points[i]);
			xRangeLabelLines.remove(dObj);
			xRangeLabelLines.put(dObj, new Boolean(on[i]));
		}
		autoRepaint();
	}

	/**
	 * Returns array containing settings for x-axis range label grid lines.
	 * If none has been set, new array with length of zero is returned.
	 *
	 * @return array containing the x-axis range label grid line settings.
	 */
	public boolean[] getXRangeLabelLinesOn() {
		// Hashtable enumeration order, which is not guaranteed to match any point order.
		boolean[] on = new boolean[xRangeLabelLines.size()];
		Enumeration enu = xRangeLabelLines.elements();
		int ct = 0;
		Boolean b;
		while (enu.hasMoreElements()) {
			b = (Boolean)enu.nextElement();
			on[ct++] = b.booleanValue();
		}
		return on;
	}

	/**
	 * Defines the colors, which x-axis range labels are drawn with.
	 *
	 * See also setXRangeLabels(double[], String[]).
	 *
	 * @param points the plot points array.
	 * @param fgs the colors for range labels
	 */
	public void setXRangeLabelColors(double[] points, Color[] fgs) {
		if (points == null || fgs == null) {
			xRangeLabelColors.clear();
			return;
		}
		for(int i=0; i<Math.min(points.length, fgs.length); i++) {
			Double dObj = new Double(points[i]);
			xRangeLabelColors.remove(dObj);
			if (fgs[i] != null) {
				xRangeLabelColors.put(dObj, fgs[i]);
			}
		}
		autoRepaint();
	}

	/**
	 * Returns array containing set colours for x-axis range labels.
	 * If none has been set, new array with length of zero is returned.
	 *
	 * @return array containing the x-axis range label colors.
	 */
	public Color[] getXRangeLabelColors() {
		// Hashtable enumeration order, which is not guaranteed to match any point order.
		Color[] colors = new Color[xRangeLabelColors.size()];
		Enumeration enu = xRangeLabelColors.elements();
		int ct = 0;
		while (enu.hasMoreElements()) {
			colors[ct++] = (Color)enu.nextElement();
		}
		return colors;
	}

	/**
	 * This method can be used to set how the drawing of the range (x axis) 
	 * labels should be done.
	 *
	 * @param style the labeling style to be used 
	 */
	public void setXRangeLabelStyle(int style) {
		if (this.xRangeLabelStyle != style) {
			this.xRangeLabelStyle = style;
			this.needGraphBounds = true;
			autoRepaint();
		}
	}

	/**
	 * This method can be used to turn on auto label spacing of the
	 * range labels.
	 */
	public void setAutoLabelSpacingOn(boolean autoLabelSpacingOn) {
		if (autoLabelSpacingOn != this.autoLabelSpacingOn) {
			this.autoLabelSpacingOn = autoLabelSpacingOn;
			autoRepaint();
		}
	}

	/**
	 * Returns true if auto label spacing is set to on.
	 */
	public boolean isAutoLabelSpacingOn() {
		return autoLabelSpacingOn;
	}

	/**
	 * Returns the style by which the x range label are drawn.
	 * @return the x range label style.
	 */
	public int getXRangeLabelStyle() {
		return xRangeLabelStyle;
	}

	/**
	 * Sets the vertical (y-axis) grid line values.
	 * @param values the vertical grid line values. Set to null to
	 * remove all manually set grid lines. 
	 * @see setGridLine(int, double)
	 */
	public void setGridLines(double[] values) {
		gridLines = values;
		autoRepaint();
	}

	/**
	 * Returns the y-axis range grid lines, if any.
	 * @return gridLines the vertical grid lines. Returns null
	 * if no vertical gridlines have been set.
	 */
	public double[] getGridLines() {
		return gridLines;
	}

	/**
	 * Sets a single vertical grid line.
	 * @param index the index position of the new grid line.
	 * @param value the value by which the grid line is drawn.
	 */
	public void setGridLine(int index, double value) {
		if (index < 0) {
			throw new IllegalArgumentException
				("Illegal vertical grid line index: " + index);
		}
		// Integer.MIN_VALUE marks an unset line, and getGridLine returns the same value for a
		// missing index. Setting index 5 with 2 lines marks slots 2 to 4 and sets slot 5.
		if (gridLines == null) {
			gridLines = new double[index+1];
			for (int i=0; i<gridLines.length; i++) {
				gridLines[i] = Integer.MIN_VALUE;
			}
		}
		if (index >= gridLines.length) {
			double[] tmp = new double[index+1];
			System.arraycopy(gridLines, 0, tmp, 0, gridLines.length);
			// Stops one short because the last slot is assigned right after.
			for (int i=gridLines.length; i<tmp.length-1; i++) {
				tmp[i] = Integer.MIN_VALUE;
			}
			gridLines = tmp;
		}
		gridLines[index] = value;
		autoRepaint();
	}

	/**
	 * Returns the value of a single vertical grid line.
	 * @param index the index position of the new grid line.
	 */
	public double getGridLine(int index) {
		if (gridLines != null && index < gridLines.length) {
			return gridLines[index];
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Sets the color of all grid lines in the chart.
	 * @param fg the grid lines color, or null to use the default 
	 * grid line color.
	 * @see setGridLineColor(int, Color)
	 */
	public void setGridLinesColor(Color fg) {
		// Does nothing until grid lines exist. Lines added later get no color from this call.
		if (gridLines != null) {
			Color[] tmp = new Color[gridLines.length];
			for (int i=0; i<gridLines.length; i++) {
				tmp[i] = fg;
			}
			setGridLineColors(tmp);
		}
	}

	/**
	 * Sets the colors of the vertical grid lines.
	 * @param fgs the grid lines colors, or null to use the default 
	 * grid line color.
	 * @see setGridLineColor(int, Color)
	 */
	public void setGridLineColors(Color[] fgs) {
		gridLineColors = fgs;
		autoRepaint();
	}

	/**
	 * Returns the colors of all vertical grid lines.
	 * @return gridLineColors the vertical grid line colors
	 * @see getGridLineColor(int)
	 */
	public Color[] getGridLineColors() {
		return gridLineColors;
	}

	/**
	 * Sets the color of a single vertical grid line.
	 * @param index the index position of the new grid line.
	 * @param fg line color.
	 */
	public void setGridLineColor(int index, Color fg) {
		if (index < 0) {
			throw new IllegalArgumentException
				("Illegal vertical grid line index: " + index);
		}
		if (gridLineColors == null) {
			gridLineColors = new Color[index+1];
		}
		if (index >= gridLineColors.length) {
			Color[] tmp = new Color[index+1];
			System.arraycopy(gridLineColors, 0, tmp, 0, 
				gridLineColors.length);
			gridLineColors = tmp;
		}
		gridLineColors[index] = fg;
		autoRepaint();
	}

	/**
	 * Returns the color of the specified grid line.
	 *
	 * @param index the y-axis gridLine index for which the
	 * color is returned
	 * @return the grid line color, or the foreground color if none is set
	 */
	public Color getGridLineColor(int index) {
		// Within the array the entry is returned even when it is null. Only an index past the end
		// falls back to the foreground.
		if (gridLineColors != null && index < gridLineColors.length) {
			return gridLineColors[index];
		}
		return getForeground();
	}

	/**
	 * Returns the sample's label.
	 *
	 * @param series The chart series from which you want to get
	 * the labels to the plot points.
	 * @param plotIndex The plot index of a plot in given series.
	 * @return The plot point's label
	 */
	public String getPlotLabel(int series, int plotIndex) {
		if (plotLabels == null || plotLabels[series] == null || plotIndex >= plotLabels[series].length) {
			return null; 
		}
		return plotLabels[series][plotIndex];
	}

	/**
	 * Sets on or off the visibility of the sample labels.
	 * @param plotLabelsOn true turns the labels on, false 
	 * turns them off.
	 */
	public void setPlotLabelsOn(boolean plotLabelsOn) {
		if (this.plotLabelsOn != plotLabelsOn) {
			this.plotLabelsOn = plotLabelsOn;
			autoRepaint();
		}
	}

	/**
	 * Returns true if the sample labels are on, otherwise returns false.
	 * @return true if labels are on, otherwise false.
	 */
	public boolean isPlotLabelsOn() {
		return plotLabelsOn;
	}

	/**
	 * Returns true if the sample labels are on, otherwise returns false.
	 * @return true if labels are on, otherwise false.
	 */
	public boolean isSampleLabelsOn() {
		return plotLabelsOn;
	}

	/**
	 * Sets the sample label style.
	 * @param plotLabelStyle the style to use.
	 */
	public void setPlotLabelStyle(int plotLabelStyle) {
		if (this.plotLabelStyle != plotLabelStyle) {
			this.plotLabelStyle = plotLabelStyle;
			autoRepaint();
		}
	}

	/**
	 * Returns the sample label style.
	 * @return plotLabelStyle the style used.
	 */
	public int getPlotLabelStyle() {
		return plotLabelStyle;
	}

	/**
	 * Sets if the lines in the chart should be connected by lines 
	 * that traverse through the samples, or if the samples should 
	 * just be displayed unconnected without any lines.
	 * @param series series to set connected lines on or off.
	 * @param connectedLinesOn true sets connected lines on, 
	 * false sets them off.
	 */
	public void setConnectedLinesOn(int series, boolean connectedLinesOn) {
		if (series >= 0 && series < this.connectedLinesOn.length) {
			this.connectedLinesOn[series] = connectedLinesOn;
		} else if (series < 0 ) {
			for (int i=0; i<this.connectedLinesOn.length; i++) {
				this.connectedLinesOn[i] = connectedLinesOn;
			}
		}
		autoRepaint();
	}

	/**
	 * Returns true if the specified series has connected lines, 
	 * false if it does not have any.
	 * @param series the series in question
	 * @return true if series has connected lines, false if not.
	 */
	public boolean isConnectedLinesOn(int series) {
		if (series >= 0 && series < plots.length) {
			return this.connectedLinesOn[series];
		}
		return false;
	}

	/**
	 * Sets the line width of the specified series.
	 * @param series The series for which the line width 
	 * should be set, or a negative value for all series
	 * @param lineWidth the line width
	 */
	public void setLineWidth(int series, int lineWidth) {
		if (series >= 0 && series < lineWidths.length) {
			this.lineWidths[series] = lineWidth;
		} else if (series < 0 ) {
			for (int i=0; i<lineWidths.length; i++) {
				this.lineWidths[i] = lineWidth;
			}
		}
		autoRepaint();
	}

	/**
	 * Returns the line widht of the specified series.
	 * @param series the series for which the line width is returned
	 * @return line width of the specified series
	 * @see #setLineWidth
	 */
	public int getLineWidth(int series) {
		if (series >= 0 && series < lineWidths.length) {
			return this.lineWidths[series];
		}
		return lineWidths[0];
	}

	/**
	 * Sets the style of the samples in all series.
	 * @param style the style to set, one of the PLOT_STYLE_ constants.
	 */
	public void setPlotStyle(int style) {
		for (int i=0; i<plotStyles.length; i++) {
			setPlotStyle(i, style);
		}
	}

	/**
	 * Sets the style of the samples in the series.
	 * @param series the series to set the style for.
	 * @param style the style to set, one of the PLOT_STYLE_ constants.
	 */
	public void setPlotStyle(int series, int style) {
		try {
			plotStyles[series] = style;
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		autoRepaint();
	}

	/**
	 * Returns the plot style of the series.
	 * @param series Chart series in question.
	 * @return the plot style, one of the PLOT_STYLE_ constants.
	 */
	public int getPlotStyle(int series) {
		return plotStyles[series];
	}

	/**
	 * Sets the image file to be used as plot image.
	 * @param series data series, where 0 is the first series, 
	 * 1 is the second etc. Specify -1 to set the default image
	 * for all series. 
	 * @param imageFile the image to be used as plot image
	 */
	public void setPlotImage(int series, String imageFile) {
		// Only -1 to 999 are accepted, and -1 sets the default image. The array grows as needed:
		// with 2 entries, series 5 gives length 6 with slots 2 to 4 null.
		if (series < -1 || series >= 1000) {
			return; 
		}
		if (series == -1) {
			defaultPlotImage = imageFile;
		} else {
			int tmpLen = Math.max(plotImages.length, series+1);
			if (series >= plotImages.length) {
				String[] tmp = new String[tmpLen];
				for (int i=0; i<plotImages.length; i++) {
					tmp[i] = plotImages[i];
				}
				plotImages = tmp;
			}
			plotImages[series] = imageFile;
		}
		autoRepaint();
	}

	/**
	 * Returns the image file used as plot image for specified series.
	 * @param series the series from which the image file name is returned,
	 * or -1 for the default plot image.
	 * @return imageFile the image set as plot image for specified series,
	 * or null if none is set.
	 */
	public String getPlotImage(int series) {
		if (series == -1) {
			return defaultPlotImage;
		} else if (series >= 0 && series < plotImages.length) {
			return plotImages[series];
		}
		return null;
	}

	/**
	 * Sets colors for each series. If the colors for some series are
	 * not set, then default colors will be assigned.
	 * @param seriesColors the series colors, or null to use the default
	 * colors.
	 */
	public void setSeriesColors(Color[] seriesColors) {
		// Stores the caller's array itself. Null installs a copy of the defaults, so
		// setSeriesColor never writes into the shared default table.
		if (seriesColors != null) {
			this.seriesColors = seriesColors;
		} else {
			this.seriesColors = new Color[defaultSeriesColors.length];
			System.arraycopy(defaultSeriesColors, 0, this.seriesColors, 0,
				this.seriesColors.length);
		}
		autoRepaint();
	}

	/**
	 * Returns the series colors array.
	 *
	 * @return array of series colors.
	 */
	public Color[] getSeriesColors() {
		return seriesColors;
	}

	/**
	 * Sets the color of a series.
	 * @param series the series for which the color is set
	 * @param color the color for the series
	 */
	public void setSeriesColor(int series, Color color) {
		if (series < 0) {
			throw new IllegalArgumentException("Negative index");
		}
		// The index wraps by array length: with 20 colors, series 21 sets entry 1.
		seriesColors[series%seriesColors.length] = color;
		autoRepaint();
	}

	/**
	 * Returns the color of a series.
	 *
	 * @param series the series
	 * @return the series color
	 */
	public Color getSeriesColor(int series) {
		// A null entry falls back to the default color at the same wrapped index. With 3 colors,
		// entry 1 null and series 4: 4 % 3 = 1, so defaultSeriesColors[1] is used.
		Color c = defaultSeriesColors[series % defaultSeriesColors.length];
		if (seriesColors != null && seriesColors.length > 0) {
			c = seriesColors[series % seriesColors.length];
			if (c == null) {
				int len = Math.min(seriesColors.length, 
					defaultSeriesColors.length);
				c = defaultSeriesColors[series % len];
			}
		}
		return c;
	}

	/**
	 * Sets a text label on the chart. 
	 * @param key the label key, by which the label is referenced.
	 * A null or empty key is ignored.
	 * @param label the label value. Null or empty string value
	 * will cause the label to be deleted.
	 */
	public void setLabel(String key, String label) {
		if (key != null && key.length() > 0) {
			// Keys are lower-cased and trimmed, so " Title" and "title" name the same label. A
			// null or empty value removes the label.
			key = key.toLowerCase().trim();
			if (label != null && label.length() > 0) {
				labels.put(key, label);
			} else {
				labels.remove(key);
			}
			autoRepaint();
		}
	}

	/**
	 * Returns the text label of the chart.
	 * @param key the label to get, by its key value.
	 * @return the value of the specified label, or null if such label
	 * has not been defined.
	 */
	public String getLabel(String key) {
		if (key != null) {
			key = key.toLowerCase().trim();
			return (String)labels.get(key);
		}
		return null;
	}

	/**
	 * Sets the angle, in which the specified label is drawn.
	 * If the angle is bigger or smaller than 360 degrees, the
	 * angle is set to modulus of 360 (angle % 360).
	 *
	 * @param key the label key of which to change the rotation angle.
	 * @param angle the angle in which the labels are drawn, in degrees.
	 */
	public void setLabelAngle(String key, int angle) {
		if (key != null && key.length() > 0) {
			// The remainder keeps the sign: 450 becomes 90 and -450 becomes -90.
			angle = angle % 360;
			key = key.toLowerCase().trim();
			labelAngles.put(key, new Integer(angle));
			Chart.getAngledLabelCache().clear();
			autoRepaint();
		}
	}

	/**
	 * Returns the rotation angle of the specified label, or 0 if rotation
	 * angle has not been set or the specified label key is invalid.
	 *
	 * @param key the key of the label of which the rotation angle is
	 * returned
	 * @return the rotation angle of the requested label, or 0 if the
	 * angle has not been set or key is invalid.
	 */
	public int getLabelAngle(String key) {		
		if (key != null) {
			key = key.toLowerCase().trim();
			if (labelAngles.get(key) != null) {
				return ((Integer)labelAngles.get(key)).intValue();
			}
		}
		return 0;
	}

	/**
	 * Set the labels of the series.
	 * @param labels the labels of the series. An array of strings.
	 * @see setSeriesLabel(int series, String label)
	 */
	public void setSeriesLabels(String[] labels) {
		// Exactly seriesCount entries are set. Extra labels are ignored, missing ones become null,
		// and null clears all.
		for (int i=0; i<seriesCount; i++) {
			if (labels == null) {
				seriesLabels[i] = null;
			} else if (i < labels.length) {
				seriesLabels[i] = labels[i];
			} else {
				seriesLabels[i] = null;
			}
		}
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Returns the series labels. If label has not been set for a series,
	 * the respective element in the array is null.
	 * @return series labels.
	 */
	public String[] getSeriesLabels() {
		return seriesLabels;
	}

	/**
	 * Sets the label of the specified series. 
	 * @param series the series for which the labe is set
	 * @param label the labe of the specified series.
	 * @see setSeriesLabels(String[] labels)
	 */
	public void setSeriesLabel(int series, String label) {
		try {
			seriesLabels[series] = label;
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series: " + series);
		}
		autoRepaint();
	}

	/**
	 * Returns the lable set for the specified series.
	 * @param series the series for which the label is returned
	 * @return the label, or null if no label has been set for the series.
	 */
	public String getSeriesLabel(int series) {
		return seriesLabels[series];
	}

	/**
	 * Sets the color of a series label.
	 * @param series the series whose label to set the color for.
	 * @param color the color, or null to se the chart foreground
	 * color.
	 */
	public void setSeriesLabelColor(int series, Color color) {
		try {
			// Compares by reference and repaints only on a change.
			if (seriesLabelColors[series] != color) {
				seriesLabelColors[series] = color;
				autoRepaint();
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException
				("Invalid series index: " + series);
		}
	}

	/**
	 * Returns the series label color.
	 * @param series the series whose label color to return.
	 * @return color the color used for the series label. Returns null
	 * if the color has not been explicitly set with a call to
	 * setSeriesLabelColor(series, color).
	 */
	public Color getSeriesLabelColor(int series) {
		if (series < seriesLabelColors.length) {
			return seriesLabelColors[series];
		}
		return null;
	}

	/**
	 * Determines if the series labels are visible.
	 * @param seriesLabelsOn true turns the labels on, false 
	 * turns them off. Series labels are off by default.
	 */
	public void setSeriesLabelsOn(boolean seriesLabelsOn) {
		if (this.seriesLabelsOn != seriesLabelsOn) {
			this.seriesLabelsOn = seriesLabelsOn;
			autoRepaint();
		}
	}

	/**
	 * Returns true if the series labels are on, otherwise returns false.
	 * @return true if labels are on, otherwise false.
	 */
	public boolean isSeriesLabelsOn() {
		return seriesLabelsOn;
	}

	/**
	 * Sets the series label style.
	 * @param seriesLabelStyle the style to use.
	 */
	public void setSeriesLabelStyle(int seriesLabelStyle) {
		if (this.seriesLabelStyle != seriesLabelStyle) {
			this.seriesLabelStyle = seriesLabelStyle;
			autoRepaint();
		}
	}

	/**
	 * Returns the series label style.
	 * @return seriesLabelStyle the style used.
	 */
	public int getSeriesLabelStyle() {
		return seriesLabelStyle;
	}

	/**
	 * Returns the labels for each series in the legend. (The labels
	 * may be those series labels, or legend specific labels, if such
	 * labels have been explicitely set).
	 * @return the legend labels.
	 */
	public String[] getLegendLabels() {
		// Legend-specific labels if set; otherwise the stored series label array itself.
		String[] legendLabels = legend.getLegendLabels();
		if (legendLabels != null) {
			return legendLabels;
		} else {
			return getSeriesLabels();
		}
	}

	/**
	 * Returns the color of the series in the legend. (These may be the 
	 * series colors, or legend specific rendering colors.
	 * @param series the series whose color to return
	 * @return the legend color.
	 */
	public Color getLegendColor(int series) {
		Color[] legendColors = legend.getLegendColors();
		if (legendColors != null && series >= 0 && series < 
			legendColors.length && legendColors[series] != null) {
			return legendColors[series];
		}
		return getSeriesColor(series);
	}

	/**
	 * Turns on or off the display of the x value labels. The labels are 
	 * by default turned off.
	 *
	 * @param xValueLabelsOn the display of the x value labels.
	 */
	public void setXValueLabelsOn(boolean xValueLabelsOn) {
		setXValueLabelsOn(-1, xValueLabelsOn);
	}

	/**
	 * Turns on or off the display of the x value labels on 
	 * specified series. The labels are by default turned off.
	 *
	 * @param series the series ordinal or -1 for all series
	 * @param xValueLabelsOn true to turn labels on, false off
	 */
	public void setXValueLabelsOn(int series, boolean xValueLabelsOn) {
		// -1 sets all series, and other out-of-range indexes are ignored.
		if (series >= 0 && series < this.xValueLabelsOn.length) {
			this.xValueLabelsOn[series] = xValueLabelsOn;
		}
		if (series == -1) {
			for (int i=0; i<this.xValueLabelsOn.length; i++) {
				this.xValueLabelsOn[i] = xValueLabelsOn;
			}
		}
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Returns true if display of the x value labels is set to on.
	 *
	 * @return the display of the x value labels.
	 */
	public boolean isXValueLabelsOn() {
		return isXValueLabelsOn(-1);
	}

	/**
	 * Returns true if display of the x value labels on specified
	 * series is set to on.
	 *
	 * If series is given as -1, this method returns true if
	 * any one series has xvalues labels on, or false if 
	 * x value labels are set to off on each and every series.
	 *
	 * @param series index of series to be checked, or -1 for
	 * all series
	 * @return the display of the x value labels.
	 */
	public boolean isXValueLabelsOn(int series) {
		// For -1, the result is true if any series has the labels on.
		if (series >= 0 && series < xValueLabelsOn.length) {
			return xValueLabelsOn[series];
		}
		if (series == -1) {
			for (int i=0; i<xValueLabelsOn.length; i++) {
				if (xValueLabelsOn[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Turns on or off the display of the y value labels. The labels are 
	 * by default turned off.
	 *
	 * @param yValueLabelsOn the display of the y value labels.
	 */
	public void setYValueLabelsOn(boolean yValueLabelsOn) {
		setYValueLabelsOn(-1, yValueLabelsOn);
	}

	/**
	 * Turns on or off the display of the y value labels on specified
	 * series. The labels are by default turned off.
	 *
	 * @param series the series ordinal or -1 for all series
	 * @param yValueLabelsOn the display of the y value labels.
	 */
	public void setYValueLabelsOn(int series, boolean yValueLabelsOn) {
		if (series >= 0 && series < this.yValueLabelsOn.length) {
			this.yValueLabelsOn[series] = yValueLabelsOn;
		}
		if (series == -1) {
			for (int i=0; i<this.yValueLabelsOn.length; i++) {
				this.yValueLabelsOn[i] = yValueLabelsOn;
			}
		}
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Returns true if display of the y value labels is set to on.
	 *
	 * @return the display of the y value labels.
	 */
	public boolean isYValueLabelsOn() {
		return isYValueLabelsOn(-1);
	}

	/**
	 * Returns true if display of the y value labels on the
	 * specified series is set to on.
	 *
	 * If series is given as -1, this method returns true if
	 * any one series has yvalues labels on, or false if 
	 * y value labels are set to off on each and every series.
	 *
	 * @param series index of series to be checked, or -1 for
	 * all series
	 * @return the display of the y value labels.
	 */
	public boolean isYValueLabelsOn(int series) {
		if (series >= 0 && series < yValueLabelsOn.length) {
			return yValueLabelsOn[series];
		}
		if (series == -1) {
			for (int i=0; i<yValueLabelsOn.length; i++) {
				if (yValueLabelsOn[i]) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Set the valueLabelStyle. When value labels are displayed,
	 * the styles can be:
	 * <ul>
	 * <li> CENTER: the labels are centered on the value grid line.
	 * <li> OVER: the labels are over the value grid line.
	 * <li> UNDER: the labels are below the value grid line.
	 * <li> FLOATING: the value labels always float on their series
	 * and are visible when the particular series is selected
	 * </ul> 
	 */
	public void setValueLabelStyle(int valueLabelStyle) {
		// Only these four styles are accepted. BELOW, SIDE and the other positions are rejected.
		switch (valueLabelStyle) {
			case CENTER:
			case OVER:
			case UNDER:
			case FLOATING:
				if (valueLabelStyle != this.valueLabelStyle) {
					this.valueLabelStyle = valueLabelStyle;
					autoRepaint();
				}
				break;
			default:
				throw new IllegalArgumentException(
					"Invalid valueLabelStyle: " + valueLabelStyle);
		}
	}

	/**
	 * Returns the style used to display the chart labels.
	 * @return the style by which the value labels are displayed.
	 */
	public int getValueLabelStyle() {
		return valueLabelStyle;
	}

	/**
	 * Determines if the floating labels are displayed on the legend or
	 * not. 
	 * @param floatingOnLegendOn true enables, false disables, floating 
	 * labels on legend.
	 */
	public void setFloatingOnLegendOn(boolean floatingOnLegendOn) {
		this.floatingOnLegendOn = floatingOnLegendOn;
		autoRepaint();
	}

	/**
	 * Returns true if floating labels are displayed on the legend, 
	 * otherwise false.
	 * @return floatingOnLegendOn true if floating labels are displayed 
	 * on legend.
	 */
	public boolean isFloatingOnLegendOn() {
		return floatingOnLegendOn;
	}

	/**
	 * Displays the floating label of a specific sample and repaints
	 * the chart.
	 *
	 * @param series the series of the sample for which to
	 * display the floating label
	 * @param sample the sample from which the label text is picked
	 */
	public void displayFloatingLabel(int series, int sample) {
		// Calls repaint directly, so the label is shown even with automatic repainting off.
		this.floatingSample = sample;
		this.floatingSeries = series;
		repaint();
	}

	/**
	 * Returns the x,y coordinates for the specified sample.
	 * 
	 * @param series the series 
	 * @param sample the sample 
	 * @return the point of the sample for which the coordinates are
	 * returned
	 */
	public Point getSamplePoint(int series, int sample) {
		// The renderer takes the sample before the series.
		return ((PlotterChartRenderer)renderer).getSampleCenter(
			sample, series);
	}

	public void setXUpperRange(double value) {
                // sign becomes true when the new upper bound moves to the other side of the lower
                // bound, which flips the axis direction. The visible window is then reset to the
                // new bound.
                boolean sign=false;
		sign|=(xUpperRange>xLowerRange&&value<xLowerRange);
		sign|=(xUpperRange<xLowerRange&&value>xLowerRange);
		this.xUpperRange = value;
		// Otherwise the visible upper bound can only shrink toward the new limit. With lower 0,
		// upper 100 and current upper 80: setting 60 gives 60. Setting 120 keeps 80 while the x
		// range adjuster is on, and gives 120 when it is off.
		if (xUpperRange >= xLowerRange) {
			this.xCurrentUpperRange =
				Math.min(this.xCurrentUpperRange, value);
		} else {
			this.xCurrentUpperRange =
				Math.max(this.xCurrentUpperRange, value);
		}
                // Index 3 is the x axis range adjuster.
                if(rangeAdjusterOn[3]==false||sign)
			    this.xCurrentUpperRange=value;
		autoRepaint();
	}

	public double getXUpperRange() {
		return xUpperRange;
	}

	public void setXLowerRange(double value) {
                // Mirror of setXUpperRange. A new lower bound past the upper bound resets the
                // visible lower bound; otherwise the visible lower bound can only move inward.
                boolean sign=false;
		sign|=(xLowerRange<xUpperRange&&value>xUpperRange);
		sign|=(xLowerRange>xUpperRange&&value<xUpperRange);
		this.xLowerRange = value;
		if (xUpperRange >= xLowerRange) {
			this.xCurrentLowerRange =
				Math.max(this.xCurrentLowerRange, value);
		} else {
			this.xCurrentLowerRange =
				Math.min(this.xCurrentLowerRange, value);
		}
                if(rangeAdjusterOn[3]==false||sign)
			    this.xCurrentLowerRange=value;
		autoRepaint();
	}

	public double getXLowerRange() {
		return xLowerRange;
	}

	public void setYUpperRange(double value) {
                // Same rules as setXUpperRange, using the y range adjuster at index 1.
                boolean sign=false;
		sign|=(yUpperRange>yLowerRange&&value<yLowerRange);
		sign|=(yUpperRange<yLowerRange&&value>yLowerRange);
		this.yUpperRange = value;
		if (yUpperRange >= yLowerRange) {
			this.yCurrentUpperRange =
				Math.min(this.yCurrentUpperRange, value);
		} else {
			this.yCurrentUpperRange =
				Math.max(this.yCurrentUpperRange, value);
		}
                // Index 1 is the y axis range adjuster.
                if(rangeAdjusterOn[1]==false||sign)
			    this.yCurrentUpperRange=value;
		autoRepaint();
	}

	public double getYUpperRange() {
		return yUpperRange;
	}

	public void setYLowerRange(double value) {
                // Same rules as setXLowerRange, using the y range adjuster at index 1.
                boolean sign=false;
		sign|=(yLowerRange<yUpperRange&&value>yUpperRange);
		sign|=(yLowerRange>yUpperRange&&value<yUpperRange);
		this.yLowerRange = value;
		if (yUpperRange >= yLowerRange) {
			this.yCurrentLowerRange =
				Math.max(this.yCurrentLowerRange, value);
		} else {
			this.yCurrentLowerRange =
				Math.min(this.yCurrentLowerRange, value);
		}
                if(rangeAdjusterOn[1]==false||sign)
			    this.yCurrentLowerRange=value;
		autoRepaint();
	}

	public double getYLowerRange() {
		return yLowerRange;
	}

	/**
	 * Sets the main labeling interval for the X axis (the major grid line
	 * distances).
	 *
	 * @param xRangeInterval the main labeling interval for the X axis.
	 */
	public void setXRangeInterval(double xRangeInterval) {
		this.xRangeInterval = xRangeInterval;
		autoRepaint();
	}

	/**
	 * Returns the interval used for the X axis range.
	 *
	 * @return xRangeInterval the main labeling interval for the X axis.
	 */
	public double getXRangeInterval() {
		return xRangeInterval;
	}

	/**
	 * Sets the main labeling interval for the Y axis (the major grid line
	 * distances).
	 *
	 * @param yRangeInterval the main labeling interval for the Y axis.
	 */
	public void setYRangeInterval(double yRangeInterval) {
		this.yRangeInterval = yRangeInterval;
		autoRepaint();
	}

	/**
	 * Returns the interval used for the Y axis range.
	 *
	 * @return yRangeInterval the main labeling interval for the Y axis.
	 */
	public double getYRangeInterval() {
		return yRangeInterval;
	}

	public void setXCurrentUpperRange(double value) {
		// Clamps between the visible lower bound and the full upper bound, in either axis
		// direction. With range 0..100 and current lower 20, 150 becomes 100 and 10 becomes 20.
		if (xUpperRange >= xLowerRange) {
			value = Math.min(xUpperRange, value);
			value = Math.max(xCurrentLowerRange, value);
		} else {
			value = Math.max(xUpperRange, value);
			value = Math.min(xCurrentLowerRange, value);
		}
		this.xCurrentUpperRange = value;
		autoRepaint();
	}

	public double getXCurrentUpperRange() {
		return xCurrentUpperRange;
	}

	public void setXCurrentLowerRange(double value) {
		// Clamps between the full lower bound and the visible upper bound. With range 0..100 and
		// current upper 80, -5 becomes 0 and 90 becomes 80.
		if (xUpperRange >= xLowerRange) {
			value = Math.max(xLowerRange, value);
			value = Math.min(xCurrentUpperRange, value);
		} else {
			value = Math.min(xLowerRange, value);
			value = Math.max(xCurrentUpperRange, value);
		}
		this.xCurrentLowerRange = value;
		autoRepaint();
	}

	public double getXCurrentLowerRange() {
		return xCurrentLowerRange;
	}

	public void setYCurrentUpperRange(double value) {
		// Same clamping as setXCurrentUpperRange, for the y axis.
		if (yUpperRange >= yLowerRange) {
			value = Math.min(yUpperRange, value);
			value = Math.max(yCurrentLowerRange, value);
		} else {
			value = Math.max(yUpperRange, value);
			value = Math.min(yCurrentLowerRange, value);
		}
		this.yCurrentUpperRange = value;
		autoRepaint();
	}

	public double getYCurrentUpperRange() {
		return yCurrentUpperRange;
	}

	public void setYCurrentLowerRange(double value) {
		// Same clamping as setXCurrentLowerRange, for the y axis.
		if (yUpperRange >= yLowerRange) {
			value = Math.max(yLowerRange, value);
			value = Math.min(yCurrentUpperRange, value);
		} else {
			value = Math.min(yLowerRange, value);
			value = Math.max(yCurrentUpperRange, value);
		}
		this.yCurrentLowerRange = value;
		autoRepaint();
	}

	public double getYCurrentLowerRange() {
		return yCurrentLowerRange;
	}

	/**
	 * Sets the number of decimals to use when displaying values 
	 * on the x axis range. Set this to -1 to allow determination 
	 * of the required accuracy automatically.
	 * @param decimalCount the x range decimal count
	 */
	public void setXRangeDecimalCount(int decimalCount) {
		this.xRangeDecimalCount = decimalCount;
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Gets the number of decimals that should be used when 
	 * displaying values on the x axis range.
	 * @return the x range decimal count
	 */
	public int getXRangeDecimalCount() {
		int count = this.xRangeDecimalCount;
		// For -1, the count is taken from the decimals of the full bounds as Double.toString
		// prints them, where a lone ".0" counts as none. One decimal is added when the span is at
		// most 2 at that precision. For example, 0..100 gives 0; 0..2.5 gives 1 (span 25); 0..1
		// gives 1 because a span of 1 is at most 2.
		if (count == -1) {
			String s=new StringBuffer().append(getXUpperRange()).toString();
			int index = s.lastIndexOf(".");
			int e = s.indexOf('E');
			int c1 = (e < 0 ? s.length() : e) - index - 1;
			if (c1 == 1) {
				if (s.charAt(index+1) == '0') {
					c1 = 0;
				}
			}
			if (e >= 0) {
				c1 = Math.max(0, c1 - Integer.parseInt(s.substring(e+1)));
			}
			s=new StringBuffer().append(getXLowerRange()).toString();
			index = s.lastIndexOf(".");
			e = s.indexOf('E');
			int c2 = (e < 0 ? s.length() : e) - index - 1;
			if (c2 == 1) {
				if (s.charAt(index+1) == '0') {
					c2 = 0;
				}
			}
			if (e >= 0) {
				c2 = Math.max(0, c2 - Integer.parseInt(s.substring(e+1)));
			}
			count = Math.max(c1, c2);
			double d = getXUpperRange() - getXLowerRange();
			d *= Math.pow(10, count);
			if (2 >= Math.abs(d)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets the number of decimals to use when displaying values 
	 * on the y axis range. Set this to -1 to allow determination 
	 * of the required accuracy automatically.
	 * @param decimalCount the y range decimal count
	 */
	public void setYRangeDecimalCount(int decimalCount) {
		this.yRangeDecimalCount = decimalCount;
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Gets the number of decimals that should be used when 
	 * displaying values on the y axis range.
	 * @return the y range decimal count
	 */
	public int getYRangeDecimalCount() {
	   int count = this.yRangeDecimalCount;
		// Same derivation as getXRangeDecimalCount, using the y bounds.
		if (count == -1) {
			String s=new StringBuffer().append(getYUpperRange()).toString();
			int index = s.lastIndexOf(".");
			int e = s.indexOf('E');
			int c1 = (e < 0 ? s.length() : e) - index - 1;
			if (c1 == 1) {
				if (s.charAt(index+1) == '0') {
					c1 = 0;
				}
			}
			if (e >= 0) {
				c1 = Math.max(0, c1 - Integer.parseInt(s.substring(e+1)));
			}
			s=new StringBuffer().append(getYLowerRange()).toString();
			index = s.lastIndexOf(".");
			e = s.indexOf('E');
			int c2 = (e < 0 ? s.length() : e) - index - 1;
			if (c2 == 1) {
				if (s.charAt(index+1) == '0') {
					c2 = 0;
				}
			}
			if (e >= 0) {
				c2 = Math.max(0, c2 - Integer.parseInt(s.substring(e+1)));
			}
			count = Math.max(c1, c2);
			double d = getYUpperRange() - getYLowerRange();
			d *= Math.pow(10, count);
			if (2 >= Math.abs(d)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Sets the x-axis visible on or off. 
	 * @param xAxisOn true turns the x-axis on, 
	 * false turns it off. 
	 */
	public void setXAxisOn(boolean xAxisOn) {
		this.xAxisOn = xAxisOn;
		autoRepaint();
	}

	/**
	 * Returns true if the x-axis is visible, otherwise false.
	 * @return xAxisOn true if the x-axis is visible, otherwise false.
	 */
	public boolean isXAxisOn() {
		return this.xAxisOn;
	}

	/**
	 * Sets the color of the x axis.
	 * @param fg the color of the axis.
	 */
	public void setXAxisColor(Color fg) {
		xAxisColor = fg;
		autoRepaint();
	}

	/**
	 * Returns the color of the x axis
	 * @return fg the color of the axis.
	 */
	public Color getXAxisColor() {
		return xAxisColor;
	}

	/**
	 * Sets the color of the y axis.
	 * @param fg the color of the axis.
	 */
	public void setYAxisColor(Color fg) {
		yAxisColor = fg;
		autoRepaint();
	}

	/**
	 * Returns the color of the y axis.
	 * @return fg the color of the axis.
	 */
	public Color getYAxisColor() {
		return yAxisColor;
	}


	/**
	 * Sets the y-axis visible on or off. 
	 * @param yAxisOn true turns the y-axis on, 
	 * false turns it off. 
	 */
	public void setYAxisOn(boolean yAxisOn) {
		this.yAxisOn = yAxisOn;
		autoRepaint();
	}

	/**
	 * Returns true if the y-axis is visible, otherwise false.
	 * @return yAxisOn true if the y-axis is visible, otherwise false.
	 */
	public boolean isYAxisOn() {
		return this.yAxisOn;
	}

	/**
	 * Sets the specified range on or off.
	 * @param range range to turn on or off, from 0 to 3
	 * @param visible false to turn range off, true to turn on
	 */
	public void setRangeOn(int range, boolean visible) {
		if (range < rangeOn.length) {
			this.rangeOn[range] = visible;
			this.needGraphBounds = true;
			autoRepaint();
		}
	}

	/**
	 * Returns true if the specified range is visible.
	 * @param range the range in question
	 */
	public boolean isRangeOn(int range) {
		if (range < this.rangeOn.length) {
			// A negative range reads range 0.
			return this.rangeOn[Math.max(0, range)];
		}
		return false;
	}

	/**
	 * Sets the color of the range labels.
	 * @param range range for which the color is set.
	 * @param fg the range label color, or null for the foreground color.
	 */
	public void setRangeColor(int range, Color fg) {

		// Do not allow negative range.
		range = Math.max(0, range);

		// Check range bounds.
		if (range < rangeColors.length) {
			// A null color stores the foreground as it is now, so a later setForeground does not
			// change it. A negative range becomes 0, and a range past the end is ignored.
			this.rangeColors[range] = (fg == null) ? getForeground() : fg;
		}
		autoRepaint();
	}

	/**
	 * Returns the color of the range labels.
	 * @param range the range in question.
	 * @return fg the range label color.
	 */
	public Color getRangeColor(int range) {
		// The index is clamped into the array, so -1 reads range 0 and 9 reads the last range.
		range = Math.min(rangeColors.length-1, Math.max(0, range));
		return (rangeColors[range] == null) ?
			getForeground() : 
			rangeColors[range];
	}

	/**
	 * Sets the x value grid lines on or off.
	 * @param xValueLinesOn true sets the lines on, false sets them 
	 * off. 
	 */
	public void setXValueLinesOn(boolean xValueLinesOn) {
		this.xValueLinesOn = xValueLinesOn;
		autoRepaint();
	}

	/**
	 * Returns true if the x value grid lines are set on, otherwise false.
	 * @return xValueLinesOn true if the x value grid lines are set on.
	 */
	public boolean isXValueLinesOn() {
		return this.xValueLinesOn;
	}

	/**
	 * Sets the y value grid lines on or off.
	 * @param yValueLinesOn true sets the lines on, false sets them 
	 * off. 
	 */
	public void setYValueLinesOn(boolean yValueLinesOn) {
		this.yValueLinesOn = yValueLinesOn;
		autoRepaint();
	}

	/**
	 * Returns true if the y value grid lines are set on, otherwise false.
	 * @return yValueLinesOn true if the y value grid lines are set on.
	 */
	public boolean isYValueLinesOn() {
		return yValueLinesOn;
	}

	/**
	 * Sets the color of the x value grid lines. 
	 * @param xValueLinesColor color of the x value grid lines. 
	 * If null, the default light color is set.
	 */
	public void setXValueLinesColor(Color xValueLinesColor) {
		this.xValueLinesColor = xValueLinesColor;
		autoRepaint();
	}

	/**
	 * Returns the color of the x value grid lines. 
	 */
	public Color getXValueLinesColor() {
		return (xValueLinesColor == null) ?
			new Color(208, 208, 208) :
			xValueLinesColor;
	}

	/**
	 * Sets the color of the y value grid lines. 
	 * @param yValueLinesColor color of the y value grid lines. 
	 * If null, the default light color is set.
	 */
	public void setYValueLinesColor(Color yValueLinesColor) {
		this.yValueLinesColor = yValueLinesColor;
		autoRepaint();
	}

	/**
	 * Returns the color of the y value grid lines. 
	 */
	public Color getYValueLinesColor() {
		return (yValueLinesColor == null) ? 
			new Color(208, 208, 208) :
			yValueLinesColor;
	}

	/**
	 * Sets a value line, or removes a value line.
	 * @param key target key
	 * @param value target value (y-value)
	 * @param color The color of the target value line or null
	 * to remove the line
	 */
	public void setTargetValueLine(String key, double value, 
		Color color, int style) {

		// A null color removes the line. All four tables share the key, and targetValueLines maps
		// each key to itself.
		if (color == null) {
			this.targetValueLines.remove(key);
			this.targetValues.remove(key);
			this.targetColors.remove(key);
			this.targetStyles.remove(key);
		} else {
			this.targetValueLines.put(key, key);
			this.targetValues.put(key, new Double(value));
			this.targetColors.put(key, color);
			this.targetStyles.put(key, new Integer(style));
		}
		this.needGraphBounds = true;
		autoRepaint();
	}

	String targetLabel(String key) {

		// Determine the label string.
		String label = "";
		// Expects the key to have been set with setTargetValueLine. The value uses the y range
		// decimals and the rangeLabelPrefix and rangeLabelPostfix labels. With key "goal", value
		// 50 and 0 decimals, LEFT gives "goal 50" and RIGHT gives "50 goal". An unknown style
		// gives an empty label.
		int style = ((Integer)targetStyles.get(key)).intValue();
		double value = ((Double)targetValues.get(key)).doubleValue();
		String valueStr = formatNumber(value, 
			getYRangeDecimalCount());
		if (getLabel("rangeLabelPrefix") != null) {
			valueStr = getLabel("rangeLabelPrefix") + valueStr;
		}
		if (getLabel("rangeLabelPostfix") != null) {
			valueStr = valueStr + getLabel("rangeLabelPostfix");
		}
		switch (style) {
 			case TARGET_LINE_NO_LABEL:
				label = "";
				break;
			case TARGET_LINE_ID_LABEL:
				label = key;
				break;
			case TARGET_LINE_VALUE_LABEL:
				label = valueStr;
				break;
			case TARGET_LINE_ID_AND_VALUE_LABEL:
				if (targetLabelsPosition == LEFT) {
					label = key + " " + valueStr;
				} else {
					label = valueStr + " " + key;
				}
				break;
		}
		return label;
	}

	/**
	 * Sets the target labels position, in cases where target label style
	 * contains both the target label id and the value label.
	 *
	 * @param labelsPosition target label position, LEFT or RIGHT. Other
	 * values are clamped to this range.
	 */
	public void setTargetLabelsPosition(int labelsPosition) {
		// Clamps the value, so 2 becomes RIGHT and -3 becomes LEFT.
		targetLabelsPosition = Math.min(RIGHT, Math.max(LEFT, labelsPosition));
		needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns the target labels position. Possible values are RIGHT or
	 * LEFT.
	 */
	public int getTargetLabelsPosition() {
		return targetLabelsPosition;
	}

	/**
	 * Overrides Component.setBackground() method.
	 */
	public void setBackground(Color bg) {
		super.setBackground(bg);
		autoRepaint();
	}

	/**
	 * Overrides Component.setForeground() method.
	 */
	public void setForeground(Color fg) {
		super.setForeground(fg);
		autoRepaint();
	}

	/**
	 * Sets the color of the chart background. 
	 * @param chartBackground the color of the chart background. 
	 */
	public void setChartBackground(Color chartBackground) {
		this.chartBackground = chartBackground;
		autoRepaint();
	}

	/**
	 * Returns the color of the chart background.
	 * @return chartBackground the color of the chart background. 
	 */
	public Color getChartBackground() {
		return this.chartBackground;
	}

	/**
	 * Sets the color of the chart foreground. 
	 * @param chartForeground the color of the chart foreground. 
	 */
	public void setChartForeground(Color chartForeground) {
		this.chartForeground = chartForeground;
		autoRepaint();
	}

	/**
	 * Returns the color of the chart foreground.
	 * @return chartForeground the color of the chart foreground. 
	 */
	public Color getChartForeground() {
		return this.chartForeground;
	}

	/**
	 * Sets the background image for the grid area. 
	 */
	public void setGridImage(String imageFile) {
		gridImage = imageFile;
		autoRepaint();
	}

	/**
	 * Returns the used grid image, if any.
	 */
	public String getGridImage() {
		return gridImage;
	}

	/**
	 * Sets the maximum number of values to display on the x axis 
	 * range. This option is useful when you don't want the x axis 
	 * range values to collide with each other. If you set this to 
	 * -1 the number of values displayed is defined by the 
	 * chart, otherwise the chart will try to display only the 
	 * specified number of values.
	 */
	public void setXMaxValueLineCount(int maxValueLineCount) {
		if (maxValueLineCount != this.xMaxValueLineCount) {
			// -1 and below are stored as Integer.MAX_VALUE, meaning no limit.
			if (maxValueLineCount > -1) {
				this.xMaxValueLineCount = maxValueLineCount;
			} else {
				this.xMaxValueLineCount = Integer.MAX_VALUE;
			}
			autoRepaint();
		}
	}

	/**
	 * Returns the maximum number of values to display on the x 
	 * axis range.
	 */
	public int getXMaxValueLineCount() {
		if (this.xMaxValueLineCount != Integer.MAX_VALUE) {
			return this.xMaxValueLineCount;
		} else {
			return -1;
		}
	}

	/**
	 * Sets the maximum number of values to display on the y axis 
	 * range. This option is useful when you don't want the y axis
	 * range values to collide with each other. If you set this to 
	 * -1 the number of values displayed is defined by the 
	 * chart, otherwise the chart will try to display only the 
	 * specified number of values.
	 */
	public void setYMaxValueLineCount(int maxValueLineCount) {
		if (maxValueLineCount != this.yMaxValueLineCount) {
			if (maxValueLineCount > -1) {
				this.yMaxValueLineCount = maxValueLineCount;
			} else {
				this.yMaxValueLineCount = Integer.MAX_VALUE;
			}
			autoRepaint();
		}
	}

	/**
	 * Returns the maximum number of values to display on the y axis 
	 * range.
	 */
	public int getYMaxValueLineCount() {
		if (this.yMaxValueLineCount != Integer.MAX_VALUE) {
			return this.yMaxValueLineCount;
		} else {
			return -1;
		}
	}

	/**
	 * Enables or disables the range adjuster of the specified range.
	 */
	public void setRangeAdjusterOn(int range, boolean adjusterOn) {
		// Out-of-range indexes are clamped into 0..3.
		range = Math.min(rangeAdjusterOn.length-1, Math.max(0, range));
		rangeAdjusterOn[range] = adjusterOn;
		// Turning an adjuster off restores the visible window to the full range.
		if (!adjusterOn) {
			// Index 1 is the y axis, index 3 the x axis.
			if (range == 1) {
				setYCurrentUpperRange(getYUpperRange());
				setYCurrentLowerRange(getYLowerRange());
			} else if (range == 3) {
				setXCurrentUpperRange(getXUpperRange());
				setXCurrentLowerRange(getXLowerRange());
			}
		}
		this.needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Returns true if the range adjuster of the specified range is 
	 * enabled, otherwise false.
	 */
	public boolean isRangeAdjusterOn(int range) {
		range = Math.min(rangeAdjusterOn.length-1, Math.max(0, range));
		return rangeAdjusterOn[range];
	}


	/**
	 * turns chart zoom on or off
	 */
	public void setZoomOn(boolean zoomOn) {
		this.zoomOn = zoomOn;
		autoRepaint();
	}

	/**
	 * Returns true if chart zoom is turned on, otherwise false
	 */
	public boolean isZoomOn() {
		return this.zoomOn;
	}

	/**
	 * Sets the insets for the grid area.
	 */
	public void setGraphInsets(int top, int left, int bottom, int right) {
		graphInsets.top = top;
		graphInsets.left = left;
		graphInsets.bottom = bottom;
		graphInsets.right = right;
		needGraphBounds = true;
		autoRepaint();
	}

	public Insets getGraphInsets() {
		if (graphInsets != null) {
			return graphInsets;
		}
		return new Insets(-1, -1, -1, -1);
	}

	/**
	 * Sets the grid adjustment feature on or off for specified axis 
	 * ordinal.
	 *
	 * @param axisOrdinal Axis ordinal that defines the axis for
	 * which the status is set.
	 * @param on true if grid adjustment is enabled for this axis,
	 * false otherwise
	 */
	public void setGridAdjustmentOn(int axisOrdinal, boolean on) {
		if (axisOrdinal >= 0 && axisOrdinal < gridAdjustmentOn.length) {
			gridAdjustmentOn[axisOrdinal] = on;
		}
	}

	/**
	 * Returns true if grid adjustment is on for specified axis, 
	 * otherwise false.
	 *
	 * @param axisOrdinal Axis ordinal that defines the axis for
	 * which the status is returned.
	 * @return true if grid adjustment is enabled for this axis,
	 * false otherwise
	 */
	public boolean isGridAdjustmentOn(int axisOrdinal) {
		if (axisOrdinal >= 0 && axisOrdinal < gridAdjustmentOn.length) {
			return gridAdjustmentOn[axisOrdinal];
		}
		return false;
	}

	public void addImage(String key, Image image) {
		if (key != null) {
			// Blocks until the image is loaded. waitForAll also waits for every image added to the
			// shared tracker earlier. On interrupt the image stays stored. A null image removes
			// the key.
			try {
				if (image != null) {
					images.put(key, image);

					// Track the image.
					mediaTracker.addImage(image, 0);
					mediaTracker.waitForAll();

				} else {
					images.remove(key);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads an image file for use in the chart and waits until it
	 * has been loaded.
	 *
	 * @return an image representing the image file
	 */
	public Image loadImage(String fileName) {
		if (fileName == null) {
			return null;
		}
		// Each call uses a fresh tracker with a random id. An interrupt only logs, and the
		// returned image may still be loading.
		Toolkit tk = Toolkit.getDefaultToolkit();
		Image image = tk.getImage(fileName);
		MediaTracker mt = new MediaTracker(this);
		int id = (int)(Math.random() * Integer.MAX_VALUE);
		mt.addImage(image, id);
		try {
			mt.waitForID(id);
		} catch (InterruptedException e) {
			System.out.println("Could not load image: " + fileName);
		}
		return image;
	}

	public Image getImage(String key) {
		return (Image)images.get(key);
	}

/**
 * Turns automatic repainting of the chart on or off.
 * By default any change to the chart's attributes results in the chart
 * being automatically refreshed. If you plan to make several updates to
 * the chart before showing it, you can save processing time by turning
 * automatic repainting off with this method.
 */
public void setAutomaticRepaintOn(boolean on) {
	this.automaticRepaintOn = on;
}

public boolean isAutomaticRepaintOn() {
	return this.automaticRepaintOn;
}

	/**
	 * Sets the precision (number of decimals after the decimal
	 * mark) to which the x values are rounded off when they
	 * are displayed. The value -1 can be used to set the precision 
	 * automatically. If the seriesIndex value is -1, then
	 * this setting is set for all series.
	 */
	public void setXValueDecimalCount(int seriesIndex, int decimals) {
		if (seriesIndex == -1) {
			for (int i=0; i<xValueDecimalCounts.length; i++) {
				xValueDecimalCounts[i] = decimals;
			}
		} else if (seriesIndex >= 0 && 
			seriesIndex < xValueDecimalCounts.length) {
			xValueDecimalCounts[seriesIndex] = decimals;
		}
		autoRepaint();
	}

	public int getXValueDecimalCount(int seriesIndex) {
		// -1 defers to the range decimal count, and an invalid index gives 0.
		int xdecimals = 0;
		if (seriesIndex >= 0 && seriesIndex < xValueDecimalCounts.length) {
			xdecimals = xValueDecimalCounts[seriesIndex];
		}
		if (xdecimals == -1) {
			xdecimals = getXRangeDecimalCount();
		}
		return xdecimals;
	}

	/**
	 * Sets the precision (number of decimals after the decimal
	 * mark) to which the y values are rounded off when they
	 * are displayed. The value -1 can be used to set the precision 
	 * automatically. If the seriesIndex value is -1, then
	 * this setting is set for all series.
	 */
	public void setYValueDecimalCount(int seriesIndex, int decimals) {
		if (seriesIndex == -1) {
			for (int i=0; i<yValueDecimalCounts.length; i++) {
				yValueDecimalCounts[i] = decimals;
			}
		} else if (seriesIndex >= 0 &&
			seriesIndex < yValueDecimalCounts.length) {
			yValueDecimalCounts[seriesIndex] = decimals;
		}
		autoRepaint();
	}

	/**
	 * Returns the y value display precision of a series.
	 */
	public int getYValueDecimalCount(int seriesIndex) {
		int ydecimals = 0;
		if (seriesIndex >= 0 && seriesIndex < yValueDecimalCounts.length) {
			ydecimals = yValueDecimalCounts[seriesIndex];
		}
		if (ydecimals == -1) {
			ydecimals = getYRangeDecimalCount();
		}
		return ydecimals;
	}

	/**
	 * Adds a item listener to the chart. 
	 */
	public void addItemListener(ItemListener l) {
		// A Vector allows duplicates, so a listener added twice is notified twice, and each
		// removal drops one occurrence.
		if (l != null) {
			itemListeners.addElement(l);
		}
	}

	/**
	 * Removes a item listener from the chart. 
	 */
	public void removeItemListener(ItemListener l) {
		if (l != null && itemListeners != null) {
			itemListeners.removeElement(l);
		}
	}

	/**
	 * Sets the preferred size of the chart.
	 */
	public void setPreferredSize(int width, int height) {
		// Neither repaints nor triggers a new layout.
		preferredSize.width = width;
		preferredSize.height = height;
	}

	/**
	 * Overrides the getPreferredSize() method of Component.
	 * You should not call this directly.
	 */
	public Dimension getPreferredSize() {
		// Returns a copy, so callers cannot change the stored size.
		return new Dimension(preferredSize);
	}

	/**
	 * Overrides the getMinimumSize() method of Component.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(100, 70);
	}

	/**
	 * Returns an image of the chart with given dimensions.
	 */
	public Image getImage(int width, int height) {
		// Renders by resizing this component, painting into the offscreen image, then restoring
		// the old size. The restore runs even when no image could be made. Sizes below 1 become 1.
		width = Math.max(1, width);
		height = Math.max(1, height);
		Dimension size = getSize();
		Image image = createImage(width, height);
		if (image != null) {
			Graphics g = image.getGraphics();
			if (g != null) {
				setSize(width, height);
				paint(g);
				g.dispose();
			}
		}
		setSize(size.width, size.height);
		return image;
	}

	private Class bufferedImageClass;
	private Constructor bufferedImageConstructor;
	private boolean bufferedImageChecked;
	private int    bufferedImageType;

	/**
	 * Returns a new image, where this returns an instance of BufferedImage if
	 * possible
	 */
	public java.awt.Image createImage(int width, int height) {
		// BufferedImage is reached through reflection so this also runs on 1.1 runtimes, where the
		// lookup is skipped. The lookup runs once and its result is cached. Images are created as
		// TYPE_INT_RGB.
		boolean shouldCheck = !System.getProperty("java.version").
			startsWith("1.1");
		if (shouldCheck) {
			if (!bufferedImageChecked) {
				try {
					bufferedImageClass = Class.forName
						("java.awt.image.BufferedImage");
					Class[] constructParms = {Integer.TYPE,
						Integer.TYPE, Integer.TYPE};
					bufferedImageConstructor = bufferedImageClass.
						getConstructor(constructParms);
					Field fld = bufferedImageClass.getField
						("TYPE_INT_RGB");
					bufferedImageType = fld.getInt(null);
				} catch (ClassNotFoundException e) {
					// Intentionally empty
				} catch (NoSuchMethodException e) {
					bufferedImageClass = null;
				} catch (NoSuchFieldException e) {
					// Intentionally empty
				} catch (IllegalAccessException e) {
					// Intentionally empty
				}
				bufferedImageChecked = true;
			}
		} else {
			bufferedImageChecked = true;
		}
		width = Math.max(1, width);
		height = Math.max(1, height);
		Image image = null;
		if (bufferedImageClass != null) {
			try {
				Object[] constructArgs = new Object[] {
					new Integer(width),
					new Integer(height),
					new Integer(bufferedImageType)};
				image = (Image)bufferedImageConstructor.
					newInstance(constructArgs);
			} catch (InstantiationException e) {
				image = null;
			} catch (IllegalAccessException e) {
				image = null;
			} catch (InvocationTargetException e) {
				image = null;
			}
		}
		// Component.createImage returns null while the component is not displayable. In that case
		// a hidden Frame gets a peer just long enough to create the image, and the Frame object is
		// kept for reuse.
		if (image == null) {
			image = super.createImage(width, height);
			if (image == null) {
				if (frame == null) {
					frame = new Frame();
				}
				frame.addNotify();
				image = frame.createImage(width, height);
				frame.removeNotify();
			}
		}
		return image;
	}

	/**
	 * Used internally
	 */
	public java.awt.Image createImage_oldstyle(int width, int height) {
		// Same fallback as createImage, without trying BufferedImage.
		width = Math.max(1, width);
		height = Math.max(1, height);
		Image image = super.createImage(width, height);
		if (image == null) {
			if (frame == null) {
				frame = new Frame();
			}
			frame.addNotify();
			image = frame.createImage(width, height);
			frame.removeNotify();
		}
		return image;
	}

    protected int checkSelection(Point mousePoint) {

		// Returns a series index or -1, and updates floatingSeries and floatingSample as a side
		// effect. They are left untouched when there are no graph bounds yet.
		if (mousePoint == null || getGraphBounds() == null) {
			return -1;
		}
		
		// Clear the floating sample and series.
		floatingSample = -1;
		floatingSeries = -1;
		int seriesCount = getSeriesCount();

		// Check if a legend element was selected.

		int legendElement = legendRenderer.
			getSelectedElement(mousePoint, legend);
		// A legend hit wins over samples and leaves floatingSample at -1. Callers use that to tell
		// a legend hit from a sample hit.
		if (legendElement >= 0) {
			floatingSeries = legendElement;
			return floatingSeries;
		}

		// Check all data samples.
		for (int series=0; series<seriesCount; series++) {
			for (int i=0; i<plots[series].length; i++) {
				// The hit area is a square around the point centre with a half-width of half the
				// plot size, but at least 2 pixels. Size 7 gives r 3 (a 7 by 7 box), and size 0 or
				// 1 gives r 2. A per-plot size above 0 overrides the series size.
				int plotSize = Math.max(1, this.plotSize[series]);
				if (i < plotSizes[series].length &&
					plotSizes[series][i] > 0) {
					plotSize = plotSizes[series][i];
				}
				int r = plotSize / 2;
				r = Math.max(r, 2);
				Point p =
				((PlotterChartRenderer)renderer).toScreenPoint
					(
					plots[series][i][0],
					plots[series][i][1],
					getGraphBounds()
					);
					boolean inside = (mousePoint.x >= p.x - r &&
				mousePoint.x <= p.x + r);
				inside &= (mousePoint.y >= p.y - r &&
				mousePoint.y <= p.y + r);
				// The first match in series order, then sample order, wins. With overlapping
				// points, the lowest series index is reported.
				if (inside) {
					floatingSample = i;
					floatingSeries = series;
					return floatingSeries;
				}
			}
		}
		return -1;
    }

	/**
	 * Sets or clears the selection of the specified series and sample,
	 * notifying the item listeners.
	 */
	public void setSelection(int series, int sample, boolean selected) {
		setSelection(series, sample, selected, false, true);
	}

	public void setSelection(int series, int sample, boolean selected, 
		boolean legendElement) {
		setSelection(series, sample, selected, false, legendElement);
	}

	public void setSelection(int series, int sample, boolean selected, 
		boolean toggle, boolean legendElement) {

		// Clear current selection, if any.
		for (int i=0; i<legendSelection.length; i++) {
			legendSelection[i] = false;
		}

		// -1/-1 clears the current selection. Listeners get DESELECTED with the previous {series,
		// sample} pair only when legendElement is true.
		if (series == -1 && sample == -1 && 
			(selectedSeries != -1 || selectedSample != -1)) {
			if (legendElement) {
				int[] sample_series = new int[] {selectedSeries, selectedSample};
				fireItemEvent(this, ItemEvent.DESELECTED, sample_series);
			}
			selectedSample = -1;
			selectedSeries = -1;
		} else if ((sample >= -1 || series >= -1) && selected) {
			if (legendElement && selectedSeries != -1 && 
				selectedSeries != series) {
				int[] sample_series = new int[] {selectedSeries, selectedSample};
				fireItemEvent(this, ItemEvent.DESELECTED, sample_series);
			}
			if (legendElement) {
				int[] sample_series = new int[] {series, sample};
				fireItemEvent(this, ItemEvent.SELECTED, sample_series);
			}
			selectedSample = sample;
			selectedSeries = series;
		}

		if (series >= 0 && series < legendSelection.length) {
			legendSelection[series] = selected;
		}
		autoRepaint();
	}

	/**
	 * Returns the index of the currently selected series, or -1
	 */
	public int getSelectedSeries() {
		return selectedSeries;
	}

	/**
	 * Returns the index of the currently selected sample, or -1;
	 */
	public int getSelectedSample() {
		return selectedSample;
	}

	public boolean isSelected(int element) {
		// Compares only with the selected series; the sample is not considered.
		if (element >= 0) {
			if (element == selectedSeries) {
				return true;
			}
		}
		return false;
	}

	public Object[] getSelectedObjects() {
		// Always null. The selection is reported through getSelectedSeries, getSelectedSample and
		// the int[] item of the ItemEvents.
		return null;
	}

/**
 * Converts a comma-separated or other delimited string values to 
 * a String array.
 * <p>
 * For example, if tokenDelimiter is comma, and tokenValue is 1, 2 and 3,
 * you could use that like this:
 * <BLOCKQUOTE><PRE>
 * String tokenValue = "1, 2, 3";
 * String[] tokenizedValues = getStringValues(tokenValue, ",");
 * <em>// Now tokenizedValues is [1, 2, 3]</em>
 * </PRE></BLOCKQUOTE>
 *
 * Separators also in the beginning or end of the string do affect
 * the returned values. This means that:
 *
 * <BLOCKQUOTE><PRE>
 * tokenValue = ", one, two,";
 * tokenizedValues = getStringValues(tokenValue, ",");
 * <em>// Now tokenizedValues is ["", "one", "two", ""]</em>
 * </PRE></BLOCKQUOTE>
 */
public static String[] getStringValues(String token, String delimiters) {
	// The whole delimiters string is one separator matched as a unit, not a set of characters;
	// null means ",". A token without the separator is returned as one value and is not trimmed,
	// while split values are trimmed with trimLines.
	if (delimiters == null) {
		delimiters = ",";
	}
	String[] vals = null;
	if (token == null) {
		vals = new String[0];
	} else if (token.indexOf(delimiters) != -1) {
		int len = token.length();
		int delimLen = delimiters.length();
		// The first pass only counts values. A separator at the very end adds one trailing empty
		// value and ends the scan, so ", one, two," counts 4.
		int count = 1;
		int pos = 0;
		while (pos >= 0) {
			pos = token.indexOf(delimiters, pos);
			if (pos == -1 || pos == len - delimLen) {
				if (pos == len - delimLen) {
					pos = -1;
					count++;
				}
			} else {
				pos += delimLen;
				count++;
			}
		}

		// Construct the values.
		vals = new String[count];
		boolean empty;
		int startPos = 0;
		for (int i=0; i<count; i++) {

			// If two delimiters in a row then the value is "".
			empty = false;
		   // A separator right at startPos means an empty value, either at the start or between
		   // two separators in a row.
		   if (startPos < len && 
				token.charAt(startPos) == delimiters.charAt(0)) {
				empty = true;
				for (int j=1; j<delimLen; j++) {
					if (token.charAt(startPos + j) != 
						delimiters.charAt(j)) {
						empty = false;
					}
				}
			}
			if (empty) {
				vals[i] = "";
				startPos += delimLen;
			} else {
				// The search starts at startPos+1 because a separator at startPos was handled
				// above. A result of -1 means no further separator, so the rest of the string is
				// taken.
				int tmpPos = token.indexOf(delimiters, startPos+1);
				if (tmpPos > 0) {
					vals[i] = token.substring
						(startPos,
						tmpPos);
				} else {
					vals[i] = token.substring
						(startPos);
				}
				vals[i] = trimLines(vals[i]);
				startPos = tmpPos + delimLen;
			}
		}
	} else {
		vals = new String[] {token};
	}
	return vals;
}

	/**
	 * Trims the string, except for the line separators, which 
	 * are maintained. This can be used to normalize the string;
	 */
	static String trimLines(String value) {

		// Do not attempt to trim null objects.
		if (value == null) {
			return null;
		}

		// Handle the simple case separately.
		if (value.indexOf("\n") == -1) {
			// Without line breaks this is a plain trim.
			return value.trim();
		}
		int len = value.length();

		// Trim the value manually.
		int start = 0;
		int end = len;
		// Strips spaces and control characters at both ends but stops at '\n'. So "  a\n " becomes
		// "a\n", and leading or trailing line breaks survive.
		while (start <  end && 
			(value.charAt(start) <= ' ' && value.charAt(start) != '\n')) {
			start++;
		}
		while (start <  end && 
			(value.charAt(end-1) <= ' ' && value.charAt(end-1) != '\n')) {
			end--;
		}
		if (start > 0 || end < value.length()) {
			value = value.substring(start, end);
		}
		return value;
	}

	/**
	 * Sets external graphics to use for chart drawing.
	 *
	 * @param graphics External graphics.
	 * @param image External image, or null if there is none.
	 */
	public void setExternalGraphics(Graphics graphics, Image image) {
		renderer.setExternalGraphics(graphics, image);
		autoRepaint();
	}

	/**
	 * Removes the external graphics set with setExternalGraphics.
	 */
	public void removeExternalGraphics() {
		renderer.removeExternalGraphics();
		autoRepaint();
	}

	public void autoRepaint() {
		// Every setter repaints through here. With automatic repainting off, callers must call
		// repaint themselves.
		if (automaticRepaintOn) {
			repaint();
		}
	}

	Dimension getImageSize(String imageId) {
	  // Returns 0 by 0 for an unknown id. Image.getWidth and getHeight return -1 while the
	  // dimensions are not yet known.
	  Dimension size = new Dimension(0, 0);
		if (imageId != null) {
			Image image = (Image)images.get(imageId);
			if (image != null) {
				size.width = image.getWidth(this);
				size.height = image.getHeight(this);
			}
		}
		return size;
	}

	/**
	 * Sets the 1000 separator.
	 */
	public void setThousandsDelimiter(String delimiter) {
		thousandsDelimiter = delimiter;
		// Values longer than one character keep only the first character, so ", " becomes ",". The
		// exception is "off" in any case and spacing, which is normalized to "off" and turns
		// grouping off. A single space is kept so it is not trimmed away.
		if (thousandsDelimiter != null && thousandsDelimiter.length() > 1
			&& !thousandsDelimiter.trim().equalsIgnoreCase("off")) {
			thousandsDelimiter = thousandsDelimiter.substring(0, 1);
		} else if (thousandsDelimiter != null && !thousandsDelimiter.equals(" ")) {
			thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();
		}
		autoRepaint();
	}

	public String getThousandsDelimeter() {
		return thousandsDelimiter;
	}

	/**
	 * Sets the locale to use in numeric formats.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
		// With a locale set, formatNumber uses this format for the whole result.
		if (locale != null) {
			this.numberFormat = NumberFormat.getInstance(locale);
		} else {
			this.numberFormat = NumberFormat.getInstance();
		}
	}

	/**
	 * Returns the locale in use, or the default locale if no
	 * specific locale has been set.
	 */
	public Locale getLocale() {
		// Falls back to the default locale rather than to a parent component's locale.
		if (locale != null) {
			return locale;
		}
		return Locale.getDefault();
	}

	/**
	 * Formats number to a string of definite accuracy. 
	 * This uses the number formatting from the java.text package.
	 * @param d the value to convert
   * @param decimals the number of decimals to round off the value
	 */
	synchronized public String formatNumber(double d, int decimals) {

		// Synchronized because every path changes the shared numberFormat (fraction digits,
		// grouping) before using it. When a locale is set, that locale's format does all the work
		// and thousandsDelimiter is ignored.
		if (locale != null) {
			numberFormat.setMaximumFractionDigits(decimals);
			numberFormat.setMinimumFractionDigits(decimals);
			return numberFormat.format(d);
		}

		// Without a locale, the value is first rounded half away from zero to a whole number, so
		// the short path below turns 2.5 into "3" and -2.5 into "-3".
		long ld = 0;
		if (d >= 0) {
			ld = (long)(d+0.5);
		} else {
			ld = (long)(d-0.5);
		}

		// Whole numbers below 1000 in magnitude need no grouping and are returned directly.
		if (decimals == 0 && ld < 1000 && ld > -1000) {
			return "" + ld;
		}
		long limit = (long)Math.pow(10, decimals);

		// Round to decimals.
		ld = Math.round(d * limit);

		// Adding limit pads the fraction with leading zeros. 123457 gives 57 + 100 = 157, and
		// dropping the first digit leaves ".57". A remainder of 5 would give "105" and so ".05".
		long last=(Math.abs(ld)%limit)+limit;
		// From a million upward in magnitude the fraction is forced to zeros, e.g. ".00" for 2
		// decimals.
		if (d >= 1000000 || d <= -1000000) {
			last = limit;
		}
		String result = "";
		String tmp = "";
		if (decimals > 0) {
			tmp = "" + last;
			result = "." + tmp.substring(1);
		}
		// ld now holds only the whole-number part, 1234 in the example above.
		ld /= limit;
		// Invalid indexes fall back to series 0.
		if (thousandsDelimiter == null) {
			numberFormat.setGroupingUsed(true);
			result = numberFormat.format(ld) + result;
		} else if (thousandsDelimiter.trim().equalsIgnoreCase("off")) {
			numberFormat.setGroupingUsed(false);
			result = numberFormat.format(ld) + result;
		} else {
	  	// Groups by hand with the one-character delimiter. For 1234 and "," the group "234" is
	  	// added with the delimiter in front, then the leading 1, giving "1,234.57". Adding 1000
	  	// keeps inner groups three digits wide, so 1005 gives "1,005".
	  	long val = ld;
  		if (val > 0) {
	  		while (val >= 1) {
	  			last=(val%1000)+1000;
	  			if (last>=1000) {
	  	  		if (val >= 1000) {
			  			tmp = "" + last;
			  			result = thousandsDelimiter + 
  							tmp.substring(1) + result;
	  	  		} else {
		  				result = (val % 1000) + result;
		  			}
	  	  	} else {
	  	  		result = (val % 1000) + result;
	  	  	}
	  	  	val /= 1000;
	  	  }
	  	} else if (val < 0) {
	  		while (val <= -1) {
	  			// Subtracting 1000 pads negative groups the same way, and substring(2) drops the
	  			// sign and the extra 1. So -1005 gives "-1,005".
	  			last = (val %(long)1000) - (long)1000;
	  			if (last <= -1000) {
	   				if (val <= -1000) {
		  				tmp = "" + last;
		  				result = thousandsDelimiter +
  	  						tmp.substring(2) + result;
	  					} else {
	  	  					result = (val % 1000) + result;
	  	  				}
	  	  			} else {
	  	  				result = (val % 1000) + result;
	  	  			}
	  	  			val /= 1000;
	  			}
	  		} else if (val == 0) {
	  			result = "0" + result;
	  		}
	  	}
	  	// The whole-number part loses the sign of values between -1 and 0. For example, -0.4 with
	  	// 1 decimal leaves ld 0 and ".4", so the minus is added back to give "-0.4".
	  	if (d < 0 && ld == 0) {
	  		result = "-" + result;
	  	}

		   return result;
	}

	void putLink(String id, String url) {
		this.linkTargets.put(id, url);
	}

	void removeLink(String id) {
		this.linkTargets.remove(id);
	}

	private String buildUrlKey(String url, int series, int valueIndex) {
		// Negative indexes are left out: ("url", 2, -1) gives "url_2".
		String key = url;
		if (series >= 0) {
			key = key + "_" + series;
		}
		if (valueIndex >= 0) {
			key = key + "_" + valueIndex;
		}
		return key;
	}

private void sortPlots(int series, double[][] plot, int start, int end) {
	// In-place quicksort of the rows by column 0 (x). Columns 1 and 2 are swapped along with it,
	// so every row must be at least three wide. When series is not -1, the plotLabels of that
	// series are swapped too if both positions have labels, so labels stay with their points. Rows
	// with equal x are never swapped with each other.
	if (start < 0 || end < 0 || plot == null || plot.length <=1) {
			return; 
	}
	int start2 = start;
	int end2 = end;
	if (end>start) {
		// The pivot is the x of the middle row, copied by value before any swap.
		double first = plot[(start+end)/2][0];
		while (start2 <= end2) {
			// The start2 < end and end2 > start bounds keep both scans inside the range even when
			// every row equals the pivot.
			while (start2 < end && plot[start2][0] < first) {
					start2++;
			}
			while (end2 > start && plot[end2][0] > first) {
					end2--;
			}
			if (start2 <= end2) {
				if (plot[start2][0] != plot[end2][0]) {

					double tmp = plot[start2][0];
					plot[start2][0] = plot[end2][0];
					plot[end2][0] = tmp; 

					tmp = plot[start2][1];
					plot[start2][1] = plot[end2][1];
					plot[end2][1] = tmp; 

					tmp = plot[start2][2];
					plot[start2][2] = plot[end2][2];
					plot[end2][2] = tmp; 

					if (series != -1 && series < plots.length && 
						start2 < plotLabels[series].length &&
						end2 < plotLabels[series].length) {
						String tmpStr = plotLabels[series][start2];
						plotLabels[series][start2] = 
							plotLabels[series][end2];
						plotLabels[series][end2] = tmpStr;
					}
				}
				start2++;
				end2--;
			}
		}
		if (start < end2) {
			sortPlots(series, plot, start, end2);
		}
		if (start2 < end) {
			sortPlots(series, plot, start2, end);
		}
	}
}

	/**
	 * Handles events.
	 */
	protected void processEvent(AWTEvent evt) {
		if (evt == null) {
			return;
		}
		// The mouse position is stored before any handler runs, so the renderer handlers and
		// checkSelection see the current point.
		if (evt instanceof MouseEvent) {
			mousePoint.x = ((MouseEvent)evt).getX();
			mousePoint.y = ((MouseEvent)evt).getY();
		}


		if (evt instanceof MouseEvent) {
			// Every mouse event resets the requested cursor to the default; handlers may ask for
			// another through setNewCursor. setCursor is called at the end only if the result
			// differs from the previous one.
			old_cursor = new_cursor;
			new_cursor = Renderer.DEFAULT_CURSOR;
			// Index 1 is the y range adjuster and index 3 the x range adjuster.
			if (rangeAdjusterOn[1] || 
				rangeAdjusterOn[3]) {
				((PlotterChartRenderer)renderer).handleAdjusterEvent
					(evt);
			}
			((PlotterChartRenderer)renderer).handleGridInsetEvent(evt);
			if (this.legendRenderer != null) {
				legendRenderer.handleLegendScrollers(evt);
			}
			// Zoom handling is skipped while a label is being dragged.
			if (zoomOn && dragged_label == null) {
				((PlotterChartRenderer)renderer).handleZoomEvent(evt);
			}
			handleCustomLabels(evt);
		}

		Dimension size = getSize();

		switch (evt.getID()) {
			// A resize invalidates bounds, calculation and rendering, and repaints even when
			// automatic repainting is off.
			case ComponentEvent.COMPONENT_RESIZED:
				needGraphBounds = true;
				needChartCalculation = true;
				needRender = true;
				repaint();
				break;
	    case MouseEvent.MOUSE_PRESSED:
				// A press while registered is set clears it. Otherwise, a press with x from 1 to 10
				// within the bottom 10 pixel rows sets it.
				if (license.registered) {
					license.registered = false;
				} else {
					if (mousePoint.x > 0 && mousePoint.x < 11) { 
						if (mousePoint.y > size.height -
							11 && mousePoint.y < size.height) {
							license.registered = true;
						}
					}
				}
				((PlotterChartRenderer)renderer).lastPressTime = 
					System.currentTimeMillis();
				break;
			case MouseEvent.MOUSE_RELEASED:
	    	if (getGraphBounds() != null) {

	      	// Note that this refers to the index of the series, 
					// not the index of the sample.
	     		int selected = checkSelection(mousePoint);

		    	// A series hit with floatingSample -1 comes from the legend and selects the whole
		    	// series; a miss clears the selection. Every branch passes legendElement true, so
		    	// item listeners are notified. An invalid selection is ignored.
		    	if (selected >= 0 && floatingSample == -1) {
						try {
							setSelection(selected, floatingSample, 
								true, true, true);
			    		repaint();
						} catch (IllegalArgumentException iae) {
							// Invalid selection is ignored.
						}
		    	} else if (selected >= 0 && floatingSample >= 0) {
						try {
							setSelection(selected, floatingSample, 
								true, true, true);
			    		repaint();
						} catch (IllegalArgumentException iae) {
							// Invalid selection is ignored.
	          }
		    	} else {
						setSelection(-1, -1, false, true, true);
			    	repaint();
		    	}
	    	}
			  break;
			case MouseEvent.MOUSE_MOVED:
	    	checkSelection(mousePoint);

	    	// Refresh display if this is a new hover point.
	    	if (this.floatingSeries != this.lastHoverSeries ||
					this.floatingSample != this.lastHoverSample) {
	    		repaint();
					this.lastHoverSeries = floatingSeries;
					this.lastHoverSample = floatingSample;
	    	}
	    
		    // If hover point has an HREF associated with it, then set
		    // cursor to hand cursor.
		    if (linkTargets.size() > 0 && (floatingSample > -1 || 
					floatingSeries > -1)) {
		    	String key = buildUrlKey("url", floatingSeries, 
					floatingSample);
	    		Object url = linkTargets.get(key);
	    
		    	// If null, check series level.
		    	if (url == null) {
						String key2;
			    	if (seriesCount > 1) {
							key2 = buildUrlKey("url", floatingSeries, -1);
						} else {
							key2 = buildUrlKey("url", -1, floatingSample);
						}
			    	url = linkTargets.get(key2);
		    	}
		    	if (url != null) {
						new_cursor = Renderer.HAND_CURSOR;
					}
		    }
				break;
			case MouseEvent.MOUSE_EXITED:
				// Clear the floating sample and series.
	  		this.floatingSample = -1;
	  		this.floatingSeries = -1;
				repaint();
				break;
		}

		if (new_cursor != old_cursor) {
			setCursor(new_cursor);
		}
		// The base class handles the event last, so registered listeners see the chart already
		// updated.
		super.processEvent(evt);
	}

	void fireItemEvent(PlotterChart chart, int stateChange, Object item) {
		// Listeners run synchronously on the calling thread, in the order added. ITEM_FIRST is the
		// same id as ITEM_STATE_CHANGED, and the item is an int[] {series, sample}.
		if (itemListeners != null) {
			ItemEvent ie = new ItemEvent(chart, ItemEvent.ITEM_FIRST,
				item, stateChange);
			Enumeration enumeration = itemListeners.elements();
			while (enumeration.hasMoreElements()) {
				ItemListener il = (ItemListener)enumeration.nextElement();
				il.itemStateChanged(ie);
			}
		}
	}

	/**
	 * Overrides Object's toString() method and returns 
	 * the title of the chart, if set.
	 * @return title if the title is set, otherwise 
	 * super.toString().
	 */
	public String toString() {
		if (this.title != null) {
			return getTitle();
		} 
		return super.toString();
	}

	/**
	 * Sets the cursor to be shown once the current event has been handled.
	 */
	void setNewCursor(Cursor cursor) {
		new_cursor = cursor;
	}

	// Default series colors.
	private static Color[] defaultSeriesColors = {
			new Color(132, 130, 255),
			new Color(132, 32, 99),
			new Color(165, 227, 231),
			new Color(99, 0, 132),
			new Color(255, 130, 132),
			new Color(0, 130, 198),
			new Color(198, 195, 255),
			new Color(0, 0, 132),
			new Color(255, 0, 255),
			new Color(255, 255, 0),
			new Color(0, 255, 255),
			new Color(132, 0, 132),
			new Color(132, 0, 0),
			new Color(0, 130, 132),
			new Color(0, 0, 255),
			new Color(0, 207, 255),
			new Color(107, 255, 255),
			new Color(206, 255, 206),
			new Color(255, 255, 156),
			new Color(255, 255, 198)};

    public static String getVersion() {
		// Version ID.
		return "3.5";
	}
}
