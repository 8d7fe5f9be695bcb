package com.fennevio.welovestars.util;

/**
 * A simple stop watch interface
 * 
 */
public interface StopWatch {

	/**
	 * Start the timer.
	 */
	StopWatch start();

	/**
	 * Stop the timer and calculates the elapsed amount of time.
	 */
	StopWatch stop();

	/**
	 * End timer and then start again.
	 * 
	 * @return Timer output message.
	 */
	String endStart();

	/**
	 * End timer and print message
	 * 
	 * @return Time elapsed message.
	 */
	String end();

	/**
	 * Clear the amount of time elapsed.
	 */
	StopWatch clear();

	/**
	 * Check if the stop watch is running.
	 * 
	 * @return true if the stop watch is running.
	 */
	boolean isRunning();

	/**
	 * Returns the elapsed time in milliseconds from the time the stop watch was started or
	 * from the time it was stopped.
	 * 
	 * @return The time in milliseconds.
	 * 
	 */
	long getElapsedTime();

	/**
	 * Returns the running time in milliseconds from the time the stop watch was started.
	 * 
	 * @return The time in milliseconds.
	 * 
	 */
	long getRunningTime();

	/**
	 * Format time elapsed
	 * 
	 * @return Formatted time elapsed string
	 */
	String formatTime();

}
