package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Line chart over time. Each sample stands for one step of the time scale, from the lower time to
 * the upper time, and each series is given as time plots "time|value,time|value..."; a plot goes
 * to the sample whose step holds its time. Times are read in the input format and shown in the
 * output format. Times that do not parse are skipped.
 */
public class TimeLineChart extends LineChart {

	private static final String[] UNITS = {"second", "minute", "hour", "day", "week", "month", "year"};
	private static final int[] FIELDS = {Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
		Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

	private String timeFormatInput = "yyyy-MM-dd";
	private String timeFormatOut;
	private Locale locale = Locale.getDefault();
	private String lowerTime, upperTime;
	private int scaleField = Calendar.DAY_OF_MONTH, scaleAmount = 1;
	private boolean autoTimeLabelsOn;
	private String[] timeLabels;
	private Hashtable timePlots = new Hashtable();
	/**
	 * The times and time plots that did not parse, each reported once.
	 */
	private Hashtable invalidTimes = new Hashtable();
	/**
	 * The start of each sample's step, and the end of the last one.
	 */
	private long[] times;
	/**
	 * The time each sample's plot was given in, the first series' where several are.
	 */
	private String[] plotNames;

	public TimeLineChart() {
		super();
	}

	/**
	 * Sets the SimpleDateFormat pattern of the given times, "yyyy-MM-dd" by default.
	 */
	public void setTimeFormatInput(String pattern) {
		timeFormatInput = pattern;
		update();
	}

	/**
	 * Sets the locale of the input and output formats, for month and day names.
	 */
	public void setTimeFormatInputLocale(Locale locale) {
		this.locale = (locale != null) ? locale : Locale.getDefault();
		update();
	}

	/**
	 * Sets the SimpleDateFormat pattern of the time labels; by default the input pattern.
	 */
	public void setTimeFormatOut(String pattern) {
		timeFormatOut = pattern;
		update();
	}

	/**
	 * Sets the time of the first sample; by default, or where it does not parse, the earliest time
	 * plot.
	 */
	public void setLowerTime(String time) {
		lowerTime = time;
		update();
	}

	/**
	 * Sets the time of the last sample; by default, or where it does not parse, the latest time
	 * plot.
	 */
	public void setUpperTime(String time) {
		upperTime = time;
		update();
	}

	/**
	 * Sets the time between two samples: a count and a unit, second, minute, hour, day, week,
	 * month or year, or the start of one ("15 min", "6h", "month"). One day by default.
	 */
	public void setTimeScale(String scale) {
		String s = scale.trim().toLowerCase();
		int digits = 0;
		while (digits < s.length() && Character.isDigit(s.charAt(digits))) digits++;
		String unit = s.substring(digits).trim();
		for (int i = 0; i < UNITS.length; i++) {
			if (unit.length() > 0 && (UNITS[i].startsWith(unit) || unit.startsWith(UNITS[i]))) {
				scaleField = FIELDS[i];
				scaleAmount = (digits > 0) ? Math.max(1, Integer.parseInt(s.substring(0, digits))) : 1;
				update();
				return;
			}
		}
		System.out.println("Invalid timeScale: " + scale);
	}

	/**
	 * Labels every sample with its time, in the output format.
	 */
	public void setAutoTimeLabelsOn(boolean on) {
		autoTimeLabelsOn = on;
		update();
	}

	/**
	 * Labels the samples that hold these times with the times, in the output format.
	 */
	public void setTimeLabels(String[] times) {
		timeLabels = times;
		update();
	}

	/**
	 * Sets the time plots of a series, "time|value" entries separated by commas.
	 */
	public void setTimePlots(int series, String plots) {
		if (plots == null) timePlots.remove(new Integer(series)); else timePlots.put(new Integer(series), plots);
		update();
	}

	/**
	 * Returns the time of a sample as its plot was given, else the start of its step in the input
	 * format; null for no such sample.
	 */
	public String createTimeLabelBySample(int sample) {
		if (times == null || sample < 0 || sample >= times.length - 1) return null;
		if (plotNames[sample] != null) return plotNames[sample];
		return format(timeFormatInput).format(new Date(times[sample]));
	}

	private SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
		f.setLenient(false);
		return f;
	}

