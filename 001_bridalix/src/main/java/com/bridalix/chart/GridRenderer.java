/*
 * Lays out, paints and handles mouse input for a chart's rectangular plot area: the plot
 * rectangle, value (range) axes stacked on either side, target and grid lines, a sample scroller,
 * range adjuster bars, a zoom-out button and a rubber-band zoom box. computeGraphBounds must run
 * before painting. It captures orientation and 3D state, calls layoutRangeAxes to fill
 * rangeAxisBounds and stores the plot rectangle in graphBounds. paintGrid draws the layers and
 * records the adjuster, scroller and thumb geometry that handleScrollerEvent hit-tests against.
 * The event handlers change the grid's current ranges and the
 * scrollStartFraction/scrollEndFraction pair, turn those fractions into visible samples and
 * request a repaint. A background thread started from an arrow press repeats the scroll step until
 * release.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Runnable only drives the auto-repeat of the scroller arrows: run() keeps stepping the scroll
 * fractions for as long as scrollThread still refers to the thread running it.
 */
public class GridRenderer extends Renderer implements Runnable
{

  /**
   * Side codes for range axis positions, target label positions, inset handles and the overlay
   * inset lookups in layoutRangeAxes.
   */
  public final static int           LEFT = 0;
  public final static int           RIGHT = 1;
  public final static int           TOP = 2;
  public final static int           BOTTOM = 3;
  /**
   * Orientation codes with two roles: as the grid alignment, where VERTICAL puts values on the y
   * axis and samples along x, and as the lineType argument of paintGridLineLabel, where HORIZONTAL
   * means a value line and VERTICAL a sample-position line.
   */
  public final static int           HORIZONTAL = 0;
  public final static int           VERTICAL = 1;

  /**
   * graphBounds is the same rectangle object the caller passes to computeGraphBounds, not a copy;
   * dataBounds is one reused instance that each getDataBounds call overwrites, and hasZoomChanged
   * reads whatever it last held.
   */
  Rectangle                         graphBounds, totalGraphBounds, dataBounds;
  /**
   * Indexed by range number and resized together by growArrays; adjusterBoxes is written by
   * paintRangeAdjuster and read by handleScrollerEvent, so hit tests use the geometry of the
   * latest paint.
   */
  Rectangle[]                       rangeAxisBounds, adjusterBoxes;
  Rectangle                         scrollerBounds;
  /**
   * Pixel position of each range's zero value, filled by computeGridLinePixels; paintGridLineLabel
   * reads entry 0 to place value 0 of range 0 in the branch that draws vertical lines.
   */
  int[]                             gridLinePixels;
  /**
   * Share of the full sample extent hidden before and after the visible window, each in 0..1; both
   * 0 shows every sample. Their sum must stay below 1 for getDataBounds to give a finite width.
   */
  double                            scrollStartFraction, scrollEndFraction;
  /**
   * Scroller geometry in pixels along the sample axis: the track length between the arrows and the
   * current thumb ends. paintSampleScroller writes them, and the drag code turns mouse offsets
   * into fractions of scrollerTrackLength.
   */
  int                               scrollerTrackLength, thumbStart, thumbEnd;
  /**
   * activeRangeIndex is the adjuster box hit on the last press, -1 after release;
   * dragStartPosition is the value-axis coordinate of the previous drag step.
   */
  int                               activeRangeIndex, dragStartPosition;
  /**
   * Hover flags give the arrow buttons a pressed look and count an arrow hold as an active
   * gesture; the hit flags come from the latest hit test and steer run().
   */
  boolean                           startArrowHover, endArrowHover;
  boolean                           startArrowHit, endArrowHit;
  /**
   * Drag modes chosen on a press in handleScrollerEvent and cleared on release; while any is set,
   * handleZoomEvent ignores mouse events, so one gesture cannot both adjust and zoom.
   */
  boolean                           dragUpperHandle, dragLowerHandle;
  boolean                           dragRangeBody, dragStartAdjuster;
  boolean                           dragEndAdjuster, dragScroller;
  /**
   * Sample-axis coordinate of the last thumb drag step, so each drag event moves the thumb only by
   * the change since the previous one.
   */
  int                               previousDragPosition;
  protected long                    lastClickTime;
  boolean                           zoomButtonPressed;
  /**
   * True from a press on the zoom-out button until release; it draws the button pressed and stops
   * the following drag from opening a selection box.
   */
  private boolean                   zoomButtonDown;
  /**
   * Inset handle under the mouse, one of LEFT, RIGHT, TOP or BOTTOM, or -1 when the pointer is off
   * every plot edge.
   */
  private int                       insetHandleIndex;
  /**
   * Rubber-band zoom rectangle in chart pixels; null when no drag is in progress or the box is
   * under 3 pixels on a side.
   */
  private Rectangle                 selectionBox;
  /**
   * Mouse position of the last press, -1 before any press; a drag opens a selection box only once
   * both are non-negative.
   */
  private int                       pressX, pressY;
  /**
   * Identity token for the auto-repeat loop: run() stops once this no longer refers to its own
   * thread, which is how a release ends the repeat.
   */
  Thread                            scrollThread;
  /**
   * Mantissas for axis steps: intervals are picked from 1, 2, 2.5 and 5 times a power of ten.
   */
  static final double[]             niceSteps = {1.0, 2.0, 2.5, 5.0};
  static final float                largeFontScale = 1.25f;
  static final float                smallFontScale = 0.75f;
  Chart                             chart;

  /**
   * Captured by computeGraphBounds, so painting and hit testing use the settings of the last
   * layout; paintGrid refreshes depth3dOffset from chart.renderer.
   */
  private boolean                   is3D;
  private int                       orientation;
  private Point                     depth3dOffset;

  /**
   * Leaves every rectangle and array null, so layout, painting and event handling need an instance
   * built with a Chart.
   */
  public GridRenderer()
  {
  }

  /**
   * Creates a new GridRenderer.
   * @param   chart         The chart with which this renderer is associated.
   */
  public GridRenderer(Chart chart)
  {
    // Starts with room for one range axis and two adjuster boxes; layoutRangeAxes resizes both
    // arrays to the grid's range count. The -1 values mean no active adjuster, no inset handle and
    // no press.
    super(chart);
    this.chart = chart;
  gridLinePixels = new int[1];
  dataBounds = new Rectangle();
  graphBounds = new Rectangle();
  totalGraphBounds = new Rectangle();
  insetHandleIndex = -1;
  rangeAxisBounds = new Rectangle[1];
  rangeAxisBounds[0] = new Rectangle();
  adjusterBoxes = new Rectangle[2];
  adjusterBoxes[0] = new Rectangle();
  adjusterBoxes[1] = new Rectangle();
  scrollerBounds = new Rectangle();
  activeRangeIndex = -1;
  pressX = pressY = -1;

  } // end constructor


  /**
   * Sizes each visible range axis, then positions all of them inside the given box. The first pass
   * runs from the highest range index down; the first axis met on a side gets no gap and each
   * later one gets 15 px (vertical grid) or 10 px (horizontal) extra. The second pass stacks axes
   * in the same order from the box edge inward, so range 0 ends up next to the plot.
   */
  void layoutRangeAxes(Grid grid, Rectangle bounds)
  {

  // growArrays reallocates both arrays to exactly this length, keeping existing rectangles for
  // indexes below the old length and adding fresh ones above it.
  int ranges = grid.getRangeCount();
  // increase the size of the rangeAxisBounds array if necessary ...
  growArrays(rangeAxisBounds.length, ranges);
  // determine each range axis width and the locations of each 
  // range adjustment box
  boolean isFirstLeft = true, isFirstRight = true, isFirstTop = true, 
          isFirstBottom = true;
  int alignment = grid.gridAlignment;
  for(int r=ranges-1; r>=0; r--)
  {
    int position = grid.getRangePosition(r);
    int effectivePosition = grid.getEffectiveRangePosition(r);
    boolean adjusterOn = grid.isRangeAdjusterOn(r);
    if(grid.isRangeOn(r))
    {
      // compute the actual dimensions of this range axis  
      int extent = rangeLabelExtent(grid, r, true, true);
      // extent covers the widest extreme value label and any target labels on this axis; an axis
      // title adds its rotated size plus 5 px.
      int labelWidth = 0, labelHeight = 0;
      String rangeLabel = null;
      int angle = 0;
      // Range 0 reads the plain property keys; range r > 0 reads keys with the suffix _(r+1), so
      // the second range uses rangeAxisLabel_2.
      if(0 == r)
      {
        rangeLabel = getLabel("rangeAxisLabel");
      angle = getLabelAngle("rangeAxisLabelAngle");
      }
      else if(r > 0)
      {
        rangeLabel = getLabel("rangeAxisLabel_" + (r + 1));
      angle = getLabelAngle("rangeAxisLabelAngle_" + (r + 1));
      }
      // Axis titles are rotated only in a vertical grid; a horizontal grid lays them out
      // unrotated.
      angle = (alignment == VERTICAL) ? angle : 0;
      if(null != rangeLabel)
      {
        Font font = getFont("rangeAxisLabelFont");
        Dimension d = getLabelSize(rangeLabel, getFontMetrics(font));
        d = getAngledLabelSize(d, angle);
        labelWidth = d.width + 5;
        labelHeight = d.height ;
      }
      // In a vertical grid the axis spans the box height and its width is built from the extent
      // plus 2 px; in a horizontal grid it spans the box width and its height is built the same
      // way. The extra 6 px is room for an adjuster drawn on this axis's own side.
      if(position == LEFT)
      {
        if(alignment == VERTICAL)
        {
          rangeAxisBounds[r].y = bounds.y;
          rangeAxisBounds[r].height = bounds.height;
          rangeAxisBounds[r].width = extent + 2 + labelWidth;
                if(adjusterOn && effectivePosition == position)
                  rangeAxisBounds[r].width += 6;
          rangeAxisBounds[r].width += isFirstLeft ? 0 : 15;
          isFirstLeft = false;
        }
        else 
        {
          rangeAxisBounds[r].x = bounds.x;
          rangeAxisBounds[r].width = bounds.width;
          rangeAxisBounds[r].height = extent + 2 + labelHeight;
                if(adjusterOn && effectivePosition == position)
                {
                  rangeAxisBounds[r].y -= 6;
                  rangeAxisBounds[r].height += 6;
                }
          rangeAxisBounds[r].height += isFirstTop ? 0 : 10;
          isFirstTop = false;
        }
      } // end if(left position)
      else
      {
        if(alignment == VERTICAL)
        {
          rangeAxisBounds[r].y = bounds.y;
          rangeAxisBounds[r].height = bounds.height;
          // A right-side axis with no value or target labels gets no 2 px pad, only its title
          // width.
          rangeAxisBounds[r].width = (extent > 0 ? extent + 2 : 0) + labelWidth;
                if(adjusterOn && effectivePosition == position)
                  rangeAxisBounds[r].width += 6;
          rangeAxisBounds[r].width += isFirstRight ? 0 : 15;
          isFirstRight = false;
        }
        else 
        {
          rangeAxisBounds[r].x = bounds.x;
          rangeAxisBounds[r].width = bounds.width;
          rangeAxisBounds[r].height = extent + 2 + labelHeight;
                if(adjusterOn && effectivePosition == position)
                  rangeAxisBounds[r].height += 6;
          rangeAxisBounds[r].height += isFirstBottom ? 0 : 10;
          isFirstBottom = false;
        }
      } // end else(right position)
        // Overlay charts can plot against this range inside their own insets. The scan stops at
        // the first main-chart series bound to range r; for each series before it, every non-pie
        // overlay series on r narrows the axis to the overlay's inset fractions. Example: height
        // 300 with top and bottom insets 0.1 and 0.2 gives y = bounds.y + 30 and height 210.
        if(chart instanceof Chart)
        {
          for(int s=0; s<chart.getSeriesCount(); s++)
      {
        if(chart.getSeriesRange(s) == r)
              break;
              else
              {
                for(int o=0; o<chart.overlayCharts.size(); o++)
                {
                  if(chart.overlayCharts.elementAt(o) instanceof Chart)
                  {
                    Chart chrt = (Chart)chart.overlayCharts.elementAt(o);
                    if(chrt != null && !chrt.chartType.equals("pie"))
                    {
                      for(int s2=0; s2<chrt.getSeriesCount(); s2++)
                      {
                        if(chrt.getSeriesRange(s2) == r)
                        {
                          if(grid.getGridAlignment() == VERTICAL)
                          {
                            double top = bounds.height * chrt.getOverlayInsets(TOP);
                            double bottom = bounds.height * chrt.getOverlayInsets(BOTTOM);
                            rangeAxisBounds[r].y = bounds.y + (int)top;
                            rangeAxisBounds[r].height = bounds.height - (int)top - (int)bottom;
                          }
                          else
                          {
                            double left = bounds.width * chrt.getOverlayInsets(LEFT);
                            double right = bounds.width * chrt.getOverlayInsets(RIGHT);
                            rangeAxisBounds[r].x = bounds.x + (int)left;
                            rangeAxisBounds[r].width = bounds.width - (int)left - (int)right;
                          }
                        }
                      }
              } // end if(!pie)
            }
          } // end for
              }
          }
        } // end if(Chart)
      } // end if(range on)
  } // end for(each range)
  //finally, re-adjust each rangeAxisBounds.x and .y according to it's position
  int lowerLeft, upperLeft, lowerRight, upperRight;
  // Running edges for the second pass: where the next left-side and right-side axes will be
  // placed.
  lowerLeft = upperLeft = bounds.x;
  lowerRight = upperRight = bounds.x + bounds.width;
  // In a horizontal grid the cursors run along y instead: LEFT stacks upward from the bottom
  // edge and RIGHT downward from the top.
  if(alignment == HORIZONTAL)
  {
    lowerLeft = upperLeft = bounds.y+bounds.height;
    lowerRight = upperRight = bounds.y;
  }
  for(int r=rangeAxisBounds.length-1; r>=0; r--)
  {
    if(null != rangeAxisBounds[r])
    {
      int position = grid.getRangePosition(r);
      // Example: bounds.x 10 with range 1 (40 px) and range 0 (45 px) on the left: range 1 goes at
      // x 10 and range 0 at x 50, ending at 95, where the plot begins when the left inset is
      // automatic.
      if(alignment == VERTICAL)
      {
        if(position == LEFT)
        {
          rangeAxisBounds[r].x = upperLeft;
          upperLeft += rangeAxisBounds[r].width;
        }
        else
        {
          rangeAxisBounds[r].x = lowerRight-rangeAxisBounds[r].width;
          lowerRight -= rangeAxisBounds[r].width;
        }
      }
      else
      {
        if(position == LEFT)
        {
          rangeAxisBounds[r].y = lowerLeft-rangeAxisBounds[r].height;
          lowerLeft -= rangeAxisBounds[r].height;
        }
        else
        {
          rangeAxisBounds[r].y = upperRight;
          upperRight += rangeAxisBounds[r].height;
        }
      }
    }
  }

  } // end layoutRangeAxes(Grid, Rectangle);

