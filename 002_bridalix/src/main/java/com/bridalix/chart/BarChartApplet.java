package com.bridalix.chart;

import java.util.Hashtable;

/** An extention of {@link ChartApplet} that further demonstrates how to load 
  * bar chart parameters from HTML. 
  * This applet is capable of loading the following parameters from the html 
  * in addition to those the parameters loaded by {@link ChartApplet}.
  * <P>
  * <TABLE cellSpacing="0" cellPadding="6" width="100%"  border="0">
  * <p><TR><TD><TABLE cellSpacing="6" cellPadding="0" width="100%"  border="0">
  *
  *  <TR vAlign="top">
  *  <TD><B>Applet parameter</B></TD>
  *  <TD><B>Description</B></TD>
  *  <TD><B>Example</B></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barLabelsOn</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Possible values:</TD><TD><CODE>true</CODE>, <CODE>false</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barLabelsOn" VALUE="false" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>multiColorOn</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>multiColorOn=false</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="multiColorOn" VALUE="true" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>multiSeriesOn</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>multiSeriesOn=false</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="multiSeriesOn" VALUE="true" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barOutlineOff</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barOutlineOff=false</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barOutlineOff" VALUE="true" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barOutlineColor</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barOutlineColor=&lt;empty string&gt;</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD>a valid web rgb value so that <CODE>rgb="#rrggbb"</CODE> or a color name.</TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barOutlineColor" VALUE="#FF00FF" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barAlignment</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barAlignment=vertical</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD><CODE>horizontal</CODE>, <CODE>vertical</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barAlignment" VALUE="horizontal" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barType</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barType=grouped</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD><CODE>grouped</CODE>, <CODE>stacked</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barType" VALUE="stacked" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barWidth</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barWidth=0.4</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD>any valid fractional number (use '.' instead of ',').</TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barWidth" VALUE="0.5" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barLabels</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>&lt;EMPTY STRING&gt;</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD>Any string without <CODE>','</CODE>'s. Can contain line breaks escape characters.</TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barLabels" VALUE="First Item, Second Item, Third Item" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>valueLabelStyle</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>valueLabelStyle=outside</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD><CODE>outside, inside, floating</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="valueLabelStyle" VALUE="inside" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barLabelStyle</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>barLabelStyle=below</CODE></TD></TR>
  *  <TR><TD>Possible values:</TD><TD><CODE>below, floating, below_and_floating</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barLabelStyle" VALUE="below_and_floating" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>autoLabelSpacingOn</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Default:</TD><TD><CODE>autoLabelSpacingOn=false</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="autoLabelSpacingOn" VALUE="true" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>barLabelFont</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Parameters:</TD><TD><CODE>font_name_string, style, size</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="barLabelFont" VALUE="font_name_string, style, size" /&gt;</CODE></TD>
  *  </TR>
  *
  *  <TR vAlign="top">
  *  <TD>valueLabelFont</TD>
  *  <TD>
  *  <TABLE>
  *  <TR><TD>Parameters:</TD><TD><CODE>font_name_string, style, size</CODE></TD></TR>
  *  </TABLE>
  *  </TD>
  *  <TD><CODE>&lt;PARAM NAME="valueLabelFont" VALUE="font_name_string, style, size" /&gt;</CODE></TD>
  *  </TR>
  *
  *  </TABLE></TD></TR>
  *  </TABLE>
  * </P> */

public class BarChartApplet extends ChartApplet {

   /**
    * Parameter names read from the HTML on top of those the base applet loads. Each name is also
    * the key it is stored under.
    */
   private String[] bar_parameters_all = {
      "barLabelsOn", "barLabelStyle", "valueLabelStyle","autoLabelSpacingOn",
      "multiColorOn","multiSeriesOn", "barOutlineOff", "barOutlineColor",
      "barAlignment", "barType", "barWidth", "barLabelFont", "valueLabelFont",
      "barLabels"};

   /**
    * The base parameters are loaded first. Any bar parameter with the same key then replaces the
    * base value.
    */
   public void loadParameters(Hashtable params) {
      super.loadParameters(params);
      // A null table gets only the base handling, so the bar parameters are not read.
      if (params == null) return;
      for (int n = 0; n < bar_parameters_all.length; n ++) {
	 String param = getParameter(bar_parameters_all[n]);
	 // Missing or blank values are skipped so they cannot replace defaults. Kept values are stored
	 // untrimmed.
	 if (param != null && param.trim().length() > 0)
	    params.put(bar_parameters_all[n], param);
      }
   }

   // overidden
   protected Chart createChart(String class_name) {
      Chart c = null;
      if (class_name != null) {
	 try {
	    // The cast rejects any class that is not a BarChart, and that failure ends up in the
	    // ClassCastException handler below.
	    c = (BarChart)Class.forName(class_name).newInstance();
	 } catch(ClassNotFoundException e) {
	    System.out.println("Class not found: " + class_name);
	 } catch(InstantiationException e) {
	    System.out.println("Could not create an instance of teh class: " 
			       + class_name);
	 } catch(IllegalAccessException e) {
	    System.out.println("Illegal access, could not create an instance of class: " 
			       + class_name);
	 } catch(ClassCastException e) {
	    System.out.println("The class " + class_name 
			       + ", does not extend from com.bridalix.chart.LineChart");
	 }
      }
      // A null class name or any of the caught failures falls back to a plain BarChart. Other
      // exceptions from the constructor still propagate.
      if (c == null) c = new BarChart();
      // The typed reference is what setParameter and refresh use, so it must be set before either
      // runs.
      chart = (BarChart)c;
      return c;
   }

