/*
 * Builds a line chart of four named series over twelve month labels, beside a grid of edit
 * controls that change the chart while it runs. A single inner listener receives the events of
 * every control and of the chart, checks which component sent each one, and calls the matching
 * chart setter. Item events from the chart itself record the last selected sample, and the colour
 * choice reads that to decide which series to recolour. As an application, main supplies the frame
 * that printing needs. As an applet, init finds it by walking up the parent chain.
 */
package com.bridalix.chart.demo;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;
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
 * Demonstration applet and application for the LineChart bean.
 * LineChartDemo can be executed interactively
 * and it also keeps the chart in synchronization with the interactive edit controls.
 *
 * @see LineChart
 */
public class LineChartDemo extends Applet
{
    /**
     * Creates the window, hands it to the demo, then builds the demo. setParentFrame has to run
     * before init, because init searches for a frame only when none is set, and at that point the
     * demo has not yet been added to any frame.
     */
    public static void main(String[] args)
	{
        Frame frame = new Frame();

        frame.setBackground(Color.lightGray);

        LineChartDemo demo = new LineChartDemo();

        demo.setParentFrame(frame);

        demo.init();

        frame.add("Center", demo);
        frame.show();
        frame.pack();
	}

    /**
     * The parentFrame variable is needed for the creation of a PrintJob object when a user
     * pushes the print button. When executing this demo as an application, a parent frame is received
     * from the <code>main()</code> method.
     */
    public void setParentFrame(Frame parentFrame)
    {
        // A frame stored here before init stops init from searching the container ancestors for
        // one.
        this.parentFrame = parentFrame;
    }

