package com.bridalix.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Table is a Java applet that displays tabular data.
 * </p>
 */
public class Table extends Applet implements Runnable {
	protected int[] displayList; // Row numbers of the visible rows

	private String[] filterValues; // Array of filter constraint values

	private double[] filterNumbers; // Array of filter constraint double
	// values for nonstring data

	private int[] filterCheck; // Array of filter constraint modes

	private Vector listeners;

	/**
	 * Column specific parameters.
	 */
	private static String[] parameters_col = { "prefix_", "postfix_", "decimalcount_", "dateformat_", "dateformatinput_",
			"image_", "tooltipheader_", "tooltipfilter_" };

	/**
	 * Row specific parameters.
	 */
	private static String[] parameters_row = { "rowforeground_", "rowbackground_", "url_", "urltarget_" };

	/**
	 * Row-and-column specific parameters.
	 */
	private static String[] parameters_row_col = { "url_", "urltarget_", "cellimage_" };

	private int[] columnAlignment;

	private int[] columnType;

	private boolean automaticRepaintOn; // True to repaint when a framework

	// variable changes

	private boolean progressiveFilterOn; // True to apply every keystroke in

	// a filter box

	private int selectionMode;

	private String filterWildCard;

	private Dimension preferredSize; // Desired size of the table

	private boolean loadingMessageOn; // False not to display the loading message

	private int displayListCount; // Number of visible rows

	private int[] columnXpos; // X positions of the column separators

	private int visibleColumnCount; // Number of columns partially or fully visible

	private int offset; // Horizontal scroll offset in pixels

	private int loadingDataDots; // Number of characters used to display that data is loading

	private boolean vScrollbarOn; // True to display the vertical scrollbar (arrow buttons, track and slider)

	private boolean upButtonPushed; // True when the vertical scrollbar's up button is pushed

	private boolean downButtonPushed; // True when the vertical scrollbar's down button is pushed

	private int vSliderSpace; // Height space between the scrollbar's up and down buttons

	private int vSliderPos; // Y-position of the vertical scrollbar's slider

	private int vSliderSize; // Height of the slider in vertical scrollbar scale

	private int upButtonHeight; // Height of the up arrow button

	private int downButtonHeight; // Height of the down arrow button

	private boolean hScrollbarOn; // True to display the horizontal scrollbar (arrow buttons, track and slider)

	private boolean leftButtonPushed; // True when the horizontal scrollbar's left button is pushed

	private boolean rightButtonPushed; // True when the horizontal scrollbar's right button is pushed

	private int hSliderSpace; // Width space between the scrollbar's left and right buttons

	private int hSliderSize; // Width of the slider in horizontal scrollbar scale

	private int hSliderPos; // X-position of the horizontal scrollbar's slider

