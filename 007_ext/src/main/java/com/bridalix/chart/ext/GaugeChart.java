package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Legend;
import com.bridalix.chart.a;

/**
 * <p>GaugeChart paints a dial gauge with borders, range ticks and labels, sector highlights and value pointers.
 * GaugeChart objects are repaintable components that can be added to any AWT container.</p>
 */
public class GaugeChart extends java.awt.Component {
    /**
     * <p>Constant for horizontal gradient fills.</p>
     */
    public static final int GRADIENT_PAINT_HORIZONTAL = 0;
    /**
     * <p>Constant for vertical gradient fills.</p>
     */
    public static final int GRADIENT_PAINT_VERTICAL = 1;
    /**
     * <p>Constant for the first diagonal gradient fills.</p>
     */
    public static final int GRADIENT_PAINT_DIAGONAL1 = 2;
    /**
     * <p>Constant for the second diagonal gradient fills.</p>
     */
    public static final int GRADIENT_PAINT_DIAGONAL2 = 3;
    /**
     * <p>Constant used with {@link #setPointerStyle} specifying a line style floating value pointer.</p>
     */
    public static final int POINTER_STYLE_LINE = 0;
    /**
     * <p>Constant used with {@link #setPointerStyle} specifying a triangular floating value pointer.</p>
     */
    public static final int POINTER_STYLE_TRIANGLE = 1;
    /**
     * <p>Constant used with {@link #setPointerStyle} specifying a arrow style floating value pointer.</p>
     */
    public static final int POINTER_STYLE_ARROW = 2;
    /**
     * <p>Constant used with {@link #setRangeLabelStyle} specifying range labels being plotted inside the border.</p>
     */
    public static final int RANGE_LABEL_INSIDE = 0;
    /**
     * <p>Constant used with {@link #setRangeLabelStyle} specifying range labels being plotted outside the border.</p>
     */
    public static final int RANGE_LABEL_OUTSIDE = 1;

    private Legend legend;
    private java.awt.Rectangle legendBounds = new java.awt.Rectangle();

    private java.awt.Shape clipShape;

    private int borderThickness;

    private java.awt.Rectangle plotArea;

    private java.awt.Image contentImageRef;

    private java.awt.Graphics externalGraphics;
    private boolean externalGraphicsOn;

    java.awt.MediaTracker mediaTracker;

    private Class bufferedImageClass;

    private java.lang.reflect.Constructor bufferedImageConstructor;

    private boolean imageClassChecked;

    private int imageTypeRgb;

    private java.util.Vector itemListeners;