   // overide
   public void setParameter(String param_name, String param_value) {

      // Until a chart exists, or when theChart is null, every parameter goes to the base class
      // unchanged.
      if (param_name == null || chart== null || theChart == null) {
	 super.setParameter(param_name, param_value);
	 return;
      }

      // Names match in any case, so every comparison below uses lowercase literals.
      param_name = param_name.toLowerCase();

      if (param_name.equals("barlabels"))  {
	 // A null or empty value removes the labels. Line break escapes are converted before the value
	 // is split into labels.
	 if (param_value != null && param_value.length() > 0) {
	    param_value = ChartApplet.convertLineBreaks(param_value);
	    String[] series_names = getStringValues(param_value);
	    chart.setBarLabels(series_names);
	 } else {
	    chart.setBarLabels(null);
	 }
      }
      else if (param_name.equals("barlabelson")) {
	 // Only "true" in any case turns labels on. The value is not trimmed here, so " true" turns
	 // them off, and so does null.
	 chart.setBarLabelsOn(
	    param_value != null && param_value.toLowerCase().equals("true"));
      }
      else if (param_name.equals("barlabelstyle")) {
	 // 3 = floating, 4 = below and floating, 2 = below
	 if (param_value != null 
	     && param_value.trim().toLowerCase().equals("floating"))
	    chart.setBarLabelStyle(3);
	 else if (param_value != null 
	     && param_value.trim().toLowerCase().equals("below_and_floating"))
	    chart.setBarLabelStyle(4);
	 else chart.setBarLabelStyle(2);
      }
      else if (param_name.equals("valuelabelstyle")) {
	 // 0 = inside, 3 = floating, 1 = outside
	 if (param_value != null 
	     && param_value.trim().toLowerCase().equals("inside")) 
	    chart.setValueLabelStyle(0);
	 else if (param_value != null 
		  && param_value.trim().toLowerCase().equals("floating")) 
	    chart.setValueLabelStyle(3);
	 else
	    chart.setValueLabelStyle(1);
      }
      else if (param_name.equals("autolabelspacingon")) {
	 // Any value other than "true" after trimming, including null, switches this off.
	 chart.setAutoLabelSpacingOn(
	    param_value != null 
	    && param_value.trim().toLowerCase().equals("true"));
      }
      else if (param_name.equals("multicoloron")) {
	 chart.setMultiColorOn(
	    param_value != null 
	    && param_value.trim().toLowerCase().equals("true"));
      }
      else if (param_name.equals("multiserieson")) {
	 chart.setMultiSeriesOn(
	    param_value != null 
	    && param_value.trim().toLowerCase().equals("true"));
      }
      else if (param_name.equals("baroutlineoff")) {
	 // The sense is inverted: the outline stays on unless the value is "true", so null keeps it
	 // on.
	 chart.setBarOutlineOn(
	    param_value == null 
	    || !param_value.trim().toLowerCase().equals("true"));
      }
      else if (param_name.startsWith("baroutlinecolor")) {
	 // The color is cleared first, so a null value leaves no outline color set.
	 chart.setBarOutlineColor(null);
	 if (param_value != null) {
	    chart.setBarOutlineColor(ChartApplet.createColor(param_value));
	 }
      }
      else if (param_name.equals("baralignment")) {
	 // 0 = horizontal, 1 = vertical
	 if (param_value != null 
	     && param_value.trim().toLowerCase().equals("horizontal"))
	    chart.setBarAlignment(0);
	 else
	    chart.setBarAlignment(1);
      }
      else if (param_name.equals("bartype")) {
	 // 1 = stacked, 0 = grouped
	 if (param_value != null 
	     && param_value.trim().toLowerCase().equals("stacked"))
	    chart.setBarType(1);
	 else
	    chart.setBarType(0);
      }
      else if (param_name.equals("barwidth")) {
	 // A missing or blank value and a non-numeric one both fall back to 0.4. For example, "0,5"
	 // fails to parse and gives 0.4.
	 try {
	    if (param_value != null && param_value.trim().length() > 0)
	       chart.setBarWidth(new Double(param_value.trim()));
	    else chart.setBarWidth(0.4);
	 } catch(NumberFormatException e) {
	    System.out.println("Invalid barWidth: " + param_value);
	    chart.setBarWidth(0.4);
	 }
      }
      else super.setParameter(param_name, param_value);
   }

   // overridden
   protected void refresh() {
      // Only the chart is repainted after a parameter change, not the whole applet.
      chart.repaint();
   }

   /** Just the instance of the {@link BarChart} class used 
     * to render this applets chart. */
   public BarChart chart;
}
