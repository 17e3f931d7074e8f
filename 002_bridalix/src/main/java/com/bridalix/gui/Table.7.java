package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The Table class implements the table. A table is an extension of
 * the Java AWT Applet class and displays the cells of a TableData object.
 */

public class Table extends Applet implements Runnable {

    /** The default font for the table */
    private static final Font DEFAULT_FONT;

    /** the table data object */
    protected TableData tableData;

    /**
     * The numerical data object is needed for sorting the table, because all
     * numerical columns only are sorted with the numerical data,
     * not with the display strings.
     */
    protected double[][] numericalData;

    private int[] sortedList;
    private Vector listeners;

    private double columnWidth[];
    private int columnType[];
    private boolean columnOn[];

    private Color defaultRowBackground;
    private boolean automaticRepaintOn;

    private boolean headerOn;
    private boolean filterBarOn;
    private int decimalCount[];
    private boolean sortingOn[];
    private int defaultSortOrder[];
    private boolean gridOn;
    private boolean columnStretchOn;

    private String loadingDataMessage;
    private boolean loadingMessageOn;

    private boolean loadAndSetURLData;

    // url to load the data from
    private String dataURL;

    private Hashtable fonts;
    private Vector dateFormatter;
    private SimpleDateFormat dateParser;
    private String defaultDatePattern;
    private Locale dateFormatInputLocale;
    private Hashtable tooltipLabels;

    private int initiallySortedColumn;
    private int totalRowHeight;

    private boolean rowHeightCalculation;

    private int displayListCount;

    private int columnXpos[];

    private int visibleColumnCount;

    private int threadType;

    private int firstRow;
    private int offset;
    private boolean isSorted;
    private long lastPaintTime;
    private AppletContext appletContext;
    private boolean loadingData;
    private int loadingDataDots;

    private NumberFormat numberFormatter;

    private NumberFormat currencyFormatter;

    private Point lastMousePosition;

    private Object threadLock;

    private String currentTooltip;
    private boolean tooltipOn;

    private boolean vScrollbarOn;
    private int vScrollerTop;
    private int vSliderSpace;
    private int vSliderPos;
    private int vSliderSize;

    private boolean hScrollbarOn;
    private int hSliderSpace;
    private int hSliderSize;
    private int hSliderPos;
    private int maxDisplayRowCount;

