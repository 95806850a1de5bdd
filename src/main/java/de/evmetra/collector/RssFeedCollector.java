/*
 * Sets up a crawler with an empty result map, a one-permit semaphore and a link limit of 1000,
 * crawls from one seed page, then prints how many entries the result map holds.
 */
package de.evmetra.collector;

import de.evmetra.collector.webcrawler.crawlerthreads.Crawler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class RssFeedCollector {
    private static final Logger logger = Logger.getLogger(RssFeedCollector.class);

    public static void main(String[] args) {
        Crawler crawler = new Crawler();

        crawler.setResultMap(new HashMap<String, Map<String, String>>());
        // With one permit, only one holder of this semaphore proceeds at a time.
        Semaphore sema = new Semaphore(1);
        crawler.setSema(sema);
        crawler.setMAXLINKS(1000);
        String baseSeed = "http://www.rss-xxx.de/nachrichten/aktuelles-p11";
        crawler.crawlPage(baseSeed, 2000, true);
        Map<String, Map<String, String>> resultMap = crawler.getResultMap();
        System.out.println("resultMap.size() = " + resultMap.size());

    }

}
