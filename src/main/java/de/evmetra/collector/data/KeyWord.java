/*
 * A mutable counter for a keyword: count starts at 1 and is moved by incCounter and decCounter
 * with no bounds, so it can reach zero or go below it. Since count is part of equals and hashCode,
 * changing it moves the object's hash.
 */
package de.evmetra.collector.data;

import java.util.Locale;
import java.util.Objects;

/**
 * A keyword with a weighted count, an optional locale, a stop-word flag and an optional query
 * element. The query element is left out of equals and hashCode, since the element compares and
 * hashes its keyword.
 */
public class KeyWord
{
	private String keyword;
	/**
	 * A double, so setCount can store fractional weights; incCounter and decCounter always step by
	 * exactly 1.
	 */
	private double count = 1d;
	private Locale locale;
	private boolean stopWord = false;
	private QueryElement queryElement = null;

  public KeyWord(String keyword) {
    this.keyword = keyword;
  }

  /**
   * Leaves keyword null, and equals and hashCode need it set.
   */
  public KeyWord(){}

  public void incCounter() {
		// Changes the hash. A KeyWord used as a HashMap key or HashSet element must not be counted
		// while it is stored there.
		count++;
	}

  public void decCounter() {
    count--;
  }

  public QueryElement getQueryElement() {
		return queryElement;
	}

	public void setQueryElement(QueryElement queryElement) {
		this.queryElement = queryElement;
	}

	public boolean isStopWord() {
		return stopWord;
	}
	public void setStopWord(boolean stopWord) {
		this.stopWord = stopWord;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setCount(double count) {
		this.count = count;
	}
	public String getKeyword() {
		return keyword;
	}
	public double getCount() {
		return count;
	}
	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	public Locale getLocale() {
		return locale;
	}


  @Override
  public boolean equals(Object o)
  {
      if (this == o) return true;
      if (!(o instanceof KeyWord)) return false;

      KeyWord keyWord = (KeyWord) o;

      // Double.compare treats -0.0 and 0.0 as different, and NaN as equal to NaN.
      if (Double.compare(keyWord.count, count) != 0) return false;
      if (stopWord != keyWord.stopWord) return false;
      if (!keyword.equals(keyWord.keyword)) return false;
      if (!Objects.equals(locale, keyWord.locale)) return false;

      return true;
	}

	@Override
	public int hashCode()
	{
			int result = keyword.hashCode();
			long temp;
			// Both zeros hash to 0L, because -0.0 != +0.0 is false with plain comparison.
			temp = count != +0.0d ? Double.doubleToLongBits(count) : 0L;
			result = 31 * result + (int) (temp ^ (temp >>> 32));
			result = 31 * result + Objects.hashCode(locale);
      result = 31 * result + (stopWord ? 1 : 0);
			return result;
	}
	
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("KeyWord{");
		// Shows keyword, count and locale but leaves out stopWord and queryElement.
		sb.append(", keyword='").append(keyword).append('\'');
		sb.append(", count=").append(count);
		sb.append(", locale=").append(locale);
		sb.append('}');
		return sb.toString();
	}
}
