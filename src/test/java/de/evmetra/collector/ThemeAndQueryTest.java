/*
 * Covers theme files, QueryUtils, the Google and Yahoo query builders, and equality of Query and
 * KeyWord. Theme files are written under data in the working directory, named after the theme,
 * where ThemeBuilderFromFile and the builders' main methods read them.
 */
package de.evmetra.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.evmetra.collector.data.KeyWord;
import de.evmetra.collector.data.Query;
import de.evmetra.collector.data.Theme;
import de.evmetra.collector.webcrawler.utils.QueryUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Test;

public class ThemeAndQueryTest {

    /**
     * Gives the keyword texts in list order, so order and repeats can be compared.
     */
    private static List<String> words(List<KeyWord> keyWords) {
        List<String> words = new ArrayList<>();
        for (KeyWord keyWord : keyWords) {
            words.add(keyWord.getKeyword());
        }
        return words;
    }

    /**
     * Counts this process's open descriptors whose target ends with the given relative path, by
     * reading the links in /proc/self/fd, so it works only on Linux. A descriptor that closes
     * between listing and reading, such as the listing's own, counts as not matching.
     * Path.endsWith compares whole name elements, so "data/Test_theme_keywords.txt" matches the
     * last two elements of the absolute target.
     */
    private static long openHandlesOn(String file) throws IOException {
        try (Stream<Path> handles = Files.list(Paths.get("/proc/self/fd"))) {
            return handles.filter(handle -> {
                try {
                    return Files.readSymbolicLink(handle).endsWith(file);
                } catch (IOException gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void themeFileGivesOneQueryOfItsMainAndAndNotLines() throws Exception {
        new File("data").mkdirs();
        // The comment line and the unknown key anderes must be ignored. The two posKeyWordSet
        // lines both land in the AND list, in file order.
        Files.writeString(Paths.get("data/Test_theme_keywords.txt"),
                "# Kommentar\nmainKeyWordSet=Wolfsburg\nposKeyWordSet=Autostadt\nanderes=x\nposKeyWordSet=Golf\nnegKeyWordSet=Fußball\n");

        Theme theme = new ThemeBuilderFromFile().createThemFromFile("Test");

        Query query = theme.getQueryList().get(0);
        assertEquals(1, theme.getQueryList().size());
        assertSame(theme, query.getTheme());
        assertEquals(List.of("Wolfsburg"), words(query.getKeywordsMAIN()));
        assertEquals(List.of("Autostadt", "Golf"), words(query.getKeywordsAND()));
        assertEquals(List.of("Fußball"), words(query.getKeywordsNOT()));
        // No handle left on the file after building means the reader was closed.
        assertEquals(0, openHandlesOn("data/Test_theme_keywords.txt"));
    }

    @Test
    public void buildersReplaceUmlautsForASingleMainKeywordWithoutAndKeywords() {
        // ß becomes ss, ü becomes ue and Ö becomes oe, all lower-cased. The empty AND list adds
        // nothing between the main word and the NOT word.
        Query query = QueryUtils.createQueryFrom(List.of("Großmünster"), List.of(), List.of("Öl"));
        SearchEngineQueryBuilderGoogle google = new SearchEngineQueryBuilderGoogle();
        google.addQuery(query);
        SearchEngineQueryBuilderYahoo yahoo = new SearchEngineQueryBuilderYahoo();
        yahoo.addQuery(query);

        assertEquals(List.of("http://www.google.de/search?hl=de&num=100&+grossmuenster+-oel"), google.createSearchEngineQueries());
        assertEquals(List.of("+grossmuenster+-oel"), yahoo.createSearchEngineQueries());
    }

    @Test
    public void buildersPrintTheQueriesOfTheShippedTheme() throws Exception {
        new File("data").mkdirs();
        // The builders' main methods read the theme named Autostadt_WOB, so the shipped file named
        // by the theme.file property is copied in under that name.
        Files.copy(Paths.get(System.getProperty("theme.file")), Paths.get("data/Autostadt_WOB_theme_keywords.txt"), StandardCopyOption.REPLACE_EXISTING);

        String google = TestSupport.stdout(() -> SearchEngineQueryBuilderGoogle.main(new String[0]));
        String yahoo = TestSupport.stdout(() -> SearchEngineQueryBuilderYahoo.main(new String[0]));

        assertTrue(google, google.startsWith("query = http://www.google.de/search?hl=de&num=100&+wolfsburg+autostadt+-fussball+-bundesliga\n"));
        assertTrue(google, google.contains("&+wolfsburg+mobilitaet+-fussball+-bundesliga\n"));
        // Yahoo first prints placeholder forms with numbered main, and and not slots, and ends
        // with the concrete query.
        assertTrue(yahoo, yahoo.startsWith("s = +main001+main002+and001+-not001+-not002+-not003\n"));
        assertTrue(yahoo, yahoo.contains("s = +main002+and002+-not001+-not002+-not003\n"));
        assertTrue(yahoo, yahoo.endsWith("query = +wolfsburg+mobilitaet+-fussball+-bundesliga\n"));
    }

    @Test
    public void queryUtilsSortsKeywordsAndDropsRepeatedOnes() {
        // Repeats are dropped in each list. AND order is not fixed, so it is compared as a set.
        Query fromLists = QueryUtils.createQueryFrom(List.of("A", "A"), List.of("B", "C", "B"), List.of("D"));
        assertEquals(List.of("A"), words(fromLists.getKeywordsMAIN()));
        assertEquals(Set.of("B", "C"), Set.copyOf(words(fromLists.getKeywordsAND())));
        assertEquals(List.of("D"), words(fromLists.getKeywordsNOT()));

        Query fromSets = QueryUtils.createQuery(Set.of(new KeyWord("M")), Set.of(), Set.of(new KeyWord("N")));
        assertEquals(List.of("M"), words(fromSets.getKeywordsMAIN()));
        assertTrue(fromSets.getKeywordsAND().isEmpty());
        assertEquals(List.of("N"), words(fromSets.getKeywordsNOT()));
    }

    @Test
    public void queriesAndTheirKeywordsCompareAndHashByValue() {
        Query first = QueryUtils.createQueryFrom(List.of("A"), List.of("B"), List.of("C"));
        Query second = QueryUtils.createQueryFrom(List.of("A"), List.of("B"), List.of("C"));
        // The second query takes the first one's creation stamp so that only the keywords can
        // differ.
        second.setCreated(first.getCreated());

        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(new HashSet<>(first.getKeywordsAND()), new HashSet<>(second.getKeywordsAND()));
    }

    @Test
    public void demoThemeHasItsQuery() {
        // getDemoTheme builds one query whose theme points back to the demo theme.
        Theme theme = Theme.getDemoTheme();

        assertEquals(1, theme.getQueryList().size());
        Query query = theme.getQueryList().get(0);
        assertSame(theme, query.getTheme());
        assertEquals(List.of("Cluster"), words(query.getKeywordsMAIN()));
        assertEquals(Set.of("Kompetenz", "Gemeinde", "Region"), Set.copyOf(words(query.getKeywordsAND())));
        assertEquals(Set.of("DVD", "Bombe", "Linux"), Set.copyOf(words(query.getKeywordsNOT())));
    }
}