    /**
     * Lays out the GUI and initializes it.
     */
	public void init()
	{
        setBackground(Color.lightGray);

        setLayout(new BorderLayout(5, 5));

        // As an applet no parent frame is passed in, so the enclosing frame is looked up.
        if (parentFrame == null)
        {
            // Climbs the parents one by one until it meets a Frame. If no ancestor is a Frame, the
            // loop ends at null and parentFrame stays null.
            Container ancestor = getParent();

            while (ancestor != null && !(ancestor instanceof Frame))
                ancestor = ancestor.getParent();

            parentFrame = (Frame) ancestor;
        }

        // The upper range field below takes its first value from getRange(0), so whatever range
        // this constructor sets is what the user first sees.
        chart = new LineChart(4, 12, 1000.0d);

        chart.setTitle("Fruit sales 1999");

        // Each array holds twelve values, one for each month label set below, in the same January
        // to December order.
        double[] applesValues = new double[]{200,300, 100, 400, 600, 500, 1000, 800, 700, 900, 850, 800};
        double[] orangesValues = new double[]{500,200, 500, 300, 700, 300, 800, 900, 700, 600, 650, 700};
        double[] bananasValues = new double[]{100,300, 900, 600, 500, 400, 300, 200, 100, 200, 150, 50};
        double[] melonsValues = new double[]{600,700, 900, 800, 400, 700, 400, 500, 300, 500, 200, 150};

        chart.setSampleValues(0, applesValues);

        chart.setSampleValues(1, orangesValues);

        chart.setSampleValues(2, bananasValues);

        chart.setSampleValues(3, melonsValues);

        chart.setSeriesLabel(0, "Apples");

        chart.setSeriesLabel(1, "Oranges");

        chart.setSeriesLabel(2, "Bananas");

        chart.setSeriesLabel(3, "Melons");


        String[] monthLabels = new String[]{"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};

        chart.setSampleLabels(monthLabels);

        titleField = new TextField(chart.getTitle());

        // The range is cast to long before it becomes text, so 1000.0 shows as "1000". This
        // matches the decimal field's starting value of "0".
        upperRangeField = new TextField((long) chart.getRange(0) +"");

        lowerRangeField = new TextField((long) chart.getLowerRange(0) +"");

        decimalField = new TextField("0");

        // None of the checkboxes reads its state from the chart, so all start unticked. The first
        // click on one ticks it and passes true to the chart.
        titleCheck = new Checkbox();

        legendCheck = new Checkbox();

        valueLinesCheck = new Checkbox();

        adjusterCheck = new Checkbox();

        sampleLabelsCheck = new Checkbox();

        frameCheck = new Checkbox();

        legendPositionChoice = new Choice();

        legendPositionChoice.add("Right");

        legendPositionChoice.add("Left");

        legendPositionChoice.add("Top");

        legendPositionChoice.add("Bottom");

        legendPositionChoice.select("Right");

        // The position choice stays disabled until the legend checkbox is ticked. The handler then
        // enables it and disables it again when the box is unticked.
        legendPositionChoice.setEnabled(false);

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

        // A programmatic select fires no item event in AWT, so the chart keeps its own series
        // colours until the user picks from this list.
        colorChoice.select("red");

        printButton = new Button("Print");

        Container controlsPanel = new Panel();

        // Zero rows with two columns lets the rows grow as components are added, so each label and
        // its control must be added one right after the other to stay on the same row.
        controlsPanel.setLayout(new GridLayout(0, 2, 5, 0));

        controlsPanel.add(new Label("Title on", Label.RIGHT));

        controlsPanel.add(titleCheck);

        controlsPanel.add(new Label("Title", Label.RIGHT));

        controlsPanel.add(titleField);

        controlsPanel.add(new Label("Upper range", Label.RIGHT));

        controlsPanel.add(upperRangeField);

        controlsPanel.add(new Label("Lower range", Label.RIGHT));

        controlsPanel.add(lowerRangeField);

        controlsPanel.add(new Label("Range decimals", Label.RIGHT));

        controlsPanel.add(decimalField);

        controlsPanel.add(new Label("Series color", Label.RIGHT));

        controlsPanel.add(colorChoice);

        controlsPanel.add(new Label("Legend", Label.RIGHT));

        controlsPanel.add(legendCheck);

        controlsPanel.add(new Label("Legend position", Label.RIGHT));

        controlsPanel.add(legendPositionChoice);

        controlsPanel.add(new Label("Range adjuster", Label.RIGHT));

        controlsPanel.add(adjusterCheck);

        controlsPanel.add(new Label("Value lines", Label.RIGHT));

        controlsPanel.add(valueLinesCheck);

        controlsPanel.add(new Label("Sample labels", Label.RIGHT));

        controlsPanel.add(sampleLabelsCheck);

        controlsPanel.add(new Label("Frame", Label.RIGHT));

        controlsPanel.add(frameCheck);

        controlsPanel.add(new Panel()); // To align the print button with field column

        controlsPanel.add(printButton);

        // One listener serves every component. Each handler method tells the components apart by
        // comparing the event source against the fields by identity.
        EventHandler handler = new EventHandler();

        // The chart's item events carry the clicked ChartSample, which the handler keeps for the
        // colour choice.
        chart.addItemListener(handler);

        titleField.addActionListener(handler);

        upperRangeField.addActionListener(handler);

        lowerRangeField.addActionListener(handler);

        titleCheck.addItemListener(handler);

        legendCheck.addItemListener(handler);

        valueLinesCheck.addItemListener(handler);

        legendPositionChoice.addItemListener(handler);

        adjusterCheck.addItemListener(handler);

        sampleLabelsCheck.addItemListener(handler);

        colorChoice.addItemListener(handler);

        frameCheck.addItemListener(handler);

        decimalField.addActionListener(handler);

        printButton.addActionListener(handler);

        Container chartPanel = new NonFlickerPanel(new BorderLayout());

        chartPanel.add("Center", chart);

        add("Center", chartPanel);

        add("East", controlsPanel);
	}

    ////////// EVENT HANDLING ///////////////////////////////////////////

    /**
     * The only class in this demo that has any event listeners.
     */
    class EventHandler implements ItemListener, ActionListener
	{
        /**
         * The checkbox branch and the later source checks are separate ifs. Each event matches at
         * most one of them, because every component is a distinct object.
         */
        public void itemStateChanged(ItemEvent e)
		{
            Object source = e.getSource();

        if (source instanceof Checkbox)
		{
            boolean state = ((Checkbox)source).getState();

            // Unticking the title box disables and blanks the field. Ticking it refills the field
            // from chart.getTitle(), so the title the chart holds is shown again.
            if (source == titleCheck)
			{
                chart.setTitleOn(state);

                titleField.setEnabled(state);

                if (state)
				titleField.setText(chart.getTitle());
                else
				titleField.setText("");
			}
            else if (source == legendCheck)
			{
                chart.setLegendOn(state);

                legendPositionChoice.setEnabled(state);
			}
            else if (source == valueLinesCheck)
			{
                chart.setValueLinesOn(state);

			}
            else if (source == adjusterCheck)
			{
                // The range adjuster is switched only for range index 0, the same index the range
                // fields and decimal field edit.
                chart.setRangeAdjusterOn(0, state);


			}
            else if (source == sampleLabelsCheck)
			{
                chart.setSampleLabelsOn(state);
			}
            else if (source == frameCheck)
			{
                chart.setFrameOn(state);
			}
			}

            if (source == legendPositionChoice)
			{
                Choice changed = (Choice)source;

                if (changed == legendPositionChoice)
				{
                    String newSelectedItem = changed.getSelectedItem();

                    // These strings must match the items added to the choice in init. An item that
                    // matches none of them leaves the legend position unchanged.
                    if (newSelectedItem.equals("Left"))
					chart.setLegendPosition(Chart.LEFT);
                    else if (newSelectedItem.equals("Right"))
					chart.setLegendPosition(Chart.RIGHT);
                    else if (newSelectedItem.equals("Top"))
					chart.setLegendPosition(Chart.TOP);
                    else if (newSelectedItem.equals("Bottom"))
					chart.setLegendPosition(Chart.BOTTOM);
				}
			}

            if (source == colorChoice)
			{
                Choice changed = (Choice)source;

                String newSelectedItem = changed.getSelectedItem();

                // The colour stays null if the selected item matches none of the names below. Each
                // of the thirteen items added in init has a matching branch.
                Color color = null;

                if (newSelectedItem.equals("black"))
				color = Color.black;
                else if (newSelectedItem.equals("blue"))
				color = Color.blue;
                else if (newSelectedItem.equals("cyan"))
				color = Color.cyan;
                else if (newSelectedItem.equals("darkGray"))
				color = Color.darkGray;
                else if (newSelectedItem.equals("gray"))
				color = Color.gray;
                else if (newSelectedItem.equals("green"))
				color = Color.green;
                else if (newSelectedItem.equals("lightGray"))
				color = Color.lightGray;
                else if (newSelectedItem.equals("magenta"))
				color = Color.magenta;
                else if (newSelectedItem.equals("orange"))
				color = Color.orange;
                else if (newSelectedItem.equals("pink"))
				color = Color.pink;
                else if (newSelectedItem.equals("red"))
				color = Color.red;
                else if (newSelectedItem.equals("white"))
				color = Color.white;
                else if (newSelectedItem.equals("yellow"))
				color = Color.yellow;

                // With several series the colour goes only to the series of the last
                // sample clicked in the chart, and is dropped if none is selected. With exactly
                // one series slot 0 always gets it. With no series nothing changes.
                if (chart.getSeriesCount() > 1)
				{

                    if (selectedSample != null)
					chart.setSampleColor(selectedSample.getSeries(), color);


				}
                else if (chart.getSeriesCount() == 1)
				{
                    chart.setSampleColor(0, color);
				}
			}

            if (source == chart)
			{
                // SELECTED stores the sample the chart passed as the event item. DESELECTED clears
                // it, so a later colour pick with several series changes nothing.
                switch(e.getStateChange())
				{
                case ItemEvent.SELECTED:

                    selectedSample = (ChartSample)e.getItem();

                    break;

                case ItemEvent.DESELECTED:

                    selectedSample = null;

                    break;
                default :
				break;
				}
			}

		}

        /**
         * For a TextField the action command is the field's text, which AWT delivers when the user
         * presses Enter. The text is then parsed according to which field sent it.
         */
        public void actionPerformed(ActionEvent e)
		{
            Object source = e.getSource();

            String command = e.getActionCommand();

            if (source == titleField)
			chart.setTitle(command);

            if (source == upperRangeField)
			{
                try
				{
                    // Text that does not parse as a number is ignored: the chart keeps its old
                    // upper range and the field keeps the typed text. Input like "1e3" is accepted
                    // and parses as 1000.0.
                    chart.setRange(0, new Double(command).doubleValue());
				}
                catch (NumberFormatException ex)
				{
				}
			}

            if (source == lowerRangeField)
			{
                try
				{
                    chart.setLowerRange(0, new Double(command).doubleValue());
				}
                catch (NumberFormatException ex)
				{
				}
			}

            if (source == decimalField)
			{
                try
				{
                    // A valid count is applied to the chart first. Both range fields are then
                    // rewritten from the chart's current ranges with that many decimals.
                    // Non-integer input changes nothing.
                    int count = Integer.parseInt(command);

                    chart.setRangeDecimalCount(0, count);

                    rangeDecimalCount = count;

                    upperRangeField.setText(ChartSample.formatNumber(chart.getRange(0),
                            rangeDecimalCount));

                    lowerRangeField.setText(ChartSample.formatNumber(chart.getLowerRange(0),
                            rangeDecimalCount));
				}
                catch (NumberFormatException ex)
				{
				}
			}

            if (source == printButton)
			{
                // The parent frame owns the print dialog. In AWT getPrintJob returns null when the
                // user cancels that dialog, which leads to the message below.
                PrintJob job = parentFrame.getToolkit().getPrintJob(parentFrame, "ChartPrinting",
                        null);

                if (job != null)
				{
                    Graphics graphics = job.getGraphics();

                    if (graphics != null)
					{
                        chart.print(graphics);

                        // The graphics are disposed before end, because disposing a print graphics
                        // finishes its page and end then closes the whole job.
                        graphics.dispose();
					}

                    job.end();
				}
                else
				System.out.println("No print job");
			}
		}
	}

	///////////// DATA ////////////////////////////////////

	LineChart chart;

	/**
	 * Set and cleared only by the chart's item events, and null until a sample is selected. Only
	 * the colour handler reads it.
	 */
	ChartSample selectedSample;

	/**
	 * Starts at 0, matching the decimal field's first text. It changes only after a valid decimal
	 * count has been applied to the chart.
	 */
	int rangeDecimalCount;

	/**
	 * Needed only for printing. It is either set by main or found by init among the applet's
	 * ancestors.
	 */
	Frame parentFrame;

	TextField titleField, upperRangeField, lowerRangeField, decimalField;

	Checkbox titleCheck, legendCheck, valueLinesCheck, adjusterCheck, sampleLabelsCheck;

	Checkbox frameCheck;

	Choice legendPositionChoice, colorChoice;

    Button printButton;
}
