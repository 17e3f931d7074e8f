package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Applet that shows a TableData as a sortable, filterable grid. Rows have a data index and a
 * display position; displayList maps display position to data index. It also runs a tooltip thread
 * and a scroller thread.
 */
public class Table extends Applet implements Runnable {
    protected TableData tableData;
    protected double[][] numericalData;
    private int[] sortedList;
    protected int[] displayList;
    private String[] filterDisplayed;
    private String[] filterValues;
    private double[] filterNumbers;
    private int[] filterCheck;
    private boolean[] filterOn;
    private String[] headerLabels;
    private Vector listeners;
    private double[] columnWidth;
    private int[] columnAlignment;
    private int[] columnType;
    private boolean[] columnOn;
    private boolean[] selectedRows;
    private Color[] headerBackground;
    private Color[] rowForeground;
    private Color[] rowBackground;
    private Color defaultRowForeground;
    private Color defaultRowBackground;
    private boolean automaticRepaintOn;
    private boolean headerOn;
    private int filterBarPosition;
    private int selectionMode;
    private String[] columnPrefix;
    private String[] columnPostfix;
    private boolean[] totalRowOn;
    private int[] decimalCount;
    private boolean[] sortingOn;
    private int[] defaultSortOrder;
    private int[] sortOrder;
    private String filterWildCard;
    private Hashtable urlList;
    private Hashtable urlTargetList;
    private Dimension preferredSize;
    private boolean loadingMessageOn;
    private Hashtable fonts;
    private Hashtable fontColors;
    private Vector dateFormatter;
    private Vector dateParserPattern;
    private SimpleDateFormat dateParser;
    private String defaultDatePattern;
    private int alternateRowBackgroundCount;
    private int alternateRowBackgroundStart;
    private Hashtable cellImages;
    private Hashtable tooltipLabels;
    private Hashtable tooltipDelays;
    private int initiallySortedColumn;
    private int[] rowHeight;
    private boolean rowHeightCalculation;
    private int[] columnXpos;
    private boolean[] headerPushed;
    private int visibleColumnCount;
    private int currentSeperator;
    private int currentFilterEditField;
    private int[] filterEditPos;
    private int threadType;
    private Image offscreen;
    private int firstRow;
    private int lastSelectedRow;
    private int lastSortedColumn;
    private double[] columnTotal;
    private AppletContext appletContext;
    private int loadingDataDots;
    private NumberFormat numberFormatter;
    private NumberFormat currencyFormatter;
    private int[] row_col_index;
    private boolean systemColorPresent;
    private Point lastMousePosition;
    private Object threadLock;
    private int firstSelectedRow;
    private String currentTooltip;
    private boolean tooltipOn;
    private int tooltipCountDown;
    private Thread tooltipThread;
    private boolean vScrollbarOn;
    private boolean upButtonPushed;
    private boolean downButtonPushed;
    private boolean aboveSliderPushed;
    private boolean belowSliderPushed;
    private boolean hScrollbarOn;
    private boolean leftButtonPushed;
    private boolean rightButtonPushed;
    private boolean leftToSliderPushed;
    private boolean rightToSliderPushed;
    private Thread scrollerThread;
    /**
     * AWT cursor types: 0 default, 12 hand, 11 east resize, 2 text.
     */
    private static final Cursor DEFAULT_CURSOR = new Cursor(0);
    private static final Cursor HAND_CURSOR = new Cursor(12);
    private static final Cursor RESIZE_CURSOR = new Cursor(11);
    private static final Cursor TEXT_CURSOR = new Cursor(2);
    private static final Font DEFAULT_FONT;

    /**
     * Looks up the target in a fixed order: "row_column" key, then the row key, then "default".
     * The constructor seeds "default" with "_self".
     */
    private String getURLTarget(int row, int column) {
        // first try to get the row and column specific target
        String key = row + "_" + column;
        if (urlTargetList.get(key) != null) {
            return (String) urlTargetList.get(key);
        }

        // second try to get the row specific target
        key = row + "";
        if (urlTargetList.get(key) != null) {
            return (String) urlTargetList.get(key);
        }

        // return the default target
        return (String) urlTargetList.get("default");
    }