  /**
   * Returns the pixel depth of the label band beside axis r: across the axis in a vertical grid
   * (widest label) or along it in a horizontal grid (font height). Extremes count when
   * includeRangeExtremes is set and the range shows labels. Target labels count for ranges other
   * than 0, for range 0 when they sit on its side or have no fixed side, and alone when r is -1,
   * which measures every target line. Example, vertical: extremes 28 px, a target 35 px, result
   * 35; horizontal with a 12 px font: 12 + 12 = 24.
   */
  int rangeLabelExtent(Grid grid, int r, boolean includeRangeExtremes, boolean includeTargets)
  {

  FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
  String prefix = null;
  String postfix = null;
  if(r == 0)
  {
    prefix = getLabel("rangeLabelPrefix");
    postfix = getLabel("rangeLabelPostfix");
  }
  else
  {
    prefix = getLabel("rangeLabelPrefix" + "_" + (r + 1));
    postfix = getLabel("rangeLabelPostfix" + "_" + (r + 1));
  }

  int extent = 0;
  int alignment = grid.gridAlignment;
  if(r >= 0 && r < grid.getRangeCount() && includeRangeExtremes && grid.isRangeLabelsOn(r))
  {
    String upper, lower;
    // Extremes are formatted with the same prefix and postfix as the painted labels, so the
    // reserved width matches what paintRangeAxis draws.
    upper = chart.formatRangeNumber(r, grid.getRange(r));
    lower = chart.formatRangeNumber(r, grid.getLowerRange(r));
    upper = (null == prefix) ? upper : prefix + upper;
    lower = (null == prefix) ? lower : prefix + lower;
    upper = (null == postfix) ? upper : upper + postfix;
    lower = (null == postfix) ? lower : lower + postfix;
    if(alignment == VERTICAL)
      extent = Math.max(fm.stringWidth(upper), fm.stringWidth(lower));
    else
      extent = fm.getHeight();
  }
  // if the target labels lie to the left or right of range 0
  // we want to take that into consideration
  if(r < grid.getRangeCount() && includeTargets)
  {
    int tlPosition = grid.getTargetLabelsPosition();
    if(r != 0 || grid.getRangePosition(0) == tlPosition || tlPosition == -1)
    {
      int targetExtent = 0;
      for(Enumeration e=grid.targetLines.keys(); e.hasMoreElements();)
      {
        String name = (String)e.nextElement();
        // Every target line name needs an entry in targetLabelRangeIndexes; a missing one fails
        // when the Integer is cast and unboxed.
        int rangeIndex = ((Integer)grid.targetLabelRangeIndexes.get(name)).intValue();
        if (r == -1 || r == rangeIndex)
        {
          String label = grid.targetLineLabel(name);
          if(label != null && label.length() > 0)
          {
            if(alignment == VERTICAL)
              targetExtent = Math.max(targetExtent, fm.stringWidth(label));
            else
              targetExtent = fm.getHeight();
          }
        }
      }
      if(r == -1)
      {
        extent = targetExtent;
      }
      else
      {
        if(alignment == VERTICAL)
          extent = Math.max(targetExtent, extent);
        else
            extent += targetExtent;
      }
    }
  }

  return extent;

  } // end rangeLabelExtent(Grid, int, boolean, boolean);

  // find the pixel position of the zero value of each range axis
  void computeGridLinePixels(Grid grid, Rectangle bounds)
  {

  // Grows the array to the range count when needed, keeping the earlier pixel values.
  int rangeCount = grid.getRangeCount();
  if(rangeCount > gridLinePixels.length)
  {
    int[] lines = new int[rangeCount];
    System.arraycopy(gridLinePixels, 0, lines, 0, Math.min(gridLinePixels.length, rangeCount));
    gridLinePixels = lines;
  }
    for(int i=0; i<gridLinePixels.length; i++)
    {
    int index = i;
      double upper = grid.currentRanges[index];
      double lower = grid.currentLowerRanges[index];
      // The zero line sits upper/(upper-lower) of the way from the top (vertical grid) or from the
      // right (horizontal). Example: upper 100, lower -50, height 300 gives 200 px below bounds.y;
      // the same numbers on width 300 give bounds.x + 100. A range with equal ends keeps its
      // previous pixel.
      if(upper - lower != 0)
      {
        if(grid.gridAlignment == VERTICAL)
        {
          int offset = (int)Math.round(bounds.height*(upper / (upper - lower)) );
          gridLinePixels[i] = bounds.y + offset;
        }
        else
        {
          int offset = (int)Math.round(bounds.width*(upper / (upper - lower)) );
          gridLinePixels[i] = bounds.x + bounds.width - offset;
        }
      }
    } // end for(each range)

  } // end computeGridLinePixels(Grid, Rectangle)

  // returns the rectangle describing plotting area of the data
  // (total data region, which may be much wider or taller than the
  // the area visible through the plot area)
  protected Rectangle getDataBounds(Grid grid)
  {

  if(graphBounds == null)
    throw new IllegalArgumentException("graphBounds is NULL");

  // The data area is the plot stretched so that the visible part is 1 - start - end of it, then
  // moved back by the hidden start. Example: plot width 400, start 0.25, end 0.25 gives width 800
  // and x moved 200 px left.
  dataBounds.setBounds(graphBounds);
  double fraction = 1.0 - scrollStartFraction - scrollEndFraction;
  // A vertical grid stretches the width (the
  // sample axis) and a horizontal grid stretches the height.
  if(grid.gridAlignment == VERTICAL)
  {
    dataBounds.width = (int)Math.round(graphBounds.width/fraction);
    dataBounds.x -= (int)Math.round(scrollStartFraction * dataBounds.width);
  }
  else 
  {
    dataBounds.height = (int)Math.round(graphBounds.height/fraction);
    dataBounds.y -= (int)Math.round(scrollStartFraction * dataBounds.height);
  }

  return dataBounds;

  } // end getDataBounds(Grid)

  // returns the rectangle of the plot area
  protected Rectangle getGraphBounds()
  {

  return graphBounds;

  } // end getGraphBounds()

  /**
   * Turns the outer box into the plot rectangle, writing the result into the same bounds object
   * and keeping it as graphBounds. Margins start as the distances from bounds to the chart edges,
   * then grow for the title, the 10 px scroller strip, the sample axis title and, in a horizontal
   * grid, half the widest extreme labels. Range axes are laid out in a box built from explicit
   * insets (values other than -1) or those margins, and their thickness pushes the plot inward
   * unless an explicit inset pins that edge.
   */
  void computeGraphBounds(Grid grid, Rectangle bounds)
  {

  int rangeCount = grid.getRangeCount();
  // Snapshots 3D state and orientation for all later painting and event handling until the next
  // layout.
  depth3dOffset = chart.depth3dPoint;
  is3D = chart.is3DModeOn(); 
  orientation = grid.gridAlignment;

  Dimension chartSize = chart.getSize();
  int left = bounds.x;
  // Example: chart 600 wide and bounds x 20, width 560 give left 20 and right 20.
  int right = chartSize.width - bounds.width - bounds.x;
  int top = bounds.y;
  int bottom = chartSize.height - bounds.height - bounds.y;
  if(chart.isTitleOn())
  {
    Dimension d = getLabelSize(chart.getTitle(), getFontMetrics(getFont("titleFont")));
    top += d.height;
  }
  if(grid.isSampleScrollerOn())
  {
    if(orientation == VERTICAL)
      bottom += 10;
    else
      left += 10;
  }
  String sampleLabel = getLabel("sampleAxisLabel");
  if(null != sampleLabel)
  {
    int angle = getLabelAngle("sampleAxisLabelAngle");
    angle = (orientation == HORIZONTAL) ? angle : 0;
    Font font = getFont("sampleAxisLabelFont");
    FontMetrics fm = getFontMetrics(font);
    Dimension d = getLabelSize(sampleLabel, fm);
    d = getAngledLabelSize(d, angle);
    if(orientation == VERTICAL)
      bottom += d.height+3;
    else
      left += d.width + 5;
  }
  // In a horizontal grid values run along x and the extreme labels are centred on the plot ends,
  // so each end needs half a label plus 5 px. Lower labels set the left margin and upper labels
  // the right; the strings are swapped first for an inverted range. Example: an upper label 40 px
  // wide keeps at least 25 px on the right.
  if(orientation == HORIZONTAL)  // then we need to consider the width of the 
  {                             // range labels ...
    int rightExtent = 0, leftExtent = 0;
    for(int r=0; r<rangeCount; r++)
    {
      if(grid.isRangeOn(r) && grid.isRangeLabelsOn(r))
      {
        FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
        String prefix = null;
        String postfix = null;
        if(r == 0)
        {
          prefix = getLabel("rangeLabelPrefix");
          postfix = getLabel("rangeLabelPostfix");
        }
        else
        {
          prefix = getLabel("rangeLabelPrefix" + "_" + (r + 1));
          postfix = getLabel("rangeLabelPostfix" + "_" + (r + 1));
        }
        // compute the extra space needed based on the size of the 
        // range values we need to display
        double upperRange = grid.getRange(r);
        double lowerRange = grid.getLowerRange(r);
        String upper = chart.formatRangeNumber(r, upperRange);
        String lower = chart.formatRangeNumber(r, lowerRange);
        if(upperRange < lowerRange)
        {
          upper = chart.formatRangeNumber(r, lowerRange);
          lower = chart.formatRangeNumber(r, upperRange);
        }
        upper = (null == prefix) ? upper : prefix + upper;
        lower = (null == prefix) ? lower : prefix + lower;
        upper = (null == postfix) ? upper : upper + postfix;
        lower = (null == postfix) ? lower : lower + postfix;
        leftExtent = Math.max(fm.stringWidth(upper), leftExtent);
        rightExtent = Math.max(fm.stringWidth(lower), rightExtent);
      }
    }
        left = Math.max(rightExtent/2 + 5, left);
        right = Math.max(leftExtent/2 + 5, right);
  }

  Insets insets = grid.getGraphInsets();
  boolean rangesOn = false;
  int rightExtent = 0, leftExtent = 0;
  for(int r=0; r<rangeCount; r++)
  {
    rangesOn = grid.isRangeOn(r) || rangesOn;
  }
  // if none of the ranges is showing, and there are no target lines, then 
  // we don't need to layout the range axes
  if(rangesOn || grid.targetLines.size() > 0)
  {
    Rectangle ib = new Rectangle();
    // Each side of the layout box uses its explicit inset when set and the computed margin
    // otherwise.
    int insetTop = insets.top != -1 ? insets.top : top;
    int insetLeft = insets.left != -1 ? insets.left : left;
    int insetBottom = insets.bottom != -1 ? insets.bottom : bottom;
    int insetRight = insets.right != -1 ? insets.right : right;
    ib.x = insetLeft;
    ib.width = chartSize.width-insetLeft-insetRight-1;
    ib.y = insetTop;
    ib.height = chartSize.height-insetTop-insetBottom-1;
    layoutRangeAxes(grid, ib);
    int rangePosition;
    int leftIndex = -1, rightIndex = -1;
    // Sums the thickness of every axis rectangle on each side: widths in a vertical grid, heights
    // in a horizontal one.
    for(int r=rangeAxisBounds.length-1; r>=0; r--)
    {
      rangePosition = grid.getRangePosition(r);
      if(rangePosition == LEFT)
      {
        leftIndex = r;
        leftExtent += (orientation == VERTICAL) ?
            rangeAxisBounds[r].width : rangeAxisBounds[r].height;
      }
      else if(rangePosition == RIGHT)
      {
        rightIndex = r;
        rightExtent += (orientation == VERTICAL) ?
            rangeAxisBounds[r].width : rangeAxisBounds[r].height;
      }
    }
    // Target labels on a side that has no range axis still need room, measured over every target
    // line through rangeLabelExtent(grid, -1, ...).
    if(grid.getTargetLabelsPosition() == LEFT && leftIndex == -1)
      leftExtent += rangeLabelExtent(grid, -1, false, true);
    else if(grid.getTargetLabelsPosition() == RIGHT && rightIndex == -1)
      rightExtent += rangeLabelExtent(grid, -1, false, true);
    // With a single range whose adjuster sits opposite its axis, paintRangeAdjuster draws it 5 px
    // outside that plot edge, so 6 px are reserved there.
    if(rangeCount == 1 && grid.isRangeOn(0) && grid.isRangeAdjusterOn(0))
    {
      if(grid.getRangePosition(0) == LEFT && grid.getRangeAdjusterPosition() == RIGHT)
        rightExtent += 6;
      else if(grid.getRangePosition(0) == RIGHT && grid.getRangeAdjusterPosition() == LEFT)
        leftExtent += 6;
    }
  } // end if(rangesOn)
  // since the range axes overlap the data area, here we re-adjust the bounds based on
  // the width (or height) each takes up
  if(orientation == VERTICAL)
  {
    // Axes were laid out starting at the inset edge. When an explicit inset fixes that edge, the
    // plot starts there too, so the axes are moved outward by their total thickness to sit beyond
    // it; with automatic insets the margin grows instead and the axes already end at the plot
    // edge.
    if(insets.left != -1)  
    {
      for(int r=rangeAxisBounds.length-1; r>=0; r--)
      {
        rangeAxisBounds[r].x += (grid.getRangePosition(r) == LEFT) ? -leftExtent : 0;
      }
    }
    if(insets.right != -1)  
    {
      for(int r=rangeAxisBounds.length-1; r>=0; r--)
      {
        rangeAxisBounds[r].x += (grid.getRangePosition(r) == RIGHT) ? rightExtent : 0;
      }
    }
  }
  else
  {
    // In a horizontal grid RIGHT axes sit above the plot and LEFT axes below it, hence rightExtent
    // at the top and leftExtent at the bottom.
    if(insets.top != -1)  
    {
      for(int r=rangeAxisBounds.length-1; r>=0; r--)
      {
        rangeAxisBounds[r].y -= (grid.getRangePosition(r) == RIGHT) ? rightExtent : 0;
      }
    }
    if(insets.bottom != -1)  
    {
    for(int r=rangeAxisBounds.length-1; r>=0; r--)
    {
        rangeAxisBounds[r].y += (grid.getRangePosition(r) == LEFT) ? leftExtent : 0;
    }
    }
  }
  if(insets != null)
  {
    if(orientation == VERTICAL)
    {
      left = insets.left != -1 ? insets.left : left+leftExtent;
      right = insets.right != -1 ? insets.right : right+rightExtent;
      top = insets.top != -1 ? insets.top : top;
      bottom = insets.bottom != -1 ? insets.bottom : bottom;
    }
    else
    {
      left = insets.left != -1 ? insets.left : left;
      right = insets.right != -1 ? insets.right : right;
      top = insets.top != -1 ? insets.top : top+rightExtent;
      bottom = insets.bottom != -1 ? insets.bottom : bottom+leftExtent;
    }
  }
  // Example: chart 600x400 with final left 80, right 20, top 38 and bottom 30 gives a plot at (80,
  // 38) sized 499x331.
  bounds.x = left;
  bounds.width = chartSize.width - left - right - 1;
  bounds.y = top;
  bounds.height = chartSize.height - top - bottom - 1;
  graphBounds = bounds;

  } // end computeGraphBounds(Grid, Rectangle)

