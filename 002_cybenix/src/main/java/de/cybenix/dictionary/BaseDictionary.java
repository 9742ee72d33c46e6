/*
 * Abstract CompactDictionary subclass with only a protected no-argument constructor;
 * DictionaryBuilder extends it.
 */
package de.cybenix.dictionary;

public abstract class BaseDictionary extends CompactDictionary {

  protected BaseDictionary() {
  }
}
