/*
 * Declares a two-way lookup between strings and long IDs.
 */
package de.cybenix.dictionary;

public interface StringIdLookup {

  long getId(String string);

  String getString(long id);

}
