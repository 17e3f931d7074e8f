package com.bridalix.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
Loads chart parameters, given by name as text the way ChartApplet and ChartServlet read them, into
a chart. Most parameters are passed to the chart setter of the same name ("sampleLabelsOn" to
setSampleLabelsOn), or else to the setter of that name on the chart's legend or grid. A suffix
"_N" passes the index N to a setter that takes an index first ("valueLabelsOn_1"); for range
parameters N is the range number, so "range_2" sets the range with index 1. Values that do not
parse are skipped and the chart keeps its setting.
*/

public class ChartDataLoader
{
  /** The charts of an applet; the line and pie charts share the bar chart's data. */

  public BarChart barChart;
  public LineChart lineChart;
  public PieChart pieChart;

  /** URLs and targets of the custom labels by label key; "urltarget" holds the default target. */

  public Hashtable labelURLs = new Hashtable(),labelURLTargets = new Hashtable();

  /** The chart the parameters are loaded into, and its type. */

  protected Component chart;
  protected String chartType = "bar";

  /** The delimiter of label lists, a comma by default. */

  protected String labelDelimiter = ",";

  private boolean sampleCountSet;
  private Hashtable overlays = new Hashtable(),targets = new Hashtable(),rangeSteps = new Hashtable(),
    fixedRanges = new Hashtable();

  /**
  Parameters set through a setter of the same name, as "name", "name:flags" or "alias=name". Flags:
  R passes the range index (0, or N-1 for "_N"), 1 turns a range number value into an index, P
  reads "right" and "top" as position 1, M passes a list to a setter with as many arguments, and K
  sets the label text, label angle or font stored under the parameter name. Without R or M, a
  setter that takes an index first gets -1 (all) for a single value or each index of a list.
  */

  private static final String[] SETTERS = {
    "sampleColors","legendColors","legendOn","legendPosition","legendColumns","legendReverseOn","font",
    "sampleLabels","sampleLabelColors","sampleLabelsOn","sampleLabelStyle","sampleLabelSelectionColor",
    "seriesLabels","seriesLabelColors","seriesLabelsOn","seriesLabelStyle","seriesRange:1",
    "valueLabelsOn","valueLabelStyle","valueLabelColors","sampleDecimalCount","background","foreground",
    "chartBackground","chartForeground","3DModeOn","3DDepth","graphInsets:M","overlayInsets","valueLinesOn",
    "maxValueLineCount","sampleAxisRange:M","defaultGridLinesOn:M","gridLines","gridLinesColor","defaultGridLinesColor",
    "gridLineColors","valueLinesColor","visibleSamples:M","rangeAdjusterPosition:P","floatingOnLegendOff",
    "sampleScrollerOn","zoomOn","targetLabelsPosition","thousandsDelimiter","thousandsDelimeter=thousandsDelimiter",
    "locale","antialias=antialiasingOn",
    "valueLabelPrefix:K","valueLabelPostfix:K","sampleAxisLabel:K","rangeAxisLabel:K","rangeLabelPrefix:K",
    "rangeLabelPostfix:K","valueLabelAngle:K","sampleLabelAngle:K","barLabelAngle:K","sampleAxisLabelAngle:K",
    "rangeAxisLabelAngle:K","titleFont:K","legendFont:K","valueLabelFont:K","sampleLabelFont:K",
    "seriesLabelFont:K","rangeLabelFont:K","sampleAxisLabelFont:K","rangeAxisLabelFont:K","floatingLabelFont:K",
    "barLabelFont:K","pieLabelFont:K","insideLabelFont:K","outsideLabelFont:K","pointingLabelFont:K",
    "range:R","lowerRange:R","rangeInterval:R","currentRange:R","currentLowerRange:R","rangeOn:R","rangeColor:R",
    "rangePosition:RP","rangeDecimalCount:R","rangeLabelsOff:R","rangeAdjusterOn:R","rangeAdjusted:R1",
    "barLabels","barLabelsOn","barLabelStyle=sampleLabelStyle","barLabelColors","autoLabelSpacingOn",
    "multiColorOn","multiSeriesOn","barOutlineOff","barOutlineColor","barAlignment","barType","barWidth",
    "seriesLineOff","connectedLinesOn","lineWidth","lineStroke","stackedOn",
    "sampleHighlightOn","sampleHighlightStyle","sampleHighlightSize",
    "angle","depth","percentLabelsOn","percentLabelStyle","pieLabelsOn","percentDecimalCount",
    "sliceSeperatorOn","sliceSeperatorColor","selectionStyle","detachedDistance","pieRotationOn",
    "detachedSlices","insideLabelColor","outsideLabelColor","pointingLabelColor"};

