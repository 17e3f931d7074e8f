package com.bridalix.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Table extends Applet implements Runnable {

  protected TableData tableData;     // Data being displayed
  protected double[][] numericalData;   // Numerical cell values
  private int[] sortedList;           // Index-mapping for sorting
  protected int[] displayList;          // Index-mapping for filtering
  private String[] filterDisplayed;     // Formatted filter fields
  private double[] filterNumbers;       // Filter values
  private boolean[] filterOn;           // Filters on/off
  private double[] columnWidth;         // Column widths
  private int[] columnType;             // Type of column
  private boolean[] columnOn;          // Column visible ?
  private boolean[] selectedRows;       // Which rows selected
  private Color[] rowForeground;          // Foreground colors
  private Color[] rowBackground;          // Background colors
  private boolean headerOn;           // Show label row
  private boolean filterBarOn;        // Show filters ?
  private boolean progressiveFilterOn; // Filter while typing
  private int selectionMode;          // Row selection mode
  private boolean[] sortingOn;          // Column sortable ?
  private Hashtable urlList;            // Store URLs
  private Hashtable cellImages;
  private Hashtable tooltipLabels;
  private Color tooltipBackground;
  private int[] rowHeight;            // Height of each row
  private int totalRowHeight;         // Total height of all rows
  private boolean rowHeightCalculation; // Heights changed ?
  private int displayListCount;       // Space in use in displayList
  private int[] columnXpos;           // Positions of columns
  private int currentFilterEditField; // Filter field with focus
  private int[] filterEditPos;          // Caret position in field
  private boolean cursorOn;           // Caret on/off
  private int firstRow;               // Index of first visible row
  private int offset;                 // Horizontal offset of table
  private int lastSelectedRow;        // Last selected row
  private int lastSelectedCell;       // Last selected cell
  private long lastSelectedTime;      // Last selection time
  private int rowBottom;              // Bottom y-position of the rows
  private Point lastMousePosition;    // Last mouse position (tooltips)
  private int firstSelectedRow;       // First row of a selection
  private String currentTooltip;        // Current tooltip displayed
  private boolean tooltipOn;          // Is tooltip displayed ?
  private int tooltipCountDown;       // Count down for tooltip display
  private boolean hScrollbarOn;       // Horizontal scrollbar on/off
  private void handleRowSelection(MouseEvent e, int row, int col, int pos) {
    // A click on a negative row, such as the header, whose column has a URL leaves the selection
    // alone.
    if (row < 0 && getURL(row, col) != null)
      return;
    lastSelectedCell = col;
    Object[] rowData = null;
    if (row >= 0)
      rowData = getRow(row, true, true);
    Point location = new Point(e.getX(), e.getY());
    switch (selectionMode) {
      case 0: // single selection
        int ctrl = 0;
        // AWT sets the meta flag for the right mouse button, so that click is reported as type 3.
        if (e.isMetaDown())
          ctrl = 3;
        lastSelectedRow = row;
        notifyListeners(rowData, ctrl, col, pos, row, location);
        break;
      case 1: // one selected row at a time
        int previousSelected = -1;
        // Only one row may be selected, so the earlier row is cleared and reported as deselected
        // (type 1) before the new row is selected.
        if (row != -1 && row != lastSelectedRow) {
          if (lastSelectedRow >= 0 &&
              lastSelectedRow <= tableData.getLastIndex()) {
            previousSelected = lastSelectedRow;
            if (lastSelectedRow >= 0 && tableData.containsRow(previousSelected)) {
              selectRow(lastSelectedRow, false);
              notifyListeners(getRow(previousSelected, true, true),
                              1, -1, -1, previousSelected, location);
            }
          }
        }
        // Read before this click's row is selected, so a second click on the same row within 500
        // ms is reported as a double click (type 2).
        previousSelected = lastSelectedRow;
        if (row >= 0) {
          selectRow(row, true);
        }
        if (filterBarOn) {
          setFilterFields(rowData);
        }
        ctrl = 0;
        if (e.isMetaDown()) {
          ctrl = 3;
        }
        long now = System.currentTimeMillis();
        if (now - lastSelectedTime < 500 && row == previousSelected) {
          notifyListeners(rowData, 2, col, pos, row, location);
        } else {
          notifyListeners(rowData, ctrl, col, pos, row, location);
        }
        lastSelectedTime = now;
        break;
      case 2: // several selected rows
        if (pos == -1 || row == -1 || col == -1) {
          // Either in empty part of table or on column URL
        } else {
          if (e.isShiftDown()) {
            // With no anchor row yet, row 0 is used as the start of the shift range.
            if (lastSelectedRow < 0) {
              lastSelectedRow = Math.max(lastSelectedRow, 0);
            }
            int firstPos = getRowPosition(lastSelectedRow);
            int start = Math.min(firstPos, pos);
            int end = Math.max(firstPos, pos);
            // Every displayed row between the anchor and the clicked position takes the anchor's
            // selection state and is reported as 0 (selected) or 1 (deselected).
            for (int count = start; count <= end; count++) {
              selectRow(displayList[count], isRowSelected(lastSelectedRow));
              if (selectedRows[displayList[count]])
                notifyListeners(getRow(displayList[count]),
                                0, col, count, displayList[count],
                                location);
              else
                notifyListeners(getRow(displayList[count]),
                                1,
                                col, count, displayList[count], location);
            }
            selectRow(displayList[pos], isRowSelected(lastSelectedRow));
            if (selectedRows[row]) {
              setFilterFields(rowData);
            } else {
              setFilterFields(null);
            }
          } else {
            // A plain click toggles just this row in multi-selection mode.
            selectRow(row, !isRowSelected(row));
            if (selectedRows[row]) {
              setFilterFields(rowData);
              notifyListeners(rowData, 0, col, pos, row, location);
            } else {
              setFilterFields(null);
              notifyListeners(rowData, 1, col, pos, row, location);
            }
          }
        }
        firstSelectedRow = -1;
        break;
    } // End switch
    // Any click on the rows removes focus from the filter fields.
    setFilterFocus(-1, false);
  }

  public void stop() {
    TableEvent.closeEvaluation();
    super.stop();
  }

  /**
   Adds a URL to the cell at line row, column col. If row is -1, the URL
   applies to the whole column. If the url parameter is null, the URL at this
   cell, if any, is removed.
   
   @param col      column index.
   @param row      row index.
   @param url       the url.
   @see #getURL(int,int)
   */
  private void addURL(int col, int row, URL url) {
    if (col < 0 || row < -1)
      return;
    Object key = null;
    if (row == -1)
      key = new Integer(col);
    else
      key = new Integer(1000000 + col * 1000 + row);
    if (url != null) {
      urlList.put(key, url);
    } else
      urlList.remove(key);
  }

  private void paintTooltip(Graphics g, String tooltip, Point p) {
    if (g == null || tooltip == null || p == null)
      return;
    // Tooltip lookups ignore case. A label may hold several lines separated by newlines.
    String label = (String) tooltipLabels.get(tooltip.toLowerCase());
    if (label != null) {
      StringTokenizer st = new StringTokenizer(label, "\n");
      String[] texts = new String[st.countTokens()];
      int count = 0;
      while (st.hasMoreTokens())
        texts[count++] = st.nextToken();
      FontMetrics fm = g.getFontMetrics();
      // Each line takes the font's max ascent plus one pixel. For example, 3 lines at ascent 10
      // give a height of 31.
      int height = texts.length * fm.getMaxAscent() + 1;
      int width = 0;
      for (int i = 0; i < texts.length; i++) {
        if (texts[i] != null && texts[i].length() > 0)
          width = Math.max(width, fm.stringWidth(texts[i]));
      }
      int xpos = lastMousePosition.x + 5;
      int ypos = lastMousePosition.y + 25;
      // The box is pulled left and up so it stays inside the applet and above the filter bar.
      xpos = Math.min(xpos, getSize().width - 4 - width - 1);
      int filterHeight = 0;
      if (isFilterBarOn())
        filterHeight = getFilterHeight();
      ypos = Math.min(ypos, getSize().height - height - 4 - 4 - filterHeight);
      Color back = tooltipBackground;
      if (back == null)
        back = new Color(0xffffe7);
      g.setColor(back);
      g.fillRect(xpos, ypos, width + 4, height + 4);
      g.setColor(Color.black);
      g.drawRect(xpos, ypos, width + 4, height + 4);
      xpos += 2;
      ypos += (fm.getDescent() - 2);
      g.setColor(Color.black);
      for (int linecount = 0; linecount < texts.length; linecount++) {
        if (texts[linecount] != null && texts[linecount].length() > 0)
          g.drawString(texts[linecount], xpos,
                       ypos + fm.getMaxAscent() + 1);
        ypos += (fm.getMaxAscent() + 1);
      }
    }
  }

  private void handleFilterEdit(KeyEvent ke) {
    char key = ke.getKeyChar();
    int keyCode = ke.getKeyCode();
    int id = ke.getID();
    boolean change = false;
    // Any key press hides the tooltip and restarts its countdown.
    tooltipCountDown = Integer.MAX_VALUE;
    currentTooltip = null;
    tooltipOn = false;
    boolean progressive = false;
    // Filtering while typing applies only when it is enabled and the focused field's filter is
    // already on.
    if (progressiveFilterOn && filterOn != null &&
        currentFilterEditField >= 0 && currentFilterEditField < filterOn.length &&
        filterOn[currentFilterEditField])
      progressive = true;
    if (id == KeyEvent.KEY_TYPED) {
      // Control characters below space are not inserted into the field.
      if (key >= ' ') {
        if (filterDisplayed[currentFilterEditField] == null)
          filterDisplayed[currentFilterEditField] = "";
        StringBuffer sb = new StringBuffer(filterDisplayed[currentFilterEditField]);
        // The character goes in at the caret, or at the end if the caret is past the text.
        if (currentFilterEditField < filterEditPos.length &&
            filterEditPos[currentFilterEditField] < sb.length())
          sb.insert(filterEditPos[currentFilterEditField], key);
        else
          sb.append(key);
        filterDisplayed[currentFilterEditField] = sb.toString();
        if (currentFilterEditField < filterEditPos.length)
          filterEditPos[currentFilterEditField]++;
        if (currentFilterEditField >= 0 &&
            currentFilterEditField < filterDisplayed.length) {
          setFilterValueAndCheck(currentFilterEditField,
                                 filterDisplayed[currentFilterEditField]);
        }
        change = true;
      }
    } else if (id == KeyEvent.KEY_PRESSED &&
               currentFilterEditField < filterEditPos.length) {
      String field = filterDisplayed[currentFilterEditField];
      switch (keyCode) {
        case KeyEvent.VK_LEFT:
          filterEditPos[currentFilterEditField] =
              Math.max(0, filterEditPos[currentFilterEditField]-1);
          break;
        case KeyEvent.VK_RIGHT:
          filterEditPos[currentFilterEditField] =
              Math.min(field.length(), filterEditPos[currentFilterEditField]+1);
          break;
        case KeyEvent.VK_HOME:
          filterEditPos[currentFilterEditField] = 0;
          break;
        case KeyEvent.VK_END:
          filterEditPos[currentFilterEditField] = field.length();
          break;
        case KeyEvent.VK_ENTER:
          // Enter turns this column's filter on and forces it to be applied below.
          filterOn[currentFilterEditField] = true;
          progressive = true;
          break;
        case KeyEvent.VK_BACK_SPACE:
          // Removes the character before the caret. For example, "abc" with the caret at 2 becomes
          // "ac" with the caret at 1.
          if (filterEditPos[currentFilterEditField] > 0) {
            String one = field.substring(0, filterEditPos[currentFilterEditField]);
            String two = field.substring(filterEditPos[currentFilterEditField]);
            if (one.length() > 1)
              filterDisplayed[currentFilterEditField] = new StringBuffer().
                  append(one.substring(0, one.length() - 1)).append(two).toString();
            else
              filterDisplayed[currentFilterEditField] = two;
            filterEditPos[currentFilterEditField]--;
            change = true;
          }
          break;
        case KeyEvent.VK_DELETE:
          // Removes the character after the caret; the caret does not move.
          if (filterEditPos[currentFilterEditField] < field.length()) {
            String one = field.substring(0, filterEditPos[currentFilterEditField]);
            String two = field.substring(filterEditPos[currentFilterEditField]);
            if (two.length() > 1)
              filterDisplayed[currentFilterEditField] = new StringBuffer().
                  append(one).append(two.substring(1)).toString();
            else
              filterDisplayed[currentFilterEditField] = one;
            change = true;
          }
          break;
        case KeyEvent.VK_TAB:
          int columnCount = getColumnCount();
          if (ke.isShiftDown()) { // Select a previous filter field
            int col = currentFilterEditField - 1;
            if (col < 0)
              col = columnCount - 1;
            int count = 0;
            // Skips hidden columns and columns narrower than 7 pixels, wrapping around. The count
            // of 500 ends the loop when no column qualifies.
            while (count < 500 && (!columnOn[col] || columnWidth[col] < 7)) {
              col--;
              if (col < 0)
                col = columnCount - 1;
              count++;
            }
            currentFilterEditField = col;
          } else {
            // Tab moves forward with the same skipping rules, wrapping past the last column.
            int col = (currentFilterEditField + 1) % columnCount;
            int count = 0;
            while (count < 500 && (!columnOn[col] || columnWidth[col] < 7)) {
              col = (col + 1) % columnCount;
              count++;
            }
            currentFilterEditField = col;
          }
          break;
        case KeyEvent.VK_ESCAPE:
          setFilterFocus(currentFilterEditField, false);
          break;
      }
    }
    if (progressive && currentFilterEditField >= 0) {
      setFilter(currentFilterEditField,
                filterDisplayed[currentFilterEditField]);
      notifyListeners(6, currentFilterEditField);
    }
    // In single-selection mode, typing jumps to the first displayed row that matches the field.
    if (change && selectionMode == 1) {
      String filter = null;
      if (filterDisplayed[currentFilterEditField] != null)
        filter = filterDisplayed[currentFilterEditField].toLowerCase();
      double numFilter = filterNumbers[currentFilterEditField];
      int fieldType = 0;
      if (currentFilterEditField >= 0 &&
          currentFilterEditField < columnType.length)
        fieldType = columnType[currentFilterEditField];
      // Check whether the value typed matches something in the table
      int foundRow = -1;
      int foundPos = -1;
      for (int i = 0; i < displayListCount; i++) {
        // Column type 1, or type 2 with a numeric filter value, is matched by exact number; other
        // columns are matched by case-insensitive substring on the cell label.
        if (fieldType == 1 ||
            (fieldType == 2 &&
             !Double.isNaN(numFilter))
           ) {
          if (numFilter == numericalData[displayList[i]][currentFilterEditField]) {
            foundPos = i;
            foundRow = displayList[foundPos];
            break;
          }
        } else {
          String label = getCellLabel(displayList[i],
                                      currentFilterEditField).toLowerCase();
          if (label != null && label.indexOf(filter) >= 0) {
            foundPos = i;
            foundRow = displayList[foundPos];
            break;
          }
        }
      }
      // The match becomes the only selection and is reported as type 8; type 7 follows if the
      // table scrolled to reach it.
      if (foundRow > -1) {
        if (lastSelectedRow > -1)
          selectRow(lastSelectedRow, false);
        boolean moved = gotoRow(foundRow);
        selectRow(foundRow, true);
        notifyListeners(getRow(foundRow, true, true), 8,
                        currentFilterEditField, foundPos, foundRow, null);
        if (moved)
          notifyListeners(null, 7, -1, foundRow, foundRow, null);
      }
    }
    cursorOn = true;
    repaint();
  }

  private void paintGrid(Graphics g) {
    if (g == null || displayListCount < 1)
      return;
    Dimension d = getSize();
    g.setClip(0, 0, d.width, d.height);
    int yPos = getHeaderHeight();
    // The bottom limit leaves room for the 15-pixel horizontal scrollbar, a filter bar at position
    // 0 and the total row.
    int maxBottom = d.height - 2;
    if (hScrollbarOn)
      maxBottom -= 15;
    if (isFilterBarOn() &&
        getFilterBarPosition() == 0)
      maxBottom -= getFilterHeight();
    if (isTotalRowOn(-1))
      maxBottom -= getTotalRowHeight();
    g.setColor(getGridColor());
    int count = firstRow;
    int bottom = yPos+3;
    // Draws a line under each visible row from firstRow on, stopping once the rows reach the
    // bottom limit.
    while (count < displayListCount && bottom < maxBottom) {
      int rHeight = rowHeight[displayList[count]];
      // Draw horizontal line after row
      g.drawLine(0, bottom+rHeight,
                 columnXpos[columnXpos.length-1] - 1, bottom+rHeight);
      bottom += rHeight;
      count++;
    }
    // Draw vertical lines
    for (int j = 0; j < columnXpos.length; j++) {
      // Column positions are in table coordinates, so the horizontal scroll offset is subtracted.
      int vLineX = columnXpos[j] - offset - 1;
      g.drawLine(vLineX, 0, vLineX, rowBottom);
    }
  }

  /**
   Returns true if labels in top row are displayed.
   */
  public boolean isHeaderOn() {
    return headerOn;
  }

  /**
   Sets the filter-on flag for a column and refilters the table.
   
   @param col   column id; -1 means all columns.
   @exception IllegalArgumentException if the column index is out of bounds
   */
  public void setFilterOn(int col, boolean b) {
    if (col < -1 || col >= filterOn.length)
      throw new IllegalArgumentException("invalid column index: "+col);
    // Column -1 switches the filter on or off for every column at once.
    if (col == -1) {
      for (int i = 0; i < filterOn.length; i++)
        filterOn[i] = b;
    } else
      filterOn[col] = b;
    refilterTable();
    checkScrollBars();
    adjustXpos();
    autoRepaint();
  }

  /**
   Returns whether the filter bar is visible. The filter bar is the row of edit
   fields that is used for filtering the table.
   */
  public boolean isFilterBarOn() {
    return filterBarOn;
  }

  /**
   Adds an Image to the cell at line row, column col. If row is -1, the image
   applies to the whole column. If the image parameter is null, the Image at
   this cell, if any, is removed.
   
   @param col      column index.
   @param row      row index.
   @param image    the Image.
   @see #getImage(int,int)
   */
  public void setImage(int col, int row, Image image) {
    if (col < 0 || col >= getColumnCount())
      return;
    Object key = null;
    if (row == -1)
      key = new Integer(col);
    else
      key = new Integer(1000000 + col * 1000000 + row);
    if (image != null)
      cellImages.put(key, image);
    else
      cellImages.remove(key);
    int rowheight = 0;
    // An image can change the row height. The total height is adjusted only if the row passes the
    // filter and so is displayed.
    if (row >= 0 && row <= tableData.getLastIndex()) {
      if (row < rowHeight.length)
        rowheight = rowHeight[row];
      calculateRowHeight(row);
      Object[] rowData = getRow(row, false, false);
      final boolean visible = matchesFilter(rowData, row);
      if (visible)
        totalRowHeight = totalRowHeight - rowheight + rowHeight[row];
    } else if (row < 0)
      calculateRowHeight(-1);
    checkScrollBars();
    autoRepaint();
  }

  /**
   Returns the Image added to the cell at line row, column col. If the cell
   has no Image, the Image of the column is returned, or null if there is none.
   
   @param col      column index.
   @param row      row index.
   @see #setImage(int,int,Image)
   */
  public Image getImage(int col, int row) {
    if (col < 0 || col >= getColumnCount())
      return null;
    Image result = null;
    Object key = null;
    if (row == -1)
      key = new Integer(col);
    else
      key = new Integer(1000000 + col * 1000000 + row);
    result = (Image) cellImages.get(key);
    // With no image for the cell, fall back to the image set for the whole column.
    if (result == null) {
      key = new Integer(col);
      result = (Image) cellImages.get(key);
    }
    return result;
  }

  /**
   Returns whether sorting by values of the clicked column is turned on or off.
   Returns false for a non-existent column id.
   */
  public boolean isSortingOn(int col) {
    if (col >= 0 && col < sortingOn.length)
      return sortingOn[col];
    return false;
  }

  private Font createFont(String fontDescription, String defaultName,
                          int defaultStyle, int defaultSize) {
    if (fontDescription == null)
      fontDescription = "";
    // The description reads "name,style,size", for example "Serif,bold,14". Any part left out
    // keeps its default.
    StringTokenizer st = new StringTokenizer(fontDescription, ",");
    String fontName = defaultName;
    int fontSize = Math.max(0, defaultSize);
    int fontStyle = defaultStyle;
    String tmp = null;
    if (st.hasMoreTokens())
      fontName = st.nextToken();
    if (st.hasMoreTokens()) {
      tmp = st.nextToken().toLowerCase().trim();
      if (tmp.equals("bold"))
        fontStyle = Font.BOLD;
      else if (tmp.equals("italic"))
        fontStyle = Font.ITALIC;
      else if (tmp.equals("bolditalic") || tmp.equals("italicbold"))
        fontStyle = Font.BOLD + Font.ITALIC;
      else
        fontStyle = Font.PLAIN;
    }
    if (st.hasMoreTokens()) {
      tmp = st.nextToken().trim();
      try {
        fontSize = Integer.parseInt(tmp);
      } catch (NumberFormatException e) {
        // A size that is not a number falls back to 12, not to the default size.
        fontSize = 12;
      }
    }
    return new Font(fontName, fontStyle, fontSize);
  }

  /**
   Returns the cell selected on last click.
   */
  public int getLastSelectedCell() {
    return lastSelectedCell;
  }

  /**
   Sets the focus to filter field fn, if doFilterFocus is true. Otherwise no
   filter field has the focus.
   
   @param fn  filter field to get focus.
   @param doFilterFocus  whether table should be listening for changes.
   */
  public void setFilterFocus(int fn, boolean doFilterFocus) {
    // A negative field, or doFilterFocus false, clears the focus and hides the caret.
    if (fn >= 0 && doFilterFocus) {
      currentFilterEditField = fn;
      requestFocus();
      cursorOn = true;
    } else {
      currentFilterEditField = -1;
      cursorOn = false;
    }
    autoRepaint();
  }

  /**
   Removes a row from the table. A blind remove; if the row index is out of
   bounds, nothing is done.
   
   @param row   row to remove.
   */
  public void removeRow(int row) {
    if (row < 0 || row > tableData.getLastIndex())
      return;
    // Read the row count before removing, because the loop below must walk the sort list as it
    // was.
    int size = tableData.getRowCount();
    tableData.removeRow(row);
    // Remove row from sort list and adjust the index values
    int sortPos = -1;
    // Every sorted index at or above the removed row shifts down by one, and the removed row's
    // slot is remembered. For example, [3,1,0,2] with row 1 removed becomes [2,0,0,1] with sortPos
    // 1.
    for (int count = 0; count < size; count++) {
      if (sortedList[count] == row)
        sortPos = count;
      if (sortedList[count] >= row)
        sortedList[count]--;
    }
    // Closing the gap turns [2,0,0,1] into [2,0,1,1]; only the first three entries count now.
    for (int count = sortPos; count < sortedList.length - 1; count++)
      sortedList[count] = sortedList[count + 1];
    // Move selected-, foreground-, background- and height values
    int last = tableData.getLastIndex();
    // Per-row state is shifted left so each row keeps its own selection, colors and height after
    // the removal.
    for (int i = row; i < last; i++) {
      if (i < selectedRows.length - 1)
        selectedRows[i] = selectedRows[i + 1];
      if (i < rowForeground.length - 1)
        rowForeground[i] = rowForeground[i + 1];
      if (i < rowBackground.length - 1)
        rowBackground[i] = rowBackground[i + 1];
      if (i < rowHeight.length - 1)
        rowHeight[i] = rowHeight[i + 1];
    }
    removeRowImage(row);
    // Heights are flagged for recalculation and the rows are refiltered, because the total height
    // and the display list still include the removed row.
    rowHeightCalculation = true;
    refilterTable();
    checkScrollBars();
    adjustXpos();
    autoRepaint();
  }

}
