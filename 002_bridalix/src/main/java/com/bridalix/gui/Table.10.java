package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;

public class Table extends Applet implements Runnable {
	// the table data
	protected TableData tableData;

	// the numerical (double) data, only applicable for numeric columns
	protected double[][] numericalData;

	// the sorted list of indexes into the tableData
	private int sortedList[];

	// the row indexes being displayed (the sortedList values matching the filters)
	protected int[] displayList;

	// the filter values for each column
	private String[] filterValues;

	// the conditional logic for each column
	private int[] filterCheck;

	// the filter values parsed as numbers, NaN where a value is not numeric
	private double[] filterNumbers;

	// true if filter is on for each column
	private boolean[] filterOn;

	// the header labels
	private String[] headerLabels;

	// the column type
	private int[] columnType;

	// the selected rows
	private boolean[] selectedRows;

	// the foreground color for the used rows
	private Color[] rowForeground;

	// the background color for the used rows
	private Color[] rowBackground;

	// the default background color for all the rows
	private Color defaultRowBackground;

	// automatically repaints the Table when data contents or state change
	private boolean automaticRepaintOn;

	// controls whether the header is shown or not
	private boolean headerOn;

	// controls whether the filter bar is shown or not
	private boolean filterBarOn;

	// the true/false flags for each column, controlling whether the column can be sorted
	private boolean sortingOn[];

	// the default sort order for each column
	private int[] defaultSortOrder;

	// the last sort order for each column
	private int[] sortOrder;

	// the true/false flags controlling whether the grid is rendered or not
	private boolean gridOn;

	// the applet this table is placed in, if any
	private Applet parentApplet;

	// the background color of the tooltip
	private Color tooltipBackground;

	// the height per row, each variable specifies the height of that particular row
	private int[] rowHeight;

	// the total height of all the displayed rows combined
	private int totalRowHeight;

	// a flag indicating if row height calculation is needed
	private boolean rowHeightCalculation;

	// the actual count of rows displayed (number of items in the displayList),
	// this is a count of rows that had not been filtered out
	private int displayListCount;

	// the location of each column, each variable specifies the x location of that particular 
	// column header line
	private int[] columnXpos;

	// is set to true when a header is being pushed
	private boolean[] headerPushed;

	// the header column currently being pushed
	private int selectedHeader;

	// indicates if the currently pressed column line is being adjusted
	private boolean adjusting;

	// the row position of the first displayed row
	private int firstRow;

	// the horizontal scroll offset of the columns
	private int offset;

	// the last row selected, either with the mouse or programatically
	private int lastSelectedRow;

	// the last cell selected
	private int lastSelectedCell;

	// the Table row and column indexes (if selected) for the last mouse pressed on the Table
	private int clickedRow;
	private int clickedCell;

	// the column last sorted
	private int lastSortedColumn;

	// the flag indicating whether the Table is sorted or not
	private boolean isSorted;

	// the appletContext for targeted URLs
	private AppletContext appletContext;

	// temporary variable to avoid cost of dynamic allocation
	private int[] row_col_index;

	// true if the up button is being pushed
	private boolean upButtonPushed;

	// true if the down button is being pushed
	private boolean downButtonPushed;

	// true if the space above the slider is being pushed
	private boolean aboveSliderPushed;

	// true if the space below the slider is being pushed
	private boolean belowSliderPushed;

	// the vertical scroller top
	private int vScrollerTop;

	// the space available to the vertical slider
	private int vSliderSpace;

	// the position of the vertical slider
	private int vSliderPos;

	// the height of the vertical slider
	private int vSliderSize;

	// the height of the vertical up button
	private int upButtonHeight;

	// the height of the vertical down button
	private int downButtonHeight;

	// flag indicating the vertical slider is being moved
	private boolean vSliderAdjusting;

	// the y position of the vertical slider prior to adjustment
	private int vSliderAdjustPos;

	// the flag controlling whether the horizontal scrollbar is turned on or not
	private boolean hScrollbarOn;

	// true if the left button is being pushed
	private boolean leftButtonPushed;

	// true if the right button is being pushed
	private boolean rightButtonPushed;

