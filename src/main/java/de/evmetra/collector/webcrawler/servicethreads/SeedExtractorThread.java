package de.evmetra.collector.webcrawler.servicethreads;

import de.evmetra.collector.webcrawler.EvmeTraWebCrawler;
import de.evmetra.collector.webcrawler.persistence.jdbc.ConnectionPool;
import de.evmetra.collector.webcrawler.persistence.jdbc.QueryTransaction;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SeedExtractorThread extends Thread {

    private static final Logger logger = Logger
	    .getLogger(SeedExtractorThread.class);

    private File seedlistDir;
    private Set<String> seedSet; // Wenn das Set leer ist, brauche ich Seeds..

    public SeedExtractorThread(final Set<String> seedSet,
	    final File seedlistDir) {

	this.seedSet = seedSet;
	this.seedlistDir = seedlistDir;
    }

    @Override
    public void run() {
	while (!isInterrupted()) {
	    if (seedSet.isEmpty()) {

		// seedSet leer, lese noch nicht gecrawlte Domains aus der db

		Connection connection = ConnectionPool.getCon();

		List<String> domainList = new QueryTransaction<String>(connection) {

		    @Override
		    public void setSQL() {
			// The like pattern keeps only domains ending in .de, and LIMIT caps one file at
			// MAX_DOMAINS_COMPLETE lines.
			sql = "select domain from seedlist sl where sl.crawled=false and sl.domain like '%.de' LIMIT " + EvmeTraWebCrawler.MAX_DOMAINS_COMPLETE;
		    }

		    @Override
		    public String doIt(ResultSet resultSet) throws SQLException {
			return resultSet.getString("domain");
		    }

		}.execute();

		// No file is created when there are no uncrawled domains.
		if (!domainList.isEmpty()) {
		    try {

			FileWriter fw = new FileWriter(new File(seedlistDir,
				"extracted_" + System.nanoTime() + ".txt"));

			for (String domain : domainList) {
			    fw.write("http://" + domain + '\n');
			}

			fw.flush();
			fw.close();

		    } catch (IOException e) {
			logger.error(e);
		    }
		}
	    }

	    try {
		// A fixed 60-second wait; an interrupt during it sets the flag again, and the while
		// condition then ends the loop.
		sleep(60 * 1000);

	    } catch (InterruptedException e) {
		logger.error(e);
		interrupt();
	    }
	}
    }

}