    public void setHeaderBackground(int column, Color color) {
        if (headerBackground == null) {
            return;
        }
        // Out-of-range columns are ignored without an error.
        if ((column >= 0) && (column < headerBackground.length)) {
            headerBackground[column] = color;
            autoRepaint();
        }
    }

    public Color getHeaderBackground(int column) {
        if (headerBackground == null) {
            return null;
        }
        if ((column >= 0) && (column < headerBackground.length)) {
            return headerBackground[column];
        } else {
            return null;
        }
    }

    public void setRowForeground(int row, Color foreground) {
        // Row -1 sets the default for all rows, and null there resets it to black. For any other
        // row, null clears the row colour so the default shows again.
        if (row == -1) {
            if (foreground != null) {
                defaultRowForeground = foreground;
            } else {
                defaultRowForeground = Color.black;
            }
        } else if (row >= 0) {
            // Grows the array past the requested row, with 50 spare slots, so colours can be set
            // before the row exists.
            if (row >= rowForeground.length) {
                rowForeground = createArrayCopy(rowForeground, row + 50);
            }
            rowForeground[row] = foreground;
        }
        autoRepaint();
    }

    public Color getRowForeground(int row) {
        // Negative or unset rows get the default colour.
        if (row > -1 && row < rowForeground.length && rowForeground[row] != null) {
            return rowForeground[row];
        } else {
            return defaultRowForeground;
        }
    }

    public Table() {
        this(1);
    }

    public Table(int columnCount) {
        this(new TableData(columnCount));
    }

    public Table(TableData data) {
        if (data == null) {
            throw new IllegalArgumentException("TableData is NULL");
        }
        tableData = data;
        threadLock = new Object();

        // Waits up to 100 ms on threadLock before starting the tooltip thread. threadType must be
        // set before start().
        synchronized (threadLock) {
            try {
                threadLock.wait(100);
            } catch (InterruptedException ie) {
            }
            // start a thread to check for tooltips
            threadType = 10;
            tooltipThread = new Thread(this);
            tooltipThread.start();
        }

        row_col_index = new int[3];
        listeners = new Vector();
        urlList = new Hashtable();
        urlTargetList = new Hashtable();
        urlTargetList.put("default", "_self");

        cellImages = new Hashtable();
        tooltipLabels = new Hashtable();
        tooltipDelays = new Hashtable();
        tooltipDelays.put("tooltipdelay", new Integer(1500));

        lastMousePosition = new Point(0, 0);

        // Per-row attribute arrays are indexed by data row index, so they are sized by the last
        // index. The sort and display lists are sized by the row count.
        int rowCount = data.getLastIndex() + 1;
        rowForeground = new Color[rowCount];
        rowBackground = new Color[rowCount];
        selectedRows = new boolean[rowCount];
        rowHeight = new int[rowCount];

        int numRows = data.getRowCount();
        displayList = new int[numRows];
        sortedList = new int[numRows];
        int colCount = getColumnCount();
        numericalData = new double[100][colCount];

        // allocate column data
        headerLabels = new String[colCount];
        headerPushed = new boolean[colCount];
        filterOn = new boolean[colCount];
        columnOn = new boolean[colCount];
        columnWidth = new double[colCount];
        columnAlignment = new int[colCount];
        columnType = new int[colCount];
        filterDisplayed = new String[colCount];
        filterValues = new String[colCount];
        filterNumbers = new double[colCount];
        filterCheck = new int[colCount];
        filterEditPos = new int[colCount];
        sortingOn = new boolean[colCount];
        columnXpos = new int[colCount];
        columnPrefix = new String[colCount];
        columnPostfix = new String[colCount];
        columnTotal = new double[colCount];
        totalRowOn = new boolean[colCount];
        decimalCount = new int[colCount];
        defaultSortOrder = new int[colCount];
        sortOrder = new int[colCount];
        headerBackground = new Color[colCount];

        for (int col = 0; col < colCount; col++) {
            columnType[col] = 0;
            columnWidth[col] = 100;
            columnAlignment[col] = 0;
            filterDisplayed[col] = new String();
            filterValues[col] = new String();
            columnOn[col] = true;
            sortingOn[col] = true;
            defaultSortOrder[col] = 0;
            // Every column starts with sort order 2 and a default sort order of 0.
            sortOrder[col] = 2;
        }

        // SystemColor may be unavailable on some runtimes; then fixed white, black and grey
        // colours are used and systemColorPresent stays false.
        try {
            defaultRowBackground = SystemColor.window;
            defaultRowForeground = SystemColor.windowText;
            setBackground(SystemColor.control);
            systemColorPresent = true;
        } catch (Throwable d) {
            defaultRowBackground = Color.white;
            defaultRowForeground = Color.black;
            setBackground(new Color(0xd4d0c8));
        }

        // selection variables
        selectionMode = 0;
        firstRow = 0;
        lastSelectedRow = -1;
        firstSelectedRow = -1;
        currentFilterEditField = -1;
        lastSortedColumn = -1;
        currentSeperator = -1;

        visibleColumnCount = tableData.getColumnCount();
        hScrollbarOn = false;
        vScrollbarOn = false;
        upButtonPushed = false;
        downButtonPushed = false;
        aboveSliderPushed = false;
        belowSliderPushed = false;
        leftButtonPushed = false;
        rightButtonPushed = false;
        leftToSliderPushed = false;
        rightToSliderPushed = false;

        filterWildCard = "*";

        // 100 pixels per column plus 20, so 3 columns give 320 x 200.
        preferredSize = new Dimension(100 * colCount + 20, 200);
        // header visibility
        headerOn = true;
        fonts = new Hashtable();
        fontColors = new Hashtable();

        // dates
        dateFormatter = new Vector(); // of DateFormat
        dateFormatter.setSize(colCount);
        dateParser = new SimpleDateFormat();
        // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
        // over.
        dateParser.setLenient(false);
        dateParserPattern = new Vector(); // of String
        // Keeps the locale's default pattern before any column pattern replaces it.
        defaultDatePattern = dateParser.toPattern();
        for (int col = 0; col < colCount; col++) {
            DateFormat df = DateFormat.
                    getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM);
            dateFormatter.setElementAt(df, col);
        }