  /** Lower case parameter name -> {setter property, flags}. */

  private static final Hashtable setters = new Hashtable();

  /** Words accepted for int values; a word stands for the index of its group. */

  private static final String[] WORDS = {" left inside horizontal clustered none ",
    " right outside vertical stacked label "," top below overlapped value ",
    " bottom floating "," below_and_floating "," pointing "};

  private static final String[] COLOR_NAMES = {"black","blue","cyan","darkgray",
    "gray","green","lightgray","magenta","orange","pink","red","white","yellow"};
  private static final Color[] COLORS = {Color.black,Color.blue,Color.cyan,Color.darkGray,Color.gray,
    Color.green,Color.lightGray,Color.magenta,Color.orange,Color.pink,Color.red,Color.white,Color.yellow};

  static
  {
    for (int i=0;i<SETTERS.length;++i)
    {
      String[] entry = Chart.getStringValues(SETTERS[i] + ":",":");
      int alias = entry[0].indexOf('=');
      setters.put(entry[0].substring(0,(alias > 0) ? alias : entry[0].length()).toLowerCase(),
        new String[] {entry[0].substring(alias+1),entry[1]});
    }
  }

  public ChartDataLoader()
  {
  }

  /**
  Sets the chart type: bar, line, pie, time_line, spline, plotter or gauge.
  */

  public void setChartType(String chartType)
  {
    this.chartType = chartType;
  }

  /**
  Sets the chart the parameters are loaded into and returns the chart to use, here the given one.
  */

  public Component setChart(Component chart)
  {
    this.chart = chart;
    return chart;
  }

  /**
  Creates a chart of an extended type (plotter, gauge...); the base loader has none and returns null.
  */

  public GenericChart createExtChart(String chartType)
  {
    return null;
  }

  /**
  Adds an item listener to the chart, which reports the selected samples.
  */

  public void addChartItemListener(ItemListener listener)
  {
    if (chart instanceof ItemSelectable) ((ItemSelectable) chart).addItemListener(listener);
  }

  /**
  Resets the loader: label URLs, overlays, the sample count and ranges set so far and the label
  delimiter are forgotten.
  */

  public void reset()
  {
    labelURLs.clear();
    labelURLTargets.clear();
    overlays.clear();
    targets.clear();
    rangeSteps.clear();
    fixedRanges.clear();
    sampleCountSet = false;
    labelDelimiter = ",";
  }

  /**
  Returns the loader of the overlay with the given name ("overlay", "overlay0", "overlay1"...),
  creating it when needed.
  */

  public ChartDataLoader getOverlayDataLoader(String name)
  {
    ChartDataLoader loader = (ChartDataLoader) overlays.get(name);
    if (loader == null)
    {
      try
      {
        loader = (ChartDataLoader) getClass().newInstance();
      }
      catch (Exception e)
      {
        loader = new ChartDataLoader();
      }
      overlays.put(name,loader);
    }
    return loader;
  }

  /**
  Adds an image by parameter name: a legend image (legendimage_N), the grid background (gridimage)
  or a line chart's sample highlight image (samplehighlightimage[_SAMPLE[_SERIES]]).
  */

  public void setImage(String name,Image image)
  {
    if (!(chart instanceof GenericChart) || (name == null)) return;
    GenericChart c = (GenericChart) chart;
    name = name.toLowerCase();
    c.addImage(name,image);
    try
    {
      if (name.equals("gridimage"))
        c.backgroundImageKey = name;
      else if (name.startsWith("legendimage_"))
        c.legend.setLegendImage(Integer.parseInt(name.substring(12)),(image == null) ? null : name);
      else if (name.startsWith("samplehighlightimage") && (chart instanceof LineChart))
      {
        String[] index = Chart.getStringValues(name.substring(20)+"_-1_-1","_");
        ((LineChart) chart).setSampleHighlightImage(Integer.parseInt(index[1]),Integer.parseInt(index[2]),name);
      }
    }
    catch (NumberFormatException e)
    {
      System.out.println("Invalid image index: " + name);
    }
  }

