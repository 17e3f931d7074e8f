/*
 * Lays out and paints an x-y plot from the data, ranges and label settings held by a PlotterChart,
 * and turns mouse input into changes of that chart's current ranges and graph insets. Layout comes
 * first: calculateGraphBounds narrows the display rectangle by the room that labels and titles
 * need and keeps it as graphBounds. toScreenPoint and getDataBounds then map raw values to pixels
 * against the current ranges. paintGrid draws the background, range ticks, target lines, axes and
 * under-axis labels, while paintSeries draws lines, markers and point labels for each series and
 * repaints the selected series last. The three mouse handlers share pressX/pressY, the drag flags,
 * adjusterBounds, selectionBox and gridInsetIndex, and the zoom handler returns at once while a
 * grid edge is active or an adjuster drag is in progress.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartRenderer;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.Grid;
import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Draws the chart from data and rendering parameters found in PlotterChart.
 * Tracks user actions and changes appropriate shared chart parameters.
 *
 * Reserved keys:
 * <li>floatingLabelFont
 */
public class PlotterChartRenderer extends ChartRenderer {

    /**
     * Creates a renderer instance for the given chart.
     */
    public PlotterChartRenderer(PlotterChart chart) {
        // The base renderer gets the chart first; the typed field set next gives access to the
        // PlotterChart settings (ranges, plots, label styles, insets) that the drawing and event
        // code below reads.
        super(chart);
        this.chart = chart;
        // Legend and helper renderers are taken from the chart here; calculateGraphBounds hands
        // the legend to legendRenderer before it measures any margins.
        legend = chart.getLegend();
        gridRenderer = chart.getGridRenderer();
        legendRenderer = chart.getLegendRenderer();

        // adjusterBounds is indexed by the side constants LEFT..BOTTOM. Rectangles exist for RIGHT
        // and BOTTOM, the two sides on which drawRangeAxes paints adjuster bars and from which
        // handleAdjusterEvent reads hit areas; they stay empty until the first paint sets them.
        adjusterBounds = new Rectangle[4];
        adjusterBounds[RIGHT] = new Rectangle();
        adjusterBounds[BOTTOM] = new Rectangle();
        // -1 marks that nothing is active: no grid edge under the mouse, no adjuster bar chosen,
        // and no press recorded. handleZoomEvent starts a selection box on drag only while pressX
        // and pressY are at least 0.
        gridInsetIndex = -1;
        dragAdjuster = -1;
        pressX = -1;
        pressY = -1;
    }

    /**
     * Starts a new rendering context.
     */
    public void reset() {
        // Fresh, empty adjuster rectangles drop the hit areas from the previous paint;
        // drawRangeAxes refills them when the bars are drawn again. Press and adjuster markers go
        // back to -1, while gridInsetIndex, the drag flags, selectionBox and zoomActive keep their
        // values.
        adjusterBounds = new Rectangle[4];
        adjusterBounds[RIGHT] = new Rectangle();
        adjusterBounds[BOTTOM] = new Rectangle();
        dragAdjuster = -1;
        pressX = -1;
        pressY = -1;
    }

