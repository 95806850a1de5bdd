package de.evmetra.collector.webcrawler;

import de.evmetra.collector.webcrawler.crawlerthreads.HttpCrawlerThread;
import de.evmetra.collector.webcrawler.servicethreads.ResultWriterThread;
import de.evmetra.collector.webcrawler.servicethreads.SeedDistributorThread;
import de.evmetra.collector.webcrawler.servicethreads.SeedExtractorThread;
import de.evmetra.collector.webcrawler.servicethreads.SeedReadThread;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

/**
 * EvmeTra WebCrawler
 */
public class EvmeTraWebCrawler {

    /**
     * log4j Logger
     */
    private static final Logger logger = Logger.getLogger(EvmeTraWebCrawler.class);
    /**
     * Die Option, rekursiv oder nur bis Tiefe 1 zu crawlen
     */
    private static final boolean crawlRecursive = true;
    /**
     * einfache Semaphore für die seedSet
     */
    private final Semaphore seedSetSemaphore = new Semaphore(1);
    /**
     * die aktuelle seedSet
     */
    private final Set<String> seedSet = new HashSet<String>();

    /**
     * Root directory for all crawler data. main creates it before its subdirectories, because
     * mkdir creates only the last path element.
     */
    private static final File data = new File("data");
    /**
     * Verzeichnis für die Seedlisten
     */
    private static final File seedlists = new File("data/seedlists");
    /**
     * gecrawlte
     */
    private static final File seedlistsCrawled = new File("data/seedlistsCrawled");

    /**
     * Of these content directories, main creates only data/content and data/content_crawled.
     */
    private static final File dataContent = new File("data/content");
    private static final File dataContentCrawled  = new File("data/content_crawled");
    private static final File dataContentIdx      = new File("data/content_idx");
    private static final File dataContentNeo4j    = new File("data/content_neo4j");
    private static final File dataContentReady    = new File("data/content_ready");

    /**
     * Thread Array
     */
    private final HttpCrawlerThread[] threadArray = new HttpCrawlerThread[COUNT_CRAWLER_THREADS];
    // ---------------------------------- Konfig-Parameter --------------------------------------------------------
    /**
     * Nach dem Start eines Threads Cycles ist vor dem nächsten zu warten. Warteintervall in msec.
     */
    public static final int SLEEP_INTERVAL_RESULT_WRITER_THREAD = 20000;
    /**
     * Wait intervals in milliseconds for the seed reader and the distributor: 60000 ms is one
     * minute between cycles.
     */
    public static final int SLEEP_INTERVAL_SEED_READ_THREAD = 60000;
    public static final int SLEEP_INTERVAL_SEED_DISTRIBUTOR_THREAD = 60000;
    /**
     * Anzahl der parallelen Crawlerthreads
     */
    private static final int COUNT_CRAWLER_THREADS = 20;
    /**
     * Sollen nur Links auf derselben Domain verfolgt werden
     */
    public static final boolean THIS_DOMAIN_ONLY = true;
    /**
     * Tiefe das Crawlings
     */
    public static final int CRAWL_DEPTH = 3;
    /**
     * maximale Anzahl von Links pro Crawler
     */
    public static final int MAXLINKS_PER_CRAWLER = 20;
    /**
     * ob aus den Domainnames des "nutch format" seedurl files alle Seeds extrahiert werden
     */
    private static final boolean EXTRACT_DOMAIN_FROM_SEEDS = false;
    /**
     * wieviele kompelte Domain werden pro Durchlauf in der DB gescanned
     */
    public static final int MAX_DOMAINS_COMPLETE = 100;

    /**
     * Creates the data directories, then starts four non-daemon service threads. main returns at
     * once, and the JVM keeps running because none of those threads is a daemon.
     */
    public static void main(String[] args) {
        // erzeugen der File Verzeichnisse
        if (!data.exists()) data.mkdir();
        // Order matters: data must already exist, or mkdir fails for data/seedlists and the other
        // subdirectories.
        if (!seedlists.exists()) seedlists.mkdir();
        if (!seedlistsCrawled.exists()) seedlistsCrawled.mkdir();
        if (!dataContent.exists()) dataContent.mkdir();
        if (!dataContentCrawled.exists()) dataContentCrawled.mkdir();


        // One crawler instance owns the shared seedSet, its semaphore and the crawler thread array
        // that the service threads receive.
        final EvmeTraWebCrawler crawler = new EvmeTraWebCrawler();
        // Liesst DomainNamen aus File oder aus DB
        crawler.startSeedReadThread();
        // Verteilt Domains aus Seedlist an freie Crawler
        crawler.startSeedDistributorThread();
        // Extrahiert neue Domains aus den Resultsets der Crawler
        crawler.startSeedExtractorThread();
        // Schreibt die Resultsets in Single -XML-Filse
        crawler.startResultWriterThread();
    }


    private void startResultWriterThread() {
        final ResultWriterThread resultWriterThread =
                new ResultWriterThread(seedSetSemaphore, threadArray, data);
        // Non-daemon, so this thread alone is enough to keep the JVM alive after main has
        // returned.
        resultWriterThread.setDaemon(false);
        resultWriterThread.start();
    }


    private void startSeedReadThread() {
        final SeedReadThread seedReadThread =
                new SeedReadThread(seedSet, seedSetSemaphore, EXTRACT_DOMAIN_FROM_SEEDS);
        seedReadThread.setDaemon(false);
        seedReadThread.start();
    }

    /**
     * The distributor and the result writer receive the same threadArray instance, which has 20
     * slots.
     */
    private void startSeedDistributorThread() {
        final SeedDistributorThread seedDistributorThread =
                new SeedDistributorThread(seedSet, seedSetSemaphore, threadArray);
        seedDistributorThread.setDaemon(false);
        seedDistributorThread.start();
    }

    private void startSeedExtractorThread() {
        SeedExtractorThread seedExtractorThread = new SeedExtractorThread(seedSet, seedlists);
        seedExtractorThread.setDaemon(false);
        seedExtractorThread.start();
    }
}
