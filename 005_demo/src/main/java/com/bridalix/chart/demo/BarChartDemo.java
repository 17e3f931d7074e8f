/*
 * Builds an interactive panel that shows one BarChart seeded with five labeled values. Beside the
 * chart sits a two-column grid of fields, checkboxes and choices that change the chart's title,
 * range, decimals, colors, labels, legend and layout. One inner EventHandler listens to every
 * control and to the chart itself: item events go through itemStateChanged, and Enter in a field
 * or the Print button go through actionPerformed. Each handler finds the event source by identity
 * and calls the matching chart setter. The chart's selection events store the picked sample in
 * selectedBar, and the bar value, bar label and multicolor color edits act on that sample.
 */
package com.bridalix.chart.demo;

import com.bridalix.chart.BarChart;
import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.NonFlickerPanel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This is a demonstration of the BarChart class.
 */

public class BarChartDemo extends Applet {

    /**
     * These strings are both the item text shown in the legend position choice and what
     * itemStateChanged compares the selection against, so the two must stay identical or that
     * position is ignored.
     */
    static final String LEFT = "Left";
    static final String RIGHT = "Right";
    static final String TOP = "Top";
    static final String BOTTOM = "Bottom";

    /**
     * Same role for the bar alignment choice: shown as items and compared on selection.
     */
    static final String VERTICAL = "Vertical";
    static final String HORIZONTAL = "Horizontal";

    BarChart chart;
    /**
     * Holds the sample last selected on the chart, or null before any selection and after a
     * deselect event; while null, Enter in the bar value or bar label field does nothing, and with
     * multicolor on so does a color pick.
     */
    ChartSample selectedBar;
    /**
     * Only the Print action reads this; when it is not set, Print uses the frame that holds the
     * applet.
     */
    Frame parentFrame;

    /**
     * Decimal counts last accepted from the Value decimals and Range decimals fields; both start
     * at 0 to match the "0" those fields show, and they format the numbers written back into the
     * value and range fields.
     */
    int sampleDecimalCount;
    int rangeDecimalCount;

    TextField titleField;
    TextField valueField;
    TextField upperRangeField, lowerRangeField;
    TextField rangeDecimalField;
    TextField decimalField;
    TextField barLabelField;

    Checkbox titleCheck;
    Checkbox multiColorCheck;
    Checkbox legendCheck;
    Checkbox valueLinesCheck;
    Checkbox look3dCheck;
    Checkbox valueLabelsCheck;
    Checkbox barLabelsCheck;
    Checkbox frameCheck;

    Choice barAlignmentChoice;
    Choice legendPositionChoice;
    Choice colorChoice;

    Button printButton;


    /**
     * Runs the demo outside a browser: it gives the demo a frame to print through, builds the
     * controls with init, then shows the frame at a fixed 620 by 460 size.
     */
    public static void main(String[] args) {
        Frame frame = new Frame();
        frame.setBackground(Color.lightGray);

        BarChartDemo demo = new BarChartDemo();

        demo.setParentFrame(frame);
        demo.init();

        frame.add("Center", demo);
        frame.setSize(620, 460);

        frame.show();
    }


    public void setParentFrame(Frame parentFrame) {
        this.parentFrame = parentFrame;
    }


