/*
 * Holds a domain name and its links, keyed by each Link's getLink() value, so lookup, add and
 * delete match links by that key rather than by object. addLink replaces any link already stored
 * under the same key, and getConnectedDomains collects the distinct domain names of the stored
 * links. equals compares name and links while hashCode uses only the name, so equal domains hash
 * alike; both need domainName to be non-null.
 */
package de.evmetra.collector.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WebDomain {
	private String domainName;
	private Map<String, Link> linkMap = new HashMap<String, Link>();

	/**
	 * Leaves domainName null until setDomainName is called.
	 */
	private WebDomain() {}

	public WebDomain(String domainName) {
		this.domainName = domainName;
	}

	public boolean containsLink(Link link) {
		return linkMap.containsKey(link.getLink());
	}

	public Link getLink(Link link){
		return linkMap.get(link.getLink());
	}

	public void addLink(Link link) {
		linkMap.put(link.getLink(), link);
	}

	public void delLink(Link link) {
		linkMap.remove(link.getLink());
	}

	public Set<String> getConnectedDomains() {
		Set<String> connectedDomains = new HashSet<String>();

		for (Link link : linkMap.values()
		) {
			connectedDomains.add(link.getDomainName());
		}

		return connectedDomains;
	}

	public Map<String, Link> getLinkMap() {
		return linkMap;
	}

	public Collection<Link> getLinkSet() {
		// A view of the map's values, so it reflects later additions and removals.
		return linkMap.values();
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof WebDomain)) {
			return false;
		}

		final WebDomain webDomain = (WebDomain) o;

		if (!this.domainName.equals(webDomain.domainName)) {
			return false;
		}
		if (!this.linkMap.equals(webDomain.linkMap)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return this.domainName.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("WebDomain");
		sb.append("{domainName='").append(domainName).append('\'');
		sb.append(", linkMap=").append(linkMap);
		sb.append('}');
		return sb.toString();
	}
}
