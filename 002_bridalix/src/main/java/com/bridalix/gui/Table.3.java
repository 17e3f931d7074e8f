package com.bridalix.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Table is an applet component that draws a data grid
 * with a header, a filter bar and scrollbars.
 * <p>
 * Parameters read in init():
 *<pre>
 * data (URL of the data file)
 * loadingMessageOn (true|false)
 * loadingDataMessage (message text shown while loading)
 * </pre>
 */
public class Table extends Applet implements Runnable {
	//data organization
	protected double[][] numericalData;
	protected int[] displayList;
	private String[] filterDisplayed;
	private boolean[] filterOn;
	private String[] headerLabels;
	private Vector listeners;
	
	//column properties
	private double[] columnWidth;
	private int[] columnType;
	private boolean[] columnOn;
	
	private Color defaultRowBackground;
	private boolean automaticRepaintOn;
	
	private boolean headerOn;
	private int filterBarPosition;
	private String[] columnPostfix; //stick on the end
	private int[] decimalCount;
	private int[] defaultSortOrder;
	private int[] sortOrder;
	private boolean columnStretchOn;

	//loading message
	private String loadingDataMessage;
	private boolean loadingMessageOn;

	//obtaining data from applet parameters
	private boolean loadAndSetURLData;
	private String dataURL;

	//parameter prefix
	private String parameterPrefix;

	//local vars
	private int displayListCount;
	private int[] columnXpos;
	private int visibleColumnCount;
	private boolean adjusting;
	private double lastClickedPos;
	private int currentSeperator;
	private int currentFilterEditField;
	private int[] filterEditPos;
	private boolean cursorOn;
	private int threadType;
	private int firstRow;
	private int offset;
	private double[] columnTotal;
	private boolean loadingData;
	private boolean tooltipOn;
	private int tooltipCountDown;
	
	//vertical scrollbar
	private boolean vScrollbarOn;
	private int vScrollerTop;
	private int vSliderSpace;
	private int vSliderPos;
	private int vSliderSize;
	private boolean vSliderAdjusting;
	private int vSliderAdjustPos;

	//hor scrollbar
	private boolean hScrollbarOn;
	private int hSliderSpace;
	private int hSliderSize;
	private int hSliderPos;
	private boolean hSliderAdjusting;

