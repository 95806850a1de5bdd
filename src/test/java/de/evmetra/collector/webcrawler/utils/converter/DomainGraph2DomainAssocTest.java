/*
 * Builds a graph whose link targets vary in scheme, case, port, user info, query and fragment. It
 * converts the graph and flattens the result into counters per from-domain and target host, so one
 * map comparison checks both grouping and counts, whatever order the list has.
 */
package de.evmetra.collector.webcrawler.utils.converter;

import static org.junit.Assert.assertEquals;

import de.evmetra.collector.data.DomainAssoc;
import de.evmetra.collector.data.DomainAssocData;
import de.evmetra.collector.data.DomainGraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DomainGraph2DomainAssocTest {

    @Test
    public void countsTheLinksOfEachDomainPerTargetDomain() {
        DomainGraph graph = new DomainGraph();
        graph.addLink("http://www.heise.de/a", "www.quelle.de");
        graph.addLink("http://WWW.heise.de:80/b?x=1", "www.quelle.de");
        graph.addLink("https://user@www.golem.de/c#d", "www.quelle.de");
        graph.addLink("www.heise.de/e", "www.andere.de");

        List<DomainAssoc> assocs = DomainGraph2DomainAssoc.createDomainGraph2DomainAssoc().convert(graph);

        Map<String, Map<String, Integer>> counters = new HashMap<>();
        for (DomainAssoc assoc : assocs) {
            Map<String, Integer> perTarget = new HashMap<>();
            for (DomainAssocData data : assoc.getDomainAssocData()) {
                perTarget.put(data.getDomainName(), data.getCounter());
            }
            // Keyed by getDomainFrom, which is the second addLink argument in the expected map.
            counters.put(assoc.getDomainFrom(), perTarget);
        }
        assertEquals(Map.of("www.quelle.de", Map.of("www.heise.de", 2, "www.golem.de", 1),
                "www.andere.de", Map.of("www.heise.de", 1)), counters);
    }
}
