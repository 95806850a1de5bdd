package de.evmetra.collector;

import de.evmetra.lang.UrlUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SeedFileGenerator {

  private static final Logger logger = Logger.getLogger(SeedFileGenerator.class);
  /**
   * Two-label endings that are too general to stand for one site; a domain ending in one of them
   * goes into the surt list whole, not by its last two labels.
   */
  public static final Set<String> negSurts = new HashSet<String>();
  /**
   * Matched as substrings, not whole domains: 'ebay' drops any domain that contains it anywhere.
   */
  public static final Set<String> excludeSeeds = new HashSet<String>();

  static {
    negSurts.add("ac.jp");
    negSurts.add("co.at");
    negSurts.add("co.il");
    negSurts.add("co.in");
    negSurts.add("co.uk");
    negSurts.add("co.uk");
    negSurts.add("com.pl");
    negSurts.add("com.tr");
    negSurts.add("com.tw");
    negSurts.add("com.br");
    negSurts.add("com.ar");
    negSurts.add("ebay.com");
    negSurts.add("ebay.de");
    negSurts.add("cylex.de");
    negSurts.add("cylex.com");
    negSurts.add("live.com");
    negSurts.add("gmxhome.de");
    negSurts.add("amazon.de");
    negSurts.add("amazon.com");
    negSurts.add("yellowmap.de");
    negSurts.add("facebook.com");
    negSurts.add("adtech.de");

    excludeSeeds.add("t-online");
    excludeSeeds.add("ebay");
    excludeSeeds.add("wikipedia");
    excludeSeeds.add("amazon");
    excludeSeeds.add("cylex");
    excludeSeeds.add("yellowmap");
    excludeSeeds.add("facebook");
    excludeSeeds.add("adtech");
  }


  public static void main(String[] args) {
    Connection conn = null;
    try {
      Class.forName("org.postgresql.Driver");
      // The connection URL, user and password come from the system properties stammdaten.db.url,
      // stammdaten.db.user and stammdaten.db.password, falling back to built-in defaults.
      String url = System.getProperty("stammdaten.db.url", "jdbc:postgresql://192.168.178.70:5432/evmetra_stammdaten");
      Properties props = new Properties();
      props.setProperty("user", System.getProperty("stammdaten.db.user", "DB_USER"));
      props.setProperty("password", System.getProperty("stammdaten.db.password", "DB_PASSWORD"));
      conn = DriverManager.getConnection(url, props);
      String sql = "select distinct(web_adresse) as domainname from clusterbasisdaten c where c.mandantengruppe='meotec'";
      ResultSet resultSet = conn.createStatement().executeQuery(sql);
      List<String> seedListe = new ArrayList<String>();
      List<String> surtListe = new ArrayList<String>();

      Set<String> domains = new HashSet<String>();
      while (resultSet.next()) {
        String web_adresse = resultSet.getString("domainname");
        // Null and empty addresses are skipped; the domains set keeps only the first occurrence of
        // each domain, so each domain is printed and checked against excludeSeeds once.
        if (web_adresse != null && !web_adresse.isEmpty()) {
          String domain = UrlUtils.extractDomain(web_adresse).trim();
          if (domains.contains(domain)) {
            continue;
          } else {
            domains.add(domain);
            System.out.println("domain = " + domain);
            boolean throwAway = false;
            for (String excludeSeed : excludeSeeds) {
              if (domain.contains(excludeSeed)) {
                throwAway = true;
                break;
              }
            }
            if (!throwAway) {
              seedListe.add("http://" + domain);
              String[] split = StringUtils.split(domain, ".");
              if (split.length >= 2) {
                String surt = split[split.length - 2] + "." + split[split.length - 1];
                if (negSurts.contains(surt)) {
                  surtListe.add("+" + domain);
                } else {
                  // Different domains sharing their last two labels, such as 'a.x.de' and
                  // 'b.x.de', each add '+x.de', so the surt list can hold the same line more than
                  // once.
                  surtListe.add("+" + surt);
                }
              }
            }
          }
        }
      }
      Collections.sort(seedListe);
      Collections.sort(surtListe);
      // Both writers are opened together and closed by try-with-resources, and every line ends
      // with '\n' whatever the platform.
      try (FileWriter fwSeeds = new FileWriter("seeds.txt"); FileWriter fwSurts = new FileWriter("surtsSource.txt")) {
        for (String seed : seedListe) {
          fwSeeds.write(seed + '\n');
        }

        for (String surt : surtListe) {
          fwSurts.write(surt + '\n');
        }
      }

    } catch (ClassNotFoundException | SQLException | IOException e) {
      // Driver, database and file errors are only logged and main then ends; a file that was
      // already opened keeps whatever had been written to it.
      logger.error(e);
    } finally {
      // closing the connection also closes its statement and result set
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          logger.error(e);
        }
      }
    }

  }
}
