package com.bridalix.chart;

import java.awt.Color;

/**
 * Holds legend settings. Per-item colors and images live in arrays that grow on first use of a
 * higher index.
 */
public class Legend {


    /** The legend labels */
    private String[] legendLabels;

    /** The label position constants */
    public final static int LEFT = 0;
    public final static int RIGHT = 1;
    public final static int TOP = 2;
    public final static int BOTTOM = 3;

    /** The position of the label box */
    private int legendPosition = RIGHT;

    /** The number of columns in the label box */
    private int legendColumns;

    /** Describes if the legend direction is reversed */
    private boolean legendReverseOn;

    /** Describes if the legend is turned on */
    private boolean legendOn;

    /** The legend label colors */
    private Color[] legendColors;

    /** The label text colors */
    private Color[] labelColors;

    /** The label image locations */
    private String[] legendImages;


    /**
     * Sets the array of labels used in the legend.
     *
     * @param labels The array of legend labels.
     */
    public void setLegendLabels(String[] labels)
    {
        // Stores the caller's array reference, so later changes to that array show up here.
        legendLabels = labels;
    }


    /**
     * Returns the array of labels used in the legend.
     * It is not a copy so be careful if you want to modify it.
     *
     * @return The array of legend labels.
     */
    public String[] getLegendLabels()
    {
        return legendLabels;
    }


    /**
     * Sets the label position. The default is to place the label box to right.
     *
     * @param position The label position, must be one of TOP, BOTTOM, LEFT, or RIGHT
     */
    public void setLegendPosition(int position)
    {
        if (position != legendPosition)
        {
            // Validation runs only when the value changes. The stored value is always one of the
            // four constants, so passing the current value needs no check.
            if (position != TOP && position != BOTTOM && position != LEFT && position != RIGHT)
                throw new IllegalArgumentException("Should be TOP, BOTTOM, LEFT, or RIGHT");

            legendPosition = position;
        }
    }


    /**
     * Gets the label position.
     *
     * @return The label position, one of TOP, BOTTOM, LEFT, or RIGHT
     */
    public int getLegendPosition()
    {
        return legendPosition;
    }


    /**
     * Sets the number of columns in the legend box. Negative values become 0.
     *
     * @param columns The number of columns.
     */
    public void setLegendColumns(int columns)
    {
        // Clamps negatives. For example, -2 stores 0.
        legendColumns = Math.max(0, columns);
    }


    /**
     * Returns the number of columns in the legend box.
     *
     * @return The number of columns.
     */
    public int getLegendColumns()
    {
        return legendColumns;
    }


    /**
     * Turns on or off the reverse policy in the legend box.
     *
     * @param flag true to turn on reverse policy, false otherwise.
     */
    public void setLegendReverseOn(boolean flag)
    {
        if (flag != legendReverseOn)
        {
            legendReverseOn = flag;
        }
    }


    /**
     * Returns if the reverse policy in the legend box is on or not.
     *
     * @return true If the policy is on, false otherwise.
     */
    public boolean isLegendReverseOn()
    {
        return legendReverseOn;
    }


    /**
     * Sets the legend to on or off depending on the given flag.
     *
     * @param flag true to turn on the legend, false otherwise.
     */
    public void setLegendOn(boolean flag)
    {
        if (flag != legendOn)
        {
            legendOn = flag;
        }
    }


    /**
     * Returns true if the legend is on or false if the legend is to be off.
     *
     * @return true if the legend is to be on, false otherwise.
     */
    public boolean isLegendOn()
    {
        return legendOn;
    }


    /**
     * Specifies the colors to be associated with the labels used in the
     * legend. A null value is allowed for the array.
     *
     * @param colors the array of colors.
     */
    public void setLegendColors(Color[] colors)
    {
        // Null clears all per-item colors. getLegendColor then returns null for every index.
        legendColors = colors;
    }


    /**
     * Returns the array of legend colors. May be null.
     *
     * @return The array of legend colors or null if not set.
     */
    public Color[] getLegendColors()
    {
        return legendColors;
    }


    /**
     * Sets the legend item color.
     *
     * @param index The legend index.
     * @param color The legend item color.
     */
    public void setLegendColor(int index, Color color)
    {
        if (legendColors == null)
        {
            // The first call allocates just enough slots for this index, so the growth check below
            // is then false.
            legendColors = new Color[index + 1];
        }

        // Grows the array to exactly index + 1 slots and keeps earlier entries. For example,
        // length 3 and index 5 give length 6, with slots 3 and 4 left null.
        if (index >= legendColors.length)
        {
            Color[] temp = new Color[index + 1];
            System.arraycopy(legendColors, 0, temp, 0, legendColors.length);
            legendColors = temp;
        }

        legendColors[index] = color;
    }


    /**
     * Returns the legend item color or null if not set.
     *
     * @param index The legend item index.
     * @return The legend item color or null if not set.
     */
    public Color getLegendColor(int index)
    {
        // A missing array, an out-of-range index and an unset slot all give null rather than an
        // exception.
        return (legendColors != null && index >= 0 && index < legendColors.length && legendColors[index] != null) ? legendColors[index] : null;
    }


    /**
     * Sets the legend item text color.
     *
     * @param index The legend index.
     * @param color The legend item text color.
     */
    public void setLabelColor(int index, Color color)
    {
        if (labelColors == null)
        {
            labelColors = new Color[index + 1];
        }

        if (index >= labelColors.length)
        {
            Color[] temp = new Color[index + 1];
            System.arraycopy(labelColors, 0, temp, 0, labelColors.length);
            labelColors = temp;
        }

        labelColors[index] = color;
    }


    /**
     * Returns the legend item text color or null if not set.
     *
     * @param index The legend item index.
     * @return The legend item text color or null if not set.
     */
    public Color getLabelColor(int index)
    {
        return (labelColors != null && index >= 0 && index < labelColors.length && labelColors[index] != null) ? labelColors[index] : null;
    }


    /**
     * Sets the legend item image. Indexes outside 0 to 999 are ignored.
     *
     * @param index The legend index.
     * @param imageLoc The image location.
     */
    public void setLegendImage(int index, String imageLoc)
    {
        // Bounding the index caps the array at 1000 entries. Out-of-range calls change nothing and
        // report nothing.
        if (index < 0 || index >= 1000)
        {
            return;
        }

        if (legendImages == null)
        {
            legendImages = new String[index + 1];
        }

        // Same on-demand growth as the color arrays. Existing locations are copied and new gaps
        // stay null.
        if (index >= legendImages.length)
        {
            String[] temp = new String[index + 1];
            System.arraycopy(legendImages, 0, temp, 0, legendImages.length);
            legendImages = temp;
        }

        legendImages[index] = imageLoc;
    }


    /**
     * Returns the legend item image location.
     *
     * @param index The legend item index.
     * @return The legend item image location or null if not set.
     */
    public String getLegendImage(int index)
    {
        // Unlike the color getters, this does not test the element itself. An unset slot inside
        // the array is already null, so the result is the same.
        return (legendImages != null && index >= 0 && index < legendImages.length) ? legendImages[index] : null;
    }
}