  /**
  Sets the parameters of a table of names and text values. Overlays are created and loaded first,
  then the label delimiter, the series and sample counts, the labels and the time formats, then the
  rest; ranges that were not given are set relative to the data.
  */

  public void setParameters(Hashtable parameters)
  {
    if (parameters == null) return;
    Hashtable table = new Hashtable(),overlayParameters = new Hashtable();
    for (Enumeration e = parameters.keys();e.hasMoreElements();)
    {
      Object key = e.nextElement();
      table.put(((String) key).toLowerCase(),parameters.get(key));
    }
    String[] keys = (String[]) table.keySet().toArray(new String[0]);
    Arrays.sort(keys);
    int sampleCount = 0;
    for (int k=0;k<keys.length;++k)
    {
      String key = keys[k],value = (String) table.get(key);
      int index = key.indexOf('_');
      if (isOverlay(key) && (index > 0))
      {
        Hashtable overlay = (Hashtable) overlayParameters.get(key.substring(0,index));
        if (overlay == null) overlayParameters.put(key.substring(0,index),overlay = new Hashtable());
        overlay.put(key.substring(index+1),value);
      }
      else if (isOverlay(key))
        setParameter(key,value);
      else if (key.startsWith("samplevalues"))
      {
        Double[] values = getDoubleValues(value);
        sampleCount = Math.max(sampleCount,(values == null) ? 0 : values.length);
      }
    }
    for (Enumeration e = overlayParameters.keys();e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      getOverlayDataLoader(name).setParameters((Hashtable) overlayParameters.get(name));
    }
    String[] first = {"labeldelimiter","seriescount","samplecount","samplelabels","serieslabels","timeformat"};
    for (int pass=0;pass<=first.length;++pass)
    {
      if ((pass == 3) && (chart instanceof Chart) && (sampleCount > 0) && !sampleCountSet)
        ((Chart) chart).setSampleCount(sampleCount);
      for (int k=0;k<keys.length;++k)
      {
        int p = 0;
        while ((p < first.length) && !keys[k].startsWith(first[p])) ++p;
        if ((p == pass) && !isOverlay(keys[k])) setParameter(keys[k],(String) table.get(keys[k]));
      }
    }
    if (chart instanceof Chart)
    {
      Chart c = (Chart) chart;
      for (int r=0;r<c.getRangeCount();++r)
      {
        Double step = (Double) rangeSteps.get(new Integer(r));
        if (!fixedRanges.containsKey("range" + r))
          if (step != null)
            c.setRelativeRange(r,1.0,step.doubleValue());
          else
            c.grid.applyRelativeRange(r,1.0);
        if (!fixedRanges.containsKey("lowerrange" + r))
          if (step != null)
            c.setLowerRelativeRange(r,1.0,step.doubleValue());
          else
            c.grid.applyLowerRelativeRange(r,1.0);
      }
    }
    if (chart instanceof GenericChart)
    {
      GenericChart c = (GenericChart) chart;
      c.needRender = c.needGraphBounds = c.needChartCalculation = true;
      c.autoRepaint();
    }
  }

  /**
  Sets one parameter, named in any case.
  */

