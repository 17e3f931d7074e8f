package com.bridalix.gui;

import java.util.EventListener;

/**
 * Receives the TableEvents of a Table: selections, double clicks, sorting, filtering, scrolling
 * and loaded data. Registered with Table.addTableListener.
 */
public interface TableListener extends EventListener {

    void tableSelection(TableEvent e);
}
