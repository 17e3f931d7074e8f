package com.bridalix.gui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of a Table. Each row is an array of cells (String or Date; Table clears numerical cells
 * and keeps their values itself) stored under a row index and, optionally, a key. Indices may have
 * gaps; removing a row renumbers the rows above it down by one.
 */
public class TableData {

    private int columnCount;
    private Vector rows = new Vector();
    private Hashtable keys = new Hashtable();
    private long lastChange = System.currentTimeMillis();

    public TableData(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int count) {
        columnCount = count;
        lastChange = System.currentTimeMillis();
    }

    /** Returns the number of rows present, gaps not counted. */
    public synchronized int getRowCount() {
        int count = 0;
        for (int i = 0; i < rows.size(); i++)
            if (rows.elementAt(i) != null) count++;
        return count;
    }

    /** Returns the highest row index in use, -1 when there are no rows. */
    public synchronized int getLastIndex() {
        int last = rows.size() - 1;
        while (last >= 0 && rows.elementAt(last) == null) last--;
        return last;
    }

    public synchronized boolean containsRow(int row) {
        return row >= 0 && row < rows.size() && rows.elementAt(row) != null;
    }

    /** Returns the cell, or null for a missing row or column. */
    public synchronized Object getCell(int row, int column) {
        Object[] data = containsRow(row) ? (Object[]) rows.elementAt(row) : null;
        return data != null && column >= 0 && column < data.length ? data[column] : null;
    }

    public synchronized void setCell(int row, int column, Object cell) {
        Object[] data = containsRow(row) ? (Object[]) rows.elementAt(row) : null;
        if (data != null && column >= 0 && column < data.length) {
            data[column] = cell;
            lastChange = System.currentTimeMillis();
        }
    }

    /** Returns a copy of the row, or null if there is none. */
    public synchronized Object[] getRow(int row) {
        if (!containsRow(row)) return null;
        return ((Object[]) rows.elementAt(row)).clone();
    }

    /**
     * Stores the row array itself under the index row, or under a new index after the last one if
     * row is negative, and under the key if it is not null.
     * @return the index used
     */
    public synchronized int setRow(int row, Object key, Object[] data) {
        if (row < 0) row = rows.size();
        if (row >= rows.size()) rows.setSize(row + 1);
        rows.setElementAt(data, row);
        if (key != null) keys.put(key, new Integer(row));
        lastChange = System.currentTimeMillis();
        return row;
    }

    /** Returns the index of the row stored under key, -1 if there is none. */
    public synchronized int getRowIndex(Object key) {
        Integer index = key == null ? null : (Integer) keys.get(key);
        return index == null ? -1 : index.intValue();
    }

    public synchronized void removeRow(int row) {
        if (row < 0 || row >= rows.size()) return;
        rows.removeElementAt(row);
        for (Enumeration e = keys.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            int index = ((Integer) keys.get(key)).intValue();
            if (index == row) keys.remove(key);
            else if (index > row) keys.put(key, new Integer(index - 1));
        }
        lastChange = System.currentTimeMillis();
    }

    public synchronized void removeAll() {
        rows.removeAllElements();
        keys.clear();
        lastChange = System.currentTimeMillis();
    }

    /** Tells whether the rows changed at or after the time millis. */
    public boolean hasChangedSince(long millis) {
        return lastChange >= millis;
    }
}