  /**
   * Returns a new copy of the plot rectangle grown to take in the range axes, target labels on an
   * axis-less side, the single-range adjuster allowance, the scroller strip and the sample axis
   * title, using the same extents as computeGraphBounds. It reads graphBounds, rangeAxisBounds and
   * orientation, so computeGraphBounds must have run first; the chart title is not included.
   */
  protected Rectangle getTotalGraphBounds()
  {
    Grid grid = chart.getGrid();
    int rightExtent = 0, leftExtent = 0;
    int rangePosition;
    int leftIndex = -1, rightIndex = -1;
    for(int r=rangeAxisBounds.length-1; r>=0; r--)
    {
      rangePosition = grid.getRangePosition(r);
      if(rangePosition == LEFT)
      {
        leftIndex = r;
        leftExtent += (orientation == VERTICAL) ?
            rangeAxisBounds[r].width : rangeAxisBounds[r].height;
      }
      else if(rangePosition == RIGHT)
      {
        rightIndex = r;
        rightExtent += (orientation == VERTICAL) ?
            rangeAxisBounds[r].width : rangeAxisBounds[r].height;
      }
    }
    if(grid.getTargetLabelsPosition() == LEFT && leftIndex == -1)
      leftExtent += rangeLabelExtent(grid, -1, false, true);
    else if(grid.getTargetLabelsPosition() == RIGHT && rightIndex == -1)
      rightExtent += rangeLabelExtent(grid, -1, false, true);
    if(grid.getRangeCount() == 1 && grid.isRangeOn(0) && grid.isRangeAdjusterOn(0))
    {
      if(grid.getRangePosition(0) == LEFT && grid.getRangeAdjusterPosition() == RIGHT)
        rightExtent += 6;
      else if(grid.getRangePosition(0) == RIGHT && grid.getRangeAdjusterPosition() == LEFT)
        leftExtent += 6;
    }
    
    // In a vertical grid the axes widen the box to the left and right; in a horizontal one RIGHT
    // axes extend it upward and LEFT axes downward.
    totalGraphBounds = new Rectangle(graphBounds);
    if(orientation == VERTICAL)
    {
      totalGraphBounds.x -= leftExtent;
      totalGraphBounds.width = totalGraphBounds.width + leftExtent + rightExtent;
    }
    else
    {
      totalGraphBounds.y -= rightExtent;
      totalGraphBounds.height = totalGraphBounds.height + leftExtent + rightExtent;
    }
  if(grid.isSampleScrollerOn())
  {
    if(orientation == VERTICAL)
        totalGraphBounds.height += 10;
    else
        totalGraphBounds.width += 10;
  }
  String sampleLabel = getLabel("sampleAxisLabel");
  if(null != sampleLabel)
  {
    int angle = getLabelAngle("sampleAxisLabelAngle");
    angle = (orientation == HORIZONTAL) ? angle : 0;
    Font font = getFont("sampleAxisLabelFont");
    FontMetrics fm = getFontMetrics(font);
    Dimension d = getLabelSize(sampleLabel, fm);
    d = getAngledLabelSize(d, angle);
    if(orientation == VERTICAL)
      totalGraphBounds.height += d.height+3;
    else
      totalGraphBounds.width += d.width + 5;
  }

    return totalGraphBounds;

  } // end getTotalGraphBounds()

  /**
   * Paints the zoom out button, if necessary.
   */
  protected void paintZoomOutButton(Graphics g, Grid grid, Rectangle bounds)
  {

  // Shown only while some range or the sample window is zoomed. The 8 px box sits 8 px inside the
  // top-left plot corner in a vertical grid, shifted by the 3D depth, and near the top-right
  // corner in a horizontal one; handleZoomEvent tests the same squares, so both must change
  // together.
  if(hasZoomChanged(grid))
  {
    int x = bounds.x + 8;
    int y = bounds.y + 8;
    if(is3D)
    {
      x -= depth3dOffset.x;
      y -= depth3dOffset.y;
    }

    if(orientation == HORIZONTAL) // then draw the button on the right (not default side)
    {
      x = bounds.x+bounds.width-16;
      y = bounds.y + 8;
    }
	
    paintBox(g, Color.lightGray, x, y, 8, 8, zoomButtonDown);
    g.setColor(Color.black);
    g.drawLine(x+3, y+4, x+5, y+4);

  }
  
  } // end paintZoomOutButton(Graphics, Grid, Rectangle)

  /**
   * Paints in a fixed order so later layers sit on top: background and 3D walls, background image,
   * range axes with their value lines, plot outline, target lines, sample axis title, adjusters,
   * scroller. Returns without drawing when there is no Graphics or no bounds.
   */
  void paintGrid(Graphics g, Grid grid, Rectangle bounds)
  {
  
  if(g == null || bounds == null)
    return;

  // Taken from chart.renderer on each paint, while is3D and orientation keep their layout-time
  // values.
  depth3dOffset = chart.renderer.depth3dPoint;
  Polygon sidePolygon = new Polygon();
  Polygon floorPolygon = new Polygon();
  // The 3D side wall runs back from the plot's left edge by the depth offset and the floor back
  // from its bottom edge; each polygon closes on its first point.
  if(is3D)
  {
    sidePolygon.addPoint(bounds.x, bounds.y);
    sidePolygon.addPoint(bounds.x - depth3dOffset.x, bounds.y - depth3dOffset.y);
    sidePolygon.addPoint(sidePolygon.xpoints[1], sidePolygon.ypoints[1]+bounds.height);
    sidePolygon.addPoint(bounds.x, bounds.y+bounds.height);
    sidePolygon.addPoint(bounds.x, bounds.y);
    floorPolygon.addPoint(bounds.x, bounds.y+bounds.height);
    floorPolygon.addPoint(sidePolygon.xpoints[2], sidePolygon.ypoints[2]);
    floorPolygon.addPoint(floorPolygon.xpoints[1]+bounds.width, floorPolygon.ypoints[1]);
    floorPolygon.addPoint(bounds.x+bounds.width, bounds.y+bounds.height);
    floorPolygon.addPoint(floorPolygon.xpoints[0], floorPolygon.ypoints[0]);
  }

  // fill the graph area with the proper color
  Color background = chart.getChartBackground();
  g.setColor(background);
  g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
  if(is3D)
  {
    // The wall along the sample axis is darkened: the floor in a vertical grid, the side wall in a
    // horizontal one.
    g.setColor(orientation == VERTICAL ? background : background.darker());
    g.fillPolygon(sidePolygon);
    g.setColor(orientation == HORIZONTAL ? background : background.darker());
    g.fillPolygon(floorPolygon);
  }

  // if there is a background image, draw it
  Dimension imageSize = getImageSize(((GenericChart)chart).backgroundImageKey);
  // The image is scaled to fill the plot and drawn only when its key is set and its size is
  // positive; chart serves as the ImageObserver and must be a GenericChart for the casts.
  if (((GenericChart)chart).backgroundImageKey != null && imageSize.height > 0 && imageSize.width > 0) 
  { 
    Image bgImage = chart.getImage(((GenericChart)chart).backgroundImageKey);
    if (bgImage != null)
    {
      g.drawImage(bgImage, bounds.x, bounds.y, bounds.width, bounds.height, chart);
    }
  }

  // draw the range and axis labels along with their associated range axis
  for(int i=grid.getRangeCount()-1; i>=0; i--)
    paintRangeAxis(g, grid, bounds, i);

  g.setColor(chart.getChartForeground());
  if(is3D)
  {
    g.drawPolygon(sidePolygon);
    g.drawPolygon(floorPolygon);
  }
  g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

  // draw each target line and label
  g.setFont(getFont("rangeLabelFont"));
  // Target lines are drawn with both the line and showLine flags on, so the line shows even where
  // its label would not fit; a target whose range index has no axis rectangle is skipped.
  for(Enumeration e=grid.targetLines.keys(); e.hasMoreElements();)
  {
    String name = (String)e.nextElement();
    int rangeIndex = ((Integer)grid.targetLabelRangeIndexes.get(name)).intValue();
    String label = grid.targetLineLabel(name);
    Double val = (Double)grid.targetValues.get(name);
    Color color = (Color)grid.targetLineColors.get(name);
    if(val != null)
    {
      if(rangeIndex < rangeAxisBounds.length)
        // draw the target value
        paintGridLineLabel(g, grid, bounds, val.doubleValue(), color, label, color, true, true, rangeIndex, GridRenderer.HORIZONTAL);
    }
  } // end for(each target value)

  g.setColor(chart.getChartForeground());
  if(null != getLabel("sampleAxisLabel"))
  {
  // compute the space taken by the sample labels
  String chartType = chart.chartType;
  Dimension maxLabelSize = new Dimension();
  boolean showLabels = chart.sampleLabelsOn;
  // Sample labels count only when shown below the plot; bar labels count for a bar chart and
  // replace the sample labels in the measurement.
  showLabels &= (chart.sampleLabelStyle == Chart.BELOW || chart.sampleLabelStyle == Chart.BELOW_AND_FLOATING);
  showLabels |= chartType.equals("bar") && chart.barLabelsOn;
  String[] sampleLabelsOverride = (chartType.equals("bar") && chart.barLabelsOn) ? ((BarChart)chart).getBarLabels() : null;
  if(showLabels)
  {
    FontMetrics fm;
    Font font = chart.getFont();
    int angle = 0;
    if(chartType.equals("bar"))
    {
      font = getFont("barLabelFont");
      angle = (sampleLabelsOverride == null) ? 
              getLabelAngle("sampleLabelAngle") : getLabelAngle("barLabelAngle");
    }
    else if(chartType.equals("line"))
    {
      font = getFont("sampleLabelFont");
      angle = getLabelAngle("sampleLabelAngle");
    }
    String[] sampleLabels = (sampleLabelsOverride == null) ? 
                            chart.getSampleLabels() : sampleLabelsOverride;
    fm = getFontMetrics(font);
    for(int i=0; i<sampleLabels.length; i++)
    {
      Dimension d = getLabelSize(sampleLabels[i], fm);
      d = getAngledLabelSize(d, angle);
      maxLabelSize.width = Math.max(maxLabelSize.width, d.width);
      maxLabelSize.height = Math.max(maxLabelSize.height, d.height);
    }
    if(angle%180 != 0)
      maxLabelSize.height += 3;
  } // end if(show labels)
   
  String sampleLabel = getLabel("sampleAxisLabel");
  Font font = getFont("sampleAxisLabelFont");
  FontMetrics fm = getFontMetrics(font);
  g.setFont(font);
  int angle = getLabelAngle("sampleAxisLabelAngle");
  angle = (orientation == HORIZONTAL) ? angle : 0;
  Dimension d = getLabelSize(sampleLabel, fm);
  Dimension angledLabelSize = getAngledLabelSize(d, angle);
  // The sample axis title is centred under the plot, 7 px below it and below the tallest sample
  // label and the 10 px scroller; unrotated text is also moved down by its maximum ascent less 2.
  if(orientation == VERTICAL)
  {
    int x = bounds.x+bounds.width/2-angledLabelSize.width/2;
    int y = bounds.y+bounds.height+7;
    if(angle % 180 == 0)
      y += fm.getMaxAscent()-2;
    if(is3D)
    {
      x -= depth3dOffset.x;
      y -= depth3dOffset.y;
    }

    y += maxLabelSize.height+1;
    if(grid.isSampleScrollerOn())
      y += 10;
    paintLabel(g, sampleLabel, x, y, d, LEFT, angle, false);
  }
  else // then we have a horizontal grid
  {
    // In a horizontal grid the title sits 5 px left of the plot, vertically centred, and moves
    // further left past the widest sample label and the scroller.
    int x = bounds.x-angledLabelSize.width - 5;
    int y = bounds.y+bounds.height/2-angledLabelSize.height/2;
    if(angle % 180 == 0)
    y += fm.getAscent();
    if(showLabels)
      x -= maxLabelSize.width+5;
    if(is3D)
    {
      y -= depth3dOffset.y;
      x -= depth3dOffset.x;
    }
    if(grid.isSampleScrollerOn())
      x -= 10;
    paintLabel(g, sampleLabel, x, y, d, LEFT, angle, false);
  }
  } // end if(sample axis label)

  // Adjusters are painted after axes and targets so their boxes stay on top; painting them also
  // records their hit boxes.
  for(int i=0; i<grid.getRangeCount(); i++)
    paintRangeAdjuster(g, grid, bounds, i);

  // scroller
  if(grid.isSampleScrollerOn())
    paintSampleScroller(g, bounds);

  } // end paintGrid(Graphics, Grid, Rectangle)

