package com.nortevik.client.hivecommon.utils;

import com.nortevik.client.hivecommon.HiveCommonJDBC;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes the platform catalog prefix from identifiers in a query, so "catalog.schema.table"
 * becomes "schema.table".
 */
public class HiveCommonQueryTranslationUtils  {

    private static final String EXACTLY_ONE_WHITE_SPACE_REGEX_PATTERN = "[\\s]";    // [\s], used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " `catalog`."
    private static final String EXACTLY_ONE_OPEN_PAREN_REGEX_PATTERN = "\\(";       // \(,   used in the following regex pattern: \([\`]?catalog[\`]?[\.] which matches "(catalog." or "(`catalog`."
    private static final String IDENTIFIER_SEPARATOR_REGEX_PATTERN = "\\.";         // \.,   used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " `catalog`."
    private static final String BACK_TICK_REGEX_PATTERN = "`";                      // \`,   used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " `catalog`."
    private static final String DOUBLE_QUOTE_REGEX_PATTERN = "\"";                  // \",    used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " `catalog`."
    private static final String OPENING_SQUARE_BRACKET_REGEX_PATTERN = "\\[";       // \[,   used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " \[catalog\]."
    private static final String CLOSING_SQUARE_BRACKET_REGEX_PATTERN = "\\]";       // \]    used in the following regex pattern: [\s][\`]?catalog[\`]?[\.] which matches " catalog." or " \[catalog\]."
    private static final String REGEX_CAPTURE_GROUP_OPENING_PAREN = "(";
    private static final String REGEX_CAPTURE_GROUP_CLOSING_PAREN = ")";
    private static final String REGEX_CAPTURE_GROUP_ELEMENTS_SEPARATOR = "|";
    private static final String SQL_QUERY_STRING_LITERAL_QUOTE_CHAR  = "'";
    
