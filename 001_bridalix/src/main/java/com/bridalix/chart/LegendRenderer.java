/*
 * Lays out, paints and scrolls a chart legend. calculateGraphBounds counts the entries, sizes
 * every row and column from label and symbol sizes, places the legend beside the plot and shrinks
 * the passed graph bounds; it fills rowHeights and columnWidths, which paintLegend and the arrow
 * clicks later read. paintLegend computes the visible window, draws entries shifted by the two
 * scroll positions, records each entry's hit rectangle for getSelectedElement, then draws
 * scrollers whose thumb rectangles handleLegendScrollers tests mouse events against. Layout must
 * therefore run before painting, and painting before hit tests or scroller events.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class LegendRenderer extends Renderer {

	/**
	 * Full extent of the laid-out legend: x and y are its placement, width and height are the sums
	 * of columnWidths and rowHeights.
	 */
	Rectangle legendBounds;
	/**
	 * Part of the legend that fits on the chart; replaced on every paint by computeVisibleBounds.
	 */
	Rectangle visibleBounds;
	/**
	 * Thumb rectangles as last drawn by paintScrollers, used as hit zones for mouse events.
	 */
	Rectangle verticalScrollerBounds;
	Rectangle horizontalScrollerBounds;

	/**
	 * Fraction of the scroll range: 0 shows the top or left edge, 1 the bottom or right; the pixel
	 * offset is the position times (legend extent minus visible extent).
	 */
	double verticalScrollPosition;			// [0..1]
	double horizontalScrollPosition;		// [0..1]
	/**
	 * Set when a press lands on a thumb and cleared on release; drag events move the position only
	 * while set.
	 */
	private boolean draggingVerticalThumb;
	private boolean draggingHorizontalThumb;
	/**
	 * Set by computeVisibleBounds whenever the legend is larger than its visible window along that
	 * axis.
	 */
	boolean verticalScrollOn;
	boolean horizontalScrollOn;
	/**
	 * Set on press for the arrow under the pointer and cleared on release; paintBox gets it as its
	 * last argument and the arrow glyph is shifted by 1 px.
	 */
	private boolean upArrowHover;
	private boolean downArrowHover;
	private boolean leftArrowHover;
	private boolean rightArrowHover;

	/**
	 * Largest row height and column width seen in the last layout; painting steps by them and
	 * arrow clicks snap to their boundaries.
	 */
	int[] rowHeights;
	int[] columnWidths;
	/**
	 * Indexed by series or label index, not by display order, so a hit test returns the same index
	 * the chart uses.
	 */
	Rectangle[] elementBounds;

	/**
	 * Last pointer coordinate along the dragged axis; reset on each drag event so movement is
	 * measured incrementally.
	 */
	int dragStart;

	public LegendRenderer (GenericChart chart) {
		super(chart);
		this.chart = chart;
		this.legendBounds = new Rectangle();
		this.visibleBounds = new Rectangle();
		this.verticalScrollerBounds = new Rectangle();
		this.horizontalScrollerBounds = new Rectangle();
	}

	/**
	 * Does nothing when the legend is off, leaving graphBounds untouched; otherwise graphBounds is
	 * changed in place.
	 */
	public void calculateGraphBounds (Legend legend, Rectangle graphBounds) {

		if (legend.isLegendOn()) {

			int legendSeriesCount = getSeriesCount();
			boolean legendMultiSeriesOn = chart.isMultiSeriesOn();

			int pos = legend.getLegendPosition();

			String[] labels = chart.getLegendLabels();

			// first pass, count the legend elements

			int elementCount = 0;
			// Single-series charts get an entry only for a non-empty label; multi-series charts
			// skip a series only when it is empty and its label is missing or empty. Example:
			// labels {"A", "", null} with series 1 empty gives entries 0 and 2, a count of 2.
			for (int l = 0; l < Math.max(legendSeriesCount, labels.length); l++) {
				if (legendSeriesCount <= 1 && !legendMultiSeriesOn) {
					// single-series chart
					elementCount += (labels[l] == null || labels[l].equals("") ? 0 : 1);
				}
				else {
					// multiseries chart
					elementCount += (chart.isSeriesEmpty(l) && (l >= labels.length || labels[l] == null || labels[l].equals("")) ? 0 : 1);
				}
			}

			int columns = legend.getLegendColumns();
			int lpr = 0;	// "labels per column"
			int extra = 0;

			// Zero columns means automatic: side legends stack in one column, others in one row;
			// Math.max(...,1) keeps both arrays at least one long when nothing is shown.
			if (columns == 0) {
				if (pos == Legend.LEFT || pos == Legend.RIGHT) {
					columns = 1;
					lpr = Math.max(elementCount, 1);
				}
				else {	// by default legend are arranged in a single row
					columns = Math.max(elementCount, 1);
					lpr = 1;
				}
			}
			else {
				// caller has specified the number of desired columns
				lpr = elementCount / columns;
				extra = elementCount % columns;
				if (extra > 0) {
					lpr++;
				}
			}

			// calculate space occupied by legends:
			Font f = getFont("legendFont");
			FontMetrics fm = getFontMetrics(f);
			// Only the size is reset here; x and y are set by the position switch below.
			legendBounds.width = 0;
			legendBounds.height = 0;

			// The arrays keep the widths and heights of the column and row:
			rowHeights = new int[lpr];
			columnWidths = new int[columns];

			int r = 0;
			int c = 0;
			int labelCount = Math.max(legendSeriesCount, labels.length);
			for (int i = 0; i < labelCount; i++) {

				// Reverse order walks indexes from last to first, while the arrays stay keyed by
				// ii.
				int ii = i;
				if (legend.isLegendReverseOn()) {
					ii = labelCount - i - 1;
				}

				// determine whether or not an empty entry should be added:
				// (@always add non-empty entries)
				if ((legendSeriesCount <= 1 && !legendMultiSeriesOn) ?
					(labels[ii] != null && !labels[ii].equals("")) :
					(!chart.isSeriesEmpty(ii) || (ii < labels.length && labels[ii] != null && !labels[ii].equals("")))) {

					// column/row placement algorithm:
					if ((r == lpr) || ((r == lpr - 1) && (c >= extra) && (extra > 0))) {
						r = 0;
						c++;
						if (c >= columns) {
							// Stops if the entries would overflow the column count.
							break;
						}
					}

					// Labels shorter than the series count fall back to an empty label.
					Dimension d = getLabelSize(ii < labels.length ? labels[ii] : "", fm);
					Dimension d2 = getImageSize(legend.getLegendImage(ii));
					// Without an image the symbol counts as 6 by 6.
					d2.height = (d2.height > 0 ? d2.height : 6);
					d2.width = (d2.width > 0 ? d2.width : 6);
					// Example: a 40x15 label with the default symbol gives a column width of
					// 40+6+12 = 58 and a row height of max(12, 17, 13) = 17.
					int columnWidth = d.width + d2.width + 12;
					int rowHeight = Math.max(Math.max(d2.height + 6, d.height + 2), 13);
					columnWidths[c] = Math.max(columnWidths[c], columnWidth);
					rowHeights[r] = Math.max(rowHeights[r], rowHeight);
					r++;
				}
			}

			for (int i = 0; i < columns && i < columnWidths.length; i++) {
				legendBounds.width += columnWidths[i];
			}
			for (int i = 0; i < lpr && i < rowHeights.length; i++) {
				legendBounds.height += rowHeights[i];
			}

			// position the legend and shrink the graph bounds to make room for it

			int HSPACE = 10;
			int VSPACE = 10;
			Dimension d = chart.getSize();
			// The default branch handles RIGHT and any other position value.
			switch (pos) {
				case Legend.LEFT:
					// Left legend sits 6 px from the edge, centred vertically; the graph moves
					// right by its width plus 10, and 9 px more when the legend is taller than the
					// space below its top, leaving room for a vertical scroller.
					legendBounds.x = 6;
					legendBounds.y = d.height/2 - legendBounds.height/2;
					graphBounds.x += legendBounds.width + HSPACE;
					graphBounds.width -= legendBounds.width + HSPACE;
					if (legendBounds.height > d.height - legendBounds.y - 12) {
						graphBounds.x += 9;
						graphBounds.width -= 9;
					}

					// special fail-safing code
					legendBounds.y = Math.max(legendBounds.y, VSPACE);
					break;

				default:
					// Right legend touches the right edge less 1 px; when a vertical scroller will
					// be needed it moves 9 px left and the graph narrows by the same amount.
					legendBounds.x = d.width - legendBounds.width - 1;
					legendBounds.y = d.height/2 - legendBounds.height/2;
					graphBounds.width -= legendBounds.width + 5;
					if (legendBounds.height > d.height - legendBounds.y - 12) {
						legendBounds.x -= 9;
						graphBounds.width -= 9;
					}

					// special fail-safing code
					legendBounds.y = Math.max(legendBounds.y, VSPACE);
					break;

				case Legend.TOP:
					// Top legend is centred horizontally and placed below the title when one is
					// shown; the graph moves down by the legend height plus the font descent.
					legendBounds.x = d.width/2 - legendBounds.width/2;
					legendBounds.y = 6;
					if (chart.isTitleOn()) {
						Dimension dTitle = getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont")));
						legendBounds.y = (dTitle == null) ? 7 : (7 + dTitle.height);
					}
					graphBounds.y += legendBounds.height + fm.getDescent();
					graphBounds.height -= legendBounds.height + fm.getDescent();
					// The test uses the centred x, which can be negative. Example: chart 800 wide,
					// legend 1000: x = -100, 1000 > 800 + 100 - 10, so 12 px are reserved for a
					// horizontal scroller.
					if (legendBounds.width > d.width - legendBounds.x - 10) {
						graphBounds.y += 12;
						graphBounds.height -= 12;
					}

					// special fail-safing code
					legendBounds.x = Math.max(legendBounds.x, HSPACE);
					break;

				case Legend.BOTTOM:
					legendBounds.x = d.width/2 - legendBounds.width/2;
					// Bottom legend sits 5 px above the bottom edge and moves up 12 px more when a
					// horizontal scroller is needed.
					legendBounds.y = d.height - legendBounds.height - 5;
					graphBounds.height -= legendBounds.height + 2;
					if (legendBounds.width > d.width - legendBounds.x - 10) {
						legendBounds.y -= 12;
						graphBounds.height -= 12;
					}

					// special fail-safing code
					legendBounds.x = Math.max(legendBounds.x, HSPACE);
					break;
			}
		}
	}

	// Determine the displayed portion of the legends:
	private void computeVisibleBounds (Legend legend) {

		// Starts as a copy of legendBounds so the adjustments below leave the layout untouched.
		visibleBounds = new Rectangle(legendBounds);
		Dimension d = chart.getSize();
		Rectangle r = chart.getTotalGraphBounds();

		int MSPACE = 15;
		// Each branch measures the free space from the graph bounds and chart size; every 9 px
		// reduction reserves room for the other scroller, so a horizontal scroller can in turn
		// make a vertical one necessary.
		switch (legend.getLegendPosition()) {
			case Legend.LEFT:
				// Left legend may extend up to 15 px before the graph's left edge and down to 12
				// px above the chart bottom.
				visibleBounds.width = r.x - MSPACE;
				visibleBounds.x = legendBounds.x;
				visibleBounds.y = legendBounds.y;
				visibleBounds.height = d.height - legendBounds.y - 12;
				if (legendBounds.width > visibleBounds.width) {
					visibleBounds.height = Math.min(legendBounds.height, visibleBounds.height - 9);
				}
				if (legendBounds.height > visibleBounds.height) {
					visibleBounds.width = Math.min(legendBounds.width, visibleBounds.width - 9);
					// A left legend draws its vertical scroller on the left, so the content shifts
					// right.
					visibleBounds.x += 9;		// make room for the scroller on the left
				}
				break;

			default:
				// Right legend starts 15 px past the graph, but never left of its own layout x,
				// and runs to the chart's right edge.
				visibleBounds.x = r.x + r.width + MSPACE;
				visibleBounds.x = Math.max(legendBounds.x, visibleBounds.x);
				visibleBounds.y = legendBounds.y;
				visibleBounds.width = d.width - visibleBounds.x;
				visibleBounds.height = d.height - legendBounds.y - 12;
				if (legendBounds.width > visibleBounds.width) {
					visibleBounds.height = Math.min(legendBounds.height, visibleBounds.height - 9);
				}
				if (legendBounds.height > visibleBounds.height) {
					visibleBounds.width = Math.min(legendBounds.width, visibleBounds.width - 9);
				}
				break;

			case Legend.TOP:
				// Top legend runs to 9 px before the right edge and down to 13 px above the graph,
				// less the title height when the top inset is not -1 and a title is on.
				visibleBounds.width = d.width - legendBounds.x - 9;
				visibleBounds.height = r.y - 13;
				if (chart.getGraphInsets().top != -1 && chart.isTitleOn()) {
					visibleBounds.height -= getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont"))).height;
				}
				if (legendBounds.height > visibleBounds.height) {
					visibleBounds.width = Math.min(legendBounds.width, visibleBounds.width - 9);
				}
				if (legendBounds.width > visibleBounds.width) {
					visibleBounds.height = Math.min(legendBounds.height, visibleBounds.height - 9);
				}
				break;

			case Legend.BOTTOM:
				// Changes legendBounds itself, pushing a bottom legend to at least 6 px below the
				// graph.
				legendBounds.y = Math.max(legendBounds.y, r.y + r.height + 6);
				visibleBounds.y = legendBounds.y;
				visibleBounds.width = d.width - legendBounds.x - 9;
				visibleBounds.height = d.height - visibleBounds.y - 4;
				if (legendBounds.height > visibleBounds.height) {
					visibleBounds.width = Math.min(legendBounds.width, visibleBounds.width - 9);
				}
				if (legendBounds.width > visibleBounds.width) {
					visibleBounds.height = Math.min(legendBounds.height, visibleBounds.height - 9);
				}
				break;
		}

		horizontalScrollOn = (legendBounds.width > visibleBounds.width);
		verticalScrollOn = (legendBounds.height > visibleBounds.height);
	}

	/**
	 * Returns without drawing when the graphics, bounds or labels are null.
	 */
	protected void paintLegend (Graphics g, Legend legend, Rectangle graphBounds, String[] labels) {

		if (g == null || graphBounds == null || labels == null) {
			return;
		}

		computeVisibleBounds(legend);
		// Entries are clipped to the visible window so scrolled-off parts stay hidden.
		g.setClip(visibleBounds.x, visibleBounds.y, visibleBounds.width-2, visibleBounds.height+1);

		// make sure element bounds array exists:
		int boundsCount = Math.max(getSeriesCount(), labels.length);
		// The rectangles are reallocated only when the entry count changes and are otherwise
		// reused across paints.
		if (elementBounds == null || elementBounds.length != boundsCount) {
			elementBounds = new Rectangle[boundsCount];
			for (int i = 0; i < elementBounds.length; i++) {
				elementBounds[i] = new Rectangle();
			}
		}

		Font f = getFont("legendFont");
		FontMetrics fm = getFontMetrics(f);

		// Same counting rule as the layout, reading chart.multiSeriesOn directly.
		int actualCount = 0;
		for (int i = 0; i < Math.max(getSeriesCount(), labels.length); i++) {
			if (getSeriesCount() <= 1 && !chart.multiSeriesOn) {
				// single-series chart
				actualCount += (labels[i] == null || labels[i].equals("") ? 0 : 1);
			}
			else {
				// multiseries chart
				actualCount += (chart.isSeriesEmpty(i) && (i >= labels.length || labels[i] == null || labels[i].equals("")) ? 0 : 1);
			}
		}
		int columns = legend.getLegendColumns();
		int position = legend.getLegendPosition();
		int rows = 0;
		int extra = 0;
		// Same grid rule as the layout, without the minimum of 1, so zero entries give zero rows
		// or columns and nothing is drawn.
		if (columns == 0) {
			if (position == Legend.LEFT || position == Legend.RIGHT) {
				columns = 1;
				rows = actualCount;
			}
			else {	// by default legend should be arranged in a single row
				columns = actualCount;
				rows = 1;
			}
		}
		else {
			// caller has specified the number of desired columns
			rows = actualCount / columns;
			extra = actualCount % columns;
			if (extra > 0) {
				rows++;
			}
		}

		g.setFont(getFont("legendFont"));
		// x starts at the visible window, which for a left legend already includes the 9 px
		// scroller shift; y starts at the legend top.
		int x0 = visibleBounds.x;
		int y0 = legendBounds.y + 1;

		// Adjust the start position if we're scrolling:

		if (legendBounds.width > visibleBounds.width) {
			double scrollRange = legendBounds.width - visibleBounds.width;
			double scrollOffset = horizontalScrollPosition * scrollRange;
			x0 -= (int) scrollOffset;
		}
		if (legendBounds.height > visibleBounds.height) {
			double scrollRange = legendBounds.height - visibleBounds.height;
			double scrollOffset = verticalScrollPosition * scrollRange;
			y0 -= (int) scrollOffset;
		}
		int x = x0;
		int y = y0;
		int r = 0;
		int c = 0;
		int labelCount = Math.max(getSeriesCount(), labels.length);
		for (int i = 0; i < labelCount; i++) {

			int ii = i;
			if (legend.isLegendReverseOn()) {
				ii = labelCount - i - 1;
			}

			// determine whether or not an empty entry should be added:
			// (@always add non-empty entries)
			if ((getSeriesCount() <= 1 && !chart.multiSeriesOn) ?
			   (labels[ii] != null && !labels[ii].equals("")) :
			   (!chart.isSeriesEmpty(ii) || (ii < labels.length && labels[ii] != null && !labels[ii].equals("")))) {

				// column/row placement algorithm:

				if ((r == rows) || ((r == rows - 1) && (c >= extra) && (extra > 0))) {
					// Steps right by the finished column's width and returns y to the top,
					// applying the same vertical scroll offset again.
					if (columnWidths != null && c < columnWidths.length) {
						x += columnWidths[c];
					}
					y = legendBounds.y + 1;
					if (legendBounds.height > visibleBounds.height) {
						double scrollRange = legendBounds.height - visibleBounds.height;
						double scrollOffset = verticalScrollPosition * scrollRange;
						y -= (int) scrollOffset;
					}
					r = 0;
					c++;
					if (c >= columns) {
						break;
					}
				}
				paintLegendElement(g, legend, ii, x, y, ii < labels.length ? labels[ii] : "", fm);
				// Rows step down by the heights computed at layout time.
				if (rowHeights != null) {
					y += rowHeights[r];
				}
				r++;
			}
		}

		// reset clipping area:
		g.setClip(0, 0, 10000, 10000);

		// paint scroller bars:
		paintScrollers(g, legend);
	}

	/**
	 * Draws one entry with its top-left at x, y and stores its hit rectangle in
	 * elementBounds[index], which paintLegend must have sized to cover index.
	 */
	protected void paintLegendElement (Graphics g, Legend legend, int index, int x, int y,
										String label, FontMetrics fm) {

		int SYMBOL_SIZE = 6;

		// retrieve symbol size, we might have to adjust height:
		String img = legend.getLegendImage(index);
		Dimension d2 = getImageSize(img);
		d2.height = (d2.height > 0 ? d2.height : SYMBOL_SIZE);
		d2.width = (d2.width > 0 ? d2.width : SYMBOL_SIZE);

		// The symbol sits 3 px below the row top.
		int symbolYPosition = y + 3;

		// ok, there's three alternative ways we can render the symbol:
		// (1) If an image is assigned to the legend element, then draw this
		// (2) if sample highlighting is on for this data series, then paint
		//		its highlight symbol
		// (3) else paint a square filled with the legend color

		Dimension imgSize = getImageSize(img);
		// The image is used only when getImageSize reports a positive size; if the chart then has
		// no such image, no symbol is drawn.
		if (img != null && imgSize.height > 0 && imgSize.width > 0) {
			// case (1): image
			Image pImg = chart.getImage(img);
			if (pImg != null) {
				g.drawImage(pImg, x, symbolYPosition, chart);
			}
		}
		else if (index < chart.getSeriesCount() && chart.isSampleHighlightOn(index)) {
			// case (2): regular data series
			chart.renderer.paintSampleHighlight(g, index, -1, x + 3, y + SYMBOL_SIZE, chart.getLegendColor(index));
		}
		else {
			// case (3): we have no icon to use

			Color c = chart.getLegendColor(index);
			if (c != null) {
				g.setColor(c);
			}
			g.fillRect(x, symbolYPosition, SYMBOL_SIZE, SYMBOL_SIZE);
			g.setColor(Color.black);
			g.drawRect(x, symbolYPosition, SYMBOL_SIZE, SYMBOL_SIZE);
		}

		// draw labels right to the square:
		g.setColor(chart.getForeground());
		Color legend_text_color = legend.getLabelColor(index);
		if (legend_text_color != null) {
			g.setColor(legend_text_color);
		}
		Dimension d = getLabelSize(label, fm);
		int imageHeight = (d2.height <= 0 ? SYMBOL_SIZE : d2.height);
		// Baseline is max ascent plus 3 below the top, raised by descent plus 1 when the symbol is
		// shorter than ascent minus descent. Example: ascent 12, descent 3, 6 px symbol: 6 < 9, so
		// the baseline is y + 11.
		int labelYPosition = y + fm.getMaxAscent() + 3;
		labelYPosition -= (imageHeight >= fm.getMaxAscent() - fm.getDescent() ? 0 : (fm.getDescent() + 1));
		// Label starts 6 px right of the symbol.
		int labelXPosition = x + d2.width + 6;

		paintLabel(g, label, labelXPosition, labelYPosition, d, -1, 0, false);

		//  set bounds of the element:
		Rectangle r = elementBounds[index];
		// Example: a 40 px label beside a 6 px symbol gives labelXPosition x + 12 and width 58,
		// spanning x - 3 to x + 55.
		r.x = x - 3;
		r.y = imageHeight >= fm.getMaxAscent() - fm.getDescent() ? (symbolYPosition - 3) : (symbolYPosition - 4);
		r.width = d.width + labelXPosition - x + 6;
		r.height = Math.max(d2.height + 5, d.height + 2);
		r.height = Math.max(r.height, SYMBOL_SIZE + 6);

		if (index >= 0 && index < chart.legendSelection.length && chart.legendSelection[index]) {
			// entry selected, draw surrounding rectangle:
			g.setClip(visibleBounds.x - 3, visibleBounds.y, visibleBounds.width + 1, visibleBounds.height + 3);
			g.setColor(chart.getForeground());
			g.drawRect(r.x, r.y, r.width, r.height);
			g.setClip(visibleBounds.x, visibleBounds.y, visibleBounds.width - 2, visibleBounds.height + 1);
		}
	}

	/**
	 * The vertical bar is drawn only when the window is over 25 px high, the horizontal one only
	 * when over 26 px wide; thumb bounds are updated only when drawn.
	 */
	private void paintScrollers (Graphics g, Legend legend) {

		if (verticalScrollOn) {

			// paint vertical scroll bar:

			int w = 8;
			int h = 8;

			if (visibleBounds.height > 25) {

				int x0 = visibleBounds.x + visibleBounds.width - 2;
				int y0 = visibleBounds.y;
				// A left legend puts its vertical bar 13 px left of the window, in the room
				// shifted for it.
				if (legend.getLegendPosition() == Legend.LEFT) {
					x0 = visibleBounds.x - 13;
				}
				// Groove is a dark and a bright line side by side.
				g.setColor(chart.getBackground().darker());
				g.drawLine(x0 + 4, y0, x0 + 4, y0 + visibleBounds.height);
				g.setColor(chart.getBackground().brighter());
				g.drawLine(x0 + 5, y0, x0 + 5, y0 + visibleBounds.height);

				// up arrow

				paintBox(g, Color.lightGray, x0, y0, w, h, upArrowHover);
				y0 += (upArrowHover ? 1 : 0);
				g.setColor(Color.black);
				g.drawLine(x0 + 4, y0 + 3, x0 + 4, y0 + 3);
				g.drawLine(x0 + 3, y0 + 4, x0 + 5, y0 + 4);
				g.drawLine(x0 + 2, y0 + 5, x0 + 6, y0 + 5);

				// down arrow

				y0 = visibleBounds.y + visibleBounds.height - h;
				paintBox(g, Color.lightGray, x0, y0, w, h, downArrowHover);
				y0 += downArrowHover ? 1 : 0;
				g.setColor(Color.black);
				g.drawLine(x0 + 4, y0 + 5, x0 + 4, y0 + 5);
				g.drawLine(x0 + 3, y0 + 4, x0 + 5, y0 + 4);
				g.drawLine(x0 + 2, y0 + 3, x0 + 6, y0 + 3);

				// scroller

				y0 = visibleBounds.y + 9;
				int maxPosition = visibleBounds.height - 18;
				int scrollerHeight = Math.max(visibleBounds.height * maxPosition / legendBounds.height, 8);
				double scrollerPosition = verticalScrollPosition * (maxPosition - scrollerHeight);
				y0 += (int) scrollerPosition;
				paintBox(g, Color.lightGray, x0, y0, w, scrollerHeight, false);
				// Stored so handleLegendScrollers can hit-test the thumb.
				verticalScrollerBounds.x = x0;
				verticalScrollerBounds.y = y0;
				verticalScrollerBounds.height = scrollerHeight;
				verticalScrollerBounds.width = w;
			}
		}

		if (horizontalScrollOn) {

			// paint horizontal scroll bar:

			int w = 8;
			int h = 8;

			if (visibleBounds.width > 26) {
				// Horizontal bar runs just below the visible window.
				int x0 = visibleBounds.x - 1;
				int y0 = visibleBounds.y + visibleBounds.height + 1;
				g.setColor(chart.getBackground().darker());
				g.drawLine(x0, y0 + 4, x0 + visibleBounds.width - 2, y0 + 4);
				g.setColor(chart.getBackground().brighter());
				g.drawLine(x0, y0 + 5, x0 + visibleBounds.width - 2, y0 + 5);

				// left arrow

				paintBox(g, Color.lightGray, x0, y0, w, h, leftArrowHover);
				x0 += leftArrowHover ? 1 : 0;
				g.setColor(Color.black);
				g.drawLine(x0 + 3, y0 + 4, x0 + 3, y0 + 4);
				g.drawLine(x0 + 4, y0 + 3, x0 + 4, y0 + 5);
				g.drawLine(x0 + 5, y0 + 2, x0 + 5, y0 + 6);

				// right arrow

				x0 = visibleBounds.x + visibleBounds.width - 10;
				paintBox(g, Color.lightGray, x0, y0, w, h, rightArrowHover);
				x0 += rightArrowHover ? 1 : 0;
				g.setColor(Color.black);
				g.drawLine(x0 + 5, y0 + 4, x0 + 5, y0 + 4);
				g.drawLine(x0 + 4, y0 + 3, x0 + 4, y0 + 5);
				g.drawLine(x0 + 3, y0 + 2, x0 + 3, y0 + 6);

				// scroller

				int maxPosition = visibleBounds.width - 19;
				int scrollerWidth = Math.max(visibleBounds.width * maxPosition / legendBounds.width, 8);
				double scrollerPosition = horizontalScrollPosition * (maxPosition - scrollerWidth);
				x0 = visibleBounds.x + 8 + (int) scrollerPosition;
				paintBox(g, Color.lightGray, x0, y0, scrollerWidth, h, false);
				horizontalScrollerBounds.x = x0;
				horizontalScrollerBounds.y = y0;
				horizontalScrollerBounds.height = h;
				horizontalScrollerBounds.width = scrollerWidth;
			}
		}
	}

	/**
	 * Determines which legend elemnt covers point p.
	 * If the point matches any of the legend elements, index# is returned.
	 * If the point does not match any of the legend elements, -1 is returned.
	 *
	 * @param p The point to test.
	 * @return The index of the legend element that covers point p, or <b>-1</b> if not such element exists.
	 */
	public int getSelectedElement (Point p, Legend legend) {
		if (elementBounds != null && legend.isLegendOn()) {
			// Only points inside the visible window count, so scrolled-out entries are ignored;
			// the lowest matching index wins, using rectangles from the last paint.
			if (visibleBounds.contains(p)) {
				for (int i = 0; i < elementBounds.length; i++) {
					if (elementBounds[i] != null && elementBounds[i].contains(p)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public void handleLegendScrollers (AWTEvent event) {

		// The event is cast to MouseEvent below, so callers must pass mouse events.
		if (!verticalScrollOn & !horizontalScrollOn) {
			return;
		}

		// retrieve coordinates:

		int x = ((MouseEvent)event).getX();
		int y = ((MouseEvent)event).getY();

		// see if coordinates touch anything scroller-related:

		Rectangle vscr = verticalScrollerBounds;
		// Arrow zones are 8 px bands at the window's ends, limited across the bar to the last
		// drawn thumb's span; all edges are inclusive.
		boolean hvthumb = (x >= vscr.x && x <= vscr.x + vscr.width && y >= vscr.y && y <= vscr.y + vscr.height);
		boolean hvup = (x >= vscr.x && x <= vscr.x + vscr.width);
		hvup &= (y >= visibleBounds.y && y <= visibleBounds.y + 8);
		boolean hvdown = (x >= vscr.x && x <= vscr.x + vscr.width);
		hvdown &= (y <= visibleBounds.y + visibleBounds.height && y >= visibleBounds.y + visibleBounds.height - 8);

		Rectangle hscr = horizontalScrollerBounds;
		boolean hhthumb = (y >= hscr.y && y <= hscr.y + hscr.height && x >= hscr.x && x <= hscr.x + hscr.width);
		boolean hhleft = (y >= hscr.y && y <= hscr.y + hscr.height);
		hhleft &= (x >= visibleBounds.x && x <= visibleBounds.x + 8);
		boolean hhright = (y >= hscr.y && y <= hscr.y + hscr.height);
		hhright &= (x <= visibleBounds.x + visibleBounds.width && x >= visibleBounds.x + visibleBounds.width - 8);

		if (hvthumb || hhthumb) {
			// Hovering over a thumb requests a hand cursor through the chart.
			chart.new_cursor = Renderer.HAND_CURSOR;
		}

		switch ( event.getID() ) {

			case MouseEvent.MOUSE_PRESSED:

				// Pressed arrows are remembered so they paint depressed until release.
				upArrowHover = hvup;
				downArrowHover = hvdown;
				leftArrowHover = hhleft;
				rightArrowHover = hhright;

				// pressing any scroller part clears the chart's legend click flag:
				if (hvthumb || hhthumb || hvup || hvdown || hhleft || hhright) {
					chart.clickSelectionEnabled = false;
				}

				// A thumb press starts a drag from the current coordinate.
				if (hvthumb) {
					draggingVerticalThumb = true;
					dragStart = y;
				}
				else if (hhthumb) {
					draggingHorizontalThumb = true;
					dragStart = x;
				}
				else if (hvup) {

					// Works in pixels from the far end: walks rows from the last, snapping to the
					// first running total beyond the current distance. Example: ten 20 px rows,
					// range 100, position 1: distance 0 becomes 20, position 0.8, one row up; at
					// the top the result goes below 0 and is clamped.
					long position = Math.round( (1 - verticalScrollPosition) * (legendBounds.height - visibleBounds.height));
					int subTotal = 0;

					for (int i = rowHeights.length - 1; i >= 0; i--) {
						subTotal += rowHeights[i];
						if (subTotal > position) {
							position = subTotal;
							break;
						}
					}

					verticalScrollPosition = 1 - (double) position / (legendBounds.height - visibleBounds.height);
					verticalScrollPosition = Math.max(verticalScrollPosition, 0);
				}
				else if (hvdown) {

					// Same from the top end. Example: rows of 20 px, range 100, position 0: first
					// total 20 gives position 0.2; when no total exceeds the distance the position
					// stays.
					long position = Math.round(verticalScrollPosition * (legendBounds.height - visibleBounds.height));
					int subTotal = 0;

					for (int i = 0; i < rowHeights.length; i++) {
						subTotal += rowHeights[i];
						if (subTotal > position) {
							position = subTotal;
							break;
						}
					}

					verticalScrollPosition = (double) position / (legendBounds.height - visibleBounds.height);
					verticalScrollPosition = Math.min(verticalScrollPosition, 1);
				}
				else if (hhleft) {

					// Horizontal arrows mirror the vertical ones using columnWidths.
					long position = Math.round( (1 - horizontalScrollPosition) * (legendBounds.width - visibleBounds.width));
					int subTotal = 0;

					for (int i = columnWidths.length - 1; i >= 0; i--) {
						subTotal += columnWidths[i];
						if (subTotal > position) {
							position = subTotal;
							break;
						}
					}

					horizontalScrollPosition = 1 - (double) position / (legendBounds.width - visibleBounds.width);
					horizontalScrollPosition = Math.max(horizontalScrollPosition, 0);
				}
				else if (hhright) {

					long position = Math.round(horizontalScrollPosition * (legendBounds.width - visibleBounds.width));
					int subTotal = 0;

					for (int i = 0; i < columnWidths.length; i++) {
						subTotal += columnWidths[i];
						if (subTotal > position) {
							position = subTotal;
							break;
						}
					}

					horizontalScrollPosition = (double) position / (legendBounds.width - visibleBounds.width);
					horizontalScrollPosition = Math.min(horizontalScrollPosition, 1);
				}
				// Any press repaints so hover and position changes appear.
				chart.needRender = true;
				chart.repaint();
				break;

			// Release ends every drag and arrow press.
			case MouseEvent.MOUSE_RELEASED:
				upArrowHover = false;
				downArrowHover = false;
				leftArrowHover = false;
				rightArrowHover = false;
				draggingVerticalThumb = false;
				draggingHorizontalThumb = false;
				chart.needRender = true;
				chart.repaint();
				break;

			case MouseEvent.MOUSE_DRAGGED:
				if (draggingVerticalThumb) {

					chart.new_cursor = Renderer.HAND_CURSOR;

					int maxPosition = visibleBounds.height - 18;
					int scrollerHeight = Math.max(visibleBounds.height * maxPosition / legendBounds.height, 8);

					// Pixel movement becomes a fraction of thumb travel, the track minus the
					// thumb. Example: travel 91 px, moved 9 px: position grows by about 0.099,
					// then is clamped to 0..1.
					int movement = y - dragStart;
					double verticalNormalizedChange = (double) movement / (maxPosition - scrollerHeight);
					verticalScrollPosition += verticalNormalizedChange;
					verticalScrollPosition = Math.min(Math.max(verticalScrollPosition, 0), 1);

					dragStart = y;
				}
				else if (draggingHorizontalThumb) {

					chart.new_cursor = Renderer.HAND_CURSOR;

					int maxPosition = visibleBounds.width - 18;
					int scrollerWidth = Math.max(visibleBounds.width * maxPosition / legendBounds.width, 8);

					int movement = x - dragStart;
					double horizontalNormalizedChange = (double) movement / (maxPosition - scrollerWidth);
					horizontalScrollPosition += horizontalNormalizedChange;
					horizontalScrollPosition = Math.min(Math.max(horizontalScrollPosition, 0), 1);

					dragStart = x;
				}
				// Repaints on every drag event, even when no thumb is held.
				chart.needRender = true;
				chart.repaint();
				break;
		}
	}

}
