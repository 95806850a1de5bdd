/*
 * Keeps a query as an ordered list of QueryElements, each pairing an operator string with a
 * KeyWord, and mirrors that list into five per-operator keyword lists. Every add method appends
 * through addToQueryElementList, which links element, query and keyword to each other, and then
 * calls init to rebuild the five lists. The element list is the source of truth: any change to it
 * outside these methods must be followed by init, or the per-operator getters return stale
 * contents.
 */
package de.evmetra.collector.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class Query {
	private long created;
	private long modified;
	/**
	 * Shared with callers: the getter and setter hand this list out and in without copying.
	 */
	private List<QueryElement> queryElementList = new ArrayList<QueryElement>();

	/**
	 * Derived from queryElementList by init, which empties and refills these same list objects in
	 * place, so lists returned earlier by the getters see the rebuilt contents.
	 */
	private final List<KeyWord> keywordsAND = new ArrayList<KeyWord>();
	private final List<KeyWord> keywordsOR = new ArrayList<KeyWord>();
	private final List<KeyWord> keywordsXOR = new ArrayList<KeyWord>();
	private final List<KeyWord> keywordsNOT = new ArrayList<KeyWord>();
	private final List<KeyWord> keywordsMAIN = new ArrayList<KeyWord>();
	private Theme theme = null;
	private List<String> mimetypes = new ArrayList<String>();
	private List<Locale> locales = new ArrayList<Locale>();
	/**
	 * These strings are both the operator values stored in each QueryElement and the case labels
	 * that init matches them against.
	 */
	private static final String AND = "AND";
	private static final String NOT = "NOT";
	private static final String MAIN = "MAIN";
	private static final String XOR = "XOR";
	private static final String OR = "OR";

	/**
	 * Keywords are appended in the set's iteration order, and init runs once after the whole batch
	 * rather than once per keyword.
	 */
	public void addKeyWordsAND(Set<KeyWord> kWords) {
		for (KeyWord kWord : kWords) {
			addToQueryElementList(Query.AND, kWord);
		}
		init();
	}

	public void addKeyWordAND(KeyWord kWord) {
		addToQueryElementList(AND, kWord);
		init();
	}

	public void addKeyWordOR(KeyWord kWord) {
		addToQueryElementList(OR, kWord);
		init();
	}

	public void addKeyWordXOR(KeyWord kWord) {
		addToQueryElementList(XOR, kWord);
		init();
	}

	public void addKeyWordNOT(KeyWord kWord) {
		addToQueryElementList(NOT, kWord);
		init();
	}

	public void addKeyWordMAIN(KeyWord kWord) {
		addToQueryElementList(MAIN, kWord);
		init();
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public void addKeyWordsNOT(Set<KeyWord> kWords) {
		for (KeyWord kWord : kWords) {
			addToQueryElementList(Query.NOT, kWord);
		}
		init();
	}

	public void addKeyWordsOR(Set<KeyWord> kWords) {
		for (KeyWord kWord : kWords) {
			addToQueryElementList(Query.OR, kWord);
		}
		init();
	}

	public void addKeyWordsXOR(Set<KeyWord> kWords) {
		for (KeyWord kWord : kWords) {
			addToQueryElementList(Query.XOR, kWord);
		}
		init();
	}

	public void addKeyWordsMAIN(Set<KeyWord> kWords) {
		for (KeyWord kWord : kWords) {
			addToQueryElementList(Query.MAIN, kWord);
		}
		init();
	}

	/**
	 * Does not call init, so the derived lists stay unchanged until the caller does; a null kWord
	 * throws NullPointerException at setQueryElement, before the element is added.
	 */
	private void addToQueryElementList(String operator, KeyWord kWord) {

		QueryElement qe = new QueryElement();
		qe.setQuery(this);
		qe.setOperator(operator);
		qe.setKeyWord(kWord);
		kWord.setQueryElement(qe);
		queryElementList.add(qe);

	}


	/**
	 * Rebuilds all five lists from scratch in element order, so calling it repeatedly gives the
	 * same result.
	 */
	public void init() {
		keywordsAND.clear();
		keywordsNOT.clear();
		keywordsOR.clear();
		keywordsXOR.clear();
		keywordsMAIN.clear();

		for (QueryElement queryElement : queryElementList) {
			KeyWord keyWord = queryElement.getKeyWord();
			String operator = queryElement.getOperator();
			// An operator matching no case leaves its keyword out of every derived list while the
			// element stays in queryElementList; a null operator makes this string switch throw
			// NullPointerException.
			switch (operator) {
				case AND:
					keywordsAND.add(keyWord);
					continue;
				case NOT:
					keywordsNOT.add(keyWord);
					continue;
				case OR:
					keywordsOR.add(keyWord);
					continue;
				case XOR:
					keywordsXOR.add(keyWord);
					continue;
				case MAIN:
					keywordsMAIN.add(keyWord);
					continue;

			}
		}
	}


	public List<QueryElement> getQueryElementList() {
		return queryElementList;
	}

	public void setQueryElementList(List<QueryElement> queryElementList) {
		this.queryElementList = queryElementList;
		init();
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	public List<KeyWord> getKeywordsMAIN() {
		return keywordsMAIN;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public List<KeyWord> getKeywordsAND() {
		return keywordsAND;
	}

	public List<KeyWord> getKeywordsOR() {
		return keywordsOR;
	}

	public List<KeyWord> getKeywordsXOR() {
		return keywordsXOR;
	}

	public List<KeyWord> getKeywordsNOT() {
		return keywordsNOT;
	}

	public List<String> getMimetypes() {
		return mimetypes;
	}

	public void setMimetypes(List<String> mimetypes) {
		this.mimetypes = mimetypes;
	}

	public List<Locale> getLocales() {
		return locales;
	}

	public void setLocales(List<Locale> locales) {
		this.locales = locales;
	}

	/**
	 * Theme does not override equals, so two queries are equal only when, besides matching
	 * timestamps and lists, they share one Theme instance or both have none.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Query)) {
			return false;
		}

		final Query query = (Query) o;

		if (created != query.created) {
			return false;
		}
		if (modified != query.modified) {
			return false;
		}
		if (!this.keywordsAND.equals(query.keywordsAND)) {
			return false;
		}
		if (!this.keywordsMAIN.equals(query.keywordsMAIN)) {
			return false;
		}
		if (!this.keywordsNOT.equals(query.keywordsNOT)) {
			return false;
		}
		if (!this.keywordsOR.equals(query.keywordsOR)) {
			return false;
		}
		if (!this.keywordsXOR.equals(query.keywordsXOR)) {
			return false;
		}
		if (!this.locales.equals(query.locales)) {
			return false;
		}
		if (!this.mimetypes.equals(query.mimetypes)) {
			return false;
		}
		if (!this.queryElementList.equals(query.queryElementList)) {
			return false;
		}
		// theme is null until setTheme is called
		if (!Objects.equals(this.theme, query.theme)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Folds each 64-bit timestamp into 32 bits by XOR of its halves: created 0x100000001 XOR
		// 0x1 is 0x100000000, whose low 32 bits give 0.
		int result = (int) (created ^ (created >>> 32));
		result = 31 * result + (int) (modified ^ (modified >>> 32));
		result = 31 * result + queryElementList.hashCode();
		result = 31 * result + keywordsAND.hashCode();
		result = 31 * result + keywordsOR.hashCode();
		result = 31 * result + keywordsXOR.hashCode();
		result = 31 * result + keywordsNOT.hashCode();
		result = 31 * result + keywordsMAIN.hashCode();
		result = 31 * result + Objects.hashCode(theme);
		result = 31 * result + mimetypes.hashCode();
		result = 31 * result + locales.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Query");
		sb.append("{, created=").append(created);
		sb.append(", keywordsAND=").append(keywordsAND);
		sb.append(", keywordsOR=").append(keywordsOR);
		sb.append(", keywordsXOR=").append(keywordsXOR);
		sb.append(", keywordsNOT=").append(keywordsNOT);
		sb.append(", mimetypes=").append(mimetypes);
		sb.append(", locales=").append(locales);
		sb.append('}');
		return sb.toString();
	}

}