	/**
	 * Paints the field value at a specified y location with the column's
	 * alignment. If the field is too long to fit into its column, the field value
	 * is clipped. The value is displayed flush left, centered, or flush right.
	 * Field values may contain new-line characters; each line is displayed
	 * separately. If the graphics variable is null, this method returns the
	 * x-location at which the field value would be displayed.
	 * 
	 * @param g           The graphics context to draw it with.
	 * @param fieldValue  The field value.
	 * @param yOrigin     The y location of the top of the first line.
	 * @param column      The column
	 * @param highlighted True to display the field value as if it were "selected".
	 *                    This parameter is only used when g is not null.
	 */
	private int paintFieldLabel(Graphics g, String fieldValue, int yOrigin, int column, boolean highlighted) {
		// Returns the leftmost x position of the drawn lines
		if (g == null) {
			// See were the field value would be drawn
			if (column > 0 && column < columnXpos.length) {
				return columnXpos[column - 1] - offset;
			} else {
				return 2 - offset;
			}
		}

		Dimension D = getSize();
		FontMetrics fm = g.getFontMetrics();
		// The first baseline sits one full font height (leading included) below yOrigin. Later
		// lines advance only by max ascent plus 1.
		int ascent = fm.getHeight();
		if (fieldValue == null) {
			fieldValue = "";
		}

		// Display each line separately
		String[] lines = { fieldValue };
		// StringTokenizer skips empty tokens, so blank lines and leading or trailing newlines are
		// dropped. A value of only "\n" gives zero lines, and the method then returns
		// Integer.MAX_VALUE.
		if (fieldValue.indexOf('\n') >= 0) {
			StringTokenizer st = new StringTokenizer(fieldValue, "\n");
			lines = new String[st.countTokens()];
			int n = 0;
			while (st.hasMoreTokens()) {
				lines[n++] = st.nextToken();
			}
		}

		int minleft = Integer.MAX_VALUE;

		// For each line in the field value...
		for (int i = 0; i < lines.length; i++) {
			// Get the width of the line of text
			int width = 0;
			if (lines[i] != null) {
				width = fm.stringWidth(lines[i]);
			}

			// Determine the x location of the column's left border
			int leftMargin = 0;
			int left;
			if (column > 0 && column <= columnXpos.length) {
				left = columnXpos[column - 1] - offset;
			} else {
				left = leftMargin + 3 - offset;
			}
			int colwidth = columnXpos[0] - leftMargin - 3; // Default width of the first column
			// Determine the effective column width
			if (column > 0 && column < columnXpos.length) {
				colwidth = columnXpos[column] - columnXpos[column - 1]; // Get column width
			}

			// Align the text: 0 = left, 1 = center, 2 = right
			switch (columnAlignment[column]) {
			case 0:
				left += 3;
				break;
			case 1:
				// The text is centred but never starts closer than 3 px to the left border.
				// Example: left 100, colwidth 80, width 20 gives 100 + 40 - 10 = 130.
				left = Math.max(left + colwidth / 2 - width / 2, left + 3);
				break;
			case 2:
				// The scroll offset is subtracted from the right border only when more than one
				// column is visible.
				if (visibleColumnCount > 1) {
					left = Math.max(columnXpos[column] - offset - width - 3, left + 3);
				} else {
					left = Math.max(left + 3, columnXpos[column] - width - 3);
				}
				break;
			}
			// Remember this field position
			minleft = Math.min(minleft, left);

			// Draw the label
			if (highlighted) {
				left++;
			}
			// The clip keeps text inside the column, with 3 px of padding on each side.
			g.setClip(left, 0, colwidth - 6, D.height);
			if (isEnabled()) {
				if (highlighted) {
					g.drawString(lines[i], left, yOrigin + ascent);
				} else {
					g.drawString(lines[i], left, yOrigin + ascent);
				}
			} else // Shadow effect
			{
				// Shadow
				g.setColor(getBackground().brighter());
				if (highlighted) {
					g.drawString(lines[i], left + 1, yOrigin + ascent + 1);
				} else {
					g.drawString(lines[i], left + 1, yOrigin + ascent);
				}
				g.setColor(Color.black);
				if (highlighted) {
					g.drawString(lines[i], left, yOrigin + ascent);
				} else {
					g.drawString(lines[i], left, yOrigin + ascent - 1);
				}
			} // END - Shadow effect

			// Increment for the several lines
			yOrigin += fm.getMaxAscent() + 1;
		} // END - For each string in the field value String Array...
		return minleft;
	}

	/**
	 * Sets the selection mode to 0, 1 or 2.
	 * 
	 * @param selectionMode An integer representing the selection mode
	 * @exception IllegalArgumentException If the mode is not 0, 1 or 2.
	 */
	public void setSelectionMode(int selectionMode) {
		// An invalid mode throws and leaves the current mode unchanged.
		if (selectionMode != 0 && selectionMode != 1
				&& selectionMode != 2) {
			throw new IllegalArgumentException("Invalid selection mode");
		}
		this.selectionMode = selectionMode;
	}

	/**
	 * Returns the current selection mode.
	 */
	public int getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Returns an array containing the row numbers of the rows that are currently
	 * displayed. The displayed rows are often a subset of the total table data
	 * collection. Some may be filtered out by the filter constraints the user or
	 * applet developer have set.
	 */
	public int[] getDisplayedRows() {
		// Returns a copy of the first displayListCount entries. Changing the result does not
		// change which rows are shown.
		int[] list = new int[displayListCount];
		System.arraycopy(displayList, 0, list, 0, displayListCount);
		return list;
	}

