package com.pridevo.sdk.infra;

public interface IVlcCalendar {
	/**
	 * Returns the current GMT time as a string.
	 * 
	 * @return a string representing the current GMT time
	 */
	String GmtTimeStr();

	/**
	 * Returns the current GMT time in milliseconds.
	 * 
	 * @return the current GMT time in milliseconds
	 */
	long GmtTimeInMillis();

	/**
	 * Takes a time in milliseconds and returns it as a string.
	 */
	String timeStrFromMillis(long time);
}
