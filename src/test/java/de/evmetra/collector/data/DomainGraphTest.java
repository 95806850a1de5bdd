/*
 * Checks the visited flags, the link count and the domain lookups of DomainGraph on its demo
 * forest.
 */
package de.evmetra.collector.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class DomainGraphTest {

    @Test
    public void addLinkKeepsAVisitedLinkVisitedInEveryDomain() {
        DomainGraph graph = new DomainGraph();
        graph.addLink("http://www.heise.de/news", "www.a.de");
        graph.setLinkAsCrawled(new Link("http://www.heise.de/news"));
        graph.addLink("http://www.heise.de/news", "www.b.de");
        graph.addLink("http://www.heise.de/news", "www.a.de");
        graph.addLink("http://www.golem.de", "www.b.de");

        for (String domain : graph.getDomainNamesSet()) {
            assertTrue(graph.getGraph().get(domain).getLink(new Link("http://www.heise.de/news")).isVisited());
        }
        assertTrue(graph.isVisited(new Link("http://www.heise.de/news")));
        assertFalse(graph.isVisited(new Link("http://www.golem.de")));
        assertEquals(3, graph.getCompleteLinkCount());
    }

    @Test
    public void connectedDomainsOfTheDemoForest() {
        DomainGraph graph = new DomainGraph();
        graph.generateRandomForest();

        assertEquals(Set.of("www.domain_b.de", "www.domain_c.de", "www.domain_d.de"), graph.getDomainsConnectedWith("www.Domain_A.de"));
        assertEquals(Set.of(), graph.getDomainsConnectedWith("www.unbekannt.de"));
        assertEquals(Set.of("www.Domain_A.de", "www.Domain_B.de", "www.Domain_C.de"), graph.getDomainsConnectedTo("www.domain_d.de"));
        assertEquals(Set.of("www.Domain_C.de", "www.Domain_D.de"), graph.getDomainsConnectedTo("domain_a.de"));
    }
}
