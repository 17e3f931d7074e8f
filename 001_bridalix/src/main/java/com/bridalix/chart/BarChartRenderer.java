/*
 * Lays out, paints and hit-tests a bar chart whose bars are clustered side by side, stacked or
 * overlapped, in a vertical or horizontal grid, optionally drawn with 3D depth.
 * calculateGraphBounds shrinks the drawing area to leave room for sample, value and range labels
 * and for the depth. calculateChartData then turns each sample value into a pixel rectangle stored
 * in barBounds, indexed by series and sample. Painting through paintGrid and renderData, the label
 * helpers and the hit test in checkSelection all read those stored rectangles instead of
 * recomputing them. checkDataIntegrity has to fill every slot and calculateChartData has to run
 * for them to see current positions. The depth offset in depth3dPoint, also set during
 * calculation, shifts bars, faces and labels alike, and an overlay renderer may take its depth and
 * offsets from its parent renderer.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * The BarChartRenderer class handles rendering of BarChart.
 *
 */
public class BarChartRenderer extends ChartRenderer {

    /**
     * Bar type codes compared with chart.getBarType(). Clustered bars sit side by side within a
     * sample, each getting barSize divided by the series count.
     */
    private static final int BAR_TYPE_CLUSTERED = 0;

    /**
     * Stacked: all series of a sample share one slot, and each segment starts where the sum of the
     * earlier series' same-sign values ends.
     */
    private static final int BAR_TYPE_STACKED = 1;

    /**
     * Overlapped: series share one slot like stacked bars but each starts from the baseline; in 3D
     * each series is pushed back by a share of the depth.
     */
    private static final int BAR_TYPE_OVERLAPPED = 2;

    /**
     * Refreshed from the chart in calculateGraphBounds and calculateChartData; the hit test,
     * painting and label code all branch on it.
     */
    private int barType;

    /**
     * Fraction of each sample's span that the bars fill; the rest, span*(1-barWidth), is gap. With
     * a 100 px span and barWidth 0.8 the bars fill 80 px, 10 px of gap precede the first sample's
     * bars and 20 px separate samples.
     */
    private double barWidth;

    /**
     * Pixel rectangle of every bar, indexed [series][sample]. checkDataIntegrity sizes it and
     * fills empty slots, calculateChartData overwrites the coordinates in place, and hit testing,
     * painting, labels and the line-chart helpers read it. getBarBounds hands out the stored
     * Rectangle itself.
     */
    private Rectangle[][] barBounds;

    /**
     * VERTICAL or HORIZONTAL, copied from chart.getGridAlignment(). VERTICAL lays samples along x
     * and maps values onto y; HORIZONTAL swaps the two axes.
     */
    private int gridAlignment;

    /**
     * The same chart the superclass receives, kept with its BarChart type so bar-specific settings
     * are read without casts.
     */
    BarChart chart;

    /**
     * Copies the legend and both helper renderers from the chart into inherited fields; whatever
     * the chart holds at construction is what the hit test and layout use later.
     */
    public BarChartRenderer(BarChart chart) {
        super(chart);
        this.chart = chart;
        this.legend = chart.legend;
        this.gridRenderer = chart.gridRenderer;
        this.legendRenderer = chart.legendRenderer;
    }

