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
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ChartRenderer is an abstract base class for chart renderers.
 */
public abstract class ChartRenderer extends Renderer {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /* Data Label positions */
    public static final int INSIDE = 0;
    public static final int OUTSIDE = 1;
    public static final int BELOW = 2;
    public static final int FLOATING = 3;
    public static final int BELOW_AND_FLOATING = 4;
    public static final int POINTING = 5;

    /** The legend to display. */
    protected Legend		legend;
    /** The renderer for chart legends. */
    protected LegendRenderer	legendRenderer;

    /** The renderer for chart grids. */
    protected GridRenderer gridRenderer;

    protected Vector overlayRenderers;
    protected ChartRenderer parentRenderer;

    /** An optional external graphics object. */
    Graphics externalGraphics;
    /** True if the chart is being rendered on specified external
     *  graphics object instead of the chart's own component. */
    boolean externalGraphicsOn;
    /** Non-null when using off-screen double buffering. */
    Image offScreenImage;

    Hashtable labelCache;

    /** Time when chart calculations were last performed in system milliseconds. */
    protected long lastCalculationTime;

    /*
     * Used in drawing hilights for floating labels.
     */
    int floatingSampleIndex;
    int floatingSeriesIndex;
    Point anchorPoint;

    /*
     * A flag used to keep track of if 3D is used
     */
    protected boolean display3dOn;
    protected Point depth3dPoint;

    static final float SCALE_UP = 1.25f;
    static final float SCALE_DOWN = 0.75f;

    /**
     * Leaves the caches, points and overlay list null. Only the chart constructor allocates them.
     */
    public ChartRenderer() {
    }

    public ChartRenderer(GenericChart chart) {
	super(chart);

	this.chart = chart;
	labelCache = new Hashtable();
	anchorPoint = new Point();
	depth3dPoint = new Point();
	overlayRenderers = new Vector();
	// -1 means no sample or series is targeted for a floating label.
	floatingSampleIndex = -1;
	floatingSeriesIndex = -1;
    }

    /**
     * Does not drop the off-screen image or external graphics reference, only the flag.
     */
    public void reset() {
	overlayRenderers.removeAllElements();
	externalGraphicsOn = false;
	floatingSampleIndex = -1;
	floatingSeriesIndex = -1;
    }

    /**
     * Returns the overlay's index. A null renderer adds nothing and returns 0, which cannot be
     * told apart from the first overlay's index.
     */
    public int addOverlayRenderer(ChartRenderer renderer) {
	if (renderer != null) {
	    renderer.parentRenderer = this;
	    overlayRenderers.addElement(renderer);

	    return overlayRenderers.lastIndexOf(renderer);
	}
	return 0;
    }

    /**
     * Sets the overlay renderer at the specified index. If a renderer
     * already exists at that position, the old renderer is replaced. If
     * the new renderer is null, nothing is changed.
     */
    public void setOverlayRenderer(int pos, ChartRenderer renderer) {
    if (renderer != null) {
        // The parent link is set before the index check, so it stays set even when the index is
        // rejected.
        renderer.parentRenderer = this;
        int size = overlayRenderers.size();
        if (pos < 0 || pos > size)
            throw new IllegalArgumentException("Invalid index for overlay chart: " + pos);

        // Accepting pos == size appends, which keeps overlay indices contiguous.
        if (pos == size)
            overlayRenderers.addElement(renderer);
        else
            overlayRenderers.setElementAt(renderer, pos);
	    }
	}

    /**
     * Gets the overlay ChartRenderer at specified position.
     */
    public ChartRenderer getOverlayRenderer(int pos) {
        // Out-of-range positions give null instead of an exception.
        if (pos < 0 || pos >= overlayRenderers.size())
            return null;
        return (ChartRenderer) overlayRenderers.elementAt(pos);
    }

    /**
     * Sets an external graphics object to use for rendering. Once
     * this has been invoked the chart will be rendered on the specified
     * graphics object instead of the chart's own component.
     * @param g the graphics object to be used on subsequent repaints
     * @param image an image that is equal to or larger in size than <code>g</code>
     */
    public void setExternalGraphics(Graphics g, Image image) {
	// Painting goes to g only while image is also non-null. image is also the buffer copied to the
	// target graphics.
	externalGraphicsOn = true;
	offScreenImage = image;
	externalGraphics = g;
    }

