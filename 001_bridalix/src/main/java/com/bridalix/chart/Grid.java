package com.bridalix.chart;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Manages the grid lines in charts.
*/
public class Grid 
{
	public static final int HORIZONTAL  = 0;
	public static final int VERTICAL    = 1;

	public static final int TARGET_LINE_NO_LABEL             = 0;
	public static final int TARGET_LINE_ID_LABEL             = 1;
	public static final int TARGET_LINE_VALUE_LABEL          = 2;
	public static final int TARGET_LINE_ID_AND_VALUE_LABEL   = 3;

	GenericChart chart;

	// Range.
	// If there are two ranges, 'ranges[0]' is for the left hand 
	// side (primary) range, and 'ranges[1]' for the right hand
	// side (secondary) range.

	boolean rangeOn[];					
	double ranges[],                      // upper range bounds
	       lowerRanges[],                 // lower range bounds
	       rangeIntervals[],  
	       currentRanges[],
	       currentLowerRanges[];          // shown current range
	int rangePositions[],  
	    rangeDecimalCounts[];
	Color rangeColors[];
	boolean rangeLabelsOn[];

	double sampleMin, sampleMax;

	// Value lines.

	boolean valueLinesOn;
	Color valueLinesColor;
	int maxValueLineCount;
	int maxGridLineIndex;

	// Grid lines.

	double gridLines[];
	double defaultGridLines[];	             
	Color defaultGridLinesColor;
	Color gridLineColors[];
	int gridAlignment;
	boolean rightToLeftScrollingOn;
	// When set, scrolling does not change the visible samples.
	boolean samplesLocked;

	private boolean gridAdjustmentOn[];

	// Graph insets.	 

	Insets graphInsets;

	// Target lines.

	Hashtable targetLines, targetValues, targetLineColors, targetLabelTypes, targetLabelRangeIndexes;
	int targetLabelsPosition;

	// Range formatting.

	private NumberFormat[] rangeFormatters;

	// Range and sample adjustments.

	boolean rangeAdjusterOn[];
	int rangeAdjusterPosition;
	int rangeAdjusted[];

	boolean sampleScrollerOn;

	/*-------------------------------------------------------------------------
	 * Public grid methods.
	 *-------------------------------------------------------------------------*/

	public Grid( GenericChart chart )
	{

		// Chart.

		this.chart = chart;

		// Target lines.

		targetLines = new Hashtable();
		targetValues = new Hashtable();
		targetLineColors = new Hashtable();
		targetLabelTypes = new Hashtable();
		targetLabelRangeIndexes = new Hashtable();
		targetLabelsPosition = -1;

		// Range.

		rangeOn = new boolean[1]; 
		rangeIntervals = new double[1];
		rangePositions = new int[1];

		ranges = new double[1];
		lowerRanges = new double[1];
		currentRanges = new double[1];
		currentLowerRanges = new double[1];

		rangeDecimalCounts = new int[1];
		rangeColors = new Color[1];
		rangeLabelsOn = new boolean[1];

		rangeAdjusterOn = new boolean[1];
		rangeAdjusted = new int[1];

		// Grid adjustment.

		gridAdjustmentOn = new boolean[4];

		// Miscellaneous.

		gridAlignment = Grid.VERTICAL;
		maxValueLineCount = Integer.MAX_VALUE;
		maxGridLineIndex = 10000;

		sampleMin = 0;
		sampleMax = 100;

		valueLinesOn = false;
		valueLinesColor = Color.lightGray;

		rangeOn[0] = true;
		rangeDecimalCounts[0] = 0;

		rangeLabelsOn[0] = true;

		rangeAdjusterOn[0] = false;
		sampleScrollerOn = false;

		ranges[0] = 100.0;
		lowerRanges[0] = 0;
		currentRanges[0] = 100.0;
		currentLowerRanges[0] = 0;
		rangeAdjusterPosition = GridRenderer.RIGHT;
		rangePositions[0] = GridRenderer.LEFT;
		rangeAdjusted[0] = 0;

		gridLines = null;
		defaultGridLines = null;
		defaultGridLinesColor = Color.lightGray;
		gridLineColors = null;

		sampleMin = 0;
		sampleMax = 100;

		// -1 on every side means every inset is calculated automatically.
		graphInsets = new Insets( -1, -1, -1, -1 );

		// Range numbers.

		rangeFormatters = new NumberFormat[1];

	}      	

	/**
	* Resets this grid object to its natural state.
	*/
	public void reset()
	{

		gridAlignment = Grid.VERTICAL;
		maxValueLineCount = Integer.MAX_VALUE;
		maxGridLineIndex = 10000;

		sampleMin = 0;
		sampleMax = 100;
		
		valueLinesOn = false;
		valueLinesColor = Color.lightGray;

		// Only entry 0 of the per-range arrays is restored. Extra ranges keep their array size and
		// values.
		rangeOn[0] = true;
		rangeDecimalCounts[0] = 0;
		rangeLabelsOn[0] = true;

		targetLines.clear();
		targetValues.clear();
		targetLineColors.clear();
		targetLabelTypes.clear();
		targetLabelRangeIndexes.clear();
		targetLabelsPosition = -1;

		rangeAdjusterOn[0] = false;
		sampleScrollerOn = false;

		ranges[0] = 100.0;
		lowerRanges[0] = 0;
		currentRanges[0] = 100.0;
		currentLowerRanges[0] = 0;
		rangeAdjusterPosition = GridRenderer.RIGHT;
		rangePositions[0] = GridRenderer.LEFT;
		rangeAdjusted[0] = 0;

		gridLines = null;
		defaultGridLines = null;
		defaultGridLinesColor = Color.lightGray;
		gridLineColors = null;

		sampleMin = 0;
		sampleMax = 100;

		graphInsets = new Insets( -1, -1, -1, -1 );

	}      	

