package com.bridalix.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Table extends Applet implements Runnable {
	protected double[][] numericalData;
	protected int[] displayList;
	private String[] filterDisplayed;
	private String[] filterValues;
	private double[] filterNumbers;
	private int[] filterCheck;
	private boolean[] filterOn;
	private String[] headerLabels;
	private double[] columnWidth;
	private int[] columnAlignment;
	private int[] columnType;
	private boolean[] columnOn;
	private boolean[] selectedRows;
	private Color[] headerBackground;
	private int selectionMode;
	private String[] columnPrefix;
	private String[] columnPostfix;
	private boolean[] totalRowOn;
	private int[] decimalCount;
	private boolean[] sortingOn;
	private int[] defaultSortOrder;
	private int[] sortOrder;
	private Hashtable fontColors;
	private Vector dateFormatter;
	private Vector dateParserPattern;
	private Hashtable cellImages;
	private int displayListCount;
	private int[] columnXpos;
	private boolean[] headerPushed;
	private int visibleColumnCount;
	private int currentFilterEditField;
	private int[] filterEditPos;
	private int offset;
	private int lastSelectedRow;
	private int lastSelectedCell;
	private int lastSortedColumn;
	private double[] columnTotal;
	private boolean loadingData;
	private int firstSelectedRow;
	private boolean leftButtonPushed;
	private boolean rightButtonPushed;
	private boolean leftToSliderPushed;
	private boolean rightToSliderPushed;
	private int hSliderSpace;
	private int hSliderSize;
	private int hSliderPos;
	private boolean hSliderAdjusting;
	private int hSliderAdjustPos;
	private int maxDisplayRowCount;
	private int scrollByPageToX;

	private static boolean[] createArrayCopy(boolean[] array, int size) {
		// A negative size is treated as 0. A null source yields all false, and longer sources are
		// truncated.
		size = Math.max(0, size);
		if (array != null) {
			boolean[] arrayCopy = new boolean[size];
			System.arraycopy(array, 0, arrayCopy, 0, Math.min(array.length, size));
			return arrayCopy;
		}
		return new boolean[size];
	}

	private void processKeys(KeyEvent e) {
		// Row navigation reacts only to key presses in selection modes 1 and 2. Filter editing
		// below receives every key event ID.
		if (e.getID() == KeyEvent.KEY_PRESSED && (selectionMode == 1 || selectionMode == 2)) {
			handleRowKeySelection(e);
		}
		if (currentFilterEditField > -1) {
			handleFilterEdit(e);
		}
	}

	private void paintHeader(Graphics g, boolean paintFieldLabels) {
		Dimension d = getSize();
		int h = getHeaderHeight();

		g.setClip(0, 0, d.width, d.height);
		g.setColor(getBackground());
		g.fillRect(3, 3, d.width - 4 - 1, h);

		if (paintFieldLabels) {
			Font f = getFont("headerFont");
			if (f != null) {
				g.setFont(f);
			}
			else {
				g.setFont(getFont());
			}
			for (int i = 0, n = getColumnCount(); i < n; i++) {
				// draw field headers and check if sort arrow should be added
				if (columnOn[i]) {
					// columnXpos[i] holds the right edge of column i. Column 0 starts at x 3, and
					// later columns start at the previous column's edge, shifted left by the
					// scroll offset.
					int x = 2 - offset + 1;
					if (i > 0 && i <= columnXpos.length) {
						x = columnXpos[i-1] - offset;
					}
					int w = 0;
					// Widths are edge differences, so they do not depend on offset.
					if (i > 0 && i < columnXpos.length) {
						w = columnXpos[i] - columnXpos[i - 1];
					}
					else if (i < columnXpos.length) {
						w = columnXpos[i] - 2 - 1;
					}
					boolean pushed = headerPushed[i];
					g.setClip(0, 0, d.width, d.height);
					Color bg = getBackground();
					if (this.headerBackground != null && i < headerBackground.length && headerBackground[i] != null) {
						bg = this.headerBackground[i];
						g.setColor(bg);
						g.fillRect(x, 3, w - 1, h - 1);
					}
					else {
						g.setColor(bg);
					}
					g.draw3DRect(x, 3, w - 1, h - 1, !pushed);
					if (i == lastSortedColumn) {
						// Sort order 0 and 1 draw opposite arrow shapes. Any other order draws no
						// arrow.
						if (getSortOrder(i) == 0) {
							int xPos = x + w - 8;
							// Alignment 2 puts the sort arrow at the left side of the header
							// instead of the right.
							if (i < columnAlignment.length && columnAlignment[i] == 2) {
								xPos = x + 6;
							}
							int yPos = 10;
							g.setColor(bg.darker());
							g.drawLine(xPos, yPos, xPos - 3, yPos + 5);
							g.setColor(bg.brighter());
							g.drawLine(xPos + 1, yPos, xPos + 4, yPos + 5);
							g.drawLine(xPos + 4, yPos + 5, xPos - 2, yPos + 5);
						}
						else if (getSortOrder(i) == 1) {
							int xPos = x + w - 8;
							if (i < columnAlignment.length && columnAlignment[i] == 2) {
								xPos = x + 6;
							}
							int yPos = 10;
							g.setColor(bg.darker());
							g.drawLine(xPos - 3, yPos, xPos, yPos + 5);
							g.drawLine(xPos - 3, yPos, xPos + 4, yPos);
							g.setColor(bg.brighter());
							g.drawLine(xPos + 4, yPos, xPos + 1, yPos + 5);
						}
					}
					if (i >= 0 && headerLabels != null && i < headerLabels.length) {
						String fieldLabel = headerLabels[i];
						int fieldLabelLeftMargin = 4;
						if (pushed) {
							fieldLabelLeftMargin++;
						}
						Color fontColor = getFontColor("headerFontColor");
						if (fontColor != null) {
							g.setColor(fontColor);
						}
						else {
							g.setColor(getForeground());
						}
						paintFieldLabel(g, fieldLabel, fieldLabelLeftMargin, i, pushed);
					}
				}
			}
		}
		// fill the header area to the right of the last column
		int edgeWidth = columnXpos[columnXpos.length - 1] - offset;
		g.setClip(0, 0, d.width, d.height);
		g.setColor(getBackground());
		g.fill3DRect(edgeWidth, 3, d.width, h, true);
	}

	private void handleHorizontalScrollbar(MouseEvent e) {
		int xPos = e.getX();
		// The left button covers x 2 to 17, the track runs from 17 to 17 + hSliderSpace, and the
		// right button is the 15 pixels after hSbar.
		int hSbar = 17 + hSliderSpace;
		int xMax = columnXpos[columnXpos.length - 1];

		if (xPos > 2 && xPos < 17) {
			leftButtonPushed = true;

			if (offset > 0) {
				offset -= 10;
				offset = Math.max(0, offset);
				int w1 = hSliderSpace + 30;
				// Thumb position is offset scaled into the free track length. Example:
				// hSliderSpace 200, hSliderSize 50, xMax 530 gives 100 / (530 - 230) * 150 = 50,
				// so offset 100 puts the thumb at 68.
				hSliderPos = 18 + (int) Math.round(offset / ((double) (xMax - w1)) * (hSliderSpace - hSliderSize));
				startScrollerThread(1);
			}
		}
		else if (xPos > hSbar && xPos < hSbar + 15) {
			rightButtonPushed = true;

			if (xMax - offset > hSbar + 15) {
				// Step at most 10 pixels, and never past the point where the last column's right
				// edge meets the right button.
				int maxScroll = Math.min(10, xMax - offset - hSbar - 15 - 1);
				offset += maxScroll;
				int w1 = hSliderSpace + 30;
				hSliderPos = 18 + (int) Math.round((offset + 3) / ((double) (xMax - w1)) * (hSliderSpace - hSliderSize));
				startScrollerThread(2);
			}
		}
		else if (xPos < hSliderPos && xPos >= 17) {
			leftToSliderPushed = true;

			int maxScroll = 15 + hSliderSpace;
			offset -= maxScroll;
			offset = Math.max(offset, 0);

			int w1 = hSliderSpace + 30;
			hSliderPos = 18 + (int) Math.round(offset / ((double) (xMax - w1)) * (hSliderSpace - hSliderSize));
			// Remember the click position for the repeating page scroll started below.
			scrollByPageToX = xPos;
			startScrollerThread(5);
		}
		else if (xPos >= hSliderPos + hSliderSize && xPos <= hSbar) {
			rightToSliderPushed = true;

			// A page step is one track length, capped the same way as the right button.
			int maxScroll = Math.min(15 + hSliderSpace, xMax - offset - hSbar - 15 - 1);
			offset += maxScroll;

			int w1 = hSliderSpace + 30;
			hSliderPos = 18 + (int) Math.round((offset + 3) / ((double) (xMax - w1)) * (hSliderSpace - hSliderSize));
			scrollByPageToX = xPos;
			startScrollerThread(6);
		}
		else if (xPos > hSliderPos && xPos < hSliderPos + hSliderSize) {
			hSliderAdjusting = true;
			// Record where the thumb was grabbed so later drags can move it by the difference.
			hSliderAdjustPos = xPos;
		}
	}

	private void removeRowImage(int row) {
		if (row < 0) {
			return;
		}
		// cell image keys are 1000000 + column * 1000000 + row
		for (int column = 0, columns = getColumnCount(); column < columns; column++) {
			Integer cell = new Integer(1000000 + (column * 1000000) + row);
			cellImages.remove(cell);
		}

		// Iterate over a snapshot of the keys because cellImages is changed inside the loop.
		Hashtable images = (Hashtable) cellImages.clone();
		// Shifted entries go into a separate table. Putting them straight back would let a moved
		// image be found again under its new key and shifted a second time.
		Hashtable shiftedImages = new Hashtable();
		for (Enumeration e = images.keys(); e.hasMoreElements();) {
			Integer cell = (Integer) e.nextElement();
			int value = cell.intValue();

			// The row is the remainder after dividing by 1000000, so this decoding holds only for
			// rows below 1000000. Example: column 0, row 5 gives key 1000005, and 1000005 %
			// 1000000 = 5.
			int imageRow = value % 1000000;
			if (imageRow > row) {
				if (cellImages.containsKey(cell)) {
					Image image = (Image) cellImages.remove(cell);
					// Subtracting 1 from the key moves the image up one row in the same column,
					// filling the gap left by the removed row.
					shiftedImages.put(new Integer(value - 1), image);
				}
			}
		}
		cellImages.putAll(shiftedImages);
	}

	private void handleRowKeySelection(KeyEvent e) {
		// lastSelectedRow is a data row index. Find its position in displayList, or -1 if it is
		// not displayed. thisRow and lastRow below are display positions.
		int previousLastSelectedRow = lastSelectedRow;
		int previousLastIndexSelection = -1;
		for (int i = 0; i < displayListCount; i++) {
			if (displayList[i] == previousLastSelectedRow) {
				previousLastIndexSelection = i;
			}
		}
		int thisRow = previousLastIndexSelection;
		int lastRow = 0;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_HOME: {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					// Up moves one row and Page Up moves a page, both clamped to 0. Home keeps
					// lastRow at 0.
					lastRow = Math.max(thisRow - 1, lastRow);
				}
				else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					lastRow = Math.max(thisRow - maxDisplayRowCount, lastRow);
				}

				if (currentFilterEditField < 0) {
					// Does nothing when the selection is already at the top or when nothing is
					// selected.
					if (thisRow > 0 && thisRow != lastRow) {
						if (selectionMode == 1) {
							// deselect row and send off deselection event
							selectRow(displayList[thisRow], false);
							notifyListeners(getRow(displayList[thisRow], true, true), 1, -1,
									thisRow, displayList[thisRow], null);
						}
						else if (selectionMode == 2 && e.isShiftDown()) {
							if (thisRow > firstSelectedRow) {
								// Shrink a shift range that extends below the anchor
								// firstSelectedRow, stopping at the new row or the anchor.
								for (int i = thisRow; i > Math.max(lastRow, firstSelectedRow); i--) {
									// deselect row and send off deselection event
									selectRow(displayList[i], false);
									notifyListeners(getRow(displayList[i]), 1, -1, i,
											displayList[i], null);
								}
							}
							else if (thisRow == firstSelectedRow) {
								for (int i = 0; i < displayList.length; i++) {
									if (selectedRows[i]) {
										// deselect row and send off deselection event
										selectRow(displayList[i], false);
										notifyListeners(getRow(displayList[i]), 1, -1, i,
												displayList[i], null);
									}
								}
							}
							// Select from the anchor or the current row up to, but not including,
							// lastRow. lastRow is selected after the switch-case body.
							for (int p = Math.min(thisRow, firstSelectedRow); p > lastRow; p--) {
								// select row and send off selection event
								selectRow(displayList[p], true);
								notifyListeners(getRow(displayList[p]), 0, -1, p, displayList[p],
										null);
							}
						}
						else {
							// Without Shift in mode 2, or in any other mode, the key changes no
							// selection. The scroll bars are still checked and the table is
							// repainted after the switch.
							break;
						}
						boolean scrolled = gotoRow(displayList[lastRow]);
						// select row and send off selection event
						selectRow(displayList[lastRow], true);
						Object[] row = getRow(displayList[lastRow], true, true);
						setFilterFields(row);
						notifyListeners(row, 0, -1, lastRow, displayList[lastRow], null);
						if (scrolled) {
							// Code 7 is sent only when gotoRow reports that the view moved.
							notifyListeners(null, 7, -1, lastRow, displayList[lastRow], null);
						}
					}
				}
				break;
			}
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_END: {
				// Down, Page Down and End are clamped to the last displayed row.
				lastRow = displayListCount - 1;
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					lastRow = Math.min(thisRow + 1, lastRow);
				}
				else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					lastRow = Math.min(thisRow + maxDisplayRowCount, lastRow);
				}

				if (currentFilterEditField < 0) {
					// thisRow may be -1 here, so Down with nothing selected selects display row 0.
					if (thisRow < displayListCount - 1 && thisRow != lastRow) {
						if (selectionMode == 1) {
							if (thisRow >= 0) {
								// deselect row and send off deselection event
								selectRow(displayList[thisRow], false);
								notifyListeners(getRow(displayList[thisRow]), 1, -1, thisRow,
										displayList[thisRow], null);
							}
						}
						else if (selectionMode == 2 && e.isShiftDown()) {
							if (thisRow != -1 && thisRow < firstSelectedRow) {
								for (int i = Math.max(0, thisRow); i < Math.min(lastRow, firstSelectedRow); i++) {
									// deselect row and send off deselection event
									selectRow(displayList[i], false);
									notifyListeners(getRow(displayList[i]), 1, -1, i,
											displayList[i], null);
								}
							}
							else if (thisRow == firstSelectedRow) {
								for (int i = 0; i < displayList.length; i++) {
									if (selectedRows[i]) {
										// deselect row and send off deselection event
										selectRow(displayList[i], false);
										notifyListeners(getRow(displayList[i]), 1, -1, i,
												displayList[i], null);
									}
								}
							}
							// Extend the selection from the anchor or the current row toward
							// lastRow, exclusive.
							for (int i = Math.max(thisRow, firstSelectedRow); i < lastRow; i++) {
								if (i != -1) {
									// select row and send off selection event
									selectRow(displayList[i], true);
									notifyListeners(getRow(displayList[i]), 0, -1, i, displayList[i],
											null);
								}
							}
						}
						else {
							break;
						}
						boolean scrolled = gotoRow(displayList[lastRow]);
						// select row and send off selection event
						selectRow(displayList[lastRow], true);
						Object[] row = getRow(displayList[lastRow], true, true);
						setFilterFields(row);
						notifyListeners(row, 0, -1, lastRow, displayList[lastRow], null);
						if (scrolled) {
							notifyListeners(null, 7, -1, lastRow, displayList[lastRow], null);
						}
					}
				}
				break;
			}
			case KeyEvent.VK_LEFT: {
				// Left and Right move the selected cell within the current row and are ignored
				// while a filter field is being edited.
				if (currentFilterEditField < 0 && thisRow >= 0 && lastSelectedCell > 0) {
					lastSelectedCell--;
					repaint();
					notifyListeners(getRow(displayList[thisRow], true, true), 0, lastSelectedCell,
							thisRow, displayList[thisRow], null);
				}
				break;
			}
			case KeyEvent.VK_RIGHT: {
				if (currentFilterEditField < 0 && thisRow >= 0 && lastSelectedCell < getColumnCount() - 1) {
					lastSelectedCell++;
					repaint();
					notifyListeners(getRow(displayList[thisRow], true, true), 0, lastSelectedCell,
							thisRow, displayList[thisRow], null);
				}
				break;
			}
			case KeyEvent.VK_F5: {
				if (loadingData == false) {
					updateData(false);
				}
				break;
			}
			case KeyEvent.VK_ENTER: {
				if (lastSelectedRow >= 0) {
					// Enter reports the selected data row itself, not its display position.
					notifyListeners(getRow(lastSelectedRow, true, true), 2, -1, thisRow, lastSelectedRow,
							null);
				}
				break;
			}
			case KeyEvent.VK_SHIFT: {
				if (firstSelectedRow == -1) {
					// Pressing Shift fixes the range anchor at the current display row, or at 0 if
					// nothing is selected.
					firstSelectedRow = Math.max(thisRow, 0);
				}
				break;
			}
		}
		checkScrollBars();
		repaint();
	}

	private synchronized void setColumnDataCount(int fields) {
		// Every per-column array is resized to fields. Existing values are kept up to the smaller
		// length, so shrinking drops trailing columns. Each source array must be non-null or
		// arraycopy throws.
		String[] labels = new String[fields];
		Color[] headerBg = new Color[fields];
		System.arraycopy(this.headerLabels, 0, labels, 0, Math.min(this.headerLabels.length, fields));
		System.arraycopy(this.headerBackground, 0, headerBg, 0, Math.min(this.headerBackground.length, fields));
		this.headerLabels = labels;
		this.headerBackground = headerBg;

		double[][] data = new double[numericalData.length][fields];
		for (int i = 0; i < numericalData.length; i++) {
			System.arraycopy(numericalData[i], 0, data[i], 0, Math.min(numericalData[i].length, data[i].length));
		}
		this.numericalData = data;

		int[] intArray = new int[fields];
		System.arraycopy(columnType, 0, intArray, 0, Math.min(this.columnType.length, fields));
		this.columnType = intArray;

		intArray = new int[fields];
		System.arraycopy(columnAlignment, 0, intArray, 0, Math.min(this.columnAlignment.length, fields));
		this.columnAlignment = intArray;

		boolean[] booleanValues = new boolean[fields];
		System.arraycopy(columnOn, 0, booleanValues, 0, Math.min(this.columnOn.length, fields));
		// Columns added by growing start out visible.
		for (int i = this.columnOn.length; i < fields; i++) {
			booleanValues[i] = true;
		}
		this.columnOn = booleanValues;

		// Recount after columnOn is rebuilt so the count matches the new array.
		visibleColumnCount = 0;
		for (int i = 0; i < fields; i++) {
			if (columnOn[i]) {
				visibleColumnCount++;
			}
		}

		double[] doubleArray = new double[fields];
		System.arraycopy(columnWidth, 0, doubleArray, 0, Math.min(this.columnWidth.length, fields));
		for (int i = this.columnWidth.length; i < fields; i++) {
			// New columns get width 100.
			doubleArray[i] = 100;
		}
		this.columnWidth = doubleArray;
		// adjustXpos must run after columnWidth and columnOn are resized, since column positions
		// come from them.
		columnXpos = new int[fields];
		adjustXpos();

		String[] stringValues = new String[fields];
		System.arraycopy(columnPrefix, 0, stringValues, 0, Math.min(this.columnPrefix.length, fields));
		this.columnPrefix = stringValues;

		stringValues = new String[fields];
		System.arraycopy(columnPostfix, 0, stringValues, 0, Math.min(this.columnPostfix.length, fields));
		this.columnPostfix = stringValues;

		booleanValues = new boolean[fields];
		System.arraycopy(headerPushed, 0, booleanValues, 0, Math.min(this.headerPushed.length, fields));
		this.headerPushed = booleanValues;

		stringValues = new String[fields];
		String[] stringValues2 = new String[fields];
		int[] intValues = new int[fields];
		double[] doubleValues = new double[fields];
		booleanValues = new boolean[fields];
		int[] intValues2 = new int[fields];

		System.arraycopy(filterDisplayed, 0, stringValues, 0, Math.min(this.filterDisplayed.length, fields));
		System.arraycopy(filterValues, 0, stringValues2, 0, Math.min(this.filterValues.length, fields));
		System.arraycopy(filterCheck, 0, intValues, 0, Math.min(this.filterCheck.length, fields));
		System.arraycopy(filterNumbers, 0, doubleValues, 0, Math.min(this.filterNumbers.length, fields));
		System.arraycopy(filterOn, 0, booleanValues, 0, Math.min(this.filterOn.length, fields));
		System.arraycopy(filterEditPos, 0, intValues2, 0, Math.min(this.filterEditPos.length, fields));
		this.filterDisplayed = stringValues;
		this.filterValues = stringValues2;
		this.filterCheck = intValues;
		this.filterNumbers = doubleValues;
		this.filterOn = booleanValues;
		this.filterEditPos = intValues2;

		doubleArray = new double[fields];
		System.arraycopy(columnTotal, 0, doubleArray, 0, Math.min(this.columnTotal.length, fields));
		this.columnTotal = doubleArray;

		booleanValues = new boolean[fields];
		System.arraycopy(totalRowOn, 0, booleanValues, 0, Math.min(this.totalRowOn.length, fields));
		this.totalRowOn = booleanValues;

		intArray = new int[fields];
		System.arraycopy(decimalCount, 0, intArray, 0, Math.min(this.decimalCount.length, fields));
		this.decimalCount = intArray;

		booleanValues = new boolean[fields];
		// New columns default to sortable.
		for (int i = 0; i < booleanValues.length; i++) {
			booleanValues[i] = true;
		}
		System.arraycopy(sortingOn, 0, booleanValues, 0, Math.min(this.sortingOn.length, fields));
		this.sortingOn = booleanValues;

		intArray = new int[fields];
		int[] intArray2 = new int[fields];
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = 0;
			// New columns default to default sort order 0 and current sort order 2.
			intArray2[i] = 2;
		}
		System.arraycopy(defaultSortOrder, 0, intArray, 0, Math.min(this.defaultSortOrder.length, fields));
		System.arraycopy(sortOrder, 0, intArray2, 0, Math.min(this.sortOrder.length, fields));
		this.defaultSortOrder = intArray;
		this.sortOrder = intArray2;

		// setSize truncates or pads with nulls. Every null slot then gets a medium date-time
		// formatter.
		dateFormatter.setSize(fields);
		dateParserPattern.setSize(fields);
		for (int i = 0; i < fields; i++) {
			if (dateFormatter.elementAt(i) == null) {
				dateFormatter.setElementAt(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM), i);
			}
		}
	}

	/**
	 * Sets the font color for a property name, such as "headerFontColor".
	 * The name is matched case-insensitively. A null color removes the setting.
	 * @param name the property name
	 * @param color the font color, or null
	 */
	public void setFontColor(String name, Color color) {
		if (name == null) {
			return;
		}
		// The name is normalized here and in getFontColor so that lookups match regardless of case
		// or surrounding spaces.
		name = name.toLowerCase().trim();
		// Removing first means a null color clears the entry instead of keeping the old one.
		fontColors.remove(name);
		if (color != null) {
			fontColors.put(name, color);
		}
		autoRepaint();
	}

	public Color getFontColor(String name) {
		if (name != null) {
			return (Color) fontColors.get(name.toLowerCase().trim());
		}
		return null;
	}
}
