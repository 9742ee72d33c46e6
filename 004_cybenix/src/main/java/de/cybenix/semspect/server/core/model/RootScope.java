/*
 * isRoot is true only for a scope equal to ModelFactory.UNKNOWN_USER.
 */
package de.cybenix.semspect.server.core.model;

public interface RootScope extends Identifier {

   default boolean isRoot() {
      return this.equals(ModelFactory.UNKNOWN_USER);
   }

}
