/*
 * Draws pie charts and answers hit tests on them. With one series, all samples share a single pie;
 * with any other series count, each sample gets its own pie whose slices are the series values,
 * and the pies sit in a grid of square cells. renderData calls drawPies, which lays out the cells
 * and runs drawPie for each pie. drawPie fixes that pie's centre, width and slice angles in shared
 * arrays, and the label painters, getSampleCenter, getSlicePolygon, checkSelection and
 * handlePieRotation later read those arrays. Slice angles are in degrees with 90 at the top,
 * decreasing clockwise, plus a per-pie rotation offset that mouse drags change. The constructor or
 * checkDataIntegrity must size the arrays for the current counts, and a draw must run before
 * labels or hit tests read them.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The PieChartRenderer class renders a data set using the PieChart format.
 *
 * @see com.bridalix.chart.PieChart
 * @see com.bridalix.chart.ChartRenderer
 * @see com.bridalix.chart.Chart
 */
public class PieChartRenderer extends ChartRenderer {
    

    /**
     * Values compared with chart.getSelectionStyle(). With TRIANGLE, drawSelectionMarker fills a
     * darker copy of the slice at 70% size. With CIRCLE, it paints a small bevelled dot. DETACHED
     * draws no marker; instead the selected slice is pushed outward by the detached distance in
     * drawPie, the label routines and checkSelection.
     */
    public static final int SELECTION_STYLE_TRIANGLE = 0;
    public static final int SELECTION_STYLE_CIRCLE = 1;
    public static final int SELECTION_STYLE_DETACHED = 2;


    
    /**
     * Start angle of each slice in degrees, indexed [series][sample]. With one series, row 0 holds
     * every slice of the single pie. drawPie fills it with 90 plus the pie's rotation offset, so
     * starts lie in (-270, 90]. For non-negative data, a slice's end is at or below its start.
     */
    private double[][] sliceStartAngles;
    
    /**
     * End angle of each slice, indexed like the starts. A slice covers the span from its start
     * down to this value, so with non-negative data ends reach just above -630. That is why the 3D
     * ordering and the hit tests also compare against -270, -450 and -630, not only 90 and -90.
     */
    private double[][] sliceEndAngles;
    
    /**
     * Area of each pie. layoutSampleBounds sets it to the grid cell, and drawPie then shrinks it
     * in place to make room for labels. checkSelection uses the shrunk area to decide which pie a
     * point falls in. It has one entry when there is exactly one series and one per sample
     * otherwise.
     */
    private Rectangle[] sampleBounds;
    
    /**
     * The unshrunk grid cell of each pie. labelOffset, the pointing-label width checks and
     * arrangePointingLabels measure against it rather than against the shrunk sampleBounds.
     */
    private Rectangle[] cellBounds;
    
    /**
     * Centre of each pie as last drawn. drawPie writes it, and every label routine and hit test
     * reads it.
     */
    private Point[] pieCenters;
    
    /**
     * Each pie's full drawn width. Code that reaches the rim multiplies by
     * 0.5.
     */
    private int[] pieWidths;
    
    /**
     * Rotation in degrees added to every slice angle of one pie, one slot per pie.
     * handlePieRotation keeps each value in (-360, 0], and checkDataIntegrity resizes the array to
     * the sample count.
     */
    private double[] rotationOffsets;
    
    /**
     * Pointer angle in degrees, counter-clockwise from the right, at the last applied drag step.
     * NaN makes drags do nothing until the next press.
     */
    private double lastMouseAngle;
    
    /**
     * Pie turned by the current drag. It is 0 whenever there is one series.
     */
    private int rotatingPieIndex;
    
    /**
     * Time of the last mouse press. Drags arriving more than 150 ms later switch
     * chart.fastRenderingOn off.
     */
    private long lastDragTime;
    
    /**
     * Horizontal gap in pixels between the pie rim and the pointing labels: half the spare cell
     * width minus the widest label. Only one value is kept, so it holds the figure from the most
     * recently drawn pie. Example: a cell 400 wide, a pie 220 wide and a widest label of 60 give
     * (400 - 220) / 2 - 60 = 30.
     */
    private int labelOffset;
    
    /**
     * Height over width of the most recently drawn pie, below 1 in 3D mode. arrangePointingLabels
     * uses it to estimate the pie's height, since only the width is stored per pie.
     */
    private double aspectRatio;
    
    private static final int LABEL_STYLE_NONE = 0;
    
    private static final int LABEL_STYLE_OUTSIDE = 1;
    
    private static final int LABEL_STYLE_BESIDE = 2;
    
    private static final int LABEL_STYLE_INSIDE = 3;
    
    /**
     * The chart whose data, label styles, colours and flags this renderer reads. The constructor
     * sets it, and the renderer also writes the chart's needRender and fastRenderingOn flags.
     */
    PieChart chart = null;

    
    /**
     * Constructs a new PieChartRenderer object.
     */
    public PieChartRenderer(PieChart chart) {
        super(chart);
        
        // The legend and the grid and legend renderers are copied from the chart into inherited
        // fields; calculateGraphBounds and checkSelection use the legend renderer.
        this.chart = chart;
        legend = chart.legend;
        gridRenderer = chart.gridRenderer;
        legendRenderer = chart.legendRenderer;
        
        int series = chart.getSeriesCount();
        int samples = chart.getSampleCount();
        sliceStartAngles = new double[series][samples];
        sliceEndAngles = new double[series][samples];
        
        // Exactly one series gives one pie. Any other count, zero included, gives one pie per
        // sample.
        sampleBounds = new Rectangle[series != 1 ? samples : 1];
        cellBounds = new Rectangle[series != 1 ? samples : 1];
        pieCenters = new Point[sampleBounds.length];
        pieWidths = new int[sampleBounds.length];
        // Every entry gets an object up front so drawPie and layoutSampleBounds can write into it
        // directly.
        for (int i = 0; i < sampleBounds.length; i++) {
            sampleBounds[i] = new Rectangle();
            cellBounds[i] = new Rectangle();
            pieCenters[i] = new Point();
        }
        
        // Only one slot here; checkDataIntegrity widens it to one slot per sample and keeps this
        // value in slot 0.
        rotationOffsets = new double[1];
    }
    
    /**
     * Returns a point on the slice's bisector at 30% of the pie width from the centre, which is
     * 60% of the radius, moved further out by the selection detach. It returns null when the pie
     * has no centre or the point falls outside the graph bounds. The pie index uses the same
     * one-pie or pie-per-sample rule as the constructor.
     */
    protected Point getSampleCenter(int sampleIndex, int seriesIndex) {
        Point retval = new Point();
        
        int seriesCount = getSeriesCount();
        Point center = pieCenters[seriesCount <= 1 ? 0 : sampleIndex];
        if (center == null) return null;
        double start = sliceStartAngles[seriesIndex][sampleIndex];
        double end = sliceEndAngles[seriesIndex][sampleIndex];
        // Screen y grows downward, so the negated mid-angle makes the cos and sin below land
        // correctly. A slice from 90 to 0 gives -45, which points up and to the right.
        double angle = -(start + end) / 2;
        double factor = 1;
        int pieWidth = pieWidths[seriesCount != 1 ? sampleIndex : 0];
        double displacement = 0;
        // Only a selected slice that is not the whole circle moves, and only in DETACHED style.
        // The shift is half the pie width times the detached distance: width 200 and distance 0.2
        // give 20 pixels.
        if (chart.isSelected(seriesIndex, sampleIndex) && start - end < 360)
            displacement = chart.getSelectionStyle() == SELECTION_STYLE_DETACHED
                    ? pieWidth * chart.getDetachedDistance() / 2 : 0;
        
        // In 3D the pie is drawn flattened, so y offsets are scaled by (width - yDepth) / width,
        // where yDepth = width * angle / 90. Width 200 at angle 30 gives yDepth 67 and a factor of
        // 0.665.
        if (display3dOn) {
            int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
            factor = (double) (pieWidth - yDepth) / pieWidth;
        }
        
        double radian = angle * (Math.PI / 180);
        retval.x = center.x + (int) Math.round(
                Math.cos(radian) * pieWidth * 0.3 + Math.cos(radian) * displacement);
        retval.y = center.y + (int) Math.round(
                (Math.sin(radian) * pieWidth * 0.3 + Math.sin(radian) * displacement)
                * factor);
        
        return chart.getGraphBounds().contains(retval) ? retval : null;
    }
    
    /**
     * Builds a polygon outlining one slice. Points go in this order: the apex, the rim at the
     * start, rim points every 5 degrees, and the exact end. The offset comes only from
     * chart.getDetachedSlice as a fraction of the radius: the apex sits at radius * displacement
     * and the rim at radius * (1 + displacement). Width 200 with 0.2 puts the apex 20 pixels and
     * the rim 120 pixels from the centre. In 3D, y is flattened the same way as in
     * getSampleCenter.
     */
    public Polygon getSlicePolygon(int series, int sample) {
        Polygon polygon = new Polygon();
        int sampleIndex = 0;
        double start = sliceStartAngles[0][sample];
        double end = sliceEndAngles[0][sample];
        double displacement;
        // With one series, sample names a slice of pie 0. Otherwise sample names the pie and
        // series names the slice within it.
        if (getSeriesCount() == 1) {
            displacement = chart.getDetachedSlice(0, sample);
        }
        else {
            displacement = chart.getDetachedSlice(series, sample);
            sampleIndex = sample;
            start = sliceStartAngles[series][sampleIndex];
            end = sliceEndAngles[series][sampleIndex];
        }
        
        // Negating puts start below end, so the loop below walks upward and the angles follow the
        // screen convention used by the other geometry here.
        start = -start;
        end = -end;
        int pieWidth = pieWidths[sampleIndex];
        Point center = new Point();
        center.x = pieCenters[sampleIndex].x;
        center.y = pieCenters[sampleIndex].y;
        
        double factor = 1;
        if (display3dOn) {
            int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
            factor = (double) (pieWidth - yDepth) / pieWidth;
        }
        
        double radian = (start + end) * (Math.PI / 180) / 2;
        int x = center.x + (int) Math.round(Math.cos(radian) * pieWidth * 0.5 * displacement);
        int y = center.y + (int) Math.round(Math.sin(radian) * pieWidth * 0.5
                * displacement * factor);
        polygon.addPoint(x, y);
        radian = start * (Math.PI / 180);
        x = center.x + (int) Math.round(Math.cos(radian) * pieWidth * 0.5 * (1 + displacement));
        y = center.y + (int) Math.round(Math.sin(radian) * pieWidth * 0.5 * (1 + displacement)
                * factor);
        polygon.addPoint(x, y);
        // A 90-degree slice produces the apex, the start point, 17 intermediate rim points and the
        // end point.
        for (double i = start + 5; i < end; i += 5) {
            radian = i * (Math.PI / 180);
            x = center.x + (int) Math.round(Math.cos(radian) * pieWidth * 0.5 * (1 + displacement));
            y = center.y + (int) Math.round(Math.sin(radian) * pieWidth * 0.5 * (1 + displacement)
                    * factor);
            polygon.addPoint(x, y);
        }
        radian = end * (Math.PI / 180);
        x = center.x + (int) Math.round(Math.cos(radian) * pieWidth * 0.5 * (1 + displacement));
        y = center.y + (int) Math.round(Math.sin(radian) * pieWidth * 0.5 * (1 + displacement)
                * factor);
        polygon.addPoint(x, y);
        
        return polygon;
    }
    
