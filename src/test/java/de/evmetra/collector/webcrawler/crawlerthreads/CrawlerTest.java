/*
 * Runs Crawler and HttpCrawlerThread against one local site whose pages link to a relative page, a
 * PNG, a missing page and a page under another host name.
 */
package de.evmetra.collector.webcrawler.crawlerthreads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.evmetra.collector.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CrawlerTest {

    private static HttpServer site;
    private static String base;
    private static String foreign;

    @BeforeClass
    public static void startSite() throws Exception {
        // The handler looks pages up on each request, so filling the map after the server starts
        // still serves them.
        Map<String, String> pages = new HashMap<>();
        site = TestSupport.serve(pages);
        base = "http://127.0.0.1:" + site.getAddress().getPort();
        foreign = "http://localhost:" + site.getAddress().getPort() + "/fremd.html";
        pages.put("/index.html", "<a href=\"a.html\">A</a><a href=\"/logo.png\">L</a><a href=\"/fehlt.html\">F</a><a href=\"" + foreign + "\">X</a>");
        pages.put("/a.html", "<a href=\"/c.html\">C</a><a href=\"index.html\">I</a>");
        pages.put("/c.html", "Seite C");
        pages.put("/logo.png", "PNG");
        pages.put("/fremd.html", "fremd");
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
    }

    /**
     * Uses a fresh Crawler per call, with its own map and visited set. Returns the URLs stored,
     * which leaves out pages that failed to load.
     */
    private static Set<String> crawl(int depth, boolean thisDomainOnly, int maxLinks, boolean blacklist) {
        Crawler crawler = new Crawler();
        crawler.setResultMap(new HashMap<String, Map<String, String>>());
        crawler.setSema(new Semaphore(1));
        crawler.setMAXLINKS(maxLinks);
        if (blacklist) {
            crawler.initBlacklist();
        }
        crawler.crawlPage(base + "/index.html", depth, thisDomainOnly);
        return crawler.getResultMap().keySet();
    }

    @Test
    public void crawlerThreadPutsEachPageWithContentAndLinksIntoItsMap() throws Exception {
        HttpCrawlerThread thread = new HttpCrawlerThread(base + "/index.html");
        thread.start();
        thread.join();

        Map<String, Map<String, String>> map = thread.getResultMap();
        assertEquals(Set.of(base + "/index.html", base + "/a.html", base + "/c.html"), map.keySet());
        assertEquals("link:" + base + "/a.html -#-#-#- link:" + base + "/logo.png -#-#-#- link:" + base + "/fehlt.html -#-#-#- link:" + foreign,
                map.get(base + "/index.html").get("links"));
        assertEquals("Seite C", map.get(base + "/c.html").get("content"));
        // A page without links has only content and no links key.
        assertFalse(map.get(base + "/c.html").containsKey("links"));
    }

    @Test
    public void depthDomainMaxLinksAndBlacklistBoundTheCrawl() {
        // Depth 1 fetches only the start page. At depth 2 the PNG is blacklisted, fehlt.html
        // answers 404 and is not stored, and the foreign page is kept out unless thisDomainOnly is
        // false.
        assertEquals(Set.of(base + "/index.html"), crawl(1, true, 20, true));
        assertEquals(Set.of(base + "/index.html", base + "/a.html"), crawl(2, true, 20, true));
        assertEquals(Set.of(base + "/index.html", base + "/a.html", foreign), crawl(2, false, 20, true));
        assertEquals(Set.of(base + "/index.html", base + "/a.html", base + "/logo.png"), crawl(2, true, 20, false));
        // With a limit of 3, index.html, a.html and the failed fehlt.html fill the visited set
        // after level 2, so c.html is never fetched.
        assertEquals(Set.of(base + "/index.html", base + "/a.html"), crawl(3, true, 3, true));
    }
}
