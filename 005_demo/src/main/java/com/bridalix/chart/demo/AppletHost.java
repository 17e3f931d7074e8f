package com.bridalix.chart.demo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * An example host that stands in for the applet viewer, of which none exists for JDK 17: it runs
 * one applet in a frame and serves its parameters from a file of key=value lines (keys
 * lower-cased, '#' starts a comment, split at the first '='; the format of the data files).
 * Documents the applet asks to show are printed to System.out.
 * <p>
 * Usage: java com.bridalix.chart.demo.AppletHost &lt;applet class&gt; &lt;params file&gt; [width height]
 */
public class AppletHost implements AppletStub, AppletContext {

    Hashtable params = new Hashtable();
    URL base;
    Frame frame;
    Applet applet;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: AppletHost <applet class> <params file> [width height]");
            return;
        }
        final AppletHost host = new AppletHost();
        File file = new File(args[1]);
        // A browser's form, with "//": the applets cut "/path" data and images back to it.
        host.base = new URL("file", "localhost", file.getAbsoluteFile().toURI().getRawPath());
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line; (line = in.readLine()) != null;) {
            int i = line.indexOf('=');
            if (line.trim().startsWith("#") || i < 0)
                continue;
            host.params.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
        }
        in.close();

        host.applet = (Applet) Class.forName(args[0]).newInstance();
        host.applet.setStub(host);
        host.frame = new Frame(args[0]);
        host.frame.add("Center", host.applet);
        int width = 600, height = 400;
        if (args.length >= 4) {
            width = Integer.parseInt(args[2]);
            height = Integer.parseInt(args[3]);
        } else if (host.params.containsKey("width") && host.params.containsKey("height")) {
            width = Integer.parseInt((String) host.params.get("width"));
            height = Integer.parseInt((String) host.params.get("height"));
        }
        host.frame.setSize(width, height);
        host.frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                System.exit(0);
            }
        });
        host.applet.init();
        host.frame.show();
        host.applet.start();
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        frame.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.addElement(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        System.out.println("showDocument " + url);
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("status " + status);
    }

    public void setStream(String key, InputStream stream) throws IOException {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new HashMap().keySet().iterator();
    }
}
