/*
 * Maps each domain name to a WebDomain that holds the links found on it, and answers questions
 * over that map: visited state, link counts, and which domains link to or from a given one. Link
 * lookups scan every domain, because addLink can store the same URL under several domain names.
 * getDomainSet returns a copy, while getGraph and getDomainNamesSet expose the live map and its
 * key set.
 */
package de.evmetra.collector.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DomainGraph {
	
	private static final Logger log = Logger.getLogger(DomainGraph.class);
	
	private Map<String, WebDomain> graph;
	
	public DomainGraph() {
		graph = new HashMap<String, WebDomain>();
	}
	
	public Map<String, WebDomain> getGraph() {
		return graph;
	}
	public void setGraph(Map<String, WebDomain> graph) {
		this.graph = graph;
	}
	public void deleteDomain(String domain) {
		graph.remove(domain);
	}
	
	/**
	 * Marks the link in every domain that contains it, not only the first match.
	 */
	public void setLinkAsCrawled(Link url) {
			
		Collection<WebDomain> webDomains = graph.values();
		for(WebDomain webDomain: webDomains) {
			if(webDomain.containsLink(url)) {
				Link link = webDomain.getLink(url);
				link.setVisited(true);
			}
		}
	} 
	
	/**
	 * Returns the flag of the first domain, in HashMap order, that contains the link, and false
	 * when none does. Because that order is unspecified, the answer may vary if copies of the link
	 * disagree.
	 */
	public boolean isVisited(Link url) {
		boolean visited = false;
		Collection<WebDomain> webDomains = graph.values();
		for(WebDomain webDomain: webDomains) {
			if(webDomain.containsLink(url)) {
				Link link = webDomain.getLink(url);	
				visited = link.isVisited();
				break;
			}
		}
		return visited;
	}
		
	public void addLink(String url, String domainName) {
		Link linkTmp = new Link(url);
		// If this URL is already visited anywhere, the flag is spread to every copy, the new link
		// included, once it is added.
		boolean b = isVisited(linkTmp);
		if(graph.containsKey(domainName)) {
			WebDomain webDomain = graph.get(domainName);
			webDomain.addLink(linkTmp);
		}else {
			// An unknown domain name gets a new WebDomain registered under that name.
			WebDomain webDomain = new WebDomain(domainName);
			webDomain.addLink(linkTmp);
			graph.put(domainName, webDomain);
		}
		if(b)
			setLinkAsCrawled(linkTmp);
	}
	
	public int getCompleteLinkCount() {
		int i = 0;
		for(WebDomain webDomain : graph.values()) {
			// Sums the link set sizes of all domains, so a URL stored under two domains counts
			// twice.
			i += webDomain.getLinkSet().size();
		}
		return i;
	}
	
	public Set<WebDomain> getDomainSet(){
		return new HashSet<WebDomain>(graph.values()); 
	}
	
	public Set<String> getDomainNamesSet(){
		return graph.keySet();
	}
	
	public Set<String> getDomainsConnectedWith(String domain){
		Set<String> result = new HashSet<String>();
		// An unknown domain yields a new empty set and a debug message; a known one yields
		// whatever its WebDomain returns.
		if(graph.containsKey(domain)){
			WebDomain webDomainTmp = graph.get(domain);
			result = webDomainTmp.getConnectedDomains();
		}else
			log.debug("domain = "+domain+" not found insight the graph..");
		return result;
	}
	
	public Set<String> getDomainsConnectedTo(String domain){
		Set<String> result = new HashSet<String>();
		
		for(WebDomain webDomain : graph.values()) {
			Set<String> connectedDomains = webDomain.getConnectedDomains();
			for(String connectedDomain : connectedDomains){
				if(connectedDomain.endsWith(domain)){
					result.add(webDomain.getDomainName());
				}
			}
		}		
		
		return result;
	}
	
	public void removeLink(Link link) {
		Collection<WebDomain> webDomains = graph.values();
		for(WebDomain webDomain : webDomains) {
			// Calls delLink on every domain, so the link is removed wherever it is stored.
			webDomain.delLink(link);
		}
	}


	@Override
	public String toString() {
		return "WebDomainGraph{" +
				"graph=" + graph +
				'}';
	}

	/**
	 * Despite the name, builds a fixed four-domain sample: A links to B, C and D; B to C and D; C
	 * to D and A; D to A. The domains are put into the existing map and replace any entries with
	 * the same names.
	 */
	public void generateRandomForest() {
		WebDomain domain_A = new WebDomain("www.Domain_A.de");
		WebDomain domain_B = new WebDomain("www.Domain_B.de");
		WebDomain domain_C = new WebDomain("www.Domain_C.de");
		WebDomain domain_D = new WebDomain("www.Domain_D.de");

		//connect A with ...
		domain_A.addLink(new Link("www.Domain_B.de"));
		domain_A.addLink(new Link("www.Domain_C.de"));
		domain_A.addLink(new Link("www.Domain_D.de"));

		//connect B with ...
		domain_B.addLink(new Link("www.Domain_C.de"));
		domain_B.addLink(new Link("www.Domain_D.de"));

		//connect C with ...
		domain_C.addLink(new Link("www.Domain_D.de"));
		domain_C.addLink(new Link("www.Domain_A.de"));

		//connect D with ...
		domain_D.addLink(new Link("www.Domain_A.de"));

		graph.put(domain_A.getDomainName(), domain_A);
		graph.put(domain_B.getDomainName(), domain_B);
		graph.put(domain_C.getDomainName(), domain_C);
		graph.put(domain_D.getDomainName(), domain_D);
	}

	public static void main(String[] args) {
		DomainGraph graph = new DomainGraph();
		graph.addLink("www.heise.de", "www.ypard.org");
		graph.addLink("http://www.heise.com", "www.ypard.org");
		boolean b = graph.isVisited(new Link("www.heise.de"));
		System.out.println("b = " + b);
		boolean b1 = graph.isVisited(new Link("www.heise.com"));
		System.out.println("b1 = " + b1);
		boolean b2 = graph.isVisited(new Link("www.ypard.org"));
		System.out.println("b2 = " + b2);

		graph = new DomainGraph();
		graph.generateRandomForest();
		System.out.println("graph = " + graph);
	}
}
