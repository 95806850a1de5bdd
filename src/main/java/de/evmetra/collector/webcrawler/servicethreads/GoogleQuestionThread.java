/*
 * A thread whose constructor and run method are both empty, so starting it returns at once.
 */
package de.evmetra.collector.webcrawler.servicethreads;

import org.apache.log4j.Logger;

public class GoogleQuestionThread extends Thread {
	
	private static final Logger logger = Logger.getLogger(GoogleQuestionThread.class);

	
	public GoogleQuestionThread(){
	}
	
	@Override
	public void run() {
	}
	

}