	/**
	 * Quicksorts the row numbers from "start" to "end" by the values in the given
	 * column.
	 */
	private void qsort(int[] rowNumbers, int start, int end, int column) // Sorts "a" from "start" to "end"
	{ // Uses the middle value as pivot point
		// Null or single-element arrays and negative bounds return without sorting.
		if (start < 0 || end < 0 || rowNumbers == null || rowNumbers.length <= 1) {
			return;
		}

		int direction = 1;
		int left = start, right = end; // Partition bounds; left is
		// moved up...right is moved down
		if (end > start) { // If the array has > 1 element
			// Pivot setup - note that this pivot will not
			// necessarily be in proper place in the table
			// It is still an initial boundary of comparison
			int pivot = rowNumbers[(start + end) / 2]; // Get the middle comparison element

			// After each swap of partition elements, move bounds
			while (left <= right) {
				// Out-of-range columns are compared as type 1.
				int colType = 1; // Column type used when the column is out of range
				if (column >= 0 && column < columnType.length) {
					colType = columnType[column];
				}
				// From left bound, find an element >= pivot
				while (left < end && compare(rowNumbers[left], pivot, column, colType) == -1) {
					left++; // left < end prevents out of bounds
				}

				// From right bound, find an element <= pivot
				while (right > start && compare(rowNumbers[right], pivot, column, colType) == direction) {
					right--; // right > start prevents out of bounds
				}

				// Swap left and right bound elements if left bound
				// is not equal to, or past the right bound
				if (left <= right) {
					int temp = rowNumbers[left];
					rowNumbers[left] = rowNumbers[right];
					rowNumbers[right] = temp;
					left++;
					right--;
				}
			} // END - while (left <= right)

			// Recursively sort the left and right partitions
			if (start < right) {
				qsort(rowNumbers, start, right, column);
			}

			if (left < end) {
				qsort(rowNumbers, left, end, column);
			}
		} // END - if (end > start) // If the array has > 1 element
	}

