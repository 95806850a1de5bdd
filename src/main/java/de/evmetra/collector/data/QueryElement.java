package de.evmetra.collector.data;

import org.apache.log4j.Logger;

/**
 * Pairs one operator string with one keyword inside a Query. equals and hashCode dereference
 * operator and keyWord, so both must be set before either is used. The owning query is left out of
 * both, since the query compares and hashes its elements.
 */
public class QueryElement {
	private static final Logger logger = Logger.getLogger(QueryElement.class);
	private String operator;
	private KeyWord keyWord;
	private Query query;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof QueryElement)) {
			return false;
		}

		QueryElement that = (QueryElement) o;

		if (!this.keyWord.equals(that.keyWord)) {
			return false;
		}
		if (!this.operator.equals(that.operator)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = operator.hashCode();
		result = 31 * result + keyWord.hashCode();
		return result;
	}


	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public KeyWord getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(KeyWord keyWord) {
		this.keyWord = keyWord;
	}

	public Query getQuery() {
		return query;
	}

	public void setQuery(Query query) {
		this.query = query;
	}
}
