/*
 * Opens the bar, pie and line demos in three separate light gray frames; each demo is given its
 * frame for printing, initialized, and placed in the center.
 */
package com.bridalix.chart.demo;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;

public class Demo extends Panel {

    public static void main(String[] args) {
        Frame frameBarChart = new Frame();
        Frame framePieChart = new Frame();
        Frame frameLineChart = new Frame();

        frameBarChart.setBackground(Color.lightGray);
        framePieChart.setBackground(Color.lightGray);
        frameLineChart.setBackground(Color.lightGray);

        BarChartDemo bcd = new BarChartDemo();

        bcd.setParentFrame(frameBarChart);
        bcd.init();

        frameBarChart.add("Center", bcd);

        PieChartDemo pcd = new PieChartDemo();

        pcd.setParentFrame(framePieChart);
        pcd.init();

        framePieChart.add("Center", pcd);

        LineChartDemo lcd = new LineChartDemo();

        lcd.setParentFrame(frameLineChart);
        lcd.init();

        frameLineChart.add("Center", lcd);

        // Packing sizes each frame to its demo's preferred size, unlike the fixed size
        // BarChartDemo.main uses, and all three frames are packed before any is shown.
        frameBarChart.pack();
        framePieChart.pack();
        frameLineChart.pack();

        frameBarChart.show();
        framePieChart.show();
        frameLineChart.show();
    }
}
