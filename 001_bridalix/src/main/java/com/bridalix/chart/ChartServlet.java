package com.bridalix.chart;

import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;
import com.bridalix.chart.jpeg.JpegEncoder;
import com.bridalix.image.PngEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is a template operator that reads parameters from request in order to create a chart as a png image and send it to the client.
 * <p>
 * Extend this class to create your own Chart operator.
 */
public class ChartServlet extends GenericServlet {

    protected Chart chart;
    /** The plotter chart component as it is defined in the chart package. */
    protected PlotterChart plotterChart;

    /** The gauge chart component as it is defined in the chart package. */
    protected GaugeChart gaugeChart;

    protected ChartDataLoader dataLoader;
    protected String type;
    protected PngEncoder pngEncoder;
    protected String format;
    protected int jpegQuality;
    protected String encoding;
    protected Hashtable urlList;
    protected Hashtable urlTargetList;
    protected Hashtable imageList;

    /**
     * Initializes super, sets some defaults.
     */
    public void init(ServletConfig config) {
        try {
            super.init(config);
        } catch (ServletException e) {
        }
        pngEncoder = new PngEncoder();
    }

    /**
     * thread safe method that reads input params, form a Chart object and sends it to the client.
     */
    public synchronized void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        Hashtable params = new Hashtable();
        urlList = new Hashtable();
        urlTargetList = new Hashtable();
        imageList = new Hashtable();

        String data = request.getParameter("data");
        String errorMessage = null;
        encoding = request.getCharacterEncoding();

        // check if input stream passed as attribute
        InputStream is = null;
        Object streamAtt = request.getAttribute("data");
        if (streamAtt == null && request instanceof HttpServletRequest) {
            HttpSession session = ((HttpServletRequest) request).getSession(false);
            if (session != null) {
                streamAtt = session.getAttribute("data");
            }
        }
        if (streamAtt != null) {
            if (streamAtt instanceof InputStream) {
                is = (InputStream) streamAtt;
            } else if (streamAtt instanceof byte[]) {
                is = new ByteArrayInputStream((byte[]) streamAtt);
            }
        }

        // load input stream if set
        if (is != null) {
            try {
                loadInputParameters(is, params, urlList, urlTargetList, imageList);
            } catch (IOException ioe) {
                System.out.println(ioe.getMessage());
                errorMessage = "ERROR:\nCould not read data from input stream.";
                errorMessage += "\n" + ioe.toString();
            } catch (SecurityException se) {
                System.out.println(se.getMessage());
                errorMessage = "SECURITY ERROR:\nCould not read data from input stream.";
                errorMessage += "\n" + se.toString();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
                errorMessage = ex.toString();
            }
        } else {
            // load parameters from data URL if available
            data = convertURL(data, request, request.getParameter("dataParamSeparator"),
                    request.getParameter("dataEqualsSign"));
            if (data != null && data.trim().length() > 0) {
                try {
                    if (!isAllowedURL(new URL(data), request)) {
                        throw new SecurityException("URL not allowed: " + data);
                    }
                    loadURLParameters(data, params, urlList, urlTargetList, imageList);
                } catch (MalformedURLException mue) {
                    errorMessage = "INVALID URL:\n" + data;
                    errorMessage += "\n" + mue.toString();
                } catch (IOException ioe) {
                    System.out.println(ioe.getMessage());
                    errorMessage = "ERROR:\nCould not read data from\n" + data;
                    errorMessage += "\n" + ioe.toString();
                } catch (SecurityException se) {
                    System.out.println(se.getMessage());
                    errorMessage = "SECURITY ERROR:\nCould not read data from\n" + data;
                    errorMessage += "\n" + se.toString();
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                    errorMessage = ex.toString();
                }
            }
        }

