/*
 * Checks that SeedFileGenerator turns the meotec rows of clusterbasisdaten into seeds.txt and
 * surtsSource.txt in the working directory.
 */
package de.evmetra.collector;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.Test;

public class SeedFileGeneratorTest {

    @Test
    public void writesSeedsAndScopeLinesOfTheMeotecAddresses() throws Exception {
        Connection db = TestSupport.database("stammdaten.db.url", "evmetra_stammdaten.sql");
        // Emptying the table first makes both expected files depend only on the rows inserted
        // below.
        db.createStatement().execute("DELETE FROM clusterbasisdaten");
        PreparedStatement insert = db.prepareStatement("INSERT INTO clusterbasisdaten(web_adresse, mandantengruppe) VALUES(?, ?)");
        String[][] rows = {{"http://www.Shop.example.co.uk/x", "meotec"}, {"www.ebay.de", "meotec"}, {"www.b.de", "meotec"},
                {"http://www.b.de/kontakt", "meotec"}, {"shop.b.de", "meotec"}, {"", "meotec"}, {"www.fremd.de", "andere"}};
        for (String[] row : rows) {
            insert.setString(1, row[0]);
            insert.setString(2, row[1]);
            insert.executeUpdate();
        }

        SeedFileGenerator.main(new String[0]);

        assertEquals(List.of("http://shop.b.de", "http://www.b.de", "http://www.shop.example.co.uk"), Files.readAllLines(new File("seeds.txt").toPath()));
        assertEquals(List.of("+b.de", "+b.de", "+www.shop.example.co.uk"), Files.readAllLines(new File("surtsSource.txt").toPath()));
    }
}