	//rows that can be shown
	private int maxDisplayRowCount;
	private int scrollByPageToY;
	private int scrollByPageToX;
	
/**
 * Handles mouse drags for column width adjustments
 * and for the scrollbar sliders.
 * @param e	Holds information on the drag.
 */
private void processMouseDragged(MouseEvent e) {
	int columnCount = getColumnCount();
	if (adjusting && columnCount > 1) {
		if (columnStretchOn && currentSeperator < columnCount - 1) {
			//stretching resize
			double mouseX = e.getX();
			double delta = mouseX - lastClickedPos;

			if (delta < 0) {
				//collapsing resize
				double leftBound = 2;
				if (currentSeperator > 0 && currentSeperator <= columnXpos.length)
					leftBound = columnXpos[currentSeperator - 1];
				// When shrinking, the move is limited so the separator never passes the left edge
				// of its own column. For example, with the separator at 150, the left edge at 100
				// and a drag of -80, delta becomes -50.
				delta = -Math.min(Math.abs(delta), columnXpos[currentSeperator] - leftBound);
			}
			columnWidth[currentSeperator] += delta;

			double stretchSpan = columnXpos[columnXpos.length - 1] - columnXpos[currentSeperator];
			// Columns right of the separator are scaled by SF so the total span stays the same.
			// For example, a span of 200 and a delta of 20 give SF = 180 / 200 = 0.9, so each of
			// those columns loses 10%.
			double SF = (stretchSpan - delta) / stretchSpan;

			for (int i = currentSeperator + 1; i < columnWidth.length; ++i) {
				columnWidth[i] *= SF;
				// Scaled columns keep at least 5 px, so repeated drags cannot collapse them to
				// nothing.
				columnWidth[i] = Math.max(columnWidth[i], 5);
			}
			lastClickedPos = mouseX;
		}
		else
			if (!columnStretchOn) {
				//non-stretching resize
				int x = e.getX() + offset;
				// The offset is added because columnXpos is in unscrolled content coordinates, not
				// pointer coordinates.
				int delta = x - columnXpos[currentSeperator];

				int leftBound = 0;
				if (currentSeperator > 0 && currentSeperator <= columnXpos.length)
					leftBound = columnXpos[currentSeperator - 1];

				// The width only changes while the pointer is right of the column's left edge, so
				// the new width (x - leftBound) stays positive.
				if (x > leftBound)
					columnWidth[currentSeperator] += (double)delta;
			}

		// columnXpos is rebuilt from the new widths before the scrollbars are checked and the
		// table is repainted.
		adjustXpos();
		checkScrollBars();
		repaint();
	}
	else
		if (vSliderAdjusting) {
			adjustVerticalScrollbar(e);
		}
		else
			if (hSliderAdjusting) {
				adjustHorizontalScrollbar(e);
			}
}

/**
 * Calculates the column totals over the displayed rows.
 */
private void calculateTotals() {
	double total;

	int columnCount = getColumnCount();
	for (int i = 0; i < columnCount; ++i) {
		total = 0;

		//other column types just use the row count
		if (columnType[i] == 1 || columnType[i] == 2) {
			for (int j = 0; j < displayListCount; ++j) {
				if (displayList[j] < numericalData.length)
					total += numericalData[displayList[j]][i];
			}
			columnTotal[i] = total;
		}
		else {
			//use current row count ONLY
			columnTotal[i] = displayListCount;
		}
	}
}

/**
 * Sets the String to be prefixed to the parameters
 * of this Table.
 * @param parameterPrefix String prefix for applet parameters.
 */
public void setParameterPrefix(String parameterPrefix) {
	this.parameterPrefix = parameterPrefix;
}

/**
 * Retrieves the String to be prefixed to the parameters
 * of this Table.
 * @return	String prefix for applet parameters.
 */
public String getParameterPrefix() {
	return parameterPrefix;
}

public void setPostfix(int i, String s) {
	if (i >= 0 && i < columnPostfix.length) {
		columnPostfix[i] = s;
		autoRepaint();
	}
}

public String getPostfix(int i) {
	if (i >= 0 && i < columnPostfix.length)
		return columnPostfix[i];
	return null;
}

/**
 * Sets the default sort order of a column to 0 or 1;
 * other values are ignored.
 * @param i column index to modify
 * @param order 0 or 1
 */
public void setDefaultSortOrder(int i, int order) {
	if (i >= 0 && i < defaultSortOrder.length) {
		// Order values other than 0 or 1 are ignored, so the previous value stays.
		if (order == 0 || order == 1)
			defaultSortOrder[i] = order;
	}
}

/**
 * Returns the default sort order of a column,
 * or 0 for an invalid column.
 * @param i column index to query
 * @return 0 or 1
 */
public int getDefaultSortOrder(int i) {
	if (i >= 0 && i < defaultSortOrder.length)
		return defaultSortOrder[i];
	return 0;
}

/**
 * Returns the current sort order of a column,
 * or 2 for an invalid column.
 * @param i column index to query
 * @return sort order
 */
public int getSortOrder(int i) {
	if (i >= 0 && i < sortOrder.length)
		return sortOrder[i];
	// The value 2 marks an invalid column.
	return 2;
}

/**
 * Used for registering components to be controlled by this Table.
 * @param l TableListener to be registered.
 */
public void addTableListener(TableListener l) {
	listeners.addElement(l);
}

/**
 * Used to determine whether a column is displayed or not.
 * true = column is displayed...false = column is hidden.
 * @param i column index
 * @return true or false
 */
public boolean isColumnOn(int i) {
	// An index outside the columns reads as hidden instead of throwing.
	try {
		return columnOn[i];
	}
	catch (IndexOutOfBoundsException e) {
		return false;
	}
}

public void setAutomaticRepaintOn(boolean automaticRepaintOn) {
	this.automaticRepaintOn = automaticRepaintOn;
}

/**
 * Paints the table's filter.
 * @param gContext	GraphicsContext
 */
private void paintFilter(Graphics gContext) {
	Font f = getFont("filterBarFont");
	if (f == null)
		f = getFont();
	gContext.setFont(f);
	FontMetrics fm = getFontMetrics(f);

	Dimension d = getSize();
	int filterHeight = getFilterHeight();
	int filterY = 0;

	gContext.setClip(0, 0, d.width, d.height);

	// Position 1 places the bar at the top, below the header. Otherwise it sits at the bottom,
	// above the 15 px horizontal scrollbar when that scrollbar is shown.
	if (filterBarPosition == 1) {
		filterY = 2;
		if (isHeaderOn())
			filterY += getHeaderHeight();
	}
	else {
		filterY = d.height - 2 - filterHeight;
		if (hScrollbarOn)
			filterY -= 15;
	}

	//filter bar background
	gContext.setColor(getBackground());
	gContext.fillRect(3, filterY, d.width - 4 - 1, filterHeight);

	//draw line at bottom if on top
	if (filterBarPosition == 1) {
		gContext.setColor(getBackground().darker());
		gContext.drawLine(3, filterY + filterHeight, d.width, filterY + filterHeight);
	}

	int columnCount = getColumnCount();
	int left, blockW, blockH = filterHeight - 2;
	String label;

	Color c = getFontColor("filterBarFontColor");

	for (int i = 0; i < columnCount; ++i) {
		if (columnOn[i] && columnWidth[i] != 0) {
			// The first column starts just inside the border. Later columns start at the previous
			// column's right edge.
			left = 2 - offset + 1;
			if (i > 0 && i <= columnXpos.length)
				left = columnXpos[i - 1] - offset;

			blockW = 0;
			if (i > 0 && i < columnXpos.length)
				blockW = columnXpos[i] - columnXpos[i - 1];
			else
				if (i >= 0 && i < columnXpos.length)
					blockW = columnXpos[i] - 2 - 1;

			gContext.setClip(0, 0, d.width, d.height);

			if (filterOn[i])
				gContext.setColor(getBackground());
			else
				if (defaultRowBackground != null)
					gContext.setColor(defaultRowBackground);
				else
					gContext.setColor(Color.white);

			gContext.fillRect(left, filterY + 1, blockW - 2, blockH - 1);
			gContext.setColor(getBackground());
			gContext.draw3DRect(left, filterY + 1, blockW - 2, blockH - 1, false);

			label = filterDisplayed[i];

			if (c != null) {
				gContext.setColor(c);
			}
			else {
				gContext.setColor(getForeground());
			}

			left = paintFieldLabel(gContext, label, filterY, i, false);

			if (currentFilterEditField == i && cursorOn) {
				//cursor after the text up to the edit position
				int currentIndex = left;
				// The cursor x is measured from the label start plus the width of the text before
				// the edit position. It is clamped to the label end.
				if (label != null && i < filterEditPos.length) {
					if (filterEditPos[i] < label.length()) {
						label = label.substring(0, filterEditPos[i]);
						if (label != null)
							currentIndex += fm.stringWidth(label);
					}
					else {
						currentIndex += fm.stringWidth(label);
					}
				}
				gContext.setColor(getForeground());
				gContext.drawLine(currentIndex, filterY + 3, currentIndex, filterY + blockH - 1);
				gContext.drawLine(currentIndex + 1, filterY + 3, currentIndex + 1, filterY + blockH - 1);
			}
		}
	}

	// The strip right of the last column is filled in the row background.
	if (visibleColumnCount > 1) {
		//fill the space right of the last column
		left = columnXpos[columnXpos.length - 1] - offset;
		gContext.setClip(0, 0, d.width, d.height);
		if (defaultRowBackground != null)
			gContext.setColor(defaultRowBackground);
		else
			gContext.setColor(Color.white);

		gContext.fillRect(left, filterY + 1, d.width, blockH);
		gContext.setColor(getBackground());
		gContext.draw3DRect(left, filterY + 1, d.width, blockH - 1, false);
	}
}

/**
 * Paints the border of the component
 * @param gContext	GraphicsContext
 */
private void paintBorder(Graphics gContext) {
	final int borderSize = 2;
	Dimension d = getSize();
	Rectangle rect = new Rectangle(0, 0, d.width, d.height);

	gContext.setColor(getBackground());
	gContext.setClip(0, 0, d.width, d.height);
	for (int i = 0; i < borderSize; ++i) {
		// Two plain rectangles are drawn, then a sunken 3D edge, then black top and left lines
		// inside it.
		gContext.drawRect(rect.x + i, rect.y + i, rect.width - i * 2, rect.height - i * 2);
	}
	gContext.draw3DRect(rect.x + borderSize, rect.y + borderSize, rect.width - borderSize * 2, rect.height - borderSize * 2, false);
	gContext.setColor(Color.black);
	gContext.drawLine(rect.x + borderSize, rect.y + borderSize, rect.x + borderSize, rect.height - borderSize);
	gContext.drawLine(rect.x + borderSize, rect.y + borderSize, rect.width - borderSize, rect.y + borderSize);
}

/**
 * Returns the header height depending on
 * the number and content of the column labels.
 * @return header height
 */
private int getHeaderHeight() {
	int ret = 0;

	if (headerOn) {
		Font f = getFont("headerFont");
		FontMetrics fm = null;
		if (f != null) { //non-default font
			fm = getFontMetrics(f);
		}
		else {
			fm = getFontMetrics(getFont());
		}

		int multiLineCount = 0;
		boolean isMultiLine = false;
		final int VERTICAL_SPACE = 1;

		for (int i = 0; i < headerLabels.length; ++i) {
			if (headerLabels[i] != null && headerLabels[i].indexOf('\n') !=  - 1) {
				isMultiLine = true;
				break;
			}
		}

		if (isMultiLine) {
			for (int i = 0; i < headerLabels.length; ++i) {
				if (headerLabels[i] != null && headerLabels[i].indexOf('\n') !=  - 1) {
					StringTokenizer st = new StringTokenizer(headerLabels[i], "\n");
					multiLineCount = Math.max(multiLineCount, st.countTokens());
				}
			}
			// Multi-line headers use the line count of the tallest label. StringTokenizer drops
			// empty lines, so "a\n\nb" counts as 2 lines. For example, maxAscent 12 with 3 lines
			// gives 13 * 3 + 7 = 46.
			ret = (fm.getMaxAscent() + VERTICAL_SPACE) * multiLineCount + 7;
		}
		else {
			ret = fm.getHeight() + 6;
		}
	}
	return ret;
}

/**
 * Runs the background task selected by threadType:
 * data update, scrolling, data loading or the tooltip countdown.
 */
public void run() {
	switch (threadType) {
		case 0:
			update_data();
			break;
		case 1:
			try {
				// Each scroll mode waits 250 ms first, then steps every 35 ms until the thread is
				// interrupted.
				Thread.sleep(250);
				while (true) {
					Thread.sleep(35);
					int endW = columnXpos[columnXpos.length - 1];
					if (offset > 0) {
						offset -= 10;
						offset = Math.max(0, offset);
						// This maps offset onto the slider track, which starts at x = 18. For
						// example, endW 1000, hSliderSpace 400, hSliderSize 100 and offset 285
						// give 18 + 285 / 570 * 300 = 168.
						hSliderPos = 18 + (int)Math.round(((double)(offset) / (endW - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 2:
			try {
				Thread.sleep(250);
				int acros = 17 + hSliderSpace;
				int endW = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(35);
					if (endW - offset > acros + 15) {
						// Scrolling stops 16 px short of the end, so the last column never moves
						// past the visible area.
						int remSpace = endW - offset - acros - 15 - 1;
						offset += Math.min(10, remSpace);
						hSliderPos = 18 + (int)Math.round(((double)(offset + 3) / (endW - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 3:
			try {
				Thread.sleep(250);
				while (true) {
					Thread.sleep(35);
					if (firstRow > 0) {
						--firstRow;
						// Each row step repositions the slider and notifies listeners with event 7
						// and the new first row.
						vSliderPos = vScrollerTop + 1 + 15 + (int)Math.round(((double)(firstRow) / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2)));
						repaint();
						notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 4:
			try {
				Thread.sleep(250);
				while (true) {
					Thread.sleep(35);
					if (displayListCount - firstRow > maxDisplayRowCount) {
						++firstRow;
						vSliderPos = vScrollerTop + 1 + 15 + (int)Math.round(((double)(firstRow) / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2)));
						repaint();
						notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 5:
			try {
				Thread.sleep(250);
				final int ENDPOSX = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(35);
					// Page scrolling continues while the slider is still left of the clicked point
					// scrollByPageToX.
					if (scrollByPageToX < hSliderPos) {
						offset -= 15 + hSliderSpace;
						offset = Math.max(offset, 0);
						hSliderPos = 18 + (int)Math.round(((double)(offset) / (ENDPOSX - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 6:
			try {
				Thread.sleep(250);
				final int ENDPOSX = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(35);
					if (scrollByPageToX >= hSliderPos + hSliderSize) {
						int remSpace = ENDPOSX - offset - 2 - hSliderSpace - 30 - 1;
						offset += Math.min(15 + hSliderSpace, remSpace);
						hSliderPos = 18 + (int)Math.round(((double)(offset + 3) / (ENDPOSX - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 7:
			try {
				Thread.sleep(250);

				while (true) {
					Thread.sleep(35);
					if (scrollByPageToY < vSliderPos) {
						firstRow -= maxDisplayRowCount;
						firstRow = Math.max(firstRow, 0);
						vSliderPos = vScrollerTop + 1 + 15 + (int)Math.round(((double)(firstRow) / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2)));
						repaint();
						notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 8:
			try {
				Thread.sleep(250);

				while (true) {
					Thread.sleep(35);
					if (scrollByPageToY > vSliderPos + vSliderSize) {
						firstRow += maxDisplayRowCount;
						// The first row is capped so the last page stays full.
						firstRow = Math.min(firstRow, displayListCount - maxDisplayRowCount);
						vSliderPos = vScrollerTop + 1 + 15 + (int)Math.round(((double)(firstRow) / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2)));
						repaint();
						notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case 9:
			initLoadData();
			break;
		case 10:
			while (true) {
				int interval = 100;
				// The countdown starts at Integer.MAX_VALUE, which takes about 24.8 days in 100 ms
				// steps. Only a lower value written into tooltipCountDown makes the tooltip appear
				// in practice. Interrupts are ignored, so this loop never ends.
				tooltipCountDown = Integer.MAX_VALUE;
				while (tooltipCountDown > 0) {
					try {
						Thread.sleep(interval);
					}
					catch (InterruptedException e) {
					}
					tooltipCountDown -= interval;
				}
				tooltipOn = true;
				repaint();
			}
	}
}

/**
 * Applet init().  Reads the loading parameters and loads
 * the data, in a separate thread when a loading message
 * is shown or URL data is to be set.
 */
public void init() {
	if (getParameter("loadingMessageOn") != null) {
		loadingMessageOn = getParameter("loadingMessageOn").trim().equalsIgnoreCase("true");
	}
	
	loadingDataMessage = getParameter("loadingDataMessage");
	
	dataURL = getParameter("data");

	// Automatic repaint is switched off before any data is loaded.
	automaticRepaintOn = false;

	// load directly, or in a thread so the loading message can be shown
	if (!loadingMessageOn && !loadAndSetURLData)
		initLoadData();
	else {
		loadingData = true;
		threadType = 9;
		Thread themer = new Thread(this, "THREAD_LOADING_DATA");
		themer.start();
	}
}

/**
 * Sets the decimal count of a numeric column.
 * @param i column index
 * @param decimalCount decimal count
 */
public void setDecimalCount(int i, int decimalCount) {
	try {
		// Negative counts are stored as 0. A bad index throws IllegalArgumentException before any
		// repaint.
		this.decimalCount[i] = Math.max(0, decimalCount);
	}
	catch (IndexOutOfBoundsException e) {
		throw new IllegalArgumentException("Invalid column: " + i);
	}
	autoRepaint();
}

/**
 * Gets the decimal count of a numeric column.
 * @param i column index
 * @return decimal count decimal point precision
 */
public int getDecimalCount(int i) {
	try {
		return decimalCount[i];
	}
	catch (IndexOutOfBoundsException e) {
		throw new IllegalArgumentException("Invalid column: " + i);
	}
}

/**
 * Adjust the vertical scroller.
 * @param e	Holds information on the drag.
 */
private void adjustVerticalScrollbar(MouseEvent e) {
	int mY = e.getY();
	int diffY = mY - vSliderAdjustPos;

	// While the pointer is outside the slider and moving away, only the anchor is updated. The
	// slider then waits until the pointer comes back instead of drifting.
	if (mY < vSliderPos && diffY > 0 || mY > vSliderPos + vSliderSize && diffY < 0) {
		//pointer is outside the slider and moving away from it
		vSliderAdjustPos = mY;
		return;
	}

	vSliderPos += diffY;
	// The slider is kept between the two 15 px arrow buttons, with 1 px of margin on each side.
	vSliderPos = Math.max(vSliderPos, vScrollerTop + 15 + 1);
	vSliderPos = Math.min(vSliderPos, vScrollerTop + 15 + vSliderSpace - vSliderSize - 1);

	// This is the inverse of the slider mapping. For example, with track 200, slider 40, 110 rows
	// and 10 visible, a slider offset of 79 gives 79 * 100 / 158 = 50.
	firstRow = (int)Math.round(((double)((vSliderPos - vScrollerTop - 15 - 1) * (displayListCount - maxDisplayRowCount))) / (vSliderSpace - vSliderSize - 2));

	vSliderAdjustPos = mY;
	repaint();
	notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
}

/**
 * Sets the x position of the columns.
 */
private void adjustXpos() {
	int startX = 3, i = 0;
	// This excludes the 2 px right border and, further down, the 15 px vertical scrollbar.
	int finalColStartX = getSize().width - 2;

	if (vScrollbarOn)
		finalColStartX -= 15;

	if (columnStretchOn) {
		double factor, totW = 0;
		for (i = 0; i < columnWidth.length; ++i) {
			if (columnOn[i])
				totW += columnWidth[i];
		}
		int finalW = finalColStartX - 2;
		// With stretching on, the widths are renormalised so visible columns exactly fill finalW,
		// and hidden columns get 0. For example, widths 100 and 300 with finalW 800 become 200 and
		// 600.
		for (i = 0; i < columnWidth.length; ++i) {
			factor = 0;
			if (columnOn[i])
				factor = columnWidth[i];
			columnWidth[i] = finalW * (factor / totW);
		}
	}

	i = 0;
	int columnCount = getColumnCount();
	while (i < columnCount) {
		// only visible columns take up width
		if (columnOn[i])
			startX += columnWidth[i];
		// columnXpos[i] holds the right edge of column i. A hidden column repeats the previous
		// edge.
		columnXpos[i] = startX;
		++i;
	}
	// The last edge is pinned to the inner right border, so fractional widths leave no gap.
	if (columnStretchOn || columnCount == 1)
		columnXpos[columnXpos.length - 1] = finalColStartX;
}

/**
 * Returns the position of a row within
 * the display list.
 * @param i row index
 * @return row position
 */
public int getRowPosition(int i) {
	// This is a linear search. It returns -1 for a negative index or a row that is not in the
	// display list.
	if (i >= 0) {
		for (int j = 0; j < displayListCount; ++j) {
			if (displayList[j] == i)
				return j;
		}
	}
	else
		return -1;
	return -1;
}

}