    /**
     * Disables the use of an external graphics object. This cancels
     * an earlier <code>setExternalGraphics</code> call.
     * @see #setExternalGraphics
     */
    public void removeExternalGraphics() {
	externalGraphicsOn = false;
	offScreenImage = null;
    }

    /**
     * Instructs the graphics context to use anti-
     * aliased rendering, looked up by reflection.
     */
    void enableAntialiasing(Graphics g) {
	// Reflection keeps this usable on runtimes without Graphics2D. Any checked failure silently
	// leaves antialiasing off.
	try {
	    Class g2Class = Class.forName("java.awt.Graphics2D");
	    Class hintsClass = Class.forName("java.awt.RenderingHints");
	    Class keyClass = Class.forName("java.awt.RenderingHints$Key");
	    Class objectClass = Class.forName("java.lang.Object");

	    Class[] args1Class = { keyClass, objectClass };

	    Method method = g2Class.getMethod("setRenderingHint", args1Class);

	    Field antialiasingHintField = hintsClass.getField("KEY_ANTIALIASING");
	    Field onField = hintsClass.getField("VALUE_ANTIALIAS_ON");

	    Object[] args = new Object[2];
	    args[0] = antialiasingHintField.get(null);
	    args[1] = onField.get(null);
	    method.invoke(g, args);
	}
	catch (ClassNotFoundException ex) {}
	catch (NoSuchMethodException ex) {}
	catch (NoSuchFieldException ex) {}
	catch (IllegalAccessException ex) {}
	catch (InvocationTargetException ex) {}
    }

    /**
     * Checks for and returns selection at specified point.
     */
    protected ChartSample checkSelection(Point p) {
	int seriesCount = chart.getSeriesCount();
	int sampleCount = chart.getSampleCount();

	if (sampleCount <= 0 || seriesCount <= 0)
	    return null;

	// Clear any floating-label target before overlays get a chance to set one.
	floatingSampleIndex = -1;
	floatingSeriesIndex = -1;

	ChartSample cs = null;

	if (overlayRenderers != null) {
	    int l = overlayRenderers.size();
	    // The last overlay is painted on top, so it is hit-tested first, and the first non-null
	    // hit wins.
	    for (int i = l - 1; i >= 0; i--) {
		ChartRenderer or = (ChartRenderer) overlayRenderers.elementAt(i);
		if (or != null) {
		    if (cs == null) {
			cs = or.checkSelection(p);
		    }
		}
	    }
	    return cs;
	}
	return null;
    }

    protected abstract void calculateGraphBounds(Rectangle graphBounds);

    protected abstract Point getSampleCenter(int series, int sample);

    protected abstract void checkDataIntegrity();

    /**
     * Calculates values such as bar heights and line end points
     */
    protected abstract void calculateChartData(Rectangle graph, Rectangle data);

    /** Draws chart data */
    protected abstract void renderData(Graphics g,
			      Rectangle graphBounds, Rectangle dataBounds);

    protected void paintGrid(Graphics g, Grid grid, Rectangle bounds) {
	// Empty by default; chart types with a grid override this
    }

    /**
     * Paints the plot area backdrop.
     */
    void paintBackdrop(Graphics g, Rectangle r) {
	// Empty by default
    }

    /**
     * The base version returns the same rectangle, so later changes in calculateOverlayBounds
     * reach the caller's data bounds.
     */
    protected Rectangle getLineChartBounds(Rectangle r) {
	return r;
    }

