/*
 * A bean for one associated domain, holding a name, a counter and a numeric ID.
 */
package de.evmetra.collector.data;

import org.apache.log4j.Logger;

@Deprecated
public class DomainAssocData
{
	private static final Logger logger = Logger.getLogger(DomainAssocData.class);
	private String domainName;
	private int counter;
	private long domainAssocID;

	public long getDomainAssocID() {
		return domainAssocID;
	}

	public void setDomainAssocID(long domainAssocID) {
		this.domainAssocID = domainAssocID;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof DomainAssocData)) return false;

		DomainAssocData that = (DomainAssocData) obj;

		// Identity is the domain name alone; counter and ID are ignored. Two entries for the same
		// domain with different counts are equal, and a HashSet keeps whichever was added first.
		// domainName must be non-null before equals or hashCode is called.
		if (!domainName.equals(that.domainName)) return false;

		return true;
    }

    @Override
    public int hashCode() {
        return domainName.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DomainAssocData");
        sb.append(", domainName='").append(domainName).append('\'');
        // Prints the name and the counter but not domainAssocID.
        sb.append(", counter=").append(counter);
        sb.append('}');
        return sb.toString();
    }

    public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public int getCounter() {
		return counter;
	}
	public void setCounter(int counter) {
		this.counter = counter;
	}
}
