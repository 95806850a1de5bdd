package de.evmetra.collector.webcrawler.crawlerthreads;

import de.evmetra.lang.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Fetches pages with java.net, so the JVM's http.proxyHost and http.proxyPort apply, and puts each
 * page with its links into the result map, holding the semaphore while it does.
 */
public class Crawler {
    private static final Logger logger = Logger.getLogger(Crawler.class);
    private static final String LINK_SEPARATOR = " -#-#-#- ";
    /**
     * Dateiendungen von Ressourcen, die keine Seiten sind
     */
    private static final String[] NO_PAGE_ENDINGS = {".jpg", ".jpeg", ".gif", ".png", ".bmp", ".ico",
            ".svg", ".zip", ".gz", ".tar", ".rar", ".7z", ".pdf", ".mp3", ".wav", ".ogg", ".mp4", ".avi",
            ".mov", ".wmv", ".flv", ".css", ".js"};

    private Map<String, Map<String, String>> resultMap;
    private Semaphore sema;
    private int MAXLINKS;
    private final Set<String> blacklist = new HashSet<String>();
    private final Set<String> visited = new HashSet<String>();

    public Map<String, Map<String, String>> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<String, Map<String, String>> resultMap) {
        this.resultMap = resultMap;
    }

    public void setSema(Semaphore sema) {
        this.sema = sema;
    }

    public void setMAXLINKS(int MAXLINKS) {
        this.MAXLINKS = MAXLINKS;
    }

    public void initBlacklist() {
        blacklist.addAll(Arrays.asList(NO_PAGE_ENDINGS));
    }

    /**
     * Follows the http and https links level by level down to depth levels (1 is the start page
     * alone), each URL once, until MAXLINKS pages are fetched. With thisDomainOnly only links to the
     * start page's domain are followed.
     */
    public void crawlPage(String url, int depth, boolean thisDomainOnly) {
        final String domain = UrlUtils.extractDomain(url);
        List<String> level = Collections.singletonList(url);
        for (int i = 0; i < depth && !level.isEmpty(); i++) {
            final List<String> nextLevel = new ArrayList<String>();
            for (String page : level) {
                if (visited.size() >= MAXLINKS) {
                    return;
                }
                if (isBlacklisted(page) || !visited.add(page)) {
                    continue;
                }
                for (String link : fetch(page)) {
                    if ((link.startsWith("http://") || link.startsWith("https://"))
                            && (!thisDomainOnly || domain.equals(UrlUtils.extractDomain(link)))) {
                        nextLevel.add(link);
                    }
                }
            }
            level = nextLevel;
        }
    }

    private boolean isBlacklisted(String url) {
        final String path = url.split("[?#]", 2)[0].toLowerCase();
        for (String ending : blacklist) {
            if (path.endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the page with its content and its links into the result map and gives the links. A page
     * that cannot be fetched is logged and gives none.
     */
    private List<String> fetch(String url) {
        final List<String> links = new ArrayList<String>();
        try {
            final URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            final String content;
            try (InputStream in = connection.getInputStream()) {
                content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            final List<String> linkEntries = new ArrayList<String>();
            for (Element a : Jsoup.parse(content, url).select("a[href]")) {
                final String link = a.absUrl("href");
                if (!link.isEmpty()) {
                    links.add(link);
                    linkEntries.add("link:" + link);
                }
            }
            final Map<String, String> valueMap = new HashMap<String, String>();
            valueMap.put("content", content);
            // ohne Links kein Eintrag "links", so wie ResultWriterThread es erwartet
            if (!links.isEmpty()) {
                valueMap.put("links", String.join(LINK_SEPARATOR, linkEntries));
            }
            sema.acquireUninterruptibly();
            try {
                resultMap.put(url, valueMap);
            } finally {
                sema.release();
            }
        } catch (IOException e) {
            logger.error("Seite konnte nicht geladen werden: " + url + " - " + e);
        }
        return links;
    }
}