  /**
   * Draws one value axis: its line, evenly spaced value lines and labels, the extreme and zero
   * labels, the grid's sample-position lines and the axis title. A negative index is treated as 0;
   * hidden ranges and indexes without an axis rectangle draw nothing.
   */
  private void paintRangeAxis(Graphics g, Grid grid, Rectangle bounds, int rangeIndex)
  {
    rangeIndex = Math.max(0, rangeIndex);
    if(!grid.isRangeOn(rangeIndex) || rangeIndex >= rangeAxisBounds.length || rangeAxisBounds[rangeIndex] == null)
      return;
  int decimals = grid.getRangeDecimalCount(rangeIndex);
  int position = grid.getRangePosition(rangeIndex);
  double upper = grid.getRange(rangeIndex);
  double lower = grid.getLowerRange(rangeIndex);
  double curUpper = grid.getCurrentRange(rangeIndex);
  double curLower = grid.getCurrentLowerRange(rangeIndex);
  double interval = grid.getRangeInterval(rangeIndex);
  boolean showLabels = grid.isRangeLabelsOn(rangeIndex);
  boolean showDefaultGrid = grid.isValueLinesOn();
  boolean adjusterOn = grid.isRangeAdjusterOn(rangeIndex);
  double[] defaultGridLines = grid.defaultGridLines;
  double[] gridLines = grid.getGridLines();
  Color defaultGridColor = grid.defaultGridLinesColor;
  Color gridColor = grid.getValueLinesColor();
  Color[] gridLineColors = grid.getGridLineColors();

  String prefix = null;
  String postfix = null;
  if(rangeIndex == 0)
  {
    prefix = getLabel("rangeLabelPrefix");
    postfix = getLabel("rangeLabelPostfix");
  }
  else
  {
    prefix = getLabel("rangeLabelPrefix" + "_" + (rangeIndex + 1));
    postfix = getLabel("rangeLabelPostfix" + "_" + (rangeIndex + 1));
  }

  Font font = getFont("rangeLabelFont");
  FontMetrics fm = getFontMetrics(font);
  g.setFont(font);
  Color color = grid.getRangeColor(rangeIndex);
  g.setColor(color);
  Rectangle b = rangeAxisBounds[rangeIndex];
  // draw the axis line
  if(orientation == VERTICAL)
  {
    // The axis line is drawn only when the axis is not flush with the plot edge, since the plot
    // outline already covers that edge.
    if(position == LEFT && (b.x+b.width != bounds.x))
    {
      int x = b.x+b.width - (is3D ? depth3dOffset.x : 0);
      int y = b.y - (is3D ? depth3dOffset.y : 0);
      g.drawLine(x, y, x, y+b.height);
    }
    else if(position == RIGHT && (b.x != bounds.x + bounds.width))
    {
      int x = b.x;
      int y = b.y;
      g.drawLine(x, y, x, y+b.height);
    }
  } // end if(vertical)
  else 
  {
    if(position == LEFT && (b.y != bounds.y + bounds.height - (is3D ? depth3dOffset.y : 0)))
    {
      int x = b.x - (is3D ? depth3dOffset.x : 0);
      int y = b.y - (is3D ? depth3dOffset.y : 0);
      g.drawLine(x, y, x+bounds.width, y);
    }
    else if(position == RIGHT && (b.y+b.height != bounds.y))
    {
      int x = b.x;
      int y = b.y+b.height;
      g.drawLine(x, y, x+b.width, y);
    }
  } // end else(horizontal)
  // Line count estimate: a vertical axis fits one label per text line, a horizontal one fits the
  // widest extreme label plus 4 px per step. It is then capped by grid.maxValueLineCount and by
  // the number of distinct values at the decimal count, and held at least 1. Example: 300 px, 15
  // px font, range 0..100 with 0 decimals: min(20, 101) = 20 lines.
  long gridLineCount = 0;
  // compute default interval (if necessary) ...
  if(orientation == VERTICAL)
    gridLineCount = (int)Math.round((double)b.height/fm.getHeight());
  else
  {
    String l = chart.formatRangeNumber(rangeIndex, upper);
    String u = chart.formatRangeNumber(rangeIndex, lower);
    if(null != prefix && prefix.length() > 0)
    {
      l = prefix + l;
      u = prefix + u;
    }
    if(null != postfix && postfix.length() > 0)
    {
      l += postfix;
      u += postfix;
    }
    int max = Math.max(fm.stringWidth(l), fm.stringWidth(u)) + 4;
    gridLineCount = (int)Math.round((double)b.width/max);
  }
  gridLineCount = Math.min(grid.maxValueLineCount, gridLineCount);
  gridLineCount = Math.min(gridLineCount, Math.round(Math.abs(curUpper - curLower)*Math.pow(10, decimals))+1);
  gridLineCount = Math.max(1, gridLineCount);
  double intervalDelta;
  double defaultInterval = 0;
  // Example continued: 100 / 19 gives about 5.26 per step.
  intervalDelta = (curUpper - curLower)/(gridLineCount - 1);
  intervalDelta = Math.abs(intervalDelta);
  // With a set interval, it is multiplied by 1, 2, 2.5 or 5 times growing powers of ten until it
  // reaches the needed step. Example: interval 2 and step 5.26 gives 2 x 5 = 10.
  if(rangeIndex < grid.getRangeCount() && interval > 0)
  {
    defaultInterval = interval;
    double placeFactor = 1.0;
    while(defaultInterval < intervalDelta)
    {
      for(int i=0; i<niceSteps.length; i++)
      {
        if(niceSteps[i]*placeFactor*defaultInterval >= intervalDelta)
          {
            defaultInterval = niceSteps[i]*placeFactor*defaultInterval;
            break;
          }
      }
      placeFactor *= 10;
    }
  }
  else
  {
    // Without an interval, the smallest 1, 2, 2.5 or 5 times a power of ten, from 1e-11 up to
    // below 1e14, that is at least the needed step is used; 5.26 gives 10. If none qualifies the
    // raw step remains.
    defaultInterval = intervalDelta;
    boolean found = false;
    double step = 10;
    double threshold = 0.000000000001;
    while(!found && step*threshold < 1e14)
    {
      for(int i=0; i<niceSteps.length; i++)
      {
        if(niceSteps[i] * step * threshold >= intervalDelta)
          {
            found = true;
            defaultInterval = niceSteps[i] * step * threshold;
            break;
          }
      }
      if(!found)
        step *= 10;
    }
  }
  // Lines are walked outward from zero in up to two directions, one for each side of zero the
  // window covers; the four cases also handle inverted ranges. Zero itself is skipped and drawn
  // once below. Example: window -30..100, step 20: the upward walk starts at 0 (-30 % 20 is -10 in
  // Java) and draws 20, 40, 60, 80; the downward walk starts at 0 and draws -20.
  if(curUpper > curLower && curUpper > 0)
  {
    double value = Math.max(0, curLower - (curLower % defaultInterval) + defaultInterval);
    while(value < curUpper)
    {
      if(value != 0) // draw the line and label if it's not the zero line ...
      {
        String rl = showLabels ? chart.formatRangeNumber(rangeIndex, value) : null;
        rl = (null != rl && null != prefix) ? prefix + rl : rl;
        rl = (null != rl && null != postfix) ? rl + postfix : rl;
        // Only range 0 draws the value lines themselves, and only when value lines are on; other
        // ranges draw labels and ticks alone.
        paintGridLineLabel(g, grid, bounds, value, gridColor, rl, color, 
            rangeIndex == 0 && showDefaultGrid, false, rangeIndex, HORIZONTAL);
      }
      value += defaultInterval;
    }
  }
  else if(curUpper < curLower && curUpper < 0)
  {
    double value = Math.min(0, curLower - (curLower % defaultInterval) - defaultInterval);
    while(value > curUpper)
    {
      if(value != 0) // draw the line and label if it's not the zero line ...
      {
        String rl = showLabels ? chart.formatRangeNumber(rangeIndex, value) : null;
        rl = (null != rl && null != prefix) ? prefix + rl : rl;
        rl = (null != rl && null != postfix) ? rl + postfix : rl;
        paintGridLineLabel(g, grid, bounds, value, gridColor, rl, color, 
            rangeIndex == 0 && showDefaultGrid, false, rangeIndex, HORIZONTAL);
      }
      value -= defaultInterval;
    }
  }
  if(curUpper > curLower && curLower < 0)
  {
    double value = Math.min(0, curUpper - (curUpper % defaultInterval) - defaultInterval);
    while(value > curLower)
    {
      if(value != 0) // draw the line and label if it's not the zero line ...
      {
        String rl = showLabels ? chart.formatRangeNumber(rangeIndex, value) : null;
        rl = (null != rl && null != prefix) ? prefix + rl : rl;
        rl = (null != rl && null != postfix) ? rl + postfix : rl;
        paintGridLineLabel(g, grid, bounds, value, gridColor, rl, color, 
            rangeIndex == 0 && showDefaultGrid, false, rangeIndex, HORIZONTAL);
      }
      value -= defaultInterval;
    }
  }
  else if(curUpper < curLower && curLower > 0)
  {
    double value = Math.max(0, curUpper - (curUpper % defaultInterval) + defaultInterval);
    while(value < curLower)
    {
      if(value != 0) // draw the line and label if it's not the zero line ...
      {
        String rl = showLabels ? chart.formatRangeNumber(rangeIndex, value) : null;
        rl = (null != rl && null != prefix) ? prefix + rl : rl;
        rl = (null != rl && null != postfix) ? rl + postfix : rl;
        paintGridLineLabel(g, grid, bounds, value, gridColor, rl, color, 
            rangeIndex == 0 && showDefaultGrid, false, rangeIndex, HORIZONTAL);
      }
      value += defaultInterval;
    }
  }
  // draw the upper and lower extremes ...
  if(showLabels)
  {
    // The current extremes are always labelled, since paintGridLineLabel accepts a value equal to
    // either end even on the axis edge; range 0 also draws their lines in the foreground colour.
    String rl = chart.formatRangeNumber(rangeIndex, curUpper);
    rl = (null != prefix) ? prefix + rl : rl;
    rl = (null != postfix) ? rl + postfix : rl;
    paintGridLineLabel(g, grid, bounds, curUpper, chart.getChartForeground(), rl, color, 
        rangeIndex == 0, false, rangeIndex, HORIZONTAL);
    rl = showLabels ? chart.formatRangeNumber(rangeIndex, curLower) : null;
    rl = (null != prefix) ? prefix + rl : rl;
    rl = (null != postfix) ? rl + postfix : rl;
    paintGridLineLabel(g, grid, bounds, curLower, chart.getChartForeground(), rl, color, 
        rangeIndex == 0, false, rangeIndex, HORIZONTAL);
  }
  // draw the zero line
  if(showLabels && 0 != curUpper && 0 != curLower)
  {
    // The zero label is a literal 0 rather than formatted; paintGridLineLabel drops it when zero
    // lies outside the window. Ranges other than 0 draw it in their axis colour.
    String rl = "0";
    rl = (null != prefix) ? prefix + rl : rl;
    rl = (null != postfix) ? rl + postfix : rl;
    paintGridLineLabel(g, grid, bounds, 0, (rangeIndex != 0) ? color : chart.getChartForeground(), 
      rl, color, true, false, rangeIndex, HORIZONTAL);
  }
  // draw the default grid lines ..
  for(int i=0; defaultGridLines != null && i<defaultGridLines.length; i++)
  {
    // The grid's default and explicit lines mark sample positions, so they go through the sample
    // branch of paintGridLineLabel on range 0; an explicit line uses its own colour when one is
    // given, else the default colour.
    paintGridLineLabel(g, grid, bounds, defaultGridLines[i], defaultGridColor, null, null, 
        true, false, 0, VERTICAL);
  }
  // draw each grid line ...
  if(gridLines != null)
    for(int i=0; i<gridLines.length; i++)
    {
      Color gc = defaultGridColor;
      if(gridLineColors != null && gridLineColors.length > i && gridLineColors[i] != null)
        gc = gridLineColors[i];
      paintGridLineLabel(g, grid, bounds, gridLines[i], gc, null, null, 
          true, true, 0, VERTICAL);
    }
  
  // draw the axis label
  String label = null;
  if(rangeIndex == 0)
    label = getLabel("rangeAxisLabel");
  else if(rangeIndex > 0)
    label = getLabel("rangeAxisLabel_" + (rangeIndex + 1));
  if(label != null)
  {
    font = getFont("rangeAxisLabelFont");
    fm = getFontMetrics(font);
    g.setFont(font);
    g.setColor(color);
    int angle = (rangeIndex == 0) ? getLabelAngle("rangeAxisLabelAngle") : 
            getLabelAngle("rangeAxisLabelAngle_" + (rangeIndex + 1));
    angle = (orientation == VERTICAL) ? angle : 0;
    Dimension d = getLabelSize(label, fm);
    Dimension angledLabelSize = getAngledLabelSize(d, angle);
    int x, y;
    if(orientation == VERTICAL)
    {
      if(position == LEFT)
      {
        // The title sits beyond the value labels: 9 px past their extent, plus 6 px when this axis
        // carries its own adjuster, and shifted by the depth in 3D.
        x = b.x + b.width - angledLabelSize.width - rangeLabelExtent(grid, rangeIndex, true, true) - 9;
        x -= (adjusterOn && grid.getEffectiveRangePosition(rangeIndex) == position) ? 6 : 0;
        x -= (is3D) ? depth3dOffset.x : 0;
      }
      else
      {
        x = b.x + rangeLabelExtent(grid, rangeIndex, true, true) + 9;
        x += (adjusterOn && grid.getEffectiveRangePosition(rangeIndex) == position) ? 6 : 0;
      }
        y = bounds.y+bounds.height/2-angledLabelSize.height/2;
        y += (angle % 180 == 0)?fm.getAscent():0;
      y -= (is3D && position == LEFT) ? depth3dOffset.y : 0;
    }
    else // then we have a horizontal grid
    {
      x = bounds.x+bounds.width/2-angledLabelSize.width/2;
      if(position == LEFT)
      {
        y = b.y + 5 + rangeLabelExtent(grid, rangeIndex, true, true);
        y += (angle % 180 == 0) ? fm.getMaxAscent()-3 : 0;
        y += (adjusterOn && grid.getEffectiveRangePosition(rangeIndex) == position) ? 6 : 0;
      }
      else
      {
        y = b.y + b.height - 7 - rangeLabelExtent(grid, rangeIndex, true, true);
        y -= (adjusterOn && grid.getEffectiveRangePosition(rangeIndex) == position) ? 6 : 0;
      }
      y -= (is3D && position == LEFT) ? depth3dOffset.y : 0;
      x -= (is3D && position == LEFT) ? depth3dOffset.x : 0;
    }
    paintLabel(g, label, x, y, d, LEFT, angle, false);
  }

  } // end paintRangeAxis(Graphics, Grid, Rectangle, int)

