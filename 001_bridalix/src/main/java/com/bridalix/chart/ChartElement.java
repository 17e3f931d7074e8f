package com.bridalix.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

/**
 *  This class represents a base data object for a chart.
 */

public class ChartElement implements Serializable {

  /**
   * Final and empty, so subclasses cannot supply their own painting through this method.
   */
  public final void paintContent(Graphics g, Dimension size) {
  }
  int extent;
  int originX;
  int originY;
  public String label;

  public boolean selected;
  public static final long serialVersionUID = -694187893287951439L;
}