        alternateRowBackgroundCount = 1;
        alternateRowBackgroundStart = 1;
        rowHeightCalculation = true;
        setFont(DEFAULT_FONT);
        filterBarPosition = 0;

        initiallySortedColumn = -1;
        calculateRowHeight(-1);
        checkScrollBars();
        adjustXpos();
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
        // Enabled only after setup, so anything during construction that reads it sees false.
        automaticRepaintOn = true;
    }

    public synchronized void setColumnCount(int count) {
        // At least one column is always kept.
        count = Math.max(1, count);
        tableData.setColumnCount(count);
        setColumnDataCount(count);
        autoRepaint();
    }

    /**
     * Grows the row arrays with 50 spare slots so adding rows one by one does not reallocate each
     * time. The sort and display lists are sized by the highest row index and padded with -1. The
     * per-row attribute arrays are sized by count.
     */
    private synchronized void setRowDataCount(int count, int maxRowIndex) {
        if (maxRowIndex >= sortedList.length) {
            sortedList = createArrayCopy(sortedList, maxRowIndex + 50, -1);
        }
        if (maxRowIndex >= displayList.length) {
            displayList = createArrayCopy(displayList, maxRowIndex + 50, -1);
        }
        if (count >= rowBackground.length) {
            rowBackground = createArrayCopy(rowBackground, count + 50);
        }
        if (count >= rowForeground.length) {
            rowForeground = createArrayCopy(rowForeground, count + 50);
        }
        if (count >= selectedRows.length) {
            selectedRows = createArrayCopy(selectedRows, count + 50);
        }
        if (count >= rowHeight.length) {
            // New rows start with height 0.
            rowHeight = createArrayCopy(rowHeight, count + 50, 0);
        }
    }

    public int getColumnCount() {
        return tableData.getColumnCount();
    }

    public void setColumnAlignment(int col, int type) {
        // check if valid column
        if ((col >= 0) && (col < getColumnCount())) {

            // check if valid alignment type
            if (type == 0 || type == 1 || type == 2) {
                columnAlignment[col] = type;
                autoRepaint();
            } else {
                throw new IllegalArgumentException("Invalid column alignment");
            }
        } else {
            throw new IllegalArgumentException("Invalid column: " + col);
        }
    }

    public int getColumnAlignment(int col) {
        if ((col >= 0) && (col < getColumnCount())) {
            return columnAlignment[col];
        } else {
            throw new IllegalArgumentException("Invalid column: " + col);
        }
    }

    public final void paint(Graphics screenG) {
        if (numberFormatter == null) {
            numberFormatter = NumberFormat.getInstance(getLocale());
        }
        if (currencyFormatter == null) {
            currencyFormatter = NumberFormat.getCurrencyInstance(getLocale());
        }
        Dimension dim = getSize();
        // make sure we have an off screen image
        if (offscreen == null || offscreen.getWidth(this) < dim.width
                || offscreen.getHeight(this) < dim.height) {
            offscreen = createImage(dim.width, dim.height);
        }

        Graphics g;
        if (offscreen != null) { // off screen available
            g = offscreen.getGraphics();
        } else { // off screen not available
            g = screenG;
        }

        render(g);

        // draw off-screen Image into the screen
        if (g != screenG) {
            screenG.drawImage(offscreen, 0, 0, this);
            // Only the off-screen Graphics is disposed; the screen Graphics belongs to the caller.
            g.dispose(); // gets rid of off screen objects
        }

        if (TableEvent.evaluation) {
            TableEvent.showEvaluation(this);
        }
        super.paint(screenG);
    }

    // restarts the scroller thread in the given state
    private void startScrollerThread(int newState) {
        if (scrollerThread != null) {
            scrollerThread.stop();
            scrollerThread = null;
        }

        // The state is stored before the new thread starts.
        threadType = newState;
        scrollerThread = new Thread(this);
        scrollerThread.start();
    }

    public void loadURLParameters(String url) {
        loadURLParameters(url, null);
    }

    public void loadURLParameters(String url, Hashtable urlPairs) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        // Read the parameters from the text file
        URL src = createURL(url);
        if (src != null) {
            try {
                InputStream is = src.openStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line;
                String attribute = null;
                String atValue = null;
                int i = 0;
                int pos;
                while ((line = in.readLine()) != null) {
                    pos = line.indexOf("=");
                    // Lines with no '=' or with '=' first are skipped. Only the first '=' splits,
                    // so values may contain '='.
                    if (pos > 0) {
                        attribute = line.substring(0, pos).trim();
                        atValue = line.substring(pos + 1).trim();
                        // do we have a container for URL parameters?
                        if (urlPairs != null) {
                            // Keys are lowercased when collected into urlPairs, but passed
                            // unchanged to setParameter.
                            urlPairs.put(attribute.toLowerCase(), atValue);
                            if (loadingMessageOn) {
                                // One more loading dot every 100 pairs, starting with the first.
                                if (i % 100 == 0) {
                                    loadingDataDots++;
                                    repaint();
                                }
                            }
                            i++;
                        } else {
                            // process the URL parameters
                            setParameter(attribute, atValue);
                            // show the loading of row data
                            repaint();
                        }
                    }
                }
                in.close();
                is.close();
            } catch (IOException e) {
                System.out.println("Error reading from the URL resource: " + src.toExternalForm());
                e.printStackTrace();
            } catch (SecurityException s) {
                System.out.println("Error reading from the URL resource: " + src.toExternalForm());
                s.printStackTrace();
            }
        }
    }

    private String getDateString(Date date, int col) {
        String s = "";
        DateFormat format = (DateFormat) dateFormatter.elementAt(col);
        // A null date gives an empty string. Values the formatter rejects fall back to
        // Date.toString().
        if (date != null) {
            try {
                s = format.format(date);
            } catch (IllegalArgumentException e) {
                s = date.toString();
            }
        }
        return s;
    }

    public int getRowIndex(Object rowID) {
        return tableData.getRowIndex(rowID);
    }

    // returns the row index of the row at the position displayRow,
    // -1 if the displayRow is out of range
    public int getRowIndex(int displayRow) {
        if (displayRow < 0 || displayRow >= displayList.length) {
            return -1;
        } else {
            return displayList[displayRow];
        }
    }

    private URL getURL(int row, int col) {
        // Column -1 is allowed here, since it selects the row URL; anything else outside the table
        // gives null.
        if (row < 0 || row > tableData.getLastIndex()
                || col < -1 || col >= getColumnCount()) {
            return null;
        }
        Integer key = null;
        Object value;
        URL ret = null;
        // row URLs are keyed by the row, cell URLs by 1000000 + row * 1000 + col
        if (col == -1) {
            key = new Integer(row);
        } else {
            // Cell URLs are keyed as 1000000 + row * 1000 + col, so row 5, column 3 uses key
            // 1005003. Row URLs are keyed by the plain row number.
            key = new Integer(1000000 + row * 1000 + col);
        }
        value = urlList.get(key);

        if (value != null) {
            ret = (URL) value;
        } else {
            // fall back to the URL of the whole row
            value = urlList.get(new Integer(row));
            if (value != null) {
                ret = (URL) value;
            }
        }
        return ret;
    }

    /**
     * Splits s on delimiter and trims each item. A null string gives an empty array, and a null
     * delimiter means ",".
     */
    protected static String[] getStringArray(String s, String delimiter) {
        String[] data = new String[0];
        if (s == null) {
            return data;
        }
        if (delimiter == null) {
            delimiter = ",";
        }
        // count the number of items
        int count = 1;
        int pos = 0;
        // Counts the items. A delimiter found at the very end adds no item, so "a,b," gives 2 and
        // ",a" gives 2 with an empty first item.
        while (pos >= 0) {
            pos = s.indexOf(delimiter, pos);
            if (pos != -1 && pos != s.length() - 1) {
                pos++;
                count++;
            } else if (pos == s.length() - 1) {
                pos = -1; // this is the last item, stop
            }
        }
        data = new String[count];
        int start = 0; // the start of one item
        for (int i = 0; i < data.length; i++) {
            // is the item empty
            if ((start < s.length()) && (s.charAt(start) == delimiter.charAt(0))) {
                data[i] = "";
                start++;
            } else {
                int end = s.indexOf(delimiter, start + 1);
                if (end > 0) {
                    data[i] = s.substring(start, end).trim();
                } else {
                    data[i] = s.substring(start).trim();
                }
                start = end + 1;
            }
        }
        return data;
    }

    public void setTotalRowOn(int col, boolean on) {
        // is a single value changed?
        if (col >= 0 && col < totalRowOn.length) {
            totalRowOn[col] = on;
        } else if (col == -1) {
            for (int i = 0; i < totalRowOn.length; i++) {
                totalRowOn[i] = on;
            }
        }
        checkScrollBars();
        autoRepaint();
    }

    private void processMouseMoved(MouseEvent e) {
        Dimension win = getSize();
        int x = e.getX();
        int y = e.getY();
        getRowColumnIndex(x, y, row_col_index);

        int headerHeight = getHeaderHeight() + 2;
        int filterFieldHeight = 0;
        if (isFilterBarOn()) {
            filterFieldHeight = getFilterHeight();
        }
        int filterFieldWidth = 0;
        int filter_y = 0;

        // where is the filter field
        if (getFilterBarPosition() == 1) {
            filter_y = getHeaderHeight() + 2 + 1;
        } else {
            filter_y = win.height - 2 - filterFieldHeight;
            // compensate for the horizontal scrollbar
            if (hScrollbarOn) {
                filter_y -= 15;
            }
        }

        // is mouse over the filter field?
        int maxWidth = win.width;
        if (visibleColumnCount > 1) {
            maxWidth = columnXpos[columnXpos.length - 1];
        }
        // compensate for the vertical scrollbar
        if (vScrollbarOn) {
            maxWidth = win.width - 15;
        }
        currentSeperator = get_field_separator(x);

        // set cursor depending on where mouse is
        Cursor cursor = DEFAULT_CURSOR;
        // the current tooltip - cell header or filter field
        String tip = null;
        String tDelay = null;
        int lastColumnEnd = columnXpos[columnXpos.length - 1];

        if (visibleColumnCount == 1) {
            lastColumnEnd = win.width;
        }
        // check for the position on the header
        if (visibleColumnCount > 1 && y < headerHeight && currentSeperator >= 0) {
            if (headerOn) {
                cursor = RESIZE_CURSOR;
                // Tooltip keys are per column, for example "tooltipHeader_2" for column 2.
                tip = "tooltipHeader" + "_" + row_col_index[1];
                tDelay = "tooltipDelayHeader";
            }
            // check for the position on the header column name
        } else if (y < headerHeight && x < lastColumnEnd) {
            if (headerOn) {
                cursor = HAND_CURSOR;
                tip = "tooltipHeader" + "_" + row_col_index[1];
                tDelay = "tooltipDelayHeader";
            }
            // check for the position on the filter field
        } else if (y > filter_y && y < filter_y + filterFieldHeight
                && x < maxWidth) {
            cursor = TEXT_CURSOR;
            tip = "tooltipFilter" + "_" + row_col_index[1];
            tDelay = "tooltipDelayFilter";
            // fall back to the default, if individual tooltip is not found
            if (getTooltip(tip) == null) {
                tip = "tooltipFilter";
            }
        } else {
            // it might be a cell with a URL
            String status = "";
            if (row_col_index[0] >= 0) {
                URL url = getURL(row_col_index[0], row_col_index[1]);
                if (url != null) {
                    cursor = HAND_CURSOR;
                    status = url.toString();
                }
            }
            // Over the body no separator is active, so a drag here cannot resize a column.
            currentSeperator = -1;
            // set the URL info in the status bar
            if (appletContext != null && status != null) {
                showStatus(status);
            }
        }

        if (getCursor() == null || getCursor() != cursor) {
            setCursor(cursor);
        }
        // start tooltip layer thinking
        if (tip != null && getTooltip(tip) != null) {
            // a new tooltip position resets the delay
            if (tip.equals(currentTooltip) == false) {
                currentTooltip = tip;
                // is there a specific time delay for the tooltip?
                if (tDelay != null) {
                    // does the tooltip delay parameter exist?
                    String key = tDelay.toLowerCase().trim();
                    if (tooltipDelays.get(key) != null) {
                        tooltipCountDown = ((Integer) tooltipDelays.get(key)).intValue();

                        // fall back to the default delay value
                    } else {
                        tooltipCountDown = ((Integer) tooltipDelays.get("tooltipdelay")).intValue();
                    }
                } else {
                    tooltipCountDown = 1500;
                }
            }
            repaint();
        } else {
            // MAX_VALUE keeps the countdown from expiring while no tooltip applies.
            tooltipCountDown = Integer.MAX_VALUE;
            tooltipOn = false;
            currentTooltip = null;
            repaint();
        }
    }

    /**
     * Returns a copy resized to newLength, truncating or padding with null; a negative length
     * becomes 0.
     */
    private static Color[] createArrayCopy(Color[] old, int newLength) {
        newLength = Math.max(0, newLength);
        if (old != null) {
            Color[] newArray = new Color[newLength];
            int min = Math.min(old.length, newLength);
            System.arraycopy(old, 0, newArray, 0, min);
            return newArray;
        } else {
            return new Color[newLength];
        }
    }

    /**
     * Returns a copy resized to newLength, truncating or padding; a negative length becomes 0. New
     * slots get defValue, or every slot does when old is null.
     */
    private static int[] createArrayCopy(int[] old, int newLength, int defValue) {
        newLength = Math.max(0, newLength);
        if (old != null) {
            int[] newArray = new int[newLength];
            int min = Math.min(old.length, newLength);
            System.arraycopy(old, 0, newArray, 0, min);
            for (int i = old.length; i < newArray.length; i++) {
                newArray[i] = defValue;
            }
            return newArray;
        } else {
            int[] newArray = new int[newLength];
            for (int i = 0; i < newArray.length; i++) {
                newArray[i] = defValue;
            }
            return newArray;
        }
    }
}
