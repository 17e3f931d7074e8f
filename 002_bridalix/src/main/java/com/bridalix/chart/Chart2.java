package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

/** Paints the evaluation banner. */

class Chart2 implements Serializable {

   /* Paint the banner. */
   final void paint(Graphics g, Dimension size) {

      // A null graphics or size makes the call paint nothing.
      if (g == null || size == null) return;

      if (copyright) {
	 // Each line is centred by subtracting half its measured width from the half width, with
	 // baselines stepping 15 pixels downward.
	 int half_height = size.height/2;
	 int half_width = size.width/2;
	 g.setColor(Color.white);
	 g.fillRect(0, 0, size.width, size.height);
	 g.setColor(Color.black);
	 g.setFont(new java.awt.Font("Dialog", Font.BOLD, 20));
	 FontMetrics fm = g.getFontMetrics();
	 String str = "EasyCharts " + version;
	 int width = fm.stringWidth(str);
	 g.drawString(str, half_width - width/2, half_height - 20);
	 g.setFont(new java.awt.Font("Dialog", 0, 10));
	 fm = g.getFontMetrics();
	 str = "(banner removed with registration)";
	 width = fm.stringWidth(str);
	 g.drawString(str, half_width - width/2, half_height - 5);
	 str = "Copyright 1998-2002";
	 width = fm.stringWidth(str);
	 g.drawString(str, half_width - width/2, half_height + 10);
	 str = "Chartvendor, Inc. - all rights reserved";
	 width = fm.stringWidth(str);
	 g.drawString(str, half_width - width/2, half_height + 25);
	 str = "www.chartvendor.example/EasyCharts";
	 width = fm.stringWidth(str);
	 g.drawString(str, half_width - width/2, half_height + 40);
	 g.setColor(Color.black);
	 g.drawRect(0, 0, size.width -1, size.height -1);

      } else {

	 g.setColor(Color.red.darker());
	 g.fill3DRect(0, size.height - 8, 8, 8, true);
	 g.setColor(Color.gray);
	 // Counter starts at zero, so the first paint picks a random spot. After that it is reset to
	 // 20 and counts down, so the caption moves once every 21 paints.
	 if (counter <= 0) {
	    x = (int)(Math.random() * size.width);
	    y = (int)(Math.random() * size.height);
	 }
	 g.drawString("evaluation copy", x, y);
	 counter --;
	 if (counter < 0) counter = 20;
      }
   }

   int counter, x, y;
   static final long serialVersionUID = -694187893287951439L;
   boolean copyright;
   String version;
}
