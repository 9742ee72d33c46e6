/*
 * Named keyword with one shared EMPTY instance for empty input.
 */
package de.cybenix.semspect.server.core.model;

public interface Keyword {

   Keyword EMPTY = new EmptyKeyword();

   String getName();

}