  /**
   * Draws the adjuster bar for one range and stores its thumb in adjusterBoxes for hit testing.
   * The bar may drive another range (getRangeAdjusted), whose full and current limits then size
   * the thumb, while the track follows this range's axis rectangle as a groove 5 px in from one of
   * its edges.
   */
  private void paintRangeAdjuster(Graphics g, Grid grid, Rectangle bounds, int rangeIndex)
  {
    rangeIndex = Math.max(0, rangeIndex);
    boolean rangeOn = grid.isRangeOn(rangeIndex);
    boolean adjusterOn = grid.isRangeAdjusterOn(rangeIndex);
    if(!rangeOn || !adjusterOn || rangeIndex >= rangeAxisBounds.length || rangeAxisBounds[rangeIndex] == null)
      return;
    int adjustedIndex = grid.getRangeAdjusted(rangeIndex);
    if(adjustedIndex == -1)
      adjustedIndex = rangeIndex;
    double upper = grid.getRange(adjustedIndex);
    double lower = grid.getLowerRange(adjustedIndex);
    double curUpper = grid.getCurrentRange(adjustedIndex);
    double curLower = grid.getCurrentLowerRange(adjustedIndex);
    int position = grid.getRangePosition(adjustedIndex);
	int adjusterPosition = grid.getRangeAdjusterPosition();
	Rectangle b = rangeAxisBounds[rangeIndex];
    if(orientation == VERTICAL)
    {
	  int x;
      int y = b.y;
	  if(position == LEFT)
	  {
		x = b.x + b.width - 5 - (is3D ? depth3dOffset.x : 0);
		y -= is3D ? depth3dOffset.y : 0;
	  }
	  else
		x = b.x + 5;
      int rangeCount = grid.getRangeCount();
      // With more than two ranges the adjuster side follows range 0's axis position instead of the
      // grid's adjuster setting.
      if(rangeCount > 2)
	    adjusterPosition = grid.getRangePosition(0);
      // Range 0's adjuster sits 5 px outside the plot edge on the adjuster side rather than on its
      // own axis.
      if(rangeIndex == 0)
      {
			if(adjusterPosition == LEFT)
			{
				x = bounds.x - 5 - (is3D ? depth3dOffset.x : 0);
				y = b.y - (is3D ? depth3dOffset.y : 0);
			}
			else
			{ 
				x = bounds.x + bounds.width + 5;
				y = b.y;
			}
      }
      g.setColor(chart.getBackground().darker());
      g.drawLine(x, y, x, y+b.height);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x+1, y, x+1, y+b.height);
      double startF = 0.0, endF = 0.0;
      if(upper - lower != 0)
      {
        // The thumb spans the current window as fractions of the full range. Example: full 0..100,
        // current 20..80, axis y 50 and height 200: startY = 50 + 200 - 160 = 90, endY = 50 + 200
        // - 40 = 210, a box 120 px tall. Equal full limits leave both fractions 0.
        startF = (curUpper - lower) / (upper - lower);
        endF = (curLower - lower) / (upper - lower);
      }
      int startY = (int)Math.round(y+b.height - startF*b.height);
      int endY = (int)Math.round(y+b.height - endF*b.height);
	  // The stored hit box is 1 px wider than the painted thumb; its top edge marks the current
	  // upper value and its bottom the lower, which handleScrollerEvent relies on.
	  adjusterBoxes[rangeIndex].setBounds(x-3, startY, 7, endY-startY);
      paintBox(g, Color.lightGray, x-3, startY, 6, endY - startY, false);
      g.setColor(Color.gray);
      g.drawLine(x-2, startY+2, x+2, startY+2);
      g.setColor(java.awt.Color.white);
      g.drawLine(x-2, endY-2, x+2, endY-2);
    }
    else // then we have a horizontal grid
    {
      int x = b.x;
      int y;
	  if(position == LEFT)
      {
		y = b.y + 5;
        x -= is3D ? depth3dOffset.x : 0;
      }
      else
        y = b.y + b.height - 5;
      int rangeCount = grid.getRangeCount();
      if(rangeCount > 2)
	    adjusterPosition = grid.getRangePosition(0);
      if(rangeIndex == 0)
      {
        if(adjusterPosition == LEFT)
        {
          x = b.x - (is3D ? depth3dOffset.x : 0);
          y = bounds.y+bounds.height+5 - (is3D ? depth3dOffset.y : 0);
        }
        else
        {
          x = b.x;
          y = bounds.y - 5;
        }
      }
      g.setColor(chart.getBackground().darker());
      g.drawLine(x, y, x+b.width, y);
      g.setColor(chart.getBackground().brighter());
      g.drawLine(x, y+1, x+b.width, y+1);
      double startF = 0.0, endF = 0.0;
      if(upper - lower != 0)
      {
        startF = (curUpper - lower) / (upper - lower);
        endF = (curLower - lower) / (upper - lower);
      }
      // In a horizontal grid values grow to the right, so the lower end sets the thumb's left edge
      // and the upper end its right edge.
      int startX = (int)Math.round(x+endF*b.width);
      int endX = (int)Math.round(x+startF*b.width);
      adjusterBoxes[rangeIndex].setBounds(startX, y-3, endX-startX, 7);
      paintBox(g, Color.lightGray, startX, y-3, endX - startX, 6, false);
      g.setColor(Color.gray);
      g.drawLine(startX+2, y-2, startX+2, y+2);
      g.setColor(java.awt.Color.white);
      g.drawLine(endX-2, y-2, endX-2, y+2);
    }

  } // end paintRangeAdjuster(Graphics, Grid, Rectangle, int)

  /**
   * Draws the scroller strip along the sample axis: a groove, an 8 px arrow button at each end and
   * a thumb whose ends follow the scroll fractions. It also stores scrollerBounds,
   * scrollerTrackLength and the thumb ends that handleScrollerEvent tests against.
   */
  private void paintSampleScroller(Graphics g, Rectangle bounds)
  {

  if(orientation == VERTICAL)
  {
    int x = bounds.x;
    int y = bounds.y + bounds.height + 1;
    if(is3D)
    {
      x -= depth3dOffset.x;
      y -= depth3dOffset.y;
    }
    scrollerBounds.x = x;
    scrollerBounds.y = y;
    scrollerBounds.height = 8;
    scrollerBounds.width = bounds.width;

    // paint the track
    g.setColor(chart.getBackground().darker());
    g.drawLine(x, y+4, x+scrollerBounds.width, y+4);
    g.setColor(chart.getBackground().brighter());
    g.drawLine(x, y+5, x+scrollerBounds.width, y+5);
  
    // paint left arrow
    paintBox(g, Color.lightGray, x, y, 8, 8, startArrowHover);
    // A hovered arrow is drawn pressed and its glyph moves 1 px.
    x += startArrowHover ? 1 : 0;
    g.setColor(java.awt.Color.black);
    g.drawLine(x+3, y+4, x+3, y+4);
    g.drawLine(x+4, y+3, x+4, y+5);
    g.drawLine(x+5, y+2, x+5, y+6);

    // paint right arrow
    x = scrollerBounds.x+scrollerBounds.width - 8;
    paintBox(g, Color.lightGray, x, y, 8, 8, endArrowHover);
    x += endArrowHover ? 1 : 0;
    g.setColor(java.awt.Color.black);
    g.drawLine(x+3, y+2, x+3, y+6);
    g.drawLine(x+4, y+3, x+4, y+5);
    g.drawLine(x+5, y+4, x+5, y+4);
  
    //paint thumb
    scrollerTrackLength = scrollerBounds.width - 18 - 8;
    // The track excludes both arrows and the 8 px minimum thumb. Example: width 400 gives a 374 px
    // track; fractions 0.25 and 0.25 give offsets 94 and 94, so the thumb starts 103 px in and is
    // 382 - 188 = 194 px long.
    int startOffset = (int)Math.round(scrollStartFraction*scrollerTrackLength);
    x = bounds.x + 9 + startOffset;
    if(is3D)
      x -= depth3dOffset.x;
    int endOffset = (int)Math.round(scrollEndFraction*scrollerTrackLength);
    int varWidth = (scrollerTrackLength+8) - endOffset - startOffset;
    thumbStart = x;
    thumbEnd = thumbStart + varWidth;
    paintBox(g, Color.lightGray, x, y, varWidth, 8, false);
    g.setColor(Color.gray);
    g.drawLine(x+2, y+1, x+2, y+7);
    g.setColor(java.awt.Color.white);
    g.drawLine(x+varWidth-2, y+1, x+varWidth-2, y+7);

  }
  else // then we have a horizontal grid
  {
    int x = bounds.x - 10;
    int y = bounds.y;
    if(is3D)
    {
      x -= depth3dOffset.x;
      y -= depth3dOffset.y;
    }
    scrollerBounds.x = x;
    scrollerBounds.y = y;
    scrollerBounds.height = bounds.height;
    scrollerBounds.width = 7;
    g.setColor(chart.getBackground().darker());
    g.drawLine(x+4, y, x+4, y+scrollerBounds.height);
    g.setColor(chart.getBackground().brighter());
    g.drawLine(x+5, y, x+5, y+scrollerBounds.height);

    // paint top arrow
    paintBox(g, Color.lightGray, x, y, 8, 8, startArrowHover);
    y += startArrowHover ? 1 : 0;
    g.setColor(java.awt.Color.black);
    g.drawLine(x+4, y+3, x+4, y+3);
    g.drawLine(x+3, y+4, x+5, y+4);
    g.drawLine(x+2, y+5, x+6, y+5);

    // paint bottom arrow
    y = scrollerBounds.y+scrollerBounds.height - 8;
    paintBox(g, Color.lightGray, x, y, 8, 8, endArrowHover);
    y += endArrowHover ? 1 : 0;
    g.setColor(java.awt.Color.black);
    g.drawLine(x+4, y+5, x+4, y+5);
    g.drawLine(x+3, y+4, x+5, y+4);
    g.drawLine(x+2, y+3, x+6, y+3);
  
    // paint thumb
    scrollerTrackLength = scrollerBounds.height - 18 - 8;
    int startOffset = (int)Math.round(scrollStartFraction*scrollerTrackLength);
    y = bounds.y + 9 + startOffset;
    if(is3D)
      y -= depth3dOffset.y;
    int endOffset = (int)Math.round(scrollEndFraction*scrollerTrackLength);
    int varWidth = (scrollerTrackLength+8) - endOffset - startOffset;
    thumbStart = y;
    thumbEnd = thumbStart + varWidth;
    paintBox(g, Color.lightGray, x, y, 8, varWidth, false);
    g.setColor(java.awt.Color.gray);
    g.drawLine(x+1, y+2, x+7, y+2);
    g.setColor(java.awt.Color.white);
    g.drawLine(x+1, y+varWidth-2, x+7, y+varWidth-2);
  } 

  } // end paintSampleScroller(Graphics, Rectangle)

  /**
   * Draws one line across the plot and/or its label and tick beside the axis. lineType HORIZONTAL
   * treats value as a number on range rangeIndex; VERTICAL treats it as a sample position mapped
   * through the scrolled data area. enforceLabel decides whether the line is drawn; showLine lets
   * it draw even where the label would not fit and, on range 0, ties the label to the plot edge
   * and the target label side.
   */
  void paintGridLineLabel(Graphics g, Grid grid, Rectangle bounds, double value, Color lineColor,
                          String label, Color labelColor, boolean enforceLabel, boolean showLine, int rangeIndex, int lineType)
  {

  double valFraction = 0;
  int position = grid.getRangePosition(rangeIndex);
  int effectivePosition = grid.getEffectiveRangePosition(rangeIndex);
  int targetLabelsPosition = grid.getTargetLabelsPosition();
  double currentUpper = grid.getCurrentRange(rangeIndex);
  double currentLower = grid.getCurrentLowerRange(rangeIndex);
  double sampleMax = grid.sampleMax;
  double sampleMin = grid.sampleMin;
  Rectangle b = rangeAxisBounds[rangeIndex];
  // Example: window -50..150 and value 0 give 0.25 of the way up from the lower end.
  if(lineType == GridRenderer.HORIZONTAL)
  {
    rangeIndex = Math.max(0, Math.min(grid.getRangeCount()-1, rangeIndex));
    if(currentUpper - currentLower != 0)
      valFraction = (value - currentLower) / (currentUpper - currentLower);
  }
  else if(lineType == GridRenderer.VERTICAL)// then the value is a sample position
  {
    // The visible plot edges are turned into sample values through the stretched data area, and
    // value becomes a fraction of that span. Example: data x -200 width 800, plot x 0 width 400,
    // samples 0..100: the plot shows 25..75, so sample 50 lands at 0.5.
    Rectangle dataBounds = getDataBounds(grid);
    double prevLower, prevUpper;
    if(orientation == VERTICAL)
    {
      prevLower = ((double)(bounds.x - dataBounds.x) / (dataBounds.width)) * (sampleMax - sampleMin) + sampleMin;
      prevUpper = ((double)(bounds.width+bounds.x - dataBounds.x) / (dataBounds.width)) * (sampleMax - sampleMin) + sampleMin;
    }
    else
    {
      prevLower = ((double)(bounds.y - dataBounds.y) / (dataBounds.height)) * (sampleMax - sampleMin) + sampleMin;
      prevUpper = ((double)(bounds.height+bounds.y - dataBounds.y) / (dataBounds.height)) * (sampleMax - sampleMin) + sampleMin;
    }
    valFraction = (value - prevLower) / (prevUpper - prevLower);
  } // end else if(vertical)

  FontMetrics fm = g.getFontMetrics();
  int height = fm.getHeight();
  int descent = fm.getDescent();
  int sw = (null != label) ? fm.stringWidth(label) : 0;
  int lowerLabelPosition = position;
  // Target lines on range 0 put their labels on the target label side when one is set.
  lowerLabelPosition = (showLine && rangeIndex == 0 && targetLabelsPosition != -1) ? 
                       targetLabelsPosition : lowerLabelPosition;
  // Lines that run horizontally across the plot: value lines in a vertical grid and sample lines
  // in a horizontal grid.
  if(orientation == VERTICAL && lineType == GridRenderer.HORIZONTAL
      || orientation == HORIZONTAL && lineType == GridRenderer.VERTICAL)
  {
    // Value lines are placed within the axis rectangle, measured up from its bottom; a label fits
    // when half a text height stays clear of both axis ends, and zero always fits.
    int y = (int)Math.round(b.y + b.height - (valFraction*b.height));
    boolean inBounds = y > b.y && y < b.y+b.height;
    boolean fits = y - height/2 > b.y + descent/2;
    fits &= y + height/2 < b.y + b.height - descent/2;
    fits |= (lineType == GridRenderer.HORIZONTAL && value == 0);
    // Sample lines in a horizontal grid run down the plot from its top, and any position strictly
    // inside counts as fitting.
    if(lineType == GridRenderer.VERTICAL)// then we ignore the axis bounds and use bounds.y and bounds.height instead ...
    {
      y = (int)Math.round(bounds.y + valFraction*bounds.height);
      inBounds = y > bounds.y && y < bounds.y + bounds.height;
      fits = y - height/2 > bounds.y + descent/2;
      fits &= y + height/2 < bounds.y + bounds.height - descent/2;
      fits |= (y > bounds.y && y < bounds.y + bounds.height);
    } // end if(vertical)
    if((inBounds && (fits || showLine)) 
       || (lineType == GridRenderer.HORIZONTAL && (value == currentLower || value == currentUpper)))
    {
      if(enforceLabel)
      {
        g.setColor(lineColor);
        g.drawLine(bounds.x+1, y, bounds.x + bounds.width - 1, y);
        if(is3D)
          g.drawLine(bounds.x, y, bounds.x-depth3dOffset.x, y-depth3dOffset.y);
      }
      if(label != null)
      {
        y -= (is3D && lowerLabelPosition == LEFT) ? depth3dOffset.y : 0;
        g.setColor(labelColor);
        int x;
        // Left labels end 4 px beyond a 3 px tick and move 6 px further out for an adjuster on
        // this side; right labels start 5 px out, 7 px more for an adjuster.
        if(lowerLabelPosition == LEFT)
        {
          x = b.x+b.width - (is3D ? depth3dOffset.x : 0);
          if(showLine && rangeIndex == 0)
            x = bounds.x - (is3D ? depth3dOffset.x : 0);
          g.drawLine(x, y, x-3, y);
          x = x - sw - 4;
          x -= (grid.isRangeAdjusterOn(rangeIndex) && effectivePosition == lowerLabelPosition) ? 6 : 0;
        }
        else // then right
        {
          x = b.x;
          if(showLine && rangeIndex == 0)
            x = bounds.x + bounds.width;
          g.drawLine(x, y, x+2, y);
          x += 5;
          x += (rangeIndex == 1 && grid.isRangeAdjusterOn(0) && effectivePosition == RIGHT
                 || (grid.isRangeAdjusterOn(rangeIndex) && effectivePosition == lowerLabelPosition)) ? 7 : 0;
        }
        y = (y + height-fm.getAscent())+1;
        g.drawString(label, x, y);
      }
    }
  } // end if(vertical range) ...
  else// then we have a horizontal range ...
  {
    String prefix = null;
    String postfix = null;
    if(rangeIndex == 0)
    {
      prefix = getLabel("rangeLabelPrefix");
      postfix = getLabel("rangeLabelPostfix");
    }
    else
    {
      prefix = getLabel("rangeLabelPrefix" + "_" + (rangeIndex + 1));
      postfix = getLabel("rangeLabelPostfix" + "_" + (rangeIndex + 1));
    }
    String upper = chart.formatRangeNumber(rangeIndex, currentUpper);
    String lower = chart.formatRangeNumber(rangeIndex, currentLower);
    if(null != prefix && prefix.length() > 0)
    {
      upper = prefix + upper;
      lower = prefix + lower;
    }
    if(null != postfix && postfix.length() > 0)
    {
      upper += postfix;
      lower += postfix;
    }
    // Lines that run vertically: value lines in a horizontal grid and sample lines in a vertical
    // grid. Range 0's zero uses the pixel from computeGridLinePixels.
    int x = (int)((rangeIndex == 0 && value == 0) ? 
            gridLinePixels[rangeIndex] : Math.round(b.x+(valFraction*b.width)));
    boolean inBounds = x > b.x && x < b.x + b.width;
    // A label fits when its centred text clears half the width of the extreme labels at each end;
    // zero always fits.
    boolean fits = x - sw/2 > b.x+fm.stringWidth(lower)/2;
    fits &= x + sw/2 < b.x + b.width-fm.stringWidth(upper)/2;
    fits |= (lineType == GridRenderer.HORIZONTAL && value == 0);
    if(lineType == GridRenderer.VERTICAL)// then we ignore the axis bounds and use bounds.x and bounds.width instead ...
    {
      x = (int)Math.round(bounds.x + valFraction*bounds.width);
      inBounds = x > bounds.x && x < bounds.x + bounds.width;
      fits = (x - sw/2 > bounds.x + fm.stringWidth(lower)/2) 
                && (x + sw/2 < bounds.x + bounds.width - fm.stringWidth(upper)/2);
      fits |= x > bounds.x && x < bounds.x + bounds.width;
    } // end if(vertical)
    if((inBounds && (fits || showLine)) 
        || (lineType == GridRenderer.HORIZONTAL && (value == currentLower || value == currentUpper)))
    {
      if(enforceLabel)
      {
        g.setColor(lineColor);
        g.drawLine(x, bounds.y+1, x, bounds.y + bounds.height - 1);
        if(is3D)
          g.drawLine(x, bounds.y+bounds.height, x-depth3dOffset.x, bounds.y+bounds.height-depth3dOffset.y);
      }
      if(label != null)
      {
        g.setColor(labelColor);
        x -= (is3D && lowerLabelPosition == LEFT) ? depth3dOffset.x : 0;
        int y;
        // Below the plot the label goes one text line under a 3 px tick, another line down when a
        // target label shares the side with the axis's own value labels, and 6 px more for an
        // adjuster.
        if(lowerLabelPosition == LEFT)
        {
          y = b.y - (is3D ? depth3dOffset.y : 0);
          if(showLine && rangeIndex == 0)
            y = bounds.y+bounds.height - (is3D ? depth3dOffset.y : 0);
          g.drawLine(x, y, x, y+3);
          y += fm.getHeight();
          if(showLine && grid.isRangeLabelsOn(rangeIndex) && lowerLabelPosition == grid.getRangePosition(rangeIndex))
            y += fm.getHeight();
          if(grid.isRangeAdjusterOn(rangeIndex) && effectivePosition == lowerLabelPosition)
            y += 6;
        } // end if(position == bottom)
        else // then top
        {
          y = b.y + b.height;
          if(showLine && rangeIndex == 0)
            y = bounds.y;
          g.drawLine(x, y, x, y-3);
          y = y - 5;
          if(showLine && grid.isRangeLabelsOn(rangeIndex) && lowerLabelPosition == grid.getRangePosition(rangeIndex))
            y -= fm.getHeight();
          y -= (rangeIndex == 1 && grid.isRangeAdjusterOn(0) && effectivePosition == RIGHT
                 || (grid.isRangeAdjusterOn(rangeIndex) && effectivePosition == lowerLabelPosition)) ? 6 : 0;
        }
        // Labels are centred on the line.
        x = x - sw/2;
        g.drawString(label, x, y);
      }
    }
  }

  } // end paintGridLineLabel(Graphics, Grid, Rectangle, double, Color, String, Color, boolean, boolean, int, int);

  /**
   * Hit-tests a mouse event against the adjuster thumbs and the sample scroller, sets the cursor,
   * and on press, drag and release changes the current ranges or the scroll fractions. Each
   * handled press, release and active drag turns the fractions into visible samples unless samples
   * are locked, then requests recalculation and a repaint. The event must be a MouseEvent; the
   * boxes tested come from the last paint.
   */
  void handleScrollerEvent(Grid grid, AWTEvent e)
  {

  // if none of the ranges is adjustable and there is no scroller, return
  boolean noAdjusters = true;
  for(int i=0; i<grid.getRangeCount(); i++)
  {
    if(grid.isRangeAdjusterOn(i))
    {
      noAdjusters = false;
      break;
    }
  }
  // Nothing to hit-test when no range has an adjuster and the scroller is off.
  if(noAdjusters && !grid.isSampleScrollerOn())
    return;

  boolean overUpperHandle = false;
  boolean overLowerHandle = false;
  boolean overStartAdjuster = false;
  boolean overDragScroller = false;
  boolean overThumbStart = false;
  boolean overThumbEnd = false;
  startArrowHit = false;
  endArrowHit = false;
  int index = -1;
  int sampleCount = getSampleCount();
  int rangeCount = grid.getRangeCount();
  int x = ((MouseEvent)e).getX();
  int y = ((MouseEvent)e).getY();
  if(orientation == VERTICAL)
  {
    for(int j=0; j<adjusterBoxes.length; j++)
    {
      // In a vertical grid overUpperHandle covers the whole thumb with a little slack,
      // overLowerHandle a band at its top edge (current upper value) and overStartAdjuster a band
      // at its bottom edge (current lower value). The first box that matches wins.
      overUpperHandle = x >= adjusterBoxes[j].x && x <= adjusterBoxes[j].x + adjusterBoxes[j].width;
      overUpperHandle &= y >= adjusterBoxes[j].y-3 && y <= adjusterBoxes[j].y + adjusterBoxes[j].height + 1;
      overLowerHandle = 
            y >= adjusterBoxes[j].y -1 && y <= adjusterBoxes[j].y + 3 
            && x >= adjusterBoxes[j].x && x <= adjusterBoxes[j].x + adjusterBoxes[j].width;
      overStartAdjuster = 
            y >= adjusterBoxes[j].y + adjusterBoxes[j].height - 3 && y <= adjusterBoxes[j].y + adjusterBoxes[j].height + 1 
            && x >= adjusterBoxes[j].x && x <= adjusterBoxes[j].x + adjusterBoxes[j].width;
      if(overUpperHandle || overLowerHandle || overStartAdjuster)
      {
        index = j;
        break;
      }
    }
    // The scroller is tested only when the mouse is not on an adjuster thumb. The arrows are the 8
    // px at each end and the thumb edges are 3 px bands; overDragScroller stays true only strictly
    // between those bands.
    if(!overUpperHandle)
    {
      int startArrowX = scrollerBounds.x; 
      int endArrowX = scrollerBounds.x+scrollerBounds.width; 
      overDragScroller = y >= scrollerBounds.y && y <= scrollerBounds.y + scrollerBounds.height
            && x >= startArrowX - 1 && x <= endArrowX + 1;
      startArrowHit = overDragScroller && x >= startArrowX && x <= startArrowX + 8;
      endArrowHit = overDragScroller && x >= endArrowX - 8 && x <= endArrowX;
      overThumbStart = overDragScroller && x >= thumbStart && x <= thumbStart+2;
      overThumbEnd = overDragScroller && x >= thumbEnd-2 && x <= thumbEnd;
      overDragScroller = overDragScroller && (x > thumbStart+2 && x < thumbEnd-2);
    }
  }
  else // then we have a horizontal grid
  {
    for(int j=0; j<adjusterBoxes.length; j++)
    {
      overUpperHandle = y >= adjusterBoxes[j].y && y <= adjusterBoxes[j].y + adjusterBoxes[j].height;
      overUpperHandle &= x >= adjusterBoxes[j].x-1 && x <= adjusterBoxes[j].x + adjusterBoxes[j].width+1;
      // In a horizontal grid overStartAdjuster is the left edge band (current lower value) and
      // overLowerHandle the right edge band (current upper value).
      overStartAdjuster = 
          x >= adjusterBoxes[j].x -1 && x <= adjusterBoxes[j].x + 2
          && y >= adjusterBoxes[j].y && y <= adjusterBoxes[j].y + adjusterBoxes[j].height;
      overLowerHandle = 
          x >= adjusterBoxes[j].x + adjusterBoxes[j].width - 3 && x <= adjusterBoxes[j].x + adjusterBoxes[j].width + 1 
          && y >= adjusterBoxes[j].y && y <= adjusterBoxes[j].y + adjusterBoxes[j].height;
      if(overUpperHandle || overLowerHandle || overStartAdjuster)
      {
        index = j;
        break;
      }
    }
    if(!overUpperHandle)
    {
      int startArrowY = scrollerBounds.y; 
      int endArrowY = scrollerBounds.y + scrollerBounds.height; 
      overDragScroller = x >= scrollerBounds.x && x <= scrollerBounds.x + scrollerBounds.width
            && y >= startArrowY - 1 && y <= endArrowY + 1;
      startArrowHit = overDragScroller && y >= startArrowY  && y <= startArrowY + 8;
      endArrowHit = overDragScroller && y >= endArrowY - 8  && y <= endArrowY;
      overThumbStart = overDragScroller && y >= thumbStart && y <= thumbStart+2;
      overThumbEnd = overDragScroller && y >= thumbEnd-2 && y <= thumbEnd;
      overDragScroller = overDragScroller && (y > thumbStart+2 && y < thumbEnd-2);
    }
  }
  // A thumb edge gives a resize cursor along the value axis, a thumb body a hand, a scroller thumb
  // end a resize cursor along the sample axis.
  if(overLowerHandle && overUpperHandle || overStartAdjuster && overUpperHandle)
    chart.new_cursor = (orientation != VERTICAL) ? 
        Renderer.RESIZE_HOR_CURSOR : Renderer.RESIZE_CURSOR;
  else if(overUpperHandle)
    chart.new_cursor = Renderer.HAND_CURSOR;
  else if(overThumbStart || overThumbEnd)
    chart.new_cursor = (orientation != VERTICAL) ? 
        Renderer.RESIZE_CURSOR : Renderer.RESIZE_HOR_CURSOR;
  else if(overDragScroller)
    chart.new_cursor = Renderer.HAND_CURSOR;
  switch(e.getID())
  {
    case MouseEvent.MOUSE_PRESSED :
      // An edge press combines an edge band with overUpperHandle: the top or right band moves the
      // upper value, the bottom or left band the lower value, and the interior shifts the window.
      dragUpperHandle = overLowerHandle && overUpperHandle;
      dragLowerHandle = overStartAdjuster && overUpperHandle;
      dragRangeBody = overUpperHandle && !overLowerHandle && !overStartAdjuster;
      activeRangeIndex = index;
      int adjustedIndex = grid.getRangeAdjusted(activeRangeIndex);
      startArrowHover = startArrowHit;
      endArrowHover = endArrowHit;
      dragStartAdjuster = overThumbStart;
      dragEndAdjuster = overThumbEnd;
      dragScroller = overDragScroller && !overThumbStart && !overThumbEnd;
      // The value-axis coordinate seeds body drags and the sample-axis coordinate seeds thumb
      // drags.
      dragStartPosition = (orientation != VERTICAL) ? x : y;
      previousDragPosition = (orientation != VERTICAL) ? y : x;
      long clickTime = System.currentTimeMillis();
      if((startArrowHit || endArrowHit) 
          || (overDragScroller || overUpperHandle || overLowerHandle || overStartAdjuster || overThumbEnd || overThumbStart))
        chart.skipRender = false;
      if(startArrowHit)
      {
        // One press steps by one sample: the integer pixel width per sample over the total width,
        // clamped so the fraction never goes negative. Example: width 800 and 30 samples give 26 /
        // 800 = 0.0325. The sample count must be non-zero for the integer division. A hold keeps
        // stepping through run().
        double interval = (double)(dataBounds.width/sampleCount)/dataBounds.width;
        if(orientation == HORIZONTAL)
        interval = (double)(dataBounds.height/sampleCount)/dataBounds.height;
        interval = Math.min(interval, scrollStartFraction);
        scrollStartFraction -= interval;
        scrollEndFraction += interval;
        if(scrollThread == null)
        {
          scrollThread = new Thread(this);
          scrollThread.start();
        }
      }
      else if(endArrowHit)
      {
        double interval = (double)(dataBounds.width/sampleCount)/dataBounds.width;
        if(orientation == HORIZONTAL)
        interval = (double)(dataBounds.height/sampleCount)/dataBounds.height;
        interval = Math.min(interval, scrollEndFraction);
        scrollStartFraction += interval;
        scrollEndFraction -= interval;
        if(scrollThread == null)
        {
          scrollThread = new Thread(this);
          scrollThread.start();
        }
      }
      else if(overDragScroller && !startArrowHit && !endArrowHit)
      {
        // A double click on the thumb body shows all samples; on an adjuster body it restores
        // every range, or the adjusted range, to its full limits.
        if(clickTime - lastClickTime < DOUBLE_CLICK_TIME)
        {
          scrollStartFraction = 0;
          scrollEndFraction = 0;
        }
      }
      else if(overUpperHandle && !overLowerHandle && !overStartAdjuster)
      {
        if(clickTime - lastClickTime < DOUBLE_CLICK_TIME) // then double-clicked ...
        {
          for(int j=0; j<grid.getRangeCount(); j++)
          {
            int rangeIndex = adjustedIndex != -1 ? adjustedIndex : j;
            grid.setCurrentRange(rangeIndex, grid.getRange(rangeIndex));
            grid.setCurrentLowerRange(rangeIndex, grid.getLowerRange(rangeIndex));
          }
        }
      }
      if(!grid.samplesLocked)
      {
        // Example: 100 samples with fractions 0.25 and 0.25 give firstSample 25 and lastSample
        // round(100 - 25 - 25 + 1) = 51.
        int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
        int lastSample = (int)Math.round(sampleCount - firstSample 
          - sampleCount*scrollEndFraction + 1);
        chart.setVisibleSamples(firstSample, lastSample, false);
      }
      chart.needRender = true;
      chart.setNeedChartCalculation(true);
      chart.repaint();
      break;
    case MouseEvent.MOUSE_RELEASED :
      dragUpperHandle = dragLowerHandle = dragRangeBody = dragStartAdjuster = dragEndAdjuster = dragScroller = false;
      activeRangeIndex = -1;
      startArrowHover = endArrowHover = false;
      // Clearing scrollThread ends the auto-repeat loop on its next pass.
      if(scrollThread != null)
        scrollThread = null;
      chart.needRender = true;
      chart.setNeedChartCalculation(true);
      chart.repaint();
      break;
    case MouseEvent.MOUSE_DRAGGED :
      // Drags that did not start on a control are left to the zoom handler.
      if(!dragUpperHandle && !dragLowerHandle && !dragRangeBody && !dragScroller && !startArrowHover && !endArrowHover
          && !dragStartAdjuster && !dragEndAdjuster)
        return;
      // dragPosition runs along the value axis; thumb drags read the other coordinate from the
      // event. Axis geometry comes from the adjusted range, or range 0 when there is none.
      int dragPosition = ((MouseEvent)e).getY();
      if(orientation == HORIZONTAL)
        dragPosition = ((MouseEvent)e).getX();
      int adjusterPosition = grid.getRangeAdjusterPosition();
      int adjustedRangeIndex = grid.getRangeAdjusted(activeRangeIndex);
      Rectangle b = rangeAxisBounds[0];
      if(adjustedRangeIndex != -1)
        b = rangeAxisBounds[adjustedRangeIndex];
      if(dragUpperHandle)
      {
        double fraction;
        if(orientation == VERTICAL)
        {
          chart.new_cursor = Renderer.RESIZE_CURSOR;
          dragPosition -= b.y;
          if(is3D && adjusterPosition == LEFT)
            dragPosition += depth3dOffset.y;
          // Top of the axis is fraction 1. Example: axis y 50, height 200, mouse y 90: 1 - 40/200
          // = 0.8, so the upper value moves to 80% of the full range. Without an adjusted range
          // every range moves together.
          fraction = 1.0 - (double)(dragPosition) / b.height;
        }
        else
        {
          chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
          dragPosition -= b.x;
          if(is3D && adjusterPosition == LEFT)
            dragPosition += depth3dOffset.x;
          fraction = (double)(dragPosition) / b.width;
        }
        if(adjustedRangeIndex == -1)
        {
          for(int j=0; j<rangeCount; j++)
          {
            setRangeWindow(chart, grid, j, fraction, 0.0);
          }
        }
        else
        {
          setRangeWindow(chart, grid, adjustedRangeIndex, fraction, 0.0);
        }
      } // end if(dragUpperHandle)
      else if(dragLowerHandle)
      {
        double fraction;
        if(orientation == VERTICAL)
        {
          chart.new_cursor = Renderer.RESIZE_CURSOR;
          dragPosition -= b.y;
          if(is3D && adjusterPosition == LEFT)
            dragPosition += depth3dOffset.y;
          fraction = 1.0 - (double)(dragPosition) / b.height;
        }
        else
        {
          chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
          dragPosition -= b.x;
          if(is3D && adjusterPosition == LEFT)
            dragPosition += depth3dOffset.x;
          fraction = (double)(dragPosition) / b.width;
        }
        if(adjustedRangeIndex == -1)
        {
          for(int j=0; j<rangeCount; j++)
          {
            setRangeWindow(chart, grid, j, 0, fraction);
          }
        }
        else
        {
          setRangeWindow(chart, grid, adjustedRangeIndex, 0, fraction);
        }
      } // end if(dragLowerHandle)
      else if(dragRangeBody)
      {
        chart.new_cursor = Renderer.HAND_CURSOR;
        // Body drags move by the change since the previous event as a fraction of the axis length,
        // and dragStartPosition is advanced so the next event adds only new movement.
        int diff = dragStartPosition - dragPosition;
        double fraction;
        if(orientation == VERTICAL)
          fraction = (double)(diff) / b.height;
        else
          fraction = (double)(diff) / b.width;
        if(adjustedRangeIndex == -1)
        {
          for(int j=0; j<rangeCount; j++)
          {
            shiftRange(chart, grid, j, fraction);
          }
        }
        else
          shiftRange(chart, grid, adjustedRangeIndex, fraction);
        dragStartPosition = dragPosition;
      } // end if(dragRangeBody)
      else if(dragStartAdjuster)
      {
        if(orientation == VERTICAL)
        {
          chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
          // The start edge is clamped between the end of the start arrow and 10 px before the
          // thumb's other end, then measured along the track. Example: scroller x 40, track 374,
          // mouse x 134: (134 - 48) / 374 is about 0.23.
          int threshold = scrollerBounds.x + 8;
          int xCoord = Math.max(((MouseEvent)e).getX(), threshold);
          xCoord = Math.min(xCoord, thumbEnd - 10);
          scrollStartFraction = (double)(xCoord - threshold) / scrollerTrackLength;
        }
        else // then we have a horizontal grid
        {
          chart.new_cursor = Renderer.RESIZE_CURSOR;
          int threshold = scrollerBounds.y + 8;
          int yCoord = Math.max(((MouseEvent)e).getY(), threshold);
          yCoord = Math.min(yCoord, thumbEnd - 10);
          scrollStartFraction = (double)(yCoord - threshold) / scrollerTrackLength;
        }
      }
      else if(dragEndAdjuster)
      {
        if(orientation == VERTICAL)
        {
          chart.new_cursor = Renderer.RESIZE_HOR_CURSOR;
          // Mirror of the start edge, measured back from the start of the end arrow.
          int threshold = scrollerBounds.x + scrollerBounds.width - 8;
          int xCoord = Math.min(((MouseEvent)e).getX(), threshold);
          xCoord = Math.max(xCoord, thumbStart + 10);
          scrollEndFraction = (double)(threshold - xCoord) / scrollerTrackLength;
        }
        else // then we have a horizontal grid
        {
          chart.new_cursor = Renderer.RESIZE_CURSOR;
          int threshold = scrollerBounds.y + scrollerBounds.height - 8;
          int yCoord = Math.min(((MouseEvent)e).getY(), threshold);
          yCoord = Math.max(yCoord, thumbStart + 10);
          scrollEndFraction = (double)(threshold - yCoord) / scrollerTrackLength;
        }
      }
      else if(dragScroller)
      {
        chart.new_cursor = Renderer.HAND_CURSOR;
        double fraction;
        int delta;
        // Dragging the thumb body shifts both fractions by the same amount, so the visible width
        // stays constant; the shift is capped at what is hidden on the side it moves toward.
        // Example: track 374 and a 10 px move right gives about 0.027, capped at
        // scrollEndFraction.
        delta = (orientation != VERTICAL) ? y - previousDragPosition : x - previousDragPosition;
        fraction = (double)delta / scrollerTrackLength;
        if(delta > 0)
          fraction = Math.min(fraction, scrollEndFraction);
        else
          fraction = -Math.min(-fraction, scrollStartFraction);
        scrollStartFraction += fraction;
        scrollEndFraction -= fraction;
        previousDragPosition = (orientation != VERTICAL) ? y : x;
      }
      if(!grid.samplesLocked)
      {
        int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
        int lastSample = (int)Math.round(sampleCount - firstSample 
          - sampleCount*scrollEndFraction + 1);
        chart.setVisibleSamples(firstSample, lastSample, false);
      }
      chart.needRender = true;
      chart.setNeedChartCalculation(true);
      chart.repaint();
      break;
  }

  } // end handleScrollerEvent(Grid, AWTEvent)

  /**
   * Moves one end of a range's current window to a fraction of its full span: fraction1 sets the
   * upper value, fraction2 the lower, and exactly 0 leaves that end unchanged. A new end is taken
   * only if it stays on its own side of the other end, then it is clamped to the full limit;
   * inverted ranges mirror the tests. Example: full 0..100, current 20..80: fraction1 0.9 gives
   * 90; fraction1 0.1 gives 10, below 20, so the upper stays 80.
   */
  private void setRangeWindow(Chart chart, Grid grid, int index, double fraction1, double fraction2)
  {
    double upper = grid.getRange(index);
    double lower = grid.getLowerRange(index);
    double curUpper = grid.getCurrentRange(index);
    double curLower = grid.getCurrentLowerRange(index);
    double newRange;
    if(fraction1 != 0)
    {
      newRange = lower + (fraction1*(upper - lower));
      if(upper >= lower)
      {
        if(newRange > curLower)
          curUpper = newRange;
        curUpper = Math.min(curUpper, upper);
      }
      else if(upper < lower)
      {
        if(newRange < curLower)
          curUpper = newRange;
        curUpper = Math.max(curUpper, upper);
      }
    }
    if(fraction2 != 0)
    {
      newRange = lower + (fraction2 * (upper - lower));
      if(upper >= lower)
      {
        if(newRange < curUpper)
          curLower = newRange;
        curLower = Math.max(curLower, lower);
      }
      else if(upper < lower)
      {
        if(newRange > curUpper)
          curLower = newRange;
        curLower = Math.min(curLower, lower);
      }
    }
    chart.setCurrentRange(index, curUpper);
    chart.setCurrentLowerRange(index, curLower);

  } // end setRangeWindow(Chart, Grid, int, double, double)

  /**
   * Slides a range's current window by fraction of the full span, keeping its width. The sign
   * flips in a horizontal grid so dragging right raises values, as dragging up does in a vertical
   * one. The shift is clamped so neither end passes its full limit. Example: full 0..100, window
   * 20..80, fraction 0.3: 30 is capped at 20, giving 40..100.
   */
  private void shiftRange(Chart chart, Grid grid, int index, double fraction)
  {
    double upper = grid.getRange(index);
    double lower = grid.getLowerRange(index);
    double curUpper = grid.getCurrentRange(index);
    double curLower = grid.getCurrentLowerRange(index);
    double shiftAmount = fraction * (upper - lower);
    shiftAmount = (orientation == VERTICAL) ? shiftAmount : -shiftAmount;
    // keep the shifted window within the full range
    if(upper >= lower)
    {
      if(shiftAmount >= 0)
        shiftAmount = Math.min(upper - curUpper, shiftAmount);
      else if(curLower + shiftAmount < lower)
        shiftAmount = lower - curLower;
    }
    else if(upper < lower)
    {
      if(shiftAmount <= 0)
        shiftAmount = Math.max(upper - curUpper, shiftAmount);
      else if(curLower + shiftAmount > lower)
        shiftAmount = lower - curLower;
    }
    curUpper += shiftAmount;
    curLower += shiftAmount;
    chart.setCurrentRange(index, curUpper);
    chart.setCurrentLowerRange(index, curLower);

  } // end shiftRange(Chart, Grid, int, double)

  /**
   * Handles zooming with the zoom out button and the mouse selection box.
   */
  void handleZoomEvent(Grid grid, AWTEvent e)
  {

  // Ignored while a scroller or adjuster gesture is active, so one press is never handled as both.
  if(dragUpperHandle || dragLowerHandle || dragRangeBody || dragStartAdjuster 
      || dragEndAdjuster || dragScroller || startArrowHover || endArrowHover)
    return;

  int rangeCount = grid.getRangeCount();
  int x = ((MouseEvent)e).getX();
  int y = ((MouseEvent)e).getY();
  long clickTime = System.currentTimeMillis();
  switch(e.getID())
  {
    case MouseEvent.MOUSE_PRESSED :
      pressX = x;
      pressY = y;
      boolean zoomHit = false;
      if(orientation == VERTICAL)
      {
        // The button is painted shifted by the 3D depth, so the mouse is shifted back before the
        // test; the open intervals cover the 8 px button square.
        if(is3D)
        {
          x += depth3dOffset.x;
          y += depth3dOffset.y;
        }
        zoomHit = x > graphBounds.x+8 && x < graphBounds.x+17 && y > graphBounds.y+8 && y < graphBounds.y+17;
      }
      else 
      {
        zoomHit = x < graphBounds.x+graphBounds.width-7 && x > graphBounds.x+graphBounds.width-16 && y > graphBounds.y+8 && y < graphBounds.y+17;
      }
      zoomButtonPressed = false;
      if(hasZoomChanged(grid) && zoomHit)
      {
        zoomButtonPressed = true;
        for(int i=0; i<rangeCount; i++)
        {
          double upper = grid.getRange(i);
          double lower = grid.getLowerRange(i);
          double currentUpper = grid.getCurrentRange(i);
          double currentLower = grid.getCurrentLowerRange(i);
          double upperDelta = Math.abs(upper - currentUpper);
          double lowerDelta = Math.abs(lower - currentLower);
          if(upperDelta > 0 || lowerDelta > 0)
          {
            // Zoom out widens each changed range by 10% of its full span, split between the ends
            // in proportion to how far each is from its full limit. Example: full 0..100, current
            // 30..90: 10 splits as 2.5 up and 7.5 down, giving 22.5..92.5.
            double totalDelta = (.1 * (upper - lower));
            upperDelta = totalDelta * upperDelta / (upperDelta + lowerDelta);
            lowerDelta = totalDelta - upperDelta;
            grid.setCurrentRange(i, currentUpper + upperDelta);
            grid.setCurrentLowerRange(i, currentLower - lowerDelta);
          }
        }
        if(scrollStartFraction > 0 || scrollEndFraction > 0)
        {
          // The scroll fractions shrink by 0.1 in total, shared by their sizes and floored at 0.
          // Example: 0.3 and 0.1 become 0.225 and 0.075.
          double localDelta = .1 * scrollStartFraction / (scrollEndFraction + scrollStartFraction);
          double totalDelta = .1;
          scrollStartFraction = Math.max(0, scrollStartFraction - localDelta);
          scrollEndFraction = Math.max(0, scrollEndFraction - (totalDelta - localDelta));
        }
        if(!grid.samplesLocked)
        {
          int sampleCount = getSampleCount();
          int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
          int lastSample = (int)Math.round(sampleCount - firstSample 
            - sampleCount*scrollEndFraction + 1);
          chart.setVisibleSamples(firstSample, lastSample, false);
        }
        zoomButtonDown = true;
        chart.skipRender = false;
      }
      else if(clickTime - lastClickTime < DOUBLE_CLICK_TIME)
      {
        // A double click away from the button resets every range and the scroll window to the full
        // view.
        scrollStartFraction = 0;
        scrollEndFraction = 0;
        for(int i=0; i<rangeCount; i++)
        {
          grid.setCurrentRange(i, grid.getRange(i));
          grid.setCurrentLowerRange(i, grid.getLowerRange(i));
        }
        chart.skipRender = false;
        chart.setVisibleSamples(0, getSampleCount(), false);
      }
      chart.needRender = true;
      chart.needChartCalculation = true;
      chart.repaint();
      break;
    case MouseEvent.MOUSE_DRAGGED :
      if(!zoomButtonDown && pressX >= 0 && pressY >= 0)
      {
    	int ox = 0;
    	int oy = 0;
    	if(is3D)
    	{
        	ox = depth3dOffset.x;
        	oy = depth3dOffset.y;
    	}
    	// The press point and the current point are both clamped 1 px inside the plot, shifted by
    	// the 3D depth.
    	int xPress = Math.max(graphBounds.x-ox+1, pressX);
    	int yPress = Math.max(graphBounds.y-oy+1, pressY);
    	xPress = Math.min(graphBounds.x+graphBounds.width-ox-1, xPress);
    	yPress = Math.min(graphBounds.y+graphBounds.height-oy-1, yPress);
    	int xCurrent = Math.max(graphBounds.x-ox+1, x);
    	int yCurrent = Math.max(graphBounds.y-oy+1, y);
    	xCurrent = Math.min(graphBounds.x+graphBounds.width-ox-1, xCurrent);
    	yCurrent = Math.min(graphBounds.y+graphBounds.height-oy-1, yCurrent);
    	selectionBox = new Rectangle();
    	selectionBox.x = Math.min(xPress, xCurrent);
    	selectionBox.y = Math.min(yPress, yCurrent);
    	selectionBox.width = Math.abs(xPress-xCurrent);
    	selectionBox.height = Math.abs(yPress-yCurrent);
    	// Boxes under 3 px on a side are dropped, so a plain click never zooms.
    	if(selectionBox.width < 3 || selectionBox.height < 3)
    	  selectionBox = null;
        chart.repaint();
      }
      break;
    case MouseEvent.MOUSE_RELEASED :
      // Zoom is applied only when a box exists and more than 100 ms have passed since
      // lastClickTime.
      if(clickTime - lastClickTime > 100 && selectionBox != null)
      {
        // The box is grown by 1 px on each side before conversion.
        Rectangle newDataBounds = new Rectangle(selectionBox.x-1, selectionBox.y-1, selectionBox.width+2, selectionBox.height+2);
        if(orientation == HORIZONTAL)
          newDataBounds = new Rectangle(selectionBox.x-1, selectionBox.y-1, selectionBox.width+2, selectionBox.height+2);
    	if(is3D)
    	{
      	  newDataBounds.x += depth3dOffset.x;
      	  newDataBounds.y += depth3dOffset.y;
    	}
        for(int i=0; i<rangeCount; i++)
        {
          // Each range's window shrinks by the box's gaps to the data area, as fractions of its
          // current span. Example, vertical grid: data area y 0 height 400, box y 100 height 200:
          // both gaps are 0.25, so 0..100 becomes 25..75. In a horizontal grid the right gap trims
          // the upper end and the left gap the lower.
          double upperOffset = (double)(newDataBounds.y - dataBounds.y) / dataBounds.height;
          if(orientation == HORIZONTAL)
          {
            upperOffset = (double)(dataBounds.x + dataBounds.width - newDataBounds.x 
                          - newDataBounds.width) / dataBounds.width;
          }
          double lowerOffset = (double)(dataBounds.y + dataBounds.height - newDataBounds.y 
                        - newDataBounds.height) / dataBounds.height;
          if(orientation == HORIZONTAL)
          {
            lowerOffset = (double)(newDataBounds.x - dataBounds.x) / dataBounds.width;
          }
          double currentUpper = grid.getCurrentRange(i);
          double currentLower = grid.getCurrentLowerRange(i);
          double upperDelta = upperOffset * (currentUpper - currentLower);
          double lowerDelta = lowerOffset * (currentUpper - currentLower);
          grid.setCurrentRange(i, currentUpper - upperDelta);
          grid.setCurrentLowerRange(i, currentLower + lowerDelta);
        }
        // convert X or Y values to fractions of data bounds
        if(orientation == VERTICAL)
        {
          // The box's gaps along the sample axis become the new scroll fractions.
          scrollStartFraction = (double)(newDataBounds.x - dataBounds.x) / dataBounds.width;
          scrollEndFraction = 
              (double)(dataBounds.x + dataBounds.width - newDataBounds.x - newDataBounds.width) / dataBounds.width;
        }
        else
        {
          scrollStartFraction = (double)(newDataBounds.y - dataBounds.y) / dataBounds.height;
          scrollEndFraction = 
              (double)(dataBounds.y + dataBounds.height - newDataBounds.y - newDataBounds.height) / dataBounds.height;
        }
        if(!grid.samplesLocked)
        {
          int sampleCount = getSampleCount();
          int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
          int lastSample = (int)Math.round(sampleCount - firstSample 
            - sampleCount*scrollEndFraction + 1);
          chart.setVisibleSamples(firstSample, lastSample, false);
        }
        chart.skipRender = false;
      }
      selectionBox = null;
      zoomButtonDown = false;
      chart.needRender = true;
      chart.needChartCalculation = true;
      chart.repaint();
      break;
  } // end switch

  } // end handleZoomEvent(Grid, AWTEvent)

  /**
   * Lets the user drag the plot edges to set explicit graph insets. Hovering picks a handle (LEFT,
   * RIGHT, TOP or BOTTOM). A double press on a handle sets
   * that inset back to -1, which means automatic.
   */
  void handleInsetEvent(Grid grid, AWTEvent e)
  {

  int left = 0, right = 0, top = 0, bottom = 0;
  if(graphBounds != null)
  {
    // Plot edges as the handles see them; in 3D the left and bottom edges are moved by the depth
    // offset.
    left = graphBounds.x - (is3D ? depth3dOffset.x : 0);
    right = graphBounds.x + graphBounds.width;
    top = graphBounds.y;
    bottom = graphBounds.y + graphBounds.height - (is3D ? depth3dOffset.y : 0);
  }
  long clickTime = System.currentTimeMillis();
  int x = ((MouseEvent)e).getX();
  int y = ((MouseEvent)e).getY();
  Insets insets = grid.getGraphInsets();
  switch(e.getID())
  {
    case MouseEvent.MOUSE_PRESSED :
      pressX = x;
      pressY = y;
      if(insetHandleIndex >= 0 && clickTime - lastClickTime < DOUBLE_CLICK_TIME)
      {
        switch(insetHandleIndex)
        {
          case LEFT : insets.left = -1; break;
          case RIGHT : insets.right = -1; break;
          case TOP : insets.top = -1; break;
          case BOTTOM : insets.bottom = -1; break;
          default: break;
        }
        chart.needRender = true;
        chart.needGraphBounds = true;
        chart.needChartCalculation = true;
      }
      break;
    // Each test is a band of about 4 px along one plot edge.
    case MouseEvent.MOUSE_MOVED :
      // Edges are tested in the order top, left, bottom, right, so where bands overlap the earlier
      // one wins; only sides with grid adjustment enabled respond.
      if(grid.isGridAdjustmentOn(TOP) && x >= left && x <= right && y >= top-1 && y <= top + 3)
      {
        chart.new_cursor = Renderer.GRID_CURSOR_VERT;
        insetHandleIndex = TOP;
      }
      else if(grid.isGridAdjustmentOn(LEFT) && x >= left-1 && x <= left + 3 && y >= top && y <= bottom)
      {
        chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
        insetHandleIndex = LEFT;
      }
      else if(grid.isGridAdjustmentOn(BOTTOM) && x >= left && x <= right && y >= bottom-3 && y <= bottom + 1)
      {
        chart.new_cursor = Renderer.GRID_CURSOR_VERT;
        insetHandleIndex = BOTTOM;
      }
      else if(grid.isGridAdjustmentOn(RIGHT) && x >= right-3 && x <= right + 1 && y >= top && y <= bottom)
      {
        chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
        insetHandleIndex = RIGHT;
      }
      else
        insetHandleIndex = -1;
      break;
    case MouseEvent.MOUSE_DRAGGED :
	{
      int ox = 0;
      int oy = 0;
      if(is3D)
      {
        ox = depth3dOffset.x;
        oy = depth3dOffset.y;
      }
	  if(insetHandleIndex < 0)
			break;
      Dimension d = chart.getSize();
      switch(insetHandleIndex)
      {
        // Each drag sets the held inset from the mouse, measured from its own chart edge, and
        // keeps it at least 5 px short of the opposite plot edge. Left adds the 3D depth back and
        // bottom takes it off. Example: chart 600 wide, right handle dragged to x 520: right inset
        // 80.
        case LEFT : insets.left = Math.max(0, x) + ox;
			if(graphBounds != null)
              insets.left = Math.min(insets.left, graphBounds.x+graphBounds.width - 5);
                chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
				break;
        case RIGHT : insets.right = Math.max(d.width - x, 0);
			if(graphBounds != null)
              insets.right = Math.min(insets.right, d.width - graphBounds.x - 5);
                chart.new_cursor = Renderer.GRID_CURSOR_HORZ;
				break;
        case TOP : insets.top = Math.max(y, 0);
			if(graphBounds != null)
              insets.top = Math.min(insets.top, graphBounds.y+graphBounds.height - 5);
                chart.new_cursor = Renderer.GRID_CURSOR_VERT;
				break;
        case BOTTOM : insets.bottom = Math.max(d.height - y, 0) - oy;
			if(graphBounds != null)
              insets.bottom = Math.min(insets.bottom, d.height - graphBounds.y - 5);
                chart.new_cursor = Renderer.GRID_CURSOR_VERT;
				break;
        default:
      }
      chart.needRender = true;
      chart.setNeedChartCalculation(true);
      chart.needGraphBounds = true;
      chart.repaint();
		}
      break;
  }
  // Insets are written back after every event, including moves and presses that changed nothing.
  grid.setGraphInsets(insets.top, insets.left, insets.bottom, insets.right);

  } // end handleInsetEvent(Grid, AWTEvent)

  /**
   * Auto-repeat for the scroller arrows, started by a press on an arrow that already made the
   * first step. After a 250 ms pause it repeats the step every 35 ms in the direction given by
   * startArrowHit or endArrowHit, setting visible samples and repainting, until scrollThread no
   * longer refers to this thread.
   */
  public void run()
  {

  Thread myThread = Thread.currentThread();
  try {Thread.sleep(250);} catch(InterruptedException e) {}
  int sampleCount = getSampleCount();
  double interval = (double)(dataBounds.width/getSampleCount())/dataBounds.width;
  while(scrollThread == myThread)
  {
    if(startArrowHit)
    {
      // The step is clamped to what remains hidden, so the fractions stop at 0.
      interval = Math.min(interval, scrollStartFraction);
      scrollStartFraction -= interval;
      scrollEndFraction += interval;
      if(!chart.getGrid().samplesLocked)
      {
        int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
        int lastSample = (int)Math.round(sampleCount - firstSample 
          - sampleCount*scrollEndFraction + 1);
        chart.setVisibleSamples(firstSample, lastSample, false);
      }
      chart.needRender = true;
      chart.needChartCalculation = true;
      chart.repaint();
    }
    if(endArrowHit)
    {
      interval = Math.min(interval, scrollEndFraction);
      scrollStartFraction += interval;
      scrollEndFraction -= interval;
      if(!chart.getGrid().samplesLocked)
      {
        int firstSample = (int)Math.round(sampleCount*scrollStartFraction);
        int lastSample = (int)Math.round(sampleCount - firstSample 
          - sampleCount*scrollEndFraction + 1);
        chart.setVisibleSamples(firstSample, lastSample, false);
      }
      chart.needRender = true;
      chart.needChartCalculation = true;
      chart.repaint();
    }
    try {Thread.sleep(35);} catch(InterruptedException e) {}
  } // end while

  } // end run()

  /**
   * True when any range's current window differs from its full limits (exact comparison) or the
   * data area differs in size from the plot along the sample axis, meaning some samples are
   * scrolled out. dataBounds is read as last set by getDataBounds.
   */
  boolean hasZoomChanged(Grid grid)
  {

  boolean hasZoomChanged = false;
  for(int i=0; i<grid.getRangeCount(); i++)
  {
    hasZoomChanged |= grid.getRange(i) != grid.getCurrentRange(i);
    hasZoomChanged |= grid.getLowerRange(i) != grid.getCurrentLowerRange(i);
  }
  if(orientation == VERTICAL)
    hasZoomChanged |= dataBounds.width != graphBounds.width;
  else
    hasZoomChanged |= dataBounds.height != graphBounds.height;
  
  return hasZoomChanged;
  
  } // end hasZoomChanged(Grid)

  /**
   * Resizes rangeAxisBounds and adjusterBoxes to newLength, keeping the first min(oldLength,
   * newLength) rectangles and creating new ones for indexes from oldLength on.
   */
  private void growArrays(int oldLength, int newLength)
  {

  Rectangle[] boundsArray = new Rectangle[newLength];
  System.arraycopy(rangeAxisBounds, 0, boundsArray, 0, Math.min(oldLength, newLength));
  // fill the extra positions with new Rectangle objects 
  for(int i=oldLength; i<newLength; i++)
    boundsArray[i] = new Rectangle();
  rangeAxisBounds = boundsArray;
  boundsArray = new Rectangle[newLength];
  System.arraycopy(adjusterBoxes, 0, boundsArray, 0, Math.min(oldLength, newLength));
  // fill the extra positions with new Rectangle objects 
  for(int i=oldLength; i<newLength; i++)
    boundsArray[i] = new Rectangle();
  adjusterBoxes = boundsArray;

  } // end growArrays(int, int)

  /**
   * Draws the rubber-band selection as a dotted outline by setting every other pixel along each
   * edge in the foreground colour; draws nothing when no box is active.
   */
  protected void paintMouseBox(Graphics g)
  {
  
  g.setColor(chart.getChartForeground());
  if(selectionBox != null)
  {
    // paint a dotted rectangle
    boolean every = true;
    for(int i=selectionBox.x; i<selectionBox.x+selectionBox.width; i++)
    {
      if(every)
      {
        g.drawLine(i, selectionBox.y, i, selectionBox.y);
        g.drawLine(i, selectionBox.y+selectionBox.height, i, selectionBox.y+selectionBox.height);
      }
      every = !every;
    }
    every = true;
    for(int i=selectionBox.y; i<selectionBox.y+selectionBox.height; i++)
    {
      if(every)
      {
        g.drawLine(selectionBox.x, i, selectionBox.x, i);
        g.drawLine(selectionBox.x+selectionBox.width, i, selectionBox.x+selectionBox.width, i);
      }
      every = !every;
    }
  }

  } // end paintMouseBox(Graphics);

} // end class GridRenderer
