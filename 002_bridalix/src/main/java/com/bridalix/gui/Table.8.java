package com.bridalix.gui;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

/**
* A table component which displays rows of data.
*/
public class Table extends Applet
								implements Runnable
{
	/** The table model. */
	protected TableData tableData;

	/** Cached numeric values of numerical cells, indexed by row and column. */
	protected double[][] numericalData;

	private int[] sortedList;

	/** Indices of the rows which are currently displayed. */
	protected int[] displayList;

	private int[] columnType;

	private boolean[] columnOn;

	/** Indicates which rows are selected. */
	private boolean[] selectedRows;

	private Color[] rowForeground;

	private Color[] rowBackground;

	private boolean automaticRepaintOn;

	private int filterBarPosition;

	private String[] columnPrefix;

	private String filterWildCard;

	private boolean columnStretchOn;

	private Color alternateRowBackgroundColor;

	private int alternateRowBackgroundCount;

	private int alternateRowBackgroundStart;

	private Applet parentApplet;

	private String parameterPrefix;

	private boolean labelCacheOn;

	private int[] rowHeight;

	private int totalRowHeight;

	private int displayListCount;

	private int[] columnXpos;

	private int firstRow;

	private int offset;

	private int lastSelectedRow;

	private int lastSortedColumn;

	private boolean isSorted;

	private boolean loadingData;

	private Point lastMousePosition;
	
	private String currentTooltip;
	
	private boolean tooltipOn;

	private int tooltipCountDown;
	

	/**
	 * Sets the position of the filter bar: 1 for top, 0 for bottom.
	 * Other values are ignored.
	 */
	public void setFilterBarPosition(int position)
	{
		if (position == 0 || position == 1)
		{
			filterBarPosition = position;
			checkScrollBars();
			autoRepaint();
		}
	}

	public int setRow(int row, Object[] rowData)
	{
		return setRow(row, null, rowData);
	}

	public int setRow(int row, Object key, Object[] rowData)
	{
		int columnCount = getColumnCount();
		boolean newRow = false;
		if (row >= 0)
		{
			newRow = !tableData.containsRow(row);
		}
		else
		{
			newRow = true;
		}

		if (labelCacheOn)
		{
			checkLabelCache(rowData);
		}

		// The row index comes from the model, because a negative row yields a newly assigned
		// index.
		row = tableData.setRow(row, key, rowData);
		int rowCount = tableData.getRowCount();
		if (rowCount >= sortedList.length)
		{
			sortedList = createArrayCopy(sortedList, rowCount + 50, -1);
		}

		if (newRow)
		{
			// A new row is appended in unsorted order at the end of the sort list.
			sortedList[rowCount - 1] = row;
		}

		if (row >= numericalData.length)
		{
			// Grows by 500 rows so that adding rows one by one does not copy the whole cache every
			// time. Columns beyond the old width start at 0.
			double[][] new_table = new double[row + 500][columnCount];
			for (int r=0; r<numericalData.length; r++)
			{
				System.arraycopy(numericalData[r], 0, new_table[r], 0, Math.min(columnCount, numericalData[r].length));
			}

			numericalData = new_table;
		}

		// Numerical data cache
		for (int c=0; c<Math.min(rowData.length, columnCount); c++)
		{
			switch (getColumnType(c))
			{
				// numerical column types
				case 1:
				case 2:

					try
					{
						// A numeric cell is stored as a double and its text is cleared. Text that
						// does not parse is kept unchanged and the cached value stays as it was.
						numericalData[row][c] = Double.valueOf((String) rowData[c]).doubleValue();
						rowData[c] = null;
					}
					catch (NumberFormatException e)
					{
					}
				break;

				// IP address column
				case 4:

					// An invalid IP cell is cached as Long.MAX_VALUE.
					numericalData[row][c] = (double) getIPNumber(rowData[c]);
				break;
			}
		}

		// Adjust display list
		if (newRow)
		{
			// Only new rows that pass the current filter are displayed. Replaced rows keep their
			// display position.
			if (matchesFilter(rowData, -1))
			{
				if (displayListCount >= displayList.length)
				{
					displayList = createArrayCopy(displayList, displayListCount + 50, -1);
				}

				displayList[displayListCount++] = row;
			}
		}

		// These arrays are indexed by row index rather than display position, so they are sized
		// from the highest row index.
		int lastIndex = tableData.getLastIndex();
		if (lastIndex >= selectedRows.length)
		{
			selectedRows = createArrayCopy(selectedRows, lastIndex + 250);
		}

		if (lastIndex >= rowForeground.length)
		{
			rowForeground = createArrayCopy(rowForeground, lastIndex + 250);
		}

		if (lastIndex >= rowBackground.length)
		{
			rowBackground = createArrayCopy(rowBackground, lastIndex + 250);
		}

		if (newRow)
		{
			// Calculate current row height
			calculateRowHeight(row);
			// Only displayed rows count toward the total height used for scrolling.
			if (matchesFilter(rowData, -1))
			{
				totalRowHeight += rowHeight[row];
			}
		}

		// Any change to a row invalidates the current sort order.
		isSorted = false;

		// Repaint
		if (automaticRepaintOn)
		{
			checkScrollBars();
			repaint();
		}

		return row;
	}

	public Object[] getRow(int row)
	{
		return getRow(row, true, false);
	}

	private Object[] getRow(int row, boolean formatCells, boolean forceUpdate)
	{
		// The check is against the highest row index, and not the row count, because row indices
		// may have gaps.
		if (row >= 0 && row <= tableData.getLastIndex())
		{
			Object[] rowData = tableData.getRow(row);
			if (rowData != null && formatCells)
			{
				Object cell = null;
				NumberFormat numberFormat = null;
				try
				{
					numberFormat = NumberFormat.getInstance(getLocale());
				}
				catch (IllegalComponentStateException e)
				{
					numberFormat = NumberFormat.getInstance();
				}

				if (numberFormat != null)
				{
					// No grouping, so 1234.5 is shown as "1234.5" and not "1,234.5".
					numberFormat.setGroupingUsed(false);
					for (int c=0; c<rowData.length; c++)
					{
						// Decimal formatting
						numberFormat.setMaximumFractionDigits(getDecimalCount(c));
						numberFormat.setMinimumFractionDigits(getDecimalCount(c));
						if (c < columnType.length && (columnType[c] == 1 || columnType[c] == 2))
						{
							rowData[c] = numberFormat.format(numericalData[row][c]);
						}
					}
				}
				else
				{
					for (int c=0; c<rowData.length; c++)
					{
						if (c < columnType.length && (columnType[c] == 1 || columnType[c] == 2))
						{
							rowData[c] = numericalData[row][c] + "";
						}
					}
				}
			}

			return rowData;
		}

		throw new IllegalArgumentException("Invalid row: " + row);
	}

	/**
	 * Selects or deselects the given row. Passing -1 applies the selection
	 * to all rows.
	 */
	public void selectRow(int row, boolean selection)
	{
		// Row indices outside the selection array, other than -1, are ignored but still cause a
		// repaint.
		if (row >= 0 && row < selectedRows.length)
		{
			selectedRows[row] = selection;
			lastSelectedRow = row;
		}
		else if (row == -1)
		{
			// Selecting all rows leaves lastSelectedRow unchanged.
			for (int r=0; r<selectedRows.length; r++)
			{
				selectedRows[r] = selection;
			}
		}

		autoRepaint();
	}

	public int getFilterBarPosition()
	{
		return filterBarPosition;
	}

	/**
	 * Sets the alternate row background. Negative row counts or offsets
	 * leave the current values unchanged.
	 */
	public void setAlternateRowBackground(Color color, int numberOfRows, int rowOffset)
	{
		// The color is always replaced, even by null.
		alternateRowBackgroundColor = color;
		if (numberOfRows >= 0)
		{
			alternateRowBackgroundCount = numberOfRows;
		}

		if (rowOffset >= 0)
		{
			alternateRowBackgroundStart = rowOffset;
		}

		autoRepaint();
	}

	public Color getAlternateRowBackground()
	{
		return alternateRowBackgroundColor;
	}

	private void paintArrowButton(Graphics g, int x, int y, int width, int height, int direction, boolean pressed)
	{
		// Set clip
		g.setClip(x, y, width, height);

		// Paint shadow
		paint3DBox(g, x, y, width, height, pressed);

		// Paint arrow
		int o = 0;
		// A pressed button shifts the arrow 1 pixel right and down so it appears pushed in.
		if (pressed)
		{
			o = 1;
		}

		x = x + width / 2 + o;
		y = y + height / 2 + o;
		g.setColor(Color.black);

		int xPoints[] = new int[3];
		int yPoints[] = new int[3];
		switch (direction)
		{
			// arrow pointing up
			case 0:
				// Arrow size scales with height, e.g. a height of 16 gives a half-width of 16/5 +
				// 1 = 4.
				xPoints[0] = x - height / 5 - 1;
				xPoints[1] = x + height / 5 + 1;
				xPoints[2] = x;

				yPoints[0] = y + height / 16 + 1;
				yPoints[1] = y + height / 16 + 1;
				yPoints[2] = y - height / 5 - 1;

				g.fillPolygon(xPoints, yPoints, 3);
			break;

			// arrow pointing down
			case 1:
				xPoints[0] = x - height / 5;
				xPoints[1] = x + height / 5 + 1;
				xPoints[2] = x;

				yPoints[0] = y - height / 16 - 1;
				yPoints[1] = y - height / 16 - 1;
				yPoints[2] = y + height / 5;

				g.fillPolygon(xPoints, yPoints, 3);
			break;

			// arrow pointing left
			case 2:
				g.drawLine(x - 2, y, x - 2, y);
				g.drawLine(x - 1, y - 1, x - 1, y + 1);
				g.drawLine(x, y - 2, x, y + 2);
				g.drawLine(x + 1, y - 3, x + 1, y + 3);
			break;

			// arrow pointing right
			case 3:
				g.drawLine(x + 2, y, x + 2, y);
				g.drawLine(x + 1, y - 1, x + 1, y + 1);
				g.drawLine(x, y - 2, x, y + 2);
				g.drawLine(x - 1, y - 3, x - 1, y + 3);
			break;
		}

		// Restore clip
		Dimension size = getSize();
		// The clip is reset to the whole component, not to the clip that was active before.
		g.setClip(0, 0, size.width, size.height);
	}

	/**
	 * Returns the values of the cells in the specified column as an
	 * array of objects.
	 * @param column The column index.
	 * @param start The index of the first row which is to be included. This is
	 * indexed starting with 0.
	 * @param number The number of cell values to be returned. Pass -1 to return
	 * all column cells starting with the row index specified to the last row.
	 * @return The objects associated with the cells of the specified column,
	 * or null if the column index is invalid.
	 */
	public Object[] getColumn(int column, int start, int number)
	{
		Object[] values = null;
		if (column >= 0 && column < getColumnCount())
		{
			if (number < 0)
			{
				// Start and number refer to display positions, which are mapped to row indices
				// through the display list.
				number = displayListCount - start;
			}

			// If fewer displayed rows remain than requested, the trailing entries stay null.
			values = new String[number];
			int end = 0;
			end = Math.min(displayListCount, start + number);
			for (int i=start, j=0; i<end; i++, j++)
			{
				values[j] = getCell(displayList[i], column);
			}
		}

		return values;
	}

	public int getLastSortedColumn()
	{
		return lastSortedColumn;
	}

	/**
	 * Processes mouse, key and component events. Events are only processed
	 * when this applet is enabled and no data is being loaded.
	 * @param e The event which is to be processed.
	 */
	protected void processEvent(AWTEvent e)
	{
		// While disabled or loading, events are dropped entirely and listeners receive nothing.
		if (isEnabled() && !loadingData)
		{
			if (e instanceof MouseEvent)
			{
				lastMousePosition.x = ((MouseEvent) e).getX();
				lastMousePosition.y = ((MouseEvent) e).getY();
				switch (e.getID())
				{
					case MouseEvent.MOUSE_PRESSED:

						// Process event
						processMousePressed((MouseEvent) e);
					break;

					case MouseEvent.MOUSE_RELEASED:

						// Process event
						processMouseReleased((MouseEvent) e);
					break;

					case MouseEvent.MOUSE_DRAGGED:

						// Process event
						processMouseDragged((MouseEvent) e);
					break;

					case MouseEvent.MOUSE_MOVED:

						// Process event
						processMouseMoved((MouseEvent) e);
					break;

					case MouseEvent.MOUSE_EXITED:
						
						// Integer.MAX_VALUE keeps the tooltip countdown from expiring after the
						// mouse has left.
						tooltipCountDown = Integer.MAX_VALUE;
						currentTooltip = null;
						tooltipOn = false;
						repaint();
					break;
				}
			}
			else if (e instanceof KeyEvent)
			{
				// Process event
				processKeys((KeyEvent) e);
			}
			else if (e instanceof ComponentEvent)
			{
				if (e.getID() == ComponentEvent.COMPONENT_RESIZED)
				{
					adjustXpos();
					checkScrollBars();
					repaint();
				}
				else if (e.getID() == ComponentEvent.COMPONENT_MOVED)
				{
					// Show optional evaluation message
					if (TableEvent.evaluation)
					{
						TableEvent.showEvaluation(this);
					}
				}
			}

			// Pass event to super class
			super.processEvent(e);
		}
	}

	/**
	 * Stores the row index at location[0], the column index at location[1]
	 * and the display position of the row at location[2], as far as the
	 * array is long enough. A row index of -1 means no row was hit.
	 */
	private void getRowColumnIndex(int x, int y, int[] location)
	{
		if (location != null && location.length > 0)
		{
			Dimension size = getSize();

			// Init values
			location[0] = -1;
			if (location.length > 2)
			{
				location[2] = -1;
			}

			// Calculate upper and lower borders
			int lowerBoundary = size.height - 2;
			int upperBoundary = getHeaderHeight() + 2;
			if (isFilterBarOn() && getFilterBarPosition() == 1)
			{
				upperBoundary = upperBoundary + getFilterHeight();
			}
			else if (isFilterBarOn())
			{
				lowerBoundary = lowerBoundary - getFilterHeight();
			}

			// Check if total row is on and adjust bounds if necessary
			if (isTotalRowOn(-1))
			{
				lowerBoundary = lowerBoundary - getTotalRowHeight();
			}

			// Row font
			Font rowFont = getFont("rowFont");
			if (rowFont == null)
			{
				rowFont = getFont();
			}

			FontMetrics fontMetrics = getFontMetrics(rowFont);

			// Get correct row height including row border
			int defaultRowHeight =  fontMetrics.getHeight() + 2;

			// Determine row index
			if (y < lowerBoundary)
			{
				upperBoundary++;
				// The scan stops at the lower boundary, so rows scrolled below the visible area
				// cannot be hit.
				for (int i=firstRow; upperBoundary < lowerBoundary && i<displayListCount; i++)
				{
					int myRowHeight = defaultRowHeight;
					// Rows without a stored height use the height of the row font.
					if (displayList[i] < rowHeight.length)
					{
						myRowHeight = rowHeight[displayList[i]];
					}

					if (y >= upperBoundary &&  y < upperBoundary+myRowHeight)
					{
						location[0] = displayList[i];
						if (location.length > 2)
						{
							location[2] = i;
						}
						break;
					}
					upperBoundary = upperBoundary + myRowHeight;
				}
			}

			// Determine column index
			if (location.length > 1)
			{
				location[1] = get_field(x);
			}
		}
	}

	/**
	 * Replaces the first occurrence of searchFor in searchIn. A null
	 * replacement removes the occurrence.
	 */
	private String replaceSubstring(String searchIn, String searchFor, String replaceWith)
	{
		String s = searchIn;
		// A null input or an empty search string returns the input unchanged. Only the first
		// occurrence is replaced.
		if (searchIn != null && searchFor != null && searchFor.length() > 0)
		{
			int end = -1;
			end = searchIn.indexOf(searchFor);
			if (end >= 0)
			{
				String pre = s.substring(0, end);
				String post = s.substring(end + searchFor.length());
				if (replaceWith != null)
				{
					s = pre + replaceWith + post;
				}
				else
				{
					s = pre + post;
				}
			}
		}

		return s;
	}

	public void setParentApplet(Applet parent)
	{
		// A table that is its own parent would make getParameter call itself without end.
		if (parent == this)
		{
			parent = null;
		}

		parentApplet = parent;
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Returns the index of the column whose separator is at the given
	 * x position, or -1 if there is none.
	 */
	private int get_field_separator(int x)
	{
		for (int i=getColumnCount()-1; i>=0; i--)
		{
			// The hit zone runs from 2 pixels left to 1 pixel right of the scrolled separator.
			// Columns are scanned from the last one, so the later column wins where zones overlap.
			if (i < columnOn.length && columnOn[i] && i < columnXpos.length && x > columnXpos[i] - offset - 3 && x < columnXpos[i] - offset + 2)
			{
				return i;
			}
		}

		return -1;
	}

	public void setFilterWildCard(String wildCard)
	{
		// An empty string is treated as no wildcard.
		if (wildCard != null && wildCard.length() > 0)
		{
			filterWildCard = wildCard;
		}
		else
		{
			filterWildCard = null;
		}
	}

	public String getFilterWildCard()
	{
		return filterWildCard;
	}

	public void setPrefix(int column, String prefix)
	{
		if (column >=0 && column < columnPrefix.length)
		{
			columnPrefix[column] = prefix;
			autoRepaint();
		}
	}

	public String getPrefix(int column)
	{
		if (column >=0 && column < columnPrefix.length)
		{
			return columnPrefix[column];
		}

		return null;
	}

	public boolean isColumnStretchOn()
	{
		return columnStretchOn;
	}

	/**
	 * Returns the applet parameter, prefixed with the parameter prefix if
	 * one is set, taken from the parent applet if there is one.
	 */
	public String getParameter(String parameter)
	{
		String s = null;
		if (parameter != null)
		{
			if (parameterPrefix != null)
			{
				// For example, prefix "t1_" and parameter "rowFont" read "t1_rowFont".
				parameter = parameterPrefix + parameter;
			}

			if (parentApplet != null)
			{
				try
				{
					s = parentApplet.getParameter(parameter);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			else
			{
				s = super.getParameter(parameter);
			}
		}

		return s;
	}

	/******************
	***** STATIC *****
	******************/
	
	/**
	 * Converts an IP address given as a dotted string or a four byte array
	 * into a number. Returns Long.MAX_VALUE for invalid addresses.
	 */
	private static long getIPNumber(Object o)
	{
		// Get ip number
		long ipNumber = Long.MAX_VALUE;
		// Long.MAX_VALUE is returned for null, malformed or out of range input, so invalid
		// addresses sort after every valid one.
		if (o == null)
		{
			ipNumber = Long.MAX_VALUE;
		}
		else if (o instanceof String)
		{
			String s = (String) o;
			try
			{
				int start = 0;
				int dot = s.indexOf('.');
				// A missing dot or an empty first part makes the address invalid.
				if (dot <= 0)
				{
					return Long.MAX_VALUE;
				}
				long value = Long.parseLong(s.substring(start, dot));
				if (value < 0 || value > 255)
				{
					return Long.MAX_VALUE;
				}
				else
				{
					ipNumber = value * 256*256*256;
				}
				start = dot + 1;
				dot = s.indexOf('.', start);

				if (dot <= 0)
				{
					return Long.MAX_VALUE;
				}
				value = Long.parseLong(s.substring(start, dot));
				if (value < 0 || value > 255)
				{
					return Long.MAX_VALUE;
				}
				else
				{
					ipNumber = ipNumber + value * 256*256;
				}

				start = dot + 1;
				dot = s.indexOf('.', start);
				if (dot <= 0)
				{
					return Long.MAX_VALUE;
				}
				value = Long.parseLong(s.substring(start, dot));
				if (value < 0 || value > 255)
				{
					return Long.MAX_VALUE;
				}
				else
				{
					ipNumber = ipNumber + value * 256;
				}

				start = dot + 1;
				// The rest of the string must parse as one number, so a fifth part such as
				// "1.2.3.4.5" fails and yields Long.MAX_VALUE.
				value = Integer.parseInt(s.substring(start));
				if (value < 0 || value > 255)
				{
					return Long.MAX_VALUE;
				}
				else
				{
					ipNumber = ipNumber + value;
				}
			}
			catch (NumberFormatException ne)
			{
				ipNumber = Long.MAX_VALUE;
			}
		}
		else if (o instanceof byte[])
		{
			byte[] ip = (byte[]) o;
			if (ip.length == 4)
			{
				// The mask turns signed bytes into 0..255, and 256L forces long arithmetic,
				// because 255 * 256 * 256 * 256 would overflow an int.
				ipNumber = (ip[0] & 0xff) * 256L * 256 * 256 + (ip[1] & 0xff) * 256L * 256 + (ip[2] & 0xff) * 256L + (ip[3] & 0xff);
			}
		}

		return ipNumber;
	}

}
