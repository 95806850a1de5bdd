package de.evmetra.collector.webcrawler.servicethreads;

import de.evmetra.collector.webcrawler.EvmeTraWebCrawler;
import de.evmetra.lang.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SeedReadThread extends Thread {

    private static final Logger logger = Logger
	    .getLogger(SeedReadThread.class);

    // SeedUrls - keine Doppelten
    private Set<String> seedSet;

    // Zugriff auf seedSet steuern (sync)
    private Semaphore sema;

    private final boolean extractDomainFromSeeds;

    public SeedReadThread(Set<String> seedSet, Semaphore sema,
	    final boolean extractDomainFromSeeds) {
	this.seedSet = seedSet;
	this.sema = sema;
	this.extractDomainFromSeeds = extractDomainFromSeeds;
	setName("SeedReadThread");
    }

    @Override
    public void run() {

	while (!isInterrupted()) {

	    try {
		sema.acquire();

		int i = seedSet.size();
		// At most one file is read per cycle, so the set can rise above 1000 by one file's worth
		// of seeds.
		if (i < 1000) {

		    seedSet.addAll(readSeedListFile());
		} else {
		    logger
			    .debug("Es sind noch zu viele Seeds in dem Set i="
				    + i);
		}

		sema.release();

		sleep(EvmeTraWebCrawler.SLEEP_INTERVAL_SEED_READ_THREAD);
	    } catch (InterruptedException e) {
		// Only acquire and sleep are interrupted, and sema is not held during either.
		logger.error("SeedReadThread " + e);
		interrupt();
	    }

	} // end while
    }

    /**
     * @return -- kann leeres Set zurueckgeben
     */
    private Set<String> readSeedListFile() {
	Set<String> result = new HashSet<String>();
	File folder = new File("data/seedlists");
	File[] files = folder.listFiles();

	// listFiles returns null when data/seedlists is missing or not a directory, which gives an
	// empty result.
	if (files == null) {
	    return result;
	}

	for (File file : files) {
	    if (file.isFile()) {
		String fileName = file.getName();
		if (fileName.endsWith(".txt")) {
		    try {
			BufferedReader br = new BufferedReader(
				new FileReader(file));

			String line;

			for (line = br.readLine(); line != null; line = br
				.readLine()) {

			    String seed;
			    if (extractDomainFromSeeds) {
				seed = UrlUtils.extractDomain(line);
			    } else {
				seed = line;
			    }

			    if (StringUtils.isEmpty(seed)) {
				logger.info("Leere Zeile gelesen .. ");
				continue;
			    }

			    if (seed.startsWith("http://")
				    || seed.startsWith("https://")) {
				result.add(seed);

			    } else {
				result.add("http://" + seed);
			    }

			}

			br.close();

			// Moving the file away keeps it from being read again; renameTo does not create
			// data/seedlistsCrawled.
			file.renameTo(new File("data/seedlistsCrawled/"
				+ fileName));

			// Returns after the first file read completely; a file that throws IOException stays
			// in place, and the next file is tried.
			return result;

		    } catch (IOException e) {
			logger.error("SeedReadThread readSeedListFile " + e);
		    }

		}

	    }

	}

	return result;

    }

}
