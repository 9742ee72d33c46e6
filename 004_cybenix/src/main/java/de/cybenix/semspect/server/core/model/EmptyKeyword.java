package de.cybenix.semspect.server.core.model;

/**
 * The keyword with the empty name, used where no keyword applies. Keyword.EMPTY is its only
 * instance in use.
 */
class EmptyKeyword implements Keyword {

   @Override
   public String getName() {
      return "";
   }

   @Override
   public String toString() {
      return "EmptyKeyword";
   }
}
