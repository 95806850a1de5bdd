/*
 * Turns a DomainGraph into a list of DomainAssoc records, one for each domain in the graph. Each
 * record lists the target domains that domain's links point to, with a link count per target.
 * Instances come from createDomainGraph2DomainAssoc because the constructor is private, and
 * convert keeps no state between calls. main builds a three-link sample graph and prints the
 * result of converting it.
 */
package de.evmetra.collector.webcrawler.utils.converter;

import de.evmetra.collector.data.DomainAssoc;
import de.evmetra.collector.data.DomainAssocData;
import de.evmetra.collector.data.DomainGraph;
import de.evmetra.collector.data.Link;
import de.evmetra.collector.data.WebDomain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DomainGraph2DomainAssoc {

    private final static Logger logger = Logger.getLogger(DomainGraph2DomainAssoc.class);

    private DomainGraph2DomainAssoc() {
    }

    /**
     * The result follows the iteration order of getDomainSet, and an empty graph gives an empty
     * list. A domain with no links still gets a record, with no target entries.
     */
    public List<DomainAssoc> convert(DomainGraph graph) {
        final List<DomainAssoc> result = new ArrayList<>();
        final Set<WebDomain> webDomains = graph.getDomainSet();

        for (WebDomain webDomain : webDomains) {
            DomainAssoc assoc = new DomainAssoc();
            final String domainFrom = webDomain.getDomainName();
            assoc.setDomainFrom(domainFrom);

            // number of links per target domain
            final Map<String, DomainAssocData> map = new HashMap<>();
            final Collection<Link> linkSet = webDomain.getLinkSet();
            for (Link link : linkSet) {
                final String linkDomain = link.getDomainName();
                // The first link to a target creates its entry with counter 1, and each later link
                // raises that counter. For example, links from one domain to x.de, x.de and y.de
                // give x.de with 2 and y.de with 1.
                if (map.containsKey(linkDomain)) {
                    final DomainAssocData assocData = map.get(linkDomain);
                    final int counter = assocData.getCounter();
                    assocData.setCounter(counter + 1);
                } else {
                    final DomainAssocData data = new DomainAssocData();
                    data.setDomainName(linkDomain);
                    data.setCounter(1);
                    map.put(linkDomain, data);
                }
            }
            List<DomainAssocData> list = assoc.getDomainAssocData();
            // The entries are added in HashMap iteration order, so the order of targets in the
            // list is not defined.
            list.addAll(map.values());
            result.add(assoc);
        }
        return result;
    }

    public static void main(String[] args) {


        DomainGraph graph = new DomainGraph();
        graph.addLink("http://www.heise.de", "www.sample-homepage.example");
        graph.addLink("http://www.heise.com", "www.sample-homepage.example");
        graph.addLink("http://www.heise.com", "www.abc.de");


        DomainGraph2DomainAssoc assoc = createDomainGraph2DomainAssoc();
        List<DomainAssoc> assocs = assoc.convert(graph);

        System.out.println("assocs = " + assocs);

    }


    public static DomainGraph2DomainAssoc createDomainGraph2DomainAssoc() {
        return new DomainGraph2DomainAssoc();
    }

}
