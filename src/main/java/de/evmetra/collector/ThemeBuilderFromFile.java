/*
 * Reads a theme's keyword file from the data base directory and turns it into a Theme holding one
 * Query. Lines starting with mainKeyWordSet, posKeyWordSet or negKeyWordSet fill that query's
 * main, AND and NOT keyword lists in file order, and other lines are ignored. The search engine
 * query builders can then take the result through Theme.getQueryList.
 */
package de.evmetra.collector;

import de.evmetra.collector.data.KeyWord;
import de.evmetra.collector.data.Query;
import de.evmetra.collector.data.Theme;
import de.evmetra.lang.fs.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ThemeBuilderFromFile {

  //#######################################################################################
  // class variables
  //#######################################################################################
  private static final Logger logger = Logger.getLogger(ThemeBuilderFromFile.class);
  /**
   * Static, so all instances share it, and each call overwrites it with the path it opens.
   */
  private static String RESSOURCE;
  //#######################################################################################
  // constants
  //#######################################################################################
  private static final String MAINKEYWORD = "mainKeyWordSet";
  private static final String POSKEYWORD = "posKeyWordSet";
  private static final String NEGKEYWORD = "negKeyWordSet";

  //#######################################################################################
  // logic
  //#######################################################################################

  public Theme createThemFromFile(String themeName) {
    Theme theme = new Theme();
    FileReader fileReader = null;
    try {
      File themeBaseDir = FileUtils.createDataBaseDir();
      // For themeName 'Autostadt_WOB' the path is the data directory plus
      // '/Autostadt_WOB_theme_keywords.txt'. If the file cannot be opened, the exception comes
      // before the query is created, and the theme is returned with an empty query list.
      RESSOURCE = themeBaseDir+ "/"+themeName+"_theme_keywords.txt";
      fileReader = new FileReader(RESSOURCE);
      BufferedReader bufferedReader = new BufferedReader(fileReader);
      Query q = new Query();
      q.setTheme(theme);
      theme.getQueryList().add(q);
      String line = bufferedReader.readLine();
      while (line != null) {
        if (logger.isDebugEnabled()) {
          logger.debug("line = " + line);
        }
        if (line.startsWith(MAINKEYWORD)) {
          // The keyword is the untrimmed text between the first and second '='; a matching line
          // with nothing after '=' or no '=' at all throws ArrayIndexOutOfBoundsException, which
          // the IOException handler does not catch.
          String s = line.split("=")[1];
          q.addKeyWordMAIN(new KeyWord(s));
        } else if (line.startsWith(POSKEYWORD)) {
          String s = line.split("=")[1];
          q.addKeyWordAND(new KeyWord(s));
        } else if (line.startsWith(NEGKEYWORD)) {
          String s = line.split("=")[1];
          q.addKeyWordNOT(new KeyWord(s));
        }
        line = bufferedReader.readLine();
      }
      if (logger.isDebugEnabled()) {
        logger.debug("q = " + q);
      }
    } catch (IOException e) {
      // A read error partway through is only logged, and the theme is returned with the query
      // holding the keywords read up to that point.
      logger.error(e);
    } finally {
      if (fileReader != null) {
        try {
          fileReader.close();
        } catch (IOException e) {
          logger.error(e);
        }
      }
    }
    return theme;
  }

}
