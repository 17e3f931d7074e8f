/*
 * Wraps a chart component in an applet and configures it from string parameters read from the
 * page, from an optional properties file named by the data parameter, or from a parent applet.
 * init resets state and creates overlay charts. Each overlay is a nested ChartApplet that reads
 * prefixed parameters through this one. init then gathers parameters into a Hashtable with
 * loadURLParameters and loadParameters and hands the table to setParameters, which applies series
 * and sample counts first, then every other entry through the setParameter dispatcher, then the
 * range entries. Chart selections resolve a sample to a URL and target, from the most specific key
 * to the most generic, and open it on a quick repeated selection or, in single-click mode, on
 * every selection; start and stop manage a thread that repaints the chart at a fixed interval.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <code>ChartApplet</code> is the abstract base class for the chart applet implementations.
 * Subclasses create the chart, which is then configured from applet parameters.
 * Applet parameter names are <i>not</i> case sensitive.
 */
public abstract class ChartApplet extends Applet implements Runnable, ItemListener, MouseMotionListener {
    /**
     * Names that loadParameters looks up on the page, each lowercased first; any value found that
     * is non-blank, or a lone tab, is stored in the table under its lowercase name.
     */
    private String[] parameters_all = { "seriescount", "samplevalues", "charttitle", "samplecolors", "legendcolors", "valuelabelson", "legendon", "labeldelimiter", "samplelabels", "serieslabels", "samplelabelcolors", "serieslabelcolors", "legendposition", "automaticrefreshtime", "background", "foreground", "chartbackground", "chartforeground", "titlefont", "font", "legendfont", "3dmodeon", "3ddepth", "legendlabels", "graphinsets", "gridadjustmenton", "rangedecimalcount", "rangedecimalcount_2", "valuelineson", "maxvaluelineCount", "sampleaxisrange", "defaultgridlineson", "gridlines", "gridlinescolor", "defaultgridlinescolor", "gridlinecolors", "valuelinescolor", "rangelabelsoff", "rangelabelsoff_2", "rangelabelfont", "rangelabelprefix", "rangelabelprefix_2", "rangelabelpostfix", "rangelabelpostfix_2", "sampleaxislabel", "rangeaxislabel", "rangeaxislabel_2", "sampleaxislabelfont", "rangeaxislabelfont", "visiblesamples", "rangeaxislabelangle", "rangeaxislabelangle_2", "sampleaxislabelangle", "valuelabelangle", "barlabelangle", "samplelabelangle", "rangeposition", "rangeposition_2", "rangeon", "rangeon_2", "rangeadjusterposition", "rangeadjusterposition_2", "rangeadjusted_1", "rangeadjusted_2", "rangecolor", "rangecolor_2", "sampledecimalcount", "valuelabelprefix", "valuelabelpostfix", "printasbitmap", "floatinglabelfont", "floatingonlegendoff", "urltarget", "samplescrolleron", "rangestep", "rangestep_2", "range", "range_2", "lowerrange", "lowerrange_2", "rangeadjusteron", "rangeadjusteron_2", "doublebufferingoff", "samplelabelselectioncolor", "singleclickurlon" };
    /**
     * Per-series name prefixes; loadParameters appends each series index from 0 up to
     * seriesCountRead - 1, so with two series "samplevalues_" yields lookups of samplevalues_0 and
     * samplevalues_1.
     */
    private String[] parameters_series = { "samplevalues_", "valuelabelprefix_", "valuelabelpostfix_", "seriesrange_", "valuelabelson_", "sampledecimalcount_" };
    /**
     * Range entries that setParameters holds back and applies after all other parameters, in this
     * order, so rangestep values are already in rangeStep when range and lowerrange fall back to
     * them; entries missing from the table are still applied with a null value, which restores
     * their defaults.
     */
    private String[] parameters_range = { "rangestep", "rangestep_2", "range", "range_2", "lowerrange", "lowerrange_2", "rangeadjusteron", "rangeadjusteron_2" };

    /**
     * Replaced by a new chart from createChart when a chartClass parameter is present in init or a
     * chartclass entry in setParameters.
     */
    public Chart theChart;
    /**
     * Separator used by getStringValues for label lists and by the targetvalueline parser;
     * setParameter and reset restore it to a comma.
     */
    protected String labelDelimiter = ",";
    /**
     * When set, getParameter, getAppletContext and getDocumentBase all delegate to this applet;
     * overlay charts get their owning ChartApplet here.
     */
    private Applet parentApplet;
    /**
     * Overlay applets keyed by their lowercase parameter name, such as "overlay" or "overlay1";
     * setParameter never recreates an existing key.
     */
    private Hashtable overlayCharts;
    /**
     * Thread started by start and stopped and cleared by stop.
     */
    private Thread refreshThread;
    private Hashtable targets; // target series names by target value line parameter
    /**
     * Shared cursors for mouseMoved: the hand marks a sample that has a URL, the default arrow
     * everything else.
     */
    private static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    private static Cursor POINT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * Sample and series counts found by loadParameters; they bound the loops that look up
     * per-series, per-sample and URL parameters.
     */
    protected int sampleCountRead;
    protected int seriesCountRead;
    /**
     * Prepended to every name in getParameter; overlays use prefixes like "overlay1_" so their
     * parameters live among the parent's parameters.
     */
    private String parameterPrefix;
    /**
     * Index 0 belongs to the first range and index 1 to the second; when a step is set, its
     * absolute value is stored.
     */
    private double[] rangeStep; //-1 don't active range step
    /**
     * run rereads this on each pass, so a change takes effect after the current sleep; values set
     * by setParameter are at least 100.
     */
    private int automaticRefreshTime; // in milliseconds, the time interval for automatics refreshes of the chart graphics
    /**
     * Keys are lowercase names such as url, url_1 or url_1_3, looked up by getSampleURL.
     */
    private Hashtable urlList; //sample links, "url" is the default link for every sample
    /**
     * Keys mirror urlList with the urltarget name; the generic "urltarget" key is restored to
     * "_self" whenever it would be blank, so the final lookup in itemStateChanged always finds a
     * target.
     */
    private Hashtable urlTargetList; // target for urlList
    /**
     * When true, every selection opens the sample's URL, not only a repeated quick selection.
     */
    private boolean singleClickURLOn;
    /**
     * Sample index, series and time of the latest selection; itemStateChanged compares a new
     * selection with them to detect a double click, and -1 means nothing selected yet.
     */
    private int lastSelectedSample;
    private int lastSelectedSeries;
    private long lastSelectedTime;
    private static final int DOUBLE_CLICK_TIME = 350; // in millisec.
    /**
     * True once a sample count was given explicitly; afterwards samplevalues lists no longer
     * enlarge the chart's sample count and extra values are dropped.
     */
    private boolean sampleCountSet;

