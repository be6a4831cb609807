/*
 * Holds a candle interval in seconds, starting at 60, and maps it to a named granularity.
 */
package com.brilazo.bittrex.entiy;

public class TimeInterval {

	private int seconds;

	public TimeInterval() {
		setInterval(60);
	}

	public void setInterval(int interval) {
		seconds = interval;
	}

	public int getInterval() {
		return seconds;
	}

	/**
	 * Several lengths share one name: 900 seconds gives fiveMin, and a week or 30 days gives day.
	 * Any unlisted value, such as 120, falls through to oneMin.
	 */
	public String getIntervalName() {
		String intervalName = "oneMin";

		switch (seconds) {
		case 60:
			intervalName = "oneMin";
			break;
		case 300:
		case 900:
			intervalName = "fiveMin";
			break;
		case 1800:
			intervalName = "thirtyMin";
			break;
		case 3600:
			intervalName = "hour";
			break;
		case 86400:
		case 604800:
		case 2592000:
			intervalName = "day";
			break;
		}

		return intervalName;
	}
}