    /** private compare method */
    private int compare(int row1, int row2, int column, int type) {

        // Column -1 is allowed and means ordering by row index; any other column out of range
        // compares as greater.
        if (column < -1 || column >= getColumnCount()) {
            return 1;
        }

        // A row index of -1 always sorts after any real row; two -1 rows are equal.
        if (row1 == -1 && row2 == -1) {
            return 0;
        } else if (row1 == -1) {
            return 1;
        } else if (row2 == -1) {
            return -1;
        } else {
            if (column == -1) {
                // compare rows alone
                if (row1 > row2) {
                    return 1;
                } else if (row1 < row2) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                // compare cells / rows and column
                Object obj1 = null;
                Object obj2 = null;

                // Numerical, IP and type 2 columns skip the cell objects and compare numericalData
                // instead, so null cells there do not decide the order.
                if (type != 1 && type != 2 && type != 4) {

                    obj1 = getCell(row1, column);
                    obj2 = getCell(row2, column);

                    if (obj1 == null && obj2 == null) {
                        return 0;
                    } else if (obj1 == null) {
                        return 1;
                    } else if (obj2 == null) {
                        return -1;
                    }
                }

                switch (type) {
                case 0:
                    String s1;
                    String s2;

                    // Text compares ignoring case; cells that are not both strings compare as
                    // equal.
                    if (obj1 instanceof String && obj2 instanceof String) {
                        s1 = ((String) obj1).toLowerCase();
                        s2 = ((String) obj2).toLowerCase();

                        if (s1.compareTo(s2) < 0) {
                            return -1;
                        } else if (s1.compareTo(s2) > 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                case 1:
                case 2:
                case 4:
                    // Rows or columns outside numericalData compare as equal rather than throwing.
                    if (row1 < numericalData.length && row2 < numericalData.length) {

                        if (column < numericalData[row1].length) {
                            double d1 = numericalData[row1][column];
                            double d2 = numericalData[row2][column];

                            if (d1 < d2) {
                                return -1;
                            } else if (d1 > d2) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                    return 0;
                case 3:
                    if (obj1 instanceof Date && obj2 instanceof Date) {
                        if (((Date) obj1).before((Date) obj2)) {
                            return -1;
                        } else if (((Date) obj1).after((Date) obj2)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /** Sets a parameter for sending to the server. This changes the data url. */
    public void setDataParameterField(String id, String value) {

        if (dataURL == null || dataURL.trim().length() < 0) {
            if (id != null && value != null) {
                dataURL = id + "=" + value;
            }
        } else {
            // A null or blank id leaves the URL unchanged.
            if (id == null || id.trim().length() <= 0) {
                return;
            }

            String prefix = "&";
            // The separator is part of the match, so "&id" is tried before "?id" and the found
            // separator is kept. Example: "page?a=1&b=2" with id "b" and value "5" replaces "&b=2"
            // with "&b=5".
            int index = dataURL.indexOf("&" + id);

            if (index == -1) {
                index = dataURL.indexOf("?" + id);
                prefix = "?";
            }

            // A parameter that is not already in the URL is not added; the URL stays unchanged.
            if (index >= 0) {
                String old = null;
                String newParam = null;

                if (dataURL.indexOf("&", index + 1) >= 0) {
                    old = dataURL.substring(index, dataURL.indexOf("&", index + 1));
                } else {
                    old = dataURL.substring(index);
                }

                // A null or empty value keeps the key with an empty value, as in "&b=".
                if (value != null && value.length() > 0) {
                    newParam = prefix + id + "=" + value;
                } else {
                    newParam = prefix + id + "=";
                }
                dataURL = replaceSubstring(dataURL, old, newParam);
            }
        }

    }

    /** Gets the field at the given position */
    private int get_field(int x) {
        int columnCount = getColumnCount();

        for (int i = 0; i < columnCount; i++) {
            // Treats columnXpos[i] as the right edge of column i, shifted by the horizontal
            // offset; hidden columns are skipped and -1 means past the last column.
            if (columnOn[i] && x <= columnXpos[i] - 1 - offset) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns on/off the column specified using the given index.
     * An IllegalArgumentException is thrown if the column index is invalid.
     * @param column the index of the column to show
     * @param on the status of the column. <code>true</code> will turn the column on.
     */
    public void setColumnOn(int column, boolean on) {

        if (column < 0 || column >= getColumnCount()) {
            throw new IllegalArgumentException("Invalid column: " + column);
        }
        columnOn[column] = on;

        // The visible count is rebuilt from all flags, so turning a column to the state it already
        // has keeps the count right.
        visibleColumnCount = 0;

        for (int i = 0; i < columnOn.length; i++) {
            if (columnOn[i]) {
                visibleColumnCount++;
            }
        }

        // Column x positions must be recomputed before repainting, since hidden columns take no
        // width.
        adjustXpos();
        autoRepaint();
    }

    /** Calculates the height of a single row for the total row */
    private int getTotalRowHeight() {
        int height;
        Font font = getFont("totalRowFont");
        int defaultHeight = 20;

        if (font != null) {
            // Font height plus 3 pixels; the table font is used when no totalRowFont is set.
            height = getFontMetrics(font).getHeight() + 3;
        } else {
            height = getFontMetrics(getFont()).getHeight() + 3;
        }
        return height;
    }

    /**
     * Sets a tooltip label for the given index. The index is stored in lower case.
     * To remove a label, simply set the label argument to <code>null</code> or to a blank string.
     * @param index the index for which the tooltip label will be associated
     * @param label the tooltip label
     */
    public void setTooltip(String index, String label) {

        // A null or blank label removes the entry; keys are lower case, so lookups ignore case.
        if (index == null || label == null || label.trim().length() <= 0) {
            if (index != null) {
                tooltipLabels.remove(index.toLowerCase());
            }
            return;
        }
        tooltipLabels.put(index.toLowerCase(), label);
    }

    /**
     * Gets the tooltip label associated with a given index.
     * @param index the index for which the tooltip label is associated
     * @return the tooltip string or <code>null</code> when no tooltip has been
     * specified for the given index
     */
    public String getTooltip(String index) {

        if (index != null) {
            return (String) tooltipLabels.get(index.toLowerCase());
        }
        return null;
    }

    /**
     * Returns the label of the given row and column index. The returned
     * value is the same string as displayed in the table for that cell.
     * @param row the row index of the cell
     * @param column the column index of the cell
     * @return the cell label
     */
    public String getCellLabel(int row, int column) {

        if (row < 0 || column < 0) {
            return null;
        }

        if (!tableData.containsRow(row)) {
            return null;
        }

        int type = 0;

        // Columns beyond columnType are treated as type 0.
        if (column < columnType.length) {
            type = columnType[column];
        }

        String value = null;
        Object obj = tableData.getCell(row, column);

        if (obj instanceof String) {
            value = (String) obj;
        } else if (obj instanceof Date) {

            // date / time cell
            if (obj instanceof Date && column < dateFormatter.size() && dateFormatter.elementAt(column) != null) {
                value = getDateString((Date) obj, column);
            }
        } else if (type == 1 || type == 2) {
            int dec = getDecimalCount(column);
                    numberFormatter.setMaximumFractionDigits(dec);
                    numberFormatter.setMinimumFractionDigits(dec);
                    value = numberFormatter.format(numericalData[row][column]);
        }
        return value;
    }

    /**
     * Private method which determines when scroll bars are visible or not. This method
     * also computes the sizes and positions of the vertical and horizontal sliders.
     */
    private void checkScrollBars() {
        int border = 1;
        Dimension dim = getSize();

        hScrollbarOn = false;
        int totalXsize = columnXpos[columnXpos.length - 1];

        // first check if the columns are bigger than the applet's dimensions
        if (!columnStretchOn && visibleColumnCount > 1) {
            int reduce = dim.width - 2 * border;

            // The vertical bar state read here is the one left by the previous call, because
            // vScrollbarOn is recomputed further down; the horizontal decision can lag one call
            // behind a change in row count.
            if (vScrollbarOn) {
                reduce -= 15;
            }

            if (totalXsize > reduce || offset < 0) {
                hScrollbarOn = true;
            }
        }

        int totalY = getHeaderHeight();
        int headerY = totalY;

        totalY = dim.height - totalY - 2 * border - 2;

        if (hScrollbarOn) {
            totalY -= 15;
        }

        if (filterBarOn) {
            totalY -= getFilterHeight();
        }

        if (isTotalRowOn(-1)) {
            totalY -= getTotalRowHeight();
        }

        int singleLineHeight = 15; // default

        if (displayListCount > 0) {
            // Average height of one displayed row, at least 5 pixels. Example: totalRowHeight 300
            // over 20 listed rows gives 15.
            singleLineHeight = Math.max(5, (int) Math.round((double) totalRowHeight / displayListCount));
        }

        // Rows that fit, less one. Example: totalY 200 and singleLineHeight 15 give round(13.33) =
        // 13, then 12 rows; never fewer than 1.
        maxDisplayRowCount = (int) Math.round((double) totalY / singleLineHeight);
        maxDisplayRowCount = Math.max(1, maxDisplayRowCount - 1);

        int displayRowItems = Math.max(0, maxDisplayRowCount);

        vScrollerTop = headerY + 1 + border;
        int rowItems = displayListCount - firstRow;

        // When scrolled so far that fewer rows remain than fit, firstRow is pulled back so the
        // last page is filled.
        if (rowItems < displayRowItems && firstRow > 0) {
            firstRow = Math.max(displayListCount - maxDisplayRowCount, 0);
        }

        vScrollbarOn = false;

        if (rowItems > displayRowItems || firstRow > 0) {
            vScrollbarOn = true;
        }

        vSliderSpace = dim.height - headerY - 15 * 2 - 2 * border;

        if (hScrollbarOn) {
            vSliderSpace -= 15;
        }

        // Slider length is proportional to the visible fraction of rows, at least 6 pixels.
        // Example: 12 of 48 rows with 200 pixels of space gives 50 - 2 = 48.
        vSliderSize = (int) Math.round((double) Math.min(displayRowItems, displayListCount) / displayListCount
                * vSliderSpace) - 2;

        vSliderSize = Math.max(vSliderSize, 6);

        vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((double) firstRow
                / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2));

        // horizontal slider/scrolling code

        hSliderSpace = dim.width - 15 * 2 - 2 * border - 3;

        if (vScrollbarOn) {
            hSliderSpace -= 15;
        }
        int x = hSliderSpace + 2 * 15;
        int tw = x + 2 * border;

        // If the right end of the columns has moved left of the visible area, the offset is
        // reduced so the last column ends at the right edge again.
        if (totalXsize - offset < tw) {
            offset -= tw - (totalXsize - offset); // align again
            offset = Math.max(0, offset); // never < 0
        }
        hSliderSize = (int) Math.round((double) x / totalXsize * hSliderSpace);
        hSliderSize = Math.max(hSliderSize, 6);
        // Slider position is proportional to the horizontal offset within the scrollable width.
        hSliderPos = 15 + 3 + (int) Math.round((double) offset / (totalXsize - x) * (hSliderSpace - hSliderSize));
    }

    /** Updates the data */
    public void updateData(boolean now) {

        if (now) {
            update_data();
        } else {

            // Waits up to 100 ms holding the lock, then sets threadType before starting the thread
            // so the new thread sees it.
            synchronized (threadLock) {

                try {
                    threadLock.wait(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                threadType = 0;
                Thread loadThread = new Thread(this, "THREAD_UPDATE_DATA");

                loadThread.start();
            }
        }
    }

    /** Initialization method that will load the data if this applet run as an applet */
    private void initLoadData() {

        try {
            appletContext = getAppletContext();
        } catch (Exception e) {
            // getAppletContext can throw when the applet has no context; null is kept then.
            appletContext = null;
        }

        // This parameter selects one of two loading paths for the data URL.
        loadAndSetURLData = getParameter("loadAndSetURLData") != null
                && getParameter("loadAndSetURLData").trim().equalsIgnoreCase("true");

        Hashtable table = new Hashtable();

        // First path: the URL parameters are collected into the same table as the applet
        // parameters before they are applied together.
        if (getParameter("data") != null && !loadAndSetURLData) {
            dataURL = getParameter("data");
            loadURLParameters(dataURL, table);
        }

        loadAppletParameters(table);
        setParameters(table);

        // Second path: the URL is loaded after the parameters are set, with automatic repaint on
        // only while it loads.
        if (getParameter("data") != null && loadAndSetURLData) {
            loadingData = false;
            dataURL = getParameter("data");
            automaticRepaintOn = true;
            loadURLParameters(dataURL);
            automaticRepaintOn = false;
        }

        // The configured column is sorted in its default order; otherwise column -1 keeps rows in
        // index order.
        if (initiallySortedColumn >= 0 && initiallySortedColumn < getColumnCount()) {
            sortColumn(initiallySortedColumn, defaultSortOrder[initiallySortedColumn]);
        } else {
            sortColumn(-1, 0);
        }

        // Repainting is enabled and listeners are told only once loading is done.
        loadingData = false;
        automaticRepaintOn = true;

        repaint();
        notifyListeners(4, -1);
    }

    /**
     * Sets the TableData object for this table. The table data object is the underlying
     * data of this table. It specifies the number of columns, the number of rows and
     * the data displayed in every cell.
     *
     * @param tableData the underlying table data object
     */
    public void setTableData(TableData tableData) {

        if (tableData == null) {
            throw new IllegalArgumentException("Table data is NULL");
        }
        this.tableData = tableData;
        setColumnDataCount(tableData.getColumnCount());
        setRowDataCount(tableData.getLastIndex(), tableData.getRowCount());

        // reset the sorted list
        for (int i = 0; i < sortedList.length; i++) {
            sortedList[i] = i;
        }
        // Filtering, x positions and scroll bars are updated in this order, since checkScrollBars
        // reads columnXpos.
        rowHeightCalculation = true;
        refilterTable();
        adjustXpos();
        checkScrollBars();
        autoRepaint();
    }

    /**
     * Gets the TableData object set for this table, as set by the <code>setTableData</code>.
     * This method will return null, if the table data object has not been set.
     * @see #setTableData(TableData)
     */
    public TableData getTableData() {
        return tableData;
    }

    /**
     * Shows or hides the header row.
     * @param on the status of the header row
     */
    public void setHeaderOn(boolean on) {
        headerOn = on;
        autoRepaint();
    }

    public void setFilterBarOn(boolean on) {
        filterBarOn = on;
        checkScrollBars();
        autoRepaint();
    }

    /** Returns a string representation of an IP address given a byte array encoding the address */
    private static String getIPString(byte bytes[]) {

        // A null array gives an empty string.
        if (bytes != null) {
            StringBuffer buffer = new StringBuffer(15);

            for (int i = 0; i < bytes.length; i++) {
                // Masking turns a signed byte into 0 to 255. Example: -64 becomes 192.
                buffer.append(bytes[i] & 255);
                if (i < bytes.length - 1) {
                    buffer.append(".");
                }
            }
            return buffer.toString();
        }

        return "";
    }

    /** Sets the locale for this table. This affects the displayed date and time. */
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        currencyFormatter = null;

        // Each formatter is rebuilt with its own pattern in the new locale.
        for (int i = 0; i < dateFormatter.size(); i++) {
            if (dateFormatter.elementAt(i) != null) {
                String defPattern = ((SimpleDateFormat) dateFormatter.elementAt(i)).toPattern();
                dateFormatter.setElementAt(new SimpleDateFormat(defPattern, locale), i);
            }

            // The input locale, when set, takes precedence over the display locale for parsing;
            // parsing is strict. The parser is left unchanged when no formatter slots exist.
            if (dateFormatInputLocale != null) {
                dateParser = new SimpleDateFormat(dateParser.toPattern(), dateFormatInputLocale);
            } else {
                dateParser = new SimpleDateFormat(dateParser.toPattern(), locale);
            }
            dateParser.setLenient(false);
            defaultDatePattern = dateParser.toPattern();
        }
        autoRepaint();
    }

    /**
    * Sets the date formatter used for the dates of the given column.
    * @param columnIndex the index of the column for which this date formatter will be used
    * @param dateFormatter the date formatter to use
    * @see java.text.DateFormat
    */
    public void setDateFormatter(int columnIndex, DateFormat dateFormatter) {

        if (columnIndex >= 0 && columnIndex < getColumnCount()) {

            // Grows the list with null entries so the index can be set; out-of-range indexes are
            // ignored.
            if (columnIndex >= this.dateFormatter.size()) {
                this.dateFormatter.setSize(columnIndex + 1);
            }
            this.dateFormatter.setElementAt(dateFormatter, columnIndex);
        }
        autoRepaint();
    }

    /**
    * Gets the date formatter object used for formatting dates. If no special date
    * formatter object is set for the given column index, null is returned.
    * @param columnIndex the index of the column for which date formatter will be returned
    */
    public DateFormat getDateFormatter(int columnIndex) {

        if (columnIndex < dateFormatter.size()) {
            return (DateFormat) dateFormatter.elementAt(columnIndex);
        }
        return null;
    }

    /**
    * Removes a table listener from this table.
    *
    * @param l the table listener to remove
    */
    public void removeTableListener(TableListener l) {
        listeners.removeElement(l);
    }

    /** Sets the font to use for the table. If the font is null, the default font is used. */
    public void setFont(Font font) {

        if (font != null) {
            super.setFont(font);
        } else {
            super.setFont(DEFAULT_FONT);
        }
        // Row heights depend on the font, so they and the scroll bars are recomputed.
        calculateRowHeight(-1);
        checkScrollBars();
        autoRepaint();
    }

    /**
     * Sets a font to use for a specific part of the table, for example <code>rowFont</code>
     * or <code>totalRowFont</code>.
     * @param name the name of the table component for which this particular font is used
     * @param font the font to use. Specify null in order to un-define the association.
     */
    public void setFont(String name, Font font) {

        if (name != null) {
            // Names are trimmed and lower-cased, so lookups ignore case and surrounding blanks.
            name = name.toLowerCase().trim();
            fonts.remove(name);

            if (font != null) {
                fonts.put(name, font);
            }

            // Only the row font changes row height; other fonts need just scroll bars and repaint.
            if (name.equalsIgnoreCase("rowFont")) {
                calculateRowHeight(-1); // handle special case here
            }
            checkScrollBars();
            autoRepaint();
        }
    }

    /**
     * Returns the font used for some part of the table, or null if none is defined.
     * @param name the name of the table component for which this particular font is used
     */
    public Font getFont(String name) {

        if (name == null || fonts == null) {
            return null;
        } else {
            name = name.toLowerCase().trim();
            return (Font) fonts.get(name);
        }
    }

    /**
     * Set the width of the column given in pixels.
     *
     * @param column the column index of the column to set the width
     * @param width the width of the column to set in pixels
     * @see #getColumnWidth(int)
     */
    public void setColumnWidth(int column, int width) {
        setColumnWidth(column, width, true);
    }

    /**
     * Used to set the column width. The adjustXpos flag tells whether the x positions
     * contained in the columnXpos array should be recalculated.
     */
    private void setColumnWidth(int column, int width, boolean adjustXpos) {

        if (column < 0 || column >= columnWidth.length) {
            return;
        }
        // Negative widths become 0.
        width = Math.max(0, width);
        columnWidth[column] = width;

        // The flag lets callers setting several widths recompute x positions once.
        if (adjustXpos) {
            adjustXpos();
        }
        checkScrollBars();
        autoRepaint();
    }

    /** Returns the column width for the given column specified by the parameter <i>column</i>. */
    public int getColumnWidth(int column) {

        if (column < 0 || column >= columnWidth.length) {
            return 0;
        } else {
            return (int) Math.round(columnWidth[column]);
        }
    }

    // ------------------------------------- DRAW METHODS -------------------------------------
    public void render(Graphics graphics) {

        int border = 1;

        // While loading, only the message and one dot per loadingDataDots are drawn.
        if (loadingData && loadingMessageOn) {
            Dimension dim = getSize();

            graphics.setColor(Color.white);
            graphics.fillRect(1 + border, 1 + border, dim.width - 2 * (1 + border), dim.height - 2 * (1 + border));
            paintBorder(graphics);
            graphics.setFont(DEFAULT_FONT);
            FontMetrics fm = graphics.getFontMetrics();
            String dbg = "loading data...";

            if (loadingDataMessage != null && loadingDataMessage.trim().length() > 0) {
                dbg = loadingDataMessage;
            }
            int x = 7;
            int y = fm.getHeight() + 2 + 2 * border;
            graphics.drawString(dbg, x, y);
            x += fm.stringWidth(dbg) + 2 * border;

            // Dots are 3 pixels apart and wrap to a new line at the right edge.
            for (int i = 0; i < loadingDataDots; i++) {
                graphics.drawLine(x, y - 1, x, y - 1);
                x += 3;

                if (x > dim.width - 2 * (1 + border)) {
                    x = 1 + border;
                    y += fm.getHeight();
                }
            }
        } else {
            Dimension dim = getSize();

            // clip paint area of the entire applet
            graphics.setClip(0, 0, dim.width, dim.height);
            // paint background
            graphics.setColor(defaultRowBackground);
            graphics.fillRect(0, 0, dim.width, dim.height);

            // Totals and row heights are recomputed only when the data changed since the last
            // paint.
            if (tableData.hasChangedSince(lastPaintTime)) {
                calculateTotals();
                rowHeightCalculation = true;
            }
            // Paint order is the layering: rows, grid, header, filter bar, total row, scroll bars,
            // border, then the tooltip on top.
            paintRows(graphics);

            // paint grid
            if (gridOn) {
                paintGrid(graphics);
            }

            if (headerOn) {
                paintHeader(graphics, true);
            }

            if (filterBarOn) {
                paintFilter(graphics);
            }
            // and the total row, if any
            if (isTotalRowOn(-1)) {
                paintTotalRow(graphics);
            }

            paintScrollBars(graphics);
            paintBorder(graphics);

            if (tooltipOn) {
                paintTooltip(graphics, currentTooltip, lastMousePosition);
            }
            lastPaintTime = System.currentTimeMillis();
        }
    }

    public void setCell(int row, int column, Object cell) {

        // Rows not present in the data are ignored.
        if (tableData.containsRow(row)) {
            tableData.setCell(row, column, cell);

            if (column >= 0 && column < getColumnCount()) {

                if (row >= 0 && row <= tableData.getLastIndex()) {

                    // Keeps the numerical copy in step for type 2 and IP columns; an unparsable
                    // type 2 string keeps the old number.
                    switch (getColumnType(column)) {
                    case 2:
                        try {
                            numericalData[row][column] = new Double((String) cell).doubleValue();
                        } catch (NumberFormatException nfe) {
                        }
                        break;
                    case 4:
                        numericalData[row][column] = (double) getIPNumber(cell);
                        break;
                    }
                }
            }
            // Any cell change invalidates the current sort.
            isSorted = false;
            autoRepaint();
        }
    }

    /**
     * Returns the cell object at the given row and column index. For numerical columns
     * the numerical value is returned as a String.
     */
    public Object getCell(int row, int column) {

        try {

            // Types 1 and 2 return the number as a string. Example: 3 gives "3.0".
            if (columnType[column] == 1 || columnType[column] == 2) {
                return numericalData[row][column] + "";
            } else {
                return tableData.getCell(row, column);
            }
        } catch (IndexOutOfBoundsException iobe) {
            return tableData.getCell(row, column);
        }
    }

    /**
     * Moves the displayed portion of the table so that the given row becomes visible.
     * @param row the index of the row to be visible after scrolling
     * @return <code>false</code> if the row is already visible and nothing was changed,
     * <code>true</code> otherwise
     */
    public boolean gotoRowPosition(int row) {
        // Clamps the target row to 0 through displayListCount.
        int p = Math.min(Math.max(row, 0), displayListCount);

        if (p != -1) {
            if (p < firstRow) {
                firstRow = p;
            } else if (p < firstRow + maxDisplayRowCount) {
                return false;
            } else {
                // Puts the row on the last visible line. Example: 10 visible rows and row 25 give
                // firstRow 16, showing 16 through 25.
                firstRow = p - (maxDisplayRowCount - 1);
            }
        }
        firstRow = Math.max(firstRow, 0);
        vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((double) firstRow
                / (displayListCount - maxDisplayRowCount) * (vSliderSpace - vSliderSize - 2));
        autoRepaint();
        return true;
    }

    /** Turns sorting on or off for a particular column given by its index */
    public void setSortingOn(int column, boolean on) {

        // Out-of-range columns are ignored.
        if (column >= 0 && column < sortingOn.length) {
            sortingOn[column] = on;
        }
    }
}
