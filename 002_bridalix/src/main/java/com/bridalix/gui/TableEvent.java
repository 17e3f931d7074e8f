package com.bridalix.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.util.EventObject;

/**
 * An event of a Table, sent to its TableListeners. Types: 0 row selected, 1 row deselected,
 * 2 double click or Enter on a row, 3 right click, 4 data loaded, 5 header clicked and sorted,
 * 6 filter changed, 7 scrolled, 8 row found by typing in a filter.
 * <p>
 * It also holds the evaluation notice, which Table shows after every paint.
 */
public class TableEvent extends EventObject {

    /** The version of Table, set by Table. */
    public static String version;
    /** Table shows the evaluation notice while this is true. */
    public static final boolean evaluation = true;
    private static Window notice;

    private Object[] rowData;
    private int type, column, position = -1, row = -1;
    private Point location;

    public TableEvent(Table table, int type, int column) {
        super(table);
        this.type = type;
        this.column = column;
    }

    /**
     * @param rowData the row's cells as shown, or null
     * @param position the row's position in the display list
     * @param row the row index
     * @param location where the mouse was, or null
     */
    public TableEvent(Table table, Object[] rowData, int type, int column, int position, int row,
            Point location) {
        this(table, type, column);
        this.rowData = rowData;
        this.position = position;
        this.row = row;
        this.location = location;
    }

    public int getType() {
        return type;
    }

    public int getColumn() {
        return column;
    }

    public Object[] getRowData() {
        return rowData;
    }

    public int getPosition() {
        return position;
    }

    public int getRow() {
        return row;
    }

    public Point getLocation() {
        return location;
    }

    /**
     * Shows the evaluation notice in a small window over the bottom left corner of the table, above
     * the horizontal scrollbar, a filter bar and the total row there, and moves it there again when
     * the table has moved.
     */
    public static void showEvaluation(Table table) {
        if (!table.isShowing()) return;
        if (notice == null) {
            Container frame = table.getParent();
            while (frame != null && !(frame instanceof Frame)) frame = frame.getParent();
            notice = new Window((Frame) frame) {
                public void paint(Graphics g) {
                    g.setColor(Color.red.darker());
                    g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
                    g.drawString("Table " + version + " - evaluation copy", 4, 12);
                }
            };
            notice.setFocusableWindowState(false);
            notice.setBackground(Color.white);
            notice.setFont(new Font("Dialog", Font.PLAIN, 10));
        }
        // Kept clear of the scrollbar, a filter bar at the bottom and the totals, so they stay usable.
        int y = table.getSize().height - 2 - 16;
        if (table.hScrollbarOn) y -= 15;
        if (table.isFilterBarOn() && table.getFilterBarPosition() == 0) y -= table.getFilterHeight();
        if (table.isTotalRowOn(-1)) y -= table.getTotalRowHeight();
        int width = notice.getFontMetrics(notice.getFont()).stringWidth("Table " + version + " - evaluation copy");
        Point p = table.getLocationOnScreen();
        notice.setBounds(p.x, p.y + y, width + 8, 16);
        if (!notice.isVisible()) notice.show();
    }

    /** Closes the evaluation notice; Table calls this when it stops. */
    public static void closeEvaluation() {
        if (notice != null) {
            notice.dispose();
            notice = null;
        }
    }
}