  public void setParameter(String name,String value)
  {
    if ((name == null) || (chart == null)) return;
    name = name.toLowerCase();
    int underscore = name.indexOf('_');
    String base = (underscore < 0) ? name : name.substring(0,underscore);
    String suffix = (underscore < 0) ? null : name.substring(underscore+1);
    Chart c = (chart instanceof Chart) ? (Chart) chart : null;
    String text = (value == null) ? "" : value.trim();
    try
    {
      if (isOverlay(base))
      {
        if (suffix != null) getOverlayDataLoader(base).setParameter(suffix,value);
        else addOverlay(base,text.toLowerCase());
      }
      else if (name.equals("width") || name.equals("height"))
      {
        int size = Integer.parseInt(text);
        if (name.equals("width"))
          chart.setSize(size,chart.getSize().height);
        else
          chart.setSize(chart.getSize().width,size);
      }
      else if (name.equals("labeldelimiter"))
        labelDelimiter = ((value != null) && ((text.length() > 0) || value.equals("\t"))) ? value : ",";
      else if (name.equals("urltarget"))
        labelURLTargets.put(name,(text.length() > 0) ? text : "_self");
      else if (name.equals("charttitle") || name.equals("title"))
      {
        call(chart,"setTitle",new Object[] {convertLineBreaks(value)});
        call(chart,"setTitleOn",new Object[] {Boolean.valueOf(text.length() > 0)});
      }
      else if (base.startsWith("label") && (suffix != null) && (chart instanceof GenericChart))
        setLabelParameter(base.substring(5),"label_" + suffix,value);
      else if (name.equals("legendlabels") && (chart instanceof GenericChart))
      {
        String[] labels = (text.length() == 0) ? null : Chart.getStringValues(convertLineBreaks(value),labelDelimiter);
        if ((c != null) && (labels != null) && (labels.length == 1) && labels[0].equalsIgnoreCase("samplelabels"))
          labels = c.getSampleLabels();
        else if ((c != null) && (labels != null) && (labels.length == 1) && labels[0].equalsIgnoreCase("serieslabels"))
          labels = c.getSeriesLabels();
        ((GenericChart) chart).legend.setLegendLabels(labels);
      }
      else if (name.equals("gridadjustmenton"))
      {
        for (int side=0;side<4;++side) call(chart,"setGridAdjustmentOn",new Object[] {new Integer(side),Boolean.FALSE});
        StringTokenizer st = new StringTokenizer(text,",");
        while (st.hasMoreTokens())
          call(chart,"setGridAdjustmentOn",new Object[] {new Integer(intValue(st.nextToken().trim())),Boolean.TRUE});
      }
      else if (c == null)
        callSetter(base,suffix,value);
      else if (name.equals("seriescount"))
        c.setSeriesCount((text.length() > 0) ? Math.max(1,Integer.parseInt(text)) : 1);
      else if (name.equals("samplecount"))
      {
        c.setSampleCount(Math.max(0,Integer.parseInt(text)));
        sampleCountSet = true;
      }
      else if (base.equals("samplevalues"))
      {
        int series = (suffix == null) ? 0 : Integer.parseInt(suffix);
        Double[] values = getDoubleValues(value);
        if ((series < 0) || (series >= c.getSeriesCount())) return;
        if ((values != null) && !sampleCountSet && (values.length > c.getSampleCount()))
          c.setSampleCount(values.length);
        double[] d = new double[(values == null) ? 0 : values.length];
        for (int i=0;i<d.length;++i) d[i] = (values[i] == null) ? Double.NaN : values[i].doubleValue();
        c.setSampleValues(series,d);
      }
      else if (base.equals("rangestep"))
      {
        Integer range = new Integer((suffix == null) ? 0 : Integer.parseInt(suffix)-1);
        if (text.length() > 0)
          rangeSteps.put(range,new Double(Math.abs(Double.parseDouble(text))));
        else
          rangeSteps.remove(range);
      }
      else if (base.equals("targetvalueline"))
        setTargetValueLine(c,name,value);
      else if (base.equals("area") && (c instanceof LineChart))
      {
        // area_N: "fromSeries,toSeries[,color]", the area filled between two lines.
        String[] area = Chart.getStringValues(text,",");
        if (area.length < 2) throw new NumberFormatException();
        ((LineChart) c).setAreaFill(Integer.parseInt(suffix),Integer.parseInt(area[0].trim()),
          Integer.parseInt(area[1].trim()),(area.length > 2) ? createColor(area[2].trim()) : null);
      }
      else if (callSetter(base,suffix,value) && (base.equals("range") || base.equals("lowerrange")))
        fixedRanges.put(base + ((suffix == null) ? 0 : Integer.parseInt(suffix)-1),Boolean.TRUE);
    }
    catch (NumberFormatException e)
    {
      System.out.println("Invalid " + name + ": " + value);
    }
  }

  /** Tells whether a parameter name is an overlay's: overlay, overlayN, or one of these with "_NAME". */

  private static boolean isOverlay(String name)
  {
    return name.startsWith("overlay") &&
      ((name.length() == 7) || (name.charAt(7) == '_') || Character.isDigit(name.charAt(7)));
  }

  /** Creates the named overlay of the given type and draws it over the chart. */

  private void addOverlay(String name,String type)
  {
    ChartDataLoader loader = getOverlayDataLoader(name);
    if ((loader.chart != null) || !(chart instanceof GenericChart)) return;
    loader.setChartType(type);
    Component overlay = loader.setChart(type.equals("bar") ? new BarChart() :
      (type.equals("line") || type.equals("time_line") || type.equals("spline")) ? new LineChart() :
      type.equals("pie") ? new PieChart() : loader.createExtChart(type));
    if (overlay instanceof GenericChart)
    {
      ((GenericChart) overlay).setServletModeOn(((GenericChart) chart).isServletModeOn());
      ((GenericChart) chart).addOverlayChart((GenericChart) overlay);
    }
    else
    {
      System.out.println("Invalid overlay: " + name + " " + type);
      overlays.remove(name);
    }
  }