    /**
     * Shrinks graphBounds in place. The legend renderer takes its share first, then the title
     * height comes off the top, and then user insets override edges. It also refreshes
     * display3dOn, which every geometry routine here reads, so it runs at the start of each draw.
     */
    protected void calculateGraphBounds(Rectangle graphBounds) {
        Dimension dim = chart.getSize();
        
        legendRenderer.calculateGraphBounds(legend, graphBounds);
        
        // Pick up the 3D mode
        display3dOn = chart.is3DModeOn();
        
        // Reserve space for the title
        if (chart.isTitleOn()) {
            FontMetrics fm = getFontMetrics(getFont("titleFont"));
            Dimension d = getLabelSize(chart.getTitle(), fm);
            graphBounds.y += d.height;
            graphBounds.height -= d.height;
        }
        
        // Reserve space using a user-defined inset
        Insets insets = chart.getGraphInsets();
        // An inset of -1 keeps the computed edge. Top and left are absolute coordinates that keep
        // the opposite edge where it was. Bottom and right are distances from the chart's size:
        // height 400, y 50 and a bottom inset of 30 give a height of 400 - 30 - 50 = 320.
        if (insets != null) {
            int offrEdge;
            if (insets.top != -1) {
                offrEdge = graphBounds.y + graphBounds.height;
                graphBounds.y = insets.top;
                graphBounds.height = offrEdge - graphBounds.y;
            }
            if (insets.left != -1) {
                offrEdge = graphBounds.x + graphBounds.width;
                graphBounds.x = insets.left;
                graphBounds.width = offrEdge - graphBounds.x;
            }
            if (insets.bottom != -1) {
                graphBounds.height = dim.height - insets.bottom - graphBounds.y;
            }
            if (insets.right != -1) {
                graphBounds.width = dim.width - insets.right - graphBounds.x;
            }
        }
    }
    
    /**
     * Passes true as the second argument of the inherited render unless servlet mode is on.
     */
    public void render(Graphics g) {
        render(g, !chart.isServletModeOn());
    }
    
    /**
     * Reallocates the per-slice and per-pie arrays for the current series and sample counts. Old
     * angles, centres and bounds are discarded, so labels and hit tests have nothing useful until
     * the next draw.
     */
    protected void checkDataIntegrity() {
        int series = chart.getSeriesCount();
        int samples = chart.getSampleCount();
        sliceStartAngles = new double[series][samples];
        sliceEndAngles = new double[series][samples];
        sampleBounds = new Rectangle[series != 1 ? samples : 1];
        cellBounds = new Rectangle[series != 1 ? samples : 1];
        pieCenters = new Point[sampleBounds.length];
        pieWidths = new int[sampleBounds.length];
        for (int i = 0; i < sampleBounds.length; i++) {
            sampleBounds[i] = new Rectangle();
            cellBounds[i] = new Rectangle();
            pieCenters[i] = new Point();
        }
        
        // Rotation offsets are copied across so existing turns survive a data change. New pies
        // start at 0 and surplus offsets are dropped: one offset of -40 with 3 samples becomes
        // [-40, 0, 0].
        if (rotationOffsets != null && samples != rotationOffsets.length) {
            double[] tmp_rotationOffsets = new double[samples];
            int length = Math.min(samples, rotationOffsets.length);
            System.arraycopy(rotationOffsets, 0, tmp_rotationOffsets, 0, length);
            rotationOffsets = tmp_rotationOffsets;
        }
    }
    
    /**
     * Pies are drawn before labels because the label pass reads the centres, widths and angles
     * that drawPie stores.
     */
    protected void renderData(Graphics g, Rectangle graphBounds, Rectangle dataBounds) {
        drawPies(g, graphBounds);
        drawInsideLabels(g);
    }
    
    /**
     * Nothing is precomputed here. Slice angles depend on each pie's final size and rotation, and
     * drawPie works them out while drawing.
     */
    protected void calculateChartData(Rectangle graphBounds, Rectangle dataBounds) {
    }
    
    private void drawPies(Graphics g, Rectangle graphBounds) {
        Rectangle pieGraphBounds = new Rectangle(10, 10, chart.getSize().width - 20,
                chart.getSize().height - 20);
        
        // Running calculateGraphBounds on a fresh rectangle refreshes display3dOn before any pie
        // is drawn. The pies themselves are laid out in the graphBounds passed in.
        calculateGraphBounds(pieGraphBounds);
        
        int series = getSeriesCount();
        if (series != 1) {
            int samples = getSampleCount();
            layoutSampleBounds(graphBounds, samples);
            // Each pie gathers the value of every series at sample i, so its slices are the
            // series.
            for (int i = 0; i < samples; i++) {
                double[] data = new double[series];
                for (int j = 0; j < series; j++) {
                    data[j] = chart.getSampleValue(j, i);
                }
                drawPie(g, sampleBounds[i], data, i);
            }
        }
        else {
            // With one series, every sample becomes a slice of the single pie in cell 0.
            double[] sampleData = chart.getSampleValues(0);
            layoutSampleBounds(graphBounds, 1);
            // A single series is drawn as one pie
            drawPie(g, sampleBounds[0], sampleData, 0);
        }
    }
    
    /**
     * Tries every grid of columns by rows that has at least one cell per pie and keeps the one
     * with the largest square side, min(width / columns, height / rows). The strict comparison
     * keeps the first best found, with fewest columns first. Example: 600 x 400 with 3 pies gives
     * 133 for 1x3, 200 for 2x2 and 200 for 3x1, so 2x2 wins. If every side comes out 0, the
     * default single row is kept.
     */
    private void layoutSampleBounds(Rectangle graphBounds, int samples) {
        int maxSize = 0;
        int bestWidth = samples;
        int bestHeight = 1;
        for (int width = 1; width <= samples; width++) {
            for (int height = 1; height <= samples; height++) {
                if (width * height < samples) continue;
                int size = Math.min(graphBounds.width / width, graphBounds.height / height);
                if (size > maxSize) {
                    maxSize = size;
                    bestWidth = width;
                    bestHeight = height;
                }
            }
        }
        
        // Cells are filled row by row, and cells beyond the pie count are left unused.
        int count = 0;
        for (int y = 0; y < bestHeight; y++) {
            for (int x = 0; x < bestWidth; x++) {
                if (count < samples) {
                    Rectangle rect = cellBounds[count];
                    rect.width = graphBounds.width / bestWidth;
                    rect.height = graphBounds.height / bestHeight;
                    rect.x = graphBounds.x + rect.width * x;
                    rect.y = graphBounds.y + rect.height * y;
                    // With several pies, each cell loses 5 pixels on every side so neighbouring
                    // pies do not touch.
                    if (samples > 1) {
                        rect.width -= 10;
                        rect.height -= 10;
                        rect.x += 5;
                        rect.y += 5;
                    }
                    // sampleBounds is reset from the cell on every draw because drawPie shrinks it
                    // in place.
                    sampleBounds[count].setBounds(cellBounds[count]);
                    count++;
                }
            }
        }
    }
    