	// true if the space between the left button and slider is being pushed
	private boolean leftToSliderPushed;

	// true if the space between the right button and slider is being pushed
	private boolean rightToSliderPushed;

	// the horizontal slider space
	private int hSliderSpace;

	// the horizontal slider width
	private int hSliderSize;

	// the horizontal slider position
	private int hSliderPos;

	// flag indicating the horizontal slider is being moved
	private boolean hSliderAdjusting;

	// the horizontal slider position prior to adjustment
	private int hSliderAdjustPos;

	// the maximum number of rows possible to be displayed with current settings
	private int maxDisplayRowCount;

	// the y position where page scrolling was started
	private int scrollByPageToY;

	// extra thread for scrolling
	private Thread scrollerThread;

	/**
	 * Splits comma-separated text into Longs, giving null for null or empty text. StringTokenizer
	 * skips empty tokens, so "1,,2" yields two entries. A token that does not parse becomes a null
	 * entry, so the array length always equals the token count: "5, x ,7" gives [5, null, 7].
	 */
	private Long[] getLongValues(String text) {
		Long[] longs = null;
		if(text != null && text.length() > 0) {
			StringTokenizer tokenizer = new StringTokenizer(text, ",");
			longs = new Long[tokenizer.countTokens()];
			for(int i = 0; i < longs.length; i++) {
				try {
					longs[i] = new Long(tokenizer.nextToken().trim());
				} catch(NumberFormatException nfe) {
					longs[i] = null;
				}
			}
		}
		return longs;
	}

	/**
	 * Never returns null: null text gives an empty array. Only a token equal to "true", ignoring
	 * case, becomes true; anything else is false, so "TRUE,no, true" gives [true, false, true].
	 */
	private boolean[] getBooleanValues(String text) {
		boolean[] values = new boolean[0];
		if(text != null) {
			StringTokenizer tokenizer = new StringTokenizer(text, ",");
			values = new boolean[tokenizer.countTokens()];
			for(int i = 0; i < values.length; i++) {
				values[i] = tokenizer.nextToken().trim().equalsIgnoreCase("true");
			}
		}
		return values;
	}

	/** Get the values of a numerical column (types 1 and 2) for the displayed rows, starting at the
	 * given position in the filtered and sorted order.  A negative count means all remaining rows;
	 * positions past the last displayed row get NaN.  Returns null for other column types.
	 */
	public double[] getColumnValues(int columnIndex, int startRow, int count) {
		double[] values = null;
		if(columnIndex >= 0 && columnIndex < columnType.length && startRow >= 0) {
			if(columnType[columnIndex] == 1 || columnType[columnIndex] == 2) {
				// A negative count means every remaining displayed row. With 10 displayed rows and
				// startRow 4, this asks for 6 values.
				if(count < 0) count = displayListCount - startRow;
				values = new double[count];
				int valueCounter = 0;
				for(int i = startRow; i < startRow + count; i++) {
					// displayList holds original row indexes, which is what numericalData is
					// indexed by. A position past the display or a row without numeric data yields
					// NaN.
					if(i < displayListCount && displayList[i] < numericalData.length) {
						values[valueCounter] = numericalData[displayList[i]][columnIndex];
					} else {
						// This bit pattern is a NaN, so Double.isNaN is true for it.
						values[valueCounter] = Double.longBitsToDouble(0xfff8000000000000L);
					}
					valueCounter++;
				}
			}
		}
		return values;
	}

