/*
 * Turns keyword queries into Google search URLs: queries are collected through addQuery, addQuerys
 * or initDemoMode, and createSearchEngineQueries expands each one into '+'-joined keyword strings,
 * lowercases them, folds umlauts and prepends GOOGLEPREFIX. Strings from all queries go into one
 * result list in query order. After each query the case folding and prefixing run over the whole
 * list again. queryList is never cleared, so a second call to createSearchEngineQueries rebuilds
 * every string from scratch.
 */
package de.evmetra.collector;

import de.evmetra.collector.data.KeyWord;
import de.evmetra.collector.data.Query;
import de.evmetra.collector.data.Theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SearchEngineQueryBuilderGoogle {

  private static final Logger logger = Logger.getLogger(SearchEngineQueryBuilderGoogle.class);

  //#######################################################################################
  // Members
  //#######################################################################################

  private final List<Query> queryList = new ArrayList<Query>();

  /**
   * Keywords are joined with '+', and NOT adds a '-' after it, so each excluded term becomes
   * '+-term'.
   */
  private static final String NOT = "+-";
  private static final String AND = "+";
  private static final String OR = "XX";
  private static final String GOOGLEPREFIX = "http://www.google.de/search?hl=de&num=100&";
  private static final String GOOGLEPOSTFIX = "";

  //#######################################################################################
  // Methods
  //#######################################################################################

  public void addQuerys(Collection<Query> queries) {
    queryList.addAll(queries);
  }

  public void addQuery(Query q) {
    queryList.add(q);
  }

  public List<String> createSearchEngineQueries() {
    List<String> result = new ArrayList<String>();
    for (Query query : queryList) {
      List<KeyWord> keywordsNOT = query.getKeywordsNOT();
      String sequenzNOT = "";
      // i counts the NOT terms appended so far; the loop still visits every keyword but appends
      // nothing after the 30th, so with 35 NOT keywords only the first 30 appear.
      int i = 0;
      for (KeyWord keywordNOT : keywordsNOT) {
        // at most 30 NOT keywords are used
        if (i < 30) {
          sequenzNOT += NOT + keywordNOT.getKeyword();
          i++;
        }
      }

      List<KeyWord> keywordsAND = query.getKeywordsAND();
      List<KeyWord> keywordsMAIN = query.getKeywordsMAIN();
      String mainKeyWords = "";
      for (KeyWord keyWord : keywordsMAIN) {
        mainKeyWords += AND + keyWord.getKeyword();
      }

      // With AND keywords there is one string per AND keyword: demo mode gives mainKeyWords
      // '+Main001+Main002' and sequenzNOT '+-NOT001+-NOT002+-NOT003', hence
      // '+Main001+Main002+AND001+-NOT001+-NOT002+-NOT003' and the same string with AND002; without
      // AND keywords a single main-plus-NOT string is added.
      if (!keywordsAND.isEmpty()) {
        for (KeyWord keywordAND : keywordsAND) {
          String keywordToAdd = keywordAND.getKeyword();
          String searchWords = mainKeyWords + AND + keywordToAdd + sequenzNOT;
          result.add(searchWords);
        }
      } else {
        String searchWords = mainKeyWords + sequenzNOT;
        result.add(searchWords);
      }
      // Pairs each main keyword alone with each AND keyword, adding main count times AND count
      // strings (four in demo mode, six in total); with one main keyword this is skipped, because
      // each pairing would equal a string built above.
      if (keywordsMAIN.size() > 1) {
        for (KeyWord keyWordMAIN : keywordsMAIN) {
          for (KeyWord keyWordAND : keywordsAND) {
            String newKeyWord = keyWordMAIN.getKeyword() + AND + keyWordAND.getKeyword();
            result.add(AND + newKeyWord + sequenzNOT);
          }
        }
      } else {
        logger.debug("keine Permutation der MainKeyWords, da nur eins vorhanden ist..");
      }

      //replacing umlaute
      List<String> tmp = new ArrayList<String>();
      // Lowercasing comes before the umlaut replacement, so upper-case umlauts are folded too: 'Ä'
      // becomes 'ä' and then 'ae'.
      for (String s : result) {
        s = StringUtils.lowerCase(s);
        s = StringUtils.replace(s, "ä", "ae");
        s = StringUtils.replace(s, "ü", "ue");
        s = StringUtils.replace(s, "ö", "oe");
        s = StringUtils.replace(s, "ß", "ss");
        tmp.add(s);
      }
      result = tmp;

      //add google prefix and postfix; entries of earlier queries already have it
      tmp = new ArrayList<String>();
      // Entries from the current query get GOOGLEPREFIX in front of strings such as
      // '+main001+main002+and001+-not001+-not002+-not003'.
      for (String s : result) {
        if (!s.startsWith(GOOGLEPREFIX)) {
          s = GOOGLEPREFIX + s + GOOGLEPOSTFIX;
        }
        tmp.add(s);
      }
      result = tmp;
    }
    return result;
  }

  public void initDemoMode() {
    Query q = new Query();
    q.addKeyWordMAIN(new KeyWord("Main001"));
    q.addKeyWordMAIN(new KeyWord("Main002"));

    q.addKeyWordAND(new KeyWord("AND001"));
    q.addKeyWordAND(new KeyWord("AND002"));

    q.addKeyWordNOT(new KeyWord("NOT001"));
    q.addKeyWordNOT(new KeyWord("NOT002"));
    q.addKeyWordNOT(new KeyWord("NOT003"));
    queryList.add(q);
  }


  /**
   * Loads the 'Autostadt_WOB' theme through ThemeBuilderFromFile and prints each generated URL; if
   * the keyword file cannot be opened, the theme has no queries and nothing is printed.
   */
  public static void main(String[] args) {
    ThemeBuilderFromFile themeBuilderFromFile = new ThemeBuilderFromFile();
    Theme theme = themeBuilderFromFile.createThemFromFile("Autostadt_WOB");
    List<Query> queryList = theme.getQueryList();
    for (Query query : queryList) {
    }
    SearchEngineQueryBuilderGoogle qbuilder = new SearchEngineQueryBuilderGoogle();
    qbuilder.addQuerys(queryList);
    List<String> queries = qbuilder.createSearchEngineQueries();
    for (String query : queries) {
      System.out.println("query = " + query);
    }
  }
}
