/*
 * Shows an interactive pie chart editor that runs as an applet or, through main, inside a
 * standalone Frame. init fills a PieChart with five sample values and builds a two-column grid of
 * checkboxes, choices, text fields and a Print button beside it. It then registers one
 * EventHandler on the chart and on every control. The handler turns each control event into a
 * chart setter call. Clicking the chart selects or deselects a segment, which is kept in
 * selectedSegment and is what the value, label and color controls then edit.
 */
package com.bridalix.chart.demo;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartSample;
import com.bridalix.chart.NonFlickerPanel;
import com.bridalix.chart.PieChart;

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

public class PieChartDemo
	extends Applet
{
	PieChart chart;
	/**
	 * Segment most recently reported as SELECTED by the chart, or null before any selection and
	 * after DESELECTED; value, label and color edits are dropped while it is null.
	 */
	ChartSample selectedSegment;
	/**
	 * Decimals used to format the value field; starts at 0 to match setSampleDecimalCount(0, 0) in
	 * init and changes only when decimalField accepts an integer.
	 */
	int sampleDecimalCount;
	int percentDecimalCount;

	/**
	 * Owner of the print dialog; set by main before init, otherwise looked up by init.
	 */
	Frame parentFrame;
	
	TextField titleField,
			  valueField,
			  labelField,
			  decimalField,
			  percentDecimalField;
	
	Checkbox titleCheck,
			 legendCheck,
			 look3dCheck,
			 sampleLabelsCheck,
			 valueLabelsCheck,
			 percentLabelsCheck,
			 frameCheck;
	
	Choice legendPositionChoice,
		   angleChoice,
		   depthChoice,
		   colorChoice;
	
	Button printButton;

	/**
	 * Order matters here: setParentFrame runs before init so init skips its parent search, and
	 * init runs before add so the controls exist when the applet is laid out; pack then sizes the
	 * frame to the preferred sizes.
	 */
	public static void main(String[] args)
	{
		Frame frame = new Frame();
		frame.setBackground(Color.lightGray);
		PieChartDemo demo = new PieChartDemo();
		demo.setParentFrame(frame);
		demo.init();
		frame.add("Center", demo);
		frame.show();
		frame.pack();
	}

	public void setParentFrame(Frame f)
	{
		parentFrame = f;
	}

	public void init()
	{
		setBackground(Color.lightGray);
		setLayout(new BorderLayout(5, 5));
		// As an applet, walk up the container chain to the first Frame; if there is none, c ends
		// as null and parentFrame stays null.
		if (parentFrame == null)
		{
			Container c = getParent();
			while (c != null && !(c instanceof Frame))
			{
				c = c.getParent();
			}
			parentFrame = (Frame) c;
		}

		chart = new PieChart();

		// The five values total 11.5, so each 3.5 slice is about 30.4% of the pie and each 1.5
		// slice about 13.0%.
		double[] values = {3.5, 1.5, 1.5, 1.5, 3.5};
		String[] labels = {"one", "two", "three", "four", "five"};
		chart.setTitle("Pie Chart");
		// The count is taken from values.length so it matches the arrays passed next.
		chart.setSampleCount(values.length);
		// The leading 0 here is the same first argument later passed to setSampleValue and
		// setSampleDecimalCount, so every value edit targets this one set of values.
		chart.setSampleValues(0, values);
		chart.setSampleLabels(labels);
		chart.setSampleDecimalCount(0, 0);
		chart.setPercentDecimalCount(0);

		titleField = new TextField(chart.getTitle());
		valueField = new TextField();
		labelField = new TextField();
		// Both decimal fields start at "0" to mirror the counts just given to the chart.
		decimalField = new TextField("0");
		percentDecimalField = new TextField("0");

		titleCheck = new Checkbox();
		legendCheck = new Checkbox();
		look3dCheck = new Checkbox();
		sampleLabelsCheck = new Checkbox();
		valueLabelsCheck = new Checkbox();
		percentLabelsCheck = new Checkbox();
		frameCheck = new Checkbox();

		legendPositionChoice = new Choice();
		legendPositionChoice.add("Right");
		legendPositionChoice.add("Left");
		legendPositionChoice.add("Top");
		legendPositionChoice.add("Bottom");
		legendPositionChoice.select("Right");
		// Disabled until legendCheck is ticked; the handler enables and disables it together with
		// the legend.
		legendPositionChoice.setEnabled(false);

		angleChoice = new Choice();
		angleChoice.add("10");
		angleChoice.add("20");
		angleChoice.add("30");
		angleChoice.add("40");
		angleChoice.add("50");
		angleChoice.add("60");
		angleChoice.add("70");
		angleChoice.add("80");
		// Every item is two digits because the handler parses substring(0, 2), e.g. "20" gives
		// angle 20.
		angleChoice.select("20");

		depthChoice = new Choice();
		depthChoice.add("0.1");
		depthChoice.add("0.2");
		depthChoice.add("0.3");
		depthChoice.add("0.4");
		depthChoice.add("0.5");
		depthChoice.add("0.6");
		depthChoice.add("0.7");
		depthChoice.add("0.8");
		depthChoice.add("0.9");
		// Every item is three characters because the handler parses substring(0, 3), e.g. "0.4"
		// gives depth 0.4.
		depthChoice.select("0.4");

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
		// These names must match the handler's color chain exactly; a name added here without a
		// branch there gives a null color.
		colorChoice.select("red");

		printButton = new Button("Print");

		Panel controlPanel = new Panel();
		// Zero rows with two columns lets rows grow as needed, so components must be added in
		// label/control pairs to stay aligned.
		controlPanel.setLayout(new GridLayout(0, 2, 5, 0));
		controlPanel.add(new Label("Title on", Label.RIGHT));
		controlPanel.add(titleCheck);
		controlPanel.add(new Label("Title", Label.RIGHT));
		controlPanel.add(titleField);
		controlPanel.add(new Label("Pie value", Label.RIGHT));
		controlPanel.add(valueField);
		controlPanel.add(new Label("Pie label", Label.RIGHT));
		controlPanel.add(labelField);
		controlPanel.add(new Label("Pie color", Label.RIGHT));
		controlPanel.add(colorChoice);
		controlPanel.add(new Label("Sample labels", Label.RIGHT));
		controlPanel.add(sampleLabelsCheck);
		controlPanel.add(new Label("Value labels", Label.RIGHT));
		controlPanel.add(valueLabelsCheck);
		controlPanel.add(new Label("Value decimals", Label.RIGHT));
		controlPanel.add(decimalField);
		controlPanel.add(new Label("Percent labels", Label.RIGHT));
		controlPanel.add(percentLabelsCheck);
		controlPanel.add(new Label("Percent decimals", Label.RIGHT));
		controlPanel.add(percentDecimalField);
		controlPanel.add(new Label("Legend on", Label.RIGHT));
		controlPanel.add(legendCheck);
		controlPanel.add(new Label("Legend position", Label.RIGHT));
		controlPanel.add(legendPositionChoice);
		controlPanel.add(new Label("Frame", Label.RIGHT));
		controlPanel.add(frameCheck);
		controlPanel.add(new Label("3D look", Label.RIGHT));
		controlPanel.add(look3dCheck);
		controlPanel.add(new Label("Pie angle", Label.RIGHT));
		controlPanel.add(angleChoice);
		controlPanel.add(new Label("Pie depth", Label.RIGHT));
		controlPanel.add(depthChoice);
		// An empty panel fills the label cell so the Print button lands in the right-hand column.
		controlPanel.add(new Panel());
		controlPanel.add(printButton);

	    // Create a handler that reacts to actions (ActionEvent) and item changes (ItemEvent).
	    EventHandler handler = new EventHandler();
	    
	    // Register the handler with the chart and all controls.
	    chart.addItemListener(handler);
	    titleField.addActionListener(handler);
	    valueField.addActionListener(handler);
	    labelField.addActionListener(handler);
	    titleCheck.addItemListener(handler);
	    legendCheck.addItemListener(handler);
	    look3dCheck.addItemListener(handler);
	    legendPositionChoice.addItemListener(handler);
	    sampleLabelsCheck.addItemListener(handler);
	    valueLabelsCheck.addItemListener(handler);
	    percentLabelsCheck.addItemListener(handler);
	    angleChoice.addItemListener(handler);
	    depthChoice.addItemListener(handler);	    
	    decimalField.addActionListener(handler);	    
	    percentDecimalField.addActionListener(handler);	    
	    colorChoice.addItemListener(handler);
	    printButton.addActionListener(handler);
	    frameCheck.addItemListener(handler);

	    // Add all the components to display.	
	    Container chartPanel = new NonFlickerPanel(new BorderLayout());
		chartPanel.add("Center", chart);
		add("Center", chartPanel);
	    add("East", controlPanel);
	}

	/**
	 * Dispatches on the identity of the event source, so one instance serves every registered
	 * control and the chart.
	 */
	class EventHandler
		implements ItemListener, ActionListener
	{
	    public void itemStateChanged(ItemEvent e)
	    {
			Object source = e.getSource();

			if (source instanceof Checkbox)
			{
		    	boolean state = ((Checkbox) source).getState();

		    	if (source == titleCheck)
		    	{
					chart.setTitleOn(state);
					titleField.setEnabled(state);
					// Unticking only blanks the field while the chart keeps its title; ticking
					// again refills the field from chart.getTitle().
					if (state)
					{
						titleField.setText(chart.getTitle());
					}
					else
					{
						titleField.setText("");
					}
		    	}
				else if (source == legendCheck)
				{
					chart.setLegendOn(state);
					legendPositionChoice.setEnabled(state);
				}
		    	else if (source == look3dCheck)
		    	{
					chart.set3DModeOn(state);
					angleChoice.setEnabled(state);
					depthChoice.setEnabled(state);
		    	}
		    	else if (source == sampleLabelsCheck)
		    	{
					chart.setSampleLabelsOn(state);
		    	}
		    	else if (source == valueLabelsCheck)
		    	{
					chart.setValueLabelsOn(state);
		    	}
		    	else if (source == percentLabelsCheck)
		    	{
					chart.setPercentLabelsOn(state);
		    	}
		    	else if (source == frameCheck)
		    	{
					chart.setFrameOn(state);
		    	}
			}
			
		    // colorChoice is also a Choice but matches none of these three branches; it is handled
		    // separately below.
		    if (source instanceof Choice)
		    {
				Choice choice = (Choice) source;
				
				if (choice == legendPositionChoice)
				{
					String position = choice.getSelectedItem();
					
					if (position.equals("Left"))
				    {
						chart.setLegendPosition(Chart.LEFT);
					}
					else if (position.equals("Right"))
				    {
						chart.setLegendPosition(Chart.RIGHT);
					}
					else if (position.equals("Top"))
			    	{
						chart.setLegendPosition(Chart.TOP);
					}
					else if (position.equals("Bottom"))
			    	{
						chart.setLegendPosition(Chart.BOTTOM);
					}
				}
				else if (choice == angleChoice)
				{
					String angleText = choice.getSelectedItem();
					chart.setAngle(Integer.parseInt(angleText.substring(0, 2)));
				}
				else if (choice == depthChoice)
				{
					String depthText = choice.getSelectedItem();
					chart.setDepth(new Float(depthText.substring(0, 3)));
				}
		    }

			if (source == colorChoice)
			{
				String colorName = ((Choice) source).getSelectedItem();
				Color color = null;
				
				if (colorName.equals("black"))
				{
					color = Color.black;					
				}
				else if (colorName.equals("blue"))
				{
					color = Color.blue;					
				}
				else if (colorName.equals("cyan"))
				{
					color = Color.cyan;					
				}
				else if (colorName.equals("darkGray"))
				{
					color = Color.darkGray;					
				}
				else if (colorName.equals("gray"))
				{
					color = Color.gray;					
				}
				else if (colorName.equals("green"))
				{
					color = Color.green;					
				}
				else if (colorName.equals("lightGray"))
				{
					color = Color.lightGray;					
				}
				else if (colorName.equals("magenta"))
				{
					color = Color.magenta;					
				}
				else if (colorName.equals("orange"))
				{
					color = Color.orange;					
				}
				else if (colorName.equals("pink"))
				{
					color = Color.pink;					
				}
				else if (colorName.equals("red"))
				{
					color = Color.red;					
				}
				else if (colorName.equals("white"))
				{
					color = Color.white;					
				}
				else if (colorName.equals("yellow"))
				{
					color = Color.yellow;					
				}
				
				// A color picked while no segment is selected leaves the chart unchanged.
				if (selectedSegment != null)
				{
					chart.setSampleColor(selectedSegment.getIndex(), color);
				}
			}

			// The chart reports segment selection as item events whose item is the ChartSample
			// involved.
			if (source == chart)
			{
				switch (e.getStateChange())
				{
				    case ItemEvent.SELECTED:
						// A pie segment has been selected; update the edit fields
						// (text fields) with its value and label.
						ChartSample data = (ChartSample) e.getItem();
						// The value is formatted with the same decimal count given to the chart,
						// so the field matches the displayed value.
						String value = ChartSample.formatNumber(data.getFloatValue(), sampleDecimalCount);
						valueField.setText(value);
						valueField.setEnabled(true);
						labelField.setText(data.getLabel());
						labelField.setEnabled(true);
						selectedSegment = data;
						break;
					
					case ItemEvent.DESELECTED:
						// The segment was deselected; clear and disable the edit fields.
						valueField.setText("");
						valueField.setEnabled(false);
						labelField.setText("");
						labelField.setEnabled(false);
						selectedSegment = null;
						break;
				}
			}
	    }
	    
	    /**
	     * Text fields fire when Enter is pressed, and their action command is the field's text;
	     * the button's command is its label.
	     */
	    public void actionPerformed(ActionEvent e)
	    {
			Object source = e.getSource();
			String command = e.getActionCommand();

			if (source == titleField)
			{
				chart.setTitle(command);
			}

			if (source == valueField)
			{
				if (selectedSegment != null)
				{
					int index = selectedSegment.getIndex();
					// The old value is captured before parsing so that text such as "abc" makes
					// the catch block write it back, leaving the segment unchanged.
					double oldValue = selectedSegment.getFloatValue();

					try
			    	{
						double v = new Double(command).doubleValue();
						chart.setSampleValue(0, index, v);
					}
			    	catch (NumberFormatException nfe)
			    	{
						chart.setSampleValue(0, index, oldValue);
					}
				}

			}

			if (source == labelField)
			{
				if (selectedSegment != null)
				{
					int index = selectedSegment.getIndex();
					String oldLabel = selectedSegment.getLabel();

					try
			    	{
						chart.setSampleLabel(index, command);
					}
			    	catch (NumberFormatException nfe)
			    	{
						chart.setSampleLabel(index, oldLabel);
					}
					chart.repaint();
				}
			}

			if (source == decimalField)
			{
				try
		    	{
					// Text that is not an integer, such as "two", leaves both the stored count and
					// the chart as they were; a valid count also reformats the value field of any
					// selected segment.
					int noOfDecimals = Integer.parseInt(command);
					sampleDecimalCount = noOfDecimals;
					chart.setSampleDecimalCount(0, noOfDecimals);
					if (selectedSegment != null)
					{
						String value = ChartSample.formatNumber(selectedSegment.getFloatValue(), sampleDecimalCount);
						valueField.setText(value);
					}
				}
		    	catch (NumberFormatException nfe) {}
			}

			if (source == percentDecimalField)
			{
				try
		    	{
					// Only a parsable integer reaches the chart; other text is ignored.
					int noOfDecimals = Integer.parseInt(command);
					percentDecimalCount = noOfDecimals;
					chart.setPercentDecimalCount(noOfDecimals);
				}
		    	catch (NumberFormatException nfe) {}
			}

			if (source == printButton)
			{
				// The toolkit shows a print dialog owned by parentFrame and returns null when the
				// user cancels, which leads to the "No print job" message.
				PrintJob pj = parentFrame.getToolkit().getPrintJob(parentFrame, "ChartPrinting", null);
				if (pj != null)
				{
					Graphics g = pj.getGraphics();
					if (g != null)
					{
						// The chart draws itself onto the page graphics; disposing them finishes
						// the page, and end closes the job.
						chart.print(g);
						g.dispose();
					}
					pj.end();
				}
				else
				{
					System.out.println("No print job");
				}
			}
	    }
	}
}
