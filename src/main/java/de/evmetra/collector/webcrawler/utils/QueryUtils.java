/*
 * Builds Query objects from three keyword groups: main, positive (AND) and negative (NOT). Callers
 * pass either KeyWord sets or plain strings, and the strings are first wrapped into KeyWord
 * instances. The List and Set string overloads only convert and then delegate to createQuery.
 */
package de.evmetra.collector.webcrawler.utils;

import de.evmetra.collector.data.KeyWord;
import de.evmetra.collector.data.Query;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class QueryUtils {

    private static final Logger logger = Logger.getLogger(QueryUtils.class);

    public static Query createQuery(Set<KeyWord> mainKeyWordSet, Set<KeyWord> posKeywordSet, Set<KeyWord> notKeywordSet){
        Query query = new Query();
        query.addKeyWordsAND(posKeywordSet);
        query.addKeyWordsNOT(notKeywordSet);
        query.addKeyWordsMAIN(mainKeyWordSet);
        // The creation stamp comes from System.nanoTime, so it can only be compared with other
        // nanoTime values from the same JVM; it is not a wall-clock time.
        query.setCreated(System.nanoTime());
        return query;
    }

    public static Query createQueryFrom(List<String> mainKeyWordList, List<String> posKeywordList, List<String> notKeywordList){
        return createQuery(createKeyWordSet(mainKeyWordList),createKeyWordSet(posKeywordList),createKeyWordSet(notKeywordList));
    }



    public static Query createQueryFrom(Set<String> mainKeyWordSet, Set<String> posKeywordSet, Set<String> notKeywordSet){
        return createQuery(createKeyWordSet(mainKeyWordSet),createKeyWordSet(posKeywordSet),createKeyWordSet(notKeywordSet));
    }


    private static Set<KeyWord> createKeyWordSet(Set<String> keyWords){
        final Set<KeyWord> kwSet = new HashSet<>();
        for (String s : keyWords) {
            final KeyWord keyWord = new KeyWord(s);
            kwSet.add(keyWord);
        }
        return kwSet;
    }

    /**
     * Repeated strings collapse into one entry only where KeyWord's equality treats them as equal,
     * and the input order is not kept.
     */
    private static Set<KeyWord> createKeyWordSet(List<String> keyWords){
        final Set<KeyWord> kwSet = new HashSet<>();
        for (String s : keyWords) {
            final KeyWord keyWord = new KeyWord(s);
            kwSet.add(keyWord);
        }
        return kwSet;
    }

}
