/*
 * Wraps a name string as a Keyword, with equality and hash taken from the name (null included), so
 * two instances with the same name act as one key in hash-based collections.
 */
package de.cybenix.semspect.server.core.model;

import java.util.Objects;

/**
 * A keyword given by its name, e.g. a language tag. Equal names make equal keywords.
 */
public class KeywordImpl implements Keyword {

   private final String name;

   public KeywordImpl(final String name) {
      this.name = name;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      // The getClass test means an instance of a subclass never equals a plain KeywordImpl, even
      // when both names match.
      if (o == null || getClass() != o.getClass()) return false;
      KeywordImpl that = (KeywordImpl) o;
      return Objects.equals(name, that.name);
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(name);
   }

   @Override
   public String toString() {
      return "KeywordImpl{" +
         "name='" + name + '\'' +
         '}';
   }
}
