/*
 * Groups a description and short name with a list of queries and two lists of web domains, one
 * under POS and one under NEG. Getters return the stored lists themselves and setters replace
 * them, so additions through getQueryList change the theme directly. getDemoTheme builds a fixed
 * sample theme whose one query points back at it; Theme defines no equals or hashCode, so queries
 * compare their themes by identity.
 */
package de.evmetra.collector.data;

import de.evmetra.collector.webcrawler.utils.QueryUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Theme {
	private static final Logger logger = Logger.getLogger(Theme.class);
	/**
	 * Placeholder texts that the getters and toString return until the setters replace them.
	 */
	private String description = "no desc. available";
	private String shortName = "no short name available";
	private List<Query> queryList = new ArrayList<Query>();
	private List<WebDomain> webDomainListPOS = new ArrayList<WebDomain>();
	private List<WebDomain> webDomainListNEG = new ArrayList<WebDomain>();

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<Query> getQueryList() {
		return queryList;
	}

	public void setQueryList(List<Query> queryList) {
		this.queryList = queryList;
	}

	public List<WebDomain> getDomainListPOS() {
		return webDomainListPOS;
	}

	public void setDomainListPOS(List<WebDomain> webDomainListPOS) {
		this.webDomainListPOS = webDomainListPOS;
	}

	public List<WebDomain> getDomainListNEG() {
		return webDomainListNEG;
	}

	public void setDomainListNEG(List<WebDomain> webDomainListNEG) {
		this.webDomainListNEG = webDomainListNEG;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Theme");
		sb.append("{description='").append(description).append('\'');
		sb.append(", shortName='").append(shortName).append('\'');
		// Prints each query through Query.toString, which leaves the theme out, so this does not
		// recurse.
		sb.append(", queryList=").append(queryList);
		sb.append(", webDomainListPOS=").append(webDomainListPOS);
		sb.append(", webDomainListNEG=").append(webDomainListNEG);
		sb.append('}');
		return sb.toString();
	}


	public static Theme getDemoTheme() {

		// Each call builds a fresh theme, so changes to one returned theme do not reach later
		// ones.
		return createDemoTheme();
	}

	/**
	 * The three keyword sets become the theme's one query: kSetMain the MAIN, kSetAND the AND and
	 * kSet the NOT keywords. Each call returns a new instance.
	 */
	private static Theme createDemoTheme() {
		Theme theme = new Theme();
		theme.setDescription("Demo Theme, um das alles mal zu testen.");
		theme.setShortName("Cluster");


		Set<String> kSetMain = new HashSet<String>();
		kSetMain.add("Cluster");

		Set<String> kSet = new HashSet<String>();
		kSet.add("DVD");
		kSet.add("Bombe");
		kSet.add("Linux");

		Set<String> kSetAND = new HashSet<String>();
		kSetAND.add("Kompetenz");
		kSetAND.add("Gemeinde");
		kSetAND.add("Region");

		Query query = QueryUtils.createQueryFrom(kSetMain, kSetAND, kSet);
		// The link runs both ways: the query gets the theme here and the theme gets the query on
		// the next line.
		query.setTheme(theme);
		theme.getQueryList().add(query);

		return theme;
	}


}