        // load parameters
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = request.getParameter(name);
            if (value != null) {
                name = name.trim().toLowerCase();
                if (name.startsWith("urltarget_")) {
                    urlTargetList.put(name, value);
                } else if (name.equals("url") || name.startsWith("url_") || (name.startsWith("overlay") && name.indexOf("url_") != -1)) {
                    if (name.startsWith("overlay_")) {
                        name = "overlay0_" + name.substring(8);
                    }
                    urlList.put(name, value);
                } else if (name.startsWith("legendimage")
                        || name.startsWith("samplehighlightimage")
                        || name.equals("gridimage")) {
                    imageList.put(name, value);
                } else if (name.startsWith("labelurl_")) {
                    //labelurl_ parameters are kept as urls for the image map
                    //and also passed on to the chart parameters
                    urlList.put(name, value);
                    params.put(name.toLowerCase(), value);
                } else {
                    params.put(name.toLowerCase(), value);
                }
            }
        }

        // generate the chart image
        generateChartImage(request, response, params, errorMessage);
    }

    /**
     * Tells if data or an image may be read from the given URL: an http or https URL on the
     * address and port that the request came in on, or on a host named in the servlet's
     * "allowedHosts" init parameter (host or host:port, separated by commas).
     *
     * @param url
     *            the URL to read.
     * @param request
     *            the request that names the URL.
     * @return true if the URL may be read.
     */
    protected boolean isAllowedURL(URL url, ServletRequest request) {
        if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
            return false;
        }
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String allowedHosts = getInitParameter("allowedHosts");
        StringTokenizer hosts = new StringTokenizer(allowedHosts == null ? "" : allowedHosts, ", ");
        while (hosts.hasMoreTokens()) {
            String host = hosts.nextToken();
            if (host.equalsIgnoreCase(url.getHost()) || host.equalsIgnoreCase(url.getHost() + ":" + port)) {
                return true;
            }
        }
        try {
            return port == request.getLocalPort()
                    && InetAddress.getByName(url.getHost()).equals(InetAddress.getByName(request.getLocalAddr()));
        } catch (UnknownHostException uhe) {
            return false;
        }
    }

    /**
     * Reads the input parameter key/value pairs from a remote location given as a URL.
     *
     * @param location
     *            the URL pointing to the remote location.
     * @param params
     *            the result parameter hashtable where all read key/value pairs are stored.
     * @param urlList
     *            the parameter hashtable where all the url parameters will be stored.
     * @exception Exception
     *                if any error occurs while reading.
     */
    protected void loadURLParameters(String location, Hashtable params, Hashtable urlList, Hashtable urlTargetList,
                                     Hashtable imageList) throws Exception {
        if (location == null || location.trim().length() == 0 || params == null) {
            return;
        }

        // load parameter settings from URL
        URL url = null;
        try {
            url = new URL(location);
        } catch (MalformedURLException mue) {
            System.out.println(mue);
            throw mue;
        }

        if (url != null) {
            // open the stream for the URL
            InputStream is = url.openStream();

            // load input parameters from the stream
            try {
                loadInputParameters(is, params, urlList, urlTargetList, imageList);
            } finally {
                is.close();
            }
        }
    }

    /**
     * Reads the input parameter key/value pairs. Each line is expected to hold one
     * pair, with '=' separating the value from the key, e.g. "key0=value0".
     *
     * @param is
     *            the input stream to read.
     * @param params
     *            the result parameter hashtable where all read key/value pairs are stored.
     * @param urlList
     *            the parameter hashtable where all the url parameters will be stored.
     * @exception Exception
     *                if any error occurs while reading.
     */
    protected void loadInputParameters(InputStream is, Hashtable params, Hashtable urlList, Hashtable urlTargetList,
                                       Hashtable imageList) throws Exception {
        if (is == null || params == null) {
            return;
        }

        // load parameter settings from input stream
        String line = null;
        BufferedReader in = null;
        if (encoding != null) {
            in = new BufferedReader(new InputStreamReader(is, encoding));
        } else {
            in = new BufferedReader(new InputStreamReader(is));
        }
        while ((line = in.readLine()) != null) {
            int index = line.indexOf("=");
            if (index > 0) {
                String key = line.substring(0, index).trim().toLowerCase();
                String value = line.substring(index + 1).trim();

                // set parameter value
                if (key.startsWith("urltarget_")) {
                    urlTargetList.put(key.toLowerCase(), value);
                } else if (key.equals("url") || key.startsWith("url_") || (key.startsWith("overlay") && key.indexOf("url_") != -1)) {
                    if (key.startsWith("overlay_")) {
                        key = "overlay0_" + key.substring(8);
                    }
                    urlList.put(key.toLowerCase(), value);
                } else if (key.startsWith("legendimage_")
                        || key.startsWith("samplehighlightimage_")
                        || key.startsWith("gridimage")) {
                    imageList.put(key, value);
                } else if (key.startsWith("labelurl_")) {
                    //labelurl_ parameters are kept as urls for the image map
                    //and also passed on to the chart parameters
                    urlList.put(key, value);
                    params.put(key.toLowerCase(), value);
                } else {
                    params.put(key.toLowerCase(), value);
                }
            }
        }

        //close input stream
        in.close();
    }

    protected void generateChartImage(ServletRequest request, ServletResponse response, Hashtable params, String data)
            throws IOException {
        // detect chart type
        type = "bar"; // default type
        chart = new BarChart(); // default
        dataLoader = new ChartDataLoader();
        if (request.getParameter("chart") != null) {
            params.put("chart", request.getParameter("chart").trim());
        }
        if (params.containsKey("chart")) {
            // get chart type
            type = ((String) params.get("chart")).trim().toLowerCase();

            // create chart object
            if (type != null && type.equals("line")) {
                chart = new LineChart();
            } else if (type != null && type.equals("pie")) {
                chart = new PieChart();
            } else if (type != null && type.equals("bar")) {
                chart = new BarChart();
            } else if (type != null &&
                    (type.equals("time_line") || type.equals("spline") ||
                            type.equals("plotter") || type.equals("gauge"))) {
                try {
                    // load extended chart classes
                    Class loaderClass = Class.forName("com.bridalix.chart.ext.ChartDataLoaderExt");

                    if (loaderClass != null) {
                        Object obj = loaderClass.newInstance();
                        if (obj instanceof ChartDataLoader) {
                            dataLoader = (ChartDataLoader) obj;
                        } else {
                            System.out.println("Could not create class com.bridalix.chart.ext.ChartDataLoader");
                        }
                    }

                } catch (ClassNotFoundException cnfe) {
                    System.out.println("com.bridalix.chart.ext.ChartDataLoader class not found.");
                } catch (InstantiationException ie) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(ie.getMessage());
                } catch (IllegalAccessException iae) {
                    System.out.println("Could not instantiate com.bridalix.chart.ext.ChartDataLoader.");
                    System.out.println(iae.getMessage());
                } catch (Throwable t) {
                    System.out.println("Could not create com.bridalix.chart.ext.ChartDataLoader, we keep running anyway");
                    System.out.println(t.getMessage());
                }
                dataLoader.setChartType(type);

                if (!type.equals("time_line") && !type.equals("spline")) {
                    if (type.equals("plotter")) {
                        // the plotter chart is kept in its own field
                        plotterChart = new PlotterChart();
                        dataLoader.setChart(plotterChart);
                    } else if (type.equals("gauge")) {
                        // the gauge chart is kept in its own field
                        gaugeChart = new GaugeChart();
                        dataLoader.setChart(gaugeChart);
                    }
                } else {
                    // the data loader returns the chart to use; fall back to a line chart
                    chart = (Chart) dataLoader.setChart(chart);

                    if (chart == null) {
                        chart = new LineChart();
                    }
                }
            }
        }
        chart.setServletModeOn(true);
        if (!type.equals("time_line") && !type.equals("spline") &&
                !type.equals("plotter") && !type.equals("gauge")) {
            dataLoader.setChartType(type);
            dataLoader.setChart(chart);
        }

        params.remove("data");
        params.remove("chart");
        params.remove("dataparamseparator");

        // check antialias
        boolean antialias = true; // default is true
        if (params.containsKey("antialias")) {
            // get antialias value
            antialias = ((String) params.get("antialias")).trim().equalsIgnoreCase("true");
        }

        // get chart image format
        if (params.containsKey("format")) {
            format = ((String) params.get("format")).trim().toLowerCase();
            params.remove("format");
        } else {
            format = null;
        }

        // if output is HTML then create image map
        String output = null;
        if (params.containsKey("output")) {
            output = ((String) params.get("output")).trim().toLowerCase();
            if (!output.equals("html") && !output.equals("image")) {
                output = null;
            }
            params.remove("output");
        }

        // get JPEG quality if defined
        jpegQuality = 75;
        if (params.containsKey("jpegquality")) {
            try {
                jpegQuality = Integer.parseInt((String) params.get("jpegquality"));
                if (jpegQuality > 100 || jpegQuality < 0) {
                    jpegQuality = 75;
                }
            } catch (NumberFormatException nfe) {
                System.out.println("Invalid jpeg quality value");
            }
            params.remove("jpegquality");
        }

        // set PNG color type
        if (!antialias && (format == null || !format.equals("png24"))) {
            pngEncoder.setColorType(PngEncoder.COLOR_INDEXED);
        } else {
            pngEncoder.setColorType(PngEncoder.COLOR_TRUECOLOR);
        }

        // load images to the chart
        Enumeration e = imageList.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String url = (String) imageList.get(key);
            url = convertURL(url, request, null, null);
            if (url != null) {
                try {
                    // get the URL
                    URL imageURL = new URL(url);

                    if (imageURL != null && isAllowedURL(imageURL, request)) {
                        // load the image
                        Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
                        dataLoader.setImage(key, image);
                    }
                } catch (MalformedURLException mue) {
                    System.out.println(mue);
                }
            }
        }

        // load parameter values to the chart
        dataLoader.setParameters(params);

        // generate chart image
        OutputStream os = null;
        Image image = null;
        Dimension size = chart.getSize();

        if (type.equals("plotter") && this.plotterChart != null) {
            size = this.plotterChart.getSize();
            image = getImage(this.plotterChart, size.width,
                    size.height, antialias);
        } else if (type.equals("gauge") & this.gaugeChart != null) {
            size = this.gaugeChart.getSize();
            image = getImage(this.gaugeChart, size.width,
                    size.height, antialias);
        } else {
            image = getImage(chart, size.width, size.height, antialias);
        }

        // add labels
        if (data != null) {
            Graphics g = image.getGraphics();
            g.setColor(chart.getForeground());
            g.setFont(chart.getFont());
            paintLabel(g, data, 5, g.getFontMetrics().getHeight());
        }

        // generate image map
        boolean outputImageMap = (output != null && output.equals("html"));
        outputImageMap |= (output == null && (urlList.size() > 0 || hasFloatingLabels()));
        if (outputImageMap) {
            generateImagemap(type, request, response);
            // the image is not sent when the image map is output
            image.flush();
            image = null;
        }

        // send the chart image
        if (image != null) {
            os = response.getOutputStream();
            encodeChartImage(image, size.width, size.height, os, response);
            // flush graphics
            image.flush();
            os.flush();
            os.close();
        }
    }

    protected void encodeChartImage(Image image, int width, int height, OutputStream os, ServletResponse response)
            throws IOException {
        if (image != null && os != null) {
            // encode image
            if (format != null && (format.equalsIgnoreCase("jpeg") || format.equalsIgnoreCase("jpg"))) {
                // output JPEG image
                if (response != null) {
                    response.setContentType("image/jpeg");
                }
                JpegEncoder encoder = new JpegEncoder(image, jpegQuality, os);
                encoder.Compress();
            } else {
                // output PNG image; default
                if (response != null) {
                    response.setContentType("image/png");
                }
                pngEncoder.encode(image, os);
            }
            os.flush();
            os.close();
        }
    }

    /**
     * Generates image with given component. This method can be used when exporting a chart to an image.
     *
     * @param component
     *            the GUI component used to generate the image.
     * @param width
     *            image width in pixels.
     * @param height
     *            image height in pixels.
     * @param antialias
     *            true if the image should be anti-aliased.
     * @return the new image.
     */
    protected Image getImage(Component component, int width, int height, boolean antialias) {
        // make sure the size if reasonable
        width = Math.max(1, width);
        height = Math.max(1, height);

        // create the image with given dimensions
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        if (component != null) {
            // set the component size
            component.setSize(width, height);

            // paint component on image
            if (antialias) {
                // anti-alias image
                Graphics2D g2d = (Graphics2D) image.getGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                if (type.equals("plotter") && this.plotterChart != null) {
                    this.plotterChart.setExternalGraphics(g2d, image);
                } else if (type.equals("gauge") && gaugeChart != null) {
                    this.gaugeChart.setExternalGraphics(g2d, image);
                } else {
                    ((Chart) component).setExternalGraphics(g2d, image);
                }

                component.paint(g2d);
                g2d.dispose();
            } else {
                // paint using native graphics
                Graphics g = image.getGraphics();
                if (g != null) {
                    component.paint(g);
                    g.dispose();
                }
            }
        }

        return image;
    }

    public void generateImagemap(String type, ServletRequest request, ServletResponse response) throws IOException {
        PrintWriter out = response.getWriter();

        if (hasFloatingLabels()) {
            out.println(floatingLabelHtml);
        }

        // generate random map name
        StringBuffer mapName = new StringBuffer(type);
        for (int i = 0; i < 10; i++) {
            mapName.append((int) (Math.random() * 10));
        }

        // output map tag
        out.println("<map name=" + mapName.toString() + ">");

        //output url paramaters belonging to labelurl_0 type of parameters
        Enumeration ks = urlList.keys();
        while (ks.hasMoreElements()) {
            String key = (String) ks.nextElement();
            String url = (String) urlList.get(key);
            url = url.trim();
            if (urlList != null && urlList.size() > 0) {
                //process labelurl_n_i parameters
                if (key.startsWith("labelurl_")) {
                    StringBuffer areaTag = new StringBuffer("<area shape=");

                    //build the key for the target by getting the suffix
                    //from the url parameter key
                    String keySuffix = key.substring(9);
                    String keyUrl = "label_" + keySuffix;
                    String labelUrl = (String) dataLoader.labelURLTargets.get(keyUrl);

                    Rectangle rectangle = chart.getLabelBounds(keyUrl);
                    areaTag.append("rect coords=" + rectangle.x + ","
                            + rectangle.y + "," + (rectangle.x + rectangle.width)
                            + "," + (rectangle.y + rectangle.height));

                    areaTag.append(" href=" + escapeHtml(url, true));
                    areaTag.append(" target=" + escapeHtml(labelUrl, true) + ">");
                    out.println(areaTag.toString());
                }
            }
        }

        // output charts belonging to each overlay
        for (int i = 0; i < chart.overlayCharts.size(); i++) {
            GenericChart oc = chart.getOverlayChart(i);
            String oi = "overlay" + i + "_";
            String areaScript = buildImagemapAreas(oc, oc.chartType, oi);

            if (areaScript != null) {
                out.println(areaScript);
            }
        }

        // output the base chart
        String areaScript;
        if (type.equals("plotter") == false) {
            // Normal chart types
            areaScript = buildImagemapAreas(chart, type, "");
        } else {
            // the plotter chart is kept in its own field
            areaScript = buildImagemapAreas(plotterChart, type, "");
        }

        if (areaScript != null) {
            out.println(areaScript);
        }

        out.println("<area shape=default nohref>");
        out.println("</map>");

        // re-write input parameters back to the URL
        String service_url = (String) request.getAttribute("javax.servlet.include.request_uri");
        if (service_url == null) {
            service_url = ((HttpServletRequest) request).getRequestURI();
        }

        StringBuffer requestString = new StringBuffer(service_url);
        requestString.append("?");
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String value = request.getParameter(name);
            name = name.toLowerCase();

            // filter out url parameters and output=html
            if (!name.startsWith("url_") && !name.startsWith("urltarget_") && !name.equals("output")) {
                if (encoding != null) {
                    requestString.append(URLEncoder.encode(name, encoding) + "=" + URLEncoder.encode(value,
                            encoding) + "&");
                } else {
                    requestString.append(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value,
                            "UTF-8") + "&");
                }
            }
        }
        // make sure the output is set to image
        requestString.append("output=image");

        // generate image
        StringBuffer strBuf = new StringBuffer("<img SRC=");
        strBuf.append(requestString.toString());
        strBuf.append(" border=0 usemap=#" + mapName.toString() + ">");
        out.println(strBuf.toString());

        // flush print writer
        out.flush();
    }

    /**
     * Generate image map script for clickable areas on the chart.
     *
     * @param genericChart
     *            chart to extract data from.
     * @param type
     *            type of chart in question (line, pie, bar, plotter)
     * @param urlParamPrefix
     *            prefix put in front of the url and target parameter names.
     *
     */
    private String buildImagemapAreas(GenericChart genericChart, String type, String urlParamPrefix) {
        int seriesCount = genericChart.getSeriesCount();
        int sampleCount = genericChart.getSampleCount();

        StringBuffer sbuilder = new StringBuffer();

        for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
            // A plotter chart may have a different sample count for each
            // series, so it is looked up per series.
            if (genericChart instanceof PlotterChart) {
                sampleCount = ((PlotterChart) genericChart).getSampleCount(seriesIndex);
            }

            for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
                sbuilder.append("<area shape=");

                if (type.equals("line")) {
                    Point samplePoint = ((LineChart) genericChart).getSamplePoint(seriesIndex, sampleIndex);

                    if (samplePoint == null) {
                        return null;
                    }

                    sbuilder.append("circle coords=" + samplePoint.x + "," + samplePoint.y + "," + 4);
                } else if (type.equals("pie")) {
                    Polygon polygon = ((PieChart) genericChart).getSlicePolygon(seriesIndex, sampleIndex);
                    sbuilder.append("poly coords=");

                    if (polygon == null) {
                        return null;
                    }

                    for (int i = 0; i < polygon.npoints; i++) {
                        sbuilder.append(polygon.xpoints[i] + "," + polygon.ypoints[i] + ",");
                    }
                } else if (type.equals("bar")) {
                    Rectangle rectangle = ((BarChart) genericChart).getBarBounds(seriesIndex, sampleIndex);

                    if (rectangle == null) {
                        return null;
                    }

                    sbuilder.append("rect coords=" + rectangle.x + "," + rectangle.y + "," + (rectangle.x + rectangle.width)
                            + "," + (rectangle.y + rectangle.height));
                } else if (type.equals("plotter")) {
                    Point samplePoint = ((PlotterChart) genericChart).getSamplePoint(seriesIndex,
                            sampleIndex);
                    int plotSize = ((PlotterChart) genericChart).getPlotSize(seriesIndex,
                            sampleIndex);

                    if (samplePoint == null) {
                        return null;
                    }

                    sbuilder.append("circle coords=" + samplePoint.x + "," + samplePoint.y + "," +
                            Math.max((plotSize / 2), 1));
                }

                Object url = findUrl(seriesCount, seriesIndex, sampleIndex, urlParamPrefix + "url");

                if (url != null) {
                    sbuilder.append(" href=" + escapeHtml(String.valueOf(url), true));
                } else {
                    sbuilder.append(" nohref");
                }

                String keyTarget;

                if (seriesCount > 1) {
                    keyTarget = buildParamKey(urlParamPrefix + "urltarget", seriesIndex, -1);
                } else {
                    keyTarget = buildParamKey(urlParamPrefix + "urltarget", -1, sampleIndex);
                }

                // Retrieve the url target parameter that corresponds to the
                // given key (keyTarget) if one exists.
                String target = (String) urlTargetList.get(keyTarget);

                if (target != null) {
                    sbuilder.append(" target=" + escapeHtml(target, true));
                }

                //begin adding label text
                String labelText;

                if (genericChart instanceof PlotterChart) {
                    labelText = genericChart.constructLabel(seriesIndex, sampleIndex, 4, true, null);
                } else {
                    labelText = genericChart.constructLabel(seriesIndex, sampleIndex, 3, true, null);
                }

                //ready to map line breaks to <br> tags to be able to use
                //multi line tool tips as well
                labelText = convertLineBreaks(escapeHtml(labelText, false));

                if (labelText != null && !labelText.equals("")) {
                    sbuilder.append(" onMouseOver=\"displayLabel(event, '" + escapeHtml(escapeJs(labelText), false) + "')\" onMouseOut=\"hideLabel()\"");
                }
                //end adding label text

                sbuilder.append(">\n");
            }
        }

        return sbuilder.toString();
    }

    protected String convertURL(String url, ServletRequest request, String paramSeparator, String equalsSign) {
        if (url == null) {
            return null;
        }
        if (paramSeparator == null || paramSeparator.length() != 1) {
            paramSeparator = "\u00a4";
        }
        if (equalsSign == null || equalsSign.length() != 1) {
            equalsSign = "*";
        }

        // convert parameter separators
        int dcv;
        int urlLength = url.length();
        StringBuffer dataURLBuffer = new StringBuffer(urlLength);
        char[] urlCharArray = url.toCharArray();
        for (int ii = 0; ii < urlLength; ii++) {
            dcv = urlCharArray[ii];
            if (dcv == paramSeparator.charAt(0)) {
                dataURLBuffer.append('&');
            } else {
                if (dcv == equalsSign.charAt(0)) {
                    dataURLBuffer.append('=');
                } else {
                    dataURLBuffer.append(urlCharArray[ii]);
                }
            }
        }
        String urlString = dataURLBuffer.toString();

        // add http part
        if (!urlString.startsWith("http")) {
            String referer = ((HttpServletRequest) request).getHeader("referer");
            if (referer != null) {
                referer = referer.substring(0, referer.lastIndexOf('/') + 1);
                urlString = referer + urlString;
            }
        }

        return urlString;
    }

    /**
     * Detects URL for the given series and sample index.
     *
     * @param seriesCount
     *            series dimension.
     * @param seriesIndex
     *            the series index.
     * @param sampleIndex
     *            the sample index.
     * @return the URL object.
     */
    private Object findUrl(int seriesCount, int seriesIndex, int sampleIndex, String key) {
        if (urlList == null) {
            return null;
        }

        String paramKey = buildParamKey(key, seriesIndex, sampleIndex);
        Object url = urlList.get(paramKey);

        // try with series or sample only
        if (url == null) {
            if (seriesCount > 1) {
                paramKey = buildParamKey(key, seriesIndex, -1);
            } else {
                paramKey = buildParamKey(key, -1, sampleIndex);
            }
            url = urlList.get(paramKey);
        }

        // try without any index
        if (url == null) {
            paramKey = buildParamKey(key, -1, -1);
            url = urlList.get(paramKey);
        }

        return url;
    }

    private String buildParamKey(String key, int seriesIndex, int sampleIndex) {
        String paramString = key;

        // append series index
        if (seriesIndex >= 0) {
            paramString += "_" + seriesIndex;
        }

        // append sample index
        if (sampleIndex >= 0) {
            paramString += "_" + sampleIndex;
        }

        return paramString;
    }

    protected static String convertLineBreaks(String value) {
        if (value == null) {
            return null;
        }

        char[] cvs = value.toCharArray();
        char[] ncvs = new char[cvs.length * 4];
        int np = 0;
        for (int i = 0; i < cvs.length; i++) {
            if (i < cvs.length - 1 && cvs[i] == '\n') {
                ncvs[np++] = '<';
                ncvs[np++] = 'b';
                ncvs[np++] = 'r';
                ncvs[np++] = '>';
            } else {
                ncvs[np++] = cvs[i];
            }
        }

        return new String(ncvs, 0, np);
    }

    /**
     * Escapes the markup characters of a value written into the page; for an attribute written
     * without quotes also white space and control characters, which would end the value.
     */
    private static String escapeHtml(String value, boolean unquoted) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default:
                    if (unquoted && c <= ' ') {
                        sb.append("&#" + (int) c + ";");
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static String escapeJs(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected void paintLabel(Graphics g, String data, int x, int y) {
        if (data != null) {
            FontMetrics fm = g.getFontMetrics();
            StringTokenizer st = new StringTokenizer(data, "\n");
            Object t;
            while (st.hasMoreElements()) {
                t = st.nextElement();
                if (t != null && ((String) t).length() > 0) {
                    Color prevColor = g.getColor();
                    g.setColor(Color.white);
                    g.fillRect(x, y - (fm.getMaxAscent() - 1), fm.stringWidth((String) t), fm.getMaxAscent() + 1);
                    g.setColor(prevColor);
                    g.drawString((String) t, x, y);
                }
                y += fm.getMaxAscent() + 1;
            }
        }
    }

    protected void paintError(Graphics g, String error) {
        if (g != null && error != null) {
            FontMetrics fm = g.getFontMetrics();
            int x = 5;
            int y = fm.getHeight();
            StringTokenizer st = new StringTokenizer(error, "\n");
            Object t;
            while (st.hasMoreElements()) {
                t = st.nextElement();
                if (t != null && ((String) t).length() > 0) {
                    g.setColor(Color.white);
                    g.fillRect(x, y - (fm.getMaxAscent() - 1), fm.stringWidth((String) t), fm.getMaxAscent() + 1);
                    g.setColor(Color.red);
                    g.drawString((String) t, x, y);
                }
                y += fm.getMaxAscent() + 1;
            }
        }
    }

    private static final String floatingLabelHtml =
            "<div id='floatingLabel'\nstyle='position:absolute;left:0;top:0;width:auto;border:1px solid\n" +
                    "black;background-color:rgb(255,255,231);font-family:helvetica,verdana;font-size:8pt;visibility:hidden'>\n</div>\n\n" +
                    "<script language=\"JavaScript\">\n" +
                    "<!--\n" +
                    "function displayLabel(event, txt) {\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.left=event.clientX+document.body.scrollLeft\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.top=event.clientY+document.body.scrollTop-18\n" +
                    "\tdocument.getElementById(\"floatingLabel\").innerHTML=txt;\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.visibility='visible';\n" +
                    "}\n\n" +
                    "function hideLabel() {\n" +
                    "\tdocument.getElementById(\"floatingLabel\").style.visibility='hidden';\n" +
                    "} \n" +
                    "//-->\n" +
                    "</script>\n";

    private boolean hasFloatingLabels() {

        boolean hasFloaters = false;

        if (type.equals("plotter") == false) {
            // series of the main chart
            for (int i = 0; i < chart.getSeriesCount(); i++) {
                hasFloaters |= chart.renderer.isAnyFloatingLabelsOn(i);
            }
        } else {
            // series of the plotter chart
            for (int i = 0; i < plotterChart.getSeriesCount(); i++) {
                hasFloaters |= plotterChart.renderer.isAnyFloatingLabelsOn(i);
            }
        }

        for (int i = 0; i < chart.overlayCharts.size(); i++) {
            GenericChart oc = chart.getOverlayChart(i);

            for (int j = 0; j < oc.getSeriesCount(); j++) {
                hasFloaters |= oc.renderer.isAnyFloatingLabelsOn(j);
            }
        }

        return hasFloaters;
    }


}