    /**
     * <p>Constructs an empty chart.</p>
     */
    public GaugeChart() {
        legend = new Legend();
        startAngle = 0;
        endAngle = 360;
        range = 100;
        lowerRange = 0.0;
        rangeLabelsOn = false;
        floatingLabelsOn = false;
        // Only one decimal count slot exists, and every border index shares it.
        rangeDecimalCounts = new int[1];
        rangeDecimalCounts[0] = 0;
        sectorHighlights = new double[0][2];
        sectorColors = new java.awt.Color[0];
        title = null;
        titleOn = false;
        chartBackground = java.awt.Color.white;
        chartForeground = java.awt.Color.black;
        mousePoint = new java.awt.Point();
        // Double.MIN_VALUE marks no hovered range angle, and -1 marks no hovered pointer.
        selectedValue = Double.MIN_VALUE;
        selectedPointer = -1;
        borderWidths = new int[0];
        borderColors = new java.awt.Color[0];
        // One pointer at 50, red, with size 1; its style slot defaults to 0, POINTER_STYLE_LINE.
        pointerValues = new double[1];
        pointerColors = new java.awt.Color[1];
        pointerStyles = new int[1];
        pointerSizes = new float[1];
        pointerValues[0] = 50.0;
        pointerColors[0] = java.awt.Color.red;
        pointerSizes[0] = 1.0f;

        // The font table must exist before the setFont call below stores into it.
        fonts = new java.util.Hashtable();
        labels = new java.util.Hashtable();
        itemListeners = new java.util.Vector();
        preferredSize = new java.awt.Dimension(300, 200);
        numberFormat = java.text.NumberFormat.getInstance();

        setBackground(java.awt.Color.white);
        setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
        setFont("titleFont", new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
        setSize(300, 200);

        mediaTracker = new java.awt.MediaTracker(this);
        images = new java.util.Hashtable();

        servletModeOn = false;
        borderThickness = 0;
        // enableEvents delivers mouse and motion events to processEvent even when no listener is
        // registered.
        enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
        enableEvents(java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // Any failure while creating the helper aborts construction with IllegalAccessError.
        try {
            helper = new a();
            helper.do_ = GaugeChart.getVersion();
        } catch (Throwable t) {
            throw new IllegalAccessError("No valid license");
        }
    }

    /**
     * <p>Sets the chart title.</p>
     * <br>
     * @param title chart title text.
     */
    public void setTitle(String title) {
        this.title = title;
        autoRepaint();
    }

    /**
     * <p>Returns the chart title.</p>
     * <br>
     * @return chart title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * <p>Sets the chart title display on/off. When true, the chart title is drawn on the top of the chart image.</p>
     * <br>
     * @param on <code>true</code> if the chart title is to be displayed on the chart, <code>false</code> otherwise.
     */
    public void setTitleOn(boolean on) {
        if (on != titleOn) {
            titleOn = on;
            autoRepaint();
        }
    }

    /**
     * <p>Returns <code>true</code> when the chart title is being displayed in the chart.</p>
     * <br>
     * @return <code>true</code> if the chart is being displayed in the chart, <code>false</code> otherwise.
     */
    public boolean isTitleOn() {
        return titleOn;
    }

    /**
     * <p>Sets the gauge start angle in degrees. The default start angle is 0.</p>
     * <br>
     * @param startAngle gauge start angle in degrees.
     */
    public void setStartAngle(int startAngle) {
        // No repaint is requested; the new angle shows on the next paint. The same holds for the
        // range, interval and label style setters.
        this.startAngle = startAngle;
    }

    /**
     * <p>Returns the gauge start angle in degrees.</p>
     * <br>
     * @return gauge start angle in degrees.
     */
    public int getStartAngle() {
        return startAngle;
    }

    /**
     * <p>Sets the gauge end angle in degrees. The default end angle is 360.</p>
     * <br>
     * @param endAngle gauge end angle in degrees.
     */
    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    /**
     * <p>Returns the gauge end angle in degrees.</p>
     * <br>
     * @return gauge end angle in degrees.
     */
    public int getEndAngle() {
        return endAngle;
    }

    /**
     * <p>Floating value labels are paint when the mouse moves over a pointer or a portion of the range perimeter.</p>
     * <br>
     * @param floatingLabelsOn <code>true</code> if floating value labels are to be paint, <code>false</code> otherwise.
     */
    public void setFloatingLabelsOn(boolean floatingLabelsOn) {
        this.floatingLabelsOn = floatingLabelsOn;
    }

    /**
     * <p>Returns <code>true</code> when floating value labels are set to be painted when the mouse moves over a pointer or a portion of the range perimeter.</p>
     * <br>
     * @return <code>true</code> if floating value labels are to be paint, <code>false</code> otherwise.
     */
    public boolean isFloatingLabelsOn() {
        return floatingLabelsOn;
    }

    /**
     * <p>Sets range labels on or off. The border index is not used.</p>
     * <br>
     * @param border border index.
     * @param value <code>true</code> if range labels are on, <code>false</code> otherwise.
     */
    public void setRangeLabelsOn(int border, boolean value) {
        rangeLabelsOn = value;
    }

    /**
     * <p>Returns <code>true</code> if range labels are on. The border index is not used.</p>
     * <br>
     * @param border border index.
     * @return <code>true</code> if range labels are on, <code>false</code> otherwise.
     */
    public boolean isRangeLabelsOn(int border) {
        return rangeLabelsOn;
    }

    /**
     * <p>Sets the upper range value.</p>
     * <br>
     * @param range upper range value.
     */
    public void setRange(double range) {
        this.range = range;
    }

    /**
     * <p>Returns the upper range value.</p>
     * <br>
     * @return upper range value.
     */
    public double getRange() {
        return range;
    }

    /**
     * <p>Sets the lower range value.</p>
     * <br>
     * @param lowerRange lower range value.
     */
    public void setLowerRange(double lowerRange) {
        this.lowerRange = lowerRange;
    }

    /**
     * <p>Returns the lower range value.</p>
     * <br>
     * @return lower range value.
     */
    public double getLowerRange() {
        return lowerRange;
    }

    /**
     * <p>Sets the range interval value. This value determines the step between range labels and the spacing of range ticks.</p>
     * <br>
     * @param rangeInterval range interval.
     */
    public void setRangeInterval(double rangeInterval) {
        this.rangeInterval = rangeInterval;
    }

    /**
     * <p>Returns the range interval.</p>
     * <br>
     * @return range interval.
     */
    public double getRangeInterval() {
        return rangeInterval;
    }

    /**
     * <p>Sets the range label style to the specified style.</p>
     * <br>
     * @param rangeLabelStyle range label style (<code>RANGE_LABEL_INSIDE</code> or <code>RANGE_LABEL_OUTSIDE</code>).
     */
    public void setRangeLabelStyle(int rangeLabelStyle) {
        this.rangeLabelStyle = rangeLabelStyle;
    }

    /**
     * <p>Returns the range label style (<code>RANGE_LABEL_INSIDE</code> or <code>RANGE_LABEL_OUTSIDE</code>).</p>
     * <br>
     * @return range label style (<code>RANGE_LABEL_INSIDE</code> or <code>RANGE_LABEL_OUTSIDE</code>).
     */
    public int getRangeLabelStyle() {
        return rangeLabelStyle;
    }

    /**
     * <p>Sets decimal count for a range border.</p>
     * <br>
     * @param border border index.
     * @param count decimal digit count.
     */
    public void setRangeDecimalCount(int border, int count) {
        // Negative indexes map to slot 0 and indexes past the array are ignored. With the single
        // slot, setRangeDecimalCount(3, 2) does nothing.
        int b = Math.max(0, border);
        if (b < rangeDecimalCounts.length) {
            rangeDecimalCounts[b] = count;
        }
    }

    /**
     * <p>Returns the decimal digit count for a range border.</p>
     * <br>
     * @param border border index.
     * @return decimal digit count.
     */
    public int getRangeDecimalCount(int border) {
        // Clamped into the array, so any index reads a valid slot.
        int b = Math.max(0, Math.min(rangeDecimalCounts.length - 1, border));
        return rangeDecimalCounts[b];
    }

    /**
     * <p>Formats a range item value according to range label format rules.</p>
     * <br>
     * @param border border index.
     * @param value range value.
     * @return formatted range value.
     */
    public String formatRangeNumber(int border, double value) {
        java.text.NumberFormat nformat = numberFormat;
        // Zero is always formatted without decimals, so it reads 0 rather than 0.00.
        int decimalCount = (value != 0.0 ? getRangeDecimalCount(border) : 0);

        if (nformat != null) {
            // Changes the shared formatter on every call. It follows the default locale and may
            // add grouping separators, as in 1,000.
            nformat.setMaximumFractionDigits(decimalCount);
            nformat.setMinimumFractionDigits(decimalCount);
            StringBuffer sb = nformat.format(value, new StringBuffer(), new java.text.FieldPosition(java.text.NumberFormat.FRACTION_FIELD));
            if (sb != null) {
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * <p>Sets the range highlight color.</p>
     * <br>
     * @param color highlight color.
     */
    public void setRangeHighlight(java.awt.Color color) {
        rangeHighlight = color;
        autoRepaint();
    }

    /**
     * <p>Returns the range highlight color.</p>
     * <br>
     * @return highlight color.
     */
    public java.awt.Color getRangeHighlight() {
        return rangeHighlight;
    }

    /**
     * <p>Sets the range tick color to the specified color.</p>
     * <br>
     * @param border border index.
     * @param color color of the range ticks.
     */
    public void setRangeColor(int border, java.awt.Color color) {
        rangeColor = color;
    }

    /**
     * <p>Returns the range tick color.</p>
     * <br>
     * @return color of the range ticks.
     */
    public java.awt.Color getRangeColor(int border) {
        return rangeColor;
    }

    /**
     * <p>Sets the range label color to the specified color.</p>
     * <br>
     * @param border border index.
     * @param color color of the range labels on the specified border.
     */
    public void setRangeLabelColor(int border, java.awt.Color color) {
        rangeLabelColor = color;
    }

    /**
     * <p>Returns the range label color.</p>
     * <br>
     * @return color of the range labels on the specified border.
     */
    public java.awt.Color getRangeLabelColor(int border) {
        return rangeLabelColor;
    }

    /**
     * <p>Sets a floating value pointer at the specified value axis position.</p>
     * <br>
     * @param index pointer index.
     * @param value pointer value.
     */
    public void setPointer(int index, double value) {
        if (index < 0) {
            return;
        }
        if (index >= pointerValues.length) {
            double[] newValues = new double[index + 1];
            System.arraycopy(pointerValues, 0, newValues, 0, pointerValues.length);
            // New slots between the old length and index are set to NaN so they are not painted;
            // the slot at index is set below.
            for (int i = pointerValues.length; i < newValues.length - 1; i++) {
                newValues[i] = Double.NaN;
            }
            pointerValues = newValues;
        }
        pointerValues[index] = value;
        autoRepaint();
    }

    /**
     * <p>Returns the pointer value.</p>
     * <br>
     * @param index pointer index.
     * @return pointer value.
     */
    public double getPointer(int index) {
        try {
            return pointerValues[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid pointer index: "+index);
        }
    }

    /**
     * <p>Removes the pointer at the specified index.</p>
     * <br>
     * @param index pointer index.
     */
    public void removePointer(int index) {
        try {
            // The slot is kept and set to NaN, so the indexes of later pointers do not shift.
            pointerValues[index] = Double.NaN;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid pointer index: "+index);
        }
        autoRepaint();
    }

    /**
     * <p>Sets the color of the specified value pointer.</p>
     * <br>
     * @param index pointer index.
     * @param color pointer color.
     */
    public void setPointerColor(int index, java.awt.Color color) {
        if (index >= pointerColors.length) {
            java.awt.Color[] newColors = new java.awt.Color[index + 1];
            System.arraycopy(pointerColors, 0, newColors, 0, pointerColors.length);
            pointerColors = newColors;
        }
        pointerColors[index] = color;
        autoRepaint();
    }

    /**
     * <p>Returns the color of a pointer.</p>
     * <br>
     * @param index pointer index.
     * @return pointer color.
     */
    public java.awt.Color getPointerColor(int index) {
        // Indexes outside the array fall back to chartForeground. Slots inside can hold null after
        // the array has grown.
        if (index >= 0 && index < pointerColors.length) {
            return pointerColors[index];
        } else {
            return getChartForeground();
        }
    }

    /**
     * <p>Sets the style of the specified floating value pointer.</p>
     * <br>
     * @param index pointer index.
     * @param style pointer style.
     */
    public void setPointerStyle(int index, int style) {
        if (index < 0) {
            return;
        }
        if (index >= pointerStyles.length) {
            int[] newValues = new int[index + 1];
            System.arraycopy(pointerStyles, 0, newValues, 0, pointerStyles.length);
            for (int i = pointerStyles.length; i < newValues.length - 1; i++) {
                newValues[i] = POINTER_STYLE_LINE;
            }
            pointerStyles = newValues;
        }
        pointerStyles[index] = style;
        autoRepaint();
    }

    /**
     * <p>Returns the style of the specified pointer.</p>
     * <br>
     * @param index pointer index.
     * @return pointer style.
     */
    public double getPointerStyle(int index) {
        try {
            return pointerStyles[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid pointer index: "+index);
        }
    }

    /**
     * <p>Sets the relative length of a pointer.</p>
     * <br>
     * @param index pointer index.
     * @param size relative length of the pointer. The default value is 1.
     */
    public void setPointerSize(int index, float size) {
        if (index < 0) {
            return;
        }
        if (index >= pointerSizes.length) {
            float[] newValues = new float[index + 1];
            System.arraycopy(pointerSizes, 0, newValues, 0, pointerSizes.length);
            for (int i = pointerSizes.length; i < newValues.length - 1; i++) {
                newValues[i] = 1.0f;
            }
            pointerSizes = newValues;
        }
        pointerSizes[index] = size;
        autoRepaint();
    }

    /**
     * <p>Returns the relative size of a pointer.</p>
     * <br>
     * @param index pointer index.
     * @return size relative length of the pointer. The default value is 1.
     */
    public float getPointerSize(int index) {
        // Indexes past the array read as the default size 1.
        return (index < pointerSizes.length ? pointerSizes[index] : 1.0f);
    }

    /**
     * <p>Sets a highlight for the specified range.</p>
     * <br>
     * @param index highlight index.
     * @param value1 lower endpoint.
     * @param value2 upper endpoint.
     */
    public void setSectorHighlight(int index, double value1, double value2) {
        if (index < 0) {
            return;
        }
        if (index >= sectorHighlights.length) {
            double[][] newValues = new double[index + 1][2];
            System.arraycopy(sectorHighlights, 0, newValues, 0, sectorHighlights.length);
            for (int i = sectorHighlights.length; i < newValues.length - 1; i++) {
                // Gap entries get NaN endpoints, which paint an empty arc.
                newValues[i][0] = Double.NaN;
                newValues[i][1] = Double.NaN;
            }
            sectorHighlights = newValues;
        }
        sectorHighlights[index][0] = value1;
        sectorHighlights[index][1] = value2;
        autoRepaint();
    }

    /**
     * <p>Returns the sector highlight
     * endpoints.</p>
     * <br>
     * @param index sector index.
     * @return range highlight endpoints.
     */
    public double[] getSectorHighlight(int index) {
        try {
            // Returns the stored array itself, so changes to it change the highlight.
            return sectorHighlights[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid pointer index: "+index);
        }
    }

    /**
     * <p>Sets the color of the specified range highlight.</p>
     * <br>
     * @param index highlight index.
     * @param color color of the range highlight.
     */
    public void setSectorColor(int index, java.awt.Color color) {
        if (index >= sectorColors.length) {
            java.awt.Color[] newColors = new java.awt.Color[index + 1];
            System.arraycopy(sectorColors, 0, newColors, 0, sectorColors.length);
            sectorColors = newColors;
        }
        sectorColors[index] = color;
        autoRepaint();
    }

    /**
     * <p>Returns the highlight color.</p>
     * <br>
     * @param index highlight index.
     * @return color of the range highlight.
     */
    public java.awt.Color getSectorColor(int index) {
        if (index >= 0 && index < sectorColors.length) {
            return sectorColors[index];
        } else {
            return java.awt.Color.orange;
        }
    }

    /**
     * <p>Specifies a border with the specified index and width.</p>
     * <br>
     * @param index border index.
     * @param width border width.
     */
    public void setBorder(int index, int width) {
        if (index < 0) {
            return;
        }
        if (index >= borderWidths.length) {
            int[] newValues = new int[index + 1];
            System.arraycopy(borderWidths, 0, newValues, 0, borderWidths.length);
            // Gap entries get width 0, which paintBorders skips.
            for (int i = borderWidths.length; i < newValues.length - 1; i++) {
                newValues[i] = 0;
            }
            borderWidths = newValues;
        }
        borderWidths[index] = width;
        autoRepaint();
    }

    /**
     * <p>Removes the specified border.</p>
     * <br>
     * @param index border index.
     */
    public void removeBorder(int index) {
        try {
            borderWidths[index] = 0;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid border index: "+index);
        }
        autoRepaint();
    }

    /**
     * <p>Returns the border thickness in pixels.</p>
     * <br>
     * @param index border index.
     * @return border thickness in pixels.
     */
    public int getBorderWidth(int index) {
        try {
            return borderWidths[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid border index: "+index);
        }
    }

    /**
     * <p>Sets the specified border color. The default color is the chart foreground color.</p>
     * <br>
     * @param index border index.
     * @param color border color.
     */
    public void setBorderColor(int index, java.awt.Color color) {
        if (index >= borderColors.length) {
            java.awt.Color[] newColors = new java.awt.Color[index + 1];
            System.arraycopy(borderColors, 0, newColors, 0, borderColors.length);
            borderColors = newColors;
        }
        borderColors[index] = color;
        autoRepaint();
    }

    /**
     * <p>Returns the color of a border.</p>
     * <br>
     * @param index border index.
     * @return border color.
     */
    public java.awt.Color getBorderColor(int index) {
        if (index >= 0 && index < borderColors.length) {
            return borderColors[index];
        } else {
            return getChartForeground();
        }
    }

    /**
     * <p>Sets the background color. If the background2 property is set the background will be filled with a two- color gradient using the <code>background</code> and <code>background2</code> colors.</p>
     * <br>
     * @param color background background color of the container.
     */
    public void setBackground(java.awt.Color color)
    {
        super.setBackground(color);
        autoRepaint();
    }

    /**
     * <p>Sets the foreground color used for the title and legend text.</p>
     * <br>
     * @param color foreground color of the container.
     */
    public void setForeground(java.awt.Color color)
    {
        super.setForeground(color);
        autoRepaint();
    }

    /**
     * <p>Sets the second color for a two-color gradient used to paint the component background. If this property is left to null the background is filled with a solid <code>background</code> color.</p>
     * <br>
     * @param color second background color of the container.
     */
    public void setBackground2(java.awt.Color color)
    {
        background2 = color;
        autoRepaint();
    }

    /**
     * <p>Returns the second color for a two-color background. If this color is null the component background is filled with a solid background color.</p>
     * <br>
     * @return background2 second color of the background.
     */
    public java.awt.Color getBackground2()
    {
        return background2;
    }

    /**
     * <p>Sets the background color of the dial inside the rings. The default color is <code>white</code>.</p>
     * <br>
     * @param color background background color of border.
     */
    public void setChartBackground(java.awt.Color color)
    {
        chartBackground = color;
        autoRepaint();
    }

    /**
     * <p>Returns the background color of the plot area. The default color is <code>white</code>.</p>
     * <br>
     * @return background color of border.
     */
    public java.awt.Color getChartBackground()
    {
        return chartBackground;
    }

    /**
     * <p>Sets the second color for a two-color gradient used to paint the dial background. If this property is left to null the dial is filled with a solid <code>background</code> color.</p>
     * <br>
     * @param color second background color of dial background.
     */
    public void setChartBackground2(java.awt.Color color)
    {
        chartBackground2 = color;
        autoRepaint();
    }

    /**
     * <p>Returns the second color for a two-color background. If this color is null the dial is filled with a solid chart background color.</p>
     * <br>
     * @return background2 second color of the background.
     */
    public java.awt.Color getChartBackground2()
    {
        return chartBackground2;
    }

    /**
     * <p>Sets the chart foreground color, used as the default color of borders, pointers and range ticks. The default value is <code>black</code>.</p>
     * <br>
     * @param color chart foreground color.
     */
    public void setChartForeground(java.awt.Color color)
    {
        chartForeground = color;
        autoRepaint();
    }

    /**
     * <p>Returns the chart foreground color.</p>
     * <br>
     * @return chart foreground color.
     */
    public java.awt.Color getChartForeground()
    {
        return chartForeground;
    }

    /**
     * <p>setLabel allows the assignment of custom text strings to internal labels in the chart. The following are the values that are used:</p>
     * <ul><li>rangeLabelPostfix - text after the range value.</li>
     * <li>rangeLabelPrefix - text before the range value.</li></ul>
     * <br>
     * @param labelName label name.
     * @param labelText label text.
     */
    public void setLabel(String labelName, String labelText) {
        if (labelName != null && labelName.length() > 0) {
            // Names are trimmed and lower-cased, so lookups ignore case and spacing. Null or empty
            // text removes the label.
            String n = labelName.toLowerCase().trim();
            if (labelText != null && labelText.length() > 0) {
                labels.put(n, labelText);
            } else {
                labels.remove(n);
            }
            autoRepaint();
        }
    }

    /**
     * <p>Returns the alternative text string associated with the specified label.</p>
     * <br>
     * @param labelName label name.
     * @return label text.
     */
    public String getLabel(String labelName) {
        String l = null;
        if (labelName != null) {
            String n = labelName.toLowerCase().trim();
            l = (String) labels.get(n);
        }
        return l;
    }

    /**
     * <p>Sets a font for the title, legend and labels text.</p><p>The default title font is:</p><p><blockquote><pre>titleFont = new Font("Arial", Font.BOLD, 14);</pre></blockquote></p>
     * <br>
     * @param fontName font name.
     * @param f font object.
     */
    public void setFont(String fontName, java.awt.Font f) {

        if (fontName == null || fontName.trim().length() < 1) {
            return;
        }

        // Keyed the same way as labels; a null font removes the entry, and getFont then falls back
        // to the component font.
        String name = fontName.trim().toLowerCase();
        if (f != null) {
            fonts.put(name, f);
        } else {
            fonts.remove(name);
        }
    }

    /**
     * <p>Returns a font object for a specified string label name.</p>
     * <br>
     * @param fontName font name.
     * @return the font object for the specified font name or a default chart font.
     */
    public java.awt.Font getFont(String fontName) {
        if (fontName == null) {
            return getFont();
        }
        java.awt.Font f = (java.awt.Font) fonts.get(fontName.trim().toLowerCase());
        return (f != null ? f : getFont());
    }

    /**
     * <p>Sets an external graphics object and image for rendering the chart. Use <code>removeExternalGraphics</code> to stop rendering to the external graphics.</p>
     * <br>
     * @param g external graphics object to be updated with the chart image.
     * @param image image associated with the external graphics object.
     */
    public void setExternalGraphics(java.awt.Graphics g, java.awt.Image image) {
        // The image given here becomes the off-screen image and is copied to the component after
        // each render.
        externalGraphicsOn = true;
        contentImageRef = image;
        externalGraphics = g;
        autoRepaint();
    }

    /**
     * <p>This method removes the external graphics specified in a call to setExternalGraphics.</p>
     */
    public void removeExternalGraphics() {
        externalGraphicsOn = false;
        contentImageRef = null;
        autoRepaint();
    }

    /**
     * <p>Adds an item listener to the chart.</p>
     * <br>
     * @param itemListener item listener object for chart callbacks.
     */
    public void addItemListener(java.awt.event.ItemListener itemListener) {
        if (itemListener != null) {
            itemListeners.addElement(itemListener);
        }
    }

    /**
     * <p>Removes the specified item event listener.</p>
     * <br>
     * @param itemListener item listener object for chart callbacks.
     */
    public void removeItemListener(java.awt.event.ItemListener itemListener) {
        if (itemListener != null && itemListeners != null) {
            itemListeners.removeElement(itemListener);
        }
    }

    /**
     * <p>Sets the legend position.</p>
     * <br>
     * @param value legend position.
     */
    public void setLegendPosition(int value) {
        legend.setLegendPosition(value);
        autoRepaint();
    }

    /**
     * <p>Returns the legend position.</p>
     * <br>
     * @return legend position.
     */
    public int getLegendPosition() {
        return legend.getLegendPosition();
    }

    /**
     * <p>Sets the number of columns that the legend display will be broken into.</p><p>When this property is 0 the chart breaks elements according to the position of the legend (vertical for LEFT/RIGHT and horizontal for TOP/BOTTOM).</p>
     * <br>
     * @param value number of columns of the legend.
     */
    public void setLegendColumns(int value) {
        legend.setLegendColumns(value);
    }

    /**
     * <p>Returns the number of columns that the legend display will be broken into.</p><p>When this property is 0 the chart breaks elements according to the position of the legend (vertical for LEFT/RIGHT and horizontal for TOP/BOTTOM).</p>
     * <br>
     * @return number of columns of the legend.
     */
    public int getLegendColumns() {
        return legend.getLegendColumns();
    }

    /**
     * <p>If set to true the order in which the legend is presented is inverted.</p>
     * <br>
     * @param legendReverseOn true to reverse order of the legend.
     */
    public void setLegendReverseOn(boolean legendReverseOn) {
        legend.setLegendReverseOn(legendReverseOn);
        autoRepaint();
    }

    /**
     * <p>Returns true when the order in which the legend is presented is inverted.</p>
     * <br>
     * @return legendReverseOn true to reverse order of the legend.
     */
    public boolean isLegendReverseOn() {
        return legend.isLegendReverseOn();
    }

    /**
     * <p>Specifies whether a legend box is to be displayed.</p>
     * <br>
     * @param value <code>true</code> if the legend box is to be shown, otherwise <code>false</code>.
     */
    public void setLegendOn(boolean value) {
        legend.setLegendOn(value);
        autoRepaint();
    }

    /**
     * <p>Returns true when the legend is set to be displayed.</p>
     * <br>
     * @return <code>true</code> if the legend box is to be shown, otherwise <code>false</code>.
     */
    public boolean isLegendOn() {
        return legend.isLegendOn();
    }

    /**
     * <p>Assigns colors to all legend elements.</p>
     * <br>
     * @param legendColors array of colors for the legend elements.
     */
    public void setLegendColors(java.awt.Color[] legendColors) {
        legend.setLegendColors(legendColors);
        autoRepaint();
    }

    /**
     * <p>Returns the color of the legend element.</p>
     * <br>
     * @return legendColors color of the legend elements.
     */
    public java.awt.Color[] getLegendColors() {
        return legend.getLegendColors();
    }

    /**
     * <p>Sets a legend color to the specified value.</p>
     * <br>
     * @param index legend index.
     * @param color color for the specified legend index.
     */
    public void setLegendColor(int index, java.awt.Color color) {
        legend.setLegendColor(index, color);
        autoRepaint();
    }

    /**
     * <p>Returns a single color of the legend element.</p>
     * <br>
     * @param index legend index.
     * @return color color value for the legend element.
     */
    public java.awt.Color getLegendColor(int index) {
        java.awt.Color[] lcolors = legend.getLegendColors();
        return ((lcolors != null && index >= 0 && index < lcolors.length && lcolors[index] != null) ? lcolors[index] : null);
    }

    /**
     * <p>Sets the image for the specified legend element.</p>
     * <br>
     * @param legendIndex legend index.
     * @param imageName name of the image (added with addImage) for the specified legend.
     */
    public void setLegendImage(int legendIndex, String imageName) {
        // Legend image indices are limited to below 1000
        if (legendIndex < 0 || legendIndex >=1000) {
            return;
        }
        legend.setLegendImage(legendIndex, imageName);
        autoRepaint();
    }

    /**
     * <p>Returns the name of a image assigned to a legend element.</p>
     * <br>
     * @param legendIndex legend index.
     * @return name of the image (added with addImage) for the specified legend.
     */
    public String getLegendImage(int legendIndex) {
        return legend.getLegendImage(legendIndex);
    }

    /**
     * <p>Specifies the list of textual labels for the legend.</p>
     * <br>
     * @param legendLabels array of labels for the legend.
     */
    public void setLegendLabels(String[] legendLabels) {
        legend.setLegendLabels(legendLabels);
        autoRepaint();
    }

    /**
     * <p>Returns the list of labels for the legend.</p>
     * <br>
     * @return array of labels for the legend.
     */
    public String[] getLegendLabels() {
        return legend.getLegendLabels();
    }

    /**
     * <p>This method adds an image to the internal list of images of the chart, waiting until it is loaded. A null image removes the named image.</p> <p>The image can then be referenced by its <code>name</code> when setting legend images.</p>
     * <br>
     * @param name name of the image to be added to the chart.
     * @param image image object to be added to the chart.
     */
    public void addImage(String name, java.awt.Image image) {
        if (name != null) {
            try {
                if (image != null) {
                    images.put(name, image);
                    // All images share tracker ID 0, so waitForAll also waits for every image
                    // added earlier. An interruption only prints a trace, and the image stays
                    // registered.
                    mediaTracker.addImage(image, 0);
                    mediaTracker.waitForAll();
                } else {
                    images.remove(name);
                }
            } catch (java.lang.InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public java.awt.Image loadImage(String name) {
        if (name == null) {
            return null;
        }
        java.awt.Image image = java.awt.Toolkit.getDefaultToolkit().getImage(name);
        java.awt.MediaTracker tracker = new java.awt.MediaTracker(this);
        // Uses a fresh tracker and a random ID, so waitForID waits for this image only. The image
        // is returned even if loading was interrupted.
        int trackNumber = (int)(Math.random()*Integer.MAX_VALUE);
        tracker.addImage(image, trackNumber);
        try {
            tracker.waitForID(trackNumber);
        } catch(InterruptedException e) {
            System.out.println("Could not load image: " + name);
        }
        return image;
    }

    public java.awt.Image getImage(String name) {
        return (java.awt.Image) images.get(name);
    }

    /**
     * <p>Sets the servlet mode. When on, the chart renders directly to the supplied graphics object instead of an off-screen image. The mode is off by default.</p>
     * <br>
     * @param servletModeOn <code>true</code> to render directly to the supplied graphics object, <code>false</code> otherwise.
     */
    public void setServletModeOn(boolean servletModeOn) {
        this.servletModeOn = servletModeOn;
    }

    /**
     * <p>Returns <code>true</code> if the servlet mode is on.</p>
     * <br>
     * @return <code>true</code> if the chart renders directly to the supplied graphics object, <code>false</code> otherwise.
     */
    public boolean isServletModeOn() {
        return servletModeOn;
    }

    /**
     * <p>Sets the preferred size of the chart, as returned by <code>{@link #getPreferredSize}</code>.</p>
     * <br>
     * @param width preferred width.
     * @param height preferred height.
     */
    public void setPreferredSize(int width, int height) {
        preferredSize.width = width;
        preferredSize.height = height;
    }

    /**
     * <p>Returns the preferred dimension object for this component.</p>
     * <br>
     * @return preferred dimension of the chart.
     */
    public java.awt.Dimension getPreferredSize() {
        // Returns a copy, so callers cannot change the stored size.
        return new java.awt.Dimension(preferredSize);
    }

    /**
     * <p>Returns the minimum allowed size for the chart.</p>
     * <br>
     * @return minimum allowed size of the chart.
     */
    public java.awt.Dimension getMinimumSize() {
        return new java.awt.Dimension(100, 70);
    }

    public void autoRepaint() {
        repaint();
    }

    /**
     * <p>Paints the chart without clearing the background first.</p>
     * <br>
     * @param g graphics object.
     */
    public final void update(java.awt.Graphics g) {
        // render fills the whole area itself, so the default background clear in update is
        // skipped.
        paint(g);
    }

    /**
     * <p>Overrides the <code>paint</code> method in <code>java.awt.Component</code>. The method renders the chart to the specified graphics object.</p>
     * <br>
     * @param g graphics object.
     */
    public final void paint(java.awt.Graphics g) {

        if (g == null) {
            return;
        }

        java.awt.Dimension size = getSize();

        // Nothing is drawn until the helper exists, and its call always comes after render.
        if (helper != null) {
            render(g);
            helper.a(g, size);
        }

    }


    /**
     * <p>This method draws the chart to a supplied graphics canvas.</p>
     * <br>
     * @param g graphics object to render the chart into.
     */
    public void render(java.awt.Graphics g) {
        // Servlet mode turns off the off-screen image and draws directly onto g.
        render(g, isServletModeOn() == false);
    }


    /**
     * <p>This method draws the chart to a supplied graphics object.</p>
     * <br>
     * @param g graphics object to render the chart into.
     * @param useOff off-screen flag.
     */
    public final void render(java.awt.Graphics g, boolean useOff) {

        java.awt.Dimension size = getSize();

        // The off-screen image is reused and only replaced when the component grows beyond it;
        // shrinking keeps the larger image. A failure to create it is ignored, and the chart is
        // then drawn straight onto g.
        if (useOff) {
            if (contentImageRef == null ||
                contentImageRef.getWidth(this) < size.width ||
                contentImageRef.getHeight(this) < size.height) {
                try {
                    contentImageRef = createImage(Math.max(1, size.width), Math.max(1, size.height));
                } catch (Throwable t) {
                }
            }
        }

        // Drawing target: the off-screen image in normal mode, or the external graphics when it is
        // set and an image exists, or otherwise g itself.
        java.awt.Graphics cg = g;
        if (contentImageRef != null && useOff && !externalGraphicsOn) {
            cg = contentImageRef.getGraphics();
        } else if (externalGraphicsOn && externalGraphics != null && contentImageRef != null) {
            cg = externalGraphics;
        }

        enableAntialiasing(cg);

        // Fill the background, with a gradient when a second background color is set
        if (getBackground2() != null) {
            // The background gradient runs top to bottom over the full component height. The cast
            // requires a Graphics2D target.
            java.awt.GradientPaint gp = new java.awt.GradientPaint(0, 0, getBackground(), 0, size.height, getBackground2());
            ((java.awt.Graphics2D) cg).setPaint(gp);
        } else {
            cg.setColor(getBackground());
        }
        ((java.awt.Graphics2D) cg).fill(new java.awt.geom.Rectangle2D.Double(0, 0, size.width, size.height));

        paintChart(cg);

        // renderOffScreen runs on the same target before the image is copied, so custom painting
        // ends up in the cached image. Only a graphics created here is disposed.
        if (contentImageRef != null && cg != null) {
            renderOffScreen(cg);
            if (!externalGraphicsOn && cg != g) {
                cg.dispose();
            }
        }

        // Paint the off-screen image on the component canvas
        if ((useOff || externalGraphicsOn) && contentImageRef != null) {
            g.drawImage(contentImageRef, 0, 0, this);
        }

        // Floating labels are drawn straight onto g after the copy. They never enter the cached
        // image and disappear on the next paint.
        if (isFloatingLabelsOn()) {

            if (selectedPointer >= 0 && selectedPointer < pointerValues.length) {

                java.awt.Font f = getFont("rangeLabelFont");
                java.awt.FontMetrics fm = getFontMetrics(f);
                g.setFont(f);
                // selectedPointer is a legend element index used directly as a pointer index.
                double value = pointerValues[selectedPointer];
                double angle = angleOf(value) * (Math.PI / 180.0);
                // Same tip radius as paintPointers, so the label sits at the pointer tip.
                // this.radius * 2 is the diameter passed there.
                float radius = ((this.radius * 2 - borderThickness) / 2 - 15) * getPointerSize(selectedPointer);
                int x = center.x + (int) (radius * Math.cos(angle));
                int y = center.y - (int) (radius * Math.sin(angle));
                String valueText = formatRangeNumber(0, value);
                java.awt.Color c = getPointerColor(selectedPointer);
                paintValueLabel(g, valueText, x - measureText(valueText, fm).width / 2, y - 5, measureText(valueText, fm), c, fm);

            } else if (selectedValue != Double.MIN_VALUE) {

                java.awt.Font f = getFont("rangeLabelFont");
                java.awt.FontMetrics fm = getFontMetrics(f);
                g.setFont(f);
                // selectedValue holds a hovered AWT angle, which is converted back to a range
                // value here. With the defaults start is 270, end is -90 and delta is 100 / -360,
                // so an angle of 90 gives (90 - 270) * -0.278 = 50.
                int start = 270 - startAngle;
                int end = 270 - endAngle;
                double delta = (range - lowerRange) / (end - start);
                double rangeValue = (selectedValue - start) * delta + lowerRange;
                String valueText = formatRangeNumber(0, rangeValue);
                java.awt.Color c = getRangeColor(0);
                c = (c != null ? c : getChartForeground());
                java.awt.Dimension d = measureText(valueText, fm);
                paintValueLabel(g, valueText, center.x - d.width / 2, center.y - 5, measureText(valueText, fm), c, fm);

            }
        }

    }

    /**
     * <p>Called after the chart has been rendered, for additional custom painting. Does nothing by default.</p><br>
     * @param g graphics object to render the chart into.
     */
    protected void renderOffScreen(java.awt.Graphics g) {
    }

    /**
     * <p>This method computes the plot area rectangle object based on the title, range labels and legend.</p>
     * <br>
     * @param plotArea rectangle object.
     */
    private void layoutArea(java.awt.Rectangle plotArea) {

        // Title layout
        if (titleOn && title != null) {
            java.awt.Font f = getFont("titleFont");
            java.awt.FontMetrics fm = getFontMetrics(f);
            // Reserves the title's ascent plus 10 px at the top.
            plotArea.y += fm.getMaxAscent() + 10;
            plotArea.height -= fm.getMaxAscent() + 10;
        }

        java.awt.Font f = getFont("rangeLabelFont");
        java.awt.FontMetrics fm = getFontMetrics(f);

        // Outside range value labels layout
        if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {

            String rangePrefix = getLabel("rangeLabelPrefix");
            String rangePostfix = getLabel("rangeLabelPostfix");
            String r = formatRangeNumber(0, getRange());
            String l = formatRangeNumber(0, getLowerRange());
            if (rangePrefix != null) {
                r = (r != null ? (rangePrefix + r) : r);
                l = (l != null ? (rangePrefix + l) : l);
            }
            if (rangePostfix != null) {
                r += (r != null ? rangePostfix : "");
                l += (l != null ? rangePostfix : "");
            }
            // Outside labels need room beside the dial for the widest end label, less 5 px taken
            // from the default margin. One ascent is kept above and one below.
            int left = Math.max(fm.stringWidth(r), fm.stringWidth(l));
            int height = fm.getMaxAscent();
            plotArea.x += left - 5;
            plotArea.y += height;
            plotArea.width -= (left - 5) * 2;
            plotArea.height -= height * 2;
        }

        // Legend layout
        if (isLegendOn()) {

            int legendPosition = getLegendPosition();

            String legendLabels[] = getLegendLabels();
            if (legendLabels == null) {
                // Without labels, an array of nulls sized to the pointer count is used, so the
                // legend is laid out with no entries.
                legendLabels = new String[pointerValues.length];
            }
            // Count the non-empty legend labels
            int max = 0;
            for (int i = 0; i < legendLabels.length; i++) {
                max += (legendLabels[i] != null && !legendLabels[i].equals("") ? 1 : 0);
            }

            // Rows and columns are sized for the larger of the non-empty label count and the
            // pointer count.
            int maxEntries = Math.max(max, pointerValues.length);
            int columns = getLegendColumns();
            int rows = 0;
            int rowsOnLastColumn = 0;

            // Compute rows based on a fixed number of columns for the legend, if
            // one is specified
            if (columns == 0) {

                // Default to vertical layout for left (0) or right (1),
                // horizontal otherwise
                if (legendPosition == 0 ||
                    legendPosition == 1) {
                    // Positions 0 (left) and 1 (right) stack entries in one column; any other
                    // position uses one row.
                    columns = 1;
                    rows = Math.max(maxEntries, 1);
                } else {
                    columns = Math.max(maxEntries, 1);
                    rows = 1;
                }

            } else {
                // Rows are the rounded-up quotient and rowsOnLastColumn is the remainder. With 7
                // entries in 3 columns there are 3 rows and a remainder of 1, and columns from
                // index 1 on get one row less: 3 + 2 + 2 = 7.
                rows = maxEntries / columns;
                rowsOnLastColumn = maxEntries % columns;
                rows = ((maxEntries % columns) > 0 ? rows + 1 : rows);
            }

            java.awt.Font legendFont = getFont("legendFont");
            java.awt.FontMetrics lfm = getFontMetrics(legendFont);

            legendBounds.width = 0;
            legendBounds.height = 0;

            // paintLegend reads these arrays and legendBounds, so layoutArea must run earlier in
            // the same paint.
            legendRowHeights = new int[rows];
            legendColumnWidths = new int[columns];

            // First, measure the legend elements
            int crow = 0;
            int ccol = 0;
            for (int j = 0, len = legendLabels.length; j < len; j++) {

                int e = j;
                if (isLegendReverseOn()) {
                    e = (len - j - 1);
                }

                // Skip empty elements
                if (legendLabels[e] == null || legendLabels[e].equals("")) {
                    continue;
                }

                // Next column when the max row count is reached
                // for either the regular column or the last column
                // (which might a different row count)
                if (crow == rows || (crow == rows - 1 && ccol >= rowsOnLastColumn && rowsOnLastColumn > 0)) {
                    crow = 0;
                    if (ccol >= columns - 1) { // Don't need to do the rest as we are out of columns
                        break;
                    } else {
                        ccol++;
                    }
                }

                java.awt.Dimension tsize = measureText(legendLabels[e], lfm);
                java.awt.Dimension isize = getImageSize(getLegendImage(e));

                isize.height = (isize.height > 0 ? isize.height : 6);
                isize.width = (isize.width > 0 ? isize.width : 6);

                // Element width is the text, the swatch or image (6 px when there is none) and two
                // 6 px gaps. The height is at least 13 px.
                int w = (tsize.width + isize.width + 2 * 6);
                int h = Math.max(Math.max(isize.height + 6, tsize.height + 2), 6 + 6 + 1);

                // Make sure that the largest width is used for all columns as well as
                // tallest element height for all rows
                legendColumnWidths[ccol] = Math.max(legendColumnWidths[ccol], w);
                legendRowHeights[crow] = Math.max(legendRowHeights[crow], h);
                crow++;
            }

            // Then, add together all column widths and all row heights
            for (int i = 0; i < columns && i < legendColumnWidths.length; i++) {
                legendBounds.width += legendColumnWidths[i];
            }
            for (int i = 0; i < rows && i < legendRowHeights.length; i++) {
                legendBounds.height += legendRowHeights[i];
            }

            java.awt.Dimension size = getSize();
            switch (legendPosition) {

                case 0: // left
                    legendBounds.x = 6;
                    legendBounds.y = (size.height / 2 - legendBounds.height / 2);
                    plotArea.x += legendBounds.width + 10;
                    plotArea.width -= legendBounds.width + 10;
                    break;
                case 2: // top
                    legendBounds.x = (size.width / 2 - legendBounds.width / 2);
                    legendBounds.y = 6;
                    if (isTitleOn() == true) {
                        java.awt.Dimension r = measureText(getTitle(), getFontMetrics(getFont("titleFont")));
                        // Below a visible title, a top legend moves to the title height plus 7 px.
                        legendBounds.y = (r != null ? (r.height + 7) : 7);
                    }
                    plotArea.y += legendBounds.height + lfm.getDescent();
                    plotArea.height -= legendBounds.height + lfm.getDescent();
                    break;
                case 3: // bottom
                    legendBounds.x = (size.width / 2 - legendBounds.width / 2);
                    legendBounds.y = (size.height - legendBounds.height - 5);
                    plotArea.height -= legendBounds.height + 2;
                    break;
                default: // right
                    legendBounds.x = (size.width - legendBounds.width - 1);
                    legendBounds.y = (size.height / 2 - legendBounds.height / 2);
                    plotArea.width -= legendBounds.width + 5;
                    break;
            }
        }
    }

    private void paintChart(java.awt.Graphics g) {

        java.awt.Dimension size = getSize();

        plotArea = new java.awt.Rectangle(10, 10, size.width - 20, size.height - 20);

        // Compute the chart layout
        layoutArea(plotArea);

        // The arc ends are widened by 3 degrees on each side. This matches the 3 degree overhang
        // of the border arcs, so the extents cover the whole painted ring. With the defaults the
        // two limits are 273 and -93 degrees, expressed in radians.
        double startRadian = (270 - (startAngle - 3)) * (Math.PI / 180.0);
        double endRadian = (270 - (endAngle + 3)) * (Math.PI / 180.0);
        double x1 = Math.max(Math.cos(startRadian), Math.cos(endRadian));
        double y1 = Math.max(Math.sin(startRadian), Math.sin(endRadian));
        double x2 = Math.min(Math.cos(startRadian), Math.cos(endRadian));
        double y2 = Math.min(Math.sin(startRadian), Math.sin(endRadian));

        // Compute the maximum extents using the quadrant angles inside the angle limits
        for (int i = -4; i < 8; i++) {
            // Quadrant angles from -2 pi to 3.5 pi cover any limits in that span. Each one
            // strictly inside the arc is an extreme the arc reaches on the unit circle. For
            // startAngle 90 and endAngle 270, the arc runs from 183 to -3 degrees and picks up 0,
            // 90 and 180, giving x from -1 to 1 and y from about -0.05 to 1.
            double angle = i * Math.PI / 2;
            if (angle < startRadian && angle > endRadian) {
                x1 = Math.max(x1, Math.cos(angle));
                y1 = Math.max(y1, Math.sin(angle));
                x2 = Math.min(x2, Math.cos(angle));
                y2 = Math.min(y2, Math.sin(angle));
            }
        }

        // Include the center in the extents
        x1 = Math.max(x1, 0);
        y1 = Math.max(y1, 0);
        x2 = Math.min(x2, 0);
        y2 = Math.min(y2, 0);

        // The bounding box is scaled to make better use of the plot rectangle
        // when the start and end angles span at most 180 degrees
        int radius = Math.min(plotArea.width, plotArea.height);
        // For spans of 180 degrees or less, the diameter is sized so that the arc's bounding box,
        // rather than the whole circle, fills the plot area. In the upper-half example chartY is
        // about 1.05, so a 200 px high plot area allows a diameter of about 380 px when the height
        // is the binding side.
        if (Math.abs(startAngle - endAngle) <= 180) {
            double chartX = x1 - x2;
            double chartY = y1 - y2;
            double ratio = chartY / chartX;
            double plotRatio = (double) plotArea.height / (double) plotArea.width;
            double w = plotArea.width;
            double h = plotArea.height;
            if (plotRatio < ratio) {
                radius = (int) ((2 * plotArea.height) / (chartY));
                w = (int) ((plotArea.height) / ratio);
            } else {
                radius = (int) ((2 * plotArea.width) / (chartX));
                h = (int) (ratio * (plotArea.width));
            }
            this.radius = radius / 2;
            double plotX1 = plotArea.x + plotArea.width / 2 - (x1 * this.radius - x2 * this.radius) / 2;
            double plotY1 = plotArea.y + plotArea.height / 2 - (y1 * this.radius - y2 * this.radius) / 2;
            // x2 and y2 are never above 0, so x2 * w / (x2 - x1) is the share of the width that
            // lies left of the center, and likewise for the height above it.
            center.x = (int) ((x2 * w) / (x2 - x1) + plotX1);
            center.y = (int) ((y1 * h) / (y1 - y2) + plotY1);
        } else {
            center.x = plotArea.x + plotArea.width / 2;
            center.y = plotArea.y + plotArea.height / 2;
            this.radius = radius / 2;
        }

        if (Math.abs(startAngle - endAngle) <= 180) {
            // Clips to the arc's bounding box plus a 10 px margin. The clip is saved in clipShape
            // so later steps that open the clip fully can restore it. For spans over 180 degrees
            // no clip is set here and clipShape keeps its earlier value.
            int x = center.x + (int) (x2 * this.radius) - 10;
            int y = center.y - (int) (y1 * this.radius) - 10;
            g.setClip(x, y, center.x + (int) (x1 * this.radius) - x + 10, center.y - (int) (y2 * this.radius) - y + 10);
            clipShape = g.getClip();
        }

        // x and y are the top-left of the gauge square. The local radius is the full diameter,
        // which fillArc takes as width and height; the radius field holds half of it.
        int x = center.x - this.radius;
        int y = center.y - this.radius;
        // The order matters. paintBorders recomputes borderThickness, which range labels, sectors,
        // pointers and mouse hit testing all read, and each later step paints over the previous
        // one.
        paintBorders(g, x, y, radius);
        paintRangeLabels(g, x, y, radius);
        paintSectors(g, x, y, radius);
        paintPointers(g, radius);
        paintTitle(g, size);
        if (isLegendOn()) {
            paintLegend(g, legend, plotArea, getLegendLabels());
        }
        // Leaves the graphics unclipped for renderOffScreen, which receives the same graphics.
        g.setClip(0, 0, 32767, 32767);
    }

    void paintTitle(java.awt.Graphics g, java.awt.Dimension size) {

        // The title lies above the gauge, outside the clip set in paintChart, so the clip is
        // opened first.
        g.setClip(0, 0, 32767, 32767);
        if (titleOn && title != null) {

            java.awt.Font f = getFont("titleFont");
            java.awt.FontMetrics fm = getFontMetrics(f);
            int x = getSize().width / 2 - fm.stringWidth(title) / 2;
            int y = fm.getMaxAscent() + 5;

            g.setColor(getForeground());
            g.setFont(f);
            g.drawString(title, x, y);

        }
    }

    private void paintBorders(java.awt.Graphics g, int x, int y, int r) {

        // Reset on every paint and summed over positive widths only, so zero-width entries from
        // gaps or removeBorder take no space.
        borderThickness = 0;

        // start and end convert the gauge angles to AWT arc angles; the whole class uses the same
        // 270 - angle rule.
        int start = 270 - startAngle;
        int end = 270 - endAngle;

        // Paint each border with a positive width, from the outside in
        for (int i = 0; i < borderWidths.length; i++) {
            if (borderWidths[i] > 0) {
                // Each border is a filled disc or arc shrinking inward, and the next border
                // overpaints its inner part, leaving a ring of the border's width. With r 200 and
                // widths 4 and 6, the discs are 200 and 192 px and borderThickness ends at 10.
                int radius = r - borderThickness * 2;
                g.setColor(getBorderColor(i));

                if (Math.abs(startAngle - endAngle) <= 180) {
                    // start > end means a clockwise arc, which AWT draws with a negative extent; 3
                    // degrees are added at each end. For startAngle 90 and endAngle 270, start 180
                    // and end 0 give fillArc(183, -186).
                    if (start > end) {
                        g.fillArc(x + borderThickness, y + borderThickness,
                                radius, radius, start + 3, end - start - 6);
                    } else {
                        g.fillArc(x + borderThickness, y + borderThickness,
                                radius, radius, start - 3, end - start + 6);
                    }
                } else {
                    g.fillArc(x + borderThickness, y + borderThickness,
                            radius, radius, 0, 360);
                }

                borderThickness += borderWidths[i];
            }
        }

        // Repaint the internal background
        java.awt.Color background = getChartBackground();
        java.awt.Color background2 = getChartBackground2();

        g.setColor(background);
        if (background2 != null) {
            // The gradient runs from background2 at the top of the inner disc to background at its
            // bottom.
            java.awt.GradientPaint gradient = new java.awt.GradientPaint(0, y + borderThickness, background2, 0, y + r - borderThickness, background);
            ((java.awt.Graphics2D) g).setPaint(gradient);
        } else {
            g.setColor(getChartBackground());
        }
        // Only dials wider than 180 degrees get the inner disc here. Narrower ones get their inner
        // background from the pie slice in paintSectors, and in paintRangeLabels when a highlight
        // is set.
        if (Math.abs(startAngle - endAngle) > 180) {
            g.fillArc(x + borderThickness, y + borderThickness,
                    r - borderThickness * 2, r - borderThickness * 2, 0, 360);
        }
    }

    private void paintRangeLabels(java.awt.Graphics g, int x, int y, int r) {

        String rangePrefix = getLabel("rangeLabelPrefix");
        String rangePostfix = getLabel("rangeLabelPostfix");

        java.awt.Font f = getFont("rangeLabelFont");
        java.awt.FontMetrics fm = getFontMetrics(f);

        g.setFont(f);

        // Distance of the ticks from the outer edge, including the border thickness
        int labelDistance = borderThickness + 7;
        int start = 270 - startAngle;
        int end = 270 - endAngle;

        if (rangeHighlight != null) {
            // Highlight band: an arc in the highlight color, then a disc in the component
            // background and a pie slice in the chart background 16 px further in, leaving a 16 px
            // band. These steps must stay in this order.
            int radius = r - borderThickness * 2;
            g.setClip(0, 0, 32767, 32767);
            g.setColor(rangeHighlight);
            if (start > end) {
                g.fillArc(x + borderThickness, y + borderThickness,
                        radius, radius, start + 3, end - start - 6);
            } else {
                g.fillArc(x + borderThickness, y + borderThickness,
                        radius, radius, start - 3, end - start + 6);
            }

            g.setColor(getBackground());
            g.fillArc(x + borderThickness + 16, y + borderThickness + 16,
                    radius - 32, radius - 32, 0, 360);

            g.setColor(getChartBackground());
            if (Math.abs(startAngle - endAngle) <= 180) {
                if (start > end) {
                    g.fillArc(x + borderThickness + 16, y + borderThickness + 16,
                            radius - 32, radius - 32, start, end - start);
                } else {
                    g.fillArc(x + borderThickness + 16, y + borderThickness + 16,
                            radius - 32, radius - 32, start, end - start);
                }
            } else {
                // The full-circle case insets 15 px and is 2 px wider, so it overlaps the band's
                // inner edge by 1 px.
                g.fillArc(x + borderThickness + 15, y + borderThickness + 15,
                        radius - 30, radius - 30, 0, 360);
            }
        }

        int tickThickness;
        int ticks = 0;

        double rv = lowerRange;
        double delta;
        // Without an interval, the span is split into 20 tick steps with a label on every second
        // tick, giving 11 labels. For the default 360 degrees, ticks fall every 18 degrees and
        // labels read 0, 10 and so on up to 100.
        if (rangeInterval <= 0.0) {
            delta = (Math.abs(startAngle - endAngle)) / 20.0;
        } else {
            // With an interval, one tick step is half the interval in degrees, so labels land on
            // interval multiples. For range 0 to 100, interval 20 and a 360 degree span, ticks
            // fall every 36 degrees and labels every 72.
            delta = rangeInterval / 2.0 / Math.abs(range - lowerRange) * Math.abs(endAngle - startAngle);
        }
        double angle = (double) (start);

        // Paint the ticks and labels along the range
        while ((start > end && angle >= end) ||
               (start < end && angle <= end)) {

            tickThickness = 3;
            java.awt.Color color = getRangeColor(0);
            color = (color != null ? color : getChartForeground());
            double angleRadian = angle * (Math.PI / 180.0);
            // Reuses the x and y parameters, which are no longer needed after the highlight. The
            // radius here is the field, half the diameter, and labelDistance puts tick centers
            // borderThickness + 7 px inside the rim.
            x = center.x + (int) ((radius - labelDistance) * Math.cos(angleRadian)) - 1;
            y = center.y - (int) ((radius - labelDistance) * Math.sin(angleRadian));

            // Even ticks are 7 px dots and carry a label; odd ticks are 3 px dots.
            if (ticks % 2 == 0) {
                tickThickness = 7;
            }
            g.setColor(color);
            g.fillArc(x - tickThickness / 2, y - tickThickness / 2,
                    tickThickness, tickThickness, 0, 360);

            // Paint labels only every other tick
            if (ticks % 2 == 0) {

                String rangeValue = formatRangeNumber(0, rv);

                if (rangeValue != null && rangePrefix != null) {
                    rangeValue = rangePrefix + rangeValue;
                }
                if (rangeValue != null && rangePostfix != null) {
                    rangeValue += rangePostfix;
                }

                int len = fm.stringWidth(rangeValue);
                // Approximate height of digits above the baseline, used to center labels
                // vertically.
                int hgt = fm.getAscent() - fm.getDescent() - 1;

                int textX = center.x + (int) ((radius - (labelDistance + 15)) * Math.cos(angleRadian)) - 1;
                int textY = center.y - (int) ((radius - (labelDistance + 15)) * Math.sin(angleRadian));

                // Normalizes the angle for the octant tests. Each 45 degree octant centered on a
                // compass direction shifts the text so it sits beside the tick. At 0, on the
                // right, inside text ends at the point; at 270, the bottom, it is centered.
                double agl = (angle + 360.0) % 360.0;

                // Center the label around the tick sector
                if (rangeLabelStyle == RANGE_LABEL_INSIDE) {

                    if (agl > 247.5 && agl <= 292.5) {
                        textX -= len / 2;
                    } else if (agl > 157.5 && agl <= 202.5) {
                        textY += hgt / 2;
                    } else if (agl > 112.5 && agl <= 157.5) {
                        textY += hgt;
                    } else if (agl > 67.5 && agl <= 112.5) {
                        textY += hgt;
                        textX -= len / 2;
                    } else if (agl > 22.5 && agl <= 67.5) {
                        textX -= len;
                        textY += hgt;
                    } else if ((agl > -22.5 && agl <= 22.5) ||
                               (agl > 337.5 && agl <= 382.5)) {
                        textX -= len;
                        textY += hgt / 2;
                    } else if ((agl > -67.5 && agl <= -22.5) ||
                               (agl > 292.5 && agl <= 337.5)) {
                        textX -= len;
                    } else if (agl > -112.5 && agl <= -67.5) {
                        textX -= len / 2;
                    }

                } else if (rangeLabelStyle == RANGE_LABEL_OUTSIDE) {

                    // Outside labels are placed 5 px beyond the radius and shifted away from the
                    // dial.
                    textX = center.x + (int) ((radius + 5) * Math.cos(angleRadian)) - 1;
                    textY = center.y - (int) ((radius + 5) * Math.sin(angleRadian)) + hgt / 2;

                    if (agl > 247.5 && agl <= 292.5) {
                        textX -= len / 2;
                        textY += hgt / 2;
                    } else if (agl > 202.5 && agl <= 247.5) {
                        textX -= len;
                    } else if (agl > 157.5 && agl <= 202.5) {
                        textX -= len;
                    } else if (agl > 112.5 && agl <= 157.5) {
                        textX -= len;
                    } else if (agl > 67.5 && agl <= 112.5) {
                        textX -= len / 2;
                        textY -= hgt / 2;
                    } else if (agl > -112.5 && agl <= -67.5) {
                        textX -= len / 2;
                        textY += hgt / 2;
                    }

                }

                // Range labels are only painted when enabled; a full circle skips the overlapping first label
                if (rangeLabelsOn && (!(Math.abs(end - start) == 360 && angle == start))) {
                    if (getRangeLabelColor(0) != null) {
                        g.setColor(getRangeLabelColor(0));
                    }
                    g.drawString(rangeValue, textX, textY);
                }

                // Increment the range value
                if (rangeInterval > 0.0) {
                    // For a reversed range (range below lowerRange), the labels count down by the
                    // interval.
                    rv = (range > lowerRange ? (rv + rangeInterval) : (rv - rangeInterval));
                } else {
                    // Ten label steps, matching the 20 default ticks with a label on every other
                    // one.
                    rv = rv + ((range - lowerRange) / 10);
                }
            }
            ticks++;
            if (start > end) {
                // The angle is recomputed from start and the tick count rather than accumulated,
                // so rounding cannot drift over many ticks.
                angle = (double) (start) - ticks * delta;
            } else {
                angle = (double) (start) + ticks * delta;
            }
        }

        g.setClip(clipShape);
    }

    private void paintSectors(java.awt.Graphics g, int x, int y, int r) {

        // Sectors start 17 px inside the borders, clear of the tick dots, which reach about
        // borderThickness + 10.
        int inset = borderThickness + 17;

        if (rangeLabelsOn && rangeLabelStyle == RANGE_LABEL_INSIDE) {
            String rangePrefix = getLabel("rangeLabelPrefix");
            if (rangePrefix == null) {
                rangePrefix = "";
            }
            String rangePostfix = getLabel("rangeLabelPostfix");
            if (rangePostfix == null) {
                rangePostfix = "";
            }
            // Move the sectors inside the range labels
            java.awt.FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
            // With inside labels, sectors move further in by the wider of the lower and upper
            // range text plus 5 px. The text is built from the raw double values, for example
            // "100.0".
            inset += Math.max(fm.stringWidth(rangePrefix + lowerRange + rangePostfix),
                    fm.stringWidth(rangePrefix + range + rangePostfix)) + 5;
        }

        // Opens the clip for this step; clipShape is restored at the end.
        g.setClip(0, 0, 32767, 32767);
        for (int i = 0; i < sectorHighlights.length; i++) {
            double[] range = sectorHighlights[i];
            // These locals shadow the gauge angle fields only inside the loop. The extent is the
            // angle difference, negative (clockwise) for a rising sector on a normal range. With
            // the defaults, a sector from 60 to 80 gives start 54 and extent -72. NaN gap entries
            // map both ends to 270 and paint nothing.
            int startAngle = angleOf(range[0]);
            int endAngle = angleOf(range[1]) - startAngle;
            g.setColor(getSectorColor(i));
            g.fillArc(x + inset, y + inset,
                    r - inset * 2, r - inset * 2, startAngle, endAngle);
        }

        // The hole is punched 16 px inside the sector start, so each sector shows as a 16 px band.
        inset += 16;

        // Outside the loop these use the gauge angle fields again.
        int start = 270 - startAngle;
        int end = 270 - endAngle;

        // Paint the range hole
        g.setColor(getBackground());
        g.fillArc(x + inset, y + inset,
                r - inset * 2, r - inset * 2, 0, 360);
        g.setColor(getChartBackground());
        if (Math.abs(startAngle - endAngle) <= 180) {
            if (start > end) {
                g.fillArc(x + inset - 1, y + inset - 1,
                        r - inset * 2 + 2, r - inset * 2 + 2, start, end - start);
            } else {
                g.fillArc(x + inset - 1, y + inset - 1,
                        r - inset * 2 + 2, r - inset * 2 + 2, start, end - start);
            }
        } else {
            g.fillArc(x + inset - 1, y + inset - 1,
                    r - inset * 2 + 2, r - inset * 2 + 2, 0, 360);
        }

        g.setClip(clipShape);
    }

    private void paintPointers(java.awt.Graphics g, int r) {

        g.setClip(0, 0, 32767, 32767);

        // pcx scales the pointer base with the diameter. r 200 gives 8, a base half-width of 8/3
        // px and a center cap of radius 7.
        int pcx = r / 25;
        // Tip radius: half of the diameter less borderThickness, minus 15 px, then scaled by the
        // pointer size.
        int pradius = (r - borderThickness) / 2 - 15;
        for (int i = 0; i < pointerValues.length; i++) {

            float pr = pradius * getPointerSize(i);
            double pointerValue = pointerValues[i];
            // NaN marks gap slots and removed pointers, which are never drawn.
            if (!new Double(pointerValue).isNaN()) // Only paint valid pointers
            {
                double angle = angleOf(pointerValue) * (Math.PI / 180.0);
                // (sin, cos) is perpendicular to the pointer direction (cos, -sin) in screen
                // coordinates. So a and b are base corners on either side of the center, and c is
                // the tip.
                int ax = (int) (center.x + Math.sin(angle) * pcx / 3);
                int ay = (int) (center.y + Math.cos(angle) * pcx / 3);
                int bx = (int) (center.x - Math.sin(angle) * pcx / 3);
                int by = (int) (center.y - Math.cos(angle) * pcx / 3);
                int cx = center.x + (int) (pr * Math.cos(angle));
                int cy = center.y - (int) (pr * Math.sin(angle));

                int px[] = new int[3];
                px[0] = ax;
                px[1] = bx;
                px[2] = cx;

                int py[] = new int[3];
                py[0] = ay;
                py[1] = by;
                py[2] = cy;

                java.awt.Polygon polygon = new java.awt.Polygon(px, py, 3);
                polygon.ypoints[0]++;
                polygon.ypoints[2]++;
                polygon.xpoints[0]++;
                polygon.xpoints[2]++;

                g.setColor(java.awt.Color.gray.darker());
                polygon.ypoints[0]--;
                polygon.ypoints[2]--;
                polygon.xpoints[0]--;
                polygon.xpoints[2]--;

                g.setColor(getPointerColor(i));
                g.fillPolygon(polygon);
            }
        }

        // Draw a circle at the center over the pointer bases
        pcx--;
        g.setColor(java.awt.Color.lightGray);
        g.fillArc(center.x - pcx, center.y - pcx, pcx * 2, pcx * 2, 0, 360);

        g.setClip(clipShape);
    }

    protected void paintLegend(java.awt.Graphics g, com.bridalix.chart.Legend legend, java.awt.Rectangle plotArea, String[] labels) {

        if (g == null || plotArea == null || labels == null) {
            return;
        }

        // Adjust the number of hot spots for the legend elements
        if (legendRects == null || legendRects.length != labels.length) {
            // Hot spots are indexed by label index, not by screen position, and are reallocated
            // only when the label count changes. getSelectedElement returns this index.
            legendRects = new java.awt.Rectangle[labels.length];
            for (int p = 0; p < legendRects.length; p++) {
                legendRects[p] = new java.awt.Rectangle();
            }
        }

        java.awt.FontMetrics fm = getFontMetrics(getFont("legendFont"));
        int len = 0;
        for (int i = 0; i < labels.length; i++) {
            len += (labels[i] != null && !labels[i].equals("") ? 1 : 0);
        }
        len = Math.max(len, pointerValues.length);

        int columns = legend.getLegendColumns();
        int legendPosition = legend.getLegendPosition();
        int rows = 0;
        int rowsInLastColumn = 0;

        // Compute rows based on a fixed number of columns for the legend, if
        // one is specified
        if (columns == 0) {

            // Default to vertical layout for left (0) or right (1),
            // horizontal otherwise
            if (legendPosition == 0 ||
                legendPosition == 1) {
                rows = len;
                columns = 1;
            } else {
                columns = len;
                rows = 1;
            }

        } else {
            rows = len / columns;
            rowsInLastColumn = len % columns;
            rows = ((len % columns) > 0 ? rows + 1 : rows);
        }

        g.setFont(getFont("legendFont"));

        int crow = 0;
        int ccol = 0;
        int x = legendBounds.x;
        int y = legendBounds.y + 1;
        for (int j = 0, llen = labels.length; j < llen; j++) {

            int e = j; // Traverse normally
            if (legend.isLegendReverseOn()) {
                e = (llen - j - 1);
            }
            if (labels[e] == null || labels[e].equals("")) {
                continue;
            }

            int maxRowCount = rows;

            // The last column can have fewer rows than the others
            if (crow == maxRowCount || (crow == maxRowCount - 1 && ccol >= rowsInLastColumn && rowsInLastColumn > 0)) {

                // Column x offsets come from the widths measured in layoutArea.
                if (legendColumnWidths != null && ccol < legendColumnWidths.length) {
                    x += legendColumnWidths[ccol];
                }
                y = legendBounds.y + 1;
                crow = 0;
                if (ccol >= columns - 1) { // Don't need to do the rest as we are out of columns
                    break;
                } else {
                    ccol++;
                }
            }

            paintLegendElement(g, legend, e, x, y, labels[e], fm);
            if (legendRowHeights != null) {
                y += legendRowHeights[crow];
            }
            crow++;
        }
        // We are done painting, reset the clip
        g.setClip(0, 0, 32767, 32767);
    }

    protected void paintLegendElement(java.awt.Graphics g, com.bridalix.chart.Legend legend, int e, int x, int y, String text, java.awt.FontMetrics fm) {

        // Default swatch size
        int side = 6;

        // Create a small color label
        // This can be overriden by an image element in the legend array
        String imageName = legend.getLegendImage(e);
        java.awt.Dimension size = getImageSize(imageName);
        size.height = (size.height > 0 ? size.height : side);
        size.width = (size.width > 0 ? size.width : side);

        int labelY = y + 3;

        java.awt.Dimension imageSize = getImageSize(imageName);
        // An image replaces the swatch only when it was added with addImage and reports a positive
        // size.
        if ((imageName != null) &&
            imageSize.height > 0 &&
            imageSize.width > 0) {

            // Paint the image that belongs to the legend element
            java.awt.Image img = getImage(imageName);
            if (img != null) {
                g.drawImage(img, x, labelY, this);
            }

        } else {

            // Legend color, falling back to the pointer color
            java.awt.Color c = getLegendColor(e);
            // The legend color wins; otherwise the pointer color of the same index is used.
            if (c == null && e < pointerColors.length) {
                c = pointerColors[e];
            }
            if (c == null) {
                g.setColor(getChartBackground());
            }

            // Draw a small rectangle (color swatch) for the legend element
            g.setColor(c);
            g.fillRect(x, labelY, side, side);
            g.setColor(java.awt.Color.black);
            g.drawRect(x, labelY, side, side);
        }

        // Draw the label text besides the image or swatch
        g.setColor(getForeground());

        // Special case just for the legend text
        java.awt.Color c = legend.getLabelColor(e);
        if (c != null) {
            g.setColor(c);
        }

        java.awt.Dimension stringSize = measureText(text, fm);
        int offset = (size.height > 0 ? size.height : 6);

        int labelX = x + size.width + 6;
        // When the swatch or image is shorter than the text's ascent minus descent, the baseline
        // moves up by descent + 1.
        int textY = y + fm.getMaxAscent() + 3 - (offset < (fm.getMaxAscent() - fm.getDescent())
                ? fm.getDescent() + 1 : 0);

        paintLabel(g, text, labelX, textY,
                stringSize, -1, 0, false);

        // Return the hot spot for the area around the rectangle
        java.awt.Rectangle rect = legendRects[e];
        // Hot spot for getSelectedElement, reaching 3 px left of the swatch and 6 px past the
        // text.
        rect.x = x - 3;
        rect.y = (offset < fm.getMaxAscent() - fm.getDescent() ? labelY - 4 : labelY - 3);
        rect.width = labelX - x + stringSize.width + 6;
        rect.height = Math.max(size.height + 5, stringSize.height + 2);
        rect.height = Math.max(rect.height, side + 6);
    }

    // Generic text label drawing method
    protected void paintLabel(java.awt.Graphics g, String text, int x, int y, java.awt.Dimension size, int alignment, int vertical, boolean underlined) {

        // Read font metrics just in case the new font is different
        java.awt.FontMetrics fm = g.getFontMetrics();

        // y is the baseline of the first line and moves down after every line
        if (text != null && vertical == 0) {
            String lines[] = Chart.getStringValues(text, "\n");
            for (int i = 0; lines != null && i < lines.length; i++) {
                if (lines[i] != null && !lines[i].equals("\n")) {
                    int tx = x;
                    int ty = y;
                    // -1 keeps the text left aligned
                    if (alignment != -1) {
                        // RIGHT
                        if (alignment == 1) {
                            tx = x + size.width - fm.stringWidth(lines[i]);
                        }
                        // CENTER
                        else {
                            tx = x + size.width / 2 - fm.stringWidth(lines[i]) / 2;
                        }
                    }
                    g.drawString(lines[i], tx, ty);
                    // Extra support for underlined labels
                    if (underlined) {
                        g.drawLine(tx, ty + 1, tx + fm.stringWidth(lines[i]) - 2, ty + 1);
                    }
                }
                // Lines advance by maxAscent + 1, the same step measureText uses, so measured and
                // painted heights agree. Nothing is drawn unless vertical is 0.
                y += fm.getMaxAscent() + 1;
            }
        }

    }

    // Paints a floating value label on a light yellow box kept inside the component
    void paintValueLabel(java.awt.Graphics g, String value, int x, int y, java.awt.Dimension valueSize, java.awt.Color c, java.awt.FontMetrics fm) {
        java.awt.Dimension size = getSize();
        // Keeps the label 3 px inside the left and right edges and keeps the box within the top
        // and bottom.
        x = Math.min(Math.max(x, 3), size.width - valueSize.width - 3);
        y = Math.min(Math.max(y, fm.getAscent()), size.height - valueSize.height + fm.getAscent() - 1);
        int vByHGap = fm.getHeight();
        int descent = fm.getDescent();
        g.setColor(new java.awt.Color(255, 255, 231)); // TIP BACKGROUND = LIGHT YELLOW
        // The fill sits above the baseline by the font height less two descents. The border is
        // drawn 1 px outside the fill, in the label's color.
        g.fillRect(x - 2, y - vByHGap + descent*2-2, valueSize.width + 5, valueSize.height);
        g.setColor(c);
        g.drawRect(x - 3, y - vByHGap + descent*2-3, valueSize.width + 5, valueSize.height + 1);
        paintLabel(g, value, x, y, valueSize, 0, 0, false);
    }

    // Maps a range value to its arc angle in degrees
    private int angleOf(double value) {
        // Maps a range value to an AWT arc angle. 270 points straight down, and the angle falls as
        // the value rises, so the dial runs clockwise from the bottom. With the defaults (0 to 360
        // degrees, range 0 to 100), value 50 gives 270 - (360 * 0.5 + 0) = 90, straight up, and
        // value 100 gives -90. A NaN value casts to 0 and yields 270.
        double ratio = (value - lowerRange) / (range - lowerRange);
        return 270 - (int) ((endAngle - startAngle) * ratio + startAngle);
    }

    private java.awt.Rectangle legendRects[];
    // Row heights and column widths of the legend layout
    private int legendRowHeights[];
    private int legendColumnWidths[];
    private double selectedValue;
    private int selectedPointer;

    private int startAngle;
    private int endAngle;
    private double range;
    private double lowerRange;
    private double rangeInterval;
    private boolean rangeLabelsOn;
    private int rangeLabelStyle;
    private java.awt.Color rangeColor;
    private java.awt.Color rangeLabelColor;
    private java.awt.Color rangeHighlight;
    private int[] borderWidths;
    private java.awt.Color[] borderColors;
    private boolean floatingLabelsOn;

    private int rangeDecimalCounts[];
    private java.util.Hashtable fonts;
    private java.util.Hashtable labels;
    private java.awt.Color background2;
    private java.awt.Color chartForeground; // Chart border and labels
    private java.awt.Color chartBackground; // Background inside border
    private java.awt.Color chartBackground2; // Second background for gradient
    private java.awt.Dimension preferredSize;

    private java.awt.Point center = new java.awt.Point();
    /**
     * Gauge radius in pixels.
     */
    private int radius;

    private double[] pointerValues;
    private java.awt.Color[] pointerColors;
    private int[] pointerStyles;
    private float[] pointerSizes;
    private double[][] sectorHighlights;
    private java.awt.Color[] sectorColors;

    private String title;
    private boolean titleOn;

    // Images added by name
    private java.util.Hashtable images;

    private java.text.NumberFormat numberFormat;
    private boolean servletModeOn;

    private java.awt.Point mousePoint;

    private a helper; // Helper class

    /**
     * <p>This method returns the library version.</p>
     * <br>
     * @return library version.
     */
    public static String getVersion() {
        return "4.0.3";
    }

    /**
     * <p>Overrides the {@link java.awt.Component#processEvent(AWTEvent) processEvent} method in {@link java.awt.Component Component}. It updates floating labels on mouse moves and handles mouse presses.</p>
     * <br>
     * @param e event object.
     */
    protected void processEvent(java.awt.AWTEvent e) {

        int mouseX = 0;
        int mouseY = 0;

        if (e instanceof java.awt.event.MouseEvent) {
            // mousePoint keeps the last mouse position. For non-mouse events, mouseX and mouseY
            // stay 0.
            mousePoint.x = mouseX = ((java.awt.event.MouseEvent) e).getX();
            mousePoint.y = mouseY = ((java.awt.event.MouseEvent) e).getY();
        }

        switch (e.getID()) {

        case java.awt.event.MouseEvent.MOUSE_MOVED:

            if (isFloatingLabelsOn()) {

                int lastPointerValue = selectedPointer;
                checkSelection(mousePoint);

                // Compute the angle of the cursor to the center of the gauge
                double dx = mouseX - center.x;
                double dy = mouseY - center.y;
                double h = Math.sqrt(dx * dx + dy * dy);
                // acos yields 0 to pi. A cursor below the center (dy > 0 in screen coordinates) is
                // mirrored to a negative angle, matching the y-up angles used for painting.
                double angle = Math.acos(dx / h);
                if (dy > 0.0) {
                    angle = -angle;
                }

                // Manually change the selected value and repaint, if the mouse is hovering above the range ticks
                if (h > radius - borderThickness - 7 - 5 && h < radius - borderThickness - 7 + 5) {
                    int start = 270 - startAngle;
                    int end = 270 - endAngle;
                    double degrees = (angle * 180 / Math.PI);
                    // Angles below -90 wrap by 360, so the result spans -90 to 270, the AWT range
                    // of a default full dial (start 270, end -90). A match needs start >= end,
                    // that is startAngle <= endAngle.
                    degrees = (degrees < -90.0 ? degrees + 360 : degrees);
                    if (degrees <= start && degrees >= end) {
                        // Stores the angle, not a range value; render converts it. The break skips
                        // the reset below.
                        selectedValue = degrees;
                        repaint();
                        break;
                    }
                }

                // Leaving the band clears the hovered angle back to the Double.MIN_VALUE sentinel,
                // with one repaint.
                if (selectedValue != Double.MIN_VALUE) {
                    selectedValue = Double.MIN_VALUE;
                    repaint();
                    break;
                }

                if (lastPointerValue != selectedPointer) {
                    repaint();
                }
                break;
            }
            // Without floating labels, mouse moves are handled like presses

        case java.awt.event.MouseEvent.MOUSE_PRESSED: {
            java.awt.Dimension size= getSize();

            if (helper.for_) {
                helper.for_ = false;
            } else if (mouseX > 0 && mouseX < 11 && mouseY > size.height-11 && mouseY < size.height) {
                helper.for_ = true;
            }

            repaint();
            break;
        }

        default:
            break;
        }

        // Call the super implementation to process other events
        super.processEvent(e);
    }

    // Auxiliary layout length computation methods
    private java.awt.Dimension measureText(String src, java.awt.FontMetrics fm) {

        java.awt.Dimension size = null;

        if (src == null || fm == null) {
            return new java.awt.Dimension(0, 0);
        }

        size = new java.awt.Dimension(0, 0);

        if (src.indexOf("\n") == -1) {
            // Single lines get 2 px of padding each way. Multi-line text counts maxAscent + 1 per
            // line plus 1, matching paintLabel. Null text or metrics give 0 by 0.
            size.width = fm.stringWidth(src) + 2;
            size.height = fm.getMaxAscent() + 2;
        } else {
            String[] lines;
            lines = Chart.getStringValues(src, "\n");

            for (int i = 0; lines != null && i < lines.length; i++) {
                size.height += fm.getMaxAscent() + 1;
                if (lines[i] != null) {
                    size.width = Math.max(size.width, fm.stringWidth(lines[i]) + 2);
                }
            }
            size.height++;
        }
        size.height = Math.max(size.height, fm.getMaxAscent());

        return size != null ? size : new java.awt.Dimension(0, 0);
    }

    protected java.awt.Dimension getImageSize(String imageName) {
        // Returns 0 by 0 for a null or unknown name. While an image is still loading, AWT may
        // report -1, which callers treat as no image.
        java.awt.Dimension size = new java.awt.Dimension(0, 0);
        if (imageName != null) {
            java.awt.Image img = getImage(imageName);
            if (img != null) {
                size.width = img.getWidth(this);
                size.height = img.getHeight(this);
            }
        }
        // Never return null
        return size;
    }

    /**
     * <p>Returns the index of the legend element whose hot spot contains the specified point.</p><br>
     * @param point mouse cursor position.
     * @param legend legend object.
     * @return index of the legend element at the specified point. Returns -1 if no legend element is selected at the specified point.
     */
    public int getSelectedElement(java.awt.Point point, com.bridalix.chart.Legend legend) {

        int selectedIndex = -1;

        if (legendRects != null && legend.isLegendOn()) {

            // The first hot spot containing the point wins.
            for (int p = 0; p < legendRects.length; p++) {
                if (legendRects[p] != null && legendRects[p].contains(point)) {
                    selectedIndex = p;
                    break;
                }
            }
            return selectedIndex;

        } else {
            return -1;
        }

    }

    // Updates the selected pointer from the legend element under the point
    protected int checkSelection(java.awt.Point point) {

        if (point == null) {
            return -1;
        }
        // Clears the selection first, so a point off the legend deselects the pointer.
        selectedPointer = -1;
        int index = getSelectedElement(point, legend);
        if (index >= 0) {
            selectedPointer = index;
            return index;
        } else {
            return -1;
        }
    }

    private java.awt.Frame frame; // Used to create images when the component cannot create them

    void enableAntialiasing(java.awt.Graphics g) {
        try {
            // Reflection looks the calls up at run time. A runtime missing these classes, methods
            // or fields silently keeps the default rendering.
            Class graphicsClass = Class.forName("java.awt.Graphics2D");
            Class hintsClass = Class.forName("java.awt.RenderingHints");
            Class keyClass = Class.forName("java.awt.RenderingHints$Key");
            Class objectClass = Class.forName("java.lang.Object");
            java.lang.reflect.Method method = graphicsClass.getMethod("setRenderingHint", new Class[] {keyClass, objectClass});
            java.lang.reflect.Field key = hintsClass.getField("KEY_ANTIALIASING");
            java.lang.reflect.Field value = hintsClass.getField("VALUE_ANTIALIAS_ON");
            method.invoke(g, new Object[] {key.get(null), value.get(null)});
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (java.lang.reflect.InvocationTargetException e) {
        }
    }

    public java.awt.Image createImage(int width, int height) {

        String version = System.getProperty("java.version");
        // Runtimes reporting a 1.1 version skip the BufferedImage lookup and use the AWT image
        // path.
        if (version.startsWith("1.1")) {
            imageClassChecked = true;
        }

        // The reflective lookup runs only once, because imageClassChecked stays set afterwards.
        if (!imageClassChecked) {
            try {
                bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
                Class[] types = new Class[] {int.class, int.class, int.class};
                bufferedImageConstructor = bufferedImageClass.getConstructor(types);
                java.lang.reflect.Field rgbField = bufferedImageClass.getField("TYPE_INT_RGB");
                imageTypeRgb = rgbField.getInt(null);
            } catch (ClassNotFoundException ex) {
            } catch (NoSuchMethodException ex) {
                bufferedImageClass = null;
            } catch (NoSuchFieldException ex) {
            } catch (IllegalAccessException ex) {
            }

            imageClassChecked = true;
        }

        int width2 = Math.max(1, width);
        int height2 = Math.max(1, height);

        java.awt.Image image = null;
        if (bufferedImageClass != null) {
            try {
                // TYPE_INT_RGB images have no alpha, so the background fill in render covers every
                // pixel.
                Object[] args = new Object[] {new Integer(width2), new Integer(height2), new Integer(imageTypeRgb)};
                image = (java.awt.Image) bufferedImageConstructor.newInstance(args);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (java.lang.reflect.InvocationTargetException e) {
            }
        }

        if (image == null) {
            // Component.createImage returns null while the component is not displayable, and a
            // hidden frame then supplies the image.
            image = super.createImage(width2, height2);

            // Fall back to a frame when the component cannot create the image
            if (image == null) {
                if (frame == null) {
                    frame = new java.awt.Frame();
                }
                // addNotify gives the hidden frame a peer so it can create images. The peer is
                // released again right after use.
                frame.addNotify();
                image = frame.createImage(width2, height2);
                frame.removeNotify();
            }

        }

        return image;
    }

}