    /**
     * Lays out and paints one pie inside graphBounds, shrinking graphBounds in place, and stores
     * the pie's centre, width and slice angles for the label and hit-test code. sampleIndex is the
     * pie index, and sampleData holds one value per slice. A null or empty area draws nothing and
     * leaves the stored geometry as it was.
     */
    private void drawPie(Graphics g, Rectangle graphBounds, double[] sampleData, int sampleIndex) {
        if (graphBounds == null) return;
        if (graphBounds.width <= 0 || graphBounds.height <= 0) return;
        
        int valueStyle = chart.getValueLabelStyle();
        int seriesStyle = chart.getSeriesLabelStyle();
        int sampleStyle = chart.getSampleLabelStyle();
        int percentStyle = chart.getPercentLabelStyle();
        
        boolean valueOn = chart.isValueLabelsOn();
        boolean sampleOn = chart.isSampleLabelsOn();
        boolean seriesOn = chart.isSeriesLabelsOn();
        boolean percentOn = chart.isPercentLabelsOn();
        
        boolean isBesideLabelsOn = false;
        // Beside (OUTSIDE) and POINTING labels need room around
        // the pie.
        isBesideLabelsOn |= percentOn && percentStyle == OUTSIDE;
        isBesideLabelsOn |= sampleOn && sampleStyle == OUTSIDE;
        isBesideLabelsOn |= seriesOn && seriesStyle == OUTSIDE;
        isBesideLabelsOn |= valueOn && valueStyle == OUTSIDE;
        
        boolean isPointingLabelsOn = false;
        isPointingLabelsOn |= percentOn && percentStyle == POINTING;
        isPointingLabelsOn |= sampleOn && sampleStyle == POINTING;
        isPointingLabelsOn |= seriesOn && seriesStyle == POINTING;
        isPointingLabelsOn |= valueOn && valueStyle == POINTING;
        
        int series = getSeriesCount();
        int samples = getSampleCount();
        int maxLabelWidth = 0;
        int maxLabelHeight = 0;
        double detachedDistance = chart.getDetachedDistance();
        int selectionStyle = chart.getSelectionStyle();
        
        // Room for labels is measured from the widest and tallest OUTSIDE or POINTING label of
        // every slice of every pie, not just this one, so all pies give up the same margins.
        // Missing and NaN samples are not measured.
        if (isBesideLabelsOn || isPointingLabelsOn) {
            Font font = getFont("outsideLabelFont");
            if (isPointingLabelsOn)
                font = getFont("pointingLabelFont");
            FontMetrics fm = getFontMetrics(font);
            for (int i = 0; i < series; i++) {
                for (int j = 0; j < samples; j++) {
                    ChartSample sample;
                    if (series == 1) {
                        sample = chart.getSample(0, j);
                    }
                    else {
                        sample = chart.getSample(i, j);
                    }
                    if (sample == null || sample.value == null) continue;
                    if (sample.value.isNaN()) continue;
                    String str = chart.constructLabel(i, j, OUTSIDE, true, null);
                    if (isPointingLabelsOn)
                        str = chart.constructLabel(i, j, POINTING, true, null);
                    Dimension dim = getLabelSize(str, fm);
                    maxLabelWidth = Math.max(maxLabelWidth, dim.width);
                    maxLabelHeight = Math.max(maxLabelHeight, dim.height);
                }
            }
            // The widest label is removed on both sides. Height is removed only for beside labels
            // without pointing ones, because arrangePointingLabels spreads pointing labels
            // vertically.
            graphBounds.x += maxLabelWidth;
            graphBounds.width -= maxLabelWidth * 2;
            if (isBesideLabelsOn && !isPointingLabelsOn) {
                graphBounds.y += maxLabelHeight;
                graphBounds.height -= maxLabelHeight * 2;
            }
        }
        
        // The pie starts as a circle whose diameter is the smaller side, centred in the shrunk
        // bounds.
        int width = Math.min(graphBounds.width, graphBounds.height);
        int height = width;
        int x = graphBounds.x + graphBounds.width / 2;
        int y = graphBounds.y + graphBounds.height / 2;
        
        Font labelFont = getFont("pieLabelFont");
        // labelfm is later used to place the pie caption. The font falls back to the chart's own
        // font when no pieLabelFont is set.
        if (labelFont == null) labelFont = chart.getFont();
        FontMetrics labelfm = getFontMetrics(labelFont);
        g.setFont(labelFont);
        
        // Fake 3D
        double angle = chart.getAngle();
        double yDepth = chart.getDepth();
        // In 3D the flattened height is width minus width * angle / 90, the side depth is width *
        // depth * angle / 90, and the pie is first widened to the full bounds width. If its top
        // then rises above the bounds, it is rescaled so that top face plus depth fill the bounds
        // height, keeping the first aspect. Example: 300 x 200 bounds, angle 30, depth 0.25: width
        // 200 and height 133 widen to 300 x 200 with depth 25. The top overflows, so height
        // becomes 178, depth 22 and width 268.
        if (display3dOn) {
            height -= (int) Math.round(width * (angle / 90));
            int depth1 = (int) Math.round(width * yDepth * (angle / 90));
            y -= depth1 / 2;
            double factor = (double) graphBounds.width / width;
            int newWidth = (int) Math.round(width * factor);
            int newHeight = (int) Math.round(height * factor);
            int depth2 = (int) Math.round(newWidth * yDepth * (angle / 90));
            int heightWithDepth = newHeight + depth2;
            y = graphBounds.y + graphBounds.height / 2 - depth2 / 2;
            if (y - newHeight / 2 < graphBounds.y) {
                factor = (double) newHeight / heightWithDepth;
                heightWithDepth = graphBounds.height;
                newHeight = (int) Math.round(heightWithDepth * factor);
                depth2 = graphBounds.height - newHeight;
                factor = (double) width / height;
                newWidth = (int) Math.round(newHeight * factor);
                y = graphBounds.y + graphBounds.height / 2 - depth2 / 2;
            }
            width = newWidth;
            height = newHeight;
        }
        // Saved so arrangePointingLabels can rebuild the pie's height from its stored width.
        aspectRatio = (double) height / width;
        
        if (isBesideLabelsOn || isPointingLabelsOn) {
            if (display3dOn) {
                if (!isPointingLabelsOn) {
                    // 3D beside labels: the pie loses an eleventh of its width and keeps its
                    // aspect. If pie, depth and a margin are still taller than the bounds, height
                    // is cut to fit and width follows from aspectRatio.
                    int depth = (int) Math.round(width * yDepth * (angle / 90));
                    
                    // Shrink width
                    width -= width / 11;
                    
                    // Make the height match the new width
                    height = (int) (width * aspectRatio);
                    
                    // Center the chart
                    depth = (int) Math.round(width * yDepth * (angle / 90));
                    if (height + depth + width / 10 > graphBounds.height) {
                        height = graphBounds.height - depth - width / 11;
                        width = (int) (height / aspectRatio);
                        depth = (int) Math.round(width * yDepth * (angle / 90));
                    }
                    // The vertical centre is the middle of the shrunk bounds, raised by half the
                    // depth so that top face and side together are centred.
                    y = sampleBounds[sampleIndex].y
                            + sampleBounds[sampleIndex].height / 2 - depth / 2;
                }
                else {
                    // 3D pointing labels: the cell must hold the pie plus 10% and a label column
                    // on each side. If the cell is narrower, the pie loses the shortfall, but
                    // never more than an eleventh of its width.
                    int neededWidth = (int) (width * 1.1) + maxLabelWidth * 2;
                    if (cellBounds[sampleIndex].width < neededWidth) {
                        // Shrink the pie to make room for the labels
                        int shrinkWidth = Math.min(
                                width / 11,
                                neededWidth - cellBounds[sampleIndex].width);
                        width -= shrinkWidth;
                        height = (int) (width * aspectRatio);
                    }
                }
            }
            else {
                // 2D beside labels cost an eleventh of the width; height is set equal to width
                // afterwards.
                if (!isPointingLabelsOn) {
                    width -= width / 11;
                }
                else {
                    // 2D pointing labels: the cell must hold the pie, both label columns and 70
                    // more pixels, and the pie loses the shortfall, capped at 70. Example: cell
                    // 400, pie 250 and labels 60 need 440, so the pie shrinks by 40 to 210.
                    int neededWidth = Math.min(width, height) + maxLabelWidth * 2 + 70;
                    if (cellBounds[sampleIndex].width < neededWidth) {
                        // Shrink the pie to make room for the labels
                        int shrinkWidth = Math.min(70, neededWidth - cellBounds[sampleIndex].width);
                        width -= shrinkWidth;
                        
                    }
                }
                height = width;
            }
            // Assigned only when beside or pointing labels are on; otherwise it keeps its earlier
            // value.
            labelOffset = (cellBounds[sampleIndex].width - width) / 2 - maxLabelWidth;
        }
        
        // Makes room under the pie for its caption. In 2D the circle shrinks by the caption height
        // and moves up by half of it. In 3D only the height shrinks, and only by as much as
        // caption plus depth would overflow the bounds bottom.
        if (chart.isPieLabelsOn()) {
            Font font = getFont("pieLabelFont");
            FontMetrics fm = getFontMetrics(font);
            String s = chart.getSampleLabel(sampleIndex);
            Dimension dim = getLabelSize(s, fm);
            if (display3dOn) {
                int depth = (int) Math.round(width * yDepth * (angle / 90));
                int fakeHeight = y + height / 2 + dim.height - labelfm.getDescent() + 2;
                fakeHeight += depth;
                if (fakeHeight > graphBounds.y + graphBounds.height) {
                    int overflow = fakeHeight - (graphBounds.y + graphBounds.height);
                    height -= overflow;
                    y -= overflow / 2;
                }
            }
            else {
                height -= dim.height;
                width = height;
                y -= dim.height / 2;
            }
        }
        
        // Store each chart as pieces for future queries of mouse clicks
        pieCenters[sampleIndex].x = x;
        pieCenters[sampleIndex].y = y;
        pieWidths[sampleIndex] = width;
        
        // Calculate total value
        double total = 0;
        // Only positive values count toward the total.
        for (int i = 0; i < sampleData.length; i++) {
            if (sampleData[i] > 0) total += sampleData[i];
        }
        
        // Calculate the start and end angles for all slices in the pie
        double fill = 0;
        // Slices start at the top, 90 degrees plus the rotation, and run clockwise, each sweeping
        // value * 360 / total degrees. Values 1, 1 and 2 with no rotation give 90 to 0, 0 to -90
        // and -90 to -270. A NaN value leaves the angle where it is, giving that slice an empty
        // span.
        double degree = 90;
        series = getSeriesCount();
        for (int i = 0; i < sampleData.length; i++) {
            // Start the slice
            if (series == 1) {
                sliceStartAngles[0][i] = degree + rotationOffsets[0];
            }
            else {
                sliceStartAngles[i][sampleIndex] = degree + rotationOffsets[sampleIndex];
            }
            
            // Advance the angle by the slice's share of the total
            if (!Double.isNaN(sampleData[i])) {
                fill += sampleData[i];
                // Each end is taken from the running sum rather than by adding sweeps, so the last
                // slice closes the circle near -270 plus the rotation.
                degree = 90 - fill * 360 / total;
            }
            
            // End the slice
            if (series == 1) {
                sliceEndAngles[0][i] = degree + rotationOffsets[0];
            }
            else {
                sliceEndAngles[i][sampleIndex] = degree + rotationOffsets[sampleIndex];
            }
        }
        
        // In 3D the sides are painted in a fixed order. First comes the slice crossing 90 or -270,
        // the top of the pie, held in front. Then come the slices lying wholly in the left half,
        // going backward through the data, then those wholly in the right half, going forward.
        // Last comes the slice crossing -90 or -450, the bottom, held in back. Later paint covers
        // earlier paint, so the bottom slice's side ends on top.
        if (display3dOn) {
            // Fake 3D
            int front = -1;
            int back = -1;
            for (int i = 0; i < sampleData.length; i++) {
                // Find the top front and back most slice
                if (series == 1) {
                    // Each direction is tested in two turns because starts lie in (-270, 90] while
                    // ends run past -270.
                    if ((sliceStartAngles[0][i] > -270 && sliceEndAngles[0][i] <= -270)
                            || (sliceStartAngles[0][i] >= 90 && sliceEndAngles[0][i] <= 90))
                        front = i;
                    if ((sliceStartAngles[0][i] >= -90 && sliceEndAngles[0][i] < -90)
                            || (sliceStartAngles[0][i] > -450 && sliceEndAngles[0][i] <= -450))
                        back = i;
                }
                else {
                    if ((sliceStartAngles[i][sampleIndex] > -270 && sliceEndAngles[i][sampleIndex] <= -270)
                            || (sliceStartAngles[i][sampleIndex] >= 90 && sliceEndAngles[i][sampleIndex] <= 90))
                        front = i;
                    if ((sliceStartAngles[i][sampleIndex] > -90 && sliceEndAngles[i][sampleIndex] <= -90)
                            || (sliceStartAngles[i][sampleIndex] > -450 && sliceEndAngles[i][sampleIndex] <= -450))
                        back = i;
                }
            }
            // Without both a top and a bottom slice, this pie's drawing stops here, with no top
            // faces, separators or caption. This happens, for example, when every value is NaN and
            // every slice has an empty span at 90.
            if (front < 0 || back < 0) return;
            double startAngle, endAngle;
            if (series == 1) {
                startAngle = sliceStartAngles[0][front];
                endAngle = sliceEndAngles[0][front];
            }
            else {
                startAngle = sliceStartAngles[front][sampleIndex];
                endAngle = sliceEndAngles[front][sampleIndex];
            }
            
            // Draw the front top edge
            if (front != -1) {
                // Check if we are highlighted
                ChartSample sample;
                if (series == 1) {
                    sample = chart.getSample(0, front);
                }
                else {
                    sample = chart.getSample(front, sampleIndex);
                }
                boolean selected = false;
                if (series == 1) {
                    selected = chart.isSelected(0, front);
                }
                else {
                    selected = chart.isSelected(front, sampleIndex);
                }
                double displacement;
                // A selected slice in DETACHED style is displaced by the detached distance;
                // otherwise it uses its own detached value from the chart. The same rule is
                // repeated for each painting pass below.
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, front);
                else
                    displacement = chart.getDetachedSlice(front, sampleIndex);
                if (sample != null) {
                    drawSlice(g, chart.getSampleColor(front), startAngle, startAngle - endAngle,
                            width, height, x, y, selected, displacement, 1);
                }
            }
            
            // Draw the slices following the front slice backwards
            int count = front - 1;
            if (count == -1) count = sampleData.length - 1;
            if (series == 1) {
                startAngle = sliceStartAngles[0][count];
                endAngle = sliceEndAngles[0][count];
            }
            else {
                startAngle = sliceStartAngles[count][sampleIndex];
                endAngle = sliceEndAngles[count][sampleIndex];
            }
            while ((startAngle <= -90 && startAngle > -270 && endAngle <= -90 && endAngle > -270)
                    || (startAngle <= -450 && startAngle > -630 && endAngle <= -450 && endAngle > -630)) {
                // Check if we are highlighted
                ChartSample sample;
                if (series == 1) {
                    sample = chart.getSample(0, count);
                }
                else {
                    sample = chart.getSample(count, sampleIndex);
                }
                boolean selected = false;
                if (series == 1) {
                    selected = chart.isSelected(0, count);
                }
                else {
                    selected = chart.isSelected(count, sampleIndex);
                }
                double displacement;
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, count);
                else
                    displacement = chart.getDetachedSlice(count, sampleIndex);
                if (sample != null) {
                    drawSlice(g, chart.getSampleColor(count), startAngle,
                            startAngle - endAngle, width, height, x, y, selected, displacement, 1);
                }
                
                //Go to next slice
                count--;
                if (count == -1) count = sampleData.length - 1;
                if (series == 1) {
                    startAngle = sliceStartAngles[0][count];
                    endAngle = sliceEndAngles[0][count];
                }
                else {
                    startAngle = sliceStartAngles[count][sampleIndex];
                    endAngle = sliceEndAngles[count][sampleIndex];
                }
            }
            
