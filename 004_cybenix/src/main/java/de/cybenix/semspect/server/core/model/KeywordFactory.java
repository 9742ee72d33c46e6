/*
 * Maps "" to the shared Keyword.EMPTY and any other value, null included, to a new KeywordImpl.
 */
package de.cybenix.semspect.server.core.model;

public class KeywordFactory {

   public static Keyword create(final String value) {
      if ("".equals(value)) {
         return Keyword.EMPTY;
      } else {
         return new KeywordImpl(value);
      }
   }
}
