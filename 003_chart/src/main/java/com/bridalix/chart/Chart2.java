package com.bridalix.chart;

import java.io.Serializable;

class Chart2 implements Serializable {
    
    // Clears the chart's stored color depth.
    void checkColorDepth(Chart chart) {
	// Overwrites any stored depth unconditionally; a null chart throws NullPointerException.
	chart.chartColorDepth = 0;
    }

}