	// Returns true if the row passes every active column filter; a rowIndex of -1 compares the row values as text.
	private boolean matchesFilter(Object[] row, int rowIndex) {
		// A null row, or no filter state at all, lets the row through.
		if(row != null && filterOn != null) {
			for(int i = 0; i < row.length; i++) {
				// A column filters only when its filter is on, its value is non-empty and every
				// per-column array reaches that column.
				if(i < filterOn.length && filterOn[i] && i < filterCheck.length && i < filterValues.length && filterValues[i] != null && filterValues[i].length() != 0) {
					// Columns beyond columnType are treated as type 1.
					int columnType = 1;
					if(i < this.columnType.length) columnType = this.columnType[i];
					String rowCompareValue = null;
					// Text is only built for types 0, 3 and 4, for a non-numeric filter value, or
					// when rowIndex is -1. Otherwise rowCompareValue stays null, and the text-only
					// checks in cases 1 to 3 then never reject the row. Only the row side is
					// lowercased; the filter value is compared as stored.
					if(columnType == 0 || columnType == 3 ||
						columnType == 4 || Double.isNaN(filterNumbers[i]) || rowIndex == -1) {
						if(row[i] instanceof String) rowCompareValue = ((String) row[i]).toLowerCase();
						else if(row[i] instanceof Date) rowCompareValue = getDateString((Date) row[i], i).toLowerCase();
					}
					String filterValueCompareValue = filterValues[i];
					switch(filterCheck[i]) {
						case 0:
							// Equality is exact double comparison only for types 1 and 2 with a
							// numeric filter and a real row index. Everything else compares text,
							// and a row with no text passes.
							if(Double.isNaN(filterNumbers[i]) || rowIndex < 0 || (columnType != 1 && columnType != 2)) {
								if(rowCompareValue != null && rowCompareValue.equals(filterValueCompareValue) == false) return false;
							} else {
								if(numericalData[rowIndex][i] != filterNumbers[i]) return false;
							}
							break;
						case 1:
							if(rowCompareValue != null && rowCompareValue.indexOf(filterValueCompareValue) == -1) return false;
							break;
						case 2:
							if(rowCompareValue != null && rowCompareValue.startsWith(filterValueCompareValue) == false) return false;
							break;
						case 3:
							if(rowCompareValue != null && rowCompareValue.endsWith(filterValueCompareValue) == false) return false;
							break;
						case 4:
							if(Double.isNaN(filterNumbers[i]) || rowIndex < 0 || (columnType != 1 && columnType != 2)) {
								if(rowCompareValue != null && rowCompareValue.equals(filterValueCompareValue) == true) return false;
							} else {
								if(numericalData[rowIndex][i] == filterNumbers[i]) return false;
							}
							break;
						// Case 5 keeps rows greater than the filter value. Type 0 compares text,
						// type 4 compares numbers when it can and text otherwise, and type 3 is
						// never range-filtered. Other types need a numeric filter, or every row is
						// rejected.
						case 5:
							if(columnType == 0) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) <= 0) return false;
							} else if(columnType == 4) {
								// For type 4 in text mode, a row with no text is rejected, unlike
								// type 0.
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) <= 0) return false;
								} else {
									if(numericalData[rowIndex][i] <= filterNumbers[i]) return false;
								}
							} else if(columnType != 3) {
								if(Double.isNaN(filterNumbers[i])) return false;
								boolean hasNumericRowValue = true;
								double rowValue = 0;
								if(rowIndex >= 0) {
									rowValue = numericalData[rowIndex][i];
								} else {
									try {
										if(rowCompareValue != null) {
											// Without a row index there is no numericalData entry,
											// so the text is parsed instead. Unparseable text
											// rejects the row.
											rowValue = new Double(rowCompareValue).doubleValue();
										} else {
											// A row with no text becomes NaN. Every comparison
											// with NaN is false, so such a row is never rejected
											// here.
											rowValue = Double.longBitsToDouble(0xfff8000000000000L);
										}
									} catch(NumberFormatException nfe) {
										hasNumericRowValue = false;
									}
								}
								if(hasNumericRowValue) {
									if(rowValue <= filterNumbers[i]) return false;
								} else {
									return false;
								}
							}
							break;
						// Case 6 keeps rows greater than or equal to the filter value, with the
						// same type rules as case 5.
						case 6:
							if(columnType == 0) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) < 0) return false;
							} else if(columnType == 4) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) < 0) return false;
								} else {
									if(numericalData[rowIndex][i] < filterNumbers[i]) return false;
								}
							} else if(columnType != 3) {
								if(Double.isNaN(filterNumbers[i])) return false;
								boolean hasNumericRowValue = true;
								double rowValue = 0;
								if(rowIndex >= 0) {
									rowValue = numericalData[rowIndex][i];
								} else {
									try {
										if(rowCompareValue != null) {
											rowValue = new Double(rowCompareValue).doubleValue();
										} else {
											rowValue = Double.longBitsToDouble(0xfff8000000000000L);
										}
									} catch(NumberFormatException nfe) {
										hasNumericRowValue = false;
									}
								}
								if(hasNumericRowValue) {
									if(rowValue < filterNumbers[i]) return false;
								} else {
									return false;
								}
							}
							break;
						// Case 7 keeps rows less than the filter value.
						case 7:
							if(columnType == 0) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) >= 0) return false;
							} else if(columnType == 4) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) >= 0) return false;
								} else {
									if(numericalData[rowIndex][i] >= filterNumbers[i]) return false;
								}
							} else if(columnType != 3) {
								if(Double.isNaN(filterNumbers[i])) return false;
								boolean hasNumericRowValue = true;
								double rowValue = 0;
								if(rowIndex >= 0) {
									rowValue = numericalData[rowIndex][i];
								} else {
									try {
										if(rowCompareValue != null) {
											rowValue = new Double(rowCompareValue).doubleValue();
										} else {
											rowValue = Double.longBitsToDouble(0xfff8000000000000L);
										}
									} catch(NumberFormatException nfe) {
										hasNumericRowValue = false;
									}
								}
								if(hasNumericRowValue) {
									if(rowValue >= filterNumbers[i]) return false;
								} else {
									return false;
								}
							}
							break;
						// Case 8 keeps rows less than or equal to the filter value.
						case 8:
							if(columnType == 0) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) > 0) return false;
							} else if(columnType == 4) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) > 0) return false;
								} else {
									if(numericalData[rowIndex][i] > filterNumbers[i]) return false;
								}
							} else if(columnType != 3) {
								if(Double.isNaN(filterNumbers[i])) return false;
								boolean hasNumericRowValue = true;
								double rowValue = 0;
								if(rowIndex >= 0) {
									rowValue = numericalData[rowIndex][i];
								} else {
									try {
										if(rowCompareValue != null) {
											rowValue = new Double(rowCompareValue).doubleValue();
										} else {
											rowValue = Double.longBitsToDouble(0xfff8000000000000L);
										}
									} catch(NumberFormatException nfe) {
										hasNumericRowValue = false;
									}
								}
								if(hasNumericRowValue) {
									if(rowValue > filterNumbers[i]) return false;
								} else {
									return false;
								}
							}
							break;
					}
				}
			}
		}
		return true;
	}

	private void processMouseReleased(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// The column under the pointer at release. Sorting needs it to match the pressed header.
		int col = get_field(x);
		// Did we press the mouse on a header row?
		if(selectedHeader >= 0 && selectedHeader < headerPushed.length && sortingOn[selectedHeader] == true && headerPushed[selectedHeader] == true) {
			headerPushed[selectedHeader] = false;
			int baseHeight = getHeaderHeight();
			// Are we in the header area?
			if(adjusting == false && y < baseHeight + 2 && col == selectedHeader && headerOn) {
				// did we click the same header row?
				if(selectedHeader == lastSortedColumn && isSorted) {
					// did we click the same header row?
					if(selectedHeader == lastSortedColumn && isSorted) {
						// Clicking the column already sorted flips the order between 1 and 0. A
						// different column starts in its default order.
						if(sortOrder[selectedHeader] == 1) {
							sortColumn(selectedHeader, 0);
						} else {
							sortColumn(selectedHeader, 1);
						}
					}
				} else {
					sortColumn(selectedHeader, defaultSortOrder[selectedHeader]);
				}
				// Event 5 is sent after every sorting click, including reversals.
				notifyListeners(5, selectedHeader);
			}
		}
		getRowColumnIndex(x, y, row_col_index);
		clickedRow = row_col_index[0];
		if(row_col_index[0] >= 0 && row_col_index[0] == clickedRow && row_col_index[1] == clickedCell) {
			URL url = getURL(row_col_index[0], row_col_index[1]);
			if(url != null && appletContext != null) {
				String targetURL = getURLTarget(row_col_index[0], row_col_index[1]);
				appletContext.showDocument(url, targetURL);
			}
		}

		// Releasing the mouse ends any auto-repeat scrolling that a button or page press started.
		if(scrollerThread != null) {
			scrollerThread.stop();
			scrollerThread = null;
		}
		// Every pressed flag is cleared so the next paint draws all scroll parts released.
		adjusting = false;
		upButtonPushed = false;
		downButtonPushed = false;
		leftButtonPushed = false;
		aboveSliderPushed = false;
		belowSliderPushed = false;
		rightButtonPushed = false;
		leftToSliderPushed = false;
		rightToSliderPushed = false;
		vSliderAdjusting = false;
		hSliderAdjusting = false;
		repaint();
	}

	private void adjustHorizontalScrollbar(MouseEvent e) {
		int x = e.getX();
		int adjust = x - hSliderAdjustPos;
		// While the pointer is left of the slider and moving right, or right of it and moving
		// left, only the anchor moves. This keeps the slider from jumping until the pointer is
		// back over it.
		if((x < hSliderPos && adjust > 0) || (x > hSliderPos + hSliderSize && adjust < 0)) {
			hSliderAdjustPos = x;
			return;
		}
		hSliderPos += adjust;
		hSliderPos = Math.max(hSliderPos, 14 + 3 + 1);
		hSliderPos = Math.min(hSliderPos, 14 + 3 + hSliderSpace - hSliderSize + 1);
		int leftPosition = 14 + 3 + 13 + hSliderSpace;
		// Maps the slider linearly onto the scrollable width. With hSliderSpace 200, hSliderSize
		// 50 and a last column line at 1000, the scroll range is 1000 - 230 - 3 = 767. A slider at
		// 93 then gives round(75 * 767 / 150) = 384, and the leftmost position 18 gives 0.
		offset = (int) Math.round((hSliderPos - 2 - 15 - 1) * (columnXpos[columnXpos.length - 1] - leftPosition - 3) / (double) (hSliderSpace - hSliderSize));
		hSliderAdjustPos = x;
		repaint();
	}

	private void refilterTable() {
		// collect the sorted rows that match the filters
		displayListCount = 0;
		int rowArraySize = getRowCount();
		int[] filteredList = new int[rowArraySize];
		// Walking sortedList keeps the display in sorted order. Negative entries are skipped.
		for(int s = 0; s < rowArraySize && s < sortedList.length; s++) {
			int r = sortedList[s];
			if(r >= 0) {
				Object[] rowObjs = getRow(r, false, false);
				if(matchesFilter(rowObjs, r) == true) {
					if(displayListCount < filteredList.length) filteredList[displayListCount++] = sortedList[s];
				}
			}
		}
		// Copied to an exact-size array, so displayList.length always equals displayListCount.
		this.displayList = new int[displayListCount];
		System.arraycopy(filteredList, 0, this.displayList, 0, this.displayList.length);

		// sum the heights of the displayed rows
		totalRowHeight = 0;
		for(int i = 0; i < displayList.length; i++) {
			// A row with no height entry uses the first row's height if positive, otherwise 15.
			if(displayList[i] < rowHeight.length) {
				totalRowHeight += rowHeight[displayList[i]];
			} else if(rowHeight[0] > 0) {
				// just do the default height of the first row if not set for this row
				totalRowHeight += rowHeight[0];
			} else {
				totalRowHeight += 15;
			}
		}

		// calculate totals once again after refiltering
		calculateTotals();
	}

	/** Removes all contents from this table.
	 */
	public void removeAll() {
		tableData.removeAll();
		lastSelectedRow = -1;
		lastSelectedCell = -1;
		// Per-row arrays restart at capacity 10 and grow on demand.
		sortedList = new int[10];
		selectedRows = new boolean[10];
		rowForeground = new Color[10];
		rowBackground = new Color[10];
		totalRowHeight = 0;
		rowHeightCalculation = true;
		// Refiltering empties displayList and zeroes displayListCount before the scroll bars and
		// column positions are checked.
		refilterTable();
		checkScrollBars();
		adjustXpos();
		autoRepaint();
	}

	/** Sets the header values for all columns.
	 */
	public void setHeader(String header[]) {
		// The column count comes from headerLabels. Extra labels are ignored, and columns without
		// a label are set to null.
		for(int i = 0; i < headerLabels.length; i++) {
			if(header != null && i < header.length) {
				headerLabels[i] = header[i];
			} else {
				headerLabels[i] = null;
			}
		}
		autoRepaint();
	}

	/** Returns the headers of the columns.
	 */
	public String[] getHeader() {
		// Returns the internal array itself, so changing it changes the headers.
		return headerLabels;
	}

	/** Sets the header value for the specified column.
	 */
	public void setHeader(int column, String header) {
		// An out-of-range column is ignored. Unlike setHeader(String[]), this does not repaint.
		if(column >= 0 && column < headerLabels.length) {
			headerLabels[column] = header;
		}
	}

	/** Returns the header value for the specified column.
	 */
	public String getHeader(int column) {
		if(column >= 0 && column < headerLabels.length) return headerLabels[column];
		return null;
	}

	/** Gets the position (in sorted order) of the first row that is being displayed. First row is at position 0.
	 * This value changes as the user is scrolling through the Table.  Use getRowIndex(int position)
	 * to obtain the row index corresponding to this position.
	 */
	public int getFirstRowPosition() {
		return firstRow;
	}

	/** Gets the last selected (highlighted) row.
	 */
	public int getLastSelectedRow() {
		return lastSelectedRow;
	}

	/** Returns whether the Table repaints automatically when its data or state changes.
	 */
	public boolean isAutomaticRepaintOn() {
		return automaticRepaintOn;
	}

	/** Returns the number of rows in the Table.
	 */
	public int getRowCount() {
		return tableData.getRowCount();
	}

	/** Returns the number of rows that pass the current table filters.
	 */
	public int getFilteredRowCount() {
		return displayListCount;
	}

	/** Returns the maximum number of rows that can be displayed at a time.  This value depends on the size
	 * of the Table, the location of the filter bar, and whether there is a total row turned on or not.
	 */
	public int getMaxVisibleRowCount() {
		// height of the display
		Dimension d = getSize();
		// height of headers
		int headerHeight = getHeaderHeight();
		// total left over space to fill with rows
		int rowSpaceHeight = d.height - 2;
		// subtract horizontal scrollbar
		if(hScrollbarOn == true) rowSpaceHeight -= 15;
		// subtract the filter bar at position 0
		if(isFilterBarOn() && getFilterBarPosition() == 0) rowSpaceHeight -= getFilterHeight();
		// subtract total row
		if(isTotalRowOn(-1)) rowSpaceHeight -= getTotalRowHeight();
		int retRows = 0;
		int height = 0;
		int rowIndex = this.firstRow;
		// the position where the rows start
		int topOfTable = headerHeight + 2 + 1;
		// a filter bar at position 1 moves the rows down
		if(isFilterBarOn() && getFilterBarPosition() == 1) topOfTable += getFilterHeight();
		height = topOfTable;
		Font font = this.getFont("rowFont");
		if(font == null) font = this.getFont();
		// Rows beyond the display list use the row font height plus 2.
		int rowHeight = getFontMetrics(font).getHeight() + 2;
		// Counting stops once the rows reach the available space, so a partly visible last row is
		// counted. With a height of 200, a header of 20 and 15-pixel rows, rows start at 23 and
		// the space is 198, giving 12 rows.
		while(height < rowSpaceHeight) {
			retRows++;
			int currentHeight = rowHeight;
			if(rowIndex < displayList.length) {
				currentHeight = this.rowHeight[displayList[rowIndex]];
			}
			height += currentHeight;
		}
		return retRows;
	}

	private int getFilterHeight() {
		int filterHeight = 0;
		if(filterBarOn) {
			Font font = this.getFont("filterBarFont");
			if(font != null) {
				// The filter bar is the font height plus 4, or 0 when the bar is off.
				filterHeight = getFontMetrics(font).getHeight() + 4;
			} else {
				filterHeight = getFontMetrics(this.getFont()).getHeight() + 4;
			}
		}
		return filterHeight;
	}

	private void handleVerticalScrollbar(MouseEvent e) {
		int y = e.getY();
		int bottomScrollerPos = getHeaderHeight() + 15 + vSliderSpace + 15;
		// mouse pushed on up button
		if(y > vScrollerTop && y < vScrollerTop + upButtonHeight) {
			upButtonPushed = true;
			if(firstRow > 0) {
				firstRow--;
				// Places the slider in proportion to firstRow. With 25 displayed rows, 10 visible
				// and firstRow 5, the ratio is 5/15; with space 100 and slider 40, that gives
				// round(58 / 3) = 19 pixels below the up button.
				vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
				// Scrolling keeps repeating on the scroller thread until the mouse is released.
				startScrollerThread(3);
			}
		} else if(y > bottomScrollerPos - downButtonHeight && y < bottomScrollerPos) {
			// mouse pushed on down button
			downButtonPushed = true;
			if(displayListCount - firstRow > maxDisplayRowCount) {
				firstRow++;
				vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
				startScrollerThread(4);
			}
		} else if(y < vSliderPos && y >= vScrollerTop + upButtonHeight) {
			// mouse pushed on space above slider
			aboveSliderPushed = true;
			// Paging moves by one screen of rows, clamped so firstRow never goes below 0.
			firstRow -= maxDisplayRowCount;
			firstRow = Math.max(firstRow, 0);
			vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
			scrollByPageToY = y;
			startScrollerThread(7);
		} else if(y >= vSliderPos + vSliderSize && y < vScrollerTop + upButtonHeight + vSliderSpace + 1) {
			// mouse pushed on space below slider
			belowSliderPushed = true;
			firstRow += maxDisplayRowCount;
			// Clamped so the last page ends at the last displayed row.
			firstRow = Math.min(firstRow, displayListCount - maxDisplayRowCount);
			vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
			scrollByPageToY = y;
			startScrollerThread(8);
		} else if(y > vSliderPos && y < vSliderPos + vSliderSize) {
			// mouse pushed on vertical slider
			vSliderAdjusting = true;
			// The press position is the anchor that later drag movement is measured from.
			vSliderAdjustPos = y;
		}
		// Event 7 is sent on every press in the scroller, even when firstRow did not change.
		notifyListeners(null, 7, -1, firstRow, getRowIndex(firstRow), null);
	}

	/** Sets the tooltip background.
	 */
	public void setTooltipBackground(Color c) {
		tooltipBackground = c;
	}

	/** Gets the tooltip background.
	 */
	public Color getTooltipBackground() {
		return tooltipBackground;
	}

	/** Associate a background color for the specified row.  If the row value is -1, the default row background
	 * of the Table is set instead, using white when the background is null.
	 */
	public void setRowBackground(int row, Color background) {
		if(row == -1) {
			if(background != null) defaultRowBackground = background;
			else defaultRowBackground = Color.white;
		} else if(row >= 0) {
			if(row >= rowBackground.length) {
				// Grows 50 past the requested row so that rows set in sequence do not copy the
				// array each time.
				rowBackground = Table.createArrayCopy(rowBackground, row + 50);
			}
			rowBackground[row] = background;
		}
		autoRepaint();
	}

	/** Returns the background color for the specified row.  If the row does not have an associated
	 * background color, the default row background color will be returned.
	 */
	public Color getRowBackground(int row) {
		// Rows out of range or without their own color get the default background.
		if(row > -1 && row < rowBackground.length && rowBackground[row] != null) return rowBackground[row];
		return defaultRowBackground;
	}

	/** Sets whether the grid is turned on or not.
	 */
	public void setGridOn(boolean on) {
		gridOn = on;
		autoRepaint();
	}

	/** Get the document base.  If the table has a parent applet, that applet's document base is returned,
	 * otherwise the table's own document base.
	 */
	public java.net.URL getDocumentBase() {
		if(parentApplet != null) return parentApplet.getDocumentBase();
		return super.getDocumentBase();
	}
}