    public void init() {
        setBackground(Color.lightGray);
        setLayout(new BorderLayout(10, 10));

        chart = new BarChart(5, 1000.0);

        double[] values = {100, 300, 500, 700, 900};
        String[] labels = {"1995", "1996", "1997", "1998", "1999"};

        chart.setTitle("Bar Graph");
        // The values go into series index 0, the same index the range, value and decimal handlers
        // below pass to the chart.
        chart.setSampleValues(0, values);
        chart.setSampleLabels(labels);

        // The title field starts from the chart's own title, so the two agree before any edit.
        titleField = new TextField(chart.getTitle());
        titleCheck = new Checkbox();

        // The range is cut to a long, so this field starts with whole-number text.
        upperRangeField = new TextField((long) chart.getRange(0) + "");
        lowerRangeField = new TextField((long) chart.getLowerRange(0) + "");
        rangeDecimalField = new TextField("0");

        decimalField = new TextField("0");

        // The bar value and bar label fields stay empty until a bar is selected on the chart,
        // which fills them.
        valueField = new TextField();
        barLabelField = new TextField();
        multiColorCheck = new Checkbox();
        legendCheck = new Checkbox();
        valueLinesCheck = new Checkbox();
        look3dCheck = new Checkbox();
        valueLabelsCheck = new Checkbox();
        barLabelsCheck = new Checkbox();
        frameCheck = new Checkbox();

        legendPositionChoice = new Choice();
        legendPositionChoice.add(RIGHT);
        legendPositionChoice.add(LEFT);
        legendPositionChoice.add(TOP);
        legendPositionChoice.add(BOTTOM);
        legendPositionChoice.select(RIGHT);

        barAlignmentChoice = new Choice();
        barAlignmentChoice.add(VERTICAL);
        barAlignmentChoice.add(HORIZONTAL);

        colorChoice = new Choice();
        colorChoice.add("black");
        colorChoice.add("blue");
        colorChoice.add("cyan");
        colorChoice.add("darkGray");
        colorChoice.add("gray");
        colorChoice.add("green");
        colorChoice.add("lightGray");
        colorChoice.add("magenta");
        colorChoice.add("orange");
        colorChoice.add("pink");
        colorChoice.add("red");
        colorChoice.add("white");
        colorChoice.add("yellow");
        // Item names must match the strings itemStateChanged maps to Color constants; selecting
        // red here from code fires no item event, so nothing is applied to the chart until the
        // user picks a color.
        colorChoice.select("red");


        printButton = new Button("Print");

        // Create controls panel
        Container controls = new Panel();
        // Zero rows with two columns lets the grid grow one row per label and control pair, so
        // every add below must come in pairs to keep each label beside its control.
        controls.setLayout(new GridLayout(0, 2, 5, 0));

        controls.add(new Label("Title on", Label.RIGHT));
        controls.add(titleCheck);
        controls.add(new Label("Title", Label.RIGHT));
        controls.add(titleField);

        controls.add(new Label("Upper range", Label.RIGHT));
        controls.add(upperRangeField);
        controls.add(new Label("Lower range", Label.RIGHT));
        controls.add(lowerRangeField);
        controls.add(new Label("Range decimals", Label.RIGHT));
        controls.add(rangeDecimalField);
        controls.add(new Label("Bar value", Label.RIGHT));
        controls.add(valueField);
        controls.add(new Label("Bar labels", Label.RIGHT));
        controls.add(barLabelsCheck);
        controls.add(new Label("Bar label", Label.RIGHT));
        controls.add(barLabelField);
        controls.add(new Label("Value decimals", Label.RIGHT));
        controls.add(decimalField);

        controls.add(new Label("Bar color", Label.RIGHT));
        controls.add(colorChoice);
        controls.add(new Label("Bar alignment", Label.RIGHT));
        controls.add(barAlignmentChoice);

        controls.add(new Label("Legend on", Label.RIGHT));
        controls.add(legendCheck);
        controls.add(new Label("Legend position", Label.RIGHT));
        controls.add(legendPositionChoice);
        controls.add(new Label("Multicolor", Label.RIGHT));
        controls.add(multiColorCheck);
        controls.add(new Label("Value lines", Label.RIGHT));
        controls.add(valueLinesCheck);
        controls.add(new Label("Value labels", Label.RIGHT));
        controls.add(valueLabelsCheck);
        controls.add(new Label("Frame", Label.RIGHT));
        controls.add(frameCheck);
        controls.add(new Label("3D look", Label.RIGHT));
        controls.add(look3dCheck);
        // An empty panel fills the left cell so the Print button lands in the right column.
        controls.add(new Panel());
        controls.add(printButton);

        // Register listeners
        EventHandler eh = new EventHandler();
        titleField.addActionListener(eh);
        upperRangeField.addActionListener(eh);
        lowerRangeField.addActionListener(eh);
        rangeDecimalField.addActionListener(eh);
        decimalField.addActionListener(eh);
        valueField.addActionListener(eh);
        barLabelField.addActionListener(eh);
        chart.addItemListener(eh);

        titleCheck.addItemListener(eh);
        multiColorCheck.addItemListener(eh);
        legendCheck.addItemListener(eh);
        valueLinesCheck.addItemListener(eh);
        look3dCheck.addItemListener(eh);
        valueLabelsCheck.addItemListener(eh);
        barLabelsCheck.addItemListener(eh);
        colorChoice.addItemListener(eh);
        printButton.addActionListener(eh);
        legendPositionChoice.addItemListener(eh);
        barAlignmentChoice.addItemListener(eh);
        frameCheck.addItemListener(eh);

        // Create chart panel
        Container chartPanel = new NonFlickerPanel(new BorderLayout());
        chartPanel.add("Center", chart);

        // The chart, inside its own panel, fills the center and the controls take the east side.
        add("Center", chartPanel);
        add("East", controls);
    }