  /**
  Sets a custom label (label_N: "text,x,y"), or its URL, URL target, angle, color or font.
  */

  private void setLabelParameter(String property,String key,String value)
  {
    GenericChart c = (GenericChart) chart;
    if (property.equals(""))
    {
      int y = (value == null) ? -1 : value.lastIndexOf(labelDelimiter),
        x = (y < 0) ? -1 : value.lastIndexOf(labelDelimiter,y-1);
      if (x < 0)
        c.setLabel(key,null,0,0);
      else
        c.setLabel(key,convertLineBreaks(value.substring(0,x)),
          intValue(value.substring(x+labelDelimiter.length(),y).trim()),
          intValue(value.substring(y+labelDelimiter.length()).trim()));
    }
    else if (property.equals("url"))
    {
      c.setLabelURL(key,value);
      if (value != null)
        labelURLs.put(key,value);
      else
        labelURLs.remove(key);
    }
    else if (property.equals("urltarget"))
    {
      if (value != null)
        labelURLTargets.put(key,value);
      else
        labelURLTargets.remove(key);
    }
    else
      setKeyed(c,property,key,value);
  }

  /**
  Sets a target value line (targetvalueline_N: "label,value,color,style[,range]"), replacing the
  one set before under the same parameter. Styles: none, label, value, or else both.
  */

  private void setTargetValueLine(Chart c,String name,String value)
  {
    if (targets.containsKey(name)) c.setTargetValueLine((String) targets.remove(name),0.0,null,0);
    String[] fields = Chart.getStringValues(value,labelDelimiter);
    if ((fields == null) || (fields.length < 2)) return;
    Color color = (fields.length > 2) ? createColor(fields[2]) : null;
    int style = 3;
    try
    {
      style = intValue(fields[3]);
    }
    catch (RuntimeException e)
    {
    }
    c.setTargetValueLine(fields[0],Double.parseDouble(fields[1]),(color != null) ? color : c.getValueLinesColor(),style,
      (fields.length > 4) ? intValue(fields[4])-1 : 0);
    targets.put(name,fields[0]);
  }

  // Setters by name...

  /**
  Passes a parameter of the setter table to the chart, or else to its legend or grid. Returns
  whether a setter took it.
  */

  private boolean callSetter(String base,String suffix,String value)
  {
    String[] entry = (String[]) setters.get(base);
    if (entry == null) return false;
    String property = entry[0],flags = entry[1];
    if (flags.indexOf('K') >= 0) return setKeyed(chart,property,(suffix == null) ? base : base + "_" + suffix,value);
    boolean invert = property.endsWith("Off");
    if (invert) property = property.substring(0,property.length()-3) + "On";
    String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    Object[] targets = (chart instanceof GenericChart) ?
      new Object[] {chart,((GenericChart) chart).legend,((GenericChart) chart).grid} : new Object[] {chart};
    for (int t=0;t<targets.length;++t)
    {
      Object target = targets[t];
      Method m;
      if (flags.indexOf('M') >= 0)
      {
        String[] values = Chart.getStringValues(value,",");
        if ((m = find(target,setter,null,values.length)) == null) continue;
        Object[] args = new Object[values.length];
        for (int i=0;i<args.length;++i) args[i] = convert(m.getParameterTypes()[i],values[i],flags,invert);
        return invoke(target,m,args,base,value);
      }
      if (flags.indexOf('R') >= 0)
      {
        if ((m = find(target,setter,int.class,2)) == null) continue;
        int range = (suffix == null) ? 0 : Integer.parseInt(suffix)-1;
        return invoke(target,m,new Object[] {new Integer(range),
          convert(m.getParameterTypes()[1],value,flags,invert)},base,value);
      }
      if ((suffix == null) && ((m = find(target,setter,null,1)) != null))
        return invoke(target,m,new Object[] {convert(m.getParameterTypes()[0],value,flags,invert)},base,value);
      if ((m = find(target,setter,int.class,2)) == null)
        m = find(target,setter.substring(0,setter.length()-1),int.class,2);
      if (m == null) continue;
      Class type = m.getParameterTypes()[1];
      if (suffix != null)
        return invoke(target,m,new Object[] {new Integer(Integer.parseInt(suffix)),
          convert(type,value,flags,invert)},base,value);
      String[] values = (type.isArray() || (value == null)) ? new String[] {value} :
        Chart.getStringValues(value,(type == String.class) ? labelDelimiter : ",");
      boolean done = true;
      for (int i=0;i<values.length;++i)
        done &= invoke(target,m,new Object[] {new Integer((values.length == 1) ? -1 : i),
          convert(type,values[i],flags,invert)},base,value);
      return done;
    }
    return false;
  }