	/** Parses a time of the input format; null, with a message the first time, where it does not parse. */
	private Date parse(String time) {
		if (time == null || time.trim().length() == 0) return null;
		ParsePosition p = new ParsePosition(0);
		Date d = null;
		try {
			d = format(timeFormatInput).parse(time.trim(), p);
		} catch (IllegalArgumentException e) {
		}
		if (d == null || p.getIndex() < time.trim().length()) {
			if (invalidTimes.put(time, time) == null) System.out.println("Invalid time: " + time);
			return null;
		}
		return d;
	}

	/** Returns the sample whose step holds the time, or -1. */
	private int sampleOf(long time) {
		for (int i = 0; i < times.length - 1; i++) if (time >= times[i] && time < times[i + 1]) return i;
		return -1;
	}

	/**
	 * Builds the samples from the time settings: their count, the values of the series that have
	 * time plots, and the time labels.
	 */
	private void update() {
		int series = getSeriesCount();
		Date[][] plotTimes = new Date[series][];
		String[][] names = new String[series][];
		double[][] plotValues = new double[series][];
		Date lower = parse(lowerTime), upper = parse(upperTime);
		boolean lowerGiven = (lower != null), upperGiven = (upper != null);
		for (int s = 0; s < series; s++) {
			String text = (String) timePlots.get(new Integer(s));
			StringTokenizer st = new StringTokenizer((text != null) ? text : "", ",");
			plotTimes[s] = new Date[st.countTokens()];
			names[s] = new String[plotTimes[s].length];
			plotValues[s] = new double[plotTimes[s].length];
			for (int i = 0; i < plotTimes[s].length; i++) {
				String plot = st.nextToken();
				try {
					plotValues[s][i] = Double.parseDouble(plot.substring(plot.indexOf('|') + 1).trim());
					names[s][i] = plot.substring(0, Math.max(0, plot.indexOf('|'))).trim();
					plotTimes[s][i] = parse(names[s][i]);
				} catch (NumberFormatException e) {
					if (invalidTimes.put(plot, plot) == null) System.out.println("Invalid time plot: " + plot);
				}
				Date t = plotTimes[s][i];
				if (t != null && !lowerGiven && (lower == null || t.before(lower))) lower = t;
				if (t != null && !upperGiven && (upper == null || t.after(upper))) upper = t;
			}
		}
		if (lower == null || upper == null) return;
		Calendar c = Calendar.getInstance(locale);
		c.setTime(lower);
		int count = 0;
		while (!c.getTime().after(upper)) {
			c.setTime(lower);
			c.add(scaleField, scaleAmount * ++count);
		}
		times = new long[count + 1];
		c.setTime(lower);
		for (int i = 0; i <= count; i++, c.setTime(lower), c.add(scaleField, scaleAmount * i)) times[i] = c.getTimeInMillis();
		setSampleCount(count);
		plotNames = new String[count];
		for (int s = 0; s < series; s++) {
			if (!timePlots.containsKey(new Integer(s))) continue;
			double[] values = new double[count];
			Arrays.fill(values, Double.NaN);
			for (int i = 0; i < plotTimes[s].length; i++) {
				int sample = (plotTimes[s][i] != null) ? sampleOf(plotTimes[s][i].getTime()) : -1;
				if (sample >= 0) values[sample] = plotValues[s][i];
				if (sample >= 0 && plotNames[sample] == null) plotNames[sample] = names[s][i];
			}
			setSampleValues(s, values);
		}
		if (!autoTimeLabelsOn && timeLabels == null) return;
		SimpleDateFormat out = format((timeFormatOut != null) ? timeFormatOut : timeFormatInput);
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) labels[i] = autoTimeLabelsOn ? out.format(new Date(times[i])) : "";
		for (int i = 0; timeLabels != null && i < timeLabels.length; i++) {
			Date t = parse(timeLabels[i]);
			int sample = (t != null) ? sampleOf(t.getTime()) : -1;
			if (sample >= 0) labels[sample] = out.format(t);
		}
		setSampleLabels(labels);
	}
}