    /**
     * Modifies bounds for overlay charts to adjust for 3D bars and
     * individual overlay insets.
     * @param renderer the overlay renderer
     * @param overlayIndex the overlay's index
     * @param graph input: current graph bounds, output: graph bounds for the overlay renderer
     * @param data input: current data bounds, output: data bounds for the overlay renderer
     */
    protected void calculateOverlayBounds(ChartRenderer renderer, int overlayIndex, Rectangle graph, Rectangle data) {
	// Undo the main chart's 3D offset before applying each overlay's own depth share.
	if (display3dOn) {
	    graph.x -= depth3dPoint.x;
	    graph.y -= depth3dPoint.y;
	    data.x -= depth3dPoint.x;
	    data.y -= depth3dPoint.y;
	}

	if (renderer instanceof LineChartRenderer)
	    data = getLineChartBounds(data);

	boolean overlay3D = false;
	if (renderer instanceof LineChartRenderer) {
	    if (renderer.chart.is3DModeOn())
		overlay3D = true;
	} else if (renderer instanceof BarChartRenderer
		   && renderer.chart.is3DModeOn()
		   && ((BarChart) renderer.chart).getBarType() != 2) {
	    overlay3D = true;
	}

	if (overlay3D) {
	    // Later overlays get a smaller share of the 3D depth. With depth (12, -8), 2 overlays and
	    // 4 series, overlay 0 moves by 2/4 of it to (+6, -4) and overlay 1 by 1/4 to (+3, -2). The
	    // float cast keeps 2/4 from truncating to 0.
	    double plusX = depth3dPoint.x * ((float) (overlayRenderers.size() - overlayIndex) / chart.getSeriesCount());
	    double plusY = depth3dPoint.y * ((float) (overlayRenderers.size() - overlayIndex) / chart.getSeriesCount());
	    graph.x += (int) Math.round(plusX);
	    graph.y += (int) Math.round(plusY);
	    data.x += (int) Math.round(plusX);
	    data.y += (int) Math.round(plusY);
	}
	// Overlay insets are fractions of the data size. With width 400 and horizontal insets 0.05 and
	// 0.1, x moves right by 20 and width shrinks by 60.
	double hInset0 = data.width * renderer.chart.getOverlayInsets(0);
	double hInset1 = data.width * renderer.chart.getOverlayInsets(1);
	double vInset0 = data.height * renderer.chart.getOverlayInsets(2);
	double vInset1 = data.height * renderer.chart.getOverlayInsets(3);
	data.x += Math.round(hInset0);
	data.y += Math.round(vInset0);
	data.width -= Math.round(hInset0 + hInset1);
	data.height -= Math.round(vInset0 + vInset1);

	// Only one axis of the graph bounds follows the inset data bounds, chosen by the main chart's
	// grid alignment.
	if (chart.getChartGrid().getGridAlignment() == VERTICAL) {
	    graph.y = data.y;
	    graph.height = data.height;
	} else {
	    graph.x = data.x;
	    graph.width = data.width;
	}
    }

    protected abstract void render(Graphics g);