	/**
	* Returns the number of ranges.
	*/
	public int getRangeCount()
	{
		return rangeOn.length;
	}

	/**
	* Sets the upper range for the specified range index.
	*<p>
	* When range adjustment is on, the current range is limited to the
	* new range. Otherwise the current range is set to the new range.
	*/
	public void setRange( int rangeIndex, double range )
	{
		// Negative indices are treated as the primary range. Any larger index creates the ranges
		// up to it.
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( rangeOn.length, rangeIndex+1 );
		ranges[rangeIndex] = range;
		currentRanges[rangeIndex] = Math.min( currentRanges[rangeIndex], range );
		if (!rangeAdjusterOn[rangeIndex])
			currentRanges[rangeIndex] = range;
	}      	

	/**
	* Returns the upper range for the specified range index.
	*/
	public double getRange( int rangeIndex )
	{
		// Out-of-range indices are clamped to the nearest existing range; the other per-range
		// getters do the same.
		return ranges[Math.min( ranges.length-1, Math.max( 0, rangeIndex ) )];
	}

	/**
	* Sets a range relative to the highest value in the primary 
	* value sequence. 
	*/
	public void setRelativeRange( double percentage )
	{
		applyRelativeRange( 0, percentage );
	}

	// For the primary range the target values also count as values.
	void applyRelativeRange( int rangeIndex, double percentage )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( ranges.length, rangeIndex+1 );
		double highestValue = chart.getHighestValue( rangeIndex );
		double lowestValue = chart.getLowestValue( rangeIndex );
		// Target values widen only the primary range, so those target lines fall inside it.
		if (rangeIndex == 0)
		{
			Enumeration e = targetValues.elements();	             
			while (e.hasMoreElements())
				highestValue = Math.max( ((Double)e.nextElement()).doubleValue(), highestValue );
		}
		// Values above zero scale the top of the range. When all values and targets are zero,
		// 0..100 is used so the range does not collapse. Data that stays at or below zero gets an
		// upper range of 0.
		if (highestValue > 0)
			setRange( rangeIndex, highestValue*Math.abs(percentage) );
		else if (highestValue == 0 && lowestValue == 0)
			setRange( rangeIndex, 100 );
		else
			setRange( rangeIndex, 0 );
	}
	
	/**
	* Sets a range relative to the highest value in the primary
	* value sequence. The actual range is calculated so that
	* the range interval divides the range exactly leaving no
	* fraction. That is 'range' always 0.0, scaleInterval,
	* 2*scaleInterval. 3*scaleInterval etc.
	*/
	public void setRelativeRange( double percentage, double interval )
	{
		setRelativeRange( 0, percentage, interval );
	}

	/**
	* Sets a range relative to the highest range in the specified value 
  	* sequence. The actual range is calculated so that the range interval 
  	* divides the range exactly leaving no fraction. That is 'range' always 
  	* 0.0, scaleInterval, 2*scaleInterval. 3*scaleInterval etc.
	*/
	public void setRelativeRange( int rangeIndex, double percentage, double interval )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( ranges.length, rangeIndex+1 );
		double highestValue = chart.getHighestValue( rangeIndex );
		double lowestValue = chart.getLowestValue( rangeIndex );
		if (rangeIndex == 0)
		{
			Enumeration e = targetValues.elements();	             
			while (e.hasMoreElements())
				highestValue = Math.max( ((Double)e.nextElement()).doubleValue(), highestValue );
		}
		if (highestValue > 0)
		{
			interval = Math.abs( interval );
			highestValue *= Math.abs( percentage );
			// A fractional interval reaches the range by adding the interval until the scaled
			// value is met. For example, 0.9 with interval 0.25 steps 0.25, 0.5, 0.75, 1.0 and
			// gives 1.0.
			if (interval % 1.0 != 0.0)
			{
				double  range = 0;
				while (range < highestValue)
					range += interval;
				setRange( rangeIndex, range );
				return;
			}
			// A whole interval rounds up with the remainder. For example, a highest value of 87
			// and a percentage of 1.1 give 95.7. With interval 10, r is 5.7 and the range is
			// 95.7-5.7+10 = 100. An exact multiple is kept as is.
			double r = (highestValue % interval);
			if (r == 0)
				setRange( rangeIndex, highestValue );
			else
				setRange( rangeIndex, highestValue - r + interval );
		}
		else if (highestValue == 0 && lowestValue == 0)
			setRange( rangeIndex, 100 );
		else
			setRange( rangeIndex, 0 );
	}

	/**
	* Sets the lower range for the specified range index.
	*<p>
	* When range adjustment is on, the current lower range will be the larger
	* of the new and old ranges.
	*/
	public void setLowerRange( int rangeIndex, double range )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( lowerRanges.length, rangeIndex+1 );
		lowerRanges[rangeIndex] = range;
		currentLowerRanges[rangeIndex] = Math.max( currentLowerRanges[rangeIndex], range );
		if (!rangeAdjusterOn[rangeIndex])
			currentLowerRanges[rangeIndex] = range;
	}      	

	/**
	* Returns the lower range for the specified range index.
	*/
	public double getLowerRange( int rangeIndex )
	{
		return lowerRanges[Math.min( lowerRanges.length-1, Math.max( 0, rangeIndex ) )];
	}

	/**
	* Sets a lower range relative to the lowest value in the primary 
	* value sequence. If the lowest value is not negative, the lower
	* range is set to zero.
	*/
	public void setLowerRelativeRange( double percentage )
	{
		applyLowerRelativeRange( 0, percentage );
	}

	// For the primary range the target values also count as values.
	void applyLowerRelativeRange( int rangeIndex, double percentage )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( lowerRanges.length, rangeIndex+1 );
		double lowestValue = chart.getLowestValue( rangeIndex );
		if (rangeIndex == 0)
		{
			Enumeration e = targetValues.elements();	             
			while (e.hasMoreElements())
				lowestValue = Math.min( ((Double)e.nextElement()).doubleValue(), lowestValue );
		}
		if (lowestValue < 0)
			setLowerRange( rangeIndex, lowestValue*Math.abs(percentage) );
		else
			setLowerRange( rangeIndex, 0 );
	}
	
	/**
	* Sets a range relative to the lowest value in the primary value 
  	* sequence The actual range is calculated so that the range interval 
  	* divides the range exactly leaving no fraction. That is 'range' always 
  	* 0.0, -scaleInterval, -2*scaleInterval. -3*scaleInterval etc.
	*/
	public void setLowerRelativeRange( double percentage, double interval )
	{
		setLowerRelativeRange( 0, percentage, interval );
	}

	/**
	* Sets a range relative to the lowest range in the specified value 
  	* sequence. The actual range is calculated so that the range interval 
  	* divides the range exactly leaving no fraction. That is 'range' always 
  	* 0.0, -scaleInterval, -2*scaleInterval. -3*scaleInterval etc.
	*/
	public void setLowerRelativeRange( int rangeIndex, double percentage, double interval )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( lowerRanges.length, rangeIndex+1 );
		double lowestValue = chart.getLowestValue( rangeIndex );
		if (rangeIndex == 0)
		{
			Enumeration e = targetValues.elements();	             
			while (e.hasMoreElements())
				lowestValue = Math.min( ((Double)e.nextElement()).doubleValue(), lowestValue );
		}
		if (lowestValue < 0)
		{
			interval = Math.abs( interval );
			lowestValue *= Math.abs( percentage );
			if (interval % 1.0 != 0.0)
			{
				double  range = 0;
				while (range > lowestValue)
					range -= interval;
				setLowerRange( rangeIndex, range );
				return;
			}
			// Java's remainder takes the sign of the dividend, so r is zero or negative here. For
			// example, -37 with interval 10 gives r = -7, and -37+7-10 = -40 rounds the lower
			// bound outwards.
			double r = (lowestValue % interval);
			if (r == 0)
				setLowerRange( rangeIndex, lowestValue );
			else
				setLowerRange( rangeIndex, lowestValue - r - interval );
		}
		else
			setLowerRange( rangeIndex, 0 );
	}

	/**
	* Sets the upper range that is presently shown for the specified range
	* index. The value is kept between the range and the current lower range.
	*/
	public void setCurrentRange( int rangeIndex, double range )
	{
		growArrays( currentRanges.length, rangeIndex+1 );
		// When the upper bound is not above the lower bound the axis is inverted, so the min/max
		// clamps swap.
		if (ranges[rangeIndex] > lowerRanges[rangeIndex])
		{
			range = Math.min( ranges[rangeIndex], range );
			range = Math.max( currentLowerRanges[rangeIndex], range );
		}
		else
		{
			range = Math.max( ranges[rangeIndex], range );
			range = Math.min( currentLowerRanges[rangeIndex], range );
		}
		currentRanges[rangeIndex] = range;
	}      	

	/**
	* Returns the upper range that is presently shown.
	*/
	public double getCurrentRange( int rangeIndex )
	{
		rangeIndex = Math.min( currentRanges.length-1, Math.max( 0, rangeIndex ) );
		return currentRanges[rangeIndex];
	}

	/**
	* Sets the lower range that is presently shown for the specified range
	* index. The value is kept between the lower range and the current range.
	*/
	public void setCurrentLowerRange( int rangeIndex, double range )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( currentLowerRanges.length, rangeIndex+1 );
		// Mirrors 'setCurrentRange': the clamps swap for an inverted range.
		if (ranges[rangeIndex] > lowerRanges[rangeIndex])
		{
			range = Math.max( lowerRanges[rangeIndex], range );
			range = Math.min( currentRanges[rangeIndex], range );
		}
		else
		{
			range = Math.min( lowerRanges[rangeIndex], range );
			range = Math.max( currentRanges[rangeIndex], range );
		}
		currentLowerRanges[rangeIndex] = range;
	}      	

	/**
	* Returns the lower range that is presently shown.
	*/
	public double getCurrentLowerRange( int rangeIndex )
	{
		rangeIndex = Math.min( currentLowerRanges.length-1, Math.max( 0, rangeIndex ) );
		return currentLowerRanges[rangeIndex];
	}

	public void setRangeInterval( int rangeIndex, double rangeInterval )
	{
		growArrays( rangeIntervals.length, rangeIndex+1 );
		rangeIntervals[rangeIndex] = rangeInterval;
	}      	

	public double getRangeInterval( int rangeIndex )
	{
		rangeIndex = Math.min( rangeIntervals.length-1, Math.max( 0, rangeIndex ) );
		return rangeIntervals[rangeIndex];
	}

	/** 
	* Turns a range on or off.
	*/
	public void setRangeOn( int rangeIndex, boolean rangeOn )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( this.rangeOn.length, rangeIndex+1 );
		this.rangeOn[rangeIndex] = rangeOn;
	}      	

	/**
	* Returns true if the range is on, and false, otherwise.
	*/
	public boolean isRangeOn( int rangeIndex )
	{
		// Indices past the last range report off; negative ones are read as range 0.
		if (rangeIndex < rangeOn.length)
			return rangeOn[Math.max( 0, rangeIndex )];
		else
			return false;
	}      	

	public void setRangePosition( int rangeIndex, int rangePosition )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( rangePositions.length, rangeIndex+1 );
		// Positions are limited to 0 or 1.
		rangePositions[rangeIndex] = Math.min( 1, Math.max( 0, rangePosition ) );
	}      	

	public int getRangePosition( int rangeIndex )
	{
		return rangePositions[Math.min( rangePositions.length-1, Math.max( 0, rangeIndex ) )];
	}

	public void setRangeColor( int rangeIndex, Color rangeColor )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( rangeColors.length, rangeIndex+1 );
		rangeColors[rangeIndex] = rangeColor;
	}      	

	public Color getRangeColor( int rangeIndex )
	{
		rangeIndex = Math.min( rangeColors.length-1, Math.max( 0, rangeIndex ) );
		// An unset colour follows the chart foreground, so it tracks later foreground changes.
		return rangeColors[rangeIndex] == null ? chart.getChartForeground() : rangeColors[rangeIndex];
	}
 
	/**
	* Sets the number of decimals shown for the range numbers. Set to '-1'
	* to derive the number of decimals from the range values.
	*/
	public void setRangeDecimalCount( int rangeIndex, int rangeDecimalCount )
	{
		rangeIndex = Math.max( 0, rangeIndex );
		growArrays( rangeDecimalCounts.length, rangeIndex+1 );
		rangeDecimalCounts[rangeIndex] = rangeDecimalCount;
	}      	

	/**
	* Returns the number of decimals shown for the range numbers.
	*/
	public int getRangeDecimalCount( int rangeIndex )
	{
		rangeIndex = Math.max( 0, Math.min( rangeDecimalCounts.length-1, rangeIndex ) );
		int rangeDecimalCount = rangeDecimalCounts[rangeIndex];
		// With -1, the decimals are taken from the text of both bounds, and a lone ".0" counts as
		// none. For example, 2.5 and 0.0 give 1 decimal, and the span 2.5*10 = 25 keeps it. The
		// bounds 1.0 and 0.0 give 0 decimals, but the span is 1 unit, so the result becomes 1.
		if (rangeDecimalCount == -1)
		{
			String s = ""+getRange( rangeIndex );
			int p = s.lastIndexOf(".");
			int e = s.indexOf('E');
			int d1 = (e < 0 ? s.length() : e)-p-1;
			if (d1 == 1 && s.charAt(p+1) == '0')
				d1 = 0;
			if (e >= 0)
				d1 = Math.max( 0, d1-Integer.parseInt( s.substring(e+1) ) );

			s = ""+getLowerRange( rangeIndex );
			p = s.lastIndexOf(".");
			e = s.indexOf('E');
			int d2 = (e < 0 ? s.length() : e)-p-1;
			if (d2 == 1 && s.charAt(p+1) == '0')
				d2 = 0;
			if (e >= 0)
				d2 = Math.max( 0, d2-Integer.parseInt( s.substring(e+1) ) );

			rangeDecimalCount = Math.max( d1, d2 );
			double r = getRange( rangeIndex )-getLowerRange( rangeIndex );
			r *= Math.pow( 10, rangeDecimalCount );
			if (2 >= Math.abs(r)) // One more decimal if the span covers at most two units at this precision.
				rangeDecimalCount++;
		}
		return rangeDecimalCount;
	}

	/**
	* Turns value lines on or off.
	*/
	public void setValueLinesOn( boolean b )
	{
		if (b != valueLinesOn)
			valueLinesOn = b;
	}

	/**
	* Returns true if the value lines are on, and false, otherwise.
	*/
	public boolean isValueLinesOn()
	{
		return valueLinesOn;
	}      	

	/**
	* Sets the maximum number of value lines that will be shown. Set to '-1' to 
	* have no maximum.
	*/
	public void setMaxValueLineCount( int maxValueLineCount )
	{
		// Any negative count is stored as Integer.MAX_VALUE, which 'getMaxValueLineCount' reports
		// as -1.
		if (maxValueLineCount != this.maxValueLineCount)
			if (maxValueLineCount > -1)
				this.maxValueLineCount = maxValueLineCount;
			else
				this.maxValueLineCount = Integer.MAX_VALUE;
	}

	/**
	* Returns the maximum number of value lines that will be shown.
	*/
	public int getMaxValueLineCount()
	{
		if (maxValueLineCount != Integer.MAX_VALUE)
			return maxValueLineCount;
		else
			return -1;
	}      	

	/**
	* Turns evenly spaced default grid lines on or off, with an automatically
	* calculated step.
	*/
	public void setDefaultGridLinesOn( boolean b )
	{
		setDefaultGridLinesOn( b, -1.0, -1.0 ); 
	}

	/**
	* Turns evenly spaced default grid lines on or off.
	*
	* @param b Turns the grid lines on or off.
	* 
	* @param begin Sets the position at which the first grid line will be 
	*              drawn. If you set this to zero or less and the step is
	*              positive, the step is used as the first position.
  	* @param step  Sets the step between each line. Set to zero or less to have 
	*              a step calculated from the number of samples.
	*/
	public void setDefaultGridLinesOn( boolean b, double begin, double step )
	{	
		// Lines are computed once, from the sample axis range and sample count at the time of this
		// call. Later changes to either need another call.
		defaultGridLines = null;	             
		if (b)
		{
			if (begin <= 0.0 && step > 0)
				begin = step;
			// The auto step spreads lines evenly between sampleMin and sampleMax. A bar chart gets
			// one line fewer than its samples, and a line chart two fewer. For example, a bar
			// chart with 5 samples on 0..100 gets 20, 40, 60 and 80. A line chart with 5 samples
			// gets 25, 50 and 75. Other chart types get an empty, non-null array, which still
			// counts as on.
			if (step <= 0)
			{
				int sampleCount = chart.getSampleCount();
				int lineCount = 0;
				if (chart.chartType.equals("bar"))
					lineCount = sampleCount-1;
				else if (chart.chartType.equals("line"))
					lineCount = sampleCount-2;
				// No default grid lines when there are too few samples.
				if (lineCount >= 0)
				{ 
					step = (sampleMax-sampleMin)/((double)(lineCount+1));
					defaultGridLines = new double[lineCount];
					for (int i=0; i<defaultGridLines.length; i++)
						defaultGridLines[i] = sampleMin+step*(i+1);
				}
			}
			else
			{
				// For example, begin 10 and step 20 on a maximum of 100 give ceil(90/20) = 5
				// lines: 10, 30, 50, 70 and 90. Begin 0 with step 25 becomes 25, 50 and 75.
				int gridLineCount = (int) Math.ceil( (sampleMax-begin)/step );
				defaultGridLines = new double[gridLineCount];
				for (int i=0; i<defaultGridLines.length; i++)
					defaultGridLines[i] = begin+step*(i);
			}
		}
	}      	

	public boolean isDefaultGridLinesOn()
	{
		if (defaultGridLines != null)
			return true;
		else
			return false;
	}      	

	/**
	* Sets the locations of the value lines. Set to 'null' to remove the value or grid lines.
	*
	* @param gridLines Values of the grid lines.
	*/
	public void setGridLines( double[] gridLines )
	{
		this.gridLines = gridLines;
	}      	

	/**
	* Returns the locations of the value lines.
	*/
	public double[] getGridLines()
	{
		return gridLines;
	}      	

	/**
	* Sets the location of the specified value line.
	* @param index Index of the value line. Must be less than 10000.
	* @param gridLine Value of the grid line.
	*/
	public void setGridLine( int index, double gridLine )
	{
		// Accepted indices are 0 to 9999; anything else throws.
		if (index < maxGridLineIndex && index >= 0)
		{
			if (gridLines == null)
			{
				gridLines = new double[index+1];
				// Integer.MIN_VALUE marks a slot that has no grid line; 'getGridLine' returns the
				// same marker for indices beyond the array.
				for (int i=0; i<gridLines.length; i++) gridLines[i] = Integer.MIN_VALUE;
			}

			if (index >= gridLines.length)
			{
				double[] gl = new double[index+1];
				System.arraycopy( gridLines, 0, gl, 0, gridLines.length );
				// The last slot is skipped because it is written just below.
				for (int i=gridLines.length; i<gl.length-1; i++) gl[i] = Integer.MIN_VALUE;
				gridLines = gl;
			}
			gridLines[index] = gridLine;
		}
		else
			throw new IllegalArgumentException( "Illegal vertical grid line index: "+index );
	}      	

	/**
	* Returns the location of the specified value line.
	*/
	public double getGridLine( int index )
	{
		if (gridLines != null && index < gridLines.length)
			return gridLines[index];
		else
			return Integer.MIN_VALUE;
	}

	/**
	* Sets the value range of the sample axis. 'min' must be less than 'max'.
	*/
	public void setSampleAxisRange( double min, double max )
	{
		// Equal bounds are rejected too, since default grid line steps divide by the span.
		if (min >= max)
			throw new IllegalArgumentException( "Min is more or equal than max: "+min+", "+max );
		sampleMin = min;
		sampleMax = max;
	}      	
	
	/**
	* Sets the color of the default grid lines.
	*/
	public void setDefaultGridLinesColor( Color gridLineColor )
	{
		defaultGridLinesColor = gridLineColor;
		if (defaultGridLinesColor == null)
			defaultGridLinesColor = Color.lightGray;
		
	}

	/**
	* Sets the color of the grid lines.
	*/
	public void setGridLinesColor( Color gridLineColor )
	{
		if (gridLines != null)
		{
			// Only the grid lines that exist now are coloured. With no grid lines this does
			// nothing, and the previous colour array stays.
			Color[] gc = new Color[gridLines.length];
			for (int i=0; i<gridLines.length; i++) gc[i] = gridLineColor;
			setGridLineColors( gc );
		}
	}      	

	/**
	* Sets the color of the each value line.
	*
	* @param gridLineColors Colors of the value or grid lines.
	*/
	public void setGridLineColors( Color[] gridLineColors )
	{
		this.gridLineColors = gridLineColors;
	}

	/**
	* Returns the colors of the value lines.
	*/
	public Color[] getGridLineColors()
	{
		return gridLineColors;
	}
	
	/**
	* Sets the color of the specified value line.
	*/
	public void setGridLineColor( int index, Color gridLineColor )
	{
		if (index < maxGridLineIndex && index >= 0)
		{
			if (gridLineColors == null)
				gridLineColors = new Color[index+1];
			// New colour slots are null. 'getGridLineColor' falls back to the value line colour
			// only past the end of the array, so a null slot inside it is returned as null.
			if (index >= gridLineColors.length)
			{
				Color[] gc = new Color[index+1];
				System.arraycopy( gridLineColors, 0, gc, 0, gridLineColors.length );
				gridLineColors = gc;
			}
			gridLineColors[index] = gridLineColor;
		}
		else
			throw new IllegalArgumentException( "Illegal vertical grid line index: "+index );
	}      	

	/**
	* Returns the color of the specified value line.
	*/
	public Color getGridLineColor( int index )
	{
		if (gridLineColors != null && index < gridLineColors.length)
			return gridLineColors[index];
		else
			return getValueLinesColor();
	}

	/**
	* Sets the color of the value lines.
	*/
	public void setValueLinesColor( Color valueLineColor )
	{
		valueLinesColor = valueLineColor;
		if (valueLinesColor == null)
			valueLinesColor = Color.lightGray;
		
	}

	/**
	* Returns the color of the value lines.
	*/
	public Color getValueLinesColor()
	{
		return valueLinesColor;
	}      	

	/**
	* Turns range labels on or off. Use 0 for the primary range, 1 for the
	* secondary, or -1 for all ranges.
	*/
	public void setRangeLabelsOn( int rangeIndex, boolean b )
	{
		// Values below -1 also mean all ranges. Only existing ranges are set, and nothing is
		// grown.
		rangeIndex = Math.max( -1, rangeIndex );
		if (rangeIndex == -1)
		{
			for (int i=0; i<rangeLabelsOn.length; i++)
				rangeLabelsOn[i] = b;
		}
		else
		{
			growArrays( rangeLabelsOn.length, rangeIndex+1 );
			rangeLabelsOn[rangeIndex] = b;
		}
	}

	/**
	* Returns true if the range labels are on, and false, otherwise. 
	*/
	public boolean isRangeLabelsOn( int rangeIndex )
	{
		rangeIndex = Math.min( rangeLabelsOn.length-1, Math.max( 0, rangeIndex ) );
		return rangeLabelsOn[rangeIndex];
	}      	

	/**
	* Adds a target line to the chart. There is no limit to the number of lines 
	* that you can add. Set the color to be 'null', to remove a line.
	*
	* @param id    String, which identifies the line. It can be used to retrieve the 
	*			   the target value using 'getTargetValueLine( id )'.
	* @param value Value at which the line will appear.
  	* @param color Color to be used to paint the line. Set to 'null' to remove the line.
	* @param labelType Type of the label that will be shown for the line.
	*                   - TARGET_LINE_NO_LABEL
	*                   - TARGET_LINE_ID_LABEL 
	*                   - TARGET_LINE_VALUE_LABEL
	*                   - TARGET_LINE_ID_AND_VALUE_LABEL
	* @param rangeIndex Index of the range that the line belongs to.
	*/
	public void setTargetValueLine( String id, double value, Color color, int labelType, int rangeIndex )
	{
		// The five tables are keyed by the same id and are always updated together. Putting an
		// existing id replaces all of its entries. Hashtable rejects a null id or value.
		if (color == null)
		{
			targetLines.remove( id );
			targetValues.remove( id );
			targetLineColors.remove( id );
			targetLabelTypes.remove( id );
			targetLabelRangeIndexes.remove( id );
		}
		else
		{
			targetLines.put( id, id );
			targetValues.put( id, new Double( value ) );
			targetLineColors.put( id, color );
			targetLabelTypes.put( id, new Integer( labelType ) );
			targetLabelRangeIndexes.put( id, new Integer( rangeIndex ) );
		}
	}      	

	// Builds the label text of a target line according to its label type.
	String targetLineLabel( String id )
	{
		String label = "";

		// The id must have a live target line, because the unboxing casts need all three entries.
		int labelType = ((Integer)targetLabelTypes.get( id )).intValue();
		int rangeIndex = ((Integer)targetLabelRangeIndexes.get( id )).intValue();
		double value = ((Double)targetValues.get( id )).doubleValue();
		String labelValue = ((Chart)chart).formatRangeNumber( rangeIndex, value );
		String prefix = chart.getLabel( "rangeLabelPrefix" );
		String postfix = chart.getLabel( "rangeLabelPostfix" );
		if (prefix != null)
			labelValue = prefix+labelValue;
		if (postfix != null)
			labelValue = labelValue+postfix;
		switch (labelType)
		{
			case Grid.TARGET_LINE_NO_LABEL:
				label = "";
				break;
			case Grid.TARGET_LINE_ID_LABEL:
				label = id;
				break;
			case Grid.TARGET_LINE_VALUE_LABEL:
				label = labelValue;
				break;
			case Grid.TARGET_LINE_ID_AND_VALUE_LABEL:
				if (rangePositions[rangeIndex] == GridRenderer.LEFT)
					label = id+" "+labelValue;
				else 
					label = labelValue+" "+id;
				break;
		}
		return label;
	}
	
	/** 
	* Returns the value of target value line with the specified id.
	*/
	public double getTargetValueLine( String id )
	{
		if (targetValues.get( id ) != null)
			return ((Double)targetValues.get( id )).doubleValue();
		else
			return 0.0;
	}

	/**
	* Sets the position of the target line labels. The value is limited
	* to -1, 0 or 1.
	*/
	public void setTargetLabelsPosition( int position )
	{
		targetLabelsPosition = Math.min( 1, Math.max( -1, position ) );
	}

	/**
	* Returns the position of target line labels.
	*/
	public int getTargetLabelsPosition()
	{
		return targetLabelsPosition;
	}

	public void setRangeAdjusterOn( int rangeIndex, boolean b )
	{
		// The index is clamped to existing ranges, and no arrays are grown here.
		rangeIndex = Math.min( rangeAdjusterOn.length-1, Math.max( 0, rangeIndex ) );
		rangeAdjusterOn[rangeIndex] = b;

		// The current range is restored before the current lower range, because
		// 'setCurrentLowerRange' clamps to the current range. An adjuster connected to -1 restores
		// every range.
		if (!b)
		{
			rangeIndex = rangeAdjusted[rangeIndex];
			if (rangeIndex == -1)
			{
				for (int i=0; i<rangeOn.length; i++)
				{
					setCurrentRange( i, getRange( i ) );
					setCurrentLowerRange( i, getLowerRange( i ) );
				}
			}
			else
			{
				setCurrentRange( rangeIndex, getRange( rangeIndex ) );
				setCurrentLowerRange( rangeIndex, getLowerRange( rangeIndex ) );
			}
		}
	}

	/**
	* Returns true if the range adjuster is on, and false, otherwise. 
	*/
	public boolean isRangeAdjusterOn( int rangeIndex )
	{
		rangeIndex = Math.min( rangeAdjusterOn.length-1, Math.max( 0, rangeIndex ) );
		return rangeAdjusterOn[rangeIndex];
	}      	

	/**
	* Sets the position of the range adjuster. The value is limited to 0 or 1.
	*/
	public void setRangeAdjusterPosition( int rangeAdjusterPosition )
	{
		this.rangeAdjusterPosition = Math.min( 1, Math.max( 0, rangeAdjusterPosition ) );
	}      	

	/**
	* Returns the position of the range adjuster.
	*/
	public int getRangeAdjusterPosition()
	{
		return rangeAdjusterPosition;
	}      	

	// With at most two ranges the primary range follows the range adjuster position.
	int getEffectiveRangePosition( int rangeIndex )
	{
		if (rangeOn.length <= 2 && rangeIndex == 0)
			return rangeAdjusterPosition;
		else
			return rangePositions[rangeIndex];
	}

	/**
	* Use this to set the range that will be connected to the range adjuster. Set to '-1'
	* to connect them to all ranges.
	*/
	public void setRangeAdjusted( int adjusted, int connectedTo )
	{
		adjusted = Math.min( rangeAdjusterOn.length-1, Math.max( -1, adjusted ) );
		connectedTo = Math.min( rangeAdjusterOn.length-1, Math.max( -1, connectedTo ) );
		if (adjusted == -1)
			for (int i=0; i<rangeAdjusted.length; i++)
				rangeAdjusted[i] = connectedTo;
		else
			rangeAdjusted[adjusted] = connectedTo;
	}      	

	/**
	* Returns the range that is connect to the range adjuster.
	*/
	public int getRangeAdjusted( int rangeIndex )
	{
		rangeIndex = Math.min( rangeAdjusterOn.length-1, Math.max( 0, rangeIndex ) );
		return rangeAdjusted[rangeIndex];
	}      	

	/**
	* Turns the sample scroller on or off.
	*/
	public void setSampleScrollerOn( boolean b )
	{
		if (b != sampleScrollerOn)
			sampleScrollerOn = b;
	}

	/**
	* Returns true if the sample scroller is on, and false, otherwise.
	*/
	public boolean isSampleScrollerOn()
	{
		return (sampleScrollerOn);
	}      	

	/**
	* If set, the current is scrolled from right to left. Otherwise it is scrolled
	* from left to right. By default, this value is 'false'.
	*/
	public void setRightToLeftScrollingOn( boolean b )
	{
		rightToLeftScrollingOn = b;
	}

	/**
	* Returns true if the current values are shown from right to left, and false, otherwise.
	*/
	public boolean isRightToLeftScrollingOn()
	{
		return rightToLeftScrollingOn;
	}      	

	/** 
	* <p>Sets grid alignment as one of:
	*  <ul>
	*     <li>HORIZONTAL
	*     <li>VERTICAL
	*  </ul>
	* <p>Default is VERTICAL.
	*/  
	public void setGridAlignment( int gridAlignment ) 
	{
		if (gridAlignment != this.gridAlignment)
		{  
			if (!(gridAlignment == Grid.VERTICAL || gridAlignment == Grid.HORIZONTAL ))
				throw new IllegalArgumentException( "Alignment must be HORIZONTAL or VERTICAL" );
			this.gridAlignment = gridAlignment;
		}
	}      	

	/** 
	* Returns grid alignment as one of:
	*  <ul>
	*     <li>HORIZONTAL
	*     <li>VERTICAL
	*  </ul>
	*/  
	public int getGridAlignment()
	{
		return gridAlignment;
	}

	/**
	* Use this method to override the graph insets. Set a
	* value to -1 to have it calculated automatically.
	*/
	public void setGraphInsets( int top, int left, int bottom, int right )
	{
		graphInsets.top = top;
		graphInsets.left = left;
		graphInsets.bottom = bottom;
		graphInsets.right = right;
	}      	

	/**
	* Returns the graph insets. If the insets are '-1', then the insets are not
	* fixed.
	*/
	public Insets getGraphInsets()
	{
		// The live Insets object is returned, so changing it changes the chart's insets directly.
		if (graphInsets != null)
			return graphInsets;
		else
			return new Insets( -1, -1, -1, -1 );
	}      	

	/**
	* Turns the grid adjustment with the specified id on or off.
	*/
	public void setGridAdjustmentOn( int id, boolean b )
	{
		if (id >=0 && id < gridAdjustmentOn.length)
			gridAdjustmentOn[id] = b;
	}

	/**
	* Returns true if the grid adjustment is on, and false, otherwise. 
	*/
	public boolean isGridAdjustmentOn( int id )
	{
		if (id >=0 && id < gridAdjustmentOn.length)
			return gridAdjustmentOn[id];
		else
			return false;
	}      	

	/**
	* Sets a NumberFormat object for formatting the range values.
	* @param rangeIndex Index of the range for which the number format will be used for.
	*/
	public void setRangeFormatter( int rangeIndex, NumberFormat formatter )
	{
		// The arrays are grown first so that the index is valid.
		growArrays( rangeOn.length, rangeIndex+1 );
		this.rangeFormatters[rangeIndex] = formatter;
	}      	

	/**
	* Returns the NumberFormat object previously set. 
	* @see #setRangeFormatter
	*/
	public NumberFormat getRangeFormatter( int rangeIndex )
	{
		if (rangeIndex >= 0 && rangeIndex < rangeFormatters.length)
			return rangeFormatters[rangeIndex];
		return null;
	}      	

	/**
	* Formats a range number according to the specified NumberFormat.
	* @return Formatted value, or 'null', if the number cannot be 
	* formatted, of if no number format was set by calling 'setRangeFormatter()'. 
	*/
	public String formatRangeNumber( int rangeIndex, double value )
	{
		NumberFormat formatter = getRangeFormatter( rangeIndex );
		// A null return means no formatter is set for this index, including indices outside the
		// array.
		int decimals = value == 0 ? 0 : getRangeDecimalCount( rangeIndex );
		if (formatter != null)
		{
			// The fraction digits are written into the stored formatter itself on every call. Zero
			// is always formatted without decimals.
			formatter.setMaximumFractionDigits( decimals );
			formatter.setMinimumFractionDigits( decimals );
			StringBuffer sb = formatter.format( value, new StringBuffer(), new FieldPosition( NumberFormat.FRACTION_FIELD ) );
			if (sb != null)
				return sb.toString();
		}
		return null;
	}      	

	/*-------------------------------------------------------------------------
	 * Private grid methods.
	 *-------------------------------------------------------------------------*/

	// Enlarges all per-range arrays to 'newSize', filling new entries with defaults.
	private void growArrays( int oldSize, int newSize )
	{

		if (newSize > oldSize)
		{

			// Range.

			boolean[] b = new boolean[newSize];
			System.arraycopy( rangeOn, 0, b, 0, rangeOn.length );
			rangeOn = b;

			int[] i = new int[newSize];
			System.arraycopy( rangePositions, 0, i, 0, rangePositions.length );
			rangePositions = i;
			// Going from one range to more puts the second range at position 1, the other side
			// from the primary range's default of 0.
			if (oldSize == 1)
				rangePositions[1] = 1;

			double[] d = new double[newSize];
			System.arraycopy( ranges, 0, d, 0, ranges.length );
			// New ranges default to 0..100, matching the constructor's primary range.
			for (int i1=ranges.length; i1<d.length; i1++)
				d[i1] = 100.0;
			ranges = d;

			d = new double[newSize];
			System.arraycopy( lowerRanges, 0, d, 0, lowerRanges.length );
			lowerRanges = d;

			d = new double[newSize];
			System.arraycopy( currentRanges, 0, d, 0, currentRanges.length );
			for (int i1=currentRanges.length; i1<d.length; i1++)
				d[i1] = 100.0;
			currentRanges = d;

			d = new double[newSize];
			System.arraycopy( currentLowerRanges, 0, d, 0, currentLowerRanges.length );
			currentLowerRanges = d;

			d = new double[newSize];
			System.arraycopy( rangeIntervals, 0, d, 0, rangeIntervals.length );
			rangeIntervals = d;

			i = new int[newSize];
			System.arraycopy( rangeDecimalCounts, 0, i, 0, rangeDecimalCounts.length );
			rangeDecimalCounts = i;

			b = new boolean[newSize];
			System.arraycopy( rangeAdjusterOn, 0, b, 0, rangeAdjusterOn.length );
			rangeAdjusterOn = b;

			i = new int[newSize];
			System.arraycopy( rangeAdjusted, 0, i, 0, rangeAdjusted.length );
			// Each new range starts connected to itself in the range adjuster.
			for (int i1=rangeAdjusted.length; i1<i.length; i1++)
				i[i1] = i1;
			rangeAdjusted = i;

			Color[] c = new Color[newSize];
			System.arraycopy( rangeColors, 0, c, 0, rangeColors.length );
			rangeColors = c;

			b = new boolean[newSize];
			System.arraycopy( rangeLabelsOn, 0, b, 0, rangeLabelsOn.length );
			// Range labels default to on for new ranges.
			for (int i1=rangeLabelsOn.length; i1<b.length; i1++)
				b[i1] = true;
			rangeLabelsOn = b;

			// Number formatting.

			NumberFormat[] nf = new NumberFormat[newSize];
			System.arraycopy( rangeFormatters, 0, nf, 0, rangeFormatters.length );
			rangeFormatters = nf;

		}

	}      	

	// Maps a value of the given range to a pixel position inside 'rect':
	// first the position of zero, then the value's offset from it.
	int valueToPixel( int rangeIndex, double value, Rectangle rect )
	{

		rangeIndex = Math.min( ranges.length-1, Math.max( 0, rangeIndex ) );

		int offset = 0;
        int x2;
        // The vertical axis grows upwards, so values are subtracted from the zero line. The
        // horizontal axis grows to the right, so its zero line is measured back from the right
        // edge.
        if (gridAlignment == Grid.VERTICAL)
		{
			if (currentRanges[rangeIndex]-currentLowerRanges[rangeIndex] != 0)
				offset = (int) (rect.height*(currentRanges[rangeIndex]/(currentRanges[rangeIndex]-currentLowerRanges[rangeIndex])));
			x2 = rect.y+offset;
		}
		else
		{
			if (currentRanges[rangeIndex]-currentLowerRanges[rangeIndex] != 0)
				offset = (int) (rect.width*(currentRanges[rangeIndex]/(currentRanges[rangeIndex]-currentLowerRanges[rangeIndex])));
			x2 = rect.x+rect.width-offset;
		}

		int y=0;
		if (currentRanges[rangeIndex]-currentLowerRanges[rangeIndex] != 0)
		{
			if (gridAlignment == Grid.VERTICAL)
				y = (int) (x2-(rect.height*(value/(currentRanges[rangeIndex]-currentLowerRanges[rangeIndex]))));
			else
				y = (int) (x2+(rect.width*(value/(currentRanges[rangeIndex]-currentLowerRanges[rangeIndex]))));

		}

		return y;

	}      	

}
