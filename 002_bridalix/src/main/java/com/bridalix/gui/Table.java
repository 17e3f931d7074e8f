package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Table extends Applet implements Runnable {

  /**
   * SORT_UNSORTED is accepted by sortColumn, but there it returns without sorting.
   */
  public final static int SORT_ASCENDING = 0;
  public final static int SORT_DESCENDING = 1;
  public final static int SORT_UNSORTED = 2;

  public final static int COLUMN_TEXT = 0;
  public final static int COLUMN_NUMBER = 1;
  public final static int COLUMN_CURRENCY = 2;
  public final static int COLUMN_DATE = 3;
  public final static int COLUMN_IP = 4;

  public final static int ALIGN_LEFT = 0;
  public final static int ALIGN_CENTER = 1;
  public final static int ALIGN_RIGHT = 2;

  public final static int SELECT_NONE = 0;
  public final static int SELECT_SINGLE = 1;
  public final static int SELECT_MULTIPLE = 2;

  public final static int BOTTOM = 0;
  public final static int TOP = 1;

  /**
   * Values for urlStyle: links drawn with or without an underline.
   */
  private final static int URL_LINE = 0;
  private final static int URL_NOLINE = 1;

  /** the table data.
   */
  protected TableData tableData;

  /** holds converted or calculated numerical data.
   */
  protected double[][] numericalData;

  /** the sorted display list or view.
     */
  private int[] sortedList;

  /** the indices of the rows that are in view.
     */
  protected int[] displayList;

  /** holds the values in the filter field usually a direct copy of <code>filterValues</code> but for date columns it might be converted to the user defined format.
   */
  private String[] filterDisplayed;

  /** holds the values that act as filter.
   @see filterCheck
   */
  private String[] filterValues;

  /** keeps the numerical values of the filter if applicable.
   */
  private double[] filterNumbers;

  /** keeps the type of filter the filterCheck can have the values FILTER_EQUALS,  FILTER_INCLUDES, FILTER_STARTS_WITH, FILTER_ENDS_WITH, FILTER_NOT_EQUAL, FILTER_LARGER, FILTER_LESS, FILTER_LARGER_EQUAL, FILTER_LESS_EQUAL
   * @see filterValues
   */
  private int[] filterCheck;

  /** filter for values equal to the filter.
     */
  private final static int FILTER_EQUALS = 0;

  /** filter for values including the filter.
     */
  private final static int FILTER_INCLUDES = 1;

  /** filter for values starting with the filter.
     */
  private final static int FILTER_STARTS_WITH = 2;

  /** filter for values ending with the filter.
     */
  private final static int FILTER_ENDS_WITH = 3;

  /** filter for values not equal to the filter.
     */
  private final static int FILTER_NOT_EQUAL = 4;

  /** filter for values greater than the filter.
     */
  private final static int FILTER_LARGER = 5;

  /** filter for values less than the filter.
     */
  private final static int FILTER_LESS = 7;

  /** filter for values greater than or equal to the filter.
     */
  private final static int FILTER_LARGER_EQUAL = 6;

  /** filter for values less than or equal to the filter.
     */
  private final static int FILTER_LESS_EQUAL = 8;

  /** whether the filter is on for each column.
   */
  private boolean[] filterOn;

  /** the header labels if any for each column.
    */
  private String[] headerLabels;

  private Vector listeners;

  /** all possible tag parameters.
   */
  private static String[] parameters_all = {"fieldseparator", "columncount", "header", "headeroff",
      "headerbackground", "filter", "filteron", "filterbaron", "filterbarposition", "progressivefilteron",
      "selectionmode", "columnwidth", "columnstretchOn",
      "columnalignment", "columntype", "rowforeground", "rowbackground", "foreground", "background", "totalrowon",
      "sortingoff", "filterwildcard", "gridon", "gridcolor", "urlcolor", "urltarget", "urlstyle", "locale",
      "dateformatinputlocale",
      "font", "headerfont", "headerfontcolor", "rowfont", "totalrowfont", "totalrowfontcolor",
      "filterbarfont", "filterbarfontcolor", "alternaterowbackground", "tooltipfilter", "tooltipfelay",
      "tooltipfelayheader", "tooltipdelayfilter", "tooltipbackground", "defaultsortorder", "sortedcolumn", "labelcacheon"};

  /** all possible column parameters.
   */
  private static String[] parameters_col = {"prefix_",
      "postfix_", "decimalcount_", "dateformat_",
      "dateformatinput_", "image_", "tooltipheader_", "tooltipfilter_"};

  /** all possible row parameters.
   */
  private static String[] parameters_row = {"rowforeground_",
      "rowbackground_", "url_", "urltarget_"};

  /** all possible col&row parameters.
   */
  private static String[] parameters_row_col = {"url_",
      "urltarget_", "cellimage_"};

  /** the width of each column.
     */
  private double[] columnWidth;

  /** the alignment for each column, values can be ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT.
     */
  private int[] columnAlignment;

  /** the type of each column, values can be COLUMN_TEXT, COLUMN_NUMBER, COLUMN_CURRENCY, COLUMN_DATE or COLUMN_IP.
     */
  private int[] columnType;

  /** whether each column is shown.
   */
  private boolean[] columnOn;

  /** to keep track of the selected rows.
   */
  private boolean[] selectedRows;

  /** the header background colors.
   */
  private Color[] headerBackground;

  /** the foreground color of the rows if any.
   */
  private Color[] rowForeground;

  /** the background color of the rows if any.
     */
  private Color[] rowBackground;

  /** the default foreground color of the rows.
   */
  private Color defaultRowForeground;

  /** the default background color of the rows.
   */
  private Color defaultRowBackground;
  private boolean automaticRepaintOn;

  /**
   * whether the table header is on.
   */
  private boolean headerOn;

  /**
   * whether the filter bar is on.
   */
  private boolean filterBarOn;

  /**
   * the position of the filter bar.
   */
  private int filterBarPosition;

  /**
   * whether the progressive filter is on.
   */
  private boolean progressiveFilterOn;

  /**
   * the selection mode.
   */
  private int selectionMode;

  /**
   * to add to each cell prefixs
   */
  private String[] columnPrefix;

  /** to add to each cell postfixs.
   */
  private String[] columnPostfix;

  /** to keep track of the total row and calculations.
   */
  private boolean[] totalRowOn;

  /** the number of digits after the decimal by the number values.
   */
  private int[] decimalCount;

  /** to keep track of sorting columns.
   */
  private boolean[] sortingOn;

  /** the default values for the sorting order either SORT_ASCENDING or SORT_DESCENDING.
      */
  private int[] defaultSortOrder;

  /** the current values for the sorting order, SORT_ASCENDING, SORT_DESCENDING or SORT_UNSORTED.
      */
  private int[] sortOrder;

  /** to implement wildcard filter.
   */
  private String filterWildCard;

  /** to keep track of the urls.
   */
  private Hashtable urlList;

  /** to keep track of the url targets by window or frames.
   */
  private Hashtable urlTargetList;

  /** to keep default url color.
     */
  private Color urlColor;

  /** to keep track whether underlines for urls are on and off.
     */
  private int urlStyle;

  /** to keep track of the table grid.
   */
  private boolean gridOn;
  /**
   * When null, getGridColor returns the background color instead.
   */
  private Color gridColor;

  /** the character to break up text data into colums.
   */
  private String fieldSeparator;

  /**
   * to keep track of the stretching of the columns.
   */
  private boolean columnStretchOn;

  /** minimum preferred size.
   */
  private Dimension preferredSize;

  /** message shown while data is loading.
   */
  private String loadingDataMessage;
  private boolean loadingMessageOn;

  private boolean loadAndSetURLData;

  /**
   * dataurl parameter.
   */
  private String dataURL;

  /** to keep track of the fonts used.
   */
  private Hashtable fonts;

  /** to keep track of the colors of fonts used.
   */
  private Hashtable fontColors;

  /** to keep track of the formatters if any.
   */
  private Vector dateFormatter;

  /** the date parser pattern for each column.
   */
  private Vector dateParserPattern;

  /** date parser.
   */
  private SimpleDateFormat dateParser;

  /** the default date pattern.
   */
  private String defaultDatePattern;

  /** input locale for known date patterns.
   */
  private Locale dateFormatInputLocale;

  /** alternative background color.
  */
  private Color alternateRowBackgroundColor;

  /** number of alternate row background.
  */
  private int alternateRowBackgroundCount;

  /** starting row pattern for alternate row background.
  */
  private int alternateRowBackgroundStart;

  /** when the cell images are referenced by cellimage parameter.
   */
  private Hashtable cellImages;

  /** the parent applet.
   */
  private Applet parentApplet;

  /** the prefix for parameter names.
   */
  private String parameterPrefix;

  /** tooltips.
   */
  private Hashtable tooltipLabels;

  /** tooltip delays.
   */
  private Hashtable tooltipDelays;

  /** tooltip background color.
   */
  private Color tooltipBackground;

  /** the column the initially sorted if available.
   */
  private int initiallySortedColumn;

  /** label cache on flag.
   */
  private boolean labelCacheOn;

  /** the label cache.
   */
  private static Hashtable labelCache;

  /** the height of each row.
   */
  private int[] rowHeight;

  /** sum of the heights of the displayed rows.
   */
  private int totalRowHeight;

  private boolean rowHeightCalculation;

  /** the number of rows in the display list.
   */
  private int displayListCount;

  private int[] columnXpos;

  /** the headers in drawn pressed or not.
     */
  private boolean[] headerPushed;

  /** the number of visible columns.
     */
  private int visibleColumnCount;

  /** the header in the current mouse move or press event.
   */
  private int selectedHeader;

  /** whether user drags a column border to adjust the columns.
   */
  private boolean adjusting;

  /** the position where the user started to drag the column.
   */
  private double lastClickedPos;

  /** the current column separator.
   */
  private int currentSeperator;

  /** the field on which user has the filter edit.
     */
  private int currentFilterEditField;

  /** the cursor position in each filter field.
   */
  private int[] filterEditPos;
  private boolean cursorOn;

  /** the task of the running thread.
   */
  private int threadType;

  /** off screen image for double buffering.
   */
  private Image offscreen;

  /** the first displayed row.
   */
  private int firstRow;

  private int offset;

  /** row selected last by the user.
     */
  private int lastSelectedRow;
  private int lastSelectedCell;

  /** row clicked by the user.
     */
  private int clickedRow;
  private int clickedCell;

  /** the time of the last selection.
   */
  private long lastSelectedTime;

  /** the last sorted column.
   */
  private int lastSortedColumn;

  /** if the table is sorted.
   */
  private boolean isSorted;

  private long lastPaintTime;

  /** the total for each column.
   */
  private double[] columnTotal;

  private int rowBottom;

  /** the applet context.
   */
  private AppletContext appletContext;
  private boolean loadingData;

  private int loadingDataDots;

  /** the number and currency formatters.
  */
  private NumberFormat numberFormatter, currencyFormatter;

  /** precalculated row and column indices.
   */
  private int[] row_col_index;

  /** wether the system colors are used and they need some preprocessing.
   */
  private boolean systemColorPresent;

  /** the last mouse position.
     */
  private Point lastMousePosition;

  private Object threadLock;
  private int firstSelectedRow;

  /** current tooltip on the table.
   */
  private String currentTooltip;

  /** to tel if tooltip is on.
   */
  private boolean tooltipOn;
  private int tooltipCountDown;
  private Thread tooltipThread;

  /** the state of the vertical scrollbar.
  */
  private boolean vScrollbarOn, upButtonPushed, downButtonPushed, aboveSliderPushed, belowSliderPushed;
  private int vScrollerTop, vSliderSpace, vSliderPos, vSliderSize, upButtonHeight, downButtonHeight;

  /** whether the user drags the vertical slider.
   */
  private boolean vSliderAdjusting;
  private int vSliderAdjustPos;
  private boolean hScrollbarOn, leftButtonPushed, rightButtonPushed, leftToSliderPushed, rightToSliderPushed;
  private int hSliderSpace, hSliderSize, hSliderPos;

  /** whether the user drags the horizontal slider.
   */
  private boolean hSliderAdjusting;

  /** position of the mouse when user pressed the slider.
   */
  private int hSliderAdjustPos, maxDisplayRowCount, scrollByPageToY, scrollByPageToX;

  /** to scroll the rows on continuous scroll.
  */
  private Thread scrollerThread;

  /** the double click delay in milliseconds and layout constants.
  */
  private final static int DOUBLE_CLICK_DELAY = 500, BORDER = 2, COLUMN_WIDTH = 100,
      LESS = -1, EQUAL = 0, LARGER = 1, SCROLLER = 15;
  private final static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR),
      HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR),
      RESIZE_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR),
      TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);
  /**
   * Values for threadType, which tells run which task to carry out.
   */
  private final static int THREAD_SCROLL_LEFT_BUTTON = 1, THREAD_SCROLL_RIGHT_BUTTON = 2,
      THREAD_SCROLL_UP_BUTTON = 3, THREAD_SCROLL_DOWN_BUTTON = 4,
      THREAD_JUMP_LEFT_BUTTON = 5, THREAD_JUMP_RIGHT_BUTTON = 6,
      THREAD_JUMP_UP_BUTTON = 7, THREAD_JUMP_DOWN_BUTTON = 8,
      THREAD_LOADING_DATA = 9, THREAD_UPDATE_DATA = 0,
      THREAD_TOOLTIP_COUNTDOWN = 10;
  private final static int CONTINOUS_SCROLL_DELAY = 35;
  private final static Font DEFAULT_FONT;

  static {
    // pass the version number to the events
    TableEvent.version = Table.getVersion();
    // The static block first gives TableEvent the version string, then builds the default font and
    // the label cache.
    DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 11);
    // The label cache is static, so all tables loaded by the same class loader share it.
    labelCache = new Hashtable();
  }

  /**
   * Get the insets for the applet.
   * @return the insets for the applet
   */
  public Insets getInsets() {
    // These insets are fixed: 3 pixels top and left, 2 pixels bottom and right.
    return new Insets(3, 3, 2, 2);
  }

  /** returns whether total row is on.
   * @param column position of the column; use -1 to see if any column of the table has total row on
   */
  public boolean isTotalRowOn(int column) {
    // -1 asks whether any column has a total row. Any other index out of range gives false.
    boolean verdict = false;
    if (column >= 0 && column < totalRowOn.length) {
      return totalRowOn[column];
    } else if (column == -1) {
      for (int col = 0; col < totalRowOn.length; col++) {
        if (totalRowOn[col]) {
          verdict = true;
        }
      }
      return verdict;
    }
    return verdict;
  }

  /** parses the string to a date using the pattern of the column or the default pattern.
   */
  private Date parseDate(int col, String str) {
    if (col >= 0 && col < dateParserPattern.size() && str != null) {
      String pattern = (String) dateParserPattern.elementAt(col);
      // use the column pattern if there is one
      if (pattern != null && pattern.trim().length() > 0) {
        // One parser is shared by all columns, so the pattern is applied again on every call.
        // Otherwise the previous column's pattern would carry over.
        dateParser.applyPattern(pattern);
      } else {
        dateParser.applyPattern(defaultDatePattern);
      }
      try {
        return dateParser.parse(str);
      } catch (ParseException pe) {
        // A parse failure is only logged, and the method returns null, as it does for a null
        // string or an unknown column.
        System.out.println("Invalid date and time pattern match: " + str + " " + dateParser.toPattern());
      }
    }
    return null;
  }

  /**
   * Turns each two-character sequence backslash plus 'n' into a newline character. null is
   * returned unchanged.
   */
  private static String convertLineBreaks(String _text) {
    if (_text == null) {
      return null;
    }
    char[] text = _text.toCharArray();
    // The output is never longer than the input, so a buffer of the same length is enough. count
    // holds the real length.
    char[] data = new char[text.length];
    int count = 0;
    for (int i = 0; i < text.length; i++) {
      // The bound check keeps a trailing lone backslash from reading past the end. Then i++ skips
      // the 'n', so the four characters a, \, n, b become three: a, newline, b.
      if (i < text.length - 1 && text[i] == '\\' && text[i + 1] == 'n') {
        data[count++] = '\n';
        i++;
      } else {
        data[count++] = text[i];
      }
    }
    return new String(data, 0, count);
  }

  /** sets whether labels are cached.
   */
  public void setLabelCacheOn(boolean flag) {
    labelCacheOn = flag;
  }

  /** calculates the height of the row, or of all rows if row is negative, and stores it in the rowHeight array.
      */
  private void calculateRowHeight(int row) {
    // grow the array if needed
    if (row >= rowHeight.length) {
      // The array grows to row + 100 entries in one step, so a run of new rows does not grow it
      // once per row.
      rowHeight = createArrayCopy(rowHeight, row + 100, 0);
    }
    Font font = getFont("rowFont");
    if (font == null) {
      font = getFont();
    }
    int height = getFontMetrics(font).getHeight();
    // Each row is at least the font height plus BORDER. A 13-pixel font gives 15.
    int columnCount = getColumnCount(), maxHeight = height + BORDER;
    // single row
    if (row >= 0) {
      int currentHeight = maxHeight;
      for (int col = 0; col < columnCount; col++) {
        Image img = getImage(col, row);
        if (img != null) {
          // A cell image taller than the text raises the row height to the image height plus
          // BORDER. An image whose height is not yet known reports -1, which never raises it.
          currentHeight = Math.max(currentHeight, img.getHeight(this) + BORDER);
        }
      }
      rowHeight[row] = currentHeight;
    } else {
      // calculate  all
      // the rows that has been either set manually or loaded
      int maxRowCount = 0;
      if (rowHeight != null) {
        // Only rows that fit both the array and the data's last index are recalculated.
        maxRowCount = Math.min(rowHeight.length, tableData.getLastIndex() + 1);
      }
      for (int row_ = 0; row_ < maxRowCount; row_++) {
        int currentHeight = maxHeight;
        if (tableData.containsRow(row_)) {
          // if there is a image  adjust the height
          for (int col = 0; col < columnCount; col++) {
            Image img = getImage(col, row_);
            if (img != null) {
              currentHeight = Math.max(currentHeight, img.getHeight(this) + BORDER);
            }
          }
          rowHeight[row_] = currentHeight;
        } else {
          // Rows missing from the data get height 0, so they add nothing to the total.
          rowHeight[row_] = 0;
        }
      }
      // update the total height of the displayed rows
      totalRowHeight = 0;
      // The total counts only rows in the display list, and only those that already have an entry
      // in rowHeight.
      for (int i = 0; i < displayListCount; i++) {
        if (displayList[i] < rowHeight.length) {
          totalRowHeight += rowHeight[displayList[i]];
        }
      }

    }

  }

  /**
   * Returns a string containing the version information.
   * @return a string containing the version information
   */
  public static String getVersion() {
    // The static block hands this string to TableEvent.
    return "2.0pre3";
  }

  /** paints a 3D box, flat when down.
   */
  private void paint3DBox(Graphics g, int x, int y, int width, int height, boolean down) {
    // The box is filled first, so the edges drawn next lie on top of it.
    g.setColor(getBackground());
    g.fillRect(x, y, width, height);
    if (down) {
      // A pushed box gets a single darker outline. drawRect covers width + 1 pixels, hence the -
      // 1.
      g.setColor(getBackground().darker());
      // the border.
      g.drawRect(x, y, width - 1, height - 1);
    } else {
      // A raised box has a white highlight on the top and left, a black outer edge on the bottom
      // and right, and a darker inner edge on the bottom and right.
      g.setColor(Color.white);
      g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
      g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
      g.setColor(Color.black);
      g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
      g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
      g.setColor(getBackground().darker());
      g.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
      g.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
    }
  }

  /** repaint the table.
   */
  protected void autoRepaint() {
    // Setters call this rather than repaint(), so with automaticRepaintOn false their changes stay
    // hidden until a repaint is asked for.
    if (automaticRepaintOn) {
      repaint();
    }
  }

  /**
   * Checks if the specified row is selected.
   * @param row the row index
   */
  public boolean isRowSelected(int row) {
    // An index outside the selection array counts as not selected.
    if (row >= 0 && row < selectedRows.length) {
      return selectedRows[row];
    }
    return false;
  }

  /** returns a color depending on the string representation of a color name of rgb color values.
   * @param color the name of the color or the rgb notation such as 20,123,45 or #df4590
   */
  private static Color createColor(String color) {
    // null or empty input gives null. Otherwise the input is trimmed and lowercased, so names
    // match regardless of case.
    if (color == null || color.length() == 0) {
      return null;
    }
    color = color.trim().toLowerCase();
    // use rgb or hex string
    if (color.indexOf(",") >= 0) {
      // Commas and spaces both separate values, so "20, 123, 45" works. Extra values are ignored.
      // Missing or out-of-range values throw, are logged, and give null.
      StringTokenizer token = new StringTokenizer(color, ", ");
      try {
        return new Color(Integer.parseInt(token.nextToken()), Integer.parseInt(token.nextToken()), Integer.parseInt(token.nextToken()));
      } catch (Exception e) {
        System.out.println("Invalid RGB color: " + color);
      }
    } else if (color.startsWith("#")){
      try{
        // Reads exactly two hex digits per channel, so "#df4590" gives 223, 69, 144. A shorter
        // string throws and is logged, and null is returned.
        return new Color(Integer.parseInt(color.substring(1,3),16),Integer.parseInt(color.substring(3,5),16),Integer.parseInt(color.substring(5,7),16));
      } catch(Exception e) {
        System.out.println("Invalid hex color: " + color);
      }
    } else if (color.equals("black")) {
      return Color.black;
    } else if (color.equals("blue")) {
      return Color.blue;
    } else if (color.equals("cyan")) {
      return Color.cyan;
    } else if (color.equals("darkgray")) {
      return Color.darkGray;
    } else if (color.equals("gray")) {
      return Color.gray;
    } else if (color.equals("green")) {
      return Color.green;
    } else if (color.equals("lightgray")) {
      return Color.lightGray;
    } else if (color.equals("magenta")) {
      return Color.magenta;
    } else if (color.equals("orange")) {
      return Color.orange;
    } else if (color.equals("pink")) {
      return Color.pink;
    } else if (color.equals("red")) {
      return Color.red;
    } else if (color.equals("white")) {
      return Color.white;
    } else if (color.equals("yellow")) {
      return Color.yellow;
    } else {
      // Only the names listed above are known. Any other name is logged and gives null.
      System.out.println("Invalid color name: " + color);
    }
    return null;
  }

  /**
   * Sets the color of the grid of the table.
   * @param color the color
   * @see isGridOn
   * @see getGridColor
   */
  public void setGridColor(Color color) {
    gridColor = color;
    autoRepaint();
  }

  /** returns the grid color, or the background color if none is set.

   * @return the grid color
   * @see setGridColor()
   * @see isGridOn()
   */
  public Color getGridColor() {
    // use default background
    if (gridColor != null) {
      // A grid color set explicitly takes precedence over the background.
      return gridColor;
    } else {
      return getBackground();
    }
  }

  /**
   * Moves the specified row to be the first row of the visible area of the table.
   * @return if valid row and reposition of table was found
   */
  public boolean gotoRow(int row) {
    int position = -1;
    for (int i = 0; i < displayListCount; i++) {
      // found it
      if (displayList[i] == row) {
        position = i;
        break;
      }
      // this row has been filter out or does not exist
      else {
        // If the row is not in the display list, the position falls back to the last displayed
        // row. With an empty list it stays -1.
        position = displayListCount - 1;
      }
    }
    return gotoRowPosition(position);
  }

  /** returns whether labels are cached.
   */
  public boolean isLabelCacheOn() {
    return labelCacheOn;
  }

  /**
   * Sorts the table using a specified column.
   * @param column the column used for sorting (valid column index or -1).
   * @param order the sort order (SORT_ASCENDING, SORT_DESCENDING or SORT_UNSORTED).
   */
  public synchronized void sortColumn(int column, int order) {
    // A column of -1 is accepted. Any other index outside the column range throws.
    if (column < -1 || column >= getColumnCount()) {
      throw new IllegalArgumentException("Invalid column: " + column);
    }
    if (order != SORT_ASCENDING && order != SORT_DESCENDING && order != SORT_UNSORTED) {
      throw new IllegalArgumentException("Invalid sort order");
    }

    // none
    if (order == SORT_UNSORTED) {
      // SORT_UNSORTED passes validation but returns at once, so neither sortedList nor sortOrder
      // changes.
      return;
    }

    int count = getRowCount();
    qsort(sortedList, 0, count - 1, column);
    // keep track of the current sorting
    lastSortedColumn = column;
    // set the order
    for (int col = 0; col < sortOrder.length; col++) {
      if (col == column) {
        sortOrder[col] = order;
      } else {
        // none
        sortOrder[col] = SORT_UNSORTED;
      }
    }
    // The sort always runs ascending. Descending order is made by reversing the first count
    // entries afterwards: with count 5, entries 0 and 4 swap, then 1 and 3, and 2 stays in place.
    if (order == SORT_DESCENDING) {
      for (int row = 0; row < (count / 2) && row < sortedList.length; row++) {
        int temp = sortedList[row];
        sortedList[row] = sortedList[count - 1 - row];
        sortedList[count - 1 - row] = temp;
      }
    }

    // now sorted
    isSorted = true;

    // rebuild the display list
    refilterTable();
    autoRepaint();
  }

  public boolean isProgressiveFilterOn() {
    return progressiveFilterOn;
  }

  public boolean isGridOn() {
    return gridOn;
  }

  /**
   * Sets the text in the filter input field(s).
   * @param fields an array of objects (String, Date or null for each)
   */
  public void setFilterFields(Object[] fields) {
    // Fields are set for every filter column. A null array, a shorter array or a null entry clears
    // that column's filter text.
    for (int i = 0; i < filterDisplayed.length; i++) {
      if (fields == null || i >= fields.length || fields[i] == null) {
        filterDisplayed[i] = null;
      } else {
        // An entry that is neither a String nor a Date leaves the column's previous text in place.
        if (fields[i] instanceof String) {
          filterDisplayed[i] = ((String) fields[i]).trim();
        } else if (fields[i] instanceof Date) {
          // A date is shown in the column's own format.
          filterDisplayed[i] = getDateString((Date) fields[i], i);
        }
      }
      // put the cursor at the end of the text
      if (i < filterEditPos.length && (filterDisplayed[i] != null && filterDisplayed[i].length() > 0)) {
        filterEditPos[i] = filterDisplayed[i].length();
      } else if (i < filterEditPos.length) {
        filterEditPos[i] = 0;
      }
      // The filter value and check are updated for every column, including cleared ones.
      setFilterValueAndCheck(i, filterDisplayed[i]);
    }

    autoRepaint();
  }

  /**  creates a url with the current document base address.
   */
  private URL createURL(String s) {
    if (s == null) {
      return null;
    }
    URL url = null;
    try {
      // An absolute URL is used as given. Only a string that fails to parse is resolved against
      // the document base.
      url = new URL(s);
    } catch (MalformedURLException mue1) {
      URL docBase = null;
      try {
        // If the document base cannot be read, the error is ignored and resolution starts from an
        // empty base.
        docBase = getDocumentBase();
      } catch (Exception ex) {
      }
      String urlStr = "";
      if (docBase != null) {
        urlStr = docBase.toExternalForm();
      }
      // strip the query string
      int subStr = urlStr.lastIndexOf("?");
      if (subStr > -1) {
        urlStr = urlStr.substring(0, subStr);
      }
      // path from the root of the host
      if (s.startsWith("/")) {
        String file = docBase != null ? docBase.getFile() : null;
        if (file != null && file.trim().length() > 0){
          int fileIndex = urlStr.lastIndexOf(file);
          if(fileIndex >= 0) {
            urlStr = urlStr.substring(0, fileIndex);
          }
        }
      } else
        if (!urlStr.endsWith("/")) {
          urlStr = urlStr.substring(0, urlStr.lastIndexOf("/") + 1);
        }
      // fix up windows
      if (urlStr.startsWith("file:/\\")) {
        urlStr = "file://" + urlStr.substring(8);
      }
      try {
        url = new URL(urlStr + s);
      } catch (MalformedURLException mue2) {
        // If resolution also fails, the error is only logged and null is returned.
        System.out.println("Invalid URL: " + urlStr);
      }
    }
    return url;
  }

}