    /**
     * Computes Rectangle within which sample plots will be drawn.
     */
    protected void calculateGraphBounds(Rectangle displayBounds) {
        // displayBounds goes to the legend renderer first and is then narrowed in place below, so
        // whatever that call changes is the starting point for the margin arithmetic.
        legendRenderer.calculateGraphBounds(legend, displayBounds);

        int leftSpace = 0;
        int rightSpace = 0;
        int topSpace = 0;
        int bottomSpace = 0;

        Font rangeLabelFont = getFont("rangeLabelFont");
        FontMetrics rangeLabelMetrics = getFontMetrics(rangeLabelFont);

        // Each side starts with the room its range value labels need, as measured by
        // measureRangeAxisSpace, including target labels on the target side and 6 px for a right
        // or bottom adjuster.
        topSpace += measureRangeAxisSpace(TOP, true);
        bottomSpace += measureRangeAxisSpace(BOTTOM, true);
        leftSpace += measureRangeAxisSpace(LEFT, true);
        rightSpace += measureRangeAxisSpace(RIGHT, true);

        // Five extra pixels go to sides where end labels of the other axis can overhang. A top x
        // range pads both left and right; a bottom x range pads a side only when that side has no
        // y range of its own, e.g. bottom on and right off gives rightSpace + 5. The next two
        // tests do the same for top and bottom with the y ranges.
        if (chart.isRangeOn(TOP) || (chart.isRangeOn(BOTTOM) && !chart.isRangeOn(RIGHT)))
            rightSpace += 5;
        if (chart.isRangeOn(TOP) || (chart.isRangeOn(BOTTOM) && !chart.isRangeOn(LEFT)))
            leftSpace += 5;
        if (chart.isRangeOn(RIGHT) || (chart.isRangeOn(LEFT) && !chart.isRangeOn(TOP)))
            topSpace += 5;
        if (chart.isRangeOn(RIGHT) || (chart.isRangeOn(LEFT) && !chart.isRangeOn(BOTTOM)))
            bottomSpace += 5;
        // Room under the graph for BELOW style plot labels and x range labels, sized by the
        // tallest rotated one.
        bottomSpace += computeXLabelHeight();

        // Axis titles: the right and left sides add the rotated title width plus a 15 px gap, top
        // and bottom add its height plus 5 px, and a side with no title adds nothing. The
        // rangeAxisLabelFont metrics set here serve all four titles.
        String rangeAxisLabel = getLabel("rangeAxisLabel_right");
        Font labelFont = getFont("rangeAxisLabelFont");
        rangeLabelMetrics = getFontMetrics(labelFont);
        int sideLabelAngle = getLabelAngle("rangeAxisLabelAngle_right");
        Dimension labelSize = getLabelSize(rangeAxisLabel, rangeLabelMetrics);
        labelSize = getAngledLabelSize(labelSize, sideLabelAngle);
        if (rangeAxisLabel != null) {
            rightSpace += labelSize.width + 15;
        }

        rangeAxisLabel = getLabel("rangeAxisLabel_left");
        if (rangeAxisLabel != null) {
            sideLabelAngle = getLabelAngle("rangeAxisLabelAngle_left");
            labelSize = getLabelSize(rangeAxisLabel, rangeLabelMetrics);
            labelSize = getAngledLabelSize(labelSize, sideLabelAngle);
            leftSpace += labelSize.width + 15;
        }

        rangeAxisLabel = getLabel("rangeAxisLabel_top");
        if (rangeAxisLabel != null) {
            sideLabelAngle = getLabelAngle("rangeAxisLabelAngle_top");
            labelSize = getLabelSize(rangeAxisLabel, rangeLabelMetrics);
            labelSize = getAngledLabelSize(labelSize, sideLabelAngle);
            topSpace += labelSize.height + 5;
        }

        rangeAxisLabel = getLabel("rangeAxisLabel_bottom");
        if (rangeAxisLabel != null) {
            sideLabelAngle = getLabelAngle("rangeAxisLabelAngle_bottom");
            labelSize = getLabelSize(rangeAxisLabel, rangeLabelMetrics);
            labelSize = getAngledLabelSize(labelSize, sideLabelAngle);
            bottomSpace += labelSize.height + 5;
        }

        // With a title on, the top margin grows by the title text height less 5 px.
        if (chart.isTitleOn()) {
            FontMetrics rangeTitleMetrics = getFontMetrics(getFont("titleFont"));
            String titleStr = chart.getTitle();
            Dimension titleSize = getLabelSize(titleStr, rangeTitleMetrics);
            topSpace += titleSize.height - 5;
        }

        // drawRangeLabel centres horizontal range end labels on the graph's left and right edges,
        // so half of each must fit in the margin. This sets a floor rather than adding: a 30 px
        // wide right label needs max(17, rightSpace). The larger of the two full x bounds is
        // measured for the right side, after prefix and postfix are attached.
        if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM)) {
            FontMetrics labelMetrics = getFontMetrics(getFont("rangeLabelFont"));
            String labelPrefix = getLabel("rangeLabelPrefix");
            String labelPostfix = getLabel("rangeLabelPostfix");
            int decimalCount = chart.getXRangeDecimalCount();
            String longestUpperLabel = chart.formatNumber(chart.getXUpperRange(), decimalCount);
            String longestLowerLabel = chart.formatNumber(chart.getXLowerRange(),
                                                          decimalCount);
            if (chart.getXUpperRange() < chart.getXLowerRange()) {
                longestUpperLabel = chart.formatNumber(chart.getXLowerRange(), decimalCount);
                longestLowerLabel = chart.formatNumber(chart.getXUpperRange(), decimalCount);
            }
            longestUpperLabel = labelPrefix == null ? longestUpperLabel :
                                labelPrefix + longestUpperLabel;
            longestLowerLabel = labelPrefix == null ? longestLowerLabel :
                                labelPrefix + longestLowerLabel;
            longestUpperLabel = labelPostfix == null ? longestUpperLabel :
                                longestUpperLabel + labelPostfix;
            longestLowerLabel = labelPostfix == null ? longestLowerLabel :
                                longestLowerLabel + labelPostfix;
            int upperLen = labelMetrics.stringWidth(longestUpperLabel);
            int lowerLen = labelMetrics.stringWidth(longestLowerLabel);
            leftSpace = Math.max(lowerLen / 2 + 2, leftSpace);
            rightSpace = Math.max(upperLen / 2 + 2, rightSpace);
        }

        // A manual inset overrides the computed space for its side; -1 means automatic. A left
        // inset of 40 moves x by 35 and cuts width by 40, a right inset of 40 cuts width by 31,
        // and top and bottom follow the same -5 and -9 pattern. The caller's rectangle is changed
        // in place and kept as graphBounds, so later reads of it see the graph area.
        Insets manualInsets = chart.getGraphInsets();

        displayBounds.x += (manualInsets.left != -1) ? manualInsets.left - 5 : leftSpace;
        displayBounds.width -= (manualInsets.left != -1) ? manualInsets.left : leftSpace;
        displayBounds.width -= (manualInsets.right != -1) ? manualInsets.right - 9 :
                               rightSpace;
        displayBounds.y += (manualInsets.top != -1) ? manualInsets.top - 5 : topSpace;
        displayBounds.height -= (manualInsets.top != -1) ? manualInsets.top : topSpace;
        displayBounds.height -= (manualInsets.bottom != -1) ? manualInsets.bottom - 9 :
                                bottomSpace;
        graphBounds = displayBounds;

    }

    /**
     * Do nothing.
     */
    protected void checkDataIntegrity() {
    }

    /**
     * Stores the graph and data bounds.
     */
    protected void calculateChartData(Rectangle displayBounds, Rectangle graphBounds) {

        // The first argument becomes graphBounds and the second dataBounds; toScreenPoint reads
        // dataBounds for x when the plot grid is not a PlotterGrid.
        this.graphBounds = displayBounds;
        this.dataBounds = graphBounds;
    }

    /**
     * Determine if there is a sample under the mouse position.
     *
     * @param p the location of the mouse
     * @return object identifying the selected sample, or null if none selected
     */
    protected ChartSample checkSelection(Point p) {
        // The series comes from the chart's own hit test and the sample index from its
        // floatingSample field. A sample is returned whenever either is set, so callers may get a
        // ChartSample whose series or index is -1.
        int series = chart.checkSelection(p);
        int index = chart.floatingSample;
        if (series == -1 && index == -1)
            return null;

        ChartSample sampleLoc = new ChartSample(index);
        sampleLoc.setSeries(series);
        return sampleLoc;
    }

    /**
     * Returns the most recent graph bounds.
     */
    Rectangle getGraphBounds() {
        return graphBounds;
    }

    /**
     * Computes the data area in pixel units for the current ranges.
     */
    protected Rectangle getDataBounds(Grid dataGrid) {
        // Needs a prior layout. The result is the rectangle the full x and y ranges would cover at
        // the current zoom, so it usually reaches past graphBounds; each pct is the share of the
        // full range cut off on that side.
        if (graphBounds == null)
            throw new IllegalArgumentException("graphBounds is NULL");
        Rectangle dataRect = new Rectangle(graphBounds);
        // compute %xtra in each direction as proportion of min range on axis
        double rightPct = (chart.getXUpperRange() - chart.getXCurrentUpperRange()) /
                          (chart.getXUpperRange() - chart.getXLowerRange());
        double leftPct = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) /
                         (chart.getXUpperRange() - chart.getXLowerRange());
        double topPct = (chart.getYUpperRange() - chart.getYCurrentUpperRange()) /
                        (chart.getYUpperRange() - chart.getYLowerRange());
        double bottomPct = (chart.getYCurrentLowerRange() - chart.getYLowerRange()) /
                           (chart.getYUpperRange() - chart.getYLowerRange());

        // Worked example: full x 0..100, current 20..60, graph x 50 and width 400. rightPct 0.4
        // and leftPct 0.2 give width 400 / 0.4 = 1000 and x = 50 - 200 = -150, so the visible
        // 20..60 slice lands exactly on the graph's 400 px.
        double graphWidth = Math.round((double) graphBounds.width /
                                       (1.0 - rightPct - leftPct));
        double graphHeight = Math.round((double) graphBounds.height /
                                        (1.0 - topPct - bottomPct));
        dataRect.width = (int) graphWidth;
        dataRect.x = (int) (graphBounds.x - Math.round(leftPct * graphWidth));
        dataRect.height = (int) graphHeight;
        dataRect.y = (int) (graphBounds.y - Math.round(topPct * graphHeight));
        return dataRect;
    }

    /**
     * Draw all visible series slices to the graph area.
     *
     * @param g           graphics context to print to
     * @param displayRect display area in pixel units to map chart data onto
     * @param dataRect    data area in raw units to map chart data into pixel
     *                    units
     */
    protected void renderData(Graphics g, Rectangle displayRect, Rectangle dataRect) {
        // dataRect is not used; samples are mapped onto displayRect through toScreenPoint with the
        // current ranges.
        paintSeries(g, displayRect);
    }

    /**
     * Renders the chart.
     */
    public void render(Graphics g) {
        // Passes true to the inherited two-argument render.
        render(g, true);
    }

    /**
     * Overriden to ignore.
     */
    protected void renderOffScreen(Graphics g) {
    }

    /**
     * Paint all series' plot points and lines to the display graphics
     * context.
     *
     * @param g      graphics context to draw to
     * @param bounds the area to constrain the plotting of samples
     */
    public void paintSeries(Graphics g, Rectangle bounds) {
        // Clipping to the graph keeps connector lines inside it. Markers are filtered by the
        // centre test below instead, because paintPlotPoint lifts the clip while drawing and then
        // restores it, as drawSeriesLabels does.
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

        // Series are drawn in index order and hidden ones skipped. Lines go first so the markers
        // painted afterwards sit on top of them.
        for (int series = 0; series < getSeriesCount(); series++) {

            if (!chart.isSeriesOn(series))
                continue;

            Color sliceColor = chart.getSeriesColor(series);

            // draw lines first
            if (chart.isConnectedLinesOn(series))
                paintLine(g, series, sliceColor, bounds);

            double[][] data = chart.getPlots(series);
            // A marker whose centre falls outside the graph is skipped; the right edge gets one
            // extra pixel of tolerance, matching the test in drawSeriesLabels.
            for (int index = 0; data != null && index < data.length; index++) {

                Point center = toScreenPoint(data[index][0], data[index][1], bounds);
                if (center.y < bounds.y || center.y > (bounds.y + bounds.height) ||
                    center.x < bounds.x || center.x > (bounds.x + bounds.width + 1))
                    continue;
                paintPlotPoint(g, series, index, center.x, center.y, sliceColor);
            }
            // Point labels come after this series' markers but before the next series, so a later
            // series can paint over them.
            drawSeriesLabels(g, series, bounds, bounds);
        }

        // last draw selected series if any
        int selected = chart.getSelectedSeries();
        // The selected series is painted a second time after all the others so its lines, markers
        // and labels end up on top, with the darker highlights that paintLine and paintPlotPoint
        // add for the selection. A hidden selected series is not repainted.
        if (selected >= 0 && chart.isSeriesOn(selected)) {
            Color sliceColor = chart.getSeriesColor(selected);

            if (chart.isConnectedLinesOn(selected))
                paintLine(g, selected, sliceColor, bounds);

            double[][] data = chart.getPlots(selected);
            for (int index = 0; data != null && index < data.length; index++) {

                Point center = toScreenPoint(data[index][0], data[index][1], bounds);
                if (center.y < bounds.y || center.y > (bounds.y + bounds.height) ||
                    center.x < bounds.x || center.x > (bounds.x + bounds.width + 1))
                    continue;
                paintPlotPoint(g, selected, index, center.x, center.y, sliceColor);
            }
            drawSeriesLabels(g, selected, bounds, bounds);

        }

        // 32767, the largest short value, serves as a clip large enough for anything drawn next;
        // the caller's previous clip is not restored.
        g.setClip(0, 0, 32767, 32767);
    }

    /**
     * Draw a string label under each plot sample
     */
    private void drawPlotLabels(Graphics g, Rectangle bounds) {
        // Under-axis plot labels use plotLabelFont and plotLabelAngle for every series.
        Font f = getFont("plotLabelFont");
        FontMetrics fm = getFontMetrics(f);
        g.setFont(f);
        int labelAngle = getLabelAngle("plotLabelAngle");
        for (int series = 0; series < getSeriesCount(); series++) {
            String[] labels = chart.getPlotLabels(series);
            if (labels == null)
                return;
            // lastDraw is the right edge of the last label drawn in this series. With auto spacing
            // on, a label whose left edge does not pass it is dropped unless it is the first: a
            // label at 100 that is 40 wide sets lastDraw to 140, so a next one starting at 130 is
            // skipped.
            int lastDraw = Integer.MIN_VALUE;
            for (int i = 0; i < Math.min(labels.length, chart.getPlots(series).length); i++) {

                String plotLabel = labels[i];
                Dimension labelSize = getLabelSize(plotLabel, fm);
                Dimension labelOutline = getAngledLabelSize(labelSize, labelAngle);

                // Plot labels go under the axis only for BELOW and BELOW_AND_FLOATING. Other styles
                // are handled as point labels or floating labels.
                if (chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == PlotterChart.BELOW ||
                                               chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING)) {
                    // With a bottom adjuster the 3 px tick moves 8 px down to clear the bar. The
                    // label's y adds the bottom range space and 4 px and then takes the 8 back
                    // off, since measureRangeAxisSpace already allows 6 px for the adjuster.
                    byte offset = 0;
                    if (chart.isRangeAdjusterOn(BOTTOM))
                        offset = 8;
                    int boundsY = bounds.y + bounds.height + offset;
                    int minX = bounds.x;
                    int maxX = bounds.x + bounds.width;
                    int pointX = toScreenPoint(chart.getPlots(series)[i][0],
                                               chart.getPlots(series)[i][1],
                                               bounds).x;
                    if (plotLabel == null || plotLabel.length() <= 0 || pointX < minX ||
                        pointX > (maxX + 1))
                        continue;

                    int finalY = boundsY + measureRangeAxisSpace(BOTTOM, false) +
                                 4 - offset;
                    // A flat label is moved down by the font's maximum ascent.
                    if (labelAngle % 180 == 0) // flat string from line
                        finalY += fm.getMaxAscent();

                    // Horizontal labels are centred on the sample: one 40 px wide at x 200 starts
                    // at 180. For angles whose remainder mod 360 is between 90 and 180 or above
                    // 270, the label's outline ends half an ascent past the sample; for the other
                    // angles it starts half an ascent to its left.
                    int finalX;
                    if (labelAngle % 180 == 0) { // special case for horizontal labels
                        finalX = pointX - labelOutline.width / 2;
                    }
                    else if ((labelAngle % 360 > 90 && labelAngle % 360 < 180) ||
                             labelAngle % 360 > 270) {
                        finalX = pointX - labelOutline.width + fm.getAscent() / 2;
                    }
                    else {
                        finalX = pointX - fm.getAscent() / 2;
                    }
                    g.setColor(chart.getForeground());
                    if (finalX > lastDraw || i == 0 || !chart.isAutoLabelSpacingOn()) {
                        // A blank label draws neither tick nor text but still advances lastDraw,
                        // so under auto spacing it can push out a following label.
                        if (plotLabel.trim().length() > 0) {
                            g.drawLine(Math.round(pointX), boundsY, Math.round(pointX),
                                       boundsY + 3);
                            paintLabel(g, plotLabel, finalX, finalY, labelSize, 0, labelAngle,
                                       false);
                        }
                        lastDraw = finalX + labelOutline.width;
                    }
                }

            }
        }
    }

    /**
     * Draw the x range labels.
     */
    private void drawXRangeLabels(Graphics g, Rectangle bounds) {
        int labelStyle = chart.getXRangeLabelStyle();
        // FLOATING draws no x range labels.
        if (labelStyle == PlotterChart.FLOATING)
            return;

        // SIDE draws labels inside the graph along the top of a vertical line. The clip
        // confines them to the graph's horizontal span.
        if (labelStyle == PlotterChart.SIDE) {
            Rectangle clip = new Rectangle(bounds.x, 0, bounds.width, Integer.MAX_VALUE);
            g.setClip(clip);
        }

        // Font and angle come from the lower-case keys xrangelabelfont and xrangelabelangle, which
        // computeXLabelHeight also reads, so the space reserved under the graph matches what is
        // drawn here.
        Font f = getFont("xrangelabelfont");
        FontMetrics fm = getFontMetrics(f);
        int labelAngle = getLabelAngle("xrangelabelangle");
        int lastDraw = Integer.MIN_VALUE;
        // Each entry is a raw x value; its text, line flag and colour are looked up by that value,
        // and the 0.0 given as y to toScreenPoint is discarded by taking only .x.
        double[] labelPos = chart.getXRangeLabelsPos();
        for (int i = 0; i < labelPos.length; i++) {

            String plotLabel = chart.getXRangeLabel(labelPos[i]);
            Dimension labelSize = getLabelSize(plotLabel, fm);
            Dimension labelOutline = getAngledLabelSize(labelSize, labelAngle);
            boolean drawLine = chart.getXRangeLabelLineOn(labelPos[i]);

            // Same 8 px adjuster offset, and the same cancellation in the label's y, as in
            // drawPlotLabels.
            byte offset = 0;
            if (chart.isRangeAdjusterOn(BOTTOM))
                offset = 8;
            int boundsY = bounds.y + bounds.height + offset;
            int minX = bounds.x;
            int maxX = bounds.x + bounds.width;
            int pointX = toScreenPoint(labelPos[i], 0.0, bounds).x;
            if (plotLabel == null || plotLabel.length() <= 0 || pointX < minX ||
                pointX > (maxX + 1))
                continue;
            int finalX;
            int finalY;

            // SIDE labels hang from the top of the graph just right of their x (3 px for flat
            // text). The other styles sit under the axis with the same alignment rules as the plot
            // labels.
            if (chart.getXRangeLabelStyle() == PlotterChart.SIDE) {
                finalY = bounds.y;
                if (labelAngle % 180 == 0) // flat string from line
                    finalX = pointX + 3;
                else if ((labelAngle % 360 > 90 && labelAngle % 360 < 180) ||
                         labelAngle % 360 > 270) {
                    finalX = pointX + fm.getAscent() / 2;
                }
                else {
                    finalX = pointX + 1;
                }
            }
            else {
                finalY = boundsY + measureRangeAxisSpace(BOTTOM, false) +
                         4 - offset;
                if (labelAngle % 180 == 0) // flat string from line
                    finalY += fm.getMaxAscent();

                if (labelAngle % 180 == 0) { // special case for horizontal labels
                    finalX = pointX - labelOutline.width / 2;
                }
                else if ((labelAngle % 360 > 90 && labelAngle % 360 < 180) ||
                         labelAngle % 360 > 270) {
                    finalX = pointX - labelOutline.width + fm.getAscent() / 2;
                }
                else {
                    finalX = pointX - fm.getAscent() / 2;
                }
            }

            g.setFont(f);
            // A colour set for this position wins over the shared x range label colour; the chosen
            // colour serves text, tick and dotted line alike.
            Color labelColor = chart.getXRangeLabelColor(labelPos[i]);
            if (labelColor == null)
                labelColor = chart.getXRangeLabelsColor();
            g.setColor(labelColor);
            // Same spacing test as in drawPlotLabels, but a blank label here is skipped without
            // advancing lastDraw.
            if (finalX > lastDraw || i == 0 || !chart.isAutoLabelSpacingOn()) {
                if (plotLabel == null || plotLabel.trim().length() <= 0)
                    continue;
                paintLabel(g, plotLabel, finalX, finalY, labelSize, 0, labelAngle, false);
                // BELOW and BELOW_AND_FLOATING add a 3 px tick at the axis under each label.
                if (labelStyle == PlotterChart.BELOW || labelStyle == PlotterChart.BELOW_AND_FLOATING)
                    g.drawLine(Math.round(pointX), boundsY, Math.round(pointX), boundsY + 3);

                if (drawLine) {
                    g.setColor(labelColor);
                    // Dotted line from the top to the bottom of the graph: 3 px dashes every 6 px,
                    // the last one cut at the bottom edge.
                    for (int y = bounds.y; y < (bounds.y + bounds.height); y += 6)
                        g.drawLine(pointX, y, pointX, y + Math.min(3, bounds.y +
                                                                      bounds.height - y));

                }
                lastDraw = finalX + labelOutline.width;
            }
        }

        // Resets the clip set for SIDE style, and any clip the caller had, to a 32767 square.
        g.setClip(0, 0, 32767, 32767);
    }

    /**
     * Paint plot connector lines.
     */
    protected void paintLine(Graphics g, int series, Color sliceColor, Rectangle bounds) {

        // Each pair of consecutive samples forms one segment, so a series with fewer than two
        // samples draws no lines.
        double[][] data = chart.getPlots(series);
        Point a, b;
        for (int j = 0; data != null && j < data.length - 1; j++) {

            a = toScreenPoint(data[j][0], data[j][1], bounds);
            b = toScreenPoint(data[j + 1][0], data[j + 1][1], bounds);

            // A segment is drawn if either end lies inside bounds or it spans the whole box left
            // to right or top to bottom. An end left of bounds.x paired with one past the right
            // edge is drawn although both ends are outside, and the clip set by paintSeries trims
            // it.
            boolean draw = bounds.contains(a);
            draw |= bounds.contains(b);
            draw |= a.x <= bounds.x && b.x >= (bounds.x + bounds.width);
            draw |= a.y <= bounds.y && b.y >= (bounds.y + bounds.height);
            draw |= a.y >= (bounds.y + bounds.height) && b.y <= (bounds.y);
            if (!draw) {
                // draw nothing
            }
            else {
                g.setColor(sliceColor);
                g.drawLine(a.x, a.y, b.x, b.y);

                // Widths above 1 add parallel copies offset alternately: l = 2, 3, 4, 5 give +1,
                // -1, +2, -2. Segments no steeper than 45 degrees are offset vertically and
                // steeper ones horizontally, so the copies widen the line across its direction.
                if (chart.getLineWidth(series) > 1) {
                    // draw thicker lines using line-sweep
                    double slope = 0;
                    if (b.x - a.x != 0)
                        slope = Math.abs((double) (b.y - a.y) / (double) (b.x - a.x));
                    int sign = 1;
                    for (int l = 2; l <= chart.getLineWidth(series); l++) {
                        int delta = (l / 2) * sign;
                        if (slope <= 1)
                            g.drawLine(a.x, a.y + delta, b.x, b.y + delta);
                        else
                            g.drawLine(a.x - delta, a.y, b.x - delta, b.y);
                        sign = -sign;
                    }
                }
            }

            // draw selected line shadow if any
            if (series == chart.getSelectedSeries() &&
                chart.getSelectedSample() == -1) {
                // When the selected series is highlighted as a whole (no single sample selected),
                // each segment also gets a twice-darkened copy just outside the drawn width: width
                // 3 gives an offset of 2 px.
                double slope = 0;
                if (b.x - a.x != 0)
                    slope = Math.abs((double) (b.y - a.y) / (double) (b.x - a.x));
                int offset = chart.getLineWidth(series) / 2 + 1;
                g.setColor(getDarker(getDarker(sliceColor)));
                if (slope <= 1)
                    g.drawLine(a.x, a.y + offset, b.x, b.y + offset);
                else {
                    g.drawLine(a.x - offset, a.y, b.x - offset, b.y);
                }
            }
        }

    }

    /**
     * Draw generic geometric shape or image representing a sample.
     */
    protected void paintPlotPoint(Graphics g, int series, int slice, int x, int y,
                                  Color sliceColor) {

        // Markers are drawn with clipping lifted so that a point on the graph's edge shows whole;
        // both exits from the method put the previous clip back.
        Shape oldclip = g.getClip();
        g.setClip(0, 0, 32767, 32767);

        // A marker is highlighted when its series is the selected one and either this sample or no
        // particular sample (-1) is selected.
        boolean selected = series == chart.getSelectedSeries() &&
                           (chart.getSelectedSample() == slice ||
                            chart.getSelectedSample() == -1);

        // check for a series image, then the shared plot image, then the legend image
        String plotURL = chart.getPlotImage(series);
        if (plotURL == null)
            plotURL = chart.getPlotImage(series);
        if (plotURL == null)
            plotURL = chart.getPlotImage(-1);
        if (plotURL == null)
            plotURL = chart.getLegendImage(series);
        // An image is used when one is found and reports a positive size, centred on the point;
        // otherwise the marker is drawn as a shape.
        Dimension plotBounds = getImageSize(plotURL);

        if (plotURL != null && plotBounds.width > 0 && plotBounds.height > 0) {
            Image plotImage = chart.getImage(plotURL);
            if (plotImage != null)
                g.drawImage(plotImage, x - plotBounds.width / 2, y - plotBounds.height / 2,
                            chart);
        }
        else { // draw as shape
            // Plot size 0 means the 3 px default, and a negative size hides the marker.
            int plotDiameter = chart.getPlotSize(series, slice);
            if (plotDiameter == 0)
                plotDiameter = 3; // set to default
            else if (plotDiameter < 0) {
                g.setClip(oldclip);
                return; // negative diameter means do not draw
            }

            int plotStyle = chart.getPlotStyle(series);
            Color bkColor = chart.getChartBackground();
            g.setColor(sliceColor);
            // Each shape family has outline, opaque and filled forms. Opaque forms first fill with
            // the chart background, hiding lines underneath, and then outline in the series
            // colour; the fill is 1 px larger because AWT outlines cover one pixel more than the
            // given width and height.
            switch (plotStyle) {
                case PlotterChart.PLOT_STYLE_CIRCLE:
                case PlotterChart.PLOT_STYLE_CIRCLE_OPAQUE:
                case PlotterChart.PLOT_STYLE_CIRCLE_FILLED:
                    if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE) {
                        g.drawOval(x - plotDiameter / 2, y - plotDiameter / 2, plotDiameter,
                                   plotDiameter);
                    }
                    else if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_FILLED) {
                        if (plotDiameter == 2) plotDiameter = 3;
                        g.fillOval(x - plotDiameter / 2, y - plotDiameter / 2, plotDiameter,
                                   plotDiameter);
                    }
                    else if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_OPAQUE) {
                        g.setColor(bkColor);
                        g.fillOval(x - plotDiameter / 2, y - plotDiameter / 2,
                                   plotDiameter + 1, plotDiameter + 1);
                        g.setColor(sliceColor);
                        g.drawOval(x - plotDiameter / 2, y - plotDiameter / 2, plotDiameter,
                                   plotDiameter);
                    }
                    // Selection adds a twice-darkened outline: one pixel smaller on filled circles
                    // so it stays on the fill, and over the existing outline on the other circles.
                    // A size-1 circle also gets a one-pixel dot at its centre.
                    if (selected) {
                        g.setColor(getDarker(getDarker(sliceColor)));
                        if (plotStyle == PlotterChart.PLOT_STYLE_CIRCLE_FILLED)
                            g.drawOval(x - plotDiameter / 2, y - plotDiameter / 2,
                                       plotDiameter - 1, plotDiameter - 1);
                        else
                            g.drawOval(x - plotDiameter / 2, y - plotDiameter / 2,
                                       plotDiameter, plotDiameter);
                        if (plotDiameter == 0 || plotDiameter == 1)
                            g.drawLine(x, y, x, y);
                    }
                    break;
                case PlotterChart.PLOT_STYLE_SQUARE:
                case PlotterChart.PLOT_STYLE_SQUARE_OPAQUE:
                case PlotterChart.PLOT_STYLE_SQUARE_FILLED:
                    if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE)
                        g.drawRect(x - plotDiameter / 2, y - plotDiameter / 2, plotDiameter,
                                   plotDiameter);
                    else if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE_FILLED)
                        g.fillRect(x - plotDiameter / 2, y - plotDiameter / 2,
                                   plotDiameter + 1,
                                   plotDiameter + 1);
                    else if (plotStyle == PlotterChart.PLOT_STYLE_SQUARE_OPAQUE) {
                        g.setColor(bkColor);
                        g.fillRect(x - plotDiameter / 2, y - plotDiameter / 2,
                                   plotDiameter + 1, plotDiameter + 1);
                        g.setColor(sliceColor);
                        g.drawRect(x - plotDiameter / 2, y - plotDiameter / 2, plotDiameter,
                                   plotDiameter);
                    }
                    // Selected squares get a darker ring one pixel outside the marker on every
                    // side.
                    if (selected) {
                        g.setColor(getDarker(getDarker(sliceColor)));
                        g.drawRect(x - plotDiameter / 2 - 1, y - plotDiameter / 2 - 1,
                                   plotDiameter + 2, plotDiameter + 2);
                    }
                    break;
                case PlotterChart.PLOT_STYLE_DIAMOND:
                case PlotterChart.PLOT_STYLE_DIAMOND_OPAQUE:
                case PlotterChart.PLOT_STYLE_DIAMOND_FILLED:
                    // Diamond vertices go top, right, bottom, left around the point: size 6 at
                    // (10, 10) gives (10, 7), (13, 10), (10, 13), (7, 10). Every diamond form gets
                    // an outline in the series colour after any fill.
                    int[] xpts = new int[4], ypts = new int[4];
                    xpts[0] = xpts[2] = x;
                    xpts[1] = x + plotDiameter / 2;
                    xpts[3] = x - plotDiameter / 2;
                    ypts[1] = ypts[3] = y;
                    ypts[0] = y - plotDiameter / 2;
                    ypts[2] = y + plotDiameter / 2;
                    if (plotStyle == PlotterChart.PLOT_STYLE_DIAMOND_OPAQUE) {
                        g.setColor(bkColor);
                        g.fillPolygon(xpts, ypts, 4);
                    }
                    else if (plotStyle == PlotterChart.PLOT_STYLE_DIAMOND_FILLED) {
                        g.setColor(sliceColor);
                        g.fillPolygon(xpts, ypts, 4);
                    }
                    g.setColor(sliceColor);
                    g.drawPolygon(xpts, ypts, 4);

                    // Selection pushes each vertex one pixel outward and draws a darker diamond
                    // around the marker.
                    if (selected) {
                        xpts[1]++;
                        xpts[3]--;
                        ypts[0]--;
                        ypts[2]++;
                        g.setColor(getDarker(getDarker(sliceColor)));
                        g.drawPolygon(xpts, ypts, 4);
                    }
                    break;
                // An unrecognised plot style draws no marker.
                default:
                    break;
            }
        }
        g.setClip(oldclip);
    }

    /**
     * Draw the grid background, range labels, target lines and axes.
     *
     * @param g        graphics context to draw to
     * @param grid     axes relative to which to draw grid
     * @param dataRect pixel and raw values that correspond
     */
    protected void paintGrid(Graphics g, Grid grid, Rectangle dataRect) {

        // The data rectangle is filled with the chart background first, then an optional grid
        // image is stretched over it, so everything after this paints on top.
        g.setColor(chart.getChartBackground());
        g.fillRect(dataRect.x, dataRect.y, dataRect.width, dataRect.height);

        // origin is raw (0, 0) in pixels; the x and y axes are drawn through it further down, each
        // only when it lies within the rectangle.
        Point origin = toScreenPoint(0, 0, dataRect);
        Dimension gridBounds = getImageSize(chart.getGridImage());
        if (chart.getGridImage() != null && gridBounds.height > 0 && gridBounds.width > 0) {
            Image gridImage = chart.getImage(chart.getGridImage());
            if (gridImage != null)
                g.drawImage(gridImage, dataRect.x, dataRect.y, dataRect.width,
                            dataRect.height, chart);
        }

        // turn off range axes if not explicitly enabled and not needed to draw lines
        if (chart.isRangeOn(LEFT) || chart.isRangeOn(RIGHT) || chart.isYValueLinesOn())
            drawRangeAxes(g, dataRect, 1);
        if (chart.isRangeOn(TOP) || chart.isRangeOn(BOTTOM) || chart.isXValueLinesOn())
            drawRangeAxes(g, dataRect, 0);
        // Percent grid lines are drawn only when the chart has a grid line array.
        if (chart.getGridLines() != null)
            drawGridLines(g, dataRect);

        // draw target value lines
        Font labelFont = getFont("rangeLabelFont");
        FontMetrics labelMetrics = getFontMetrics(labelFont);
        g.setFont(labelFont);
        // Target lines: each key in targetValueLines is looked up in targetValues (a Double) and
        // targetColors (a Color). A key without a value is skipped, and a line is drawn when its
        // value lies within the current y range, whichever of the two bounds is larger.
        Enumeration e = chart.targetValueLines.keys();
        while (e.hasMoreElements()) {
            String targetKey = (String) e.nextElement();
            String valueStr = chart.targetLabel(targetKey);
            Double valueObj = (Double) chart.targetValues.get(targetKey);
            Color labelColor = (Color) chart.targetColors.get(targetKey);
            if (valueObj != null) {
                double value = valueObj.doubleValue();
                if ((value >= chart.getYCurrentLowerRange() && value <= chart.getYCurrentUpperRange()) ||
                    (value <= chart.getYCurrentLowerRange() && value >= chart.getYCurrentUpperRange()))
                    drawRangeLabel(g, valueStr, value, labelColor, dataRect, labelMetrics, true,
                                   1);
            }
        }

        // The border is drawn after the range lines and target lines so the dotted lines do not
        // cover it.
        g.setColor(chart.getChartForeground());
        g.drawRect(dataRect.x, dataRect.y, dataRect.width, dataRect.height);

        // draw axes if they are on and visible
        Color axisColor = chart.getXAxisColor();
        // With no axis colour set, the chart foreground darkened twice is used.
        if (chart.getXAxisColor() == null)
            axisColor = chart.getChartForeground().darker().darker();

        g.setColor(axisColor);
        // The x axis runs across at zero when zero lies within the visible y range. A 7 px
        // arrowhead is added at an end more than 20 px from the origin, so a short stub gets none.
        if (chart.isXAxisOn() && origin.y >= dataRect.y && origin.y <= dataRect.y + dataRect.height) {
            g.drawLine(dataRect.x, origin.y, dataRect.x + dataRect.width, origin.y);
            if (origin.x - dataRect.x > 20) {
                g.drawLine(dataRect.x, origin.y, dataRect.x + 7, origin.y + 3);
                g.drawLine(dataRect.x, origin.y, dataRect.x + 7, origin.y - 3);
            }
            if (dataRect.x + dataRect.width - origin.x > 20) {
                g.drawLine(dataRect.x + dataRect.width, origin.y,
                           dataRect.x + dataRect.width - 7, origin.y + 3);
                g.drawLine(dataRect.x + dataRect.width, origin.y,
                           dataRect.x + dataRect.width - 7, origin.y - 3);
            }
        }

        axisColor = chart.getYAxisColor();
        if (chart.getYAxisColor() == null)
            axisColor = chart.getChartForeground().darker().darker();

        // The y axis follows the same rules, with arrowheads at the top and bottom.
        if (chart.isYAxisOn() && origin.x >= dataRect.x && origin.x <= dataRect.x + dataRect.width) {
            g.setColor(axisColor);
            g.drawLine(origin.x, dataRect.y, origin.x, dataRect.y + dataRect.height);
            if (origin.y - dataRect.y > 20) {
                g.drawLine(origin.x, dataRect.y, origin.x + 3, dataRect.y + 7);
                g.drawLine(origin.x, dataRect.y, origin.x - 3, dataRect.y + 7);
            }
            if ((dataRect.y + dataRect.height - origin.y > 20)) {
                g.drawLine(origin.x, dataRect.y + dataRect.height, origin.x + 3,
                           dataRect.y + dataRect.height - 7);
                g.drawLine(origin.x, dataRect.y + dataRect.height, origin.x - 3,
                           dataRect.y + dataRect.height - 7);
            }
        }

        // Under-axis labels are painted last, outside the data rectangle.
        drawPlotLabels(g, dataRect);
        drawXRangeLabels(g, dataRect);

    }

    /**
     * Draw range axes around the display area.
     *
     * @param g        graphics context to use
     * @param dataRect data area of chart in pixel units corresponding to raw
     *                 units
     * @param axis     the axis to draw: 1 for vertical, 0 for horizontal
     */
    private void drawRangeAxes(Graphics g, Rectangle dataRect, int axis) {

        // All range value labels share rangeLabelFont; the axis titles near the end switch to
        // rangeAxisLabelFont.
        Font labelFont = getFont("rangeLabelFont");
        FontMetrics labelMetrics = getFontMetrics(labelFont);
        g.setFont(labelFont);

        if (axis == 1) {
            // draw value labels at zero and at the current bounds
            String label = chart.formatNumber(0.0, 0);
            // Zero gets its own label when it lies strictly between the current bounds; both
            // current bounds are labelled on every call.
            if (chart.getYCurrentUpperRange() > 0.0 && chart.getYCurrentLowerRange() < 0.0 ||
                chart.getYCurrentUpperRange() < 0.0 && chart.getYCurrentLowerRange() > 0.0)
                drawRangeLabel(g, label, 0.0, null, dataRect, labelMetrics, false, axis);

            label = chart.formatNumber(chart.getYCurrentUpperRange(),
                                       chart.getYRangeDecimalCount());
            drawRangeLabel(g, label, chart.getYCurrentUpperRange(), null, dataRect,
                           labelMetrics, false, axis);
            label = chart.formatNumber(chart.getYCurrentLowerRange(),
                                       chart.getYRangeDecimalCount());
            drawRangeLabel(g, label, chart.getYCurrentLowerRange(), null, dataRect,
                           labelMetrics, false, axis);

            // Ticks are multiples of the step counted from zero. With the upper bound larger, the
            // first loop walks up through positive multiples above the lower bound and the second
            // walks down through negative ones below the upper bound. Range -7..23, step 5: -7 % 5
            // is -2 in Java, so the first loop starts at max(0, -5) = 0 and labels 5, 10, 15, 20;
            // the second starts at min(0, 20) = 0 and labels -5.
            double rangeYIncrement = computeTickStep(chart.getYCurrentUpperRange() -
                                                     chart.getYCurrentLowerRange(),
                                                     chart.getYRangeInterval(), dataRect.height, labelMetrics, false);
            double rangeY = 0;

            if (chart.getYCurrentUpperRange() > chart.getYCurrentLowerRange()) {
                rangeY = Math.max(0,
                                  chart.getYCurrentLowerRange() -
                                  chart.getYCurrentLowerRange() %
                                  rangeYIncrement);
                for (; rangeY < chart.getYCurrentUpperRange(); rangeY += rangeYIncrement) {
                    if (rangeY > 0 && rangeY > chart.getYCurrentLowerRange()) {
                        label = chart.formatNumber(rangeY, chart.getYRangeDecimalCount());
                        drawRangeLabel(g, label, rangeY, null, dataRect, labelMetrics,
                                       false, axis);
                    }
                }
                rangeY = Math.min(0,
                                  chart.getYCurrentUpperRange() -
                                  chart.getYCurrentUpperRange() %
                                  rangeYIncrement);
                for (; rangeY > chart.getYCurrentLowerRange(); rangeY -= rangeYIncrement) {
                    if (rangeY < 0 && rangeY < chart.getYCurrentUpperRange()) {
                        label = chart.formatNumber(rangeY, chart.getYRangeDecimalCount());
                        drawRangeLabel(g, label, rangeY, null, dataRect, labelMetrics,
                                       false, axis);
                    }
                }
            }
            else {
                // A reversed range, upper below lower, runs the same two walks with the roles of
                // the bounds swapped.
                rangeY = Math.min(0,
                                  chart.getYCurrentLowerRange() -
                                  chart.getYCurrentLowerRange() %
                                  rangeYIncrement);
                for (; rangeY > chart.getYCurrentUpperRange(); rangeY -= rangeYIncrement) {
                    if (rangeY < 0 && rangeY < chart.getYCurrentLowerRange()) {
                        label = chart.formatNumber(rangeY, chart.getYRangeDecimalCount());
                        drawRangeLabel(g, label, rangeY, null, dataRect, labelMetrics,
                                       false, axis);
                    }
                }
                rangeY = Math.max(0,
                                  chart.getYCurrentUpperRange() -
                                  chart.getYCurrentUpperRange() %
                                  rangeYIncrement);
                for (; rangeY < chart.getYCurrentLowerRange(); rangeY += rangeYIncrement) {
                    if (rangeY > 0 && rangeY > chart.getYCurrentUpperRange()) {
                        label = chart.formatNumber(rangeY, chart.getYRangeDecimalCount());
                        drawRangeLabel(g, label, rangeY, null, dataRect, labelMetrics,
                                       false, axis);
                    }
                }
            }

        }
        else if (axis == 0) {
            // draw value labels at zero and at the current bounds
            String label = chart.formatNumber(0.0, 0);

            // The x axis repeats the same scheme with the current x bounds, its step sized by
            // label width across dataRect.width.
            double current_upper = chart.getXCurrentUpperRange();
            double current_lower = chart.getXCurrentLowerRange();
            int decimals = chart.getXRangeDecimalCount();
            if (current_upper > 0.0 && current_lower < 0.0 ||
                current_upper < 0.0 && current_lower > 0.0)
                drawRangeLabel(g, label, 0.0, null, dataRect, labelMetrics, false, axis);

            label = chart.formatNumber(current_upper, decimals);
            drawRangeLabel(g, label, current_upper, null, dataRect, labelMetrics, false,
                           axis);
            label = chart.formatNumber(current_lower, decimals);
            drawRangeLabel(g, label, current_lower, null, dataRect, labelMetrics, false,
                           axis);

            double rangeXIncrement = computeTickStep(current_upper - current_lower,
                                                     chart.getXRangeInterval(), dataRect.width, labelMetrics, true);

            double rangeX = 0;
            if (current_upper >= current_lower) {
                rangeX = Math.max(0,
                                  chart.getXCurrentLowerRange() -
                                  chart.getXCurrentLowerRange() %
                                  rangeXIncrement);
                for (; rangeX < current_upper; rangeX += rangeXIncrement) {
                    if (rangeX > 0 && rangeX > current_lower) {
                        label = chart.formatNumber(rangeX, decimals);
                        drawRangeLabel(g, label, rangeX, null, dataRect, labelMetrics, false,
                                       axis);
                    }
                }

                rangeX = Math.min(0,
                                  chart.getXCurrentUpperRange() -
                                  chart.getXCurrentUpperRange() %
                                  rangeXIncrement);
                for (; rangeX > current_lower; rangeX -= rangeXIncrement) {
                    if (rangeX < 0 && rangeX < current_upper) {
                        label = chart.formatNumber(rangeX, decimals);
                        drawRangeLabel(g, label, rangeX, null, dataRect, labelMetrics, false,
                                       axis);
                    }
                }
            }
            else {
                rangeX = Math.min(0,
                                  chart.getXCurrentLowerRange() -
                                  chart.getXCurrentLowerRange() %
                                  rangeXIncrement);
                for (; rangeX > current_upper; rangeX -= rangeXIncrement) {
                    if (rangeX < 0 && rangeX < current_lower) {
                        label = chart.formatNumber(rangeX, decimals);
                        drawRangeLabel(g, label, rangeX, null, dataRect, labelMetrics, false,
                                       axis);
                    }
                }
                rangeX = Math.max(0,
                                  chart.getXCurrentUpperRange() -
                                  chart.getXCurrentUpperRange() %
                                  rangeXIncrement);
                for (; rangeX < current_lower; rangeX += rangeXIncrement) {
                    if (rangeX > 0 && rangeX > current_upper) {
                        label = chart.formatNumber(rangeX, decimals);
                        drawRangeLabel(g, label, rangeX, null, dataRect, labelMetrics, false,
                                       axis);
                    }
                }
            }

        }

        /* draw pan / zoom scroll bar for vertical axis */
        if (chart.isRangeAdjusterOn(RIGHT)) {
            // Vertical adjuster: a two-tone groove 5 px right of the data area, with a thumb
            // spanning the current y range as a share of the full range. Screen y grows downward,
            // so full 0..100, current 25..75, top 50 and height 200 put the thumb from y 100 to
            // 200. Its rectangle is kept for handleAdjusterEvent's hit tests.
            int x = dataRect.x + dataRect.width + 5;
            int y = dataRect.y;

            g.setColor(chart.getBackground().darker());
            g.drawLine(x, y, x, y + dataRect.height);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(x + 1, y, x + 1, y + dataRect.height);

            double upperProportion = 0, lowerProportion = 0;
            // A zero full range leaves both shares at 0, which collapses the thumb to the bottom
            // end of the groove.
            if ((chart.getYUpperRange() - chart.getYLowerRange()) != 0) {
                upperProportion = (chart.getYCurrentUpperRange() - chart.getYLowerRange()) /
                                  (chart.getYUpperRange() - chart.getYLowerRange());
                lowerProportion = (chart.getYCurrentLowerRange() - chart.getYLowerRange()) /
                                  (chart.getYUpperRange() - chart.getYLowerRange());
            }
            int upperY = (int) Math.round(y + (dataRect.height - upperProportion *
                                                                 dataRect.height));
            int lowerY = (int) Math.round(y + (dataRect.height -
                                               lowerProportion * dataRect.height));

            adjusterBounds[RIGHT].setBounds(x - 3, upperY, 7, lowerY - upperY);

            // A gray grip line sits near the thumb's top and a white one near its bottom.
            paintBox(g, Color.lightGray, x - 3, upperY, 6, lowerY - upperY, false);
            g.setColor(Color.gray);
            g.drawLine(x - 2, upperY + 2, x + 2, upperY + 2);
            g.setColor(Color.white);
            g.drawLine(x - 2, lowerY - 2, x + 2, lowerY - 2);
        }

        if (chart.isRangeAdjusterOn(BOTTOM)) {
            // Horizontal adjuster, 4 px under the data area. Here the lower share gives the
            // thumb's left end and the upper share its right end, since x grows with the value:
            // full 0..100, current 25..75 over x 50 and width 200 give 100..200.
            int x = dataRect.x;
            int y = dataRect.y + dataRect.height + 4;
            g.setColor(chart.getBackground().darker());
            g.drawLine(x, y, x + dataRect.width, y);
            g.setColor(chart.getBackground().brighter());
            g.drawLine(x, y + 1, x + dataRect.width, y + 1);

            double upperProportion = 0, lowerProportion = 0;
            if ((chart.getXUpperRange() - chart.getXLowerRange()) != 0) {
                upperProportion = (chart.getXCurrentUpperRange() - chart.getXLowerRange()) /
                                  (chart.getXUpperRange() - chart.getXLowerRange());
                lowerProportion = (chart.getXCurrentLowerRange() - chart.getXLowerRange()) /
                                  (chart.getXUpperRange() - chart.getXLowerRange());
            }
            int upperX = (int) Math.round(x + lowerProportion * dataRect.width);
            int lowerX = (int) Math.round(x + upperProportion * dataRect.width);

            adjusterBounds[BOTTOM].setBounds(upperX, y - 3, lowerX - upperX, 7);

            paintBox(g, Color.lightGray, upperX, y - 3, lowerX - upperX, 6, false);
            g.setColor(Color.gray);
            g.drawLine(upperX + 2, y - 2, upperX + 2, y + 2);
            g.setColor(Color.white);
            g.drawLine(lowerX - 2, y - 2, lowerX - 2, y + 2);
        }

        // draw axis labels
        String[] sides = {"right", "left", "top", "bottom"};
        // Axis titles sit outside the range labels. Left and right titles are centred vertically,
        // 10 px beyond the range space; top and bottom titles are centred horizontally, 5 px
        // beyond it, and the bottom one also sits below the under-axis labels. Each title takes
        // the range colour of its side.
        labelFont = getFont("rangeAxisLabelFont");
        labelMetrics = getFontMetrics(labelFont);
        g.setFont(labelFont);
        g.setColor(chart.getForeground());
        for (int i = 0; i < sides.length; i++) {
            String rangeAxisLabel = getLabel("rangeAxisLabel_" + sides[i]);
            if (rangeAxisLabel == null) continue;
            int labelAngle = getLabelAngle("rangeAxisLabelAngle_" + sides[i]);
            Dimension labelSize = getLabelSize(rangeAxisLabel, labelMetrics);
            Dimension labelOutline = getAngledLabelSize(labelSize, labelAngle);
            int labelX = -100, labelY = -100;
            Color labelColor = chart.getForeground();
            if (sides[i].equals("right")) {
                labelX = dataRect.x + dataRect.width + measureRangeAxisSpace(RIGHT, true) + 10;
                labelY = dataRect.y + dataRect.height / 2 - labelOutline.height / 2;
                labelColor = chart.getRangeColor(RIGHT);
            }
            else if (sides[i].equals("left")) {
                labelX = dataRect.x - labelOutline.width - measureRangeAxisSpace(LEFT, true) -
                         10;
                labelY = dataRect.y + dataRect.height / 2 - labelOutline.height / 2;
                labelColor = chart.getRangeColor(LEFT);
            }
            else if (sides[i].equals("top")) {
                labelX = dataRect.x + dataRect.width / 2 - labelOutline.width / 2;
                labelY = dataRect.y - labelOutline.height - measureRangeAxisSpace(TOP, true) - 5;
                labelColor = chart.getRangeColor(TOP);
            }
            else if (sides[i].equals("bottom")) {
                labelX = dataRect.x + dataRect.width / 2 - labelOutline.width / 2;
                labelY = dataRect.y + dataRect.height + measureRangeAxisSpace(BOTTOM, true) +
                         5;
                labelY += computeXLabelHeight();
                labelColor = chart.getRangeColor(BOTTOM);
            }
            if (labelAngle % 180 == 0) // flat string from line
                labelY += labelMetrics.getAscent();
            g.setColor(labelColor);
            paintLabel(g, rangeAxisLabel, labelX, labelY, labelSize, 0, labelAngle, false);
        }

    }

    /**
     * Draw tick of range axis.
     */
    private void drawRangeLabel(Graphics g, String labelStr, double value, Color labelColor,
                                Rectangle dataRect, FontMetrics labelMetrics,
                                boolean targeted, int axis) {

        // For x, origin is the value's position on the top edge of the data area. The dotted line
        // is drawn when x value lines are on or the call is targeted; drawGridLines makes targeted
        // calls with an empty label.
        if (axis == 0) { // x-axis
            // draw dotted value line
            Point origin = toScreenPoint(value, chart.getYCurrentUpperRange(),
                                         dataRect);
            if ((chart.isXValueLinesOn() || targeted)) {
                if (labelColor != null) g.setColor(labelColor);
                else g.setColor(chart.getXValueLinesColor());
                for (int y = dataRect.y; y < (dataRect.y + dataRect.height); y += 6)
                    g.drawLine(origin.x, y, origin.x, y + Math.min(3, dataRect.y +
                                                                      dataRect.height - y));
            }

            // Interior labels within one label width (plus a dash) of either edge are dropped,
            // while the current bounds are always kept. With dataRect.x 100 and a 30 px wide
            // label, an interior tick needs x above 130.
            int width = labelMetrics.stringWidth("-" + labelStr);
            boolean draw = origin.x > (dataRect.x + width);
            draw &= origin.x < (dataRect.x + dataRect.width - width);
            draw |= (value == chart.getXCurrentUpperRange() ||
                     value == chart.getXCurrentLowerRange()); // discard only interior labels too close to edge
            if (draw) {
                // Top labels: a 3 px tick up and the text centred 5 px above the edge, shifted 1
                // px right. Bottom labels: a tick down from the bottom edge, 8 px lower with an
                // adjuster, and the baseline one font height below the tick's start.
                if (chart.isRangeOn(TOP)) {
                    g.setColor(chart.getRangeColor(TOP));
                    g.drawLine(origin.x, origin.y, origin.x, origin.y - 3);
                    g.drawString(labelStr, (origin.x - labelMetrics.stringWidth(labelStr) /
                                                             2) + 1, origin.y - 5);
                }
                if (chart.isRangeOn(BOTTOM)) {
                    g.setColor(chart.getRangeColor(BOTTOM));
                    origin = toScreenPoint(value, chart.getYCurrentLowerRange(),
                                           dataRect);
                    if (chart.isRangeAdjusterOn(BOTTOM)) origin.y += 8;
                    g.drawLine(origin.x, origin.y, origin.x, origin.y + 3);
                    int ypos = origin.y + labelMetrics.getHeight();
                    g.drawString(labelStr, (origin.x - labelMetrics.stringWidth(labelStr) /
                                                             2) + 1, ypos);
                }
            }
        }
        else if (axis == 1) { // y-axis

            // draw dotted line to indicate target value
            Point origin = toScreenPoint(chart.getXCurrentLowerRange(), value, dataRect);

            // For y, origin is the value's height on the left edge. Target lines use 9 px dashes
            // every 12 px in their own colour, or the y value line colour when none is given;
            // plain value lines use 3 px dashes every 6 px.
            Color finalColor = labelColor;
            if (labelColor == null)
                finalColor = chart.getYValueLinesColor();

            if (targeted) {
                g.setColor(finalColor);
                for (int x = dataRect.x; x < (dataRect.x + dataRect.width); x += 12)
                    g.drawLine(x, origin.y, x + Math.min(9, dataRect.x +
                                                            dataRect.width - x), origin.y);
            }
            else if (chart.isYValueLinesOn()) {
                g.setColor(chart.getYValueLinesColor());
                for (int x = dataRect.x; x < (dataRect.x + dataRect.width); x += 6)
                    g.drawLine(x, origin.y, x + Math.min(3, dataRect.x +
                                                            dataRect.width - x), origin.y);
            }

            // The edge test here uses the font ascent: an interior label within one ascent of the
            // top or bottom is dropped, while the current bounds always pass.
            int fontAscent = labelMetrics.getAscent();
            boolean drawRangeAxes = origin.y > (dataRect.y + fontAscent);
            drawRangeAxes &= origin.y < (dataRect.y + dataRect.height -
                                         fontAscent);
            drawRangeAxes |= (value == chart.getYCurrentUpperRange() ||
                              value == chart.getYCurrentLowerRange()); // discard only interior labels too close to edge
            if (drawRangeAxes) {
                // A target label goes on the side given by getTargetLabelsPosition. LEFT
                // right-aligns it 4 px left of the left edge; any other value puts it 6 px right
                // of the right edge, or 12 px with a right adjuster. Its baseline sits descent
                // plus leading plus 1 px below the tick.
                if (targeted) {
                    g.setColor(finalColor);
                    if (chart.getTargetLabelsPosition() == LEFT) {
                        g.drawLine(origin.x, origin.y, origin.x - 3, origin.y);
                        g.drawString(labelStr,
                                     origin.x - labelMetrics.stringWidth(labelStr) - 4,
                                     origin.y + labelMetrics.getHeight() -
                                     labelMetrics.getAscent() + 1);
                    }
                    else {
                        origin = toScreenPoint(chart.getXCurrentUpperRange(), value,
                                               dataRect);
                        g.drawLine(origin.x, origin.y, origin.x + 3, origin.y);
                        int xpos = origin.x + 6;
                        if (chart.isRangeAdjusterOn(RIGHT))
                            xpos += 6;
                        g.drawString(labelStr, xpos,
                                     origin.y + labelMetrics.getHeight() -
                                     labelMetrics.getAscent() + 1);
                    }
                }
                else {
                    // Plain value labels appear on each enabled vertical side, in that side's
                    // range colour, with the same placement as target labels.
                    if (chart.isRangeOn(LEFT)) {
                        g.setColor(chart.getRangeColor(LEFT));
                        g.drawLine(origin.x, origin.y, origin.x - 3, origin.y);
                        g.drawString(labelStr,
                                     origin.x - labelMetrics.stringWidth(labelStr) - 4,
                                     origin.y + labelMetrics.getHeight() -
                                     labelMetrics.getAscent() + 1);
                    }
                    if (chart.isRangeOn(RIGHT)) {
                        g.setColor(chart.getRangeColor(RIGHT));
                        origin = toScreenPoint(chart.getXCurrentUpperRange(), value,
                                               dataRect);
                        g.drawLine(origin.x, origin.y, origin.x + 3, origin.y);
                        int xpos = origin.x + 6;
                        if (chart.isRangeAdjusterOn(RIGHT))
                            xpos += 6;
                        g.drawString(labelStr, xpos,
                                     origin.y + labelMetrics.getHeight() -
                                     labelMetrics.getAscent() + 1);
                    }
                }
            }

        }
    }

    /**
     * Draw sample labels for specified series scaled to fit screen.
     *
     * @param g          graphics context to draw to
     * @param series     index of series to draw
     * @param bounds     the area to constrain the plotting of samples
     * @param dataBounds the raw value data range
     */
    private void drawSeriesLabels(Graphics g, int series, Rectangle bounds,
                                  Rectangle dataBounds) {

        // draw labels without clipping
        Shape oldclip = g.getClip();
        // Point labels may reach outside the graph, so clipping is lifted here and the caller's
        // clip restored at the end.
        g.setClip(0, 0, 32767, 32767);

        double[][] data = chart.getPlots(series);
        for (int index = 0; data != null && index < data.length; index++) {
            // Points outside bounds get no labels, with the same one-pixel right tolerance as the
            // markers.
            Point center = toScreenPoint(data[index][0], data[index][1], bounds);

            // skip points outside the bounds
            boolean draw = center.y >= bounds.y && center.y <= bounds.y + bounds.height;
            draw &= (center.x >= bounds.x) &&
                    (center.x <= bounds.x + bounds.width + 1);
            if (!draw)
                continue;

            Color labelColor = chart.getSeriesLabelColor(series);
            if (labelColor == null)
                labelColor = chart.getForeground();
            g.setColor(labelColor);
            // A per-series font key is tried first. Getting back the chart's own font object is
            // taken to mean no per-series setting, and the shared seriesLabelFont key is used
            // instead.
            Font labelFont = getFont("seriesLabelFont_" + series);
            if (labelFont == chart.getFont()) // from Chart class
                labelFont = getFont("seriesLabelFont");
            g.setFont(labelFont);
            String labelStr;

            // CENTER labels are centered on the point.
            labelStr = constructLabel(series, index, PlotterChart.CENTER);
            // CENTER text is centred horizontally on the point, with its baseline half a text
            // height below it.
            if (labelStr.length() > 0) {
                Dimension labelBounds = getLabelSize(labelStr, g.getFontMetrics());
                int finalX = (center.x -
                              labelBounds.width / 2) + 1; // fix 1 pixel off
                int finalY = center.y +
                             labelBounds.height / 2;
                paintLabel(g, labelStr, finalX, finalY, labelBounds, 0, 0, false);
            }

            // OVER labels sit above the marker, half the plot size plus 3 px above the
            // point. UNDER labels sit the same distance below it.
            labelStr = constructLabel(series, index, PlotterChart.OVER);
            // plotSize is at least 1, so a hidden (negative) marker size does not enter the
            // offsets. With size 8, an OVER baseline sits 7 px above the point and an UNDER
            // baseline 4 px plus the text height below it.
            int plotSize = Math.max(1, chart.getPlotSize(series, index));
            if (labelStr.length() > 0) {
                Dimension labelBounds = getLabelSize(labelStr, g.getFontMetrics());
                int finalX = (center.x -
                              labelBounds.width / 2) + 1; // fix 1 pixel off
                int finalY = center.y -
                             plotSize / 2;
                finalY -= 3;
                paintLabel(g, labelStr, finalX, finalY, labelBounds, 0, 0, false);
            }

            labelStr = constructLabel(series, index, PlotterChart.UNDER);
            if (labelStr.length() > 0) {
                Dimension labelBounds = getLabelSize(labelStr, g.getFontMetrics());
                int finalX = (center.x -
                              labelBounds.width / 2) + 1; // fix 1 pixel off
                int finalY = center.y +
                             labelBounds.height + plotSize / 2;
                paintLabel(g, labelStr, finalX, finalY, labelBounds, 0, 0, false);
            }
        }

        // restore previous clipping context
        g.setClip(oldclip);
    }

    /**
     * Draw the vertical grid lines at the given percentages of the x range.
     */
    private void drawGridLines(Graphics g, Rectangle dataRect) {

        Font labelFont = getFont("rangeLabelFont");
        FontMetrics labelMetrics = getFontMetrics(labelFont);
        g.setFont(labelFont);

        // Each entry is a percentage of the full x range, not the current one; values at or below
        // 0 or above 100 are ignored. Full 0..200 with 25 gives x 50, drawn through drawRangeLabel
        // as a targeted x line with empty text in that entry's grid line colour.
        double[] gridlines = chart.getGridLines();
        for (int i = 0; i < gridlines.length; i++) {
            double percentX = gridlines[i];
            if (percentX > 0 && percentX <= 100) {
                double value = chart.getXLowerRange() + ((chart.getXUpperRange() -
                                                          chart.getXLowerRange()) / 100.0) * percentX;
                drawRangeLabel(g, "", value, chart.getGridLineColor(i), dataRect, labelMetrics,
                               true, 0);
            }
        }
    }

    /**
     * Draw all floating sample labels.
     *
     * @param g            graphics context to draw to
     * @param graphicsRect the area to constrain the plotting of values
     * @return true if labels were drawn
     */
    protected boolean paintFloatingLabels(Graphics g, Rectangle graphicsRect) {

        // Floating labels are shown if plot labels are on or if any value or series labels use
        // the FLOATING style.
        boolean drawLabels = chart.isPlotLabelsOn();
        drawLabels |= chart.isXValueLabelsOn(-1) && chart.getValueLabelStyle() == PlotterChart.FLOATING;
        drawLabels |= chart.isYValueLabelsOn(-1) && chart.getValueLabelStyle() == PlotterChart.FLOATING;
        drawLabels |= chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == PlotterChart.FLOATING;

        // The floating series and sample are read straight from the chart's fields; -1 means
        // unset.
        int series = chart.floatingSeries;
        int index = chart.floatingSample;
        if (drawLabels && (series > -1 || index > -1)) {
            Font labelFont = getFont("floatingLabelFont");
            FontMetrics labelMetrics = getFontMetrics(labelFont);
            g.setFont(labelFont);

            // When one of them is unset and the sample is -1, the outer test means the series is
            // set; with floating-on-legend on, every sample of that series is labelled. Every
            // other partial case draws nothing and returns false.
            if (series < 0 || index < 0) { // series/sample not set
                if (chart.isFloatingOnLegendOn() && index == -1) { // paint all marked labels on legend
                    for (int i = 0; i < chart.getPlots(series).length; i++) {
                        String labelStr = constructLabel(series, i, PlotterChart.FLOATING);
                        paintFloatingLabel(g, labelStr, graphicsRect, i, series, labelFont,
                                           labelMetrics);
                    }
                    return true;
                }
                return false;
            }

            String labelStr = constructLabel(series, index, PlotterChart.FLOATING);
            paintFloatingLabel(g, labelStr, graphicsRect, index, series, labelFont,
                               labelMetrics);
            return true;
        }
        return false;
    }

    /**
     * Paint single floating label.
     */
    protected void paintFloatingLabel(Graphics g, String labelStr, Rectangle graphicsRect,
                                      int index, int series, Font labelFont,
                                      FontMetrics labelMetrics) {

        // Blank text draws nothing, and the label is drawn for a point inside graphicsRect.
        if (labelStr == null || labelStr.equals("")) return;

        double[][] data = chart.getPlots(series);
        Point origin = toScreenPoint(data[index][0], data[index][1],
                                     graphicsRect);
        if (origin.x >= graphicsRect.x && origin.x <= graphicsRect.x + graphicsRect.width &&
            origin.y >= graphicsRect.y &&
            origin.y <= graphicsRect.y + graphicsRect.height) {
            Dimension labelBounds = getLabelSize(labelStr, labelMetrics);
            int plotSize = Math.max(1, chart.getPlotSize(series, index));
            // The label is centred over the marker, lifted by half its height and half the plot
            // size, then clamped into the chart with a 3 px side margin. Chart width 300, label 80
            // wide, point at x 290: 250 becomes min(250, 217) = 217.
            origin.x -= labelBounds.width / 2;
            origin.y -= labelBounds.height / 2 + plotSize / 2;
            origin.x = Math.max(origin.x, 3); // prevent label from going off left
            origin.x = Math.min(origin.x, chart.getSize().width - labelBounds.width -
                                          3); // prevent label from going off right
            origin.y = Math.max(origin.y, labelMetrics.getAscent()); // prevent label from going off top
            origin.y = Math.min(origin.y, chart.getSize().height - labelBounds.height +
                                          labelMetrics.getAscent() -
                                          1); // prevent label from going off bottom

            // A pale yellow box with a border in the darkened series colour is placed around the
            // text from the font height and descent; the text itself is black whatever the series
            // colour.
            int fontHeight = labelMetrics.getHeight();
            int descent = labelMetrics.getDescent();
            g.setColor(new Color(255, 255, 231));
            g.fillRect(origin.x - 2, origin.y - fontHeight + descent * 2 - 2,
                       labelBounds.width + 5, labelBounds.height);
            g.setColor(getDarker(chart.getSeriesColor(series)));
            g.drawRect(origin.x - 3, origin.y - fontHeight + descent * 2 - 3,
                       labelBounds.width + 5, labelBounds.height + 1);

            g.setColor(Color.black);
            paintLabel(g, labelStr, origin.x, origin.y, labelBounds, 0, 0, false);
        }

    }

    /**
     * Determine the text to display for the labels associated with each sample
     * based on the type requested by the user and the label text defined. This
     * is also used to build floating labels.
     *
     * @param series   series index
     * @param index    sample index in series
     * @param position location to display the label in relation to the data
     *                 point
     * @return label text to display for given sample's labels
     */
    protected String constructLabel(int series, int index, int position) {
        // An out-of-range series or sample gives an empty string, which both callers in this class
        // treat as nothing to draw.
        if (series < 0 || series >= getSeriesCount() ||
            index < 0 || index >= chart.getPlots(series).length)
            return "";

        // Each part is included when it is switched on and its style matches the requested
        // position; x and y value labels share one style.
        boolean drawSeries = chart.isPlotLabelsOn();
        // Plot labels of style BELOW_AND_FLOATING appear both under the axis and in the floating
        // label.
        drawSeries &= (chart.getPlotLabelStyle() == position) ||
                      (chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING &&
                       position == PlotterChart.FLOATING);

        boolean drawSeriesLabel = chart.isSeriesLabelsOn();
        drawSeriesLabel &= chart.getSeriesLabelStyle() == position;
        boolean drawX = chart.isXValueLabelsOn(series);
        drawX &= chart.getValueLabelStyle() == position;
        boolean drawY = chart.isYValueLabelsOn(series);
        drawY &= chart.getValueLabelStyle() == position;
        // Parts join with ':' for point positions and ' : ' for floating labels, and no delimiter
        // follows a part ending in a newline. Order is series label, plot label, x value, y value,
        // with x and y joined by ' , '. Floating with all on, series 'A', plot label 'p' and
        // formatted values '3' and '4.5' give 'A : p : 3 , 4.5'.
        String delimStr = (position != PlotterChart.FLOATING) ? ":" : " : ";
        String labelStr = "";

        if (drawSeriesLabel) {
            String seriesLabel = chart.getSeriesLabel(series);
            if (seriesLabel != null) {
                labelStr += seriesLabel;
                if (!seriesLabel.endsWith("\n") &&
                    ((drawSeries && chart.getPlotLabel(series, index) != null) ||
                     drawX ||
                     drawY))
                    labelStr += delimStr;
            }
        }

        if (drawSeries) {
            String plotLabel = chart.getPlotLabel(series, index);
            if (plotLabel != null) {
                labelStr += plotLabel;
                if (!plotLabel.endsWith("\n") && (drawX || drawY))
                    labelStr += delimStr;
            }
        }

        if (drawX) {
            // Prefix and postfix keys carrying the series number override the shared keys; each is
            // optional.
            String labelPrefix = getLabel("XValueLabelPrefix_" + series);
            labelPrefix = labelPrefix != null ? labelPrefix : getLabel("XValueLabelPrefix");
            String labelPostfix = getLabel("XValueLabelPostfix_" + series);
            labelPostfix = labelPostfix != null ? labelPostfix : getLabel("XValueLabelPostfix");
            String valueStr = chart.formatNumber(chart.getPlots(series)[index][0],
                                                 chart.getXValueDecimalCount(series));
            valueStr = labelPrefix == null ? valueStr : labelPrefix + valueStr;
            valueStr = labelPostfix == null ? valueStr : valueStr + labelPostfix;
            labelStr += valueStr;
            if (drawY)
                labelStr += " , ";
        }
        if (drawY) {
            String labelPrefix = getLabel("YValueLabelPrefix_" + series);
            labelPrefix = labelPrefix != null ? labelPrefix : getLabel("YValueLabelPrefix");
            String labelPostfix = getLabel("YValueLabelPostfix_" + series);
            labelPostfix = labelPostfix != null ? labelPostfix : getLabel("YValueLabelPostfix");
            String valueStr = chart.formatNumber(chart.getPlots(series)[index][1],
                                                 chart.getYValueDecimalCount(series));
            valueStr = labelPrefix == null ? valueStr : labelPrefix + valueStr;
            valueStr = labelPostfix == null ? valueStr : valueStr + labelPostfix;
            labelStr += valueStr;
        }
        return labelStr;
    }

    /* ==== SUPPORT METHODS ==== */

    /*
    * Computes an appropriate step value for drawing evenly-spaced value labels
    * on either axis based on the size of the chart and data range.
    */
    private double computeTickStep(double range, double climit, int size,
                                   FontMetrics labelMetrics, boolean horizontal) {
        // A zero span returns the magnitude of the current upper bound as the step.
        if (range == 0.0) {
            return horizontal ? Math.abs(chart.getXCurrentUpperRange()) : Math.abs(chart.getYCurrentUpperRange());
        }

        // cellSize is the room one label needs: the wider bound label plus 4 px across the x axis,
        // the font height plus 4 px up the y axis.
        int cellSize = 0;
        if (horizontal) {
            String str = chart.formatNumber(chart.getXCurrentUpperRange(),
                                            chart.getXRangeDecimalCount());
            String str2 = chart.formatNumber(chart.getXCurrentLowerRange(),
                                             chart.getXRangeDecimalCount());
            cellSize = Math.max(labelMetrics.stringWidth(str),
                                labelMetrics.stringWidth(str2)) + 4;
        }
        else {
            cellSize = labelMetrics.getHeight() + 4;
        }

        // restrict density of labels based on size and font
        // height (area)
        int maxLines = (int) Math.round((double) size / cellSize);
        // maxLines starts as the number of cells that fit, is capped by the user's maximum line
        // count when set, and by the count of distinct values at the shown decimals: 0..10 at 0
        // decimals allows at most 11. It never drops below 1.
        if (horizontal) {
            if (chart.getXMaxValueLineCount() != -1)
                maxLines = Math.min(chart.getXMaxValueLineCount(), maxLines);
            int intRange = (int) Math.round(Math.abs(chart.getXCurrentUpperRange() -
                                                     chart.getXCurrentLowerRange()) *
                                            Math.pow(10, chart.getXRangeDecimalCount()));
            maxLines = Math.min(maxLines, intRange + 1);
        }
        else {
            if (chart.getYMaxValueLineCount() != -1)
                maxLines = Math.min(chart.getYMaxValueLineCount(), maxLines);
            int intRange = (int) Math.round(Math.abs(chart.getYCurrentUpperRange() -
                                                     chart.getYCurrentLowerRange()) *
                                            Math.pow(10, chart.getYRangeDecimalCount()));
            maxLines = Math.min(maxLines, intRange + 1);
        }
        maxLines = Math.max(1, maxLines);
        // Worked example: span 10, width 400 and cell 24 give round(16.7) = 17 lines, capped to
        // 11, so the needed interval is 10 / 11 = 0.909.
        double computedInterval = range / maxLines;
        double inc = Math.abs(computedInterval);
        double result = 0;
        double[] limits = niceMultipliers;
        boolean found = false;

        // A user interval is kept if it already reaches the needed interval, otherwise it is
        // scaled by nice factors, compounding as it goes: 2 against 0.909 stays 2, while 2 against
        // 7 tries 2, 4 and 5 and takes 10.
        if (climit > 0) { // use climit as first choice
            result = climit;
            for (double power = 1; result < inc; power *= 10)
                for (int i = 0; i < limits.length; i++)
                    if (limits[i] * power * result >= inc) {
                        result = limits[i] * power * result;
                        break;
                    }
        }
        else { // else if not set by user start with range
            // Without a user interval the result is the smallest of 1, 2, 2.5 and 5 times a power
            // of ten, from 1e-11 upward, that reaches the needed interval: 0.909 becomes 1 and 3.2
            // becomes 5. If none is found within the loop's limit, the raw interval is kept.
            result = inc;
            for (double power = 10; !found &&
                                    power * 1E-12 < 100000000000000.0;
                 power = power * 10.0D) {
                for (int i = 0; i < limits.length; i++)
                    if (limits[i] * power * 1E-12 >= inc) {
                        result = limits[i] * power * 1E-12;
                        found = true;
                        break;
                    }
            }
        }
        return result;
    }

    /*
    * Draws the zoom-out button when the current ranges differ from the full
    * ranges.
    */
    void paintZoomOutBox(Graphics g, Rectangle graphicsRect) {
        // The button appears only when some current bound differs from its full value. It is an 8
        // px box 8 px inside the graph's top-left corner with a minus sign, with zoomActive passed
        // to paintBox; handleZoomEvent tests the same spot.
        boolean panned = chart.getXUpperRange() != chart.getXCurrentUpperRange();
        panned |= chart.getXLowerRange() != chart.getXCurrentLowerRange();
        panned |= chart.getYUpperRange() != chart.getYCurrentUpperRange();
        panned |= chart.getYLowerRange() != chart.getYCurrentLowerRange();
        if (panned) {
            int px = graphicsRect.x + 8;
            int py = graphicsRect.y + 8;
            paintBox(g, Color.lightGray, px, py, 8, 8, zoomActive);
            g.setColor(Color.black);
            g.drawLine(px + 3, py + 4, px + 5, py + 4);
        }
    }

    /*
    * Draws the selection box if it exists.
    */
    void drawSelectionBox(Graphics g) {
        g.setColor(chart.getForeground());
        // Every other pixel along each edge is drawn, giving a dotted outline; with no box nothing
        // is drawn.
        if (selectionBox != null) { // draw alternating pixel selection box
            boolean draw = true;
            for (int x = selectionBox.x; x < selectionBox.x + selectionBox.width; x++) {
                if (draw) {
                    g.drawLine(x, selectionBox.y, x, selectionBox.y);
                    g.drawLine(x, selectionBox.y + selectionBox.height, x,
                               selectionBox.y + selectionBox.height);
                }
                draw = !draw;
            }
            draw = true;
            for (int y = selectionBox.y; y < selectionBox.y + selectionBox.height; y++) {
                if (draw) {
                    g.drawLine(selectionBox.x, y, selectionBox.x, y);
                    g.drawLine(selectionBox.x + selectionBox.width, y,
                               selectionBox.x + selectionBox.width, y);
                }
                draw = !draw;
            }
        }
    }

    /*
    * Computes the space required to draw range value labels on a border. If
    * the range is not "on", only target label and adjuster space is
    * allocated.
    */
    private int measureRangeAxisSpace(int axis, boolean targeted) {
        // Axis codes outside 0..3 are clamped into that range.
        axis = Math.min(3, Math.max(0, axis));
        Font labelFont = getFont("rangeLabelFont");
        FontMetrics labelMetrics = getFontMetrics(labelFont);

        int width = 0;
        // A shown vertical range needs the width of the wider of the two full y bound labels; a
        // shown horizontal range needs the font height less 5.
        if (chart.isRangeOn(axis)) {
            if (axis == RIGHT || axis == LEFT) {
                int decimals = chart.getYRangeDecimalCount();
                String label = chart.formatNumber(chart.getYUpperRange(), decimals);
                width = labelMetrics.stringWidth(label);
                label = chart.formatNumber(chart.getYLowerRange(), decimals);
                width = Math.max(labelMetrics.stringWidth(label), width);
            }
            if (axis == TOP || axis == BOTTOM)
                width = labelMetrics.getHeight() - 5;
        }

        // note: target space required for either axis even if that axis is not
        // on
        if (targeted && (axis == RIGHT || axis == LEFT) &&
            chart.getTargetLabelsPosition() == axis) {
            // Target labels need room on their side even when that side's range is off; width
            // grows to the widest non-empty target label.
            int stringWidth = 0;
            Enumeration e = chart.targetValueLines.keys();
            while (e.hasMoreElements()) {
                String targetKey = (String) e.nextElement();
                String targetLabel = chart.targetLabel(targetKey);
                if (targetLabel != null && targetLabel.length() > 0)
                    stringWidth = Math.max(stringWidth,
                                           labelMetrics.stringWidth(targetLabel));
            }
            width = Math.max(stringWidth, width);
        }

        // leave room for the range adjuster
        if ((axis == RIGHT || axis == BOTTOM) && chart.isRangeAdjusterOn(axis))
            width += 6;
        // Every side gets 4 px of padding. A y range labelled up to a 24 px wide value with a
        // right adjuster needs 24 + 6 + 4 = 34.
        return width + 4;
    }

    /*
    * Calculates space required to display x labels under current data.
    */
    private int computeXLabelHeight() {

        int heightToAdd = 0;

        int labelAngle = getLabelAngle("plotLabelAngle");
        FontMetrics labelMetrics = getFontMetrics(getFont("plotLabelFont"));
        // The height needed is that of the tallest rotated label among under-axis plot labels and
        // x range labels (BELOW and BELOW_AND_FLOATING). The angle and metrics of the tallest
        // label are kept for the descent correction.
        if (chart.isPlotLabelsOn() && (chart.getPlotLabelStyle() == PlotterChart.BELOW ||
                                       chart.getPlotLabelStyle() == PlotterChart.BELOW_AND_FLOATING)) {
            for (int series = 0; series < getSeriesCount(); series++) {
                String[] plotLabels = chart.getPlotLabels(series);
                for (int i = 0; i < plotLabels.length; i++) {
                    String extraLabel = plotLabels[i];
                    Dimension labelSize = getLabelSize(extraLabel, labelMetrics);
                    Dimension labelOutline = getAngledLabelSize(labelSize, labelAngle);
                    heightToAdd = Math.max(labelOutline.height, heightToAdd);
                }
            }
        }

        int labelStyle = chart.getXRangeLabelStyle();
        if (chart.getXRangeLabels() != null &&
            (labelStyle == PlotterChart.BELOW || labelStyle == PlotterChart.BELOW_AND_FLOATING)) {
            int rangeLabelAngle = getLabelAngle("xrangelabelangle");
            FontMetrics rangeLabelMetrics = getFontMetrics(getFont("xrangelabelfont"));
            String[] rangeLabels = chart.getXRangeLabels();
            for (int i = 0; i < rangeLabels.length; i++) {
                String extraLabel = rangeLabels[i];
                Dimension labelSize = getLabelSize(extraLabel, rangeLabelMetrics);
                Dimension labelOutline = getAngledLabelSize(labelSize, rangeLabelAngle);
                if (labelOutline.height > heightToAdd) {
                    heightToAdd = labelOutline.height;
                    labelAngle = rangeLabelAngle;
                    labelMetrics = rangeLabelMetrics;
                }
            }
        }

        // A flat tallest label gives back its font's maximum descent.
        if (labelAngle % 180 == 0) // flat string from line
            heightToAdd -= labelMetrics.getMaxDescent();

        return heightToAdd;

    }

    /*
    * Converts a double x and y raw point to a Point to draw to the screen
    * for the given coordinate system
    */
    Point toScreenPoint(double rawX, double rawY, Rectangle rect) {
        // A null rectangle maps every point to (-1, -1).
        if (rect == null)
            return new Point(-1, -1);

        Grid grid = chart.getPlotGrid();
        int x, y;
        // With a PlotterGrid both axes map linearly from the current ranges onto rect, y flipped
        // so larger values sit higher. Current x 0..100 on x 50 and width 400 puts 25 at 150;
        // current y 0..10 on y 20 and height 200 puts 5 at 120.
        if (grid instanceof PlotterGrid) { // using rect
            double pctX = (rawX - chart.getXCurrentLowerRange()) /
                          (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
            double diffX = rect.width * pctX;
            x = (int) Math.round(rect.x + diffX);

            double pctY = (rawY - chart.getYCurrentLowerRange()) /
                          (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
            double diffY = rect.height * pctY;
            y = (int) Math.round(rect.y + rect.height - diffY);
        }
        else { // using dataRect
            // Otherwise x maps the full x range onto dataBounds, truncating rather than rounding,
            // and y uses axis 0 of the plot grid. Without dataBounds the point is (MIN_VALUE,
            // MIN_VALUE), which fails the bounds tests that callers make.
            if (dataBounds == null)
                return new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
            x = (int) (dataBounds.width * (rawX - chart.getXLowerRange()) /
                       (chart.getXUpperRange() - chart.getXLowerRange())) + dataBounds.x;
            double pctY = (rawY - grid.getCurrentLowerRange(0)) /
                          (grid.getCurrentRange(0) -
                           grid.getCurrentLowerRange(0));
            double diffY = rect.height * pctY;
            y = (int) Math.round(rect.y + rect.height - diffY);
        }

        return new Point(x, y);
    }

    /*
    * Calculates the display location of the middle of the sample for the
    * given series and index.
    */
    protected Point getSampleCenter(int slice, int series) {
        // Maps against graphBounds, so the result reflects the last layout; the indexes are not
        // checked here.
        double[][] data = chart.getPlots(series);
        return toScreenPoint(data[slice][0], data[slice][1], graphBounds);
    }


	/**
		Handle mouse input for zooming with the selection box and zoom-out button.
	*/
	void handleZoomEvent(AWTEvent event) {
		// Zooming yields to the other gestures: with a grid edge active or an adjuster drag under
		// way the event is ignored, so a press on those is not also taken as the start of a
		// selection.
		if(gridInsetIndex != -1 || dragLowEdge || dragHighEdge || dragBody)
			return;

        int x = ((MouseEvent) event).getX();
        int y = ((MouseEvent) event).getY();
        long currentTime = System.currentTimeMillis();

        switch(event.getID()) {
		case MouseEvent.MOUSE_PRESSED:
            // The press point is kept for the drag that may follow.
            pressX = x; pressY = y;

            // check for range
            boolean panned = false;
            // The zoom-out button is live only while some range differs from full, and its hit
            // area is the square painted by paintZoomOutBox.
            panned |= chart.getXUpperRange() != chart.getXCurrentUpperRange();
            panned |= chart.getXLowerRange() != chart.getXCurrentLowerRange();
            panned |= chart.getYUpperRange() != chart.getYCurrentUpperRange();
            panned |= chart.getYLowerRange() != chart.getYCurrentLowerRange();

            boolean zoom = panned;
            zoom &= x > graphBounds.x + 8 && x < graphBounds.x + 17;
            zoom &= y > graphBounds.y + 8 && y < graphBounds.y + 17;
            if(zoom) { // if within zoom image, zoom out one increment
                double upperGap = Math.abs(chart.getXUpperRange() - chart.getXCurrentUpperRange());
                double lowerGap = Math.abs(chart.getXLowerRange() - chart.getXCurrentLowerRange());
                if(upperGap > 0 || lowerGap > 0) {
                    double widening = 0.1 * (chart.getXUpperRange() - chart.getXLowerRange());
                    // Worked example: full 0..100 and current 20..60 give upperGap 40 and lowerGap
                    // 20, so of the 10 units added, 6.67 go to the upper end and 3.33 to the lower
                    // end, for a new range of 16.67..66.67. The outer test keeps the division away
                    // from 0/0 when both ends are already at full range.
                    double adjust = widening * upperGap / (upperGap + lowerGap);
                    chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + adjust);
                    chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() - (widening - adjust));
                }
                // y is widened the same way, with its own split.
                upperGap = Math.abs(chart.getYUpperRange() - chart.getYCurrentUpperRange());
                lowerGap = Math.abs(chart.getYLowerRange() - chart.getYCurrentLowerRange());
                if(upperGap > 0 || lowerGap > 0) {
                    double widening = 0.1 * (chart.getYUpperRange() - chart.getYLowerRange());
                    double adjust = widening * upperGap / (upperGap + lowerGap);
                    chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + adjust);
                    chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() - (widening - adjust));
                }
                // zoomActive keeps the following drag from starting a selection box until release.
                zoomActive = true;
            }
            else if(currentTime - lastPressTime < DOUBLE_CLICK_TIME) { // double click resets the ranges
                // A press within DOUBLE_CLICK_TIME of lastPressTime restores all four full bounds.
                chart.setXCurrentUpperRange(chart.getXUpperRange());
                chart.setXCurrentLowerRange(chart.getXLowerRange());
                chart.setYCurrentUpperRange(chart.getYUpperRange());
                chart.setYCurrentLowerRange(chart.getYLowerRange());
            }
			chart.repaint();
			break;
        case MouseEvent.MOUSE_RELEASED:
            // Release ends the press; a box present when the release comes more than 100 ms after
            // lastPressTime zooms both axes to it.
            pressX = -1;
            pressY = -1;
            // drag debounce code
            if(currentTime - lastPressTime > 100 && selectionBox != null) {
                selectionBox.grow(+1, +1); // inflate to ensure no round-off error
                // Here lowCut is the box's distance from the left edge and highCut its distance
                // from the right edge, both as fractions of the graph width. The new x range is
                // cut in from both ends of the current range by those fractions.
                double lowCut = (double)(selectionBox.x - graphBounds.x) / (double) graphBounds.width;
                double highCut = (double)(graphBounds.x + graphBounds.width - selectionBox.x - selectionBox.width) / (double) graphBounds.width;
                // Graph x 100 and width 400 with a box at x 200 and width 100 (before the 1 px
                // growth) give lowCut 0.25 and highCut 0.5, turning current 0..100 into 25..50.
                double newLowerX = chart.getXCurrentLowerRange() + lowCut * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
                double newUpperX = chart.getXCurrentUpperRange() - highCut * (chart.getXCurrentUpperRange() - chart.getXCurrentLowerRange());
                // A zoom narrower than a thousandth of the full span is refused for that axis,
                // leaving it unchanged.
                if(Math.abs(newUpperX - newLowerX) >= Math.abs(chart.getXUpperRange() - chart.getXLowerRange()) / 1000.0) {
                    chart.setXCurrentLowerRange(newLowerX);
                    chart.setXCurrentUpperRange(newUpperX);
                }
                // For y, whose screen coordinates run downwards, lowCut is the box's
                // distance from the bottom, which moves the lower bound up, and highCut is its
                // distance from the top, which moves the upper bound down.
                lowCut = (double)(graphBounds.y + graphBounds.height - selectionBox.y - selectionBox.height) / (double) graphBounds.height;
                highCut = (double)(selectionBox.y - graphBounds.y) / (double) graphBounds.height;
                double newLowerY = chart.getYCurrentLowerRange() + lowCut * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
                double newUpperY = chart.getYCurrentUpperRange() - highCut * (chart.getYCurrentUpperRange() - chart.getYCurrentLowerRange());
                if(Math.abs(newUpperY - newLowerY) >= Math.abs(chart.getYUpperRange() - chart.getYLowerRange()) / 1000.0) {
                    chart.setYCurrentLowerRange(newLowerY);
                    chart.setYCurrentUpperRange(newUpperY);
                }
            }
            // The box and the zoom flag are cleared on every release.
            selectionBox = null;
            zoomActive = false;
			chart.repaint();
			break;
		case MouseEvent.MOUSE_DRAGGED:
            // Both the press point and the current point are pulled one pixel inside the graph, so
            // the box cannot extend beyond it. A box under 3 px in either direction is dropped,
            // which keeps a plain click from zooming.
            if(!zoomActive && pressX >= 0 && pressY >= 0) {
                // if pressed outside of graphBounds, adjust to border
                int pressX2 = Math.max(graphBounds.x + 1, pressX);
                int pressY2 = Math.max(graphBounds.y + 1, pressY);
                pressX2 = Math.min(graphBounds.x + graphBounds.width - 1, pressX2);
                pressY2 = Math.min(graphBounds.y + graphBounds.height - 1, pressY2);
                // ensure drag selection is limited to graph area
                x = Math.max(graphBounds.x + 1, x);
                y = Math.max(graphBounds.y + 1, y);
                x = Math.min(graphBounds.x + graphBounds.width - 1, x);
                y = Math.min(graphBounds.y + graphBounds.height - 1, y);
                selectionBox = new Rectangle();
                selectionBox.x = Math.min(pressX2, x);
                selectionBox.y = Math.min(pressY2, y);
                selectionBox.width = Math.abs(pressX2 - x);
                selectionBox.height = Math.abs(pressY2 - y);
                if(selectionBox.width < 3 || selectionBox.height < 3)
                    selectionBox = null;
				chart.repaint();
            }
			break;
		}
	}

    /**
     * Handle mouse events with range axis adjuster.
     */
    void handleAdjusterEvent(AWTEvent event) {

        // withinRange means on the bar, with a little slack along its length; withinUpperBounds
        // and withinLowerBounds mark a few pixels at either end, where dragging resizes instead of
        // panning.
        boolean withinRange = false, withinLowerBounds = false,
                withinUpperBounds = false;
        // 3 = vertical adjuster (y range), 1 = horizontal adjuster (x range)
        int adjuster = -1;

        int x = ((MouseEvent) event).getX();
        int y = ((MouseEvent) event).getY();

        // determine location of drag and set cursor if within bounds of adjuster
        Rectangle rect = adjusterBounds[RIGHT];
        // On the vertical bar, the on-bar test reaches 3 px above and 1 px below it; the upper-end
        // zone runs from 1 px above to 3 px below its top, and the lower-end zone from 3 px above
        // to 1 px below its bottom.
        if(chart.isRangeAdjusterOn(RIGHT) && rect != null) {
            withinRange = x >= rect.x && x <= rect.x + rect.width; // restrict to axis origin
            withinRange = withinRange &&
                          y >= rect.y - 3 && y <= rect.y + rect.height + 1;
            withinUpperBounds = y >= rect.y - 1 && y <= rect.y + 3;
            withinUpperBounds = withinUpperBounds && x >= rect.x &&
                                x <= rect.x + rect.width;
            withinLowerBounds = y >= rect.y + rect.height - 3 &&
                                y <= rect.y + rect.height + 1;
            withinLowerBounds = withinLowerBounds && x >= rect.x &&
                                x <= rect.x + rect.width;

            if(withinRange || withinLowerBounds || withinUpperBounds)
                adjuster = 3;
        }

        if(adjuster == -1 && chart.isRangeAdjusterOn(BOTTOM) &&
           rect != null) {
            // The horizontal bar is tested only when the vertical one missed; its low end is the
            // left end and its high end the right end.
            rect = adjusterBounds[BOTTOM];
            withinRange = y >= rect.y && y <= rect.y + rect.height; // restrict to axis origin
            withinRange = withinRange &&
                          x >= rect.x - 1 && x <= rect.x + rect.width + 1;
            withinLowerBounds = x >= rect.x - 1 && x <= rect.x + 2;
            withinLowerBounds = withinLowerBounds && y >= rect.y &&
                                y <= rect.y + rect.height;
            withinUpperBounds = x >= rect.x + rect.width - 3 &&
                                x <= rect.x + rect.width + 1;
            withinUpperBounds = withinUpperBounds && y >= rect.y &&
                                y <= rect.y + rect.height;

            if(withinRange || withinUpperBounds || withinLowerBounds)
                adjuster = 1;
        }

        // Cursor: a resize cursor over either end of the bar and a hand over its middle; nothing
        // is set anywhere else.
        if(withinUpperBounds || withinLowerBounds) {
            if(withinRange) { // within bar
                if(adjuster == 3)
                    chart.setNewCursor(Renderer.RESIZE_CURSOR);
                else if(adjuster == 1)
                    chart.setNewCursor(Renderer.RESIZE_HOR_CURSOR);
            }
        }
        else if(withinRange)
            chart.setNewCursor(Renderer.HAND_CURSOR);

        switch(event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            // A press sets the drag mode from the hit zones and records which bar and the starting
            // coordinate along it. On a short bar both end zones can hit; then both edge flags are
            // set and the drag code acts on the high edge.
            dragLowEdge = withinLowerBounds && withinRange;
            dragHighEdge = withinUpperBounds && withinRange;
            dragBody = withinRange && !withinLowerBounds && !withinUpperBounds;
            dragAdjuster = adjuster;
            dragAnchor = y;
            if(dragAdjuster == 1)
                dragAnchor = x;
            long currentTime = System.currentTimeMillis();
            // A double press on the bar's middle resets just that axis to its full range.
            if(withinRange && !withinLowerBounds && !withinUpperBounds &&
               currentTime - lastPressTime < DOUBLE_CLICK_TIME) { // if reset on range
                if(adjuster == 3) {
                    chart.setYCurrentUpperRange(chart.getYUpperRange());
                    chart.setYCurrentLowerRange(chart.getYLowerRange());
                }
                else if(adjuster == 1) {
                    chart.setXCurrentUpperRange(chart.getXUpperRange());
                    chart.setXCurrentLowerRange(chart.getXLowerRange());
                }
            }
			chart.repaint();
            break;
        case MouseEvent.MOUSE_RELEASED:
            // Release clears the drag mode but keeps dragAdjuster and dragAnchor.
            dragBody = false;
            dragHighEdge = false;
            dragLowEdge = false;
			chart.repaint();
            break;
        case MouseEvent.MOUSE_DRAGGED:
            int position = ((MouseEvent) event).getY();
            if(dragAdjuster == 1)
                position = ((MouseEvent) event).getX();

            // Drags are measured against graphBounds. On the vertical bar an edge follows the
            // mouse as a share from the bottom: graph top 50, height 200 and mouse at 100 give
            // 0.75, so with full 0..100 that bound moves to 75, within setRangeBounds' limits.
            rect = graphBounds;
            if(dragAdjuster == 3) {
                if(dragHighEdge) {
                    chart.setNewCursor(Renderer.RESIZE_CURSOR);
                    position -= rect.y;
                    double pctY = 1 - (double) position / (double) rect.height;
                    setRangeBounds(3, pctY, 0);
                }
                else if(dragLowEdge) {
                    chart.setNewCursor(Renderer.RESIZE_CURSOR);
                    position -= rect.y;
                    double pctY = 1 - (double) position / (double) rect.height;
                    setRangeBounds(3, 0, pctY);
                }
                else if(dragBody) {
                    chart.setNewCursor(Renderer.HAND_CURSOR);
                    // A body drag pans by the movement since the last event, upward counting
                    // positive, and moves the anchor so each event applies only its own step.
                    double deltaY = dragAnchor - position;
                    double pctY = deltaY / (double) rect.height;
                    panRange(3, pctY);
                    dragAnchor = position;
                }
            }
            else if(dragAdjuster == 1) {
                // Horizontal edges use the share from the graph's left edge, and a body drag pans
                // by rightward movement.
                if(dragHighEdge) {
                    chart.setNewCursor(Renderer.RESIZE_HOR_CURSOR);
                    position -= rect.x;
                    double pctX = (double) position / (double) rect.width;
                    setRangeBounds(1, pctX, 0);
                }
                else if(dragLowEdge) {
                    chart.setNewCursor(Renderer.RESIZE_HOR_CURSOR);
                    position -= rect.x;
                    double pctX = (double) position / (double) rect.width;
                    setRangeBounds(1, 0, pctX);
                }
                else if(dragBody) {
                    chart.setNewCursor(Renderer.HAND_CURSOR);
                    double deltaX = position - dragAnchor;
                    double pctX = deltaX / (double) rect.width;
                    panRange(1, pctX);
                    dragAnchor = position;
                }
            }
			chart.repaint();
            break;
        }
    }

    /**
     * Handle grid inset moving that occurs when an inset is activated and
     * pressed.
     */
    void handleGridInsetEvent(AWTEvent event) {
        // Graph edges as last laid out, with the 3D depth taken off the left and bottom when 3D
        // display is on.
        int graphTop = 0, graphLeft = 0, graphRight = 0, graphBottom = 0;
        if(graphBounds != null) {
            graphTop = graphBounds.y;
            graphLeft = graphBounds.x - (display3dOn ? depth3dPoint.x : 0);
            graphRight = graphBounds.x + graphBounds.width;
            graphBottom = graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0);
        }

        long currentTime = System.currentTimeMillis();
        int x = ((MouseEvent) event).getX();
        int y = ((MouseEvent) event).getY();

        Insets manualInsets = chart.getGraphInsets();
        switch(event.getID()) {
		case MouseEvent.MOUSE_PRESSED:
            // A double press while an edge is active sets that inset back to -1, returning the
            // side to automatic layout.
            pressX = x; pressY = y;
            if(gridInsetIndex >= 0 &&
               currentTime - lastPressTime < DOUBLE_CLICK_TIME) { // if reset
                switch(gridInsetIndex) {
                case LEFT: manualInsets.left = -1; break;
                case RIGHT: manualInsets.right = -1; break;
                case TOP: manualInsets.top = -1; break;
                case BOTTOM: manualInsets.bottom = -1; break;
                }
            }
            break;
        // Edges are tried top, left, bottom, right, so a corner belongs to top or left. Moving
        // away from all of them clears the active edge, which lets handleZoomEvent act again.
        case MouseEvent.MOUSE_MOVED:
            // Hovering within about 4 px of an enabled edge activates it.
            if(chart.isGridAdjustmentOn(TOP) &&
               (x >= graphLeft) && (x <= graphRight) &&
               y >= graphTop - 1 && y <= graphTop + 3) {
                chart.setNewCursor(Renderer.GRID_CURSOR_VERT);
                gridInsetIndex = TOP;
            }
            else if(chart.isGridAdjustmentOn(LEFT) &&
                    x >= graphLeft - 1 && x <= graphLeft + 3 &&
                    y >= graphTop && y <= graphBottom) {
                chart.setNewCursor(Renderer.GRID_CURSOR_HORZ);
                gridInsetIndex = LEFT;
            }
            else if(chart.isGridAdjustmentOn(BOTTOM) &&
                    x >= graphLeft && (x <= graphRight) &&
                    y >= graphBottom - 3 && y <= graphBottom + 1) {
                chart.setNewCursor(Renderer.GRID_CURSOR_VERT);
                gridInsetIndex = BOTTOM;
            }
            else if(chart.isGridAdjustmentOn(RIGHT) &&
                    x >= graphRight - 3 && x <= graphRight + 1 &&
                    y >= graphTop && y <= graphBottom) {
                chart.setNewCursor(Renderer.GRID_CURSOR_HORZ);
                gridInsetIndex = RIGHT;
            }
            else {
                gridInsetIndex = -1;
            }
            break;
		case MouseEvent.MOUSE_DRAGGED:

            // determine grid offset on 3D chart
            int deltaX = 0, deltaY = 0;
            // On a 3D chart the left inset adds the depth's x and the bottom inset subtracts its
            // y.
            if(display3dOn) {
                deltaX = depth3dPoint.x;
                deltaY = depth3dPoint.y;
            }

            if(gridInsetIndex < 0) break;
            Dimension maxsize = chart.getSize();
            // Insets are measured from the chart's outer edges: left is the mouse x, right the
            // chart width minus x, top the mouse y and bottom the height minus y. Each is clamped
            // to stay 5 px short of the opposite graph edge; a chart 600 wide with the right edge
            // dragged to x 550 gives a right inset of 50.
            switch(gridInsetIndex) {
            case LEFT:
                manualInsets.left = Math.max(0, x) + deltaX;
                if(graphBounds != null)
                    manualInsets.left = Math.min(manualInsets.left, graphBounds.x + graphBounds.width - 5);
                chart.setNewCursor(Renderer.GRID_CURSOR_HORZ);
                break;
            case RIGHT:
                manualInsets.right = Math.max(maxsize.width - x, 0);
                if(graphBounds != null)
                    manualInsets.right = Math.min(manualInsets.right, maxsize.width - graphBounds.x - 5);
                chart.setNewCursor(Renderer.GRID_CURSOR_HORZ);
                break;
            case TOP:
                manualInsets.top = Math.max(y, 0);
                if(graphBounds != null)
                    manualInsets.top = Math.min(manualInsets.top, graphBounds.y + graphBounds.height - 5);
                chart.setNewCursor(Renderer.GRID_CURSOR_VERT);
                break;
            case BOTTOM:
                manualInsets.bottom = Math.max(maxsize.height - y, 0) - deltaY;
                if(graphBounds != null)
                    manualInsets.bottom = Math.min(manualInsets.bottom, maxsize.height - graphBounds.y - 5);
                chart.setNewCursor(Renderer.GRID_CURSOR_VERT);
                break;
            }
			chart.repaint();
			break;
		}
        // Insets are written back after every event type, including moves that change nothing;
        // calculateGraphBounds reads them on the next layout.
        chart.setGraphInsets(manualInsets.top, manualInsets.left,
                             manualInsets.bottom, manualInsets.right);
	}

    /**
     * Converts proportions on a given axis to actual values to use for the
     * current range.
     *
     * @param axis   1 for the x range, 3 for the y range
     * @param minPct proportion of the full range for the current upper bound,
     *               ignored if 0
     * @param maxPct proportion of the full range for the current lower bound,
     *               ignored if 0
     */
    private void setRangeBounds(int axis, double minPct, double maxPct) {
        // A share of exactly 0 counts as not given, so a call changes only the bounds whose share
        // is non-zero. The new bound is the full lower plus share times the full span: full 0..100
        // and 0.3 give 30.
        if(axis == 3) { // y range
            // upper bound
            if(minPct != 0) {
                double newBound = chart.getYLowerRange() + minPct * (chart.getYUpperRange() - chart.getYLowerRange());
                // With an ascending full range, a new upper bound is taken only if it stays above
                // the current lower, then capped at the full upper: full 0..100, current 20..60
                // and share 0.1 give 10, which is refused. A descending full range mirrors every
                // comparison.
                if(chart.getYUpperRange() >= chart.getYLowerRange()) {
                    if(newBound > chart.getYCurrentLowerRange())
                        chart.setYCurrentUpperRange(newBound);
                    chart.setYCurrentUpperRange(Math.min(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
                }
                else if(chart.getYUpperRange() < chart.getYLowerRange()) {
                    if(newBound < chart.getYCurrentLowerRange())
                        chart.setYCurrentUpperRange(newBound);
                    chart.setYCurrentUpperRange(Math.max(chart.getYCurrentUpperRange(), chart.getYUpperRange()));
                }
            }
            // lower bound
            if(maxPct != 0) {
                // The lower bound follows the same rule: taken only if below the current upper,
                // then floored at the full lower.
                double newBound = chart.getYLowerRange() + maxPct * (chart.getYUpperRange() - chart.getYLowerRange());
                if(chart.getYUpperRange() >= chart.getYLowerRange()) {
                    if(newBound < chart.getYCurrentUpperRange())
                        chart.setYCurrentLowerRange(newBound);
                    chart.setYCurrentLowerRange(Math.max(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
                }
                else if(chart.getYUpperRange() < chart.getYLowerRange()) {
                    if(newBound > chart.getYCurrentUpperRange())
                        chart.setYCurrentLowerRange(newBound);
                    chart.setYCurrentLowerRange(Math.min(chart.getYCurrentLowerRange(), chart.getYLowerRange()));
                }
            }
        }
        else if(axis == 1) { // x range
            // upper bound
            if(minPct != 0) {
                // The x range repeats the y rules with its own bounds.
                double newBound = chart.getXLowerRange() + minPct * (chart.getXUpperRange() - chart.getXLowerRange());
                if(chart.getXUpperRange() >= chart.getXLowerRange()) {
                    if(newBound > chart.getXCurrentLowerRange())
                        chart.setXCurrentUpperRange(newBound);
                    chart.setXCurrentUpperRange(Math.min(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
                }
                else if(chart.getXUpperRange() < chart.getXLowerRange()) {
                    if(newBound < chart.getXCurrentLowerRange())
                        chart.setXCurrentUpperRange(newBound);
                    chart.setXCurrentUpperRange(Math.max(chart.getXCurrentUpperRange(), chart.getXUpperRange()));
                }
            }
            // lower bound
            if(maxPct != 0) {
                double newBound = chart.getXLowerRange() + maxPct * (chart.getXUpperRange() - chart.getXLowerRange());
                if(chart.getXUpperRange() >= chart.getXLowerRange()) {
                    if(newBound < chart.getXCurrentUpperRange())
                        chart.setXCurrentLowerRange(newBound);
                    chart.setXCurrentLowerRange(Math.max(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
                }
                else if(chart.getXUpperRange() < chart.getXLowerRange()) {
                    if(newBound > chart.getXCurrentUpperRange())
                        chart.setXCurrentLowerRange(newBound);
                    chart.setXCurrentLowerRange(Math.min(chart.getXCurrentLowerRange(), chart.getXLowerRange()));
                }
            }
        }
    }

    /**
     * Pans the current min and max ranges by the given proportion of the full
     * range.
     *
     * @param axis    1 for the x range, 3 for the y range
     * @param moveNum proportion of the full range to move by
     */
    private void panRange(int axis, double moveNum) {
        // check min constraint
        if(axis == 3) {
            // The shift is the share times the full span, cut so the window stays within the full
            // range: full 0..100, current 70..90 and share 0.2 ask for 20 but get 10, ending at
            // 80..100. Downward shifts are cut at the full lower bound the same way, and a
            // descending full range mirrors the signs.
            double moveYNum = moveNum * (chart.getYUpperRange() - chart.getYLowerRange());
            if(chart.getYUpperRange() >= chart.getYLowerRange()) {
                if(moveYNum >= 0) // compensate for max
                    moveYNum = Math.min(chart.getYUpperRange() - chart.getYCurrentUpperRange(), moveYNum);
                else if(chart.getYCurrentLowerRange() + moveYNum < chart.getYLowerRange())
                    moveYNum = chart.getYLowerRange() - chart.getYCurrentLowerRange();
            }
            else if(chart.getYUpperRange() < chart.getYLowerRange()) {
                if(moveYNum <= 0) // compensate for max
                    moveYNum = Math.max(chart.getYUpperRange() - chart.getYCurrentUpperRange(), moveYNum);
                else if(chart.getYCurrentLowerRange() + moveYNum > chart.getYLowerRange())
                    moveYNum = chart.getYLowerRange() - chart.getYCurrentLowerRange();
            }

            // Both ends are moved by the same amount.
            chart.setYCurrentUpperRange(chart.getYCurrentUpperRange() + moveYNum);
            chart.setYCurrentLowerRange(chart.getYCurrentLowerRange() + moveYNum);
        }
        else if(axis == 1) {
            // x follows the y rules with its own bounds.
            double moveXNum = moveNum * (chart.getXUpperRange() - chart.getXLowerRange());
            if(chart.getXUpperRange() >= chart.getXLowerRange()) {
                if(moveXNum >= 0) // compensate for max
                    moveXNum = Math.min(chart.getXUpperRange() - chart.getXCurrentUpperRange(), moveXNum);
                else if(chart.getXCurrentLowerRange() + moveXNum < chart.getXLowerRange())
                    moveXNum = chart.getXLowerRange() - chart.getXCurrentLowerRange();
            }
            else if(chart.getXUpperRange() < chart.getXLowerRange()) {
                if(moveXNum <= 0) // compensate for max
                    moveXNum = Math.max(chart.getXUpperRange() - chart.getXCurrentUpperRange(), moveXNum);
                else if(chart.getXCurrentLowerRange() + moveXNum > chart.getXLowerRange())
                    moveXNum = chart.getXLowerRange() - chart.getXCurrentLowerRange();
            }

            chart.setXCurrentUpperRange(chart.getXCurrentUpperRange() + moveXNum);
            chart.setXCurrentLowerRange(chart.getXCurrentLowerRange() + moveXNum);
        }
    }

    /**
     * Determine if any floating labels are enabled for the given series.
     *
     * @return true if a floating label is enabled for this series
     */
    protected boolean isAnyFloatingLabelsOn(int series) {

        // True if value labels, sample labels or series labels are on with a style that puts them
        // in the floating label.
        int labelStyle = chart.getValueLabelStyle();
        int plotLabelStyle = chart.getPlotLabelStyle();
        int seriesLabelStyle = chart.getSeriesLabelStyle();
        boolean xOn = chart.isXValueLabelsOn(series);
        boolean yOn = chart.isYValueLabelsOn(series);
        boolean plotOn = chart.isSampleLabelsOn();
        boolean legendOn = chart.isSeriesLabelsOn();

        // Plot labels also float in BELOW_AND_FLOATING, which shows them under the axis as well.
        boolean drawXY = (xOn || yOn) && labelStyle == PlotterChart.FLOATING;
        boolean drawPlots = plotOn && (plotLabelStyle == PlotterChart.FLOATING || plotLabelStyle == PlotterChart.BELOW_AND_FLOATING);
        boolean drawSeries = legendOn && seriesLabelStyle == PlotterChart.FLOATING;
        return drawXY || drawPlots || drawSeries;
    }

    /**
     * Various positionings options
     */
    public static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;
    // nice step intervals
    private final double[] niceMultipliers = {1, 2, 2.5, 5};

    /**
     * The chart whose data, ranges, label settings and insets every method here reads, and whose
     * current ranges and insets the event handlers change.
     */
    protected PlotterChart chart;

    /*
    * Keeps track of the most recent location of the mouse press that
    * activated the selection box.
    */
    private int pressX, pressY;

    /*
    * Most recent bounds of display area that graph is drawn to
    */
    private Rectangle graphBounds;
    /**
     * Set by calculateChartData; toScreenPoint uses it for x when the plot grid is not a
     * PlotterGrid.
     */
    Rectangle dataBounds;

    // values assigned for movement of range adjuster bars
    private boolean dragLowEdge, dragHighEdge, dragBody;
    /**
     * Last mouse coordinate along the dragged bar: y for the vertical bar, x for the horizontal
     * one.
     */
    private int dragAnchor;
    /**
     * 3 for the vertical (y) bar, 1 for the horizontal (x) bar and -1 for none; set on each press
     * and kept until the next one.
     */
    private int dragAdjuster;
    /**
     * Hit rectangles of the adjuster bars, indexed by side; drawRangeAxes fills them at paint time
     * and handleAdjusterEvent reads them.
     */
    private Rectangle adjusterBounds[];

    /*
    * Bounds of the selection box dragged out by the user on the graph, used
    * to zoom the display.
    */
    private Rectangle selectionBox;
    /**
     * True from a click on the zoom-out button until release; it blocks selection boxes and is
     * passed to paintBox for the button.
     */
    private boolean zoomActive;

    /**
     * Active grid edge (LEFT, RIGHT, TOP or BOTTOM) or -1 for none.
     */
    private int gridInsetIndex;
    /**
     * Time of the previous press in milliseconds, compared against DOUBLE_CLICK_TIME by all three
     * handlers and against 100 ms before a selection box zooms.
     */
    long lastPressTime;

}