    /**
     * Renders the chart.
     * @param alwaysDisplay true to render through the off-screen image and
     * draw that image onto <code>g</code>.
     */
    protected void render(Graphics g, boolean alwaysDisplay) {
	Dimension size = chart.getSize();

	Rectangle graph = chart.getGraphBounds();
	Rectangle data = gridRenderer.getDataBounds(chart.getChartGrid());

	// Taken before the main calculation, so data that changes while calculating or painting keeps
	// needRender set below.
	lastCalculationTime = System.currentTimeMillis();
	calculateChartData(graph, data);

	// Overlay data is calculated before any painting. The bounds are derived the same way as in
	// the paint loop, so geometry and drawing agree.
	for (int i = 0; i < overlayRenderers.size(); i++) {
	    ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
	    if (renderer != null) {
		Rectangle overlayGraph = new Rectangle(graph);
		Rectangle overlayData = new Rectangle(data);
		calculateOverlayBounds(renderer, i, overlayGraph, overlayData);
		renderer.calculateChartData(overlayGraph, overlayData);
	    }
	}

	/*
	 * Make sure the off-screen image exists and is large enough.
	 */
	if (alwaysDisplay)
	    if (offScreenImage == null ||
		offScreenImage.getWidth(chart) < size.width ||
		offScreenImage.getHeight(chart) < size.height) {
		try {
		    // createImage needs positive sizes, hence the minimum of 1. On failure the previous
		    // image, possibly null, is kept, and the chart is then painted straight onto g.
		    offScreenImage = chart.createImage(Math.max(1, size.width), Math.max(1, size.height));
		} catch (Throwable ex) {
		    // java.awt.HeadlessException or various others
		    Renderer.fifo_clear();
		}
		// A new buffer is empty, so force a full repaint into it.
		chart.needRender = true; // render to new image
	    }
	// g also receives the image copy, zoom button and labels drawn below, so it gets the hint even
	// when painting goes to a buffer.
	if (chart.isAntialiasingOn())
	    enableAntialiasing(g);
	/*
	 * Decide where we're going to paint to.
	 */
	if (!alwaysDisplay || chart.needRender || offScreenImage == null) {
	    Graphics paintg = g;
	    // An existing buffer is used when displaying without external graphics. External graphics
	    // are used only when an image is also set. Otherwise painting goes straight to g.
	    if (offScreenImage != null && alwaysDisplay && !externalGraphicsOn) {
		paintg = offScreenImage.getGraphics();
	    } else if (externalGraphicsOn && externalGraphics != null && offScreenImage != null) {
		paintg = externalGraphics;
	    }

	    if (chart.isAntialiasingOn())
		enableAntialiasing(paintg);

	    synchronized (this) {
		// With a translucent background the fill below would blend with the previous frame, so the
		// area is cleared first.
		if (getAlpha(chart.getBackground()) < 255) {
		    clearBackground(paintg, size);
		}
		paintg.setColor(chart.getBackground());
		paintg.fillRect(0, 0, size.width, size.height);

		// Order sets stacking: grid, title, legend, then data on top.
		paintGrid(paintg, chart.getChartGrid(), graph);

		paintTitle(paintg, size);

		if (chart.isLegendOn())
		    legendRenderer.paintLegend(paintg, legend, graph, chart.getLegendLabels());

		renderData(paintg, graph, data);
	    } // synchronized( this )

	    // Overlays paint after the main data in index order, so higher indices lie on top. Hit
	    // tests walk them in reverse for the same reason.
	    for (int i = 0; i < overlayRenderers.size(); i++) {
		ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
		if (renderer != null) {
		    if (chart.isOverlayChartOn(i)) {
			Rectangle overlayGraph = new Rectangle(graph);
			Rectangle overlayData = new Rectangle(data);

			calculateOverlayBounds(renderer, i, overlayGraph, overlayData);
			renderer.renderData(paintg, overlayGraph, overlayData);
		    }
		}
	    }
	    // External graphics and g belong to the caller and are never disposed here.
	    if (!externalGraphicsOn && paintg != g)
		paintg.dispose();

	    // If no new data arrived while drawing, the chart need not be redrawn.
	    if (!chart.hasDataChangedSince(lastCalculationTime))
		chart.needRender = false;
	}

	/*
	 * Render off-screen content, onto the external graphics if one is set.
	 */
	if (offScreenImage != null) {
	    Graphics ig;
	    if (externalGraphicsOn && externalGraphics != null)
		ig = externalGraphics;
	    else
		ig = offScreenImage.getGraphics();
	    if (ig != null) {
		// Draws onto the buffer, or onto the external graphics when those are set.
		chart.renderOffScreen(ig);
		if (ig != externalGraphics && ig != g)
		    ig.dispose();
	    }
	}

	/*
	 * Copy the off-screen image onto the target graphics.
	 */
	if ((alwaysDisplay || externalGraphicsOn) && offScreenImage != null)
	    g.drawImage(offScreenImage, 0, 0, chart);

	// Zoom button and mouse box
	if (chart.isZoomOn()) {
	    // Zoom controls and all labels are drawn straight onto g after the image copy, so they are
	    // never cached in the buffer and always lie on top.
	    gridRenderer.paintZoomOutButton(g, chart.getChartGrid(), graph);
	    gridRenderer.paintMouseBox(g);
	}

	// Take care of floating labels
	paintFloatingLabels(g, graph);

	// Paint labels
	paintSampleLabels(g, graph);
    }


    void paintTitle(Graphics g, Dimension size) {
	String title = chart.getTitle();
	if (chart.isTitleOn() && title != null) {
	    Font f = getFont("titleFont");
	    FontMetrics fm = getFontMetrics(f);
	    Dimension labelSize = getLabelSize(title, fm);
	    int x = size.width / 2 - labelSize.width / 2;
	    int y = fm.getMaxAscent() + 2;
	    g.setColor(chart.getForeground());
	    g.setFont(f);
	    paintLabel(g, title, x, y, labelSize, 2, 0, false);
	}
    }

