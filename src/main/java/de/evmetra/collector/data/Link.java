/*
 * Holds one URL text with a mutable visited flag. Equality and hash use only the URL text, so
 * Links for the same URL are equal whatever their flags, and a hash set keeps just one of them.
 * getDomainName asks UrlUtils for the host again on each call.
 */
package de.evmetra.collector.data;

import de.evmetra.lang.UrlUtils;

/**
 * A link found under a domain. Two links are equal when their link text is.
 */
public class Link {
	private final String link;
	private boolean visited = false;

	public Link(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public String getDomainName() {
		return UrlUtils.extractDomain(link);
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Link)) {
			return false;
		}
		return this.link.equals(((Link) o).link);
	}

	@Override
	public int hashCode() {
		return link.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Link");
		sb.append("{link='").append(link).append('\'');
		sb.append(", visited=").append(visited);
		sb.append('}');
		return sb.toString();
	}
}
