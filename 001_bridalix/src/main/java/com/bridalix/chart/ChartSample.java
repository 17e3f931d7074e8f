package com.bridalix.chart;

import java.awt.Color;
import java.io.Serializable;

/**
 * This class contains a single chart sample value along with associated data
 * such as label and selection information.
 */
public class ChartSample  implements Serializable {

	/** The value of the sample expressed as a double. */
	protected Double value;

	/** The optional label for the sample. */
	protected String label;

	/**
	 * The optional label color for this sample.
	 */
	Color labelColor;


	/**
     * Constructs an empty sample.
	 */
	public ChartSample(int index) {
		// No value is set, so hasValue is false.
		this.index = index;
	}


	/**
	 * Constructs a ChartSample with specified value.
	 */
	public ChartSample(int index, double value) {
		this.index = index;
		this.value = new Double(value);
	}

	/**
	 * Constructs a ChartSample with all parameters.
	 */
	public ChartSample(int index, double value, String label, Object key) {
		this.index = index;
		this.value = new Double(value);
		this.label = label;
		this.key = key;
	}

	/**
	 * Modifies the ChartSample parameters.
	 */
	public void set(double value, String label, Object key) {
		this.value = new Double(value);
		this.label = label;
		this.key = key;
	}

	/**
	 * Sets the value for this sample.
	 * @param value if <code>value</code> is NaN the sample's value
	 *	      becomes undefined.
	 */
	public void setValue(double value) {
		// NaN is stored as is: hasValue then returns false and getFloatValue returns NaN.
		this.value = new Double(value);
	}

	/**
	 * Returns the value of this sample cast as a long.
	 */
	public long getValue() {
		// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. A missing value gives 0, as does
		// NaN.
		if (value != null)
			return value.longValue();
		return 0;
	}

	/**
     * Returns the value of this sample as a double
	 * floating point value.
	 */
	public double getFloatValue() {
		if (value != null)
			return value.doubleValue();
		// Unlike getValue, a missing value is distinct from zero here.
		return Double.NaN;
	}

	/**
	 * Returns true if this sample contains a valid value.
	 */
	public boolean hasValue() {
		// Both a cleared value and NaN count as no value.
		if (value == null)
			return false;
		return !value.isNaN();
	}

	/**
	 * Removes the value from the sample.
	 */
	public void clearValue() {
		this.value = null;
	}

	/**
	 * Sets the label for this sample.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the label text for this sample.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the color to use when rendering the label for this sample.
	 */
	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * Sets the sample index this sample belongs to.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the index of this sample.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the series this sample belongs to.
	 */
	public void setSeries(int series) {
		this.series = series;
	}

	/**
	 * Returns the series number this sample belongs to.
	 */
	public int getSeries() {
		return series;
	}

	/**
	 * Returns the key object for this sample.
	 */
	public Object getKey() {
		return key;
	}

	/**
	 * Sets the sample's selected state to specified value.
	 */
	public boolean setSelection(boolean flag) {
		// Returns the new state.
		selected = flag;

		return selected;
	}

	/**
	 * Returns true if this sample is currently selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Toggles this sample's selection state.
	 * @return True if the sample is selected.
	 */
	public boolean toggleSelection() {
		selected = !selected;

		return selected;
	}

	/**
	 * Returns a String representation of this sample.
	 */
	public String toString() {
		// The format is "series:index label value", such as "1:3 Sales 42.0". A missing label
		// prints as "null", and a missing value prints the label only, or "null 0" when both are
		// missing.
		if (label != null && value != null)
			return series + ":" + index + " " + label + " " + value.doubleValue();
		else if (value != null)
			return series + ":" + index + " " + "null " + value.doubleValue();
		else if (label != null)
			return series + ":" + index + " " + label;
		else
			return series + ":" + index + " " + "null 0";
	}

	/**
	 * Formats a value with the given number of decimals, rounded half up, without grouping,
	 * so that the text parses back as a double.
	 */
	public static String formatNumber(double value, int decimals) {
		return java.math.BigDecimal.valueOf(value).setScale(Math.max(decimals, 0),
				java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static final Color defaultColor = Color.black;

	/**
	 * Stays 0 until setSeries is called, since no constructor sets it.
	 */
	private int series;	// the series number this sample belongs to
	private int index;	// the index for this sample (0 = first)

	Object key;
	private boolean selected;	// true if this sample is currently selected
}