            // Draw the slices following the front slice forwards
            count = front + 1;
            if (count == sampleData.length) count = 0;
            if (series == 1) {
                startAngle = sliceStartAngles[0][count];
                endAngle = sliceEndAngles[0][count];
            }
            else {
                startAngle = sliceStartAngles[count][sampleIndex];
                endAngle = sliceEndAngles[count][sampleIndex];
            }
            while ((startAngle <= 90 && startAngle >= -90 && endAngle <= 90 && endAngle >= -90)
                    || (startAngle <= -270 && startAngle >= -450 && endAngle <= -270 && endAngle >= -450)) {
                // Check if we are highlighted
                ChartSample sample;
                if (series == 1) {
                    sample = chart.getSample(0, count);
                }
                else {
                    sample = chart.getSample(count, sampleIndex);
                }
                boolean selected = false;
                if (series == 1) {
                    selected = chart.isSelected(0, count);
                }
                else {
                    selected = chart.isSelected(count, sampleIndex);
                }
                double displacement;
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, count);
                else
                    displacement = chart.getDetachedSlice(count, sampleIndex);
                if (sample != null) {
                    drawSlice(g, chart.getSampleColor(count), startAngle,
                            startAngle - endAngle, width, height, x, y, selected, displacement, 1);
                }
                