	private void setFilterValueAndCheck(int filterColumn, String filterValue) {
		if (filterColumn < 0 || filterColumn >= filterValues.length || filterColumn >= filterCheck.length) {
			return;
		}

		// A blank or null filter value leaves the constraint null and clears the filter. Only the
		// value is reset; filterCheck keeps its previous mode.
		filterValues[filterColumn] = null; // Set the constraint value for that filter column
		if (filterValue != null && filterValue.trim().length() > 0) {
			String constraint = filterValue.trim().toLowerCase();
			// <=
			if (constraint.startsWith("<=")) {
				filterValues[filterColumn] = constraint.substring(2);
				filterCheck[filterColumn] = 8;
			} else if (constraint.endsWith("<=")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = 8;
			}
			// >=
			else if (constraint.startsWith(">=")) {
				filterValues[filterColumn] = constraint.substring(2);
				filterCheck[filterColumn] = 6;
			} else if (constraint.endsWith(">=")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = 6;
			}
			// <>
			else if (constraint.startsWith("<>")) {
				filterValues[filterColumn] = constraint.substring(2);
				filterCheck[filterColumn] = 4;
			} else if (constraint.endsWith("<>")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = 4;
			}
			// <
			else if (constraint.startsWith("<")) {
				filterValues[filterColumn] = constraint.substring(1);
				filterCheck[filterColumn] = 7;
			} else if (constraint.endsWith("<")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 1);
				filterCheck[filterColumn] = 7;
			}
			// >
			else if (constraint.startsWith(">")) {
				filterValues[filterColumn] = constraint.substring(1);
				filterCheck[filterColumn] = 5;
			} else if (constraint.endsWith(">")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 1);
				filterCheck[filterColumn] = 5;

				// Wildcard matching
			} else {
				// With no wildcard configured, the whole text is the value. Columns of type 1 or 2
				// get mode 0 and all other columns get mode 1.
				if (filterWildCard == null || filterWildCard.trim().length() <= 0) {
					filterValues[filterColumn] = constraint;
					if (filterColumn < columnType.length
							&& (columnType[filterColumn] == 1 || columnType[filterColumn] == 2)) {
						filterCheck[filterColumn] = 0;
					}
					else {
						filterCheck[filterColumn] = 1;
					}
				}
				// Where is the wildcard present?
				// *abc*
				else if (constraint.startsWith(filterWildCard) && constraint.endsWith(filterWildCard)) {
					String s = constraint.substring(1);
					if (s.length() > 1) {
						filterValues[filterColumn] = s.substring(0, s.length() - filterWildCard.length());
					} else {
						filterValues[filterColumn] = s;
					}
					filterCheck[filterColumn] = 1;
				}
				// abc*
				else if (constraint.endsWith(filterWildCard)) {
					filterValues[filterColumn] = constraint.substring(0, constraint.length() - filterWildCard.length());
					filterCheck[filterColumn] = 2;
				}
				// *abc
				else if (constraint.startsWith(filterWildCard)) {
					filterValues[filterColumn] = constraint.substring(filterWildCard.length());
					filterCheck[filterColumn] = 3;
				}
				// No wildcard at either end: abc or abc*de
				else {
					filterValues[filterColumn] = constraint;
					filterCheck[filterColumn] = 0;
				}
			} // END wildcard matching
		}
		// Cell data contains nonstring value
		if (filterValues[filterColumn] != null && filterValues[filterColumn].length() > 0
				&& filterColumn < filterNumbers.length && filterColumn < columnType.length) {
			if (columnType[filterColumn] == 1 || columnType[filterColumn] == 2) {
				try {
					filterNumbers[filterColumn] = (new Double(filterValues[filterColumn])).doubleValue();
				} catch (NumberFormatException e) {
					// This bit pattern is a NaN under IEEE 754, and every ordered or equality
					// comparison with NaN is false. An unparsable number therefore matches no
					// numeric comparison, where 0 would have matched real zeros.
					filterNumbers[filterColumn] = Double.longBitsToDouble(0xfff8000000000000L);
				}
			} else if (columnType[filterColumn] == 4) {
				filterNumbers[filterColumn] = getIPNumber(filterValues[filterColumn]);
				// Long.MAX_VALUE from getIPNumber is handled like a parse failure and also becomes
				// NaN.
				if (filterNumbers[filterColumn] == Long.MAX_VALUE) {
					filterNumbers[filterColumn] = Double.longBitsToDouble(0xfff8000000000000L);
				}
			}
		}
	}

	/**
	 * Sets whether to apply the filter on each entered character.
	 */
	public void setProgressiveFilterOn(boolean progressiveFilter) {
		this.progressiveFilterOn = progressiveFilter;
	}

	/**
	 * Sets the preferred size of this table.
	 * 
	 * @param width  The preferred width in pixels
	 * @param height The preferred height in pixels
	 * @see          #getPreferredSize
	 */
	public void setPreferredSize(int width, int height) {
		preferredSize = new Dimension(width, height);
		autoRepaint();
	}

	/**
	 * Gets the preferred size of this table.
	 * 
	 * @return A dimension object indicating this table's preferred size.
	 * @see    #setPreferredSize
	 */
	public Dimension getPreferredSize() {
		return new Dimension(preferredSize);
	}

	/**
	 * Reads the applet parameters into a Hashtable.
	 * 
	 * @param parameterSet A Hashtable where the table is to write the applet
	 *                     parameters.
	 */
	public void loadAppletParameters(Hashtable parameterSet) {
		String column;
		int n;

		// In case old parameter name is used
		if (getParameter("columnCount") != null) {
			setParameter("columncount", getParameter("columnCount"));
		}

		// 1. Load all nonlooping parameters
		for (n = 0; n < parameters_all.length; n++) {
			column = getParameter(parameters_all[n]);
			if (column != null && column.trim().length() > 0) {
				parameterSet.put(parameters_all[n], column);
			}
			// filterWildCard is always stored. It defaults to "*" when the parameter is absent,
			// and an empty value given on purpose is kept.
			if (parameters_all[n].equalsIgnoreCase("filterWildCard")) {
				if (column != null) {
					parameterSet.put(parameters_all[n], column);
				} else {
					parameterSet.put(parameters_all[n], "*");
				}
			}
		}

		int colCount = getColumnCount();
		// 2. Load all column parameters
		for (int i = 0; i < colCount; i++) {
			for (int j = 0; j < parameters_col.length; j++) {
				column = getParameter(parameters_col[j] + i);
				if (column != null && column.trim().length() > 0) {
					parameterSet.put(parameters_col[j] + i, column);
				}
			}
		}

		// Determine how many rows there are
		int rowCount = 0;
		int counter = 0;
		String parameter = null;
		Object val = null;
		// Rows must be numbered consecutively from row_0; the first missing number ends the scan.
		while ((parameter = getParameter("row_" + rowCount)) != null) {
			parameterSet.put("row_" + rowCount, parameter);
			rowCount++;
			// Show that it is loading data
			if (loadingMessageOn && rowCount % 100 == 0) {
				loadingDataDots++;
				repaint();
			}
		}

		// 3. Load the row parameters, if they were provided
		String rowCellParameters = getParameter("rowCellParameters");

		// Row cell parameters (multiple different per row)
		if (rowCellParameters != null && rowCellParameters.trim().length() > 0) {
			// Load only the parameter names specified
			StringTokenizer st = new StringTokenizer(rowCellParameters);
			while (st.hasMoreTokens()) {
				parameter = st.nextToken().toLowerCase().trim();
				val = getParameter(parameter);
				if (val != null && ((String) val).trim().length() > 0) {
					parameterSet.put(parameter, val);
				}
			}
		}
		// Load every possibility (requires some processing time)
		else {
			// 3a. Get a list of all the rows that were specified
			String[] rows = new String[parameterSet.size()];
			int rowSubCount = 0;
			for (Object o : parameterSet.keySet()) {
				String key = (String) o;
				if (key.startsWith("row_")) {
					rows[rowSubCount++] = key;
				}
			}

			counter = 0;
			// 3b. Copy for each row
			int ri, rowIndex;
			int idx;
			// Row specific parameters first, row-column specific parameters second
			for (ri = 0; ri < rowSubCount; ri++) {
				// Determine what index this row is
				rowIndex = Integer.parseInt(rows[ri].substring(4));
				// Copy all of the row parameters to the global parameterSet
				for (int i = 0; i < parameters_row.length; i++) {
					parameter = parameters_row[i] + rowIndex;
					val = getParameter(parameter);
					if (val != null && ((String) val).trim().length() > 0) {
						parameterSet.put(parameter, val);
					}
				}
				// Show that it is loading data
				if (loadingMessageOn && counter % 100 == 0) {
					loadingDataDots++;
					repaint();
				}
				counter++;
			}
			// END - for each row

			for (ri = 0; ri < rowSubCount; ri++) {
				rowIndex = Integer.parseInt(rows[ri].substring(4));
				// Copy all of the row-column parameters to the global parameterSet
				for (int i = 0; i < colCount; i++) {
					for (idx = 0; idx < parameters_row_col.length; idx++) {
						// Names have the form prefix + row + "_" + column; for example, url_3_2 is
						// row 3, column 2.
						parameter = parameters_row_col[idx] + rowIndex + "_" + i;
						val = getParameter(parameter);
						if (val != null && ((String) val).trim().length() > 0) {
							parameterSet.put(parameter, val);
						}
					}
				}
				// Show that it is loading data
				if (loadingMessageOn && counter % 100 == 0) {
					loadingDataDots++;
					repaint();
				}
				counter++;
			}
			// END - for each row-column
		} // END - Load every possibility...
	}

	/**
	 * Copies all parameters from a Hashtable to the table. If the Hashtable is
	 * null, no changes are made to the table.
	 * 
	 * @param parameterSet A Hashtable containing Strings that can be interpreted as
	 *                     parameters
	 */
	public void setParameters(Hashtable parameterSet) {
		if (parameterSet == null) {
			return;
		}
		// Automatic repaints are suspended during the bulk update and restored at the end, so each
		// setParameter does not trigger its own repaint.
		boolean repaintDesired = automaticRepaintOn; // Store whether repaint is desired
		automaticRepaintOn = false; // Suspend repaints while the parameters are set

		/* Make sure the columns and delimiter get set first
		 * because other parameters such as column prefixes
		 * rely on knowing how many columns there are.
		 */
		setParameter("columncount", (String) parameterSet.get("columncount"));
		// Keys applied ahead of time are removed so the general loop below does not apply them a
		// second time.
		parameterSet.remove("columncount");
		if (parameterSet.containsKey("fieldseparator")) {
			setParameter("fieldseparator", (String) parameterSet.get("fieldseparator"));
			parameterSet.remove("fieldseparator");
		}

		if (parameterSet.containsKey("columntype")) {
			setParameter("columntype", (String) parameterSet.get("columntype"));
			parameterSet.remove("columntype");
		}

		if (parameterSet.containsKey("labelcacheon")) {
			setParameter("labelcacheon", (String) parameterSet.get("labelcacheon"));
			parameterSet.remove("labelcacheon");
		}

		if (parameterSet.containsKey("locale")) {
			setParameter("locale", (String) parameterSet.get("locale"));
			parameterSet.remove("locale");
		}
		
		if (parameterSet.containsKey("dateformatinputlocale")) {
			setParameter("dateformatinputlocale", (String) parameterSet.get("dateformatinputlocale"));
			parameterSet.remove("dateformatinputlocale");
		}
			
		// Input date formats are applied per column before the remaining parameters, once the
		// column count is known.
		int colCount = getColumnCount();
		for (int i=0; i < colCount; i++) {
			if (parameterSet.containsKey("dateformatinput_"+i)) {
				setParameter("dateformatinput_"+i, (String) parameterSet.get("dateformatinput_"+i));
				parameterSet.remove("dateformatinput_"+i);
			}
		}	

		int n = 0;
				
		String parameter;
		// Copy each parameter from the Hashtable
		for (Enumeration E = parameterSet.keys(); E.hasMoreElements();) {
			parameter = (String) E.nextElement();
			setParameter(parameter, (String) parameterSet.get(parameter));

			// Show that it is loading data
			if (loadingMessageOn && n++ % 100 == 0) {
				loadingDataDots++;
				repaint();
			}
		}
		// The caller's Hashtable is emptied after use.
		parameterSet.clear();
		// Fill dimension-related structures with the actual data, instead of null
		calculateRowHeight(-1);
		checkScrollBars();
		adjustXpos();
		// Restore automatic repainting now that all parameters have been loaded
		automaticRepaintOn = repaintDesired;
		autoRepaint();
	}

	/**
	 * Set whether or not this component is enabled for user input. If not enabled,
	 * it will not accept input.
	 */
	public void setEnabled(boolean enabledOn) {
		// Repaints at once because disabled text is drawn with a different shadow effect.
		super.setEnabled(enabledOn);
		repaint();
	}

	private void paintScrollBars(Graphics g) {
		Dimension d = getSize();
		int yHeader = getHeaderHeight();

		g.setClip(0, 0, d.width, d.height);

		// VERTICAL SCROLL BAR
		int buttonSize;
		int space;
		int x;
		int y;

		if (vScrollbarOn) {
			buttonSize = 15;
			// Space between the header and the bottom border. When both scrollbars are shown, the
			// bottom corner is reserved for the horizontal bar.
			space = d.height - yHeader - 2 - 2 - 1;
			if (hScrollbarOn) {
				space -= buttonSize;
			}
			x = d.width - 2 - buttonSize;
			y = 2 + yHeader + 1;
			g.setColor(getBackground().darker());
			g.fillRect(x, y, buttonSize, d.height);
			// Buttons are 15 px while the track has room. Otherwise the space is split in half
			// with a 1 px gap; for example, 21 px gives up 10 and down 10.
			if (vSliderSpace > 3) {
				upButtonHeight = 15;
				downButtonHeight = 15;
			} else { // Maxed out the scrollbar, limited
				// space
				upButtonHeight = (space - 1) / 2;
				downButtonHeight = space - upButtonHeight - 1;
			}
			// Up button
			paintArrowButton(g, x, y, buttonSize, upButtonHeight, 0, upButtonPushed);
			// Down button
			paintArrowButton(g, x, y + space - downButtonHeight, buttonSize, downButtonHeight, 1, downButtonPushed);
			// Slider
			if (vSliderSpace - 2 > vSliderSize) {
				paint3DBox(g, x, vSliderPos, buttonSize, vSliderSize, false);
			}
		}

		if (hScrollbarOn) {
			buttonSize = 15;
			// Width between the side borders, minus the corner taken by the vertical bar.
			space = d.width - 2 - 2 - 1;
			if (vScrollbarOn) {
				space -= buttonSize;
			}
			x = 3;
			y = d.height - buttonSize - 2;
			g.setColor(getBackground().darker());
			g.fillRect(x + buttonSize, y, hSliderSpace, buttonSize);
			// Left button
			paintArrowButton(g, x, y, buttonSize, buttonSize, 2, leftButtonPushed);
			// Right button
			paintArrowButton(g, x + space - buttonSize, y, buttonSize, buttonSize, 3, rightButtonPushed);
			// Slider
			if (hSliderSpace - 2 > hSliderSize) {
				paint3DBox(g, hSliderPos, y, hSliderSize, buttonSize, false);
			}
		}
	}

	private void notifyListeners(int row, int column) {
		// A single event object is shared by every listener, and listeners are called in
		// registration order.
		TableEvent tableEvent = new TableEvent(this, row, column);
		for (Enumeration E = listeners.elements(); E.hasMoreElements();) {
			((TableListener) E.nextElement()).tableSelection(tableEvent);
		}
	}

	private void notifyListeners(Object[] target, int destRow, int destCol, int sourceRow, int sourceCol, Point sourceP) {
		TableEvent tableEvent = new TableEvent(this, target, destRow, destCol, sourceRow, sourceCol, sourceP);
		for (Enumeration E = listeners.elements(); E.hasMoreElements();) {
			((TableListener) E.nextElement()).tableSelection(tableEvent);
		}
	}
}