    /**
     * Draws data labels.
     * All labels are drawn onto the screen only.
     */
    void paintSampleLabels(Graphics g, Rectangle graph) {
	Color foreground = chart.getForeground();

	for (int i = 0; i < chart.labelKeys.length; i++)  {
	    //
	    // Retrieve necessary parameters
	    //
	    String key = chart.labelKeys[i];
	    String label = (String) chart.labelTexts.get(key);
	    Double x = (Double) chart.labelXValues.get(key);
	    Double y = (Double) chart.labelYValues.get(key);
	    Integer series = (Integer) chart.labelSeries.get(key);
	    Integer sample = (Integer) chart.labelSamples.get(key);
	    String resolveString = (String) chart.labelResolveStrings.get(key);
	    int rotation = getLabelAngle(key);
	    Font font = getFont(key);
	    if (font == null)
		font = getFont("font");
	    FontMetrics fontMetrics = getFontMetrics(font);
	    g.setFont(font);

	    if (!(key == null || (x == null) || (y == null))) {
		Dimension labelSize = getLabelSize(label, fontMetrics);
		Rectangle bounds = chart.getLabelBounds(key);
		int w = bounds.width;
		int h = bounds.height;
		// 2px left and 1px top padding inside the label bounds.
		int xPos = bounds.x + 2;
		int yPos = bounds.y + 1;

		// Leave more space for horizontal labels
		if (rotation % 180 == 0)
		    yPos += fontMetrics.getAscent();

		/*
		 * Pointing labels are drawn as a call-out type line sequence with
		 * guide line from the label to its plot point.
		 */
		if (series != null && sample != null) {
		    Rectangle lr = new Rectangle(bounds.x, bounds.y, w, h);
		    Point p = getSampleCenter(series.intValue(), sample.intValue());

		    if (p != null) {
			Polygon triangle = new Polygon();

			// A point inside the box gets no tail. The triangle also stays empty when no direction
			// test matches.
			if (!lr.contains(p)) {
			    /*
			     * Determine in which direction to point the call-out line.
			     */
			    if (lr.y + lr.height < p.y &&
				lr.x - p.x < p.y - (lr.y + lr.height) &&
				p.x - (lr.x + lr.width) < p.y - (lr.y + lr.height)) {
				// Below
				triangle.addPoint(lr.x + (int) (lr.width * 0.4), lr.y + lr.height);
				triangle.addPoint(lr.x + (int) (lr.width * 0.6), lr.y + lr.height);
				triangle.addPoint(p.x, p.y);
			    } else if (lr.y > p.y &&
				lr.x - p.x < lr.y - p.y &&
				p.x - (lr.x + lr.width) < lr.y - p.y) {
				// Upper
				triangle.addPoint(lr.x + (int) (lr.width * 0.4), lr.y);
				triangle.addPoint(lr.x + (int) (lr.width * 0.6), lr.y);
				triangle.addPoint(p.x, p.y);
			    } else if (lr.x > p.x) {
				// Left
				triangle.addPoint(lr.x, lr.y + (int) (lr.height * 0.4));
				triangle.addPoint(lr.x, lr.y + (int) (lr.height * 0.6));
				triangle.addPoint(p.x, p.y);
			    } else if (lr.x + lr.width < p.x) {
				// Right
				triangle.addPoint(lr.x + lr.width, lr.y + (int) (lr.height * 0.4));
				triangle.addPoint(lr.x + lr.width, lr.y + (int) (lr.height * 0.6));
				triangle.addPoint(p.x, p.y);
			    }
			}
			/*
			 * Finally paint label
			 */
			g.setColor(new Color(0xFF, 0xFF, 0xE7));
			g.fillRect(lr.x, lr.y, lr.width, lr.height);
			g.setColor(foreground);
			g.drawRect(lr.x, lr.y, lr.width, lr.height);
			if (triangle.npoints == 3) {
			    g.setColor(new Color(0xFF, 0xFF, 0xE7));
			    g.fillPolygon(triangle);
			    // The triangle base is redrawn in the fill color to erase the box border where the
			    // tail joins, so box and tail read as one shape.
			    g.drawLine(triangle.xpoints[0], triangle.ypoints[0],
					   triangle.xpoints[1], triangle.ypoints[1]);
			    g.setColor(foreground);
			    g.drawLine(triangle.xpoints[0], triangle.ypoints[0],
					   triangle.xpoints[2], triangle.ypoints[2]);
			    g.drawLine(triangle.xpoints[1], triangle.ypoints[1],
					   triangle.xpoints[2], triangle.ypoints[2]);
			}

			// Labels with a non-empty resolve string are drawn in blue and flagged in paintLabel's
			// last argument.
			if (resolveString != null && resolveString.length() > 0)
			    g.setColor(Color.blue);
			else
			    g.setColor(chart.getLabelColor(key));
			paintLabel(g, label, xPos, yPos, labelSize, 0, rotation, (resolveString != null && resolveString.length() > 0));
		    }
		} else {
		    if (resolveString != null && resolveString.length() > 0)
			g.setColor(Color.blue);
		    else
			g.setColor(chart.getLabelColor(key));

		    paintLabel(g, label, xPos, yPos, labelSize, 0, rotation, (resolveString != null && resolveString.length() > 0));
		}
	    }
	}
    }

