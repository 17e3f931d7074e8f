package com.bridalix.gui;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;

public class Table extends Applet implements Runnable {

    protected TableData tableData;
    protected double[][] numericalData;
    /*
     * This list contains the index of the rows that should be displayed.
     */
    protected int[] displayList;

    private String[] filterDisplayed;
    private boolean[] filterOn;
    private int[] columnAlignment;
    private int[] columnType;
    private boolean[] columnOn;
    private boolean[] selectedRows;
    private Color[] rowForeground;
    private Color[] rowBackground;
    private Color defaultRowForeground;
    private Color defaultRowBackground;
    private boolean headerOn;
    private boolean filterBarOn;
    private int filterBarPosition;
    private int selectionMode;
    private String[] columnPrefix;
    private String[] columnPostfix;
    private boolean[] totalRowOn;
    private int[] decimalCount;
    private boolean[] sortingOn;
    private Color urlColor;
    private int urlStyle;
    private boolean columnStretchOn;
    private boolean loadAndSetURLData;
    private String dataURL;
    private Color alternateRowBackgroundColor;
    private int alternateRowBackgroundCount;
    private int alternateRowBackgroundStart;
    private Applet parentApplet;
    private Hashtable tooltipDelays;
    private static Hashtable labelCache;

    private int[] rowHeight;
    private boolean rowHeightCalculation;
    private int displayListCount;
    private int[] columnXpos;
    private boolean[] headerPushed;
    private int visibleColumnCount;
    private int selectedHeader;
    private boolean adjusting;
    private double lastClickedPos;
    private int[] filterEditPos;
    private int firstRow;
    private int offset;
    private int lastSelectedRow;
    private int lastSelectedCell;
    private int clickedRow;
    private int clickedCell;
    private double[] columnTotal;
    private int rowBottom;
    private boolean loadingData;
    private NumberFormat numberFormatter;
    private NumberFormat currencyFormatter;
    private int[] row_col_index;
    private boolean systemColorPresent;
    private String currentTooltip;
    private boolean tooltipOn;
    private int tooltipCountDown;
    private boolean vScrollbarOn;
    private boolean hScrollbarOn;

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
        if (filterBarOn && filterBarPosition == 0) {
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
            if (columnType[j] == 2) numberformat = NumberFormat.getCurrencyInstance(getLocale());
            // Equal minimum and maximum fix the digit count, so with decimalCount 2 the value 3.5
            // shows as "3.50".
            numberformat.setMaximumFractionDigits(decimalCount[j]);
            numberformat.setMinimumFractionDigits(decimalCount[j]);
            String s = null;
            // Other column types show the total rounded to a whole number, so 12.6 shows as "13".
            if (columnType[j] == 1 || columnType[j] == 2)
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
    public String createArrayString(int ai[], String s) {
        if (ai == null) return "";
        StringBuffer stringbuffer = new StringBuffer(100);
        for (int i = 0; i < ai.length; i++) {
            stringbuffer.append(ai[i]);
            if (i < ai.length - 1) stringbuffer.append(s);
        }

        return stringbuffer.toString();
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
    private void checkLabelCache(Object aobj[]) {
        if (aobj == null) return;
        for (int i = 0; i < aobj.length; i++) {
            if (i >= columnType.length || aobj[i] == null) continue;
            switch (columnType[i]) {
                case 0: // '\0'
                case 3: // '\003'
                case 4: // '\004'
                    Object obj = aobj[i];
                    if (labelCache.containsKey(obj))
                        aobj[i] = ((labelCache.get(obj)));
                    else
                        labelCache.put(obj, obj);
                    break;
                case 1: // '\001'
                case 2: // '\002'
                default:
                    break;
            }

        }

    }

    /**
     * Keys ignore case. A negative delay removes the entry, which brings back the 1500 ms default.
     */
    public void setTooltipDelay(String s, int i) {
        if (s == null) return;
        if (i >= 0)
            tooltipDelays.put(s.toLowerCase(), new Integer(i));
        else
            tooltipDelays.remove(s.toLowerCase());
    }

    public int getTooltipDelay(String s) {
        int i = 1500;
        if (s != null) {
            Integer integer = (Integer) tooltipDelays.get(s.toLowerCase());
            if (integer != null)
                i = integer.intValue();
        }
        return i;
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
        if (isFilterBarOn() && getFilterBarPosition() == 0)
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
        if (isFilterBarOn() && getFilterBarPosition() == 1)
            j += getFilterHeight();
        int yPos = j;
        int startRow = firstRow;
        for (; j < rowBottomY && startRow < displayListCount; startRow++) {
            // rowHeight is indexed by data row, not by display position.
            int height = rowHeight[displayList[startRow]];
            // Bands are counted by display position from alternateRowBackgroundStart. With count 2
            // and start 1, positions 1-2 are banded, 3-4 are not, 5-6 are banded. The count must
            // be positive whenever the color is set, because modulo by zero throws. A row
            // background and then the selection color paint over the band.
            if (alternateRowBackgroundColor != null && startRow >= alternateRowBackgroundStart && ((startRow - alternateRowBackgroundStart) % (alternateRowBackgroundCount * 2) < alternateRowBackgroundCount)) {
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
            if (getURL(displayList[startRow], -1) != null && urlStyle == 0) {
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
                Object aobj[] = getRow(dataRow, false, false);
                String text = null;
                // A non-String cell starts as "" so the typed formatting below can replace it. A
                // row shorter than the column leaves text null, and nothing is drawn.
                if (aobj != null && i < aobj.length) {
                    if (aobj[i] instanceof String)
                        text = (String) aobj[i];
                    else
                        text = "";
                }
                if (i < columnType.length && text != null) {
                    // Number and currency cells are formatted from numericalData, not from the
                    // cell text.
                    if (columnType[i] == 1) {
                        try {
                            double d = numericalData[dataRow][i];
                            numberFormatter.setMaximumFractionDigits(decimalCount[i]);
                            numberFormatter.setMinimumFractionDigits(decimalCount[i]);
                            text = numberFormatter.format(d);
                        } catch (NumberFormatException _ex) {
                        }
                    } else if (columnType[i] == 2) {
                        try {
                            double d1 = numericalData[dataRow][i];
                            currencyFormatter.setMaximumFractionDigits(decimalCount[i]);
                            currencyFormatter.setMinimumFractionDigits(decimalCount[i]);
                            text = currencyFormatter.format(d1);
                        } catch (NumberFormatException _ex) {
                        }
                    } else if (columnType[i] == 3 && aobj != null && i < aobj.length && (aobj[i] instanceof Date)) {
                        text = getDateString((Date) aobj[i], i);
                    } else if (columnType[i] == 4 && (aobj[i] instanceof byte[])) {
                        text = getIPString((byte[]) aobj[i]);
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
                // Alignment 0 puts the icon first and the text 3 px after it. Alignment 1 centres
                // the icon and text together. Alignment 2 puts the text against the right edge
                // with the icon after it.
                if (i < columnAlignment.length)
                    switch (columnAlignment[i]) {
                        case 0: // '\0'
                            if (image != null) textX += iconWidth + 3;
                            break;

                        case 1: // '\001'
                            int contentWidth = iconWidth + stringWidth;
                            if (image != null) contentWidth += 3;
                            // Never starts left of the column's 3 px inset. Column 100, width 80,
                            // offset 0 and content 40 give max(120, 103) = 120.
                            iconX = Math.max((columnX + columnWidth / 2 - offset) - contentWidth / 2, (columnX + 3) - offset);
                            textX = iconX + iconWidth;
                            if (image != null) textX += 3;
                            break;

                        case 2: // '\002'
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
                if (selectionMode != 0 && cellSelected) {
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
                if (url != null && urlStyle == 0 && stringWidth != 0) {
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
        TableEvent.closeEvaluation();
        super.destroy();
    }

    /**
     * An invalid type throws before anything changes. When the type changes to 4, numericalData is
     * rebuilt from the cell labels for every row up to getLastIndex inclusive. Totals and repaint
     * run only when the type actually changes.
     */
    public synchronized void setColumnType(int i, int j) {
        if (i < 0 || i >= getColumnCount()) throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(i).toString());
        int i2 = columnType[i];
        switch (j) {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
                columnType[i] = j;
                break;

            default:
                throw new IllegalArgumentException("Invalid column type");
        }
        if (i2 != j) {
            if (j == 4) {
                int k = tableData.getLastIndex();
                for (int l = 0; l <= k; l++) {
                    String s = getCellLabel(l, i);
                    if (s != null && numericalData != null && l < numericalData.length && numericalData[l] != null && i < numericalData[l].length) {
                        numericalData[l][i] = getIPNumber(s);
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

    public void setFilter(int i, String s) {
        if (i < 0 || i >= getColumnCount()) throw new IllegalArgumentException((new StringBuffer()).append("Invalid column: ").append(i).toString());
        filterDisplayed[i] = s;
        // Puts the edit position at the end of the new text. A null or empty filter puts it at 0.
        if (i < filterEditPos.length && filterDisplayed[i] != null && filterDisplayed[i].length() > 0)
            filterEditPos[i] = filterDisplayed[i].length();
        else if (i < filterEditPos.length) filterEditPos[i] = 0;
        setFilterValueAndCheck(i, s);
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
        if (getFilterBarPosition() == 1)
            filterY = getHeaderHeight() + 2 + 1;
        else
            filterY = (size.height - 2 - filterHeight) - (hScrollbarOn ? filterHeight : 0);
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


}
