/*
 * Groups a source domain name with a list of association entries. The constructor starts with an
 * empty list, so callers can append through getDomainAssocData right away. That getter returns the
 * stored list itself, not a copy.
 */
package de.evmetra.collector.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@Deprecated
public class DomainAssoc {
	private static final Logger logger = Logger.getLogger(DomainAssoc.class);
	
	private String domainFrom;
	private List<DomainAssocData> domainAssocData;
	
	
	public DomainAssoc() {
		domainAssocData = new ArrayList<DomainAssocData>();
	}
	
	
	public String getDomainFrom() {
		return domainFrom;
	}
	public void setDomainFrom(String domainFrom) {
		this.domainFrom = domainFrom;
	}
	public List<DomainAssocData> getDomainAssocData() {
		return domainAssocData;
	}
	public void setDomainAssocData(List<DomainAssocData> domainAssocData) {
		this.domainAssocData = domainAssocData;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DomainAssoc)) return false;

        DomainAssoc that = (DomainAssoc) o;

        // Both fields are dereferenced directly, so domainFrom must be set and the list must not
        // be replaced by null before equals is called. List equality depends on element order.
        if (!domainAssocData.equals(that.domainAssocData)) return false;
        if (!domainFrom.equals(that.domainFrom)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The same precondition applies: domainFrom must be non-null here.
        int result = domainFrom.hashCode();
        result = 31 * result + domainAssocData.hashCode();
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DomainAssoc");
        sb.append("{domainFrom='").append(domainFrom).append('\'');
        sb.append(", domainAssocData=").append(domainAssocData);
        sb.append('}');
        return sb.toString();
    }
}