  /** Sets the label text, label angle, label color or font stored under a key. */

  protected boolean setKeyed(Object target,String property,String key,String value)
  {
    property = property.toLowerCase();
    String setter = property.endsWith("font") ? "setFont" : property.endsWith("angle") ? "setLabelAngle" :
      property.endsWith("color") ? "setLabelColor" : "setLabel";
    Method m = find(target,setter,String.class,2);
    return (m != null) &&
      invoke(target,m,new Object[] {key,convert(m.getParameterTypes()[1],value,"",false)},key,value);
  }

  /** Returns the public method of that name and number of arguments, whose first one is of the given type. */

  private static Method find(Object target,String name,Class first,int arguments)
  {
    Method[] methods = target.getClass().getMethods();
    for (int i=0;i<methods.length;++i)
    {
      Class[] types = methods[i].getParameterTypes();
      if (methods[i].getName().equals(name) && (types.length == arguments) && ((first == null) || (types[0] == first)))
        return methods[i];
    }
    return null;
  }

  private static boolean call(Object target,String name,Object[] args)
  {
    Method m = find(target,name,null,args.length);
    return (m != null) && invoke(target,m,args,name,String.valueOf(args[0]));
  }

  /** Invokes a setter; arguments that did not parse (null for a number) skip the call. */

  protected static boolean invoke(Object target,Method m,Object[] args,String name,String value)
  {
    Class[] types = m.getParameterTypes();
    for (int i=0;i<args.length;++i)
      if ((args[i] == null) && (types[i].isPrimitive() || ((value != null) && (value.trim().length() > 0))))
      {
        System.out.println("Invalid " + name + ": " + value);
        return false;
      }
    try
    {
      m.invoke(target,args);
      return true;
    }
    catch (Exception e)
    {
      System.out.println("Invalid " + name + ": " + value);
      return false;
    }
  }

  /**
  Converts a text value to a setter's argument type; null where it does not parse.
  */

  protected Object convert(Class type,String value,String flags,boolean invert)
  {
    if (type == String.class) return convertLineBreaks(value);
    if (type == String[].class)
      return (value == null) ? null : Chart.getStringValues(convertLineBreaks(value),labelDelimiter);
    if (type == Color.class) return createColor((value == null) ? null : value.trim());
    if (type == Color[].class) return getColorValues(value);
    if (type == Font.class) return createFont(value);
    if ((value == null) || (value.trim().length() == 0)) return null;
    value = value.trim();
    try
    {
      if (type == boolean.class) return Boolean.valueOf(value.equalsIgnoreCase("true") != invert);
      if ((type == int.class) && (flags.indexOf('P') >= 0))
        return new Integer((value.equalsIgnoreCase("right") || value.equalsIgnoreCase("top")) ? 1 :
          value.matches("-?\\d+") ? Integer.parseInt(value) : 0);
      if (type == int.class) return new Integer(intValue(value)-((flags.indexOf('1') >= 0) ? 1 : 0));
      if (type == double.class) return Double.valueOf(value);
      if (type == float.class) return Float.valueOf(value);
      if (type == Locale.class)
      {
        String[] parts = Chart.getStringValues(value.replace('-','_') + "__","_");
        return new Locale(parts[0],parts[1],parts[2]);
      }
      if ((type == double[].class) || (type == int[].class))
      {
        Double[] d = getDoubleValues(value);
        double[] doubles = new double[d.length];
        int[] ints = new int[d.length];
        for (int i=0;i<d.length;++i)
        {
          doubles[i] = (d[i] == null) ? 0 : d[i].doubleValue();
          ints[i] = (int) doubles[i];
        }
        return (type == int[].class) ? (Object) ints : doubles;
      }
    }
    catch (NumberFormatException e)
    {
    }
    return null;
  }