    class EventHandler implements ItemListener, ActionListener {

        EventHandler() {}


        /**
         * Each test below compares the event source by identity against a field, so a new control
         * needs both a registration in init and a branch here; the tests are separate rather than
         * chained, but only one can match a given source.
         */
        public void itemStateChanged(ItemEvent ie) {
            Object item = ie.getSource();

            if (item instanceof Checkbox) {

                // The box's state after the click is passed straight to the chart setter.
                boolean checked = ((Checkbox) item).getState();

                if (item == titleCheck) {
                    chart.setTitleOn(checked);
                } else if (item == multiColorCheck) {
                    chart.setMultiColorOn(checked);
                } else if (item == legendCheck) {
                    chart.setLegendOn(checked);
                } else if (item == valueLinesCheck) {
                    chart.setValueLinesOn(checked);
                } else if (item == look3dCheck) {
                    chart.set3DModeOn(checked);
                } else if (item == valueLabelsCheck) {
                    chart.setValueLabelsOn(checked);
                } else if (item == barLabelsCheck) {
                    chart.setBarLabelsOn(checked);
                } else if (item == frameCheck) {
                    chart.setFrameOn(checked);
                }
            }

            // The selected text is mapped to a Chart constant; text that matches none of the four
            // leaves the legend where it was.
            if (item == legendPositionChoice) {
                String selectedString = ((Choice) item).getSelectedItem();

                if (selectedString.equals(LEFT)) {
                    chart.setLegendPosition(Chart.LEFT);
                } else if (selectedString.equals(RIGHT)) {
                    chart.setLegendPosition(Chart.RIGHT);
                } else if (selectedString.equals(TOP)) {
                    chart.setLegendPosition(Chart.TOP);
                } else if (selectedString.equals(BOTTOM)) {
                    chart.setLegendPosition(Chart.BOTTOM);
                }
            }

            if (item == barAlignmentChoice) {
                String selectedString = ((Choice) item).getSelectedItem();

                if (selectedString.equals(VERTICAL)) {
                    chart.setBarAlignment(Chart.VERTICAL);
                } else if (selectedString.equals(HORIZONTAL)) {
                    chart.setBarAlignment(Chart.HORIZONTAL);
                }
            }

            if (item == colorChoice) {
                // The name is turned into one of the AWT Color constants listed in init.
                String selectedString = ((Choice) item).getSelectedItem();
                Color defaultColor = null;

                if (selectedString.equals("black")) {
                    defaultColor = Color.black;
                } else if (selectedString.equals("blue")) {
                    defaultColor = Color.blue;
                } else if (selectedString.equals("cyan")) {
                    defaultColor = Color.cyan;
                } else if (selectedString.equals("darkGray")) {
                    defaultColor = Color.darkGray;
                } else if (selectedString.equals("gray")) {
                    defaultColor = Color.gray;
                } else if (selectedString.equals("green")) {
                    defaultColor = Color.green;
                } else if (selectedString.equals("lightGray")) {
                    defaultColor = Color.lightGray;
                } else if (selectedString.equals("magenta")) {
                    defaultColor = Color.magenta;
                } else if (selectedString.equals("orange")) {
                    defaultColor = Color.orange;
                } else if (selectedString.equals("pink")) {
                    defaultColor = Color.pink;
                } else if (selectedString.equals("red")) {
                    defaultColor = Color.red;
                } else if (selectedString.equals("white")) {
                    defaultColor = Color.white;
                } else if (selectedString.equals("yellow")) {
                    defaultColor = Color.yellow;
                }

                // With multicolor on, only the selected bar is recolored: if the selected sample
                // reports index 2, only that bar's color changes, and with no selection nothing
                // changes; with multicolor off the color goes to index 0.
                if (chart.isMultiColorOn()) {
                    if (selectedBar != null) {
                        chart.setSampleColor(selectedBar.getIndex(),
                                defaultColor);
                    }
                } else {
                    chart.setSampleColor(0, defaultColor);
                }
            }

            // The chart reports selection changes with the ChartSample as the item; a selection
            // fills the value field, formatted with the current value decimal count, and the label
            // field, and keeps the sample, while a deselection clears selectedBar but leaves the
            // fields' text in place.
            if (item == chart) {
                switch (ie.getStateChange()) {
                    case ItemEvent.SELECTED:
                        ChartSample sample = (ChartSample) ie.getItem();
                        String valueText =
                                ChartSample.formatNumber(sample.getFloatValue(),
                                        sampleDecimalCount);

                        String barLabelText = sample.getLabel();

                        valueField.setText(valueText);
                        barLabelField.setText(barLabelText);

                        selectedBar = sample;
                        break;
                    case ItemEvent.DESELECTED:
                        selectedBar = null;
                        break;
                }
            }
        }


