/*
 * Guava CacheLoader that resolves a predicate IRI to its ID through the dictionary's findId with
 * the PREDICATE component; a cache built on it calls load on each miss.
 */
package de.cybenix.dictionary;

import com.google.common.cache.CacheLoader;

import de.cybenix.core.model.triple.TripleComponent;

import javax.annotation.Nonnull;

class PredicateIdLoader extends CacheLoader<String, Long> {

  final CompactDictionary dictionary;

  PredicateIdLoader(CompactDictionary dictionary) {
    this.dictionary = dictionary;
  }

  @Nonnull
  @Override
  public Long load(@Nonnull String predicateIRI) {
    return dictionary.findId(predicateIRI, TripleComponent.PREDICATE);
  }
}