    /** Calculates what sample elements are under the point. This also transitively implies what series and what range elements
     are under the point.
     */
    public ChartSample checkSelection(Point point) {
        // A null point selects nothing and returns before the final bookkeeping, so
        // floatingSampleIndex and floatingSeriesIndex keep their previous values.
        if (point == null) {
            return null;
        }
        // The superclass check runs first; only when it finds nothing are the legend and then the
        // bars tried, in that order.
        ChartSample sample = super.checkSelection(point);
        int totalSeries = getSeriesCount();
        int total = getSampleCount();
        boolean linkedWithLegend = false;
        if (sample == null) {
            // The legend renderer gives the index of the entry under the point, or a negative
            // value for a miss.
            int idx = legendRenderer.getSelectedElement(point, legend);
            if (idx > -1) {
                linkedWithLegend = true;
                // Outside the single-series case each legend entry is a series, so the result is a
                // new sample with index -1 that stands for the whole series; in the single-series
                // case the entry index is used as a sample index and the series is set to -1.
                if (totalSeries <= 1 && !chart.chartType.equals("line") && !chart.multiSeriesOn) {
                    // single series: the legend entries stand for the samples
                    if (idx < total) {
                        sample = chart.getSample(0, idx);
                        if (sample != null) {
                            sample.setSeries( -1);
                        }
                    }
                    else {
                        if (idx >= total) {
                            idx = -1;
                        }
                        sample = chart.getSample(0, idx);
                    }
                }
                else {
                    sample = new ChartSample( -1);
                    sample.setSeries(idx);
                }

                // Every overlay renderer, from last to first, is given the same sample and series
                // so it can show the same selection. Its anchor keeps only the pointer coordinate
                // along the sample axis and sets the other coordinate to -1.
                if (sample != null && overlayRenderers != null) {
                    int overlays = overlayRenderers.size();
                    for (int i = overlays - 1; i >= 0; i--) {
                        ChartRenderer overlayRenderer = (ChartRenderer) overlayRenderers.elementAt(i);
                        if (overlayRenderer != null) {
                            overlayRenderer.floatingSampleIndex = sample.getIndex();
                            overlayRenderer.floatingSeriesIndex = sample.getSeries();
                            if (gridAlignment == VERTICAL) {
                                overlayRenderer.anchorPoint.x = point.x;
                                overlayRenderer.anchorPoint.y = -1;
                            }
                            else {
                                overlayRenderer.anchorPoint.x = -1;
                                overlayRenderer.anchorPoint.y = point.y;
                            }
                        }
                    }
                }
            }
        }

        // Bar hit test, reached only when neither the superclass nor the legend matched and
        // rectangles exist. Only the visible window is checked: visibleSamples[0] is its first
        // sample and visibleSamples[1] its length, capped at the sample total.
        if (sample == null && barBounds != null) {
            int visSamples = Math.min(total, chart.visibleSamples[1]);
            int visStart = chart.visibleSamples[0];
            int visEnd = visStart + visSamples;

            // Samples are scanned in the reverse of the order paintBars draws them, last to first
            // for vertical grids and first to last for horizontal grids, so the bar drawn on top
            // is found first. Example: visStart 2 with 3 visible samples tries 4, 3, 2 vertically
            // and 2, 3, 4 horizontally.
            while (sample == null && visSamples != 0) {
                int sampleNumber = ( (gridAlignment != HORIZONTAL) ? (visStart + visSamples - 1) : (visEnd - visSamples));
                visSamples--;
                int series = totalSeries;
                // Series order follows the same rule per bar type: with 3 series, stacked and
                // vertical clustered bars are tried as 2, 1, 0, while overlapped and horizontal
                // clustered bars are tried as 0, 1, 2.
                while (sample == null && series != 0) {
                    int seriesNumber;
                    if (barType == BAR_TYPE_STACKED) {
                        seriesNumber = series - 1;
                    }
                    else if (barType == BAR_TYPE_OVERLAPPED) {
                        seriesNumber = totalSeries - series;
                    }
                    // clustered...
                    else if (gridAlignment == HORIZONTAL) {
                        seriesNumber = totalSeries - series;
                    }
                    else {
                        seriesNumber = series - 1;
                    }
                    series--;

                    // Fetched before the hit test because the 3D face checks below return this
                    // object directly.
                    ChartSample sampleObj = chart.getSample(seriesNumber, sampleNumber);

                    Rectangle bounds = null;
                    // A missing row, a null slot or a short array just leaves bounds null, so that
                    // bar is skipped instead of ending the whole hit test.
                    try {
                        bounds = new Rectangle(barBounds[seriesNumber][sampleNumber]);
                    }
                    catch (NullPointerException e) {
                    }
                    catch (IndexOutOfBoundsException e) {
                    }

                    if (bounds != null) {
                        Rectangle sensitiveBounds = new Rectangle(bounds);
                        // Widening is skipped for stacked charts with several series, whose
                        // segments touch each other.
                        if (barType != BAR_TYPE_STACKED || totalSeries <= 1) {
                            // make very thin bars easier to hit
                            if (gridAlignment == VERTICAL && sensitiveBounds.height < 3) {
                                // A bar under 3 px grows to 6 px, moved back by 3 minus its size:
                                // a 1 px bar at y=100 becomes y=98 to 104, and a 0 px bar becomes
                                // y=97 to 103.
                                sensitiveBounds.y -= (3 - sensitiveBounds.height);
                                sensitiveBounds.height = 6;
                            }
                            else if (gridAlignment == HORIZONTAL && sensitiveBounds.width < 3) {
                                sensitiveBounds.x -= (3 - sensitiveBounds.width);
                                sensitiveBounds.width = 6;
                            }
                        }
                        if (sensitiveBounds.contains(point)) {
                            sample = chart.getSample(seriesNumber, sampleNumber);
                        }
                        // In 3D the rectangle is only the front, so the depth faces are tested
                        // too. In stacked charts the face along the top edge is tested in vertical
                        // grids only for series 0 or when the value's sign matches the first
                        // range's direction, and the face along the right edge in horizontal grids
                        // only for series 0; all other cases test both faces.
                        if (sample == null && display3dOn) {
                            double range = chart.getRange(0);
                            double lowerRange = chart.getLowerRange(0);
                            boolean checkFront = (gridAlignment != VERTICAL ||
                                                  barType != BAR_TYPE_STACKED ||
                                                  seriesNumber == 0);
                            checkFront |= (range > lowerRange && chart.getSampleValue(seriesNumber, sampleNumber) > 0);
                            checkFront |= (range < lowerRange && chart.getSampleValue(seriesNumber, sampleNumber) < 0);
                            if (checkFront) {
                                Polygon poly = createFrontFace(bounds, seriesNumber);
                                if (poly.contains(point)) {
                                    sample = sampleObj;
                                }
                            }
                            boolean checkSide = (gridAlignment != HORIZONTAL ||
                                                 barType != BAR_TYPE_STACKED ||
                                                 seriesNumber == 0);
                            if (checkSide) {
                                Polygon poly = createSideFace(bounds, seriesNumber);
                                if (poly.contains(point)) {
                                    sample = sampleObj;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (sample != null) {
            floatingSampleIndex = sample.getIndex();
            floatingSeriesIndex = sample.getSeries();
            // anchorPoint becomes the caller's Point object itself, so the -1 written below for a
            // legend hit also changes the point the caller passed in.
            anchorPoint = point;

            if (linkedWithLegend) {
                // place the popup beside the legend
                if (gridAlignment == VERTICAL) {
                    // paintFloatingLabel treats a negative anchor coordinate as no pointer
                    // position and centres the callout on the bar along that axis instead.
                    anchorPoint.y = -1;
                }
                else {
                    anchorPoint.x = -1;
                }
            }
        }
        else {
            // A miss clears both floating indices so no callout is painted for a stale selection.
            floatingSampleIndex = -1;
            floatingSeriesIndex = -1;
        }
        return sample;
    }

    protected void render(Graphics g) {
        // Passes true to the inherited render unless the chart runs in servlet mode.
        render(g, !chart.isServletModeOn());
    }

    /** Paints the backgrounds and grid lines */
    protected void paintGrid(Graphics g, Grid grid, Rectangle bounds) {
        // The grid is painted first and the below-graph labels after it. If this chart shows no
        // such labels, only the first overlay built on a Chart that does show them paints its
        // backdrop, and the loop stops there.
        gridRenderer.paintGrid(g, grid, bounds);
        if (isAnyBelowLabelsOn()) {
            paintBackdrop(g, bounds);
        }
        else {
            // check if any overlay renderer has it
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer overlay = (ChartRenderer) overlayRenderers.elementAt(i);
                if (overlay != null && overlay.chart instanceof Chart) {
                    if (overlay.isAnyBelowLabelsOn()) {
                        overlay.paintBackdrop(g, bounds);
                        return;
                    }
                }
            }
        }
    }

    /** Paints the bars, range lines and labels that are specific to this chart */
    protected void renderData(Graphics g, Rectangle bounds, Rectangle dirtyBounds) {
        // Order matters: bars first, then in 3D the range depth lines over them, then the labels,
        // which paintBarLabels draws with the clip lifted so they stay on top and may extend past
        // the graph.
        paintBars(g, bounds);
        if (display3dOn) {
            // paint range in reverse since later ranges should have a
            // cumulative effect on the back ground and the front ground.
            for (int i = chart.getRangeCount() - 1; i >= 0; i--) {
                paintRangeLine(g, bounds, i);
            }
        }
        paintBarLabels(g, bounds);
    }

    /** Checks to see if the memory data structures have been initialized with proper length*/
    protected void checkDataIntegrity() {
        // The array is rebuilt only when its series or sample count differs from the chart's;
        // rectangles already stored are carried into matching positions, so growing from 2x3 to
        // 3x3 keeps the first two rows.
        int sampleCount = chart.getSampleCount();
        int seriesCount = chart.getSeriesCount();

        if ( (barBounds == null) || (barBounds.length != seriesCount) || (seriesCount > 0 && barBounds[0].length != sampleCount)) {
            Rectangle[][] newBarBounds = new Rectangle[seriesCount][sampleCount];
            for (int i = 0; i < seriesCount; i++) {
                for (int j = 0; j < sampleCount; j++) {
                    if (barBounds != null && i < barBounds.length && j < barBounds[0].length && barBounds[i][j] != null) {
                        newBarBounds[i][j] = barBounds[i][j];
                    }
                }
            }
            barBounds = newBarBounds;
        }

        // Every slot then holds a Rectangle, which calculateChartData needs because it writes the
        // fields of the existing object instead of storing a new one.
        for (int sample = 0; sample < sampleCount; sample++) {
            for (int series = 0; series < seriesCount; series++) {
                if (barBounds[series][sample] == null) {
                    barBounds[series][sample] = new Rectangle();
                }
            }
        }

    }

    /**
     * Converts every sample value into a bar rectangle in barBounds, using the grid line pixel of
     * each series' range as the baseline. It refreshes bar type, alignment, 3D mode and bar width
     * from the chart and has the grid renderer recompute its baselines first. The work is skipped
     * unless the chart flags a pending calculation or runs in servlet mode.
     */
    protected void calculateChartData(Rectangle bounds, Rectangle graphBounds) {
        if (!chart.needChartCalculation && !chart.isServletModeOn()) {
            return;
        }
        gridAlignment = chart.getGridAlignment();
        barType = chart.getBarType();
        display3dOn = chart.is3DModeOn();

        gridRenderer.computeGridLinePixels(chart.getGrid(), bounds);
        int sampleCount = getSampleCount();
        int seriesCount = getSeriesCount();

        barWidth = chart.getBarWidth();

        // Depth is set only with at least one sample and one series; an empty chart keeps the
        // previous depth3dPoint.
        if (display3dOn && sampleCount > 0 && seriesCount > 0) {
            // A non-negative depth3D is used as is: 10 gives (10, -10).
            if (chart.depth3D >= 0) {
                depth3dPoint.x = chart.depth3D;
                depth3dPoint.y = -chart.depth3D;
            }
            else {
                if (parentRenderer != null) {
                    // an overlay takes its depth from the parent renderer
                    if (parentRenderer instanceof BarChartRenderer || parentRenderer instanceof LineChartRenderer) {
                        // An overlay under a bar or line renderer uses the parent's depth divided
                        // by the parent's series count with integer division: parent depth (48,
                        // -36) with 3 series gives (16, -12).
                        depth3dPoint.x = parentRenderer.depth3dPoint.x / parentRenderer.getSeriesCount();
                        depth3dPoint.y = parentRenderer.depth3dPoint.y / parentRenderer.getSeriesCount();
                    }
                }
                else {
                    if (gridAlignment == VERTICAL) {
                        // Automatic depth comes from one bar's width: 400 px over 4 samples with
                        // barWidth 0.8 gives 80 px of bars per sample, 40 px per bar with 2
                        // clustered series, and depth (50, -32) from the 1.25 ratio.
                        double spaceForEachBar = (bounds.width / (double) sampleCount);
                        spaceForEachBar *= barWidth;
                        // adjust the positioning of the bar depending
                        // on how many bars in each sample.
                        if (barType == BAR_TYPE_CLUSTERED) {
                            spaceForEachBar /= (double) seriesCount;
                        }
                        depth3dPoint.x = (int) Math.round(spaceForEachBar * 1.25);
                        depth3dPoint.y = (int) Math.round( -(spaceForEachBar / 1.25));
                    }
                    else {
                        // Horizontal grids use the sample height and scale both parts by 0.75, so
                        // 40 px per bar gives depth (38, -24) after rounding 37.5 up.
                        double spaceForEachBar = (((double) bounds.height) / sampleCount);
                        spaceForEachBar *= barWidth;
                        if (barType == BAR_TYPE_CLUSTERED) {
                            spaceForEachBar /= (double) seriesCount;
                        }
                        depth3dPoint.x = (int) Math.round(spaceForEachBar * 1.25 * .75);
                        depth3dPoint.y = (int) Math.round( -((spaceForEachBar / 1.25) * .75));
                    }
                }
            }
        }

        // space allotted to each sample and the width of each bar
        double span = 0, barSize = graphBounds.width;
        // span is the pixels per sample along the sample axis and barSize one bar's share, divided
        // by the series count for clustered bars. A 400 px axis, 4 samples, barWidth 0.8 and 2
        // series give span 100 and barSize 40 clustered or 80 otherwise. With no samples or series
        // the loops below do nothing.
        if (sampleCount > 0 && seriesCount > 0) {
            if (gridAlignment == VERTICAL) {
                span = ( (double) graphBounds.width) / sampleCount;
            }
            else {
                span = ( ( (double) graphBounds.height) / (double) sampleCount);
            }
            barSize = span * barWidth;
            if (barType == BAR_TYPE_CLUSTERED) {
                barSize /= (double) seriesCount;
            }
        }

        // gap is the unused part of each span; half of it precedes the first bar and a full gap
        // follows every sample, so sample n's bars start n*span + gap/2 from the edge.
        double gap = span * (1 - barWidth);

        // this is the position of the leading edge of the first bar.
        double barX = 0;
        double barY = 0;
        if (gridAlignment == VERTICAL) {
            // In 3D the first bar starts left of the graph by the depth x; calculateGraphBounds
            // adds room on the left in 3D mode.
            barX = graphBounds.x + gap / 2;
            if (display3dOn) {
                barX -= depth3dPoint.x;
            }
        }
        else {
            barY = graphBounds.y + gap / 2;
            if (display3dOn) {
                // depth3dPoint.y is negative when the depth is computed here, so subtracting it
                // moves the horizontal bars' start down.
                barY -= depth3dPoint.y;
            }
        }
        if (gridAlignment == VERTICAL) {
            for (int sample = 0; sample < sampleCount; sample++) {
                for (int series = 0; series < seriesCount; series++) {
                    Rectangle bar = new Rectangle();
                    if (barX >= 0) {
                        // Both ends are rounded separately and the width is their difference, so a
                        // bar ends exactly where the next begins. For example, barX = 10.4 and
                        // barSize = 32.3 give x=10 and width 33, and the next bar starts at 43.
                        bar.x = ( (int) (barX + .5)); // round the coordinate to the next integer
                        bar.width = ( (int) (barX + barSize + .5)) - bar.x;
                    }
                    else {
                        // For negative coordinates, subtracting 0.5 before the cast rounds away
                        // from zero, since the int cast truncates toward zero: -10.6 becomes -11.
                        bar.x = ( (int) (barX - .5)); // round the coordinate to the next integer
                        bar.width = ( (int) (barX + barSize - .5)) - bar.x;
                    }
                    // Each series maps onto its own range: the baseline y0 is that range's grid
                    // line pixel, and values scale against the range's current upper or lower
                    // extent.
                    boolean onTop = barType == BAR_TYPE_STACKED;
                    int tempRange = chart.getSeriesRange(series);
                    double orgRange = chart.getRange(tempRange);
                    double orgLowerRange = chart.getLowerRange(tempRange);
                    double rangeHeight = chart.getCurrentRange(tempRange);
                    double lowerRangeHeight = chart.getCurrentLowerRange(tempRange);
                    int y0 = gridRenderer.gridLinePixels[tempRange];
                    double value = chart.getSampleValue(series, sample);
                    // A non-negative value takes its share of the current range times the pixels
                    // between baseline and graph top: value 50, current range 100 and 200 px above
                    // the baseline give 100 px, so the bar spans y0-100 to y0. In an inverted
                    // range the bar hangs down from the baseline instead.
                    if (value >= 0) {
                        double yHeight;
                        if (orgRange > orgLowerRange) { // top oriented
                            yHeight = ( (value / rangeHeight)) * ( (y0 - graphBounds.y));
                        }
                        else {
                            yHeight = ( (value / lowerRangeHeight)) * ( (graphBounds.y + graphBounds.height - y0));
                        }
                        bar.height = ( (int) (yHeight + .5)); // round the coordinate to the next int.
                        bar.y = y0;
                        if (orgRange > orgLowerRange) {
                            bar.y -= bar.height;
                        }
                        // A stacked segment sits on the sum of the earlier series' non-negative
                        // values. With values 50 then 30, range 100 and 200 px above the baseline,
                        // series 1 runs from y0-100 up to y0-160, so its rectangle is at y0-160
                        // with height 60.
                        if (onTop && series > 0) {
                            double top = 0;
                            // take only the positive values into account
                            for (int i = 0; i < series; i++) {
                                double v = chart.getSampleValue(i, sample);
                                if (v >= 0) {
                                    top += v;
                                }
                            }

                            double v;
                            if (orgRange > orgLowerRange) {
                                v = (top / rangeHeight) * (y0 - graphBounds.y);
                            }
                            else {
                                v = -(top / lowerRangeHeight) *
                                    ( (graphBounds.y + graphBounds.height) - y0);
                            }

                            double y1 = (y0 - v);
                            if (orgRange > orgLowerRange) {
                                y1 -= yHeight;
                            }
                            if (y1 >= 0) {
                                bar.y = ( (int) (y1 + .5)); // round up the value of y
                            }
                            else {
                                bar.y = ( (int) (y1 - .5)); // round up the value of y
                            }

                            // The height is the rounded distance from the rounded top to the
                            // unrounded bottom, so the bottom edge lands on the rounded bottom
                            // coordinate instead of carrying two rounding errors.
                            double yHeight2 = y1 + yHeight - bar.y;
                            if (yHeight2 >= 0) {
                                bar.height = ( (int) (yHeight2 + .5)); // round up dh to the next integer
                            }
                            else {
                                bar.height = ( (int) (yHeight2 - .5)); // round down dh to the next integer
                            }
                        }

                        // keep the bar from reaching below the graph
                        int barBottom = bar.y + bar.height;
                        int boundBottom = graphBounds.y + graphBounds.height;
                        if (barBottom > boundBottom) {
                            bar.height -= (barBottom - boundBottom);
                        }
                    }
                    else {
                        // A negative value extends from the baseline toward the lower extent,
                        // scaled by the pixels between baseline and graph bottom for a normal
                        // range, or between baseline and graph top for an inverted one.
                        double yHeight;
                        if (orgRange > orgLowerRange) {
                            yHeight = ( (value / lowerRangeHeight)) * ( (graphBounds.y + graphBounds.height - y0));
                        }
                        else {
                            yHeight = ( (value / rangeHeight)) * ( (y0 - graphBounds.y));
                        }
                        bar.height = ( (int) (yHeight + .5)); // round up dh to the next integer
                        bar.y = y0;
                        if (orgRange < orgLowerRange) {
                            bar.y -= bar.height;
                        }
                        // Negative segments stack on the sum of earlier negative values only, so
                        // the positive and negative parts of one sample grow outward from the same
                        // baseline in opposite directions.
                        if (onTop && series > 0) {
                            double top = 0;
                            // take only the negative values into account
                            for (int i = 0; i < series; i++) {
                                if (chart.getSampleValue(i, sample) < 0) {
                                    top += chart.getSampleValue(i, sample);
                                }
                            }
                            double v;
                            if (orgRange > orgLowerRange) {
                                v = (top / lowerRangeHeight) * ( (graphBounds.y + graphBounds.height) - y0);
                            }
                            else {
                                v = -(top / rangeHeight) * (y0 - graphBounds.y);
                            }

                            double y1 = (y0 + v);
                            if (orgRange < orgLowerRange) {
                                y1 -= yHeight;
                            }
                            if (y1 >= 0) {
                                bar.y = ( (int) (y1 + .5)); // round up the value of y
                            }
                            else {
                                bar.y = ( (int) (y1 - .5)); // round up the value of y
                            }
                            double yHeight2 = y1 + yHeight - bar.y;
                            if (yHeight2 >= 0) {
                                bar.height = ( (int) (yHeight2 + .5)); // round up the value of dh
                            }
                            else {
                                bar.height = ( (int) (yHeight2 - .5)); // round up the value of dh
                            }
                        }
                        // A bar starting above the graph is trimmed to the top edge and keeps its
                        // bottom: y=-5 with height 30 on a graph at y=0 becomes y=0 with height
                        // 25.
                        if (bar.y < graphBounds.y) {
                            bar.height -= (graphBounds.y - bar.y);
                            bar.y = graphBounds.y;
                        }
                    }

                    // In 3D mode the bar is moved by the depth value.
                    if (display3dOn) {
                        // depth3dPoint.y is negative as set above, so this moves the bar down.
                        // Together with barX shifted left by depth3dPoint.x, the bar front sits
                        // below and left of the grid plane.
                        bar.y -= depth3dPoint.y;
                    }

                    // Overlapped 3D bars are staggered by one depth share per series plus half the
                    // unused share: depth (60, -30), 3 series and barWidth 0.8 move series 2 by
                    // 2*20+2 = 42 px right and by 2*(-10)-1 = -21 px vertically.
                    if (barType == BAR_TYPE_OVERLAPPED && display3dOn) {
                        bar.x += (series * Math.round( (double) depth3dPoint.x / seriesCount) +
                                  Math.round( ( (double) depth3dPoint.x / seriesCount) * (1 - barWidth) * .5d));
                        bar.y += (series * Math.round( (double) depth3dPoint.y / seriesCount) +
                                  Math.round( ( (double) depth3dPoint.y / seriesCount) * (1 - barWidth) * .5d));
                    }

                    // A 3D overlay on a 3D bar parent is also shifted by half the parent's unused
                    // per-series depth share, computed from the parent's depth, series count and
                    // bar width.
                    if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer &&
                        parentRenderer.display3dOn) {
                        BarChartRenderer pc = (BarChartRenderer) parentRenderer;
                        bar.x += (Math.round( (double) pc.depth3dPoint.x / pc.getSeriesCount() *
                                              ( (1 - pc.chart.getBarWidth()) * .5d)));
                        bar.y += (Math.round( (double) pc.depth3dPoint.y / pc.getSeriesCount() *
                                              ( (1 - pc.chart.getBarWidth()) * .5d)));
                    }

                    // barX moves after every clustered bar but only after the last series
                    // otherwise, so stacked and overlapped series share one position per sample.
                    if (barType == BAR_TYPE_CLUSTERED || series == seriesCount - 1) {
                        barX += barSize;
                    }

                    // The Rectangle already in the slot is updated rather than replaced, so
                    // checkDataIntegrity has to have filled it; a slot that does not exist is
                    // passed over by the catch.
                    try {
                        barBounds[series][sample].x = bar.x;
                        barBounds[series][sample].y = bar.y;
                        barBounds[series][sample].width = bar.width;
                        barBounds[series][sample].height = bar.height;
                    }
                    catch (Exception e) {
                    }

                }
                barX += gap;
            }
        }
        else {
            // Horizontal Orientation...
            for (int sample = 0; sample < sampleCount; sample++) {
                for (int series = 0; series < seriesCount; series++) {
                    Rectangle bar = new Rectangle();
                    // Horizontal bars mirror the vertical case with the axes swapped: barY places
                    // the bar across the sample axis and values extend along x from the range's
                    // grid line x0.
                    if (barY >= 0) {
                        bar.y = ( (int) (barY + .5)); // round the coordinate to the next integer
                        bar.height = ( (int) (barY + barSize + .5)) - bar.y;
                    }
                    else {
                        bar.y = ( (int) (barY - .5)); // round the coordinate to the next integer
                        bar.height = ( (int) (barY + barSize - .5)) - bar.y;
                    }

                    int tempRange = chart.getSeriesRange(series);
                    double orgRange = chart.getRange(tempRange);
                    double orgLowerRange = chart.getLowerRange(tempRange);
                    double rangeWidth = chart.getCurrentRange(tempRange);
                    double lowerRangeWidth = chart.getCurrentLowerRange(tempRange);
                    int x0 = gridRenderer.gridLinePixels[tempRange];

                    double value = chart.getSampleValue(series, sample);
                    // A non-negative value in a normal range grows right from x0 toward the
                    // graph's right edge; an inverted range makes it grow left so it ends at x0.
                    if (value >= 0) {
                        double xWidth;
                        if (orgRange > orgLowerRange) {
                            xWidth = ( (value / rangeWidth)) * ( (graphBounds.x + graphBounds.width) - x0);
                        }
                        else {
                            xWidth = ( (value / lowerRangeWidth)) * (x0 - graphBounds.x);
                        }
                        bar.width = ( (int) (xWidth + .5)); // round up the value of xWidth
                        bar.x = x0;
                        if (orgRange < orgLowerRange) {
                            bar.x -= bar.width;
                        }
                        // Horizontal stacked segments start after the sum of earlier same-sign
                        // values, measured against the first range's baseline and extent: values
                        // 40 then 20 with current range 100 and 300 px right of the baseline put
                        // series 1 at baseline+120 with width 60.
                        if (barType == BAR_TYPE_STACKED && series > 0) {
                            double top = 0;
                            // take only the positive values into account
                            for (int i = 0; i < series; i++) {
                                double vy = chart.getSampleValue(i, sample);
                                if (vy >= 0) {
                                    top += vy;
                                }
                            }

                            // stacking uses the first range
                            double v;
                            if (chart.getRange(0) > chart.getLowerRange(0)) {
                                v = (top / chart.getCurrentRange(0)) * ( (graphBounds.x + graphBounds.width) - gridRenderer.gridLinePixels[0]);
                            }
                            else {
                                v = -(top / chart.getCurrentLowerRange(0)) * (gridRenderer.gridLinePixels[0] - graphBounds.x);
                            }

                            double x1 = (gridRenderer.gridLinePixels[0] + v);
                            if (chart.getRange(0) < chart.getLowerRange(0)) {
                                x1 -= xWidth;
                            }

                            if (x1 >= 0) {
                                bar.x = ( (int) (x1 + .5)); // round up the value of a
                            }
                            else {
                                bar.x = ( (int) (x1 - .5)); // round up the value of a
                            }

                            double xWidth2 = x1 + xWidth - bar.x;
                            if (xWidth2 >= 0) {
                                bar.width = ( (int) (xWidth2 + .5)); // round up the value of b
                            }
                            else {
                                bar.width = ( (int) (xWidth2 - .5)); // round up the value of b
                            }
                        }

                        // A bar starting left of the graph is cut at the left edge, losing the
                        // overhang from its width.
                        if (bar.x < graphBounds.x) {
                            bar.width -= (graphBounds.x - bar.x);
                            bar.x = graphBounds.x;
                        }
                    }
                    else { // value < 0
                        // A negative value extends left from x0 toward the graph's left edge in a
                        // normal range; an inverted range sends it right.
                        double xWidth;
                        if (orgRange > orgLowerRange) {
                            xWidth = ( (value / lowerRangeWidth)) * (x0 - graphBounds.x);
                        }
                        else {
                            xWidth = ( (value / rangeWidth)) * ( (graphBounds.x + graphBounds.width) - x0);
                        }
                        bar.width = ( (int) (xWidth + .5)); // round up the value of xWidth
                        bar.x = x0;
                        if (orgRange > orgLowerRange) {
                            bar.x -= bar.width;
                        }

                        // Negative segments stack leftward from the first range's baseline, on the
                        // sum of earlier negative values.
                        if (barType == BAR_TYPE_STACKED && series > 0) {
                            double top = 0;
                            // take only the negative values into account
                            for (int i = 0; i < series; i++) {
                                if (chart.getSampleValue(i, sample) < 0) {
                                    top += chart.getSampleValue(i, sample);
                                }
                            }

                            double v;
                            if (chart.getRange(0) > chart.getLowerRange(0)) {
                                v = (top / chart.getCurrentLowerRange(0)) * (gridRenderer.gridLinePixels[0] - graphBounds.x);
                            }
                            else {
                                v = -(top / chart.getCurrentRange(0)) * ( (graphBounds.x + graphBounds.width) - gridRenderer.gridLinePixels[0]);
                            }

                            double x1 = (gridRenderer.gridLinePixels[0] - v);
                            if (chart.getRange(0) > chart.getLowerRange(0)) {
                                x1 -= xWidth;
                            }
                            if (x1 >= 0) {
                                bar.x = ( (int) (x1 + .5)); // round up the value of a
                            }
                            else {
                                bar.x = ( (int) (x1 - .5)); // round up the value of a
                            }

                            double xWidth2 = x1 + xWidth - bar.x;
                            if (xWidth2 >= 0) {
                                bar.width = ( (int) (xWidth2 + .5)); // round up the value of b
                            }
                            else {
                                bar.width = ( (int) (xWidth2 - .5)); // round up the value of b
                            }
                        }

                        // keep the bar from reaching past the right edge
                        int barRight = bar.x + bar.width;
                        int boundRight = graphBounds.x + graphBounds.width;
                        if (barRight > boundRight) {
                            bar.width -= (barRight - boundRight);
                        }
                    }
                    // In 3D mode the bar is moved by the depth value.
                    if (display3dOn) {
                        // Horizontal 3D bars move left by the full depth x, while barY was already
                        // moved down by the depth when it was initialised.
                        bar.x -= depth3dPoint.x;
                    }

                    // Same overlapped stagger as in the vertical case, with the same rounding.
                    if (barType == BAR_TYPE_OVERLAPPED && display3dOn) {
                        bar.x += (series * Math.round( (double) depth3dPoint.x / seriesCount) +
                                  Math.round( ( (double) depth3dPoint.x / seriesCount) * (1 - barWidth) * .5d));
                        bar.y += (series * Math.round( (double) depth3dPoint.y / seriesCount) +
                                  Math.round( ( (double) depth3dPoint.y / seriesCount) * (1 - barWidth) * .5d));
                    }

                    try {
                        barBounds[series][sample].x = bar.x;
                        barBounds[series][sample].y = bar.y;
                        barBounds[series][sample].width = bar.width;
                        barBounds[series][sample].height = bar.height;
                    }
                    catch (Exception e) {
                    }

                    // As in the vertical case, barY advances after each clustered bar or only
                    // after the last series, and by the gap after every sample.
                    if (barType == BAR_TYPE_CLUSTERED || series == seriesCount - 1) {
                        barY += barSize;
                    }

                }
                barY += gap;
            }
        }
        // Clearing the flag makes later calls return at once until the chart requests a new
        // calculation, except in servlet mode.
        chart.needChartCalculation = false;
    }

    /**
     * Paints every visible bar through paintBar in an order chosen so overlapping bars and 3D
     * faces cover each other correctly, then in 3D fills two corners of the depth border with the
     * chart background and draws their diagonal edges.
     */
    private void paintBars(Graphics g, Rectangle bounds) {
        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();

        // Negative bounds paint nothing and leave the clip as it was.
        if (bounds.width < 0 || bounds.height < 0) {
            return;
        }

        // The clip starts one pixel inside the graph; in 3D it reaches left by the depth x and
        // down by minus the depth y so the depth faces fit inside it.
        if (display3dOn) {
            // Make the bottom right corner exposed.
            g.setClip(bounds.x - depth3dPoint.x + 1, bounds.y + 1,
                      bounds.width + depth3dPoint.x - 1,
                      bounds.height - depth3dPoint.y - 1);
        }
        else {
            // A bar chart inside a 3D chart uses the parent's depth for the clip.
            if (parentRenderer != null && ( (Renderer) parentRenderer).chart != null &&
                parentRenderer.display3dOn) {
                // An overlay inside a 3D parent keeps its own size but moves its clip by the
                // parent's depth.
                g.setClip(bounds.x + 1 - parentRenderer.depth3dPoint.x,
                          bounds.y + 1 - parentRenderer.depth3dPoint.y,
                          bounds.width - 1,
                          bounds.height - 1);
            }
            else {
                g.setClip(bounds.x + 1, bounds.y + 1, bounds.width - 1, bounds.height - 1);
            }
        }

        // Sample values are read once per series so the stacked loops can test each value's sign.
        double[][] sampleValues = new double[seriesCount][];
        for (int i = 0; i < seriesCount; i++) {
            sampleValues[i] = chart.getSampleValues(i);
        }

        // only the visible samples, plus one on each side, are painted
        int visSample = Math.max(chart.visibleSamples[0] - 1,
                                 0);
        // With visibleSamples {5, 10} and 30 samples the loops cover samples 4 to 14; with {0, 10}
        // they cover 0 to 10.
        int visEnd = Math.min(visSample + chart.visibleSamples[1] + 1,
                              sampleCount);

        if (gridAlignment == VERTICAL) {
            // Vertical clustered bars go left to right in series order; in 3D each later bar
            // covers the side face of the bar painted before it.
            if (barType == BAR_TYPE_CLUSTERED) {
                for (int sample = visSample; sample < visEnd; sample++) {
                    for (int series = 0; series < seriesCount; series++) {
                        paintBar(g, bounds, series, sample);
                    }
                }
            }
            else {
                // Overlapped bars are painted from the last series to the first, so series 0 ends
                // up in front.
                if (barType == BAR_TYPE_OVERLAPPED) {
                    for (int sample = visSample; sample < visEnd; sample++) {
                        for (int series = seriesCount - 1; series >= 0; series--) {
                            paintBar(g, bounds, series, sample);
                        }
                    }
                }
                else {
                    // Stacked: the layering depends on the orientation of the range.
                    // The lower elements are painted first and the upper elements
                    // on top of them. Similarly for horizontally oriented charts (see below).
                    if (chart.getRange(0) > chart.getLowerRange(0)) {
                        // In an upright first range, negative segments are painted from the
                        // outermost series inward and then positive segments from the baseline
                        // outward; an inverted range swaps which sign is painted first.
                        for (int sample = visSample; sample < visEnd; sample++) {
                            for (int series = seriesCount - 1; series >= 0; series--) {
                                try {
                                    if (sampleValues[series][sample] < 0) {
                                        paintBar(g, bounds, series, sample);
                                    }
                                }
                                catch (IllegalArgumentException e) {
                                }
                            }
                        }
                        for (int sample = visSample; sample < visEnd; sample++) {
                            for (int series = 0; series < seriesCount; series++) {
                                try {
                                    if (sampleValues[series][sample] >= 0) {
                                        paintBar(g, bounds, series, sample);
                                    }
                                }
                                catch (IllegalArgumentException e) {
                                }
                            }
                        }
                    }
                    else {
                        for (int sample = visSample; sample < visEnd; sample++) {
                            for (int series = seriesCount - 1; series >= 0; series--) {
                                try {
                                    if (sampleValues[series][sample] >= 0) {
                                        paintBar(g, bounds, series, sample);
                                    }
                                }
                                catch (IllegalArgumentException e) {
                                }
                            }
                        }
                        for (int sample = visSample; sample < visEnd; sample++) {
                            for (int series = 0; series < seriesCount; series++) {
                                try {
                                    if (sampleValues[series][sample] < 0) {
                                        paintBar(g, bounds, series, sample);
                                    }
                                }
                                catch (IllegalArgumentException e) {
                                }
                            }
                        }
                    }
                }
            }

        }
        else {
            // Horizontal Orientation....
            if (barType == BAR_TYPE_CLUSTERED || barType == BAR_TYPE_OVERLAPPED) {
                // Horizontal bars are painted from the last visible sample to the first and from
                // the last series to the first, the reverse of what checkSelection scans.
                for (int sample = visEnd - 1; sample >= visSample; sample--) {
                    for (int series = seriesCount - 1; series >= 0; series--) {
                        paintBar(g, bounds, series, sample);
                    }
                }
            }
            else {
                // stacked
                if (chart.getRange(0) > chart.getLowerRange(0)) {
                    for (int sample = visEnd - 1; sample >= visSample; sample--) {
                        for (int series = seriesCount - 1; series >= 0; series--) {
                            if (sampleValues[series][sample] < 0) {
                                paintBar(g, bounds, series, sample);
                            }
                        }
                    }
                    for (int sample = visEnd - 1; sample >= visSample; sample--) {
                        for (int series = 0; series < seriesCount; series++) {
                            if (sampleValues[series][sample] >= 0) {
                                paintBar(g, bounds, series, sample);
                            }
                        }
                    }
                }
                else {
                    for (int sample = visEnd - 1; sample >= visSample; sample--) {
                        for (int series = seriesCount - 1; series >= 0; series--) {
                            if (sampleValues[series][sample] >= 0) {
                                paintBar(g, bounds, series, sample);
                            }
                        }
                    }
                    for (int sample = visEnd - 1; sample >= visSample; sample--) {
                        for (int series = 0; series < seriesCount; series++) {
                            if (sampleValues[series][sample] < 0) {
                                paintBar(g, bounds, series, sample);
                            }
                        }
                    }
                }
            }
        }
        // In 3D the border corners outside the graph are filled with the chart background and
        // edged with a line along the depth direction, first at the bottom right and then at the
        // top left.
        if (display3dOn) {
            // the bottom-right corner
            g.setColor(chart.getBackground());
            Polygon poly = new Polygon();
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height);
            poly.addPoint(bounds.x + bounds.width, bounds.y + bounds.height - depth3dPoint.y +
                          1);
            poly.addPoint(bounds.x + bounds.width - depth3dPoint.x - 1,
                          bounds.y + bounds.height - depth3dPoint.y + 1);
            g.fillPolygon(poly);

            g.setColor(chart.getChartForeground());
            g.drawLine(bounds.x + bounds.width, bounds.y + bounds.height,
                       bounds.x + bounds.width - depth3dPoint.x,
                       bounds.y + bounds.height - depth3dPoint.y);
            // the top-left corner reuses the same polygon
            poly.xpoints[0] = bounds.x;
            poly.ypoints[0] = bounds.y;

            poly.xpoints[1] = bounds.x - depth3dPoint.x;
            poly.ypoints[1] = bounds.y;

            poly.xpoints[2] = bounds.x - depth3dPoint.x;
            poly.ypoints[2] = bounds.y - depth3dPoint.y;

            g.setColor(chart.getBackground());
            g.fillPolygon(poly);

            g.setColor(chart.getChartForeground());
            g.drawLine(bounds.x, bounds.y, bounds.x - depth3dPoint.x, bounds.y -
                       depth3dPoint.y);
        }
    }

    /**
     * Paints one bar: the flat rectangle, optional outline and selection frame, then the 3D faces.
     * Missing, null or NaN samples paint nothing, as do zero values in stacked charts with several
     * series.
     */
    private void paintBar(Graphics g, Rectangle bounds, int series, int sample) {
        ChartSample sampleObj = chart.getSample(series, sample);
        int seriesCount = getSeriesCount();
        if (sampleObj == null || sampleObj.value == null || (sampleObj.value.isNaN()) ||
            (sampleObj.getFloatValue() == 0 && barType == BAR_TYPE_STACKED && seriesCount > 1)) {
            return;
        }

        int tempRange = chart.getSeriesRange(series);
        double value = sampleObj.getFloatValue();
        double orgRange = chart.getCurrentRange(tempRange);
        double orgLowerRange = chart.getCurrentLowerRange(tempRange);
        boolean skipNegRange = (orgRange > orgLowerRange &&
                                ( (value < orgLowerRange && orgLowerRange > 0) || (value > orgRange && orgRange < 0)));
        skipNegRange &= (orgRange < orgLowerRange &&
                         ( (value < orgLowerRange && orgLowerRange < 0) || (value > orgRange && orgRange > 0)));
        if (barType != BAR_TYPE_STACKED && skipNegRange) {
            return;
        }

        // Multi-colour single-series charts that are neither stacked nor multi-series colour each
        // sample; other multi-colour charts colour each series; otherwise every bar uses sample
        // colour 0.
        if (chart.isMultiColorOn()) {
            if (getSeriesCount() <= 1 && barType != BAR_TYPE_STACKED && !chart.multiSeriesOn) {
                g.setColor(chart.getSampleColor(sample));
            }
            else {
                g.setColor(chart.getSampleColor(series));
            }
        }
        else {
            g.setColor(chart.getSampleColor(0));
        }

        // For overlapped 3D bars the depth is reduced by this series' stagger, so the tests below
        // use the depth left behind it: depth x 60, 3 series and barWidth 0.8 leave 60 - 40 - 2 =
        // 18 for series 2.
        double depth3dPointX = depth3dPoint.x;
        double depth3dPointY = depth3dPoint.y;
        if (barType == BAR_TYPE_OVERLAPPED && display3dOn) {
            depth3dPointX = depth3dPoint.x - series * Math.round( (double) depth3dPoint.x / seriesCount);
            depth3dPointY = depth3dPoint.y - series * Math.round( (double) depth3dPoint.y / seriesCount);
            depth3dPointY -= Math.round( ( (double) depth3dPoint.y / seriesCount) * (1 - barWidth) * .5d);
            depth3dPointX -= Math.round( ( (double) depth3dPoint.x / seriesCount) * (1 - barWidth) * .5d);
        }

        Rectangle barBnds = null;

        if (barBounds != null && series < barBounds.length &&
            barBounds[series] != null && sample < barBounds[series].length
            ) {
            // A copy is trimmed so the depth faces stay inside the graph: the top is lowered until
            // the face above starts at the graph's top edge, the right side is cut where the side
            // face would pass the right edge, and the left side is cut at the left edge minus the
            // depth.
            barBnds = new Rectangle(barBounds[series][sample]);
            if (display3dOn) {
                double overflow = bounds.y - barBnds.y - depth3dPointY;
                if (overflow > 0) {
                    barBnds.y = ( (int) (barBnds.y + Math.round(overflow)));
                    barBnds.height = ( (int) (barBnds.height - Math.round(overflow)));
                }
                overflow = (barBnds.x + barBnds.width) -
                    ( (bounds.x + bounds.width) - depth3dPointX);
                if (overflow > 0) {
                    barBnds.width = ( (int) (barBnds.width - Math.round(overflow)));
                }
                overflow = (bounds.x - depth3dPointX) - barBnds.x;
                if (overflow > 0) {
                    barBnds.x = ( (int) (barBnds.x + Math.round(overflow)));
                    barBnds.width = ( (int) (barBnds.width - Math.round(overflow)));
                }
            }
        }

        // paint the bar only if it is within the painted area
        boolean checkBounds = false;
        // A bar is painted only if its trimmed rectangle touches the graph area, widened in 3D by
        // the depth; bars scrolled out of view fail this test.
        if (barBnds != null) {
            checkBounds = (barBnds.x <= bounds.x + bounds.width -
                           (display3dOn ? Math.round(depth3dPointX) : 0)) &&
                (barBnds.x + barBnds.width >= bounds.x -
                 (display3dOn ? Math.round(depth3dPointX) : 0)) &&
                (barBnds.y + barBnds.height >= bounds.y -
                 (display3dOn ? Math.round(depth3dPointY) : 0)) &&
                (barBnds.y <= bounds.y + bounds.height -
                 (display3dOn ? Math.round(depth3dPointY) : 0));
        }

        if (checkBounds) {
            boolean selected = sampleObj != null && sampleObj.isSelected();
            Color fg = chart.getChartForeground();
            Color boc = chart.getBarOutlineColor();

            // With outlines on, the fill is one pixel wider so it meets the outline, which uses
            // the bar outline colour or else the chart foreground; a selected bar gets a second
            // outline one pixel inside.
            if (chart.isBarOutlineOn()) {
                g.fillRect(barBnds.x, barBnds.y, barBnds.width + 1, barBnds.height);
                Color origColor = g.getColor();
                if (boc != null) {
                    g.setColor(boc);
                }
                else {
                    g.setColor(fg);
                }
                g.drawRect(barBnds.x, barBnds.y, barBnds.width, barBnds.height);
                if (selected) {
                    g.drawRect(barBnds.x + 1, barBnds.y + 1, Math.max(barBnds.width - 2, 1),
                               ( (barBnds.height != 2) ? barBnds.height - 2 : 1));
                }
                // redraw the outline where the bar meets the edge of the graph
                if (gridAlignment == VERTICAL && barBnds.y <= bounds.y &&
                    barBnds.y + barBnds.height >= bounds.y) {
                    // The line runs one pixel below the graph top in vertical grids, and one pixel
                    // left of the right edge in horizontal ones, where a trimmed bar meets the
                    // graph edge.
                    g.drawLine(barBnds.x, bounds.y + 1, barBnds.x + barBnds.width,
                               bounds.y + 1);
                }
                else if (gridAlignment == HORIZONTAL &&
                         barBnds.x <= bounds.x + bounds.width &&
                         barBnds.x + barBnds.width >= bounds.x + bounds.width) {
                    g.drawLine(bounds.x + bounds.width - 1, barBnds.y, bounds.x + bounds.width -
                               1, barBnds.y + barBnds.height);
                }
                // Restoring the fill colour matters because paint3dFaces derives the face shades
                // from the current graphics colour.
                g.setColor(origColor);
            }
            else {
                g.fillRect(barBnds.x, barBnds.y, barBnds.width, barBnds.height);
                // Without outlines only a selected bar gets a frame; vertical frames include the
                // bottom pixel row, except for full-width overlapped bars after series 0.
                if (selected) {
                    Color origColor = g.getColor();
                    if (boc != null) {
                        g.setColor(boc);
                    }
                    else {
                        g.setColor(fg);
                    }
                    if (gridAlignment == VERTICAL) {
                        if (barType == BAR_TYPE_OVERLAPPED && barWidth == 1.0 && series != 0) {
                            g.drawRect(barBnds.x, barBnds.y, barBnds.width - 1, barBnds.height - 1);
                        }
                        else {
                            g.drawRect(barBnds.x, barBnds.y, barBnds.width - 1, barBnds.height);
                        }
                    }
                    else {
                        g.drawRect(barBnds.x, barBnds.y, barBnds.width - 1, barBnds.height - 1);
                    }
                    g.setColor(origColor);
                }
            }
            if (display3dOn) {
                paint3dFaces(g, barBnds, selected, series);
            }
        }
    }

    /**
     * Fills the face along the top edge one shade darker than the bar and the face along the right
     * edge a further shade darker, because each getDarker call starts from the current graphics
     * colour. Outlines and selection marks follow in the outline colour or the chart foreground.
     */
    private void paint3dFaces(Graphics g, Rectangle barBnds, boolean selected, int series) {
        Polygon poly = createFrontFace(barBnds, series);
        Polygon poly2 = createSideFace(barBnds, series);

        g.setColor(getDarker(g.getColor()));
        g.fillPolygon(poly);
        g.setColor(getDarker(g.getColor()));
        g.fillPolygon(poly2);

        Color boc = chart.getBarOutlineColor();
        if (chart.isBarOutlineOn()) {
            if (boc != null) {
                g.setColor(boc);
            }
            else {
                g.setColor(chart.getChartForeground());
            }
            g.drawPolygon(poly);
            g.drawPolygon(poly2);
            // Selection in outline mode adds lines one pixel inside the faces; which edges get
            // them depends on the alignment, and a zero-height or zero-width bar gets a line along
            // the face edge instead.
            if (selected) {
                g.drawLine(poly2.xpoints[1] - 1, poly2.ypoints[1] + 1, poly2.xpoints[2] - 1,
                           poly2.ypoints[2]);
                g.drawLine(poly.xpoints[1], poly.ypoints[1] + 1, poly.xpoints[2] - 1,
                           poly.ypoints[2] + 1);
                if (gridAlignment == VERTICAL) {
                    g.drawLine(poly2.xpoints[2] - 1, poly2.ypoints[2], poly2.xpoints[3] -
                               1, poly2.ypoints[3]);
                    g.drawLine(poly.xpoints[0] + 1, poly.ypoints[0], poly.xpoints[1] + 1,
                               poly.ypoints[1]);
                    if (barBnds.height != 0) {
                        g.drawLine(poly2.xpoints[0], poly2.ypoints[0] + 1, poly2.xpoints[1],
                                   poly2.ypoints[1] + 1);
                    }
                    else {
                        g.drawLine(poly.xpoints[3] -
                                   1, poly.ypoints[3] - 1, poly.xpoints[0] + 1, poly.ypoints[0] - 1);
                    }
                }
                else {
                    g.drawLine(poly2.xpoints[2], poly2.ypoints[2] - 1, poly2.xpoints[3],
                               poly2.ypoints[3] - 1);
                    g.drawLine(poly.xpoints[0], poly.ypoints[0] + 1, poly.xpoints[1],
                               poly.ypoints[1] + 1);
                    if (barBnds.width != 0) {
                        g.drawLine(poly.xpoints[2] - 1, poly.ypoints[2], poly.xpoints[3] -
                                   1, poly.ypoints[3]);
                    }
                    else {
                        g.drawLine(poly2.xpoints[3] +
                                   1, poly2.ypoints[3] - 1, poly2.xpoints[0] + 1, poly2.ypoints[0] + 1);
                    }
                }
            }
        }
        else {
            if (selected) {
                if (boc != null) {
                    g.setColor(boc);
                }
                else {
                    g.setColor(chart.getChartForeground());
                }

                // Without outlines, selection outlines the faces; the polygon points are first
                // moved by one pixel, with extra moves for overlapped full-width series after 0,
                // and the changed polygons live only within this call.
                if (barType == BAR_TYPE_OVERLAPPED && barWidth == 1) {
                    poly.xpoints[2] -= 1;
                    poly.xpoints[3] -= 1;
                    if (series != 0) {
                        poly.ypoints[0] -= 1;
                        poly.ypoints[3] -= 1;
                        poly.xpoints[0] += 1;
                        poly.xpoints[3] += 1;
                    }
                    poly2.xpoints[1] -= 1;
                    poly2.ypoints[1] += 1;
                    poly2.xpoints[2] -= 1;
                    poly2.ypoints[3] -= 1;
                    g.drawPolygon(poly);
                    g.drawPolygon(poly2);
                }
                else {
                    poly.xpoints[2] -= 1;
                    poly.xpoints[3] -= 1;
                    g.drawPolygon(poly);
                    g.drawLine(poly2.xpoints[1], poly2.ypoints[1], poly2.xpoints[2], poly2.ypoints[2]);
                    if (gridAlignment == VERTICAL) {
                        g.drawLine(poly2.xpoints[2], poly2.ypoints[2], poly2.xpoints[3], poly2.ypoints[3]);
                    }
                    else {
                        g.drawLine(poly2.xpoints[2], poly2.ypoints[2] - 1, poly2.xpoints[3],
                                   poly2.ypoints[3] - 1);
                        g.drawLine(poly2.xpoints[3] -
                                   1, poly2.ypoints[3] - 1, poly2.xpoints[0] - 1, poly2.ypoints[0]);
                    }
                }
            }
        }
    }

    // helper routines for getting the polygons
    private Polygon createFrontFace(Rectangle bounds, int series) {
        // Builds the parallelogram along the bar's top edge: top-left, top-left moved by the
        // depth, top-right moved by the depth, top-right. A bar at (10, 100) with width 20 and
        // depth (8, -6) gives (10,100), (18,94), (38,94), (30,100).
        int seriesCount = getSeriesCount();
        int x3dPnt = depth3dPoint.x;
        int y3dPnt = depth3dPoint.y;

        // Overlapped bars use a per-series depth share scaled by bar width; with bar width 1 the
        // last series takes the remainder so the shares add up to the full depth: depth x 50 and 3
        // series give 17, 17 and 16.
        if (barType == BAR_TYPE_OVERLAPPED) {
            x3dPnt = (int) Math.round( ( (double) depth3dPoint.x / seriesCount) * barWidth);
            y3dPnt = (int) Math.round( ( (double) depth3dPoint.y / seriesCount) * barWidth);
            if (barWidth == 1 && series == seriesCount - 1) {
                x3dPnt = depth3dPoint.x - x3dPnt * (seriesCount - 1);
                y3dPnt = depth3dPoint.y - y3dPnt * (seriesCount - 1);
            }
        }

        // Overlays on a 3D bar parent take their depth share from the parent's depth, series count
        // and bar width, replacing the values above.
        if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer &&
            parentRenderer.display3dOn) {
            BarChartRenderer pc = (BarChartRenderer) parentRenderer;
            x3dPnt = (int) Math.round( ( (double) pc.depth3dPoint.x / pc.getSeriesCount()) *
                                       pc.chart.getBarWidth());
            y3dPnt = (int) Math.round( ( (double) pc.depth3dPoint.y / pc.getSeriesCount()) *
                                       pc.chart.getBarWidth());
        }

        Polygon poly = new Polygon();
        poly.addPoint(bounds.x, bounds.y);

        poly.addPoint(poly.xpoints[0] + x3dPnt, poly.ypoints[0] + y3dPnt);

        poly.addPoint(poly.xpoints[1] + bounds.width, poly.ypoints[1]);

        poly.addPoint(bounds.x + bounds.width, bounds.y);
        return poly;
    }

    private Polygon createSideFace(Rectangle bounds, int series) {
        // Uses the same depth-share rules as createFrontFace, so both faces of a bar meet at its
        // top-right corner.
        int seriesCount = getSeriesCount();
        int x3dPnt = depth3dPoint.x;
        int y3dPnt = depth3dPoint.y;
        if (barType == BAR_TYPE_OVERLAPPED) {
            x3dPnt = (int) Math.round( ( (double) depth3dPoint.x / seriesCount) * barWidth);
            y3dPnt = (int) Math.round( ( (double) depth3dPoint.y / seriesCount) * barWidth);
            if (barWidth == 1 && series == seriesCount - 1) {
                x3dPnt = depth3dPoint.x - x3dPnt * (seriesCount - 1);
                y3dPnt = depth3dPoint.y - y3dPnt * (seriesCount - 1);
            }
        }

        if (display3dOn && parentRenderer != null && parentRenderer instanceof BarChartRenderer &&
            parentRenderer.display3dOn) {
            BarChartRenderer pc = (BarChartRenderer) parentRenderer;
            x3dPnt = (int) Math.round( ( (double) pc.depth3dPoint.x / pc.getSeriesCount()) *
                                       pc.chart.getBarWidth());
            y3dPnt = (int) Math.round( ( (double) pc.depth3dPoint.y / pc.getSeriesCount()) *
                                       pc.chart.getBarWidth());
        }

        // The face runs down the bar's right edge, one pixel inside it, shifted by the depth: a
        // bar at (10, 100) with width 20, height 50 and depth (8, -6) gives (29,100), (38,94),
        // (38,144), (29,150).
        Polygon poly = new Polygon();
        poly.addPoint(bounds.x + bounds.width - 1, bounds.y);
        poly.addPoint(bounds.x + x3dPnt + bounds.width, bounds.y + y3dPnt);
        poly.addPoint(bounds.x + x3dPnt + bounds.width, bounds.y + y3dPnt + bounds.height);
        poly.addPoint(bounds.x + bounds.width - 1, bounds.y + bounds.height);
        return poly;
    }

    // Paints the 3D depth line of the given range.
    private void paintRangeLine(Graphics g, Rectangle bounds, int range) {
        // The index is clamped into the range list; switched-off ranges and ranges without a
        // computed grid line paint nothing. Range 0 uses the chart foreground, others their own
        // range colour.
        range = Math.min(chart.getRangeCount() - 1, Math.max(0, range));
        if (!chart.isRangeOn(range)) {
            return;
        }

        if (range >= gridRenderer.gridLinePixels.length) {
            return;
        }

        if (range != 0) {
            g.setColor(chart.getRangeColor(range));
        }
        else {
            g.setColor(chart.getChartForeground());
        }
        // In vertical grids the baseline, clamped into the graph, is drawn on the back plane moved
        // by the depth, and a diagonal joins its right end to the front right edge; horizontal
        // grids draw the vertical counterpart.
        int y = gridRenderer.gridLinePixels[range];
        if (gridAlignment == VERTICAL) {
            // paint the line only within the bounds of the rectangle
            int yVAL = Math.max(y, bounds.y);
            yVAL = Math.min(yVAL, bounds.y + bounds.height);
            int xVal = bounds.x - depth3dPoint.x;
            int yDepth = yVAL - depth3dPoint.y;

            // horizontal line.
            g.drawLine(xVal, yDepth, xVal + bounds.width, yDepth);

            // area between this horizontal line and the right edge of the bar.
            g.drawLine(xVal + bounds.width, yDepth, bounds.x + bounds.width, yVAL);
        }
        else {
            int xVAL = Math.max(y, bounds.x);
            xVAL = Math.min(xVAL, bounds.x + bounds.width);

            int yVal = bounds.y - depth3dPoint.y;
            int xDepth = xVAL - depth3dPoint.x;

            // vertical line.
            g.drawLine(xDepth, yVal, xDepth, yVal + bounds.height);
            g.drawLine(xDepth, yVal, xVAL, bounds.y);
        }
    }

    // Paints the value, sample and series labels on and beside the bars.
    private void paintBarLabels(Graphics g, Rectangle bounds) {
        // labels are not clipped to the graph
        g.setClip(0, 0, 32767, 32767);
        // Draws value, sample and series labels for each visible sample and series, inside the bar
        // (INSIDE) or beyond its end (OUTSIDE). Positions come from barBounds and are kept within
        // the graph widened by the 3D depth; labels that would fall outside are skipped.
        int sampleCount = getSampleCount();
        int seriesCount = getSeriesCount();

        if (sampleCount == 0 || seriesCount == 0) {
            return;
        }
        String prefix, postfix;

        int bounds_y = bounds.y;
        // bounds_x to bounds_x2 and bounds_y to bounds_y2 are the graph extended left and down by
        // the 3D depth; the visibility tests compare against them.
        int bounds_y2 = bounds_y + bounds.height - (display3dOn ? depth3dPoint.y : 0);

        int bounds_x = bounds.x - (display3dOn ? depth3dPoint.x : 0);
        int bounds_x2 = bounds.x + bounds.width;

        boolean fits;

        Font f1 = getFont("valueLabelFont");
        FontMetrics fm = getFontMetrics(f1);
        // vLabelHeight, the value label font's ascent, is the offset used for unrotated labels
        // under negative bars.
        int angle = getLabelAngle("valueLabelAngle");
        int vLabelHeight = fm.getAscent();
        int valueStyle = chart.getValueLabelStyle();

        Font f2 = getFont("sampleLabelFont");
        int sLabelAngle = getLabelAngle("sampleLabelAngle");
        boolean sampleLabelOn = chart.isSampleLabelsOn();
        int sampleLabelStyle = chart.getSampleLabelStyle();

        Font f3 = getFont("seriesLabelFont");
        boolean seriesLabelOn = chart.isSeriesLabelsOn();
        int seriesLabelStyle = chart.getSeriesLabelStyle();

        // When a multi-series stacked chart has any top-style label (OUTSIDE), the labels are
        // cumulated: one total per sample instead of one per segment.
        boolean cumulativePainting = ( (chart.isValueLabelsOn() && valueStyle == OUTSIDE)
                                      || (sampleLabelOn && sampleLabelStyle == OUTSIDE)
                                      || (seriesLabelOn && seriesLabelStyle == OUTSIDE));
        // For three stacked series with values 10, -4 and 6, cumulation gives one label of 16
        // above the stack and one of -4 below it.
        boolean cumulate = cumulativePainting && barType == BAR_TYPE_STACKED && seriesCount > 1;

        int visSample = Math.max(chart.visibleSamples[0] - 1,
                                 0);
        int visEnd = Math.min(visSample + chart.visibleSamples[1] + 1,
                              sampleCount);

        for (int i = visSample; i < visEnd; i++) {
            fits = true;
            Rectangle top = null;
            Rectangle bottom = null;

            for (int series = 0; series < seriesCount; series++) {
                // The series is skipped when isValueLabelsOn(0), sample labels and series labels
                // are all off.
                if (!chart.isValueLabelsOn(0) && !sampleLabelOn && !seriesLabelOn) {
                    continue;
                }

                // Per-series prefix and postfix keys are tried first; cumulated labels always use
                // the shared keys because one label covers several series.
                prefix = getLabel("valueLabelPrefix_" + series);
                if (prefix == null || cumulate) {
                    prefix = getLabel("valueLabelPrefix");
                }

                postfix = getLabel("valueLabelPostfix_" + series);
                if (postfix == null || cumulate) {
                    postfix = getLabel("valueLabelPostfix");
                }

                double bottomSum = 0, topSum = 0;
                if (barBounds != null) {
                    if (series < barBounds.length && barBounds[series] != null && i < barBounds[series].length) {
                        // A bar with y at or above minus the depth y and height exactly minus the
                        // depth y (y at or above 0 with zero height when flat) gets no labels;
                        // bottom is set when the bar has any x offset or width.
                        if (barBounds[series][i].y <= (display3dOn ? -depth3dPoint.y : 0) &&
                            barBounds[series][i].height == (display3dOn ? -depth3dPoint.y : 0)) {
                            // nothing of this bar is visible
                            top = null;
                        }
                        else {
                            top = barBounds[series][i];
                        }
                    }
                    if (barBounds.length > 0 && series < barBounds.length && barBounds[0] != null && i < barBounds[0].length &&
                        (barBounds[series][i].x > 0 || barBounds[series][i].width != 0)) {
                        bottom = barBounds[series][i];
                    }
                }
                if (top == null) {
                    continue;
                }
                // When the labels of a stacked chart are cumulated, the outermost
                // bars of the sample and the sums are calculated separately.
                if (cumulate && top != null && bottom != null) {
                    // For cumulated labels top becomes the outermost bar on the positive side and
                    // bottom the outermost on the negative side: vertically the highest top and
                    // lowest bottom, horizontally the furthest right end and the leftmost start
                    // within the graph.
                    for (int se = 0; se < barBounds.length; se++) {
                        Rectangle b = barBounds[se][i];
                        if (b != null) {
                            if (gridAlignment == VERTICAL) {
                                if (b.y + b.height > bottom.y + bottom.height) {
                                    bottom = b;
                                }
                                if ( (b.y < top.y || top.y + top.height + (display3dOn ? depth3dPoint.y : 0) == 0) &&
                                    (b.height > 0 || b.y != bounds_y - (display3dOn ? depth3dPoint.y : 0))) {
                                    top = b;
                                }
                            }
                            else {
                                if (b.x < bottom.x && b.x >= bounds_x) {
                                    bottom = b;
                                }
                                if (b.x + b.width > top.x + top.width) {
                                    top = b;
                                }
                            }
                        }
                    }

                    boolean hasValue = false;
                    // topSum adds the non-negative values and bottomSum the negative ones,
                    // skipping null and NaN samples; values 10, -4, 6 give 16 and -4, and a sample
                    // with no values gets no label.
                    for (int se = 0; se < seriesCount; se++) {
                        ChartSample sample = chart.getSample(se, i);
                        if (sample != null && sample.value != null && ! (sample.value.isNaN())) {
                            hasValue = true;
                            double v = sample.getFloatValue();
                            if (v >= 0) {
                                topSum += v;
                            }
                            else {
                                bottomSum += v;
                            }
                        }
                    }
                    if (!hasValue) { // no value data
                        continue;
                    }
                }
                else {
                    // get the value for the bar.
                    ChartSample v = chart.getSample(series, i);
                    if (v == null || v.value == null || v.value.isNaN()) {
                        continue;
                    }
                    // A non-cumulated label uses only this series' value, whose sign decides below
                    // which end of the bar the label goes to.
                    topSum = v.getFloatValue();
                }

                // INSIDE places the label inside the bar. A sample label setting overrides the
                // value label's angle and font, and the series colour is used only when no other
                // colour was chosen.
                if (top != null && ( (seriesLabelOn && seriesLabelStyle == INSIDE) ||
                                    (sampleLabelOn && sampleLabelStyle == INSIDE) ||
                                     (chart.isValueLabelsOn(-1) && valueStyle == INSIDE))) {
                    // labels inside the bar
                    int degreeS = 0;
                    Color color = null;
                    Font labelFont = f3;
                    if (valueStyle == INSIDE && chart.isValueLabelsOn(series)) {
                        degreeS = angle;
                        color = chart.getValueLabelColor(series);
                        labelFont = f1;
                    }

                    if (sampleLabelStyle == INSIDE && sampleLabelOn) {
                        degreeS = sLabelAngle;
                        if (chart.getSampleLabelColor(i) != null) {
                            color = chart.getSampleLabelColor(i);
                        }
                        labelFont = f2;
                    }

                    if (seriesLabelStyle == INSIDE && seriesLabelOn && color == null) {
                        color = chart.getSeriesLabelColor(series);
                    }

                    FontMetrics fMetrics = getFontMetrics(labelFont);
                    g.setFont(labelFont);

                    // Without a chosen colour the text is black on light bars and white on dark
                    // ones, judged by the mean of red, green and blue: (200, 200, 0) averages 133,
                    // over 110, so black.
                    if (color == null) {
                        Color seriesColor = chart.getSampleColor(0);
                        if (chart.isMultiColorOn()) {
                            if (seriesCount <= 1 && barType != BAR_TYPE_STACKED && !chart.isMultiSeriesOn()) {
                                seriesColor = chart.getSampleColor(i);
                            }
                            else {
                                seriesColor = chart.getSampleColor(series);
                            }
                        }
                        if ( ( (seriesColor.getRed() + seriesColor.getGreen() + seriesColor.getBlue()) /
                              3) > 110) {
                            g.setColor(Color.black);
                        }
                        else {
                            g.setColor(Color.white);
                        }
                    }

                    String s = chart.constructLabel(series, i, INSIDE, seriesLabelOn, null);

                    Dimension size = getLabelSize(s, fMetrics);
                    Dimension angledSize = getAngledLabelSize(size, degreeS);
                    int x;
                    int y;
                    if (gridAlignment == VERTICAL) {
                        // Vertical INSIDE labels are centred across the bar. For a non-negative
                        // value with a non-negative first range value, or a negative value with a
                        // non-negative lower value, the text sits just inside the bar's top;
                        // otherwise just inside its bottom. Both are clamped into the
                        // depth-adjusted graph.
                        x = top.x + (top.width / 2) - (angledSize.width / 2) + 1;
                        if (topSum >= 0 && chart.getRange(0) >= 0 || topSum < 0 && chart.getLowerRange(0) >= 0) {
                            if (degreeS % 180 == 0) {
                                y = top.y + fMetrics.getAscent();
                                y = Math.max(y, bounds.y + fMetrics.getAscent() - (display3dOn ? depth3dPoint.y : 0));
                                y = Math.min(y, bounds.y + bounds.height - 2 - (display3dOn ? depth3dPoint.y : 0));
                            }
                            else {
                                y = top.y + 3;
                                if (barType != BAR_TYPE_OVERLAPPED) {
                                    y = Math.min(y, bounds.y + bounds.height - angledSize.height - 2 -
                                                 (display3dOn ? depth3dPoint.y : 0));
                                    y = Math.max(y, bounds.y + 3 - (display3dOn ? depth3dPoint.y : 0));
                                }
                            }
                        }
                        else if (degreeS % 180 == 0) {
                            y = top.y + top.height - 2;
                            y = Math.min(y, bounds.y + bounds.height - 2 - (display3dOn ? depth3dPoint.y : 0));
                            y = Math.max(y, bounds.y + angledSize.height - 1 - (display3dOn ? depth3dPoint.y : 0));
                        }
                        else {
                            y = top.y + top.height - angledSize.height - 2;
                            y = Math.min(y, bounds.y + bounds.height - angledSize.height - 2 -
                                         (display3dOn ? depth3dPoint.y : 0));
                            y = Math.max(y, bounds.y + 3 - (display3dOn ? depth3dPoint.y : 0));
                        }
                        // A stacked segment must hold the whole label; a label reaching outside
                        // its segment is dropped instead of drawn over the next one.
                        if (barType == BAR_TYPE_STACKED && seriesCount > 1) {
                            // the label has to fit inside its part of the stack
                            if (degreeS % 180 == 0) {
                                fits = y < top.y + top.height;
                                fits &= y - fMetrics.getAscent() >= top.y;
                            }
                            else {
                                fits = y + angledSize.height < top.y + top.height;
                                fits &= y >= top.y;
                            }
                        }
                    }
                    else { // HORIZONTAL
                        // Horizontal INSIDE labels are centred across the bar's height and placed
                        // at its right end in the first case above, or 2 px inside its left end
                        // otherwise, clamped into the graph.
                        if (degreeS % 180 == 0) { // style no angles
                            y = top.y + (top.height / 2) + (angledSize.height / 2) - 1;
                        }
                        else {
                            y = top.y + (top.height / 2) - (angledSize.height / 2) + 1;
                        }
                        if (topSum >= 0 && chart.getRange(0) >= 0 || topSum < 0 && chart.getLowerRange(0) >= 0) {
                            x = top.x + top.width - angledSize.width - 1;
                            x = Math.max(x, bounds.x + 2 - (display3dOn ? depth3dPoint.x : 0));
                            x = Math.min(x, bounds.x + bounds.width - angledSize.width - 1 -
                                         (display3dOn ? depth3dPoint.x : 0));
                        }
                        else {
                            x = top.x + 2;
                            x = Math.max(x, bounds.x + 2 - (display3dOn ? depth3dPoint.x : 0));
                            x = Math.min(x, bounds.x + bounds.width - angledSize.width - 1 -
                                         (display3dOn ? depth3dPoint.x : 0));
                        }
                        if (barType == BAR_TYPE_STACKED && seriesCount > 1) {
                            fits = x > top.x;
                            fits &= x + angledSize.width <= top.x + top.width;
                        }
                    }

                    // A label whose centre falls more than 3 px outside the depth-adjusted graph
                    // is skipped, which also hides labels of bars scrolled out of view.
                    if (gridAlignment == VERTICAL) {
                        if (x + (angledSize.width / 2) < bounds_x - 3 ||
                            x + (angledSize.width / 2) > bounds_x2 + 3 - (display3dOn ? depth3dPoint.x : 0)) {
                            fits = false;
                        }
                    }
                    else if (degreeS % 180 == 0) {
                        if (y - fMetrics.getHeight() / 2 > bounds_y2 ||
                            y - fMetrics.getHeight() / 2 < bounds_y - 3 - (display3dOn ? depth3dPoint.y : 0)) {
                            fits = false;
                        }
                    }
                    else if (y + angledSize.height / 2 > bounds_y2 ||
                             y + angledSize.height / 2 < bounds_y - 3 - (display3dOn ? depth3dPoint.y : 0)) {
                        fits = false;
                    }

                    if (fits) {
                        g.setColor(color);
                        paintLabel(g, s, x, y, size, 0, degreeS, false);
                    }
                }

                // OUTSIDE places the label beyond the bar end. When cumulating, it is painted
                // only once per sample, at the last series.
                if (top != null && ( (seriesLabelOn && seriesLabelStyle == OUTSIDE) ||
                                    (sampleLabelOn && sampleLabelStyle == OUTSIDE) ||
                                     (chart.isValueLabelsOn(-1) && valueStyle == OUTSIDE)) &&
                    (!cumulate || series >= seriesCount - 1)) {
                    // Now paint the TOP LABEL
                    int degreeT = 0;
                    // For OUTSIDE labels the sample label settings win over the value label ones,
                    // series labels fill in only what is still unset, and the chart foreground and
                    // an 11 pt plain Arial font are the last fallbacks.
                    Color color = null;
                    Font labelFont = null;
                    if (valueStyle == OUTSIDE && chart.isValueLabelsOn(series)) {
                        degreeT = angle;
                        color = chart.getValueLabelColor(series);
                        labelFont = f1;
                    }
                    if (sampleLabelStyle == OUTSIDE && sampleLabelOn) {
                        degreeT = sLabelAngle;
                        if (chart.getSampleLabelColor(i) != null) {
                            color = chart.getSampleLabelColor(i);
                        }
                        labelFont = f2;
                    }
                    if (seriesLabelStyle == OUTSIDE && seriesLabelOn) {
                        if (labelFont == null) {
                            labelFont = f3;
                        }
                        if (color == null) {
                            color = chart.getSeriesLabelColor(series);
                        }
                    }
                    if (color == null) {
                        color = chart.getChartForeground();
                    }
                    if (labelFont == null) {
                        labelFont = new Font("Arial", Font.PLAIN, 11);
                    }

                    FontMetrics fMetrics = getFontMetrics(labelFont);
                    g.setFont(labelFont);

                    String s = chart.constructLabel(series, i, OUTSIDE,
                                                    seriesLabelOn, null);

                    String negLabel = "";
                    Dimension negSize = null;
                    Dimension negAngledSize = null;
                    // Cumulated labels replace the per-series text with the sample label, ' : '
                    // when both sample and value labels are OUTSIDE, and the formatted total with
                    // the shared prefix and postfix. A negative bottomSum gets its own label of
                    // the same shape, measured with the value label font, for the other end of the
                    // stack.
                    if (cumulate) {
                        degreeT = angle;
                        g.setFont(f1);
                        String val = chart.formatSeriesNumber(series, topSum);
                        val = (prefix == null) ? val : prefix + val;
                        val = (postfix == null) ? val : val + postfix;

                        String sampleLabel = "";

                        if (sampleLabelOn && sampleLabelStyle == OUTSIDE) {
                            sampleLabel = chart.getSampleLabel(i);
                            if (sampleLabel != null && !sampleLabel.endsWith("\n") && val != null &&
                                chart.isValueLabelsOn() && valueStyle == OUTSIDE) {
                                sampleLabel += " : ";
                            }
                        }

                        s = sampleLabel;
                        if (chart.isValueLabelsOn() && valueStyle == OUTSIDE) {
                            if (s == null) {
                                s = val;
                            }
                            else {
                                s += val;
                            }
                        }

                        if (bottomSum < 0) {
                            // the sum of the negative values is painted below the stack
                            if (chart.isValueLabelsOn() && valueStyle == OUTSIDE) {
                                negLabel = chart.formatSeriesNumber(series, bottomSum);
                                negLabel = (prefix == null) ? negLabel : prefix + negLabel;
                                negLabel = (postfix == null) ? negLabel : negLabel + postfix;
                            }
                            if (sampleLabel != null) {
                                negLabel = sampleLabel + negLabel;
                            }
                            negSize = getLabelSize(negLabel, getFontMetrics(f1));
                            negAngledSize = getAngledLabelSize(negSize, degreeT);
                        }
                    }
                    Dimension size = getLabelSize(s, fMetrics);
                    Dimension angledSize = getAngledLabelSize(size, degreeT);

                    // The label beyond the bar's top or right end is drawn for a non-negative
                    // value with a non-negative first range value, or for a negative value with a
                    // non-negative lower value.
                    if (topSum >= 0 && chart.getRange(0) >= 0 || topSum < 0 && chart.getLowerRange(0) >= 0) {
                        int x;
                        int y;
                        if (gridAlignment == VERTICAL) {
                            // Vertically the label is centred over the bar and 2 px above it,
                            // clamped between the graph's top and its depth-extended bottom;
                            // angles between 0 and 90 align it to the bar's right edge and angles
                            // over 90 to its left edge.
                            x = top.x + (top.width / 2) - (angledSize.width / 2);

                            if (degreeT % 180 == 0) { // style no angles
                                y = top.y - 2 - angledSize.height + fMetrics.getHeight() - fMetrics.getDescent();
                                y = Math.max(bounds_y - 2 - angledSize.height + fMetrics.getHeight()
                                             - fMetrics.getDescent(), y);
                                y = Math.min(bounds_y2 - 2 - angledSize.height + (fMetrics.getHeight()) -
                                             fMetrics.getDescent(), y);
                            }
                            else {
                                y = top.y - 2 - angledSize.height;
                                y = Math.max(y, bounds_y - angledSize.height - 2);
                                y = Math.min(y, bounds_y2 - angledSize.height - 2);
                            }

                            if (degreeT % 180 > 0 && degreeT % 180 < 90) {
                                x = top.x + top.width - angledSize.width + 1;
                            }
                            else if (degreeT % 180 > 90) {
                                x = top.x - 1;
                            }

                            // Single-series and cumulated labels in 3D move by the depth onto the
                            // back edge of the top face; clustered or overlapped multi-series
                            // labels stay at the front edge.
                            if (display3dOn && (seriesCount == 1 || cumulate)) {
                                y += depth3dPoint.y;
                                x += depth3dPoint.x;
                                if (degreeT % 180 == 0) {
                                    y = Math.max(bounds_y - 2, y);
                                }
                                else {
                                    y = Math.max(bounds_y - angledSize.height - 2, y);
                                }
                            }

                            if ( (x + (angledSize.width / 2)) < (bounds_x - 3) ||
                                (x + (angledSize.width / 2)) > (bounds_x2 + 3)) {
                                fits = false;
                            }

                        }
                        else { // HORIZONTAL
                            if (degreeT % 180 == 0) { // style no angles
                                y = top.y + (top.height / 2) + (angledSize.height / 2) - 1;
                            }
                            else {
                                y = top.y + (top.height / 2) - (angledSize.height / 2) + 1;
                            }

                            // Horizontally the label starts 3 px past the bar's end, at most 3 px
                            // past the graph's right edge and at least 3 px inside its
                            // depth-extended left edge.
                            x = top.x + top.width + 3;
                            x = Math.min(bounds.x + bounds.width + 3, x);
                            x = Math.max(bounds_x + 3, x);

                            if (display3dOn && (seriesCount == 1 || cumulate)) {
                                y += depth3dPoint.y;
                                x += depth3dPoint.x;
                                x = Math.min(bounds.x + bounds.width + 3, x);
                            }

                            if (degreeT % 180 == 0) { // style no angles
                                if (y - fMetrics.getHeight() / 2 < bounds_y - 3 ||
                                    y - fMetrics.getHeight() / 2 > bounds_y2) {
                                    fits = false;
                                }
                            }
                            else {
                                if (y + angledSize.height / 2 < bounds_y - 3 ||
                                    y + angledSize.height / 2 > bounds_y2) {
                                    fits = false;
                                }
                            }
                        }

                        // A cumulated stack whose positive values sum to 0 while negatives exist
                        // does not draw its zero total; the negative total below is drawn instead.
                        if (fits && !(topSum == 0 && bottomSum < 0)) {
                            g.setColor(color);
                            paintLabel(g, s, x, y, size, 0, degreeT, false);
                        }
                    }

                    // From here topSum, the text and the sizes describe the negative total, so the
                    // test below places it at the negative end of the stack.
                    if (cumulate && bottomSum < 0) { // paint negative value below.
                        topSum = bottomSum;
                        s = negLabel;
                        size = negSize;
                        angledSize = negAngledSize;
                    }

                    // labels on the outer side of negative bars
                    if (!(topSum >= 0) && !(chart.getLowerRange(0) >= 0) ||
                        !(topSum < 0) && !(chart.getRange(0) >= 0)) {
                        int x;
                        int y;
                        if (gridAlignment == VERTICAL) {
                            x = bottom.x + (bottom.width / 2) - (angledSize.width / 2);
                            if (degreeT % 180 == 0) {
                                // Unrotated text goes one ascent below the bar's bottom and
                                // rotated text 3 px below, clamped into the depth-extended graph.
                                y = bottom.y + bottom.height + vLabelHeight;
                                y = Math.min(bounds_y2 + vLabelHeight, y);
                                y = Math.max(y, display3dOn ? bounds_y - depth3dPoint.y + vLabelHeight :
                                             bounds_y + vLabelHeight);
                            }
                            else {
                                y = bottom.y + bottom.height + 3;
                                y = Math.min(bounds_y2 + 3, y);
                                y = Math.max(y, display3dOn ? bounds_y - depth3dPoint.y + 2 : bounds_y + 2);
                            }

                            if (degreeT % 180 > 0 && degreeT % 180 < 90) {
                                x = top.x + top.width - angledSize.width + 1;
                            }
                            else if (degreeT % 180 > 90) {
                                x = top.x - 1;
                            }

                            if ( (x + (angledSize.width / 2)) < (bounds_x - 3) ||
                                (x + (angledSize.width / 2)) > (bounds_x2 + 3)) {
                                fits = false;
                            }
                        }
                        else { // HORIZONTAL
                            if (degreeT % 180 == 0) { // style no angles
                                y = bottom.y + (top.height / 2) + (angledSize.height / 2) - 1;
                            }
                            else {
                                y = bottom.y + (top.height / 2) - (angledSize.height / 2) + 1;
                            }
                            // Horizontally the label ends 3 px left of the bar; the clamps use the
                            // unrotated width.
                            x = bottom.x - angledSize.width - 3;
                            x = Math.max(bounds_x - size.width - 3, x);
                            x = Math.min(bounds_x + bounds.width - size.width - 3, x);

                            if (degreeT % 180 == 0) { // style no angles
                                if (y - fMetrics.getHeight() / 2 < bounds_y - 3 ||
                                    y - fMetrics.getHeight() / 2 > bounds_y2) {
                                    fits = false;
                                }
                            }
                            else {
                                if (y + angledSize.height / 2 < bounds_y - 3 ||
                                    y + angledSize.height / 2 > bounds_y2) {
                                    fits = false;
                                }
                            }
                        } // horizontal

                        if (fits) {
                            g.setColor(color);
                            paintLabel(g, s, x, y, size, 0, degreeT, false);
                        }
                    }
                }
            } // series.
        } // samples.
    }

    /**
     * Paints sample labels, or bar labels when those are on, below the graph for vertical grids or
     * left of it for horizontal ones; bar labels replace the text, font and angle. A label uses
     * the sample-label selection colour when any series of its sample is selected.
     */
    void paintBackdrop(Graphics g, Rectangle bounds) {
        // Check if anything needs to be painted
        boolean isPaintOn = (chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW);
        isPaintOn |= (chart.sampleLabelsOn && chart.sampleLabelStyle == BELOW_AND_FLOATING);
        isPaintOn |= chart.barLabelsOn;

        if (!isPaintOn) {
            return;
        }

        String[] labels = chart.getSampleLabels();
        if (chart.barLabelsOn) {
            labels = chart.getBarLabels();
        }

        if (labels == null) {
            return;
        }

        Font f = getFont("sampleLabelFont");
        int angle = getLabelAngle("sampleLabelAngle");

        if (chart.barLabelsOn) {
            f = getFont("barLabelFont");
            angle = getLabelAngle("barLabelAngle");
        }

        FontMetrics metrics = getFontMetrics(f);
        g.setFont(f);

        // Paint the labels
        int type = chart.getBarType();
        if (gridAlignment == VERTICAL) {
            // lastX is where the previous drawn label ended, so automatic spacing can drop labels
            // that would overlap it.
            int lastX = 0;

            int start = Math.max(chart.visibleSamples[0] - 1,
                                 0);
            int visEnd = Math.min(start + chart.visibleSamples[1] + 1,
                                  labels.length);

            for (int sample = start; sample < visEnd; sample++) {
                if (labels[sample] == null) {
                    continue;
                }

                // a label of a sample with a selected entry gets the selection color
                boolean selected = false;
                int tempSeries = getSeriesCount();
                if (sample < getSampleCount()) {
                    for (int i = 0; i < tempSeries; i++) {
                        if (chart.isSelected(i, sample)) {
                            selected = true;
                            break;
                        }
                    }
                }

                Color color = null;
                if (chart.isBarLabelsOn()) {
                    color = chart.getBarLabelColor(sample);
                }
                if (color == null) {
                    color = chart.getSampleLabelColor(sample);
                }
                if (color == null) {
                    color = chart.getForeground();
                }

                if (selected && chart.getSampleLabelSelectionColor() != null) {
                    g.setColor(chart.getSampleLabelSelectionColor());
                }
                else if (color != null) {
                    g.setColor(color);
                }

                Dimension size = getLabelSize(labels[sample], metrics);
                Dimension angledSize = getAngledLabelSize(size, angle);

                // A label centres on its sample's bars, from the first series' left edge to the
                // last series' right edge, or the first series only for overlapped bars: bars at x
                // 100 and 130 with width 30 give room 60 and centre 130.
                int leftEdge = Integer.MIN_VALUE;
                int allotedRoom = 0;
                if (barBounds != null && barBounds.length > 0 && sample < barBounds[0].length) {
                    leftEdge = barBounds[0][sample].x;
                    allotedRoom = barBounds[barBounds.length - 1][sample].x +
                        barBounds[barBounds.length - 1][sample].width -
                        leftEdge;

                    if (type == BAR_TYPE_OVERLAPPED) {
                        allotedRoom = barBounds[0][sample].x + barBounds[0][sample].width -
                            leftEdge;
                    }
                }

                int center = leftEdge + allotedRoom / 2;
                int x;
                // Angles that are multiples of 90 centre the label; angles whose remainder modulo
                // 180 exceeds 90 align it to the right of the room, others to the left.
                if (angle % 90 == 0) {
                    x = center - (angledSize.width / 2);
                }
                else if ( (angle % 180) > 90) {
                    x = center + (allotedRoom / 2) - angledSize.width;
                }
                else {
                    x = center - (allotedRoom / 2);
                }

                int boundsX = bounds.x - 2 - (display3dOn ? depth3dPoint.x : 0);
                // Labels whose centre lies more than 2 px outside the graph, extended left by the
                // depth, are skipped.
                if (center < boundsX || center > (bounds.x + bounds.width + 2)) {
                    // out of bounds.
                    continue;
                }

                // The baseline starts 6 px below the graph; unrotated text moves down by its
                // maximum ascent less 4, 3D by the depth, and a sample scroller adds 10.
                int y = bounds.y + bounds.height + 6;

                // adjust for the ascent of the font if the label is horizontal.
                if (angle % 180 == 0) {
                    y += metrics.getMaxAscent() - 4;
                }

                if (display3dOn) {
                    y -= depth3dPoint.y;
                }

                if (chart.isSampleScrollerOn()) {
                    y += 10;
                }

                // keep the labels clear of the labels of negative values
                if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE &&
                    chart.getLowerRange(0) < 0) {
                    // yMax becomes the lowest bar bottom under the zero line, so the label sits an
                    // ascent plus 10 px below any negative value label, but no lower than the same
                    // gap below the graph's depth-extended bottom.
                    int yMax = bounds.y;
                    int yZero = gridRenderer.gridLinePixels[0] - (display3dOn ? depth3dPoint.y : 0);

                    // Get the maximum "y" bar bounds for the negative values
                    for (int series = 0; series < barBounds.length; series++) {
                        int barBottom = barBounds[series][sample].y + barBounds[series][sample].height;
                        if (barBottom > yMax && barBottom > yZero) {
                            yMax = barBottom;
                        }
                    }
                    y = Math.max(y, yMax + metrics.getMaxAscent() + 10);

                    yMax = bounds.y + bounds.height - (display3dOn ? depth3dPoint.y : 0);
                    y = Math.min(y, yMax + metrics.getMaxAscent() + 10);
                }

                // With automatic spacing a label is drawn only if it starts right of where the
                // last drawn one ended, or belongs to sample 0: after a label ending at 140, one
                // starting at 135 is dropped; blank labels are skipped.
                if (chart.isAutoLabelSpacingOn()) {
                    if (labels[sample] != null && labels[sample].trim().length() > 0) {
                        if (x > lastX || sample == 0) {
                            paintLabel(g, labels[sample], x, y, size, 0, angle, false);
                            lastX = x + angledSize.width;
                        }
                    }
                }
                else {
                    paintLabel(g, labels[sample], x, y, size, 0, angle, false);
                }
            }
            return;
        }

        // Horizontal alignment of sample labels...
        int lastY = 0;
        int x;
        int y;

        // Horizontal grids stop at the shorter of the label array and the sample count.
        int end = Math.min(labels.length, getSampleCount());
        int visSample = Math.max(chart.visibleSamples[0] - 1,
                                 0);
        int visEnd = Math.min(visSample + chart.visibleSamples[1] + 1,
                              end);
        for (int sample = visSample; sample < visEnd; sample++) {
            if (labels[sample] == null) {
                continue;
            }

            boolean selected = false;
            int tempSeries = getSeriesCount();
            for (int i = 0; i < tempSeries; i++) {
                if (chart.isSelected(i, sample)) {
                    selected = true;
                    break;
                }
            }
            Color color = null;
            if (chart.isBarLabelsOn()) {
                color = chart.getBarLabelColor(sample);
            }
            if (color == null) {
                color = chart.getSampleLabelColor(sample);
            }
            if (color == null) {
                color = chart.getForeground();
            }
            if (selected && chart.getSampleLabelSelectionColor() != null) {
                g.setColor(chart.getSampleLabelSelectionColor());
            }
            else if (color != null) {
                g.setColor(color);
            }

            Dimension size = getLabelSize(labels[sample], metrics);
            Dimension angledSize = getAngledLabelSize(size, angle);
            // top is the height spanned by the sample's bars, from the first series' top to the
            // last series' bottom (first series only when overlapped), and middle the centre of
            // that span; the angle decides whether the label centres on it or aligns to its top or
            // bottom.
            int top = angledSize.height;
            if (barBounds.length > 0 && sample < barBounds[barBounds.length - 1].length &&
                sample < barBounds[0].length) {
                top = (barBounds[barBounds.length - 1][sample].y +
                       barBounds[barBounds.length - 1][sample].height -
                       barBounds[0][sample].y);

                if (type == BAR_TYPE_OVERLAPPED) {
                    top = (barBounds[0][sample].y + barBounds[0][sample].height -
                           barBounds[0][sample].y);
                }

            }

            int middle = 0;
            if (barBounds.length > 0 && sample < barBounds[0].length) {
                middle = barBounds[0][sample].y + top / 2;
            }

            y = middle - angledSize.height / 2;
            if (angle % 180 == 0) {
                y += metrics.getAscent() - 1;
            }
            else if ( (angle % 180) > 90) {
                y = middle - top / 2;
            }
            else if ( (angle % 180) != 90) {
                y = middle + top / 2 - angledSize.height;
            }

            int boundsY = bounds.y;
            int boundsY2 = bounds.y + bounds.height - (display3dOn ? depth3dPoint.y : 0);

            // Labels whose middle falls outside the graph's depth-extended height are skipped.
            if (middle < boundsY || middle > boundsY2) {
                continue;
            }

            // The label ends 3 px left of the graph, further left by the depth in 3D and by 10 px
            // with a sample scroller.
            x = bounds.x - angledSize.width - 3;
            if (display3dOn) {
                x -= depth3dPoint.x;
            }
            if (chart.isSampleScrollerOn()) {
                x -= 10;
            }

            // keep the labels clear of the labels of negative values
            if (chart.isValueLabelsOn() && chart.valueLabelStyle == OUTSIDE &&
                chart.getLowerRange(0) < 0) {
                // With negative OUTSIDE value labels, the label is pushed left of the leftmost
                // negative bar by the width of that bar's value label, using the running negative
                // sum for stacked charts and the bar's own value otherwise; it is then clamped
                // against the graph's left edge.
                int xMax = bounds.x + bounds.width;
                int barVal = 0;
                double val = 0;
                for (int series = 0; series < barBounds.length; series++) {
                    double v = chart.getSampleValue(series, sample);
                    if (!(v >= 0)) {
                        if (type == BAR_TYPE_STACKED) {
                            val += v;
                        }
                        else {
                            val = v;
                        }
                        if (barBounds[series][sample].x < xMax) {
                            String prefix = getLabel("valueLabelPrefix");
                            String postfix = getLabel("valueLabelPostfix");

                            xMax = barBounds[series][sample].x;
                            String valLabel = chart.formatSeriesNumber(series, val);
                            valLabel = (prefix == null) ? valLabel : prefix + valLabel;
                            valLabel = (postfix == null) ? valLabel : valLabel + postfix;
                            barVal = metrics.stringWidth(valLabel);
                        }
                    }
                }

                x = Math.min(x, xMax - barVal - angledSize.width - 3);
                xMax = bounds.x - (display3dOn ? depth3dPoint.x : 0);
                x = Math.max(x, xMax - barVal - angledSize.width - 3);
                xMax -= (chart.isSampleScrollerOn()) ? 10 : 0;
                x = Math.min(x, xMax - angledSize.width - 3);
            }

            if (chart.isAutoLabelSpacingOn()) {
                if (labels[sample] != null && labels[sample].trim().length() > 0) {
                    if (y > lastY || sample == 0) {
                        paintLabel(g, labels[sample], x, y, size, 0, angle, false);
                        lastY = y + angledSize.height;
                    }
                }
            }
            else {
                paintLabel(g, labels[sample], x, y, size, 1, angle, false);
            }

        }
    }

    // Returns the bounds for a line chart reduced so that the extreme sample points
    // have half of the normal allocated space to their left and right
    protected Rectangle getLineChartBounds(Rectangle bounds) {

        // bounds is changed in place, so the caller sees the change.
        int divisor = 1;
        // bounds moves inward on both sides by the distance from its left edge to the centre of
        // the first sample's bars; clustered bars multiply the first bar's width by the series
        // count. First bar at x 60 with width 20, 2 series and bounds at x 50 give offset 30, so x
        // becomes 80 and the width shrinks by 60.
        if (barType == BAR_TYPE_CLUSTERED) {
            // for clustered bars the series count is used to find the center of a sample.
            divisor = getSeriesCount();
        }
        if (getSampleCount() > 1 && barBounds != null && barBounds.length > 0 && barBounds[0] != null && barBounds[0].length > 0) {
            int offset = (barBounds[0][0].x + barBounds[0][0].width * divisor / 2) - bounds.x;
            bounds.x += offset;
            bounds.width -= offset * 2;
            // Overlapped bars widen the result again by half the unused per-series depth share on
            // each side.
            if (barType == BAR_TYPE_OVERLAPPED) {
                int additionalOffset = (int) Math.round( ( (double) depth3dPoint.x / getSeriesCount()) *
                                                         (1 - barWidth) * .5d);
                bounds.x -= additionalOffset;
                bounds.width += additionalOffset * 2;
            }
        }
        return bounds;
    }

    /**
     * Returns the centre of the visible part of one bar, or null when the bar is missing or its
     * centre lies outside the graph, which in 3D is shifted left by the depth x and down by minus
     * the depth y; the stored rectangle is copied before trimming.
     */
    protected Point getSampleCenter(int sampleNo, int serNo) {
        Rectangle bounds = new Rectangle(chart.getGraphBounds());
        if (display3dOn) {
            bounds.x -= depth3dPoint.x;
            bounds.y -= depth3dPoint.y;
        }
        // Get the bar for the sample
        Rectangle bar = getBarBounds(serNo, sampleNo);
        if (bar == null) {
            return null;
        }
        bar = new Rectangle(bar);

        // Parts above or left of the graph are cut with one or two extra pixels: a bar at y 5 with
        // height 40 against a top of 10 becomes y 10 with height 34.
        if (bar.y < bounds.y) {
            bar.height -= (bounds.y - bar.y + 1);
            bar.y = bounds.y;
        }

        if ( (bar.y + bar.height) > (bounds.y + bounds.height)) {
            bar.height -= (bar.y + bar.height - (bounds.y + bounds.height));
        }

        if ( (bar.x + bar.width) > (bounds.x + bounds.width)) {
            bar.width = bounds.x + bounds.width - bar.x;
        }

        if (bar.x < bounds.x) {
            bar.width -= (bounds.x - bar.x + 2);
            bar.x = bounds.x;
        }
        // Calculate the point
        Point p = new Point(bar.x + (bar.width / 2), bar.y + (bar.height / 2));

        if (bounds.contains(p)) {
            return p;
        }
        return null;
    }

    /**
     * Returns the stored rectangle itself, not a copy, or null for a negative or out-of-range
     * index or while barBounds is null; changing it changes what painting uses until the next
     * calculation.
     */
    Rectangle getBarBounds(int serNo, int sampleNo) {
        if (barBounds == null || serNo < 0 || sampleNo < 0 || serNo >= barBounds.length ||
            sampleNo >= barBounds[serNo].length) {
            return null;
        }
        return barBounds[serNo][sampleNo];
    }

    /**
     * Room is reserved only for OUTSIDE labels, which sit beyond the bar ends. The sample label
     * font and angle override the value label ones.
     */
    private Rectangle adjustForLabels(Rectangle inRect) {
        boolean valueLabel = chart.isValueLabelsOn(0);
        boolean sampleLabel = chart.isSampleLabelsOn();
        boolean seriesLabel = chart.isSeriesLabelsOn();
        int valueLabelLoc = chart.getValueLabelStyle();
        int sampleLabelLoc = chart.getSampleLabelStyle();
        int seriesLabelLoc = chart.getSeriesLabelStyle();

        boolean adjustHeight = (valueLabel && valueLabelLoc == OUTSIDE);
        adjustHeight |= (sampleLabel && sampleLabelLoc == OUTSIDE);
        adjustHeight |= (seriesLabel && seriesLabelLoc == OUTSIDE);
        if (!adjustHeight) {
            return inRect;
        }

        // reserve room for the labels above and below the bars
        Rectangle rlt = new Rectangle(inRect);
        int maxAbove = 0;
        int maxBelow = 0;
        Font font = getFont("seriesLabelFont");
        int angle = 0;
        if (valueLabelLoc == OUTSIDE && valueLabel) {
            angle = getLabelAngle("valueLabelAngle");
            font = getFont("valueLabelFont");
        }
        if (sampleLabelLoc == OUTSIDE && sampleLabel) {
            angle = getLabelAngle("sampleLabelAngle");
            font = getFont("sampleLabelFont");
        }

        FontMetrics metrics = getFontMetrics(font);
        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();
        // bottom and top follow the most extreme values along the range direction, starting at 0;
        // in an upright range bottom is the largest value and top the smallest. maxAbove takes the
        // largest value's label size and maxBelow the smallest's, so values 30, 80 and -20 reserve
        // room for the labels of 80 and -20.
        double top = 0;
        double bottom = 0;
        for (int series = 0; series < seriesCount; series++) {
            for (int sample = 0; sample < sampleCount; sample++) {
                String s = chart.constructLabel(series, sample, OUTSIDE, seriesLabel, null);

                // Stacked charts size each segment's label as the sample label text followed by
                // its own formatted value with the shared prefix and postfix.
                if (barType == BAR_TYPE_STACKED) {
                    double v = chart.getSampleValue(series, sample);
                    String ss = chart.formatSeriesNumber(0, v);
                    String prefix = getLabel("valueLabelPrefix");
                    String postfix = getLabel("valueLabelPostfix");
                    ss = (prefix == null) ? ss : prefix + ss;
                    ss = (postfix == null) ? ss : ss + postfix;

                    String seriesText = "";
                    if (sampleLabel && sampleLabelLoc == OUTSIDE) {
                        seriesText = chart.getSampleLabel(sample);
                        if (seriesText != null && !seriesText.endsWith("\n") && ss != null &&
                            valueLabelLoc == OUTSIDE) {
                            seriesText += " : ";
                        }
                    }
                    s = (valueLabelLoc != OUTSIDE) ? seriesText : (seriesText + ss);
                }

                Dimension d1 = getLabelSize(s, metrics);
                Dimension d2 = getAngledLabelSize(d1, angle);
                double minSampleVal = chart.getSampleValue(series, sample);
                if (minSampleVal == bottom) {
                    if (gridAlignment == VERTICAL) {
                        maxAbove = Math.max(maxAbove, d2.height);
                    }
                    else {
                        maxAbove = Math.max(maxAbove, metrics.stringWidth(s));
                    }
                }
                double range = chart.getRange(0);
                double lowerRange = chart.getLowerRange(0);
                if ( (minSampleVal > bottom && range > lowerRange) ||
                    (minSampleVal < bottom && range < lowerRange)) {
                    bottom = minSampleVal;
                    if (gridAlignment == VERTICAL) {
                        maxAbove = d2.height;
                    }
                    else {
                        maxAbove = metrics.stringWidth(s);
                    }
                }

                if ( (!(minSampleVal >= top) && !(range <= lowerRange)) ||
                    (!(minSampleVal <= top) && !(range >= lowerRange))) {
                    top = minSampleVal;
                    if (gridAlignment == VERTICAL) {
                        maxBelow = d2.height;
                    }
                    else {
                        maxBelow = metrics.stringWidth(s);
                    }
                }
            }
        }

        // Unrotated vertical labels below the bars need no room for the font's descent.
        if (angle % 180 == 0 && gridAlignment == VERTICAL) {
            maxBelow -= metrics.getDescent();
        }

        // Vertically the area moves down by maxAbove and loses both amounts in height;
        // horizontally it moves right by maxBelow and loses both in width.
        if (gridAlignment == VERTICAL) {
            rlt.y += maxAbove;
            rlt.height -= (maxAbove + maxBelow);
        }
        else {
            rlt.x += maxBelow;
            rlt.width -= (maxAbove + maxBelow);
        }
        return rlt;
    }

    /**
     * Computes the graph rectangle: the legend renderer adjusts b first, and the margins it leaves
     * are widened for below-graph labels, OUTSIDE labels, horizontal range labels and 3D depth, in
     * that order. The result is written back into b and handed to the grid renderer.
     */
    protected void calculateGraphBounds(Rectangle b) {
        legendRenderer.calculateGraphBounds(legend, b);

        // These fields are refreshed here too because adjustForLabels and the 3D inset below read
        // them.
        gridAlignment = chart.getGridAlignment();
        barType = chart.getBarType();
        display3dOn = chart.is3DModeOn();
        barWidth = chart.getBarWidth();

        Dimension size = chart.getSize();
        // b is turned into four margins from the chart's edges: a 600 px wide chart with b.x 40
        // and b.width 500 has left 40 and right 60.
        int left = b.x;
        int right = size.width - b.width - b.x;
        int top = b.y;
        int bottom = size.height - b.height - b.y;

        // calculate the inset for sample labels...
        String[] sampleNames = (String[]) null;
        Font f = getFont("sampleLabelFont");
        int angleRotation = getLabelAngle("sampleLabelAngle");

        // If this layer does not paint labels below the graph, the first
        // overlay that does determines the font and angle of those labels.
        if (isAnyBelowLabelsOn()) {
            sampleNames = chart.getSampleLabels();
            if (chart.isBarLabelsOn()) {
                f = getFont("barLabelFont");
                angleRotation = getLabelAngle("barLabelAngle");
                sampleNames = chart.getBarLabels();
            }
        }
        else {
            for (int i = 0; i < overlayRenderers.size(); i++) {
                ChartRenderer r = (ChartRenderer) overlayRenderers.elementAt(i);
                if (r != null && r.chart instanceof Chart) {
                    if (r.isAnyBelowLabelsOn()) {
                        f = r.getFont("sampleLabelFont");
                        angleRotation = r.getLabelAngle("sampleLabelAngle");
                        sampleNames = ( (Chart) r.chart).getSampleLabels();
                        if (r instanceof BarChartRenderer && ( (BarChart) r.chart).isBarLabelsOn()) {
                            f = r.getFont("barLabelFont");
                            angleRotation = r.getLabelAngle("barLabelAngle");
                            sampleNames = ( (BarChart) r.chart).getBarLabels();
                        }
                        break;
                    }
                }
            }
        }

        // Vertical grids add the tallest rotated label to the bottom margin, less the maximum
        // descent when unrotated; horizontal grids add the widest label to the left margin. Every
        // label counts, not only the visible ones.
        if (sampleNames != null) {
            FontMetrics fontMeter = getFontMetrics(f);

            if (gridAlignment == VERTICAL) {
                int height = 0;
                for (int i = 0; i < sampleNames.length; i++) {
                    Dimension s = getLabelSize(sampleNames[i], fontMeter);
                    Dimension s2 = getAngledLabelSize(s, angleRotation);
                    height = Math.max(s2.height, height);
                }
                int maxheight = height;
                if (angleRotation % 180 == 0) {
                    maxheight -= fontMeter.getMaxDescent();
                }
                bottom += maxheight;
            }
            else {
                int width = 0;
                for (int i = 0; i < sampleNames.length; i++) {
                    Dimension s = getLabelSize(sampleNames[i], fontMeter);
                    Dimension s2 = getAngledLabelSize(s, angleRotation);
                    width = Math.max(width, s2.width);
                }
                left += width;
            }
        }

        Rectangle inRect = new Rectangle(left, top, size.width - left - right, size.height -
                               top - bottom);
        // make room for the labels above and below the bars
        inRect = adjustForLabels(inRect);
        left = inRect.x;
        right = size.width - inRect.width - inRect.x;
        top = inRect.y;
        bottom = size.height - inRect.height - inRect.y;

        // calculate the inset for range labels..
        if (gridAlignment == HORIZONTAL) {
            int boundMin = 0, boundMax = 0;
            for (int i = 0; i < chart.getRangeCount(); i++) {
                if (!chart.isRangeOn(i)) {
                    continue;
                }

                if (!chart.isRangeLabelsOn(i)) {
                    continue; // do not bother, since this is set to not show up.
                }

                Font rangeFont = getFont("rangeLabelFont");
                FontMetrics rangeMeter = getFontMetrics(rangeFont);

                String prefix, postfix;
                if (i == 0) {
                    prefix = getLabel("rangeLabelPrefix");
                    postfix = getLabel("rangeLabelPostfix");
                }
                else {
                    prefix = getLabel("rangeLabelPrefix_" + (i + 1));
                    postfix = getLabel("rangeLabelPostfix_" + (i + 1));
                }

                double orgRange = chart.getRange(i);
                double orgLowerRange = chart.getLowerRange(i);

                String maxLabel = chart.formatRangeNumber(i, orgRange);
                String minLabel = chart.formatRangeNumber(i, orgLowerRange);

                // For an inverted range the two labels swap, so maxLabel shows the larger value.
                if (orgRange < orgLowerRange) {
                    maxLabel = chart.formatRangeNumber(i, orgLowerRange);
                    minLabel = chart.formatRangeNumber(i, orgRange);
                }

                maxLabel = (prefix == null) ? maxLabel : prefix + maxLabel;
                minLabel = (prefix == null) ? minLabel : prefix + minLabel;

                maxLabel = (postfix == null) ? maxLabel : maxLabel + postfix;
                minLabel = (postfix == null) ? minLabel : minLabel + postfix;

                boundMax = Math.max(rangeMeter.stringWidth(maxLabel), boundMax);
                boundMin = Math.max(rangeMeter.stringWidth(minLabel), boundMin);

            }

            left = Math.max( (boundMin / 2) + 5, left);
            right = Math.max( (boundMax / 2) + 5, right);
        }
        // add 3D depth to the graph bounds...
        if (display3dOn) {
            // A fixed depth3D adds that many pixels to the bottom and left margins.
            if (chart.depth3D >= 0) {
                bottom += chart.depth3D;
                left += chart.depth3D;
            }
            else {
                // Automatic depth reserves room from the bar width. Vertical example: 500 px
                // width, 4 samples, barWidth 0.8 give a left inset of 500*0.8*1.25/(4+1) = 100;
                // the remaining 400 px give 80 px per sample and a bottom inset of 64, the depth
                // (100, -64) that calculateChartData's formula gives for a 400 px wide area.
                int divisor = Math.max(1, getSampleCount());
                if (barType == BAR_TYPE_CLUSTERED) {
                    divisor *= Math.max(1, getSeriesCount());
                }

                if (gridAlignment == VERTICAL) {
                    b.width = size.width - left - right;
                    double barGap = 0;
                    if ( (divisor + (barWidth * 1.25)) > 0) {
                        barGap = ( (b.width * barWidth * 1.25) / (divisor + (barWidth * 1.25)));
                    }
                    left += (int) Math.round(barGap);

                    b.width = size.width - left - right;
                    double allRoom = 0;
                    if (divisor > 0) {
                        allRoom = ( (b.width / divisor) * barWidth);
                    }
                    bottom += (int) Math.round(allRoom / 1.25);
                }
                else {
                    // Horizontal grids reserve the depth from the height: b.height 400, 4 samples
                    // and barWidth 0.8 add 400*0.6/5.6 = 42 to the bottom, then the left inset
                    // follows from the remaining height.
                    int barGap = 0;
                    if ( (1.25f * divisor + (barWidth * .75)) > 0) {
                        barGap = (int) ( ( (b.height * barWidth * .75) /
                                          (1.25f * divisor + (barWidth * .75))));
                    }
                    bottom += barGap;
                    b.height = size.height - top - bottom;
                    double allRoom = ( (b.height / divisor) * barWidth);
                    left += (int) Math.round(allRoom * 1.25 * .75);
                }

            }
        }

        // The final margins overwrite b, so the caller sees the new graph bounds in the rectangle
        // it passed.
        b.x = left;
        b.width = size.width - left - right;
        b.y = top;
        b.height = size.height - top - bottom;
        // The grid renderer receives the final graph bounds, which computeGridLinePixels later
        // uses for the baselines.
        gridRenderer.computeGraphBounds(chart.getGrid(), b);

    }

    /**
     * Paints a callout for one bar, placed from the anchorPoint left by checkSelection. A null
     * label or metrics, invalid indices, a missing rectangle or a bar outside the depth-extended
     * graph paint nothing.
     */
    protected void paintFloatingLabel(Graphics g, String label, Rectangle b, int sampleIdx,
                                      int series, Font f, FontMetrics fm) {
        if (label == null || series < 0 || series >= getSeriesCount() ||
            sampleIdx < 0 || sampleIdx >= getSampleCount() || fm == null) {
            return;
        }

        Rectangle barBound = barBounds[series][sampleIdx];
        if (barBound == null) {
            return;
        }

        if (gridAlignment == VERTICAL) {
            if ( (barBound.x + barBound.width) <
                (b.x - (display3dOn ? depth3dPoint.x : 0)) || (barBound.x) > (b.x + b.width)) {
                return; // this is not visible.
            }

            if ( (barBound.y + barBound.height) < (b.y) || barBound.y > (b.y + b.height -
                (display3dOn ? depth3dPoint.y : 0))) {
                return; // this bar is not visible.
            }

        }
        else {
            if ( (barBound.y + barBound.height) <
                (b.y) || barBound.y > (b.y + b.height - (display3dOn ? depth3dPoint.y : 0))) {
                return; // this is not visible.
            }

            if ( (barBound.x + barBound.width) <
                (b.x - (display3dOn ? depth3dPoint.x : 0)) || (barBound.x) > (b.x + b.width)) {
                return; // this is not visible.
            }

        }

        FontMetrics metrics = getFontMetrics(f);
        Dimension size = getLabelSize(label, metrics);

        int x = 0, y = 0;
        // Vertical callouts centre across the bar; horizontal ones follow the pointer's x unless
        // the anchor x is -1, as after a legend hit.
        if (gridAlignment == VERTICAL) {
            x = barBound.x + barBound.width / 2 - size.width / 2 + 1;
        }
        else {
            if (anchorPoint.x < 0) {
                x = barBound.x + barBound.width / 2 - size.width / 2;
            }
            else {
                x = anchorPoint.x - size.width / 2;
            }
        }

        // Vertically the callout sits at the pointer's height; horizontally, or when the anchor y
        // is -1, it is centred on the bar.
        y = anchorPoint.y - size.height + fm.getAscent();

        if (gridAlignment == HORIZONTAL || anchorPoint.y < 0) {
            y = barBound.y + barBound.height / 2 - size.height / 2 + fm.getAscent();
        }

        // A stacked callout reaching above its segment is pushed down to start inside it.
        if (barType == BAR_TYPE_STACKED && (y - size.height / 2) < barBound.y) {
            y = barBound.y + size.height / 2 + 1;
        }
        else if (display3dOn && depth3dPoint.y != 0 && gridAlignment == VERTICAL &&
                 anchorPoint.y < barBound.y && anchorPoint.y >= 0) {
            // follow the slope of the 3D depth
            x += -depth3dPoint.x * (barBound.y - anchorPoint.y) / depth3dPoint.y;
            // The shift above follows the 3D slope: depth (20, -16) with the pointer 8 px above
            // the bar moves x right by 10. top is the neighbouring bar, the next series of this
            // sample or series 0 of the next sample.
            Rectangle top = null;
            if (series < getSeriesCount() - 1) {
                top = barBounds[series + 1][sampleIdx];
            }
            else if (sampleIdx < getSampleCount() - 1) {
                top = barBounds[0][sampleIdx + 1];
            }

            if (top != null) {
                // keep the label from reaching into the area of the next bar
                int topDefaultOffset = 10;
                // offset is the same slope shift measured to the neighbour's top; the callout is
                // kept 10 px left of that bar, or of its slanted top face when above it.
                int offset = (int) ( (double) -depth3dPoint.x * (top.y - anchorPoint.y) /
                                    depth3dPoint.y);
                if (y >= top.y && x > top.x - topDefaultOffset) {
                    x = top.x - topDefaultOffset;
                }
                else if (y < top.y && x > top.x + offset - topDefaultOffset) {
                    x = top.x + offset - topDefaultOffset;
                }
            }
        }

        // Multi-colour charts draw the callout in a darker shade of the sample colour for one
        // series, or of the series colour otherwise.
        Color labelColor = chart.getChartForeground();
        if (getSeriesCount() == 1 && chart.isMultiColorOn()) {
            labelColor = getDarker(chart.getSampleColor(sampleIdx));
        }
        else if (chart.isMultiColorOn()) {
            labelColor = getDarker(chart.getSampleColor(series));
        }
        paintCallout(g, label, x, y, size, labelColor, fm);
    }

    /**
     * True when any label type uses a floating style, BELOW_AND_FLOATING sample labels included;
     * value labels are checked for the given index.
     */
    protected boolean isAnyFloatingLabelsOn(int index) {
        int value_labels_loc = chart.getValueLabelStyle();
        int sample_labels_loc = chart.getSampleLabelStyle();
        int series_labels_loc = chart.getSeriesLabelStyle();

        boolean value_labels_on = chart.isValueLabelsOn(index);
        boolean sample_labels_on = chart.isSampleLabelsOn();
        boolean series_labels_on = chart.isSeriesLabelsOn();

        boolean anyAt = (value_labels_on && value_labels_loc == FLOATING);
        anyAt |= (sample_labels_on && (sample_labels_loc == FLOATING ||
                                       sample_labels_loc == BELOW_AND_FLOATING));
        anyAt |= (series_labels_on && series_labels_loc == FLOATING);
        return anyAt;
    }

    /**
     * True when this chart paints labels under the graph: sample labels styled BELOW or
     * BELOW_AND_FLOATING, or bar labels. paintGrid and calculateGraphBounds use it to choose
     * whether this renderer or an overlay supplies those labels.
     */
    protected boolean isAnyBelowLabelsOn() {
        int sample_labels_loc = chart.getSampleLabelStyle();
        boolean sample_labels_on = chart.isSampleLabelsOn();

        boolean anyAt = (sample_labels_on && (sample_labels_loc == BELOW ||
                                              sample_labels_loc == BELOW_AND_FLOATING));
        // bar labels are always painted below the graph
        anyAt |= (chart.isBarLabelsOn());
        return anyAt;
    }
}
