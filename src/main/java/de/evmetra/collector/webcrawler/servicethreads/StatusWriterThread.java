/*
 * A thread with an empty constructor and run; starting it ends immediately.
 */
package de.evmetra.collector.webcrawler.servicethreads;

public class StatusWriterThread extends Thread {

	public StatusWriterThread() {
	}

	@Override
	public void run() {
	}

}
