/*
 * Writes debug-level summaries of a DomainGraph to the log4j logger: the domain count, each
 * domain's connected domains, the total link count, and the links that recur across domains. The
 * graph is fixed at construction and only read through its getters, so the print methods can be
 * called in any order and more than once. Each method first logs a separator line so its block
 * stands apart in the log.
 */
package de.evmetra.collector.webcrawler.utils;

import de.evmetra.collector.data.DomainGraph;
import de.evmetra.collector.data.Link;
import de.evmetra.collector.data.WebDomain;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DomainGraphFormatter {

    private static final Logger log = Logger.getLogger(DomainGraphFormatter.class);
    /**
     * The graph that every print method reads; the constructor sets it and nothing replaces it.
     */
    final DomainGraph graph;


    public DomainGraphFormatter(DomainGraph graph) {
        this.graph = graph;
    }

    /**
     * Logs the number of domains, then each domain name followed by the names that
     * getDomainsConnectedWith returns for it. This is the same traversal as
     * printDomainConnections, with different labels.
     */
    public void printGraph() {
        log.debug("##########################################################");
        log.debug("Zusammenfassung...");
        log.debug("Anzahl der Domains " + graph.getDomainSet().size());
        for (WebDomain webDomain : graph.getDomainSet()) {
            final String name = webDomain.getDomainName();
            log.debug("webDomain = " + name);
            final Set<String> connections = graph.getDomainsConnectedWith(name);
            for (String connectedDomain : connections) {
                log.debug("connectedDomains = " + connectedDomain);
            }
        }
    }

    public void printTotalLinkCount() {
        log.debug("##########################################################");
        final int linkCount = graph.getCompleteLinkCount();
        log.debug("linkCount = " + linkCount);
    }

    public void printDomainConnections() {
        log.debug("##########################################################");
        final Set<WebDomain> webDomains = graph.getDomainSet();
        for (WebDomain webDomain : webDomains) {
            final Set<String> connectedDomains = graph.getDomainsConnectedWith(webDomain.getDomainName());
            log.debug("webDomain = " + webDomain.getDomainName());
            for (String connectedDomain : connectedDomains) {
                log.debug("connectedDomain = " + connectedDomain );
            }
        }

    }

    /**
     * Counts how often each Link appears across the link sets of all domains, keyed by Link's
     * equals and hashCode, then logs only the links whose count is above two.
     */
    public void printAllLinks() {
        log.debug("##########################################################");

        // how often each link occurs across all domains
        Map<Link, Integer> linkMatrix = new HashMap<>();

        final Set<WebDomain> webDomains = graph.getDomainSet();
        for (WebDomain webDomain : webDomains) {
            final Collection<Link> linkSet = webDomain.getLinkSet();
            for (Link link : linkSet) {
                final boolean alreadyCounted = linkMatrix.containsKey(link);
                if (alreadyCounted) {
                    int counter = linkMatrix.get(link);
                    counter++;
                    linkMatrix.put(link, counter);
                } else {
                    linkMatrix.put(link, 1);
                }
            }
        }

        final Set<Link> keySet = linkMatrix.keySet();
        for (Link link : keySet) {
            final Integer count = linkMatrix.get(link);
            // The threshold is strict: a link found three times is logged, and one found twice is
            // not.
            if (count > 2){
                log.debug("count = " + count);
                log.debug(" - link = " + link.getLink());
            }
        }


    }

}
