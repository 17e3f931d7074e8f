package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that shows a TableData as a sortable, filterable grid with a header, a filter bar and
 * scrollbars. Rows have a data index and a display position; displayList maps display position to
 * data index. It also runs a tooltip thread and a scroller thread.
 * <p>
 * Parameters read in init():
 *<pre>
 * data (URL of the data file)
 * loadingMessageOn (true|false)
 * loadingDataMessage (message text shown while loading)
 * </pre>
 */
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

  /** holds converted or calculated numerical data, indexed by row and column. Numerical columns
   * are sorted with these values, not with the display strings.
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

  /** keeps the numerical values of the filter if applicable, NaN where a value is not numeric.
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
      "filterbarfont", "filterbarfontcolor", "alternaterowbackground", "tooltipfilter", "tooltipdelay",
      "tooltipdelayheader", "tooltipdelayfilter", "tooltipbackground", "defaultsortorder", "sortedcolumn", "labelcacheon"};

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

  /** repaints the table automatically when data contents or state change.
   */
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

  /** to keep track of the url targets by window or frames, keyed by "default" or the parameter
   * suffix.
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

  /** the date parser pattern for each column, a Vector of String objects.
   */
  private Vector dateParserPattern;

  /** date parser.
   */
  private SimpleDateFormat dateParser;

  /** the default date pattern, based on the locale.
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

  /** tooltips: String objects keyed by parameter name.
   */
  private Hashtable tooltipLabels;

  /** tooltip delays: Integer objects keyed by parameter name.
   */
  private Hashtable tooltipDelays;

  /** tooltip background color.
   */
  private Color tooltipBackground;

  /** the column the initially sorted if available, sorted on startup.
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

  /** the x position of each column separator.
   */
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

  /** the horizontal scroll offset in pixels.
   */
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

  /** the bottom y position of the rows.
   */
  private int rowBottom;

  /** the applet context.
   */
  private AppletContext appletContext;
  private boolean loadingData;

  /** the number of dots shown after the loading message.
   */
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
  boolean hScrollbarOn;
  private boolean leftButtonPushed, rightButtonPushed, leftToSliderPushed, rightToSliderPushed;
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
  /** the default font for the table.
   */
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
    boolean anyOn = false;
    if (column >= 0 && column < totalRowOn.length) {
      return totalRowOn[column];
    } else if (column == -1) {
      for (int col = 0; col < totalRowOn.length; col++) {
        if (totalRowOn[col]) {
          anyOn = true;
        }
      }
      return anyOn;
    }
    return anyOn;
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

    /**
     * Draws the total row at the bottom, above the filter bar when it sits at the bottom (position
     * 0) and above the 15 px horizontal scrollbar. For example, height 300, total row 20, filter
     * bar 18 and a horizontal scrollbar give y = 300-2-20-18-15 = 245.
     */
    private void paintTotalRow(Graphics graphics) {
        Dimension size = getSize();
        int totalRowHeight = getTotalRowHeight();
        int width = size.width - 4;
        if (vScrollbarOn) width -= 15;
        int y = size.height - 2 - totalRowHeight;
        if (filterBarOn && filterBarPosition == BOTTOM) {
            y -= getFilterHeight();
        }
        if (hScrollbarOn) y -= 15;
        graphics.setClip(0, 0, size.width, size.height);
        graphics.setColor(defaultRowBackground);
        graphics.fillRect(2, y, width, totalRowHeight);
        graphics.setColor(getBackground());
        graphics.drawLine(2, y + 1, columnXpos[columnXpos.length - 1] - 1, y + 1);
        for (int k = 0; k < columnXpos.length; k++) {
            // Column separators move with the horizontal scroll offset.
            int x = columnXpos[k] - 1 - offset;
            graphics.drawLine(x, y + 1, x, y + totalRowHeight + 1);
        }

        Font font = getFont("totalRowFont");
        if (font == null) font = getFont();
        graphics.setFont(font);
        Color color = getFontColor("totalRowFontColor");
        // totalRowOn, columnType, decimalCount and columnTotal must be at least as long as
        // columnXpos.
        for (int j = 0; j < columnXpos.length; j++) {
            if (!totalRowOn[j]) continue;
            // A fresh formatter for each column keeps these fraction-digit settings off the shared
            // numberFormatter and currencyFormatter used for rows.
            NumberFormat numberformat = NumberFormat.getInstance(getLocale());
            if (columnType[j] == COLUMN_CURRENCY) numberformat = NumberFormat.getCurrencyInstance(getLocale());
            // Equal minimum and maximum fix the digit count, so with decimalCount 2 the value 3.5
            // shows as "3.50".
            numberformat.setMaximumFractionDigits(decimalCount[j]);
            numberformat.setMinimumFractionDigits(decimalCount[j]);
            String s = null;
            // Other column types show the total rounded to a whole number, so 12.6 shows as "13".
            if (columnType[j] == COLUMN_NUMBER || columnType[j] == COLUMN_CURRENCY)
                s = numberformat.format(columnTotal[j]);
            else s = (new StringBuffer()).append(Math.round(columnTotal[j])).append("").toString();
            if (columnPrefix != null && j < columnPrefix.length && columnPrefix[j] != null)
                s = (new StringBuffer()).append(columnPrefix[j]).append(s).toString();
            if (columnPostfix != null && j < columnPostfix.length && columnPostfix[j] != null)
                s = (new StringBuffer()).append(s).append(columnPostfix[j]).toString();
            if (color != null) graphics.setColor(color);
            else graphics.setColor(defaultRowForeground);
            paintFieldLabel(graphics, s, y + 1, j, false);
        }

    }

    /**
     * Puts the separator only between elements, so {1,2,3} with "," gives "1,2,3". A null or empty
     * array gives "".
     */
    public String createArrayString(int values[], String separator) {
        if (values == null) return "";
        StringBuffer buffer = new StringBuffer(100);
        for (int i = 0; i < values.length; i++) {
            buffer.append(values[i]);
            if (i < values.length - 1) buffer.append(separator);
        }

        return buffer.toString();
    }

    /**
     * When the table is embedded in another applet, that applet's context is used.
     */
    public AppletContext getAppletContext() {
        if (parentApplet != null) return parentApplet.getAppletContext();
        return super.getAppletContext();
    }

    private void update_data() {
        // Nothing happens without a URL or while a load is already in progress. Listeners get
        // event 4 after either load path.
        if (dataURL != null && !loadingData) {
            if (loadAndSetURLData) {
                loadURLParameters(dataURL);

            } else {
                Hashtable hashtable = new Hashtable();
                loadURLParameters(dataURL, hashtable);
                setParameters(hashtable);
                repaint();
            }
            notifyListeners(4, -1);
        }
    }

    /**
     * Replaces equal values in columns of type 0, 3 and 4 with one shared instance, changing the
     * array in place. The cache is static, so all tables share it. Null values and columns past
     * columnType are left as they are.
     */
    private void checkLabelCache(Object row[]) {
        if (row == null) return;
        for (int i = 0; i < row.length; i++) {
            if (i >= columnType.length || row[i] == null) continue;
            switch (columnType[i]) {
                case COLUMN_TEXT:
                case COLUMN_DATE:
                case COLUMN_IP:
                    Object obj = row[i];
                    if (labelCache.containsKey(obj))
                        row[i] = ((labelCache.get(obj)));
                    else
                        labelCache.put(obj, obj);
                    break;
                case COLUMN_NUMBER:
                case COLUMN_CURRENCY:
                default:
                    break;
            }

        }

    }

    /**
     * Keys ignore case. A negative delay removes the entry, which brings back the 1500 ms default.
     */
    public void setTooltipDelay(String key, int delay) {
        if (key == null) return;
        if (delay >= 0)
            tooltipDelays.put(key.toLowerCase(), new Integer(delay));
        else
            tooltipDelays.remove(key.toLowerCase());
    }

    public int getTooltipDelay(String key) {
        int delay = 1500;
        if (key != null) {
            Integer value = (Integer) tooltipDelays.get(key.toLowerCase());
            if (value != null)
                delay = value.intValue();
        }
        return delay;
    }

    /**
     * Returns data row indices in ascending order, not display positions. An empty selection gives
     * a zero-length array.
     */
    public int[] getSelectedRows() {
        int count = 0;
        int[] rowIndex = new int[selectedRows.length];
        for (int i = 0; i < rowIndex.length; i++) {
            if (selectedRows[i]) {
                rowIndex[count++] = i;
            }
        }
        int[] selRowIndex = new int[count];
        System.arraycopy(rowIndex, 0, selRowIndex, 0, selRowIndex.length);
        return selRowIndex;
    }

    /**
     * The first pass fills row backgrounds. The second pass draws cell content one visible column
     * at a time. Rows stop above the horizontal scrollbar, a bottom filter bar and the total row.
     */
    private void paintRows(Graphics graphics) {
        if (graphics == null) return;
        if (displayListCount < 1) return;
        // Row heights are recalculated here, at paint time, and only once per request.
        if (rowHeightCalculation) {
            calculateRowHeight(-1);
            rowHeightCalculation = false;
        }
        Dimension size = getSize();
        int heightHeader = getHeaderHeight();
        int rowBottomY = size.height - 2;
        if (hScrollbarOn) rowBottomY -= 15;
        if (isFilterBarOn() && getFilterBarPosition() == BOTTOM)
            rowBottomY -= getFilterHeight();
        if (isTotalRowOn(-1))
            rowBottomY -= getTotalRowHeight();
        Font font = getFont("rowFont");
        if (font != null) {
            graphics.setFont(font);
        } else
            graphics.setFont(getFont());
        FontMetrics fontmetrics = graphics.getFontMetrics();
        int ascent = fontmetrics.getAscent();
        int descent = fontmetrics.getDescent();

        graphics.setClip(0, 0, size.width, size.height);
        int j = heightHeader + 2 + 1;
        if (isFilterBarOn() && getFilterBarPosition() == TOP)
            j += getFilterHeight();
        int yPos = j;
        int startRow = firstRow;
        for (; j < rowBottomY && startRow < displayListCount; startRow++) {
            // rowHeight is indexed by data row, not by display position.
            int height = rowHeight[displayList[startRow]];
            // Bands are counted by display position from alternateRowBackgroundStart. With count 2
            // and start 1, positions 1-2 are banded, 3-4 are not, 5-6 are banded. A count of 0
            // draws no band. A row background and then the selection color paint over the band.
            if (alternateRowBackgroundColor != null && alternateRowBackgroundCount > 0 && startRow >= alternateRowBackgroundStart && ((startRow - alternateRowBackgroundStart) % (alternateRowBackgroundCount * 2) < alternateRowBackgroundCount)) {
                graphics.setColor(alternateRowBackgroundColor);
                graphics.fillRect(2, j, size.width - 4, height);
            }
            if (startRow < displayList.length && displayList[startRow] < rowBackground.length && rowBackground[displayList[startRow]] != null) {
                graphics.setColor(rowBackground[displayList[startRow]]);
                graphics.fillRect(2, j, size.width - 4, height);
            }
            if (startRow < displayList.length && displayList[startRow] < selectedRows.length && selectedRows[displayList[startRow]]) {
                if (systemColorPresent)
                    graphics.setColor(SystemColor.textHighlight);
                else
                    graphics.setColor(new Color(0xa25aa));
                graphics.fillRect(2, j, size.width - 4, height);
            }
            // A URL on the whole row (column -1) is underlined across the full row width.
            if (getURL(displayList[startRow], -1) != null && urlStyle == URL_LINE) {
                if (urlColor != null)
                    graphics.setColor(urlColor);
                else
                    graphics.setColor(Color.blue);
                // Centres the baseline in the row: j 40, height 18, ascent 12 gives 40+9+6 = 55.
                int lineY = (j + height / 2 + ascent / 2) - 0;
                graphics.drawLine(5, lineY + 1, columnXpos[columnXpos.length - 1] - 1, lineY + 1);
            }
            j += height;
        }

        int columnCount = getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (!columnOn[i]) continue;
            int columnX = 3;
            // columnXpos[i] is the right edge of column i. Column 0 starts at 3 and each later
            // column starts at the previous right edge.
            if (i > 0 && i <= columnXpos.length) columnX = columnXpos[i - 1];
            int columnWidth = columnXpos[0] - 2 - 1;
            if (i > 0 && i < columnXpos.length) columnWidth = columnXpos[i] - columnXpos[i - 1];
            // Clipping to the column only happens when more than one column is visible.
            if (visibleColumnCount > 1) graphics.setClip((columnX - offset), 0, columnWidth - 1, size.height);
            j = yPos;
            startRow = firstRow;
            for (; j < rowBottomY && startRow < displayListCount; startRow++) {
                int cellHeight = rowHeight[displayList[startRow]];
                int dataRow = displayList[startRow];
                Object rowData[] = getRow(dataRow, false, false);
                String text = null;
                // A non-String cell starts as "" so the typed formatting below can replace it. A
                // row shorter than the column leaves text null, and nothing is drawn.
                if (rowData != null && i < rowData.length) {
                    if (rowData[i] instanceof String)
                        text = (String) rowData[i];
                    else
                        text = "";
                }
                if (i < columnType.length && text != null) {
                    // Number and currency cells are formatted from numericalData, not from the
                    // cell text.
                    if (columnType[i] == COLUMN_NUMBER) {
                        try {
                            double d = numericalData[dataRow][i];
                            numberFormatter.setMaximumFractionDigits(decimalCount[i]);
                            numberFormatter.setMinimumFractionDigits(decimalCount[i]);
                            text = numberFormatter.format(d);
                        } catch (NumberFormatException _ex) {
                        }
                    } else if (columnType[i] == COLUMN_CURRENCY) {
                        try {
                            double d1 = numericalData[dataRow][i];
                            currencyFormatter.setMaximumFractionDigits(decimalCount[i]);
                            currencyFormatter.setMinimumFractionDigits(decimalCount[i]);
                            text = currencyFormatter.format(d1);
                        } catch (NumberFormatException _ex) {
                        }
                    } else if (columnType[i] == COLUMN_DATE && rowData != null && i < rowData.length && (rowData[i] instanceof Date)) {
                        text = getDateString((Date) rowData[i], i);
                    } else if (columnType[i] == COLUMN_IP && (rowData[i] instanceof byte[])) {
                        text = getIPString((byte[]) rowData[i]);
                    }
                }
                // columnPostfix must be at least as long as columnPrefix.
                if (text != null && i < columnPrefix.length) {
                    if (columnPrefix[i] != null) text = (new StringBuffer()).append(columnPrefix[i]).append(text).toString();
                    if (columnPostfix[i] != null) text = (new StringBuffer()).append(text).append(columnPostfix[i]).toString();
                }
                int stringWidth = 0;
                if (text != null) stringWidth = fontmetrics.stringWidth(text);
                Image image = getImage(i, displayList[startRow]);
                int iconWidth = 0;
                if (image != null) iconWidth = image.getWidth(this);
                int iconHeight = 0;
                if (image != null) iconHeight = image.getHeight(this);
                int iconX = columnX - offset + 1;
                int textX = columnX - offset + 3;
                int textY = (j + cellHeight / 2 + ascent / 2) - 0;
                // ALIGN_LEFT puts the icon first and the text 3 px after it. ALIGN_CENTER centres
                // the icon and text together. ALIGN_RIGHT puts the text against the right edge
                // with the icon after it.
                if (i < columnAlignment.length)
                    switch (columnAlignment[i]) {
                        case ALIGN_LEFT:
                            if (image != null) textX += iconWidth + 3;
                            break;

                        case ALIGN_CENTER:
                            int contentWidth = iconWidth + stringWidth;
                            if (image != null) contentWidth += 3;
                            // Never starts left of the column's 3 px inset. Column 100, width 80,
                            // offset 0 and content 40 give max(120, 103) = 120.
                            iconX = Math.max((columnX + columnWidth / 2 - offset) - contentWidth / 2, (columnX + 3) - offset);
                            textX = iconX + iconWidth;
                            if (image != null) textX += 3;
                            break;

                        case ALIGN_RIGHT:
                            if (i < columnXpos.length) {
                                if (visibleColumnCount == 1) {
                                    if (image != null)
                                        textX = Math.max(textX, (columnXpos[i] - stringWidth - 3) - iconWidth + 3);
                                    else
                                        textX = Math.max(textX, columnXpos[i] - stringWidth - 3);
                                } else {
                                    if (image != null)
                                        textX = Math.max(textX, (columnXpos[i] - stringWidth - 2 - offset) - iconWidth + 3);
                                    else
                                        textX = Math.max(textX, columnXpos[i] - stringWidth - 2 - offset);
                                }
                                iconX = textX + stringWidth + 3;
                            }
                            break;
                    }
                boolean cellSelected = false;
                if (startRow < displayList.length && displayList[startRow] < selectedRows.length)
                    cellSelected = selectedRows[displayList[startRow]];
                // In a non-zero selection mode, the last selected cell of a selected row gets a
                // lighter highlight behind its text.
                if (selectionMode != SELECT_NONE && cellSelected) {
                    if (lastSelectedCell == i) {
                        if (systemColorPresent)
                            graphics.setColor(SystemColor.textHighlight.brighter());
                        else
                            graphics.setColor((new Color(0xa25aa)).brighter());
                        graphics.fillRect(textX - 2, textY - ascent, stringWidth + 2, ascent + descent);
                    }
                }
                // Color precedence: URL color on an unselected row, then the selection text color,
                // then the row foreground or default. A disabled table uses gray.
                URL url = getURL(displayList[startRow], i);
                if (url != null && !cellSelected) {
                    if (urlColor != null)
                        graphics.setColor(urlColor);
                    else
                        graphics.setColor(Color.blue);
                } else if (cellSelected) {
                    if (systemColorPresent)
                        graphics.setColor(SystemColor.textHighlightText);
                    else
                        graphics.setColor(Color.white);
                } else if (isEnabled()) {
                    if (startRow < displayList.length && displayList[startRow] < rowForeground.length && rowForeground[displayList[startRow]] != null)
                        graphics.setColor(rowForeground[displayList[startRow]]);
                    else
                        graphics.setColor(defaultRowForeground);
                } else {
                    graphics.setColor(Color.gray);
                }
                if (image != null)
                    graphics.drawImage(image, iconX, j + cellHeight / 2 - iconHeight / 2, this);
                if (text != null)
                    graphics.drawString(text, textX, textY);
                if (url != null && urlStyle == URL_LINE && stringWidth != 0) {
                    graphics.drawLine(textX - 1, textY + 1, textX + stringWidth, textY + 1);
                }
                j += cellHeight;
            }

        }

        // Records the y below the last painted row; processMousePressed uses it to tell clicks on
        // rows from clicks below them.
        rowBottom = j;
    }

    public void destroy() {
        tooltipThread.interrupt();
        TableEvent.closeEvaluation();
        super.destroy();
    }

    /**
     * An invalid type throws before anything changes. When the type changes to 4, numericalData is
     * rebuilt from the cell labels for every row up to getLastIndex inclusive. Totals and repaint
     * run only when the type actually changes.
     */
    public synchronized void setColumnType(int column, int type) {
        if (column < 0 || column >= getColumnCount()) throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(column).toString());
        int oldType = columnType[column];
        switch (type) {
            case COLUMN_TEXT:
            case COLUMN_NUMBER:
            case COLUMN_CURRENCY:
            case COLUMN_DATE:
            case COLUMN_IP:
                columnType[column] = type;
                break;

            default:
                throw new IllegalArgumentException("Invalid column type");
        }
        if (oldType != type) {
            if (type == COLUMN_IP) {
                int lastRow = tableData.getLastIndex();
                for (int row = 0; row <= lastRow; row++) {
                    String label = getCellLabel(row, column);
                    if (label != null && numericalData != null && row < numericalData.length && numericalData[row] != null && column < numericalData[row].length) {
                        numericalData[row][column] = getIPNumber(label);
                    }
                }

            }
            calculateTotals();
            autoRepaint();
        }
    }

    public int getColumnType(int i) {
        if (i < 0 || i >= getColumnCount())
            throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(i).toString());
        else
            return columnType[i];
    }

    public void setFilter(int column, String filter) {
        if (column < 0 || column >= getColumnCount()) throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(column).toString());
        filterDisplayed[column] = filter;
        // Puts the edit position at the end of the new text. A null or empty filter puts it at 0.
        if (column < filterEditPos.length && filterDisplayed[column] != null && filterDisplayed[column].length() > 0)
            filterEditPos[column] = filterDisplayed[column].length();
        else if (column < filterEditPos.length) filterEditPos[column] = 0;
        setFilterValueAndCheck(column, filter);
        // Refiltering runs before checkScrollBars so the scrollbars reflect the filtered row
        // count.
        refilterTable();
        checkScrollBars();
        adjustXpos();
        autoRepaint();
    }

    public String getFilter(int i) {
        if (i < 0 || i >= getColumnCount())
            throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(i).toString());
        else
            return filterDisplayed[i];
    }

    public void setColumnStretchOn(boolean flag) {
        columnStretchOn = flag;
        adjustXpos();
        autoRepaint();
    }

    /**
     * Hit-test order: a header separator starts a resize, a header cell presses its sort button,
     * then the right and bottom 15 px scrollbar strips, the filter bar, the rows, and finally the
     * area below the rows.
     */
    private void processMousePressed(MouseEvent mouseevent) {
        Dimension size = getSize();
        int x = mouseevent.getX();
        int y = mouseevent.getY();
        getRowColumnIndex(x, y, row_col_index);
        clickedRow = row_col_index[0];
        lastClickedPos = x;
        int headerHeight = getHeaderHeight();
        int filterHeight = getFilterHeight();
        clickedCell = get_field(x);
        int separator = get_field_separator(x);
        int filterY = 0;
        if (getFilterBarPosition() == TOP)
            filterY = getHeaderHeight() + 2 + 1;
        else
            filterY = (size.height - 2 - filterHeight) - (hScrollbarOn ? 15 : 0);
        requestFocus();
        clickedCell = get_field(x);
        selectedHeader = clickedCell;
        if (separator >= 0 && y > 2 && y < headerHeight + 2) {
            if (headerOn) adjusting = true;
        } else if (selectedHeader >= 0 && y > 2 && y < headerHeight + 2) {
            if (headerOn && sortingOn[selectedHeader]) headerPushed[selectedHeader] = true;
        } else if (vScrollbarOn && x > (size.width - 2) - 15)
            handleVerticalScrollbar(mouseevent);
        else if (hScrollbarOn && y > (size.height - 2) - 15)
            handleHorizontalScrollbar(mouseevent);
        else if (selectedHeader >= 0 && y > filterY && y < filterY + filterHeight) {
            // Modifier bit 4 (AWT BUTTON3_MASK, shared with META_MASK) re-applies the displayed
            // filter text and toggles the filter on or off. A plain click focuses the filter for
            // editing.
            if ((mouseevent.getModifiers() & 4) == 4) {
                setFilter(clickedCell, filterDisplayed[clickedCell]);
                setFilterOn(clickedCell, !filterOn[clickedCell]);
                notifyListeners(6, clickedCell);
            } else {
                setFilterFocus(clickedCell, true);
            }
        } else if (clickedCell >= 0 && y > headerHeight + 2 && y < rowBottom) {
            handleRowSelection(mouseevent, clickedRow, clickedCell, row_col_index[2]);
        } else {
            // A click outside every region drops filter focus and reapplies the selection to the
            // last selected row.
            setFilterFocus(clickedCell, false);
            handleRowSelection(mouseevent, lastSelectedRow, clickedCell, row_col_index[2]);
        }
        // Any press hides the tooltip. MAX_VALUE keeps the countdown from expiring until it is
        // reset.
        tooltipCountDown = Integer.MAX_VALUE;
        currentTooltip = null;
        tooltipOn = false;
        repaint();
    }

	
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
			// Columns right of the separator are scaled so the total span stays the same.
			// For example, a span of 200 and a delta of 20 give scale = 180 / 200 = 0.9, so each of
			// those columns loses 10%.
			double scale = (stretchSpan - delta) / stretchSpan;

			for (int i = currentSeperator + 1; i < columnWidth.length; ++i) {
				columnWidth[i] *= scale;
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
		if (columnType[i] == COLUMN_NUMBER || columnType[i] == COLUMN_CURRENCY) {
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

public void setPostfix(int column, String postfix) {
	if (column >= 0 && column < columnPostfix.length) {
		columnPostfix[column] = postfix;
		autoRepaint();
	}
}

public String getPostfix(int i) {
	if (i >= 0 && i < columnPostfix.length)
		return columnPostfix[i];
	return null;
}

/**
 * Sets the default sort order of a column to SORT_ASCENDING or SORT_DESCENDING;
 * other values are ignored.
 * @param i column index to modify
 * @param order SORT_ASCENDING or SORT_DESCENDING
 */
public void setDefaultSortOrder(int i, int order) {
	if (i >= 0 && i < defaultSortOrder.length) {
		// Other order values are ignored, so the previous value stays.
		if (order == SORT_ASCENDING || order == SORT_DESCENDING)
			defaultSortOrder[i] = order;
	}
}

/**
 * Returns the default sort order of a column,
 * or SORT_ASCENDING for an invalid column.
 * @param i column index to query
 * @return SORT_ASCENDING or SORT_DESCENDING
 */
public int getDefaultSortOrder(int i) {
	if (i >= 0 && i < defaultSortOrder.length)
		return defaultSortOrder[i];
	return SORT_ASCENDING;
}

/**
 * Returns the current sort order of a column,
 * or SORT_UNSORTED for an invalid column.
 * @param i column index to query
 * @return sort order
 */
public int getSortOrder(int i) {
	if (i >= 0 && i < sortOrder.length)
		return sortOrder[i];
	return SORT_UNSORTED;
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

	// TOP places the bar at the top, below the header. Otherwise it sits at the bottom,
	// above the 15 px horizontal scrollbar when that scrollbar is shown.
	if (filterBarPosition == TOP) {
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
	if (filterBarPosition == TOP) {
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
		case THREAD_UPDATE_DATA:
			update_data();
			break;
		case THREAD_SCROLL_LEFT_BUTTON:
			try {
				// Each scroll mode waits 250 ms first, then steps every 35 ms until the thread is
				// interrupted.
				Thread.sleep(250);
				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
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
		case THREAD_SCROLL_RIGHT_BUTTON:
			try {
				Thread.sleep(250);
				int trackEnd = 17 + hSliderSpace;
				int endW = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
					if (endW - offset > trackEnd + 15) {
						// Scrolling stops 16 px short of the end, so the last column never moves
						// past the visible area.
						int remSpace = endW - offset - trackEnd - 15 - 1;
						offset += Math.min(10, remSpace);
						hSliderPos = 18 + (int)Math.round(((double)(offset + 3) / (endW - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case THREAD_SCROLL_UP_BUTTON:
			try {
				Thread.sleep(250);
				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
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
		case THREAD_SCROLL_DOWN_BUTTON:
			try {
				Thread.sleep(250);
				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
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
		case THREAD_JUMP_LEFT_BUTTON:
			try {
				Thread.sleep(250);
				final int endW = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
					// Page scrolling continues while the slider is still left of the clicked point
					// scrollByPageToX.
					if (scrollByPageToX < hSliderPos) {
						offset -= 15 + hSliderSpace;
						offset = Math.max(offset, 0);
						hSliderPos = 18 + (int)Math.round(((double)(offset) / (endW - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case THREAD_JUMP_RIGHT_BUTTON:
			try {
				Thread.sleep(250);
				final int endW = columnXpos[columnXpos.length - 1];

				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
					if (scrollByPageToX >= hSliderPos + hSliderSize) {
						int remSpace = endW - offset - 2 - hSliderSpace - 30 - 1;
						offset += Math.min(15 + hSliderSpace, remSpace);
						hSliderPos = 18 + (int)Math.round(((double)(offset + 3) / (endW - (hSliderSpace + 30)) * (hSliderSpace - hSliderSize)));
						repaint();
					}
				}
			}
			catch (InterruptedException e) {
			}
			break;
		case THREAD_JUMP_UP_BUTTON:
			try {
				Thread.sleep(250);

				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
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
		case THREAD_JUMP_DOWN_BUTTON:
			try {
				Thread.sleep(250);

				while (true) {
					Thread.sleep(CONTINOUS_SCROLL_DELAY);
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
		case THREAD_LOADING_DATA:
			initLoadData();
			break;
		case THREAD_TOOLTIP_COUNTDOWN:
			while (true) {
				int interval = 100;
				// The countdown starts at Integer.MAX_VALUE, which takes about 24.8 days in 100 ms
				// steps. Only a lower value written into tooltipCountDown makes the tooltip appear
				// in practice. An interrupt ends the loop.
				tooltipCountDown = Integer.MAX_VALUE;
				while (tooltipCountDown > 0) {
					try {
						Thread.sleep(interval);
					}
					catch (InterruptedException e) {
						return;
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
	// This parameter selects one of two loading paths for the data URL.
	loadAndSetURLData = getParameter("loadAndSetURLData") != null
			&& getParameter("loadAndSetURLData").trim().equalsIgnoreCase("true");
	
	dataURL = getParameter("data");

	// Automatic repaint is switched off before any data is loaded.
	automaticRepaintOn = false;

	// load directly, or in a thread so the loading message can be shown
	if (!loadingMessageOn && !loadAndSetURLData)
		initLoadData();
	else {
		loadingData = true;
		threadType = THREAD_LOADING_DATA;
		Thread loadThread = new Thread(this, "THREAD_LOADING_DATA");
		loadThread.start();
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
      case SELECT_NONE:
        int ctrl = 0;
        // AWT sets the meta flag for the right mouse button, so that click is reported as type 3.
        if (e.isMetaDown())
          ctrl = 3;
        lastSelectedRow = row;
        notifyListeners(rowData, ctrl, col, pos, row, location);
        break;
      case SELECT_SINGLE:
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
        if (now - lastSelectedTime < DOUBLE_CLICK_DELAY && row == previousSelected) {
          notifyListeners(rowData, 2, col, pos, row, location);
        } else {
          notifyListeners(rowData, ctrl, col, pos, row, location);
        }
        lastSelectedTime = now;
        break;
      case SELECT_MULTIPLE:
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
      if (field == null)
        field = "";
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
    if (change && selectionMode == SELECT_SINGLE) {
      String filter = null;
      if (filterDisplayed[currentFilterEditField] != null)
        filter = filterDisplayed[currentFilterEditField].toLowerCase();
      double numFilter = filterNumbers[currentFilterEditField];
      int fieldType = COLUMN_TEXT;
      if (currentFilterEditField >= 0 &&
          currentFilterEditField < columnType.length)
        fieldType = columnType[currentFilterEditField];
      // Check whether the value typed matches something in the table
      int foundRow = -1;
      int foundPos = -1;
      for (int i = 0; i < displayListCount; i++) {
        // Column type 1, or type 2 with a numeric filter value, is matched by exact number; other
        // columns are matched by case-insensitive substring on the cell label.
        if (fieldType == COLUMN_NUMBER ||
            (fieldType == COLUMN_CURRENCY &&
             !Double.isNaN(numFilter))
           ) {
          if (numFilter == numericalData[displayList[i]][currentFilterEditField]) {
            foundPos = i;
            foundRow = displayList[foundPos];
            break;
          }
        } else {
          String label = getCellLabel(displayList[i],
                                      currentFilterEditField);
          if (label != null && label.toLowerCase().indexOf(filter) >= 0) {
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
        getFilterBarPosition() == BOTTOM)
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
    // Move selected-, foreground-, background-, height and numerical values
    int last = tableData.getLastIndex();
    // Per-row state is shifted left so each row keeps its own selection, colors, height and
    // numbers after the removal.
    for (int i = row; i <= last; i++) {
      if (i < numericalData.length - 1)
        numericalData[i] = numericalData[i + 1];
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
            threadType = THREAD_TOOLTIP_COUNTDOWN;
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
            columnType[col] = COLUMN_TEXT;
            columnWidth[col] = COLUMN_WIDTH;
            columnAlignment[col] = ALIGN_LEFT;
            filterDisplayed[col] = new String();
            filterValues[col] = new String();
            columnOn[col] = true;
            sortingOn[col] = true;
            defaultSortOrder[col] = SORT_ASCENDING;
            sortOrder[col] = SORT_UNSORTED;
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
        selectionMode = SELECT_NONE;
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
        filterBarPosition = BOTTOM;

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
            if (type == ALIGN_LEFT || type == ALIGN_CENTER || type == ALIGN_RIGHT) {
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
            try (InputStream is = src.openStream();
                 BufferedReader in = new BufferedReader(new InputStreamReader(is))) {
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
        if (getFilterBarPosition() == TOP) {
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
		if (e.getID() == KeyEvent.KEY_PRESSED && (selectionMode == SELECT_SINGLE || selectionMode == SELECT_MULTIPLE)) {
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
						// Ascending and descending order draw opposite arrow shapes. Any other order
						// draws no arrow.
						if (getSortOrder(i) == SORT_ASCENDING) {
							int xPos = x + w - 8;
							// ALIGN_RIGHT puts the sort arrow at the left side of the header
							// instead of the right.
							if (i < columnAlignment.length && columnAlignment[i] == ALIGN_RIGHT) {
								xPos = x + 6;
							}
							int yPos = 10;
							g.setColor(bg.darker());
							g.drawLine(xPos, yPos, xPos - 3, yPos + 5);
							g.setColor(bg.brighter());
							g.drawLine(xPos + 1, yPos, xPos + 4, yPos + 5);
							g.drawLine(xPos + 4, yPos + 5, xPos - 2, yPos + 5);
						}
						else if (getSortOrder(i) == SORT_DESCENDING) {
							int xPos = x + w - 8;
							if (i < columnAlignment.length && columnAlignment[i] == ALIGN_RIGHT) {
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
				startScrollerThread(THREAD_SCROLL_LEFT_BUTTON);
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
				startScrollerThread(THREAD_SCROLL_RIGHT_BUTTON);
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
			startScrollerThread(THREAD_JUMP_LEFT_BUTTON);
		}
		else if (xPos >= hSliderPos + hSliderSize && xPos <= hSbar) {
			rightToSliderPushed = true;

			// A page step is one track length, capped the same way as the right button.
			int maxScroll = Math.min(15 + hSliderSpace, xMax - offset - hSbar - 15 - 1);
			offset += maxScroll;

			int w1 = hSliderSpace + 30;
			hSliderPos = 18 + (int) Math.round((offset + 3) / ((double) (xMax - w1)) * (hSliderSpace - hSliderSize));
			scrollByPageToX = xPos;
			startScrollerThread(THREAD_JUMP_RIGHT_BUTTON);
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
			if (value >= 1000000 && imageRow > row) {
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
						if (selectionMode == SELECT_SINGLE) {
							// deselect row and send off deselection event
							selectRow(displayList[thisRow], false);
							notifyListeners(getRow(displayList[thisRow], true, true), 1, -1,
									thisRow, displayList[thisRow], null);
						}
						else if (selectionMode == SELECT_MULTIPLE && e.isShiftDown()) {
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
								for (int i = 0; i < displayListCount; i++) {
									if (selectedRows[displayList[i]]) {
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
							// Without Shift in multiple mode, or in any other mode, the key changes no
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
						if (selectionMode == SELECT_SINGLE) {
							if (thisRow >= 0) {
								// deselect row and send off deselection event
								selectRow(displayList[thisRow], false);
								notifyListeners(getRow(displayList[thisRow]), 1, -1, thisRow,
										displayList[thisRow], null);
							}
						}
						else if (selectionMode == SELECT_MULTIPLE && e.isShiftDown()) {
							if (thisRow != -1 && thisRow < firstSelectedRow) {
								for (int i = Math.max(0, thisRow); i < Math.min(lastRow, firstSelectedRow); i++) {
									// deselect row and send off deselection event
									selectRow(displayList[i], false);
									notifyListeners(getRow(displayList[i]), 1, -1, i,
											displayList[i], null);
								}
							}
							else if (thisRow == firstSelectedRow) {
								for (int i = 0; i < displayListCount; i++) {
									if (selectedRows[displayList[i]]) {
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
			doubleArray[i] = COLUMN_WIDTH;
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

    /** private compare method */
    private int compare(int row1, int row2, int column, int type) {

        // Column -1 is allowed and means ordering by row index; any other column out of range
        // compares as greater.
        if (column < -1 || column >= getColumnCount()) {
            return LARGER;
        }

        // A row index of -1 always sorts after any real row; two -1 rows are equal.
        if (row1 == -1 && row2 == -1) {
            return EQUAL;
        } else if (row1 == -1) {
            return LARGER;
        } else if (row2 == -1) {
            return LESS;
        } else {
            if (column == -1) {
                // compare rows alone
                if (row1 > row2) {
                    return LARGER;
                } else if (row1 < row2) {
                    return LESS;
                } else {
                    return EQUAL;
                }
            } else {
                // compare cells / rows and column
                Object obj1 = null;
                Object obj2 = null;

                // Numerical, IP and type 2 columns skip the cell objects and compare numericalData
                // instead, so null cells there do not decide the order.
                if (type != COLUMN_NUMBER && type != COLUMN_CURRENCY && type != COLUMN_IP) {

                    obj1 = getCell(row1, column);
                    obj2 = getCell(row2, column);

                    if (obj1 == null && obj2 == null) {
                        return EQUAL;
                    } else if (obj1 == null) {
                        return LARGER;
                    } else if (obj2 == null) {
                        return LESS;
                    }
                }

                switch (type) {
                case COLUMN_TEXT:
                    String s1;
                    String s2;

                    // Text compares ignoring case; cells that are not both strings compare as
                    // equal.
                    if (obj1 instanceof String && obj2 instanceof String) {
                        s1 = ((String) obj1).toLowerCase();
                        s2 = ((String) obj2).toLowerCase();

                        if (s1.compareTo(s2) < 0) {
                            return LESS;
                        } else if (s1.compareTo(s2) > 0) {
                            return LARGER;
                        } else {
                            return EQUAL;
                        }
                    } else {
                        return EQUAL;
                    }
                case COLUMN_NUMBER:
                case COLUMN_CURRENCY:
                case COLUMN_IP:
                    // Rows or columns outside numericalData compare as equal rather than throwing.
                    if (row1 < numericalData.length && row2 < numericalData.length) {

                        if (column < numericalData[row1].length) {
                            double d1 = numericalData[row1][column];
                            double d2 = numericalData[row2][column];

                            if (d1 < d2) {
                                return LESS;
                            } else if (d1 > d2) {
                                return LARGER;
                            } else {
                                return EQUAL;
                            }
                        }
                    }
                    return EQUAL;
                case COLUMN_DATE:
                    if (obj1 instanceof Date && obj2 instanceof Date) {
                        if (((Date) obj1).before((Date) obj2)) {
                            return LESS;
                        } else if (((Date) obj1).after((Date) obj2)) {
                            return LARGER;
                        } else {
                            return EQUAL;
                        }
                    }
                }
            }
            return EQUAL;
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
    int getTotalRowHeight() {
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

        int type = COLUMN_TEXT;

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
        } else if (type == COLUMN_NUMBER || type == COLUMN_CURRENCY) {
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
                threadType = THREAD_UPDATE_DATA;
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
            sortColumn(-1, SORT_ASCENDING);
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
        numberFormatter = NumberFormat.getInstance(getLocale());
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
            String message = "loading data...";

            if (loadingDataMessage != null && loadingDataMessage.trim().length() > 0) {
                message = loadingDataMessage;
            }
            int x = 7;
            int y = fm.getHeight() + 2 + 2 * border;
            graphics.drawString(message, x, y);
            x += fm.stringWidth(message) + 2 * border;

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

                    // Keeps the numerical copy in step for types 1 and 2 and IP columns; an
                    // unparsable type 1 or 2 string keeps the old number.
                    switch (getColumnType(column)) {
                    case COLUMN_NUMBER:
                    case COLUMN_CURRENCY:
                        try {
                            numericalData[row][column] = new Double((String) cell).doubleValue();
                        } catch (NumberFormatException nfe) {
                        }
                        break;
                    case COLUMN_IP:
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
            if (columnType[column] == COLUMN_NUMBER || columnType[column] == COLUMN_CURRENCY) {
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

	

	/**
	 * Sets the position of the filter bar: TOP or BOTTOM.
	 * Other values are ignored.
	 */
	public void setFilterBarPosition(int position)
	{
		if (position == BOTTOM || position == TOP)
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
				case COLUMN_NUMBER:
				case COLUMN_CURRENCY:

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
				case COLUMN_IP:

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
						if (c < columnType.length && (columnType[c] == COLUMN_NUMBER || columnType[c] == COLUMN_CURRENCY))
						{
							rowData[c] = numberFormat.format(numericalData[row][c]);
						}
					}
				}
				else
				{
					for (int c=0; c<rowData.length; c++)
					{
						if (c < columnType.length && (columnType[c] == COLUMN_NUMBER || columnType[c] == COLUMN_CURRENCY))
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
			values = new Object[number];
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
			if (isFilterBarOn() && getFilterBarPosition() == TOP)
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

  /**
   * Sets a parameter on this component.
   */
  public void setParameter(String theName, String theValue) {
    if (theName == null) return;

    // Names are matched case-insensitively and both name and value lose surrounding blanks, so
    // every branch below compares against lower-case names and trimmed values.
    theName = theName.toLowerCase().trim();
    if (theValue != null) theValue = theValue.trim();

    // Set the column count before row, header, width and other per-column parameters, since they
    // are clipped to getColumnCount() at the time they arrive.
    if (theName.equals("columncount")) {
      if (theValue != null && theValue.length() > 0) {
        try {
          setColumnCount(Integer.parseInt(theValue));
        } catch (NumberFormatException e) {
          System.out.println("Invalid columnCount: " + theValue);
        }
      }
    }

    // Example, row_4=a,b,c,2,3,4,5,6
    else if (theName.startsWith("row_")) {
      try {
        // "row_4" gives row 4; a non-numeric suffix ends in the message below.
        int row = Integer.parseInt(theName.substring(4));
        String[] fields = getStringArray(theValue, fieldSeparator);
        // The array is as long as the field list, so fields beyond the column count are left null.
        Object[] objects = new Object[fields.length];
        int cc = getColumnCount();
        int min = Math.min(fields.length, cc);
        for (int c = 0; c < min; c++) {
          // The raw text is stored first and replaced only when the date parses, so an unparseable
          // date still shows as text.
          objects[c] = fields[c];
          if (getColumnType(c) == COLUMN_DATE) {
            Date date = parseDate(c, fields[c]);
            if (date != null) objects[c] = date;
          }
        }
        setRow(row, objects);
      } catch (NumberFormatException e) {
        System.out.println("Invalid row index: " + theName);
      } catch (NullPointerException npe) {
        // missing data, ignore
      }
    }

    // Whether the label cache should be used or not.
    else if (theName.equals("labelcacheon")) {
      labelCacheOn = (theValue != null && theValue.trim().equalsIgnoreCase("true"));
    }

    // Text of the header labels, typically a bunch of column names.
    else if (theName.equals("header")) {
      if (theValue != null) {
        // Line break markers are converted before splitting, so a header can span lines. A null
        // value clears all headers.
        String[] headers = getStringArray(convertLineBreaks(theValue), fieldSeparator);
        if (headers != null) {
          int min = Math.min(headers.length, getColumnCount());
          for (int i = 0; i < min; i++) {
            setHeader(i, headers[i]);
          }
        }
      } else
        setHeader(null);
    }

    // Background color of the header labels, optional.
    else if (theName.equals("headerbackground")) {
      // All colors are cleared first so columns missing from the list return to none. Colors are
      // always split on a comma, not on fieldSeparator.
      for (int i = 0; i < headerBackground.length; i++) {
        headerBackground[i] = null;
      }

      if (theValue != null) {
        String[] colorTexts = getStringArray(theValue, ",");
        if (colorTexts != null) {
          int min = Math.min(colorTexts.length, getColumnCount());
          for (int i = 0; i < min; i++) {
            if (colorTexts[i] != null && colorTexts[i].trim().length() > 0) {
              Color color = createColor(colorTexts[i]);
              if (color != null) setHeaderBackground(i, color);
            }
          }
        }
      }
    }

    // Sets the startup delay before the tooltip appears when
    // hovering over a cell.
    else if (theName.startsWith("tooltipdelay")) {
      if (theValue != null && theValue.trim().length() > 0) {
        try {
          // Delays are keyed by the full parameter name, e.g. "tooltipdelay" or "tooltipdelay_2";
          // an empty value removes that entry.
          Integer delay = new Integer(theValue);
          tooltipDelays.put(theName, delay);
        } catch (NumberFormatException e) {
          System.out.println("Invalid " + theName + " " + theValue);
        }
      } else
        tooltipDelays.remove(theName);
    }

    // Sets the tooltip color.
    else if (theName.startsWith("tooltipbackground")) {
      if (theValue != null && theValue.trim().length() > 0) {
        Color color = createColor(theValue);
        // An unusable color keeps the previous background; only an empty value clears it to null.
        if (color != null) tooltipBackground = color;
      } else
        tooltipBackground = null;
    }

    // Tooltip text, stored under the parameter name.
    else if (theName.startsWith("tooltip")) {
      if (theValue != null && theValue.trim().length() > 0) tooltipLabels.put(theName, convertLineBreaks(theValue));
      else tooltipLabels.remove(theName);
    }

    // Indicates if the header should be hidden.
    else if (theName.equals("headeroff")) {
      // The value is inverted: the header stays visible unless the value is "true".
      boolean visible = (theValue == null || !theValue.toLowerCase().equals("true"));
      setHeaderOn(visible);
    }

    // Width of each column, 100 where none is given.
    else if (theName.equals("columnwidth")) {
      if (theValue != null && theValue.length() > 0) {
        Long[] widths = getLongValues(theValue);
        if (widths != null) {
          int cc = getColumnCount();
          for (int c = 0; c < cc; c++) {
            // Columns beyond the listed widths, or with an empty entry, get 100: "80,,120" with
            // four columns gives 80, 100, 120, 100.
            int width = COLUMN_WIDTH;
            if (c < widths.length && widths[c] != null) width = (int) widths[c].longValue();
            setColumnWidth(c, width, false);
          }
          // Positions are recomputed once, after every width is set.
          adjustXpos();
        }
      }
    }

    // Turns column stretching on or off.
    else if (theName.equals("columnstretchon")) {
      boolean stretchOn = (theValue != null && theValue.toLowerCase().equals("true"));
      setColumnStretchOn(stretchOn);
    }

    // Display the filter bar
    else if (theName.equals("filterbaron")) {
      boolean filterBarOn = (theValue != null && theValue.toLowerCase().equals("true"));
      setFilterBarOn(filterBarOn);
    }

    // Filters
    else if (theName.equals("filter")) {
      if (theValue != null && theValue.length() > 0) {
        String[] filters = getStringArray(theValue, fieldSeparator);
        if (filters != null) {
          // Extra filters past the column count are ignored; a null entry clears that column's
          // filter.
          for (int i = 0; i < filters.length && i < getColumnCount(); i++) {
            if (filters[i] != null) setFilter(i, filters[i].trim());
            else setFilter(i, null);
          }
        }
      }
    }

    // Which columns should have filters turned on.
    else if (theName.equals("filteron")) {
      // Reset all flags first so only the listed columns end up on; out-of-range indexes are
      // skipped.
      for (int i = 0; i < filterOn.length; i++) {
        filterOn[i] = false;
      }
      if (theValue != null && theValue.trim().length() > 0) {
        Long[] columns = getLongValues(theValue);
        if (columns != null) {
          for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
              int column = (int) columns[i].longValue();
              if (column >= 0 && column < filterOn.length) setFilterOn(column, true);
            }
          }
        }
      }
    }

    // Position of the filter bar: TOP for "top", otherwise BOTTOM.
    else if (theName.equals("filterbarposition")) {
      int position = BOTTOM;
      if (theValue != null && theValue.toLowerCase().equals("top")) position = TOP;
      setFilterBarPosition(position);
    }

    // Does progressive filtering.
    else if (theName.equals("progressivefilteron")) {
      boolean progressive = (theValue != null && theValue.toLowerCase().equals("true"));
      setProgressiveFilterOn(progressive);
    }

    // Wildcard used in filters.
    else if (theName.equals("filterwildcard")) {
      setFilterWildCard(theValue);
    }

    // Indicate if we should show totals, for all columns or for the listed ones.
    else if (theName.equals("totalrowon")) {
      if (theValue != null) theValue = theValue.toLowerCase();
      else theValue = "";
      // "true" turns totals on for all columns through index -1; any other value is read as a list
      // of column indexes, and all others are turned off.
      if (!theValue.equals("true")) {
        for (int i = 0; i < totalRowOn.length; i++) {
          totalRowOn[i] = false;
        }
        Long[] columns = getLongValues(theValue);
        if (columns != null) {
          for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
              int column = (int) columns[i].longValue();
              if (column >= 0 && column < totalRowOn.length) {
                totalRowOn[column] = true;
              }
            }
          }
        }
      } else
        setTotalRowOn(-1, true);
    }

    // Selection mode: none (the default), single or multiple.
    else if (theName.equals("selectionmode")) {
      // Reset to none first, so an unrecognized value leaves selection off.
      setSelectionMode(SELECT_NONE);
      if (theValue != null && theValue.length() > 0) {
        if (theValue.toLowerCase().equals("single"))
          setSelectionMode(SELECT_SINGLE);
        else if (theValue.toLowerCase().equals("multiple"))
          setSelectionMode(SELECT_MULTIPLE);
      }
    }

    // Text alignment of each column: left (the default), center or right.
    else if (theName.equals("columnalignment")) {
      int cc = getColumnCount();
      if (theValue != null && theValue.length() > 0) {
        String[] alignments = getStringArray(theValue, ",");
        for (int c = 0; c < cc; c++) {
          setColumnAlignment(c, ALIGN_LEFT);
          if (c < alignments.length && alignments[c] != null) {
            if (alignments[c].trim().equalsIgnoreCase("center"))
              setColumnAlignment(c, ALIGN_CENTER);
            else if (alignments[c].trim().equalsIgnoreCase("right"))
              setColumnAlignment(c, ALIGN_RIGHT);
          }
        }
      } else
        for (int c = 0; c < cc; c++)
          setColumnAlignment(c, ALIGN_LEFT);
    }

    // Type of each column: string (0, the default), number (1), currency (2), date (3) or ip (4).
    else if (theName.equals("columntype")) {
      int cc = getColumnCount();
      for (int c = 0; c < cc; c++)
        setColumnType(c, COLUMN_TEXT);
      if (theValue != null && theValue.length() > 0) {
        String[] types = getStringArray(theValue, ",");
        for (int c = 0; c < cc; c++) {
          if (c < types.length && types[c] != null) {
            if (types[c].trim().equalsIgnoreCase("number"))
              setColumnType(c, COLUMN_NUMBER);
            else if (types[c].trim().equalsIgnoreCase("currency"))
              setColumnType(c, COLUMN_CURRENCY);
            else if (types[c].trim().equalsIgnoreCase("date"))
              setColumnType(c, COLUMN_DATE);
            else if (types[c].trim().equalsIgnoreCase("ip"))
              setColumnType(c, COLUMN_IP);
          }
        }
      }
    }

    // Foreground for all rows.
    else if (theName.equals("rowforeground")) {
      // The row foreground is reset to the component foreground as it is at this moment; a bad
      // color leaves that default.
      setRowForeground(-1, getForeground());
      if (theValue != null && theValue.length() > 0) {
        Color color = createColor(theValue);
        if (color != null) setRowForeground(-1, color);
      }
    }

    // Foreground for an entire row.
    else if (theName.startsWith("rowforeground_")) {
      try {
        // 14 is the length of "rowforeground_"; the created color is passed on as is.
        int row = Integer.parseInt(theName.substring(14));
        Color color = createColor(theValue);
        setRowForeground(row, color);
      } catch (NumberFormatException e) {
        System.out.println("Invalid row index: " + theName);
      }
    }

    // Background for all rows
    else if (theName.equals("rowbackground")) {
      // White is the default row background when no usable color is given.
      setRowBackground(-1, Color.white);
      if (theValue != null && theValue.length() > 0) {
        Color color = createColor(theValue);
        if (color != null) setRowBackground(-1, color);
      }
    }

    // Background for an entire row
    else if (theName.startsWith("rowbackground_")) {
      try {
        int row = Integer.parseInt(theName.substring(14));
        Color color = createColor(theValue);
        setRowBackground(row, color);
      } catch (NumberFormatException e) {
        System.out.println("Invalid row index: " + theName);
      }
    }

    // Foreground color of the component, black by default.
    else if (theName.equals("foreground")) {
      setForeground(Color.black);
      if (theValue != null && theValue.length() > 0) {
        Color color = createColor(theValue);
        if (color != null) setForeground(color);
      }
    }

    // Background color of the whole applet, not the rows of texts.
    else if (theName.equals("background")) {
      // The system control color is used when available, otherwise a fixed RGB value; a given
      // color overrides either.
      if (systemColorPresent)
        setBackground(SystemColor.control);
      else
        setBackground(new Color(0xD4D0C8));
      if (theValue != null && theValue.length() > 0) {
        Color color = createColor(theValue);
        if (color != null) setBackground(color);
      }
    }

    // Prefix symbol put in front of each cell in a given column.
    else if (theName.startsWith("prefix_")) {
      try {
        // 7 is the length of "prefix_".
        int column = Integer.parseInt(theName.substring(7));
        setPrefix(column, theValue);
      } catch (NumberFormatException e) {
        System.out.println("Invalid prefix column index: " + theName);
      }
    }

    // Postfix symbol put after each cell in a given column.
    else if (theName.startsWith("postfix_")) {
      try {
        // 8 is the length of "postfix_".
        int column = Integer.parseInt(theName.substring(8));
        setPostfix(column, theValue);
      } catch (NumberFormatException e) {
        System.out.println("Invalid prefix column index: " + theName);
      }
    }

    // Decimal count for a certain column.
    else if (theName.startsWith("decimalcount_")) {
      try {
        // 13 is the length of "decimalcount_". A null value makes parseInt throw
        // NumberFormatException.
        int column = Integer.parseInt(theName.substring(13));
        setDecimalCount(column, Integer.parseInt(theValue));
      } catch (StringIndexOutOfBoundsException e) {
        System.out.println("Invalid parameter name: " + theName);
      } catch (NumberFormatException e) {
        System.out.println("Invalid decimal count: " + theName + " " + theValue);
      } catch (IllegalArgumentException e) {
        System.out.println("Invalid column index: " + theName + " " + theValue);
      }
    }

    // Turns sorting off for all columns ("true") or for the listed columns.
    else if (theName.equals("sortingoff")) {
      if (theValue != null) theValue = theValue.toLowerCase();
      else theValue = "";
      // "true" disables sorting everywhere; otherwise sorting is re-enabled for all columns and
      // switched off only for the listed indexes.
      if (theValue.equals("true")) {
        for (int i = 0; i < sortingOn.length; i++) {
          sortingOn[i] = false;
        }
      } else {
        for (int i = 0; i < sortingOn.length; i++) {
          sortingOn[i] = true;
        }
        Long[] columns = getLongValues(theValue);
        if (columns != null) {
          for (int i = 0; i < columns.length; i++) {
            if (columns[i] != null) {
              int column = (int) columns[i].longValue();
              if (column >= 0 && column < sortingOn.length) {
                sortingOn[column] = false;
              }
            }
          }
        }
      }
    }

    // Indicates default sort order, either ascending or descending.
    else if (theName.equals("defaultsortorder")) {
      if (theValue != null && theValue.trim().length() > 0) {
        String[] sortOrders = getStringArray(theValue, ",");
        if (sortOrders != null) {
          for (int i = 0; i < sortOrders.length; i++) {
            // A prefix match, so "ascending" and "descending" also work; unmatched entries leave
            // that column's order unchanged.
            if (sortOrders[i] != null && sortOrders[i].trim().toLowerCase().startsWith("asc"))
              setDefaultSortOrder(i, SORT_ASCENDING);
            else if (sortOrders[i] != null && sortOrders[i].trim().toLowerCase().startsWith("desc"))
              setDefaultSortOrder(i, SORT_DESCENDING);
          }
        }
      }
    }

    // Column that should be sorted at startup.
    else if (theName.equals("sortedcolumn")) {
      // -1 means no initial sort and is kept when the value is empty or not a number.
      initiallySortedColumn = -1;
      if (theValue != null && theValue.trim().length() > 0) {
        try {
          initiallySortedColumn = Integer.parseInt(theValue);
        } catch (NumberFormatException e) {
          System.out.println("Invalid " + theName + " " + theValue);
        }
      }
    }

    // Indicates if the grid should be displayed.
    else if (theName.equals("gridon")) {
      boolean gridOn = (theValue != null && theValue.toLowerCase().equals("true"));
      setGridOn(gridOn);
    }

    // Color of the grid.
    else if (theName.equals("gridcolor")) {
      setGridColor(createColor(theValue));
    }

    // URLs. Examples: url_1=<address> where 1 is the column
    // or url_1_3=<address> where 1 is the column and 3 is the row
    else if (theName.startsWith("url_")) {
      if (theValue != null) {
        URL url = createURL(theValue);
        if (url != null) {
          try {
            // "url_1" gives column 1 with row -1 (the whole column); "url_1_3" gives column 1, row
            // 3.
            theName = theName.substring(4);
            int row = -1;
            int column = 0;
            int separator = theName.indexOf("_");
            if (separator > 0) {
              column = Integer.parseInt(theName.substring(0, separator));
              row = Integer.parseInt(theName.substring(separator + 1));
            } else
              column = Integer.parseInt(theName);
            addURL(column, row, url);
          } catch (NumberFormatException e) {
            System.out.println("Invalid URL index: " + theName + " " + theValue);
          } catch (StringIndexOutOfBoundsException e) {
            System.out.println("Invalid parameter name: " + theName + " " + theValue);
          }
        }
      }
    }

    // Color of an URL.
    else if (theName.equals("urlcolor")) {
      urlColor = createColor(theValue);
    }

    // Style of an URL - line or noline
    else if (theName.equals("urlstyle")) {
      urlStyle = URL_LINE;
      if (theValue != null && theValue.length() > 0) {
        theValue = theValue.toLowerCase();
        if (theValue.equals("line"))
          urlStyle = URL_LINE;
        else if (theValue.equals("noline"))
          urlStyle = URL_NOLINE;
      }
    }

    // HTML target of the URL. Examples: _self, _top, _blank, _parent, someFrameName
    else if (theName.equals("urltarget")) {
      // A null value restores "_self" as the default target.
      if (theValue != null)
        urlTargetList.put("default", theValue);
      else
        urlTargetList.put("default", "_self");
    }

    // HTML target of a particular URL. Examples: url_1=xxx, url_2=xxx, urltarget_1=_blank,
    // urltarget_2=_parent
    else if (theName.startsWith("urltarget_")) {
      // The key is the suffix, e.g. "2" for urltarget_2, matching the url_ suffix; a null value
      // only removes the entry.
      theName = theName.substring(10);
      urlTargetList.remove(theName);
      if (theValue != null) urlTargetList.put(theName, theValue);
    }

    // String that separates fields in other parameters, the default is a comma
    else if (theName.equals("fieldseparator")) {
      fieldSeparator = ",";
      // Only a single character is accepted; anything else falls back to a comma. Parameters split
      // on fieldSeparator (row_, header, filter) use the separator current at the moment they are
      // set.
      if (theValue != null && theValue.length() == 1) fieldSeparator = theValue;
    }

    // Locale for this component: language and country separated by a comma or space.
    else if (theName.equals("locale")) {
      if (theValue != null && theValue.length() > 0) {
        String language, country;
        // Commas and spaces both separate; a single token is used for both language and country:
        // "de" gives Locale("DE", "DE").
        StringTokenizer tokens = new StringTokenizer(theValue, ", ");
        language = tokens.nextToken();
        country = language;
        if (tokens.hasMoreElements()) country = tokens.nextToken();
        setLocale(new Locale(language.toUpperCase(), country.toUpperCase()));
      } else
        setLocale(null);
    }

    // This is the date format.
    else if (theName.startsWith("dateformat_")) {
      try {
        int column = Integer.parseInt(theName.substring(11));
        if (column >= 0 && column < getColumnCount()) {
          if (theValue != null && theValue.length() > 0) {
            // An existing formatter for the column is reused with the new pattern; otherwise a new
            // one is made.
            SimpleDateFormat formatter = (SimpleDateFormat) dateFormatter.elementAt(column);
            if (formatter != null)
              formatter.applyPattern(theValue);
            else
              formatter = new SimpleDateFormat(theValue);
            try {
              // do a test with the formatter to see if it works
              formatter.format(new Date());
              setDateFormatter(column, formatter);
            } catch (IllegalArgumentException e) {
              System.out.println("Invalid " + theName + " " + theValue);
              setDateFormatter(column, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
            }
          } else
            setDateFormatter(column, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
        }
      } catch (NumberFormatException nfe) {
        System.out.println("Invalid column index: " + theName + " " + theValue);
      } catch (StringIndexOutOfBoundsException e) {
        System.out.println("No column index: " + theName + " " + theValue);
      }
    }

    // Input format for the date parser.
    else if (theName.startsWith("dateformatinput_")) {
      try {
        int column = Integer.parseInt(theName.substring(16));
        if (column >= 0 && column < getColumnCount()) {
          if (theValue != null && theValue.length() > 0) {
            // The vector is padded with nulls so setElementAt can reach this column.
            if (column >= dateParserPattern.size())
              dateParserPattern.setSize(column + 1);
            dateParserPattern.setElementAt(theValue, column);
          } else
            dateParserPattern.setElementAt(defaultDatePattern, column);
        }
      } catch (NumberFormatException nfe) {
        System.out.println("Invalid column index: " + theName + " " + theValue);
      } catch (StringIndexOutOfBoundsException e) {
        System.out.println("No column index: " + theName + " " + theValue);
      }
    }

    // Locale of the date parser: language and country separated by a comma or space.
    else if (theName.equals("dateformatinputlocale")) {
      if (theValue != null && theValue.length() > 0) {
        String language, country;
        StringTokenizer tokens = new StringTokenizer(theValue, ", ");
        // A value holding only separators leaves the input locale unchanged.
        if (tokens.hasMoreTokens()) {
          language = tokens.nextToken();
          country = language;
          if (tokens.hasMoreElements()) country = tokens.nextToken();
          dateFormatInputLocale = new Locale(language.toUpperCase(), country.toUpperCase());
        }
      } else
        dateFormatInputLocale = null;
      // The parser is rebuilt with its current pattern so only the locale changes; without an
      // input locale it follows the component locale.
      if (dateFormatInputLocale != null)
        dateParser = new SimpleDateFormat(dateParser.toPattern(), dateFormatInputLocale);
      else
        dateParser = new SimpleDateFormat(dateParser.toPattern(), getLocale());
      // Non-lenient parsing rejects out-of-range dates instead of rolling them over. The default
      // pattern is refreshed so dateformatinput_ columns later reset with an empty value pick up
      // this locale's pattern.
      dateParser.setLenient(false);
      defaultDatePattern = dateParser.toPattern();
    }

    // This is the general font.
    else if (theName.equals("font")) {
      // Missing parts of the font description fall back to DEFAULT_FONT's name, style and size.
      setFont(createFont(theValue, DEFAULT_FONT.getName(), DEFAULT_FONT.getStyle(), DEFAULT_FONT.getSize()));
    }

    // This is the font for a part, like headerfont.
    else if (theName.endsWith("font")) {
      setFont(theName, createFont(theValue, DEFAULT_FONT.getName(), DEFAULT_FONT.getStyle(), DEFAULT_FONT.getSize()));
    }

    // This is the font color for a part, like headerfontcolor.
    else if (theName.endsWith("fontcolor")) {
      setFontColor(theName, createColor(theValue));
    }

    // Alternate row background: color, row count and start.
    else if (theName.equals("alternaterowbackground")) {
      // Cleared first, so an empty or unusable value turns the alternate background off.
      setAlternateRowBackground(null, -1, -1);

      if (theValue != null && theValue.length() > 0) {
        StringTokenizer tokens = new StringTokenizer(theValue, ", ");
        String color = null;
        int rows = -1, start = -1;
        if (tokens.hasMoreTokens()) color = tokens.nextToken();
        if (tokens.hasMoreTokens()) {
          try {
            // A single count also becomes the start: "c,2" gives rows 2, start 2, while "c,2,0"
            // gives rows 2, start 0.
            rows = start = Integer.parseInt(tokens.nextToken().trim());
          } catch (NumberFormatException e) {
            System.out.println("Invalid count: " + theName + " " + theValue);
          }
        }
        if (tokens.hasMoreTokens()) {
          try {
            start = Integer.parseInt(tokens.nextToken().trim());
          } catch (NumberFormatException e) {
            System.out.println("Invalid start: " + theName + " " + theValue);
          }
        }
        setAlternateRowBackground(createColor(color), rows, start);
      }
    }

    // Reads image for one column.
    else if (theName.startsWith("image_")) {
      try {
        int column = Integer.parseInt(theName.substring(6));
        if (column >= 0 && column < getColumnCount()) {
          if (theValue != null && theValue.length() > 0) {
            Image img = getImage(getDocumentBase(), theValue);
            // waitForAll blocks until the image has loaded or failed; interruption is reported
            // below. Row -1 applies the image to the whole column.
            MediaTracker mediaTracker = new MediaTracker(this);
            mediaTracker.addImage(img, 0);
            mediaTracker.waitForAll();
            if (img != null) setImage(column, -1, img);
          } else
            setImage(column, -1, null);
        }
      } catch (NumberFormatException nfe) {
        System.out.println("Invalid column index: " + theName + " " + theValue);
      } catch (StringIndexOutOfBoundsException e) {
        System.out.println("No column index: " + theName + " " + theValue);
      } catch (SecurityException se) {
        System.out.println("Security exception, could not load image: " + theValue);
      } catch (InterruptedException se) {
        System.out.println("MediaTracker failure, could not load image: " + theValue);
      } catch (NullPointerException e) {
        System.out.println("Error loading image: " + theValue);
      }
    }

    // Reads image for one cell: cellimage_row_column.
    else if (theName.startsWith("cellimage_")) {
      try {
        theName = theName.substring(10);
        // The order here is row then column, the reverse of url_1_3 (column then row) and of the
        // setImage arguments (column, row): "cellimage_2_5" sets row 2, column 5.
        int row = -1, column = -1, separator = theName.indexOf("_");
        if (separator > 0) {
          row = Integer.parseInt(theName.substring(0, separator));
          column = Integer.parseInt(theName.substring(separator + 1));
        }
        // A name without a separator, or with a leading one, leaves row or column at -1 and the
        // parameter is dropped without a message.
        if (row >= 0 && column >= 0) {
          if (theValue != null && theValue.length() > 0) {
            Image img = getImage(getDocumentBase(), theValue);
            MediaTracker mediaTracker = new MediaTracker(this);
            mediaTracker.addImage(img, 0);
            mediaTracker.waitForAll();
            if (img != null) setImage(column, row, img);
          } else
            setImage(column, row, null);
        }
      } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
        System.out.println("Invalid row and column index: " + theName + " " + theValue);
      } catch (InterruptedException e) {
        System.out.println("Error with media tracker, could not read image: " + theName + " " + theValue);
      } catch (NullPointerException e) {
        System.out.println("Error loading image: " + theValue);
      }
    }

    // URL of the data.
    else if (theName.equals("data")) {
      dataURL = theValue;
    }

    // Every call repaints, including calls with names that match no branch.
    autoRepaint();
  }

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
			if(columnType[columnIndex] == COLUMN_NUMBER || columnType[columnIndex] == COLUMN_CURRENCY) {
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
					int columnType = COLUMN_NUMBER;
					if(i < this.columnType.length) columnType = this.columnType[i];
					String rowCompareValue = null;
					// Text is only built for types 0, 3 and 4, for a non-numeric filter value, or
					// when rowIndex is -1. Otherwise rowCompareValue stays null, and the text-only
					// include, start and end checks then never reject the row. Only the row side is
					// lowercased; the filter value is compared as stored.
					if(columnType == COLUMN_TEXT || columnType == COLUMN_DATE ||
						columnType == COLUMN_IP || Double.isNaN(filterNumbers[i]) || rowIndex == -1) {
						if(row[i] instanceof String) rowCompareValue = ((String) row[i]).toLowerCase();
						else if(row[i] instanceof Date) rowCompareValue = getDateString((Date) row[i], i).toLowerCase();
					}
					String filterValueCompareValue = filterValues[i];
					switch(filterCheck[i]) {
						case FILTER_EQUALS:
							// Equality is exact double comparison only for types 1 and 2 with a
							// numeric filter and a real row index. Everything else compares text,
							// and a row with no text passes.
							if(Double.isNaN(filterNumbers[i]) || rowIndex < 0 || (columnType != COLUMN_NUMBER && columnType != COLUMN_CURRENCY)) {
								if(rowCompareValue != null && rowCompareValue.equals(filterValueCompareValue) == false) return false;
							} else {
								if(numericalData[rowIndex][i] != filterNumbers[i]) return false;
							}
							break;
						case FILTER_INCLUDES:
							if(rowCompareValue != null && rowCompareValue.indexOf(filterValueCompareValue) == -1) return false;
							break;
						case FILTER_STARTS_WITH:
							if(rowCompareValue != null && rowCompareValue.startsWith(filterValueCompareValue) == false) return false;
							break;
						case FILTER_ENDS_WITH:
							if(rowCompareValue != null && rowCompareValue.endsWith(filterValueCompareValue) == false) return false;
							break;
						case FILTER_NOT_EQUAL:
							if(Double.isNaN(filterNumbers[i]) || rowIndex < 0 || (columnType != COLUMN_NUMBER && columnType != COLUMN_CURRENCY)) {
								if(rowCompareValue != null && rowCompareValue.equals(filterValueCompareValue) == true) return false;
							} else {
								if(numericalData[rowIndex][i] == filterNumbers[i]) return false;
							}
							break;
						// FILTER_LARGER keeps rows greater than the filter value. Type 0 compares text,
						// type 4 compares numbers when it can and text otherwise, and type 3 is
						// never range-filtered. Other types need a numeric filter, or every row is
						// rejected.
						case FILTER_LARGER:
							if(columnType == COLUMN_TEXT) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) <= 0) return false;
							} else if(columnType == COLUMN_IP) {
								// For type 4 in text mode, a row with no text is rejected, unlike
								// type 0.
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) <= 0) return false;
								} else {
									if(numericalData[rowIndex][i] <= filterNumbers[i]) return false;
								}
							} else if(columnType != COLUMN_DATE) {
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
						// FILTER_LARGER_EQUAL keeps rows greater than or equal to the filter value,
						// with the same type rules as FILTER_LARGER.
						case FILTER_LARGER_EQUAL:
							if(columnType == COLUMN_TEXT) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) < 0) return false;
							} else if(columnType == COLUMN_IP) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) < 0) return false;
								} else {
									if(numericalData[rowIndex][i] < filterNumbers[i]) return false;
								}
							} else if(columnType != COLUMN_DATE) {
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
						// FILTER_LESS keeps rows less than the filter value.
						case FILTER_LESS:
							if(columnType == COLUMN_TEXT) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) >= 0) return false;
							} else if(columnType == COLUMN_IP) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) >= 0) return false;
								} else {
									if(numericalData[rowIndex][i] >= filterNumbers[i]) return false;
								}
							} else if(columnType != COLUMN_DATE) {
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
						// FILTER_LESS_EQUAL keeps rows less than or equal to the filter value.
						case FILTER_LESS_EQUAL:
							if(columnType == COLUMN_TEXT) {
								if(rowCompareValue != null && rowCompareValue.compareTo(filterValueCompareValue) > 0) return false;
							} else if(columnType == COLUMN_IP) {
								if(Double.isNaN(filterNumbers[i]) || rowIndex < 0) {
									if(rowCompareValue == null) return false;
									if(rowCompareValue.compareTo(filterValueCompareValue) > 0) return false;
								} else {
									if(numericalData[rowIndex][i] > filterNumbers[i]) return false;
								}
							} else if(columnType != COLUMN_DATE) {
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
						// Clicking the column already sorted flips the order between descending and
						// ascending. A different column starts in its default order.
						if(sortOrder[selectedHeader] == SORT_DESCENDING) {
							sortColumn(selectedHeader, SORT_ASCENDING);
						} else {
							sortColumn(selectedHeader, SORT_DESCENDING);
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
		// subtract the filter bar at the bottom
		if(isFilterBarOn() && getFilterBarPosition() == BOTTOM) rowSpaceHeight -= getFilterHeight();
		// subtract total row
		if(isTotalRowOn(-1)) rowSpaceHeight -= getTotalRowHeight();
		int retRows = 0;
		int height = 0;
		int rowIndex = this.firstRow;
		// the position where the rows start
		int topOfTable = headerHeight + 2 + 1;
		// a filter bar at the top moves the rows down
		if(isFilterBarOn() && getFilterBarPosition() == TOP) topOfTable += getFilterHeight();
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
			if(rowIndex < displayListCount) {
				currentHeight = this.rowHeight[displayList[rowIndex]];
			}
			height += currentHeight;
			rowIndex++;
		}
		return retRows;
	}

	int getFilterHeight() {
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
				startScrollerThread(THREAD_SCROLL_UP_BUTTON);
			}
		} else if(y > bottomScrollerPos - downButtonHeight && y < bottomScrollerPos) {
			// mouse pushed on down button
			downButtonPushed = true;
			if(displayListCount - firstRow > maxDisplayRowCount) {
				firstRow++;
				vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
				startScrollerThread(THREAD_SCROLL_DOWN_BUTTON);
			}
		} else if(y < vSliderPos && y >= vScrollerTop + upButtonHeight) {
			// mouse pushed on space above slider
			aboveSliderPushed = true;
			// Paging moves by one screen of rows, clamped so firstRow never goes below 0.
			firstRow -= maxDisplayRowCount;
			firstRow = Math.max(firstRow, 0);
			vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
			scrollByPageToY = y;
			startScrollerThread(THREAD_JUMP_UP_BUTTON);
		} else if(y >= vSliderPos + vSliderSize && y < vScrollerTop + upButtonHeight + vSliderSpace + 1) {
			// mouse pushed on space below slider
			belowSliderPushed = true;
			firstRow += maxDisplayRowCount;
			// Clamped so the last page ends at the last displayed row.
			firstRow = Math.min(firstRow, displayListCount - maxDisplayRowCount);
			vSliderPos = vScrollerTop + 1 + 15 + (int) Math.round((firstRow / (double) (displayListCount - maxDisplayRowCount)) * (vSliderSpace - vSliderSize - 2));
			scrollByPageToY = y;
			startScrollerThread(THREAD_JUMP_DOWN_BUTTON);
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

		Dimension size = getSize();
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

			// Align the text
			switch (columnAlignment[column]) {
			case ALIGN_LEFT:
				left += 3;
				break;
			case ALIGN_CENTER:
				// The text is centred but never starts closer than 3 px to the left border.
				// Example: left 100, colwidth 80, width 20 gives 100 + 40 - 10 = 130.
				left = Math.max(left + colwidth / 2 - width / 2, left + 3);
				break;
			case ALIGN_RIGHT:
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
			g.setClip(left, 0, colwidth - 6, size.height);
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
	 * Sets the selection mode to SELECT_NONE, SELECT_SINGLE or SELECT_MULTIPLE.
	 * 
	 * @param selectionMode An integer representing the selection mode
	 * @exception IllegalArgumentException If the mode is none of these.
	 */
	public void setSelectionMode(int selectionMode) {
		// An invalid mode throws and leaves the current mode unchanged.
		if (selectionMode != SELECT_NONE && selectionMode != SELECT_SINGLE
				&& selectionMode != SELECT_MULTIPLE) {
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

		int direction = LARGER;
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
				int colType = COLUMN_NUMBER; // Column type used when the column is out of range
				if (column >= 0 && column < columnType.length) {
					colType = columnType[column];
				}
				// From left bound, find an element >= pivot
				while (left < end && compare(rowNumbers[left], pivot, column, colType) == LESS) {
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
				filterCheck[filterColumn] = FILTER_LESS_EQUAL;
			} else if (constraint.endsWith("<=")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = FILTER_LESS_EQUAL;
			}
			// >=
			else if (constraint.startsWith(">=")) {
				filterValues[filterColumn] = constraint.substring(2);
				filterCheck[filterColumn] = FILTER_LARGER_EQUAL;
			} else if (constraint.endsWith(">=")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = FILTER_LARGER_EQUAL;
			}
			// <>
			else if (constraint.startsWith("<>")) {
				filterValues[filterColumn] = constraint.substring(2);
				filterCheck[filterColumn] = FILTER_NOT_EQUAL;
			} else if (constraint.endsWith("<>")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 2);
				filterCheck[filterColumn] = FILTER_NOT_EQUAL;
			}
			// <
			else if (constraint.startsWith("<")) {
				filterValues[filterColumn] = constraint.substring(1);
				filterCheck[filterColumn] = FILTER_LESS;
			} else if (constraint.endsWith("<")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 1);
				filterCheck[filterColumn] = FILTER_LESS;
			}
			// >
			else if (constraint.startsWith(">")) {
				filterValues[filterColumn] = constraint.substring(1);
				filterCheck[filterColumn] = FILTER_LARGER;
			} else if (constraint.endsWith(">")) {
				filterValues[filterColumn] = constraint.substring(0, constraint.length() - 1);
				filterCheck[filterColumn] = FILTER_LARGER;

				// Wildcard matching
			} else {
				// With no wildcard configured, the whole text is the value. Columns of type 1 or 2
				// get FILTER_EQUALS and all other columns get FILTER_INCLUDES.
				if (filterWildCard == null || filterWildCard.trim().length() <= 0) {
					filterValues[filterColumn] = constraint;
					if (filterColumn < columnType.length
							&& (columnType[filterColumn] == COLUMN_NUMBER || columnType[filterColumn] == COLUMN_CURRENCY)) {
						filterCheck[filterColumn] = FILTER_EQUALS;
					}
					else {
						filterCheck[filterColumn] = FILTER_INCLUDES;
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
					filterCheck[filterColumn] = FILTER_INCLUDES;
				}
				// abc*
				else if (constraint.endsWith(filterWildCard)) {
					filterValues[filterColumn] = constraint.substring(0, constraint.length() - filterWildCard.length());
					filterCheck[filterColumn] = FILTER_STARTS_WITH;
				}
				// *abc
				else if (constraint.startsWith(filterWildCard)) {
					filterValues[filterColumn] = constraint.substring(filterWildCard.length());
					filterCheck[filterColumn] = FILTER_ENDS_WITH;
				}
				// No wildcard at either end: abc or abc*de
				else {
					filterValues[filterColumn] = constraint;
					filterCheck[filterColumn] = FILTER_EQUALS;
				}
			} // END wildcard matching
		}
		// Cell data contains nonstring value
		if (filterValues[filterColumn] != null && filterValues[filterColumn].length() > 0
				&& filterColumn < filterNumbers.length && filterColumn < columnType.length) {
			if (columnType[filterColumn] == COLUMN_NUMBER || columnType[filterColumn] == COLUMN_CURRENCY) {
				try {
					filterNumbers[filterColumn] = (new Double(filterValues[filterColumn])).doubleValue();
				} catch (NumberFormatException e) {
					// This bit pattern is a NaN under IEEE 754, and every ordered or equality
					// comparison with NaN is false. An unparsable number therefore matches no
					// numeric comparison, where 0 would have matched real zeros.
					filterNumbers[filterColumn] = Double.longBitsToDouble(0xfff8000000000000L);
				}
			} else if (columnType[filterColumn] == COLUMN_IP) {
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