    /** Fulfills the requirement 'stop' in the Applet life cycle.
     */
    public void stop() {
        // Clearing the field lets the next start create a new thread.
        if (refreshThread != null) {
            refreshThread.stop();
            refreshThread = null;
        }
    }
    /**
     * Returns an array of colors specified by a list of color values.
     *
     * @param s The list of colors.
     */
    protected Color[] getColorValues(String s) {
        // Each comma-separated token becomes one entry through createColor, so the result length
        // equals the token count and an unrecognized token leaves null at its position. Because
        // the list is split on commas first, entries must be color names or #rrggbb values; for
        // example "red,#00ff00,foo" gives red, pure green and null. A null string returns null.
        Color[] cs = null;
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, ",");
            cs = new Color[st.countTokens()];
            for (int i=0;i < cs.length;i++) {
                if (st.hasMoreTokens()) {
                    cs[i] = createColor(st.nextToken().trim());
                }
            }
        }
        return cs;
    }

    private URL getSampleURL(int seriesCount, int series, int index) {
        // Lookup goes from most to least specific: url_SERIES_INDEX, then a series-wide or
        // sample-wide key, then the plain url default. For example, with 2 series, series 1 and
        // index 3, it tries url_1_3, url_1 and url; with a single series it tries url_0_3, url_3
        // and url.
        if (urlList == null) return null;
        String s = createURLParam("url", series, index);
        URL url = (URL)urlList.get(s);
        if (url == null) { // one url for all series index
            // With several series the generic key is per series; with one series it is per sample
            // index, matching the url_N parameters loadParameters reads.
            if (seriesCount > 1) {
                s = createURLParam("url", series, -1);
            } else {
                s = createURLParam("url", -1, index);
            }
            url = (URL)urlList.get(s);
        }
        if (url == null) {
            url = (URL)urlList.get(createURLParam("url", -1, -1));
        }
        return url;
    }
    /**
     * Implements <code>ItemListener</code>
     *
     * @param ie The ItemEvent
     */
    public void itemStateChanged(ItemEvent ie) {
        // The event item is the selected sample and the source is the chart that fired it;
        // deselection events return at once, so only new selections count.
        ChartSample cs = (ChartSample)ie.getItem();
        Chart qc = (Chart)ie.getSource();
        boolean doubleClick = false;
        if (ie.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        if (cs != null && qc != null) {
            int seriesCount = qc.getSeriesCount();
            int index = cs.getIndex();
            int series = cs.getSeries();
            long selectTime = System.currentTimeMillis();
            // the same sample item was selected again
            boolean openUrl = index == lastSelectedSample && series == lastSelectedSeries;
            // A double click is the same sample and series selected again within
            // DOUBLE_CLICK_TIME; for example selections at 1000 ms and 1200 ms differ by 200,
            // which is under 350, so the URL opens.
            doubleClick = (openUrl && ((selectTime - lastSelectedTime) < DOUBLE_CLICK_TIME));
            // In single-click mode the URL opens on every selection, double click or not.
            openUrl = singleClickURLOn || doubleClick;
            if (openUrl) {
                URL url = getSampleURL(seriesCount, series, index);
                if (url != null) {
                    // look up url target
                    String targetStr = createURLParam("urltarget", series, index);
                    // Target lookup follows the same order as getSampleURL:
                    // urltarget_SERIES_INDEX, then per series or per sample, then the generic
                    // urltarget.
                    String target = (String)urlTargetList.get(targetStr);
                    if (target == null) {
                        // look for generic targets (equal for all series or samples)
                        if (seriesCount > 1) {
                            targetStr = createURLParam("urltarget", series, -1);
                        } else {
                            targetStr = createURLParam("urltarget", -1, index);
                        }
                        target = (String)urlTargetList.get(targetStr);
                    }
                    // finally, look for most generic target
                    if (target == null) {
                        // reset and the constructor store "_self" under this key and setParameter
                        // only ever replaces it, so this lookup always returns a target.
                        target = (String)urlTargetList.get("urltarget");
                    }
                    // show url document
                    try {
                        // getAppletContext delegates to a parent applet when one is set; without
                        // an applet stub, as outside a browser, the call throws
                        // NullPointerException, which is caught and reported.
                        AppletContext a = getAppletContext();
                        if (a != null) {
                            a.showDocument(url, target);
                        }
                    } catch (NullPointerException e) {
                        System.out.println("Not an applet, could not open url " + url);
                    }
                }
            }
            // The selection is recorded on every selection event, so a third quick selection of
            // the same sample again counts as a double click.
            lastSelectedSample = index;
            lastSelectedSeries = series;
            lastSelectedTime = selectTime;
        }
    }
    static String convertLineBreaks(String text) {
        // Replaces each two-character sequence of a backslash followed by n with a real newline,
        // so parameter text can carry line breaks; the characters A, backslash, n, B become A,
        // newline, B. A backslash not followed by n is copied unchanged. The output can only
        // shrink, so a buffer the size of the input is enough. Null yields null.
        if (text == null) return null;
        char[] c = text.toCharArray();
        char[] newC = new char[c.length];
        int nc = 0;
        for (int i=0;i < c.length;i++) {
            if (i < c.length -1 && c[i] == '\\' && c[i+1] == 'n') {
                newC[nc++] = '\n';
                i++;
            } else {
                newC[nc++] = c[i];
            }
        }
        return new String(newC, 0, nc);
    }

    /**
     * Sets the applet to which this ChartApplet is a sub-applet of.
     * The <code>ChartApplet</code> uses the same <code>AppletContext</code> as its
     * parent applet.
     *
     * @param a The parent applet.
     */
    public void setParentApplet(Applet a) {
        // An applet cannot be its own parent, otherwise getParameter and getAppletContext would
        // call themselves without end.
        if (a == this) a = null;
        parentApplet = a;
    }
    /**
     * Creates a color from color name or color string value.
     *
     * @param c The color name or color string value.
     */
    public static Color createColor(String c) {
        // Accepts three forms: an RGB triple such as "255, 128, 0", a hex form such as "#FF8000"
        // giving (255, 128, 0), or one of the thirteen names below in any case. Any failure prints
        // a message and returns null, as do null and empty input.
        if (c == null || c.length() == 0) return null;
        if (c.indexOf(",") >= 0) {
            // Commas and spaces both separate tokens; a missing component throws
            // NoSuchElementException and a component outside 0 to 255 makes the Color constructor
            // throw, and the general catch below takes both.
            StringTokenizer st = new StringTokenizer(c, ", ");
            try {
                return new Color(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
            } catch (Exception e) {
                System.out.println("Invalid RGB color: " + c);
            }
        } else if (c.startsWith("#")) {
            try {
                // Reads exactly two hex digits after # for each component; extra characters are
                // ignored, and a shorter string throws and is caught.
                return new Color(Integer.parseInt(c.substring(1, 3), 16), Integer.parseInt(c.substring(3, 5), 16), Integer.parseInt(c.substring(5, 7), 16));
            } catch (Exception e) {
                System.out.println("Invalid hex color: " + c);
            }
        } else {
            String colorStr = c.toLowerCase();
            if (colorStr.equals("black")) {
                return Color.black;
            } else if (colorStr.equals("blue")) {
                return Color.blue;
            } else if (colorStr.equals("cyan")) {
                return Color.cyan;
            } else if (colorStr.equals("darkgray")) {
                return Color.darkGray;
            } else if (colorStr.equals("gray")) {
                return Color.gray;
            } else if (colorStr.equals("green")) {
                return Color.green;
            } else if (colorStr.equals("lightgray")) {
                return Color.lightGray;
            } else if (colorStr.equals("magenta")) {
                return Color.magenta;
            } else if (colorStr.equals("orange")) {
                return Color.orange;
            } else if (colorStr.equals("pink")) {
                return Color.pink;
            } else if (colorStr.equals("red")) {
                return Color.red;
            } else if (colorStr.equals("white")) {
                return Color.white;
            } else if (colorStr.equals("yellow")) {
                return Color.yellow;
            }
            System.out.println("Invalid color name: " + colorStr);
        }
        return null;
    }
    /**
     * Abstract method invoked by <code>ChartApplet</code> subclasses when creating
     * charts.
     *
     * @param className The class name of the chart to create.
     */
    protected abstract Chart createChart(String className);
    /**
     * Fulfills the requirement 'start' in the Applet life cycle.
     */
    public void start() {
        // Values set in this class are always positive (2500 ms by default, at least 100 when
        // configured), so each call starts a thread running run.
        if (automaticRefreshTime > 0) {
            refreshThread = new Thread(this);
            refreshThread.start();
        }
    }
    /**
     * Returns an array of <code>Double</code> representing a list of double values.
     *
     * @param s The string with values separated by a delimiter
     */
    protected static Double[] getDoubleValues(String s) {
        Double[] d = null;
        // Tokens are split on commas, so empty fields between commas are dropped, not kept: "1,,3"
        // gives two entries. A leading comma reserves index 0 as null and shifts values up one,
        // and an unparsable token leaves null at its position; for example ",2,x" gives null, 2.0,
        // null. Null or empty input returns null.
        if (s != null && !s.equals("")) {
            boolean beginWithComma = s.trim().startsWith(",");
            StringTokenizer st = new StringTokenizer(s, ",");
            d = new Double[st.countTokens() + (beginWithComma ? 1 : 0)];
            for (int i= beginWithComma ? 1 : 0;i < d.length;i++) {
                try {
                    d[i] = new Double(st.nextToken());
                } catch (NumberFormatException e) {
                }
            }
        }
        return d;
    }
    /**
     * Returns an array of <code>String</code> representing a list of string values.
     *
     * @param s The string with values separated by a delimiter
     */
    protected String[] getStringValues(String s) {
        // Splits on labelDelimiter and trims each entry; unlike getDoubleValues it keeps empty
        // fields, so "a,,b" gives a, an empty string and b. A delimiter at the very end adds no
        // entry, so "a,b," gives a and b. Null input returns an empty array; any other input gives
        // at least one entry.
        int index;
        int index2 = 0;
        // Count the strings
        int strCount = 0;
        String[] str = new String[strCount];
        if (s == null) {
            return str;
        } else {
            String lDelimiter = labelDelimiter == null ? "," : labelDelimiter;
            index = 0;
            strCount = 1;
            // First pass counts entries: each delimiter found before the last position adds one,
            // while finding one at the last position or none sets index to -1, which ends the
            // loop.
            while (index >= 0) {
                index = s.indexOf(lDelimiter, index);
                if (index == -1 || index == s.length()-1) {
                    if (index == s.length()-1) {
                        index = -1;
                    }
                    continue;
                } else {
                    index++;
                    strCount++;
                }
            }
            str = new String[strCount];
            index = 0;
            for (int i=0;i < strCount;i++) {
                // A delimiter at the current position marks an empty field; only the first
                // character of the delimiter is compared here.
                if (index < s.length() && s.charAt(index) == lDelimiter.charAt(0)) {
                    str[i] = "";
                    index++;
                    continue;
                }
                // Searching from index+1 finds the end of the current entry; with no further
                // delimiter the entry runs to the end of the string.
                index2 = s.indexOf(lDelimiter, index+1);
                if (index2 > 0) {
                    str[i] = s.substring(index, index2).trim();
                } else {
                    str[i] = s.substring(index).trim();
                }
                index = index2+1;
            }
        }
        return str;
    }
    /**
     * Sets a chart parameter. Parameter names are not case sensitive.
     *
     * @see Chart
     */
    public void setParameter(String param, String value) {
        // Dispatches on the lowercased name through an if-chain whose order matters where names
        // share a prefix: urltarget is tested before url, and titlefont and font before the
        // catch-all for names ending in font. Blank values usually restore a default, and parse
        // failures print a message. A null name is ignored, and a chart must already exist.
        if (param == null) return;
        if (theChart == null) {
            throw new IllegalStateException("theChart has not been set");
        }
        String pLowerCase = param.toLowerCase();
        if (pLowerCase.equals("width")) {
            // Resizes both the applet and the chart, keeping the chart's current height; a
            // non-numeric width only prints a message.
            if (value != null && value.trim().length() > 0) {
                try {
                    int newWidth = Integer.parseInt(value.trim());
                    setSize(newWidth, theChart.getSize().height);
                    theChart.setSize(newWidth, theChart.getSize().height);
                } catch (NumberFormatException e) {
                    System.out.println("Invalid width: " + value);
                }
            }
        } else if (pLowerCase.equals("height")) {
            // Same as width, keeping the chart's current width.
            if (value != null && value.trim().length() > 0) {
                try {
                    int newHeight = Integer.parseInt(value.trim());
                    setSize(theChart.getSize().width, newHeight);
                    theChart.setSize(theChart.getSize().width, newHeight);
                } catch (NumberFormatException e) {
                    System.out.println("Invalid height: " + value);
                }
            }
        } else if (pLowerCase.startsWith("samplevalues")) {
            try {
                int series = 0;
                if (pLowerCase.startsWith("samplevalues_")) {
                    // The series index follows the 13-character "samplevalues_" prefix, so
                    // samplevalues_2 targets series 2; plain samplevalues targets series 0, and a
                    // non-numeric suffix is caught below.
                    series = Integer.parseInt(pLowerCase.substring(13));
                }
                if (value != null && value.trim().length() > 0) {
                    Double[] dsamples = getDoubleValues(value);
                    int sampleCount;
                    if (dsamples != null && series >= 0 && series < theChart.getSeriesCount()) {
                        sampleCount = theChart.getSampleCount();
                        // Without an explicit sampleCount, a longer list grows the chart: 5 values
                        // on a 3-sample chart set the count to 5. With sampleCount set, only the
                        // first sampleCount values are used.
                        if (!sampleCountSet && dsamples.length > sampleCount) {
                            theChart.setSampleCount(dsamples.length);
                            sampleCount = dsamples.length;
                        }
                        // Every sample position is written: positions past the list, or whose
                        // token did not parse, have their value cleared and lose any earlier one.
                        for (int i=0;i < sampleCount;i++) {
                            if (i < dsamples.length && dsamples[i] != null) {
                                theChart.setSampleValue(series, i, dsamples[i]);
                            } else {
                                ChartSample cs = theChart.getSample(series, i);
                                // no value given for this sample, clear it
                                if (cs != null) {
                                    cs.clearValue();
                                }
                            }
                        }
                    }
                } else { // user set an empty double sample list, clear current sample list
                    // Series indexes outside the chart's series count are ignored without a
                    // message.
                    if (series >= 0 && series < theChart.getSeriesCount()) {
                        theChart.setSampleValues(series, null);
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid " + pLowerCase + " " + value);
            }
        } else if (pLowerCase.equals("samplecount")) {
            if (value != null && value.trim().length() > 0) {
                try {
                    // Negative counts become 0, and the flag stops samplevalues from enlarging the
                    // count later.
                    theChart.setSampleCount(Math.max(0, Integer.parseInt(value.trim())));
                    sampleCountSet = true;
                } catch (NumberFormatException e) {
                    System.out.println("Invalid sampleCount: " + value);
                }
            }
        } else if (pLowerCase.equals("samplecolors")) {
            if (value != null && value.trim().length() > 0) {
                Color[] c = getColorValues(value);
                theChart.setSampleColors(c);
            } else {
                theChart.setSampleColors(null);
            }
        } else if (pLowerCase.equals("legendcolors")) {
            if (value != null && value.trim().length() > 0) {
                Color[] c = getColorValues(value);
                theChart.setLegendColors(c);
            } else {
                theChart.setLegendColors(null);
            }
        } else if (pLowerCase.equals("seriescount")) {
            if (value != null && value.trim().length() > 0) {
                try {
                    // At least one series is kept; a blank value also means one, while an
                    // unparsable value leaves the count unchanged.
                    theChart.setSeriesCount(Math.max(1, Integer.parseInt(value.trim())));
                } catch (NumberFormatException e) {
                    System.out.println("Invalid seriesCount: " + value);
                }
            } else {
                theChart.setSeriesCount(1);
            }
        } else if (pLowerCase.startsWith("seriesrange_")) {
            try {
                // The suffix after "seriesrange_" is the series; a value of 2 assigns it to the
                // second range (index 1), and any other number or a blank value to the first, so
                // seriesrange_1=2 calls setSeriesRange(1, 1).
                int series = Integer.parseInt(pLowerCase.substring(12));
                if (series >= 0 && series < theChart.getSeriesCount()) {
                    if (value != null && value.length() > 0) {
                        try {
                            int rangeIndex = Integer.parseInt(value.trim()) == 2 ? 1 : 0;
                            theChart.setSeriesRange(series, rangeIndex);
                        } catch (NumberFormatException e) {
                            System.out.println("Invalid range index: " + pLowerCase + " " + value);
                        }
                    } else {
                        theChart.setSeriesRange(series, 0);
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid series index: " + pLowerCase + " " + value);
            }
        } else if (pLowerCase.startsWith("rangestep")) {
            // Any name starting with rangestep other than rangestep_2 addresses the first range.
            // The step is stored as its absolute value, so "-5" stores 5, and is applied to both
            // the upper and the lower relative range; blank or unparsable input stores -1 and sets
            // both relative ranges without a step.
            int rangeIndex = pLowerCase.equals("rangestep_2") ? 1 : 0;
            try {
                if (value != null && value.trim().length() > 0) {
                    rangeStep[rangeIndex] = new Double(value.trim()).doubleValue();
                    rangeStep[rangeIndex] = Math.abs(rangeStep[rangeIndex]);
                    theChart.setRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                    theChart.setLowerRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                } else {
                    rangeStep[rangeIndex] = -1;
                    theChart.setRelativeRangeIndex(rangeIndex, 1.0);
                    theChart.setLowerRelativeRangeIndex(rangeIndex, 1.0);
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid rangeStep: " + value);
                rangeStep[rangeIndex] = -1;
                theChart.setRelativeRangeIndex(rangeIndex, 1.0);
                theChart.setLowerRelativeRangeIndex(rangeIndex, 1.0);
            }
        } else if (pLowerCase.equals("range") || pLowerCase.equals("range_2")) {
            // A number fixes the upper range of the chosen axis; otherwise the upper range becomes
            // relative, using the stored step when one is active.
            int rangeIndex = pLowerCase.equals("range_2") ? 1 : 0;
            try {
                if (value != null && value.trim().length() > 0) {
                    theChart.setRange(rangeIndex, new Double(value.trim()).doubleValue());
                } else {
                    if (rangeStep[rangeIndex] > -1) {
                        theChart.setRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                    } else {
                        theChart.setRelativeRangeIndex(rangeIndex, 1.0);
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid range: " + value);
                if (rangeStep[rangeIndex] != -1) {
                    theChart.setRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                } else {
                    theChart.setRelativeRangeIndex(rangeIndex, 1.0);
                }
            }
        } else if (pLowerCase.equals("lowerrange") || pLowerCase.equals("lowerrange_2")) {
            // Same as range, but for the lower bound of the chosen axis.
            int rangeIndex = pLowerCase.equals("lowerrange_2") ? 1 : 0;
            try {
                if (value != null && value.trim().length() > 0) {
                    theChart.setLowerRange(rangeIndex, new Double(value.trim()).doubleValue());
                } else {
                    if (rangeStep[rangeIndex] != -1) {
                        theChart.setLowerRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                    } else {
                        theChart.setLowerRelativeRangeIndex(rangeIndex, 1.0);
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid lowerRange: " + value);
                if (rangeStep[rangeIndex] > -1) {
                    theChart.setLowerRelativeRange(rangeIndex, 1.0, rangeStep[rangeIndex]);
                } else {
                    theChart.setLowerRelativeRangeIndex(rangeIndex, 1.0);
                }
            }
        } else if (pLowerCase.startsWith("rangeon")) {
            // A blank value leaves the setting unchanged; any value except true turns the range
            // off.
            int rangeIndex = pLowerCase.equals("rangeon_2") ? 1 : 0;
            if (value != null && value.trim().length() > 0) {
                theChart.setRangeOn(rangeIndex, value.trim().equalsIgnoreCase("true"));
            }
        } else if (pLowerCase.startsWith("rangecolor")) {
            // createColor returns null for an unknown value, and that null is passed on.
            int rangeIndex = pLowerCase.equals("rangecolor_2") ? 1 : 0;
            if (value != null && value.trim().length() > 0) {
                theChart.setRangeColor(rangeIndex, createColor(value));
            }
        } else if (pLowerCase.startsWith("rangeposition")) {
            // right or top selects position 1, and any other value, including whitespace, selects
            // 0; an empty string leaves it unchanged.
            int rangeIndex = pLowerCase.equals("rangeposition_2") ? 1 : 0;
            if (value != null && value.length() > 0) {
                String posStr = value.trim();
                if (posStr.equalsIgnoreCase("right") || posStr.equalsIgnoreCase("top")) {
                    theChart.setRangePosition(rangeIndex, 1);
                } else {
                    theChart.setRangePosition(rangeIndex, 0);
                }
            }
        } else if (pLowerCase.startsWith("rangeadjusteron")) {
            // Unlike rangeOn, a missing or blank value turns the adjuster off.
            int rangeIndex = pLowerCase.equals("rangeadjusteron_2") ? 1 : 0;
            theChart.setRangeAdjusterOn(rangeIndex, value != null && value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.startsWith("rangeadjusterposition")) {
            int rangeIndex = pLowerCase.equals("rangeadjusterposition_2") ? 1 : 0;
            if (value != null && value.length() > 0) {
                String posStr = value.trim();
                if (posStr.equalsIgnoreCase("right") || posStr.equalsIgnoreCase("top")) {
                    theChart.setRangeAdjusterPosition(rangeIndex, 1);
                } else {
                    theChart.setRangeAdjusterPosition(rangeIndex, 0);
                }
            }
        } else if (pLowerCase.startsWith("rangeadjusted_")) {
            // Maps value 1 to 0 and 2 to 1; any other non-empty value gives 2.
            int rangeIndex = pLowerCase.equals("rangeadjusted_2") ? 1 : 0;
            if (value != null && value.length() > 0) {
                if (value.trim().equals("1")) {
                    theChart.setRangeAdjusted(rangeIndex, 0);
                } else if (value.trim().equals("2")) {
                    theChart.setRangeAdjusted(rangeIndex, 1);
                } else {
                    theChart.setRangeAdjusted(rangeIndex, 2);
                }
            }
        } else if (pLowerCase.startsWith("rangedecimalcount")) {
            // Blank or unparsable values reset the decimal count to 0.
            int rangeIndex = pLowerCase.equals("rangedecimalcount_2") ? 1 : 0;
            try {
                if (value != null && value.trim().length() > 0) {
                    theChart.setRangeDecimalCount(rangeIndex, Integer.parseInt(value.trim()));
                } else {
                    theChart.setRangeDecimalCount(rangeIndex, 0);
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid " + pLowerCase + ": " + value);
                theChart.setRangeDecimalCount(rangeIndex, 0);
            }
        } else if (pLowerCase.equals("labeldelimiter")) {
            // Check for valid value
            if (value != null && (value.trim().length() > 0 || value.equals("\t"))) {
                // A lone tab is accepted even though it trims to nothing; other blank values fall
                // back to a comma. The delimiter shapes later getStringValues and targetvalueline
                // parsing.
                labelDelimiter = value;
            } else {
                labelDelimiter = ",";
            }
        } else if (pLowerCase.equals("serieslabels")) {
            // A null value gives an empty array through getStringValues.
            theChart.setSeriesLabels(getStringValues(convertLineBreaks(value)));
        } else if (pLowerCase.equals("serieslabelcolors")) {
            // Each series gets the color at its position or null; colors beyond the series count
            // are not used.
            Color[] c = getColorValues(value);
            int seriesCount = theChart.getSeriesCount();
            for (int i=0;i < seriesCount;i++) {
                if (c != null && i < c.length) {
                    theChart.setSeriesLabelColor(i, c[i]);
                } else {
                    theChart.setSeriesLabelColor(i, null);
                }
            }
        } else if (pLowerCase.equals("samplelabels")) {
            String[] s = getStringValues(convertLineBreaks(value));
            theChart.setSampleLabels(s);
        } else if (pLowerCase.equals("samplelabelcolors")) {
            // Loops over the larger of color count and sample count, so surplus colors are still
            // assigned and samples without a color are cleared; with 2 colors and 4 samples,
            // samples 2 and 3 get null.
            Color[] c = getColorValues(value);
            int max = Math.max(c != null ? c.length : 0, theChart.getSampleCount());
            for (int i=0;i < max;i++) {
                if (c != null && i < c.length) {
                    theChart.setSampleLabelColor(i, c[i]);
                } else {
                    theChart.setSampleLabelColor(i, null);
                }
            }
        } else if (pLowerCase.equals("samplelabelselectioncolor")) {
            // Cleared first, so an unknown color leaves no selection color at all, not the
            // previous one.
            theChart.setSampleLabelSelectionColor(null);
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setSampleLabelSelectionColor(c);
                }
            }
        } else if (pLowerCase.equals("legendlabels")) {
            // A single entry of samplelabels or serieslabels copies the chart's current label
            // array, so those labels must have been applied before; any other single entry, or a
            // longer list, is used as the legend labels.
            theChart.setLegendLabels(null);
            if (value != null && value.trim().length() > 0) {
                String[] s = getStringValues(convertLineBreaks(value));
                if (s.length > 1) {
                    theChart.setLegendLabels(s);
                } else if (s.length == 1 && s[0] != null) {
                    if (s[0].trim().equalsIgnoreCase("samplelabels")) {
                        theChart.setLegendLabels(theChart.getSampleLabels());
                    } else if (s[0].trim().equalsIgnoreCase("serieslabels")) {
                        theChart.setLegendLabels(theChart.getSeriesLabels());
                    } else {
                        theChart.setLegendLabels(s);
                    }
                }
            }
        } else if (pLowerCase.startsWith("valuelabelson")) {
            // The bare name uses series -1 to address every series; valuelabelson_N addresses
            // series N, whose index follows the 14-character prefix.
            if (pLowerCase.equals("valuelabelson")) {
                theChart.setValueLabelsOn(-1, value != null && value.trim().equalsIgnoreCase("true"));
            } else if (pLowerCase.startsWith("valuelabelson_")) {
                try {
                    int series = Integer.parseInt(pLowerCase.substring(14));
                    if (series >= 0 && series < theChart.getSeriesCount()) {
                        theChart.setValueLabelsOn(series, value != null && value.trim().equalsIgnoreCase("true"));
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Invalid " + pLowerCase + " " + value);
                }
            }
        } else if (pLowerCase.startsWith("valuelabelprefix") || pLowerCase.startsWith("valuelabelpostfix")) {
            // The full lowercase name, including any series suffix such as valuelabelprefix_0,
            // goes to the chart as the label key.
            theChart.setLabel(pLowerCase, convertLineBreaks(value));
        } else if (pLowerCase.startsWith("sampledecimalcount")) {
            // Like valuelabelson, the bare name uses series -1 and sampledecimalcount_N addresses
            // one series; blank values mean 0 decimals.
            try {
                if (pLowerCase.equals("sampledecimalcount")) {
                    if (value != null && value.trim().length() > 0) {
                        theChart.setSampleDecimalCount(-1, Integer.parseInt(value.trim()));
                    } else {
                        theChart.setSampleDecimalCount(-1, 0);
                    }
                } else if (pLowerCase.startsWith("sampledecimalcount_")) {
                    int series = Integer.parseInt(pLowerCase.substring(19));
                    if (series >= 0 && series < theChart.getSeriesCount()) {
                        if (value != null && value.trim().length() > 0) {
                            theChart.setSampleDecimalCount(series, Integer.parseInt(value.trim()));
                        } else {
                            theChart.setSampleDecimalCount(series, 0);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid " + pLowerCase + " " + value);
            }
        } else if (pLowerCase.equals("charttitle") || pLowerCase.equals("title")) {
            // The title is shown only for a non-empty value; a value of spaces still switches it
            // on.
            theChart.setTitle(convertLineBreaks(value));
            theChart.setTitleOn(value != null && value.length() > 0);
        } else if (pLowerCase.equals("legendon")) {
            theChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.equals("legendposition")) {
            // Right (1) is set first, so an unknown value keeps right; the mapping is left 0,
            // right 1, top 2, bottom 3. The value is compared untrimmed.
            theChart.setLegendPosition(1);
            if (value != null && value.trim().length() > 0) {
                if (value.equalsIgnoreCase("right")) {
                    theChart.setLegendPosition(1);
                } else if (value.equalsIgnoreCase("top")) {
                    theChart.setLegendPosition(2);
                } else if (value.equalsIgnoreCase("bottom")) {
                    theChart.setLegendPosition(3);
                } else if (value.equalsIgnoreCase("left")) {
                    theChart.setLegendPosition(0);
                } else {
                    System.out.println("Invalid legendPosition: " + value);
                }
            }
        } else if (pLowerCase.equals("automaticrefreshtime")) {
            // The value is parsed untrimmed, so surrounding spaces make it invalid and select the
            // one-hour default.
            try {
                if (value != null && value.trim().length() > 0) {
                    automaticRefreshTime = Math.max(100, Integer.parseInt(value)); // Minimum is set to 100 milliseconds
                } else {
                    automaticRefreshTime = 3600000; // One hour is the standard time for refreshes
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid automaticRefreshTime: " + value);
                automaticRefreshTime = 3600000; // One hour is the standard time for refreshes
            }
        } else if (pLowerCase.equals("3dmodeon")) {
            // Compared untrimmed; any value other than true turns 3D mode off.
            theChart.set3DModeOn(value != null && value.equalsIgnoreCase("true") ? true : false);
        } else if (pLowerCase.equals("3ddepth")) {
            // Reset to -1 first, so an unparsable depth leaves -1.
            theChart.set3DDepth(-1);
            if (value != null && value.trim().length() > 0) {
                try {
                    int depth = Integer.parseInt(value.trim());
                    theChart.set3DDepth(depth);
                } catch (NumberFormatException e) {
                    System.out.println("Invalid 3DDepth: " + value);
                }
            }
        } else if (pLowerCase.equals("foreground")) {
            // Blank and unknown colors both fall back to black; the three color branches that
            // follow work the same way with their own defaults.
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setForeground(c);
                } else {
                    theChart.setForeground(Color.black);
                }
            } else {
                theChart.setForeground(Color.black);
            }
        } else if (pLowerCase.equals("background")) {
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setBackground(c);
                } else {
                    theChart.setBackground(new Color(231, 221,  231));
                }
            } else {
                theChart.setBackground(new Color(231, 221,  231));
            }
        } else if (pLowerCase.equals("chartforeground")) {
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setChartForeground(c);
                } else {
                    theChart.setChartForeground(Color.black);
                }
            } else {
                theChart.setChartForeground(Color.black);
            }
        } else if (pLowerCase.equals("chartbackground")) {
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setChartBackground(c);
                } else {
                    theChart.setChartBackground(Color.white);
                }
            } else {
                theChart.setChartBackground(Color.white);
            }
        } else if (pLowerCase.equals("titlefont")) {
            // Defaults to bold 14-point Dialog when blank; for a given spec, missing parts fall
            // back to those same defaults.
            if (value != null && value.trim().length() > 0) {
                theChart.setFont("titleFont", createFont(value, "Dialog", Font.BOLD, 14));
            } else {
                theChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
            }
        } else if (pLowerCase.equals("font")) {
            if (value != null && value.trim().length() > 0) {
                // The base font goes to the single-argument setFont, defaulting to plain 11-point
                // Arial.
                theChart.setFont(createFont(value, "Arial", Font.PLAIN, 11));
            } else {
                theChart.setFont(new Font("Arial", Font.PLAIN, 11));
            }
        // Any other font parameter
        } else if (pLowerCase.endsWith("font")) {
            // Any other name ending in font, such as legendfont or rangelabelfont, is stored under
            // its full lowercase name; a blank value stores null.
            if (value != null && value.trim().length() > 0) {
                theChart.setFont(pLowerCase, createFont(value, "Arial", Font.PLAIN, 11));
            } else {
                theChart.setFont(pLowerCase, null);
            }
        } else if (pLowerCase.equals("graphinsets")) {
            // Order is top, right, bottom, left; missing entries stay -1, so "10,20" sets top 10
            // and right 20, with bottom and left -1. An unparsable entry prints a message and
            // leaves the insets unchanged, and a blank value sets all four to -1.
            if (value != null && value.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(value.trim(), ",");
                int t = -1;
                int r = -1;
                int b = -1;
                int l = -1;
                try {
                    if (st.hasMoreTokens()) t = Integer.parseInt(((String)st.nextElement()).trim());
                    if (st.hasMoreTokens()) r = Integer.parseInt(((String)st.nextElement()).trim());
                    if (st.hasMoreTokens()) b = Integer.parseInt(((String)st.nextElement()).trim());
                    if (st.hasMoreTokens()) l = Integer.parseInt(((String)st.nextElement()).trim());
                    theChart.setGraphInsets(t, r, b, l);
                } catch (NumberFormatException e) {
                    System.out.println("Invalid graphinsets: " + value);
                }
            } else {
                theChart.setGraphInsets(-1, -1, -1, -1);
            }
        } else if (pLowerCase.equals("gridadjustmenton")) {
            // 2 top, 1 right, 3 bottom, 0 left
            theChart.setGridAdjustmentOn(2, false);
            // All four sides are switched off before the listed ones are switched on, so "top,
            // left" enables sides 2 and 0 only; unknown tokens are ignored.
            theChart.setGridAdjustmentOn(1, false);
            theChart.setGridAdjustmentOn(3, false);
            theChart.setGridAdjustmentOn(0, false);
            if (value != null && value.trim().length() > 0) {
                StringTokenizer st = new StringTokenizer(value, ","); 
                while (st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    if (token.equalsIgnoreCase("top")) {
                        theChart.setGridAdjustmentOn(2, true);
                    } else if (token.equalsIgnoreCase("right")) {
                        theChart.setGridAdjustmentOn(1, true);
                    } else if (token.equalsIgnoreCase("bottom")) {
                        theChart.setGridAdjustmentOn(3, true);
                    } else if (token.equalsIgnoreCase("left")) {
                        theChart.setGridAdjustmentOn(0, true);
                    }
                }
            }
        } else if (pLowerCase.startsWith("urltarget")) {
            // This branch must precede the url branch, because every urltarget name also starts
            // with url. A blank generic target reverts to "_self", while a blank specific target
            // is removed so the lookup falls through to broader keys.
            if (value != null && value.trim().length() > 0) {
                urlTargetList.put(pLowerCase, value);
            } else {
                if (pLowerCase.equals("urltarget")) {
                    urlTargetList.put(pLowerCase, "_self");
                } else {
                    urlTargetList.remove(pLowerCase);
                }
            }
        } else if (pLowerCase.startsWith("url")) {
            if (value != null && value.trim().length() > 0) {
                // createURL resolves relative paths against the document base; an unresolvable or
                // blank value removes any earlier URL for this name.
                URL url = createURL(value);
                if (url != null) {
                    urlList.put(pLowerCase, url);
                } else {
                    urlList.remove(pLowerCase);
                }
            } else {
                urlList.remove(pLowerCase);
            }
        } else if (pLowerCase.equals("singleclickurlon")) {
            singleClickURLOn = (value != null && value.trim().equalsIgnoreCase("true")); 
        } else if (pLowerCase.equals("valuelineson")) {
            theChart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.equals("maxvaluelinecount")) {
            // Blank or unparsable values store -1.
            if (value != null && value.trim().length() > 0) {
                try {
                    theChart.setMaxValueLineCount(Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    System.out.println("Invalid maxValueLineCount: " + value);
                    theChart.setMaxValueLineCount(-1);
                }
            } else {
                theChart.setMaxValueLineCount(-1);
            }
        } else if (pLowerCase.equals("defaultgridlineson")) {
            // getStringValues always yields at least one entry for a non-null value. With fewer
            // than three entries only the on flag is set; with three or more, as in "true,0,100",
            // the second and third give the minimum and maximum.
            if (value != null) {
                String[] s = getStringValues(value);
                if (s.length < 3) {
                    theChart.setDefaultGridLinesOn(s[0].trim().equalsIgnoreCase("true"));
                } else if (s.length >= 3) {
                    try {
                        double minVal = Double.valueOf(s[1]).doubleValue();
                        double maxVal = Double.valueOf(s[2]).doubleValue();
                        theChart.setDefaultGridLinesOn(s[0].trim().equalsIgnoreCase("true"), minVal, maxVal);
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid defaultGridLinesOn: " + value);
                    }
                }
            }
        } else if (pLowerCase.equals("defaultgridlinescolor")) {
            // Only the first color of a list is used; an unknown color leaves null.
            theChart.setDefaultGridLinesColor(null);
            if (value != null && value.trim().length() > 0) {
                Color c[] = getColorValues(value);
                if (c != null && c.length > 0 && c[0] != null) {
                    theChart.setDefaultGridLinesColor(c[0]);
                }
            }
        } else if (pLowerCase.equals("gridlines")) {
            // Unparsable entries become 0.0 because the new array starts zeroed, so "10,x,30"
            // gives 10, 0, 30.
            theChart.setGridLines(null);
            if (value != null) {
                Double[] dObj = getDoubleValues(value);
                if (dObj != null) {
                    double[] d = new double[dObj.length];
                    for (int i=0;i < d.length;i++) {
                        if (dObj[i] != null) {
                            d[i] = dObj[i].doubleValue();
                        }
                    }
                    theChart.setGridLines(d);
                }
            }
        } else if (pLowerCase.equals("gridlinescolor")) {
            theChart.setGridLinesColor(null);
            if (value != null && value.trim().length() > 0) {
                Color c[] = getColorValues(value);
                if (c != null && c.length > 0 && c[0] != null) {
                    theChart.setGridLinesColor(c[0]);
                }
            }
        }  else if (pLowerCase.equals("gridlinecolors")) {
            // The whole list, with null for unknown entries, is passed on.
            if (value != null && value.trim().length() > 0) {
                Color c[] = getColorValues(value);
                theChart.setGridLineColors(c);
            } else {
                theChart.setGridLineColors(null);
            }
        } else if (pLowerCase.equals("valuelinescolor")) {
            // Blank and unknown colors both give light gray.
            if (value != null && value.trim().length() > 0) {
                Color c = createColor(value);
                if (c != null) {
                    theChart.setValueLinesColor(c);
                } else {
                    theChart.setValueLinesColor(Color.lightGray);
                }
            } else {
                theChart.setValueLinesColor(Color.lightGray);
            }
        } else if (pLowerCase.equals("rangelabelsoff")) {
            theChart.setRangeLabelsOn(0, value == null || !value.trim().equalsIgnoreCase("true")); // set to true unless user has specified "rangeLabelsOff=true"
        } else if (pLowerCase.equals("rangelabelsoff_2")) {
            theChart.setRangeLabelsOn(1, value == null || !value.trim().equalsIgnoreCase("true")); // set to true unless user has specified "rangeLabelsOff_2=true"
        } else if (pLowerCase.equals("sampleaxislabel") || pLowerCase.equals("rangeaxislabel") || pLowerCase.equals("rangeaxislabel_2")) {
            // Axis labels go to the chart keyed by their name, after line-break conversion.
            theChart.setLabel(pLowerCase, convertLineBreaks(value));
        } else if (pLowerCase.startsWith("rangelabelprefix") || pLowerCase.startsWith("rangelabelpostfix")) {
            theChart.setLabel(pLowerCase, convertLineBreaks(value));
        } else if (pLowerCase.endsWith("angle") || pLowerCase.equals("rangeaxislabelangle_2")) {
            // rangeaxislabelangle_2 does not end in angle, hence the explicit test above. The
            // value is parsed untrimmed; blank gives 0 and unparsable input only prints a message.
            try {
                if (value != null && value.trim().length() > 0) {
                    theChart.setLabelAngle(pLowerCase, Integer.parseInt(value));
                } else {
                    theChart.setLabelAngle(pLowerCase, 0);
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid " + pLowerCase + ": " + value);
            }
        } else if (pLowerCase.equals("samplescrolleron")) {
            theChart.setSampleScrollerOn(value != null && value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.equals("sampleaxisrange")) {
            // The default 0 to 100 is set first; at least two entries are needed, and a null entry
            // falls back to its default, so "5,x" gives 5 to 100.
            theChart.setSampleAxisRange(0.0, 100.0);
            if (value != null && value.trim().length() > 0) {
                Double[] d = getDoubleValues(value);
                if (d.length >= 2) {
                    theChart.setSampleAxisRange(d[0] != null ? d[0].doubleValue() : 0.0, d[1] != null ? d[1].doubleValue() : 100.0);
                }
            }
        } else if (pLowerCase.equals("visiblesamples")) {
            // Missing entries keep start 0 and end -1, so "3" calls setVisibleSamples(3, -1); a
            // parse error keeps whatever was parsed before it.
            if (value != null && value.length() > 0) {
                int startIndex = 0;
                int endIndex = -1;
                StringTokenizer st = new StringTokenizer(value, ",");
                try {
                    if (st.hasMoreTokens()) 
                        startIndex = Integer.parseInt(((String)st.nextElement()).trim());
                    if (st.hasMoreTokens()) 
                        endIndex = Integer.parseInt(((String)st.nextElement()).trim());
                } catch (NumberFormatException e) {
                    System.out.println("Invalid visibleSamples: " + value);
                }
                theChart.setVisibleSamples(startIndex, endIndex);
            } else {
                theChart.setVisibleSamples(0, -1);
            }
        } else if (pLowerCase.startsWith("printasbitmap")) {
            theChart.setPrintAsBitmap(value != null && value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.equals("floatingonlegendoff")) {
            // The flag is inverted: floating stays on unless the value is true.
            theChart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase("true"));
        } else if (pLowerCase.startsWith("legendimage_")) {
            // The index follows the first underscore. The image is cleared first, then loaded
            // relative to the document base; without an applet stub getDocumentBase throws
            // NullPointerException and the chart loads the image instead. The image is registered
            // under the full parameter name, which then serves as the legend image key.
            int lowerCaseIndex = pLowerCase.indexOf("_");
            try {
                int index = Integer.parseInt(pLowerCase.substring(lowerCaseIndex + 1));
                theChart.setLegendImage(index, null);
                if (value != null && value.trim().length() > 0) {
                    Image img = null;
                    try {
                        img = getImage(getDocumentBase(), value);
                    } catch (NullPointerException e) {
                        img = theChart.loadImage(value); // stand alone application
                    }
                    if (img != null) {
                        theChart.addImage(pLowerCase, img);
                        theChart.setLegendImage(index, pLowerCase);
                    }
                }
            } catch (NumberFormatException e) {
                System.out.println("Invalid legend index: " + pLowerCase);
            } catch (SecurityException e) {
                System.out.println("Security exception, could not load image: " + value);
            }
        } else if (pLowerCase.startsWith("targetvalueline")) {
            // A line set earlier through the same parameter name is removed first, so setting the
            // parameter again replaces its line and adds no second one.
            if (targets.containsKey(pLowerCase)) {
                Object o = targets.remove(pLowerCase);
                theChart.setTargetValueLine((String)o, 0.0, null, 0);
            }
            if (value != null && value.length() > 0) {
                // Fields are target, value, color and direction, split on any character of
                // labelDelimiter; "Goal,75,red,value" sets a line on target Goal at 75 in red with
                // direction 2. Missing or invalid parts keep the defaults 0, the value-lines color
                // and 3, and the target name is not trimmed.
                StringTokenizer st = new StringTokenizer(value, labelDelimiter);
                String target = null;
                double d = 0;
                Color c = theChart.getValueLinesColor();
                int direction = 3;
                if (st.hasMoreElements()) target = (String)st.nextElement();
                if (st.hasMoreElements()) {
                    try {
                        String valueStr = (String)st.nextElement();
                        d = new Double(valueStr.trim()).doubleValue();
                    } catch (NumberFormatException e) {
                        System.out.println("Invalid targetValueLine value: " + value);
                    }
                }
                if (st.hasMoreElements()) {
                    c = createColor(((String)st.nextElement()).trim());
                    if (c == null) {
                        c = theChart.getValueLinesColor();
                    }
                }
                if (st.hasMoreElements()) {
                    String dirStr = ((String)st.nextElement()).trim();
                    // label gives 1, value gives 2, anything else 3.
                    if (dirStr.equals("label")) {
                        direction = 1;
                    } else if (dirStr.equals("value")) {
                        direction = 2;
                    } else {
                        direction = 3;
                    }
                }
                if (target != null) {
                    // Remembered so that the next setting of this parameter can remove the line.
                    targets.put(pLowerCase, target);
                    theChart.setTargetValueLine(target, d, c, direction);
                }
            }
        } else if (pLowerCase.equals("chart")) {
            // ignored
        } else if (pLowerCase.startsWith("overlay")) {
            // A name with an underscore goes to an existing overlay: overlay1_samplevalues sets
            // samplevalues on overlay1, and a name whose overlay does not exist is ignored. A name
            // without an underscore creates that overlay once.
            int first = pLowerCase.indexOf("_");
            if (first > -1) {
                String overlayName = pLowerCase.substring(0, first).toLowerCase();
                ChartApplet a = (ChartApplet)overlayCharts.get(overlayName);
                if (a != null) {
                    a.setParameter(pLowerCase.substring(first+1), value);
                }
            // create new overlay
            } else if (!overlayCharts.containsKey(pLowerCase)) {
                // line, bar or pie choose the overlay type; with a null value nothing is created.
                if (value != null) {
                    ChartApplet a = null;
                    if (value != null) {
                        if (value.equalsIgnoreCase("line")) {
                            a = new LineChartApplet();
                        } else if (value.equalsIgnoreCase("bar")) {
                            a = new BarChartApplet();
                        } else if (value.equalsIgnoreCase("pie")) {
                            a = new PieChartApplet();
                        } else {
                            System.out.println("Invalid overlay: " + pLowerCase + " " + value);
                        }
                    }
                    if (a != null) {
                        // The overlay starts from defaults with one sample, takes this applet as
                        // parent and its name plus underscore as prefix, so its getParameter of X
                        // reads overlay1_X from this applet.
                        a.reset();
                        a.theChart.setSampleCount(1);
                        a.setParentApplet(this);
                        a.setParameterPrefix(pLowerCase+"_");
                        overlayCharts.put(pLowerCase, a);
                        theChart.addOverlayChart(a.theChart);
                    }
                } else {
                    overlayCharts.remove(pLowerCase);
                }
            }
        } else if (pLowerCase.equalsIgnoreCase("doubleBufferingOff")) {
            // Only true has an effect: the chart is placed directly in the applet, replacing the
            // panel it sat in.
            if (value != null && value.trim().equalsIgnoreCase("true")) {
                removeAll();
                add("Center", theChart); // chart added directly, without the non flicker panel
            }
        } else {
            // Unknown names are only reported.
            System.out.println("Invalid parameter name: " + pLowerCase);
        }
    }
    /**
     * Returns the value for a specified <code>parameter</code>. The parameter prefix,
     * if set, is prepended to the name. If a parent applet is assigned the value is
     * read from the parent applet.
     *
     * @param parameter The parameter name.
     * @see ChartApplet#setParentApplet
     */
    public String getParameter(String parameter) {
        // With prefix "overlay0_", seriescount is read as overlay0_seriescount. A parent applet
        // answers when set, and if it is a ChartApplet its own prefix is added in turn; otherwise
        // the Applet lookup is used, and when it throws NullPointerException for lack of a stub,
        // null is returned.
        String v = null;
        if (parameter != null) {
            if (parameterPrefix != null && parameterPrefix.length() > 0) {
                parameter = parameterPrefix +  parameter;
            }
            if (parentApplet != null) {
                v = parentApplet.getParameter(parameter);
            } else {
                try {
                    v = super.getParameter(parameter);
                // Viewer applet, there is no document-base
                } catch (NullPointerException e) {
                }
            }
        }
        return v;
    }
    private URL createURL(String urlStr) {
        // An absolute URL is used as given; otherwise the string is resolved against the document
        // base.
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            URL docBase = null;
            try {
                docBase = getDocumentBase();
            } catch (NullPointerException err) {
                // Viewer applet, there is no document base
                System.out.println("Not an applet, could not create url: " + urlStr);
            }
            String base = "";
            if (docBase != null) {
                base = docBase.toExternalForm();
            }
            // Any query string is dropped from the base first.
            int index = base.lastIndexOf("?");
            if (index > -1) {
                base = base.substring(0, index);
            }
            if (urlStr.startsWith("/")) { // action relative the server root (ie http://[host:port]/)
                String file = docBase != null ? docBase.getFile() : null;
                if (file != null && file.trim().length() > 0) {
                    index = base.lastIndexOf(file);
                    if (index >= 0) {
                        base = base.substring(0, index);
                    }
                }
            } else if (!base.endsWith("/")) {
                base = base.substring(0, base.lastIndexOf("/")+1);
            }
            if (base.startsWith("file:/\\")) {
                base = "file://" + base.substring(8);
            }
            try {
                // On failure null is returned.
                url = new URL(base+urlStr);
            } catch (MalformedURLException err) {
                System.out.println("Invalid URL: " + base);
            }
        }
        return url;
    }

    /**
     * Parses a string specifying a font. The syntax is: font_name, style [plain,
     * bold, italic, bolditalic or italicbold], size.
     * Example: Arial, bold, 12
     *
     * @param fontSpec The font specification
     * @param defaultName The default font name in case no font name is parsed
     * @param defaultStyle The default font style in case no style is parsed
     * @param defaultSize The default font size in case no size is parsed
     */
    public Font createFont(String fontSpec, String defaultName, int defaultStyle, int defaultSize) {
        // Fields are name, style and size separated by commas, each optional from the end; "Arial,
        // bold, 12" gives bold 12-point Arial. The name is not trimmed, the style goes through
        // getFontType, and an unparsable size becomes 12, not the default. A negative default size
        // is raised to 0.
        StringTokenizer strtk = new StringTokenizer(fontSpec, ",");
        String name=defaultName;
        int style=defaultStyle;
        int size=Math.max(0,defaultSize);

        if (strtk.hasMoreTokens())
            name=strtk.nextToken();
        if (strtk.hasMoreTokens())
            style=getFontType(strtk.nextToken());
        if(strtk.hasMoreTokens()) {
            try {
              size=Integer.parseInt(strtk.nextToken().trim());
            } catch (NumberFormatException e) {
              size=12;
            }
        }
        return new Font(name, style, size);
    }
    /**
     * Returns the parent applet's application context or the super class's
     * application context if no parent has been assigned.
     * @see ChartApplet#setParentApplet
     */
    public AppletContext getAppletContext() {
        // Overlays thus open URLs through the top-level applet's context.
        if (parentApplet != null) {
            return parentApplet.getAppletContext();
        }
        return super.getAppletContext();
    }
    /**
     * Resets the ChartApplet to its default state.
    */
    public void reset() {
        // Reset current state
        urlList.clear();
        // automaticRefreshTime and targets keep their values here; the chart's own reset runs
        // last.
        urlTargetList.clear();
        urlTargetList.put("urltarget", "_self");
        lastSelectedSample = -1;
        lastSelectedSeries = -1;
        overlayCharts.clear();
        sampleCountSet = false;
        rangeStep[1] = -1;
        rangeStep[0] = -1;
        labelDelimiter = ",";
        singleClickURLOn = false;
        theChart.reset();
    }
    /**
     * Implements <code>MouseMotionListener</code>
     * @param mevt.
     */
    public void mouseMoved(MouseEvent mevt) {
        // Skipped entirely while no URL is configured.
        if (urlList == null || urlList.size() == 0) return; // no url is used.
        Chart qc = (Chart)mevt.getSource();
        // The cursor becomes a hand only over a sample that getSampleURL resolves, using the same
        // key order as selection does.
        ChartSample cs = qc.checkSelection(new Point(mevt.getX(), mevt.getY()));
        int seriesCount = qc.getSeriesCount();
        Cursor c = POINT_CURSOR;
        if (cs != null) {
            // find url
            if (getSampleURL(seriesCount, cs.getSeries(), cs.getIndex()) != null) {
                c = HAND_CURSOR;
            }
        }
        setCursor(c);
    }
    /**
     * Implements <code>MouseMotionListener</code>, does nothing.
     * @param mevt.
     */
    public void mouseDragged(MouseEvent mevt) {
    }
    public ChartApplet() {
        // createChart runs before any subclass field initializers, so an implementation can rely
        // only on its argument and static state.
        theChart = createChart(null);
        rangeStep = new double[2];
        rangeStep[1] = -1; // deactivate range step support per default
        rangeStep[0] = -1; // deactivate range step support per default
        targets = new Hashtable();
        urlList = new Hashtable();
        urlTargetList = new Hashtable();
        urlTargetList.put("urltarget", "_self");
        overlayCharts = new Hashtable();
        // Default refresh interval of 2500 ms until automaticrefreshtime is set.
        automaticRefreshTime = 2500;
        lastSelectedSample = -1;
        lastSelectedSeries = -1;
        setLayout(new BorderLayout()); // To center chart
        // the chart is placed on a non flickering panel
        Container c = new NonFlickerPanel(new BorderLayout());
        c.add("Center", theChart);
        add("Center", c);
        // The applet handles its own chart's selection and mouse-motion events.
        theChart.addItemListener(this);
        theChart.addMouseMotionListener(this);
    }

    private static int getFontType(String type) {
        // Case and surrounding spaces are ignored; unknown styles give plain.
        String lType = type.toLowerCase().trim();
        if (lType.equals("bold")) {
            return Font.BOLD;
        } else if(lType.equals("italic")) {
            return Font.ITALIC;
        } else if (lType.equals("bolditalic") || lType.equals("italicbold")) {
            return Font.ITALIC+Font.BOLD;
        } else {
            return Font.PLAIN;
        }
    }
    public URL getDocumentBase() {
        // Overlays resolve relative URLs and images against the top-level page.
        if (parentApplet != null) {
            return parentApplet.getDocumentBase();
        }
        return super.getDocumentBase();
    }
    public synchronized void loadParameters(Hashtable p) {
        // Reads page parameters into p. A numeric sampleCount is stored first and fixes
        // sampleCountRead; otherwise sampleCountRead grows to the longest samplevalues list. The
        // counts then bound the lookups of per-series, per-sample and URL parameters. Entries
        // already in p, such as those from a data file, are overwritten by page values of the same
        // name.
        if (p == null) return;
        sampleCountRead = 0;
        // An unparsable sampleCount only prints a message and leaves sampleCountSet false.
        if (getParameter("sampleCount") != null) {
            String sc = getParameter("sampleCount");
            try {
                sampleCountRead = Integer.parseInt(sc);
                sampleCountSet = true;
                p.put("samplecount", sc);
            } catch (NumberFormatException e) {
                System.out.println("Invalid sampleCount: " + sc);
            }
        }

        for (int i=0;i < parameters_all.length;i++) {
                String param = parameters_all[i].toLowerCase();
                String v = getParameter(param);
                // A lone tab is kept even though it is blank, so labeldelimiter can be a tab.
                if ((v != null && v.trim().length() > 0) || (v != null && v.equals("\t"))) {
                    p.put(param, v);
                    try {
                        if (!sampleCountSet && param.equalsIgnoreCase("sampleValues")) {
                            Double[] dsamples = getDoubleValues(v);
                            sampleCountRead = Math.max(dsamples != null ? dsamples.length : 0, sampleCountRead);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
        }

        // Taken from p, not the page, so a seriescount from a data file counts too; an unparsable
        // value leaves 1.
        seriesCountRead = 1;
        if (p.containsKey("seriescount")) {
            try {
                seriesCountRead = Integer.parseInt((String)p.get("seriescount"));
            } catch (NumberFormatException e) {
            }
        }

        // Read series parameters
        for (int i=0;i < parameters_series.length;i++) {
            for (int j=0;j < seriesCountRead;j++) {
                String param = (parameters_series[i]+j).toLowerCase();
                String v = getParameter(param);
                if (v != null && v.trim().length() > 0) {
                    p.put(param, v);
                    if (!sampleCountSet && param.startsWith("samplevalues")) {
                        Double[] dsamples = getDoubleValues(v);
                        sampleCountRead = Math.max(dsamples != null ? dsamples.length : 0, sampleCountRead);
                    }
                }
            }
        }
        // targetvalueline_N entries are read from 0 upward and stop at the first missing or empty
        // one, so a gap hides all later ones.
        String targetValueLine = getParameter("targetvalueline_0");
        // Read the targetvalueline parameters
        // and put all targetvalueline parameters in p
        int index = 0;
        while (targetValueLine != null && targetValueLine.length() >0) {
            p.put("targetvalueline_"+index++, targetValueLine);
            targetValueLine = getParameter("targetvalueline_"+index);
        }

        // Read the legend images
        // and put all legendimage parameters in p
        String param;
        // Legend images are scanned for indexes 0 to 99 regardless of gaps.
        index = 0;
        do {
            param = "legendimage_"+index;
            if (getParameter(param) != null) {
                p.put(param, getParameter(param));
            }
        } while (++index < 100);

        if (getParameter("url") != null)
            p.put("url", getParameter("url"));
        if (getParameter("urltarget") != null)
            p.put("urltarget", getParameter("urltarget"));
        // url_N and urltarget_N apply to a series or to a sample index, so N runs up to the larger
        // of both counts; with 2 series and 5 samples, N goes from 0 to 4.
        for (int i=0, cnt = Math.max(seriesCountRead, sampleCountRead);i < cnt;i++) {
            // url parameters for a whole series or sample index
            param = "url_" + i;
            if (getParameter(param) != null)
                p.put(param, getParameter(param));
            param = "urltarget_" + i;
            if (getParameter(param) != null)
                p.put(param, getParameter(param));
        }
        // url_SERIES-INDEX_SAMPLE-INDEX and target parameters
        for (int i=0;i < seriesCountRead;i++) {
            // Per-sample URLs are read only within the counts known at this point.
            for (int j=0;j < sampleCountRead;j++) {
                param = "url_" + i + "_" + j;
                if (getParameter(param) != null)
                    p.put(param, getParameter(param));
                param = "urltarget_" + i + "_" + j;
                if (getParameter(param) != null)
                    p.put(param, getParameter(param));
            }
        }
    }
    /**
     * Loads data file specified by <code>urlStr</code> and put it in <code>p</code>.
     * <code>urlStr</code> must be a properties file with the following line structure:<br>
     * <code>PARAM = VALUE</code><br>
     * <code>PARAM</code> is the parameter name of a <code>ChartApplet</code> parameter
     * (see <code>loadParameters</code>) and <code>VALUE</code> is the parameter value.
     *
     * @param urlStr The url (or file) specifying the properties file.
     * @param p A hashtable in which the read properties are put.
     * @see ChartApplet#loadParameters
     */
    public void loadURLParameters(String urlStr, Hashtable p) {
        URL url;
        // Blank names or a null table are ignored.
        if (urlStr == null || urlStr.trim().length() == 0) return;
        if (p == null) return;
        url = createURL(urlStr);
        if (url != null) {
            try {
                InputStream in = url.openStream();
                try {
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while (true) {
                    line = null;
                    line = br.readLine();
                    if (line != null) {
                        int index = line.indexOf("=");
                        // Lines without =, or starting with it, are skipped; names are trimmed and
                        // lowercased, values trimmed, and a later line overwrites an earlier one
                        // with the same name. I/O and security failures are reported, and whatever
                        // was read so far stays in p.
                        if (index > 0) {
                            p.put(line.substring(0, index).trim().toLowerCase(), line.substring(index+1).trim());
                        }
                    } else {    // EOF
                        break;
                    }
                }
                br.close();
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.out.println("Error reading from the URL resource: " + url.toExternalForm());
                e.printStackTrace();
            } catch (SecurityException e) {
                System.out.println("Error reading from the URL resource: " + url.toExternalForm());
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets the parameter prefix. The parameter prefix is prepended to the
     * parameter names read by <code>getParameter</code>; overlay charts use it
     * to read their parameters from the parent applet.
     */
    public void setParameterPrefix(String s) {
        parameterPrefix = s;
    }
    /**
     * Returns the parameter prefix.
     */
    public String getParameterPrefix() {
        return parameterPrefix;
    }
    /**
     * Does nothing by default.
     */
    protected void refresh() {
    }
    /**
     * Sets parameter properties for the chart and possible overlays. All currently set
     * properties are included in the hashtable
     */
    public void setParameters(Hashtable p) {
        // Order of application: a chartclass entry replaces the chart, overlays are created,
        // seriescount is applied, the sample count is fixed, every remaining entry goes through
        // setParameter, and the range entries come last. A null table is ignored.
        if (p == null) return;
        // The new chart is placed in its own panel and wired to this applet's listeners, and the
        // entry is removed so the general loop below does not reach it.
        if (p.containsKey("chartclass")) {
            theChart = createChart((String)p.get("chartclass"));
            Container c = new NonFlickerPanel(new BorderLayout());
            c.add("Center", theChart);
            add("Center", c);
            theChart.addItemListener(this);
            theChart.addMouseMotionListener(this);
            p.remove("chartclass");
        }
        // Create the overlays first
        if (p.get("overlay") != null) {
            // Overlays come first so that later overlay-prefixed entries find them; overlay and
            // overlay0 are checked, then overlay1 upward until the first gap.
            setParameter("overlay", (String)p.get("overlay"));
        }
        if (p.get("overlay_seriescount") != null) {
            setParameter("overlay_seriesCount", (String)p.get("overlay_seriescount"));
        }
        if (p.get("overlay0") != null) {
            setParameter("overlay0", (String)p.get("overlay0"));
        }
        if (p.get("overlay0_seriescount") != null) {
            setParameter("overlay0_seriesCount", (String)p.get("overlay0_seriescount"));
        }
        for (int i=1;p.get("overlay"+i) != null;i++) {
            setParameter("overlay"+i, (String)p.get("overlay"+i));
            if (p.get("overlay"+i+"_seriescount") != null) {
                setParameter("overlay"+i+"_seriescount", (String)p.get("overlay"+i+"_seriescount"));
            }
        }
        // seriesCount and sampleCount are set before the other parameters
        int secCount = 1;
        // secCount is the count the chart holds after clamping; it chooses how the sample count is
        // found.
        if (p.containsKey("seriescount")) {
            setParameter("seriesCount", (String)p.get("seriescount"));
            secCount = theChart.getSeriesCount();
        }
        int sampleCount = 1;
        // An explicit samplecount wins; an unparsable one prints a message and leaves 1.
        if (p.get("samplecount") != null) {
            try {
                sampleCount = Integer.parseInt((String)p.get("samplecount"));
            } catch (Exception e) {
                System.out.println("Invalid sampleCount " + p.get("samplecount"));
            }
        } else if (secCount == 1 && p.get("samplevalues") != null) { // faster sampleCount lookup
            // With one series, the length of the samplevalues list gives the count; otherwise the
            // longest samplevalues_N list does, so samplevalues_0 of 1,2,3 and samplevalues_1 of
            // 4,5 give 3. The count is never below 1.
            Double[] d = getDoubleValues((String)p.get("samplevalues"));
            sampleCount = Math.max(d != null ? d.length : 0, sampleCount);
        } else { // parse all samplevalues...
            Double[] d;
            for (int i=0;i < secCount;i++) {
                if (p.get("samplevalues_" + i) != null) {
                    d = getDoubleValues((String)p.get("samplevalues_"+i));
                    sampleCount = Math.max(d != null ? d.length : 0, sampleCount);
                }
            }
        }
        theChart.setSampleCount(sampleCount);
        String sampleCountStr = (String)p.get("samplecount");
        String secCountStr = (String)p.get("seriescount");
        // Save range properties
        Hashtable rangeParameters = new Hashtable();
        // Range entries are taken out of p so the general loop skips them.
        for (int i=0;i < parameters_range.length;i++) {
            String key = parameters_range[i];
            if (p.containsKey(key)) {
                rangeParameters.put(key, p.remove(key));
            }
        }
        // The remaining entries are applied in the Hashtable's enumeration order, which need not
        // match insertion order.
        Enumeration keys = p.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            setParameter(key, (String)p.get(key));
        }
        // Range parameters are set last, missing ones get their defaults
        for (int i=0;i < parameters_range.length;i++) {
            String key = parameters_range[i];
            String value = (String)rangeParameters.get(key);
            setParameter(key, value);
            if (value != null) {
                p.put(key, value);
            }
        }
        // Put sampleCount and seriesCount back into the table
        if (sampleCountStr != null) p.put("samplecount", sampleCountStr);
        if (secCountStr != null) p.put("seriescount", secCountStr);
    }
    /**
     * Implements <code>Runnable</code>.
     */
    public void run() {
        // Starts after a random delay of up to one second, then repaints the chart every
        // automaticRefreshTime ms, rereading the interval each time; an interrupt ends the thread.
        try {
             // Random start delay of up to one second
             Thread.sleep((int)(Math.random()*1000));
             while (true) {
                 Thread.sleep(automaticRefreshTime);
                 theChart.repaint();
             }
        } catch (InterruptedException e) {
            return;
        }
    }
    /**
     * Fulfills the requirement 'init' in the Applet life cycle.
     */
    public void init() {
        // The constructor must have created a chart through createChart.
        if (theChart == null) {
            throw new IllegalStateException("No chart has been created");
        }
        // A chartClass parameter replaces the chart from the constructor and wires the new one the
        // same way.
        if (getParameter("chartClass") != null) {
            theChart = createChart(getParameter("chartClass"));
            Container c = new NonFlickerPanel(new BorderLayout());
            c.add("Center", theChart);
            add("Center", c);
            theChart.addItemListener(this);
            theChart.addMouseMotionListener(this);
        }
        // reset clears the state of any earlier configuration before parameters are read again.
        reset();
        // Automatic repaint stays off while parameters are applied and is switched back on at the
        // end.
        theChart.setAutomaticRepaintOn(false);
        // Create the overlays first
        if (getParameter("overlay") != null) {
            // Each overlay is created and at once loads and applies its own parameters, which it
            // reads from this applet under its prefix.
            setParameter("overlay", getParameter("overlay"));
            // Load overlay parameters...
            ChartApplet a = (ChartApplet)overlayCharts.get("overlay");
            if (a != null) {
                Hashtable p = new Hashtable();
                a.loadParameters(p);
                a.setParameters(p);
            }
        }
        if (getParameter("overlay0") != null) {
            setParameter("overlay0", getParameter("overlay0"));
            // Load overlay parameters...
            ChartApplet a = (ChartApplet)overlayCharts.get("overlay0");
            if (a != null) {
                Hashtable p = new Hashtable();
                a.loadParameters(p);
                a.setParameters(p);
            }
        }
        // Numbered overlays from 1 upward are read until the first missing name.
        for (int i=1;getParameter("overlay"+i) != null;i++) {
            setParameter("overlay"+i, getParameter("overlay"+i));
            // Load overlay parameters...
            ChartApplet a = (ChartApplet)overlayCharts.get("overlay"+i);
            if (a != null) {
                Hashtable p = new Hashtable();
                a.loadParameters(p);
                a.setParameters(p);
            }
        }
        // Data file values go into p first, so page parameters with the same name replace them in
        // loadParameters.
        Hashtable p = new Hashtable();
        // url parameters
        if (getParameter("data") != null) loadURLParameters(getParameter("data"), p);
        // applet parameters
        loadParameters(p);
        setParameters(p);
        theChart.setAutomaticRepaintOn(true);
    }
    /**
    * Prints the chart.
    */
    public void print(Graphics g) {
        // Printing is handed to the chart alone.
        theChart.print(g);
    }
    private String createURLParam(String name, int series, int index) {
        // Appends series and index when non-negative: ("url", 1, 3) gives url_1_3, ("url", 1, -1)
        // gives url_1, ("urltarget", -1, 4) gives urltarget_4, and two -1 values return the name
        // alone.
        String s = name;
        if (series >= 0) {
            s += "_" + series;
        }
        if (index >= 0) {
            s += "_" + index;
        }
        return s;
    }
}
