/*
 * Exercises the bar, pie and line chart demos the way a user would: each test gives a demo the
 * shared frame, calls init, adds it to the frame, then selects a bar, slice or point through the
 * chart and drives the demo's fields, checkboxes and choices with synthetic events. The assertions
 * read state back from the chart, so they hold only if the demo's listeners copy control values
 * into the chart.
 */
package com.bridalix.chart.demo;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Test;

/**
 * Each demo is hosted in a Frame as Demo.main does, and its controls are driven by the events
 * a user's Enter or click would send.
 */
public class DemoTest
{
  /**
   * JUnit makes a new instance for each test method, so every test gets its own frame, released in
   * dispose.
   */
  Frame frame = new Frame();

  @After
  public void dispose()
  {
    frame.dispose();
  }

  void host(Applet demo)
  {
    frame.add("Center",demo);
  }

  /**
   * The text is set before the event is sent, so a listener that reads the field sees the new
   * value.
   */
  static void enter(TextField field,String text)
  {
    field.setText(text);
    field.dispatchEvent(new ActionEvent(field,ActionEvent.ACTION_PERFORMED,text));
  }

  /**
   * AWT fires no ItemEvent when setState is called from code, so the event a click would produce
   * is sent by hand.
   */
  static void check(Checkbox box,boolean state)
  {
    box.setState(state);
    box.dispatchEvent(new ItemEvent(box,ItemEvent.ITEM_STATE_CHANGED,box,state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  static void pick(Choice choice,String item)
  {
    // As with setState, select alone notifies no listener.
    choice.select(item);
    choice.dispatchEvent(new ItemEvent(choice,ItemEvent.ITEM_STATE_CHANGED,item,ItemEvent.SELECTED));
  }

  @Test
  public void barDemoEditsTheSelectedBarAndIgnoresTextThatIsNoNumber()
  {
    BarChartDemo demo = new BarChartDemo();
    demo.setParentFrame(frame);
    demo.init();
    host(demo);

    // Selecting series 0, sample 2 should fill the fields from that bar: value 500, label 1997.
    demo.chart.setSelection(0,2,true);
    assertEquals("500",demo.valueField.getText());
    assertEquals("1997",demo.barLabelField.getText());

    enter(demo.valueField,"250");
    enter(demo.barLabelField,"Y97");
    assertEquals(250,demo.chart.getSampleValue(0,2),0);
    check(demo.barLabelsCheck,true);
    assertEquals("Y97",demo.chart.getBarLabels()[2]);

    // Text that is no number must leave the value at 250 and the upper range at 1000.
    enter(demo.valueField,"abc");
    enter(demo.upperRangeField,"x");
    assertEquals(250,demo.chart.getSampleValue(0,2),0);
    assertEquals(1000,demo.chart.getRange(0),0);

    enter(demo.upperRangeField,"1500");
    assertEquals(1500,demo.chart.getRange(0),0);
    check(demo.multiColorCheck,true);
    pick(demo.colorChoice,"green");
    assertEquals(Color.green,demo.chart.getSampleColor(2));
    assertNotEquals(Color.green,demo.chart.getSampleColor(0));
  }

  @Test
  public void pieDemoChangesTheSelectedSliceAndThe3DLook()
  {
    PieChartDemo demo = new PieChartDemo();
    demo.setParentFrame(frame);
    demo.init();
    host(demo);

    demo.chart.setSelection(0,2,true);
    assertEquals("three",demo.labelField.getText());
    enter(demo.valueField,"5");
    pick(demo.colorChoice,"green");
    assertEquals(5,demo.chart.getSampleValue(0,2),0);
    assertEquals(Color.green,demo.chart.getSampleColor(2));

    check(demo.look3dCheck,true);
    pick(demo.angleChoice,"50");
    pick(demo.depthChoice,"0.8");
    assertTrue(demo.chart.is3DModeOn());
    assertEquals(50,demo.chart.getAngle(),0);
    assertEquals(0.8,demo.chart.getDepth(),1e-6);
  }

  @Test
  public void lineDemoColoursTheSeriesOfTheClickedPoint()
  {
    LineChartDemo demo = new LineChartDemo();
    demo.setParentFrame(frame);
    demo.init();
    host(demo);

    // Sample 3's colour is kept to show that picking a colour for point (1,3) changes series 1,
    // not sample 3.
    Color melons = demo.chart.getSampleColor(3);
    demo.chart.setSelection(1,3,true);
    pick(demo.colorChoice,"green");
    assertEquals(Color.green,demo.chart.getSampleColor(1));
    assertEquals(melons,demo.chart.getSampleColor(3));

    // A legend click selects the whole series, a sample with index -1.
    demo.chart.setSelection(2,-1,true);
    pick(demo.colorChoice,"orange");
    assertEquals(Color.orange,demo.chart.getSampleColor(2));

    // The range is entered before the adjuster is switched on, and turning it on must keep 1200.
    enter(demo.upperRangeField,"1200");
    check(demo.adjusterCheck,true);
    assertEquals(1200,demo.chart.getRange(0),0);
    assertTrue(demo.chart.isRangeAdjusterOn(0));
  }
}