                //Go to next slice
                count++;
                if (count == sampleData.length) count = 0;
                if (series == 1) {
                    startAngle = sliceStartAngles[0][count];
                    endAngle = sliceEndAngles[0][count];
                }
                else {
                    startAngle = sliceStartAngles[count][sampleIndex];
                    endAngle = sliceEndAngles[count][sampleIndex];
                }
            }
            
            // Finally draw the back top edge
            if (series == 1) {
                startAngle = sliceStartAngles[0][back];
                endAngle = sliceEndAngles[0][back];
            }
            else {
                startAngle = sliceStartAngles[back][sampleIndex];
                endAngle = sliceEndAngles[back][sampleIndex];
            }
            if (back != -1) {
                // Check if we are highlighted
                ChartSample sample;
                if (series == 1) {
                    sample = chart.getSample(0, back);
                }
                else {
                    sample = chart.getSample(back, sampleIndex);
                }
                boolean selected = false;
                if (series == 1) {
                    selected = chart.isSelected(0, back);
                }
                else {
                    selected = chart.isSelected(back, sampleIndex);
                }
                double displacement;
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, back);
                else
                    displacement = chart.getDetachedSlice(back, sampleIndex);
                if (sample != null) {
                    // When one slice crosses both the top and the bottom, drawLevel 3 restricts
                    // its side to one lower half of the rim instead of drawing the full side and
                    // bottom.
                    if (front == back)
                        drawSlice(g, chart.getSampleColor(back), startAngle,
                                startAngle - endAngle, width, height, x, y, selected, displacement, 3);
                    else
                        drawSlice(g, chart.getSampleColor(back), startAngle,
                                startAngle - endAngle, width, height, x, y, selected, displacement, 1);
                }
            }
        }
        
        // Draw the top of every slice
        for (int i = 0; i < sampleData.length; i++) {
            double start;
            double end;
            if (series == 1) {
                start = sliceStartAngles[0][i];
                end = sliceEndAngles[0][i];
            }
            else {
                start = sliceStartAngles[i][sampleIndex];
                end = sliceEndAngles[i][sampleIndex];
            }
            boolean selected;
            if (series == 1) {
                selected = chart.isSelected(0, i);
            }
            else {
                selected = chart.isSelected(i, sampleIndex);
            }
            double displacement;
            if (selected
                    && selectionStyle == SELECTION_STYLE_DETACHED)
                displacement = detachedDistance;
            else if (series == 1)
                displacement = chart.getDetachedSlice(0, i);
            else
                displacement = chart.getDetachedSlice(i, sampleIndex);
            ChartSample sample;
            if (series == 1) {
                sample = chart.getSample(0, i);
            }
            else {
                sample = chart.getSample(i, sampleIndex);
            }
            if (sample != null)
                drawSlice(g, chart.getSampleColor(i), start, start - end,
                        width, height, x, y, selected, displacement, 2);
        }
        
        // Draw the slice separators
        if (chart.isSliceSeperatorOn()) {
            for (int i = 0; i < sampleData.length; i++) {
                double start;
                double end;
                boolean selected;
                ChartSample sample;
                if (series == 1) {
                    start = sliceStartAngles[0][i];
                    end = sliceEndAngles[0][i];
                    selected = chart.isSelected(0, i);
                    sample = chart.getSample(0, i);
                }
                else {
                    start = sliceStartAngles[i][sampleIndex];
                    end = sliceEndAngles[i][sampleIndex];
                    selected = chart.isSelected(i, sampleIndex);
                    sample = chart.getSample(i, sampleIndex);
                }
                double displacement;
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, i);
                else
                    displacement = chart.getDetachedSlice(i, sampleIndex);
                if (sample != null && sample.value != null) {
                    if (sample.value.isNaN() || displacement != 0) continue;
                    // Angles are rounded to whole degrees, like the arcs in drawSlice, and negated
                    // for screen coordinates.
                    double radian = -Math.round(start) * (Math.PI / 180);
                    int x1 = x + (int) Math.round(Math.cos(radian) * (width * 0.5));
                    int y1 = y + (int) Math.round(Math.sin(radian) * (height * 0.5));
                    radian = -Math.round(end) * (Math.PI / 180);
                    int x2 = x + (int) Math.round(Math.cos(radian) * (width * 0.5));
                    int y2 = y + (int) Math.round(Math.sin(radian) * (height * 0.5));
                    
                    if (start > -90 && start < 90) {
                        g.setColor(chart.getSampleColor(i));
                        g.drawLine(x, y + 1, x1, y1 + 1);
                    }
                    else if (-start > 90 && -start < 270) {
                        g.setColor(chart.getSampleColor(i));
                        g.drawLine(x, y - 1, x1, y1 - 1);
                    }
                    if (-end > 90 && -end < 270) {
                        g.setColor(chart.getSampleColor(i));
                        g.drawLine(x, y + 1, x2, y2 + 1);
                    }
                    else if (!(end <= -90) && !(end >= 90)) {
                        g.setColor(chart.getSampleColor(i));
                        g.drawLine(x, y - 1, x2, y2 - 1);
                        if (y2 < y)
                            g.drawLine(x, y - 1, x2 - 1, y2 - 1);
                    }
                }
            }
            
            // The second pass draws the dividing lines in the separator colour, or a darker slice
            // colour when none is set. Each slice gets its end edge, plus its start edge when the
            // slice before it was selected. A displaced slice skips its own edges, so its
            // neighbour draws the shared one.
            boolean previousSelected = false;
            for (int i = 0; i < sampleData.length; i++) {
                double start;
                double end;
                boolean selected;
                ChartSample sample;
                if (series == 1) {
                    start = sliceStartAngles[0][i];
                    end = sliceEndAngles[0][i];
                    selected = chart.isSelected(0, i);
                    sample = chart.getSample(0, i);
                }
                else {
                    start = sliceStartAngles[i][sampleIndex];
                    end = sliceEndAngles[i][sampleIndex];
                    selected = chart.isSelected(i, sampleIndex);
                    sample = chart.getSample(i, sampleIndex);
                }
                double displacement;
                if (selected && selectionStyle == SELECTION_STYLE_DETACHED)
                    displacement = detachedDistance;
                else if (series == 1)
                    displacement = chart.getDetachedSlice(0, i);
                else
                    displacement = chart.getDetachedSlice(i, sampleIndex);
                if (displacement != 0) {
                    previousSelected = selected;
                    continue;
                }
                if (sample != null && sample.value != null && !sample.value.isNaN()) {
                    if (chart.getSliceSeperatorColor() != null)
                        g.setColor(chart.getSliceSeperatorColor());
                    else
                        g.setColor(getDarker(chart.getSampleColor(i)));
                    double radian = -Math.round(start) * (Math.PI / 180);
                    int x1 = x + (int) Math.round(Math.cos(radian) * (width * 0.5));
                    int y1 = y + (int) Math.round(Math.sin(radian) * (height * 0.5));
                    radian = -Math.round(end) * (Math.PI / 180);
                    int x2 = x + (int) Math.round(Math.cos(radian) * (width * 0.5));
                    int y2 = y + (int) Math.round(Math.sin(radian) * (height * 0.5));
                    if (previousSelected) g.drawLine(x, y, x1, y1);
                    g.drawLine(x, y, x2, y2);
                }
                previousSelected = selected;
            }
        }
        
        // Caption below the pie: the sample label when there are several pies, otherwise the
        // series label at index 0. In 3D it is pushed down past the side depth.
        if (chart.isPieLabelsOn()) {
            String s = "";
            if (series != 1)
                s = chart.getSampleLabel(sampleIndex);
            else
                s = chart.getSeriesLabel(sampleIndex);
            Font labelfont = getFont("pieLabelFont");
            FontMetrics labelfm2 = getFontMetrics(labelfont);
            if (s != null && s.trim().length() > 0) {
                Dimension dim = getLabelSize(s, labelfm2);
                int xo = x - dim.width / 2;
                
                int yo = y + height / 2 + labelfm.getHeight() - labelfm.getDescent() + 3;
                if (display3dOn)
                    yo += (int) Math.round(width * yDepth * (angle / 90));
                
                Color c = chart.getSampleLabelColor(sampleIndex);
                if (c == null) c = chart.getForeground();
                g.setColor(c);
                paintLabel(g, s, xo, yo, dim, 0, 0, false);
            }
        }
    }
    
    /**
     * Paints one part of a slice, chosen by drawLevel: 1 draws side and bottom, 2 the top face,
     * and 3 the side of a slice crossing both top and bottom. A selected slice also gets its
     * marker. angle is the start in degrees and arc the positive sweep, start - end. A positive
     * displacement moves the whole slice out along its bisector by that fraction of the radius,
     * unless the slice is the full circle.
     */
    private void drawSlice(Graphics g, Color color, double angle, double arc,
            int width, int height, int x, int y, boolean selected, double displacement,
            int drawLevel) {
        if (displacement > 0 && arc < 360) {
            // -start + arc / 2 is the negated mid-angle. Start 90 with arc 90 gives -45, up and to
            // the right on screen.
            double c = -angle + arc / 2;
            double radian = c * (Math.PI / 180);
            x += (int) Math.round(Math.cos(radian) * (width * (displacement / 2)));
            y += (int) Math.round(Math.sin(radian) * (height * (displacement / 2)));
        }
        
        // In these negated radians the start is below the end, and values between 0 and pi lie on
        // the lower half of the screen ellipse.
        double startRadian = -Math.round(angle) * (Math.PI / 180);
        double endRadian = -Math.round(angle - arc) * (Math.PI / 180);
        // step gives roughly one sample per pixel of rim. A quarter slice of a 200-pixel pie has a
        // rim of about 157 pixels, so step is about 0.0097 radians.
        double seg = Math.abs(startRadian - endRadian) / (Math.PI * 2);
        double perim = Math.PI * Math.max(width, height);
        double len = seg * perim;
        double step = Math.abs(startRadian - endRadian) / (len + 5);
        int yDepth;
        int w;
        int h;
        
        // Fake 3D depth of the slices
        if (drawLevel == 1) {
            // The side depth in pixels is width * depth * angle / 90. Each rim point on the lower
            // half gets a vertical line that long in a doubly darkened colour, skipping a column
            // just drawn.
            yDepth = (int) Math.round(width * chart.getDepth() * (chart.getAngle() / 90));
            w = width / 2 + 1;
            h = height / 2 + 1;
            if (step > 0) {
                double i = startRadian;
                g.setColor(getDarker(getDarker(color)));
                int lastxd = Integer.MAX_VALUE;
                for (; i < endRadian; i += step) {
                    int xd = x + (int) Math.round(Math.cos(i) * w);
                    int yd = y + (int) Math.round(Math.sin(i) * h);
                    if (yd >= y && xd != lastxd)
                        g.drawLine(xd, yd, xd, yd + yDepth - 1);
                    lastxd = xd;
                }
            }
            // Fill the side faces and the bottom of the slice
            if (drawLevel == 1) {
                // Side walls are filled as quads from the centre down by the depth: the start edge
                // when its rim point lies left of the centre, the end edge when right of it. Three
                // copies of the end quad one pixel apart widen that edge. The bottom face is then
                // filled as the arc shifted down by the depth.
                int x1 = x + (int) Math.round(Math.cos(startRadian) * w);
                int y1 = y + (int) Math.round(Math.sin(startRadian) * h);
                int x2 = x + (int) Math.round(Math.cos(endRadian) * w);
                int y2 = y + (int) Math.round(Math.sin(endRadian) * h);
                int x0 = x - width / 2;
                int y0 = y - height / 2;
                // Java's fillArc takes degrees counter-clockwise from three o'clock, so the start
                // is used as is, and the negative arcAngle, end - start, sweeps clockwise.
                int startAngle = (int) Math.round(angle);
                int arcAngle = (int) Math.round(angle - arc);
                arcAngle -= startAngle;
                if (x1 < x) {
                    if (y1 > y) {
                        g.fillPolygon(new int[] { x, x, x1, x1},
                                new int[] { y + yDepth, y - 2, y1 - 2, y1 + yDepth}, 4);
                    }
                    g.fillPolygon(new int[] { x, x, x1, x1},
                            new int[] { y + yDepth, y - 1, y1 - 1, y1 + yDepth}, 4);
                }
                if (x2 > x) {
                    g.fillPolygon(new int[] { x, x, x2 + 1, x2 + 1},
                            new int[] { y + yDepth, y - 1, y2 - 1, y2 + yDepth}, 4);
                    g.fillPolygon(new int[] { x, x, x2, x2},
                            new int[] { y + yDepth, y - 1, y2 - 1, y2 + yDepth}, 4);
                    g.fillPolygon(new int[] { x, x, x2 - 1, x2 - 1},
                            new int[] { y + yDepth, y - 1, y2 - 1, y2 + yDepth}, 4);
                }
                g.fillArc(x0 - 1, y0 - 1 + yDepth, width + 2, height + 3, startAngle, arcAngle);
            }
        }
        else if (drawLevel == 3) { // Depth of a slice that is both front and back
            yDepth = (int) Math.round(width * chart.getDepth() * (chart.getAngle() / 90));
            w = width / 2 + 1;
            h = height / 2 + 1;
            if (step > 0) {
                g.setColor(getDarker(getDarker(color)));
                double i = startRadian;
                // Restricts the sweep to one lower half: a slice starting before pi/2 stops at pi,
                // and one ending past 5 pi/2 begins at 2 pi.
                if (i < Math.PI / 2) {
                    endRadian = Math.min(endRadian, Math.PI);
                }
                else if (endRadian > 5 * Math.PI / 2) {
                    i = Math.max(startRadian, 2 * Math.PI);
                }
                for (; i < endRadian; i += step) {
                    int xd = x + (int) Math.round(Math.cos(i) * w);
                    int yd = y + (int) Math.round(Math.sin(i) * h);
                    if (yd >= y)
                        g.drawLine(xd, yd, xd, yd + yDepth - 1);
                }
            }
        }
        
        // Draw the slice
        if (drawLevel == 2) {
            int x1 = x - width / 2;
            int y1 = y - height / 2;
            int startAngle = (int) Math.round(angle);
            int arcAngle = (int) Math.round(angle - arc);
            arcAngle -= startAngle;
            // In 2D the fill is one pixel larger than the darker outline drawn over its rim. In 3D
            // several arcs one pixel apart, in the colour and darker shades, shade the rim.
            if (!display3dOn) { // Draw 2D slices
                g.setColor(color);
                g.fillArc(x1 - 1, y1 - 1, width + 3, height + 3, startAngle, arcAngle);
                g.setColor(getDarker(color));
                g.drawArc(x1 - 1, y1 - 1, width + 2, height + 2, startAngle, arcAngle);
            }
            else { // Draw 3D slices
                g.setColor(color);
                g.fillArc(x1 - 1, y1 - 1, width + 2, height + 2, startAngle, arcAngle);
                g.drawArc(x1, y1 - 1, width, height + 2, startAngle, arcAngle);
                g.setColor(getDarker(getDarker(color)));
                g.drawArc(x1 - 1, y1 - 1, width + 2, height + 3, startAngle, arcAngle);
                g.setColor(color);
                g.drawArc(x1 - 1, y1, width + 2, height, startAngle, arcAngle);
                g.setColor(getDarker(color));
                g.drawArc(x1 - 1, y1 - 1, width + 2, height + 2, startAngle, arcAngle);
            }
        }
        
        // Draw selection mark
        if (selected) {
            // Passes the negated, rounded start and sweep, which drawSelectionMarker treats as
            // screen angles.
            drawSelectionMarker(g, color, (int) Math.round(-angle), (int) Math.round(-arc),
                    width, height, x, y, chart.getSelectionStyle());
        }
    }
    
    /**
     * angle is the negated start and arc the negated sweep, so angle - arc / 2 is the screen
     * mid-angle. CIRCLE draws a dot at 40% of width and height from the centre, with darker and
     * brighter half arcs giving a bevel. TRIANGLE fills a darker copy of the slice at 70% size,
     * its centre nudged 10% along the bisector. DETACHED matches neither branch and draws nothing.
     */
    private void drawSelectionMarker(Graphics g, Color color, double angle, double arc,
            int width, int height, int x, int y, int selStyle) {
        if (selStyle == SELECTION_STYLE_CIRCLE) {
            double c = angle - arc / 2;
            double radian = c * (Math.PI / 180);
            int x1 = x + (int) Math.round(Math.cos(radian) * (width * 0.4));
            int y1 = y + (int) Math.round(Math.sin(radian) * (height * 0.4));
            // The dot is a sixteenth of the pie, at least 3 pixels: width 200 gives 12.
            int w = Math.max(width / 16, 3);
            int h = Math.max(height / 16, 3);
            int xd = w / 2;
            int yd = h / 2;
            g.setColor(getDarker(color));
            g.fillOval(x1 - xd, y1 - yd, w, h);
            //Shadow circle
            g.setColor(getDarker(color));
            g.drawArc(x1 - xd, y1 - yd, w, h, 45, 180);
            g.setColor(getDarker(getDarker(color)));
            g.drawArc(x1 - xd + 1, y1 - yd + 1, w - 2, h - 2, 45, 180);
            //Light circle
            g.setColor(color);
            g.drawArc(x1 - xd + 1, y1 - yd + 1, w - 2, h - 2, 45, -180);
            g.setColor(color.brighter());
            g.drawArc(x1 - xd, y1 - yd, w, h, 45, -180);
        }
        else if (selStyle == SELECTION_STYLE_TRIANGLE) {
            double c = angle - arc / 2;
            double radian = c * (Math.PI / 180);
            int w = (int) Math.round(width * 0.7);
            int h = (int) Math.round(height * 0.7);
            int x1 = x + (int) Math.round(Math.cos(radian) * (width * 0.1));
            int y1 = y + (int) Math.round(Math.sin(radian) * (height * 0.1));
            x1 -= (int) Math.round((double) w / 2);
            y1 -= (int) Math.round((double) h / 2);
            g.setColor(getDarker(color));
            // Negating angle gives back the start in fillArc's counter-clockwise degrees, and the
            // negative arc sweeps clockwise like the slice.
            g.fillArc(x1, y1, w + 1, h + 1, (int) -Math.round(angle), (int) Math.round(arc));
        }
    }
    
    /**
     * Draws a callout for one slice on its bisector at 30% of the pie width, the same point as
     * getSampleCenter but without the detach offset. Null text or metrics, indices out of range or
     * a missing centre draw nothing.
     */
    protected void paintFloatingLabel(Graphics g, String str, Rectangle recVal, int sampleIndex,
            int seriesIndex, Font font, FontMetrics fm) {
        int seriesCount = getSeriesCount();
        Point center = pieCenters[seriesCount <= 1 ? 0 : sampleIndex];
        if (str == null || seriesIndex < 0 || seriesIndex >= getSeriesCount()
                || sampleIndex < 0 || sampleIndex >= getSampleCount()
                || fm == null || center == null) return;
        
        double start = sliceStartAngles[seriesIndex][sampleIndex];
        double end = sliceEndAngles[seriesIndex][sampleIndex];
        double angle = -(start + end) / 2;
        double factor = 1;
        int pieWidth = pieWidths[seriesCount != 1 ? sampleIndex : 0];
        
        if (display3dOn) {
            int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
            factor = (double) (pieWidth - yDepth) / pieWidth;
        }
        
        double radian = angle * (Math.PI / 180);
        int lx = center.x + (int) Math.round(Math.cos(radian) * pieWidth * 0.3);
        int ly = center.y + (int) Math.round(Math.sin(radian) * pieWidth * 0.3 * factor);
        
        Dimension labelDim = getLabelSize(str, fm);
        lx -= labelDim.width / 2;
        // Turns the centred position into the baseline paintCallout receives: up by half the
        // height, then down by the ascent.
        ly -= labelDim.height / 2 - fm.getAscent();
        
        // The slice colour is indexed by series when there are several pies and by sample
        // otherwise, then darkened.
        Color color = getDarker(
                chart.getSampleColor(getSeriesCount() != 1 ? seriesIndex : sampleIndex));
        paintCallout(g, str, lx, ly, labelDim, color, fm);
    }
    
    /**
     * FLOATING labels are left out here, since isAnyFloatingLabelsOn covers them. After the
     * inside labels, beside or pointing labels are drawn, and pointing labels win when both are
     * on.
     */
    private void drawInsideLabels(Graphics g) {
        if (g == null) return;
        
        int seriesCount = getSeriesCount();
        int valueStyle = chart.getValueLabelStyle();
        int sampleStyle = chart.getSampleLabelStyle();
        int seriesStyle = chart.getSeriesLabelStyle();
        int percentStyle = chart.getPercentLabelStyle();
        
        boolean valueOn = chart.isValueLabelsOn();
        boolean sampleOn = chart.isSampleLabelsOn();
        boolean seriesOn = chart.isSeriesLabelsOn();
        boolean percentOn = chart.isPercentLabelsOn();
        
        boolean isInsideLabelsOn = false;
        // Any label kind switched on with a style other than FLOATING enables this pass. Series
        // labels count only when there is more than one series.
        isInsideLabelsOn |= percentOn && percentStyle != FLOATING;
        isInsideLabelsOn |= valueOn && valueStyle != FLOATING;
        isInsideLabelsOn |= sampleOn && sampleStyle != FLOATING;
        isInsideLabelsOn |= seriesOn && seriesCount > 1 && seriesStyle != FLOATING;
        if (!isInsideLabelsOn) return;
        Font font = getFont("insideLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        int samples = getSampleCount();
        // Each slice with a real value gets a label built for the INSIDE position, drawn in
        // insideLabelFont.
        for (int i = 0; i < seriesCount; i++) {
            for (int j = 0; j < samples; j++) {
                ChartSample sample = chart.getSample(i, j);
                if (sample == null || sample.value == null) continue;
                if (sample.value.isNaN()) continue;
                String str = chart.constructLabel(i, j, INSIDE, true, null);
                drawInsideLabel(g, str, i, j, font, fm);
            }
        }
        
        boolean isBesideLabelsOn = false;
        isBesideLabelsOn |= percentOn && percentStyle == OUTSIDE;
        isBesideLabelsOn |= sampleOn && sampleStyle == OUTSIDE;
        isBesideLabelsOn |= seriesOn && seriesStyle == OUTSIDE;
        isBesideLabelsOn |= valueOn && valueStyle == OUTSIDE;
        
        boolean isPointingLabelsOn = false;
        isPointingLabelsOn |= percentOn && percentStyle == POINTING;
        isPointingLabelsOn |= sampleOn && sampleStyle == POINTING;
        isPointingLabelsOn |= seriesOn && seriesStyle == POINTING;
        isPointingLabelsOn |= valueOn && valueStyle == POINTING;
        
        if (isBesideLabelsOn && !isPointingLabelsOn)
            drawOutsideLabels(g);
        if (isPointingLabelsOn)
            drawPointingLabels(g);
    }
    
    /**
     * Centres a label on the slice bisector at 35% of the pie width, which is 70% of the radius,
     * plus the selection detach, flattened in 3D.
     */
    private void drawInsideLabel(Graphics g, String str, int seriesIndex,
            int sampleIndex, Font font, FontMetrics fm) {
        int seriesCount = getSeriesCount();
        Point center = pieCenters[seriesCount <= 1 ? 0 : sampleIndex];
        if (center == null) return;
        
        double start = sliceStartAngles[seriesIndex][sampleIndex];
        double end = sliceEndAngles[seriesIndex][sampleIndex];
        double angle = -(start + end) / 2;
        double factor = 1;
        int pieWidth = pieWidths[seriesCount != 1 ? sampleIndex : 0];
        double displacement = 0;
        if (chart.isSelected(seriesIndex, sampleIndex) && start - end < 360)
            displacement = chart.getSelectionStyle() == SELECTION_STYLE_DETACHED
            ? pieWidth * chart.getDetachedDistance() / 2 : 0;
        
        if (display3dOn) {
            int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
            factor = (double) (pieWidth - yDepth) / pieWidth;
        }
        
        double radian = angle * (Math.PI / 180);
        int lx = center.x + (int) Math.round(
                Math.cos(radian) * pieWidth * 0.35 + Math.cos(radian) * displacement);
        int ly = center.y + (int) Math.round(
                (Math.sin(radian) * pieWidth * 0.35 + Math.sin(radian) * displacement) * factor);
        
        Dimension labelDim = getLabelSize(str, fm);
        lx -= labelDim.width / 2;
        ly -= labelDim.height / 2 - fm.getAscent();
        
        // The colour is looked up in order: the pie's own inside-label colour (index 0 with one
        // series), then the default at -1, then black or white by mean brightness. A mean above
        // 110 gives black, so a slice of (200, 50, 50), mean 100, gets white.
        int sampleIndex2 = 0;
        if (seriesCount > 1)
            sampleIndex2 = sampleIndex;
        Color color = chart.getInsideLabelColor(sampleIndex2);
        if (color == null) color = chart.getInsideLabelColor(-1);
        if (color == null) {
            Color sampleColor = chart.getSampleColor(
                    seriesCount != 1 ? seriesIndex : sampleIndex);
            int level = (sampleColor.getRed() + sampleColor.getGreen()
                    + sampleColor.getBlue()) / 3;
            if (level > 110)
                color = Color.black;
            else
                color = Color.white;
        }
        g.setColor(color);
        
        paintLabel(g, str, lx, ly, labelDim, 0, 0, false);
    }
    
    /**
     * Places one label per slice just outside the rim and leaves out any label that would overlap
     * a neighbour.
     */
    private void drawOutsideLabels(Graphics g) {
        Font font = getFont("outsideLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        
        int samples = getSampleCount();
        int seriesCount = getSeriesCount();
        
        // Per pie, boundingRects holds the last label actually drawn, and lastBounding holds the
        // first slice's label, recorded whether drawn or not. The starting rectangle has negative
        // size, so no label overlaps it.
        Rectangle[] lastBounding = new Rectangle[samples];
        Rectangle[] boundingRects = new Rectangle[samples];
        for (int i = 0; i < samples; i++)
            boundingRects[i] = new Rectangle(-10, -10, -10, -10);
        
        for (int i = 0; i < seriesCount; i++) {
            for (int j = 0; j < samples; j++) {
                ChartSample sample = chart.getSample(i, j);
                if (sample == null || sample.value == null) continue;
                if (sample.value.isNaN()) continue;
                
                Point center = pieCenters[seriesCount <= 1 ? 0 : j];
                if (center == null) return;
                
                String str = chart.constructLabel(i, j, OUTSIDE, true, null);
                
                double start = sliceStartAngles[i][j];
                double end = sliceEndAngles[i][j];
                double angle = -(start + end) / 2;
                double factor = 1;
                int pieWidth = pieWidths[seriesCount != 1 ? j : 0];
                
                if (display3dOn) {
                    int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
                    factor = (double) (pieWidth - yDepth) / pieWidth;
                }
                double displacement = 0;
                if (chart.isSelected(i, j) && start - end < 360)
                    displacement = chart.getSelectionStyle() == SELECTION_STYLE_DETACHED
                    ? pieWidth * chart.getDetachedDistance() / 2 : 0;
                //Adjust the angle to handle slices beyond 360 degrees
                angle = (angle + 360) % 360;
                
                // This angle runs clockwise on screen: 0 is right, 90 the bottom, 180 left and 270
                // the top.
                double radian = angle * (Math.PI / 180);
                
                Dimension labelDim = getLabelSize(str, fm);
                // Start at the edge of the slice and move the label outwards
                int lx = center.x + (int) Math.round(
                        Math.cos(radian) * pieWidth * 0.5 + Math.cos(radian) * displacement);
                int ly = center.y + (int) Math.round(
                        (Math.sin(radian) * pieWidth * 0.5 + Math.sin(radian) * displacement) * factor);
                ly -= labelDim.height / 2;
                // The label moves trail pixels further out, at least 10 or 5% of the width, and is
                // aligned by octant so it grows away from the pie. It sits right of the anchor on
                // the right side, right-aligned on the left, centred above the top and centred
                // below the bottom. A slice at 180 shifts left by its full label width.
                double trail = Math.max(pieWidth * 0.05, 10);
                if (angle > 292.5 && angle <= 337.5) {
                    lx += trail * Math.cos(radian);
                    ly += trail * Math.sin(radian) - labelDim.height / 2;
                }
                else if (angle > 247.5 && angle <= 292.5) {
                    lx += trail * Math.cos(radian) - labelDim.width / 2;
                    ly += trail * Math.sin(radian) - labelDim.height / 2;
                }
                else if (angle > 202.5 && angle <= 247.5) {
                    lx += trail * Math.cos(radian) - labelDim.width;
                    ly += trail * Math.sin(radian) - labelDim.height / 2;
                }
                else if (angle > 157.5 && angle <= 202.5) {
                    lx += trail * Math.cos(radian) - labelDim.width;
                    ly += trail * Math.sin(radian);
                }
                else if (angle > 112.5 && angle <= 157.5) {
                    lx += trail * Math.cos(radian) - labelDim.width;
                    ly += trail * Math.sin(radian) + labelDim.height / 2;
                }
                else if (angle > 67.5 && angle <= 112.5) {
                    lx += trail * Math.cos(radian) - labelDim.width / 2;
                    ly += trail * Math.sin(radian) + labelDim.height / 2;
                }
                else if (angle > 22.5 && angle <= 67.5) {
                    lx += trail * Math.cos(radian);
                    ly += trail * Math.sin(radian) + labelDim.height / 2;
                }
                else {
                    lx += trail * Math.cos(radian);
                    ly += trail * Math.sin(radian);
                }
                // In 3D, labels on the lower half, between 7 and 173 degrees, drop by the side
                // depth so they sit below the pie's side.
                if (display3dOn && angle > 7 && angle < 173)
                    ly += Math.round(pieWidth * chart.getDepth() * (chart.getAngle() / 90));
                
                int sampleIndex = 0;
                if (seriesCount > 1)
                    sampleIndex = j;
                Color color = chart.getOutsideLabelColor(sampleIndex);
                if (color == null) color = chart.getOutsideLabelColor(-1);
                if (color == null) color = chart.getForeground();
                g.setColor(color);
                
                // A label is painted only if it overlaps neither the last drawn label of its pie
                // nor that pie's first label, which keeps the final slices from colliding with the
                // first one around the circle. Skipped labels do not update boundingRects.
                Rectangle lastR = new Rectangle(lx, ly, labelDim.width, labelDim.height);
                Rectangle ir = seriesCount != 1 ?
                    lastR.intersection(boundingRects[j]) :
                    lastR.intersection(boundingRects[0]);
                boolean fits = ir.width <= 0 || ir.height <= 0;
                
                if (!(seriesCount == 1 && j == 0) && !(seriesCount > 1 && i == 0)
                        && lastBounding[seriesCount != 1 ? j : 0] != null) {
                    ir = seriesCount != 1 ?
                        lastR.intersection(lastBounding[j]) :
                            lastR.intersection(lastBounding[0]);
                    fits &= ir.width <= 0 || ir.height <= 0;
                }
                
                if (fits) {
                    // paintLabel takes a baseline, so the ascent is added to the top edge.
                    paintLabel(g, str, lx, ly + fm.getAscent(), labelDim, 0, 0, false);
                    if (seriesCount == 1)
                        boundingRects[0] = lastR;
                    else
                        boundingRects[j] = lastR;
                }
                
                if (seriesCount == 1 && j == 0)
                    lastBounding[0] = lastR;
                else if (seriesCount > 1 && i == 0)
                    lastBounding[j] = lastR;
            }
        }
    }
    
    /**
     * Draws labels in columns beside each pie, with leader lines running from the rim to each
     * label. Pies are numbered as in pieCenters; with one series, there is one pie whose slices
     * are the samples.
     */
    private void drawPointingLabels(Graphics g) {
        boolean render = false;
        render |= chart.isPercentLabelsOn()
                && chart.getPercentLabelStyle() == POINTING;
        render |= chart.isSampleLabelsOn()
                && chart.getSampleLabelStyle() == POINTING;
        render |= chart.isSeriesLabelsOn()
                && chart.getSeriesLabelStyle() == POINTING;
        render |= chart.isValueLabelsOn()
                && chart.getValueLabelStyle() == POINTING;
        if (!render) return;
        
        Font font = getFont("pointingLabelFont");
        FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        
        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();
        // samples is the number of pies and series the number of slices per pie.
        int samples = seriesCount <= 1 ? 1 : sampleCount;
        int series = seriesCount <= 1 ? sampleCount : seriesCount;
        
        for (int i = 0; i < samples; i++) {
            Point center = pieCenters[i];
            if (center == null) continue;
            
            String[] txt = new String[series];
            Dimension[] labelDim = new Dimension[series];
            Point[] labelCorner = new Point[series];
            Point[] slicePoint = new Point[series];
            double[] angles = new double[series];
            
            // Compute the label text and position
            for (int j = 0; j < series; j++) {
                double start;
                double end;
                if (getSeriesCount() == 1) {
                    start = sliceStartAngles[0][j];
                    end = sliceEndAngles[0][j];
                }
                else {
                    start = sliceStartAngles[j][i];
                    end = sliceEndAngles[j][i];
                }
                // Unlike the slice angles, this screen angle grows clockwise: -90 is the top and
                // 90 the bottom, and angles whose cosine is negative put the label on the left.
                double angle = -(start + end) / 2;
                angles[j] = angle;
                ChartSample sample;
                if (seriesCount == 1) {
                    sample = chart.getSample(0, j);
                }
                else {
                    sample = chart.getSample(j, i);
                }
                if (sample == null || sample.value == null) continue;
                if (sample.value.isNaN()) continue;
                if (seriesCount == 1)
                    txt[j] = chart.constructLabel(0, j, POINTING, true, null);
                else
                    txt[j] = chart.constructLabel(j, i, POINTING, true, null);
                
                double factor = 1;
                int pieWidth = pieWidths[samples != 1 ? i : 0];
                
                if (display3dOn) {
                    int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
                    factor = (double) (pieWidth - yDepth) / pieWidth;
                }
                double displacement = 0;
                boolean selected;
                if (seriesCount == 1) {
                    selected = chart.isSelected(0, j);
                }
                else {
                    selected = chart.isSelected(j, i);
                }
                if (selected && start - end < 360)
                    displacement = chart.getSelectionStyle() == SELECTION_STYLE_DETACHED
                            ? pieWidth * chart.getDetachedDistance() / 2 : 0;
                
                angle += angle >= 0 ? 0 : 360;
                double radian = angle * (Math.PI / 180);
                
                labelDim[j] = getLabelSize(txt[j], fm);
                double lx = center.x + (pieWidth / 2.0 + displacement) * Math.cos(radian);
                double ly = center.y + ((pieWidth + 2) / 2.0 + displacement)
                        * Math.sin(radian) * factor;
                
                int rx;
                if ((angles[j] >= 90 && angles[j] < 270) || (angles[j] >= 450 && angles[j] < 630)) { // Label left of the pie
                    rx = center.x - pieWidth / 2 - labelOffset - labelDim[j].width;
                }
                else {
                    rx = center.x + pieWidth / 2 + labelOffset;
                }
                // ry is a baseline that puts the label's middle at the rim point's height.
                int ry = (int) (ly - labelDim[j].height / 2.0 + fm.getAscent());
                slicePoint[j] = new Point((int) lx, (int) ly);
                labelCorner[j] = new Point(rx, ry);
            }
            
            // Find the first and the last labeled slice going around from the top
            int left = 0;
            // Adding 90 before the remainder makes the top of the pie 0. left becomes the first
            // labelled slice clockwise from the top, and right below becomes the last.
            for (int j = series - 1; j >= 0; j--) {
                if (txt[j] != null)
                    if (((angles[j] + 90) % 360) < ((angles[left] + 90) % 360)) left = j;
            }
            int right = 0;
            for (int j = 0; j < series; j++) {
                if (txt[j] != null)
                    if (((angles[j] + 90) % 360) > ((angles[right] + 90) % 360)) right = j;
            }
            
            String[] lTxt = new String[series];
            String[] rTxt = new String[series];
            Dimension[] lLabelDim = new Dimension[series];
            Dimension[] rLabelDim = new Dimension[series];
            Point[] lLabelCorner = new Point[series];
            Point[] rLabelCorner = new Point[series];
            Point[] lSlicePoint = new Point[series];
            Point[] rSlicePoint = new Point[series];
            double[] lAngles = new double[series];
            double[] rAngles = new double[series];
            int lCount = 0;
            int rCount = 0;
            
            // Collect the labels on the right half of the pie, going forwards
            for (int j = 0; j < series; j++) {
                // Stop advancing once the slice is outside this half
                if ((angles[left] < -90 || angles[left] >= 90)
                        && (angles[left] < 270 || angles[left] >= 450)) continue;
                if (txt[left] != null && !txt[left].equals("")) {
                    lTxt[lCount] = txt[left];
                    lLabelCorner[lCount] = labelCorner[left];
                    lLabelDim[lCount] = labelDim[left];
                    lSlicePoint[lCount] = slicePoint[left];
                    lAngles[lCount] = angles[left];
                    lCount++;
                }
                // left moves only here, so once a pass skips, every later pass skips the same
                // slice and collection stops at the first slice outside the half. The l arrays
                // hold the right-side labels from top to bottom, the order arrangePointingLabels
                // expects.
                left = left != series - 1 ? left + 1 : 0;
            }
            
            // Collect the labels on the left half of the pie, going backwards
            for (int j = 0; j < series; j++) {
                // Stop advancing once the slice is outside this half
                if ((angles[right] < 90 || angles[right] >= 270)
                        && (angles[right] < 450 || angles[right] >= 630))
                    continue;
                if (txt[right] != null && !txt[right].equals("")) {
                    rTxt[rCount] = txt[right];
                    rLabelCorner[rCount] = labelCorner[right];
                    rLabelDim[rCount] = labelDim[right];
                    rSlicePoint[rCount] = slicePoint[right];
                    rAngles[rCount] = angles[right];
                    rCount++;
                }
                // Walking backward from the last slice before the top gathers the left-side
                // labels, also from top to bottom.
                right = right != 0 ? right - 1 : series - 1;
            }
            
            // Make sure the labels do not overlap and stay inside the cell
            arrangePointingLabels(i, lLabelCorner, lLabelDim, lSlicePoint, center, lCount, fm);
            arrangePointingLabels(i, rLabelCorner, rLabelDim, rSlicePoint, center, rCount, fm);
            
            // Colour lookup: this pie's pointing-label colour, then the default at -1, then the
            // chart foreground.
            Color color = chart.getPointingLabelColor(i);
            if (color == null) color = chart.getPointingLabelColor(-1);
            if (color == null) color = chart.getForeground();
            
            g.setColor(color);
            
            // Draw the labels right of the pie
            for (int j = 0; j < lCount; j++) {
                // A null corner marks a label that arrangePointingLabels dropped for lack of room.
                if (lLabelCorner[j] != null) {
                    // The right-side leader runs from just outside the rim point to two pixels
                    // before the label's left edge, at the label's middle height.
                    int x1 = lSlicePoint[j].x + 2; //Slicepoint
                    int x2 = x1;
                    int x4 = x1;
                    int y1 = lSlicePoint[j].y + 1; //Slicepoint
                    int y2 = y1;
                    int x3 = lLabelCorner[j].x - 2;
                    int y3 = lLabelCorner[j].y - fm.getAscent() + lLabelDim[j].height / 2 + 1;
                    int y4 = y3;
                    
                    double radian = lAngles[j] * (Math.PI / 180);
                    // When the label lies further from the centre line than the rim point, the
                    // leader follows the bisector down to the label's height and then runs level.
                    // For a slice at 45 degrees and a label 59 pixels lower, the bend is 59 / tan
                    // 45 = 59 pixels right, kept half the label offset short of the label.
                    // Otherwise three segments run: level outward a third of the way to the rim's
                    // widest x, slanted to half the offset before the label, then level in. Lines
                    // appear only when the label lies right of the rim point.
                    if ((y1 > center.y && y3 > y1) || (y1 <= center.y && y3 < y1)) {
                        x2 = (int) ((y3 - y1) / Math.tan(radian));
                        x2 = Math.min(x2, x3 - x1 - labelOffset / 2);
                        x2 = x1 + Math.max(x2, 0);
                        y2 = y3;
                        if (x3 > x1) {
                            g.drawLine(x3, y3, x2, y2);
                            g.drawLine(x2, y2, x1, y1);
                        }
                    }
                    else {
                        int pieseg = (pieWidths[i] / 2 - (x1 - center.x)) / 3;
                        x4 = Math.max(x1,  x3 - labelOffset / 2);
                        x2 = x1 + Math.max(0, pieseg);
                        if (x3 > x1) {
                            g.drawLine(x3, y3, x4, y4);
                            g.drawLine(x4, y4, x2, y2);
                            g.drawLine(x2, y2, x1, y1);
                        }
                    }
                    paintLabel(g, lTxt[j],
                            lLabelCorner[j].x, lLabelCorner[j].y, lLabelDim[j], 0, 0, false);
                    
                }
            }
            
            // Draw the labels left of the pie
            for (int j = 0; j < rCount; j++) {
                if (rLabelCorner[j] != null) {
                    // Mirror image for labels left of the pie: x1 is the label's right edge and x5
                    // the rim point.
                    int x1 = rLabelCorner[j].x + rLabelDim[j].width;
                    int x2 = rSlicePoint[j].x;
                    int x4 = x2;
                    int x5 = x2; //Slicepoint
                    int y1 = rLabelCorner[j].y - fm.getAscent() + rLabelDim[j].height / 2 + 1;
                    int y2 = y1;
                    int y3 = rSlicePoint[j].y + 1; //Slicepoint
                    int y4 = y3;
                    
                    double radian = rAngles[j] * (Math.PI / 180);
                    if ((y3 > center.y && y1 > y3) || (y3 <= center.y && y1 < y3)) {
                        x2 = (int) ((y1 - y3) / Math.tan(radian));
                        x2 = Math.max(x2, x1 - x5 + labelOffset / 2);
                        x2 = x5 + Math.min(x2, 0);
                        y4 = y1;
                        if (x5 > x1) {
                            g.drawLine(x1, y1, x2, y4);
                            g.drawLine(x2, y4, x5, y3);
                        }
                    }
                    else {
                        int pieseg = (pieWidths[i] / 2 - (center.x - x5)) / 3;
                        x4 = Math.min(x5, x1 + labelOffset / 2);
                        x2 = x5 - Math.max(0, pieseg);
                        if (x5 > x1) {
                            g.drawLine(x1, y1, x4, y2);
                            g.drawLine(x4, y2, x2, y4);
                            g.drawLine(x2, y4, x5, y3);
                        }
                    }
                    paintLabel(g, rTxt[j],
                            rLabelCorner[j].x, rLabelCorner[j].y, rLabelDim[j], 0, 0, false);
                }
            }
        }
    }
    
    /**
     * Moves label baselines in place for one column ordered top to bottom. The first and last
     * labels are first clamped inside the cell. If the stacked labels with 10-pixel gaps fit
     * within the pie's height, overlaps are removed by lifting earlier labels into free space
     * above or pushing later ones down. Otherwise labels are dropped from the middle outward until
     * the rest fit the cell, and the rest are stacked and centred there.
     */
    private void arrangePointingLabels(int pie, Point[] labelCorner, Dimension[] dim,
            Point[] slicePoints, Point pieCenter, int itemCount,
            FontMetrics fm) {
        if (labelCorner == null || dim == null || slicePoints == null) return;
        if (itemCount < 1) return;
        
        // Keep the first and the last label inside the cell
        labelCorner[0].y = Math.max(labelCorner[0].y, cellBounds[pie].y + fm.getAscent());
        labelCorner[itemCount - 1].y = Math.min(labelCorner[itemCount - 1].y,
                cellBounds[pie].y + cellBounds[pie].height - dim[itemCount - 1].height
                + fm.getAscent());
        
        // Total height needed by the labels
        int totalHeight = dim[0].height;
        for (int i = 1; i < itemCount; i++)
            totalHeight += dim[i].height + 10;
        
        // The pie's visible height is its width in 2D, or the flattened ellipse plus half the
        // depth in 3D; pt is its top.
        int pieHeight = pieWidths[pie];
        
        if (display3dOn) {
            int yDepth = (int) Math.round(pieWidths[pie] * chart.getDepth()
                    * (chart.getAngle() / 90));
            pieHeight = (int) Math.round(pieWidths[pie] * aspectRatio + yDepth / 2);
        }
        int pt = pieCenter.y - (pieHeight / 2);
        if (totalHeight <= pieHeight) {
            // distance tracks the free room above the current group that earlier labels can move
            // up into.
            int distance = labelCorner[0].y - (pt + fm.getAscent());
            for (int i = 1; i < itemCount; i++) {
                // diff is the gap to the previous label minus the 10-pixel spacing; a negative
                // value is an overlap.
                int diff = labelCorner[i].y - (labelCorner[i - 1].y + dim[i - 1].height) - 10;
                if (diff > 0)
                    distance += diff;
                else if (diff < 0) {
                    // Example: a previous label of height 12 at y 95 and this one at y 100 give
                    // diff -17. With 30 pixels free above, the previous label moves up 17 to y 78
                    // and distance drops to 13.
                    if (-diff < distance) {
                        distance += diff;
                        //Compress only as much as needed
                        for (int j = i; j > 0; j--) {
                            if (j == 1)
                                diff += labelCorner[j - 1].y - (pt + fm.getAscent());
                            else
                                diff += labelCorner[j - 1].y
                                        - (labelCorner[j - 2].y + dim[j - 2].height)
                                        - 10;
                            
                            labelCorner[j - 1].y = labelCorner[j].y - dim[j - 1].height - 10;
                            if (diff >= 0) break;
                        }
                    }
                    else {
                        //Compress the gap until sufficient
                        for (int j = 1; j <= i; j++)
                            labelCorner[j].y = labelCorner[j - 1].y + dim[j - 1].height + 10;
                        distance = 0;
                    }
                }
                
            }
        }
        else {
            // Labels are dropped from the middle outward: with 5 labels, indices 2, 3, 1, 4 and
            // then 0 become null, one at a time, until the height fits the cell.
            int i = itemCount;
            while (totalHeight > cellBounds[pie].height) {
                int count = i / 2;
                if (i % 2 == 1)
                    count = itemCount - count;
                
                labelCorner[itemCount - count] = null;
                totalHeight -= dim[itemCount - count].height + 10;
                i--;
            }
            // The remaining labels are centred vertically in the cell with 10-pixel spacing.
            int topMargin = (cellBounds[pie].height - totalHeight) / 2;
            int cy = cellBounds[pie].y + fm.getAscent() + topMargin;
            for (i = 0; i < itemCount; i++) {
                if (labelCorner[i] == null) continue;
                labelCorner[i].y = cy;
                cy += dim[i].height + 10;
            }
        }
    }
    
    /**
     * Returns the sample under a point, trying the inherited check first, then the legend, then
     * the pies, and records its indices as the floating-label target. When a pie is hit, where is
     * shifted in place to pie-relative coordinates, and that shifted point becomes anchorPoint.
     */
    public ChartSample checkSelection(Point where) {
        if (where == null) return null;
        
        floatingSeriesIndex = -1;
        floatingSampleIndex = -1;
        
        ChartSample sample = super.checkSelection(where);
        int seriesCount = getSeriesCount();
        int sampleCount = getSampleCount();
        if (sample == null) {
            int size = legendRenderer.getSelectedElement(where, legend);
            if (size > -1) { // Selected Legend element
                // A legend entry maps to a whole series when there are several series, a line
                // chart or multi series on. Otherwise it maps to a sample of series 0 with its
                // series set to -1.
                if (seriesCount > 1 || chart.chartType.equals("line")
                        || chart.multiSeriesOn) {
                    sample = new ChartSample(-1);
                    sample.setSeries(size);
                }
                else {
                    // A legend index beyond the last sample selects nothing.
                    if (size < sampleCount) {
                        sample = chart.getSample(0, size);
                        if (sample != null) sample.setSeries(-1);
                    }
                    else {
                        if (size >= sampleCount) {
                            size = -1;
                        }
                        else
                            sample = chart.getSample(0, size);
                    }
                }
            }
        }
        if (sample == null) {
            int found = -1;
            // The first pie whose shrunk bounds contain the point is tested; a point in a cell
            // margin or label area misses every pie.
            for (int i = 0; sampleBounds != null && i < sampleBounds.length; i++) {
                Rectangle bounds = sampleBounds[i];
                if (bounds != null && bounds.contains(where)) {
                    found = i;
                    break;
                }
            }
            if (found >= 0) {
                where.x -= pieCenters[found].x;
                where.y -= pieCenters[found].y;
                if (display3dOn) {
                    int pieWidth = pieWidths[found];
                    int yDepth = (int) Math.round(pieWidth * (chart.getAngle() / 90));
                    // Undoes the 3D squash, the inverse of the factor used when drawing. Width
                    // 200 with yDepth 67 stretches y by 200 / 133.
                    double factor = (double) pieWidth / (pieWidth - yDepth);
                    where.y = (int) Math.round(where.y * factor);
                }
                // Screen y grows downward, so negating atan2 gives the slices' convention, with 90
                // at the top. Results in (90, 180] move to (-270, -180] to sit below slice starts,
                // which never exceed 90: a click up and to the left at 135 becomes -225.
                double rads = Math.atan2(where.y, where.x);
                double angle = -(rads * 57.29577951308232D);
                if (angle > 90 && angle <= 180) //Excess rounding
                    angle += -360;
                double start = 0;
                double end = 0;
                double sliceAngle = 0;
                if (seriesCount == 1) {
                    for (int i = 0; i < sampleCount; i++) {
                        start = sliceStartAngles[0][i];
                        end = sliceEndAngles[0][i];
                        
                        // The angle is also tried one turn up and one turn down, because slice
                        // spans reach down to about -630.
                        if ((angle <= start && angle > end)
                                || (angle - 360 <= start && angle - 360 > end)
                                || (angle + 360 <= start && angle + 360 > end)) {
                            sample = chart.getSample(0, i);
                            sliceAngle = (start + end) / 2;
                            break;
                        }
                    }
                }
                else {
                    for (int i = 0; i < seriesCount; i++) {
                        start = sliceStartAngles[i][found];
                        end = sliceEndAngles[i][found];
                        if ((angle <= start && angle > end)
                                || (angle - 360 <= start && angle - 360 > end)
                                || (angle + 360 <= start && angle + 360 > end)) {
                            sample = chart.getSample(i, found);
                            sliceAngle = (start + end) / 2;
                            break;
                        }
                    }
                }
                // A detached slice is drawn displaced, so the point is moved back along the
                // slice's mid-angle by the displacement and retested. If it no longer falls inside
                // the slice's span, nothing is hit.
                if (sample != null && sample.isSelected()
                        && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED) {
                    double radian = sliceAngle * (Math.PI / 180);
                    double displacement = chart.getDetachedDistance();
                    where.x = (int) (where.x - Math.cos(radian) * pieWidths[found] * 0.5 * displacement);
                    where.y = (int) (where.y + Math.sin(radian) * pieWidths[found] * 0.5 * displacement);
                    rads = Math.atan2(where.y, where.x);
                    angle = -(rads * 57.29577951308232D);
                    if (angle > 90 && angle <= 180) //Rounding
                        angle += -360;
                    if ((angle > start || angle <= end)
                            && (end <= start || angle > start && angle < end))
                        return null;
                }
                // Points beyond the rim return null; in 3D the distance is measured after y has
                // been stretched back.
                double dist = Math.sqrt(where.x * where.x + where.y * where.y);
                // Half the width is the rim radius.
                if (dist > pieWidths[found] / 2) return null;
            }
        }
        
        if (sample != null) {
            floatingSampleIndex = sample.getIndex();
            floatingSeriesIndex = sample.getSeries();
            anchorPoint = where;
        }
        else {
            floatingSampleIndex = -1;
            floatingSeriesIndex = -1;
        }
        
        return sample;
    }
    
    /**
     * Turns a pie by dragging the mouse. A press on a slice records the pie and the pointer angle,
     * and each drag adds the angle change to that pie's rotation offset and repaints. A press that
     * hits nothing, or hits a sample reporting index -1, leaves lastMouseAngle NaN, so the drags
     * after it do nothing.
     */
    protected void handlePieRotation(AWTEvent e) {
        int series = getSeriesCount();
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
            {
                // checkSelection also updates the floating-label indices and the anchor point as a
                // side effect.
                ChartSample sample = checkSelection(((MouseEvent) e).getPoint());
                rotatingPieIndex = 0;
                if (series != 1 && sample != null) {
                    // With several pies, the hit sample's index names the pie; with one series,
                    // pie 0 is used.
                    rotatingPieIndex = sample.getIndex();
                }
                if (rotatingPieIndex != -1) {
                    int x = ((MouseEvent) e).getX();
                    int y = ((MouseEvent) e).getY();
                    x -= pieCenters[rotatingPieIndex].x;
                    y -= pieCenters[rotatingPieIndex].y;
                    double rads = Math.atan2(y, x);
                    lastMouseAngle = -(rads * 57.29577951308232D);
                    if (sample == null) lastMouseAngle = Double.NaN;
                }
                else {
                    lastMouseAngle = Double.NaN;
                }
                
                lastDragTime = System.currentTimeMillis();
                break;
            }
            case MouseEvent.MOUSE_DRAGGED:
            {
                int x = ((MouseEvent) e).getX();
                int y = ((MouseEvent) e).getY();
                if (new Double(lastMouseAngle).isNaN()) return;
                x -= pieCenters[rotatingPieIndex].x;
                y -= pieCenters[rotatingPieIndex].y;
                double rads = Math.atan2(y, x);
                double angle = -(rads * 57.29577951308232D);
                double diff = angle - lastMouseAngle;
                // Rotation moves in whole 2-degree steps: diff - diff % 2 truncates toward zero,
                // so 5.3 applies 4. lastMouseAngle then jumps to the pointer, dropping the
                // remainder.
                if (Math.abs(diff) >= 2) {
                    rotationOffsets[rotatingPieIndex] += diff - diff % 2;
                    // Subtracting 360 before the remainder keeps offsets in (-360, 0], since diff
                    // never exceeds 360 in size. Crossing the left axis from 179 to -179 gives
                    // diff -358, which modulo 360 acts as +2.
                    rotationOffsets[rotatingPieIndex] -= 360;
                    rotationOffsets[rotatingPieIndex] %= 360;
                    lastMouseAngle = angle;
                }
                // Drags more than 150 ms after the press switch fast rendering off; needRender and
                // repaint then redraw with the new offsets.
                if (System.currentTimeMillis() - lastDragTime > 150)
                    chart.fastRenderingOn = false;
                chart.needRender = true;
                chart.repaint();
                break;
            }
        }
    }
    
    /**
     * Value, sample or series labels at FLOATING count, and sample labels also at
     * BELOW_AND_FLOATING. Value labels are checked per series.
     */
    protected boolean isAnyFloatingLabelsOn(int seriesIndex) {
        int valueStyle = chart.getValueLabelStyle();
        int sampleStyle = chart.getSampleLabelStyle();
        int seriesStyle = chart.getSeriesLabelStyle();
        
        boolean isValueLabelsOn = chart.isValueLabelsOn(seriesIndex);
        boolean isSampleLabelsOn = chart.isSampleLabelsOn();
        boolean isSeriesLabelsOn = chart.isSeriesLabelsOn();
        
        // Percent labels are not consulted here.
        boolean isFloatingLabelsOn = false;
        isFloatingLabelsOn |= isValueLabelsOn
                && valueStyle == FLOATING;
        isFloatingLabelsOn |= isSampleLabelsOn
                && (sampleStyle == FLOATING
                        || sampleStyle == BELOW_AND_FLOATING);
        isFloatingLabelsOn |= isSeriesLabelsOn
                && seriesStyle == FLOATING;
        
        return isFloatingLabelsOn;
    }
}