        /**
         * For a TextField the action command is the field's text when Enter is pressed, so
         * actionText is the new value to apply; for the Print button it is the label and goes
         * unused.
         */
        public void actionPerformed(ActionEvent e) {
            Object item = e.getSource();
            String actionText = e.getActionCommand();

            if (item == titleField) {
                chart.setTitle(actionText);
            }
            if (item == upperRangeField) {
                // The old range is saved so that text which does not parse, such as "abc",
                // restores it; the field still shows the bad text.
                double oldRange = chart.getRange(0);

                try {
                    double newRange = (new Double(actionText)).doubleValue();
                    chart.setRange(0, newRange);
                } catch (NumberFormatException ne) {
                    chart.setRange(0, oldRange);
                }
            }
            // A lower range that fails to parse is ignored, and the chart keeps its previous lower
            // range.
            if (item == lowerRangeField) {
                try {
                    double newRange = (new Double(actionText)).doubleValue();
                    chart.setLowerRange(0, newRange);
                } catch (NumberFormatException ne) {
                }
            }
            // Edits apply only while a bar is selected; the sample's value is read before the
            // parse so that bad text writes the old value back, and the chart is repainted in
            // either case.
            if ((item == valueField) && (selectedBar != null)) {
                double oldValue = selectedBar.getFloatValue();
                int index = selectedBar.getIndex();

                try {
                    double value = (new Double(actionText)).doubleValue();
                    chart.setSampleValue(0, index, value);
                } catch (NumberFormatException ne) {
                    chart.setSampleValue(0, index, oldValue);
                }

                chart.repaint();
            }
            if ((item == barLabelField) && (selectedBar != null)) {
                // The new label goes to the selected sample's index.
                chart.setSampleLabel(selectedBar.getIndex(), actionText);
            }
            if (item == printButton) {
                Graphics pg;

                // Without a frame set through setParentFrame, the applet's containers are walked
                // upward until one is a Frame, which serves as the owner of the print dialog.
                Frame frame = parentFrame;
                if (frame == null) {
                    Container c = BarChartDemo.this.getParent();
                    while (c != null && !(c instanceof Frame)) {
                        c = c.getParent();
                    }
                    frame = (Frame) c;
                }

                PrintJob printJob = frame.getToolkit().getPrintJob(
                        frame, "ChartPrinting", null);

                // The print job is null when the user cancels the dialog; otherwise the chart
                // draws itself onto the page graphics, which are disposed before end() finishes
                // the job.
                if (printJob != null) {
                    pg = printJob.getGraphics();

                    if (pg != null) {
                        chart.print(pg);
                        pg.dispose();
                    }
                    printJob.end();
                } else {
                    System.out.println("No print job");
                }
            }
            // A whole number, for example 2, goes to series 0 and to sampleDecimalCount, and the
            // selected bar's value is then rewritten with two decimals so the field matches the
            // chart; with no selection the field is cleared. Text that is not an integer changes
            // nothing.
            if (item == decimalField) {
                try {
                    int decimalCount = Integer.parseInt(actionText);
                    chart.setSampleDecimalCount(0, decimalCount);
                    sampleDecimalCount = decimalCount;

                    if (selectedBar != null) {
                        actionText = ChartSample.formatNumber(selectedBar.getFloatValue(),
                                sampleDecimalCount);
                        valueField.setText(actionText);
                    } else {
                        valueField.setText("");
                    }
                } catch (NumberFormatException ne) {
                }
            }
            // Same pattern for range decimals: once a count such as 1 is accepted, both range
            // fields are rewritten from the chart's current ranges with one decimal, replacing the
            // whole-number text set in init.
            if (item == rangeDecimalField) {
                try {
                    int decimalCount = Integer.parseInt(actionText);
                    chart.setRangeDecimalCount(0, decimalCount);
                    rangeDecimalCount = decimalCount;


                    String upper = ChartSample.formatNumber(chart.getRange(0),
                            rangeDecimalCount);
                    String lower = ChartSample.formatNumber(chart.getLowerRange(0),
                            rangeDecimalCount);

                    upperRangeField.setText(upper);
                    lowerRangeField.setText(lower);
                } catch (NumberFormatException ne) {
                }
            }
        }
    }
}