    /**
     * Paints floating labels, if necessary.
     */
    protected boolean paintFloatingLabels(Graphics g, Rectangle r) {
	boolean labelHandled = false;
	Rectangle newRect = new Rectangle();
	newRect.x = r.x;
	newRect.width = r.width;
	newRect.y = r.y;
	newRect.height = r.height;
	// In 3D the area passed to overlays is widened left by the depth.
	if (display3dOn) {
	    newRect.x -= depth3dPoint.x;
	    newRect.width += depth3dPoint.x;

	    newRect.height -= depth3dPoint.y;
	}

	int l = overlayRenderers.size();
	// Overlays are tried topmost first, and the first one that paints a sample label ends the
	// search.
	for (int i = l - 1; i >= 0; i--) {
	    ChartRenderer renderer = (ChartRenderer) overlayRenderers.elementAt(i);
	    if (renderer != null && chart.isOverlayChartOn(i)) {
		labelHandled = renderer.paintFloatingLabels(g, newRect);
		if (labelHandled)
		    break;
	    }
	}

	if (labelHandled)
	    return true;

	if (floatingSeriesIndex <= -1 && floatingSampleIndex <= -1)
	    return false;

	if (!isAnyFloatingLabelsOn(floatingSeriesIndex))
	    return false;

	Font font = getFont("floatingLabelFont");
	FontMetrics fontMetrics = getFontMetrics(font);
	g.setFont(font);

	if (floatingSeriesIndex >= 0 && floatingSampleIndex >= 0) {
	    // The index may exceed the current sample count, so it is checked before building the
	    // label.
	    if (floatingSampleIndex >= chart.getSampleCount())
		return false;

	    String label = chart.constructLabel(floatingSeriesIndex, floatingSampleIndex,
		       FLOATING, true, null);
	    paintFloatingLabel(g, label, r, floatingSampleIndex, floatingSeriesIndex, font, fontMetrics);
	    return true;
	} else if (chart.isFloatingOnLegendOn() && floatingSampleIndex == -1) {
	    int sc = chart.getSampleCount();
	    for (int i = 0; i < sc; i++) {
		String label = chart.constructLabel(floatingSeriesIndex, i,
			   FLOATING, false, null);
		paintFloatingLabel(g, label, r, i, floatingSeriesIndex, font, fontMetrics);
	    }
	    return false;
	} else if (chart.isFloatingOnLegendOn() && floatingSeriesIndex == -1) {
	    String label = chart.constructLabel(0, floatingSampleIndex,
		       FLOATING, true, null);
	    paintFloatingLabel(g, label, r, floatingSampleIndex, 0, font, fontMetrics);
	}

	return false;
    }

    protected abstract void paintFloatingLabel(Graphics g, String label, Rectangle r,
				      int sample, int series, Font f, FontMetrics fm);

    /**
     * Paints floating label.
     */
    void paintCallout(Graphics g, String label, int popx, int popy,
			     Dimension labelSize, Color highlightColor, FontMetrics fm) {
	Dimension size = chart.getSize();

	// Keeps the label 3px inside the chart edges. With width 300 and a label width of 80, x stays
	// within 3..217.
	int x = Math.max(popx, 3);
	x = Math.min(x, size.width - labelSize.width - 3);
	// y is a baseline, so it is kept at least one ascent from the top and low enough for the box
	// to fit.
	int y = Math.max(popy, fm.getAscent());
	y = Math.min(y, size.height - labelSize.height + fm.getAscent() - 1);

	int height = fm.getHeight();
	int descent = fm.getDescent();

	g.setColor(new Color(0xFF, 0xFF, 0xE7));
	g.fillRect(x - 2, y - height + (descent * 2) - 2, labelSize.width + 5, labelSize.height);
	g.setColor(highlightColor);
	g.drawRect(x - 3, y - height + (descent * 2) - 3, labelSize.width + 5, labelSize.height + 1);

	g.setColor(Color.black);
	paintLabel(g, label, x, y, labelSize, 0, 0, false);
    }

    /**
     * Paints a selection around specified sample.
     */
    protected void paintSampleHighlight(Graphics g, int series, int sample, int h, int v, Color color) {
	// Empty by default
    }

    /**
     * The base renderer shows no floating or below labels. Chart types override these.
     */
    protected boolean isAnyFloatingLabelsOn(int series) {
	return false;
    }

    protected boolean isAnyBelowLabelsOn() {
	return false;
    }
}
