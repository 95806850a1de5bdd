/*
 * Runs one crawl of a single start URL on its own thread. The constructor derives the domain from
 * the URL via UrlUtils and uses it as the thread name. run records the start time and configures a
 * Crawler with the link limit, depth and same-domain flag from EvmeTraWebCrawler. It hands the
 * crawler this thread's result map and semaphore, so callers of the getters see the map the
 * crawler fills.
 */
package de.evmetra.collector.webcrawler.crawlerthreads;

import de.evmetra.collector.webcrawler.EvmeTraWebCrawler;
import de.evmetra.lang.UrlUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class HttpCrawlerThread extends Thread {
    private static final Logger logger = Logger.getLogger(HttpCrawlerThread.class);
    private String domain;
    private String url;
    private Date startZeit;
    /**
     * Passed to the Crawler in run and also returned by getSema, so the crawler and outside
     * callers share one permit.
     */
    private Semaphore sema = new Semaphore(1);
    /**
     * Die Ergebnisdaten für diesen Threadlauf
     */
    private Map<String, Map<String, String>> resultMap = null;

    public Semaphore getSema() {
        return sema;
    }
    /**
     * Getter um die resultMap zu holen
     * @return die resultMap
     */
    public Map<String, Map<String, String>> getResultMap() {
        return this.resultMap;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Date getStartZeit() {
        return startZeit;
    }


    public HttpCrawlerThread(String url) {
        this.resultMap = new HashMap<String, Map<String, String>>();
        this.domain = UrlUtils.extractDomain(url);
        this.url = url;
        // Threadname für Debuginfo setzen
        setName(this.domain);
    }


    @Override
    public void run() {
        // startZeit stays null until run begins, so getStartZeit returns null for a thread that
        // has not started.
        this.startZeit = new Date();
        Crawler crawler = new Crawler();
        crawler.setMAXLINKS(EvmeTraWebCrawler.MAXLINKS_PER_CRAWLER);
        crawler.initBlacklist();
        // setzt die Map in der der Crawler die Ergebnisse ablegt
        crawler.setResultMap(resultMap);
        crawler.setSema(sema);
        crawler.crawlPage(url, EvmeTraWebCrawler.CRAWL_DEPTH, EvmeTraWebCrawler.THIS_DOMAIN_ONLY);
    }
}
