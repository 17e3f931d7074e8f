/*
 * Paints a licensing banner into a rectangle of the given size. When registered is set, it fills
 * the area white and draws centered text lines framed by a border. Otherwise it draws a small red
 * corner marker and an evaluation notice at a random spot. blinkCounter, textX and textY carry
 * state between paint calls, so the notice only moves after repeated calls.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

public class EvaluationBanner implements Serializable { 
    public static final long serialVersionUID = -694187893287951439L;
    
    public boolean registered;
    public String productName;

    /**
     * Counts down the paints left before the notice moves; starting at 0 makes the first paint
     * pick a spot.
     */
    int blinkCounter;
    int textX;
    int textY;

    public final void paint(Graphics g, Dimension d) {
        // Either argument being null means nothing is drawn and the counter is not touched.
        if (g == null || d == null)
            return;
        if (registered) {
            int dh2 = d.height / 2;
            int dw2 = d.width / 2;
            g.setColor(Color.white);
            g.fillRect(0, 0, d.width, d.height);
            g.setColor(Color.black);
            g.setFont(new Font("Dialog", Font.BOLD, 20));
            FontMetrics fm = g.getFontMetrics();
            String s = "EasyCharts " + productName;
            // Lines are centered on dw2, and their baselines run 15 pixels apart from dh2 - 20 to
            // dh2 + 40.
            g.drawString(s, dw2 - fm.stringWidth(s) / 2, dh2 - 20);
            g.setFont(new Font("Dialog", Font.PLAIN, 10));
            fm = g.getFontMetrics();
            s = "(banner removed with registration)";
            g.drawString(s, dw2 - fm.stringWidth(s) / 2, dh2 - 5);
            s = "Copyright 1998-2008";
            g.drawString(s, dw2 - fm.stringWidth(s) / 2, dh2 + 10);
            s = "Northwind Software, Inc. - all rights reserved";
            g.drawString(s, dw2 - fm.stringWidth(s) / 2, dh2 + 25);
            s = "www.northwind.example/EasyCharts";
            g.drawString(s, dw2 - fm.stringWidth(s) / 2, dh2 + 40);
            g.setColor(Color.black);
            // Width and height minus one keep the border's right and bottom edges inside the area.
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        } else {
            g.setColor(Color.red.darker());
            g.fill3DRect(0, d.height - 8, 8, 8, true);
            g.setColor(Color.gray.darker());
            g.setFont(new Font("Arial", Font.BOLD, 13));
            FontMetrics fm = g.getFontMetrics();
            int w = fm.stringWidth("(c) 1998-2007, Northwind Software");
            int h = fm.getHeight() + 10;
            // pick a new random position once the counter has run out
            if (blinkCounter <= 0) {
                textX = (int) (Math.random() * (d.width - w));
                // With height 300 and h 25, textY lies in 25..299, so the upper line drawn at
                // textY - 10 clears the top edge.
                textY = (int) (Math.random() * (d.height - h) + h);
            }
            g.drawString("evaluation copy", textX + 8, textY - 10);
            g.setFont(new Font("Arial", Font.PLAIN, 9));
            g.drawString("(c) 1998-2008, Northwind Software", textX, textY);
            
            // Trace: 0 moves the notice, then drops to -1 and resets to 20. Then 20 down to 1 keep
            // it still, so it moves once every 21 paints.
            blinkCounter--;
            if (blinkCounter < 0)
                blinkCounter = 20;
        }
    }
}