  /** Parses an int, or a word of the word table ("right", "stacked", "floating"...). */

  protected static int intValue(String value)
  {
    try
    {
      return Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      for (int i=0;i<WORDS.length;++i) if (WORDS[i].indexOf(" " + value.trim().toLowerCase() + " ") >= 0) return i;
      throw e;
    }
  }

  // Parsing of values...

  /**
  Replaces each two characters backslash and n by a line break.
  */

  static String convertLineBreaks(String text)
  {
    if (text == null) return null;
    StringBuffer s = new StringBuffer();
    for (int i=0;i<text.length();++i)
      if ((text.charAt(i) == '\\') && (i < text.length()-1) && (text.charAt(i+1) == 'n'))
      {
        s.append('\n');
        ++i;
      }
      else
        s.append(text.charAt(i));
    return s.toString();
  }

  /**
  Creates a color from "r,g,b", "#rrggbb" or a color name (black, blue, cyan, darkgray, gray,
  green, lightgray, magenta, orange, pink, red, white, yellow); null where none is given or the
  value is invalid.
  */

  static Color createColor(String c)
  {
    if ((c == null) || (c.length() == 0)) return null;
    try
    {
      if (c.indexOf(",") >= 0)
      {
        StringTokenizer st = new StringTokenizer(c,", ");
        return new Color(Integer.parseInt(st.nextToken()),Integer.parseInt(st.nextToken()),
          Integer.parseInt(st.nextToken()));
      }
      if (c.startsWith("#")) return new Color(Integer.parseInt(c.substring(1,7),16));
    }
    catch (RuntimeException e)
    {
      System.out.println("Invalid color: " + c);
      return null;
    }
    for (int i=0;i<COLOR_NAMES.length;++i) if (COLOR_NAMES[i].equalsIgnoreCase(c)) return COLORS[i];
    System.out.println("Invalid color name: " + c);
    return null;
  }

  /**
  Converts a comma separated list to numbers; entries that are empty or do not parse are null, and
  a leading comma gives a null first entry. Null for an empty list.
  */

  static Double[] getDoubleValues(String s)
  {
    if ((s == null) || (s.trim().length() == 0)) return null;
    boolean leadingComma = s.trim().startsWith(",");
    String[] fields = s.split(",");
    Double[] d = new Double[Math.max(fields.length,leadingComma ? 1 : 0)];
    for (int i=0;i<fields.length;++i)
    {
      try
      {
        d[i] = Double.valueOf(fields[i].trim());
      }
      catch (NumberFormatException e)
      {
      }
    }
    return d;
  }

  /**
  Converts a comma separated list of color names or "#rrggbb" values to colors; null for none.
  */

  Color[] getColorValues(String s)
  {
    if ((s == null) || (s.trim().length() == 0)) return null;
    StringTokenizer st = new StringTokenizer(s,",");
    Color[] colors = new Color[st.countTokens()];
    for (int i=0;i<colors.length;++i) colors[i] = createColor(st.nextToken().trim());
    return colors;
  }

  /** Returns the values as a comma separated list. */

  String createArrayString(int[] array)
  {
    StringBuffer s = new StringBuffer();
    for (int i=0;(array != null) && (i<array.length);++i) s.append((i > 0) ? "," : "").append(array[i]);
    return s.toString();
  }

  /**
  Creates a font from a name, a style (plain, bold, italic, bolditalic) and a size; the print size
  is used where the size is not positive.
  */

  Font createFont(String name,String style,int unitSize,int printSize)
  {
    style = (style == null) ? "" : style.trim().toLowerCase();
    int fontStyle = (style.indexOf("bold") >= 0 ? Font.BOLD : Font.PLAIN) |
      (style.indexOf("italic") >= 0 ? Font.ITALIC : Font.PLAIN);
    return new Font(name.trim(),fontStyle,(unitSize > 0) ? unitSize : printSize);
  }

  /** Creates a font from "name,style,size"; style and size default to plain and 11. */

  Font createFont(String spec)
  {
    if ((spec == null) || (spec.trim().length() == 0)) return null;
    String[] fields = Chart.getStringValues(spec + ",,",",");
    int size = 11;
    try
    {
      size = Integer.parseInt(fields[2].trim());
    }
    catch (NumberFormatException e)
    {
    }
    return createFont((fields[0].trim().length() > 0) ? fields[0] : "Arial",fields[1],size,size);
  }
}
