/*
 * A plain bean describing one domain. It records when the domain was first found and when it was
 * used as a seed, and splits the name into subdomain, domain and top-level parts. It also tracks
 * whether and since when the domain is deleted or blocked. Callers set the name parts; nothing
 * here derives them from a full name or checks that they agree. Each flag is set apart from its
 * date, so blocked can be true while blockedDate is null. Every field takes part in equals and
 * hashCode, with nulls handled through Objects.
 */
package de.evmetra.collector.data;

import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Logger;

public class DomainMetaData {
    private static final Logger logger = Logger.getLogger(DomainMetaData.class);

    /**
     * Either date may be null. Getters return the stored Date objects themselves, so mutating one
     * later changes equals and hashCode.
     */
    private Date firstFound;
    private Date usedAsSeed;

    /**
     * from www.yahoo.de -> topLevelDomain = .de
     */
    private String topLevelDomain;

    /**
     * from www.yahoo.de -> domain = yahoo
     */
    private String domain;

    /**
     * from www.yahoo.de -> subDomain = www
     */
    private String subDomain;

    /**
     * uri as domain deleted?
     */
    private boolean deleted;

    /**
     * date where uri wasn't reached any longer
     */
    private Date deleteDate;

    /**
     * uri blocked?
     */
    private boolean blocked;

    /**
     * date when blocked was set to true
     */
    private Date blockedDate;

    public Date getBlockedDate() {
        return blockedDate;
    }

    public void setBlockedDate(Date blockedDate) {
        this.blockedDate = blockedDate;
    }

    public Date getFirstFound() {
        return firstFound;
    }

    public void setFirstFound(Date firstFound) {
        this.firstFound = firstFound;
    }

    public Date getUsedAsSeed() {
        return usedAsSeed;
    }

    public void setUsedAsSeed(Date usedAsSeed) {
        this.usedAsSeed = usedAsSeed;
    }

    public String getTopLevelDomain() {
        return topLevelDomain;
    }

    public void setTopLevelDomain(String topLevelDomain) {
        this.topLevelDomain = topLevelDomain;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Does not touch deleteDate; callers set that separately.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this.deleteDate = deleteDate;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Does not set blockedDate; the flag and its date are independent.
     */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public String toString() {
        // String fields are quoted, and dates print via Date.toString or as "null".
        return "DomainMetaData{" +
                "firstFound=" + firstFound +
                ", usedAsSeed=" + usedAsSeed +
                ", topLevelDomain='" + topLevelDomain + '\'' +
                ", domain='" + domain + '\'' +
                ", subDomain='" + subDomain + '\'' +
                ", deleted=" + deleted +
                ", deleteDate=" + deleteDate +
                ", blocked=" + blocked +
                ", blockedDate=" + blockedDate +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DomainMetaData)) return false;

        DomainMetaData that = (DomainMetaData) o;

        // The booleans are compared first, then each nullable field through Objects.equals, so two
        // beans with all fields null and both flags false are equal.
        if (blocked != that.blocked) return false;
        if (deleted != that.deleted) return false;
        if (!Objects.equals(blockedDate, that.blockedDate)) return false;
        if (!Objects.equals(deleteDate, that.deleteDate)) return false;
        if (!Objects.equals(domain, that.domain)) return false;
        if (!Objects.equals(firstFound, that.firstFound)) return false;
        if (!Objects.equals(subDomain, that.subDomain)) return false;
        if (!Objects.equals(topLevelDomain, that.topLevelDomain)) return false;
        if (!Objects.equals(usedAsSeed, that.usedAsSeed)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Every term of an all-null, all-false bean is 0, so its hash is 0. A single set field
        // changes that by its own hash times a power of 31 that depends on its position.
        int result = Objects.hashCode(firstFound);
        result = 31 * result + Objects.hashCode(usedAsSeed);
        result = 31 * result + Objects.hashCode(topLevelDomain);
        result = 31 * result + Objects.hashCode(domain);
        result = 31 * result + Objects.hashCode(subDomain);
        result = 31 * result + (deleted ? 1 : 0);
        result = 31 * result + Objects.hashCode(deleteDate);
        result = 31 * result + (blocked ? 1 : 0);
        result = 31 * result + Objects.hashCode(blockedDate);
        return result;
    }
}
