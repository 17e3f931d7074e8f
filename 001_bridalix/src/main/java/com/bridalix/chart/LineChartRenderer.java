/*
 * Lays out and paints a line chart: it turns every sample of every series into a pixel position,
 * then draws segments, stacked bands, 3D ribbons, sample markers and labels from those positions,
 * and maps a mouse point back to a sample. calculateGraphBounds first reserves margins for
 * below-axis labels and 3D depth. calculateChartData then fills samplePoints, sampleXPositions and
 * depth3dPoint. paintSeries, paintBackdrop, paintFloatingLabel and checkSelection read those
 * cached arrays, so they reflect the last calculation. The stacked and display3dOn flags are
 * refreshed by both calculation methods and steer nearly every painting branch, while
 * lastSelectedLine lets 3D mode repaint the highlighted series last.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

public class LineChartRenderer extends ChartRenderer {

    /**
     * Pixel positions indexed as [series][sample][0 for x, 1 for y]. calculateChartData
     * reallocates the array when the series or sample count changes, and reuses it otherwise.
     * Painting, hit testing and floating labels all read it.
     */
    protected int[][][] samplePoints;
    /**
     * One x pixel per sample index, shared by all series, for the labels under the axis.
     * calculateChartData only ever grows this array, so it can be longer than the current sample
     * count.
     */
    private int[] sampleXPositions;
    /**
     * Copy of chart.isStackedOn(), refreshed in calculateGraphBounds and calculateChartData; every
     * painting method reads this copy rather than asking the chart again.
     */
    private boolean stacked;
    /**
     * Series most recently painted as highlighted, or -1; checkDataIntegrity resets it once the
     * series count drops to or below it.
     */
    protected int lastSelectedLine;
    /**
     * Same object that is passed to the superclass, kept with its LineChart type so the
     * line-specific getters can be called.
     */
    LineChart chart;


    /**
     * Shares the chart's legend, grid renderer and legend renderer, so this renderer paints into
     * the same objects that the chart holds.
     */
    public LineChartRenderer(LineChart chart) {
        super(chart);
        this.chart = chart;
        this.legend = chart.legend;
        this.gridRenderer = chart.gridRenderer;
        this.legendRenderer = chart.legendRenderer;
        // Sized from the sample count at construction time; calculateChartData grows the array
        // later if the chart gains samples.
        sampleXPositions = new int[chart.getSampleCount()];
        lastSelectedLine = -1;
    }


    /**
     * Tries three sources in order, stopping at the first hit: the superclass check, then the
     * legend, then the plotted points. Any hit stores the sample and series index for the floating
     * label, and a miss clears both to -1. Null input returns null and leaves those indices
     * unchanged.
     */
    public ChartSample checkSelection(Point anchorPoint) {
        if (anchorPoint == null)
            return null;
        ChartSample sample = super.checkSelection(anchorPoint);
        int series = getSeriesCount();
        int samples = getSampleCount();

        if (sample == null) {
            // Returns the index of the legend entry under the point, or -1 when no entry is hit.
            int selectedElement = legendRenderer.getSelectedElement(anchorPoint, legend);
            if (selectedElement > -1) {
                // with a single series the legend lists the samples instead of the series
                if (series <= 1 && !chart.chartType.equals("line") && !chart.multiSeriesOn) {
                    // An in-range entry maps to that sample of series 0. The series is then set to
                    // -1, which marks the selection as coming from a sample entry.
                    if (selectedElement < samples) {
                        sample = chart.getSample(0, selectedElement);
                        if (sample != null)
                            sample.setSeries(-1);
                    } else {
                        // Here selectedElement is already at least the sample count, so the lookup
                        // is always made with index -1.
                        if (selectedElement >= samples)
                            selectedElement = -1;
                        sample = chart.getSample(0, selectedElement);
                    }
                } else {
                    // Otherwise legend entries stand for series, so the result carries only a
                    // series number and the sample index -1.
                    sample = new ChartSample(-1);
                    sample.setSeries(selectedElement);
                }
                // Overlay renderers, from last to first, get the same floating indices and their
                // own copy of the anchor with y set to -1, so the caller's Point is not changed.
                if (sample != null && overlayRenderers != null) {
                    int size = overlayRenderers.size();
                    for (int i = size - 1; i >= 0; i--) {
                        ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
                        if (renderer != null) {
                            renderer.floatingSampleIndex = sample.getIndex();
                            renderer.floatingSeriesIndex = sample.getSeries();
                            renderer.anchorPoint = new Point(anchorPoint);
                            renderer.anchorPoint.y = -1;
                        }
                    }
                }
            }
        }

        // Hit test against a 7 by 7 pixel box (plus or minus pointSize) around each stored point.
        // An anchor at (102,47) hits a point at (100,50), while (104,50) misses. Both loops stop
        // at the first match, so where markers overlap the lower series index wins.
        if (sample == null && samplePoints != null) {
            int pointSize = 3;
            for (int n = 0; sample == null && n < samplePoints.length; n++) {
                for (int i = 0; sample == null && i < samplePoints[n].length; i++) {
                    Point sp = new Point(samplePoints[n][i][0], samplePoints[n][i][1]);
                    // In 3D, painting draws each point depth3dPoint.x to the left of its stored
                    // position, so the test shifts the point the same way.
                    if (chart.is3DModeOn()) {
                        sp.x -= depth3dPoint.x;
                    }
                    boolean found = (anchorPoint.x >= (sp.x - pointSize) && anchorPoint.x <= (sp.x + pointSize));
                    found &= (anchorPoint.y >= (sp.y - pointSize) && anchorPoint.y <= (sp.y + pointSize));
                    if (found) {
                        sample = chart.getSample(n, i);
                    }
                }
            }
        }
        // Only a successful hit stores the anchor, so a miss keeps the last anchor but clears both
        // floating indices.
        if (sample != null) {
            floatingSampleIndex = sample.getIndex();
            floatingSeriesIndex = sample.getSeries();
            this.anchorPoint = anchorPoint;
        } else {
            floatingSampleIndex = -1;
            floatingSeriesIndex = -1;
        }
        return sample;
    }


    public void render(Graphics g) {
        // Passes true as the second argument unless the chart is in servlet mode.
        render(g, !chart.isServletModeOn());
    }


    /**
     * Paints the grid, then the sample labels under the axis. If this chart shows no below labels,
     * the first overlay whose chart is a Chart and that does show them paints its backdrop
     * instead, and the loop stops there. If no renderer has below labels, nothing more is painted.
     */
    protected void paintGrid(Graphics g, Grid grid, Rectangle bounds) {
        gridRenderer.paintGrid(g, grid, bounds);
        if (!isAnyBelowLabelsOn()) {
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
                if (renderer != null && renderer.chart instanceof Chart) {
                    if (renderer.isAnyBelowLabelsOn()) {
                        renderer.paintBackdrop(g, bounds);
                        return;
                    }
                }
            }
            return;
        }
        paintBackdrop(g, bounds);
    }


    /**
     * Runs only when the chart flags a pending recalculation, or always in servlet mode, and
     * clears that flag at the end. The method fills depth3dPoint, sampleXPositions and
     * samplePoints for the current bounds.
     */
    protected void calculateChartData(Rectangle bounds, Rectangle graphBounds) {
        if (!chart.needChartCalculation && !chart.isServletModeOn())
            return;
        int samples = getSampleCount();
        int series = getSeriesCount();
        display3dOn = chart.is3DModeOn();
        stacked = chart.isStackedOn();
        // Grid line pixels are computed first, from the same bounds used for the y mapping below.
        gridRenderer.computeGridLinePixels(chart.getChartGrid(), bounds);
        boolean is3DModeOn = chart.is3DModeOn();
        if (is3DModeOn) {
            // An explicit depth3D sets both offsets: x moves right by the depth and y moves up by
            // the depth, so y is stored as a negative value.
            if (chart.depth3D > -1) {
                depth3dPoint.x = chart.depth3D;
                depth3dPoint.y = -chart.depth3D;
            } else {
                // A renderer under a bar or line parent takes one series' share of the parent's
                // depth. For example, a parent depth of 30 with 3 series gives 10.
                if (parentRenderer != null) {
                    if (parentRenderer instanceof BarChartRenderer || parentRenderer instanceof LineChartRenderer) {
                        depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
                        depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
                    }
                } else {
                    // Automatic depth comes from the width per sample slot. With a width of 400,
                    // 10 samples and 1 series, avg = max(10,20) = 20, so unit = 20, x = 25 and y =
                    // round(-16) = -16. With 30 samples in 3 unstacked series, avg = 30/3 = 10, so
                    // unit = 40, x = 50 and y = -32.
                    int avgSamplesPerSeries = Math.max(samples, 20);
                    if (series > 1 && !stacked) {
                        avgSamplesPerSeries = (avgSamplesPerSeries / series);
                        avgSamplesPerSeries = Math.max(avgSamplesPerSeries, 4);
                    }
                    double valueUnit = (double) bounds.width / avgSamplesPerSeries;
                    depth3dPoint.x = (int) Math.round(valueUnit * 1.25);
                    depth3dPoint.y = (int) Math.round(-valueUnit / 1.25);
                }
            }
        }

        // A new array is made only when the shape differs. Otherwise the old one is reused and
        // every entry is overwritten below.
        if (samplePoints == null || samplePoints.length != series || samplePoints.length == 0 || samplePoints[0] == null || samplePoints[0].length != samples) {
            samplePoints = new int[series][samples][2];
        }

        boolean isRightToLeftScrollingOn = chart.isRightToLeftScrollingOn();
        // For right-to-left scrolling, each entry holds the last index of its series that has a
        // value. A series with no values, or one whose getSamples throws IllegalArgumentException,
        // keeps 0.
        int[] lastSamples = new int[series];
        if (chart.isRightToLeftScrollingOn()) {
            for (int i = 0; i < lastSamples.length; i++) {
                ChartSample[] samp = null;
                try {
                    samp = chart.getSamples(i);
                } catch (IllegalArgumentException ex) {
                }
                if (samp != null) {
                    for (int n = samp.length - 1; n >= 0; n--) {
                        if (samp[n] != null && samp[n].hasValue()) {
                            lastSamples[i] = Math.max(lastSamples[i], n);
                            break;
                        }
                    }
                }
            }
        }

        // Spacing between samples is width/(samples-1) when there are more than two samples. For
        // example, a width of 300 with 4 samples gives 100, placing x at +0, +100, +200 and +300.
        // With one or two samples the spacing is the full width, so two samples sit on both edges.
        double samplePosition = graphBounds.width;
        if (samples > 2) {
            samplePosition = (double) graphBounds.width / (samples - 1);
        }
        // Grows the array, keeping old entries, so it is never shorter than the sample count.
        if (sampleXPositions == null || sampleXPositions.length < samples) {
            int[] newSampleXPositions = new int[samples];
            if (sampleXPositions != null) {
                System.arraycopy(sampleXPositions, 0, newSampleXPositions, 0, Math.min(sampleXPositions.length, newSampleXPositions.length));
            }
            sampleXPositions = newSampleXPositions;
        }
        double x = graphBounds.x;
        // Right-to-left: the start moves left so that the last non-null sample label index n lands
        // on the right edge. With a width of 300, spacing 50 and n = 4, the start is x + 300 -
        // 200.
        if (isRightToLeftScrollingOn) {
            int n = 0;
            String[] labels = chart.getSampleLabels();
            if (labels != null) {
                for (int i = labels.length - 1; i >= 0; i--) {
                    if (labels[i] != null) {
                        n = Math.max(n, i);
                        break;
                    }
                }
            }
            x = x + graphBounds.width - samplePosition * n;
        }
        for (int i = 0; i < samples && i < sampleXPositions.length; i++) {
            int xpos;
            // Rounds half away from zero, so -2.5 becomes -3 rather than -2 and negative positions
            // mirror positive ones.
            if (x >= 0)
                xpos = (int) (x + 0.5);
            else
                xpos = (int) (x - 0.5);
            sampleXPositions[i] = xpos;

            x += samplePosition;
        }

        // Each series restarts at the left edge. In right-to-left mode each series is aligned by
        // its own last value index, not by the label index used above.
        for (int i = 0; i < series && samplePoints != null && i < samplePoints.length; i++) {
            x = graphBounds.x;
            if (isRightToLeftScrollingOn) {
                x = x + graphBounds.width - samplePosition * lastSamples[i];
            }
            double prevValue = Double.NaN;
            for (int n = 0; n < samples && samplePoints[i] != null && n < samplePoints[i].length; n++) {
                int xpos;
                if (x >= 0)
                    xpos = (int) (x + 0.5);
                else
                    xpos = (int) (x - 0.5);

                try {
                    samplePoints[i][n][0] = xpos;
                } catch (Exception ex) {
                }

                // Unstacked 3D charts push series i right by i/series of the depth, so the series
                // sit at successive depths. For example, a depth of 30 with 3 series gives 0, 10
                // and 20. The compound assignment truncates the double to int.
                if (is3DModeOn && !stacked) {
                    double newx = ((double) depth3dPoint.x / (double) series) * i;
                    try {
                        samplePoints[i][n][0] += newx;
                    } catch (Exception ex) {
                    }
                }

                // An unstacked missing value stays NaN, so yrate and dy become NaN and the int
                // cast stores y = 0. Painting checks the sample itself, not this y.
                double value = Double.NaN;
                try {
                    value = chart.getSampleValue(i, n);
                    // Only existing values update prevValue, which anchors interpolation in
                    // stacked charts.
                    if (!new Double(value).isNaN()) {
                        prevValue = value;
                    } else if (stacked) {
                        // a missing value in a stacked series is interpolated towards the next existing value
                        for (int k = n + 1; k < samples; k++) {
                            ChartSample sample = chart.getSample(i, k);
                            if (sample == null || !sample.hasValue())
                                continue;
                            // With no earlier value the next existing value is copied. Otherwise
                            // the gap is filled one step towards it: prevValue 10 and a value of
                            // 16 three samples ahead give 12, then 14 on the next sample. With
                            // connected lines on, the filled value is written back into the chart,
                            // so later passes treat it as data.
                            if (new Double(prevValue).isNaN()) {
                                value = sample.getValue();
                            } else {
                                double increment = (sample.getValue() - prevValue) / (k - n);
                                value = prevValue + increment;
                                prevValue = value;
                                if (chart.isConnectedLinesOn(i)) {
                                    chart.setSampleValue(i, n, value);
                                }
                            }
                            break;
                        }
                        // With no later value the previous one is repeated; if there was none
                        // either, the value stays NaN.
                        if (new Double(value).isNaN()) {
                            value = prevValue;
                        }
                    }
                } catch (IllegalArgumentException ex) {
                }
                // Each series maps through the current high and low of its own range axis.
                int range = chart.getSeriesRange(i);
                double high = chart.getCurrentRange(range);
                double low = chart.getCurrentLowerRange(range);

                double yrate;
                try {
                    // yrate is the value's fraction of the range. Value 25 in a range of 0..100
                    // gives 0.25; with bounds.y 10 and height 200, dy = 210 - 50 = 160.
                    yrate = (value - low) / (high - low);
                } catch (Exception ex) {
                    yrate = Double.NaN;
                }

                double dy = (bounds.y + bounds.height) - (yrate * bounds.height);

                // Stacked series above the first have a height proportional to their own value,
                // measured up from the series below at the same sample. Value 20 in a range of
                // 0..100 and a height of 200 sits 40 px above it. This needs series i-1 to be
                // filled earlier in the same pass.
                if (i > 0 && stacked) {
                    try {
                        yrate = value / (high - low);
                        dy = samplePoints[i - 1][n][1] - (bounds.height * yrate);
                    } catch (Exception ex) {
                    }
                }
                try {
                    if (dy >= 0)
                        samplePoints[i][n][1] = (int) (dy + 0.5);
                    else
                        samplePoints[i][n][1] = (int) (dy - 0.5);
                } catch (Exception ex) {
                }
                try {
                    // Since depth3dPoint.y is negative, subtracting it moves points down by the
                    // depth. When stacked, only series 0 moves, and the upper series inherit the
                    // shift because they are built on it. Unstacked series all move down, then
                    // move back up by i/series of the depth, matching the x steps.
                    if (is3DModeOn && stacked) {
                        if (i == 0)
                            samplePoints[i][n][1] -= depth3dPoint.y;
                    } else if (is3DModeOn) {
                        samplePoints[i][n][1] -= depth3dPoint.y;
                        double newy = ((double) depth3dPoint.y / (double) getSeriesCount()) * i;
                        samplePoints[i][n][1] += (int) Math.round(newy);
                    }
                } catch (Exception ex) {
                }
                x += samplePosition;
            }
        }
        chart.needChartCalculation = false;
    }


    /**
     * Keeps lastSelectedLine a valid series index after series are removed, since paintSeries
     * repaints that series in 3D.
     */
    protected void checkDataIntegrity() {
        if (lastSelectedLine >= chart.getSeriesCount()) {
            lastSelectedLine = -1;
        }
    }


    protected void renderData(Graphics g, Rectangle bounds, Rectangle graphBounds) {
        paintSeries(g, bounds, graphBounds);
    }


    /**
     * Returns the chart's point for the sample only if it lies inside the graph bounds, grown by 1
     * px and extended left and down by the 3D depth. Otherwise it returns null.
     */
    protected Point getSampleCenter(int sample, int series) {
        Rectangle gr = new Rectangle(chart.getGraphBounds());
        gr.grow(1, 1);
        if (chart.is3DModeOn()) {
            gr.x -= depth3dPoint.x;
            gr.width += depth3dPoint.x;
            gr.height -= depth3dPoint.y;
        }
        Point p = chart.getSamplePoint(series, sample);
        if (p != null && gr.contains(p)) {
            return p;
        } else {
            return null;
        }
    }


    /**
     * The legend renderer first shrinks gr, and the four margins are read from the result. Room is
     * then added for below-axis labels and 3D depth, gr is rebuilt from the margins, and the grid
     * renderer makes the final adjustment.
     */
    protected void calculateGraphBounds(Rectangle gr) {
        legendRenderer.calculateGraphBounds(legend, gr);
        Dimension chartSize = chart.getSize();

        int left = gr.x;
        int right = chartSize.width - gr.width - gr.x;
        int top = gr.y;
        int bottom = chartSize.height - gr.height - gr.y;

        display3dOn = chart.is3DModeOn();
        stacked = chart.isStackedOn();
        String[] sampleLabelsArray = null;
        Font curFont = getFont("sampleLabelFont");
        int curAngle = getLabelAngle("sampleLabelAngle");

        // The labels measured are this chart's own below labels. If it has none, they come from
        // the first overlay that has them; a bar overlay with bar labels on supplies its bar
        // labels, font and angle instead.
        if (!isAnyBelowLabelsOn()) {
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
                if (renderer != null && renderer.chart instanceof Chart) {
                    if (renderer.isAnyBelowLabelsOn()) {
                        curFont = renderer.getFont("sampleLabelFont");
                        curAngle = renderer.getLabelAngle("sampleLabelAngle");
                        sampleLabelsArray = ((Chart) renderer.chart).getSampleLabels();
                        if (renderer instanceof BarChartRenderer) {
                            BarChart barChart = (BarChart) renderer.chart;
                            if (barChart.isBarLabelsOn()) {
                                curFont = renderer.getFont("barLabelFont");
                                curAngle = renderer.getLabelAngle("barLabelAngle");
                                sampleLabelsArray = barChart.getBarLabels();
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            sampleLabelsArray = chart.getSampleLabels();
        }

        // The bottom margin grows by the tallest rotated label plus 6. For horizontal text (an
        // angle that is a multiple of 180) the font's max descent is taken back off, so a height
        // of 14 with a descent of 3 adds 17.
        if (getSampleCount() > 0 && sampleLabelsArray != null) {
            FontMetrics fm = getFontMetrics(curFont);
            int maxNameHeight = 0;
            for (int i = 0; i < sampleLabelsArray.length; i++) {
                Dimension dim;
                dim = getLabelSize(sampleLabelsArray[i], fm);
                Dimension angledSize = getAngledLabelSize(dim, curAngle);
                maxNameHeight = Math.max(angledSize.height, maxNameHeight);

            }
            int addHeight = maxNameHeight + 6;
            if ((curAngle % 180) == 0)
                addHeight -= fm.getMaxDescent();
            bottom += addHeight;
            String lastSample = null;
            // Labels are centred on their sample, so half the last label's rotated width spills
            // past the right edge. The right margin becomes at least that plus 5. An
            // IllegalArgumentException is treated as having no label.
            try {
                lastSample = chart.getSampleLabel(getSampleCount() - 1);
            } catch (IllegalArgumentException e) {
            }
            int lastSampleWidth = 0;
            if (lastSample != null) {
                Dimension lastDim = getLabelSize(lastSample, fm);
                Dimension angledSize = getAngledLabelSize(lastDim, curAngle);
                lastSampleWidth = angledSize.width / 2;
            }
            right = Math.max(right, lastSampleWidth + 5);
        }

        // An explicit depth3D adds the depth to the left and bottom margins. Otherwise the left
        // margin gains gr.width*1.25/(avg+1.25), which is 23 for a width of 400 and avg 20. The
        // integer-divided width per slot is then divided by 1.25 for the bottom, so 377/20 = 18
        // adds 14.
        if (display3dOn) {
            if (chart.depth3D > -1) {
                bottom += chart.depth3D;
                left += chart.depth3D;
            } else {
                int avgSamplesPerSeries = Math.max(20, getSampleCount());
                int seriesCount = getSeriesCount();
                if (seriesCount > 1 && !stacked) {
                    avgSamplesPerSeries = (avgSamplesPerSeries / seriesCount);
                    avgSamplesPerSeries = Math.max(avgSamplesPerSeries, 4);
                }
                left += (int) (gr.width * 1.25f / (avgSamplesPerSeries + 1.25f));
                double valueUnit = (chartSize.width - left - right) / avgSamplesPerSeries;
                bottom += (int) Math.round(valueUnit / 1.25);
            }
        }

        // Turns the margins back into a rectangle measured from the chart size.
        gr.x = left;
        gr.width = chartSize.width - left - right;
        gr.y = top;
        gr.height = chartSize.height - top - bottom;

        gridRenderer.computeGraphBounds(chart.getChartGrid(), gr);

    }


    /**
     * Paints the area fills first, then the lines from the last series to the first, so series 0
     * ends up on top. In 3D the highlighted line is then painted once more, the labels follow, and
     * the top-level 3D renderer finally masks two corners.
     */
    private void paintSeries(Graphics g, Rectangle bounds, Rectangle graphBounds) {
        int series = getSeriesCount();
        if (series > 0) {
            // Each areaFillSeries entry is a pair of series whose points bound one filled polygon.
            // The colour defaults to light grey unless areaFillColors has an entry at the same
            // index. Fills are skipped for stacked or 3D charts.
            int[][] fillSeries = chart.areaFillSeries;
            Color[] colorLevels = chart.areaFillColors;
            for (int i = 0; fillSeries != null && i < fillSeries.length; i++) {
                int range = chart.getSeriesRange(i);
                if (!stacked && !display3dOn && chart.getCurrentRange(range) != chart.getCurrentLowerRange(range)) {
                    if (fillSeries[i] != null) {
                        Color fillColor = new Color(231, 231, 231);
                        if (colorLevels != null && i < colorLevels.length && colorLevels[i] != null) {
                            fillColor = colorLevels[i];
                        }
                        paintArea(g, fillSeries[i][0], fillSeries[i][1], bounds, fillColor, false);
                    }
                }
            }
            for (int i = series - 1; i >= 0; i--) {
                int range = chart.getSeriesRange(i);
                // A series whose range has equal high and low is skipped.
                if (chart.getCurrentRange(range) != chart.getCurrentLowerRange(range)) {
                    paintLine(g, i, bounds, graphBounds, chart.getSampleColor(i), chart.isSelected(i, -1));
                }
            }
            // Painting the highlighted series again puts its ribbon above the ribbons of the
            // series drawn after it.
            if (display3dOn && lastSelectedLine >= 0) {
                int i = lastSelectedLine;
                paintLine(g, i, bounds, graphBounds, chart.getSampleColor(i), chart.isSelected(i, -1));
            }
            // The label pass runs if any of value, sample or series labels are on;
            // paintValueLabels then decides per style what is drawn.
            boolean paintTopLabels = chart.isValueLabelsOn(-1) || chart.isSampleLabelsOn() || chart.isSeriesLabelsOn();
            if (paintTopLabels) {
                paintValueLabels(g, bounds, graphBounds);
            }
        }
        // Only a renderer without a parent does this. It fills two triangles in the background
        // colour and draws the diagonal depth edge at the bottom-right and top-left corners of the
        // plot.
        if (display3dOn && parentRenderer == null) {
            g.setColor(chart.getBackground());
            Polygon p = new Polygon();
            p.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            p.addPoint(bounds.x + bounds.width, bounds.y + bounds.height - depth3dPoint.y + 1);
            p.addPoint(bounds.x + bounds.width - depth3dPoint.x - 1, bounds.y + bounds.height - depth3dPoint.y + 1);
            g.fillPolygon(p);
            g.setColor(chart.getChartForeground());
            g.drawLine(bounds.x + bounds.width, bounds.y + bounds.height, bounds.x + bounds.width - depth3dPoint.x, bounds.y + bounds.height - depth3dPoint.y);

            // The same polygon is reused by overwriting its three points in place for the top-left
            // corner.
            p.xpoints[0] = bounds.x;
            p.ypoints[0] = bounds.y;
            p.xpoints[1] = bounds.x - depth3dPoint.x;
            p.ypoints[1] = bounds.y;
            p.xpoints[2] = bounds.x - depth3dPoint.x;
            p.ypoints[2] = bounds.y - depth3dPoint.y;
            g.setColor(chart.getBackground());
            g.fillPolygon(p);
            g.setColor(chart.getChartForeground());
            g.drawLine(bounds.x, bounds.y, bounds.x - depth3dPoint.x, bounds.y - depth3dPoint.y);
        }
    }


    /**
     * Draws series segment by segment, from sample n to n+1, using a four-point shape. Points 0
     * and 1 are the segment ends, and in stacked charts points 2 and 3 close the shape down to the
     * series below or to the plot bottom. A series index outside the series count throws
     * IllegalArgumentException, and a highlighted series is recorded in lastSelectedLine.
     */
    protected void paintLine(Graphics g, int series, Rectangle bounds, Rectangle graphBounds, Color color, boolean isHighlighted) {
        int countLines = getSeriesCount();
        if (series < 0 || series >= countLines) {
            throw new IllegalArgumentException(new StringBuffer("Invalid series: ").append(series).toString());
        }
        if (isHighlighted)
            lastSelectedLine = series;
        ChartSample[] samp = chart.getSamples(series);
        if (samp != null && samp.length != 0) {
            // rawColor is used for the 3D faces and is darkened for stacked or highlighted series.
            Color rawColor = (stacked || isHighlighted) ? getDarker(color) : color;
            if (display3dOn) {
                // The clip keeps segments inside the plot; in 3D it is widened left and down by
                // the depth.
                g.setClip(bounds.x - depth3dPoint.x + 1, bounds.y + 1, bounds.width + depth3dPoint.x - 1, bounds.height - depth3dPoint.y - 1);
            } else {
                g.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);
            }
            int[] x = new int[4];
            int[] y = new int[4];
            // prevLastx and prevLasty track the last point that had a value, starting from sample
            // 0. If samplePoints is not yet built, both stay 0.
            boolean prevAddedPoints = false;
            int prevLastx = 0;
            int prevLasty = 0;
            try {
                prevLastx = samplePoints[series][0][0];
                prevLasty = samplePoints[series][0][1];
            } catch (IndexOutOfBoundsException ex) {
            } catch (NullPointerException ex) {
            }
            // count (the current entry in the stroke array) and leftOver (the unfinished part of
            // that entry) carry the dash pattern from one segment to the next.
            int count = 0;
            int leftOver = 0;

            for (int n = 0; n < samp.length - 1; n++) {
                // In 3D, markers are painted inside this loop before each segment, so a segment
                // covers the marker at its start; the last sample's marker is handled after the
                // loop.
                if (display3dOn) {
                    ChartSample sample = samp[n];
                    if (chart.isSampleHighlightOn(series, n) && sample != null && sample.hasValue()) {
                        try {
                            int xpos = samplePoints[series][n][0];
                            xpos -= depth3dPoint.x;
                            int ypos = samplePoints[series][n][1];
                            paintSampleHighlight(g, series, n, Math.round(xpos), ypos, color);
                        } catch (Exception ex) {
                        }
                    }
                }
                // A segment is drawn when both ends have values, or when only the end does and
                // connected lines is on. In either case the line width must be positive.
                boolean hasSample1 = samp[n] != null && samp[n].value != null && !samp[n].value.isNaN();
                boolean hasSample2 = samp[n + 1] != null && samp[n + 1].value != null && !samp[n + 1].value.isNaN();
                boolean paintLine = hasSample1 && hasSample2;
                paintLine |= (hasSample2 && chart.isConnectedLinesOn(series));
                paintLine &= chart.getLineWidth(series) > 0;
                try {
                    // With dense samples, neighbouring points can round to the same pixel column.
                    // An inner segment is then skipped when it starts in the previous valued
                    // point's column and ends at that point's height.
                    if (paintLine && n > 0 && n < samplePoints[series].length - 1) {
                        paintLine = (samplePoints[series][n][0] != prevLastx);
                        paintLine |= (samplePoints[series][n + 1][1] != prevLasty);
                    }
                } catch (IndexOutOfBoundsException ex) {
                } catch (NullPointerException ex) {
                }
                // The last valued point is updated only after the check above, which needs the
                // previous one.
                if (hasSample1) {
                    try {
                        prevLastx = samplePoints[series][n][0];
                        prevLasty = samplePoints[series][n][1];
                        prevAddedPoints = true;
                    } catch (IndexOutOfBoundsException ex) {
                    } catch (NullPointerException ex) {
                    }
                }
                // No segment is drawn before the first valued point has been seen.
                paintLine &= prevAddedPoints;
                if (paintLine) {
                    // With connected lines, the segment starts at the last valued point, so it
                    // bridges any run of missing samples.
                    if (chart.isConnectedLinesOn(series)) {
                        x[0] = prevLastx;
                        y[0] = prevLasty;
                    } else {
                        try {
                            x[0] = samplePoints[series][n][0];
                            y[0] = samplePoints[series][n][1];
                        } catch (Exception ex) {
                        }
                    }
                    if (samplePoints != null && series < samplePoints.length && n + 1 < samplePoints[series].length) {
                        x[1] = samplePoints[series][n + 1][0];
                        y[1] = samplePoints[series][n + 1][1];
                    }
                    // 3D segments are pulled in by half the highlight size at each end, so they
                    // stop at the marker's edge.
                    if (display3dOn && chart.isSampleHighlightOn(series, n)) {
                        int size = chart.getSampleHighlightSize(series);
                        x[0] = x[0] + size / 2;
                        x[1] = x[1] - size / 2;
                    }
                    if (display3dOn) {
                        x[0] -= depth3dPoint.x;
                        x[1] -= depth3dPoint.x;
                        x[2] -= depth3dPoint.x;
                        x[3] -= depth3dPoint.x;
                    }
                    // The stacked shape closes down to the same samples of the series below, or to
                    // the plot bottom for series 0. In 3D the bottom is lowered by the depth to
                    // match the shift applied in calculateChartData.
                    if (stacked) {
                        x[2] = x[1];
                        if (series > 0) {
                            try {
                                y[2] = samplePoints[series - 1][n + 1][1];
                            } catch (Exception ex) {
                            }
                        } else {
                            y[2] = bounds.y + bounds.height;
                        }
                        if (display3dOn) {
                            y[2] -= depth3dPoint.y;
                        }
                        x[3] = x[0];
                        if (series > 0) {
                            try {
                                y[3] = samplePoints[series - 1][n][1];
                            } catch (Exception ex) {
                            }
                        } else {
                            y[3] = bounds.y + bounds.height;
                        }
                        if (display3dOn) {
                            y[3] -= depth3dPoint.y;
                        }
                    }
                    // The segment is painted when either end lies in the horizontal range, or when
                    // it spans the whole range. In 3D the left limit is extended by twice the
                    // depth.
                    boolean doPaint = false;
                    int minimumX = bounds.x - (display3dOn ? (depth3dPoint.x * 2) : 0);
                    int maximumX = bounds.x + bounds.width;
                    doPaint |= (x[0] >= minimumX && x[0] <= maximumX);
                    doPaint |= (x[1] >= minimumX && x[1] <= maximumX);
                    doPaint |= (x[0] <= minimumX && x[1] >= maximumX);
                    if (doPaint) {
                        // Coordinates are clamped to -10000..11000 before drawing, so points far
                        // off-screen become bounded values.
                        x[0] = Math.max(x[0], -10000);
                        x[1] = Math.max(x[1], -10000);
                        x[0] = Math.min(x[0], 11000);
                        x[1] = Math.min(x[1], 11000);
                        y[0] = Math.max(y[0], -10000);
                        y[1] = Math.max(y[1], -10000);
                        y[0] = Math.min(y[0], 11000);
                        y[1] = Math.min(y[1], 11000);
                        if (chart.isSeriesLineOn(series)) {
                            // Stacked 3D ribbons get a top face only for the topmost series. They
                            // get a side face at the last segment, or before a gap when connected
                            // lines is off. Unstacked 3D ribbons get a top face only.
                            if (display3dOn && stacked) {
                                boolean paintTop = series == countLines - 1;
                                boolean paintSide = n == samp.length - 2;
                                if (n < samp.length - 2) {
                                    paintSide |= (samp[n + 2] == null || samp[n + 2].value == null || samp[n + 2].value.isNaN());
                                    paintSide &= !chart.isConnectedLinesOn(series);
                                }
                                paint3DLine(g, x[0], y[0], x[1], y[1], y[2], rawColor, paintTop, paintSide, true);
                            } else if (display3dOn) {
                                paint3DLine(g, x[0], y[0], x[1], y[1], y[2], rawColor, true, false, true);
                            }
                        }
                        // A stacked series fills its band, darker when highlighted, and draws the
                        // band's right edge.
                        if (stacked && chart.isSeriesLineOn(series)) {
                            g.setColor(isHighlighted ? getDarker(color) : color);
                            g.fillPolygon(x, y, 4);
                            g.drawLine(x[1], y[1], x[2], y[2] - 1);
                        }
                        // The line colour is the plain colour in 2D unstacked charts, one step
                        // darker in 3D or stacked charts, and two steps darker when both apply.
                        g.setColor(color);
                        if (display3dOn && stacked) {
                            g.setColor(getDarker(getDarker(color)));
                        } else if (display3dOn || stacked) {
                            g.setColor(getDarker(color));
                        }
                        int[] strokeArray = chart.getLineStroke(series);
                        // Dashes are used only in 2D unstacked charts whose stroke array exists
                        // and starts with a non-zero entry.
                        boolean paintContinuousLine = stacked || display3dOn;
                        paintContinuousLine |= (strokeArray == null || strokeArray.length == 0 || strokeArray[0] == 0);
                        if (chart.isSeriesLineOn(series) || isHighlighted) {
                            if (!paintContinuousLine) {
                                // dashed line: the stroke pattern carries over between segments
                                int cumulx = 0;
                                // Dashes are measured along the segment's dominant axis, with even
                                // stroke entries drawn and odd ones skipped. With stroke {4,2} and
                                // a distance of 9: 4 px are drawn, 2 skipped, then a dash starting
                                // at 6 runs past 9 to cumulx 10. count stays at 0 and leftOver
                                // becomes 1, so the next segment first finishes that dash with 1
                                // px.
                                double slope = (double) (y[1] - y[0]) / (x[1] - x[0]);
                                int distance;
                                if (slope >= 1 || slope <= -1) {
                                    distance = Math.abs(y[1] - y[0]);
                                } else {
                                    distance = Math.abs(x[1] - x[0]);
                                }
                                while (cumulx < distance) {
                                    int aStroke;
                                    if (leftOver != 0) {
                                        aStroke = leftOver;
                                        leftOver = 0;
                                    } else {
                                        aStroke = strokeArray[count];
                                    }
                                    if ((count % 2) == 0) {
                                        paintDashedSegment(g, series, x, y, aStroke - 1, cumulx, slope);
                                        if (isHighlighted) {
                                            g.setColor(getDarker(getDarker(color)));
                                            paintDashedSegment(g, series, x, y, aStroke - 1, cumulx, slope);
                                            g.setColor(color);
                                        }
                                    }
                                    cumulx += aStroke;
                                    if ((cumulx - distance) <= 0) {
                                        count = (count == chart.getLineStroke(series).length - 1) ? 0 : count + 1;
                                    }
                                }
                                leftOver = cumulx - distance;
                            } else {
                                // Wide 2D lines are drawn as parallel lines at offsets +1, -1, +2,
                                // -2 and so on. A width of 4 gives offsets 0, +1, -1 and +2. Flat
                                // segments (slope up to 1) are shifted vertically and steep ones
                                // horizontally.
                                g.drawLine(x[0], y[0], x[1], y[1]);
                                int lineWidth = chart.getLineWidth(series);
                                if (!display3dOn && !stacked && lineWidth > 1 && (chart.isSeriesLineOn(series) || isHighlighted)) {
                                    double slope = 0;
                                    if (x[1] - x[0] != 0) {
                                        slope = Math.abs((double) (y[1] - y[0]) / (x[1] - x[0]));
                                    }
                                    int sign = 1;
                                    for (int i = 2; i <= lineWidth; i++) {
                                        int offset = (i / 2) * sign;
                                        if (slope <= 1) {
                                            g.drawLine(x[0], y[0] + offset, x[1], y[1] + offset);
                                        } else {
                                            g.drawLine(x[0] - offset, y[0], x[1] - offset, y[1]);
                                        }
                                        sign = -sign;
                                    }
                                }
                            }
                        }
                        // A highlighted solid 2D line gets one extra dark line just past its
                        // thickness, at offset width/2+1. A width of 3 gives an offset of 2.
                        if (isHighlighted && paintContinuousLine && chart.isSeriesLineOn(series) && !display3dOn && !stacked) {
                            double slope = 0;
                            if (x[1] - x[0] != 0) {
                                slope = Math.abs((double) (y[1] - y[0]) / (x[1] - x[0]));
                            }
                            int offset = chart.getLineWidth(series) / 2 + 1;
                            g.setColor(getDarker(getDarker(color)));
                            if (slope <= 1) {
                                g.drawLine(x[0], y[0] + offset, x[1], y[1] + offset);
                            } else {
                                g.drawLine(x[0] - offset, y[0], x[1] - offset, y[1]);
                            }
                        }
                    }
                }
            }
            // In 2D all markers are painted after all segments, so they sit on top. Points outside
            // the plot are skipped, with one extra pixel of slack on the right.
            if (!display3dOn) {
                for (int n = 0; samp != null && n < samp.length; n++) {
                    ChartSample sample = samp[n];
                    if (chart.isSampleHighlightOn(series, n) && sample != null && sample.hasValue()) {
                        try {
                            int xpos = samplePoints[series][n][0];
                            int ypos = samplePoints[series][n][1];
                            if (ypos < bounds.y || ypos > (bounds.y + bounds.height) || (xpos < bounds.x) || (xpos > (bounds.x + bounds.width + 1))) {
                                continue;
                            }
                            paintSampleHighlight(g, series, n, Math.round(xpos), ypos, color);
                        } catch (Exception ex) {
                        }
                    }
                }
            } else if (display3dOn) {
                // In 3D only the last sample's marker is left to paint, since the loop above
                // painted the others.
                int n = getSampleCount() - 1;
                ChartSample sample = samp[n];
                if (chart.isSampleHighlightOn(series, n) && sample != null && sample.hasValue()) {
                    try {
                        int xpos = samplePoints[series][n][0];
                        xpos -= depth3dPoint.x;
                        int ypos = samplePoints[series][n][1];
                        paintSampleHighlight(g, series, n, Math.round(xpos), ypos, color);
                    } catch (Exception ex) {
                    }
                }
            }
            // The clip is reset to a large fixed rectangle rather than to the clip that was set
            // before the call.
            g.setClip(0, 0, 32767, 32767);
        }
    }


    /**
     * Builds one polygon from the valued points of series going left to right, then from the
     * valued points of toSeries going right to left, and fills it. An index outside the series
     * count makes the method return without painting. The arrays hold samplesCount*2 entries,
     * enough for every point of both series.
     */
    protected void paintArea(Graphics g, int series, int toSeries, Rectangle bounds, Color color, boolean isHighlighted) {
        int countLines = getSeriesCount();
        int samplesCount = getSampleCount();
        if (series < 0 || series >= countLines || toSeries < 0 || toSeries >= countLines)
            return;
        ChartSample[] samp = chart.getSamples(series);
        ChartSample[] sampTo = chart.getSamples(toSeries);
        if (samp != null && samp.length != 0 && sampTo != null && sampTo.length != 0) {
            g.setClip(bounds.x + 1, bounds.y, bounds.width - 1, bounds.height + 1);

            int count = 0;
            int[] x = new int[samplesCount * 2];
            int[] y = new int[samplesCount * 2];
            for (int n = 0; n < samplesCount; n++) {
                boolean hasValidSample = (samp[n] != null && samp[n].value != null && !samp[n].value.isNaN());
                if (hasValidSample) {
                    x[count] = samplePoints[series][n][0];
                    y[count] = samplePoints[series][n][1];
                    x[count] = Math.max(x[count], -10000);
                    x[count] = Math.min(x[count], 11000);
                    y[count] = Math.max(y[count], -10000);
                    y[count] = Math.min(y[count], 11000);
                    count++;
                }
            }
            for (int n = samplesCount - 1; n >= 0; n--) {
                boolean hasValidSample = (sampTo[n] != null && sampTo[n].value != null && !sampTo[n].value.isNaN());
                if (hasValidSample) {
                    x[count] = samplePoints[toSeries][n][0];
                    y[count] = samplePoints[toSeries][n][1];
                    x[count] = Math.max(x[count], -10000);
                    x[count] = Math.min(x[count], 11000);
                    y[count] = Math.max(y[count], -10000);
                    y[count] = Math.min(y[count], 11000);
                    count++;
                }
            }
            g.setColor(color);
            g.fillPolygon(x, y, count);
            g.setClip(0, 0, 32767, 32767);
        }
    }


    /**
     * Draws one dash that starts cumulx pixels along the dominant axis from (x[0],y[0]) and is
     * length pixels long, capped at the segment end. Each slope range has its own branch. With
     * slope 2, cumulx 4 and length 3, the dash runs from (x0+2, y0+4) to (x0+3, y0+7). A slope of
     * exactly 0 falls through to the horizontal case.
     */
    private void paintDashedSegment(Graphics g, int series, int[] x, int[] y, int length, int cumulx, double slope) {
        int x1;
        int y1;
        int x2;
        int y2;
        if (slope <= -1) {
            x1 = x[0] + Math.abs((int) (cumulx / slope));
            y1 = y[0] - cumulx;
            int tx2 = -(int) (length / slope);
            int ty2 = -length;
            x2 = Math.min((x1 + tx2), x[1]);
            y2 = Math.max((y1 + ty2), y[1]);
        } else if (slope > -1 && slope < 0) {
            x1 = x[0] + cumulx;
            y1 = y[0] + (int) (cumulx * slope);
            int tx2 = length;
            int ty2 = (int) (length * slope);
            x2 = Math.min((x1 + tx2), x[1]);
            y2 = Math.max((y1 + ty2), y[1]);
        } else if (slope < 1 && slope > 0) {
            x1 = x[0] + cumulx;
            y1 = y[0] + (int) (cumulx * slope);
            int tx2 = length;
            int ty2 = (int) (length * slope);
            x2 = Math.min((x1 + tx2), x[1]);
            y2 = Math.min((y1 + ty2), y[1]);
        } else if (slope >= 1) {
            x1 = x[0] + Math.abs((int) (cumulx / slope));
            y1 = y[0] + cumulx;
            int tx2 = (int) (length / slope);
            int ty2 = length;
            x2 = Math.min((x1 + tx2), x[1]);
            y2 = Math.min((y1 + ty2), y[1]);
        } else {
            x1 = x[0] + cumulx;
            y1 = y[0];
            int tx2 = length;
            x2 = Math.min((x1 + tx2), x[1]);
            y2 = y1;
        }
        g.drawLine(x1, y1, x2, y2);
        int sign = 1;
        // Extra width uses the same alternating offsets as solid lines: steep dashes are shifted
        // horizontally and flat ones vertically.
        for (int i = 2; i <= chart.getLineWidth(series); i++) {
            int factor = (i / 2) * sign;
            if (slope >= 1 || slope <= -1) {
                g.drawLine(x1 - factor, y1, x2 - factor, y2);
            } else {
                g.drawLine(x1, y1 - factor, x2, y2 - factor);
            }
            sign = -sign;
        }
    }


    /**
     * Paints a ribbon whose front edge is (x1,y1)-(x2,y2) and whose back edge is shifted by one
     * series' share of the depth, or by the full depth when stacked. A depth of (30,-20) with 3
     * unstacked series gives dx 10 and dy -7. The optional side face hangs from the segment end
     * down to y3, and front draws the outline.
     */
    protected void paint3DLine(Graphics g, int x1, int y1, int x2, int y2, int y3, Color color, boolean top, boolean side, boolean front) {
        int[] x = new int[4];
        int[] y = new int[4];
        int countLines = stacked ? 1 : Math.max(1, getSeriesCount());
        int dx = (int) Math.round((double) depth3dPoint.x / countLines);
        int dy = (int) Math.round((double) depth3dPoint.y / countLines);

        x[0] = x1;
        y[0] = y1;
        x[1] = x1 + dx;
        y[1] = y1 + dy;
        x[2] = x[1] + (x2 - x1);
        y[2] = y2 + dy;
        x[3] = x2;
        y[3] = y2;
        if (top) {
            double slope = 0;
            if (x[1] - x[0] != 0) {
                slope = (double) (y1 - y2) / (x2 - x1);
            }
            // The top face is darkened when the segment rises more than 0.69 px per pixel across.
            // Going from (0,50) to (10,40) gives a slope of 1.0.
            if (slope > 0.69) {
                g.setColor(getDarker(color));
            } else {
                g.setColor(color);
            }
            g.fillPolygon(x, y, 4);
            if (front) {
                g.setColor(getDarker(color));
                g.drawLine(x[0], y[0], x[1], y[1]);
                g.drawLine(x[1], y[1], x[2], y[2]);
                g.drawLine(x[2], y[2], x[3], y[3]);
            }
        }
        // The side face reuses the arrays. It runs from the top face's right edge down to y3 at
        // the front and y3+dy at the back.
        if (side) {
            x[0] = x[3];
            y[0] = y[3];
            x[1] = x[2];
            y[1] = y[2];
            x[2] = x[2];
            y[2] = y3 + dy;
            x[3] = x[0];
            y[3] = y3;
            g.setColor(color);
            g.fillPolygon(x, y, 4);
            if (front) {
                g.setColor(getDarker(color));
                g.drawLine(x[0], y[0], x[1], y[1]);
                g.drawLine(x[1], y[1], x[2], y[2]);
                g.drawLine(x[2], y[2], x[3], y[3]);
                g.drawLine(x[3], y[3], x[0], y[0]);
            }
        }
    }


    /**
     * Decides whether a label anchored at (px,py) may be painted. In 2D the point must lie within
     * the bounds plus a 2 px margin, or 4 px on the left. In 3D a point at or above minY is tested
     * against bounds widened by the full depth; otherwise the bounds are shifted by one series'
     * share of the depth.
     */
    private boolean isInsideBounds(double px, double py, double minY, Rectangle actualBounds) {
        boolean inside;
        if (display3dOn) {
            if (py <= minY) {
                inside = py >= (actualBounds.y - 2) && py <= (actualBounds.y + actualBounds.height + 2 - depth3dPoint.y) && px >= (actualBounds.x - 2) && px <= (actualBounds.x + actualBounds.width + depth3dPoint.x + 2);
            } else {
                double dx = (double) depth3dPoint.x / getSeriesCount();
                double dy = (double) depth3dPoint.y / getSeriesCount();
                inside = py >= (actualBounds.y - dy - 2) && py <= (actualBounds.y + actualBounds.height - depth3dPoint.y - dy) && px >= (actualBounds.x - dx - 2) && px <= (actualBounds.x + actualBounds.width - dx + depth3dPoint.x + 2);
            }
        } else {
            inside = py >= (actualBounds.y - 2) && py <= (actualBounds.y + actualBounds.height + 2) && px >= (actualBounds.x - 4) && px <= (actualBounds.x + actualBounds.width + 2);
        }
        return inside;
    }


    /**
     * For each series and visible sample, paints an INSIDE value label centred on the point. It
     * also paints one combined OUTSIDE label (series, sample and value) above or below the point,
     * chosen from the line's slope on either side.
     */
    private void paintValueLabels(Graphics g, Rectangle bounds, Rectangle graphBounds) {
        int samplesCount = getSampleCount();
        int countLines = getSeriesCount();

        double granularity = graphBounds.width;
        if (samplesCount > 2) {
            granularity = (double) graphBounds.width / (samplesCount - 1);
        }

        Font seriesFont = getFont("seriesLabelFont");
        Font valueFont = getFont("valueLabelFont");
        FontMetrics fm = getFontMetrics(valueFont);
        int valueLabelAngle = getLabelAngle("valueLabelAngle");
        Font sampleFont = getFont("sampleLabelFont");
        int sampleLabelAngle = getLabelAngle("sampleLabelAngle");

        for (int series = 0; series < countLines; series++) {
            int vls = chart.getValueLabelStyle();
            int sls = chart.getSampleLabelStyle();
            int srls = chart.getSeriesLabelStyle();
            boolean valueLabelsOn = chart.isValueLabelsOn(series);
            boolean sampleLabelsOn = chart.isSampleLabelsOn();
            boolean seriesLabelsOn = chart.isSeriesLabelsOn();
            // INSIDE value labels go on the point; OUTSIDE labels of any kind form the combined
            // label.
            boolean topDisplayOn = (vls == INSIDE) && valueLabelsOn;
            boolean bottomDisplayOn = ((vls == OUTSIDE) && valueLabelsOn) || ((sls == OUTSIDE) && sampleLabelsOn) || ((srls == OUTSIDE) && seriesLabelsOn);
            // stacked charts only label the topmost series, with the summed values
            if (stacked && bottomDisplayOn) {
                // Setting series to the last index makes this the loop's only pass, since the
                // increment then ends the loop.
                if (series != 0)
                    return;
                else
                    series = countLines - 1;
            }

            // A per-series prefix or postfix key takes precedence over the general one.
            String valuePrefix = getLabel("valueLabelPrefix_" + series);
            if (valuePrefix == null)
                valuePrefix = getLabel("valueLabelPrefix");
            String valuePostfix = getLabel("valueLabelPostfix_" + series);
            if (valuePostfix == null)
                valuePostfix = getLabel("valueLabelPostfix");

            ChartSample[] samp = chart.getSamples(series);
            // The visible window is widened by one sample on each side and clamped to the sample
            // range. Right-to-left scrolling always labels every sample.
            int[] vs = chart.getVisibleSamples();
            int visibleMin = Math.max(vs[0] - 1, 0);
            int visibleMax = Math.min(vs[0] + vs[1] + 1, samplesCount);

            if (chart.isRightToLeftScrollingOn()) {
                visibleMin = 0;
                visibleMax = getSampleCount();
            }

            for (int ind = visibleMin; ind < visibleMax; ind++) {
                if (!stacked && (samp[ind] == null || samp[ind].value == null || samp[ind].value.isNaN()))
                    continue;
                double value = 0;
                // Stacked labels show the sum over all series at the sample. Values 3, missing and
                // 5 give 8, and a sample missing in every series is skipped.
                if (stacked && bottomDisplayOn) {
                    boolean found = false;
                    for (int i = 0; i < countLines; i++) {
                        ChartSample sample = chart.getSample(i, ind);
                        if (sample == null || sample.value == null || sample.value.isNaN()) {
                            continue;
                        }
                        found = true;
                        value += sample.value;
                    }
                    if (!found) {
                        continue;
                    }
                } else {
                    ChartSample sample = chart.getSample(series, ind);
                    if (sample == null || sample.value == null || sample.value.isNaN()) {
                        continue;
                    }
                    value = samp[ind].getFloatValue();
                }
                // leftAvg and rightAvg are the value change per pixel of sample spacing on each
                // side. A missing neighbour slot uses the sample's own value, giving 0.
                double prevValue = value;
                if (ind >= 1 && samp[ind - 1] != null) {
                    prevValue = samp[ind - 1].getFloatValue();
                }
                double nextValue = value;
                if (ind < (samp.length - 1) && samp[ind + 1] != null) {
                    nextValue = samp[ind + 1].getFloatValue();
                }
                double leftAvg = (value - prevValue) / granularity;
                double rightAvg = (nextValue - value) / granularity;
                Dimension valueLabelSize = new Dimension();
                int xpos = Integer.MIN_VALUE;
                int ypos = Integer.MIN_VALUE;
                // Without a stored point the position stays Integer.MIN_VALUE. ypos sits 1 px
                // above the point.
                if (samplePoints != null && series < samplePoints.length && ind < samplePoints[series].length) {
                    xpos = samplePoints[series][ind][0];
                    ypos = samplePoints[series][ind][1] - 1;
                }

                if (topDisplayOn) {
                    String label = chart.formatSeriesNumber(series, value);
                    label = (valuePrefix == null ? label : valuePrefix + label);
                    label = (valuePostfix == null ? label : label + valuePostfix);

                    Dimension dim = getLabelSize(label, fm);
                    valueLabelSize = getAngledLabelSize(dim, valueLabelAngle);

                    Color textColor = chart.getValueLabelColor(series);
                    if (textColor == null)
                        textColor = chart.getChartForeground();
                    // The label is centred on x. Horizontal text is lowered by half its ascent,
                    // and rotated text is raised by half its height.
                    int labelX = Math.round(xpos - (valueLabelSize.width / 2)) + 1;
                    int labelY = ypos;
                    if ((valueLabelAngle % 180) == 0) {
                        labelY += fm.getAscent() / 2;
                    } else {
                        labelY = ypos - (valueLabelSize.height / 2);
                    }
                    // In 3D the label moves left by the depth. Unstacked labels whose left slope
                    // is not below the right slope move back by one series' share of the depth.
                    if (display3dOn && !stacked) {
                        labelX -= depth3dPoint.x;
                        if (leftAvg >= rightAvg) {
                            labelY += (double) depth3dPoint.y / (double) countLines;
                            labelX += (double) depth3dPoint.x / (double) countLines;
                        }
                    } else if (display3dOn && stacked) {
                        labelX -= depth3dPoint.x;
                    }
                    if (isInsideBounds(xpos, ypos, labelY + valueLabelSize.height, bounds)) {
                        g.setColor(textColor);
                        g.setFont(valueFont);
                        paintLabel(g, label, labelX, labelY, dim, 0, valueLabelAngle, false);
                    }
                }

                if (!bottomDisplayOn)
                    continue;

                int labelAngle = 0;
                Color textColor = null;
                Font font = null;

                // Later settings win for font and angle, so sample labels override value labels.
                // The colour is the value label colour, replaced by the sample label colour when
                // that is set; the series colour applies only if the colour is still null, and the
                // chart foreground is the last fallback.
                if (vls == OUTSIDE && valueLabelsOn) {
                    labelAngle = valueLabelAngle;
                    textColor = chart.getValueLabelColor(series);
                    font = valueFont;
                }
                if (sls == OUTSIDE && sampleLabelsOn) {
                    labelAngle = sampleLabelAngle;
                    if (chart.getSampleLabelColor(ind) != null)
                        textColor = chart.getSampleLabelColor(ind);
                    font = sampleFont;
                }
                if (srls == OUTSIDE && seriesLabelsOn) {
                    if (font == null)
                        font = seriesFont;
                    if (textColor == null)
                        textColor = chart.getSeriesLabelColor(series);
                }

                fm = getFontMetrics(font);
                int maxAscent = fm.getAscent();
                if (textColor == null)
                    textColor = chart.getChartForeground();

                // Parts are joined with colons only when more text follows and the part does not
                // end in a newline. Series "North", sample "Q1" and value 12 give "North:Q1:12".
                String label = "";
                boolean hasSampleLabel = sampleLabelsOn && (sls == OUTSIDE);
                if (seriesLabelsOn && (srls == OUTSIDE)) {
                    String seriesLabel = chart.getSeriesLabel(series);
                    System.out.println(seriesLabel);
                    if (seriesLabel != null) {
                        label += seriesLabel;
                        if (!seriesLabel.endsWith("\n") && ((hasSampleLabel && chart.getSampleLabel(ind) != null) || (valueLabelsOn && vls == OUTSIDE))) {
                            label += ":";
                        }
                    }
                }

                String topLabel = chart.formatSeriesNumber(series, value);
                topLabel = (valuePrefix == null ? topLabel : valuePrefix + topLabel);
                topLabel = (valuePostfix == null ? topLabel : topLabel + valuePostfix);
                String sampleLabel = "";

                if (hasSampleLabel) {
                    sampleLabel = chart.getSampleLabel(ind);
                    if (sampleLabel != null && !sampleLabel.endsWith("\n")) {
                        if (topLabel != null && (valueLabelsOn && vls == OUTSIDE)) {
                            sampleLabel += ":";
                        }
                    }
                    if (sampleLabel != null) {
                        label += sampleLabel;
                    }
                }

                if (valueLabelsOn && vls == OUTSIDE) {
                    if (label == null) {
                        label = topLabel;
                    } else {
                        label += topLabel;
                    }
                }

                Dimension dim = getLabelSize(label, fm);
                Dimension labelSize = getAngledLabelSize(dim, labelAngle);

                int labelX = Math.round(xpos - (labelSize.width / 2)) + 1;
                if (display3dOn) {
                    labelX -= depth3dPoint.x;
                }

                int labelY = ypos;
                if (display3dOn && leftAvg >= rightAvg) {
                    labelY += (double) depth3dPoint.y / (double) countLines;
                }

                // topRowy is below the point, by the ascent for horizontal text or by 6 when
                // rotated. bottomRowy is at the point, or above it by the label height when
                // rotated.
                int topRowy = labelY;
                if ((labelAngle % 180) == 0)
                    topRowy += maxAscent;
                else
                    topRowy += 6;
                int bottomRowy = labelY;
                if ((labelAngle % 180) != 0)
                    bottomRowy -= labelSize.height;
                boolean padding = false;
                int padValue = 0;
                // An IndexOutOfBoundsException from the highlight lookup is reported and leaves no
                // padding.
                try {
                    padding = chart.isSampleHighlightOn(series, ind);
                    padValue = chart.getSampleHighlightSize(series);
                } catch (IndexOutOfBoundsException ex) {
                    System.out.println("Internal error with value labels");
                    ex.printStackTrace();
                }
                // A marker or an INSIDE value label pushes both rows apart. The push is half the
                // marker size when that is at least the INSIDE label height, and otherwise about
                // half that height. valueLabelSize is still 0 by 0 unless an INSIDE label was
                // measured, so a marker size of 8 moves the rows by 4 each.
                if (padding || (vls == INSIDE && valueLabelsOn)) {
                    if (padValue >= valueLabelSize.height) {
                        topRowy += padValue / 2;
                        bottomRowy -= padValue / 2;
                    } else {
                        topRowy += valueLabelSize.height / 2 - 3;
                        bottomRowy -= valueLabelSize.height / 2 - 1;
                    }
                }
                // place the label on the side of the line facing away from the slope
                if ((leftAvg < rightAvg && chart.getRange(0) >= chart.getLowerRange(0)) ||
                        (leftAvg >= rightAvg && chart.getLowerRange(0) >= chart.getRange(0)))
                    labelY = topRowy;
                else
                    labelY = bottomRowy;
                // With range 0 at or above its lower range, a steeper rise on the right than on
                // the left gives topRowy: leftAvg 0.1 and rightAvg 0.3 place the label below. A
                // reversed axis flips the choice. Unstacked 3D labels on the bottom row move right
                // by one series' share of the depth.
                if (labelY != topRowy && display3dOn && !stacked)
                    labelX += (double) depth3dPoint.x / (double) countLines;
                // The label is then clamped so it starts inside the plot's left edge, shifted in
                // 3D, and ends 1 px inside the right edge.
                if (display3dOn)
                    labelX = Math.max(bounds.x - depth3dPoint.x + 2, labelX);
                else
                    labelX = Math.max(bounds.x + 2, labelX);
                labelX = Math.min(labelX, bounds.x + bounds.width - labelSize.width - 1);
                if (isInsideBounds(xpos, ypos, labelY + labelSize.height, bounds)) {
                    g.setColor(textColor);
                    g.setFont(font);
                    paintLabel(g, label, labelX, labelY, dim, 0, labelAngle, false);
                }
            }
        }
    }


    /**
     * Paints sample labels and 3 px tick marks under the axis at sampleXPositions, for the visible
     * window trimmed to its first and last non-null labels. With auto spacing on, labels that
     * would overlap are dropped.
     */
    void paintBackdrop(Graphics g, Rectangle bounds) {
        Font labelFont = getFont("sampleLabelFont");
        FontMetrics fm = getFontMetrics(labelFont);
        int labelAngle = getLabelAngle("sampleLabelAngle");
        String[] labels = chart.getSampleLabels();
        if (labels == null || labels.length == 0)
            return;
        // vs[0] is the first visible sample and vs[1] the count shown, so the window ends at
        // vs[0]+vs[1], capped by the sample count.
        int[] vs = chart.getVisibleSamples();
        int firstSample = Math.max(vs[0], 0);
        int lastSample = Math.min(vs[0] + vs[1], getSampleCount());

        for (; firstSample < getSampleCount() && firstSample < labels.length; firstSample++) {
            if (labels[firstSample] != null)
                break;
        }
        for (; lastSample > firstSample && lastSample < labels.length; lastSample--) {
            if (labels[lastSample - 1] != null)
                break;
        }
        // Right-to-left scrolling ignores the window and the trimming, and covers every sample.
        if (chart.isRightToLeftScrollingOn()) {
            firstSample = 0;
            lastSample = getSampleCount();
        }

        // lastSample is kept between 1 and the position array length, so index lastSample-1 is
        // always valid.
        lastSample = Math.min(lastSample, sampleXPositions.length);
        lastSample = Math.max(lastSample, 1);
        // lastPos is the left edge of the last label. Auto spacing uses it as the limit for inner
        // labels, so they never run into the label that is always drawn last.
        Dimension lastsz = getAngledLabelSize(getLabelSize(labels[lastSample - 1], fm), labelAngle);
        int lastPos;
        // Horizontal labels are centred on x. Angles between 90 and 180 or above 270 (mod 360)
        // extend left from x+ascent/2, and the others start at x-ascent/2.
        if ((labelAngle % 180) == 0) {
            lastPos = sampleXPositions[lastSample - 1] - (lastsz.width / 2);
        } else if ((labelAngle % 360) > 90 && (labelAngle % 360) < 180 || (labelAngle % 360) > 270) {
            lastPos = sampleXPositions[lastSample - 1] - lastsz.width + (fm.getAscent() / 2);
        } else {
            lastPos = sampleXPositions[lastSample - 1] - (fm.getAscent() / 2);
        }
        if (display3dOn) lastPos -= depth3dPoint.x;
        double maxX = 0;
        for (int i = firstSample; i < lastSample && i < labels.length; i++) {
            String label = labels[i];
            Dimension dim = getLabelSize(label, fm);
            Dimension angledSize = getAngledLabelSize(dim, labelAngle);

            // Sample labels below the axis, as in isAnyBelowLabelsOn.
            if (chart.isSampleLabelsOn() && (chart.getSampleLabelStyle() == BELOW || chart.getSampleLabelStyle() == BELOW_AND_FLOATING)) {
                // The tick starts at the plot bottom, lowered by the depth in 3D and by 10 more
                // when the sample scroller is on. The allowed x range shifts left in 3D.
                int listenerYpos = bounds.y + bounds.height;
                int lm = bounds.x;
                int rm = bounds.x + bounds.width;
                if (display3dOn) {
                    listenerYpos -= depth3dPoint.y;
                    rm -= depth3dPoint.x;
                    lm -= depth3dPoint.x;
                }
                if (chart.isSampleScrollerOn())
                    listenerYpos += 10;

                int xpos = 0;
                if (sampleXPositions != null && i < sampleXPositions.length) {
                    xpos = sampleXPositions[i];
                }
                xpos -= (display3dOn ? depth3dPoint.x : 0);
                // Empty labels and positions outside the plot are skipped, with 1 px of slack on
                // the right.
                if (label == null || label.length() <= 0 || xpos < lm || xpos > rm + 1)
                    continue;

                // Text starts 8 px below the tick start; horizontal text adds maxAscent-4.
                int topy = listenerYpos + 8;
                if ((labelAngle % 180) == 0)
                    topy += fm.getMaxAscent() - 4;
                int topx;
                if ((labelAngle % 180) == 0) {
                    topx = xpos - (angledSize.width / 2);
                } else if ((labelAngle % 360) > 90 && (labelAngle % 360) < 180 || (labelAngle % 360) > 270) {
                    topx = xpos - angledSize.width + (fm.getAscent() / 2);
                } else {
                    topx = xpos - (fm.getAscent() / 2);
                }

                g.setFont(labelFont);
                // The tick uses the chart foreground, and the text uses the sample's label colour
                // when one is set.
                Color labelColor = chart.getForeground();
                Color finalLabelColor = chart.getSampleLabelColor(i);
                if (finalLabelColor == null)
                    finalLabelColor = labelColor;
                g.setColor(labelColor);
                // Without auto spacing every label is drawn. With it, a label is drawn if it
                // starts after the right end of the last drawn label and ends within 3 px of
                // lastPos. For example, a label at topx 115 is dropped after one ending at 120.
                if (!chart.isAutoLabelSpacingOn()) {
                    if (label != null && label.trim().length() > 0) {
                        g.drawLine(Math.round(xpos), listenerYpos, Math.round(xpos), listenerYpos + 3);
                        g.setColor(finalLabelColor);
                        paintLabel(g, label, topx, topy, dim, 0, labelAngle, false);
                    }
                } else if (label != null && label.trim().length() > 0 &&
                        (((topx > maxX && topx + angledSize.width <= lastPos + 3)) || i == firstSample || i == lastSample - 1)) {
                    // skip labels that would overlap the previous one, except the first and last
                    g.drawLine(Math.round(xpos), listenerYpos, Math.round(xpos), listenerYpos + 3);
                    g.setColor(finalLabelColor);
                    paintLabel(g, label, topx, topy, dim, 0, labelAngle, false);
                    maxX = topx + angledSize.width;
                }
            }
        }
    }


    /**
     * Returns without painting when there is no label or point, or when the point lies outside the
     * plot (widened right and down in 3D). The callout is centred above the point; when a floating
     * sample is set it follows the anchor point instead, in a darker shade of the series colour.
     */
    protected void paintFloatingLabel(Graphics g, String label, Rectangle bounds, int sample, int series, Font font, FontMetrics fm) {
        if (label == null || samplePoints == null || samplePoints[series] == null || samplePoints[series][sample] == null) {
            return;
        }
        int x = samplePoints[series][sample][0];
        int y = samplePoints[series][sample][1];
        if (x < bounds.x || x > (bounds.x + bounds.width + (display3dOn ? depth3dPoint.x : 0)))
            return;
        if (y < bounds.y || y > (bounds.y + bounds.height - (display3dOn ? depth3dPoint.y : 0)))
            return;
        Dimension dim = getLabelSize(label, fm);
        int xpos = x - (dim.width / 2) - (display3dOn ? depth3dPoint.x : 0);
        int ypos = y - dim.height + fm.getAscent() - 3;
        if (floatingSampleIndex > -1) {
            xpos = anchorPoint.x - (dim.width / 2);
            ypos = anchorPoint.y - dim.height + fm.getAscent() - 3;
        }
        Color color = getDarker(chart.getSampleColor(series));
        paintCallout(g, label, xpos, ypos, dim, color, fm);
    }


    /**
     * For real samples in 2D the clip is lifted, so markers on the plot edge are not cut, and it
     * is restored at the end. An image found by sample, then series, then global, then legend
     * image is drawn centred if its size is positive. Otherwise a shape is drawn: sample index -1
     * uses a fixed size per style, and other samples use the series' highlight size.
     */
    protected void paintSampleHighlight(Graphics g, int series, int sample, int x, int y, Color seriesColor) {

        Shape clip = g.getClip();
        if (sample != -1 && !display3dOn) {
            g.setClip(0, 0, 32767, 32767);
        }
        String imageName = chart.getSampleHighlightImage(series, sample);
        if (imageName == null)
            imageName = chart.getSampleHighlightImage(series, -1);
        if (imageName == null)
            imageName = chart.getSampleHighlightImage(-1, -1);
        if (imageName == null)
            imageName = chart.getLegendImage(series);

        Dimension d = getImageSize(imageName);
        if (imageName != null && d.width > 0 && d.height > 0) {
            Image image = chart.getImage(imageName);
            if (image != null)
                g.drawImage(image, x - (d.width / 2), y - (d.height / 2), chart);
        } else {

            // The darker ring applies only to a real sample of a series that is selected as a
            // whole.
            boolean isHighlighted = chart.isSelected(series, -1) && sample != -1;
            int shape = 0;

            if (series >= 0)
                shape = chart.getSampleHighlightStyle(series);
            int size = 7;

            if (sample == -1) {
                switch (shape) {
                    case 0:
                    case 1:
                        size = 6;
                        break;
                    case 2:
                        size = 7;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        size = 5;
                        break;
                }
            } else if (series >= 0) {
                size = chart.getSampleHighlightSize(series);
            }
            g.setColor(seriesColor);

            // styles 0-2 are circles, 3-5 squares and 6-8 diamonds
            switch (shape) {
                case 0:
                case 1:
                case 2:
                    paintCircleHighlight(g, x, y, size, shape, seriesColor, isHighlighted);
                    break;
                case 3:
                case 4:
                case 5:
                    paintSquareHighlight(g, x, y, size, shape, seriesColor, isHighlighted);
                    break;
                case 6:
                case 7:
                case 8:
                    paintDiamondHighlight(g, x, y, size, shape, seriesColor, isHighlighted);
                    break;
            }
        }

        g.setClip(clip);
    }


    /**
     * In 2D, style 0 is an outline, 1 an outline over a background-filled disc, and 2 a solid
     * disc, with size 2 raised to 3. In 3D the marker is a cylinder: a back disc offset by one
     * series' share of the depth, a band joining the discs at +/-0.35 of the size (2 for size 7),
     * and a front disc. Only style 2 is filled with the series colour; the others use the
     * background.
     */
    private void paintCircleHighlight(Graphics g, int x, int y, int size, int shape, Color seriesColor, boolean isHighlighted) {
        Color bg = chart.getChartBackground();

        if (display3dOn) {
            x += 1;
            int dx = depth3dPoint.x / getSeriesCount();
            int dy = depth3dPoint.y / getSeriesCount();
            int ellx = x + dx;
            int elly = y + dy;
            Polygon p = new Polygon();
            int delta = (int) (size * 0.35);

            p.addPoint(x - delta, y - delta);
            p.addPoint(x + delta, y + delta);
            p.addPoint(ellx + delta, elly + delta);
            p.addPoint(ellx - delta, elly - delta);

            Color fillColor = seriesColor;
            Color edgeColor = getDarker(seriesColor);
            if (isHighlighted) {
                fillColor = getDarker(seriesColor);
                edgeColor = getDarker(getDarker(seriesColor));
            }
            if (shape != 2) {
                fillColor = bg;
            }

            g.setColor(edgeColor);
            g.fillOval(ellx - size / 2, elly - size / 2, size, size);
            g.setColor(fillColor);
            g.fillOval(ellx - size / 2 + 1, elly - size / 2 + 1, size - 2, size - 2);
            g.fillPolygon(p);

            g.setColor(edgeColor);
            g.fillOval(x - size / 2, y - size / 2, size, size);
            g.drawLine(x - delta, y - delta, ellx - delta, elly - delta);
            g.drawLine(x + delta, y + delta, ellx + delta, elly + delta);

            g.setColor(fillColor);
            g.fillOval(x - size / 2 + 1, y - size / 2 + 1, size - 2, size - 2);

        } else {
            if (shape == 0) {
                g.drawOval(x - size / 2, y - size / 2, size, size);
            } else if (shape == 2) {
                if (size == 2)
                    size = 3;
                g.fillOval(x - size / 2, y - size / 2, size, size);
            } else if (shape == 1) {
                g.setColor(bg);
                g.fillOval(x - size / 2, y - size / 2, size + 1, size + 1);
                g.setColor(seriesColor);
                g.drawOval(x - size / 2, y - size / 2, size, size);
            }
            if (isHighlighted) {
                g.setColor(getDarker(getDarker(seriesColor)));
                if (shape == 2)
                    g.drawOval(x - size / 2, y - size / 2, size - 1, size - 1);
                else
                    g.drawOval(x - size / 2, y - size / 2, size, size);
                // Sizes 0 and 1 draw too small an oval, so a single pixel marks the point.
                if (size == 0 || size == 1) {
                    g.drawLine(x, y, x, y);
                }
            }
        }
    }


    /**
     * In 2D, style 3 is an outline square, 4 an outline over a background fill, and 5 a solid
     * square; a highlight adds a dark square 1 px larger on every side. In 3D the marker is a
     * cube, with top and right faces reaching back by one series' share of the depth. Only style 5
     * is filled with the series colour.
     */
    private void paintSquareHighlight(Graphics g, int x, int y, int size, int shape, Color seriesColor, boolean isHighlighted) {
        Color bg = chart.getChartBackground();

        if (display3dOn) {
            int dx = depth3dPoint.x / getSeriesCount();
            int dy = depth3dPoint.y / getSeriesCount();
            int[] x3d = new int[4];
            x3d[0] = x - size / 2;
            x3d[1] = x + size / 2;
            x3d[2] = x + size / 2;
            x3d[3] = x - size / 2;
            int[] y3d = new int[4];
            y3d[0] = y - size / 2;
            y3d[1] = y - size / 2;
            y3d[2] = y + size / 2;
            y3d[3] = y + size / 2;
            int[] x3d2 = new int[4];
            int[] y3d2 = new int[4];
            for (int i = 0; i < x3d2.length; i++) {
                x3d2[i] = x3d[i] + dx;
                y3d2[i] = y3d[i] + dy;
            }

            Polygon top = new Polygon();
            top.addPoint(x3d[0], y3d[0]);
            top.addPoint(x3d[1], y3d[1]);
            top.addPoint(x3d2[1], y3d2[1]);
            top.addPoint(x3d2[0], y3d2[0]);

            Polygon side = new Polygon();
            side.addPoint(x3d[1], y3d[1]);
            side.addPoint(x3d[2], y3d[2]);
            side.addPoint(x3d2[2], y3d2[2]);
            side.addPoint(x3d2[1], y3d2[1]);

            Color fillColor = seriesColor;
            Color edgeColor = getDarker(seriesColor);
            if (isHighlighted) {
                fillColor = getDarker(seriesColor);
                edgeColor = getDarker(getDarker(seriesColor));
            }
            if (shape != 5) {
                fillColor = bg;
            }
            g.setColor(fillColor);
            g.fillPolygon(x3d, y3d, 4);
            g.fillPolygon(top);
            g.fillPolygon(side);

            g.setColor(edgeColor);
            g.drawPolygon(x3d, y3d, 4);
            g.drawLine(x3d[0], y3d[0], x3d2[0], y3d2[0]);
            g.drawLine(x3d[1], y3d[1], x3d2[1], y3d2[1]);
            g.drawLine(x3d[2], y3d[2], x3d2[2], y3d2[2]);
            g.drawLine(x3d2[0], y3d2[0], x3d2[1], y3d2[1]);
            g.drawLine(x3d2[1], y3d2[1], x3d2[2], y3d2[2]);
        } else {
            if (shape == 3) {
                g.drawRect(x - size / 2, y - size / 2, size, size);
            } else if (shape == 5) {
                g.fillRect(x - size / 2, y - size / 2, size + 1, size + 1);
            } else if (shape == 4) {
                g.setColor(bg);
                g.fillRect(x - size / 2, y - size / 2, size + 1, size + 1);
                g.setColor(seriesColor);
                g.drawRect(x - size / 2, y - size / 2, size, size);
            }
            if (isHighlighted) {
                g.setColor(getDarker(getDarker(seriesColor)));
                g.drawRect(x - size / 2 - 1, y - size / 2 - 1, size + 2, size + 2);
            }
        }
    }


    /**
     * The diamond's points are top, right, bottom and left of (x,y), half the size away. In 3D it
     * gets top and side faces like the square, filled with the series colour only for style 8. In
     * 2D, style 6 is an outline, 7 is background-filled and 8 solid, and a highlight redraws the
     * diamond with each point pushed 1 px outward.
     */
    private void paintDiamondHighlight(Graphics g, int x, int y, int size, int shape, Color seriesColor, boolean isHighlighted) {
        Color bg = chart.getChartBackground();
        int[] x3d = new int[4];
        x3d[2] = x;
        x3d[0] = x;
        x3d[1] = x + size / 2;
        x3d[3] = x - size / 2;

        int[] y3d = new int[4];
        y3d[0] = y - size / 2;
        y3d[2] = y + size / 2;
        y3d[3] = y;
        y3d[1] = y;

        if (display3dOn) {
            int dx = depth3dPoint.x / getSeriesCount();
            int dy = depth3dPoint.y / getSeriesCount();
            int[] x3d2 = new int[4];
            int[] y3d2 = new int[4];
            for (int i = 0; i < x3d2.length; i++) {
                x3d2[i] = x3d[i] + dx;
                y3d2[i] = y3d[i] + dy;
            }

            Polygon top = new Polygon();
            top.addPoint(x3d[0], y3d[0]);
            top.addPoint(x3d[1], y3d[1]);
            top.addPoint(x3d2[1], y3d2[1]);
            top.addPoint(x3d2[0], y3d2[0]);

            Polygon side = new Polygon();
            side.addPoint(x3d[1], y3d[1]);
            side.addPoint(x3d[2], y3d[2]);
            side.addPoint(x3d2[2], y3d2[2]);
            side.addPoint(x3d2[1], y3d2[1]);

            Color fillColor = seriesColor;
            Color edgeColor = getDarker(seriesColor);
            if (isHighlighted) {
                fillColor = getDarker(seriesColor);
                edgeColor = getDarker(getDarker(seriesColor));
            }
            if (shape != 8) {
                fillColor = bg;
            }
            g.setColor(fillColor);
            g.fillPolygon(x3d, y3d, 4);
            g.fillPolygon(top);
            g.fillPolygon(side);

            g.setColor(edgeColor);
            g.drawPolygon(x3d, y3d, 4);
            g.drawLine(x3d[0], y3d[0], x3d2[0], y3d2[0]);
            g.drawLine(x3d[1], y3d[1], x3d2[1], y3d2[1]);
            g.drawLine(x3d[2], y3d[2], x3d2[2], y3d2[2]);
            g.drawLine(x3d2[0], y3d2[0], x3d2[1], y3d2[1]);
            g.drawLine(x3d2[1], y3d2[1], x3d2[2], y3d2[2]);
        } else {
            if (shape == 7) {
                g.setColor(bg);
                g.fillPolygon(x3d, y3d, 4);
            } else if (shape == 8) {
                g.setColor(seriesColor);
                g.fillPolygon(x3d, y3d, 4);
            }
            g.setColor(seriesColor);
            g.drawPolygon(x3d, y3d, 4);
            if (isHighlighted) {
                x3d[1]++;
                x3d[3]--;
                y3d[0]--;
                y3d[2]++;
                g.setColor(getDarker(getDarker(seriesColor)));
                g.drawPolygon(x3d, y3d, 4);
            }
        }
    }


    /**
     * True when value, sample or series labels are on and use a floating style; sample labels also
     * count when drawn both below and floating.
     */
    protected boolean isAnyFloatingLabelsOn(int sample) {
        int vls = chart.getValueLabelStyle();
        int sls = chart.getSampleLabelStyle();
        int srls = chart.getSeriesLabelStyle();
        boolean valueLabelsOn = chart.isValueLabelsOn(sample);
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        boolean seriesLabelsOn = chart.isSeriesLabelsOn();

        boolean floatingLabelsOn = (vls == FLOATING) && valueLabelsOn;
        floatingLabelsOn |= sampleLabelsOn
                && ((sls == FLOATING) || (sls == BELOW_AND_FLOATING));
        floatingLabelsOn |= (srls == FLOATING) && seriesLabelsOn;
        return floatingLabelsOn;
    }


    /**
     * True when sample labels are on and drawn below the axis; paintGrid and calculateGraphBounds
     * use it to decide which renderer owns those labels.
     */
    protected boolean isAnyBelowLabelsOn() {
        int sls = chart.getSampleLabelStyle();
        boolean sampleLabelsOn = chart.isSampleLabelsOn();
        boolean belowLabelsOn = sampleLabelsOn
                && ((sls == BELOW) || (sls == BELOW_AND_FLOATING));
        return belowLabelsOn;
    }

}
