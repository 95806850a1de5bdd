/*
 * Assigns seed domains to free crawler slots. Each pass holds the seed-set semaphore, walks the
 * shared crawler array and, for every null slot, draws domains from one iterator over the set
 * until one is started as a new HttpCrawlerThread. A domain is skipped if the seedlist table marks
 * it crawled, or if its data/content or data/content_ready directory already exists. Every drawn
 * domain is removed from the set after the walk, and every one not already crawled is marked
 * crawled in the table. This thread never clears a slot.
 */
package de.evmetra.collector.webcrawler.servicethreads;

import de.evmetra.collector.webcrawler.EvmeTraWebCrawler;
import de.evmetra.collector.webcrawler.crawlerthreads.HttpCrawlerThread;
import de.evmetra.collector.webcrawler.persistence.jdbc.ConnectionPool;
import de.evmetra.collector.webcrawler.persistence.jdbc.QueryTransaction;
import de.evmetra.collector.webcrawler.persistence.jdbc.tasks.DomainInsertTX;
import de.evmetra.collector.webcrawler.persistence.jdbc.tasks.DomainUpdateCrawledTX;
import de.evmetra.lang.UrlUtils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class SeedDistributorThread extends Thread {
    private static final Logger logger = Logger
	    .getLogger(SeedDistributorThread.class);

    private int maxDomainCounter;

    // SeedUrls - keine Doppelten
    private Set<String> seedSet;

    // Zugriff auf seedSet steuern (sync)
    private Semaphore sema;

    // aktuelle HttpCrawlerThreads
    private HttpCrawlerThread[] threadArray;

    public SeedDistributorThread(Set<String> seedSet, Semaphore sema,
	    HttpCrawlerThread[] threadArray) {
	this.seedSet = seedSet;
	this.sema = sema;
	this.threadArray = threadArray;
	setName("SeedDistributorThread");
    }

    @Override
    public void run() {
	while (!isInterrupted()) {
	    // true while this pass holds sema, so that only a held permit is released
	    boolean holdsSema = false;
	    try {

		List<String> removeList = new ArrayList<String>();

		// Held for the whole pass, so other holders of sema cannot change seedSet while the
		// iterator below is in use.
		sema.acquire();
		holdsSema = true;

		// One iterator serves all slots in a pass, so each free slot continues with the domains
		// after those the previous slot used.
		Iterator<String> iterator = seedSet.iterator();

		// The loop stops when the set is empty; if the iterator is exhausted first, the remaining
		// free slots find nothing this pass.
		for (int i = 0; i < threadArray.length && !seedSet.isEmpty(); i++) {
		    HttpCrawlerThread httpCrawlerThread = threadArray[i];
		    if (httpCrawlerThread != null) {

			// Occupied slots are never replaced here, whatever their state; only a null slot gets
			// a new crawler.
			if (httpCrawlerThread.getState() == Thread.State.TERMINATED) {

			    if (logger.isDebugEnabled()) {
				logger.debug("Thread ist Terminated.."
					+ httpCrawlerThread.getDomain());
			    }
			} else {
			    logger.debug("HttpCrawlerThread lebt noch : "
				    + httpCrawlerThread.getDomain());
			}

		    } else {

			boolean notCreated = true;
			// Example: with seeds a, b and c, where a is already crawled, a is queued for removal
			// and skipped, b starts a crawler and is queued too, and c waits for the next free
			// slot.
			while (iterator.hasNext() && notCreated) {

			    String domain = iterator.next();

			    // Probiere Domains durch, bis ein neuer Thread
			    // angelegt ist
			    boolean crawled = checkIfCrawled(domain);

			    if (crawled) {
				if (logger.isDebugEnabled()) {
				    logger.debug("Domain schon gecrawled : "
					    + domain);
				}

			    } else {
				File dataVerzeichnis = new File(
					"data/content", UrlUtils
						.extractDomain(domain));

				// If data/content/<domain> already exists, no crawler is started, but the domain
				// is still marked crawled and removed below.
				if (dataVerzeichnis.exists()) {
				    logger
					    .warn("DataVerz existiert schon.. "
						    + dataVerzeichnis
							    .getAbsolutePath());
				} else {

				    if (logger.isDebugEnabled()) {
					logger.debug("Prüfe abgeschlossene domains..");
				    }

				    // Prüfe nun nochmal, ob diese Domain schon
				    // im content_ready Verzeichnis liegt
				    File targetDir = new File(
					    "data/content_ready", UrlUtils
						    .extractDomain(domain));

				    // Same rule for data/content_ready/<domain>: no crawler, but the domain is
				    // still marked and removed.
				    if (targetDir.exists()) {
					logger.warn("Target Verz. existiert schon.. "
						+ targetDir.getAbsolutePath());

				    } else {

					createNewThreadInstance(i, domain);
					notCreated = false;
				    }
				}

				// Runs for every domain not yet crawled, whether or not a crawler started, so the
				// database query for uncrawled domains will not offer it again.
				updateSeedStatus(UrlUtils.extractDomain(domain));

			    }
			    // Domain ist abgearbeitet, aus dem Set entfernen
			    removeList.add(domain);

			}

		    }

		}

		// Removal waits until the walk is over, so the set is not changed while its iterator is
		// still in use.
		for (String domain : removeList) {
		    seedSet.remove(domain);
		}
		logger.debug("Es sind noch " + seedSet.size()
			+ " StartPunkte im SeedSet");

		// Cleared before the release so the finally block cannot release the permit a second time.
		holdsSema = false;
		sema.release();
		sleep(EvmeTraWebCrawler.SLEEP_INTERVAL_SEED_DISTRIBUTOR_THREAD);
	    } catch (InterruptedException ie) {
		logger.error("SeedDistributorThread.run " + ie);
		interrupt();
	    } finally {
		if (holdsSema) {
		    sema.release();
		}
	    }

	}
    }

    // Hochkommas fuer SQL-String-Literale verdoppeln
    private static String escapeSql(final String value) {
	// Example: O'Reilly.de becomes O''Reilly.de; null is passed through unchanged.
	return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts seedlist rows for the domain, inserts a row when there is none, then sets crawled to
     * true, so afterwards a crawled row exists.
     */
    private void updateSeedStatus(final String domain) {

	List<Integer> countList = new QueryTransaction<Integer>(
		ConnectionPool.getCon()) {

	    @Override
	    public void setSQL() {
		sql = "select count(*) as c from seedlist sl where sl.domain = '"
			+ escapeSql(domain) + "'";
	    }

	    @Override
	    public Integer doIt(final ResultSet resultSet) throws SQLException {
		return resultSet.getInt("c");
	    }

	}.execute();

	// count(*) returns exactly one row; the list is empty only if the query failed.
	if (countList.isEmpty() || countList.get(0) == 0) {
	    DomainInsertTX domainInsertTX = new DomainInsertTX();
	    domainInsertTX.insertDomain(domain);
	}

	DomainUpdateCrawledTX domainUpdateCrawledTX = new DomainUpdateCrawledTX();
	domainUpdateCrawledTX.updateCrawled(domain, true);

    }

    /**
     * Reduces the seed to its domain before the lookup; a domain with no row counts as not
     * crawled, and when there are several rows the first one decides.
     */
    private boolean checkIfCrawled(final String domain) {

	final String d = UrlUtils.extractDomain(domain);

	List<Boolean> crawledList = new QueryTransaction<Boolean>(
		ConnectionPool.getCon()) {

	    @Override
	    public void setSQL() {
		sql = "select crawled from seedlist sl where sl.domain='" + escapeSql(d)
			+ "'";
	    }

	    @Override
	    public Boolean doIt(final ResultSet resultSet) throws SQLException {
		return resultSet.getBoolean("crawled");
	    }

	}.execute();

	if (crawledList.isEmpty()) {

	    return false;
	}

	return crawledList.get(0);
    }

    /**
     * The crawler gets the seed exactly as drawn from the set, not reduced to its domain; as a
     * non-daemon thread it keeps the JVM alive until it ends.
     */
    private void createNewThreadInstance(final int i, final String url) {
	threadArray[i] = new HttpCrawlerThread(url);
	threadArray[i].setDaemon(false);
	threadArray[i].start();
    }

}
