package com.bridalix.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.SystemColor;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a sortable, mutable table gui component.
 */
public class Table extends Applet implements Runnable {

  /**
   * Which columns have filters turned on.
   */
  private boolean[] filterOn;

  /**
   * Background color of header labels.
   */
  private Color[] headerBackground;

  /**
   * Indicates if we should show line with totals.
   */
  private boolean[] totalRowOn;

  /**
   * True if sorting is allowed.
   */
  private boolean[] sortingOn;

  /**
   * HTML targets of the URLs, keyed by "default" or the parameter suffix.
   */
  private Hashtable urlTargetList;

  /**
   * Color of the URLs.
   */
  private Color urlColor;

  /**
   * Style of the URLs: 0 = line, 1 = no line.
   */
  private int urlStyle;

  /**
   * String that separates fields in a String.
   */
  private String fieldSeparator;

  /**
   * URL of the data.
   */
  private String dataURL;

  /**
   * Formatters for dates.
   */
  private Vector dateFormatter;

  /**
   * Input patterns for dates. Vector of String objects.
   */
  private Vector dateParserPattern;

  /**
   * Use this date parser.
   */
  private SimpleDateFormat dateParser;

  /**
   * Default pattern of the date parser based on the locale.
   */
  private String defaultDatePattern;

  /**
   * Locale used by the date parser.
   */
  private Locale dateFormatInputLocale;

  /**
   * Labels for mouseover tooltips. Hashtable of String objects keyed by parameter name.
   */
  private Hashtable tooltipLabels;

  /**
   * Delays for mouseover tooltips. Hashtable of Integer objects keyed by parameter name.
   */
  private Hashtable tooltipDelays;

  /**
   * Background color of the tooltips.
   */
  private Color tooltipBackground;

  /**
   * Column that should be sorted on startup.
   */
  private int initiallySortedColumn;

  /**
   * Tells us if we need to precache the labels before drawing.
   */
  private boolean labelCacheOn;

  /**
   * True if system colors are available.
   */
  private boolean systemColorPresent;

  private static final Font DEFAULT_FONT;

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
          // column type 3 is date
          if (getColumnType(c) == 3) {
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
            int width = 100;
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

    // Position of the filter bar: 1 for "top", otherwise 0.
    else if (theName.equals("filterbarposition")) {
      int position = 0;
      if (theValue != null && theValue.toLowerCase().equals("top")) position = 1;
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

    // Selection mode: 0 = none, 1 = single, 2 = multiple.
    else if (theName.equals("selectionmode")) {
      // Reset to none first, so an unrecognized value leaves selection off.
      setSelectionMode(0);
      if (theValue != null && theValue.length() > 0) {
        if (theValue.toLowerCase().equals("single"))
          setSelectionMode(1);
        else if (theValue.toLowerCase().equals("multiple"))
          setSelectionMode(2);
      }
    }

    // Text alignment of each column: left (0, the default), center (1) or right (2).
    else if (theName.equals("columnalignment")) {
      int cc = getColumnCount();
      if (theValue != null && theValue.length() > 0) {
        String[] alignments = getStringArray(theValue, ",");
        for (int c = 0; c < cc; c++) {
          setColumnAlignment(c, 0);
          if (c < alignments.length && alignments[c] != null) {
            if (alignments[c].trim().equalsIgnoreCase("center"))
              setColumnAlignment(c, 1);
            else if (alignments[c].trim().equalsIgnoreCase("right"))
              setColumnAlignment(c, 2);
          }
        }
      } else
        for (int c = 0; c < cc; c++)
          setColumnAlignment(c, 0);
    }

    // Type of each column: string (0, the default), number (1), currency (2), date (3) or ip (4).
    else if (theName.equals("columntype")) {
      int cc = getColumnCount();
      for (int c = 0; c < cc; c++)
        setColumnType(c, 0);
      if (theValue != null && theValue.length() > 0) {
        String[] types = getStringArray(theValue, ",");
        for (int c = 0; c < cc; c++) {
          if (c < types.length && types[c] != null) {
            if (types[c].trim().equalsIgnoreCase("number"))
              setColumnType(c, 1);
            else if (types[c].trim().equalsIgnoreCase("currency"))
              setColumnType(c, 2);
            else if (types[c].trim().equalsIgnoreCase("date"))
              setColumnType(c, 3);
            else if (types[c].trim().equalsIgnoreCase("ip"))
              setColumnType(c, 4);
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

    // Indicates default sort order, either ascending (0) or descending (1).
    else if (theName.equals("defaultsortorder")) {
      if (theValue != null && theValue.trim().length() > 0) {
        String[] sortOrders = getStringArray(theValue, ",");
        if (sortOrders != null) {
          for (int i = 0; i < sortOrders.length; i++) {
            // A prefix match, so "ascending" and "descending" also work; unmatched entries leave
            // that column's order unchanged.
            if (sortOrders[i] != null && sortOrders[i].trim().toLowerCase().startsWith("asc"))
              setDefaultSortOrder(i, 0);
            else if (sortOrders[i] != null && sortOrders[i].trim().toLowerCase().startsWith("desc"))
              setDefaultSortOrder(i, 1);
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

    // Style of an URL - line (0) or noline (1)
    else if (theName.equals("urlstyle")) {
      urlStyle = 0;
      if (theValue != null && theValue.length() > 0) {
        theValue = theValue.toLowerCase();
        if (theValue.equals("line"))
          urlStyle = 0;
        else if (theValue.equals("noline"))
          urlStyle = 1;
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

}
