/*
 * A bean for a directed pair of domain IDs, from and to, with the date the pair was found and a
 * crawled flag. Equality and the hash cover all four fields, so two records match only when their
 * date and flag also match. foundDate may be null in both methods, because they go through
 * Objects.
 */
package de.evmetra.collector.data;

import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Logger;

@Deprecated
public class Domain2DomainMetaData {
    private static final Logger logger = Logger.getLogger(Domain2DomainMetaData.class);

    private long domainFromID;
    private long domainToID;

    /**
     * May stay null; equals and hashCode accept that.
     */
    private Date foundDate;

    private boolean crawled;

    public long getDomainFromID() {
        return domainFromID;
    }

    public void setDomainFromID(long domainFromID) {
        this.domainFromID = domainFromID;
    }

    public long getDomainToID() {
        return domainToID;
    }

    public void setDomainToID(long domainToID) {
        this.domainToID = domainToID;
    }

    public Date getFoundDate() {
        return foundDate;
    }

    public void setFoundDate(Date foundDate) {
        this.foundDate = foundDate;
    }

    public boolean isCrawled() {
        return crawled;
    }

    public void setCrawled(boolean crawled) {
        this.crawled = crawled;
    }

    @Override
    public String toString() {
        return "Domain2DomainMetaData{" +
                "domainFromID=" + domainFromID +
                ", domainToID=" + domainToID +
                ", foundDate=" + foundDate +
                ", crawled=" + crawled +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Domain2DomainMetaData)) return false;

        Domain2DomainMetaData that = (Domain2DomainMetaData) o;

        if (crawled != that.crawled) return false;
        if (domainFromID != that.domainFromID) return false;
        if (domainToID != that.domainToID) return false;
        if (!Objects.equals(foundDate, that.foundDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XORing its upper and lower halves, the same way
        // Long.hashCode does.
        int result = (int) (domainFromID ^ (domainFromID >>> 32));
        result = 31 * result + (int) (domainToID ^ (domainToID >>> 32));
        result = 31 * result + Objects.hashCode(foundDate);
        // The flag adds 1 or 0. With equal IDs and dates, a crawled record's hash is one more than
        // an uncrawled one's.
        result = 31 * result + (crawled ? 1 : 0);
        return result;
    }
}
