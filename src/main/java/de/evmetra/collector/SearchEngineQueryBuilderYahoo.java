/*
 * Expands keyword queries into search strings for Yahoo, using the same '+' and '+-' keyword
 * scheme as the Google builder but returning lowercased, umlaut-folded strings without any URL
 * prefix. Queries accumulate in queryList through addQuery, addQuerys or initDemoMode, and
 * createSearchEngineQueries walks them in order, appending each query's strings to one result
 * list. The case and umlaut folding runs over the whole list after each query; earlier entries
 * come out unchanged because they no longer contain upper case or umlauts.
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

public class SearchEngineQueryBuilderYahoo {

  private static final Logger logger = Logger.getLogger(SearchEngineQueryBuilderYahoo.class);

  //#######################################################################################
  // Members
  //#######################################################################################

  private final List<Query> queryList = new ArrayList<Query>();

  private static final String NOT = "+-";
  private static final String AND = "+";
  private static final String OR = "XX";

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
      // sequenzNOT ends every string built for this query, so three NOT keywords put
      // '+-NOT001+-NOT002+-NOT003' at the end of each one.
      String sequenzNOT = "";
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

      // Builds one string per AND keyword from all the main keywords; an empty AND list yields one
      // string of main keywords plus NOT terms, so each query adds at least one entry.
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
      // Unlike the Google builder, this pairing runs for any number of main keywords: one main
      // keyword 'a' with AND keyword 'b' adds '+a+b' a second time, while no AND keywords add
      // nothing.
      for (KeyWord keyWordMAIN : keywordsMAIN) {
        for (KeyWord keyWordAND : keywordsAND) {
          String newKeyWord = keyWordMAIN.getKeyword() + AND + keyWordAND.getKeyword();
          result.add(AND + newKeyWord + sequenzNOT);
        }
      }

      //replacing umlaute
      List<String> tmp = new ArrayList<String>();
      for (String s : result) {
        // Lowercasing first means 'Ü' turns into 'ü' and then into 'ue'.
        s = StringUtils.lowerCase(s);
        s = StringUtils.replace(s, "ä", "ae");
        s = StringUtils.replace(s, "ü", "ue");
        s = StringUtils.replace(s, "ö", "oe");
        s = StringUtils.replace(s, "ß", "ss");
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
   * Prints the demo query's six strings, then loads the 'Autostadt_WOB' theme file and prints its
   * queries and the strings built from them. The second builder keeps the demo query out of that
   * second output.
   */
  public static void main(String[] args) {
    SearchEngineQueryBuilderYahoo qb = new SearchEngineQueryBuilderYahoo();
    qb.initDemoMode();
    List<String> list = qb.createSearchEngineQueries();
    for (String s : list) {
      System.out.println("s = " + s);
    }
    ThemeBuilderFromFile themeBuilderFromFile = new ThemeBuilderFromFile();
    Theme theme = themeBuilderFromFile.createThemFromFile("Autostadt_WOB");
    List<Query> queryList = theme.getQueryList();
    for (Query query : queryList) {
      System.out.println("query = " + query);
    }
    SearchEngineQueryBuilderYahoo qbuilder = new SearchEngineQueryBuilderYahoo();
    qbuilder.addQuerys(queryList);
    List<String> queries = qbuilder.createSearchEngineQueries();
    for (String query : queries) {
      System.out.println("query = " + query);
    }

  }
}
