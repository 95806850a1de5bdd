/*
 * Checks that equality and hash of DomainMetaData follow its field values.
 */
package de.evmetra.collector.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class DomainMetaDataTest {

    /**
     * Builds metadata with fixed dates where only the domain varies, so two calls with the same
     * name give equal objects.
     */
    private static DomainMetaData found(String domain) {
        DomainMetaData metaData = new DomainMetaData();
        metaData.setFirstFound(new Date(0));
        metaData.setUsedAsSeed(new Date(0));
        metaData.setSubDomain("www");
        metaData.setDomain(domain);
        metaData.setTopLevelDomain(".de");
        return metaData;
    }

    @Test
    public void metaDataOfADomainNeverBlockedOrDeletedComparesAndHashes() {
        DomainMetaData blocked = found("wolfsburg");
        blocked.setBlocked(true);
        blocked.setBlockedDate(new Date(0));

        assertEquals(found("wolfsburg"), found("wolfsburg"));
        assertNotEquals(found("wolfsburg"), found("braunschweig"));
        // The two plain copies collapse into one, while the blocked copy with its blocked date
        // stays separate, giving two.
        assertEquals(2, new HashSet<>(List.of(found("wolfsburg"), found("wolfsburg"), blocked)).size());
    }
}