    /**
    * Take out catalog name in query in the form of "platformCatalog.schema.table" to "schema.table".
    * @param queryString The query.
    * @return query String after stripping catalog name.
    */
   public static String stripCatalogName(String queryString, ILogger logger, HiveJDBCSettings settings, IWarningListener warningListener) 
   {
       // The SET test upper-cases with the default locale and looks at the raw text, so a query
       // with leading whitespace before SET is not skipped. A null query throws here, outside the
       // try below.
       LogUtilities.logFunctionEntrance(logger, queryString);
       // Don't do anything to SET queries or empty queries.
       if (queryString.toUpperCase().startsWith("SET") || queryString.isEmpty()) 
       {
           return queryString;
       }

       String resultingQuery = queryString;
       try
       {
           if(settings.m_useLegacyCatalogRemovalLogic)
           {
               // Stage 1. replace all "{%catalog%]." -> " "
               Pattern p = Pattern.compile(EXACTLY_ONE_WHITE_SPACE_REGEX_PATTERN + "[`\"\\[]?" + settings.m_platformCatalog + "[`\"\\]]?[\\.]", Pattern.CASE_INSENSITIVE);
               // Legacy stage 1: exactly one whitespace character before the catalog is needed, so
               // a catalog at the very start of the query is left alone. The opening and closing
               // quote need not match, and string literals are changed too. Example: "from
               // `spark`.db.t" becomes "from db.t".
               Matcher m = p.matcher(resultingQuery);
               resultingQuery = m.replaceAll(" ");
   
               // Stage 2.replace all "({%catalog%])." -> "("
               p = Pattern.compile(EXACTLY_ONE_OPEN_PAREN_REGEX_PATTERN + "[`\"\\[]?" + settings.m_platformCatalog + "[`\"\\]]?[\\.]", Pattern.CASE_INSENSITIVE);
               // Legacy stage 2 runs on stage 1's output and keeps the paren with no space:
               // "count(spark.db.t)" becomes "count(db.t)".
               m = p.matcher(resultingQuery);
               resultingQuery = m.replaceAll("(");
   
           }
           else
           {
               // Split the query by the quote character; the pieces alternate between
               // query text and string literal contents, starting with query text.
               // The catalog is only stripped from the query text pieces, then the
               // pieces are joined back together with the quote character.
               
               //First Split by String Literals
               String[] separatedQuery = queryString.split(SQL_QUERY_STRING_LITERAL_QUOTE_CHAR, -1);
               // The -1 limit keeps trailing empty pieces, so there is always one more piece than
               // quote characters and the join restores every quote. Example: "a 'x'" splits into
               // "a ", "x", "". Starting at true makes the first flip mark piece 0 as query text,
               // so even pieces are text and odd pieces are literals. A doubled quote, as in
               // 'it''s', yields an empty text piece that keeps this parity.
               boolean IsInsideQuote = true;
               boolean isFirstEntry = true;
               StringBuffer finalString = new StringBuffer();
               
               //Strip Catalog out of everything but a string literal
               for  ( String currentString : separatedQuery)
               {
                   // flip on every other iteration
                   IsInsideQuote = IsInsideQuote == true? false : true;   
                 
                   if (!IsInsideQuote) 
                   {
                       // Empty text pieces come back unchanged, so doubled quotes inside a literal
                       // survive the rejoin.
                       currentString = RemoveCatalogFromQueryStringInternal(settings.m_platformCatalog, currentString, logger);
                   }
                   
                   if (isFirstEntry)
                   {
                       //Don't add a quote char before the first piece.
                       isFirstEntry = false;
                   }
                   else 
                   {
                       finalString.append(SQL_QUERY_STRING_LITERAL_QUOTE_CHAR);
                   }
                   
                   finalString.append(currentString);
               }
               resultingQuery = finalString.toString();
           }
       }
       catch(Exception ex)
       {
           // Can't strip catalog name; continue.
           warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING, HiveCommonJDBC.HIVE_ERROR, 
               "Can't strip catalog name in query."));
          // Any exception, for example a PatternSyntaxException from the catalog name, posts a
          // warning and returns the query unchanged.
          return queryString;
       }

       return resultingQuery;
   }

   /**
    * Remove the specified catalog from a given String; updating " catalog." -> " " (catalog with optional quoting).
    * This does NOT prevent the catalog from apearing inside a string literal.  
    * Please use stripCatalogName to remove only the catalog from the query language.
    * @param catalog The specified catalog.
    * @param inputString The string we have to remove the catalog from.
    * @return the modified inputString
    * @throws Exception if the inputString can't be converted.
    */
   private static String RemoveCatalogFromQueryStringInternal(String catalog, String inputString, ILogger logger) throws Exception
   {
       LogUtilities.logFunctionEntrance(logger, catalog, inputString);
       String resultString = inputString;
           
       // Nothing to strip from an empty string.
       if(resultString.isEmpty()){
           return resultString;
       }
       
       // The catalog is put into the pattern without Pattern.quote, so regex metacharacters in it
       // act as regex syntax. The backtick and double quote are not special in a regex.
       String BACK_TICK_COMPLETE_REGEX_PATTERN = BACK_TICK_REGEX_PATTERN + catalog + BACK_TICK_REGEX_PATTERN;  // \`catalog\`
       String DOUBLE_QUOTE_COMPLETE_REGEX_PATTERN = DOUBLE_QUOTE_REGEX_PATTERN + catalog + DOUBLE_QUOTE_REGEX_PATTERN; // \"catalog\"
       // Square brackets are escaped, so this alternative matches a literal "[catalog]".
       String OPENING_SQUARE_BRACKET_COMPLETE_REGEX_PATTERN = OPENING_SQUARE_BRACKET_REGEX_PATTERN + catalog + CLOSING_SQUARE_BRACKET_REGEX_PATTERN; //\[catalog\]
       
       //                             \[\s    \( -> [\s(...
       //                               (                                  //
       //                             (`<catalog>` |                       // `catalog` <OR> "catalog" <OR> \[catalog\] <OR> catalog
       //                              "<catalog>" |                       //
       //                             \[<catalog>\] |                      //
       //                             <catalog>
       //                             ) 
       //                             \.)                                  //
       String catalogRegexPattern = REGEX_CAPTURE_GROUP_OPENING_PAREN + BACK_TICK_COMPLETE_REGEX_PATTERN + REGEX_CAPTURE_GROUP_ELEMENTS_SEPARATOR + 
               DOUBLE_QUOTE_COMPLETE_REGEX_PATTERN + REGEX_CAPTURE_GROUP_ELEMENTS_SEPARATOR + OPENING_SQUARE_BRACKET_COMPLETE_REGEX_PATTERN + REGEX_CAPTURE_GROUP_ELEMENTS_SEPARATOR +
               catalog + REGEX_CAPTURE_GROUP_CLOSING_PAREN + IDENTIFIER_SEPARATOR_REGEX_PATTERN;

       // Stage 1. replace all "{catalog]." -> " "
       Pattern p = Pattern.compile(EXACTLY_ONE_WHITE_SPACE_REGEX_PATTERN + catalogRegexPattern, Pattern.CASE_INSENSITIVE);
       // Stage 1 replaces the whitespace character and the whole prefix with a single space, so a
       // tab or newline before the catalog becomes a space. Unlike the legacy path, the quotes
       // must pair here. Example: "\tSPARK.db.t" becomes " db.t", since matching ignores case.
       Matcher m = p.matcher(resultString);

       resultString = m.replaceAll(" ");

       // Stage 2.replace all "({catalog])." -> " ("
       p = Pattern.compile(EXACTLY_ONE_OPEN_PAREN_REGEX_PATTERN + catalogRegexPattern, Pattern.CASE_INSENSITIVE);
       // Stage 2 runs on stage 1's output.
       m = p.matcher(resultString);

       // Unlike the legacy path, the paren gets a space before it: "count(`spark`.db.t)" becomes
       // "count (db.t)".
       resultString = m.replaceAll(" (");

       return resultString;
   }

}
